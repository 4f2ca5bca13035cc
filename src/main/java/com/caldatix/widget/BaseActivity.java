/*
 * Abstract base activity that keeps the screen on, logs each lifecycle step and registers itself
 * with ActivityManage from onCreate until onDestroy. Subclasses call setContentView(int), which
 * scales the content tree through ParamsKiller, binds ButterKnife fields and then runs initWidget
 * followed by initData. A WindowLoading and a WindowInvalid are created on first use, shared by
 * the show and dismiss helpers, and closed in onDestroy. The Preferences and EventBus helpers are
 * thin delegates, and the Preferences ones need onCreate to have run first.
 */
package com.caldatix.widget;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.ButterKnife;

import com.caldatix.data.Preferences;
import com.caldatix.util.ActivityManage;
import com.caldatix.util.LogSwitch;
import com.caldatix.util.ParamsKiller;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends FragmentActivity {
    private final String TAG = getClass().getSimpleName();

    private WindowLoading windowLoading;
    private WindowInvalid windowInvalid;
    private Preferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 防止锁屏
        LogSwitch.i(TAG, "onCreate");
        // On API 19 and later both system bars become translucent, so content lays out beneath
        // them; older versions keep opaque bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 设置状态栏透明度
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// 设置导航栏透明度
        }
        super.onCreate(savedInstanceState);
        // Must run before any setValuesByKey or getValuesByKey call, because those helpers use
        // this field without a null check.
        preferences = Preferences.getInstance(this);
        ActivityManage.addActivity(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * 需要API版本大于等于23，否则不改变
     * 改变状态栏文字的颜色
     *
     * @param isWhite true的话文字是白色，false的话文字是黑色。
     */
    public void setSystemBarTxtWhite(boolean isWhite) {
        // Below API 23 nothing changes. setSystemUiVisibility replaces the earlier flags rather
        // than adding to them, and only the added SYSTEM_UI_FLAG_LIGHT_STATUS_BAR turns the status
        // bar icons dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isWhite) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    protected void onStart() {
        LogSwitch.v(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        LogSwitch.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        LogSwitch.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        LogSwitch.v(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onStop() {
        LogSwitch.v(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogSwitch.i(TAG, "onDestroy");
        super.onDestroy();
        // The loading window is dismissed whenever it exists, but the invalid window only when it
        // is showing, so no popup stays attached to the destroyed activity.
        ActivityManage.removeActivity(this);
        if (windowLoading != null)
            windowLoading.dismiss();
        if (windowInvalid != null && windowInvalid.isShowing())
            windowInvalid.dismiss();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Views are resized before ButterKnife.bind, so bound fields point at views that are
        // already scaled; initWidget always runs before initData. Only this int overload triggers
        // these steps.
        ParamsKiller killer = new ParamsKiller();
        killer.setParams(this, ParamsKiller.SCALE_WIDTH);
        killer.setViewsSize(getWindow().getDecorView().findViewById(android.R.id.content));
        ButterKnife.bind(this);
        initWidget();
        initData();
    }

    protected abstract void initWidget();

    protected abstract void initData();

    public void showInvalid(String msg) {
        if (windowInvalid == null)
            windowInvalid = new WindowInvalid(this);
        if (!windowInvalid.isShowing())
            windowInvalid.show(msg);
    }

    public void showLoading(String text, boolean isAutoClose) {
        if (windowLoading == null)
            windowLoading = new WindowLoading(this);
        if (!isAutoClose)
            windowLoading.show(text);
        else
            windowLoading.showAndDismiss(text);
    }

    public PopupWindow getPopwindow() {
        if (windowLoading == null)
            windowLoading = new WindowLoading(this);
        return windowLoading;
    }

    public void dismissLoading() {
        if (windowLoading != null) {
            windowLoading.dismiss();
        }
    }

    /**
     * Besides answering whether the loading window is visible, this dismisses it when it is, so a
     * true result also closes the window.
     */
    public boolean isLoadingShowing() {
        if (windowLoading == null) {
            return false;
        } else {
            if (windowLoading.isShowing()) {
                dismissLoading();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 填充布局
     *
     * @param layoutId 布局id
     * @return 跟布局view
     */
    public View inflate(int layoutId) {
        // With attachToRoot true, the layout's params are resolved against a new LinearLayout, and
        // the returned view is that wrapper rather than the layout's own root. It is scaled
        // without the setParams step used in setContentView.
        View view = getLayoutInflater().inflate(layoutId, new LinearLayout(this), true);
        new ParamsKiller().setViewsSize(view);
        return view;
    }

    protected View getRootView() {
        return getWindow().getDecorView().findViewById(android.R.id.content);
    }

    protected ViewGroup getRootViewGroup() {
        return (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
    }

    protected void setValuesByKey(String key, Object values) {
        preferences.setValuesByKey(key, values);
    }

    protected void setValuesByKey(String key, String values) {
        preferences.setValuesByKey(key, values);
    }

    protected Object getValuesByKey(String key, Class clas) {
        return preferences.getValuesByKey(key, clas);
    }

    /**
     * 设置是否开启EventBus注册
     *
     * @param isAttach false反注册
     */
    protected void setEventBus(boolean isAttach) {
        // Each register needs a matching unregister. EventBus throws if the same object is
        // registered twice, or if the class has no @Subscribe method.
        if (isAttach)
            EventBus.getDefault().register(this);
        else
            EventBus.getDefault().unregister(this);
    }

    protected String getValuesByKey(String key) {
        return preferences.getValuesByKey(key);
    }
}
