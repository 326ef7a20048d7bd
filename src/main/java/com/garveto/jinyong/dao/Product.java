package com.garveto.jinyong.dao;

public class Product extends BaseDao {

    /**
     * id : 2
     * title : 金币两千枚
     * amount : 2000
     * descriptor : 充值2000 可听故事个数：1138 个
     */

    public int id;
    public String title;
    /**
     * amount is a String here but an int in Recharge, so it must be converted before arithmetic.
     */
    public String amount;
    public String productId;
    public String descriptor;

}
