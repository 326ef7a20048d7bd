/*
 * Plain holder for one favorited item, identified by id, with display text and a createdAt string;
 * it adds no behavior to BaseDao.
 */
package com.garveto.jinyong.dao;

/**
 * ================================================
 * <p>
 * 收藏
 * <p>
 * ================================================
 */
public class Favorite extends BaseDao {

    public int id;
    public String recorder;
    public String image;
    public String title;
    public String descriptor;
    public String createdAt;

}
