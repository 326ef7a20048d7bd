package com.garveto.jinyong.other;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class Cancle {

    /**
     * Returns the strings without duplicates, in the order of their first occurrence.
     */
    public static List<String> getNewList(List<String> list) {
        return new ArrayList<String>(new LinkedHashSet<String>(list));
    }
}
