/*
 * One recharge row bound by field name: the channel, the integer amount, and the recharge time as
 * a raw string.
 */
package com.garveto.jinyong.entity;

/**
 * One recharge record of /account/recharges.
 */
public class RechargeEntity {

    private String channel;
    private int amount;
    private String recharge_time;

    public String getChannel() {
        return channel;
    }

    public int getAmount() {
        return amount;
    }

    public String getRecharge_time() {
        return recharge_time;
    }
}
