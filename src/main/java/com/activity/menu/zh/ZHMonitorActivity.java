/*
 * Shows tracked vehicles on a Baidu map. After a 500 ms delay, a main-thread handler builds the
 * map, loads vehicles for a company or a personal account (FileTools.readUser decides which),
 * binds AlarmService and starts a ten-second refresh loop. Each refresh logs in to the TCP center
 * named by the user's CenterTCP value, stores the reply in vehiclePosition and redraws the markers
 * in initOverlay. Tapping or stepping to a marker parses its "id:plate" title into vehId and
 * plate. Those two values then drive the live detail window, the fence queries, the remote
 * commands and the child screens, while an HTTP validity check can send most buttons to payment.
 */
package com.activity.menu.zh;

import com.galravio.data.DataKey;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.activity.menu.CarAlarmActivity;
import com.activity.menu.HistoryActivity;
import com.activity.menu.ServiceClauseActivity;
import com.activity.menu.VehicleActivity;
import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager.RoutePlanListener;
import com.galravio.activity.LoginActivity;
import com.galravio.application.TSApplication;
import com.galravio.bean.CarLatBean;
import com.galravio.interfas.SocketResult;
import com.galravio.service.AlarmService;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.ClickFilter;
import com.galravio.tools.FileTools;
import com.galravio.tools.FormaterByte;
import com.galravio.tools.LocationMapUtil;
import com.galravio.tools.LogSwitch;
import com.caldatix.activity.ChangeDataActivity;
import com.caldatix.activity.CompanyCenterActivity;
import com.caldatix.activity.PaymentActivity;
import com.caldatix.activity.StreetActivity;
import com.caldatix.bean.PenBean;
import com.caldatix.bean.ValidBean;
import com.caldatix.interfas.HttpBuider;
import com.caldatix.interfas.HttpInterface;
import com.caldatix.net.HttpPost;
import com.caldatix.util.BaseTool;
import com.caldatix.util.ParamsKiller;
import com.caldatix.widget.BaseActivity;
import com.jieli.camera168.ui.MainActivity;
import com.ln.datangwulian.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the views wired in initView and as the reverse-geocode listener
 * for the lookup that paresJson starts. The address result is what finally opens the vehicle's
 * info window.
 */
public class ZHMonitorActivity extends BaseActivity implements OnClickListener, OnGetGeoCoderResultListener {

    /**
     * Fence button. Its selected state is set only by getVehiclePen: selected means the server
     * returned a fence for the current vehicle, so a click deletes it; unselected means a click
     * creates one.
     */
    @BindView(R.id.img_pen_btn)
    ImageView ivPen;
    /**
     * Anchor under which the company or personal center popup drops down.
     */
    @BindView(R.id.activity_v2_monitor_textview_center)
    ImageView ivSetting;
    /**
     * Shows the distance from the phone's location to the selected vehicle, or is hidden while no
     * location fix exists.
     */
    @BindView(R.id.activity_v2_monitor_textview_mileage)
    TextView tvMileAge;
    @BindView(R.id.activity_monitor_textview_title)
    TextView tvTitle;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private UiSettings mUiSettings;
    private GeoCoder mSearch = null;
    private TSApplication application = null;
    OverlayOptions overlayOptions_marker = null;
    /**
     * Icons 0 to 3 are the car icons picked by status text in initOverlay (0 driving, 2 fault or
     * alarm, 3 parked, 1 anything else), and 4 is the phone-location icon.
     */
    private BitmapDescriptor[] bitmapDescriptor = new BitmapDescriptor[5];
    /**
     * Index shared by markers and vehiclePosition, which initOverlay builds in the same order. It
     * is changed by marker taps and by the left and right arrows.
     */
    private int currentIndex = 0;
    private Context context = null;
    private ImageView imageViewBack = null, imageViewLeft = null, imageViewRight = null, refresh = null, peo_car = null;
    private TextView textViewSelect = null, infoTextView = null, infoTextViewTitle = null;
    /**
     * Stays 0 until the first redraw that follows the vehicle; that redraw zooms to level 12 and
     * later ones only pan.
     */
    private int isFirst = 0;
    private CoordinateConverter converter = null;
    private CarLatBean bean = null;
    private LatLng lag = null;
    private Animation anim = null;
    private LinearInterpolator lir = null;
    private Bundle saveBundle = null;
    /**
     * Rebuilt on every redraw with one marker per vehiclePosition entry at the same index.
     */
    private Marker[] markers = null;
    private View viewInfo = null;
    private List<CarLatBean> vehiclePosition = null;
    /**
     * Taken from application.allPlate. Its values are joined into the request string, and its
     * keys, in iteration order, become the plate numbers paired with reply entries by position.
     */
    private Map<String, String> selectVehicles = null;
    /**
     * Unconverted coordinates per vehicle ID, filled in initOverlay. setVehiclePen sends these as
     * the fence centre.
     */
    private Map<String, LatLng> mapLatlng;
    /**
     * isOK is true until delayView posts the build message once; onResume and onKeyDown read it to
     * tell whether the views exist. isRefresh keeps the ten-second loop alive until onDestroy.
     * iswindowOpen makes initOverlay issue an extra real-time query.
     */
    private Boolean isOK = true, isRefresh = true, iswindowOpen = false;
    /**
     * Starts empty and is set from a marker title. Payment, history, alarm, navigation screens and
     * the info-window title all read it.
     */
    private String plate = "";
    private InfoWindow infoWindow = null;
    private boolean isTraffic = false;
    /**
     * Separate connections for vehicle lists, one-off commands and real-time details, so that
     * closing one does not cut off the others.
     */
    private SocketTCP socketTCP, socketCMD, socketTCPRealTime;
    /**
     * Static, so the AlarmService binding happens at most once per process for each account type,
     * even when the activity is created again.
     */
    public static boolean isBindPersonalService = false, isBindConpanyService = false;
    private AlarmService alarmService;
    private LocationMapUtil locationMapUtil = null;
    /**
     * Its title "location" has no colon, so showInfoWindows leaves vehId and plate unchanged when
     * this marker is tapped.
     */
    private Marker peoMarker = null;
    private Overlay overlayPen;
    /**
     * peoLatLng and convertLatLng hold the same fix; the location client already asks for bd09ll
     * coordinates, which the map uses directly.
     */
    private LatLng peoLatLng = null, vehicleLatLng = null, convertLatLng = null;

    /**
     * vehicles is the comma-joined selection sent on company refreshes; vehId is the currently
     * selected vehicle's ID.
     */
    private String vehicles, vehId;

    private PenBean penBean;
    private HttpPost httpPostGetPen, httpPostSetPen;
    private ValidBean valid;
    private PopupWindow windowCompany, windowPersonnal, windowPenSetting;
    /**
     * ID whose fence was last fetched; getVehiclePen skips a repeat fetch for it. Setting or
     * deleting a fence clears it to force a reload.
     */
    private String lastSeachPenID;

    /**
     * Keeps a reference to the activity so the anonymous listeners and handlers can start intents
     * and read files through it.
     */
    public ZHMonitorActivity() {
        context = this;
    }

    @Override
    protected void initWidget() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Re-checks service validity after a child screen returns. PaymentActivity is started with
     * code 240, so a result code of 240 triggers the check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == resultCode) {
            String url = "http://" + DataKey.host() + ":8080/v1/Install?vehid=" + vehId + "&serverTime=0";
            HttpPost httpPost = new HttpPost();
            httpPost.setRequest(url, new HttpInterface() {
                @Override
                public void requestSuccess(String result) {
                    // A response with Flags 0 marks the account invalid and shows the renewal
                    // notice; any other value clears the flag, which lifts the payment redirect in
                    // the click handlers.
                    valid = JSON.parseObject(result, ValidBean.class);
                    if (valid.Flags == 0) {
                        isInvlidAccount = true;
                        showInvalid("您的服务已到期,请您续费!");
                    } else {
                        isInvlidAccount = false;
                    }
                }

                @Override
                public void requestFail(String result) {

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept only so that onPause can decide whether to pause the map view.
        saveBundle = savedInstanceState;
        setSystemBarTxtWhite(false);
        setContentView(R.layout.activity_zh_monitor);
        ButterKnife.bind(this);
        // View building is deferred to delayView's handler instead of being done here, so the
        // layout is shown before the map and sockets start.
        delayView();
        boolean connected = JPushInterface.getConnectionState(ZHMonitorActivity.this);
        String apVan = getValuesByKey("AlarmNotify");
        if (apVan != null) {
            boolean bp = apVan.equals(true + "");
        }
    }

    /**
     * Doubles as a once-only flag: the popups are built on the first focus gain and never again
     * for this instance.
     */
    private String TAG;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (TAG == null) {
                TAG = ZHMonitorActivity.this.getClass().getSimpleName();
                // Built here instead of in onCreate; the fence popup must exist before either
                // center popup's fence item can show it.
                initWindowHCenter();
                initPenSetting();
            }
        } else {

        }
    }

    /**
     * Builds the fence-radius popup. It is prefilled from the stored "PenRadius" value, or "200"
     * when none is stored, and saves a valid entry back under the same key for setVehiclePen.
     */
    private void initPenSetting() {
        String values = getValuesByKey("PenRadius");
        if (values == null) {
            values = "200";
        }
        final String radius = values;
        // layout_v2_pensetting
        View view = inflate(R.layout.layout_v2_pensetting);
        windowPenSetting = new PopupWindow(context);
        windowPenSetting.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        windowPenSetting.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        windowPenSetting.setBackgroundDrawable(new ColorDrawable());
        windowPenSetting.setOutsideTouchable(true);
        windowPenSetting.setFocusable(true);
        new ParamsKiller().setViewsSize(view);
        windowPenSetting.setContentView(view);
        windowPenSetting.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        windowPenSetting.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final TextView tvRemind = (TextView) view.findViewById(R.id.layout_v2_pensetting_remind);

        final EditText etRadius = (EditText) view.findViewById(R.id.layout_v2_pensetting_edittext);
        etRadius.setText(radius);
        // Places the cursor after the prefilled text so the user can edit from the end.
        etRadius.setSelection(etRadius.getText().toString().length());
        view.findViewById(R.id.layout_v2_pensetting_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                windowPenSetting.dismiss();
            }
        });

        view.findViewById(R.id.layout_v2_pensetting_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = etRadius.getText().toString();
                // Input of two characters or fewer is rejected before parsing and the hint turns
                // red. For example, "50" turns the hint red, "150" parses but is outside 200 to
                // 5000 and gets the translucent red, and "350" is saved and closes the popup.
                if (str.length() > 2) {
                    int value = Integer.parseInt(str);
                    if (value >= 200 && value <= 5000) {
                        tvRemind.setTextColor(Color.parseColor("#a0232323"));
                        // The new radius only affects fences created afterwards; an existing
                        // circle keeps the radius the server returned.
                        setValuesByKey("PenRadius", str);
                        windowPenSetting.dismiss();
                    } else {
                        tvRemind.setTextColor(Color.parseColor("#80ff0000"));
                    }
                } else {
                    tvRemind.setTextColor(Color.RED);
                }
            }
        });
    }

    /**
     * Natural width and height of each center popup, measured in initWindowHCenter, with 2 dp
     * added to the height.
     */
    private int[] vCenterCompanySize, vCenterPersonnalSize;

    /**
     * Builds the personal and company center popups. The personal one routes most items through
     * CenterClick, and the company one uses inline listeners. Both offer payment, data change,
     * fence radius, two remote commands and company info, and both read vehId and plate at click
     * time rather than at build time.
     */
    private void initWindowHCenter() {
        View viewPersonnal = inflate(R.layout.layout_v2_personnalcenter);
        windowPersonnal = new PopupWindow(context);
        windowPersonnal.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        windowPersonnal.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        windowPersonnal.setBackgroundDrawable(new ColorDrawable());
        windowPersonnal.setOutsideTouchable(true);
        windowPersonnal.setFocusable(true);
        new ParamsKiller().setViewsSize(viewPersonnal);
        windowPersonnal.setContentView(viewPersonnal);
        OnClickListener click = new CenterClick();
        viewPersonnal.findViewById(R.id.layout_v2_personnalcenter_service).setOnClickListener(click);
        viewPersonnal.findViewById(R.id.layout_v2_personnalcenter_pen).setOnClickListener(click);
        viewPersonnal.findViewById(R.id.layout_v2_personnalcenter_oilclose).setOnClickListener(click);
        viewPersonnal.findViewById(R.id.layout_v2_personnalcenter_oilopen).setOnClickListener(click);
        viewPersonnal.findViewById(R.id.layout_v2_personnalcenter_alarmswitch).setOnClickListener(click);
        viewPersonnal.findViewById(R.id.layout_v2_personnalcenter_aboutus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CompanyCenterActivity.class);
                context.startActivity(intent);
            }
        });
        viewPersonnal.findViewById(R.id.layout_v2_personnalcenter_changedata).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChangeDataActivity.class);
                intent.putExtra("id", vehId);
                startActivity(intent);
                windowPersonnal.dismiss();
            }
        });
        vCenterPersonnalSize = new int[2];
        // A measure spec of 0 is UNSPECIFIED, so the view reports its natural size before it is
        // attached.
        viewPersonnal.measure(0, 0);
        vCenterPersonnalSize[0] = viewPersonnal.getMeasuredWidth();
        vCenterPersonnalSize[1] = viewPersonnal.getMeasuredHeight() + new ParamsKiller().transformDpToPx(2);

        View viewCompany = inflate(R.layout.layout_v2_companycenter);
        windowCompany = new PopupWindow(context);
        windowCompany.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        windowCompany.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        windowCompany.setBackgroundDrawable(new ColorDrawable());
        windowCompany.setOutsideTouchable(true);
        windowCompany.setFocusable(true);
        new ParamsKiller().setViewsSize(viewCompany);
        windowCompany.setContentView(viewCompany);

        vCenterCompanySize = new int[2];
        viewCompany.measure(0, 0);
        vCenterCompanySize[0] = viewCompany.getMeasuredWidth();
        vCenterCompanySize[1] = viewCompany.getMeasuredHeight() + new ParamsKiller().transformDpToPx(2);

        viewCompany.findViewById(R.id.layout_v2_companycenter_service).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment opens only after a marker tap has set both vehId and plate; otherwise
                // the click does nothing.
                if (!TextUtils.isEmpty(vehId) && !TextUtils.isEmpty(plate)) {
                    Intent intent = new Intent(context, PaymentActivity.class);
                    intent.putExtra("id", vehId);
                    intent.putExtra("plate", plate);
                    // Passes the service time from the last validity response, or null if no
                    // response has arrived.
                    intent.putExtra("date", valid == null ? null : valid.STime);
                    startActivityForResult(intent, 240);
                }
            }
        });

        viewCompany.findViewById(R.id.layout_v2_companycenter_changedata).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChangeDataActivity.class);
                intent.putExtra("id", vehId);
                startActivity(intent);
                windowCompany.dismiss();
            }
        });
        viewCompany.findViewById(R.id.layout_v2_companycenter_pen).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                windowCompany.dismiss();
                windowPenSetting.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
            }
        });
        viewCompany.findViewById(R.id.layout_v2_companycenter_oilclose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                windowCompany.dismiss();
                // The command text embeds the selected vehicle. For example, vehId "1234" gives
                // "2*2*1234*14", which MakeBytes encodes and sendCMD delivers over its own socket.
                byte[] bytes = new MakeBytes().getCommandBytes("2*2*" + vehId + "*14");
                sendCMD(bytes);
            }
        });
        viewCompany.findViewById(R.id.layout_v2_companycenter_oilopen).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                windowCompany.dismiss();
                byte[] bytes = new MakeBytes().getCommandBytes("2*2*" + vehId + "*15");
                sendCMD(bytes);
            }
        });

        viewCompany.findViewById(R.id.layout_v2_companycenter_alarmswitch).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                windowCompany.dismiss();
                Intent intent = new Intent(context, CompanyCenterActivity.class);
                context.startActivity(intent);
            }
        });

        viewCompany.findViewById(R.id.layout_v2_companycenter_aboutus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CompanyCenterActivity.class);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Handles the personal popup items. Every branch first closes the popup, and the fence item
     * then opens the radius popup centred on the root view.
     */
    private class CenterClick implements OnClickListener {
        @Override
        public void onClick(View view) {
            windowPersonnal.dismiss();
            switch (view.getId()) {
                case R.id.layout_v2_personnalcenter_service:
                    Intent intent = new Intent(context, PaymentActivity.class);
                    intent.putExtra("id", vehId);
                    intent.putExtra("plate", plate);
                    intent.putExtra("date", valid == null ? null : valid.STime);
                    startActivityForResult(intent, 240);
                    break;
                case R.id.layout_v2_personnalcenter_pen:
                    windowPenSetting.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
                    break;
                case R.id.layout_v2_personnalcenter_oilclose:

                    // The same command strings as the company popup's items, built with the
                    // current vehId.
                    byte[] bytes = new MakeBytes().getCommandBytes("2*2*" + vehId + "*14");
                    sendCMD(bytes);
                    break;
                case R.id.layout_v2_personnalcenter_oilopen:

                    byte[] bytess = new MakeBytes().getCommandBytes("2*2*" + vehId + "*15");
                    sendCMD(bytess);
                    break;
                case R.id.layout_v2_personnalcenter_alarmswitch:
                    Intent intent1 = new Intent(context, CompanyCenterActivity.class);
                    context.startActivity(intent1);
                    break;

            }

        }
    }

    /**
     * Opens the clause page with the given title and URL as extras.
     */
    public void getJump(String name, String url) {
        Intent intent = new Intent(context, ServiceClauseActivity.class);
        intent.putExtra("title", name);
        intent.putExtra("url", url);
        startActivity(intent);

    }

    @OnClick({R.id.activity_v2_monitor_textview_guider, R.id.activity_v2_monitor_textview_pathmnotes, R.id.activity_v2_monitor_textview_alarmnotes, R.id.activity_v2_monitor_textview_center,
            R.id.img_street_btn, R.id.img_traffic_btn, R.id.img_maptype_btn, R.id.img_peo_tackpath, R.id.img_pen_btn})
    public void onCustomClick(View view) {
        // While the account is invalid and a validity response exists, every annotated button goes
        // to payment with payment=1 instead of doing its own job. Before any response, valid is
        // null and the buttons work normally.
        if (isInvlidAccount && valid != null) {
            Intent intent = new Intent(context, PaymentActivity.class);
            intent.putExtra("payment", 1);
            intent.putExtra("id", vehId);
            intent.putExtra("plate", plate);
            intent.putExtra("date", valid.STime);
            startActivityForResult(intent, 240);
            return;
        }
        switch (view.getId()) {
            case R.id.activity_v2_monitor_textview_guider:
                // plate starts as "" and becomes null only in onDestroy, so this check passes
                // until then.
                if (plate != null) {
                    Intent intent = new Intent(context, BNDemoMainActivity.class);
                    intent.putExtra("plate", plate);
                    startActivity(intent);
                }
                break;

            case R.id.activity_v2_monitor_textview_pathmnotes:
                Intent intent = new Intent(context, HistoryActivity.class);
                intent.putExtra("plate", plate);
                startActivity(intent);
                break;
            case R.id.activity_v2_monitor_textview_alarmnotes:
                Intent intent1 = new Intent(context, CarAlarmActivity.class);
                intent1.putExtra("plate", plate);
                startActivity(intent1);
                break;
            case R.id.activity_v2_monitor_textview_center:// 进入个人中心
                int[] location = new int[2];
                // Company accounts get the company popup and personal accounts the personal one,
                // both dropped down under ivSetting.
                if (FileTools.readUser(context)) {
                    view.getLocationOnScreen(location);
                    windowCompany.showAsDropDown(ivSetting);

                } else {
                    view.getLocationOnScreen(location);
                    windowPersonnal.showAsDropDown(ivSetting);
                }
                break;
            case R.id.img_street_btn:
                // Street view uses the current marker's converted position in "lat,lng" form.
                // Nothing happens before the first redraw has built markers.
                if (markers != null) {
                    LatLng latLng = markers[currentIndex].getPosition();
                    String pana = latLng.latitude + "," + latLng.longitude;
                    Intent intentStreet = new Intent(context, StreetActivity.class);
                    intentStreet.putExtra("street", pana);
                    startActivity(intentStreet);
                }
                break;
            case R.id.img_traffic_btn:
                // The view's selected state records whether the traffic layer is on, so each click
                // flips both.
                if (view.isSelected()) {
                    mBaiduMap.setTrafficEnabled(false);
                    view.setSelected(false);
                } else {
                    mBaiduMap.setTrafficEnabled(true);
                    view.setSelected(true);
                }
                break;
            case R.id.img_maptype_btn:
                // Toggles between normal and satellite; any type other than normal switches back
                // to normal.
                if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL) {
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                } else {
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                }
                break;
            case R.id.img_peo_tackpath:
                startActivity(new Intent(context, MainActivity.class));
                break;
            case R.id.img_pen_btn:
                // A selected button means a fence exists, so the click deletes it; otherwise a
                // fence is created at the vehicle. The button stays hidden until getVehiclePen's
                // reply shows it again.
                if (ivPen.isSelected()) {
                    setVehiclePen(true);
                } else {
                    setVehiclePen(false);
                }
                ivPen.setVisibility(View.INVISIBLE);

                break;

        }

    }

    /**
     * Creates or deletes the current vehicle's fence over HTTP after closing any earlier set
     * request. Both success and failure clear lastSeachPenID and re-fetch the fence, so the circle
     * and the button always follow the server's answer.
     */
    private void setVehiclePen(boolean isCancle) {
        if (httpPostSetPen != null) {
            httpPostSetPen.close();
        }
        // Reads the radius saved by the fence popup; "200" is used when nothing has been saved.
        String penStr = getValuesByKey("PenRadius");
        if (penStr == null) {
            penStr = "200";
        }

        String url = "http://" + DataKey.host() + ":8080/v1/Install?vehid=" + vehId;
        if (isCancle) {
            url += "&deletecircle=1";
        } else {
            // Uses the raw coordinates stored by initOverlay. For example, raw point 22.5, 114.1
            // with the default radius adds "&longitude=114.1&latitude=22.5&radius=200".
            LatLng latLng = mapLatlng.get(vehId);
            url += "&longitude=" + latLng.longitude + "&latitude=" + latLng.latitude + "&radius=" + penStr;
        }
        ivPen.setVisibility(View.INVISIBLE);
        httpPostSetPen = new HttpPost();
        // vehId travels as the request tag and comes back as vehicleID, which getVehiclePen trims
        // at its first "=".
        httpPostSetPen.setRequest(url, vehId, true, new HttpBuider() {
            @Override
            public void requestSuccess(String result, String vehicleID) {
                lastSeachPenID = null;
                getVehiclePen(vehicleID);
            }

            @Override
            public void requestFail(String result, String vehicleID) {
                // The failure path also reloads the fence, so the map still reflects whatever the
                // server holds.
                showLoading("操作失败", true);
                lastSeachPenID = null;
                getVehiclePen(vehicleID);
            }
        });
    }

    /**
     * Fetches the fence for one vehicle and draws it as a circle. Calls for the ID already fetched
     * return early; this matters because every ten-second redraw reaches this method through
     * showInfoWindows.
     */
    private void getVehiclePen(String vehicleID) {

        if (httpPostGetPen != null) {
            httpPostGetPen.close();
        }

        // Keeps the text after the first "=", or the whole string if there is none because indexOf
        // returns -1. For example, "id=57" becomes "57", and "57" stays "57".
        String vehiID = vehicleID.substring(vehicleID.indexOf("=") + 1, vehicleID.length());
        if (lastSeachPenID != null && lastSeachPenID.equals(vehiID)) {
            return;
        }

        ivPen.setVisibility(View.INVISIBLE);
        ivPen.setSelected(false);
        // The previous vehicle's circle is removed before the new query, so at most one fence
        // circle is drawn.
        if (overlayPen != null) {
            overlayPen.remove();
            overlayPen = null;
        }
        // 获取 车辆电子围栏
        String url = "http://" + DataKey.host() + ":8080/v1/Install?vehid=" + vehiID + "&circle=0";
        if (httpPostGetPen != null) {
            httpPostGetPen.close();

        }
        httpPostGetPen = new HttpPost();
        // A successful reply is taken to mean a fence exists: penBean is kept so initOverlay can
        // redraw the circle after clearing the map. A failure is taken to mean there is no fence,
        // and the button shows unselected.
        httpPostGetPen.setRequest(url, vehiID, new HttpBuider() {
            @Override
            public void requestSuccess(String result, String vehicleID) {
                // Recording the ID here, in both outcomes, makes later calls for the same vehicle
                // return early.
                lastSeachPenID = vehicleID;
                ivPen.setVisibility(View.VISIBLE);// 设置了车辆电子围栏
                ivPen.setSelected(true);
                penBean = JSON.parseObject(result, PenBean.class);
                CircleOptions oval = new CircleOptions().fillColor(Color.TRANSPARENT).center(penBean.getPosition()).stroke(new Stroke(1, Color.parseColor("#bb242b")))
                        .radius(penBean.Radius);
                overlayPen = mBaiduMap.addOverlay(oval);

            }

            @Override
            public void requestFail(String result, String vehicleID) {
                lastSeachPenID = vehicleID;
                ivPen.setVisibility(View.VISIBLE);
                ivPen.setSelected(false);
            }
        });

    }

    // 当前位置
    public LocationClient mLocationClient = null;
    /**
     * Location callback, called about every 5 seconds. Fixes with latitude or longitude at or
     * below 1 are ignored, which drops a 0,0 result. The phone marker is created on the first good
     * fix and only moved afterwards.
     */
    public BDLocationListener myListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null && location.getLatitude() > 1 && location.getLongitude() > 1) {
                peoLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                convertLatLng = peoLatLng;
                if (peoMarker == null) {
                    if (bitmapDescriptor[4] == null) {
                        bitmapDescriptor[4] = BitmapDescriptorFactory.fromResource(R.drawable.ic_blue_1);
                    }
                    overlayOptions_marker = new MarkerOptions().position(convertLatLng).icon(bitmapDescriptor[4]).anchor(0.5f, 0.5f);
                    peoMarker = (Marker) mBaiduMap.addOverlay(overlayOptions_marker);
                    peoMarker.setTitle("location");
                }
                peoMarker.setPosition(convertLatLng);
            }
        }
    };

    /**
     * Starts high-accuracy location every 5000 ms in bd09ll coordinates, the same system as the
     * map, so fixes are drawn without conversion.
     */
    private void locationToGps() {
        mLocationClient = new LocationClient(context); // 声明LocationClient类
        mLocationClient.registerLocationListener(myListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
        option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * Waits 500 ms on a background thread, then posts message 0 once to myViewHandler, which runs
     * the view setup on the main thread. Clearing isOK afterwards also tells onResume and
     * onKeyDown that the views now exist.
     */
    private void delayView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isOK) {
                    myViewHandler.sendEmptyMessage(0);
                    isOK = false;
                }
            }
        }).start();
    }

    /**
     * Created as a field of the activity, so it handles messages on the main thread. initView must
     * run first because init and initProson use the views, the application and the list it
     * creates.
     */
    private Handler myViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initView();
            if (FileTools.readUser(context)) {
                init();
                // The static flag binds AlarmService only for the first company-account instance
                // in the process.
                if (!isBindConpanyService) {
                    Intent intent = new Intent(context, AlarmService.class);
                    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                    isBindConpanyService = true;
                }
            } else {
                initProson();
                if (!isBindPersonalService) {
                    Intent intent = new Intent(context, AlarmService.class);
                    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                    isBindPersonalService = true;
                }
            }
            // Refresh loop: every 10 seconds it posts to refishHandler until onDestroy clears
            // isRefresh. The first refresh comes 10 seconds after the initial load.
            new Thread(new Runnable() {
                public void run() {
                    while (isRefresh) {
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        refishHandler.sendEmptyMessage(0);
                    }
                }
            }).start();
        }
    };

    /**
     * Restarts the location client that onPause stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    /**
     * The map view is resumed only once delayView's build has run, because mMapView is null before
     * that. The permission check is posted 2 seconds later and is cancelled by onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isOK) {
            mMapView.onResume();
        }
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    // 自动更新车辆信息
    private Handler refishHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            if (FileTools.readUser(context) && vehicles != null && vehicles.length() > 0) {
                getVehicleDetail(vehicles);
            } else {
                getVehicleDetailProson();
            }
        }
    };

    /**
     * Starts true. As a result, personal accounts see no info window until a validity reply with
     * non-zero Flags arrives, while the payment redirect waits for valid to be set.
     */
    private boolean isInvlidAccount = true;
    /**
     * The validity request in showInfoWindows is sent only once per activity instance.
     */
    private boolean isFistCheckValid = true;

    /**
     * Only message 0 is acted on; onPause removes pending ones so no check runs after leaving.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                checkLocationPermission();
            }
        }
    };

    /**
     * Requests all three permissions together and shows a notice when any of them is not granted;
     * 176 is the request code passed with the request.
     */
    protected void checkLocationPermission() {
        String[] stringsPermission = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};
        int locationPermission = 0;
        for (String permission : stringsPermission) {
            locationPermission = ContextCompat.checkSelfPermission(context, permission);
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ZHMonitorActivity.this, stringsPermission, 176);
                showInvalid("请开启应用的定位权限");
            }
        }
    }

    /**
     * Sets up the geocoder, the status icons scaled to 40 dp, the reusable info-window view and
     * the click listeners. It also disables rotation and overlook gestures and starts location
     * updates, and must run before any vehicle data is drawn.
     */
    private void initView() {
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        application = (TSApplication) getApplication();

        int size = new ParamsKiller().transformDpToPx(40);
        Bitmap bitmapCarGreen = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_green);
        bitmapDescriptor[0] = BitmapDescriptorFactory.fromBitmap(BaseTool.resizeBitmap(bitmapCarGreen, size));
        Bitmap bitmapCarGray = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_gray);
        bitmapDescriptor[1] = BitmapDescriptorFactory.fromBitmap(BaseTool.resizeBitmap(bitmapCarGray, size));
        Bitmap bitmapCarRed = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_red);
        bitmapDescriptor[2] = BitmapDescriptorFactory.fromBitmap(BaseTool.resizeBitmap(bitmapCarRed, size));
        Bitmap bitmapCarStop = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_stop);
        bitmapDescriptor[3] = BitmapDescriptorFactory.fromBitmap(BaseTool.resizeBitmap(bitmapCarStop, size));
        bitmapDescriptor[4] = BitmapDescriptorFactory.fromResource(R.drawable.ic_blue_1);

        // This single view is reused by every InfoWindow; paresJson and the geocode callback
        // rewrite its text each time.
        viewInfo = LayoutInflater.from(this).inflate(R.layout.layout_infowindow, null);
        infoTextView = (TextView) viewInfo.findViewById(R.id.layout_infowindow_textview_content);
        infoTextViewTitle = (TextView) viewInfo.findViewById(R.id.layout_infowindow_textview_title);
        imageViewBack = (ImageView) findViewById(R.id.activity_monitor_imageview_back);
        imageViewBack.setOnClickListener(this);
        textViewSelect = (TextView) findViewById(R.id.activity_history_textview_select);
        textViewSelect.setOnClickListener(this);
        imageViewLeft = (ImageView) findViewById(R.id.activity_monitor_imageview_left);
        imageViewLeft.setOnClickListener(this);
        imageViewRight = (ImageView) findViewById(R.id.activity_monitor_imageview_right);
        imageViewRight.setOnClickListener(this);
        refresh = (ImageView) findViewById(R.id.activity_monitor_image_refresh);
        refresh.setOnClickListener(this);
        peo_car = (ImageView) findViewById(R.id.img_peo_car);
        peo_car.setOnClickListener(this);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.showZoomControls(true);
        mBaiduMap = mMapView.getMap();
        // 设置地图的操作事件监听
        mUiSettings = mBaiduMap.getUiSettings();// 获取地图的ＵＩ设置
        mUiSettings.setRotateGesturesEnabled(false);// 禁止地图旋转
        mUiSettings.setOverlookingGesturesEnabled(false);// 禁止地图俯视、鸟瞰
        mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
            @Override
            public void onMapClick(LatLng arg0) {
            }

            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }
        });
        // 定位当前位置
        mBaiduMap.setMyLocationEnabled(true);
        // Consumes marker taps and shows the detail window. The phone-location marker also comes
        // here, but its title has no colon.
        mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker arg0) {
                showInfoWindows(arg0);
                return true;
            }
        });
        // 定位当前位置
        locationToGps();

    }

    /**
     * Company path. An empty, missing or oversized selection (30 or more) shows the select prompt
     * and stops, with red text when too many. For example, 30 plates gives red text and no
     * request, while 5 plates shows the arrows and loads details.
     */
    private void init() {
        selectVehicles = application.allPlate;
        vehiclePosition = new ArrayList<CarLatBean>();
        if (selectVehicles == null || selectVehicles.size() <= 0 || selectVehicles.size() >= 30) {
            textViewSelect.setVisibility(View.VISIBLE);
            if (selectVehicles != null && selectVehicles.size() > 29) {
                textViewSelect.setTextColor(Color.RED);
            }
            return;
        } else {
            imageViewLeft.setVisibility(View.VISIBLE);
            imageViewRight.setVisibility(View.VISIBLE);

            // Joins the values with a trailing comma. For example, values "11" and "12" give
            // "11,12,".
            StringBuilder sb = new StringBuilder();
            Iterator<String> iter = selectVehicles.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                sb.append(selectVehicles.get(key) + ",");
            }
            vehicles = sb.toString();
            if (vehicles.length() > 1) {
                getVehicleDetail(vehicles);
            }
        }
    }

    /**
     * Personal path: the list is created if needed and the single vehicle is loaded at once.
     */
    private void initProson() {
        if (vehiclePosition == null) {
            vehiclePosition = new ArrayList<CarLatBean>();
        }
        getVehicleDetailProson();
    }

    /**
     * Selects the tapped vehicle and opens its detail window. The title "1024:ABC1" sets vehId
     * "1024" and plate "ABC1". It then finds the marker's index, shows the distance, fetches the
     * fence and starts a real-time query whose reply fills the window.
     */
    private void showInfoWindows(Marker marker) {
        String[] splitTitles = marker.getTitle().split(":");
        if (splitTitles.length > 1) {
            vehId = splitTitles[0];
            plate = splitTitles[1];
            // Personal accounts send one validity request on their first selection; its reply sets
            // isInvlidAccount.
            if (isFistCheckValid && !FileTools.readUser(context)) {
                isFistCheckValid = false;
                String url = "http://" + DataKey.host() + ":8080/v1/Install?vehid=" + vehId + "&serverTime=0";
                HttpPost httpPost = new HttpPost();
                httpPost.setRequest(url, new HttpInterface() {
                    @Override
                    public void requestSuccess(String result) {
                        valid = JSON.parseObject(result, ValidBean.class);
                        if (valid.Flags == 0) {
                            isInvlidAccount = true;
                            showInvalid("您的服务已到期,请您续费!");
                        } else {
                            isInvlidAccount = false;
                        }
                    }

                    @Override
                    public void requestFail(String result) {

                    }
                });
            }
        }
        // Personal accounts stop here while invalid, which includes the time before the validity
        // reply, so no window or distance is shown.
        if (isInvlidAccount && !FileTools.readUser(context)) {
            return;
        }

        // 定义用于显示该InfoWindow的坐标点
        LatLng pt = marker.getPosition();
        // 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
        if (infoWindow != null) {
            mBaiduMap.hideInfoWindow();
        }
        // The window is built now but shown only in onGetReverseGeoCodeResult, after the text and
        // address have been filled in. An offset of -30 lifts it above the point.
        infoWindow = new InfoWindow(viewInfo, pt, -30);
        if (markers != null) {
            for (int i = 0; i < markers.length; i++) {
                // Titles identify markers, so the matching index becomes currentIndex and the
                // distance and fence follow that vehicle.
                if (marker.getTitle().equals(markers[i].getTitle())) {
                    currentIndex = i;
                    if (peoLatLng != null) {

                        tvMileAge.setVisibility(View.VISIBLE);
                        CoordinateConverter converter = new CoordinateConverter();
                        converter.from(CoordType.COMMON);
                        converter.coord(peoLatLng);

                        // Distances over 1000 m are shown in kilometres with one decimal, others
                        // in whole metres. For example, 2345.6 m gives "2.3KM" and 850.4 m gives
                        // "850M".
                        double distance = DistanceUtil.getDistance(convertLatLng, markers[currentIndex].getPosition());
                        if (distance > 1000) {
                            DecimalFormat df = new DecimalFormat("#0.0");
                            tvMileAge.setText("距离:" + df.format(distance / 1000) + "KM");
                        } else {
                            DecimalFormat df = new DecimalFormat("#0");
                            tvMileAge.setText("距离:" + df.format(distance) + "M");
                        }
                    } else {
                        tvMileAge.setVisibility(View.INVISIBLE);
                    }
                    // vehiclePosition shares indices with markers, so this fetches the fence of
                    // the matched vehicle.
                    getVehiclePen(vehiclePosition.get(currentIndex).getId());
                }
            }
        }
        // The old text is cleared and hidden until the real-time reply arrives.
        infoTextView.setText("");
        infoTextView.setVisibility(View.GONE);

        getVehicleRealTime();
        iswindowOpen = true;
    }

    /**
     * Redraws everything from vehiclePosition: it clears the map, restores the fence circle,
     * rebuilds one marker per vehicle, reopens the current vehicle's window and follows it if that
     * mode is on. It then re-adds the phone marker and stops the refresh spin; any exception ends
     * the redraw and is logged.
     */
    public void initOverlay() {
        if (isInvlidAccount) {
            Boolean isUser = FileTools.readUser(context);
            if (isUser) {

            } else {

            }
        }
        try {
            int len = vehiclePosition.size();
            // clear() removes every overlay, including the fence and the phone marker, which is
            // why both are added back below.
            mBaiduMap.clear();
            if (overlayPen != null) {
                // Restores the last fetched fence and zooms to level 16 whenever a fence is on
                // display.
                CircleOptions oval = new CircleOptions().fillColor(Color.TRANSPARENT).center(penBean.getPosition()).stroke(new Stroke(1, Color.parseColor("#bb242b")))
                        .radius(penBean.Radius);
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(16);
                mBaiduMap.animateMapStatus(mapStatusUpdate);
                overlayPen = mBaiduMap.addOverlay(oval);
            }
            markers = null;
            markers = new Marker[len];
            if (mapLatlng == null) {
                mapLatlng = new HashMap<String, LatLng>();
            }
            for (int i = 0; i < len; i++) {
                String latLongitude = vehiclePosition.get(i).getLongitude();
                String LLatitude = vehiclePosition.get(i).getLatitude();
                int numindex = latLongitude.indexOf("=");
                // Keeps the text after "=" and drops the final character. For example,
                // "X=114.125E" gives 114.125. The latitude is cut at the index found in the
                // longitude text, so both must place "=" at the same position.
                Double longitude = Double.parseDouble(latLongitude.substring(numindex + 1, latLongitude.length() - 1));
                Double latitude = Double.parseDouble(LLatitude.substring(numindex + 1, LLatitude.length() - 1));
                LatLng latLng = new LatLng(latitude, longitude);

                // Stored before conversion; these raw values are what the fence request sends.
                mapLatlng.put(vehiclePosition.get(i).getVehicleId(), latLng);

                // 将通用坐标转换成百度坐标
                converter = new CoordinateConverter();
                converter.from(CoordType.COMMON);
                converter.coord(latLng);
                LatLng desLatLng = converter.convert();
                String onLine = vehiclePosition.get(i).getOnLine();
                // The heading must be an integer string. Rotation is 360 minus it; for example, 90
                // gives 270. A value that fails to parse ends the redraw through the catch.
                int Direction = Integer.valueOf(vehiclePosition.get(i).getDirection());
                // Status text is matched by substring in this order: driving, then fault or alarm,
                // then parked, with anything else getting the gray icon.
                if (onLine.contains("行驶")) {
                    overlayOptions_marker = new MarkerOptions().position(desLatLng).icon(bitmapDescriptor[0]).anchor(0.5f, 0.5f).rotate(360 - Direction);
                } else if (onLine.contains("故障或报警")) {
                    overlayOptions_marker = new MarkerOptions().position(desLatLng).icon(bitmapDescriptor[2]).anchor(0.5f, 0.5f).rotate(360 - Direction);
                } else if (onLine.contains("停车")) {
                    overlayOptions_marker = new MarkerOptions().position(desLatLng).icon(bitmapDescriptor[3]).anchor(0.5f, 0.5f).rotate(360 - Direction);
                } else {
                    overlayOptions_marker = new MarkerOptions().position(desLatLng).icon(bitmapDescriptor[1]).anchor(0.5f, 0.5f).rotate(360 - Direction);
                }
                markers[i] = (Marker) mBaiduMap.addOverlay(overlayOptions_marker);
                // Company IDs carry a prefix up to "=", which is stripped; for example, "id=88"
                // with plate P gives title "88:P". Personal IDs are used as read.
                if (FileTools.readUser(context)) {
                    markers[i].setTitle(vehiclePosition.get(i).getId().split("=")[1] + ":" + vehiclePosition.get(i).getCarNumber());
                } else {
                    markers[i].setTitle(vehiclePosition.get(i).getId() + ":" + vehiclePosition.get(i).getCarNumber());
                }

            }
            // Reopening the current vehicle's window on every redraw keeps vehId, plate, distance
            // and fence in step with the refreshed data.
            showInfoWindows(markers[currentIndex]);
            lag = markers[currentIndex].getPosition();
            // When iswindowOpen is set, a second real-time query is sent in addition to the one
            // showInfoWindows issued.
            if (iswindowOpen) {
                getVehicleRealTime();
            }
            Object objTag = peo_car.getTag();
            // A null or "car" tag means the map follows the vehicle: the first such redraw zooms
            // to 12 and later ones only pan.
            if (objTag == null || objTag.equals("car")) {
                peo_car.setTag("car");
                peo_car.setImageResource(R.drawable.lc_car);
                MapStatusUpdate update = null;
                if (isFirst == 0) {
                    update = MapStatusUpdateFactory.newLatLngZoom(lag, 12.0f);
                    isFirst++;
                } else {
                    update = MapStatusUpdateFactory.newLatLng(lag);
                }
                mBaiduMap.animateMapStatus(update);
            }

            if (peoMarker != null) {
                peoMarker.remove();
            }
            // Puts the phone marker back after clear() removed it.
            overlayOptions_marker = new MarkerOptions().position(convertLatLng).icon(bitmapDescriptor[4]).anchor(0.5f, 0.5f);
            peoMarker = (Marker) mBaiduMap.addOverlay(overlayOptions_marker);
            peoMarker.setTitle("location");

            refresh.clearAnimation();
        } catch (Exception e) {
            LogSwitch.e("Monitoy", "initOverly", "", e);
        }

    }

    /**
     * Pans without changing zoom.
     */
    private void latCar(LatLng lag) {
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(lag);
        mBaiduMap.animateMapStatus(update);
    }

    // 发送指令
    private void sendCMD(final byte[] bytes) {
        String centerTCP = null;
        try {
            centerTCP = application.objectUser.getString("CenterTCP");
        } catch (Exception e) {

        }
        if (centerTCP == null) {
            return;
        }
        if (socketCMD != null) {
            socketCMD.close();
        }
        socketCMD = new SocketTCP(centerTCP, new SocketResult() {
            @Override
            public void result(int code, byte[] bytes1) {
                if (code == 0) {
                    byte[] mByte;
                    if (FileTools.readUser(context)) {
                        mByte = new MakeBytes(application).loginCenterCompany();
                    } else {
                        String carPlate = FileTools.readUserCar(context);
                        mByte = new MakeBytes(application).loginCenterProson(carPlate);
                    }
                    socketCMD.sendMsg(mByte);
                } else if (code == 32) {
                    socketCMD.sendCMD(bytes);
                    socketCMD.close();
                    showLoading("指令已下发!", true);
                }
            }
        });
    }

    // 企业用户
    // 当前选择的车辆信息
    private void getVehicleDetail(final String vehicles) {
        String centerTCP = null;
        try {
            centerTCP = application.objectUser.getString("CenterTCP");
        } catch (Exception e) {

        }
        socketTCP = new SocketTCP(centerTCP, new SocketResult() {
            @Override
            public void result(int code, byte[] bytes) {
                try {
                    if (code == 0) {
                        byte[] mByte;
                        if (FileTools.readUser(context)) {
                            mByte = new MakeBytes(application).loginCenterCompany();
                        } else {
                            String carPlate = FileTools.readUserCar(context);
                            mByte = new MakeBytes(application).loginCenterProson(carPlate);
                        }
                        socketTCP.sendMsg(mByte);

                    } else if (code == 32) {
                        byte[] mByte = new MakeBytes(application).getMsg(bytes);
                        String str = new String(mByte);
                        if (str.equals("1")) {
                            byte[] sendByte;
                            if (FileTools.readUser(context)) {
                                sendByte = new MakeBytes(application).getVehicleDetail(vehicles);
                            } else {
                                String carID = FileTools.readID(context);
                                sendByte = new MakeBytes(application).getVehicleDetail(carID);

                            }
                            socketTCP.sendMsg(sendByte);
                        } else if (!str.equals("0")) {
                            try {
                                // Entries are paired with selection keys by position and stop at
                                // the shorter of the two. For example, 3 keys and 2 entries give 2
                                // vehicles, the third key being skipped.
                                String result = new String(mByte, "GBK");
                                JSONArray infoArray = new JSONArray(result);
                                int count = 0;
                                Iterator<String> iter = selectVehicles.keySet().iterator();
                                if (vehiclePosition != null) {
                                    vehiclePosition.clear();
                                }
                                while (iter.hasNext() && count < infoArray.length()) {
                                    String key = iter.next();
                                    JSONObject obj = (JSONObject) infoArray.get(count);
                                    CarLatBean carLatBean = new CarLatBean();
                                    carLatBean.setCarNumber(key);
                                    carLatBean.setId(obj.getString("0"));/*车辆*/
                                    carLatBean.setLongitude(obj.getString("1"));/* 经度 */
                                    carLatBean.setLatitude(obj.getString("2"));/* 纬度 */
                                    // Strips every character except digits and dots from the
                                    // heading. For example, "dir 123°" becomes "123".
                                    Pattern pattern = Pattern.compile("[^0-9.]");
                                    Matcher matcher = pattern.matcher(obj.getString("3"));
                                    carLatBean.setDirection(matcher.replaceAll("").trim());/* 方向 */
                                    carLatBean.setOnLine(obj.getString("4"));/* 在线 */
                                    vehiclePosition.add(carLatBean);
                                    count++;
                                }
                                socketTCP.close();
                                initOverlay();
                            } catch (Exception e) {
                                initOverlay();
                            }

                        }
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    // 个人用户
    private void getVehicleDetailProson() {
        String centerTCP = null;
        try {
            centerTCP = application.objectUser.getString("CenterTCP");
        } catch (Exception e) {

        }
        socketTCP = new SocketTCP(centerTCP, new SocketResult() {
            @Override
            public void result(int code, byte[] bytes) {
                try {
                    if (code == 0) {
                        String carPlate = FileTools.readUserCar(context);
                        byte[] mByte = new MakeBytes(application).loginCenterProson(carPlate);
                        new FormaterByte().toHexString(mByte);
                        socketTCP.sendMsg(mByte);
                    } else if (code == 32) {
                        byte[] mByte = new MakeBytes(application).getMsg(bytes);
                        String sign = new String(mByte);
                        if (sign.equals("1")) {
                            String carID = FileTools.readID(context);
                            byte[] sendByte = new MakeBytes(application).getVehicleDetailRealTimep(carID);
                            socketTCP.sendMsg(sendByte);
                            new FormaterByte().toHexString(sendByte);
                        } else if (!sign.equals("0")) {
                            // The list is emptied first, so the personal redraw always shows
                            // exactly one vehicle.
                            if (vehiclePosition != null && vehiclePosition.size() > 0) {
                                vehiclePosition.clear();
                            }
                            String result = new String(mByte, "GBK");
                            JSONArray obj = new JSONArray(result);
                            JSONObject json = (JSONObject) obj.get(0);
                            bean = new CarLatBean();
                            bean.setCarNumber(FileTools.readUserCar(context));
                            bean.setId(FileTools.readID(context));
                            bean.setLatitude(json.getString("2"));
                            bean.setLongitude(json.getString("1"));
                            Pattern p = Pattern.compile("[^0-9.]");
                            Matcher m = p.matcher(json.getString("3"));
                            bean.setDirection(m.replaceAll("").trim());
                            bean.setOnLine(json.getString("4"));
                            vehiclePosition.add(bean);
                            socketTCP.close();
                            initOverlay();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Fetches the live details of vehId after the same login exchange as the other sockets. The
     * reply, anything other than "1" or "0", closes this connection and goes to paresJson.
     */
    private void getVehicleRealTime() {
        String centerTCP = null;
        try {
            centerTCP = application.objectUser.getString("CenterTCP");
        } catch (Exception e) {

        }
        // Each answer goes on its own connection: a second request may start before the first ends.
        final SocketTCP[] own = new SocketTCP[1];
        // The field keeps only the latest connection, while the callback sends through its own
        // entry.
        own[0] = socketTCPRealTime = new SocketTCP(centerTCP, new SocketResult() {
            @Override
            public void result(int code, byte[] bytes) {
                try {
                    if (code == 0) {
                        String carPlate;
                        byte[] mByte;
                        if (FileTools.readUser(context)) {
                            mByte = new MakeBytes(application).loginCenterCompany();
                        } else {
                            carPlate = FileTools.readUserCar(context);
                            mByte = new MakeBytes(application).loginCenterProson(carPlate);
                        }
                        own[0].sendMsg(mByte);

                    } else if (code == 32) {
                        byte[] mByte = new MakeBytes(application).getMsg(bytes);
                        String str = new String(mByte, "GBK");
                        if (str.equals("1")) {
                            byte[] sendByte = new MakeBytes(application).getVehicleDetailRealTime(vehId);
                            own[0].sendMsg(sendByte);
                        } else if (!str.equals("0")) {
                            own[0].close();
                            String result = new String(mByte, "GBK");
                            paresJson(result);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Turns the real-time JSON into the info-window text. It uses the Basic fields 3, 4, 5, 7
     * (time), 9 and 10, the State fields 1 and 2, and up to seven Alarm fields. It then rewrites
     * some labels, shows the text and starts a reverse geocode of the vehicle position.
     */
    private void paresJson(String json) {
        StringBuffer sb = new StringBuffer();
        String lat = "";
        String lng = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject jsonBasic = jsonObject.getJSONObject("Basic");
            if (!jsonBasic.isNull("1")) {
                String lngStr = jsonBasic.getString("1");
                // Same cut as initOverlay: the text after "=" without its last character.
                lng = lngStr.substring(lngStr.indexOf("=") + 1, lngStr.length() - 1);
            }
            if (!jsonBasic.isNull("2")) {
                String latStr = jsonBasic.getString("2");
                lat = latStr.substring(latStr.indexOf("=") + 1, latStr.length() - 1);
            }
            if (!jsonBasic.isNull("3")) {
                sb.append(jsonBasic.getString("3") + "\n");
            }
            if (!jsonBasic.isNull("4")) {
                sb.append(jsonBasic.getString("4") + "\n");
            }
            if (!jsonBasic.isNull("5")) {
                sb.append(jsonBasic.getString("5") + "\n");
            }
            if (!jsonBasic.isNull("7")) {
                sb.append(getTime(jsonBasic.getString("7")) + "\n");
            }
            if (!jsonBasic.isNull("9")) {
                sb.append(jsonBasic.getString("9") + "\n");
            }
            if (!jsonBasic.isNull("10")) {
                // Square brackets are removed from field 10 before display.
                sb.append(jsonBasic.getString("10").replace("[", "").replace("]", "") + "\n");
            }
            JSONObject jsonState = jsonObject.getJSONObject("State");
            if (!jsonState.isNull("1")) {
                sb.append(jsonState.getString("1") + "\n");
            }
            if (!jsonState.isNull("2")) {
                sb.append(jsonState.getString("2") + "\n");
            }
            // 告警事件
            JSONObject jsonAlarm = jsonObject.getJSONObject("Alarm");
            // Alarm lines are numbered in the order found. For example, only fields "3" and "61"
            // present gives lines numbered 1 and 2. With none present, a single "none" line is
            // written.
            int i = 0;
            if (!jsonAlarm.isNull("1")) {
                i++;
                sb.append(context.getString(R.string.fault_or_alarm) + i + " :" + jsonAlarm.getString("1") + "\n");
            }
            if (!jsonAlarm.isNull("3")) {
                i++;
                sb.append(context.getString(R.string.fault_or_alarm) + i + " :" + jsonAlarm.getString("3") + "\n");
            }
            if (!jsonAlarm.isNull("7")) {
                i++;
                sb.append(context.getString(R.string.fault_or_alarm) + i + " :" + jsonAlarm.getString("7") + "\n");
            }
            if (!jsonAlarm.isNull("9")) {
                i++;
                sb.append(context.getString(R.string.fault_or_alarm) + i + " :" + jsonAlarm.getString("9") + "\n");
            }
            if (!jsonAlarm.isNull("10")) {
                i++;
                sb.append(context.getString(R.string.fault_or_alarm) + i + " :" + jsonAlarm.getString("10") + "\n");
            }
            if (!jsonAlarm.isNull("35")) {
                i++;
                sb.append(context.getString(R.string.fault_or_alarm) + i + " :" + jsonAlarm.getString("35") + "\n");
            }
            if (!jsonAlarm.isNull("61")) {
                i++;
                sb.append(context.getString(R.string.fault_or_alarm) + i + " :" + jsonAlarm.getString("61") + "\n");
            }
            if (i == 0) {
                sb.append(context.getString(R.string.fault_or_alarm) + ":" + context.getString(R.string.is_null) + "\n");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String info = sb.toString();
        // Two alarm labels are renamed to circular-area entry and exit, "=" becomes ":", the
        // zero-time text is shown as dashes and "GPS" becomes the system-time label.
        info = info.replace("分段限速报警", "进圆形区域报警");
        info = info.replace("中途返回检测", "出圆形区域报警");
        info = info.replaceAll("=", ":");
        info = info.replace("0-00-00 00:00:00", "— — —  —：—：— ");
        info = info.replaceAll("GPS", context.getString(R.string.system_time));
        infoTextViewTitle.setText("车牌:" + plate);
        infoTextView.setText(info);
        infoTextView.setVisibility(View.VISIBLE);
        double longitude = Double.parseDouble(lng);
        double latitude = Double.parseDouble(lat);
        lag = new LatLng(latitude, longitude);
        this.converter = new CoordinateConverter();
        this.converter.from(CoordType.COMMON);
        this.converter.coord(lag);
        // Converted to the map's coordinate system before the lookup. The address result arrives
        // in onGetReverseGeoCodeResult, which completes and shows the window.
        lag = this.converter.convert();
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(lag));
    }

    /**
     * Formats a "label=time" value as "label:time". A time part longer than the 19-character zero
     * template is reduced to the text inside its first brackets; for example, a 24-character part
     * ending in "[v2]" gives "label:v2". Shorter parts are kept as they are.
     */
    private String getTime(String value) {
        String time = "";
        String[] times = value.split("=");
        if (times[1].length() > "0000-00-00 00:00:00".length()) {
            try {
                String timeContent = times[1].split("\\[")[1];
                time = timeContent.split("\\]")[0];
            } catch (Exception e) {
            }
        } else {
            time = times[1];
        }
        try {
            return times[0] + ":" + time;
        } catch (Exception e) {
            return times[0] + ":" + "0000-00-00 00:00:00";
        }
    }

    @Override
    public void onClick(View v) {
        // The back icon always finishes the screen. Personal accounts also stop push and open the
        // login screen first.
        if (v.getId() == R.id.activity_monitor_imageview_back) {
            Boolean isUser = FileTools.readUser(context);
            if (!isUser) {
                JPushInterface.stopPush(getApplicationContext());
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("Activity", true);
                startActivity(intent);
            }

            finish();
            return;
        }
        // The same payment redirect as onCustomClick; it is checked after the back button so
        // leaving still works.
        if (isInvlidAccount && valid != null) {
            Intent intent = new Intent(context, PaymentActivity.class);
            intent.putExtra("payment", 1);
            intent.putExtra("plate", plate);
            intent.putExtra("date", valid.STime);
            intent.putExtra("id", vehId);
            startActivityForResult(intent, 240);
            return;
        }
        Intent intent;
        switch (v.getId()) {
            // 选择车辆
            case R.id.activity_history_textview_select:
                intent = new Intent(this, VehicleActivity.class);
                startActivity(intent);
                // The vehicle picker replaces this screen; a new monitor is expected to start
                // after selection.
                finish();
                break;
            // 刷新按钮
            case R.id.activity_monitor_image_refresh:
                // Rapid repeat clicks are dropped by ClickFilter; otherwise the icon spins until
                // initOverlay clears the animation.
                if (ClickFilter.filter()) {
                    return;
                }
                anim = AnimationUtils.loadAnimation(context, R.anim.rotate);
                lir = new LinearInterpolator();
                anim.setInterpolator(lir);
                refresh.startAnimation(anim);
                if (FileTools.readUser(context) && vehicles != null && vehicles.length() > 0) {
                    getVehicleDetail(vehicles);
                } else {
                    getVehicleDetailProson();
                }
                break;
            // 上一辆车
            case R.id.activity_monitor_imageview_left:
                try {
                    if (markers != null && markers.length >= 1) {
                        currentIndex -= 1;
                        // Wraps backwards. For example, with 4 markers, index 0 becomes -1 and
                        // then (-1+4)%4 = 3.
                        currentIndex = (currentIndex + markers.length) % markers.length;
                        latCar(markers[currentIndex].getPosition());
                        showInfoWindows(markers[currentIndex]);
                        // Cleared after showInfoWindows set it, so the next redraw does not issue
                        // an extra real-time query.
                        iswindowOpen = false;
                        getVehiclePen(vehiclePosition.get(currentIndex).getId());
                        if (peoLatLng != null) {

                            tvMileAge.setVisibility(View.VISIBLE);
                            CoordinateConverter converter = new CoordinateConverter();
                            converter.from(CoordType.COMMON);
                            converter.coord(peoLatLng);
                            // Same distance rule as showInfoWindows, with the units written in
                            // Chinese here.
                            double distance = DistanceUtil.getDistance(convertLatLng, markers[currentIndex].getPosition());
                            if (distance > 1000) {
                                DecimalFormat df = new DecimalFormat("#0.0");
                                tvMileAge.setText("距离:" + df.format(distance / 1000) + "公里");
                            } else {
                                DecimalFormat df = new DecimalFormat("#0");
                                tvMileAge.setText("距离:" + df.format(distance) + "米");
                            }
                        } else {
                            tvMileAge.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        return;
                    }
                } catch (Exception e) {

                }
                break;
            // 下一辆车
            case R.id.activity_monitor_imageview_right:
                try {
                    if (markers != null && markers.length >= 1) {
                        currentIndex += 1;
                        // Wraps forwards. For example, with 4 markers, index 3 becomes 4 and then
                        // 4%4 = 0.
                        currentIndex = currentIndex % markers.length;
                        latCar(markers[currentIndex].getPosition());
                        showInfoWindows(markers[currentIndex]);
                        iswindowOpen = false;
                        getVehiclePen(vehiclePosition.get(currentIndex).getId());
                        if (peoLatLng != null) {
                            tvMileAge.setVisibility(View.VISIBLE);
                            CoordinateConverter converter = new CoordinateConverter();
                            converter.from(CoordType.COMMON);
                            converter.coord(peoLatLng);
                            double distance = DistanceUtil.getDistance(convertLatLng, markers[currentIndex].getPosition());
                            if (distance > 1000) {
                                DecimalFormat df = new DecimalFormat("#0.0");
                                tvMileAge.setText("距离:" + df.format(distance / 1000) + "公里");
                            } else {
                                DecimalFormat df = new DecimalFormat("#0");
                                tvMileAge.setText("距离:" + df.format(distance) + "米");
                            }
                        } else {
                            tvMileAge.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        return;
                    }
                } catch (Exception e) {

                }
                break;
            // 我的图标
            case R.id.img_peo_car:
                // The tag toggles what the map centres on. "car" pans to the phone's fix and sets
                // "peo", "peo" pans back to the current vehicle and sets "car", and null pans to
                // the phone without setting a tag. Redraws follow the vehicle only while the tag
                // is null or "car".
                Object obj = peo_car.getTag();
                if (obj != null) {
                    if (obj.equals("car")) {
                        if (peoLatLng != null) {

                            if (peoMarker != null) {
                                peoMarker.remove();
                            }
                            overlayOptions_marker = new MarkerOptions().position(convertLatLng).icon(bitmapDescriptor[4]).anchor(0.5f, 0.5f);
                            peoMarker = (Marker) mBaiduMap.addOverlay(overlayOptions_marker);
                            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(convertLatLng);
                            peoMarker.setTitle("location");
                            mBaiduMap.animateMapStatus(update);
                            peo_car.setTag("peo");
                            peo_car.setImageResource(R.drawable.lc_car);
                        } else {
                            // Without a fix the view stays on the vehicle and a waiting notice is
                            // shown.
                            showLoading("正在定位,请稍后", true);
                        }
                    } else if (obj.equals("peo")) {
                        lag = markers[currentIndex].getPosition();
                        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(lag);
                        mBaiduMap.animateMapStatus(update);
                        peo_car.setTag("car");
                        peo_car.setImageResource(R.drawable.lc_people);
                    }
                } else {

                    if (peoLatLng != null) {

                        if (peoMarker != null) {
                            peoMarker.remove();
                        }
                        overlayOptions_marker = new MarkerOptions().position(convertLatLng).icon(bitmapDescriptor[4]).anchor(0.5f, 0.5f);
                        peoMarker = (Marker) mBaiduMap.addOverlay(overlayOptions_marker);
                        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(convertLatLng);
                        mBaiduMap.animateMapStatus(update);
                        peoMarker.setTitle("location");
                        peo_car.setImageResource(R.drawable.lc_car);
                    }

                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // The map view is paused only when the activity started without saved state. Location is
        // stopped until onRestart, and the pending permission check is dropped.
        if (saveBundle == null) {
            if (mMapView != null) {
                mMapView.onPause();
            }
        }
        if (mLocationClient != null) {
            // 停止定位
            mLocationClient.stop();
        }
        super.onPause();
        handler.removeMessages(0);
    }

    @Override
    protected void onDestroy() {
        // Only personal accounts unbind here; the unbind is wrapped because the connection may
        // never have been bound by this instance.
        if (!FileTools.readUser(context)) {
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
            }
        }
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
            mBaiduMap.clear();
            mMapView.onDestroy();
        }
        mMapView = null;
        mBaiduMap = null;
        // isRefresh=false lets the refresh thread exit after its current 10-second sleep; the
        // references are dropped so late callbacks find nulls.
        isOK = false;
        isRefresh = false;
        markers = null;
        mSearch = null;
        viewInfo = null;
        bitmapDescriptor = null;
        selectVehicles = null;
        vehiclePosition = null;
        converter = null;
        bean = null;
        lag = null;
        anim = null;
        lir = null;
        saveBundle = null;
        plate = null;
        vehicles = null;
        vehId = null;
        infoWindow = null;
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On personal accounts Back only moves the task to the background. For company accounts it
        // returns false before the views exist and otherwise finishes the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK&&!FileTools.readUser(context)){
            return moveTaskToBack(true);
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if(isOK){
            return false;
        }
        finish();
        return true;
    }

    /**
     * When AlarmService connects, the binder is cast to its binder class, and the service is given
     * the application and started.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AlarmService.MyBindAlarm myBindAlarm = (AlarmService.MyBindAlarm) service;
            alarmService = myBindAlarm.getAlarmService();
            alarmService.setApplication(application);
            alarmService.startRun();
        }
    };

    @Override
    public void onGetGeoCodeResult(GeoCodeResult arg0) {
    }

    /**
     * Appends the address, when one is returned, to the real-time text and then shows the window
     * built in showInfoWindows. Any exception, such as a map already released in onDestroy, is
     * swallowed.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        try {
            String address = result.getAddress();
            if (address != null && address.length() > 0) {
                infoTextView.setText(infoTextView.getText().toString() + getString(R.string.address) + address);
                infoTextView.setVisibility(View.VISIBLE);
            }
            mBaiduMap.showInfoWindow(infoWindow);
        } catch (Exception e) {
        }
    }

    /**
     * Route-planning callback that carries its start node into the guide screen together with the
     * selected vehId, or shows a failure notice.
     */
    public class DemoRoutePlanListener implements RoutePlanListener {
        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            Intent intent = new Intent(context, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("routePlanNode", mBNRoutePlanNode);
            bundle.putString("carID", vehId);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onRoutePlanFailed() {
            showLoading("路径规划失败", false);
        }

    }
}
