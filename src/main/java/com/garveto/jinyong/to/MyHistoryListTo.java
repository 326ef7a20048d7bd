/*
 * Wraps a list of HistoryTo entries and extends BaseDao; the getter returns the stored list
 * itself, or null before any set.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.dao.BaseDao;

import java.util.List;

public class MyHistoryListTo extends BaseDao {
    private List<HistoryTo> histories;

    public List<HistoryTo> getHistories() {
        return histories;
    }

    public void setHistories(List<HistoryTo> histories) {
        this.histories = histories;
    }
}
