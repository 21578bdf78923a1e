/*
 * Opens the report help page for the order report the way the toolbar help button does, with
 * extra_type set to the order card's string id, and checks its list against the app's own raw
 * order help JSON. Because the expected entries are loaded with the same RawJsonLoader the app
 * uses, edits to that JSON do not break the count check.
 */
package com.baidu.clouda.mobile.reports;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.baidu.clouda.mobile.bundle.report.entity.ReportSummaryHelpEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.utils.ActivityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static com.baidu.clouda.mobile.reports.Reports.*;
import static org.junit.Assert.*;

/** The report help page, opened for the order report as the toolbar's help button does. */
@RunWith(RobolectricTestRunner.class)
public class ReportHelpTest {

    @Before
    public void setUp() throws Exception {
        server();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void orderHelpListsTheOrderEntries() throws Exception {
        // as CptToolbar.openHelpActivity does on the order analysis
        Intent intent = new FrwIntent.Builder(app(), null).setInt("extra_type", R.string.card_report_order).build();
        // startSimpleActivity is called with the help page's bus type and the prepared intent;
        // next() returns the help page it started.
        ActivityUtils.startSimpleActivity(caller(), ActivityUtils.FrwBusType.raw_slidr_report_summary_help, null,
                intent);
        Activity help = next();
        ListView list = (ListView) help.findViewById(R.id.report_summary_help_listview);
        ReportSummaryHelpEntity[] entries = com.baidu.clouda.mobile.utils.RawJsonLoader.load(app(),
                R.raw.raw_order_help, ReportSummaryHelpEntity.class).getChildren();
        // One list row per child entry of the raw JSON.
        assertEquals(entries.length, list.getCount());
        // The first item is the order count entry, read from the adapter instead of the screen.
        assertEquals("订单数", ((ReportSummaryHelpEntity) list.getItemAtPosition(0)).getTitle());
        // texts() only sees rows that have been laid out, so the searched description has to be on
        // a visible row.
        assertTrue(texts(list).contains("订单数除以访客数。"));
    }
}
