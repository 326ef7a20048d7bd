/*
 * Holds the UPDATE that rewrites every descriptive column of the Book rows matched by bookId.
 */
package com.garveto.jinyong.constant;

public class Updates {

    /**
     * Binds 22 placeholders in order: the 21 columns as listed, then bookId last for the WHERE
     * clause.
     */
    public static final String BOOK = "UPDATE Book SET bookOrder = ?,volumeOrder = ?, bookCoverImage = ?,title = ?,volumeTitle = ?," +
            "author = ?,coverImage = ?,descriptor = ?,dialect = ?,recorder = ?,publisher = ?,price = ?,totalFileSize = ?," +
            "totalLength = ?,countOfSections = ?,countOfComments = ?,countOfShares = ?,isFavorite = ?,hasPurchased = ?," +
            "purchasedTime = ?,progress = ? WHERE bookId = ?;";
}
