/*
 * Plain record of one book's download state: id, volume title, cover, section count,
 * downloaded-section count and total and downloaded sizes, all as public fields, with a toString
 * that prints every field.
 */
package com.garveto.jinyong.activity.download;

import com.garveto.jinyong.dao.BaseDao;

public class Download extends BaseDao {


    public int bookId;


    public String volumeTitle;

    public String coverImage;

    public int sectionCount;

    public int downloadCount;

    public int totalFileSize;

    public int downloadFileSize;

    @Override
    public String toString() {
        return "Download{" +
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
