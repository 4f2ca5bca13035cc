// Stand-in for the Amap navi SDK's AmapNaviPage. The route page (planning, map, guidance) is the
// navi engine's and the device's work: it keeps the params it is given and, on the main thread,
// tells the callback that one route was planned, navigation started and the page was left.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AmapNaviPage {

    private static final AmapNaviPage INSTANCE = new AmapNaviPage();
    private static final int NAVI_GPS = 1;
    private static final int PAGE_NAVI = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    public AmapNaviParams params;

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, final INaviInfoCallback callback) {
        this.params = params;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCalculateRouteSuccess(new int[] {0});
                callback.onStartNavi(NAVI_GPS);
                callback.onExitPage(PAGE_NAVI);
            }
        });
    }
}
