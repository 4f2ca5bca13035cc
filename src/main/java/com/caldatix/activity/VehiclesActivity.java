/*
 * Loads the logged-in user's vehicle groups into a tree list and lets the user pick vehicles to
 * monitor on a map. The first time the window gains focus, getAllVehicle reads the server, ID and
 * Token from application.objectUser and builds a SocketTCP whose replies go to socketResult. On
 * reply 0x20, socketResult decodes the body into application.node and adds a ListFragment. That
 * fragment reports the selected count back, and the count enables or disables the map button.
 * Nearly all shared data lives in fields of TSApplication, which initData resets. It also binds
 * CarOnLineService and AlarmService and fetches alarm Uid/Token over HTTP on a background thread.
 */
package com.caldatix.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.activity.menu.zh.ZHMonitorActivity;
import com.galravio.activity.LoginActivity;
import com.galravio.application.TSApplication;
import com.galravio.bean.Node;
import com.galravio.interfas.PagerSelect;
import com.galravio.interfas.SocketResult;
import com.galravio.service.AlarmService;
import com.galravio.service.CarOnLineService;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.ParseVehicle;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.ClickFilter;
import com.caldatix.util.LogSwitch;
import com.caldatix.widget.BaseActivity;
import com.quarevex.vehicle.ListFragment;
import com.ln.datangwulian.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VehiclesActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName();
    private final int Flag_Search = 0;//搜索


    /**
     * Its text is the track label followed by the selected count in brackets. onClick disables it
     * while a monitor screen is launched, and the fragment callback disables it when the count is
     * out of range.
     */
    @BindView(R.id.activity_v2_vehicles_textview_track)
    TextView textViewMap;//进入地图

    @BindView(R.id.activity_v2_vehicles_autotext_plate)
    AutoCompleteTextView autoCompleteTextView;//车牌号

    @BindView(R.id.activity_v2_vehicles_imageview_delete)
    ImageView imageViewSearch;//删除


    /**
     * Last count reported by the list fragment; onClick only opens a monitor screen when it is
     * from 1 to 29.
     */
    private int amount = 0;//选中车辆

    /**
     * True until a non-blank search expands the tree to level 4, so that expansion runs once per
     * search; blank text sets it back to true.
     */
    private Boolean isOpen = true;

    private Boolean find = true;

    private String thisName = "";
    private ListFragment listFragment;

    private TSApplication application;
    /**
     * Stays null until the first focused window; once it is set, onWindowFocusChanged stops
     * reloading. Nothing here resets it, so loading happens once per instance unless reading
     * objectUser throws before this is assigned.
     */
    private SocketTCP socketTCP;
    /**
     * Request bytes built from user ID and Token in getAllVehicle; socketResult sends them when
     * the socket reports message id 0x00.
     */
    private byte[] vehiclePackage;
    private PopupWindow window;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Flag_Search:

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Gives the bound CarOnLineService the shared application and starts its work as soon as the
     * binding connects.
     */
    private ServiceConnection sconnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            CarOnLineService carOnLineService = ((CarOnLineService.MyBinder) arg1).getService();
            carOnLineService.setApplication(application);
            carOnLineService.startRuns();
        }
    };

    /**
     * Static, so it is shared by every instance; startService sets it and onDestroy clears it,
     * which keeps AlarmService from being bound again while one binding is live.
     */
    public static boolean isBindAlarmService = false;
    private AlarmService alarmService;
    /**
     * Once connected, keeps the AlarmService reference, hands it the application and starts it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {//开车报警
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AlarmService.MyBindAlarm bindAlarm = (AlarmService.MyBindAlarm) service;
            alarmService = bindAlarm.getAlarmService();
            alarmService.setApplication(application);
            alarmService.startRun();
        }
    };


    /**
     * Handles socket replies by message id; only ids 0x00, 0x01 and 0x20 do anything.
     */
    private SocketResult socketResult = new SocketResult() {

        @Override
        public void result(int msgId, byte[] msgBodyBytes) {
            // vehiclePackage is assigned in getAllVehicle right after this socket is created.
            if (msgId == 0x00) {
                socketTCP.sendMsg(vehiclePackage);
            } else if (msgId == 0x01) {
                getResources().getString(R.string.rd_loadfail);
                showLoading("加载失败,正在重试", false);
            } else if (msgId == 0x20) {
                socketTCP.close();
                dismissLoading();
                byte[] vehicleBytes = new MakeBytes(application).getMsg(msgBodyBytes);
                try {
                    // The payload is GBK text; ParseVehicle builds the group tree into
                    // application.node, and if decoding or parsing throws, no fragment is added.
                    String vehicleList = new String(vehicleBytes, "GBK");
                    ParseVehicle pv = new ParseVehicle(context);
                    pv.setVehicleGroup(vehicleList, application.node);
                    pv.clearAll();
                    //更新ListView数据
                    if (listFragment != null) {
                        if (listFragment.adapter != null) {
                            listFragment.updateAdapater();
                        }
                    }
                    setListview();
                } catch (Exception e) {
                }
            }
        }
    };


    /**
     * application.isUpDate mirrors window focus, so it is true only while this window has focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            application.isUpDate = true;
        } else {
            application.isUpDate = false;
        }
        // The loading popup is made focusable and ignores outside touches, so the user can't
        // dismiss it before the list arrives.
        if (hasFocus) {
            if (socketTCP == null) {
                showLoading("正在加载数据", false);
                getPopwindow().setOutsideTouchable(false);
                getPopwindow().setFocusable(true);
                getAllVehicle();
            }
        }
    }

    /**
     * Only the layout is set here; views and data are set up in initWidget and initData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBarTxtWhite(false);
        setContentView(R.layout.activity_v2_vehicles);
        JPushInterface.getConnectionState(this);
    }

    /**
     * Lets the anonymous listeners below refer to this activity.
     */
    private final Context context = this;

    @Override
    protected void onResume() {
        // The button stays enabled even when amount is 0 or at least 30, because onClick still
        // rejects those counts.
        super.onResume();
        //防止退出监控回来不能点击
        textViewMap.setEnabled(true);
    }

    /**
     * 初始化所有数据
     */
    private void initAllData() {
        // Every shared collection on TSApplication is replaced with an empty one, so data from an
        // earlier session is dropped. node starts fresh and is filled later by the 0x20 reply, and
        // isUpDate stays false until the window gains focus.
        application.vehicleMaps = new HashMap<>();
        application.vehicleLists = new ArrayList<>();
        application.mapPath = new HashMap<>();
        application.allVehicles = new ArrayList<>();
        application.node = new Node("", "0");
        application.allPlate = new HashMap<>();
        application.historyList = new ArrayList<>();

        application.vehicleVedios = new HashMap<>();
        application.onLineCar = new HashMap<>();
        application.alarmMap = new HashMap<>();
        application.groupMaps = new HashMap<>();
        application.groupCars = new ArrayList<>();
        application.alarmHistoryMaps = new ArrayList<>();
        application.alarmUserMaps = new HashMap<>();
        application.isUpDate = false;
    }

    /**
     * 获取组织信息
     */
    private void getAllVehicle() {
        // Missing server, ID or Token keys throw and are logged; socketTCP then stays null, so the
        // next window focus tries again.
        try {
            JSONObject object = application.objectUser;
            String serverIP = object.getString("server");
            socketTCP = new SocketTCP(serverIP, socketResult);
            String userId = object.getString("ID");
            String token = object.getString("Token");
            vehiclePackage = new MakeBytes(application).vehicleGroupInfo(userId, token);
        } catch (Exception e) {
            LogSwitch.e(TAG, "getAllVehicle", e);
        }
        // Services are bound whether or not the socket setup succeeded.
        startService();
        //获取UID和Token
        String[] value = application.nameOrPasswd.split(":");
        try {
            // Both parts are URL-encoded so characters like '&' or spaces can't break the query
            // string.
            String url = "http://" + application.objectUser.getString("ChatServer");
            String uid = "/v1/validate?user=" + URLEncoder.encode(value[0], "UTF-8");
            String pwd = "&psw=" + URLEncoder.encode(value[1], "UTF-8");
            getAlarmInfo(url + uid + pwd);
        } catch (Exception e) {
        }
    }


    /**
     * 开启在线车辆查询服务
     */
    private void startService() {
        // CarOnLineService is bound on every call, while AlarmService is bound only while the
        // static flag is clear.
        try {
            Intent intent = new Intent(context, CarOnLineService.class);
            bindService(intent, sconnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!isBindAlarmService) {
                bindService(new Intent(context, AlarmService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                isBindAlarmService = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request runs on a new thread because Android forbids network calls on the main thread;
     * results go into application.alarmMap.
     */
    private void getAlarmInfo(final String urlGet) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpGet request = new HttpGet(urlGet);
                try {
                    String loginResult = EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity());
                    // The body is a JSON object wrapped as a JSON string: for
                    // "{\"Uid\":\"u1\",\"Token\":\"t1\"}", removing backslashes and then the first
                    // and last characters leaves {"Uid":"u1","Token":"t1"}. A body shorter than 2
                    // characters makes substring throw, and that is caught.
                    loginResult = loginResult.replaceAll("\\\\", "");
                    loginResult = loginResult.substring(1, loginResult.length() - 1);
                    try {
                        // 保存Uid和token
                        JSONObject old = new JSONObject(loginResult);
                        application.alarmMap.put("Uid", old.getString("Uid"));
                        application.alarmMap.put("Token", old.getString("Token"));
                    } catch (JSONException e) {
                    }
                } catch (ParseException | StringIndexOutOfBoundsException e) {
                } catch (IOException e) {
                }

            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static flag lets the next instance bind AlarmService again; the search text
        // is cleared so it doesn't carry over.
        isBindAlarmService = false;
        application.searchCar = "";
        try {
            unbindService(sconnection);
            unbindService(serviceConnection);
        } catch (Exception e) {
        }
    }

    /**
     * Attached through VehiclesActivity_ViewBinding rather than setOnClickListener. It stops push,
     * opens LoginActivity with extra "Activity" set to true, and finishes this screen.
     */
    @OnClick(R.id.activity_v2_vehicles_imageview_back)
    public void onClickBack(View view) {
        JPushInterface.stopPush(getApplicationContext());
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("Activity", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // When ClickFilter.filter() returns true the click is dropped.
        if (ClickFilter.filter()) {
            return;
        }
        switch (v.getId()) {
            //清空搜索
            case R.id.activity_v2_vehicles_imageview_delete:
                // Clearing the text also fires the watcher, which resets tree expansion and then
                // sets this icon to INVISIBLE, overriding GONE.
                imageViewSearch.setVisibility(View.GONE);
                autoCompleteTextView.setText("");
                break;
            //进入地图
            case R.id.activity_v2_vehicles_textview_track:
                //选中车辆为0或不少于30时禁止进入监控
                if (amount >= 30) {
                    return;
                }
                if (amount == 0) {
                    return;
                }
                // Disabling before the launch stops a second tap from starting another monitor
                // screen; onResume enables it again.
                textViewMap.setEnabled(false);
                //按系统语言启动不同的监控界面
                if (!"zh".equals(Locale.getDefault().getLanguage())) {
                    Intent intent1 = new Intent(this, com.activity.menu.MonitorActivity.class);
                    startActivity(intent1);
                } else {
                    Intent intent2 = new Intent(this, ZHMonitorActivity.class);
                    startActivity(intent2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The map button and clear icon use this activity as listener, while the back image is wired
     * by the binding class.
     */
    @Override
    protected void initWidget() {
        // The "[0]" suffix is shown only until the fragment's first count callback, which replaces
        // the whole text with R.string.btn_track plus the count.
        textViewMap.setText(textViewMap.getText().toString() + "[0]");
        //监听事件
        textViewMap.setOnClickListener(this);
        autoCompleteTextView.addTextChangedListener(watcher);
        imageViewSearch.setOnClickListener(this);
    }

    /**
     * application must be set here, since focus, socket and service callbacks all use it.
     */
    @Override
    protected void initData() {
        application = (TSApplication) getApplication();
        initAllData();
    }

    /**
     * Back sends the task to the background instead of finishing, so the bound services and loaded
     * data stay alive.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化右侧listView
     */
    private void setListview() {
        // A new fragment is created on each call, and the selection callback is attached before it
        // is added.
        listFragment = new ListFragment(application);
        listFragment.setIntf(new PagerSelect() {
            @Override
            public void result(int intType, Object objResult) {
                // Type -1 carries the selected count as text in objResult. For 31 the button is
                // disabled, shows "[31]" and a toast appears; for 5 it is enabled with "[5]"; for
                // a negative count it is disabled and the label has no count.
                if (intType == -1) {
                    String tempStr = getResources().getString(R.string.btn_track);
                    amount = Integer.parseInt(objResult.toString());
                    if (amount >= 30) {
                        textViewMap.setEnabled(false);
                        tempStr += "[" + amount + "]";
                        Toast.makeText(context, getString(R.string.more_than_car), Toast.LENGTH_SHORT).show();
                    } else if (amount >= 0) {
                        textViewMap.setEnabled(true);
                        tempStr += "[" + amount + "]";
                    } else {
                        textViewMap.setEnabled(false);
                    }
                    textViewMap.setText(tempStr);
                }
            }
        });
        // commitAllowingStateLoss lets the add go through even if the socket reply arrives after
        // the activity state was saved.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.vehicleActivity_Fragment, listFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Keeps application.searchCar in sync with the plate field and drives tree expansion and the
     * clear icon.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            find = true;
            // Nothing happens to the tree before the list fragment exists; text that is only
            // spaces counts as blank.
            if (listFragment != null && application != null) {
                application.searchCar = autoCompleteTextView.getText().toString();
                if (!autoCompleteTextView.getText().toString().trim().equals("")) {
                    if (isOpen) {
                        listFragment.adapter.setExpandLevel(4);
                        isOpen = false;
                    }
                } else {
                    // Blank text collapses the tree by stepping the expand level down from 3 to 1,
                    // and the next non-blank text expands it again.
                    isOpen = true;
                    listFragment.adapter.setExpandLevel(3);
                    listFragment.adapter.setExpandLevel(2);
                    listFragment.adapter.setExpandLevel(1);
                }
            }
            // The clear icon is shown only while the trimmed text is non-empty.
            if (autoCompleteTextView.getText().toString().trim().length() == 0) {
                imageViewSearch.setVisibility(View.INVISIBLE);
            } else {
                imageViewSearch.setVisibility(View.VISIBLE);
            }
        }
    };


    private void changCar() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (find) {
                    if (!TSApplication.lastName.equals(thisName)) {
                        thisName = TSApplication.lastName;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
