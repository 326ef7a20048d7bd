package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.BookBaseEntity;

import java.util.List;

/**
 * One program of the day: a book played from start to end, section by section.
 */
public class ProgramsTo {

    private String start;
    private String end;
    private BookBaseEntity book;
    private List<SchedulesTo> schedules;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public BookBaseEntity getBook() {
        return book;
    }

    public List<SchedulesTo> getSchedules() {
        return schedules;
    }
}
