/*
 * Shows live vehicle positions on a local HTML map page in a WebView, and fetches the data for it
 * over TCP. After a 0.5 s delay, myViewHandler builds the widgets. If FileTools.readUser returns
 * true, it fetches the plates in application.allPlate (1 to 29 of them). Otherwise it fetches the
 * single vehicle stored locally. Each SocketTCP callback sends a login on key 0; on key 32 a reply
 * of "1" triggers the detail request, and any other non-"0" reply is parsed into vehiclePosition
 * before the map page loads with InterfasMap registered as "CarWebMap". The page calls that bridge
 * to add markers, select cars and get live info, while a 15 s timer offers a retry if the progress
 * dialog is still open.
 */
package com.activity.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.application.TSApplication;
import com.galravio.bean.CarLatBean;
import com.galravio.interfas.SocketResult;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.ClickFilter;
import com.galravio.tools.DateManager;
import com.galravio.tools.FileTools;
import com.galravio.tools.FormaterByte;
import com.galravio.tools.LogSwitch;
import com.ln.datangwulian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时监控界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class MonitorActivity extends FragmentActivity implements
        OnClickListener {
    /**
     * socketTCP carries the initial position fetch and is closed and replaced on each fetch;
     * socketTCPRealTime carries per-plate live info requested from the page; onDestroy closes
     * whichever exist.
     */
    private SocketTCP socketTCP, socketTCPRealTime;
    /**
     * Created on the main thread, so Runnables posted from the bridge methods (which WebView calls
     * off the UI thread) run where webView may be touched.
     */
    private Handler handler = new Handler(); // 用来刷新对应车辆的信息
    private ImageView imageViewRefresh, imageViewLeft, imageViewRight,
            imageViewBack;
    private WebView webView;
    private TextView textViewSelect;
    /**
     * Progress dialog from addDialog; closed by the page through downOk, by a retry, or checked by
     * the 15 s timeout.
     */
    private ProgressDialog dialog = null;
    public InterfasMap interfasMap = null;
    private DateManager dateManager;
    private AlertDialog dialogState = null;

    /**
     * setCarOfMap pairs the n-th key of this map's keySet iteration with the n-th entry of
     * vehiclePosition, and initData builds the request id list from that same iteration.
     */
    private Map<String, String> selectVehicles;// 用来保存对应的车辆 string 车牌号 id ID
    private List<CarLatBean> vehiclePosition; // 用来保存车辆位置信息的
    private TSApplication application = null;
    /**
     * Index of the selected car, kept in 0..size-1 of vehiclePosition by the arrow handlers.
     */
    private int currentIndex = 0;// 当前的车辆下标
    private static final String MAP_URL = "file:///android_asset/GoogleMap.html";
    /**
     * Already formatted info text for the single locally stored vehicle, filled by
     * getVehicleDetailProson and handed to the page by setCarInfoRel.
     */
    private String prosonCarInfoString = "";

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Kept so anonymous listeners and the inner bridge class can reach the activity.
     */
    private final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor);
        delayView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * @category 异步刷新界面
     */
    private void delayView() {
        // The worker thread waits 500 ms, then sends what 0 to myViewHandler, whose handleMessage
        // runs initWidget and the data fetch on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 等待0.5秒
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 发送消息通知创建界面
                myViewHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (socketTCP != null) {
            socketTCP.close();
        }
        if (socketTCPRealTime != null) {
            socketTCPRealTime.close();
        }
        System.out.println("onDestroy");
    }

    @Override
    public void onClick(View view) {
        // Whenever ClickFilter.filter() returns true, the click is dropped before any branch runs.
        if (ClickFilter.filter()) {
            return;
        }
        switch (view.getId()) {
            case R.id.activity_monitor_imageview_back:
                ((Activity) context).finish();
                break;
            case R.id.activity_monitor_imageview_left:
                try {
                    // Adding size before the modulo makes -1 wrap to the last car: with 3 cars and
                    // index 0, (3 + -1) % 3 = 2. An empty list makes the modulo throw, and the
                    // catch swallows it.
                    currentIndex--;
                    currentIndex = (vehiclePosition.size() + currentIndex)
                            % vehiclePosition.size();
                    interfasMap.choseCar(currentIndex);
                } catch (Exception e) {

                }
                break;
            case R.id.activity_monitor_imageview_right:
                try {
                    // Going right wraps past the end: with 3 cars and index 2, 3 % 3 = 0.
                    if (vehiclePosition != null && vehiclePosition.size() >= 1) {
                        currentIndex++;
                        currentIndex = currentIndex % vehiclePosition.size();
                        interfasMap.choseCar(currentIndex);
                    }
                } catch (Exception e) {

                }
                break;
            case R.id.activity_history_textview_select:
                // Opens vehicle selection and finishes this screen, so coming back creates a new
                // instance that fetches again.
                startActivity(new Intent(this, VehicleActivity.class));
                finish();
                break;
            case R.id.activity_monitor_image_refresh:
                // Asks the page to run its initialize() again; no new TCP fetch is made.
                interfasMap.refreshMap();
                break;
            default:
                break;
        }
    }

    /**
     * @category //初始化控件
     */
    private void initWidget() {
        // Starts the 15 s timeout and shows the progress dialog before wiring views. interfasMap
        // is created before any addJavascriptInterface call in initData, initDataProson or the
        // socket callbacks.
        application = (TSApplication) getApplication();
        dateManager = new DateManager();
        startTimeRun();
        addDialog();
        interfasMap = new InterfasMap();
        // 左上角返回按钮
        imageViewBack = ((ImageView) findViewById(R.id.activity_monitor_imageview_back));
        imageViewBack.setOnClickListener(this);
        imageViewBack.setVisibility(View.VISIBLE);
        // 左键
        imageViewLeft = ((ImageView) findViewById(R.id.activity_monitor_imageview_left));
        imageViewLeft.setOnClickListener(this);
        // 右键
        imageViewRight = ((ImageView) findViewById(R.id.activity_monitor_imageview_right));
        imageViewRight.setOnClickListener(this);
        // 车辆选择键
        textViewSelect = ((TextView) findViewById(R.id.activity_history_textview_select));
        textViewSelect.setOnClickListener(this);
        // When FileTools.readUser returns false (the branch that uses the single locally stored
        // vehicle), the select control is hidden.
        if (!(FileTools.readUser(context))) {
            textViewSelect.setVisibility(View.GONE);
        }
        // 刷新 当前的地图以及车辆信息
        imageViewRefresh = ((ImageView) findViewById(R.id.activity_monitor_image_refresh));
        imageViewRefresh.setImageResource(R.drawable.ic_refresh_1);
        imageViewRefresh.setOnClickListener(this);
        // webView
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript must be on for the page's androidAddMarker, choseCar, getCarIngoRel and
        // initialize calls and for the CarWebMap bridge.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * @category 初始化 数据，往服务器发送 TCP数据信息
     */
    private void initData() {
        // Reuses one list and clears it, so a retry from timeHandler does not append positions on
        // top of earlier ones.
        if (vehiclePosition == null) {
            vehiclePosition = new ArrayList<CarLatBean>();
        }
        vehiclePosition.clear();
        // 得到对应的选择的车辆 如：<车牌号,车辆ID>
        selectVehicles = application.allPlate;
        // 判断需要以何种方式查询
        if (selectVehicles != null && selectVehicles.size() > 0
                && selectVehicles.size() < 30) {
            Iterator<String> iterator = selectVehicles.keySet().iterator();
            StringBuilder stringBuilder = new StringBuilder();
            // 开始编辑对应的ID
            while (iterator.hasNext()) {
                String key = iterator.next();
                String selectID = selectVehicles.get(key);
                // Each id gets a trailing comma, so ids 7 and 9 give "7,9,". That text goes
                // unchanged to MakeBytes.getVehicleDetail.
                stringBuilder.append(selectID + ",");
            }
            String selectIds = stringBuilder.toString();
            // Any non-empty id list passes, since even one id plus its comma has length 2.
            if (selectIds.length() > 1) {
                getVehicleDetail(selectIds);// 获取对应的车辆信息
                imageViewLeft.setVisibility(View.VISIBLE);
                imageViewRight.setVisibility(View.VISIBLE);
                imageViewRefresh.setVisibility(View.VISIBLE);
            }
        } else if (selectVehicles != null && selectVehicles.size() > 29) {
            imageViewLeft.setVisibility(View.INVISIBLE);
            imageViewRight.setVisibility(View.INVISIBLE);
            imageViewRefresh.setVisibility(View.GONE);
            textViewSelect.setVisibility(View.VISIBLE);
            textViewSelect.setText(this.getString(R.string.btn_search));
            textViewSelect.setTextColor(Color.RED);
            webView.loadUrl(MAP_URL);
            webView.addJavascriptInterface(interfasMap, "CarWebMap");
        } else {
            imageViewRefresh.setVisibility(View.GONE);
            textViewSelect.setVisibility(View.VISIBLE);
            textViewSelect.setText(this.getString(R.string.btn_search));
            webView.loadUrl(MAP_URL);// 加载本地地图url
            webView.addJavascriptInterface(interfasMap, "CarWebMap");
        }

    }

    /**
     * @category 个人登录获取对应的车辆数据
     */
    private void initDataProson() {
        // Clears the shared list for the same reason as initData, then builds a one-entry map from
        // the plate and id saved on the device.
        if (vehiclePosition == null) {
            vehiclePosition = new ArrayList<CarLatBean>();
        }
        vehiclePosition.clear();
        // 从本地得到对应的数据
        selectVehicles = new HashMap<String, String>();

        String carName = FileTools.readUserCar(context);// 车牌号
        String carID = FileTools.readID(context);// 车辆ID
        selectVehicles.put(carName, carID);

        // 得到车辆状态信息
        getVehicleDetailProson(carID);
    }

    /**
     * @category 获取车辆位置信息
     */
    private void getVehicleDetail(final String vehicles) {
        // If objectUser has no "CenterTCP", the exception is logged and ip stays null when the
        // socket is built.
        String ip = null;
        try {
            JSONObject json = application.objectUser;
            ip = json.getString("CenterTCP");
        } catch (Exception e) {
            LogSwitch.e(TAG, "getVehicleDetail", "Exception", e);
        }
        // Closes any earlier connection, so only the newest callback keeps adding to
        // vehiclePosition.
        if (socketTCP != null) {
            socketTCP.close();
        }
        socketTCP = new SocketTCP(ip, new SocketResult() {

            @Override
            public void result(int key, byte[] data) {
                // Key 0 sends the company login. Key 32 extracts the message payload through
                // MakeBytes.getMsg and branches on its text.
                switch (key) {
                    case 0:
                        // 登录公共中心
                        byte[] loginCompany = new MakeBytes(application)
                                .loginCenterCompany();
                        new FormaterByte().toHexString(loginCompany);
                        socketTCP.sendMsg(loginCompany);
                        break;
                    case 32:
                        byte[] mag = new MakeBytes(application).getMsg(data);// 返回数据类型
                        // 根据不同的类型返回不同的数据
                        String type = new String(mag);
                        // A reply of "1" sends the detail request for the comma-joined ids. "0" is
                        // ignored. Anything else is decoded as GBK and parsed as a JSON array with
                        // one object per vehicle, whose keys "0" to "4" hold id, longitude,
                        // latitude, direction and status.
                        if (type.equals("1")) {
                            byte[] carDetail = new MakeBytes(application)
                                    .getVehicleDetail(vehicles);// 调用对应发送
                            new FormaterByte().toHexString(carDetail);
                            socketTCP.sendMsg(carDetail);
                        } else if (type.equals("0")) {
                            // 返回0时不处理
                        } else {
                            try {
                                // 解析工作
                                String carDetail = new String(mag, "GBK");
                                JSONArray array = new JSONArray(carDetail);
                                for (int i = 0; i < array.length(); i++) {
                                    CarLatBean carLatBean = new CarLatBean();
                                    JSONObject jsonObject = array
                                            .getJSONObject(i);
                                    carLatBean.setId(jsonObject.getString("0"));// 车辆ID
                                    carLatBean.setLongitude(jsonObject
                                            .getString("1"));// 车辆经度
                                    carLatBean.setLatitude(jsonObject
                                            .getString("2"));// 车辆纬度
                                    carLatBean.setDirection(jsonObject
                                            .getString("3"));// 车辆方向
                                    carLatBean.setOnLine(jsonObject
                                            .getString("4"));// 表示车辆的状态
                                    // 保存到车辆集合
                                    vehiclePosition.add(carLatBean);
                                }
                                // Once the array is parsed, the connection is no longer needed.
                                // Loading the page afterwards means the bridge methods see the
                                // filled vehiclePosition.
                                socketTCP.close();
                                // 加载本地地图url
                                webView.loadUrl(MAP_URL);
                                webView.addJavascriptInterface(interfasMap,
                                        "CarWebMap");
                            } catch (Exception e) {
                                LogSwitch.e(TAG, "result", "Exception", e);
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * @category 个人登录获取车辆位置信息
     */
    private void getVehicleDetailProson(final String carId) {
        String ip = null;
        try {
            JSONObject json = application.objectUser;
            ip = json.getString("CenterTCP");
        } catch (Exception e) {
            LogSwitch.e(TAG, "getVehicleDetail", "Exception", e);
        }
        if (socketTCP != null) {
            socketTCP.close();
        }
        socketTCP = new SocketTCP(ip, new SocketResult() {

            @Override
            public void result(int key, byte[] data) {
                // Same key 0 / key 32 handshake as getVehicleDetail, but the login uses the stored
                // plate and the follow-up asks for real-time detail of carId.
                switch (key) {
                    case 0:
                        // 登录个人中心
                        String plateString = FileTools.readUserCar(context);
                        byte[] loginProson = new MakeBytes(application)
                                .loginCenterProson(plateString);
                        new FormaterByte().toHexString(loginProson);
                        socketTCP.sendMsg(loginProson);
                        break;
                    case 32:
                        byte[] mag = new MakeBytes(application).getMsg(data);// 返回数据类型
                        // 根据不同的类型返回不同的数据
                        String type = new String(mag);
                        if (type.equals("1")) {
                            byte[] carDetail = new MakeBytes(application)
                                    .getVehicleDetailRealTime(carId);// 调用对应发送
                            new FormaterByte().toHexString(carDetail);
                            socketTCP.sendMsg(carDetail);
                        } else if (type.equals("0")) {
                            // 返回0时不处理
                        } else {
                            // The personal reply is a single JSON object. Its "Basic" part uses
                            // different keys than the company array: "1" longitude, "2" latitude,
                            // "4" direction, "9" status.
                            try {
                                // 解析工作
                                String message = new String(mag, "GBK");
                                JSONObject allmessage = new JSONObject(message);
                                JSONObject jsonObject = allmessage
                                        .getJSONObject("Basic");
                                CarLatBean carLatBean = new CarLatBean();
                                carLatBean.setId(carId);
                                carLatBean.setLatitude(jsonObject
                                        .getString("2"));
                                carLatBean.setLongitude(jsonObject
                                        .getString("1"));
                                carLatBean.setDirection(jsonObject
                                        .getString("4"));
                                carLatBean.setOnLine(jsonObject.getString("9"));
                                vehiclePosition.add(carLatBean);
                                // The same message is formatted once here for the info view, so
                                // setCarInfoRel needs no second request for this login type.
                                prosonCarInfoString = interfasMap
                                        .paresJson(message);
                                socketTCP.close();
                                webView.loadUrl(MAP_URL);// 加载本地地图url
                                webView.addJavascriptInterface(interfasMap,
                                        "CarWebMap");
                            } catch (Exception e) {
                                LogSwitch.e(TAG, "result", "Exception", e);
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Bridge exposed to the page as "CarWebMap". Methods that touch webView post to handler rather
     * than calling it from the JavaScript thread.
     */
    class InterfasMap {
        /**
         * Each entry already carries single quotes, so it is placed into the androidAddMarker call
         * as a ready-made JavaScript string literal. Index 0, 1 or 2 is picked by the vehicle's
         * status text.
         */
        private String[] imageUrl = {"'file:///android_asset/car_green.png'",
                "'file:///android_asset/car_gray.png'",
                "'file:///android_asset/car_red.png'"};
        /**
         * Raw GBK-decoded live message from the last company-login getVehicleRealTime reply,
         * formatted by setCarInfoRel.
         */
        private String measge = "";

        /**
         * @category 地图加载完成，关闭加载框
         */
        @JavascriptInterface
        public void downOk() {
            // Called by the page; closing the dialog here makes the 15 s timeout's disDialog
            // return false, so no retry prompt appears.
            disDialog();
        }

        @JavascriptInterface
        public void setCarOfMap() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // 标记当前所选择的车辆所在位置
                    if (selectVehicles == null
                            || selectVehicles.size() > 29
                            || selectVehicles.size() == 0) {
                        return;
                    }
                    Iterator<String> iterator = selectVehicles.keySet()
                            .iterator();// 得到对应的车牌号
                    int i = 0;
                    // 最简单的一个遍历
                    while (iterator.hasNext() && i < vehiclePosition.size()) {
                        try {
                            String plate = iterator.next();// 车牌号
                            // 得到对应车辆状态信息
                            CarLatBean carLatBean = vehiclePosition.get(i);
                            String longitudeString = carLatBean.getLongitude();
                            String latitudeString = carLatBean.getLatitude();
                            // Keeps the text after the first "=" and drops the final character:
                            // "x=120.5;" gives "120.5". Without "=", indexOf is -1, so only the
                            // last character is removed.
                            String longitude = longitudeString.substring(
                                    longitudeString.indexOf("=") + 1,
                                    longitudeString.length() - 1);
                            String latitude = latitudeString.substring(
                                    latitudeString.indexOf("=") + 1,
                                    latitudeString.length() - 1);
                            // 车辆状态
                            String imageUrlString = "";
                            // Status is matched by substring against three localized resource
                            // strings, tested in order. If none matches, imageUrlString stays
                            // empty.
                            if (carLatBean.getOnLine().contains(
                                    MonitorActivity.this
                                            .getString(R.string.state_ok))) {
                                imageUrlString = imageUrl[0];
                            } else if (carLatBean.getOnLine().contains(
                                    MonitorActivity.this
                                            .getString(R.string.state_abnormal))) {
                                imageUrlString = imageUrl[1];
                            } else if (carLatBean.getOnLine().contains(
                                    MonitorActivity.this
                                            .getString(R.string.state_other))) {
                                imageUrlString = imageUrl[2];
                            }

                            // Arguments are latitude, longitude, plate and icon URL, in that
                            // order. A coordinate that is not a number throws, and that vehicle's
                            // marker is skipped; the next plate takes the next position.
                            String args = toJsNumber(latitude) + ","
                                    + toJsNumber(longitude) + ","
                                    + toJsString(plate) + "," + imageUrlString;
                            webView.loadUrl("javascript:androidAddMarker(" + args
                                    + ")");
                            i++;
                        } catch (Exception ex) {
                            i++;
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void choseCar(final int n) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // n is an int, so it is concatenated straight into the script with no quoting.
                    webView.loadUrl("javascript:choseCar(" + n + ")");
                }
            });
        }

        /**
         * @category 得到对应车辆的实时要求信息
         */
        @JavascriptInterface
        public void setCarInfoRel() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // For readUser true, the stored raw message is formatted now. Otherwise the
                    // text prepared during the personal fetch is used. Both go through toJsString
                    // so they arrive as one string argument.
                    if (FileTools.readUser(context)) {
                        webView.loadUrl("javascript:getCarIngoRel("
                                + toJsString(paresJson(measge)) + ")");
                    } else {
                        webView.loadUrl("javascript:getCarIngoRel("
                                + toJsString(prosonCarInfoString) + ")");
                    }
                }
            });
        }

        /**
         * @category 刷新当前地图以及车辆信息
         */
        @JavascriptInterface
        public void refreshMap() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 重新加载
                    webView.loadUrl("javascript:initialize()");
                }
            });
        }

        /**
         * @category 得到对应车的实时信息
         */
        @JavascriptInterface
        public void getVehicleRealTime(String plate) {
            // Looks up the vehicle id by the plate the page passes in; a plate not in
            // selectVehicles gives a null id.
            final String id = selectVehicles.get(plate);
            String ip = null;
            try {
                JSONObject json = application.objectUser;
                ip = json.getString("CenterTCP");
            } catch (Exception e) {
            }
            socketTCPRealTime = new SocketTCP(ip, new SocketResult() {
                @Override
                public void result(int key, byte[] data) {
                    switch (key) {
                        case 0:
                            // A company login repeats the login and "1" handshake to ask for live
                            // detail. A personal login needs no request and shows the text already
                            // held in prosonCarInfoString.
                            if (FileTools.readUser(context)) {
                                // 登录公共中心
                                byte[] loginCompany = new MakeBytes(application)
                                        .loginCenterCompany();
                                socketTCPRealTime.sendMsg(loginCompany);
                            } else {
                                // 个人用户直接显示已有信息
                                socketTCPRealTime.close();
                                setCarInfoRel();
                            }
                            break;
                        case 32:
                            byte[] mag = new MakeBytes(application).getMsg(data);// 返回数据类型
                            // 根据不同的类型返回不同的数据
                            String type = new String(mag);
                            if (type.equals("1")) {
                                byte[] carDetail = new MakeBytes(application)
                                        .getVehicleDetailRealTime(id);// 调用对应发送
                                socketTCPRealTime.sendMsg(carDetail);
                            } else if (type.equals("0")) {
                                // 返回0时不处理
                            } else {
                                try {
                                    // 解析工作
                                    socketTCPRealTime.close();
                                    // Stores the raw message before setCarInfoRel posts the call
                                    // that formats and sends it.
                                    measge = new String(mag, "GBK");
                                    setCarInfoRel();
                                } catch (Exception e) {

                                }
                            }
                            break;
                    }
                }
            });
        }

        /**
         * @category 解析实时信息
         */
        @JavascriptInterface
        public String paresJson(String json) {
            // Gathers Basic "3", "5", "7", "9" and State "1", "2", each followed by "<br>". On a
            // JSONException it returns whatever was appended before the failure, possibly an empty
            // string.
            StringBuffer s = new StringBuffer();
            try {
                JSONObject allmessage = new JSONObject(json);
                JSONObject jsonBasic = allmessage.getJSONObject("Basic");
                s.append(jsonBasic.getString("3") + "<br>");
                s.append(jsonBasic.getString("5") + "<br>");
                s.append(jsonBasic.getString("7") + "<br>");
                s.append(jsonBasic.getString("9") + "<br>");
                JSONObject jsonState = allmessage.getJSONObject("State");
                s.append(jsonState.getString("1") + "<br>");
                s.append(jsonState.getString("2") + "<br>");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 替换数据
            return s.toString()
                    .replaceAll("=", ":")
                    .replaceAll(
                    "GPS时间",
                    MonitorActivity.this.context
                    .getString(R.string.GPS_time))
                    .replaceAll(
                    "车辆状态",
                    MonitorActivity.this.context
                    .getString(R.string.vehicle_status))
                    .replaceAll(
                    "行驶信息",
                    MonitorActivity.this.context
                    .getString(R.string.travel_information))
                    .replaceAll("ACC状态",
                    MonitorActivity.this.context
                    .getString(R.string.ACC_state))
                    .replaceAll("ACC关",
                    MonitorActivity.this.context
                    .getString(R.string.ACC_off))
                    .replaceAll("ACC开",
                    MonitorActivity.this.context
                    .getString(R.string.ACC_on))
                    .replaceAll(
                    "定位状态",
                    MonitorActivity.this.context
                    .getString(R.string.Positioning_state))
                    .replaceAll("未定位",
                    MonitorActivity.this.context
                    .getString(R.string.Not_locate))
                    .replaceAll(
                    "单北斗",
                    MonitorActivity.this.context
                    .getString(R.string.only_dipper))
                    .replaceAll("速度",
                    MonitorActivity.this.context
                    .getString(R.string.speed))
                    .replaceAll("公里",
                    MonitorActivity.this.context.getString(R.string.km))
                    .replaceAll("小时",
                    MonitorActivity.this.context.getString(R.string.hour))
                    .replaceAll("里程",
                    MonitorActivity.this.context.getString(R.string.mileage))
                    .replaceAll("行驶",
                    MonitorActivity.this.context.getString(R.string.driving))
                    .replaceAll("离线",
                    MonitorActivity.this.context.getString(R.string.offline))
                    .replaceAll("定位",
                    MonitorActivity.this.context
                    .getString(R.string.positioning))
                    .replaceAll("正常",
                    MonitorActivity.this.context.getString(R.string.normal))
                    .replaceAll("停车",
                    MonitorActivity.this.context.getString(R.string.parking));
        }
    }

    /**
     * displays a progress dialog
     */
    private void addDialog() {
        // Each call builds a new cancelable dialog and overwrites the field, so disDialog only
        // sees the most recent one.
        dialog = new ProgressDialog(this.context);
        dialog.setMessage(this.getString(R.string.rd_load));
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Runs on the main thread after delayView's pause. It builds widgets first, because initData
     * and initDataProson use interfasMap, the image views and webView.
     */
    private Handler myViewHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 初始化控件
            initWidget();
            // 初始化数据
            if (FileTools.readUser(context)) {
                initData();
            } else {
                initDataProson();
            }
        }
    };

    /**
     * Sends what 2 to timeHandler after 15 s, whether or not loading has finished.
     */
    private void startTimeRun() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 等待15秒
                try {
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 超时后通知弹出对话框
                timeHandler.sendEmptyMessage(2);
            }
        }).start();
    }

    /**
     * what 0 finishes the screen, what 1 retries the fetch, and what 2 is the timeout check.
     */
    private Handler timeHandler = new Handler() {
        public void handleMessage(Message msg) {
            if ((msg.what == 0)) {
                finish();
            } else if ((msg.what == 1)) {
                // 1.重新计时
                startTimeRun();
                // 2.关闭dialog
                disDialog();
                // 3.重新发送数据
                if (FileTools.readUser(context)) {
                    initData();
                } else {
                    initDataProson();
                }
                // 4.开启dialog
                addDialog();
            } else if ((msg.what == 2)) {
                try {

                    // The prompt is offered only if the progress dialog was still showing, meaning
                    // the page had not yet called downOk.
                    if (disDialog()) {
                        showRetryDialog();
                    }

                } catch (Exception e) {
                }
            }
        }
    };

    private static String toJsString(String value) {
        return JSONObject.quote(value == null ? "" : value)
                .replace("%", "\\u0025");
    }

    /**
     * Parsing and re-printing yields a plain JavaScript number: " 39.90 " gives "39.9".
     * Non-numeric text throws NumberFormatException, which setCarOfMap catches.
     */
    private static String toJsNumber(String value) {
        return String.valueOf(Double.parseDouble(value.trim()));
    }

    /**
     * Returns whether a visible dialog was actually closed, which the timeout uses to decide on
     * the retry prompt.
     */
    private Boolean disDialog() {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * @category 弹出对话框
     */
    private void showRetryDialog() {
        // The custom layout is put into the dialog's window after show(), then the two buttons are
        // looked up in it.
        dialogState = new AlertDialog.Builder(context).create();
        dialogState.setCancelable(true);
        dialogState.show();
        Window window = dialogState.getWindow();
        window.setContentView(R.layout.dialog_real_state);
        TextView cancle = (TextView) window.findViewById(R.id.exit_no);
        TextView confirm = (TextView) window.findViewById(R.id.exit_yes);
        // Cancel closes the prompt and sends what 0, which finishes the screen.
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (ClickFilter.filter()) {
                    return;
                }
                dialogState.dismiss();
                timeHandler.sendEmptyMessage(0);
            }
        });
        // Confirm sends what 1 to start a new attempt, then closes the prompt.
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (ClickFilter.filter()) {
                    return;
                }
                timeHandler.sendEmptyMessage(1);
                dialogState.dismiss();
            }
        });
    }
}
