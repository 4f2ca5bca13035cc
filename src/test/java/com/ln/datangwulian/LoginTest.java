/*
 * Drives the launch activity, login screen, settings page, web pages and welcome guide through
 * Robolectric with native graphics, so drawables paint real pixels that the banner check can
 * sample. Before every test, setUp calls Stand.server() and clears three static bind flags, so the
 * splash does not depend on which test ran before. Most tests reach the login screen through
 * start() and click through tap(), which sleeps past the app's click filter. Replies from the
 * server are awaited by polling with Stand.until. Timed behaviour is checked by stepping
 * Stand.later to just short of each deadline and then past it. One test stops the shared server
 * and restarts it in a finally block, so the tests after it still have a server.
 */
package com.ln.datangwulian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.activity.menu.zh.ZHMonitorActivity;
import com.caldatix.activity.VehiclesActivity;
import com.caldatix.activity.WebActivity;
import com.caldatix.util.BaseTool;
import com.galravio.activity.HomeActivity;
import com.galravio.activity.LoginActivity;
import com.galravio.activity.WelcomeActivity;
import com.galravio.socket.SocketTCP;
import com.galravio.data.DataKey;
import com.galravio.data.DataProvider;
import com.galravio.data.QueryData;
import com.jieli.camera168.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * The start, login, settings, web pages and the first-run guide, from the app's start against the
 * stand-in server, on a Chinese device (the app reads Locale.getDefault(), which the qualifier sets).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh")
public class LoginTest {

    @Before
    public void setUp() {
        Stand.server();
        // Static state an earlier test of this JVM may have left: no screen of a logged-in session is open.
        VehiclesActivity.isBindAlarmService = false;
        ZHMonitorActivity.isBindConpanyService = false;
        ZHMonitorActivity.isBindPersonalService = false;
    }

    @Test
    public void splashAsksForStorageAndOpensLoginThreeSecondsAfterItIsShown() {
        ActivityController<HomeActivity> splash = Robolectric.buildActivity(HomeActivity.class, Stand.launcher()).setup();
        ShadowActivity shadow = shadowOf(splash.get());
        // The request code is only compared as a number, and the permission array must match in
        // order, with write storage before read storage.
        assertEquals(176, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadow.getLastRequestedPermission().requestedPermissions);
        // leaving the splash cancels the pending start; coming back waits the full 3 s again
        Stand.later(2000);
        // The pause falls 2000 ms into the 3000 ms delay, and the screen stays paused for another
        // 3000 ms, so the original deadline passes while the screen is paused.
        splash.pause();
        Stand.later(3000);
        splash.resume();
        // 2900 ms after resume is just short of a restarted 3000 ms delay. The 100 ms step below
        // crosses it, which shows the count starts again at resume and not at creation.
        Stand.later(2900);
        // started() drains the application's queue of started intents, so the later check sees
        // only launches made after this point.
        assertFalse(started().contains(LoginActivity.class.getName()));
        assertFalse(splash.get().isFinishing());
        Stand.later(100);
        assertTrue(started().contains(LoginActivity.class.getName()));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void splashClosesAtOnceWhenTheAppsServicesAreBound() {
        // Only one of the three flags cleared in setUp is turned on, and that alone makes the
        // splash finish during setup.
        ZHMonitorActivity.isBindPersonalService = true;
        Activity splash = Stand.open(Stand.launcher());
        assertTrue(splash.isFinishing());
        // Waiting out the full splash delay shows that no start of the login screen was left
        // scheduled after the early finish.
        Stand.later(3000);
        assertFalse(started().contains(LoginActivity.class.getName()));
    }

    @Test
    public void loginScreenShowsTheBannerOpensSettingsAgreementAndRecorder() throws Exception {
        LoginActivity login = start();
        // the three advert images come from the server (solid blue, green and orange pictures)
        ViewPager banner = login.findViewById(R.id.activity_login_viewpager);
        List<ImageView> adverts = new ArrayList<>();
        for (int i = 0; i < banner.getChildCount(); i++) {
            adverts.add(banner.getChildAt(i).findViewById(R.id.fragment_advert_imageview));
        }
        assertEquals(3, adverts.size());
        // The adverts load in the background, so the drawables are polled until all three are set.
        // Asserting straight after start would see null drawables.
        Stand.until(() -> adverts.stream().allMatch(v -> v.getDrawable() != null));
        List<Integer> colors = new ArrayList<>();
        // centre() renders each drawable and reads one pixel, which only gives real colours
        // because of the NATIVE graphics mode.
        for (ImageView advert : adverts) colors.add(centre(advert.getDrawable()));
        // Each expected colour may appear on any page, within the per-channel tolerance of near(),
        // because the order of pages is not asserted.
        for (int expected : new int[]{0x1E88E5, 0x43A047, 0xFB8C00}) {
            assertTrue("banner colours " + colors, colors.stream().anyMatch(c -> near(c, expected)));
        }

        // the banner moves on every 3 s, round the three pages, and its dot follows
        ImageView[] dots = {login.findViewById(R.id.activity_login_imageview_pointer1),
                login.findViewById(R.id.activity_login_imageview_pointer2),
                login.findViewById(R.id.activity_login_imageview_pointer3)};
        int first = banner.getCurrentItem();
        // Steps in 10 ms slices, for up to 3000 ms, until the first turn, so the loop below starts
        // exactly on a turn and not partway through a period.
        for (int waited = 0; waited < 3000 && banner.getCurrentItem() == first; waited += 10) Stand.later(10);
        for (int step = 0; step < 3; step++) {
            int page = banner.getCurrentItem();
            // 2990 ms after a turn the page must not have moved, and the following 10 ms must move
            // it, which pins the period at 3000 ms. From page 2 the next page is (2 + 1) % 3 = 0,
            // so three steps include the wrap back to the first page.
            Stand.later(2990);
            assertEquals(page, banner.getCurrentItem());
            Stand.later(10);
            int next = (page + 1) % 3;
            assertEquals(next, banner.getCurrentItem());
            // Only the dot for the new page is selected; the other two are cleared.
            for (int d = 0; d < 3; d++) assertEquals(d == next, dots[d].isSelected());
        }

        // settings icon -> settings page; back icon and the Back key return; Back on the login page only hides the app
        ViewPager pages = login.findViewById(R.id.activity_login_fixedpager);
        View setting = login.findViewById(R.id.activity_login_imageview_setting);
        View back = login.findViewById(R.id.activity_login_imageview_back);
        // tap() is used for controls behind the click filter. Without its sleep, a second click
        // within 500 ms would be dropped.
        tap(setting);
        assertEquals(1, pages.getCurrentItem());
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.INVISIBLE, setting.getVisibility());
        tap(back);
        assertEquals(0, pages.getCurrentItem());
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, setting.getVisibility());
        tap(setting);
        // With the settings page open, the first Back only returns to page 0. The second Back, on
        // page 0, moves the task to the back, and the activity does not finish.
        pressBack(login);
        assertEquals(0, pages.getCurrentItem());
        assertFalse(shadowOf(login).isTaskMovedToBack());
        pressBack(login);
        assertTrue(shadowOf(login).isTaskMovedToBack());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.activity_login_textview_agreement).performClick();
        // getNextStartedActivity removes the intent from the queue, so the recorder click below is
        // checked against its own launch.
        Intent agreement = shadowOf(login).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("《服务协议》", agreement.getStringExtra("name"));
        assertEquals("https://service-terms.example/service", agreement.getStringExtra("address"));

        login.findViewById(R.id.activity_login_layout_recorder).performClick();
        assertTrue(Stand.next(login) instanceof MainActivity);
    }

    @Test
    public void settingsTakeOnlyIpPortRecoverTheDefaultAndTheNextLoginGoesToTheSavedAddress() throws Exception {
        LoginActivity login = start();
        tap(login.findViewById(R.id.activity_login_imageview_setting));
        EditText server = login.findViewById(R.id.fragment_setting_edittext_server);
        TextView save = login.findViewById(R.id.fragment_setting_textview_save);
        // Each rejected entry lacks something save requires: a port, a non-empty port, octets
        // within 0 to 255, a numeric host, four octets, or a port within range.
        for (String bad : new String[]{"", "127.0.0.1", "127.0.0.1:", "256.0.0.1:2001", "localhost:2001", "1.2.3:2001", "1.2.3.4:123456"}) {
            server.setText(bad);
            assertFalse(bad, save.isEnabled());
        }
        server.setText("10.0.0.1:2001");
        assertTrue(save.isEnabled());
        // Recover puts back DataKey.server, whatever was typed before.
        login.findViewById(R.id.fragment_setting_layout_recover).performClick();
        assertEquals(DataKey.server, server.getText().toString());

        // A local listener on a free port receives the login's connection. A backlog of 1 is
        // enough because only one client is expected.
        try (ServerSocket other = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setText("127.0.0.1:" + other.getLocalPort());
            save.performClick();
            // Saving returns the fixed pager to the login page, index 0.
            assertEquals(0, ((ViewPager) login.findViewById(R.id.activity_login_fixedpager)).getCurrentItem());
            fill(login, "datang", "dt123456");
            tap(login.findViewById(R.id.fragment_login_textview_login));
            // accept() is bounded at 5 s, so a login that goes elsewhere fails with a socket
            // timeout instead of hanging. A connection arriving here shows the login used the
            // saved address rather than the default.
            other.setSoTimeout(5000);
            try (Socket client = other.accept()) {
                assertEquals(InetAddress.getByName("127.0.0.1"), client.getInetAddress());
            }
        }
    }

    @Test
    public void companyLoginOpensTheVehiclesSavesTheAccountRegistersPushAndComesBackNextStart() throws Exception {
        // These static JPushInterface fields are read after the login, and clearing them first
        // means the checks reflect only this test's login.
        JPushInterface.alias = null;
        JPushInterface.initialized = false;
        LoginActivity login = start();
        TextView button = login.findViewById(R.id.fragment_login_textview_login);
        RadioButton company = login.findViewById(R.id.fragment_login_check_RadioButton);
        // A fresh screen starts on the personal label. One click on the radio switches it to the
        // company label and checks it.
        assertEquals(login.getString(R.string.btn_login_proson), button.getText().toString());
        company.performClick();
        assertEquals(login.getString(R.string.btn_login), button.getText().toString());
        assertTrue(company.isChecked());
        fill(login, "datang", "dt123456");
        tap(button);
        // The login reply arrives asynchronously, so the test polls until the screen finishes
        // before reading the next started activity.
        Stand.until(login::isFinishing);
        assertEquals(VehiclesActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // pushWarn answered OK for user 1001, then the JPush alias is set and push resumed
        Stand.until(() -> JPushInterface.initialized);
        // The alias must equal the value BaseTool.getMacSpecical gives for this device, and push
        // must not be left stopped.
        assertEquals(new BaseTool().getMacSpecical(login), JPushInterface.alias);
        assertFalse(JPushInterface.stopped);

        // The company login is stored under the key user, with Type "1", the ID from the server's
        // reply, and the address it used.
        JSONObject saved = new JSONObject(new QueryData(login).select("user"));
        assertEquals("datang", saved.getString("account"));
        assertEquals("dt123456", saved.getString("pwd"));
        assertEquals("1", saved.getString("Type"));
        assertEquals("1001", saved.getString("ID"));
        assertEquals("127.0.0.1:2001", saved.getString("server"));

        // the next start is a new process: its banner already asks the saved server
        DataKey.address = DataKey.server;
        LoginActivity again = start();
        ViewPager banner = again.findViewById(R.id.activity_login_viewpager);
        // Waiting for the first advert shows that the new screen's banner loaded from the saved
        // address before the fields are read.
        Stand.until(() -> ((ImageView) banner.getChildAt(0).findViewById(R.id.fragment_advert_imageview)).getDrawable() != null);
        assertEquals("datang", ((EditText) again.findViewById(R.id.fragment_login_edittext_user)).getText().toString());
        assertEquals("dt123456", ((EditText) again.findViewById(R.id.fragment_login_edittext_pwd)).getText().toString());
        assertEquals(again.getString(R.string.btn_login), ((TextView) again.findViewById(R.id.fragment_login_textview_login)).getText().toString());
        // The saved company account brings the screen back in company mode, with the radio checked
        // and the company label.
        assertTrue(((RadioButton) again.findViewById(R.id.fragment_login_check_RadioButton)).isChecked());
    }

    @Test
    public void personalLoginOpensTheMonitorAndKeepsNoPasswordThatIsNotRemembered() throws Exception {
        LoginActivity login = start();
        fill(login, "粤B20005", "123456");
        // The remember box is ticked once both fields have text (see the clear-icons test), so
        // this single click unticks it.
        login.findViewById(R.id.fragment_login_layout_save).performClick();
        tap(login.findViewById(R.id.fragment_login_textview_login));
        Stand.until(login::isFinishing);
        assertEquals(ZHMonitorActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        JSONObject saved = new JSONObject(new QueryData(login).select("customer"));
        assertEquals("粤B20005", saved.getString("account"));
        // With remember unticked, the personal row under customer keeps the account but an empty
        // password and state false. No user row exists because no company login happened.
        assertEquals("", saved.getString("pwd"));
        assertFalse(saved.getBoolean("state"));
        assertEquals("2", saved.getString("Type"));
        assertNull(new QueryData(login).select("user"));
    }

    @Test
    public void theSwitchChangesTheLoginTypeAndLoadsThatTypesSavedAccount() throws Exception {
        // Both rows are written before the screen is created, because the login screen reads them
        // when it starts.
        QueryData data = new QueryData(RuntimeEnvironment.getApplication());
        data.update("user", "datang", "{\"account\":\"datang\",\"pwd\":\"dt123456\",\"state\":true,\"Type\":\"1\",\"server\":\"127.0.0.1:2001\"}");
        data.update("customer", "粤B20005", "{\"account\":\"粤B20005\",\"pwd\":\"123456\",\"state\":true,\"Type\":\"2\",\"server\":\"127.0.0.1:2001\"}");
        LoginActivity login = start();
        EditText account = login.findViewById(R.id.fragment_login_edittext_user);
        EditText pwd = login.findViewById(R.id.fragment_login_edittext_pwd);
        TextView button = login.findViewById(R.id.fragment_login_textview_login);
        RadioButton company = login.findViewById(R.id.fragment_login_check_RadioButton);
        assertEquals("datang", account.getText().toString());
        // With both types saved, the screen opens in company mode with the company account.
        assertEquals(login.getString(R.string.btn_login), button.getText().toString());
        company.performClick();
        // The radio acts as a toggle. Each click flips the mode and loads that mode's saved
        // account and password into the fields.
        assertFalse(company.isChecked());
        assertEquals(login.getString(R.string.btn_login_proson), button.getText().toString());
        assertEquals("粤B20005", account.getText().toString());
        assertEquals("123456", pwd.getText().toString());
        company.performClick();
        assertTrue(company.isChecked());
        assertEquals("datang", account.getText().toString());
        assertEquals("dt123456", pwd.getText().toString());
    }

    @Test
    public void clearIconsRememberBoxAndLoginButtonFollowTheFields() {
        LoginActivity login = start();
        EditText account = login.findViewById(R.id.fragment_login_edittext_user);
        EditText pwd = login.findViewById(R.id.fragment_login_edittext_pwd);
        View clearAccount = login.findViewById(R.id.fragment_login_imgview_clean_user);
        View clearPwd = login.findViewById(R.id.fragment_login_imgview_clean_pwd);
        View remember = login.findViewById(R.id.fragment_login_layout_save);
        ImageView box = login.findViewById(R.id.fragment_login_imageview_save);
        View button = login.findViewById(R.id.fragment_login_textview_login);
        // Both fields are empty, so the login button starts disabled.
        assertFalse(button.isEnabled());

        account.requestFocus();
        account.setText("datang");
        assertEquals(View.VISIBLE, clearAccount.getVisibility());
        // An account alone enables neither the login button nor the remember box.
        assertFalse(button.isEnabled());
        assertFalse(remember.isEnabled());
        pwd.requestFocus();
        // The clear icon follows focus: it hides when its field loses focus, even though the text
        // stays.
        assertEquals(View.INVISIBLE, clearAccount.getVisibility());
        pwd.setText("x");
        assertEquals(View.VISIBLE, clearPwd.getVisibility());
        assertTrue(button.isEnabled());
        assertTrue(remember.isEnabled());
        // The remember box reports ticked (tag true) as soon as both fields have text, and each
        // click flips the tag.
        assertEquals(true, box.getTag());
        remember.performClick();
        assertEquals(false, box.getTag());
        remember.performClick();
        assertEquals(true, box.getTag());

        // Clearing the password empties only that field. It also disables the button and unticks
        // the remember box.
        clearPwd.performClick();
        assertEquals("", pwd.getText().toString());
        assertEquals("datang", account.getText().toString());
        assertEquals(View.INVISIBLE, clearPwd.getVisibility());
        assertFalse(button.isEnabled());
        assertEquals(false, box.getTag());
        pwd.setText("x");
        account.requestFocus();
        // With the account focused its clear icon shows, and clearing the account empties the
        // password as well.
        clearAccount.performClick();
        assertEquals("", account.getText().toString());
        assertEquals("", pwd.getText().toString());
        assertEquals(View.INVISIBLE, clearAccount.getVisibility());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndAnUnreachableServerTheTimeout() throws Exception {
        LoginActivity login = start();
        fill(login, "粤B20005", "wrong");
        tap(login.findViewById(R.id.fragment_login_textview_login));
        // The screen polls until the server's error text is the latest toast. The screen stays
        // open and the button is enabled again for a retry.
        Stand.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.fragment_login_textview_login).isEnabled());

        int closed;
        // The listener is opened and closed straight away, which leaves a local port with nothing
        // listening, so a connection to it is refused.
        try (ServerSocket port = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = port.getLocalPort();
        }
        tap(login.findViewById(R.id.activity_login_imageview_setting));
        ((EditText) login.findViewById(R.id.fragment_setting_edittext_server)).setText("127.0.0.1:" + closed);
        login.findViewById(R.id.fragment_setting_textview_save).performClick();
        ((EditText) login.findViewById(R.id.fragment_login_edittext_pwd)).setText("123456");
        tap(login.findViewById(R.id.fragment_login_textview_login));
        Stand.until(() -> "网络超时".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(started().contains(ZHMonitorActivity.class.getName()));

        // a server that takes the connection and never answers: after 10 s the timeout shows and the loading closes
        ShadowToast.reset();
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            tap(login.findViewById(R.id.activity_login_imageview_setting));
            ((EditText) login.findViewById(R.id.fragment_setting_edittext_server)).setText("127.0.0.1:" + silent.getLocalPort());
            login.findViewById(R.id.fragment_setting_textview_save).performClick();
            tap(login.findViewById(R.id.fragment_login_textview_login));
            // The listener takes the connection but never writes to it, so the login waits for a
            // reply that never comes.
            silent.setSoTimeout(5000);
            try (Socket client = silent.accept()) {
                // The latest popup window is the loading indicator the login opened.
                PopupWindow loading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                // At 9900 ms the loading is still up. The next 100 ms reaches 10 000 ms, and the
                // toast and the close must both have happened.
                Stand.later(9900);
                assertTrue(loading.isShowing());
                Stand.later(100);
                assertEquals("网络超时", ShadowToast.getTextOfLatestToast());
                assertFalse(loading.isShowing());
            }
        }
    }

    @Test
    public void aFailedLoginsConnectionIsClosedSoItsEndCannotReachTheLoginScreenOnceItIsGone() throws Exception {
        Activity splash = Stand.open(Stand.launcher());
        Stand.later(3000);
        // The screen is built from the splash's intent with a controller, so the test can drive it
        // through destroy.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().visible();
        fill(screen.get(), "粤B20005", "wrong");
        tap(screen.get().findViewById(R.id.fragment_login_textview_login));
        Stand.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ViewPager banner = screen.get().findViewById(R.id.activity_login_viewpager);
        // Destroying the screen must also stop the banner's timer. 6000 ms covers two 3000 ms
        // turns, and the page must not change.
        screen.pause().stop().destroy();
        int page = banner.getCurrentItem();
        Stand.later(6000); // the banner's 3 s turns end with the screen
        assertEquals(page, banner.getCurrentItem());
        // the server ends its connections (as it does after its idle time), then starts afresh for the other tests
        Stand.running.stop();
        try {
            // The real 500 ms sleep gives the server's closing time to reach the client thread.
            // Stand.later(100) then runs whatever that posted, with the login screen already
            // destroyed.
            Thread.sleep(500);
            Stand.later(100);
        } finally {
            // This sits in finally so the server restart runs even if the wait above throws.
            System.clearProperty("standin.started");
            Stand.server();
        }
    }

    @Test
    public void forgotPasswordAndRegisterOpenTheirWebPages() {
        LoginActivity login = start();
        RadioButton company = login.findViewById(R.id.fragment_login_check_RadioButton);
        // Two clicks switch to the company login and back to personal.
        company.performClick();
        company.performClick();
        // back on the personal login the register link is offered again
        assertEquals(View.VISIBLE, login.findViewById(R.id.fragment_login_layout_regist).getVisibility());

        // The forgot-password link opens WebActivity, whose title and loaded URL are checked.
        login.findViewById(R.id.fragment_login_textview_getpwd).performClick();
        WebActivity web = Stand.next(login);
        assertEquals("找回密码", ((TextView) web.findViewById(R.id.activity_v2_web_vehicles_textview_title)).getText().toString());
        WebView page = web.findViewById(R.id.activity_v2_web_webview);
        assertEquals("http://portal.example/q/hp2yxn", shadowOf(page).getLastLoadedUrl());
        ProgressBar progress = web.findViewById(R.id.activity_v2_web_seekbar);
        // The chrome client's progress callback is called directly. At 40 the bar shows the value,
        // and at 100 it is set to GONE.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, progress.getVisibility());
        // The page's back icon finishes the web activity.
        web.findViewById(R.id.activity_v2_web_imageview_back).performClick();
        assertTrue(web.isFinishing());

        login.findViewById(R.id.fragment_login_textview_regist).performClick();
        // The forgot-password intent was already taken, so the next activity here is the register
        // page.
        web = Stand.next(login);
        assertEquals("注册账号", ((TextView) web.findViewById(R.id.activity_v2_web_vehicles_textview_title)).getText().toString());
        assertEquals("http://portal.example/web/formview/5836623b0cf2c1d1f7aa0b23?ex=BDS",
                shadowOf((WebView) web.findViewById(R.id.activity_v2_web_webview)).getLastLoadedUrl());
    }

    @Test
    public void welcomeGuideShowsTheButtonOnTheLastPageWhichOpensLogin() {
        WelcomeActivity welcome = Stand.open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        ViewPager pager = welcome.findViewById(R.id.viewpager);
        View button = welcome.findViewById(R.id.welcome_guide_btn);
        // The guide has three pages, and its button is hidden on pages 0 and 1 and shown only on
        // the last page, index 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, button.getVisibility());
        pager.setCurrentItem(1, false);
        assertEquals(View.GONE, button.getVisibility());
        pager.setCurrentItem(2, false);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login intent carries the boolean extra Activity set to true, and the guide finishes
        // behind it.
        assertTrue(next.getBooleanExtra("Activity", false));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void aConnectionClosedByItsUserConnectsAgainOnTheNextSend() {
        Stand.server();
        // A copy-on-write list is used because the socket's callback adds codes on its own thread
        // while Stand.until reads the list.
        List<Integer> results = new java.util.concurrent.CopyOnWriteArrayList<>();
        SocketTCP socket = new SocketTCP(DataKey.address, (code, data) -> results.add(code));
        // The test waits for code 0, which it takes as a made connection.
        Stand.until(() -> results.contains(0));
        socket.close();
        // A one-byte send after close() has to connect again. A second 0, seen when the first and
        // last index of 0 differ, shows it did.
        socket.sendMsg(new byte[]{0x28});
        Stand.until(() -> results.indexOf(0) != results.lastIndexOf(0));
        socket.close();
    }

    @Test
    public void theAccountStoreReadsAndDeletesOneRowByItsId() {
        Stand.server();
        ContentValues row = new ContentValues();
        row.put("type", "probe");
        row.put("json", "{}");
        ContentResolver store = RuntimeEnvironment.getApplication().getContentResolver();
        // insert returns the row's own Uri. A query on that Uri with the type filter must find
        // exactly one row, and a delete by Uri must report one row.
        Uri saved = store.insert(DataProvider.uri, row);
        try (Cursor one = store.query(saved, null, "type = ?", new String[]{"probe"}, null)) {
            assertEquals(1, one.getCount());
        }
        assertEquals(1, store.delete(saved, null, null));
    }

    /** The app's start: the launcher's splash, and 3 s later the login screen it opens. */
    private static LoginActivity start() {
        Activity splash = Stand.open(Stand.launcher());
        // 3000 ms is the splash delay checked in the first test, after which the splash has
        // started the login screen.
        Stand.later(3000);
        return Stand.next(splash);
    }

    /** The class names of the activities started since the last look (the permission requests give their action). */
    private static List<String> started() {
        List<String> names = new ArrayList<>();
        // Each call empties the application's queue of started intents, so the next call returns
        // only newer launches.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        return names;
    }

    private static void fill(Activity login, String account, String pwd) {
        ((EditText) login.findViewById(R.id.fragment_login_edittext_user)).setText(account);
        ((EditText) login.findViewById(R.id.fragment_login_edittext_pwd)).setText(pwd);
    }

    /** A click on a view behind the app's 500 ms click filter (which reads the wall clock). */
    private static void tap(View view) throws InterruptedException {
        // 510 ms is just over the 500 ms filter. Because the filter reads real time, each tap
        // costs half a second of wall clock.
        Thread.sleep(510);
        view.performClick();
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static int centre(Drawable drawable) {
        // The drawable is drawn into an 8 by 8 bitmap and the centre pixel is read. The mask drops
        // alpha, leaving 0xRRGGBB to compare with the expected values.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 8, 8);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 4) & 0xFFFFFF;
    }

    private static boolean near(int color, int expected) {
        // Every channel must differ by less than 16. For example, 0x1D89E4 is near 0x1E88E5, since
        // each channel differs by 1, while a channel off by 16 fails.
        return Math.abs(Color.red(color) - Color.red(expected)) < 16 && Math.abs(Color.green(color) - Color.green(expected)) < 16
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 16;
    }
}
