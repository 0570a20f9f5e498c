/*
 * Tests BillingRecordsActivity against the local app server, which is started from the shared data
 * file before each test and stopped after it. Helpers open the screen with a record type, wait for
 * the list to fill, read texts, pick filter menu items and click list rows. The tests cover the
 * totals of the default view, relabelling and reloading through the day and type menus, opening
 * red packet and transfer details, the server's error toast, and the network error toast.
 */
package com.lc.yiquan.ui.me;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lc.yiquan.R;
import com.lc.yiquan.Servers;
import com.lc.yiquan.pay.TransferMoneyDetailActivity;
import com.lc.yiquan.ui.me.redpacket.RedDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingRecordsActivityTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Servers.startApp("src/test/resources/data.json");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private BillingRecordsActivity open(int type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingRecordsActivity.class)
                .putExtra(BillingRecordsActivity.INTENT_TYPE, type);
        BillingRecordsActivity activity = Robolectric.buildActivity(BillingRecordsActivity.class, intent).setup().get();
        // Waits for the first load to fill the list. waitUntil idles the main looper between
        // checks, so callbacks posted there by the network code get to run.
        Servers.waitUntil(() -> count(activity) > 0);
        return activity;
    }

    private static int count(BillingRecordsActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_record)).getAdapter().getItemCount();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a menu and checks that the window is dimmed to 0.7 while the popup is open. It then
     * clicks the child at position in the popup's content and checks that the dim is lifted back
     * to 1.
     */
    private static void choose(BillingRecordsActivity activity, int menu, int position) {
        activity.findViewById(menu).performClick();
        assertEquals(0.7f, activity.getWindow().getAttributes().alpha, 0.001f);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(position).performClick();
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0.001f);
    }

    private static void clickRecord(BillingRecordsActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_record);
        // Measures the list and lays it out at 480 by 2000 so that rows are bound to view holders;
        // an unbound position would give no holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void showsTheUsersRecordsAndTotalsAndBackFinishes() throws Exception {
        // Type 0 lists all five records of the data file: four incomes totalling 83.80 and one
        // expense of 100.00.
        BillingRecordsActivity activity = open(0);
        View root = activity.getWindow().getDecorView();
        assertEquals(5, count(activity));
        assertEquals("收入 ¥83.80", text(root, R.id.tv_income_money));
        assertEquals("共4笔", text(root, R.id.tv_income_count));
        assertEquals("支出 ¥100.00", text(root, R.id.tv_expend_money));
        assertEquals("共1笔", text(root, R.id.tv_expend_count));
        activity.findViewById(R.id.iv_title_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menusRelabelAndReloadWithBothFilters() throws Exception {
        BillingRecordsActivity activity = open(0);
        // Item 2 of the day menu is the last-30-days filter. It drops one record, leaving four,
        // and income falls from 83.80 to 33.80, so the dropped record carried 50.00 of income.
        choose(activity, R.id.tv_query_day, 2);
        assertEquals("最近30天", text(activity.getWindow().getDecorView(), R.id.tv_query_day));
        // The label changes during the click, but the reload finishes later, hence the wait on the
        // count.
        Servers.waitUntil(() -> count(activity) == 4);
        assertEquals("收入 ¥33.80", text(activity.getWindow().getDecorView(), R.id.tv_income_money));

        // Type item 3, refunds, is applied on top of the 30-day filter. One record of 20.00
        // remains, the income label turns into a refund label, and the count and expense views are
        // hidden.
        choose(activity, R.id.tv_title_right, 3);
        assertEquals("退款", text(activity.getWindow().getDecorView(), R.id.tv_title_right));
        Servers.waitUntil(() -> count(activity) == 1);
        assertEquals("退款 ¥20.00", text(activity.getWindow().getDecorView(), R.id.tv_income_money));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_income_count).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.expend_ll).getVisibility());
    }

    @Test
    public void redPacketRecordOpensItsDetailAndAMissingOneToastsTheServersMessage() throws Exception {
        // Type 1 lists red packets. The first row's packet is found and opens RedDetailsActivity,
        // which the test builds by hand from the started intent; the second row's packet is
        // missing, and the server's message is shown as a toast.
        BillingRecordsActivity activity = open(1);
        clickRecord(activity, 0);
        Servers.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        RedDetailsActivity detail = Robolectric.buildActivity(RedDetailsActivity.class, intent).setup().get();
        assertEquals("小王的红包", text(detail.getWindow().getDecorView(), R.id.tv_from));
        assertEquals("8.80元", text(detail.getWindow().getDecorView(), R.id.tv_money));
        assertEquals("已存入零钱", text(detail.getWindow().getDecorView(), R.id.tv_state));

        clickRecord(activity, 1);
        Servers.waitUntil(() -> "红包不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void transferRecordOpensItsDetail() throws Exception {
        // Type 2 lists transfers, and the detail screen shows the amount and the direction from
        // the user to the other party.
        BillingRecordsActivity activity = open(2);
        clickRecord(activity, 0);
        Servers.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        TransferMoneyDetailActivity detail = Robolectric.buildActivity(TransferMoneyDetailActivity.class, intent).setup().get();
        assertEquals("¥100.00", text(detail.getWindow().getDecorView(), R.id.tv_money));
        assertEquals("我 → 小李", text(detail.getWindow().getDecorView(), R.id.tv_users));
    }

    @Test
    public void networkErrorToasts() throws Exception {
        // Stopping the server before the screen opens makes its first request fail, and that
        // failure must show the app's net_exception string as a toast.
        server.stop();
        Robolectric.buildActivity(BillingRecordsActivity.class).setup();
        String message = RuntimeEnvironment.getApplication().getString(R.string.net_exception);
        Servers.waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }
}
