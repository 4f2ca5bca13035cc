/*
 * Renews one vehicle's service. The four counts live in the counts array, each with its own
 * minimum. Every -/+ click goes through changeCount, which only updates the count and its
 * TextView. The text change on that view fires the OnTextChanged binding, and showTotal then
 * rebuilds total from counts, the price resources and the insurance box. pay hands the last
 * computed total to Billing. Its callback either sets the result and closes, or shows a toast and
 * stays.
 */
package com.caldatix.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.caldatix.widget.BaseActivity;
import com.caldatix.widget.ToastUtil;
import com.ln.datangwulian.R;
import com.standin.billing.Billing;

/**
 * Service renewal for one vehicle. Extras: "id" vehicle id, "plate", "date" the current service
 * end date, "payment" 1 when opened because the service has expired. The -/+ buttons change the
 * four counts, the total follows them (insurance only while its box is checked), and the WeChat
 * and Alipay rows pay it. Only a paid answer sets result 240, on which the monitor screen checks
 * the service again.
 */
public class PaymentActivity extends BaseActivity {

    @BindView(R.id.activity_v2_vehicles_textview_title)
    TextView activityV2VehiclesTextviewTitle;
    @BindView(R.id.activity_v2_payment_textview_total)
    TextView tvTotalMoney;
    @BindView(R.id.activity_v2_payment_layout_service)
    LinearLayout layoutService;
    @BindView(R.id.activity_v2_payment_layout_insurance)
    LinearLayout layoutInsurance;
    @BindView(R.id.activity_v2_payment_enddate)
    TextView tvEndDate;
    @BindView(R.id.activity_v2_payment_textview_plateNo)
    TextView tvPlateNo;
    @BindView(R.id.activity_v2_payment_textview_electric_month)
    TextView tvEletricMonth;
    @BindView(R.id.activity_v2_payment_textview_electric_year)
    TextView tvEletricYear;
    @BindView(R.id.activity_v2_payment_textview_insurance)
    TextView tvInsurance;
    @BindView(R.id.activity_v2_payment_textview_vehicle_year)
    TextView tvVehicleYear;
    @BindView(R.id.activity_v2_payment_checkbox_insurance)
    CheckBox cbInsurance;
    @BindView(R.id.layout_payment_layout_weixin)
    LinearLayout tvWeiXin;
    @BindView(R.id.layout_payment_layout_zfb)
    LinearLayout tvZFB;

    // 数量: 电子月, 电子年, 保险, 车辆年; 及其最小值
    private static final int ELECTRIC_MONTH = 0, ELECTRIC_YEAR = 1, INSURANCE = 2, VEHICLE_YEAR = 3;
    /**
     * Indexed by the constants above: insurance and vehicle year never drop below 1, while the two
     * electric counts can reach 0.
     */
    private static final int[] MIN_COUNTS = {0, 0, 1, 1};
    /**
     * Cloned so that changing this instance's counts never alters the shared static minimums; it
     * starts as {0, 0, 1, 1}.
     */
    private final int[] counts = MIN_COUNTS.clone();
    /**
     * Same index order as counts; it is filled only in initWidget, so changeCount can run only
     * after that.
     */
    private TextView[] countViews;
    /**
     * Last value computed by showTotal; pay sends it as it stands, so it has to be refreshed after
     * every count or checkbox change.
     */
    private int total;

    /**
     * Kept as a field because inside the Billing callback 'this' is the callback, not the activity
     * the toast needs.
     */
    private final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_payment);
    }

    @Override
    protected void initWidget() {
        // Order must match ELECTRIC_MONTH to VEHICLE_YEAR, since changeCount and the loop below
        // reach views by those indices.
        countViews = new TextView[]{tvEletricMonth, tvEletricYear, tvInsurance, tvVehicleYear};
        for (int i = 0; i < counts.length; i++) {
            countViews[i].setText(String.valueOf(counts[i]));
        }
        // Shows the starting total: with the minimums that is one vehicle-year price, plus one
        // insurance price if the box starts checked.
        showTotal();
    }

    @Override
    protected void initData() {
        activityV2VehiclesTextviewTitle.setText(R.string.payment_title);
        tvPlateNo.setText(getIntent().getStringExtra("plate"));
        String date = getIntent().getStringExtra("date");
        // A missing extra reads as 0, so only an explicit 1 uses the expired wording, with the
        // date as its format argument.
        if (getIntent().getIntExtra("payment", 0) == 1) {
            tvEndDate.setText(getString(R.string.payment_expired, date));
        } else {
            tvEndDate.setText(date);
        }
    }

    /**
     * The Editable is ignored: the total is rebuilt from counts, not parsed from the text, so
     * counts must already hold the new value when the text changes.
     */
    @OnTextChanged({R.id.activity_v2_payment_textview_electric_month, R.id.activity_v2_payment_textview_electric_year,
            R.id.activity_v2_payment_textview_insurance, R.id.activity_v2_payment_textview_vehicle_year})
    void afterTextChanged(Editable s) {
        showTotal();
    }

    @OnCheckedChanged(R.id.activity_v2_payment_checkbox_insurance)
    void onCheckedChanged(CheckBox box, boolean checked) {
        showTotal();
    }

    @OnClick({R.id.activity_history_imageview_back, R.id.layout_payment_layout_weixin, R.id.layout_payment_layout_zfb,
            R.id.activity_v2_payment_textview_electric_month_reduce, R.id.activity_v2_payment_textview_electric_month_add,
            R.id.activity_v2_payment_textview_electric_year_reduce, R.id.activity_v2_payment_textview_electric_year_add,
            R.id.activity_v2_payment_textview_insurance_reduce, R.id.activity_v2_payment_textview_insurance_add,
            R.id.activity_v2_payment_textview_vehicle_year_reduce, R.id.activity_v2_payment_textview_vehicle_year_add})
    public void onClick(View v) {
        // Back finishes without calling setResult, so the caller gets no 240 in that case.
        switch (v.getId()) {
            case R.id.activity_history_imageview_back:
                finish();
                break;
            case R.id.layout_payment_layout_weixin:
                pay(Billing.WECHAT);
                break;
            case R.id.layout_payment_layout_zfb:
                pay(Billing.ALIPAY);
                break;
            case R.id.activity_v2_payment_textview_electric_month_reduce:
                changeCount(ELECTRIC_MONTH, -1);
                break;
            case R.id.activity_v2_payment_textview_electric_month_add:
                changeCount(ELECTRIC_MONTH, 1);
                break;
            case R.id.activity_v2_payment_textview_electric_year_reduce:
                changeCount(ELECTRIC_YEAR, -1);
                break;
            case R.id.activity_v2_payment_textview_electric_year_add:
                changeCount(ELECTRIC_YEAR, 1);
                break;
            case R.id.activity_v2_payment_textview_insurance_reduce:
                changeCount(INSURANCE, -1);
                break;
            case R.id.activity_v2_payment_textview_insurance_add:
                changeCount(INSURANCE, 1);
                break;
            case R.id.activity_v2_payment_textview_vehicle_year_reduce:
                changeCount(VEHICLE_YEAR, -1);
                break;
            case R.id.activity_v2_payment_textview_vehicle_year_add:
                changeCount(VEHICLE_YEAR, 1);
                break;
        }
    }

    // 数量不低于其最小值; 文字改变后总价随之更新
    private void changeCount(int index, int step) {
        // Steps below the minimum are ignored and there is no upper bound; e.g. insurance at 1
        // with step -1 gives 0 < 1, so nothing changes and the total stays.
        if (counts[index] + step < MIN_COUNTS[index])
            return;
        // The count is updated before setText because the text change is what makes showTotal read
        // counts; in the other order the total would use the old count.
        counts[index] += step;
        countViews[index].setText(String.valueOf(counts[index]));
    }

    private void showTotal() {
        // Prices are read from integer resources on each call; e.g. counts {2, 1, 3, 1} with the
        // box unchecked give 2 × month price + year price + vehicle-year price, and the 3
        // insurance units are left out.
        total = counts[ELECTRIC_MONTH] * getResources().getInteger(R.integer.price_electric_month)
                + counts[ELECTRIC_YEAR] * getResources().getInteger(R.integer.price_electric_year)
                + counts[VEHICLE_YEAR] * getResources().getInteger(R.integer.price_vehicle_year);
        if (cbInsurance.isChecked())
            total += counts[INSURANCE] * getResources().getInteger(R.integer.price_insurance);
        tvTotalMoney.setText(getString(R.string.payment_money, total));
    }

    private void pay(int channel) {
        // The vehicle id comes from the "id" extra; the outcome arrives later through the
        // callback, not as a return value.
        Billing.pay(channel, getIntent().getStringExtra("id"), total, new Billing.Callback() {
            @Override
            public void onResult(boolean paid) {
                if (paid) {
                    // Set before finish so the caller receives 240.
                    setResult(240);
                    finish();
                } else {
                    // An unpaid answer leaves the screen open, so either payment row can be tried
                    // again.
                    ToastUtil.show(context, getString(R.string.payment_unpaid));
                }
            }
        });
    }
}
