package com.garveto.jinyong.to;

/**
 * One of the user's replies: a comment whose reply_to holds the root comment it answers.
 */
public class MyReplyCommentsTo extends CommentsTo {

    private ReplyToBean reply_to;

    public ReplyToBean getReply_to() {
        return reply_to;
    }

    public static class ReplyToBean {
        private CommentsTo root_comment;

        public CommentsTo getRoot_comment() {
            return root_comment;
        }
    }
}
