/*
 * Drives the history-track screens end to end under Robolectric. Helpers log in through the real
 * login screen, wait for list rows and started screens, and turn the date picker's wheels through
 * their change listener. The tests share state with the app through TSApplication's vehicleMaps,
 * historyList and mapPath: they read tracks from there to predict what the screens show, and two
 * tests fill mapPath directly so the playback screen opens without a query. Clicks that must not
 * be dropped are preceded by wallClock, and Stand.later gives each step's posted work time to run
 * before it is checked.
 */
package com.ln.datangwulian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.menu.HistoryActivity;
import com.activity.menu.PathActivity;
import com.activity.menu.zh.ZHMonitorActivity;
import com.activity.menu.zh.ZHPathActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.caldatix.activity.VehiclesActivity;
import com.galravio.activity.LoginActivity;
import com.galravio.application.TSApplication;
import com.galravio.datepicker.DatePickerPopWindow;
import com.galravio.service.AlarmService;
import com.galravio.service.CarOnLineService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * History tracks: the query screen from the vehicle tree and from the personal monitor, the playback on the WebView
 * page and on the Baidu map (Chinese), and the rules they rest on: the 72-hour check, the duplicate check, the
 * no-track, empty and unknown plate answers, the playback controls and the page's load timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /** Logs in through the login screen; a company login loads its tree. Returns the screen the login opened. */
    static Activity login(String user, String pwd, boolean company) throws InterruptedException {
        Stand.server();
        // The tree screen binds the online-status and alarm polling services; these tests leave them unbound.
        for (Class<?> service : new Class<?>[]{CarOnLineService.class, AlarmService.class}) {
            shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                    new ComponentName(RuntimeEnvironment.getApplication(), service));
        }
        Activity login = Stand.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        Stand.later(500);
        TextView button = login.findViewById(R.id.fragment_login_textview_login);
        // In company mode the button reads btn_login, so the radio button is clicked only when the
        // current mode differs from the one asked for. For example, a personal login (company
        // false) while the button shows btn_login clicks it once to switch.
        if (company != login.getString(R.string.btn_login).equals(button.getText().toString())) {
            login.findViewById(R.id.fragment_login_check_RadioButton).performClick();
        }
        ((TextView) login.findViewById(R.id.fragment_login_edittext_user)).setText(user);
        ((TextView) login.findViewById(R.id.fragment_login_edittext_pwd)).setText(pwd);
        // The 600 ms of scheduler time lets the mode switch settle, and the sleep then puts real
        // time between any earlier click and the login click.
        Stand.later(600);
        wallClock();
        button.performClick();
        Stand.until(login::isFinishing);
        Activity next = Stand.next(login);
        // Window focus is the cue some screens use to show their first popup, as HistoryActivity
        // does with its date popup.
        next.onWindowFocusChanged(true);
        return next;
    }

    /** The shown row of the list that contains the text, once it is there. */
    static View row(ListView list, String text) {
        // Each poll advances the scheduler by 20 ms so posted list updates can run, and the wait
        // ends once the list's text holds the wanted text.
        Stand.until(() -> {
            Stand.later(20);
            return Stand.texts(list).contains(text);
        });
        // Only the children currently laid out are searched, so the row must be on screen. If no
        // child holds the text, the AssertionError carries that text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Stand.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text);
    }

    /** The screen the activity starts, once it does (the tree screen's location permission request is none of this app's). */
    static Activity nextScreen(Activity from) {
        Stand.until(() -> {
            Intent started = shadowOf(from).peekNextStartedActivity();
            // A started intent without a component is consumed so the next one can be peeked. One
            // with a component ends the wait unconsumed, leaving it for Stand.next.
            if (started != null && started.getComponent() == null) shadowOf(from).getNextStartedActivity();
            return started != null && started.getComponent() != null;
        });
        return Stand.next(from);
    }

    /** ClickFilter drops a click within 500 ms of the last one by the wall clock, which Stand.later leaves alone. */
    static void wallClock() throws InterruptedException {
        // 510 ms clears the 500 ms window with a 10 ms margin.
        Thread.sleep(510);
    }

    static PopupWindow popup() {
        // Callers compare this by identity to tell whether a new popup appeared since they last
        // looked.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static TSApplication app() {
        return (TSApplication) RuntimeEnvironment.getApplication();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Turns one wheel of the date picker (0 year .. 4 minute) as a user would. */
    static void pick(PopupWindow picker, int wheel, int value) {
        NumberPicker p = (NumberPicker) ((ViewGroup) picker.getContentView()).getChildAt(wheel);
        int old = p.getValue();
        p.setValue(value);
        // setValue does not call the change listener, so it is called by hand with the old and new
        // values; that call is what makes the date popup recheck the range.
        shadowOf(p).getOnValueChangeListener().onValueChange(p, old, value);
    }

    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // The 50 ms lets the selection's effects, such as the picker opening for position 2, take
        // place before the caller checks them.
        Stand.later(50);
    }

    @Test
    public void historyFromTheVehicleTree() throws Exception {
        Activity vehicles = login("datang", "dt123456", true);
        assertTrue(vehicles instanceof VehiclesActivity);
        Stand.until(() -> vehicles.findViewById(R.id.fragment_list_listview) != null
                && ((ListView) vehicles.findViewById(R.id.fragment_list_listview)).getAdapter() != null);
        ListView tree = vehicles.findViewById(R.id.fragment_list_listview);
        // Expanding the company row lists its plates. The more button of one plate then opens a
        // popup whose item with id textViewVehicle_braking_state leads to the history screen.
        row(tree, "大唐物流").performClick();
        row(tree, "粤B10001").findViewById(R.id.iv_more).performClick();
        popup().getContentView().findViewById(R.id.textViewVehicle_braking_state).performClick();
        Activity history = Stand.next(vehicles);
        assertTrue(history instanceof HistoryActivity);
        // the plate box suggests the plates that hold what is typed, in any case
        AutoCompleteTextView plate = history.findViewById(R.id.activity_history_autotext_plate);
        ((Filterable) plate.getAdapter()).getFilter().filter("b1000");
        // b1000 is found inside four plates, while b10003 is found only in 粤B10003.
        Stand.until(() -> plate.getAdapter().getCount() == 4);
        ((Filterable) plate.getAdapter()).getFilter().filter("b10003");
        Stand.until(() -> plate.getAdapter().getCount() == 1 && "粤B10003".equals(plate.getAdapter().getItem(0)));
        history.onWindowFocusChanged(true);
        PopupWindow date = popup();
        assertTrue(date.isShowing());
        TextView ok = date.getContentView().findViewById(R.id.layout_date_textview_ok);
        assertEquals(history.getString(R.string.btn_ok), ok.getText().toString());
        wallClock();
        ok.performClick();
        assertFalse(date.isShowing());
        wallClock();
        Stand.later(1000);
        ListView list = history.findViewById(R.id.activity_history_listview);
        View found = row(list, "粤B10001");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The default query starts at midnight today, which the row shows as today's date with
        // 00:00:00.
        assertTrue(Stand.texts(found), Stand.texts(found).contains(today + " 00:00:00"));

        app().mapPath = null; // a row whose track is not held fetches it again
        found.performClick();
        Activity path = nextScreen(history);
        assertTrue(path instanceof PathActivity);
        ShadowWebView web = shadowOf((WebView) path.findViewById(R.id.webviewHistory));
        // The first point of the first history row's track, held in mapPath under the row's key,
        // is where historyInit centres the page.
        JSONObject first = app().mapPath.get(app().historyList.get(0).get("key")).getJSONObject(0);
        pageReady(web);
        assertEquals("javascript:historyInit(" + first.getDouble("Latitude") + "," + first.getDouble("Longitude") + ")",
                web.getLastLoadedUrl());
        // Play draws from the second point on: after one 20 ms step the panel shows point 1's
        // time, its speed with KM/H and its mileage with KM.
        path.findViewById(R.id.activity_path_imageview_play).performClick();
        Stand.later(20);
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:drawPath("));
        View panel = path.findViewById(R.id.activity_path_layout_state);
        assertEquals(View.VISIBLE, panel.getVisibility());
        JSONObject second = new JSONArray(app().mapPath.get(app().historyList.get(0).get("key")).toString()).getJSONObject(1);
        assertEquals(second.getString("Time"), text(path, R.id.activity_path_textview_time));
        assertEquals(second.getString("Velocity") + "KM/H", text(path, R.id.activity_path_textview_speed));
        assertEquals(second.getString("RunMile") + "KM", text(path, R.id.activity_path_textview_mile));
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits for the WebView page and calls the page's CarWebMap.downOk() as the loaded page does. */
    static void pageReady(ShadowWebView web) throws Exception {
        // The page is loaded from the app's assets; once downOk is called, the screen sends
        // historyInit, as historyFromTheVehicleTree checks.
        Stand.until(() -> "file:///android_asset/GoogleMapHistory.html".equals(web.getLastLoadedUrl()));
        Object page = web.getJavascriptInterface("CarWebMap");
        // The interface object is known only by name, so its method is found by reflection;
        // setAccessible lets the call through even if the declaring class is not public.
        Method downOk = page.getClass().getMethod("downOk");
        downOk.setAccessible(true);
        downOk.invoke(page);
        Stand.later(10);
    }

    @Test
    public void historyQueryRules() throws Exception {
        Activity vehicles = login("datang", "dt123456", true);
        // Waiting until 粤B10004 is in vehicleMaps makes that plate count as known, so it is later
        // answered as having no track rather than as unknown.
        Stand.until(() -> app().vehicleMaps.containsKey("粤B10004"));
        Activity history = Stand.open(new Intent(vehicles, HistoryActivity.class).putExtra("plate", "粤B10001"));
        history.onWindowFocusChanged(true);
        PopupWindow date = popup();
        Spinner range = date.getContentView().findViewById(R.id.layout_date_spinner);
        TextView ok = date.getContentView().findViewById(R.id.layout_date_textview_ok);
        EditText end = date.getContentView().findViewById(R.id.editTextTimeEnd);
        int year = Calendar.getInstance().get(Calendar.YEAR);

        // custom range: the picker opens on the start; over 72 h or an end before the start is refused
        select(range, 2);
        PopupWindow picker = popup();
        assertTrue(picker instanceof DatePickerPopWindow);
        // Moving the start to last year makes the range longer than 72 hours, so OK turns to
        // check_date, and moving it back to this year restores btn_ok. With the end field focused,
        // the same wheel sets the end instead, and last year puts the end before the start.
        pick(picker, 0, year - 1);
        assertEquals(history.getString(R.string.check_date), ok.getText().toString());
        pick(picker, 0, year);
        assertEquals(history.getString(R.string.btn_ok), ok.getText().toString());
        end.requestFocus();
        pick(picker, 0, year - 1);
        assertEquals(history.getString(R.string.check_date), ok.getText().toString());
        wallClock();
        ok.performClick(); // a refused range is not searched
        Stand.later(1000);
        // The latest popup is still the picker, so no loading popup appeared, and the date popup
        // stays open.
        assertTrue(popup() == picker && date.isShowing());

        // yesterday: a track is found and listed; the same query again is refused
        select(range, 1);
        // Position 1 is yesterday; choosing it closes the picker.
        assertFalse(picker.isShowing());
        wallClock();
        ok.performClick();
        wallClock();
        Stand.later(1000);
        ListView list = history.findViewById(R.id.activity_history_listview);
        Stand.until(() -> list.getAdapter().getCount() == 1);
        wallClock();
        // Searching again with the same plate and range is answered with rd_havegot and adds no
        // row.
        history.findViewById(R.id.activity_history_imageview_search).performClick();
        assertEquals(history.getString(R.string.rd_havegot), toast());
        assertEquals(1, list.getAdapter().getCount());

        AutoCompleteTextView plate = history.findViewById(R.id.activity_history_autotext_plate);
        // Three answers that add no row: query_failed for a known plate with no track,
        // please_input_car for an empty box, and no_car for a plate that is not among the
        // account's vehicles.
        String[][] answers = {{"粤B10004", history.getString(R.string.query_failed)},
                {"", history.getString(R.string.please_input_car)}, {"粤B99999", history.getString(R.string.no_car)}};
        for (String[] answer : answers) {
            plate.setText(answer[0]);
            wallClock();
            history.findViewById(R.id.activity_history_imageview_search).performClick();
            Stand.until(() -> answer[1].equals(toast()));
            // Clearing the toasts keeps the previous answer from being read as the next one.
            ShadowToast.reset();
        }
        assertEquals(1, list.getAdapter().getCount());
        // the same answer through the date popup's OK closes the loading that OK shows
        plate.setText("");
        wallClock();
        history.findViewById(R.id.activity_history_imageview_date).performClick();
        wallClock();
        ok.performClick();
        wallClock();
        Stand.later(1000);
        assertEquals(history.getString(R.string.please_input_car), toast());
        assertFalse(((HistoryActivity) history).getPopwindow().isShowing());

        // today as well: the newest on top; a row's delete, then clean
        plate.setText("粤B10001");
        wallClock();
        history.findViewById(R.id.activity_history_imageview_date).performClick();
        // Position 0 is today, a range not yet queried, so it adds a second row.
        select(range, 0);
        wallClock();
        ok.performClick();
        wallClock();
        Stand.later(1000);
        Stand.until(() -> list.getAdapter().getCount() == 2);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Deleting the row that shows today's date leaves only yesterday's row, and clean then
        // empties the list.
        row(list, today).findViewById(R.id.layout_history_imageview_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(Stand.texts(row(list, "粤B10001")).contains(today));
        wallClock();
        history.findViewById(R.id.activity_history_textview_clean).performClick();
        assertEquals(0, list.getAdapter().getCount());
    }

    /** A track of n points, as the history reply gives it. */
    static JSONArray track(int n) throws Exception {
        // Point i lies 0.001 degrees north and east of point i-1, starting from 22.5, 114.0, at
        // minute i past 08:00. Speed 40+i and mileage 100+i are given as strings, with a fixed
        // angle of 90; for example, point 30 is 22.53, 114.03 at 08:30:00.
        JSONArray points = new JSONArray();
        for (int i = 0; i < n; i++) {
            points.put(new JSONObject().put("Latitude", 22.5 + i * 0.001).put("Longitude", 114.0 + i * 0.001)
                    .put("Time", String.format("2026-01-01 08:%02d:00", i)).put("Velocity", "" + (40 + i))
                    .put("RunMile", "" + (100 + i)).put("Angle", 90));
        }
        return points;
    }

    static Activity playback(JSONArray points) {
        Stand.server();
        // A fresh mapPath holds only this track, under the key named by the intent's path extra,
        // while plant carries the plate.
        app().mapPath = new HashMap<>();
        app().mapPath.put("粤B10001track", points);
        return Stand.open(new Intent(app(), PathActivity.class).putExtra("path", "粤B10001track").putExtra("plant", "粤B10001"));
    }

    @Test
    public void playbackControls() throws Exception {
        Activity path = playback(track(40));
        ShadowWebView web = shadowOf((WebView) path.findViewById(R.id.webviewHistory));
        pageReady(web);
        SeekBar seek = path.findViewById(R.id.activity_path_progressbar);
        // Forty points give a bar running from 0 to 39.
        assertEquals(39, seek.getMax());
        // Each advance moves two points and each rollback two back, so progress goes 0, 2, 4 and
        // then 2.
        path.findViewById(R.id.activity_path_imageview_advance).performClick();
        path.findViewById(R.id.activity_path_imageview_advance).performClick();
        assertEquals(4, seek.getProgress());
        path.findViewById(R.id.activity_path_imageview_rollback).performClick();
        assertEquals(2, seek.getProgress());

        // The drag is replayed through the bar's own listener. Once tracking stops at 30, point 30
        // is shown and drawn: 08:30:00 at 22.53, 114.03 with angle 90.0.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        seek.setProgress(30);
        drag.onStopTrackingTouch(seek);
        Stand.later(10);
        assertEquals("2026-01-01 08:30:00", text(path, R.id.activity_path_textview_time));
        assertEquals("javascript:drawPath(22.53,114.03,90.0)", web.getLastLoadedUrl());

        // Play continues from the dragged point, showing point 31 first.
        path.findViewById(R.id.activity_path_imageview_play).performClick();
        Stand.later(10);
        assertEquals("2026-01-01 08:31:00", text(path, R.id.activity_path_textview_time));
        // The remaining points 32 to 39 and the step that ends play fit within nine 500 ms steps.
        // At the end the panel hides and the play button's tag is FALSE.
        Stand.later(500 * 9);
        assertEquals(View.INVISIBLE, path.findViewById(R.id.activity_path_layout_state).getVisibility());
        assertEquals(Boolean.FALSE, path.findViewById(R.id.activity_path_imageview_play).getTag());
        // clean clears the drawn path, and play afterwards starts again from point 1 at 08:01:00.
        path.findViewById(R.id.activity_path_textview_clean).performClick();
        Stand.later(10);
        assertEquals("javascript:clearPath()", web.getLastLoadedUrl());
        path.findViewById(R.id.activity_path_imageview_play).performClick();
        Stand.later(10);
        assertEquals("2026-01-01 08:01:00", text(path, R.id.activity_path_textview_time));
    }

    @Test
    public void playbackOfOnePointAndLoadTimeout() throws Exception {
        Activity path = playback(track(1));
        ShadowWebView web = shadowOf((WebView) path.findViewById(R.id.webviewHistory));
        // Only the page load is awaited; downOk is never called here, so the page counts as not
        // loaded.
        Stand.until(() -> web.getLastLoadedUrl() != null);
        // A one-point track has nothing to play, which is answered with play_end.
        path.findViewById(R.id.activity_path_imageview_play).performClick();
        assertEquals(path.getString(R.string.play_end), toast());

        // no downOk from the page within 15 s: the timer thread's message, then retry reloads the page
        Handler timer = (Handler) field(path, "timeHandler");
        // Sending message 2 on the screen's timeHandler raises the timeout dialog without waiting
        // for the timer.
        timer.sendEmptyMessage(2);
        Stand.later(10);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked.isShowing());
        wallClock();
        // exit_yes retries: the dialog closes, the page loads again, and a loading dialog shows.
        asked.findViewById(R.id.exit_yes).performClick();
        Stand.later(10);
        assertFalse(asked.isShowing());
        assertEquals("file:///android_asset/GoogleMapHistory.html", web.getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        timer.sendEmptyMessage(2);
        Stand.later(10);
        wallClock();
        // A second timeout answered with exit_no finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.exit_no).performClick();
        Stand.later(10);
        assertTrue(path.isFinishing());
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared by the owner's own class, not inherited
        // ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    @Config(qualifiers = "zh")
    public void personalHistoryOnTheBaiduMap() throws Exception {
        // A personal login, with a plate as the user name, opens ZHMonitorActivity under the zh
        // qualifier.
        Activity monitor = login("粤B20005", "123456", false);
        assertTrue(monitor instanceof ZHMonitorActivity);
        wallClock();
        monitor.findViewById(R.id.activity_v2_monitor_textview_pathmnotes).performClick();
        Activity history = Stand.next(monitor);
        AutoCompleteTextView plate = history.findViewById(R.id.activity_history_autotext_plate);
        // Opened from the personal monitor, the plate box holds the logged-in plate and is
        // disabled.
        assertEquals("粤B20005", plate.getText().toString());
        assertFalse(plate.isEnabled());
        history.onWindowFocusChanged(true);
        PopupWindow date = popup();
        select(date.getContentView().findViewById(R.id.layout_date_spinner), 1);
        wallClock();
        date.getContentView().findViewById(R.id.layout_date_textview_ok).performClick();
        wallClock();
        Stand.later(1000);
        row(history.findViewById(R.id.activity_history_listview), "粤B20005")
                .findViewById(R.id.layout_history_imageview_play).performClick();
        Activity path = Stand.next(history);
        assertTrue(path instanceof ZHPathActivity);
        BaiduMap map = ((MapView) path.findViewById(R.id.bmapView)).getMap();
        // Once three overlays exist, index 1 is the start marker and index 2 the end marker, at
        // the converted first and last track points.
        Stand.until(() -> map.overlays.size() == 3);
        JSONArray points = app().mapPath.values().iterator().next();
        Marker start = (Marker) map.overlays.get(1), end = (Marker) map.overlays.get(2);
        assertEquals(R.drawable.ic_mark_go, start.icon.resourceId);
        assertEquals(R.drawable.ic_mark_end, end.icon.resourceId);
        assertAt(points.getJSONObject(0), start);
        assertAt(points.getJSONObject(points.length() - 1), end);

        // After play, the car is the last overlay. At i = 0 it already stands at point 1 while the
        // time shows point 0; from then on both follow point i, 800 ms a step.
        path.findViewById(R.id.activity_path_imageview_play).performClick();
        for (int i = 0; i < points.length(); i++) {
            Stand.later(i == 0 ? 10 : 800);
            Marker car = (Marker) map.overlays.get(map.overlays.size() - 1);
            assertAt(points.getJSONObject(Math.max(i, 1)), car);
            assertEquals(points.getJSONObject(i).getString("Time"), text(path, R.id.activity_path_textview_time));
        }
        // One more 800 ms step ends play and hides the panel.
        Stand.later(800);
        assertEquals(View.INVISIBLE, path.findViewById(R.id.activity_path_layout_state).getVisibility());
    }

    /** The marker stands at the track point, converted to Baidu coordinates. */
    static void assertAt(JSONObject point, Marker marker) throws Exception {
        // The track point is converted from COMMON coordinates to Baidu's, and both axes must
        // match the marker within 1e-9 degrees.
        CoordinateConverter c = new CoordinateConverter();
        c.from(CoordinateConverter.CoordType.COMMON);
        c.coord(new LatLng(point.getDouble("Latitude"), point.getDouble("Longitude")));
        LatLng at = c.convert();
        assertEquals(at.latitude, marker.getPosition().latitude, 1e-9);
        assertEquals(at.longitude, marker.getPosition().longitude, 1e-9);
    }
}
