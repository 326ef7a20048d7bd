package com.garveto.jinyong.dao;

/**
 * Answer of /download and /today/current_section: {"url": "..."}.
 */
public class URL extends BaseDao {

    private String url;

    public String getUrl() {
        return url;
    }
}
