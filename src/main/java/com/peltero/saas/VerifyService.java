/*
 * A singleton that verifies a phone number. Once reqNo and phone are present and an auth token
 * request succeeds, it asks MtVerify for a token and passes the result to a
 * VerifyViewModelController through a ServiceVerifyWrapper. init works like OcrService.init: it
 * stores device and merchant values once and refreshes the weak context on every call. Loading is
 * shown for the token request, left open through the MtVerify call, and closed by the wrapper's
 * failure path. Each new request closes the previous wrapper, and a closed wrapper drops its
 * results.
 */
package com.peltero.saas;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.peltero.face.util.IpUtil;
import com.peltero.saas.consts.AuthErrorType;
import com.peltero.saas.consts.ServiceType;
import com.peltero.saas.data.MtSdkData;
import com.peltero.saas.network.NetCallback;
import com.peltero.saas.network.NetClient;
import com.peltero.saas.network.NetResponse;
import com.peltero.saas.vm.VerifyViewModelController;
import com.peltero.saas.widget.Loading;
import com.peltero.verify.MtVerify;
import com.peltero.verify.VerifyPhoneListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 商户单例
 */

public class VerifyService {
    /**
     * 上下文
     */
    private WeakReference<Context> context;
    /**
     * volatile makes the instance written inside the lock visible to threads that read it in init
     * without locking.
     */
    private volatile static VerifyService instance;
    private ServiceVerifyWrapper serviceVerifyWrapper;

    private VerifyService(Context context) {
        this.context = new WeakReference<>(context);
    }

    /**
     * 初始化参数
     *
     * @param context
     * @return
     */
    public static VerifyService init(Activity context, String sdkCusNo, String sdkCusKey, String merId) {
        //多线程第一次引用
        if (instance == null) {
            // The repeated null check under the lock means only the first thread to get here
            // creates the instance and stores the merchant values.
            synchronized (MtService.class) {
                if (instance == null) {
                    // The first caller's merchant values win. Later calls hand in just their
                    // activity, below, and return this same instance.
                    instance = new VerifyService(context);
                    //初始化外网ip信息（仅一次）
                    IpUtil.initIp();
                    //初始化设备信息
                    MtSdkData.get().initDeviceData(context);
                    //商户传入的商户号
                    MtSdkData.get().setSdkCusNo(sdkCusNo);
                    MtSdkData.get().setSdkCusKey(sdkCusKey);
                    MtSdkData.get().setMerchantId(merId);
                }
            }
        }
        // Runs on every call, so later screens use the newest Activity, held weakly.
        instance.context = new WeakReference<>(context);
        return instance;
    }

    /**
     * 手机号验证
     */
    public void authPhone(final Map<String, String> params, final ServiceResultListener serviceResultListener) {
        // Both keys must be non-empty, checked in order. If both are missing, only reqNo is
        // reported.
        if (!notEmpty(serviceResultListener, params, "reqNo", "phone")) {
            return;
        }
        checkToken(serviceResultListener, new Runnable() {
            @Override
            public void run() {
                // checkToken leaves loading open on success, so this call shows it again. In this
                // class it is closed only in the wrapper's onFail.
                Loading.getInstance().showLoading(context.get());
                new MtVerify().getToken(context.get(), getServiceVerifyWrapper(ServiceType.TYPE_SIM_VERIFY, params, serviceResultListener));
            }
        });
    }

    private void checkToken(final ServiceResultListener serviceResultListener, final Runnable runnable) {
        //先请求token
        NetClient.getNetCallAuth().execute(new NetCallback() {
            @Override
            public void onPreExecute() {
                Loading.getInstance().showLoading(context.get());
            }

            @Override
            public void onResponse(NetResponse response) {
                // Loading is closed only on the failure branch, so it stays visible into the
                // verification started by the runnable.
                if (response.isSuccess()) {
                    runnable.run();
                } else {
                    Loading.getInstance().closeLoading();
                    serviceResultListener.fail(AuthErrorType.BIZ_ERR, response.getCode(), response.getErrorMsg());
                }

            }
        });
    }

    private boolean notEmpty(ServiceResultListener serviceResultListener, Map<String, String> params, String... args) {
        for (String arg : args) {
            if (TextUtils.isEmpty(params.get(arg))) {
                if (serviceResultListener != null)
                    serviceResultListener.fail(AuthErrorType.BIZ_ERR, AuthErrorType.BIZ_ERR.getErrCode(), arg + "为空");
                return false;
            }
        }
        return true;
    }

    /**
     * 多次调用,用最新的
     *
     * @param serviceType
     * @param params
     * @param serviceResultListener
     * @return
     */
    private ServiceVerifyWrapper getServiceVerifyWrapper(ServiceType serviceType, Map<String, String> params, ServiceResultListener serviceResultListener) {
        // Closing the old wrapper detaches its controller, so its late results are not reported.
        if (serviceVerifyWrapper != null) {
            serviceVerifyWrapper.close();
        }
        return serviceVerifyWrapper = new ServiceVerifyWrapper(serviceType, params, serviceResultListener);
    }

    /**
     * wrapper类
     */
    public static class ServiceVerifyWrapper implements VerifyPhoneListener {
        /**
         * Set to null by close(). Both callbacks and the delayed task check it before reporting.
         */
        private VerifyViewModelController verifyViewModelController;
        private ServiceType serviceType;

        public void close() {
            verifyViewModelController = null;
        }

        public ServiceVerifyWrapper(ServiceType serviceType, Map<String, String> params, ServiceResultListener serviceResultListener) {
            this.serviceType = serviceType;
            this.verifyViewModelController = new VerifyViewModelController(params, serviceResultListener);
        }


        /**
         * The token is passed on as the single entry {"token": token}. A replaced wrapper has no
         * screen to close and returns without reporting.
         */
        public void onSuccess(String token) {
            if (verifyViewModelController == null) {//已被新的验证替换
                return;
            }
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            verifyViewModelController.invokeService(serviceType, data);
        }

        public void onFail(final String errorCode, final String errorMsg) {
            if (verifyViewModelController == null) {//已被新的验证替换
                return;
            }
            // Error code "2016" waits 1000 ms before closing loading and reporting. Every other
            // code does both at once.
            if("2016".equals(errorCode)){
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This runs after the delay. If close() ran in the meantime, a newer
                        // verification owns the dialog and this result is dropped.
                        if (verifyViewModelController == null) {
                            return;
                        }
                        Loading.getInstance().closeLoading();
                        verifyViewModelController.verifyFail(serviceType,errorMsg);
                    }
                },1000);
            } else {
                Loading.getInstance().closeLoading();
                verifyViewModelController.verifyFail(serviceType,errorMsg);
            }

        }

    }
}
