/*
 * Robolectric tests that drive the company account's vehicle screens end to end against the local
 * tracking server that Stand starts: companyList logs in through the splash and login screens,
 * then each test taps, checks and searches rows of the group tree and reads the track label,
 * popups, dialogs and started intents. The helpers share the app object and Robolectric's queue of
 * started activities; startedIntent drains that queue, so each started() sees only what the last
 * action launched. Taps go through pause() first, because ClickFilter drops taps that come too
 * close together. The last two tests feed group replies straight into ParseVehicle and check the
 * tree, the plate maps and the 30-vehicle limit.
 */
package com.ln.datangwulian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.menu.HistoryActivity;
import com.activity.menu.MonitorActivity;
import com.activity.menu.VehicleActivity;
import com.activity.menu.zh.BNDemoMainActivity;
import com.activity.menu.zh.ZHMonitorActivity;
import com.caldatix.activity.VehiclesActivity;
import com.galravio.activity.LoginActivity;
import com.galravio.application.TSApplication;
import com.galravio.bean.Node;
import com.galravio.interfas.PagerSelect;
import com.galravio.service.AlarmService;
import com.galravio.service.CarOnLineService;
import com.galravio.socket.ParseVehicle;
import com.galravio.tools.ClickFilter;
import com.galravio.tools.FileTools;
import com.quarevex.vehicle.ListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The company's vehicle list (VehiclesActivity and the older VehicleActivity): the group tree from the
 * server, checks and the track count, search, online icons, a vehicle's "more" popup, JPush's opened
 * notification; then ParseVehicle's tree and the 30-vehicle limit.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleListTest {
    private final TSApplication app = (TSApplication) RuntimeEnvironment.getApplication();
    /**
     * Service controllers that bindServices created; stopServices destroys each one after every
     * test.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @After
    public void stopServices() {
        for (ServiceController<?> service : services) service.destroy();
    }

    /**
     * Worked count: after 粤B10001 is checked the label reads 1, and checking 福田分队 adds its two
     * vehicles (10003 and 10004) for 3. Unchecking the group takes those two off again, back to 1.
     * Tapping a group row toggles whether its children are shown.
     */
    @Test
    public void companyLoginListsTheGroupTreeAndCountsChecks() {
        VehiclesActivity list = companyList();
        assertEquals("[大唐物流]", rows(list).toString());
        tap(row(list, "大唐物流"));
        tap(row(list, "福田分队"));
        assertEquals("[大唐物流, 福田分队, 粤B10003, 粤B10004, 粤B10001, 粤B10002]", rows(list).toString());

        check(row(list, "粤B10001"));
        assertEquals("Monitor[1]", track(list).getText().toString());
        check(row(list, "福田分队"));
        assertEquals("Monitor[3]", track(list).getText().toString());
        check(row(list, "福田分队"));
        assertEquals("Monitor[1]", track(list).getText().toString());
        tap(row(list, "福田分队"));
        assertEquals("[大唐物流, 福田分队, 粤B10001, 粤B10002]", rows(list).toString());

        // A search narrows the rows to the plates that match, here only 粤B10003. Clearing it
        // brings back the tree with only the root row shown.
        EditText search = list.findViewById(R.id.activity_v2_vehicles_autotext_plate);
        search.setText("10003");
        Stand.until(() -> rows(list).toString().equals("[粤B10003]"));
        View clear = list.findViewById(R.id.activity_v2_vehicles_imageview_delete);
        assertEquals(View.VISIBLE, clear.getVisibility());
        pause();
        clear.performClick();
        assertEquals("", search.getText().toString());
        Stand.until(() -> rows(list).toString().equals("[大唐物流]"));

        // The alarm map's token is filled in asynchronously after login, so the test waits for it
        // before it reads the uid.
        Stand.until(() -> app.alarmMap.get("Token") != null);
        assertEquals("1001", app.alarmMap.get("Uid"));

        pause();
        // With a vehicle checked, track opens MonitorActivity; back finishes the list and returns
        // to LoginActivity.
        track(list).performClick();
        assertEquals(MonitorActivity.class.getName(), started());
        list.findViewById(R.id.activity_v2_vehicles_imageview_back).performClick();
        assertTrue(list.isFinishing());
        assertEquals(LoginActivity.class.getName(), started());
    }

    /**
     * Under the zh qualifier, track with nothing checked starts nothing. With one vehicle checked
     * it shows the Chinese label and opens ZHMonitorActivity instead of MonitorActivity.
     */
    @Test
    @Config(qualifiers = "zh")
    public void trackOpensTheChineseMonitorOnAChineseDevice() {
        VehiclesActivity list = companyList();
        pause();
        track(list).performClick();
        assertNull(started());
        tap(row(list, "大唐物流"));
        check(row(list, "粤B10002"));
        assertEquals("进入监控[1]", track(list).getText().toString());
        pause();
        track(list).performClick();
        assertEquals(ZHMonitorActivity.class.getName(), started());
    }

    @Test
    public void carIconsFollowTheOnlineStates() {
        VehiclesActivity list = companyList();
        tap(row(list, "大唐物流"));
        tap(row(list, "福田分队"));
        // Online states arrive over the network after the rows are drawn, so the test polls the
        // icons; 粤B10004 stays gray.
        Stand.until(() -> icon(list, "粤B10001") == R.drawable.ic_car && icon(list, "粤B10002") == R.drawable.ic_car_parking
                && icon(list, "粤B10003") == R.drawable.ic_car_warn);
        assertEquals(R.drawable.ic_gray_car, icon(list, "粤B10004"));
    }

    @Test
    public void moreShowsTheRealTimeDetailHistoryAndTracking() throws Exception {
        VehiclesActivity list = companyList();
        tap(row(list, "大唐物流"));
        PopupWindow popup = more(list, "粤B10001");
        pause();
        // This thread measures the first detail request's 30 s timer by the wall clock. It starts
        // just before that request, so joining it later guarantees that timer has run out.
        Thread firstTimer = new Thread(() -> {
            try {
                Thread.sleep(30500); // the request's 30 s timer, by the wall clock
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        firstTimer.start();
        popup.getContentView().findViewById(R.id.textViewVehicle_information).performClick();
        // The detail dialog fills its info rows only when the reply arrives, so the test waits
        // until the container has children.
        Stand.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info) != null
                && ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info)).getChildCount() > 0);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) detail.findViewById(R.id.textViewReal)).getText().toString().endsWith("粤B10001"));
        // Each info child holds four text fields; they are joined one per line so the assertions
        // can search the whole text.
        StringBuilder lines = new StringBuilder();
        ViewGroup info = detail.findViewById(R.id.dialog_info);
        for (int i = 0; i < info.getChildCount(); i++) {
            for (int id : new int[]{R.id.dialog_real_itme_1, R.id.dialog_real_itme_2, R.id.dialog_real_itme_3, R.id.dialog_real_itme_4}) {
                lines.append(((TextView) info.getChildAt(i).findViewById(id)).getText()).append('\n');
            }
        }
        String shown = lines.toString();
        assertTrue(shown, shown.contains(list.getString(R.string.speed) + ":56"));
        assertTrue(shown, shown.contains(list.getString(R.string.ACC_state) + ":" + list.getString(R.string.ACC_on)));
        assertTrue(shown, shown.contains(list.getString(R.string.fault_or_alarm) + ":" + list.getString(R.string.is_null)));
        assertFalse(shown, shown.contains("经度"));
        pause();
        detail.findViewById(R.id.dialog_real_back_textview).performClick();
        assertFalse(detail.isShowing());

        // The more popup's history and tracking entries each start an activity that carries the
        // plate as the "plate" extra.
        more(list, "粤B10002").getContentView().findViewById(R.id.textViewVehicle_braking_state).performClick();
        Intent history = startedIntent();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("粤B10002", history.getStringExtra("plate"));
        more(list, "粤B10002").getContentView().findViewById(R.id.textViewVehicle_tracking).performClick();
        Intent tracking = startedIntent();
        assertEquals(BNDemoMainActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals("粤B10002", tracking.getStringExtra("plate"));

        // a detail asked within the first one's 30 s keeps its own wait when the first one's timer ends
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // The detail request connects to the CenterTCP address, so pointing it at the silent
            // socket holds that request unanswered.
            app.objectUser.put("CenterTCP", "127.0.0.1:" + silent.getLocalPort());
            PopupWindow second = more(list, "粤B10002");
            Thread.sleep(2000); // its own timer ends well after the first one's
            pause();
            second.getContentView().findViewById(R.id.textViewVehicle_information).performClick();
            Dialog waiting = ShadowDialog.getLatestDialog();
            // Once the first timer's 30 s have passed, later(10) runs any main-thread task that
            // timer left behind. The dialog must still be showing afterwards.
            firstTimer.join();
            Stand.later(10);
            assertTrue(waiting.isShowing());
        }
    }

    @Test
    public void openedPushNotificationOpensTheUsersScreen() {
        Stand.server();
        // The broadcast uses the JPush opened action, with the package as both its category and
        // its target package. FileTools.writeUser chooses which screen it opens: true gives
        // VehiclesActivity and false gives ZHMonitorActivity.
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName())
                .setPackage(app.getPackageName());
        FileTools.writeUser(true, app);
        app.sendBroadcast(opened);
        // The receiver runs on the main looper, so the clock is moved on before started() is read.
        Stand.later(10);
        assertEquals(VehiclesActivity.class.getName(), started());
        FileTools.writeUser(false, app);
        app.sendBroadcast(opened);
        Stand.later(10);
        assertEquals(ZHMonitorActivity.class.getName(), started());
    }

    @Test
    public void monitorsSelectLabelOpensTheOlderListWithTheSameTree() {
        VehiclesActivity list = companyList();
        tap(row(list, "大唐物流"));
        check(row(list, "粤B10001"));
        pause();
        track(list).performClick();
        // Stand.open builds the monitor from the intent that track started. Its select label gets
        // a click listener only after loading, hence the wait.
        Activity monitor = Stand.open(startedIntent());
        Stand.until(() -> monitor.findViewById(R.id.activity_history_textview_select).hasOnClickListeners());
        pause();
        monitor.findViewById(R.id.activity_history_textview_select).performClick();
        // The older VehicleActivity opens with the check already made in the newer list, so its
        // count starts at Monitor[1]. Checking 福田分队 there adds its two vehicles, the same
        // arithmetic as in the first test.
        VehicleActivity older = Stand.open(startedIntent());
        Stand.until(() -> rows(older).size() > 0);
        TextView count = older.findViewById(R.id.activity_vehicle_textview_track);
        assertEquals("Monitor[1]", count.getText().toString());
        tap(row(older, "大唐物流"));
        check(row(older, "福田分队"));
        assertEquals("Monitor[3]", count.getText().toString());

        EditText search = older.findViewById(R.id.activity_vehicle_autotext_plate);
        search.setText("B1000");
        search.setText("B10002"); // typed on: each edit's matching dialog gives way to the next, the last closes
        Stand.until(() -> rows(older).toString().equals("[粤B10002]"));
        // Each search edit can show a matching dialog owned by this activity. The wait passes once
        // none of them is showing.
        Stand.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getOwnerActivity() == older && d.isShowing()));
        pause();
        older.findViewById(R.id.activity_vehicle_imageview_delete).performClick();
        assertEquals("", search.getText().toString());
        pause();
        count.performClick();
        assertEquals(MonitorActivity.class.getName(), started());
    }

    @Test
    public void thirtyCheckedVehiclesDisableTrackWithAToast() {
        // The stand-in account has 4 vehicles: a group of 30 comes from a group reply parsed as the app does.
        Stand.server();
        StringBuilder vehicles = new StringBuilder();
        // Builds 30 vehicles, with ids 30001 to 30030 and plates 粤C30001 to 粤C30030, all in one
        // group.
        for (int i = 1; i <= 30; i++) {
            vehicles.append(i > 1 ? "," : "").append("{\"VehID\":\"").append(30000 + i).append("\",\"PlateNo\":\"粤C")
                    .append(30000 + i).append("\",\"Vedios\":\"0\"}");
        }
        resetLists();
        // The reply is parsed into a fresh root stored in app.node before VehicleActivity opens.
        app.node = new Node("", "0");
        new ParseVehicle(app).setVehicleGroup("{\"Result\":\"1\",\"vehGroupList\":[{\"VehGroupName\":\"车队\",\"VehGroupID\":\"9\","
                + "\"vehList\":[" + vehicles + "]}]}", app.node);
        VehicleActivity older = Stand.open(new Intent(app, VehicleActivity.class));
        Stand.until(() -> rows(older).size() > 0);
        TextView count = older.findViewById(R.id.activity_vehicle_textview_track);
        // Checking the whole group gives 30: the label still shows the count, but track is
        // disabled and the more_than_car toast appears. Unchecking one vehicle gives 29, which
        // enables track again.
        check(row(older, "车队"));
        assertEquals("Monitor[30]", count.getText().toString());
        assertFalse(count.isEnabled());
        assertEquals(older.getString(R.string.more_than_car), ShadowToast.getTextOfLatestToast());
        tap(row(older, "车队"));
        check(row(older, "粤C30001"));
        assertEquals("Monitor[29]", count.getText().toString());
        assertTrue(count.isEnabled());

        // VehiclesActivity applies the same limit to the count its list reports.
        VehiclesActivity list = companyList();
        // The fragment's private pagerSelect callback is read by reflection. result(-1, n) reports
        // a checked count of n to the activity directly, with no 30 rows needed.
        ListFragment fragment = (ListFragment) list.getSupportFragmentManager().getFragments().get(0);
        PagerSelect counted = ReflectionHelpers.getField(fragment, "pagerSelect");
        counted.result(-1, 30);
        assertFalse(track(list).isEnabled());
        assertEquals("Monitor[30]", track(list).getText().toString());
        assertEquals(list.getString(R.string.more_than_car), ShadowToast.getTextOfLatestToast());
        pause();
        track(list).performClick();
        assertNull(started());
        counted.result(-1, 29);
        assertTrue(track(list).isEnabled());
    }

    @Test
    public void groupReplyBuildsNestedTreeAndPlateMaps() {
        Stand.server();
        resetLists();
        Node root = new Node("", "0");
        // Nesting used below: A holds P11 and B; B holds C; C holds P30, P33 and D; D holds P44
        // and E; E holds P55. P30, P44 and P55 have no Vedios field.
        new ParseVehicle(app).setVehicleGroup("{\"Result\":\"1\",\"vehGroupList\":[{\"VehGroupName\":\"A\",\"VehGroupID\":\"1\","
                + "\"vehList\":[{\"VehID\":\"11\",\"PlateNo\":\"P11\",\"Vedios\":\"2\"}],"
                + "\"children\":[{\"VehGroupName\":\"B\",\"VehGroupID\":\"2\",\"children\":[{\"VehGroupName\":\"C\",\"VehGroupID\":\"3\","
                + "\"vehList\":[{\"VehID\":\"30\",\"PlateNo\":\"P30\"},{\"VehID\":\"33\",\"PlateNo\":\"P33\",\"Vedios\":\"0\"}],"
                + "\"children\":[{\"VehGroupName\":\"D\",\"VehGroupID\":\"4\",\"vehList\":[{\"VehID\":\"44\",\"PlateNo\":\"P44\"}],"
                + "\"children\":[{\"VehGroupName\":\"E\",\"VehGroupID\":\"5\",\"vehList\":[{\"VehID\":\"55\",\"PlateNo\":\"P55\"}]}]}]}]}]}]}", root);
        // In a group's children, subgroups come before vehicles, so index 0 of A is B and index 1
        // is P11.
        Node a = root.getChildren().get(0);
        Node c = a.getChildren().get(0).getChildren().get(0);
        assertEquals("A", a.getCarPlate());
        // Group nodes carry "myGroup" as their car id; vehicle nodes carry their VehID.
        assertEquals("myGroup", a.getCarID());
        assertEquals("P11", a.getChildren().get(1).getCarPlate());
        assertEquals("C", c.getCarPlate());
        // C is three groups below the root (A, B, C), which gives level 3.
        assertEquals(3, c.getLevel());
        assertEquals("33", c.getChildren().get(2).getCarID());
        // Online states were reset, so P33 gets the gray icon.
        assertEquals(R.drawable.ic_gray_car, c.getChildren().get(2).getIcon());
        // a vehicle without the video field is kept, and so are those after it and those of the deepest levels
        assertEquals("[P11, P30, P33, P44, P55]", app.vehicleLists.toString());
        Node d = c.getChildren().get(0);
        assertEquals("P44", d.getChildren().get(1).getCarPlate());
        assertEquals("P55", d.getChildren().get(0).getChildren().get(0).getCarPlate());
        assertEquals("33", app.vehicleMaps.get("P33"));
        assertEquals("2", app.vehicleVedios.get("P11"));
        // groupMaps keys a group by its name followed by the car_group string, and maps it to the
        // group id.
        assertEquals("3", app.groupMaps.get("C" + app.getString(R.string.car_group)));

        Node refused = new Node("", "0");
        // With Result "0", nothing is added to the node.
        new ParseVehicle(app).setVehicleGroup("{\"Result\":\"0\",\"Error\":\"登录已失效\"}", refused);
        assertTrue(refused.getChildren().isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in as the company account through the login screen and opens the vehicle list it starts. */
    private VehiclesActivity companyList() {
        // Each test opens a new activity stack, so the server setting, the bound services and the
        // alarm preference are set up before the launcher intent.
        Stand.server();
        bindServices();
        FileTools.writeWarn("1", app); // alarm notifications off here: AlarmTest has them
        Activity splash = Stand.open(Stand.launcher());
        // Moving the clock 3 s lets the splash start the login screen.
        Stand.later(3000);
        Activity login = Stand.next(splash);
        Stand.later(500);
        login.findViewById(R.id.fragment_login_check_RadioButton).performClick();
        ((EditText) login.findViewById(R.id.fragment_login_edittext_user)).setText("datang");
        ((EditText) login.findViewById(R.id.fragment_login_edittext_pwd)).setText("dt123456");
        pause();
        login.findViewById(R.id.fragment_login_textview_login).performClick();
        // A one-slot array lets the lambda keep the intent it found, since a lambda cannot assign
        // a local variable.
        Intent[] started = new Intent[1];
        Stand.until(() -> (started[0] = startedIntent()) != null);
        assertEquals(VehiclesActivity.class.getName(), started[0].getComponent().getClassName());
        VehiclesActivity list = Stand.open(started[0]);
        // Robolectric's setup and visible do not deliver window focus, so the test delivers it by
        // hand before waiting for rows.
        list.onWindowFocusChanged(true);
        Stand.until(() -> rows(list).size() > 0);
        // Drains whatever the list started while loading, so the caller's next started() sees only
        // its own action.
        startedIntent();
        return list;
    }

    /** The last activity intent started since the last call (the permission requests left out), or null. */
    private Intent startedIntent() {
        Intent last = null;
        // Drains Robolectric's whole queue of started activities and keeps the last intent that
        // names a component. Intents without a component, such as permission requests, are
        // skipped. Null means nothing was started.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) last = next;
        }
        return last;
    }

    private String started() {
        Intent last = startedIntent();
        // Null when nothing was started; otherwise the class name of the last activity started.
        return last == null ? null : last.getComponent().getClassName();
    }

    /** Answers the list's bindService calls with the app's own services, as Android would. */
    private void bindServices() {
        VehiclesActivity.isBindAlarmService = false; // a new process
        // Each service is created, and its binder is registered for an intent naming its class, so
        // a bindService call for that intent connects to this instance.
        for (Class<? extends Service> type : List.of(CarOnLineService.class, AlarmService.class)) {
            Intent intent = new Intent(app, type);
            ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
            services.add(service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                    service.get().onBind(intent));
        }
    }

    /**
     * Gives ParseVehicle fresh empty collections to fill, so the assertions see only what one
     * reply adds.
     */
    private void resetLists() {
        app.vehicleLists = new ArrayList<>();
        app.vehicleMaps = new HashMap<>();
        app.vehicleVedios = new HashMap<>();
        app.groupMaps = new HashMap<>();
        app.groupCars = new ArrayList<>();
        app.allPlate = new HashMap<>();
        app.onLineCar = new HashMap<>();
    }

    /** The user's pause between taps: ClickFilter drops taps within 500 ms of real time. */
    private static void pause() {
        // Zeroing lastClickTime and moving the clock 600 ms past it means ClickFilter accepts the
        // next tap.
        ReflectionHelpers.setStaticField(ClickFilter.class, "lastClickTime", 0L);
        Stand.later(600);
    }

    private static TextView track(VehiclesActivity list) {
        return list.findViewById(R.id.activity_v2_vehicles_textview_track);
    }

    private static ListView listView(Activity activity) {
        return activity.findViewById(R.id.fragment_list_listview);
    }

    /** The texts of the tree's shown rows, top down. */
    private static List<String> rows(Activity activity) {
        // The 50 ms move lets the list finish pending layout first. With no list view, or no rows,
        // the result is an empty list.
        Stand.later(50);
        List<String> out = new ArrayList<>();
        ListView view = listView(activity);
        for (int i = 0; view != null && i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE) {
                out.add(((TextView) row.findViewById(R.id.vehicle_item_text)).getText().toString());
            }
        }
        return out;
    }

    /**
     * Returns the first visible row whose text equals the given one. Otherwise it fails and lists
     * the rows that are shown.
     */
    private static View row(Activity activity, String text) {
        ListView view = listView(activity);
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE
                    && text.equals(((TextView) row.findViewById(R.id.vehicle_item_text)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(text + " not shown in " + rows(activity));
    }

    private static void tap(View row) {
        row.performClick();
        Stand.later(50);
    }

    private static void check(View row) {
        row.findViewById(R.id.item_vehicle_list_checkbox).performClick();
        Stand.later(50);
    }

    private static int icon(Activity activity, String plate) {
        Stand.later(50); // the list lays its rows out again on the next frame
        ImageView icon = row(activity, plate).findViewById(R.id.vehicle_item_img);
        // getCreatedFromResId gives the drawable's resource id, so the result can be compared with
        // R.drawable constants.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private PopupWindow more(Activity activity, String plate) {
        // The popup is not returned by the click, so it is read as the app's latest popup window
        // and must be showing.
        row(activity, plate).findViewById(R.id.iv_more).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup;
    }
}
