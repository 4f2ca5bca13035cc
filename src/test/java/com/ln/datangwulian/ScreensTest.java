/*
 * Robolectric tests, run with the zh qualifier, that open the screens reachable from the monitor
 * map: payment, change data, company centre, street view, navigation and guidance, and the other
 * monitor screen. Each test first calls Stand.server() and then logs in through MonitorTest's
 * helpers, and after each test MonitorTest's closeAll runs. Several tests point DataKey.address or
 * the user's CenterTCP entry at an address where nothing listens, to drive the failure paths, and
 * then set it back. The guidance tests read the activity's private fields through field(), and the
 * navigation tests wait on the static params of AmapNaviPage's instance.
 */
package com.ln.datangwulian;

import static com.ln.datangwulian.MonitorTest.click;
import static com.ln.datangwulian.MonitorTest.login;
import static com.ln.datangwulian.MonitorTest.menu;
import static com.ln.datangwulian.MonitorTest.open;
import static com.ln.datangwulian.MonitorTest.personal;
import static com.ln.datangwulian.MonitorTest.popupText;
import static com.ln.datangwulian.MonitorTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;

import com.activity.menu.zh.BNDemoGuideActivity;
import com.activity.menu.zh.BNDemoMainActivity;
import com.activity.menu.zh.ZHMonitorActivity;
import com.amap.api.navi.AmapNaviPage;
import com.baidu.mapapi.map.MapView;
import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.caldatix.activity.ChangeDataActivity;
import com.caldatix.activity.CompanyCenterActivity;
import com.caldatix.activity.MonitorActivity;
import com.caldatix.activity.PaymentActivity;
import com.caldatix.activity.StreetActivity;
import com.caldatix.activity.WebActivity;
import com.galravio.data.DataKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.management.ManagementFactory;

/** The screens the monitor map opens, from the map (or, for those nothing starts, by their intent). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class ScreensTest {

    @After
    public void closeAll() {
        // A fresh MonitorTest is built only to run its closeAll after each test here.
        new MonitorTest().closeAll();
    }

    @Test
    public void paymentShowsThePlateAndDateAndTheCountersMakeTheTotal() {
        Stand.server();
        Activity zh = personal("粤B20005");
        Activity pay = open(menu(zh, R.id.layout_v2_personnalcenter_service, PaymentActivity.class));
        assertEquals("粤B20005", text(pay, R.id.activity_v2_payment_textview_plateNo));
        assertEquals("2099-12-31", text(pay, R.id.activity_v2_payment_enddate));
        // Starting total for this vehicle. Adding one electric month, one electric year and one
        // vehicle year raises it to ¥350.
        assertEquals("¥120", text(pay, R.id.activity_v2_payment_textview_total));
        tap(pay.findViewById(R.id.activity_v2_payment_textview_electric_month_add));
        tap(pay.findViewById(R.id.activity_v2_payment_textview_electric_year_add));
        tap(pay.findViewById(R.id.activity_v2_payment_textview_vehicle_year_add));
        assertEquals("¥350", text(pay, R.id.activity_v2_payment_textview_total));
        tap(pay.findViewById(R.id.activity_v2_payment_textview_insurance_add));
        // Insurance counts toward the total only once its checkbox is ticked. Ticking it moves the
        // total from ¥350 to ¥450.
        assertEquals("¥350", text(pay, R.id.activity_v2_payment_textview_total));
        ((CheckBox) pay.findViewById(R.id.activity_v2_payment_checkbox_insurance)).performClick();
        assertEquals("¥450", text(pay, R.id.activity_v2_payment_textview_total));
        // no count goes below its least
        for (int i = 0; i < 3; i++) {
            tap(pay.findViewById(R.id.activity_v2_payment_textview_electric_month_reduce));
            tap(pay.findViewById(R.id.activity_v2_payment_textview_insurance_reduce));
            tap(pay.findViewById(R.id.activity_v2_payment_textview_vehicle_year_reduce));
        }
        // Three reductions on each counter bring the total from ¥450 to ¥270. Taps past a
        // counter's least value change nothing.
        assertEquals("¥270", text(pay, R.id.activity_v2_payment_textview_total));
        tap(pay.findViewById(R.id.activity_history_imageview_back));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void changeDataFetchesTheVehicleAndSavesIt() {
        Stand.server();
        Activity zh = personal("粤B20005");
        Activity change = open(menu(zh, R.id.layout_v2_personnalcenter_changedata, ChangeDataActivity.class));
        EditText plate = change.findViewById(R.id.activity_v2_changedata_edittext_plate);
        EditText password = change.findViewById(R.id.activity_v2_changedata_edittext_password);
        // The vehicle's data arrives asynchronously, so the test waits until the plate field is
        // filled before reading the fields.
        Stand.until(() -> plate.getText().length() > 0);
        assertEquals("粤B20005", plate.getText().toString());
        assertEquals("123456", password.getText().toString());
        assertEquals("陈晨", text(change, R.id.activity_v2_changedata_edittext_username));
        assertEquals("13900000005", text(change, R.id.activity_v2_changedata_edittext_phone));

        // A plate of only a space counts as empty.
        plate.setText(" ");
        tap(change.findViewById(R.id.activity_v2_changedata_textview_save));
        assertEquals("请输入车牌号码", ShadowToast.getTextOfLatestToast());
        plate.setText("粤B20005");
        password.setText("");
        tap(change.findViewById(R.id.activity_v2_changedata_textview_save));
        assertEquals("请输入服务密码", ShadowToast.getTextOfLatestToast());
        password.setText("123456");
        tap(change.findViewById(R.id.activity_v2_changedata_textview_save));
        // A successful save closes the screen.
        Stand.until(change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        Activity again = open(menu(zh, R.id.layout_v2_personnalcenter_changedata, ChangeDataActivity.class));
        EditText taken = again.findViewById(R.id.activity_v2_changedata_edittext_plate);
        Stand.until(() -> taken.getText().length() > 0);
        taken.setText("粤B10001");
        tap(again.findViewById(R.id.activity_v2_changedata_textview_save));
        Stand.until(() -> "车牌号码已被其他车辆使用".equals(ShadowToast.getTextOfLatestToast()));
        // A plate already used by another vehicle is refused and the screen stays open.
        assertFalse(again.isFinishing());

        // after the refusal, and after a request that fails, Save works again and the corrected data is stored
        TextView save = again.findViewById(R.id.activity_v2_changedata_textview_save);
        assertTrue(save.isEnabled());
        DataKey.address = "127.0.0.2:2001"; // nothing listens there
        tap(save);
        Stand.until(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // Save is enabled again after the refusal and after the failed request, so the user can
        // retry.
        assertTrue(save.isEnabled());
        DataKey.address = "127.0.0.1:2001";
        // After the plate is set back and the phone changed, a save on the listening address
        // succeeds again.
        taken.setText("粤B20005");
        ((EditText) again.findViewById(R.id.activity_v2_changedata_edittext_phone)).setText("13900000099");
        tap(save);
        Stand.until(again::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        Activity third = open(menu(zh, R.id.layout_v2_personnalcenter_changedata, ChangeDataActivity.class));
        // Opening the screen again shows the new phone, so the change was stored and fetched back.
        Stand.until(() -> "13900000099".equals(text(third, R.id.activity_v2_changedata_edittext_phone)));

        // a fetch that fails closes its loading
        DataKey.address = "127.0.0.2:2001";
        ChangeDataActivity failed = open(menu(zh, R.id.layout_v2_personnalcenter_changedata, ChangeDataActivity.class));
        Stand.until(() -> "获取车辆资料失败".equals(ShadowToast.getTextOfLatestToast()));
        // getPopwindow() returns the loading popup, which the failed fetch has closed.
        assertFalse(failed.getPopwindow().isShowing());
        // DataKey.address is static, so it is restored before other tests run.
        DataKey.address = "127.0.0.1:2001";
    }

    @Test
    public void companyCentreOpensTheAgreementAndCloses() {
        Stand.server();
        Activity zh = personal("粤B20005");
        Activity centre = open(menu(zh, R.id.layout_v2_personnalcenter_aboutus, CompanyCenterActivity.class));
        Intent web = click(centre, R.id.activity_v2_companycenter_textview_agreement, WebActivity.class);
        assertNotNull(web.getStringExtra("address"));
        tap(centre.findViewById(R.id.activity_v2_companycenter_imageview_back));
        assertTrue(centre.isFinishing());
    }

    @Test
    public void streetViewFindsThePanoramaAtTheVehicle() {
        Stand.server();
        Activity zh = personal("粤B20005");
        Activity street = open(click(zh, R.id.img_street_btn, StreetActivity.class));
        WebView page = street.findViewById(R.id.activity_street_webview);
        // The page loads asynchronously. The loaded URL must carry the panorama id found near the
        // vehicle's position.
        Stand.until(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl(),
                shadowOf(page).getLastLoadedUrl().startsWith("http://apis.map.qq.com/uri/v1/streetview?pano=10011026120415114508700&"));

        // A "street" extra gives a position directly. At these coordinates no panorama is found,
        // the loading popup shows the message, and the WebView loads nothing.
        Intent far = new Intent(RuntimeEnvironment.getApplication(), StreetActivity.class).putExtra("street", "22.60,114.20");
        StreetActivity none = open(far);
        Stand.until(() -> "该位置附近没有街景".equals(popupText(R.id.layout_loading_textview_remind)));
        assertEquals(null, shadowOf((WebView) none.findViewById(R.id.activity_street_webview)).getLastLoadedUrl());
        Stand.later(1000); // the message closes by itself, as every other failure does
        assertFalse(none.getPopwindow().isShowing());
    }

    @Test
    public void navigationHandsTheVehiclesPositionToTheNavi() throws Exception {
        Stand.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its storage
        Activity zh = personal("粤B20005");
        // Clearing the static params makes the wait below see only this test's hand-over.
        AmapNaviPage.getInstance().params = null;
        Activity navi = open(click(zh, R.id.activity_v2_monitor_textview_guider, BNDemoMainActivity.class));
        Stand.later(1500);
        Stand.until(() -> AmapNaviPage.getInstance().params != null);
        // The navi's end point is the vehicle's position. The navigation screen finishes once it
        // has handed that point over.
        assertEquals(22.553307, AmapNaviPage.getInstance().params.end.coordinate.latitude, 1e-9);
        assertEquals(114.124512, AmapNaviPage.getInstance().params.end.coordinate.longitude, 1e-9);
        assertTrue(navi.isFinishing());

        // no answer within 60 s: the failure shows and the loading closes
        ((com.galravio.application.TSApplication) RuntimeEnvironment.getApplication()).objectUser.put("CenterTCP", "127.0.0.2:2001");
        Thread.sleep(510); // the click filter's wall clock
        BNDemoMainActivity silent = open(click(zh, R.id.activity_v2_monitor_textview_guider, BNDemoMainActivity.class));
        Stand.later(1500);
        assertTrue(silent.getPopwindow().isShowing());
        // Sixty seconds of scheduled time pass, after which the failure toast shows and the
        // loading popup closes.
        Stand.later(60000);
        assertEquals("路径规划失败", ShadowToast.getTextOfLatestToast());
        assertFalse(silent.getPopwindow().isShowing());
    }

    @Test
    public void navigationForACompanyPlateNeedsAKnownPlate() {
        Stand.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity list = login("datang", "dt123456", true);
        Stand.until(() -> list.findViewById(R.id.fragment_list_listview) != null);
        // The vehicle map must hold the known plate before navi() is asked for it.
        Stand.until(() -> ((com.galravio.application.TSApplication) RuntimeEnvironment.getApplication()).vehicleMaps.containsKey("粤B10002"));
        Activity unknown = navi("粤B99999");
        // An unknown plate gives no_car, an empty one gives please_input_car, and only a known
        // plate reaches the navi.
        assertEquals(unknown.getString(R.string.no_car), ShadowToast.getTextOfLatestToast());
        Activity empty = navi("");
        assertEquals(empty.getString(R.string.please_input_car), ShadowToast.getTextOfLatestToast());
        AmapNaviPage.getInstance().params = null;
        navi("粤B10002");
        Stand.later(1500);
        Stand.until(() -> AmapNaviPage.getInstance().params != null);
        assertEquals(22.548515, AmapNaviPage.getInstance().params.end.coordinate.latitude, 1e-9);
    }

    @Test
    public void guidanceShowsTheNaviViewForTheVehicle() {
        Stand.server();
        login("datang", "dt123456", true);
        // The guide screen takes a route plan node, here at 114.05, 22.54 in GCJ02, and the
        // vehicle's id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BNDemoGuideActivity.class)
                .putExtra("routePlanNode", new BNRoutePlanNode(114.05, 22.54, "", null, BNRoutePlanNode.CoordinateType.GCJ02))
                .putExtra("carID", "20001");
        Activity guide = open(intent);
        assertTrue(Stand.texts(guide.getWindow().getDecorView()).contains("guidance"));
        Stand.later(1000);
        // One second later the guide manager shows its customized layer. Back then finishes the
        // screen after one more looper step.
        assertTrue(BNRouteGuideManager.getInstance().customizedLayerShown);
        guide.onBackPressed();
        Stand.later(1);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guidanceReplansToTheVehicleWhenItHasMoved() throws Exception {
        Stand.server();
        login("粤B20007", "123456", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BNDemoGuideActivity.class)
                .putExtra("routePlanNode", new BNRoutePlanNode(114.1, 22.53, "", null, BNRoutePlanNode.CoordinateType.GCJ02))
                .putExtra("carID", "20007");
        Activity guide = open(intent);
        // latLng1 is set once the vehicle's first position has arrived.
        Stand.until(() -> field(guide, "latLng1") != null);
        Thread.sleep(1500);
        // the 120-s timer's next poll (a real sleep)
        ((Handler) field(guide, "handler")).sendEmptyMessage(0);
        // A message 0 on the screen's handler runs the poll. The vehicle has moved, so a dialog
        // asks whether to replan, and tapping tv1 replans.
        Stand.until(() -> field(guide, "alertDialog") != null);
        tap(((AlertDialog) field(guide, "alertDialog")).findViewById(R.id.tv1));
        // 20007 drives from 114.1, 22.53 at 60 km/h heading 60°, since the server started (after this JVM)
        BNRoutePlanNode end = BNRouteGuideManager.getInstance().endNode;
        // 111195 m is one degree of latitude. East is scaled by the cosine of the latitude, so
        // atan2(east, north) is the bearing clockwise from north. For example, north 50 m and east
        // 86.6 m give 60°.
        double north = (end.latitude - 22.53) * 111195;
        double east = (end.longitude - 114.1) * 111195 * Math.cos(Math.toRadians(end.latitude));
        assertEquals(60, Math.toDegrees(Math.atan2(east, north)), 1);
        double metres = Math.hypot(north, east);
        // At 60 km/h, which is 1/60 m per ms, up / 60.0 is the distance covered during the JVM's
        // uptime and so an upper bound. The 25 m lower bound is 60 km/h over the 1.5 s sleep.
        long up = System.currentTimeMillis() - ManagementFactory.getRuntimeMXBean().getStartTime();
        assertTrue(metres + " m", metres > 25 && metres < up / 60.0);
    }

    @Test
    public void caldatixMonitorShowsItsMapNotesAndButtons() {
        Stand.server();
        login("datang", "dt123456", true);
        Activity monitor = open(new Intent(RuntimeEnvironment.getApplication(), MonitorActivity.class));
        // The monitor's map view does not show its zoom controls.
        assertFalse(((MapView) monitor.findViewById(R.id.activity_v2_monitor_mapview)).zoomControlsShown);
        tap(monitor.findViewById(R.id.activity_v2_monitor_textview_notes));
        // Notes opens a popup window.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        click(monitor, R.id.activity_v2_monitor_textview_center, CompanyCenterActivity.class);
        click(monitor, R.id.activity_v2_monitor_textview_guider, ZHMonitorActivity.class);
        tap(monitor.findViewById(R.id.activity_v2_monitor_imageview_back));
        assertTrue(monitor.isFinishing());
    }

    /**
     * Opens the navigation screen for the given plate and lets the looper run 1 ms so its check of
     * the plate and its toast happen before returning.
     */
    private static Activity navi(String plate) {
        Activity navi = open(new Intent(RuntimeEnvironment.getApplication(), BNDemoMainActivity.class).putExtra("plate", plate));
        Stand.later(1);
        return navi;
    }

    /**
     * Reads a private field declared by the activity's own runtime class, not its superclasses.
     * Any reflection failure becomes an AssertionError, so the test fails there.
     */
    private static Object field(Activity activity, String name) {
        try {
            java.lang.reflect.Field field = activity.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
