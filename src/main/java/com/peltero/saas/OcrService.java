/*
 * A singleton that opens ID card front, ID card back and bank card scan screens after a successful
 * auth token request, then turns each scan result into a base64 image map for an
 * OcrViewModelController. init creates the instance only once, recording device data and merchant
 * values in MtSdkData, and on every call replaces the weakly held context used for loading and for
 * starting screens. Each scan method checks reqNo, runs checkToken, and only then builds a new
 * ServiceOcrWrapper, closing the previous one. The wrapper reads the image file named in the scan
 * result, encodes it, and passes it on with the file's path.
 */
package com.peltero.saas;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.peltero.face.util.IpUtil;
import com.peltero.ocr.ui.OcrBankCardActivity;
import com.peltero.ocr.ui.OcrControl;
import com.peltero.ocr.ui.OcrIdCardActivity;
import com.peltero.ocr.ui.OcrResultListener;
import com.peltero.saas.consts.AuthErrorType;
import com.peltero.saas.consts.ServiceType;
import com.peltero.saas.data.MtSdkData;
import com.peltero.saas.network.NetCallback;
import com.peltero.saas.network.NetClient;
import com.peltero.saas.network.NetResponse;
import com.peltero.saas.vm.OcrViewModelController;
import com.peltero.saas.widget.Loading;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 商户单例
 */

public class OcrService {
    /**
     * 上下文
     */
    private WeakReference<Context> context;
    /**
     * volatile lets a thread that skips the lock in init see a fully built instance, which
     * double-checked locking requires.
     */
    private volatile static OcrService instance;
    /**
     * The latest wrapper, replaced and closed by getServiceOcrWrapper on each new scan.
     */
    private ServiceOcrWrapper serviceOcrWrapper;

    /**
     * Holds the Activity passed to init weakly, so a finished one can be freed.
     */
    private OcrService(Context context) {
        this.context = new WeakReference<>(context);
    }

    /**
     * 初始化参数
     *
     * @param context
     * @return
     */
    public static OcrService init(Activity context, String sdkCusNo, String sdkCusKey, String merId) {
        //多线程第一次引用
        if (instance == null) {
            // The second null check inside the lock means that when two threads race, only one
            // builds the instance and stores the merchant values.
            synchronized (MtService.class) {
                if (instance == null) {
                    // Only the first init call stores the merchant values. Later calls hand in just
                    // their activity, below, and return the existing instance.
                    instance = new OcrService(context);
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
        // This runs on every call, so context always points at the most recent Activity. Because
        // the reference is weak, context.get() can return null once that Activity is gone.
        instance.context = new WeakReference<>(context);
        // Returns the existing instance even when the merchant values differ from the first call.
        return instance;
    }

    /**
     * 采集身份证正面信息
     */
    public void ocrIdCardFront(final Map<String, String> params, final ServiceResultListener serviceResultListener) {
        // reqNo is the only key required before the token request.
        if (!notEmpty(serviceResultListener, params, "reqNo")) {
            return;
        }
        checkToken(serviceResultListener, new Runnable() {
            @Override
            public void run() {
                // The wrapper is built inside the runnable, so a failed token request leaves the
                // previous wrapper attached and still able to report.
                OcrIdCardActivity.startIdCardFront(context.get(), getServiceOcrWrapper(ServiceType.TYPE_IDCARD_OCR, params, serviceResultListener));

            }
        });
    }

    /**
     * 采集身份证背面信息
     */
    public void ocrIdCardBack(final Map<String, String> params, final ServiceResultListener serviceResultListener) {
        if (!notEmpty(serviceResultListener, params, "reqNo")) {
            return;
        }
        checkToken(serviceResultListener, new Runnable() {
            @Override
            public void run() {
                // The front and back methods both use TYPE_IDCARD_OCR. The side is told apart
                // later from idcardSide in the scan result.
                OcrIdCardActivity.startIdCardBack(context.get(), getServiceOcrWrapper(ServiceType.TYPE_IDCARD_OCR, params, serviceResultListener));
            }
        });
    }

    /**
     * 采集银行卡信息
     */
    public void ocrBankCard(final Map<String, String> params, final ServiceResultListener serviceResultListener) {
        if (!notEmpty(serviceResultListener, params, "reqNo")) {
            return;
        }
        checkToken(serviceResultListener, new Runnable() {
            @Override
            public void run() {
                OcrBankCardActivity.startBankCard(context.get(), getServiceOcrWrapper(ServiceType.TYPE_BANKCARD_OCR, params, serviceResultListener));
            }
        });
    }

    private void checkToken(final ServiceResultListener serviceResultListener, final Runnable runnable) {
        //先请求token
        NetClient.getNetCallAuth().execute(new NetCallback() {
            @Override
            public void onPreExecute() {
                // Loading uses the context from the latest init, and it is closed below before
                // either branch runs.
                Loading.getInstance().showLoading(context.get());
            }

            @Override
            public void onResponse(NetResponse response) {
                Loading.getInstance().closeLoading();
                if (response.isSuccess()) {
                    runnable.run();
                } else {
                    serviceResultListener.fail(AuthErrorType.BIZ_ERR, response.getCode(), response.getErrorMsg());
                }

            }
        });
    }

    private boolean notEmpty(ServiceResultListener serviceResultListener, Map<String, String> params, String... args) {
        for (String arg : args) {
            if (TextUtils.isEmpty(params.get(arg))) {
                // Unlike the face service version, this one accepts a null listener and then just
                // returns false.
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
    private ServiceOcrWrapper getServiceOcrWrapper(ServiceType serviceType, Map<String, String> params, ServiceResultListener serviceResultListener) {
        // Closing the old wrapper nulls its controller, so a late result from an earlier scan only
        // closes that scan's screen and is not reported.
        if (serviceOcrWrapper != null) {
            serviceOcrWrapper.close();
        }
        return serviceOcrWrapper = new ServiceOcrWrapper(serviceType, params, serviceResultListener);
    }

    /**
     * wrapper类
     */
    public static class ServiceOcrWrapper implements OcrResultListener {
        /**
         * Set to null by close(), which marks this wrapper as replaced.
         */
        private OcrViewModelController ocrViewModelController;
        private ServiceType serviceType;

        public void close() {
            ocrViewModelController = null;
        }

        public ServiceOcrWrapper(ServiceType serviceType, Map<String, String> params, ServiceResultListener serviceResultListener) {
            this.serviceType = serviceType;
            this.ocrViewModelController = new OcrViewModelController(params, serviceResultListener);
        }

        /**
         * 扫描识别成功
         *
         * @param ocrControl 功能控制view
         * @param paramsMap  参数结果对象
         */
        public void onSuccess(final OcrControl ocrControl, Map<String, String> paramsMap) {
            if (ocrViewModelController == null) {//已被新的扫描替换
                ocrControl.close();
                return;
            }
            // The spinner is posted to the main looper so it runs on the UI thread. The file
            // reading below continues without waiting for it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ocrControl.showLoading();
                }
            });

            // For a bank card the map holds img and imgLocalPath. For an ID card it holds frontImg
            // or backImg, plus imgLocalPath.
            Map<String, String> map = new HashMap<>();
            ByteArrayOutputStream baos;
            // The presence of bankcardImgPath picks the bank card branch, and any other result is
            // treated as an ID card.
            if (paramsMap.containsKey("bankcardImgPath")) {//银行卡
                String imgPath = paramsMap.get("bankcardImgPath");
                baos = readFile(imgPath);
                // NO_WRAP produces a single-line base64 string with no line breaks.
                String img = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                map.put("img", img);
                map.put("imgLocalPath", imgPath);
            } else {//身份证
                String imgPath = paramsMap.get("fullidcardPath");
                baos = readFile(imgPath);
                String img = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                // idcardSide "1" gives frontImg. Any other value, including a missing one, gives
                // backImg.
                if ("1".equals(paramsMap.get("idcardSide"))) {//正面
                    map.put("frontImg", img);
                } else {//背面
                    map.put("backImg", img);
                }
                map.put("imgLocalPath", imgPath);
            }
            ocrViewModelController.invokeService(serviceType, ocrControl, map);
        }


        /**
         * 扫描识别出错
         *
         * @param ocrControl 功能控制view
         * @param errorCode  错误码
         */
        public void onFail(OcrControl ocrControl, String errorCode) {
            if (ocrViewModelController == null) {//已被新的扫描替换
                ocrControl.close();
                return;
            }
            ocrViewModelController.ocrFail(serviceType, ocrControl, errorCode);
        }

        /**
         * Copies the file in 1024-byte chunks. On any exception, including a null or missing path,
         * it prints the error and returns whatever was read so far, so an unreadable file gives an
         * empty array and an empty base64 string.
         */
        private ByteArrayOutputStream readFile(String strPath) {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            try (FileInputStream fis = new FileInputStream(strPath)) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    bytestream.write(buffer, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bytestream;
        }

    }
}
