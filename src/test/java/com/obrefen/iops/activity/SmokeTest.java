package com.obrefen.iops.activity;

import com.obrefen.iops.AppTestBase;
import com.obrefen.iops.database.DatabaseHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SmokeTest extends AppTestBase {
    @Test
    public void logsIn() {
        MenuActivity menu = login("alice", "alice123");
        assertEquals(2, DatabaseHelper.getInstance(menu).getPropertyCount());
    }
}
