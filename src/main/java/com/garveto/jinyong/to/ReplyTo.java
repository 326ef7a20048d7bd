/*
 * Read-only holder with getters only; it keeps two separate account references of the same type,
 * account and reply_to_whom, either of which is null when never filled, and created_at stays as
 * unparsed text.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.AccountSimpleEntity;

/**
 * A reply to a comment; reply_to_whom is the account it answers.
 */
public class ReplyTo {

    private int id;
    private AccountSimpleEntity account;
    private AccountSimpleEntity reply_to_whom;
    private String content;
    private String created_at;

    public int getId() {
        return id;
    }

    public AccountSimpleEntity getAccount() {
        return account;
    }

    public AccountSimpleEntity getReply_to_whom() {
        return reply_to_whom;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }
}
