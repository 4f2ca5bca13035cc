package com.caldatix.data;

import android.content.Context;

import com.caldatix.util.BaseTool;
import com.caldatix.util.LogSwitch;

/**
 * Version code and device information for the crash log and mails.
 */
public class UtilsBase {
    private final String TAG = getClass().getSimpleName();

    /** 代码版本(versionCode), 获取失败时为0 */
    public int getVertionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            LogSwitch.e(TAG, "getVertionCode", e);
        }
        return 0;
    }

    /** 本机信息: 日期、包名、版本、品牌、型号、屏幕、Mac地址、系统版本 */
    public String getLocalInfo(Context context) {
        return new BaseTool().getHardwareInfo(context, true);
    }
}
