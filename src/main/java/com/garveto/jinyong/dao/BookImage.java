/*
 * Row shape for an image tied to a section, with fields matching the BookImage table's columns.
 */
package com.garveto.jinyong.dao;

public class BookImage extends BaseDao {

    /**
     * 章节id
     */
    public int sectionId;

    /**
     * 图片简述
     */
    public String title;

    /**
     * 图片介绍
     */
    public String descriptor;

    /**
     * 图片 url
     */
    public String url;

    /**
     * Held as int here, while the BookImage table declares offset as varchar.
     */
    public int offset;


}
