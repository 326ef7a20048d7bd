/*
 * Mutable holder of five strings for one feedback submission, each null until its setter runs;
 * every getter returns exactly what its setter stored, with no checks, trimming or defaults, so
 * any validation of content or contact must happen before the body is filled.
 */
package com.garveto.jinyong.rawentity;

/**
 * Body of POST /feedbacks/add.
 */
public class AddFeedbackEntity {

    private String content;
    private String contact;
    private String device_model;
    private String os_version;
    private String app_version;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }
}
