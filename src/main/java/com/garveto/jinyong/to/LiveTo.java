package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.BookSimpleEntity;

import java.io.Serializable;
import java.util.List;

/**
 * The current live program (/today/current_program). Serializable: PlayerService passes it in an
 * intent.
 */
public class LiveTo implements Serializable {

    private BookSimpleEntity book;
    private String end;
    private List<LiveSchedulesTo> schedules;

    public BookSimpleEntity getBook() {
        return book;
    }

    public String getEnd() {
        return end;
    }

    public List<LiveSchedulesTo> getSchedules() {
        return schedules;
    }
}
