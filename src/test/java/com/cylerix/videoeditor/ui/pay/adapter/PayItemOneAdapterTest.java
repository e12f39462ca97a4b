/*
 * Binds two plan rows through PayItemOneAdapter and checks the text and visibility of each row,
 * then taps one row and checks that its position is selected and its item is reported to the
 * callback.
 */
package com.cylerix.videoeditor.ui.pay.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.cylerix.core.api.entities.PayItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PayItemOneAdapterTest {

    /**
     * Builds a plan with fixed currency "$" and price "4.99"; only the month type, discount and
     * trial days vary.
     */
    private static PayItemInfo item(int monthType, String discount, int trialDay) {
        PayItemInfo info = new PayItemInfo();
        info.monthType = monthType;
        info.currency = "$";
        info.afterPrice = "4.99";
        info.discount = discount;
        info.trialDay = trialDay;
        return info;
    }

    @Test
    public void bindsPlanRowsAndTapSelectsAndReports() {
        Application app = RuntimeEnvironment.getApplication();
        PayItemOneAdapter adapter = new PayItemOneAdapter();
        adapter.setContext(app);
        ArrayList<PayItemInfo> items = new ArrayList<>();
        // A yearly plan with a 30 discount and 3 trial days, then a plan with month type 0, no
        // discount and no trial.
        items.add(item(12, "30", 3));
        items.add(item(0, null, 0));
        adapter.setPayBeans(items);
        // A one-slot array lets the lambda record the item that was clicked.
        PayItemInfo[] clicked = new PayItemInfo[1];
        adapter.setCallback((position, payItem) -> clicked[0] = payItem);

        FrameLayout parent = new FrameLayout(app);
        PayItemOneAdapter.InnerHolder year = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(year, 0);
        // Month type 12 shows "Year", the currency and price join as "$4.99", discount "30" shows
        // "-30%", and trialDay 3 shows "3-day free trial".
        assertEquals("Year", year.getMonthTypeText().getText().toString());
        assertEquals("$4.99", year.getAfterPriceText().getText().toString());
        assertEquals("-30%", year.getDiscountText().getText().toString());
        assertEquals("3-day free trial", year.getFreeTypeText().getText().toString());

        PayItemOneAdapter.InnerHolder week = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(week, 1);
        assertEquals("Week", week.getMonthTypeText().getText().toString());
        // Month type 0 shows "Week"; with a null discount and 0 trial days, both of those labels
        // are hidden.
        assertEquals(View.GONE, week.getDiscountText().getVisibility());
        assertEquals(View.GONE, week.getFreeTypeText().getVisibility());

        // The tap selects position 1 and passes the bound item itself, not a copy, to the
        // callback.
        week.getRootView().performClick();
        assertEquals(1, adapter.getSelectedPosition());
        assertSame(items.get(1), clicked[0]);
    }
}
