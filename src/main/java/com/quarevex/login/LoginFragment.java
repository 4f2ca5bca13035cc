/*
 * Drives the login screen: it binds the account, password, save-password and mode controls,
 * refills them from a saved record, and logs in over a TCP socket whose callback sends the login
 * packet once connected and handles the server's JSON reply. The login button's text is the shared
 * state that picks the mode: btn_login means mode "1", the "user" record and VehiclesActivity,
 * while the other text means mode "2", the "customer" record and ZHMonitorActivity. A successful
 * reply fills application.objectUser, saves a copy locally, registers the device with a
 * push-warning HTTP endpoint and opens the next screen. Timers and network callbacks hand dialog
 * work to one Handler. Static ids from the last login decide what createView reports when the
 * fragment is next built.
 */
package com.quarevex.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.activity.menu.zh.ZHMonitorActivity;
import com.galravio.application.TSApplication;
import com.galravio.bean.Node;
import com.galravio.data.DataKey;
import com.galravio.data.QueryData;
import com.galravio.interfas.SocketResult;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.ClickFilter;
import com.galravio.tools.FileTools;
import com.caldatix.activity.VehiclesActivity;
import com.caldatix.activity.WebActivity;
import com.caldatix.util.BaseTool;
import com.caldatix.util.LogSwitch;
import com.caldatix.widget.BaseFragment;
import com.caldatix.widget.ToastUtil;
import com.ln.datangwulian.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Root view inflated in createView and released in onDestroy.
     */
    private View view = null;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        view = inflater.inflate(R.layout.fragment_login, container, false);

        // If JPush reports a connection, push is paused while the login screen is shown; after a
        // login, notifySetting may resume or stop it.
        if (JPushInterface.getConnectionState(
                this.getActivity().getApplicationContext())) {
            JPushInterface.onPause(this.getActivity().getApplicationContext());
        }

        // userid and vehicleId are static, so they still hold the id from the last login made in
        // this process by notifySetting, which leaves at most one of them non-empty. If either is
        // set, the endpoint is called with mask=0, unlike the mask=1 call made at login; otherwise
        // push is stopped.
        if ((userid != null && userid.length() > 0) || (vehicleId != null && vehicleId.length() > 0)) {

            // The alias is the device value from BaseTool.getMacSpecical, the same value
            // notifySetting later passes to JPushInterface.setAlias.
            String url = "http://" + DataKey.host() + ":9000/v1/pushWarn?pushkey=YOUR_PUSH_KEY_1&MasterSecret=YOUR_MASTER_SECRET_1&alias="
                    + new BaseTool().getMacSpecical(getActivity())
                    + "&userid=" + userid + "&vehicleId=" + vehicleId + "&platform=android&mask=0&num=0";
            OkHttpClient okHttpCline = new OkHttpClient();
            Request.Builder builder = new Request.Builder().url(url);
            builder.method("GET", null);
            Call call = okHttpCline.newCall(builder.build());
            // Asynchronous call whose failures are ignored; the body is read only so the response
            // is consumed, since OkHttp's string() closes it.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.body().string();
                }
            });
        } else {
            JPushInterface.stopPush(this.getActivity().getApplicationContext());
        }
        return view;
    }

    /**
     * Widgets bound in initWidget; every handler below assumes initWidget has already run.
     */
    private TextView textViewLogin;
    private ImageView imageViewSave, imageViewAccount, imageViewPassword;
    private EditText editTextAccount, editTextPassword;
    private LinearLayout layoutSave, layoutRegist;
    private RadioButton radioButtonChose;

    /**
     * One listener serves every clickable control, dispatching on the view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_login_check_RadioButton:// 我是轮胎用户点击按钮
                // Toggles the mode by flipping the button text, which socketResult later reads to
                // choose loginType, then refills the fields from the saved record of the new mode.
                // Example: from btn_login the text becomes btn_login_proson, the radio is
                // unchecked, the "customer" record is loaded and the register layout is shown.
                String userOrCenter = "";
                if (textViewLogin.getText().equals(getString(R.string.btn_login))) {
                    textViewLogin.setText(getString(R.string.btn_login_proson));
                    radioButtonChose.setChecked(false);
                    userOrCenter = new QueryData(getActivity()).select("customer");
                    layoutRegist.setVisibility(View.VISIBLE);

                } else {
                    textViewLogin.setText(getString(R.string.btn_login));
                    radioButtonChose.setChecked(true);
                    userOrCenter = new QueryData(getActivity()).select("user");
                    layoutRegist.setVisibility(View.INVISIBLE);
                }
                // A null lookup becomes "", so getAccoun's JSON parse fails and the fields are
                // cleared.
                getAccoun(userOrCenter != null ? userOrCenter : "");
                break;
            case R.id.fragment_login_imgview_clean_user:// 点帐号一栏的小X清空帐号和密码
                editTextAccount.setText("");
                editTextPassword.setText("");
                break;
            case R.id.fragment_login_imgview_clean_pwd:// 点密码一栏的小X清空密码
                editTextPassword.setText("");
                break;
            case R.id.fragment_login_layout_save:// 点保存密码
                // The tag holds a Boolean set to false in initWidget, so the unboxing cast needs
                // initWidget to have run; the watcher also overwrites it whenever either field is
                // edited.
                if (((boolean) imageViewSave.getTag())) {
                    imageViewSave.setTag(false);
                    imageViewSave.setImageResource(R.drawable.ic_checkbox_0);
                } else {
                    imageViewSave.setTag(true);
                    imageViewSave.setImageResource(R.drawable.ic_checkbox_1);
                }
                break;
            case R.id.fragment_login_textview_login:// 点登陆按钮
                // When ClickFilter.filter() returns true, the click is dropped without opening a
                // socket.
                if (ClickFilter.filter())
                    return;
                // Each click builds a new SocketTCP to serverAddress; its results arrive in
                // socketResult, which sends the login packet on code 0.
                socketTCP = new SocketTCP(serverAddress, socketResult);

                openDialog();
                try {
                    // Arms a 10 s timeout: runnable posts message 0, which shows a toast and
                    // dismisses the dialog 2 s later if loading is still shown. The reply,
                    // rejection and code 33 paths in socketResult remove this callback.
                    handler.postDelayed(runnable, 10 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.fragment_login_textview_getpwd:// 点找回密码
                // Both links open WebActivity with a title in the extra "name" and a page in the
                // extra "address".
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("name", "找回密码");
                intent.putExtra("address", "http://portal.example/q/hp2yxn");
                startActivity(intent);

                break;
            case R.id.fragment_login_textview_regist:// 点注册
                Intent intent2 = new Intent(getActivity(), WebActivity.class);
                intent2.putExtra("name", "注册账号");
                intent2.putExtra("address", "http://portal.example/web/formview/5836623b0cf2c1d1f7aa0b23?ex=BDS");
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A field's clear icon is visible only while that field has focus and holds text; losing
        // focus always hides it.
        if (v == editTextAccount) {
            if (hasFocus) {
                int length = editTextAccount.getText().toString().length();
                if (length > 0) {
                    imageViewAccount.setVisibility(View.VISIBLE);
                    if (editTextAccount.hasSelection()) {
                    }
                }
            } else {
                imageViewAccount.setVisibility(View.INVISIBLE);
            }
        } else if (v == editTextPassword) {
            if (hasFocus) {
                int length = editTextPassword.getText().toString().length();
                if (length > 0) {
                    imageViewPassword.setVisibility(View.VISIBLE);
                }
            } else {
                imageViewPassword.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Shared by both fields, so an edit to either one re-evaluates both, and the icons and button
     * state reflect the pair as a whole.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String accoutStr = editTextAccount.getText().toString();
            int accountLength = accoutStr.length();
            if (accountLength > 0) {
                if (editTextAccount.hasFocus()) {
                    imageViewAccount.setVisibility(View.VISIBLE);
                }
            } else {
                imageViewAccount.setVisibility(View.INVISIBLE);
            }
            String pwdStr = editTextPassword.getText().toString();
            int pwdLength = pwdStr.length();
            if (pwdLength > 0) {
                if (editTextPassword.hasFocus())
                    imageViewPassword.setVisibility(View.VISIBLE);
            } else {
                imageViewPassword.setVisibility(View.INVISIBLE);
            }
            // Login and the save option are enabled only when both fields hold text. Filling both
            // also checks save-password, and emptying either unchecks it, so the next edit resets
            // any manual choice. For example, typing the first password character while an account
            // is present sets the tag to true.
            if (accountLength != 0 && pwdLength != 0) {
                textViewLogin.setEnabled(true);
                textViewLogin.setBackgroundResource(R.drawable.sl_btn_com);
                imageViewSave.setTag(true);
                imageViewSave.setImageResource(R.drawable.ic_checkbox_1);
                layoutSave.setEnabled(true);
            } else {
                textViewLogin.setEnabled(false);
                textViewLogin.setBackgroundResource(R.drawable.rect_com_2);
                imageViewSave.setTag(false);
                imageViewSave.setImageResource(R.drawable.ic_checkbox_0);
                layoutSave.setEnabled(false);
            }
        }
    };

    @Override
    public void initWidget(View view) {
        // Must run before initData, which uses the widgets and application set here.
        application = (TSApplication) this.getActivity().getApplication();
        // Empties the application-wide session containers first, so nothing from a previous login
        // remains.
        initAllData();
        editTextAccount = (EditText) view.findViewById(R.id.fragment_login_edittext_user);
        editTextPassword = (EditText) view.findViewById(R.id.fragment_login_edittext_pwd);
        radioButtonChose = (RadioButton) view.findViewById(R.id.fragment_login_check_RadioButton);
        radioButtonChose.setOnClickListener(this);
        imageViewAccount = (ImageView) view.findViewById(R.id.fragment_login_imgview_clean_user);
        imageViewAccount.setOnClickListener(this);
        imageViewPassword = (ImageView) view.findViewById(R.id.fragment_login_imgview_clean_pwd);
        imageViewPassword.setOnClickListener(this);
        layoutSave = (LinearLayout) view.findViewById(R.id.fragment_login_layout_save);
        layoutSave.setOnClickListener(this);
        // Starts disabled, with the tag false, until the watcher sees both fields filled.
        layoutSave.setEnabled(false);
        imageViewSave = (ImageView) view.findViewById(R.id.fragment_login_imageview_save);
        imageViewSave.setTag(false);
        textViewLogin = (TextView) view.findViewById(R.id.fragment_login_textview_login);
        textViewLogin.setOnClickListener(this);
        view.findViewById(R.id.fragment_login_textview_getpwd).setOnClickListener(this);
        view.findViewById(R.id.fragment_login_textview_regist).setOnClickListener(this);

        // The mode toggle changes only this layout's visibility; the register link inside it has
        // its own listener.
        layoutRegist = (LinearLayout) view.findViewById(R.id.fragment_login_layout_regist);
    }

    @Override
    public void initData() {
        // Listeners are attached before the saved account is loaded, so the setText calls in
        // setAccoun run the watcher and set the button and save state.
        editTextAccount.addTextChangedListener(watcher);
        editTextAccount.setOnFocusChangeListener(this);
        editTextPassword.addTextChangedListener(watcher);
        editTextPassword.setOnFocusChangeListener(this);
        try {
            // With no session object yet, one is created holding only the default server from
            // DataKey.address; if the read throws, serverAddress stays null.
            if (application.objectUser == null) {
                application.objectUser = new JSONObject();
                application.objectUser.put("server", DataKey.address);
            }
            serverAddress = application.objectUser.getString("server");
        } catch (JSONException eT) {
        }

            /*
             * 获取是"我是轮胎用户"还是"我是物流用户"的登录选择
			 */
        String userOrCenter = "";
        // readUser returns the flag written after the last successful login: true reads the "user"
        // record, otherwise the "customer" record is read.
        if (FileTools.readUser(getActivity())) {
            userOrCenter = new QueryData(getActivity()).select("user");
        } else {
            userOrCenter = new QueryData(getActivity()).select("customer");
        }
			/*
			 * 获取保存密码的用户名和密码,保存密码的状态
			 */
        userOrCenter = getAccoun(userOrCenter != null ? userOrCenter : "");
        // getAccoun returns the saved Type, or "2" when parsing fails. For "2", the radio is
        // unchecked and clicked, which runs onClick's toggle and reloads the fields for the
        // toggled mode. Example: with no saved record, select yields null, "" fails to parse, and
        // the toggle runs.
        if ("2".equals(userOrCenter)) {
            radioButtonChose.setChecked(false);
            radioButtonChose.performClick();
        }
    }

    /**
     * Replaces the application's vehicle, path, plate, history, video, online, alarm and group
     * containers with empty ones, and resets node and isUpDate.
     */
    private void initAllData() {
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
     * Recreated on each login click and closed by socketResult when a reply arrives.
     */
    private SocketTCP socketTCP;
    private SocketResult socketResult = new SocketResult() {

        // Callback from SocketTCP: code 0 means connected, 32 a server reply and 33 a timeout, and
        // other codes do nothing. loginType is derived from the button text on each call, so it
        // matches the mode shown when the result arrives.
        @Override
        public void result(int code, byte[] msgByte) {
            String loginType = "";
            if (textViewLogin.getText().equals(getString(R.string.btn_login))) {
                loginType = "1";
            } else {
                loginType = "2";
            }
            if (code == 0) {// 连接服务器成功 发送登录请求
                // The trimmed account and password are kept in fields, so the code 32 branch saves
                // exactly what was sent.
                userAccount = editTextAccount.getText().toString().trim();
                userPwd = editTextPassword.getText().toString().trim();
                byte[] loginByte = new MakeBytes(application).loginServer(loginType, userAccount, userPwd);
                socketTCP.sendMsg(loginByte);
            } else if (code == 32) {// 服务器返回数据
                try {
                    // getMsg unwraps the payload, which is GBK text holding a JSON object; a
                    // missing key makes getString throw and jumps to the outer catch.
                    msgByte = new MakeBytes(application).getMsg(msgByte);
                    String returnMsg = new String(msgByte, "GBK");
                    JSONObject objectData = new JSONObject(returnMsg);

                    // ID and Vedios are written before Result is checked, so they are stored even
                    // when the server rejects the login.
                    FileTools.writeID(objectData.getString("ID"), getActivity());

                    FileTools.writeVedios(objectData.getString("Vedios"), getActivity());
                    String result = objectData.getString("Result");
                    // Any Result other than "1" is a rejection: the server's Error text is shown,
                    // the socket is closed and the timeout is cancelled.
                    if (!result.equals("1")) {
                        String error = objectData.getString("Error");
                        dismissLoading();
                        ToastUtil.show(getActivity(), error);
                        socketTCP.close();
                        handler.removeCallbacks(runnable);
                        return;
                    }
                    // 登陆成功保存登陆帐号
                    FileTools.writeUserCar(editTextAccount.getText().toString(), getActivity());


                    // Mutates the shared session object in place; CenterTCP is stored twice, once
                    // under "center".
                    JSONObject objectUser = application.objectUser;
                    objectUser.put("ID", objectData.getString("ID"));
                    objectUser.put("Type", objectData.getString("Type"));
                    objectUser.put("Token", objectData.getString("Token"));
                    objectUser.put("CenterTCP", objectData.getString("CenterTCP"));
                    objectUser.put("CenterUDP", objectData.getString("CenterUDP"));
                    objectUser.put("center", objectData.getString("CenterTCP"));
                    objectUser.put("ChatServer", objectData.getString("ChatServer"));
                    objectUser.put("account", userAccount);// 保存当前登录的用户名
                    objectUser.put("state", (Boolean) imageViewSave.getTag());// 记住密码的状态
                    objectUser.put("pwd", userPwd);// 保存当前的密码
                    objectUser.put("server", serverAddress);// 保存服务器的地址

                    application.objectUser = objectUser;

                    // Joins the untrimmed field text with ":", unlike userAccount and userPwd,
                    // which are trimmed.
                    application.nameOrPasswd = editTextAccount.getText().toString() + ":" + editTextPassword.getText().toString();
                    socketTCP.close();
                    handler.removeCallbacks(runnable);
                    String userOrCenter = "";
                    // The mode flag written here is what initData reads with readUser to pick the
                    // record on the next start.
                    if (textViewLogin.getText().equals(getString(R.string.btn_login))) {
                        userOrCenter = "user";
                        FileTools.writeUser(true, getActivity());

                    } else {
                        userOrCenter = "customer";
                        FileTools.writeUser(false, getActivity());
                    }

                    // The copy is made through toString, so blanking the password for storage
                    // leaves the in-memory session object holding it.
                    JSONObject storedUser = new JSONObject(objectUser.toString());
                    if (!((Boolean) imageViewSave.getTag())) {
                        storedUser.put("pwd", "");
                    }
                    // The record is saved under the mode's table name and the account; its Type
                    // lets getAccoun restore the mode later.
                    new QueryData(getActivity()).update(userOrCenter, userAccount, storedUser.toString());
                    try {
                        // Mode 1 registers the id as userid and opens VehiclesActivity; mode 2
                        // registers it as vehicleId and opens ZHMonitorActivity. The login
                        // activity is finished afterwards.
                        if (loginType.equals("1")) {
                            notifySetting(false, objectData.optString("ID"));

                            startActivity(new Intent(getActivity(), VehiclesActivity.class));
                        } else if (loginType.equals("2")) {
                            notifySetting(true, objectData.optString("ID"));

                            startActivity(new Intent(getActivity(), ZHMonitorActivity.class));
                        }
                        LoginFragment.this.getActivity().finish();
                    } catch (Exception e) {
                        LogSwitch.e(getClass().getSimpleName(), "", e);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after both a success and a caught failure, leaving the button usable for a
                // retry.
                textViewLogin.setEnabled(true);
                textViewLogin.setBackgroundResource(R.drawable.sl_btn_com);
            } else if (code == 33) {
                handler.removeCallbacks(runnable);
                dialogDismiss();
                ToastUtil.show(getActivity(), getString(R.string.Network_timeout));
            }

        }
    };

    private String serverAddress = null;
    private TSApplication application;
    public ProgressDialog dialog;
    /**
     * Static, so they outlive this fragment and are read by createView of the next instance in the
     * same process; only notifySetting sets them.
     */
    private static String userid;
    private static String vehicleId;
    private String userAccount;
    private String userPwd;
    /**
     * Posted with a 10 s delay by the login click and removed when the socket answers.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Posted 2 s after the timeout toast to dismiss the ProgressDialog.
     */
    private Runnable runnableDismiss = new Runnable() {

        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {

            // Message 0 is the login timeout, 1 dismisses only the ProgressDialog, and 2 closes
            // both the ProgressDialog and the loading view through dialogDismiss.
            switch (msg.what) {
                case 0:
                    // The toast appears only while loading is still shown, so a login that has
                    // already finished produces no timeout message.
                    if (isLoadingShowing()) {
                        ToastUtil.show(getActivity(), getString(R.string.Network_timeout));
                        handler.postDelayed(runnableDismiss, 2 * 1000);
                    }
                    break;
                case 1:

                    dialog.dismiss();
                    break;
                case 2:
                    dialogDismiss();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Records which id was received, then calls the push-warning endpoint with mask=1 and 2 s
     * timeouts; the loading view is closed through message 2 whether the call fails or answers.
     */
    private void notifySetting(boolean central, String id) {
        // the login screen finishes right after this request; its answer uses this activity
        final android.support.v4.app.FragmentActivity activity = getActivity();
        // A central login stores the id as vehicleId and clears userid; otherwise the reverse, so
        // only one of the statics keeps a value.
        if (central) { // 中心
            vehicleId = id;
            userid = "";
        } else {
            userid = id;
            vehicleId = "";
        }
        JPushInterface.getConnectionState(getActivity());
        String url = "http://" + DataKey.host() + ":9000/v1/pushWarn?pushkey=YOUR_PUSH_KEY_2&MasterSecret=YOUR_MASTER_SECRET_2&alias="
                + new BaseTool().getMacSpecical(getActivity())
                + "&userid=" + userid + "&vehicleId=" + vehicleId + "&platform=android&mask=1&num=0";
        OkHttpClient okHttpCline = new OkHttpClient.Builder().readTimeout(2, TimeUnit.SECONDS).writeTimeout(2, TimeUnit.SECONDS).connectTimeout(2, TimeUnit.SECONDS).build();
        Request.Builder builder = new Request.Builder().url(url);
        builder.method("GET", null);
        Call call = okHttpCline.newCall(builder.build());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                handler.sendEmptyMessage(2);
                // Only a body of exactly "OK" sets the JPush alias; any other body leaves the push
                // settings unchanged.
                if (string != null && string.equals("OK")) {        //同步成功再设置
                    JPushInterface.setAlias(activity, new BaseTool().getMacSpecical(activity), new TagAliasCallback() {

                        @Override
                        public void gotResult(int i, String s, Set<String> set) {
                            // Nothing more is done once the captured activity's fragment manager
                            // is destroyed.
                            if (activity.getSupportFragmentManager().isDestroyed()) {
                                return;
                            }
                            String valuesByKey = getValuesByKey("AlarmNotify");
                            try {
                                // Push stays on when AlarmNotify is missing (null) or "true"; any
                                // other stored value stops it. JPush is initialised afterwards in
                                // both cases.
                                if (valuesByKey != null && !valuesByKey.equals(String.valueOf(true))) {
                                    JPushInterface.stopPush(activity.getApplicationContext());
                                } else {
                                    JPushInterface.resumePush(activity.getApplicationContext());
                                }
                            } catch (Exception e) {
                                LogSwitch.e(getClass().getSimpleName(), "onResponse", e);
                            }
                            JPushInterface.init(activity.getApplicationContext());
                        }
                    });
                }

            }
        });

    }

    /**
     * 打开加载框
     */
    private void openDialog() {
        // The ProgressDialog is built and kept in dialog but not shown here; the visible indicator
        // comes from showLoading, which dismissLoading closes.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.btn_logining));
        dialog.setCancelable(true);
        showLoading("正在登录", false);
    }

    private void dialogDismiss() {
        // The null and showing checks let this run before any login or after the dialog has
        // already closed.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dismissLoading();
    }

    /**
     * 设置保存的帐号密码
     *
     * @param listAccount 当前登陆的账号
     * @param pwd         当前账号用的密码
     * @param stateSave   是否保存密码
     */
    public void setAccoun(String listAccount, String pwd, boolean stateSave) {
        // Setting text fires the watcher, which recomputes the save tag and checkbox image from
        // the field lengths and replaces the images set here. With stateSave false, both fields
        // are cleared whatever was passed.
        if (stateSave) { // 保存
            imageViewSave.setImageResource(R.drawable.ic_checkbox_1);
            editTextAccount.setText(listAccount);
            // Puts the cursor after the restored account.
            editTextAccount.setSelection(listAccount.length());
            editTextPassword.setText(pwd);
        } else { // 不保存
            imageViewSave.setImageResource(R.drawable.ic_checkbox_0);
            editTextAccount.setText("");
            editTextPassword.setText("");
        }
    }

    /**
     * 从json数据获取保存的帐号密码
     *
     * @param jsonStr json字符串
     * @return 保存的用户类型, 解析失败时为"2"
     */
    private String getAccoun(String jsonStr) {
        // Defaults to "2", so a missing or malformed record selects mode 2.
        String userOrCenter = "2";
        String account, pwd;
        boolean state;
        try {
            JSONObject object = new JSONObject(jsonStr);
            if (!object.isNull("server")) {
                // A server value in the record replaces both this fragment's address and the
                // global DataKey.address, even if a later key is missing.
                DataKey.address = serverAddress = object.getString("server");
            }
            account = object.getString("account");
            pwd = object.getString("pwd");
            state = object.getBoolean("state");
            // Type is read last, so a record lacking it still sets the server but falls to the
            // catch, which clears the fields and returns "2".
            userOrCenter = object.getString("Type");
            setAccoun(account, pwd, state);
        } catch (JSONException e) {
            e.printStackTrace();
            account = "";
            pwd = "";
            state = false;
            setAccoun(account, pwd, state);
        }
        return userOrCenter;
    }

    /**
     * Updates the fragment's address and the global one together, and only when the new value
     * differs.
     */
    public void changeAddress(String serverAddress) {
        if (!this.serverAddress.equals(serverAddress)) {
            DataKey.address = this.serverAddress = serverAddress;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the inflated view so it is not held after destruction.
        view = null;
    }


}
