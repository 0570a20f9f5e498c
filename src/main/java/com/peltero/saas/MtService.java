/*
 * Offers the same-person face check as a process-wide singleton. init must run first. Its first
 * call sets up the face SDK, the IP lookup, and MtSdkData's device and merchant fields, and each
 * call stores the given activity as the context. samePersonAuth then hands that context, the
 * capture type and the parameters to the base class's startService. The overrides below give the
 * required keys and the service type.
 */
package com.peltero.saas;

import android.app.Activity;
import android.content.Context;

import com.baidu.idl.face.MtFaceApi;
import com.peltero.face.util.IpUtil;
import com.peltero.saas.consts.FaceBehaveType;
import com.peltero.saas.consts.ServiceType;
import com.peltero.saas.data.MtSdkData;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 商户单例：同人比对
 */
public class MtService extends BasePersonService {
    /**
     * 上下文
     */
    private WeakReference<Context> context;
    /**
     * volatile, so the double-checked lock in init sees a fully built instance.
     */
    private volatile static MtService instance;

    private MtService(Context context) {
        this.context = new WeakReference<>(context);
    }

    /**
     * 初始化参数
     *
     * @param licenseId 人脸SDK的授权id
     */
    public static MtService init(Activity context, String licenseId, String sdkCusNo, String sdkCusKey, String merId) {
        // Only the first call runs the setup; later calls ignore licenseId and the merchant
        // values.
        if (instance == null) {
            synchronized (MtService.class) {
                if (instance == null) {
                    instance = new MtService(context);
                    //人脸SDK授权
                    MtFaceApi.init(context, licenseId);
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
        // Runs on every call, so the newest activity replaces the old one, and the weak reference
        // lets that activity be collected.
        instance.context = new WeakReference<>(context);
        return instance;
    }

    /**
     * 同人比对：采集人脸并与姓名、身份证号比对
     */
    public void samePersonAuth(FaceBehaveType behaveType, Map<String, String> params, ServiceResultListener serviceResultListener) {
        // context.get() is null once the activity has been collected.
        startService(context.get(), behaveType, params, serviceResultListener);
    }

    @Override
    protected boolean checkParamSuccess(Map<String, String> params, ServiceResultListener serviceResultListener) {
        // Names userId, name and idCardNo as required keys for the base class's notEmpty, along
        // with the listener.
        return notEmpty(serviceResultListener, params, "userId", "name", "idCardNo");
    }

    @Override
    protected ServiceType getServiceType() {
        return ServiceType.TYPE_SAME_PERSON;
    }
}
