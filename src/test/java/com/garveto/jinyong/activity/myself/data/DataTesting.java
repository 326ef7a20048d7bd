package com.garveto.jinyong.activity.myself.data;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** For the account-data tests: a tap on a list row. */
final class DataTesting {

    static View click(AdapterView<?> list, int position) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        View row = adapter.getView(position, null, list);
        list.performItemClick(row, position, adapter.getItemId(position));
        return row;
    }

    private DataTesting() {
    }
}
