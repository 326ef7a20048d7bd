package com.garveto.jinyong.activity.discovery;

import android.widget.AdapterView;

import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.to.ProgramsTo;

/** A step of the discovery tests: a live programme with time left. */
public final class Screens {

    /**
     * Whether the programme shown first has been on for 2 s and has 8 s left; if not, waits until
     * it has been on for 2 s or the next one has.
     */
    public static boolean steady(AdapterView<?> grid) throws Exception {
        ProgramsTo live = (ProgramsTo) grid.getAdapter().getItem(0);
        long now = System.currentTimeMillis();
        long left = TimeHelper.timeToMillis(live.getEnd()) - now;
        if (left > 8000 && now - TimeHelper.timeToMillis(live.getStart()) > 2000) {
            return true;
        }
        Thread.sleep(left > 8000 ? 2500 : Math.max(left, 0) + 2500);
        return false;
    }

    private Screens() {
    }
}
