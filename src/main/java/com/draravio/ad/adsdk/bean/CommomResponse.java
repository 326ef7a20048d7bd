/*
 * Gson fills these private fields by reflection, matching each JSON key to the field of the same
 * name, so renaming a field drops that value without error; there are no setters. The nesting
 * follows the JSON: the response holds data, data holds a list of plans, and each plan holds two
 * lists of materials.
 */
package com.draravio.ad.adsdk.bean;

import java.util.List;
import java.util.Map;

/**
 * Answer of getPlan, read by Gson:
 * {"code":0,"msg":"..","data":{"plan_data":[{"plan_id","ads_type","display_time","click_url",
 * "material_list":[{"id","url","title","description","meta":{..}}],"next_material_list":[{"url"}]}]}}
 * (code and msg are checked by RsGsonCallBack).
 */
public class CommomResponse {

    /**
     * Null when the answer carries no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Null, not empty, when the key is missing; InterstitialDialogFragment calls isEmpty on it
         * directly.
         */
        private List<PlanDataBean> plan_data;

        public List<PlanDataBean> getPlan_data() {
            return plan_data;
        }

        public static class PlanDataBean {

            private String plan_id;
            /**
             * Compared as a string; the interstitial accepts only "3" or "4".
             */
            private String ads_type;
            /** Seconds the ad stays on screen. */
            private String display_time;
            private String click_url;
            private List<MaterialListBean> material_list;
            /** Images of the next round, fetched ahead into the cache. */
            private List<MaterialListBean> next_material_list;

            public String getPlan_id() {
                return plan_id;
            }

            public String getAds_type() {
                return ads_type;
            }

            public String getDisplay_time() {
                return display_time;
            }

            public String getClick_url() {
                return click_url;
            }

            public List<MaterialListBean> getMaterial_list() {
                return material_list;
            }

            public List<MaterialListBean> getNext_material_list() {
                return next_material_list;
            }

            public static class MaterialListBean {

                private String id;
                private String url;
                private String title;
                private String description;
                /**
                 * Gson turns the nested JSON object into maps, lists, strings, booleans and
                 * Doubles, so a whole number such as 2 reads back as 2.0.
                 */
                private Map<String, Object> meta;

                public String getId() {
                    return id;
                }

                public String getUrl() {
                    return url;
                }

                public String getTitle() {
                    return title;
                }

                public String getDescription() {
                    return description;
                }

                public Map<String, Object> getMeta() {
                    return meta;
                }
            }
        }
    }
}
