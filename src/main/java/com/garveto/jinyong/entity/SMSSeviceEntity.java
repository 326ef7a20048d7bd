package com.garveto.jinyong.entity;

/**
 * Answer of /account/request_code: the service id sent back with the code.
 */
public class SMSSeviceEntity {

    private String service;

    public String getService() {
        return service;
    }
}
