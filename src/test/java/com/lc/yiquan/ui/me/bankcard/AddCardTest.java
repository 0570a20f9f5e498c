/*
 * Walks the two-step bank card flow against the local app server. AddCard1Activity checks name, ID
 * number, phone and agreement before asking the server to open a card. AddCard2Activity then loads
 * the bank list, sends an SMS code and binds the card. Step two is built from the intent that step
 * one started, so both tests go through openCard.
 */
package com.lc.yiquan.ui.me.bankcard;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lc.yiquan.R;
import com.lc.yiquan.Servers;
import com.lc.yiquan.ui.other.PrivacyAgreeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddCardTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Servers.startApp("src/test/resources/data.json");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void clickExpectingToast(android.app.Activity activity, int id, String toast) {
        // Resets first so an earlier toast cannot satisfy the check; the toast must appear during
        // the click itself.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Step one with good input; returns the intent that starts step two. */
    private static Intent openCard(AddCard1Activity activity) throws Exception {
        type(activity, R.id.et_name, "张三");
        type(activity, R.id.et_id, "110101199001011234");
        type(activity, R.id.et_phone, "13800138000");
        ((CheckBox) activity.findViewById(R.id.check)).setChecked(true);
        activity.findViewById(R.id.tv_next).performClick();
        // The card is opened by a server call, so the next activity starts only after that reply
        // has been handled.
        Servers.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void stepOneChecksEachFieldInOrderThenOpensTheCard() throws Exception {
        AddCard1Activity activity = Robolectric.buildActivity(AddCard1Activity.class).setup().get();
        // Each click, made with one more field filled, shows the next error, which proves the
        // checks run in order: name, ID number, phone, then the agreement.
        clickExpectingToast(activity, R.id.tv_next, "姓名不能为空");
        type(activity, R.id.et_name, "张三");
        clickExpectingToast(activity, R.id.tv_next, "身份证不能为空");
        type(activity, R.id.et_id, "110101199001011234");
        clickExpectingToast(activity, R.id.tv_next, "手机号不能为空");
        type(activity, R.id.et_phone, "13800138000");
        clickExpectingToast(activity, R.id.tv_next, "请先同意用户协议");
        // Gives any stray request time to finish, then confirms that no step two was started
        // without the agreement.
        Servers.settle(200);
        assertNull(shadowOf(activity).peekNextStartedActivity());

        activity.findViewById(R.id.tv_link).performClick();
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyAgreeActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement link opens PrivacyAgreeActivity with type 1 in the intent.
        assertEquals(1, agreement.getIntExtra("type", 0));

        Intent next = openCard(activity);
        assertEquals(AddCard2Activity.class.getName(), next.getComponent().getClassName());
        // The server gives the card an id beginning with card, and the ID number reaches step two
        // as certNo; step one finishes itself.
        assertTrue(next.getStringExtra("id").startsWith("card"));
        assertEquals("110101199001011234", next.getStringExtra("certNo"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stepTwoListsBanksSendsTheSmsCodeAndBindsOnlyWithIt() throws Exception {
        Intent next = openCard(Robolectric.buildActivity(AddCard1Activity.class).setup().get());
        AddCard2Activity activity = Robolectric.buildActivity(AddCard2Activity.class, next).setup().get();
        Spinner banks = activity.findViewById(R.id.sp_name);
        // The spinner gets its adapter only after the bank list arrives, so the adapter's presence
        // shows that the load has finished.
        Servers.waitUntil(() -> banks.getAdapter() != null);
        assertEquals("招商银行", banks.getAdapter().getItem(1));

        clickExpectingToast(activity, R.id.tv_send_sms, "卡号不能为空");
        type(activity, R.id.et_card, "6222020200112233445");
        activity.findViewById(R.id.tv_send_sms).performClick();
        // The server records the code it sent, which lets the test type the right one later.
        Servers.waitUntil(() -> server.lastSmsCode() != null);
        Servers.settle(1100);
        // After just over a second the send button shows only digits in place of its label.
        assertTrue(((TextView) activity.findViewById(R.id.tv_send_sms)).getText().toString().matches("\\d+"));

        String code = server.lastSmsCode();
        // Picks a wrong code that differs from the real one whatever it is: 111111 if the real
        // code is 000000, otherwise 000000.
        type(activity, R.id.et_sms, code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.tv_next).performClick();
        Servers.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.et_sms, code);
        activity.findViewById(R.id.tv_next).performClick();
        // Only the correct code binds the card, after which step two finishes.
        Servers.waitUntil(activity::isFinishing);
    }
}
