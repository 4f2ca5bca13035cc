// Stand-in for the Baidu map SDK's initializer. The real one checks the app key with Baidu's
// server; there is nothing to set up here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
