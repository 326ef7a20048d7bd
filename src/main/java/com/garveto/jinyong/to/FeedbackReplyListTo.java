package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.ReplyFeedbackEntity;

import java.util.ArrayList;

/**
 * Answer of /feedbacks/{id}/replies, a bare JSON array: Gson fills this list directly.
 */
public class FeedbackReplyListTo extends ArrayList<ReplyFeedbackEntity> {
}
