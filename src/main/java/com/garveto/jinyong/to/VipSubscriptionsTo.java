/*
 * Wraps a list of VipSubscriptionsEntity items and, unlike the wrappers that extend BaseDao, has
 * no superclass. The list is stored and returned by reference.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.VipSubscriptionsEntity;

import java.util.List;

public class VipSubscriptionsTo {

    private List<VipSubscriptionsEntity> subscriptions;

    public List<VipSubscriptionsEntity> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(List<VipSubscriptionsEntity> subscriptions) {
        this.subscriptions = subscriptions;
    }
}
