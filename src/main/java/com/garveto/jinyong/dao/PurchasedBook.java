/*
 * Plain holder for a bought volume: its bookId, title, cover and recorder, with purchasedTime kept
 * as text.
 */
package com.garveto.jinyong.dao;

/**
 * ================================================
 * <p>
 * 购买过的书籍
 * <p>
 * ================================================
 */
public class PurchasedBook extends BaseDao {

    public String purchasedTime;
    public String volumeTitle;
    public int bookId;
    public String coverImage;
    public String recorder;

}
