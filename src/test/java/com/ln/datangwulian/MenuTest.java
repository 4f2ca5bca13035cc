/*
 * Tests the menu in both its company and personal layouts, its version check, the settings page
 * and the service pages. Each test first signs in through login(), which uses the real login
 * screen and then makes AlarmService and CarOnLineService bindable the way a device would. The
 * ServiceControllers built for that are collected in a list and destroyed after every test. The
 * version tests read the menu's private CheakVersionTools by reflection, wait until it holds a
 * download address, then step 3000 ms to see whether an upgrade dialog appears. The installed
 * versionName is changed through the package manager shadow to compare against the offered
 * version.
 */
package com.ln.datangwulian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.menu.CarAlarmActivity;
import com.activity.menu.HistoryActivity;
import com.activity.menu.MonitorActivity;
import com.activity.menu.ServiceClauseActivity;
import com.activity.menu.SettingActivity;
import com.activity.menu.VehicleActivity;
import com.activity.menu.zh.BNDemoMainActivity;
import com.activity.menu.zh.ZHMonitorActivity;
import com.galravio.activity.LoginActivity;
import com.galravio.activity.MenuActivity;
import com.galravio.application.TSApplication;
import com.galravio.data.DataKey;
import com.galravio.service.AlarmService;
import com.galravio.service.CarOnLineService;
import com.galravio.tools.CheakVersionTools;
import com.galravio.tools.FileTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The screens nothing starts: the menu (both layouts), its version check, the settings page and the service
 * pages, each opened by an explicit intent after a real login against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controllers are created in bindsAsAndroid and destroyed in stopServices, so no service
     * outlives its test.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @After
    public void stopServices() {
        for (ServiceController<?> service : services) service.destroy();
    }

    @Test
    public void companyMenuLoadsTheGroupsAndOpensEachScreen() throws Exception {
        login("datang", "dt123456", true);
        MenuActivity menu = Stand.open(new Intent(app, MenuActivity.class));
        TSApplication application = (TSApplication) app;
        // the groups reply fills the vehicles; the bound online-state service reports
        Stand.until(() -> application.vehicleLists.contains("粤B10004") && !application.onLineCar.isEmpty());
        // Exactly two bindings exist, the alarm and online-state services that login() made
        // bindable.
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());

        Object[][] entries = {{R.id.imageView_monitor, MonitorActivity.class}, {R.id.imageView_monito, BNDemoMainActivity.class},
                {R.id.imageView_arnm, CarAlarmActivity.class}, {R.id.imageView_history, HistoryActivity.class},
                {R.id.imageView_service, SettingActivity.class}, {R.id.imageView_vehicle, VehicleActivity.class}};
        for (Object[] entry : entries) {
            click(menu.findViewById((Integer) entry[0]));
            // peekNextStartedActivity does not consume intents, so all six launches stay queued
            // after the loop.
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(menu).peekNextStartedActivity().getComponent().getClassName());
        }
        // the vehicle list shows the groups the menu loaded
        Activity vehicles = Stand.next(menu);
        // The group list fills asynchronously, so the test polls until the adapter is set and
        // shows the group name.
        ListView tree = vehicles.findViewById(R.id.fragment_list_listview);
        Stand.until(() -> tree.getAdapter() != null && Stand.texts(tree).contains("大唐物流"));

        click(menu.findViewById(R.id.activity_menu_imageview_exit));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(Stand.texts(exit.getWindow().getDecorView()).contains(menu.getString(R.string.to_exit)));
        // tv1 is the confirm view of the company exit dialog. Confirming closes the dialog,
        // finishes the menu and starts the login screen.
        exit.findViewById(R.id.tv1).performClick();
        assertFalse(exit.isShowing());
        assertTrue(menu.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "zh")
    public void personalMenuOpensTheServicePagesAndExits() throws Exception {
        login("粤B20005", "123456", false);
        MenuActivity menu = Stand.open(new Intent(app, MenuActivity.class));
        // The personal layout has no vehicle entry, so findViewById returns null.
        assertNull(menu.findViewById(R.id.imageView_vehicle));

        click(menu.findViewById(R.id.imageView_monitor));
        assertEquals(ZHMonitorActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        Object[][] pages = {{R.id.imageView_clause, "服务条款", DataKey.service_provision},
                {R.id.ivcase_inquiry, "案件查询", DataKey.case_inquiry}, {R.id.ivdata_query, "资料查询", DataKey.data_query},
                {R.id.ivhome_plan, "回家计划", DataKey.home_plan}, {R.id.ivinsurance_claim, "保险索赔", DataKey.insurance_claim},
                {R.id.ivpurchase_service, "购买服务", DataKey.purchase_service}, {R.id.ivcontact_us, "联系我们", DataKey.contact_us}};
        for (Object[] page : pages) {
            click(menu.findViewById((Integer) page[0]));
            Intent started = shadowOf(menu).getNextStartedActivity();
            // Every service entry opens ServiceClauseActivity with title and url extras, and the
            // URLs come from DataKey.
            assertEquals(ServiceClauseActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(page[1], started.getStringExtra("title"));
            assertEquals(page[2], started.getStringExtra("url"));
        }

        click(menu.findViewById(R.id.activity_menu_imageview_exit));
        // tv_exit in the personal layout finishes the menu without starting any other screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
        assertTrue(menu.isFinishing());
        assertNull(shadowOf(menu).getNextStartedActivity());

        // a server that ends the connection unanswered: the load failure shows and leads back to the login
        try (ServerSocket ends = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            ((TSApplication) app).objectUser.put("server", "127.0.0.1:" + ends.getLocalPort());
            // The menu is built after objectUser's server is set, so it connects to the local
            // listener.
            MenuActivity failed = Stand.open(new Intent(app, MenuActivity.class));
            // Accepting and closing at once ends the menu's connection with no reply.
            ends.accept().close();
            String message = failed.getString(R.string.rd_loadfail);
            // The check polls until a showing ProgressDialog carries the rd_loadfail message.
            Stand.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()
                    && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())));
            ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).forEach(Dialog::dismiss);
            // Dismissing the progress dialog and running posted work for 1 ms lets the menu start
            // the login screen.
            Stand.later(1);
            assertEquals(LoginActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void newerVersionOffersTheUpgradeAndInstallsTheDownload() throws Exception {
        login("粤B20005", "123456", false);
        MenuActivity menu = Stand.open(new Intent(app, MenuActivity.class));
        versionAnswered(menu);
        // Even after the check has its answer, no dialog shows before the 3000 ms step.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Stand.later(3000);
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(upgrade.isShowing());
        assertEquals(menu.getString(R.string.upgrade_select), shadowOf(upgrade).getMessage().toString());
        // The negative button stays visible for an optional update, so the user can decline.
        assertEquals(View.VISIBLE, upgrade.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download runs off the main thread, so the test polls until the install intent is
        // queued.
        Stand.until(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent install = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file", install.getData().getScheme());
        File apk = new File(install.getData().getPath());
        assertTrue(apk.getPath().endsWith("/com.ln.datangwulian/apk/datang-1.1.apk"));
        // An APK is a ZIP archive, so a complete download starts with the bytes "PK".
        assertEquals("PK", new String(Files.readAllBytes(apk.toPath()), 0, 2, "ISO-8859-1"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        // When the download ends, the progress dialog shows 100% and is closed.
        assertEquals(menu.getString(R.string.have_downloaded) + "100%",
                ((TextView) progress.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void equalOrOlderVersionShowsNothingAndAForcedUpdateHasNoCancel() throws Exception {
        login("粤B20005", "123456", false);
        for (String installed : new String[]{"1.1", "1.2"}) {
            // Each installed version gets a fresh menu, and with it a fresh check that is waited
            // on before the 3000 ms step.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = installed;
            versionAnswered(Stand.open(new Intent(app, MenuActivity.class)));
            Stand.later(3000);
            assertNull(installed, ShadowAlertDialog.getLatestAlertDialog());
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        MenuActivity menu = Stand.open(new Intent(app, MenuActivity.class));
        CheakVersionTools check = versionAnswered(menu);
        check.whetherUpdate = "1"; // the stand-in's version line is optional ("0")
        Stand.later(3000);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.upgrade_immediately), shadowOf(forced).getMessage().toString());
        // The forced update hides the negative button, so the upgrade cannot be declined.
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // an address that can't be downloaded leaves no progress up
        check.versionDownloadAddress = "datang-1.1.apk";
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Stand.later(10);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsShowTheVersionAndToggleTheAlarmSetting() throws Exception {
        login("粤B20005", "123456", false);
        SettingActivity settings = Stand.open(new Intent(app, SettingActivity.class));
        assertEquals(settings.getString(R.string.version) + "1.0",
                ((TextView) settings.findViewById(R.id.versonTextView)).getText().toString());
        ImageView box = settings.findViewById(R.id.activity_service_imageview_save);
        // The alarm box opens ticked. Each click flips the value FileTools stores, "1" then "0",
        // and swaps the checkbox drawable to match.
        assertEquals(Boolean.TRUE, box.getTag());
        click(box);
        assertEquals("1", FileTools.readWarn(app));
        assertEquals(R.drawable.ic_checkbox_0, shadowOf(box.getDrawable()).getCreatedFromResId());
        click(box);
        assertEquals("0", FileTools.readWarn(app));
        assertEquals(R.drawable.ic_checkbox_1, shadowOf(box.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void servicePageDialsTelLinksKeepsOthersAndGoesBackThenCloses() throws Exception {
        login("粤B20005", "123456", false);
        Intent intent = new Intent(app, ServiceClauseActivity.class).putExtra("title", "联系我们").putExtra("url", DataKey.contact_us);
        ServiceClauseActivity page = Stand.open(intent);
        assertEquals("联系我们", ((TextView) page.findViewById(R.id.activity_clouse_textview_title)).getText().toString());
        WebView web = page.findViewById(R.id.activity_clouse_webview);
        assertEquals(DataKey.contact_us, shadowOf(web).getLastLoadedUrl());

        // Returning true means the client handled the URL itself. A tel: link opens a VIEW intent,
        // and the page keeps its current URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008001234"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        assertEquals(DataKey.contact_us, shadowOf(web).getLastLoadedUrl());

        String link = DataKey.contact_us + "/map";
        // Any other link is loaded in the same WebView and starts no activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());

        // A key other than Back leaves the page open.
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(page.isFinishing()); // only back leaves
        shadowOf(web).pushEntryToHistory(DataKey.contact_us); // the page engine's history of the two pages
        shadowOf(web).pushEntryToHistory(link);
        // With two history entries, the first Back makes one goBack call and the page stays. The
        // second Back finishes the page.
        back(page);
        assertFalse(page.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        back(page);
        assertTrue(page.isFinishing());
    }

    /** Logs in through the login screen as a user does; the app then keeps the account's state. */
    private void login(String account, String password, boolean company) throws Exception {
        // Each login starts by calling Stand.server().
        Stand.server();
        Activity login = Stand.open(new Intent(app, LoginActivity.class));
        if (company) click(login.findViewById(R.id.fragment_login_check_RadioButton));
        ((EditText) login.findViewById(R.id.fragment_login_edittext_user)).setText(account);
        ((EditText) login.findViewById(R.id.fragment_login_edittext_pwd)).setText(password);
        click(login.findViewById(R.id.fragment_login_textview_login));
        // The login reply arrives asynchronously, so the test polls until the login screen
        // finishes before the services are bound.
        Stand.until(login::isFinishing);
        shadowOf(login).clearNextStartedActivities(); // its own next screen
        bindsAsAndroid(AlarmService.class);
        bindsAsAndroid(CarOnLineService.class);
    }

    /** Robolectric answers bindService with no binder; Android creates the service and hands on its onBind. */
    private void bindsAsAndroid(Class<? extends android.app.Service> type) {
        // The service is created, kept for teardown, and its own onBind result is registered, so a
        // bindService for this intent connects to a real binder.
        ServiceController<? extends android.app.Service> service = Robolectric.buildService(type).create();
        services.add(service);
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                service.get().onBind(intent));
    }

    /** The menu's version check once the :8301 line is read (its fields are set from it). */
    private static CheakVersionTools versionAnswered(MenuActivity menu) throws Exception {
        // cheakVersionTools is private to MenuActivity, so it is read by reflection.
        java.lang.reflect.Field field = MenuActivity.class.getDeclaredField("cheakVersionTools");
        field.setAccessible(true);
        CheakVersionTools check = (CheakVersionTools) field.get(menu);
        // versionDownloadAddress being set is taken as the sign that the version reply has been
        // read.
        Stand.until(() -> check.versionDownloadAddress != null);
        Thread.sleep(200); // the check's thread then compares and posts the dialog
        return check;
    }

    /** A tap, past the app's 500 ms click filter (it reads the wall clock). */
    private static void click(View view) throws InterruptedException {
        // The sleep is real time because the filter reads the wall clock. The null check names a
        // missing view before performClick.
        Thread.sleep(510);
        assertNotNull(view);
        view.performClick();
        // Stand.later(0) runs the work the click posted, so the checks that follow see its
        // effects.
        Stand.later(0);
    }

    private static void back(Activity activity) {
        // onKeyDown is called directly, which reaches the activity's own handler without going
        // through key dispatch.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
