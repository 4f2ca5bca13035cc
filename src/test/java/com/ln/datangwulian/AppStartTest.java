/*
 * Runs the launcher intent under Robolectric and follows the screens it starts, advancing
 * scheduled time with Stand.later so the splash's delayed switch happens, then checks the login
 * screen's widgets and renders its decor view into a bitmap.
 */
package com.ln.datangwulian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galravio.activity.HomeActivity;
import com.galravio.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, as Android does it: the application, the manifest's launcher (the splash), and after
 * 3 s the login screen. Prints what the screen shows and writes target/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        Stand.server();
        Activity splash = Stand.open(Stand.launcher());
        assertTrue(splash instanceof HomeActivity);
        // After 3000 ms of scheduler time the splash must already be finishing, having started the
        // next screen.
        Stand.later(3000);
        assertTrue(splash.isFinishing());
        Activity login = Stand.next(splash);
        assertTrue(login instanceof LoginActivity);
        Stand.later(500);

        View root = login.getWindow().getDecorView();
        String shown = Stand.texts(root);
        System.out.println("The login screen shows:\n" + shown);
        // Each of these views must be visible: the pager and its three page pointers, the user and
        // password fields, the mode radio button, the login button and the settings icon. A view
        // that is missing makes findViewById return null, and the test fails there.
        for (int id : new int[]{R.id.activity_login_viewpager, R.id.activity_login_imageview_pointer1,
                R.id.activity_login_imageview_pointer2, R.id.activity_login_imageview_pointer3,
                R.id.fragment_login_edittext_user, R.id.fragment_login_edittext_pwd,
                R.id.fragment_login_check_RadioButton, R.id.fragment_login_textview_login,
                R.id.activity_login_imageview_setting}) {
            assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
        }
        assertTrue(shown.contains(login.getString(R.string.btn_login_proson)));

        // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode makes draw
        // render real pixels, so the PNG shows the screen.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // FileOutputStream fails if no target directory exists under the working directory; PNG
        // compression ignores the quality of 100.
        try (FileOutputStream png = new FileOutputStream("target/login.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
