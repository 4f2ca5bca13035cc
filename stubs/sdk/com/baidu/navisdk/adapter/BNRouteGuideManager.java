// Stand-in for the Baidu navi SDK's BNRouteGuideManager. Guidance is drawn and spoken by the navi
// engine; here the guidance view is a TextView built in code, the end node is kept, and a back press
// ends guidance through the listener on the main thread.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class BNRouteGuideManager {

    private static final BNRouteGuideManager INSTANCE = new BNRouteGuideManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    public OnNavigationListener listener;
    public BNRoutePlanNode endNode;
    public boolean customizedLayerShown;

    public static BNRouteGuideManager getInstance() {
        return INSTANCE;
    }

    public View onCreate(Activity activity, OnNavigationListener listener) {
        this.listener = listener;
        TextView view = new TextView(activity);
        view.setText("Turn-by-turn guidance is not part of this build.");
        return view;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        listener = null;
    }

    public void onBackPressed(boolean isLandscape) {
        final OnNavigationListener ending = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ending != null) {
                    ending.onNaviGuideEnd();
                }
            }
        });
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void showCustomizedLayer(boolean show) {
        customizedLayerShown = show;
    }

    public boolean resetEndNodeInNavi(BNRoutePlanNode node) {
        endNode = node;
        return true;
    }

    public interface OnNavigationListener {
        void onNaviGuideEnd();

        void notifyOtherAction(int actionType, int arg1, int arg2, Object obj);
    }
}
