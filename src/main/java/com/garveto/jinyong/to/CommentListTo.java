/*
 * Wraps a list of CommentsTo entries and is marked Serializable, so Java serialization of it
 * succeeds only if the stored list and its elements are serializable too.
 */
package com.garveto.jinyong.to;

import java.io.Serializable;
import java.util.List;

public class CommentListTo implements Serializable {
    
    private List<CommentsTo> comments;

    public List<CommentsTo> getComments() {
        return comments;
    }

    public void setComments(List<CommentsTo> comments) {
        this.comments = comments;
    }
}
