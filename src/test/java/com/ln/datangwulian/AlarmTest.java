/*
 * Robolectric tests of the alarm path. Two tests go through companyList, which binds real
 * CarOnLineService and AlarmService instances through the shadow application. It then walks
 * splash, login and the vehicle list, so the list binds them as in the app. The third test builds
 * an AlarmService alone and feeds initData one record string by reflection. Every service
 * companyList creates is kept in services and destroyed after each test.
 */
package com.ln.datangwulian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.activity.menu.CarAlarmNotifActvitiy;
import com.caldatix.activity.VehiclesActivity;
import com.galravio.application.TSApplication;
import com.galravio.bean.AlarmBean;
import com.galravio.service.AlarmService;
import com.galravio.service.CarOnLineService;
import com.galravio.tools.ClickFilter;
import com.galravio.tools.FileTools;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Alarm notifications: AlarmService, bound by the company's vehicle list, polls the alarms while the
 * alarm setting is on and posts a notification that opens the alarm list. The stand-in server gives each
 * alarm once per run, so the setting-off case runs before the posting case (name order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AlarmTest {
    /**
     * Cast so the test can read onLineCar.
     */
    private final TSApplication app = (TSApplication) RuntimeEnvironment.getApplication();
    private final List<ServiceController<?>> services = new ArrayList<>();

    @After
    public void stopServices() {
        // Destroying them keeps one test's services from running into the next.
        for (ServiceController<?> service : services) service.destroy();
    }

    @Test
    public void alarmSettingOffPollsNoAlarms() throws Exception {
        // Written before companyList, so the setting is in place when the screens and services
        // start.
        FileTools.writeWarn("1", app);
        companyList();
        Stand.until(() -> app.onLineCar.size() > 0); // the online poll went out with the alarm poll's turn
        // The sleep and the later call give any alarm poll room to post before the check that none
        // was posted.
        Thread.sleep(500);
        Stand.later(100);
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void alarmsPostTheNotificationThatOpensTheAlarmList() throws Exception {
        companyList();
        Stand.until(() -> notifications().getAllNotifications().size() > 0);
        Notification notification = notifications().getAllNotifications().get(0);
        // Firing the notification's pending intent records the started activity on the shadow
        // application instead of opening it.
        notification.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(CarAlarmNotifActvitiy.class.getName(), tapped.getComponent().getClassName());
        CarAlarmNotifActvitiy alarms = Stand.open(tapped);
        ListView rows = alarms.findViewById(R.id.activity_car_alarm_listView1);
        assertEquals(3, rows.getAdapter().getCount());
        String shown = Stand.texts(rows);
        assertTrue(shown, shown.contains("车牌号:粤B10001"));
        assertTrue(shown, shown.contains("报警:超速预警 "));
        // A vehicle with two alarm kinds shows them in one field, joined by " .\n".
        assertTrue(shown, shown.contains("报警:紧急报警 .\n超速报警 "));
        // (?s) lets .* cross line breaks, so the time format is checked anywhere in the joined row
        // text.
        assertTrue(shown, shown.matches("(?s).*报警时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));
        alarms.findViewById(R.id.activity_car_alarm_imageview_back).performClick();
        assertTrue(alarms.isFinishing());
    }

    @Test
    public void alarmRecordsAreParsedOneByOne() throws Exception {
        Stand.server();
        // Created without any binding; setApplication passes the application in directly.
        AlarmService service = Robolectric.buildService(AlarmService.class).create().get();
        service.setApplication(app);
        // Records are split by '|' and fields by '*'; the middle record carries only id and plate,
        // and the assertions below expect it to be dropped.
        ReflectionHelpers.callInstanceMethod(service, "initData", ReflectionHelpers.ClassParameter.from(String.class,
                "1*粤B1*货车*2026-01-02 08:00:00*[114.0,22.5][2,61]]|2*粤B2|3*粤B3*小型车*2026-01-02 09:30:00*[114.0,22.5][]]"));
        // The intent saved in notification 1's pending intent carries the parsed rows as an
        // AlarmBean under "myMessage".
        Intent tapped = shadowOf(notifications().getNotification(1).contentIntent).getSavedIntent();
        List<Map<String, String>> lists = ((AlarmBean) tapped.getSerializableExtra("myMessage")).getLists();
        assertEquals(2, lists.size());
        assertEquals("车牌号:粤B1", lists.get(0).get("people"));
        assertEquals("车辆类型:货车", lists.get(0).get("type"));
        assertEquals("报警时间:2026-01-02 08:00:00", lists.get(0).get("time"));
        assertEquals("报警:超速预警 .\n震动提醒 ", lists.get(0).get("warm"));
        assertEquals("报警时间:2026-01-02 09:30:00", lists.get(1).get("time"));
        // A record whose alarm list is empty gets no "warm" entry.
        assertFalse(lists.get(1).containsKey("warm"));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Logs in as the company account through the login screen and opens the vehicle list it starts. */
    private void companyList() {
        Stand.server();
        VehiclesActivity.isBindAlarmService = false; // a new process
        // Robolectric does not start services on bindService by itself; mapping each intent to a
        // created service's binder lets the vehicle list's bind calls connect.
        for (Class<? extends Service> type : List.of(CarOnLineService.class, AlarmService.class)) {
            Intent intent = new Intent(app, type);
            ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
            services.add(service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                    service.get().onBind(intent));
        }
        Activity splash = Stand.open(Stand.launcher());
        Stand.later(3000);
        Activity login = Stand.next(splash);
        Stand.later(500);
        // Selects the company login option before the fields are filled.
        login.findViewById(R.id.fragment_login_check_RadioButton).performClick();
        ((EditText) login.findViewById(R.id.fragment_login_edittext_user)).setText("datang");
        ((EditText) login.findViewById(R.id.fragment_login_edittext_pwd)).setText("dt123456");
        // A static field keeps its value across tests in one JVM, so it is cleared before the
        // click.
        ReflectionHelpers.setStaticField(ClickFilter.class, "lastClickTime", 0L);
        login.findViewById(R.id.fragment_login_textview_login).performClick();
        // A one-element array, since the lambda can capture only effectively final locals; the
        // loop drains every started intent and keeps the last one with a component.
        Intent[] started = new Intent[1];
        Stand.until(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) started[0] = next;
            }
            return started[0] != null;
        });
        // Opens the vehicle list and calls its window-focus callback directly.
        Stand.<VehiclesActivity>open(started[0]).onWindowFocusChanged(true);
    }
}
