/*
 * Drives the SDK's three entry points, OcrService, VerifyService and MtService, against a local
 * verify server that accepts one merchant. Before each test the services' singleton fields are
 * cleared and an AddCard1Activity is started as the host. Results land in an Outcome, and capture
 * plays whatever screen the SDK starts. The tests cover parameter checks made before any request,
 * a refused merchant, the phone check with its delayed SIM failure, dialogs shown on the newest
 * host, closed wrappers, and the face result's retry counter.
 */
package com.peltero.saas;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lc.yiquan.Servers;
import com.lc.yiquan.ui.me.bankcard.AddCard1Activity;
import com.peltero.face.ui.FaceControl;
import com.peltero.ocr.ui.OcrControl;
import com.peltero.saas.consts.AuthErrorType;
import com.peltero.saas.consts.FaceBehaveType;
import com.peltero.saas.consts.ServiceType;
import com.peltero.saas.util.FailTimes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubserver.VerifyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    // The merchant that AddCard1Activity initialises the SDK with.
    private static final String[] MERCHANT = {"YOUR_CUSTOMER_NO", "YOUR_APP_KEY", "YOUR_MERCHANT_ID"};
    private VerifyServer server;
    private Activity host;

    /**
     * Records the last success or failure; fail keeps the code and message but not the error type,
     * and done turns true once either result has arrived.
     */
    static class Outcome implements ServiceResultListener {
        String orderNo, code, msg;

        @Override
        public void success(String orderNo) {
            this.orderNo = orderNo;
        }

        @Override
        public void fail(AuthErrorType errorType, String errorCode, String errMsg) {
            code = errorCode;
            msg = errMsg;
        }

        boolean done() {
            return orderNo != null || msg != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = VerifyServer.start(0, MERCHANT[0], MERCHANT[1], MERCHANT[2]);
        // The SDK is pointed at the local server through this property, which is set before any
        // init.
        System.setProperty("mt.service.url", server.baseUrl());
        // Each test is a fresh app process: the SDK's singletons keep the first init's merchant.
        for (Class<?> service : new Class<?>[]{OcrService.class, VerifyService.class, MtService.class}) {
            Field instance = service.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Each test gets a fresh host activity to pass to init.
        host = Robolectric.buildActivity(AddCard1Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("verify.phone");
    }

    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        // Reads the arguments as alternating keys and values, so pairs must have an even length or
        // the last key throws.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Plays the capture screen that the SDK started, as the host would. */
    private static Outcome capture(Outcome outcome) throws Exception {
        // Waits for the intent the SDK started, builds whatever screen it names from that intent,
        // waits for the listener, and then checks that the screen closed itself.
        Servers.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        Servers.waitUntil(outcome::done);
        assertTrue(screen.isFinishing());
        return outcome;
    }

    @Test
    public void ocrSendsTheCapturedCardsAndEndsInTheServicesOrderNo() throws Exception {
        // A three-byte temp file, named through the ocr.picture property, serves as the captured
        // picture.
        File picture = File.createTempFile("card", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        System.setProperty("ocr.picture", picture.getPath());
        OcrService ocr = OcrService.init(host, MERCHANT[0], MERCHANT[1], MERCHANT[2]);
        Outcome front = new Outcome(), back = new Outcome(), bank = new Outcome();
        ocr.ocrIdCardFront(params("reqNo", "f1"), front);
        // Order numbers begin with MT followed by the reqNo, so each capture is matched to its own
        // request.
        assertTrue(capture(front).orderNo.startsWith("MTf1"));
        ocr.ocrIdCardBack(params("reqNo", "b1"), back);
        assertTrue(capture(back).orderNo.startsWith("MTb1"));
        ocr.ocrBankCard(params("reqNo", "k1"), bank);
        assertTrue(capture(bank).orderNo.startsWith("MTk1"));
    }

    @Test
    public void checksParamsBeforeAnyRequestAndReportsARefusedToken() throws Exception {
        Outcome noReqNo = new Outcome(), noPhone = new Outcome(), noName = new Outcome();
        // Each entry point rejects missing params on the spot: an empty reqNo for OCR, a missing
        // phone for verification and a missing name for face auth, and none of them starts a
        // screen.
        OcrService.init(host, MERCHANT[0], MERCHANT[1], MERCHANT[2]).ocrIdCardFront(params("reqNo", ""), noReqNo);
        assertEquals("reqNo为空", noReqNo.msg);
        VerifyService.init(host, MERCHANT[0], MERCHANT[1], MERCHANT[2]).authPhone(params("reqNo", "1"), noPhone);
        assertEquals("phone为空", noPhone.msg);
        MtService.init(host, "licence", MERCHANT[0], MERCHANT[1], MERCHANT[2])
                .samePersonAuth(FaceBehaveType.TYPE_BLUR, params("reqNo", "1", "userId", "u1", "idCardNo", "1101"), noName);
        assertEquals("name为空", noName.msg);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        server.stop();
        // A server set up for another customer number refuses this merchant, which is reported as
        // code 1002 before any capture screen opens.
        server = VerifyServer.start(0, "OTHER_CUSTOMER", MERCHANT[1], MERCHANT[2]);
        System.setProperty("mt.service.url", server.baseUrl());
        Outcome refused = new Outcome();
        OcrService.init(host, MERCHANT[0], MERCHANT[1], MERCHANT[2]).ocrBankCard(params("reqNo", "1"), refused);
        Servers.waitUntil(refused::done);
        assertEquals("1002", refused.code);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void authPhoneChecksTheCarriersTokenAndDelaysFailure2016() throws Exception {
        VerifyService verify = VerifyService.init(host, MERCHANT[0], MERCHANT[1], MERCHANT[2]);
        // verify.phone stands for the number the carrier reports; a phone that matches it passes,
        // and another phone gives code 1005.
        System.setProperty("verify.phone", "13800138000");
        Outcome same = new Outcome(), other = new Outcome(), noSim = new Outcome();
        verify.authPhone(params("reqNo", "p1", "phone", "13800138000"), same);
        Servers.waitUntil(same::done);
        assertTrue(same.orderNo.startsWith("MTp1"));
        verify.authPhone(params("reqNo", "p2", "phone", "13900000000"), other);
        Servers.waitUntil(other::done);
        assertEquals("1005", other.code);

        System.clearProperty("verify.phone");
        // With no carrier number set, the failure is held back: after 300 ms of settling there is
        // no message yet, and it arrives only once the main looper's clock moves one second ahead.
        verify.authPhone(params("reqNo", "p3", "phone", "13800138000"), noSim);
        Servers.settle(300);
        assertNull(noSim.msg);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("未检测到SIM卡", noSim.msg);

        // A newer verification within the delay replaces the one that failed with 2016.
        Outcome replaced = new Outcome(), newer = new Outcome();
        // p4 starts on its way to the held 2016 failure, and p5 begins within the delay and
        // succeeds. Once the delay has passed, p4's failure is never delivered.
        verify.authPhone(params("reqNo", "p4", "phone", "13800138000"), replaced);
        Servers.settle(300);
        System.setProperty("verify.phone", "13800138000");
        verify.authPhone(params("reqNo", "p5", "phone", "13800138000"), newer);
        Servers.waitUntil(newer::done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(replaced.msg);
    }

    @Test
    public void eachInitHandsTheSdkItsCallersActivity() throws Exception {
        // The first host is used for init and then finished; each later call passes the second
        // activity.
        OcrService.init(host, MERCHANT[0], MERCHANT[1], MERCHANT[2]);
        VerifyService.init(host, MERCHANT[0], MERCHANT[1], MERCHANT[2]);
        host.finish();
        Activity next = Robolectric.buildActivity(AddCard1Activity.class).setup().get();
        System.setProperty("verify.phone", "13800138000");
        Outcome phone = new Outcome(), scan = new Outcome(), face = new Outcome();
        VerifyService.init(next, MERCHANT[0], MERCHANT[1], MERCHANT[2]).authPhone(params("reqNo", "p1", "phone", "13800138000"), phone);
        // Loading shows nothing on a finishing activity, so a showing dialog here means the new
        // activity was used.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Servers.waitUntil(phone::done);
        OcrService.init(next, MERCHANT[0], MERCHANT[1], MERCHANT[2]).ocrBankCard(params("reqNo", "k1"), scan);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        capture(scan);
        MtService.init(next, "licence", MERCHANT[0], MERCHANT[1], MERCHANT[2])
                .samePersonAuth(FaceBehaveType.TYPE_BLUR, params("reqNo", "s1", "userId", "u1", "name", "张三", "idCardNo", "1101"), face);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Servers.waitUntil(face::done);
    }

    @Test
    public void aReplacedCaptureOnlyClosesItsScreen() {
        // The two test screens share one close counter.
        int[] closed = new int[1];
        OcrControl ocrScreen = new OcrControl() {
            @Override
            public void showLoading() {
            }

            @Override
            public void close() {
                closed[0]++;
            }
        };
        FaceControl faceScreen = new FaceControl() {
            @Override
            public void showImage(String base64Image) {
            }

            @Override
            public void close() {
                closed[0]++;
            }
        };
        Outcome replaced = new Outcome();
        // Five results are fed to wrappers that were closed first. The screens are closed three
        // times in all, and the listener hears nothing.
        OcrService.ServiceOcrWrapper ocr = new OcrService.ServiceOcrWrapper(ServiceType.TYPE_IDCARD_OCR, params("reqNo", "o1"), replaced);
        ocr.close();
        ocr.onSuccess(ocrScreen, params("fullidcardPath", "card.jpg", "idcardSide", "1"));
        ocr.onFail(ocrScreen, "NO_PICTURE");
        BasePersonService.ServiceFaceWrapper face = new BasePersonService.ServiceFaceWrapper(ServiceType.TYPE_SAME_PERSON, params("reqNo", "s1"), replaced);
        face.close();
        face.faceScanFailed(faceScreen, "LICENSE_REFUSED", null);
        VerifyService.ServiceVerifyWrapper phone = new VerifyService.ServiceVerifyWrapper(ServiceType.TYPE_SIM_VERIFY, params("reqNo", "p1"), replaced);
        phone.close();
        phone.onSuccess("sim-13800138000");
        phone.onFail("1", "carrier refused");
        assertEquals(3, closed[0]);
        assertNull(replaced.msg);
    }

    @Test
    public void samePersonAuthIsRefusedByTheLicenceAndBehindItFaceResultFollowsTheRetryRule() throws Exception {
        MtService mtService = MtService.init(host, "licence", MERCHANT[0], MERCHANT[1], MERCHANT[2]);
        Map<String, String> params = params("reqNo", "s1", "userId", "u1", "name", "张三", "idCardNo", "110101199001011234");
        Outcome licence = new Outcome();
        // The licence given here is refused, so the call ends with LICENSE_REFUSED; it also writes
        // collectType 21 into the caller's own params map.
        mtService.samePersonAuth(FaceBehaveType.TYPE_BLUR, params, licence);
        Servers.waitUntil(licence::done);
        assertEquals("LICENSE_REFUSED", licence.msg);
        assertEquals("21", params.get("collectType"));

        // Behind the licence check: the face SDK hands its images to the wrapper.
        FaceControl control = new FaceControl() {
            @Override
            public void showImage(String base64Image) {
            }

            @Override
            public void close() {
            }
        };
        // FailTimes.failTimes is shared across the process, so each case sets it first. With no
        // images, the wrapper reports a blurred face and raises the counter from 0 to 1.
        FailTimes.failTimes = 0;
        Outcome blurred = new Outcome();
        new BasePersonService.ServiceFaceWrapper(ServiceType.TYPE_SAME_PERSON, params, blurred)
                .faceResult(control, new HashMap<>(), null);
        assertEquals("人脸数据模糊，请重新采集", blurred.msg);
        assertEquals(1, FailTimes.failTimes);

        // Starting from two earlier failures, a first face image is still sent, and the server's
        // order number for s1 comes back.
        FailTimes.failTimes = 2;
        Outcome firstImage = new Outcome();
        HashMap<String, String> images = new HashMap<>();
        images.put("faceImageFirst", "aW1n");
        new BasePersonService.ServiceFaceWrapper(ServiceType.TYPE_SAME_PERSON, params, firstImage)
                .faceResult(control, images, null);
        Servers.waitUntil(firstImage::done);
        assertTrue(firstImage.orderNo.startsWith("MTs1"));
    }
}
