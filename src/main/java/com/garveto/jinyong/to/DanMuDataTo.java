/*
 * Holds a list of DanmuEntity items that callers can read, replace or empty in place.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.DanmuEntity;

import java.util.List;

public class DanMuDataTo {
    private List<DanmuEntity> danmus;

    /**
     * Empties the stored list in place rather than swapping it out, so a reference taken from
     * getDanmus sees it empty too; setDanmus must have run first, since a null list throws
     * NullPointerException here.
     */
    public void clear() {
        danmus.clear();
    }

    public List<DanmuEntity> getDanmus() {
        return danmus;
    }

    public void setDanmus(List<DanmuEntity> danmus) {
        this.danmus = danmus;
    }
}
