package com.belsator.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class MasterTest extends AppTestBase {
    @Test
    public void branchInfoShowsTheBillsDetails() {
        Master master = openMaster("3059721104");
        assertTrue(master.full);
        tapMenu(master, 1);
        Intent next = nextStarted(master);
        assertEquals(BranchInfo.class.getName(), next.getComponent().getClassName());
        System.out.println(next.getStringExtra("Info"));
    }
}
