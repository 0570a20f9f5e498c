package com.lc.yiquan;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lc.yiquan.ui.base.CoreManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.AppServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for tests and Launch: the app server's stand-in on this machine, the user that
 * sign-in would leave, and waiting for the main looper.
 */
public final class Servers {

    /**
     * Starts the app server on a data file and signs its user in. "daysAgo:N" stands for a time N days
     * before now, so time filters keep their meaning.
     */
    public static AppServer startApp(String dataFile) throws Exception {
        String json = new String(Files.readAllBytes(new File(dataFile).toPath()), StandardCharsets.UTF_8);
        // Only quoted values such as "daysAgo:3" match, and the quotes are replaced too, so the
        // result is a bare number.
        Matcher matcher = Pattern.compile("\"daysAgo:(\\d+)\"").matcher(json);
        StringBuffer dated = new StringBuffer();
        // This is in epoch seconds, so "daysAgo:2" becomes now minus 172800.
        long now = System.currentTimeMillis() / 1000;
        while (matcher.find()) {
            // A day is 86400 seconds.
            matcher.appendReplacement(dated, String.valueOf(now - Long.parseLong(matcher.group(1)) * 86400));
        }
        matcher.appendTail(dated);
        // The server gets the dated copy, and the original data file is left unchanged.
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), dated.toString().getBytes(StandardCharsets.UTF_8));
        // With port 0 the address is not fixed, so it is read back from baseUrl.
        AppServer server = AppServer.start(file.getPath(), 0);
        System.setProperty("yiquan.api.url", server.baseUrl());
        // The user comes from the undated text. The file must hold a user object with userId and
        // accessToken.
        JSONObject user = JSON.parseObject(json).getJSONObject("user");
        // commit rather than apply, so the sign-in is written before any screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(CoreManager.PREFS, Context.MODE_PRIVATE).edit()
                .putString(CoreManager.KEY_USER_ID, user.getString("userId"))
                .putString(CoreManager.KEY_ACCESS_TOKEN, user.getString("accessToken")).commit();
        return server;
    }

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // This allows at most 500 rounds of about 10 ms, roughly five seconds, and then the test
        // fails.
        for (int i = 0; i < 500; i++) {
            // Posted main-thread work runs first, so callbacks from finished requests can change
            // the state being checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Lets requests in flight finish and their callbacks run. */
    public static void settle(long millis) throws InterruptedException {
        // Unlike waitUntil, this never ends early and never fails; it only runs the looper for the
        // whole time.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
