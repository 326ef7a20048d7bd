package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.SectionSimpleEntity;

/**
 * One section of a program.
 */
public class SchedulesTo {

    private SectionSimpleEntity section;

    public SectionSimpleEntity getSection() {
        return section;
    }
}
