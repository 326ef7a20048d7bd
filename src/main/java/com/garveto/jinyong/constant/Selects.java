/*
 * Query strings over the Book table; each one with a ? expects a single bound value, either
 * bookOrder or bookId.
 */
package com.garveto.jinyong.constant;

/**
 * ================================================
 * <p>
 * 查询 SQL 语句
 * <p>
 * <p>
 * <p>
 * ================================================
 */
public class Selects {

    /**
     * Grouping by bookOrder yields one row per book, and SQLite takes the other, ungrouped columns
     * from an arbitrary row of each group.
     */
    public static final String BOOK_DIRECTORY = "SELECT bookOrder,bookCoverImage,title,author,recorder FROM Book GROUP BY bookOrder ORDER BY bookOrder ASC";
    public static final String BOOK_CHAPTER = "SELECT bookId,volumeTitle,author,coverImage,recorder FROM Book WHERE bookOrder = ? ORDER BY volumeOrder ASC";
    /**
     * Turns totalFileSize from bytes into megabytes with two decimals, e.g. 5242880 becomes 5.0.
     */
    public static final String BOOK_DETAILS = "SELECT volumeTitle,author,coverImage,descriptor,dialect,recorder,price,ROUND(totalFileSize/1048576.0,2),countOfSections,countOfComments,countOfShares,isFavorite,hasPurchased FROM Book WHERE bookId = ?";
    /**
     * bookId has no unique constraint, so the count can exceed 1.
     */
    public static final String HAS_BOOK = "SELECT COUNT(*) FROM Book WHERE bookId = ?";
}
