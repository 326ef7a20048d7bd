/*
 * Describes one comment tied to a book. It holds an id, a ReplytoBookTo naming the book it
 * answers, an AccountSimpleEntity, the text and a creation string, a liked flag, like and reply
 * counts, and a list of ReplyTo items. Every field is plain storage with no validation.
 * MyEventCommentsTo has the same shape except for its reply_to type.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.AccountSimpleEntity;

import java.util.List;

public class MyBookCommentsTo {
    /**
     * Unset int fields read as 0, the boolean as false and object fields as null, so a
     * never-filled instance looks like a comment with id 0.
     */
    private int id;
    private ReplytoBookTo reply_to;
    private AccountSimpleEntity account;
    private String content;
    private String created_at;
    /**
     * The boolean getter uses the is-prefix form, giving isHas_liked rather than getHas_liked.
     */
    private boolean has_liked;
    private int count_of_likes;
    /**
     * This count is set apart from replies, so nothing keeps it equal to replies.size(); a count
     * of 5 next to a list of 2 entries is accepted as is.
     */
    private int count_of_replies;
    private List<ReplyTo> replies;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ReplytoBookTo getReply_to() {
        return reply_to;
    }

    public void setReply_to(ReplytoBookTo reply_to) {
        this.reply_to = reply_to;
    }

    public AccountSimpleEntity getAccount() {
        return account;
    }

    public void setAccount(AccountSimpleEntity account) {
        this.account = account;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public boolean isHas_liked() {
        return has_liked;
    }

    public void setHas_liked(boolean has_liked) {
        this.has_liked = has_liked;
    }

    public int getCount_of_likes() {
        return count_of_likes;
    }

    public void setCount_of_likes(int count_of_likes) {
        this.count_of_likes = count_of_likes;
    }

    public int getCount_of_replies() {
        return count_of_replies;
    }

    public void setCount_of_replies(int count_of_replies) {
        this.count_of_replies = count_of_replies;
    }

    public List<ReplyTo> getReplies() {
        return replies;
    }

    public void setReplies(List<ReplyTo> replies) {
        this.replies = replies;
    }
}
