/*
 * Abstract base fragment whose onCreateView gets the root from the subclass's createView, scales
 * it with ParamsKiller and binds ButterKnife fields to it. It then loads Preferences and only
 * after that calls initWidget with the root, followed by initData. The root is kept for
 * getRootView, and the value helpers delegate to that Preferences instance. One WindowLoading,
 * created on first use, backs the loading helpers and is dismissed in onDestroy.
 */
package com.caldatix.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.caldatix.data.Preferences;
import com.caldatix.util.LogSwitch;
import com.caldatix.util.ParamsKiller;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
    private View rootView;
    private WindowLoading windowLoading;
    private Preferences preferences;
    private String TAG;

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initWidget(View root);

    public abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TAG = getClass().getSimpleName();
        LogSwitch.i(TAG, "onCreateView");
        rootView = createView(inflater, container, savedInstanceState);
        new ParamsKiller().setViewsSize(rootView);
        ButterKnife.bind(this, rootView);
        // Preferences is loaded before initWidget and initData so both hooks can use the value
        // helpers; calling them before onCreateView hits a null field.
        preferences = Preferences.getInstance(getActivity());
        initWidget(rootView);
        initData();
        return rootView;
    }

    @Override
    public void onStart() {
        LogSwitch.v(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        LogSwitch.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        LogSwitch.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        LogSwitch.v(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LogSwitch.i(TAG, "onDestroy");
        super.onDestroy();
        // Runs after super.onDestroy and does nothing if no loading window was ever created.
        dismissLoading();
    }

    protected View getRootView() {
        return rootView;
    }

    /**
     * 填充布局
     *
     * @param layoutId 布局id
     * @return 跟布局view
     */
    public View inflate(int layoutId) {
        // As in the activity version, the returned view is the new LinearLayout wrapper around the
        // inflated layout. getActivity() must be non-null here, so the fragment has to be
        // attached.
        View view = getActivity().getLayoutInflater().inflate(layoutId, new LinearLayout(getActivity()), true);
        new ParamsKiller().setViewsSize(view);
        return view;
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

    protected String getValuesByKey(String key) {
        return preferences.getValuesByKey(key);
    }

    protected String getUrlByKey(String key) {
        return "http://" + preferences.getValuesByKey(key) + "?Param=";
    }

    /**
     * 设置是否开启EventBus注册
     *
     * @param isAttach false反注册
     */
    protected void setEventBus(boolean isAttach) {
        if (isAttach)
            EventBus.getDefault().register(this);
        else
            EventBus.getDefault().unregister(this);
    }

    /**
     * 显示加载对话框，需要手动关闭
     *
     * @param text 文字
     */
    public void showLoadingAlways(String text) {
        // The window is created only once, so whichever of showLoadingAlways or showLoading runs
        // first picks the WindowLoading constructor that later calls keep using.
        if (windowLoading == null)
            windowLoading = new WindowLoading(getActivity(), true);
        windowLoading.show(text);
    }

    /**
     * 显示加载对话框
     *
     * @param text        文字
     * @param isAutoClose false 需要手动关闭，true 自动关闭
     */
    public void showLoading(String text, boolean isAutoClose) {
        if (windowLoading == null)
            windowLoading = new WindowLoading(getActivity());
        if (!isAutoClose)
            windowLoading.show(text);
        else
            windowLoading.showAndDismiss(text);
    }

    public void dismissLoading() {
        if (windowLoading != null)
            windowLoading.dismiss();
    }

    /**
     * A true result also dismisses the visible window, as in the activity version.
     */
    public boolean isLoadingShowing() {
        if (windowLoading == null) {
            return false;
        } else {
            if (windowLoading.isShowing()) {
                dismissLoading();
                return true;
            }
        }
        return false;
    }

    protected void removeValuesByKey(String key) {
        preferences.removeValuesByKey(key);
    }
}
