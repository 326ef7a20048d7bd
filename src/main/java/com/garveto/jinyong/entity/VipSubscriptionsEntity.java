package com.garveto.jinyong.entity;

/**
 * A VIP subscription plan. amount is a String so a store price string can replace it.
 */
public class VipSubscriptionsEntity {

    private int id;
    private String title;
    private String descriptor;
    private String amount;
    private double price;
    private String productId;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public double getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }
}
