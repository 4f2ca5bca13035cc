// Stand-in for the Baidu navi SDK's BaiduNaviManager. Planning a route is the navi engine's work: it
// keeps the nodes it is given and, on the main thread, tells the listener the route is ready to
// guide (a start and an end given) or that planning failed.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduNaviManager {

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    public List<BNRoutePlanNode> routeNodes;

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
            boolean isGPSNav, final RoutePlanListener listener) {
        routeNodes = new ArrayList<BNRoutePlanNode>(nodes);
        final boolean planned = routeNodes.size() >= 2;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (planned) {
                    listener.onJumpToNavigator();
                } else {
                    listener.onRoutePlanFailed();
                }
            }
        });
        return true;
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }
}
