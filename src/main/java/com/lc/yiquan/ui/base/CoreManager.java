/*
 * Reads the signed-in state from one private preferences file. The stored user id yields a User,
 * the access token yields a UserStatus, and a missing key yields null. Instance methods use the
 * context given at construction. The static ones take a context on each call, so code without a
 * CoreManager can read the same state.
 */
package com.lc.yiquan.ui.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.lc.yiquan.AppConfig;

/**
 * The signed-in user and the app's config. Sign-in is not part of this code: it leaves the user id
 * and access token in the shared preferences named {@link #PREFS}.
 */
public class CoreManager {
    public static final String PREFS = "login";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_ACCESS_TOKEN = "accessToken";
    private final Context context;

    public CoreManager(Context context) {
        this.context = context;
    }

    public User getSelf() {
        String userId = prefs(context).getString(KEY_USER_ID, null);
        // Null when no user id is stored.
        return userId == null ? null : new User(userId);
    }

    public UserStatus getSelfStatus() {
        return getSelfStatus(context);
    }

    public AppConfig getConfig() {
        return requireConfig(context);
    }

    /**
     * @return null when nobody is signed in
     */
    public static UserStatus getSelfStatus(Context context) {
        String token = prefs(context).getString(KEY_ACCESS_TOKEN, null);
        return token == null ? null : new UserStatus(token);
    }

    /**
     * Does the same lookup as getSelfStatus, but throws IllegalStateException instead of returning
     * null.
     */
    public static UserStatus requireSelfStatus(Context context) {
        UserStatus status = getSelfStatus(context);
        if (status == null) {
            throw new IllegalStateException("nobody is signed in");
        }
        return status;
    }

    public static AppConfig requireConfig(Context context) {
        // Builds a fresh AppConfig on each call, so a changed yiquan.api.url property takes effect
        // on the next call.
        return new AppConfig();
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static class User {
        private final String userId;

        User(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    public static class UserStatus {
        public final String accessToken;

        UserStatus(String accessToken) {
            this.accessToken = accessToken;
        }
    }
}
