/*
 * Runs the login screen, which holds two pagers. One is an ad banner of three AdvertLoginFragment
 * pages that advances itself every 3 seconds and marks the current page with one of three pointer
 * images. The other is a FixedPager with LoginFragment at index 0 and SettingFragment at index 1.
 * The back key, the back and setting icons, and a callback from SettingFragment move between those
 * two pages. The callback also hands a new address to LoginFragment. Before the banner URLs are
 * built, onCreate loads the saved account's server into DataKey.address, so the banner images come
 * from that server.
 */
package com.galravio.activity;

import com.galravio.data.DataKey;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.adapter.FragmentAdapter;
import com.galravio.data.QueryData;
import com.galravio.interfas.AddressFace;
import com.galravio.mail.SendMail;
import com.galravio.rewrite.FixedPager;
import com.galravio.tools.ClickFilter;
import com.galravio.tools.FileTools;
import com.caldatix.activity.WebActivity;
import com.caldatix.widget.ToastUtil;
import com.quarevex.advert.AdvertLoginFragment;
import com.quarevex.login.LoginFragment;
import com.quarevex.login.SettingFragment;
import com.jieli.camera168.ui.MainActivity;
import com.ln.datangwulian.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends com.caldatix.widget.BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private FixedPager fixedPager;
    private List<android.support.v4.app.Fragment> fragmentList;
    private FragmentAdapter mFragmentAdapter;
    private LoginFragment loginFragment;
    private SettingFragment settingFragment;
    private ImageView imageViewBack;
    private ImageView imageViewSetting;

    private ImageView[] ivPoiner;
    private ImageView ivLastPointer;
    private java.util.List<android.support.v4.app.Fragment> listFragment;

    private ViewPager vpBanner;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // Clearing pending message 0 before re-sending keeps a single tick queued, so an extra
            // sendEmptyMessage(0) cannot speed up the rotation.
            handler.removeMessages(0);
            // With three pages, current item 2 gives (2 + 1) % 3 = 0, so the banner wraps back to
            // the first image.
            int position = (vpBanner.getCurrentItem() + 1) % listFragment.size();
            vpBanner.setCurrentItem(position);

            handler.sendEmptyMessageDelayed(0, 3000);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 状态栏为白色文字 */
        setSystemBarTxtWhite(true);
        //淡入淡出过渡
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_login);
        /**设置广告栏******/
        vpBanner = (ViewPager) findViewById(R.id.activity_login_viewpager);
        // handleMessage divides by this list's size, so the list is filled before the first
        // message is sent further down.
        listFragment = new ArrayList<>();
        // 已保存帐号的服务器地址在广告栏之前生效
        try {
            // FileTools.readUser picks the saved record: Type_User when it returns true,
            // Type_Customer otherwise. If the record cannot be read or parsed, DataKey.address
            // keeps its current value.
            JSONObject saved = new JSONObject(new QueryData(this).select(FileTools.readUser(this) ? DataKey.Type_User : DataKey.Type_Customer));
            // The address is replaced only when the saved JSON has a non-null server entry.
            if (!saved.isNull(DataKey.Json_Server)) DataKey.address = saved.getString(DataKey.Json_Server);
        } catch (Exception e) {
        }
        // These URLs are built after the address step so that DataKey.host() reflects the saved
        // server. All three images are fetched from port 8080.
        String[] imageUrls = new String[]{"http://" + DataKey.host() + ":8080/images/ad.jpg", "http://" + DataKey.host() + ":8080/images/ad1.jpg", "http://" + DataKey.host() + ":8080/images/ad2.jpg"};
        for (int i = 0; i < imageUrls.length; i++) {

            AdvertLoginFragment fragment = new AdvertLoginFragment();
            fragment.setImageUrl(imageUrls[i]);
            listFragment.add(fragment);
        }
        FragmentAdapter fragmentPagerAdapter = new FragmentAdapter(getSupportFragmentManager(), listFragment);
        vpBanner.setAdapter(fragmentPagerAdapter);
        // A limit equal to the page count keeps all three banner pages retained while the user
        // swipes.
        vpBanner.setOffscreenPageLimit(listFragment.size());
        // The three pointers match the three image URLs one to one. onPageSelected indexes this
        // array by page position, so a fourth URL with no pointer would go out of bounds.
        ivPoiner = new ImageView[3];
        ivPoiner[0] = (ImageView) findViewById(R.id.activity_login_imageview_pointer1);
        ivPoiner[1] = (ImageView) findViewById(R.id.activity_login_imageview_pointer2);
        ivPoiner[2] = (ImageView) findViewById(R.id.activity_login_imageview_pointer3);
        // Page 0 shows first, so its pointer starts out selected.
        ivLastPointer = ivPoiner[0];
        ivLastPointer.setSelected(true);

        vpBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (ivLastPointer != null) {
                    ivLastPointer.setSelected(false);
                }
                ivLastPointer = ivPoiner[position];
                ivLastPointer.setSelected(true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // The first message is handled without delay, so the banner moves from page 0 to page 1
        // right after creation and then every 3 seconds.
        handler.sendEmptyMessage(0);

        // initWidget1 must come first, because initData1 sets the adapter and listener on the
        // fixedPager it looks up.
        initWidget1();
        initData1();

        //视频监控
        findViewById(R.id.activity_login_layout_recorder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera screen opens on top without finishing login, so Back returns here.
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        final TextView tvAgreement = (TextView) findViewById(R.id.activity_login_textview_agreement);
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvAgreement.getPaint().setAntiAlias(true);//抗锯齿
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                intent.putExtra("name", tvAgreement.getText().toString());
                intent.putExtra("address", "https://service-terms.example/service");
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first leaves the settings page. On the login page it dismisses the login dialog
            // if one is showing, and otherwise moves the task to the background rather than
            // finishing. Returning true consumes the key in every one of these cases.
            if (fixedPager.getCurrentItem() != 0) {
                fixedPager.setCurrentItem(0);
            } else {
                if (loginFragment.dialog != null && loginFragment.dialog.isShowing()) {
                    loginFragment.dialog.setCancelable(true);
                    loginFragment.dialog.dismiss();
                } else {
                    //退到后台
                    moveTaskToBack(true);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // When ClickFilter.filter() returns true, the click is dropped and the page does not
        // change.
        if (ClickFilter.filter()) {
            return;
        }

        switch (v.getId()) {
            case R.id.activity_login_imageview_back:
                fixedPager.setCurrentItem(0);
                break;
            case R.id.activity_login_imageview_setting:
                fixedPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only one icon is visible at a time: back on the settings page, setting on the login
        // page.
        if (position == 0) {
            imageViewBack.setVisibility(View.INVISIBLE);
            imageViewSetting.setVisibility(View.VISIBLE);
        } else if (position == 1) {

            imageViewBack.setVisibility(View.VISIBLE);
            imageViewSetting.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    protected void initWidget() {
    }

    private void initWidget1() {
        fixedPager = (FixedPager) findViewById(R.id.activity_login_fixedpager);
        imageViewBack = (ImageView) findViewById(R.id.activity_login_imageview_back);
        imageViewBack.setOnClickListener(this);
        imageViewSetting = (ImageView) findViewById(R.id.activity_login_imageview_setting);
        imageViewSetting.setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    private void initData1() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new SendMail(LoginActivity.this).sendException();
            }
        }).start();

        // The add order below fixes login at page 0 and settings at page 1. onClick, onKeyDown and
        // onPageSelected all rely on those indices.
        loginFragment = new LoginFragment();
        settingFragment = new SettingFragment();

        settingFragment.SettingFragmentIntfase(new AddressFace() {
            @Override
            public void result(String address, int port) {
                // The callback returns to the login page and passes only the address on. The port
                // argument is not used.
                fixedPager.setCurrentItem(0);
                loginFragment.changeAddress(address);
            }
        });

        fragmentList = new ArrayList<android.support.v4.app.Fragment>();
        fragmentList.add(loginFragment);
        fragmentList.add(settingFragment);

        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
        fixedPager.setAdapter(mFragmentAdapter);

        // This listener drives the icon toggling in this class's onPageSelected, while the banner
        // has its own anonymous listener. The setter is deprecated, hence the suppression on the
        // method.
        fixedPager.setOnPageChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing message 0 stops the rotation loop, so the handler does not touch vpBanner after
        // the activity is destroyed.
        handler.removeMessages(0);

        //这里需要清空
        loginFragment = null;
        settingFragment = null;
        fragmentList = null;
        mFragmentAdapter = null;
        fixedPager = null;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void initData() {
        checkLocationPermission();
    }

    protected void checkLocationPermission() {
        // 检查Android 6.0以上权限是否授予
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};

        for (String str : permissions) {
            // One missing permission triggers a request for all three together with the toast, and
            // break keeps it to a single request per call.
            if (ContextCompat.checkSelfPermission(this, str) != PackageManager.PERMISSION_GRANTED) {
                //没权限，去申请权限，会弹出对话框
                ActivityCompat.requestPermissions(this, permissions, 176);
                ToastUtil.show(LoginActivity.this, "请开启应用的定位权限");
                break;
            }
        }
    }
}
