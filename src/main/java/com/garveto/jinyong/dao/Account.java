package com.garveto.jinyong.dao;

/**
 * The logged-in account, one row of the Account2 table (DBHelper.getAccount).
 */
public class Account extends BaseDao {

    public int userId;
    public String token;
    public String account_type;
    public String username;
    public String nickname;
    public String head;
    public String zone;
    public String phone;
    public String email;
    public int levelId;
    /**
     * Subscription end, "" when there is no subscription.
     */
    public String expired_at;
    public int balance;

}
