package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.LabelEntity;

import java.util.List;

/**
 * A group of book-store labels under its header.
 */
public class CategoriesTo {

    private String header;
    private List<LabelEntity> labels;

    public String getHeader() {
        return header;
    }

    public List<LabelEntity> getLabels() {
        return labels;
    }
}
