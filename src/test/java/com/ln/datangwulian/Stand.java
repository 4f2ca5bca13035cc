package com.ln.datangwulian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galravio.data.DataKey;
import com.galravio.data.DataProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.TrackingServer;

/** Test helpers: the stand-in server for this JVM, the app's setting pointed at it, and waiting. */
public final class Stand {
    /** The stand-in server this JVM runs. */
    static TrackingServer running;

    private Stand() {
    }

    /**
     * Starts the stand-in server once per JVM, points the app's server setting at it, and installs the
     * manifest's content provider as Android does at the app's start (Robolectric leaves that out).
     */
    public static void server() {
        // Each test installs a new provider and leaves the last one's database open. Robolectric turns CloseGuard
        // on, so collecting that database reports a leak to the app's StrictMode policy, which ends the process;
        // on a device CloseGuard is off and the one provider lives as long as the process.
        dalvik.system.CloseGuard.setEnabled(false);
        Robolectric.setupContentProvider(DataProvider.class, RuntimeEnvironment.getApplication().getPackageName());
        synchronized (System.class) {
            if (System.getProperty("standin.started") == null) {
                try {
                    running = TrackingServer.start(Paths.get("stubs/server/data.json"));
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
                System.setProperty("standin.started", "1");
            }
        }
        DataKey.address = "127.0.0.1:2001";
    }

    /** Runs the main looper until the condition holds, as the network threads answer. */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the main looper's clock on. */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Starts, resumes and shows the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(type, intent);
            return c.setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that the given one started last, opened. */
    public static <T extends Activity> T next(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null) throw new AssertionError("nothing started by " + from);
        return open(started);
    }

    /** The texts of the visible TextViews under the view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            CharSequence h = ((TextView) view).getHint();
            if (t.length() > 0) out.append(t).append('\n');
            else if (h != null && h.length() > 0) out.append('[').append(h).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    public static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }
}
