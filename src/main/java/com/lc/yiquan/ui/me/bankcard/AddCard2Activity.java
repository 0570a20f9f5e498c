/*
 * Second step of adding a bank card: takes the id, certNo and phone passed from step one, loads
 * the bank names into a spinner and collects the card number and phone. "Get code" posts the card
 * details to the binding endpoint and keeps the returned ncountOrderId. "Next" then posts that
 * order id with the SMS code and the step-one id to the second binding endpoint, and closes the
 * screen on success. The two requests share ncountOrderId, so the SMS request has to succeed
 * before binding can refer to a real order. A 60-second countdown on the send-code label also
 * serves as the lock that stops repeat sends.
 */
package com.lc.yiquan.ui.me.bankcard;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lc.yiquan.MyApplication;
import com.lc.yiquan.R;
import com.lc.yiquan.bean.BankName;
import com.lc.yiquan.bean.CardBind;
import com.lc.yiquan.helper.DialogHelper;
import com.lc.yiquan.ui.base.BaseActivity;
import com.lc.yiquan.ui.base.CoreManager;
import com.lc.yiquan.ui.other.PrivacyAgreeActivity;
import com.lc.yiquan.ui.tool.ButtonColorChange;
import com.lc.yiquan.util.ToastUtil;
import com.lc.yiquan.util.UiUtils;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class AddCard2Activity extends BaseActivity {

    private EditText et_card, et_cardAvailableDate, et_code, et_sms, et_phone;
    private Spinner sp_name, sp_type;
    private TextView tv_send_sms;
    private LinearLayout ll_credit;
    /**
     * Has only one entry, so sp_type can only be at position 0. That keeps ll_credit hidden and
     * makes the cardType parameter "1".
     */
    private final String[] types = new String[]{"借记卡"};

    private int cardType;
    private String id, certNo;
    private CheckBox check;
    private CountDownTimer countDownTimer;

    /**
     * Starts empty and is filled only by a successful sendSms response. If binding is tapped
     * before that, it sends the empty string.
     */
    private String ncountOrderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card2);
        // Defaults to 1 when the launching intent has no "cardType" extra.
        cardType = getIntent().getIntExtra("cardType", 1);
        id = getIntent().getStringExtra("id");
        certNo = getIntent().getStringExtra("certNo");
        initActionbar();
        initView();
        // Starts an asynchronous request; sp_name stays empty until the response arrives.
        getBankList();
        // Runs for 60000 ms and ticks every 1000 ms. Each tick shows the whole seconds left, for
        // example 59400 ms becomes "59". onFinish puts back the "获取验证码" label, which is the text
        // the send button checks before it sends again.
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_send_sms.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                tv_send_sms.setText("获取验证码");
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Cancelled here so no further ticks write to tv_send_sms after the activity is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    private void initView() {
        et_card = findViewById(R.id.et_card);
        et_cardAvailableDate = findViewById(R.id.et_cardAvailableDate);
        et_code = findViewById(R.id.et_code);

        ll_credit = findViewById(R.id.ll_credit);

        check = findViewById(R.id.check);
        // Pre-checked on this screen, while step one leaves the box for the user to tick.
        check.setChecked(true);

        et_sms = findViewById(R.id.et_sms);
        tv_send_sms = findViewById(R.id.tv_send_sms);
        et_phone = findViewById(R.id.et_phone);
        // Pre-filled with the phone typed on step one, but still editable before the code is
        // requested.
        et_phone.setText(getIntent().getStringExtra("phone"));

        TextView tv_next = findViewById(R.id.tv_next);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the agreement box and a non-empty code are checked here. Card and phone
                // were checked when the code was requested.
                if (!check.isChecked()) {
                    ToastUtil.showToast(AddCard2Activity.this, "请先同意用户协议");
                    return;
                }
                if (TextUtils.isEmpty(et_sms.getText().toString())) {
                    ToastUtil.showToast(AddCard2Activity.this, "验证码不能为空");
                    return;
                }
                bindCard();
            }
        });
        ButtonColorChange.rechargeChange(this, tv_next, R.drawable.chongzhi_icon);
        findViewById(R.id.tv_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UiUtils.isNormalClick(v)) {
                    PrivacyAgreeActivity.start(AddCard2Activity.this, 1);
                }
            }
        });
        tv_send_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is the lock: while the countdown shows seconds, the text does not
                // match, so taps are ignored until onFinish restores it.
                if (tv_send_sms.getText().toString().equals("获取验证码")) {
                    sendSms();
                }
            }
        });
        sp_name = findViewById(R.id.sp_name);
        sp_type = findViewById(R.id.sp_type);

        sp_type.setAdapter(new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, types));
        sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the debit entry, so the credit-card fields are hidden. Any other
                // position would show them.
                if (position == 0) {
                    ll_credit.setVisibility(View.GONE);
                } else {
                    ll_credit.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initActionbar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("添加银行卡");
    }


    private void bindCard() {
        Map<String, String> params = new HashMap<>();
        params.put("ncountOrderId", ncountOrderId);
        params.put("smsCode", et_sms.getText().toString());
        // Reads the id from the intent again. TextUtils.isEmpty treats a missing extra (null) as
        // empty, so "" is sent instead of null. This local hides the field of the same name.
        String id = TextUtils.isEmpty(getIntent().getStringExtra("id")) ? "" : getIntent().getStringExtra("id");

        params.put("id", id);

        HttpUtils.post().url(coreManager.getConfig().PAY_CARD_BINDING2)
                .params(params)
                .build().execute(new BaseCallback<Void>(Void.class) {

            @Override
            public void onResponse(ObjectResult<Void> result) {
                DialogHelper.dismissProgressDialog();
                // On success only this screen closes. Step one already finished itself, so the
                // user returns to whatever screen started the flow.
                if (Result.checkSuccess(AddCard2Activity.this, result)) {
                    finish();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                DialogHelper.dismissProgressDialog();
                String message = e.getMessage();
                if (TextUtils.isEmpty(message)) {
                    message = getString(R.string.net_exception);
                }
                ToastUtil.showToast(AddCard2Activity.this, message);
            }
        });
    }

    private void sendSms() {
        // Only card number and phone are checked before the code is requested. The bank spinner
        // selection is not sent.
        if (TextUtils.isEmpty(et_card.getText().toString())) {
            ToastUtil.showToast(this, "卡号不能为空");
            return;
        }
        if (TextUtils.isEmpty(et_phone.getText().toString())) {
            ToastUtil.showToast(this, "手机号不能为空");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("cardNo", et_card.getText().toString());
        // Spinner position plus one: the single debit entry at position 0 becomes "1".
        params.put("cardType", String.valueOf(sp_type.getSelectedItemPosition() + 1));
        params.put("mobile", et_phone.getText().toString());
        // The countdown starts before the request is sent, so it runs even if the request fails. A
        // retry then has to wait until onFinish restores the label.
        countDownTimer.start();
        HttpUtils.post().url(coreManager.getConfig().PAY_CARD_BINDING)
                .params(params)
                .build().execute(new BaseCallback<CardBind>(CardBind.class) {

            @Override
            public void onResponse(ObjectResult<CardBind> result) {
                DialogHelper.dismissProgressDialog();
                if (Result.checkSuccess(AddCard2Activity.this, result)) {
                    // Each successful send overwrites the stored id, so binding always uses the
                    // order from the most recent code request.
                    ncountOrderId = result.getData().getNcountOrderId();
                }

            }

            @Override
            public void onError(Call call, Exception e) {
                DialogHelper.dismissProgressDialog();
                String message = e.getMessage();
                if (TextUtils.isEmpty(message)) {
                    message = getString(R.string.net_exception);
                }
                ToastUtil.showToast(AddCard2Activity.this, message);
            }
        });
    }

    private void getBankList() {
        Map<String, String> params = new HashMap<>();
        // Uses the static CoreManager lookups with mContext and the application instance, instead
        // of the activity's coreManager field used by the other requests.
        params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);

        HttpUtils.get().url(CoreManager.requireConfig(MyApplication.getInstance()).BANK_LIST)
                .params(params)
                .build()
                .execute(new ListCallback<BankName>(BankName.class) {
                    @Override
                    public void onResponse(ArrayResult<BankName> result) {
                        // If the response has no data list, the method returns without setting an
                        // adapter, so the bank spinner stays empty.
                        if (result.getData() == null) {
                            return;
                        }
                        // Bank names are copied in response order, so spinner position i matches
                        // the i-th entry in the list.
                        String[] strings = new String[result.getData().size()];
                        for (int i = 0; i < result.getData().size(); i++) {
                            strings[i] = result.getData().get(i).getBankName();
                        }
                        sp_name.setAdapter(new ArrayAdapter<>(AddCard2Activity.this, R.layout.support_simple_spinner_dropdown_item, strings));
                        sp_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }


}
