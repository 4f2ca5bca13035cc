/*
 * Robolectric tests that log in as a company or personal user, open the driving-record and
 * alarm-history screens, and drive them through their date popups, search and clean buttons,
 * pagers and lists. They also call DateManager's range check directly. The day() and shown()
 * helpers are shared, while the login, popup lookup, row search, toast reading and wallClock()
 * steps come from HistoryTest. Most taps are preceded by wallClock(). Expected times are built
 * from day() so they follow the date on which the tests run.
 */
package com.ln.datangwulian;

import static com.ln.datangwulian.HistoryTest.app;
import static com.ln.datangwulian.HistoryTest.login;
import static com.ln.datangwulian.HistoryTest.nextScreen;
import static com.ln.datangwulian.HistoryTest.popup;
import static com.ln.datangwulian.HistoryTest.row;
import static com.ln.datangwulian.HistoryTest.select;
import static com.ln.datangwulian.HistoryTest.toast;
import static com.ln.datangwulian.HistoryTest.wallClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.menu.CarAlarmActivity;
import com.activity.menu.PathActivity;
import com.activity.menu.RecordActivity;
import com.galravio.tools.DateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Driving records (the screen started directly) and alarm history, and the rules they rest on: DateManager's range
 * correction, the duplicate-query check and the alarm reply's parsing.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordAlarmTest {

    /**
     * Returns today shifted by offset days as yyyy-MM-dd in the default time zone. For example,
     * day(-1) is yesterday, so expected strings never rest on a fixed date.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Lets the pager's page change run its course and draws the screen, as the display does. */
    static void shown(Activity a) {
        Stand.later(1000);
        View root = a.getWindow().getDecorView();
        // The bitmap matches the decor view's size and is only a target: drawing into it makes
        // every view run its draw pass, as a real display would.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        Stand.later(20);
    }

    @Test
    public void recordTripsOpenTheirTrack() throws Exception {
        Activity vehicles = login("datang", "dt123456", true);
        // Opening the record screen before the vehicle map holds this plate would race the vehicle
        // list's loading.
        Stand.until(() -> app().vehicleMaps.containsKey("粤B10001"));
        Activity record = Stand.open(new Intent(vehicles, RecordActivity.class));
        AutoCompleteTextView plate = record.findViewById(R.id.activity_notes_autotext_plate);
        plate.setText("粤B10001");
        // Typing a plate makes the search icon visible.
        assertEquals(View.VISIBLE, record.findViewById(R.id.activity_notes_imageview_search).getVisibility());
        wallClock();
        record.findViewById(R.id.activity_notes_imageview_date).performClick();
        Stand.later(50);
        PopupWindow date = popup();
        // The popup's start field defaults to today's midnight.
        assertEquals(day(0) + " 00:00:00", ((EditText) date.getContentView().findViewById(R.id.editTextTimeStart)).getText().toString());
        wallClock();
        date.getContentView().findViewById(R.id.layout_date_textview_ok).performClick();
        assertFalse(date.isShowing());
        wallClock();
        record.findViewById(R.id.activity_notes_imageview_search).performClick();
        // row() looks up the list row whose text holds the range start, so the search must have
        // answered with a trip of today.
        View trips = row(record.findViewById(R.id.fragment_report_list), day(0) + " 00:00:00");
        assertTrue(Stand.texts(trips).contains("粤B10001"));

        // Play on a trip row moves the fixed pager to its second page, index 1, which holds that
        // trip's detail list.
        trips.findViewById(R.id.layout_history_imageview_play).performClick();
        ViewPager pages = record.findViewById(R.id.activity_notes_fixedpager);
        assertEquals(1, pages.getCurrentItem());
        shown(record);
        // The detail row marked "(1)" is the first trip. Tapping it starts PathActivity, whose
        // "path" extra is a key into the application's mapPath, and that entry must be longer than
        // 1.
        View trip = row(record.findViewById(R.id.fragment_report_detail), "(1)");
        assertTrue(Stand.texts(trip).contains(day(0)));
        trip.performClick();
        Activity path = nextScreen(record);
        assertTrue(path instanceof PathActivity);
        assertTrue(app().mapPath.get(path.getIntent().getStringExtra("path")).length() > 1);

        // On the detail page the back key only returns the pager to page 0 and leaves the screen
        // open. Closing takes the back image tapped below.
        record.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, pages.getCurrentItem());
        shown(record);
        wallClock();
        record.findViewById(R.id.activity_notes_textview_clean).performClick();
        // Clean empties the trip list's adapter.
        assertEquals(0, ((ListView) record.findViewById(R.id.fragment_report_list)).getAdapter().getCount());
        wallClock();
        record.findViewById(R.id.activity_notes_imageview_back).performClick();
        assertTrue(record.isFinishing());
    }

    @Test
    public void recordCheckCorrectsTheRangeForAPersonalUser() throws Exception {
        // A personal login (false) fills the plate field with the user's own vehicle, checked
        // after the screen is opened again.
        Activity monitor = login("粤B20005", "123456", false);
        // the system re-creates the screen with its report pages (as after its process was killed)
        Robolectric.buildActivity(RecordActivity.class, new Intent(monitor, RecordActivity.class)).setup().recreate();
        Activity record = Stand.open(new Intent(monitor, RecordActivity.class));
        assertEquals("粤B20005", ((TextView) record.findViewById(R.id.activity_notes_autotext_plate)).getText().toString());
        assertEquals(View.VISIBLE, record.findViewById(R.id.activity_notes_imageview_search).getVisibility());
        wallClock();
        record.findViewById(R.id.activity_notes_imageview_date).performClick();
        Stand.later(50);
        PopupWindow date = popup();
        select(date.getContentView().findViewById(R.id.layout_date_spinner), 2);
        TextView ok = date.getContentView().findViewById(R.id.layout_date_textview_ok);
        // The first tap of OK reads btn_check and only checks and corrects the range. The label
        // then turns to btn_ok, and the second tap closes the popup.
        assertEquals(record.getString(R.string.btn_check), ok.getText().toString());
        EditText start = date.getContentView().findViewById(R.id.editTextTimeStart);
        EditText end = date.getContentView().findViewById(R.id.editTextTimeEnd);
        // an end before the start: the start becomes six hours before the end
        start.setText(day(-1) + " 23:30:00");
        end.setText(day(-1) + " 23:00:00");
        wallClock();
        ok.performClick();
        // Worked case: the end is 23:00:00 yesterday and the start 23:30:00 is later, so the start
        // becomes 23:00 minus 6 h, which is 17:00:00.
        assertEquals(day(-1) + " 17:00:00", start.getText().toString());
        assertEquals(record.getString(R.string.btn_ok), ok.getText().toString());
        wallClock();
        ok.performClick();
        assertFalse(date.isShowing());
        wallClock();
        record.findViewById(R.id.activity_notes_imageview_search).performClick();
        row(record.findViewById(R.id.fragment_report_list), day(-1) + " 17:00:00");
        wallClock();
        record.findViewById(R.id.activity_notes_imageview_search).performClick();
        // Searching again with the same plate and range is refused with rd_havegot, and the list
        // keeps its single row rather than gaining a duplicate.
        assertEquals(record.getString(R.string.rd_havegot), toast());
        assertEquals(1, ((ListView) record.findViewById(R.id.fragment_report_list)).getAdapter().getCount());
    }

    @Test
    public void rangeCorrectionEndsNowAndKeepsThreeDays() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String[] future = new DateManager().compareDate(new String[]{day(0) + " 00:00:00", "2099-01-01 00:00:00"});
        assertEquals(day(0) + " 00:00:00", future[0]);
        // An end in the future is replaced by the present moment, allowing 5 s for the run, while
        // a valid start stays as it is.
        assertTrue(Math.abs(f.parse(future[1]).getTime() - new Date().getTime()) < 5000);
        String[] long_ = new DateManager().compareDate(new String[]{"2026-01-01 00:00:00", "2026-01-10 12:00:00"});
        // A span of nine and a half days is cut to the 24 hours ending at its unchanged end.
        assertEquals("2026-01-09 12:00:00", long_[0]);
        assertEquals("2026-01-10 12:00:00", long_[1]);
    }

    @Test
    public void alarmHistoryOfTheOwnVehicle() throws Exception {
        Activity monitor = login("粤B20005", "123456", false);
        wallClock();
        monitor.findViewById(R.id.activity_v2_monitor_textview_alarmnotes).performClick();
        Activity alarms = Stand.next(monitor);
        assertTrue(alarms instanceof CarAlarmActivity);
        AutoCompleteTextView plate = alarms.findViewById(R.id.activity_history_autotext_plate);
        assertEquals("粤B20005", plate.getText().toString());
        // For a personal user the alarm screen fixes the plate to the own vehicle and disables the
        // field.
        assertFalse(plate.isEnabled());
        // Gaining window focus is what opens the date popup, so popup() finds it only after this
        // call.
        alarms.onWindowFocusChanged(true);
        PopupWindow date = popup();
        select(date.getContentView().findViewById(R.id.layout_date_spinner), 1);
        wallClock();
        date.getContentView().findViewById(R.id.layout_date_textview_ok).performClick();
        wallClock();
        Stand.later(1000);
        ListView list = alarms.findViewById(R.id.activity_history_listview);
        View found = row(list, "疲劳驾驶预警");
        // Each alarm row shows label : value pairs for plate, time, speed and alarm type.
        assertEquals("车牌 : 粤B20005", HistoryTest.text(found, R.id.item_car_aram_textViewPeopleName));
        assertEquals("时间 : " + day(-1) + " 17:40:00", HistoryTest.text(found, R.id.item_car_aram_textViewWarmTime));
        assertEquals("速度 : 45km/h", HistoryTest.text(found, R.id.item_car_aram_textViewSpeed));
        assertEquals("报警 : 疲劳驾驶预警", HistoryTest.text(found, R.id.item_car_aram_textViewCarWarm));
        wallClock();
        alarms.findViewById(R.id.activity_history_imageview_search).performClick();
        // A repeated search over the same range is refused like the record screen's.
        assertEquals(alarms.getString(R.string.rd_havegot), toast());
        wallClock();
        alarms.findViewById(R.id.activity_history_textview_clean).performClick();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void alarmsOfAGroupOrNone() throws Exception {
        Activity vehicles = login("datang", "dt123456", true);
        // Waits until the application holds the alarm token and both vehicle groups, which the
        // group suggestion below needs.
        Stand.until(() -> app().alarmMap.containsKey("Token") && app().groupMaps.size() == 2);
        // The "plate" extra preselects a vehicle. The first query over today's default range finds
        // no alarms for it, hence the toast awaited below.
        Activity alarms = Stand.open(new Intent(vehicles, CarAlarmActivity.class).putExtra("plate", "粤B10002"));
        alarms.onWindowFocusChanged(true);
        wallClock();
        popup().getContentView().findViewById(R.id.layout_date_textview_ok).performClick();
        wallClock();
        Stand.later(1000);
        Stand.until(() -> "没有搜索到报警信息".equals(toast()));

        // a group picked from the suggestions: its vehicles' alarms of today
        AutoCompleteTextView plate = alarms.findViewById(R.id.activity_history_autotext_plate);
        plate.requestFocus();
        plate.setText("福田");
        Stand.until(() -> plate.getAdapter().getCount() == 1);
        // A group suggestion is the group name followed by the car_group string.
        String group = "福田分队" + alarms.getString(R.string.car_group);
        assertEquals(group, plate.getAdapter().getItem(0).toString());
        // the suggestion tapped: the widget puts it in the field and tells the screen's item listener
        plate.setText(group);
        wallClock();
        // The listener is called for position 0, the only suggestion. Parent and view are passed
        // as null.
        plate.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ListView list = alarms.findViewById(R.id.activity_history_listview);
        View found = row(list, "粤B10003");
        // The message argument prints the row's texts if the check fails. The vehicle's two alarm
        // types are joined in one row, and the group yields that one row only.
        assertTrue(Stand.texts(found), Stand.texts(found).contains("报警 : 紧急报警,超速报警"));
        assertEquals(1, list.getAdapter().getCount());

        // text that is neither a vehicle nor a group asks for no one's alarms, not the group's again
        plate.setText("粤B99999");
        // Clearing earlier toasts makes the wait below see a new "none found" toast and not the
        // one from the first query.
        ShadowToast.reset();
        wallClock();
        alarms.findViewById(R.id.activity_history_imageview_search).performClick();
        Stand.until(() -> "没有搜索到报警信息".equals(toast()));
        assertEquals(0, list.getAdapter().getCount());
    }
}
