/*
 * Looks up a vehicle's position and hands it to a navigation screen. On the first window focus the
 * view is set up and the plate is checked, a one-minute timeout is armed and a loading view is
 * shown. After a short delay a TCP connection to the server address in the user profile is opened,
 * and socketResult drives the exchange: it logs in, asks for the vehicle's real-time details,
 * reads longitude and latitude from the JSON reply, opens the AMap route page to that point and
 * then closes this activity. A separate Baidu path needs both a start node (from a location fix or
 * getMapDate) and the end node, and launches the Baidu guide activity.
 */
package com.activity.menu.zh;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.galravio.adapter.FilterAdapter;
import com.galravio.application.TSApplication;
import com.galravio.interfas.MapCallback;
import com.galravio.interfas.SocketResult;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.FileTools;
import com.galravio.tools.LocationMapUtil;
import com.caldatix.widget.BaseActivity;
import com.caldatix.widget.ToastUtil;
import com.ln.datangwulian.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BNDemoMainActivity extends BaseActivity implements MapCallback, View.OnClickListener {
    private TSApplication application;

    public final String TAG = "NaviSDkDemo";
    private final String APP_FOLDER_NAME = "BNSDKDemo";

    public final String ROUTE_PLAN_NODE = "routePlanNode";

    /**
     * Set by initDirs to the external storage root; stays null when storage is not mounted.
     */
    private String mSDCardPath = null;
    /**
     *	Map相关
     */
    private LocationMapUtil locationMapUtil = null;
    /**
     * Rebuilt on each route request as exactly [start, end], the order launchNavigator receives.
     */
    private List<BNRoutePlanNode> list = null;
    /**
     * Latches after the first focus gain so that setup and the request run once, not on every
     * refocus.
     */
    private boolean isFirst;
    /**
     *	TCP相关
     */
    private SocketTCP socketTCP = null;
    private Context context;
    /**
     *	界面传参相关
     */
    private String plate = "0";
    /**
     * Stays "0" unless init reads a stored ID or the plate is found in vehicleMaps; used in the
     * real-time request and passed to the guide activity.
     */
    private String carID = "0";
    /**
     * sNode comes from a location fix or getMapDate and eNode from the server reply;
     * routeplanToNavi does nothing until both are set.
     */
    private BNRoutePlanNode sNode = null;
    private BNRoutePlanNode eNode = null;
    /**
     * Only assigned by showDialog, so closeDialog is a no-op while it is null.
     */
    private ProgressDialog dialog = null;

    private LocationClient mLocationClient;

    private ImageView imageViewBack = null;
    private ImageView imageSech = null;
    private AutoCompleteTextView autoCompleteTextView = null;
    String authinfo = null;

    /**
     * Handles socket events by type code; the handler sends every follow-up request itself, so
     * this is where the server exchange advances.
     */
    private SocketResult socketResult = new SocketResult() {
        @Override
        public void result(int type, byte[] bytes) {
            // Type 0 is answered with a login: a company login when readUser is true, otherwise a
            // personal login built from the stored car.
            if (type == 0) {
                byte[] msgBytes;
                if (FileTools.readUser(BNDemoMainActivity.this)) {
                    msgBytes = new MakeBytes(application)
                            .loginCenterCompany();
                } else {
                    msgBytes = new MakeBytes(application)
                            .loginCenterProson(FileTools.readUserCar(BNDemoMainActivity.this));
                }
                socketTCP.sendMsg(msgBytes);
            } else if (type == 32) {
                MakeBytes makeBytes = new MakeBytes(application);
                byte[] msgBytes;
                try {
                    // Type 32 carries a reply; getMsg takes out its body, which is decoded as GBK
                    // text.
                    msgBytes = makeBytes.getMsg(bytes);
                    String msg = new String(msgBytes, "GBK");
                    // A reply of "1" leads to the request for carID's real-time details; any other
                    // reply is treated as that detail JSON.
                    if (msg.equals("1")) {
                        msgBytes = new MakeBytes(application)
                                .getVehicleDetailRealTime(carID);
                        socketTCP.sendMsg(msgBytes);
                    } else {
                        Poi poi = null;
                        try {
                            JSONObject resultBasicJsonObject = new JSONObject(msg)
                                    .getJSONObject("Basic");
                            String str1Lng = resultBasicJsonObject.getString("1");
                            // Takes the text between the first '=' and the last character, e.g.
                            // "lng=116.39;" gives indexOf 3, so substring(4, 10) returns "116.39".
                            String Lng = str1Lng.substring(str1Lng.indexOf("=") + 1, str1Lng.length() - 1);

                            String str2Lat = resultBasicJsonObject.getString("2");
                            String Lat = str2Lat.substring(str2Lat.indexOf("=") + 1, str2Lat.length() - 1);
                            // BNRoutePlanNode takes longitude first while LatLng takes latitude
                            // first, so the same two strings appear in swapped order.
                            eNode = new BNRoutePlanNode(Double.parseDouble(Lng), Double.parseDouble(Lat), "", null, BNRoutePlanNode.CoordinateType.GCJ02);
                            poi = new Poi("目的地", new LatLng(Double.parseDouble(Lat), Double.parseDouble(Lng)), "");
                            // Null start and waypoints with the vehicle as the end point; every
                            // callback below is a no-op, so route events are not observed here.
                            AmapNaviPage.getInstance().showRouteActivity(context, new AmapNaviParams(null, null, poi, AmapNaviType.DRIVER), new INaviInfoCallback() {
                                @Override
                                public void onInitNaviFailure() {

                                }

                                @Override
                                public void onGetNavigationText(String s) {

                                }

                                @Override
                                public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

                                }

                                @Override
                                public void onArriveDestination(boolean b) {

                                }

                                @Override
                                public void onStartNavi(int i) {

                                }

                                @Override
                                public void onCalculateRouteSuccess(int[] ints) {

                                }

                                @Override
                                public void onCalculateRouteFailure(int i) {

                                }

                                @Override
                                public void onStopSpeaking() {

                                }

                                @Override
                                public void onReCalculateRoute(int i) {

                                }

                                @Override
                                public void onExitPage(int i) {

                                }

                                @Override
                                public void onStrategyChanged(int i) {

                                }

                                @Override
                                public View getCustomNaviBottomView() {
                                    return null;
                                }

                                @Override
                                public View getCustomNaviView() {
                                    return null;
                                }

                                @Override
                                public View getCustomMiddleView() {
                                    return null;
                                }

                                @Override
                                public void onArrivedWayPoint(int i) {

                                }

                                @Override
                                public void onMapTypeChanged(int i) {

                                }

                                @Override
                                public void onNaviDirectionChanged(int i) {

                                }

                                @Override
                                public void onDayAndNightModeChanged(int i) {

                                }

                                @Override
                                public void onBroadcastModeChanged(int i) {

                                }

                                @Override
                                public void onScaleAutoChanged(boolean b) {

                                }
                            });
                        } catch (Exception e) {
                            // A bad field or number lands here, no route page opens, and the
                            // activity still finishes below.
                            e.printStackTrace();
                        }
                        // Runs for every reply other than "1", whether or not the route page was
                        // opened.
                        BNDemoMainActivity.this.finish();
                    }
                } catch (UnsupportedEncodingException e1) {
                }
            } else if (type == 33) {
                closeDialog();
            }
        }
    };
    /**
     *	百度导航相关
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        /**
         * The node forwarded to the guide activity; it is the start node given by routeplanToNavi.
         */
        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            // Carries the start node under ROUTE_PLAN_NODE and the car ID under "carID", then
            // finishes so that back skips this screen.
            Intent intent = new Intent(BNDemoMainActivity.this, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            bundle.putString("carID", carID);
            intent.putExtras(bundle);
            startActivity(intent);
            BNDemoMainActivity.this.finish();
        }

        @Override
        public void onRoutePlanFailed() {
            // Route planning failed: the dialog closes and a failure toast is shown, and this
            // activity stays open.
            closeDialog();
            ToastUtil.show(context, "路径规划失败");
        }

    }

    /**
     * Every TTS hook is empty and the int methods return 0, so no speech is played through this
     * callback.
     */
    private BNOuterTTSPlayerCallback mTTSCallback = new BNOuterTTSPlayerCallback() {

        @Override
        public void stopTTS() {

        }

        @Override
        public void resumeTTS() {

        }

        @Override
        public void releaseTTSPlayer() {

        }

        @Override
        public int playTTSText(String speech, int bPreempt) {
            return 0;
        }

        @Override
        public void pauseTTS() {

        }

        @Override
        public void phoneHangUp() {

        }

        @Override
        public void phoneCalling() {

        }

        @Override
        public void initTTSPlayer() {

        }

        @Override
        public int getTTSState() {
            return 0;
        }
    };
    /**
     *	百度地图相关
     */
    /*定位结果回调*/
    public BDLocationListener myListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // Drops fixes whose latitude or longitude is not above 1, e.g. a 0,0 result.
                if (location.getLatitude() > 1 && location.getLongitude() > 1) {
                    sNode = new BNRoutePlanNode(location.getLongitude(), location.getLatitude(), "起点", null, BNRoutePlanNode.CoordinateType.GCJ02);
                    // Route planning starts only if eNode has already been set by a server reply.
                    routeplanToNavi(BNRoutePlanNode.CoordinateType.GCJ02);
                }
            }
        }

    };
    /**
     *	handler delay
     */
    private final int Flag_NaviDelay = 0x01;
    /**
     * What 0 is the one-minute timeout and Flag_NaviDelay opens the socket; other codes are
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The failure toast shows only if the loading view is still up; the dialog is
                    // closed either way.
                    if (isLoadingShowing()) {
                        ToastUtil.show(context, "路径规划失败");
                    }
                    closeDialog();
                    break;
                case Flag_NaviDelay:
                    socketLine();
                    break;
            }
        }

    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // init runs here rather than in onCreate, on the first focus only.
            if (!isFirst) {
                isFirst = true;
                init();
                // Returns with isFirst already true, so a plate typed later does not restart the
                // request from this method.
                if ("".equals(autoCompleteTextView.getText().toString())) {
                    Toast.makeText(this, R.string.please_input_car, Toast.LENGTH_SHORT).show();
                    return;
                }
                // When readUser is false, init has already filled the plate and carID from
                // storage, so no map lookup is done.
                if (!FileTools.readUser(BNDemoMainActivity.this)) {
                    if (initDirs()) {
                        handler.sendEmptyMessageDelayed(0, 60000);
                        initNavi();
                    }
                } else {
                    String platet = autoCompleteTextView.getText().toString();
                    // carID becomes null for a plate that is not in vehicleMaps, and that case
                    // takes the no_car branch.
                    carID = application.vehicleMaps.get(platet);
                    if (application.vehicleMaps.get(platet) != null && platet.length() > 0) {
                        if (initDirs()) {
                            handler.sendEmptyMessageDelayed(0, 60000);
                            initNavi();
                        }
                    } else {
                        Toast.makeText(this, R.string.no_car, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bndemo_main);
        context = BNDemoMainActivity.this;
        application = (TSApplication) getApplication();
        // May be null when the extra is missing; init handles that.
        plate = getIntent().getStringExtra("plate");
        list = new ArrayList<BNRoutePlanNode>();
    }

    @Override
    protected void initWidget() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Cancels a pending socket open so that a paused screen does not connect; a pending timeout
     * message is not removed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissLoading();
        handler.removeMessages(Flag_NaviDelay);
    }

    /**
     * Binds the views, pre-fills the plate, and fixes the plate to the stored car when readUser is
     * false.
     */
    private void init() {
        imageViewBack = (ImageView) findViewById(R.id.activity_history_imageview_back);
        imageSech = (ImageView) findViewById(R.id.activity_history_imageview_search);
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.activity_history_autotext_plate1);
        if (plate != null) {
            if (plate.length() > 0) {
                autoCompleteTextView.setText(plate);
                autoCompleteTextView.setSelection(plate.length());
            }
        }

        FilterAdapter adapter = new FilterAdapter<>(this, R.layout.layout_autotext, application.vehicleLists);
        autoCompleteTextView.setAdapter(adapter);
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Picking a suggestion acts as a tap on the search icon, which goes to onClick.
                imageSech.performClick();
            }
        });

        imageViewBack.setOnClickListener(this);
        imageSech.setOnClickListener(this);


        if (!FileTools.readUser(BNDemoMainActivity.this)) {
            plate = FileTools.readUserCar(this);
            carID = FileTools.readID(this);
            autoCompleteTextView.setText(plate);
            autoCompleteTextView.setEnabled(false);
        }
    }

    /**
     * Returns false when storage is not mounted or mkdir throws, which stops initNavi from
     * running.
     */
    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private void initNavi() {
        // The loading view stays up until dismissed (no auto-close). The socket opens 1.5 s later
        // through handler message 1.
        showLoading("正在获取位置信息", false);
        handler.sendEmptyMessageDelayed(Flag_NaviDelay, 1500);
    }

    /**
     * Non-null only when the external storage state equals MEDIA_MOUNTED.
     */
    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * Needs both nodes; on success DemoRoutePlanListener opens the guide activity, and on failure
     * it closes the dialog.
     */
    private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType) {
        if (sNode != null && eNode != null) {
            list.clear();
            list.add(sNode);
            list.add(eNode);
            BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
        }
    }

    /**
     * When the profile has no CenterTCP string the exception is printed and SocketTCP receives
     * null; replies come back through socketResult.
     */
    private void socketLine() {

        String CenterTcp = null;
        try {
            CenterTcp = application.objectUser.getString("CenterTCP");
        } catch (Exception e) {
            e.printStackTrace();
        }
        socketTCP = (new SocketTCP(CenterTcp, socketResult));
    }


    /**
     * Cancelable, so the user can dismiss it with back.
     */
    private void showDialog(String str) {
        dialog = ProgressDialog.show(this, "", str);
        dialog.setCancelable(true);
    }

    private void closeDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * A start point from MapCallback is handled the same way as a GPS fix.
     */
    @Override
    public void getMapDate(double lng, double lat, String address) {
        sNode = new BNRoutePlanNode(lng, lat, address, null, BNRoutePlanNode.CoordinateType.GCJ02);
        routeplanToNavi(BNRoutePlanNode.CoordinateType.GCJ02);
    }

    /**
     * Starts Baidu location updates, which arrive in myListener; onDestroy stops the client.
     */
    private void locationToGps() {
        mLocationClient = new LocationClient(context);     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        mLocationClient.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSDCardPath = null;
        locationMapUtil = null;
        list = null;
        sNode = null;
        eNode = null;
        dialog = null;
        // Null unless locationToGps ran.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    public void onClick(View view) {

        // Only the back icon is acted on; other clicks, including the search icon, fall through.
        if (view == imageViewBack) {
            finish();
        }
    }

}
