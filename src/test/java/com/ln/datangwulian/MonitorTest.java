/*
 * Drives the app through Robolectric from the splash and login screens to the monitor map. It then
 * checks what the map, its buttons, its centre menu and the screens they start show and send, for
 * a company account and a personal account. Each test starts the server with Stand.server() and
 * logs in through login(), which binds both services, resets process-wide statics with
 * newProcess() and opens each screen with open(), recording its controller in OPENED. Map state is
 * read from the SDK's BaiduMap fields, with markers() keeping only vehicle markers. closeAll()
 * destroys every opened screen after each test, since all tests share one JVM.
 */
package com.ln.datangwulian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.activity.menu.CarAlarmActivity;
import com.activity.menu.HistoryActivity;
import com.activity.menu.zh.BNDemoMainActivity;
import com.activity.menu.zh.ZHMonitorActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.caldatix.activity.ChangeDataActivity;
import com.caldatix.activity.CompanyCenterActivity;
import com.caldatix.activity.PaymentActivity;
import com.caldatix.activity.StreetActivity;
import com.galravio.activity.LoginActivity;
import com.galravio.application.TSApplication;
import com.galravio.service.AlarmService;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.ClickFilter;
import com.galravio.tools.FileTools;
import com.galravio.service.CarOnLineService;
import com.standin.billing.Billing;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The monitor maps and what they open: ZHMonitorActivity (a Chinese device) and MonitorActivity's web
 * page (other languages) for company and personal users, from the login on, against the stand-in
 * server and the SDK stand-ins. The helpers here are shared with ScreensTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MonitorTest {

    @Test
    public void companyMapShowsTheSelectedVehiclesTheArrowsChooseOneAndBackReturnsToTheList() {
        Stand.server();
        Activity list = login("datang", "dt123456", true);
        Activity zh = select(list);
        assertTrue(zh instanceof ZHMonitorActivity);
        BaiduMap map = map(zh);
        // The selected group holds four vehicles; shown() also waits for the current car's detail,
        // so the info window is filled before any title is read.
        shown(map, 4);
        // Vehicle markers are titled "id:plate", so this is vehicle 20001 with plate 粤B10001.
        Marker moving = marker(map, "20001:粤B10001");
        assertEquals(270f, moving.rotate, 0f);
        // The expected point is the server's position converted from COMMON coordinates by the
        // SDK's own CoordinateConverter, so the marker must have gone through the same conversion;
        // the 1e-6 degree tolerance allows only rounding.
        LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
                .coord(new LatLng(22.543099, 114.057868)).convert();
        assertEquals(bd.latitude, moving.getPosition().latitude, 1e-6);
        assertEquals(bd.longitude, moving.getPosition().longitude, 1e-6);
        // The first car is not drawn with the same bitmap object as either of these two.
        assertNotSame(moving.icon.bitmap, marker(map, "20002:粤B10002").icon.bitmap);
        assertNotSame(moving.icon.bitmap, marker(map, "20003:粤B10003").icon.bitmap);

        // Kept so the test can see the right arrow move away from this car and the left arrow come
        // back to it.
        String first = title(map);
        zh.findViewById(R.id.activity_monitor_imageview_right).performClick();
        // Waits for both conditions, because a new title alone does not show that the new car's
        // detail text has been filled in.
        Stand.until(() -> !title(map).equals(first) && content(map).contains("速度"));
        // The title has a three-character prefix before the plate: for "车牌:粤B20005", substring(3)
        // gives "粤B20005", which plate() matches against the end of each marker title.
        Marker chosen = plate(map, title(map).substring(3));
        // Choosing a car centres the map on its marker and opens the info window at the same
        // point.
        assertEquals(chosen.getPosition(), map.target);
        assertEquals(chosen.getPosition(), map.infoWindow.position);
        zh.findViewById(R.id.activity_monitor_imageview_left).performClick();
        Stand.until(() -> title(map).equals(first));

        zh.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(zh.isFinishing()); // only back leaves
        zh.findViewById(R.id.activity_monitor_imageview_back).performClick();
        assertTrue(zh.isFinishing());
        // Back on the company map only finishes it: no screen is started, and the vehicle list
        // under it stays open.
        assertNull(shadowOf(zh).getNextStartedActivity());
        assertFalse(list.isFinishing());
    }

    @Test
    public void personalLoginShowsTheOwnVehicleItsDetailAndTheDistance() {
        Stand.server();
        // The device position is set before login so the map can place the user's own marker and
        // show a distance to the car.
        fix(22.5400, 114.0500);
        Activity zh = login("粤B20005", "123456", false);
        assertTrue(zh instanceof ZHMonitorActivity);
        BaiduMap map = map(zh);
        // The user's own marker is titled "location", which has no colon, so markers() leaves it
        // out and own() finds it.
        Stand.until(() -> markers(map).size() == 1 && own(map) != null);
        Marker car = markers(map).get(0);
        assertEquals("20005:粤B20005", car.getTitle());
        // A second passes before the marker click, as in personal().
        Stand.later(1000);
        map.markerClickListener.onMarkerClick(car);
        Stand.until(() -> map.infoWindow != null && content(map).contains("速度:40公里/小时"));
        assertEquals("车牌:粤B20005", title(map));
        TextView distance = zh.findViewById(R.id.activity_v2_monitor_textview_mileage);
        assertEquals(View.VISIBLE, distance.getVisibility());
        // The assertion message carries the actual text if it does not match the pattern.
        assertTrue(distance.getText().toString(), distance.getText().toString().matches("距离:[0-9.]+KM"));

        // This button moves the map's centre to the device's own marker on the first tap and back
        // to the car on the second.
        View peoCar = zh.findViewById(R.id.img_peo_car);
        tap(peoCar);
        assertEquals(own(map).getPosition(), map.target);
        tap(peoCar);
        assertEquals(car.getPosition(), map.target);
    }

    @Test
    public void theMapIsFetchedAgainEveryTenSecondsAndOnTheRefreshButton() {
        Stand.server();
        Activity zh = login("粤B20005", "123456", false);
        BaiduMap map = map(zh);
        // A fetch replaces each marker with a new object, so a different first marker shows that
        // the map has been fetched again.
        Stand.until(() -> markers(map).size() == 1);
        Marker first = markers(map).get(0);
        Stand.until(() -> !markers(map).isEmpty() && markers(map).get(0) != first);

        Marker second = markers(map).get(0);
        ImageView refresh = zh.findViewById(R.id.activity_monitor_image_refresh);
        // Leaves a gap after the earlier clicks, so this click is taken as a new one.
        Stand.later(600);
        refresh.performClick();
        // The refresh icon animates while its fetch runs, and the animation is cleared once the
        // new markers are drawn.
        assertNotNull(refresh.getAnimation());
        Stand.until(() -> !markers(map).isEmpty() && markers(map).get(0) != second);
        assertNull(refresh.getAnimation());
    }

    @Test
    public void mapButtonsToggleAndOpenTheirScreens() {
        Stand.server();
        // personal() returns with the car's marker and info window already shown, so
        // markers(map).get(0) below is the car.
        Activity zh = personal("粤B20005");
        BaiduMap map = map(zh);
        View traffic = zh.findViewById(R.id.img_traffic_btn);
        // Each of these buttons toggles, so a second tap restores the first state.
        tap(traffic);
        assertTrue(map.trafficEnabled);
        tap(traffic);
        assertFalse(map.trafficEnabled);
        tap(zh.findViewById(R.id.img_maptype_btn));
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
        tap(zh.findViewById(R.id.img_maptype_btn));
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());

        LatLng car = markers(map).get(0).getPosition();
        Intent street = click(zh, R.id.img_street_btn, StreetActivity.class);
        // The street screen receives the car's position as "latitude,longitude" in a single string
        // extra.
        assertEquals(car.latitude + "," + car.longitude, street.getStringExtra("street"));
        click(zh, R.id.img_peo_tackpath, com.jieli.camera168.ui.MainActivity.class);
        // Navigation, track history and alarm history each receive the current plate.
        assertEquals("粤B20005", click(zh, R.id.activity_v2_monitor_textview_guider, BNDemoMainActivity.class).getStringExtra("plate"));
        assertEquals("粤B20005", click(zh, R.id.activity_v2_monitor_textview_pathmnotes, HistoryActivity.class).getStringExtra("plate"));
        assertEquals("粤B20005", click(zh, R.id.activity_v2_monitor_textview_alarmnotes, CarAlarmActivity.class).getStringExtra("plate"));
    }

    @Test
    public void personalCentreMenuOpensItsScreensKeepsThePenRadiusAndCutsTheFuel() throws Exception {
        Stand.server();
        Activity zh = personal("粤B20005");
        // The service item passes the vehicle id, the plate and the service end date to the
        // payment screen.
        Intent service = menu(zh, R.id.layout_v2_personnalcenter_service, PaymentActivity.class);
        assertEquals("20005", service.getStringExtra("id"));
        assertEquals("粤B20005", service.getStringExtra("plate"));
        assertEquals("2099-12-31", service.getStringExtra("date"));
        assertEquals("20005", menu(zh, R.id.layout_v2_personnalcenter_changedata, ChangeDataActivity.class).getStringExtra("id"));
        menu(zh, R.id.layout_v2_personnalcenter_alarmswitch, CompanyCenterActivity.class);
        menu(zh, R.id.layout_v2_personnalcenter_aboutus, CompanyCenterActivity.class);

        // The pen popup edits the kept fence radius, shown as 200 before any change.
        PopupWindow pen = penDialog(zh, R.id.layout_v2_personnalcenter_pen);
        EditText radius = pen.getContentView().findViewById(R.id.layout_v2_pensetting_edittext);
        assertEquals("200", radius.getText().toString());
        // Each of these values is refused on save, which leaves the popup open; the assertion
        // message names the value if it was accepted.
        for (String bad : new String[]{"150", "5001", "20"}) {
            radius.setText(bad);
            pen.getContentView().findViewById(R.id.layout_v2_pensetting_save).performClick();
            assertTrue(bad, pen.isShowing());
        }
        // 800 is accepted: the popup closes and the value is kept under PenRadius in the
        // "preferences" file. Concatenating with "" turns the stored value into text, whatever its
        // type.
        radius.setText("800");
        pen.getContentView().findViewById(R.id.layout_v2_pensetting_save).performClick();
        assertFalse(pen.isShowing());
        assertEquals("800", zh.getSharedPreferences("preferences", Context.MODE_PRIVATE).getAll().get("PenRadius") + "");

        // After the fuel cut is sent, the loading popup must report the command, and then the
        // server's real-time detail for vehicle 20005 must show the cut; fuel open must undo it.
        menuItem(zh, R.id.layout_v2_personnalcenter_oilclose);
        Stand.until(() -> "指令已下发!".equals(popupText(R.id.layout_loading_textview_remind)));
        Stand.until(() -> fuelCut("20005"));
        menuItem(zh, R.id.layout_v2_personnalcenter_oilopen);
        Stand.until(() -> !fuelCut("20005"));
    }

    @Test
    public void companyCentreMenuOpensThePaymentWithNoValidityAnswer() {
        Stand.server();
        // company() ticks the first group, so the map shows the same four vehicles as in the first
        // test.
        Activity zh = company();
        BaiduMap map = map(zh);
        shown(map, 4);
        Intent service = menu(zh, R.id.layout_v2_companycenter_service, PaymentActivity.class);
        // The payment screen gets the plate of the car in the info window, which is the title
        // without its three-character prefix.
        assertEquals(title(map).substring(3), service.getStringExtra("plate"));
        assertNotNull(service.getStringExtra("id"));
        String id = service.getStringExtra("id");
        assertEquals(id, menu(zh, R.id.layout_v2_companycenter_changedata, ChangeDataActivity.class).getStringExtra("id"));
        menu(zh, R.id.layout_v2_companycenter_alarmswitch, CompanyCenterActivity.class);
        menu(zh, R.id.layout_v2_companycenter_aboutus, CompanyCenterActivity.class);
        // The company menu opens the same pen popup as the personal one.
        assertNotNull(penDialog(zh, R.id.layout_v2_companycenter_pen));
    }

    @Test
    public void thePenButtonCreatesAFenceOfTheKeptRadiusAndDeletesIt() throws Exception {
        Stand.server();
        Activity zh = personal("粤B20005");
        BaiduMap map = map(zh);
        ImageView pen = zh.findViewById(R.id.img_pen_btn);
        // The pen button can be hidden while a fence request runs, so each tap here is followed by
        // a wait for it to show again.
        Stand.until(() -> pen.getVisibility() == View.VISIBLE);
        // A fence left on the server would start the button selected; it is removed first, so the
        // test starts with no fence.
        if (pen.isSelected()) {
            tap(pen);
            Stand.until(() -> pen.getVisibility() == View.VISIBLE && !pen.isSelected());
        }
        // With no fence, the server answers with an empty JSON string, which reads as two quote
        // characters.
        assertEquals("\"\"", fence("20005"));
        int overlays = map.overlays.size();
        // The radius saved here, 1200, is the one the new fence must carry.
        PopupWindow dialog = penDialog(zh, R.id.layout_v2_personnalcenter_pen);
        ((EditText) dialog.getContentView().findViewById(R.id.layout_v2_pensetting_edittext)).setText("1200");
        dialog.getContentView().findViewById(R.id.layout_v2_pensetting_save).performClick();

        tap(pen);
        Stand.until(() -> pen.getVisibility() == View.VISIBLE && pen.isSelected());
        // Creating the fence adds exactly one overlay. The server's answer holds "Radius":1200
        // with its quotes escaped, because the fence is a JSON string inside the answer.
        assertEquals(overlays + 1, map.overlays.size());
        assertTrue(fence("20005"), fence("20005").contains("\\\"Radius\\\":1200"));
        // A second tap deletes the fence: the overlay count and the server's answer return to
        // their earlier values.
        tap(pen);
        Stand.until(() -> pen.getVisibility() == View.VISIBLE && !pen.isSelected());
        assertEquals(overlays, map.overlays.size());
        assertEquals("\"\"", fence("20005"));
    }

    @Test
    public void anEndedServiceLeadsEveryTapToThePaymentUntilPaid() {
        Stand.server();
        // Vehicle 20006's service has ended, so after login the map shows the renewal notice
        // popup.
        Activity zh = login("粤B20006", "123456", false);
        Stand.until(() -> "您的服务已到期,请您续费!".equals(popupText(R.id.layout_invalid_textview_content)));
        PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Once the notice is dismissed, each listed control opens the payment screen instead of
        // doing its own work.
        notice.getContentView().findViewById(R.id.layout_invalid_textview_gotit).performClick();

        for (int id : new int[]{R.id.img_traffic_btn, R.id.activity_v2_monitor_textview_center, R.id.activity_monitor_image_refresh}) {
            Intent pay = click(zh, id, PaymentActivity.class);
            // Each redirect carries payment=1 and the ended service's date.
            assertEquals(1, pay.getIntExtra("payment", 0));
            assertEquals("2020-01-01", pay.getStringExtra("date"));
        }
        // The traffic tap was redirected, so traffic stays off.
        assertFalse(map(zh).trafficEnabled);

        tap(zh.findViewById(R.id.img_traffic_btn));
        // The request is only peeked, not consumed, so its result can be delivered back later;
        // next() then consumes and opens it.
        Intent request = shadowOf(zh).peekNextStartedActivityForResult().intent;
        Activity payment = next(zh);
        // Paying while Billing reports unpaid shows the unpaid toast and leaves the payment screen
        // open.
        tap(payment.findViewById(R.id.layout_payment_layout_weixin));
        Stand.later(100);
        assertEquals(payment.getString(R.string.payment_unpaid), ShadowToast.getTextOfLatestToast());
        assertFalse(payment.isFinishing());
        // Billing's paid flag is process-wide, so it is reset in finally even if the tap throws.
        try {
            Billing.setPaid(true);
            tap(payment.findViewById(R.id.layout_payment_layout_zfb));
            Stand.later(100);
        } finally {
            Billing.setPaid(false);
        }
        // A paid payment finishes the screen with result code 240 and leaves the notice hidden.
        assertTrue(payment.isFinishing());
        assertEquals(240, shadowOf(payment).getResultCode());
        assertFalse(notice.isShowing());
        // Delivering that result back to the map brings the renewal notice up again.
        shadowOf(zh).receiveResult(request, 240, null);
        Stand.until(notice::isShowing);
    }

    @Test
    public void backLogsAPersonalUserOut() {
        Stand.server();
        Activity zh = personal("粤B20005");
        // Back on a personal map logs out: the map finishes and the login screen is started.
        zh.findViewById(R.id.activity_monitor_imageview_back).performClick();
        assertTrue(zh.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(zh).getNextStartedActivity().getComponent().getClassName());

    }

    @Test
    @Config(qualifiers = "en")
    public void otherLanguagesShowTheSelectedVehiclesInTheWebPage() throws Exception {
        Stand.server();
        // With English resources, selecting the group opens MonitorActivity, which shows the map
        // in a WebView rather than the Baidu map view.
        Activity monitor = select(login("datang", "dt123456", true));
        assertTrue(monitor instanceof com.activity.menu.MonitorActivity);
        WebView page = monitor.findViewById(R.id.webview);
        Stand.until(() -> "file:///android_asset/GoogleMap.html".equals(shadowOf(page).getLastLoadedUrl()));
        // A progress dialog stays up until the page reports through downOk that it has loaded.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        page(monitor, "downOk");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After setCarOfMap, the activity hands the cars to the page as javascript: URLs; the last
        // one must add a marker near 22.x, 114.x for a plate starting with 粤B10.
        page(monitor, "setCarOfMap");
        Stand.later(1);
        String last = shadowOf(page).getLastLoadedUrl();
        assertTrue(last, last.startsWith("javascript:androidAddMarker(22.") && last.contains("114.") && last.contains("\"粤B10"));

        Stand.later(600);
        monitor.findViewById(R.id.activity_monitor_imageview_right).performClick();
        Stand.later(1);
        // The right arrow tells the page to choose the car at index 1.
        assertEquals("javascript:choseCar(1)", shadowOf(page).getLastLoadedUrl());
        // When the page asks for a car's live data, the answer comes back through getCarIngoRel;
        // for 粤B10003 it must contain 72.
        page(monitor, "getVehicleRealTime", "粤B10003");
        Stand.until(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:getCarIngoRel("));
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("72"));
    }

    @Test
    @Config(qualifiers = "en")
    public void otherLanguagesShowThePersonalUsersOwnVehicle() throws Exception {
        Stand.server();
        Activity zh = login("粤B20005", "123456", false);
        assertTrue(zh instanceof ZHMonitorActivity);
        // A personal login still opens ZHMonitorActivity, so the web map is opened directly with
        // an intent from that screen.
        Activity monitor = open(new Intent(zh, com.activity.menu.MonitorActivity.class));
        WebView page = monitor.findViewById(R.id.webview);
        Stand.until(() -> "file:///android_asset/GoogleMap.html".equals(shadowOf(page).getLastLoadedUrl()));
        page(monitor, "setCarOfMap");
        Stand.later(1);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl()
                .startsWith("javascript:androidAddMarker(22.553307,114.124512,\"粤B20005\","));
        page(monitor, "getVehicleRealTime", "粤B20005");
        Stand.until(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:getCarIngoRel("));
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("40"));
    }

    @Test
    @Config(qualifiers = "en")
    public void theLoadTimeoutDialogRetriesOrCloses() throws Exception {
        Stand.server();
        Activity monitor = select(login("datang", "dt123456", true));
        WebView page = monitor.findViewById(R.id.webview);
        Stand.until(() -> "file:///android_asset/GoogleMap.html".equals(shadowOf(page).getLastLoadedUrl()));
        // Fifteen seconds of real time, not scheduler time, pass before the load-timeout dialog is
        // looked for.
        Thread.sleep(15000);
        AlertDialog timeout = timeoutDialog(null);
        Stand.later(600);
        // exit_yes retries the load: the dialog closes and the progress dialog shows again.
        timeout.getWindow().findViewById(R.id.exit_yes).performClick();
        Stand.later(1);
        assertFalse(timeout.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

        Thread.sleep(15000);
        // A second timeout raises a new dialog; passing the first one makes timeoutDialog skip it.
        AlertDialog again = timeoutDialog(timeout);
        Stand.later(600);
        // exit_no closes the web map.
        again.getWindow().findViewById(R.id.exit_no).performClick();
        Stand.later(1);
        assertTrue(monitor.isFinishing());
    }

    /** The load-timeout dialog, once it shows (not the given earlier one). */
    private static AlertDialog timeoutDialog(AlertDialog earlier) {
        Stand.until(() -> {
            // The dialog is recognised by its exit_yes view, so other alert dialogs that are
            // showing do not count.
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != earlier && d.isShowing() && d.getWindow().findViewById(R.id.exit_yes) != null;
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // ------------------------------------------------------------------ helpers

    /** Calls the map page's callback (a @JavascriptInterface method of "CarWebMap") as the page does. */
    private static void page(Activity monitor, String callback, Object... args) throws Exception {
        // The bridge is the object the activity registered under "CarWebMap".
        Object bridge = shadowOf((WebView) monitor.findViewById(R.id.webview)).getJavascriptInterface("CarWebMap");
        // The first public method with the callback's name and argument count is called, so
        // overloads with the same count cannot be told apart.
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(callback) && m.getParameterCount() == args.length) {
                // Reflection on a public method of a class that is not itself public, such as an
                // inner class, needs setAccessible to be invoked.
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        throw new AssertionError("no callback " + callback);
    }

    /** A user's tap: after the previous one has settled (ButterKnife lets one click through per looper turn). */
    static void tap(View view) {
        // Without this looper turn, the second of two quick taps in a test could be ignored.
        Stand.later(1);
        view.performClick();
    }

    /** A personal login whose map shows the own vehicle, its validity answered and its info window open. */
    static Activity personal(String plate) {
        Activity zh = login(plate, "123456", false);
        BaiduMap map = map(zh);
        Stand.until(() -> markers(map).size() == 1);
        // The car's marker is clicked after a second, and the wait then lasts until its info
        // window has detail text.
        Stand.later(1000);
        map.markerClickListener.onMarkerClick(markers(map).get(0));
        Stand.until(() -> map.infoWindow != null && content(map).length() > 0);
        return zh;
    }

    /** Waits for the markers and the current car's detail. */
    static void shown(BaiduMap map, int cars) {
        // The count must match exactly; more or fewer markers keep the wait going.
        Stand.until(() -> markers(map).size() == cars && content(map).length() > 0);
    }

    /** A company login that ticks the first group in the vehicle list and opens the map. */
    static Activity company() {
        return select(login("datang", "dt123456", true));
    }

    /**
     * Waits until the vehicle list has a row, ticks the first row's checkbox, presses the track
     * button after a pause, and returns the screen that starts.
     */
    static Activity select(Activity list) {
        Stand.until(() -> list.findViewById(R.id.fragment_list_listview) != null
                && ((ListView) list.findViewById(R.id.fragment_list_listview)).getChildCount() > 0);
        ListView tree = list.findViewById(R.id.fragment_list_listview);
        tree.getChildAt(0).findViewById(R.id.item_vehicle_list_checkbox).performClick();
        // A gap between the checkbox click and the track click, so the second is taken as a new
        // click.
        Stand.later(600);
        list.findViewById(R.id.activity_v2_vehicles_textview_track).performClick();
        return next(list);
    }

    /** The app's process-wide state as a new process has it (the tests share one JVM). */
    static void newProcess() {
        // The static bind flags go back to false, as a fresh process starts them.
        ZHMonitorActivity.isBindConpanyService = ZHMonitorActivity.isBindPersonalService = false;
        com.caldatix.activity.VehiclesActivity.isBindAlarmService = false;
        try {
            // ClickFilter's last click time goes back to zero, so a first click in the new test is
            // not compared with a click from an earlier test.
            java.lang.reflect.Field last = ClickFilter.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
            // ButterKnife's shared click gate is reopened, since a test that ends right after a
            // click could leave it closed.
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
            // The Preferences singleton is dropped, so its next use builds it again for the
            // current application.
            java.lang.reflect.Field preferences = com.caldatix.data.Preferences.class.getDeclaredField("instance");
            preferences.setAccessible(true);
            preferences.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the app's start and login screen, with the services Android would bind; returns the screen the login opened. */
    static Activity login(String user, String password, boolean company) {
        // Granting these up front means no runtime permission request interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not start services on bindService, so each service is set up here and
        // its binder registered for its intent; the app's bind calls then receive it.
        for (Class<? extends Service> type : new Class[]{AlarmService.class, CarOnLineService.class}) {
            Service service = Robolectric.setupService(type);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, intent.getComponent(), service.onBind(intent));
        }
        // Statics are reset after the services exist but before any screen opens.
        newProcess();
        Activity splash = open(Stand.launcher());
        // Three seconds pass on the splash screen before the screen it started is opened.
        Stand.later(3000);
        Activity login = next(splash);
        Stand.later(500);
        TextView button = login.findViewById(R.id.fragment_login_textview_login);
        // The button text equals btn_login in one login mode only; when that disagrees with the
        // company flag, the radio button switches mode. For example, company true with the button
        // showing btn_login leaves the mode as it is.
        if (company != button.getText().equals(login.getString(R.string.btn_login))) {
            login.findViewById(R.id.fragment_login_check_RadioButton).performClick();
        }
        ((EditText) login.findViewById(R.id.fragment_login_edittext_user)).setText(user);
        ((EditText) login.findViewById(R.id.fragment_login_edittext_pwd)).setText(password);
        // Waits before the login click, so it is not taken as part of the previous clicks.
        Stand.later(600);
        button.performClick();
        // A successful login finishes the login screen, and next() opens what it started.
        Stand.until(login::isFinishing);
        return next(login);
    }

    /** The activity the given one started last, opened and given the window focus, as Android does. */
    static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity consumes the intent, so a second call opens the next started
        // screen, or fails if there is none.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started by " + from, started);
        return open(started);
    }

    /**
     * Controllers of every screen opened by open(), in opening order; closeAll() empties it.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Opens the screen the intent names as Stand.open does, and gives it the window focus, as Android does. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            // The class is resolved from the intent's component name; an unknown class fails the
            // test.
            ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
            OPENED.add(c);
            T activity = c.setup().visible().get();
            // Robolectric's visible() does not deliver window focus, so it is delivered here by
            // hand.
            activity.onWindowFocusChanged(true);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Closes what the test opened, so nothing of it runs on into the next test (the app's own loops stop on destroy). */
    @After
    public void closeAll() {
        for (ActivityController<?> c : OPENED) {
            try {
                // A screen that has already finished can throw on these calls; it is skipped so
                // the rest are still closed.
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed
            }
        }
        OPENED.clear();
        // Statics are reset again, so the next test starts as a new process would.
        newProcess();
    }

    /** The device's own position (WGS-84) as the location provider reports it. */
    static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The app reading the GPS provider's last known location gets this point.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Clicks the view and returns the intent it started, checking the screen it names. */
    static Intent click(Activity activity, int id, Class<?> screen) {
        tap(activity.findViewById(id));
        // The started intent is consumed here.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Opens the centre menu and clicks the item. */
    static void menuItem(Activity zh, int item) {
        // The centre button opens the menu, which is taken as the latest popup window.
        tap(zh.findViewById(R.id.activity_v2_monitor_textview_center));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The item is clicked directly, without tap(), so no looper turn separates opening the
        // menu from the click.
        popup.getContentView().findViewById(item).performClick();
    }

    static Intent menu(Activity zh, int item, Class<?> screen) {
        // The same as menuItem, plus a check of the screen the item started, returning its intent.
        menuItem(zh, item);
        Intent started = shadowOf(zh).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    static PopupWindow penDialog(Activity zh, int item) {
        menuItem(zh, item);
        // After the item click, the latest popup must be the pen settings popup, recognised by its
        // radius field.
        PopupWindow pen = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(pen.getContentView().findViewById(R.id.layout_v2_pensetting_edittext));
        assertTrue(pen.isShowing());
        return pen;
    }

    static String popupText(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns null when no popup has been shown or the latest one has no such view; callers
        // compare with a constant first, so null counts as false.
        if (popup == null) return null;
        TextView text = popup.getContentView().findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    /** The stand-in server's fence answer for the vehicle (as the app asks for it). */
    private static String fence(String vehicle) throws Exception {
        // The whole answer is read as UTF-8, and try-with-resources closes the stream.
        try (InputStream in = new URL("http://127.0.0.1:8080/v1/Install?vehid=" + vehicle + "&circle=0").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Whether the server has the vehicle's fuel cut, read from a real-time detail (0x80) as the app asks for it. */
    private static boolean fuelCut(String vehicle) {
        TSApplication app = (TSApplication) RuntimeEnvironment.getApplication();
        // Single-element arrays let the callback reach the socket and hand the answer back to this
        // method.
        String[] answer = {null};
        SocketTCP[] socket = {null};
        // The address comes from the logged-in user's CenterTCP field.
        socket[0] = new SocketTCP(app.objectUser.optString("CenterTCP"), (code, bytes) -> {
            // Code 0 sends the personal login for the user's stored car.
            if (code == 0) {
                socket[0].sendMsg(new MakeBytes(app).loginCenterProson(FileTools.readUserCar(app)));
            } else if (code == 32) {
                // A code 32 message is decoded as GBK.
                String text = new String(new MakeBytes(app).getMsg(bytes), Charset.forName("GBK"));
                // A text of exactly "1" is followed by a request for the vehicle's real-time
                // detail; any other text is taken as that detail and ends the exchange.
                if (text.equals("1")) {
                    socket[0].sendMsg(new MakeBytes(app).getVehicleDetailRealTime(vehicle));
                } else {
                    answer[0] = text;
                    socket[0].close();
                }
            }
        });
        Stand.until(() -> answer[0] != null);
        // The fuel is taken as cut when the detail contains 油路断开.
        return answer[0].contains("油路断开");
    }

    static BaiduMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
    }

    static List<Marker> markers(BaiduMap map) {
        List<Marker> out = new ArrayList<>();
        for (Overlay o : map.overlays) {
            // Only markers whose title contains a colon are kept, in overlay order; the own
            // "location" marker and untitled markers are left out.
            if (o instanceof Marker && ((Marker) o).getTitle() != null && ((Marker) o).getTitle().contains(":")) out.add((Marker) o);
        }
        return out;
    }

    private static Marker marker(BaiduMap map, String title) {
        for (Marker m : markers(map)) if (m.getTitle().equals(title)) return m;
        throw new AssertionError("no marker " + title);
    }

    private static Marker plate(BaiduMap map, String plate) {
        // Matching on ":" plus the plate ignores the vehicle id in front; "20003:粤B10003" matches
        // plate 粤B10003.
        for (Marker m : markers(map)) if (m.getTitle().endsWith(":" + plate)) return m;
        throw new AssertionError("no marker " + plate);
    }

    private static Marker own(BaiduMap map) {
        // Returns null when there is no own marker yet, so it can be polled inside Stand.until.
        for (Overlay o : map.overlays) if (o instanceof Marker && "location".equals(((Marker) o).getTitle())) return (Marker) o;
        return null;
    }

    private static String title(BaiduMap map) {
        // Gives "" when no info window is open, so callers can compare and call contains without
        // null checks.
        return map.infoWindow == null ? "" : ((TextView) map.infoWindow.view.findViewById(R.id.layout_infowindow_textview_title)).getText().toString();
    }

    private static String content(BaiduMap map) {
        return map.infoWindow == null ? "" : ((TextView) map.infoWindow.view.findViewById(R.id.layout_infowindow_textview_content)).getText().toString();
    }
}
