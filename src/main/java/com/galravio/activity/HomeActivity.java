/*
 * Shows the home layout, then after a 3-second delay opens LoginActivity and closes itself. If any
 * of three static service flags on VehiclesActivity or ZHMonitorActivity is set, it closes at once
 * instead. onResume schedules the delayed runnable and onPause cancels it, so each return to the
 * screen restarts the full wait. A background thread calls SendMail.sendException on creation, and
 * every resume checks the storage permissions.
 */
package com.galravio.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import butterknife.BindView;

import com.activity.menu.zh.ZHMonitorActivity;
import com.galravio.mail.SendMail;
import com.caldatix.activity.VehiclesActivity;
import com.caldatix.widget.BaseActivity;
import com.ln.datangwulian.R;

public class HomeActivity extends BaseActivity {
    private boolean isInvalid;
    /**
     * The runnable only posts message 0, so the screen change itself runs in handleMessage on the
     * main-thread handler.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

                SharedPreferences preferences = getSharedPreferences("Welcome", Context.MODE_PRIVATE);
                Editor editor = preferences.edit();
                // Finishing right after starting LoginActivity takes this screen off the back
                // stack, so Back from login does not return here.
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                finish();
            }
            super.handleMessage(msg);
        }
    };
    private final Context context = this;

    @BindView(R.id.activity_welcome_textview_version)
    TextView tvVersion;

    @Override
    protected void initWidget() {


    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);


        // SendMail runs on its own thread so onCreate is not held up by it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new SendMail(HomeActivity.this).sendException();

            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isInvalid) {
            // When any flag is set, the screen closes without scheduling the move to login.
            if (VehiclesActivity.isBindAlarmService || ZHMonitorActivity.isBindConpanyService || ZHMonitorActivity.isBindPersonalService) {
                finish();
            } else {
                // With the removal in onPause, leaving after 2 seconds and coming back waits a
                // fresh 3000 ms.
                handler.postDelayed(runnable, 3000);
            }
        }
        checkStoragePermission();

    }

    protected void checkStoragePermission() {
        // 检查Android 6.0以上权限是否授予
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        for (String str : permissions) {
            // One missing permission is enough to request both, and break keeps it to one request
            // per call.
            if (ContextCompat.checkSelfPermission(context, str) != PackageManager.PERMISSION_GRANTED) {
                //没权限，去申请权限，会弹出对话框
                ActivityCompat.requestPermissions(this, permissions, 176);
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        handler.removeCallbacks(runnable);
    }
}
