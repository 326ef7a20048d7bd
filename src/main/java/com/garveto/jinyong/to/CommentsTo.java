/*
 * Read-only comment holder with getters only. count_of_likes, count_of_replies and the replies
 * list are independent fields: nothing here keeps the counts equal to the list size, and has_liked
 * cannot change after it is filled.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.AccountSimpleEntity;

import java.util.List;

/**
 * A comment with its replies. MyBookCommentsTo and MyEventCommentsTo have the same fields plus
 * reply_to; MyReplyCommentsTo extends this one.
 */
public class CommentsTo {

    private int id;
    private AccountSimpleEntity account;
    private String content;
    /**
     * Kept as raw text; parsing it into a time is left to the caller.
     */
    private String created_at;
    private boolean has_liked;
    private int count_of_likes;
    private int count_of_replies;
    private List<ReplyTo> replies;

    public int getId() {
        return id;
    }

    public AccountSimpleEntity getAccount() {
        return account;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public boolean isHas_liked() {
        return has_liked;
    }

    public int getCount_of_likes() {
        return count_of_likes;
    }

    public int getCount_of_replies() {
        return count_of_replies;
    }

    public List<ReplyTo> getReplies() {
        return replies;
    }
}
