/*
 * Hosts the Baidu route-guidance view and, every two minutes, opens a TCP connection to fetch the
 * live position of the car named by carID. When the position has moved since the previous fix, it
 * asks whether to re-plan and moves the route's end point there. The path runs: startRun thread,
 * then handler message 0, then socketLine builds a SocketTCP. Connect code 0 sends a login, and a
 * reply of "1" requests the car's real-time detail. The JSON reply fills latLng and posts message
 * 1, which compares it with latLng1 and may call showDialog and reGuide. Lifecycle and
 * configuration events go to BNRouteGuideManager, and hd shows the customized layer one second
 * after each resume.
 */
package com.activity.menu.zh;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.activity.menu.BaseActivity;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.galravio.application.TSApplication;
import com.galravio.interfas.SocketResult;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.FileTools;
import com.ln.datangwulian.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class BNDemoGuideActivity extends BaseActivity {

    private static final int MSG_SHOW = 1;
    private static final int MSG_HIDE = 2;

    private TSApplication application;
    private BNRoutePlanNode mBNRoutePlanNode = null;
    /**
     * Keeps the two-minute polling thread running until onDestroy clears it.
     */
    private Boolean isOK = true;
    private SocketTCP socketTCP = null;
    private BNRoutePlanNode eNode = null;
    /**
     * Defaults to "0" but is replaced by the "carID" extra whenever extras are present.
     */
    private String carID = "0";
    private LatLng latLng = null;
    /**
     * latLng is the newest parsed position; latLng1 holds the previous one for the movement check.
     */
    private LatLng latLng1 = null;
    private View view = null;
    /**
     * Non-null while the re-plan dialog is open, which keeps showDialog from opening a second one.
     */
    private AlertDialog alertDialog = null;

    private SocketResult socketResult = new SocketResult() {
        @Override
        public void result(int code, byte[] data) {
            // Code 0 follows a connect: it logs in as a company account or as a single-vehicle
            // user, depending on the stored user type.
            if (code == 0) {
                byte[] sendData;
                if (FileTools.readUser(BNDemoGuideActivity.this)) {
                    sendData = new MakeBytes(application).loginCenterCompany();
                } else {
                    sendData = new MakeBytes(application).loginCenterProson(FileTools
                            .readUserCar(BNDemoGuideActivity.this));
                }
                socketTCP.sendMsg(sendData);
            } else if (code == 32) {
                try {
                    byte[] bytes = new MakeBytes(application).getMsg(data);
                    String str = new String(bytes, "GBK");
                    if (str.equals("1")) {
                        byte[] sendData = new MakeBytes(application)
                                .getVehicleDetailRealTime(carID);
                        socketTCP.sendMsg(sendData);
                    } else {
                        try {
                            JSONObject object = new JSONObject(str).getJSONObject("Basic");
                            String lng = object.getString("1");
                            String lat = object.getString("2");
                            // Keeps the text between the first '=' and the last character, e.g.
                            // "a=12.5;" gives "12.5".
                            lng = lng.substring(lng.indexOf("=") + 1,
                                    lng.length() - 1);
                            lat = lat.substring(lat.indexOf("=") + 1,
                                    lat.length() - 1);
                            // latLng holds the longitude as its latitude; reGuide hands both
                            // back to the route node in its longitude, latitude order.
                            latLng = new LatLng(Double.parseDouble(lng),
                                    Double.parseDouble(lat));
                            // Message 1 sends the new position to the movement check on the main
                            // thread.
                            handler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 0) {
                    // Builds a new connection on every tick, using the CenterTCP address from the
                    // user object; the address stays null if it cannot be read.
                    socketLine();
                } else {
                    if (latLng != null && latLng1 != null) {
                        // The first fix only seeds latLng1; later fixes more than 0.001 m
                        // (DistanceUtil's unit is meters) from the previous one open the re-plan
                        // prompt.
                        if (DistanceUtil.getDistance(latLng, latLng1) > 0.001) {
                            showDialog();
                        }
                    }
                    // Runs whether or not the dialog opened, so each fix is compared only with the
                    // one just before it.
                    latLng1 = latLng;
                }
            } catch (Exception e) {
            }
        }


    };
    private Handler hd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, which is called below.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        application = (TSApplication) getApplication();
        // Must run before onResume, which posts to hd.
        createHandler();
        int sysVer = Build.VERSION.SDK_INT;
        view = BNRouteGuideManager.getInstance().onCreate(this, new BNRouteGuideManager.OnNavigationListener() {

            @Override
            public void onNaviGuideEnd() {
                // Closes the screen when the navigation SDK reports that guidance has ended.
                finish();
            }

            @Override
            public void notifyOtherAction(int actionType, int arg1, int arg2, Object obj) {

            }
        });
        // The SDK may return no view, in which case no content view is set.
        if (view != null) {
            setContentView(view);
        }

        //获取路线节点和车辆ID
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mBNRoutePlanNode = (BNRoutePlanNode) bundle
                        .getSerializable("routePlanNode");
                carID = bundle.getString("carID");
            }
        }

        startRun();
    }

    private void socketLine() {
        String url = null;
        try {
            url = application.objectUser.getString("CenterTCP");
        } catch (Exception e) {
        }
        socketTCP = new SocketTCP(url, socketResult);
    }

    private void startRun() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isOK) {
                    handler.sendEmptyMessage(0);
                    try {
                        // The first tick is sent immediately, then one every 120 seconds.
                        Thread.sleep(120 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void showDialog() {
        try {
            // Builds the dialog only when none is open. Each button dismisses it and clears the
            // field, so the next detected move can prompt again.
            if (alertDialog == null) {

                alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.show();
                alertDialog.setCancelable(false);
                // show() is called before setContentView because the dialog window needs to exist
                // before its layout can be replaced.
                alertDialog.getWindow().setContentView(R.layout.dialog_exit);
                TextView btnOK = (TextView) alertDialog.getWindow().findViewById(R.id.tv1);
                TextView btnCancel = (TextView) alertDialog.getWindow().findViewById(R.id.tv_exit);
                TextView textViewInfo = (TextView) alertDialog.getWindow().findViewById(R.id.textViewInfo);
                textViewInfo.setText(getString(R.string.re_planning));
                btnOK.setText(getString(com.jieli.camera168.R.string.ok));
                btnCancel.setText(getString(R.string.cancel));

                // 对控件的点击（监听）
                View imageView = alertDialog.getWindow().findViewById(R.id.img_exit);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                });
                btnOK.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        alertDialog = null;
                        // Only the OK button moves the route's end point; closing or cancelling
                        // leaves the route unchanged.
                        reGuide();
                    }

                });
                btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    private void reGuide() {
        // Uses GCJ02 coordinates with an empty name for the new end node, then swaps it into the
        // running guidance.
        eNode = new BNRoutePlanNode(latLng.latitude, latLng.longitude, "",
                null, BNRoutePlanNode.CoordinateType.GCJ02);
        BNRouteGuideManager.getInstance().resetEndNodeInNavi(eNode);
    }

    @Override
    protected void onResume() {
        BNRouteGuideManager.getInstance().onResume();
        super.onResume();

        // One second after each resume, hd shows the customized layer through MSG_SHOW.
        hd.sendEmptyMessageDelayed(MSG_SHOW, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BNRouteGuideManager.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the SDK guidance first, then stops the polling loop, which exits after its
        // current sleep.
        BNRouteGuideManager.getInstance().onDestroy();
        isOK = false;
        super.onDestroy();
        view = null;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Returning true consumes the back key so only this finish handles it.
            return true;
        }
        return false;
    }

    @Override
    protected void onStop() {
        BNRouteGuideManager.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Passes back presses to the guidance SDK instead of using the default activity behavior.
        BNRouteGuideManager.getInstance().onBackPressed(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        BNRouteGuideManager.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }
    /**
     * 显示自定义图层
     */
    private void addCustomizedLayerItems() {

        BNRoutePlanNode node = mBNRoutePlanNode;

        // Shows the SDK's customized layer; MSG_HIDE in hd hides it again.
        BNRouteGuideManager.getInstance().showCustomizedLayer(true);

    }

    /**
     * 自定义图层的显隐控制
     */
    private void createHandler() {
        // Creates the handler only once, so repeated calls reuse the same one bound to the main
        // looper.
        if (null != hd) {
            return;
        }
        hd = new Handler(getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SHOW) {
                    addCustomizedLayerItems();
                } else if (msg.what == MSG_HIDE) {
                    BNRouteGuideManager.getInstance().showCustomizedLayer(false);
                }
            }
        };
    }
}
