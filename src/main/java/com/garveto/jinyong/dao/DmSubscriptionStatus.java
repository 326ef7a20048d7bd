/*
 * Carries the single expired_at string from the response, read-only.
 */
package com.garveto.jinyong.dao;

/**
 * Answer of /contract/subscription_status.
 */
public class DmSubscriptionStatus extends BaseDao {

    private String expired_at;

    public String getExpired_at() {
        return expired_at;
    }
}
