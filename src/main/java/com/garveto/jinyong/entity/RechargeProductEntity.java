package com.garveto.jinyong.entity;

import com.garveto.jinyong.dao.Product;

/**
 * A recharge product: dao.Product (id, title, amount, productId, descriptor) plus its price and
 * the China Mobile MM pay code. amount is a String so a store price string can replace it.
 */
public class RechargeProductEntity extends Product {

    public double price;
    public String pay_code;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public double getPrice() {
        return price;
    }

    public String getPay_code() {
        return pay_code;
    }
}
