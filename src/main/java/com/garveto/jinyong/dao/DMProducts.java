/*
 * Holds the two product lists Gson fills from the response, read through getters only;
 * subscription entries reuse the consumable fields by inheritance.
 */
package com.garveto.jinyong.dao;

import java.util.List;

/**
 * Answer of /contract/products: one-off products and subscription packs.
 */
public class DMProducts extends BaseDao {

    /**
     * Gson leaves either list null when its key is missing, so check before iterating.
     */
    private List<ConsumablesBean> consumables;
    private List<SubscriptionsBean> subscriptions;

    public List<ConsumablesBean> getConsumables() {
        return consumables;
    }

    public List<SubscriptionsBean> getSubscriptions() {
        return subscriptions;
    }

    public static class ConsumablesBean {
        private int id;
        private String title;
        private String detail;
        /**
         * Kept as the parsed double, with no rounding or currency applied here.
         */
        private double price;
        /**
         * Bound by name to the JSON key has_purchased.
         */
        private boolean has_purchased;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDetail() {
            return detail;
        }

        public double getPrice() {
            return price;
        }

        public boolean isHas_purchased() {
            return has_purchased;
        }
    }

    /**
     * Same fields as a consumable.
     */
    public static class SubscriptionsBean extends ConsumablesBean {
    }
}
