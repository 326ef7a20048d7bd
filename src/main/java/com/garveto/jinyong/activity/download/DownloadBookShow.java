/*
 * Row model for the downloaded-books list. DownloadBooksFragment fills one per book that has
 * finished sections, summing downloadFileSize over those entries and setting version to 2.
 * toString prints every field except version.
 */
package com.garveto.jinyong.activity.download;

import com.garveto.jinyong.dao.BaseDao;

public class DownloadBookShow extends BaseDao {
    public int bookId;



    public String volumeTitle;


    public String coverImage;


    public int sectionCount;


    public int downloadCount;

    public int totalFileSize;

    public int downloadFileSize;


   public int version;



    @Override
    public String toString() {
        return "DownloadBookShow{" +
                "bookId=" + bookId +
                ", volumeTitle='" + volumeTitle + '\'' +
                ", coverImage='" + coverImage + '\'' +
                ", sectionCount=" + sectionCount +
                ", downloadCount=" + downloadCount +
                ", totalFileSize=" + totalFileSize +
                ", downloadFileSize=" + downloadFileSize +
                '}';
    }
}
