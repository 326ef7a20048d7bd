package com.garveto.jinyong.to;

import java.util.List;

/**
 * The programs of one day; date is "yyyy-MM-dd".
 */
public class TodayTo {

    private String date;
    private List<ProgramsTo> programs;

    public String getDate() {
        return date;
    }

    public List<ProgramsTo> getPrograms() {
        return programs;
    }
}
