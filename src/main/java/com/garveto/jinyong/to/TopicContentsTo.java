package com.garveto.jinyong.to;

/**
 * One entry of a topic: a recommendation text and the product it points at.
 */
public class TopicContentsTo {

    private String content;
    private HomeProductTo product;

    public String getContent() {
        return content;
    }

    public HomeProductTo getProduct() {
        return product;
    }
}
