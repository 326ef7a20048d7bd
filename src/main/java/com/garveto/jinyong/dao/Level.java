package com.garveto.jinyong.dao;

public class Level extends BaseDao {

    /**
     * levelId : 1
     * descriptor : 4月
     * price : 12
     * duration : 4
     * fullPrice : 22
     * discount : 9
     * levelOrder : 1
     * title : 幸运独秀
     */

    public int levelId;
    /**
     * descriptor is display text. price, fullPrice and discount are ints, so fractional amounts do
     * not fit.
     */
    public String descriptor;
    public int price;
    public int fullPrice;
    public int discount;
    public int levelOrder;
    public String title;
    public int duration;


}
