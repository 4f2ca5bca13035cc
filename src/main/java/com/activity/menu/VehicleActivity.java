/*
 * Shows the vehicle list in a ListFragment with a plate search box above it, and a track button
 * that opens the monitor screen. The fragment reports how many vehicles are selected through its
 * PagerSelect callback with code -1, and that count enables or disables the button. Each edit to
 * the search box writes the query to application.searchCar, shows a progress dialog and posts -1
 * so the fragment reloads its adapter. A background thread polls TSApplication.lastName every 500
 * ms and posts 0 to close the dialog once the name stays the same between two polls. The find flag
 * keeps that thread alive until onDestroy clears it.
 */
package com.activity.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.menu.zh.ZHMonitorActivity;
import com.galravio.application.TSApplication;
import com.galravio.interfas.PagerSelect;
import com.galravio.tools.ClickFilter;
import com.quarevex.vehicle.ListFragment;
import com.ln.datangwulian.R;

import java.util.Locale;

/**
 * 车辆列表
 */
public class VehicleActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    private TSApplication application;
    private AutoCompleteTextView autoCompleteTextView;
    private ProgressDialog dialog;

    private ImageView imageViewBack;
    private ImageView imageViewSearch;
    private ListFragment listFragment;
    private PopupWindow window;
    private TextView textViewMap, textViewTitle;
    /**
     * Vehicle count last reported by the fragment; the track button acts only for values 1 to 29.
     */
    private int amount = 0;
    /**
     * isOpen allows the level-4 expansion once per non-blank search; find keeps the changCar
     * polling thread running.
     */
    private Boolean isOpen = true, find = true;
    /**
     * Last value of TSApplication.lastName seen by the polling thread, compared on the next pass.
     */
    private String thisName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (TSApplication) getApplication();
        setContentView(R.layout.activity_v2_vehicles);
        initWidget();
        initData();
        changCar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the button that onClick disabled before leaving; onClick still rejects a
        // count of 0 or 30 and above.
        textViewMap.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (ClickFilter.filter()) {
            return;
        }

        switch (v.getId()) {
            case R.id.activity_vehicle_imageview_back:
                ((Activity) context).finish();
                break;
            case R.id.activity_vehicle_textview_track:
                // Blocks tracking with nothing selected or with 30 or more, matching the limit
                // applied in initData.
                if (amount >= 30 || amount == 0) {
                    return;
                }
                // Disabled so a second tap cannot start the monitor twice; onResume enables it
                // again.
                textViewMap.setEnabled(false);
                // Chinese-language devices get ZHMonitorActivity, all other locales get
                // MonitorActivity.
                if ("zh".equals(Locale.getDefault().getLanguage())) {
                    startActivity(new Intent(context, ZHMonitorActivity.class));
                } else {
                    startActivity(new Intent(context, MonitorActivity.class));
                }
                break;
            case R.id.activity_vehicle_imageview_delete:
                autoCompleteTextView.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // Only the idle state resets the title; dragging and settling leave it unchanged.
        switch (arg0) {
            case ViewPager.SCROLL_STATE_IDLE:
                textViewTitle.setText(getResources().getString(
                        R.string.title_vehiclelist));
                break;
        }
    }

    private void initWidget() {
        imageViewBack = (ImageView) findViewById(R.id.activity_vehicle_imageview_back);
        imageViewBack.setOnClickListener(this);
        textViewTitle = (TextView) findViewById(R.id.activity_vehicle_textview_title);
        textViewMap = (TextView) findViewById(R.id.activity_vehicle_textview_track);
        // Starts the label with a zero count, e.g. "Track" becomes "Track[0]", until the fragment
        // reports one.
        textViewMap.setText(textViewMap.getText().toString() + "[" + 0 + "]");
        textViewMap.setOnClickListener(this);
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.activity_vehicle_autotext_plate);
        imageViewSearch = (ImageView) findViewById(R.id.activity_vehicle_imageview_delete);
        autoCompleteTextView.addTextChangedListener(watcher);
        imageViewSearch.setOnClickListener(this);
    }

    private void initData() {
        listFragment = new ListFragment(application);
        listFragment.setIntf(new PagerSelect() {

            @Override
            public void result(int i, Object object) {
                // Code -1 carries the vehicle count as the object's text; other codes are ignored
                // here.
                if (i == -1) {
                    String res = getResources().getString(R.string.btn_track);
                    amount = Integer.parseInt(object.toString());
                    // For example, 35 turns the label red, disables it, shows "[35]" and a toast;
                    // 5 turns it white and enables it; a negative count disables it and shows the
                    // plain label with no count.
                    if (amount >= 30) {
                        textViewMap.setTextColor(getResources().getColor(
                                R.color.red));
                        textViewMap.setEnabled(false);
                        res = res + "[" + amount + "]";
                        Toast.makeText(VehicleActivity.this,
                                getString(R.string.more_than_car),
                                Toast.LENGTH_SHORT).show();
                    } else if (amount >= 0) {
                        textViewMap.setTextColor(getResources().getColor(
                                R.color.white));
                        textViewMap.setEnabled(true);
                        res = res + "[" + amount + "]";
                    } else {
                        textViewMap.setEnabled(false);
                    }
                    textViewMap.setText(res);
                }

            }
        });
        // Attaching the fragment after setIntf means its first count report already reaches the
        // callback.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(R.id.vehicleActivity_Fragment, listFragment);
        fragmentTransaction.commit();
    }


    /**
     * Initialized to this activity when the object is built, so it can be used in onClick.
     */
    private final Context context = this;

    /**
     * Polls every 500 ms. When lastName matches the value from the previous pass, it posts 0 to
     * close the progress dialog; otherwise it records the new name and waits another pass.
     */
    private void changCar() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (find) {
                    String name = TSApplication.lastName;
                    if (name.equals(thisName)) {
                        handler.sendEmptyMessage(0);
                    } else {
                        thisName = name;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();

    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Every edit keeps the polling loop running.
            find = true;
            if (listFragment != null && application != null) {
                // Publishes the raw query through the application object, where the fragment can
                // read it.
                application.searchCar = autoCompleteTextView.getText()
                        .toString();
                if (!autoCompleteTextView.getText().toString().trim()
                        .equals("")) {
                    showDialog();
                    // A non-blank query expands the list to level 4 only once per search session.
                    // A blank query sets isOpen again so the next search expands again.
                    if (isOpen) {
                        listFragment.adapter.setExpandLevel(4);
                        isOpen = false;
                    } // 展开 并设置为不展开状态
                } else {
                    isOpen = true;
                    // A blank query steps the expand level down from 3 to 1 in turn, ending at
                    // level 1.
                    listFragment.adapter.setExpandLevel(3);
                    listFragment.adapter.setExpandLevel(2);
                    listFragment.adapter.setExpandLevel(1);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable edit) {
            if (!autoCompleteTextView.getText().toString().trim()
                    .equals("")) {
                // Posts -1 so the adapter refresh runs on the main thread after the text has
                // settled; a blank query does not trigger a refresh.
                handler.sendEmptyMessage(-1);
            }
        }
    };

    /**
     * Runs on the main thread: -1 reloads the fragment's adapter, 0 closes the progress dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                listFragment.updateAdapater();
            }
            if (msg.what == 0) {
                disDialog();
            }

        }
    };

    private void showDialog() {
        // Closes any dialog that is still showing, so fast typing never stacks several of them.
        disDialog();
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在匹配中~");
        dialog.show();
    }

    private void disDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sets the application's update flag only while this window has focus.
        if (hasFocus) {
            application.isUpDate = true;
        } else {
            application.isUpDate = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.searchCar = "";
        // Clearing find ends the polling loop after its current sleep; the query is reset so later
        // screens start unfiltered.
        find = false;
    }
}
