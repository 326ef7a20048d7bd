package com.garveto.jinyong.entity;

/**
 * The author of a comment or reply, and the account a reply answers.
 */
public class AccountSimpleEntity {

    private String nickname;
    private String head;

    public String getNickname() {
        return nickname;
    }

    public String getHead() {
        return head;
    }
}
