// Stand-in for the JPush client. Delivering pushes is JPush's server's work; this keeps the push
// state in static fields (initialized, stopped, debug mode, alias) and answers setAlias with
// success (0) on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

    public static boolean debugMode;
    public static boolean initialized;
    public static boolean stopped;
    public static String alias;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    /** Session statistics only: the push state does not change. */
    public static void onPause(Context context) {
    }

    public static boolean getConnectionState(Context context) {
        return initialized && !stopped;
    }

    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        alias = newAlias;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, newAlias, null);
            }
        });
    }
}
