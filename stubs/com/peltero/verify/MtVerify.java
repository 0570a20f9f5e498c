// Stand-in for the carrier SDK that issues a token for this phone's number. The number is the
// setting verify.phone; with none (no SIM) the carrier fails with 2016. Results come on the main thread.
package com.peltero.verify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MtVerify {
    public static final String TOKEN_PREFIX = "sim-";

    public void getToken(Context context, final VerifyPhoneListener listener) {
        final String phone = System.getProperty("verify.phone");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(phone)) {
                    listener.onFail("2016", "未检测到SIM卡");
                } else {
                    listener.onSuccess(TOKEN_PREFIX + phone);
                }
            }
        });
    }
}
