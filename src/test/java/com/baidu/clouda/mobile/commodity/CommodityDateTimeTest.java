/*
 * Robolectric test for a date-time field in the item form. It opens a new item for shop 2001 and
 * picks a ticket category so the form shows a start time. It then opens the field's picker dialog,
 * moves the year wheel one step and confirms. The test passes when the field shows next year's
 * date in yyyy/MM/dd HH:mm form.
 */
package com.baidu.clouda.mobile.commodity;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.commodity.CommodityHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.mdui.wheel.kankan.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static com.baidu.clouda.mobile.commodity.CommodityPages.*;
import static org.junit.Assert.assertTrue;

/** A date-time field of the dynamic form: the five-wheel dialog returns the time picked. */
@RunWith(RobolectricTestRunner.class)
public class CommodityDateTimeTest {

    /**
     * Kept from setUp because openNewItem needs the running server.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
        signInWithShop();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void dateTimeDialogFillsTheField() throws Exception {
        final Activity edit = openNewItem(server, "2001");
        // a ticket category, whose form has start and end times
        pickCategory(edit, 1, "演出票务");
        // The form fields are built after the category is picked, so the test waits for the label.
        waitFor(() -> findText(edit.getWindow().getDecorView(), "开始时间") != null);

        View card = (View) findText(edit.getWindow().getDecorView(), "开始时间").getParent();
        // Climbs from the label's parent until a view contains subContainer; that ancestor is the
        // field's card, and both the click and the shown value belong to it.
        while (card.findViewById(R.id.subContainer) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.subContainer).performClick();
        idle();
        // one year on, on the year wheel
        WheelView year = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.dateYear);
        // One step on the year wheel; with the current year in 2024, the dialog then holds 2025.
        year.setCurrentItem(year.getCurrentItem() + 1);
        tapDialogButton(edit.getString(R.string.date_time_picker_ok));
        String shown = ((TextView) card.findViewById(R.id.subTitle)).getText().toString();
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // The check covers only the year and the shape; month, day and time are whatever the other
        // wheels held. The shown text is the failure message.
        assertTrue(shown, shown.matches(nextYear + "/\\d{2}/\\d{2} \\d{2}:\\d{2}"));
    }
}
