package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.FeedBackEntity;

import java.util.ArrayList;

/**
 * Answer of /feedbacks, a bare JSON array: Gson fills this list directly.
 */
public class FeedbackListTo extends ArrayList<FeedBackEntity> {
}
