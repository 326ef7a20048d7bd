package com.garveto.jinyong.to;

/**
 * One purchase: what was bought, for how much, and when.
 */
public class TransactionLogTo {

    private int amount;
    private String transaction_time;
    private TransactionLogProductTo product;

    public int getAmount() {
        return amount;
    }

    public String getTransaction_time() {
        return transaction_time;
    }

    public TransactionLogProductTo getProduct() {
        return product;
    }
}
