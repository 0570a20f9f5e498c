/*
 * Two-step bank card flow, first step: collects the holder's name, phone number and ID number,
 * checks them and the agreement box, then posts them to the card-opening endpoint. On success it
 * opens AddCard2Activity with the returned id and certNo plus the typed phone number, and finishes
 * itself, so Back from step two does not land here again. onCreate also sets up a face-recognition
 * service. checkRealPeople uses that service to run a same-person check against the typed name and
 * ID before calling the same postAddCard request.
 */
package com.lc.yiquan.ui.me.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lc.yiquan.R;
import com.lc.yiquan.bean.CardOpen;
import com.lc.yiquan.helper.DialogHelper;
import com.lc.yiquan.ui.base.BaseActivity;
import com.lc.yiquan.ui.other.PrivacyAgreeActivity;
import com.lc.yiquan.ui.tool.ButtonColorChange;
import com.lc.yiquan.util.ToastUtil;
import com.lc.yiquan.util.UiUtils;
import com.peltero.saas.MtService;
import com.peltero.saas.ServiceResultListener;
import com.peltero.saas.consts.AuthErrorType;
import com.peltero.saas.consts.FaceBehaveType;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class AddCard1Activity extends BaseActivity {

    /**
     * Read from directly when the request is built, so the request carries whatever is in the
     * fields at submit time. The phone field is also forwarded to step two.
     */
    private EditText et_name,et_phone,et_id;
    private CheckBox check;

    /**
     * Passed unchanged to MtService.init in onCreate; the face service uses them to identify the
     * account.
     */
    private final String licenseId = "YOUR_LICENSE_ID";
    private final String customerNo = "YOUR_CUSTOMER_NO";
    private final String appKey = "YOUR_APP_KEY";
    private final String merchantId = "YOUR_MERCHANT_ID";

    /**
     * Created once in onCreate. checkRealPeople needs it to be non-null, so it only works after
     * onCreate has finished.
     */
    private MtService mtService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initActionbar and initView, because both look up views by
        // id in it.
        setContentView(R.layout.activity_add_card1);
        initActionbar();
        initView();

        /* 初始化人脸识别服务 */
        mtService = MtService.init(
                this,
                licenseId,
                customerNo,
                appKey,
                merchantId);
    }

    /**
     * Hides the platform action bar and wires the layout's own title bar: the left icon closes the
     * screen and the centre text becomes the page title.
     */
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

    private void initView() {
        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);
        et_id = findViewById(R.id.et_id);
        check = findViewById(R.id.check);

        // Opens the agreement page only when UiUtils.isNormalClick accepts the click.
        findViewById(R.id.tv_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UiUtils.isNormalClick(v)) {
                    PrivacyAgreeActivity.start(AddCard1Activity.this, 1);
                }
            }
        });

        TextView tv_next = findViewById(R.id.tv_next);
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through add() so the field and checkbox checks run before any network
                // request.
                add();
            }
        });
        ButtonColorChange.rechargeChange(this, tv_next, R.drawable.chongzhi_icon);
    }

    /**
     * 同人人脸识别
     */
    private void checkRealPeople(){

        /* 构建业务数据 */
        Map<String, String> map = new HashMap<>();
        //请求流水号
        map.put("reqNo", String.valueOf(System.currentTimeMillis()));
        //用户ID
        map.put("userId", "YOUR_USER_ID");
        //姓名
        map.put("name", et_name.getText().toString());
        //身份证号
        map.put("idCardNo", et_id.getText().toString());

        /* 发起同人录入方法 */
        mtService.samePersonAuth(FaceBehaveType.TYPE_BLUR, map, new ServiceResultListener() {
            // Card opening runs only after the face service reports a match, using the same field
            // values it checked.
            @Override
            public void success(String orderNo) {
                Log.d("checkRealPeople", "success: 验证成功");
                ToastUtil.showToast(AddCard1Activity.this,"人脸验证成功!");
                postAddCard();

            }

            // Only logs and toasts. The user stays on this screen with their input kept and can
            // try again.
            @Override
            public void fail(AuthErrorType errorType, String errorCode, String errMsg) {
                Log.d("checkRealPeople", "fail ---errorCode: " + errorCode + " errMsg:" + errMsg);
                ToastUtil.showToast(AddCard1Activity.this,"人脸识别失败,请稍后再试!");
            }
        });
    }

    /**
     * Checks run in order: name, ID, phone, agreement. The first failure shows its own toast and
     * stops the rest. TextUtils.isEmpty only rejects a zero-length string, so input made only of
     * spaces passes.
     */
    private boolean checkAdd() {
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            ToastUtil.showToast(this, "姓名不能为空");
            return false;
        }
        if (TextUtils.isEmpty(et_id.getText().toString())) {
            ToastUtil.showToast(this, "身份证不能为空");
            return false;
        }
        if (TextUtils.isEmpty(et_phone.getText().toString())) {
            ToastUtil.showToast(this, "手机号不能为空");
            return false;
        }
        if (!check.isChecked()) {
            ToastUtil.showToast(this, "请先同意用户协议");
            return false;
        }
        return true;
    }

    private void add() {
        if (!checkAdd()) {
            return;
        }
        postAddCard();
    }

    /**
     * Sends mobile, userName and certNo; certNo is taken from the ID-number field.
     */
    private void postAddCard() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", et_phone.getText().toString());
        params.put("userName", et_name.getText().toString());
        params.put("certNo", et_id.getText().toString());

        HttpUtils.post().url(coreManager.getConfig().PAY_CARD_OPEN)
                .params(params)
                .build().execute(new BaseCallback<CardOpen>(CardOpen.class) {
            @Override
            public void onResponse(ObjectResult<CardOpen> result) {
                DialogHelper.dismissProgressDialog();
                // The next step runs only when Result.checkSuccess accepts the response. getData()
                // is read without a null check, so a success response is expected to carry the
                // card data.
                if (Result.checkSuccess(AddCard1Activity.this, result)) {
                    Intent intent = new Intent(AddCard1Activity.this, AddCard2Activity.class);
                    intent.putExtra("id", result.getData().getId());
                    intent.putExtra("certNo", result.getData().getCertNo());
                    // The phone comes from this screen's field, not from the response, so step two
                    // pre-fills exactly what the user typed.
                    intent.putExtra("phone", et_phone.getText().toString());
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                DialogHelper.dismissProgressDialog();
                // Falls back to the generic network-error string when the exception carries no
                // message, so the toast is never blank.
                String message = e.getMessage();
                if (TextUtils.isEmpty(message)) {
                    message = getString(R.string.net_exception);
                }
                ToastUtil.showToast(AddCard1Activity.this, message);
            }
        });
    }
}
