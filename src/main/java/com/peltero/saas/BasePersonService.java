/*
 * Starts a face capture for a service chosen by a subclass. It checks reqNo and the subclass's own
 * parameters, requests an auth token over the network, then adds collectType to params and
 * launches blur, clear or live capture through MtFaceApi. A ServiceFaceWrapper is the capture
 * listener, and it forwards results and failures to a DefaultViewModelController built from the
 * same params and listener. Each launch closes the previous wrapper, so only the latest capture
 * reaches a controller. Subclasses supply getServiceType and checkParamSuccess, and can call
 * notEmpty from checkParamSuccess.
 */
package com.peltero.saas;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.idl.face.MtFaceApi;
import com.peltero.face.help.FaceMotion;
import com.peltero.face.ui.FaceControl;
import com.peltero.face.ui.FaceResultListener;
import com.peltero.saas.consts.AuthErrorType;
import com.peltero.saas.consts.FaceBehaveType;
import com.peltero.saas.consts.ServiceType;
import com.peltero.saas.data.MtSdkData;
import com.peltero.saas.network.NetCallback;
import com.peltero.saas.network.NetClient;
import com.peltero.saas.network.NetResponse;
import com.peltero.saas.util.FailTimes;
import com.peltero.saas.vm.DefaultViewModelController;
import com.peltero.saas.widget.Loading;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePersonService {
    /**
     * Holds the wrapper from the latest launch of this instance so the next launch can close it.
     * It is an instance field, so separate service objects each keep their own.
     */
    private ServiceFaceWrapper serviceFaceWrapper;

    /**
     * 启动调用
     *
     * @param context
     * @param behaveType
     * @param params
     * @param serviceResultListener
     */
    protected final void startService(Context context, FaceBehaveType behaveType, Map<String, String> params, ServiceResultListener serviceResultListener) {
        // reqNo is checked before the subclass hook. A null map or an empty reqNo fails with
        // BIZ_ERR before checkParamSuccess runs or any network call is made.
        if (params == null || TextUtils.isEmpty(params.get("reqNo"))) {
            serviceResultListener.fail(AuthErrorType.BIZ_ERR, AuthErrorType.BIZ_ERR.getErrCode(), "reqNo为空");
            return;
        }
        // checkParamSuccess has to report its own failure through the listener, because returning
        // false here stops without further notice.
        if (!checkParamSuccess(params, serviceResultListener)) {
            return;
        }
        //先请求token
        NetClient.getNetCallAuth().execute(new NetCallback() {
            @Override
            public void onPreExecute() {
                Loading.getInstance().showLoading(context);
            }

            @Override
            public void onResponse(NetResponse response) {
                // Loading is closed before either branch, so the spinner is gone both when capture
                // starts and when the token failure is passed on with the server's code and
                // message.
                Loading.getInstance().closeLoading();
                if (response.isSuccess()) {
                    realService(context, behaveType, params, serviceResultListener);
                } else {
                    serviceResultListener.fail(AuthErrorType.BIZ_ERR, response.getCode(), response.getErrorMsg());
                }
            }
        });
    }

    private void realService(Context context, FaceBehaveType behaveType, Map<String, String> params, ServiceResultListener serviceResultListener) {
        // params is changed in place before the wrapper is built from it, so the controller
        // receives the map with collectType already added.
        wrapParams(params, behaveType);
        // The wrapper is created, and the previous one closed, before the behave type is tested.
        // An unknown type therefore still detaches an earlier capture before it fails.
        ServiceFaceWrapper serviceFaceWrapper = getServiceFaceWrapper(getServiceType(), params, serviceResultListener);
        if (FaceBehaveType.TYPE_BLUR == behaveType) {
            MtFaceApi.startFaceBlur(context, 0, null, serviceFaceWrapper);
        } else if (FaceBehaveType.TYPE_CLEAR == behaveType) {
            MtFaceApi.startFaceClear(context, 0, null, serviceFaceWrapper);
        } else if (FaceBehaveType.TYPE_LIVE == behaveType) {
            // Only live capture passes an options string, for example {"actions":"SHAKE_HEAD"}
            // when no server action is set. Blur and clear pass null.
            JSONObject jsonObject = new JSONObject();
            String liveActions = getAction(MtSdkData.get().getAction());
            try {
                jsonObject.put("actions", liveActions);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MtFaceApi.startFaceLive(context, 0, jsonObject.toString(), serviceFaceWrapper);
        } else {
            if (serviceResultListener != null) {
                serviceResultListener.fail(AuthErrorType.BIZ_ERR, AuthErrorType.BIZ_ERR.getErrCode(), "FaceBehaveType为空");
            }
        }
    }

    //服务端控制动作
    private String getAction(String initAction) {
        // SHAKE_HEAD is kept when initAction is empty, is not valid JSON, lacks liveAction, or has
        // an empty liveAction. Only a non-empty liveAction string replaces it.
        String displayAction = "SHAKE_HEAD";//默认摇头
        if (TextUtils.isEmpty(initAction)) {
            return displayAction;
        }
        try {
            JSONObject jsonObject = new JSONObject(initAction);
            if (jsonObject.has("liveAction")) {
                String liveAction = jsonObject.getString("liveAction");
                if (!TextUtils.isEmpty(liveAction)) {
                    displayAction = liveAction;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return displayAction;
    }

    /**
     * 此类中，把"collectType"xxx 加入参数
     *
     * @param params
     * @param behaveType
     */
    private void wrapParams(Map<String, String> params, FaceBehaveType behaveType) {
        // Any behave type other than TYPE_LIVE gets 21, including a type that realService then
        // rejects.
        if (FaceBehaveType.TYPE_LIVE == behaveType) {
            params.put("collectType", "11");//类型为活体
        } else {
            params.put("collectType", "21");//默认类型为人脸数据
        }
    }

    /**
     * 映射自己的停止条件
     *
     * @return
     */
    protected abstract boolean checkParamSuccess(Map<String, String> params, ServiceResultListener serviceResultListener);

    /**
     * 比如判空
     *
     * @param serviceResultListener
     * @param params
     * @param args
     */
    protected final boolean notEmpty(ServiceResultListener serviceResultListener, Map<String, String> params, String... args) {
        // Keys are checked in the order given and the method stops at the first miss, so only one
        // name is reported. Called with no keys, it returns true.
        for (String arg : args) {
            if (TextUtils.isEmpty(params.get(arg))) {
                serviceResultListener.fail(AuthErrorType.BIZ_ERR, AuthErrorType.BIZ_ERR.getErrCode(), arg + "为空");
                return false;
            }
        }
        return true;
    }

    /**
     * 虚函数，获取当前service的类型
     *
     * @return
     */
    protected abstract ServiceType getServiceType();

    /**
     * 多次调用时关闭旧的wrapper,用最新的
     *
     * @param serviceType
     * @param params
     * @param serviceResultListener
     * @return
     */
    private ServiceFaceWrapper getServiceFaceWrapper(ServiceType serviceType, Map<String, String> params, ServiceResultListener serviceResultListener) {
        // Nulling the old wrapper's controller means late callbacks to the old wrapper only close
        // that capture's screen instead of reaching a stale listener.
        if (serviceFaceWrapper != null) {
            serviceFaceWrapper.close();
        }
        // The assignment stores the new wrapper as the current one and also returns it.
        return serviceFaceWrapper = new ServiceFaceWrapper(serviceType, params, serviceResultListener);
    }

    private void postUi(Runnable run) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                run.run();
            }
        });

    }

    /**
     * wrapper类
     */
    public static class ServiceFaceWrapper implements FaceResultListener {
        /**
         * Set to null by close(), and that null is how the callbacks below tell that a newer
         * capture has taken over.
         */
        private DefaultViewModelController defaultViewModelController;
        private ServiceType serviceType;

        public void close() {
            defaultViewModelController = null;
        }

        public ServiceFaceWrapper(ServiceType serviceType, Map<String, String> params, ServiceResultListener serviceResultListener) {

            this.serviceType = serviceType;
            this.defaultViewModelController = new DefaultViewModelController(params, serviceResultListener);
        }

        /**
         * 人脸识别结果
         *
         * @param control
         * @param base64Image
         * @param bestImage
         */
        @Override
        public void faceResult(FaceControl control, HashMap<String, String> base64Image, String bestImage) {
            if (defaultViewModelController == null) {//已被新的采集替换
                control.close();
                return;
            }
            // FailTimes.failTimes is a static counter shared across captures. With the counter at
            // 0 or 1, a missing best image is reported as a failure and the counter goes up by
            // one. At 2 the first face image is used instead.
            if (!base64Image.containsKey("bestImage0")) {
                //没有最佳图像
                if (FailTimes.failTimes < 2) {
                    FailTimes.failTimes++;
                    defaultViewModelController.faceFail(serviceType, control, "人脸数据模糊，请重新采集");
                    return;
                } else {//重试次数用完,用首张图像代替
                    // If faceImageFirst is also absent, null is stored under bestImage0 and passed
                    // on below.
                    base64Image.put("bestImage0", base64Image.get("faceImageFirst"));
                }
            }
            // The chosen image is shown on the capture screen before the service call is made with
            // the full image map.
            control.showImage(base64Image.get("bestImage0"));
            defaultViewModelController.invokeService(serviceType, control, base64Image);
        }

        /**
         * 采集失败
         *
         * @param code
         */
        @Override
        public void faceScanFailed(FaceControl control, String code, FaceMotion motion) {
            if (defaultViewModelController == null) {//已被新的采集替换
                control.close();
                return;
            }
            defaultViewModelController.faceFail(serviceType, control, code);
        }
    }


}
