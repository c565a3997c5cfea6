/*
 * Holds one static Remarks list, created on the first getArray call and shared by every caller.
 */
package com.obrefen.iops.util;

import com.obrefen.iops.entity.Remarks;

import java.util.ArrayList;

public class TempRemarksSingleton {
    private static ArrayList<Remarks> arrRemarks;

    public static ArrayList<Remarks> getArray() {
        if (arrRemarks == null)
            arrRemarks = new ArrayList<>();
        return arrRemarks;
    }

    /**
     * Empties the list in place, so earlier getArray references see the change.
     */
    public static void clearArray() {
        if (arrRemarks != null)
            arrRemarks.clear();
    }



}
