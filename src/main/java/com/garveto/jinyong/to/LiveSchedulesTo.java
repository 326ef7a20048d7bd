package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.SectionSimpleEntity;

import java.io.Serializable;

/**
 * One section of the live program with its start and end time. Serializable because LiveTo is.
 */
public class LiveSchedulesTo implements Serializable {

    private String start;
    private String end;
    private SectionSimpleEntity section;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public SectionSimpleEntity getSection() {
        return section;
    }
}
