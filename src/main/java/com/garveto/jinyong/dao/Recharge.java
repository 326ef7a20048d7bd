package com.garveto.jinyong.dao;

public class Recharge extends BaseDao {
    /**
     * id : 1
     * title : 金币两千枚
     * descriptor : 充值2000 可听故事个数：1138 个
     * amount : 2000
     * price : 6.02
     */

    public int id;
    public String title;
    public String descriptor;
    public int amount;
    /**
     * price is a double (e.g. 6.02), so sums can show binary rounding. amount holds whole units.
     */
    public double price;


}
