// Stand-in for the carrier SDK's phone-token callback.
package com.peltero.verify;

public interface VerifyPhoneListener {
    void onSuccess(String token);

    void onFail(String errorCode, String errorMsg);
}
