/*
 * Creates a group event from the home screen's button by filling every field of the form, using
 * the country dialog, the place search screen and the date and time dialogs. It then submits the
 * form and checks the event the server stored. The small helpers read the latest dialog, confirm
 * it, and search a view tree for a view of a given type.
 */
package com.brateren.pongladder.group;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.ChooseLocationActivity;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.groupevents.CreateGroupEventActivity;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

public class CreateGroupEventTest extends GroupTestBase {

    @Test
    public void createsEventFromHomeButton() {
        Store.User me = user("Maker");
        HomeActivity home = logIn(me);
        click(home, R.id.fb_create_event);
        CreateGroupEventActivity create = follow(home, CreateGroupEventActivity.class);
        type(create, R.id.et_activity_name, "Friday doubles");
        click(create, R.id.tv_country);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Types China into the country dialog's search box to filter it, then picks the first row.
        find(picker.getWindow().getDecorView(), EditText.class).setText("China");
        clickItem(find(picker.getWindow().getDecorView(), ListView.class), 0);
        type(create, R.id.et_city, "Shanghai");
        click(create, R.id.tv_address);
        ChooseLocationActivity choose = follow(create, ChooseLocationActivity.class);
        type(choose, R.id.et_keyword_input, "Century");
        ListView places = (ListView) choose.findViewById(R.id.lv_suggestion_inputs);
        waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
        clickItem(places, 0);
        deliver(choose, create);
        // Tomorrow, so the start date is never in the past.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        click(create, R.id.tv_start_date);
        // Calendar months count from 0, as the DatePicker's do, so the month is passed unchanged.
        find(dialogView(), DatePicker.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ok();
        click(create, R.id.tv_start_time);
        find(dialogView(), TimePicker.class).setHour(18);
        find(dialogView(), TimePicker.class).setMinute(30);
        ok();
        click(create, R.id.tv_end_time);
        find(dialogView(), TimePicker.class).setHour(21);
        find(dialogView(), TimePicker.class).setMinute(0);
        ok();
        // Two taps on plus; the stored max_members is expected to be 4.
        click(create, R.id.tv_plus);
        click(create, R.id.tv_plus);
        type(create, R.id.et_range_left, "1200");
        type(create, R.id.et_range_right, "1800");
        type(create, R.id.et_memo, "Bring a racket");
        click(create, R.id.tv_right_title);
        HomeActivity back = follow(create, HomeActivity.class);
        waitFor(() -> shows(back, "Friday doubles"));
        Map<String, Object> e = details(me, eventsOf(me).get(0));
        // The place keeps both names of the first suggestion.
        assertEquals("世纪公园 Century Park", e.get("address"));
        assertEquals("China Shanghai 1200 1800 4 Bring a racket", e.get("country") + " " + e.get("city") + " "
                + e.get("score_from") + " " + e.get("score_to") + " " + e.get("max_members") + " " + e.get("description"));
        // %tF formats the calendar as ISO year-month-day, the form the stored times use.
        String date = String.format("%tF", day);
        // The chosen times, 18:30 and 21:00, are stored on tomorrow's date with the same hours and
        // a Z suffix.
        assertEquals(date + "T18:30:00Z " + date + "T21:00:00Z", e.get("start_at") + " " + e.get("until"));
        assertEquals(Map.of("latitude", 31.216, "longitude", 121.55), e.get("location"));
        // The creator's member_type is 1, compared as a Long.
        assertEquals(1L, ((Map<?, ?>) e.get("my_info")).get("member_type"));
    }

    static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Presses the newest alert dialog's positive button, then waits once on an always-true
     * condition so its handling can run.
     */
    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /**
     * Depth-first search for the first view of the given type, checking the view itself before its
     * children. Returns null when there is none.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
