/*
 * Shows the user's billing records, filtered by category and time window. It fetches the matching
 * transactions and their totals from the server, fills a list and a summary header, and opens red
 * packet or transfer details when a row is tapped. onCreate sets up the title bar, then initData
 * builds both filter menus and reads the starting category from the intent. initView then binds
 * the views, sends the first request and wires the listeners. One popup window serves both
 * filters, and mSelectTypePosition, mSelectTimePosition and mStartTime keep the current filter for
 * every later request.
 */
package com.lc.yiquan.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.lc.yiquan.R;
import com.lc.yiquan.adapter.BillingRecordAdapter;
import com.lc.yiquan.bean.BillingRecordEntity;
import com.lc.yiquan.bean.BillingRecordMenuEntity;
import com.lc.yiquan.bean.Transfer;
import com.lc.yiquan.bean.redpacket.OpenRedpacket;
import com.lc.yiquan.helper.DialogHelper;
import com.lc.yiquan.pay.TransferMoneyDetailActivity;
import com.lc.yiquan.ui.base.BaseActivity;
import com.lc.yiquan.ui.base.CoreManager;
import com.lc.yiquan.ui.me.redpacket.RedDetailsActivity;
import com.lc.yiquan.util.StringUtils;
import com.lc.yiquan.util.ToastUtil;
import com.lc.yiquan.view.RecordPopupWindow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 账单记录
 */
public class BillingRecordsActivity extends BaseActivity {
    /**
     * Intent extra key giving the index into the category menu to preselect; when the extra is
     * absent, index 0, "全部", is used.
     */
    public static final String INTENT_TYPE = "Type";
    /**
     * Page index sent with requests; it starts at 0 and onRefresh resets it to 0, while onLoadMore
     * asks for the next page without storing it.
     */
    private int mPageIndex;
    /**
     * With a page size of 10000 and paging gestures disabled in initView, a filter's whole result
     * is requested in one call.
     */
    private final int PAGE_SIZE = 10000;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mRecordRev;
    private BillingRecordAdapter mAdapter;
    private RecordPopupWindow menuWindow;

    private List<BillingRecordMenuEntity> mTypeMenuList;
    private List<BillingRecordMenuEntity> mTimeMenuList;
    private TextView tvRightMenu, tvQueryDay;
    /**
     * Index into mTypeMenuList; getData sends it unchanged as the "type" parameter and
     * refreshHeadView switches on it, so reordering that list changes both.
     */
    private int mSelectTypePosition;
    /**
     * Start of the time window in epoch seconds; 0 while the "全部" time entry is selected.
     */
    private long mStartTime;
    private int mSelectTimePosition;
    private LinearLayout mExpendLl, mIncomeLl;
    private TextView tvExpendMoney, tvIncomeMoney, tvExpendCount, tvIncomeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_records);
        initActionbar();

        // initData must run before initView, because initView and initListener read mTypeMenuList
        // and mSelectTypePosition.
        initData();
        initView();
    }

    private void initData() {
        if (getIntent() != null) {
            // The value must be 0 to 5, since initListener looks up mTypeMenuList with it.
            mSelectTypePosition = getIntent().getIntExtra(INTENT_TYPE, 0);
        }
        mTypeMenuList = new ArrayList<>();
        // Each entry holds a label, a menu kind and a value; kind 1 lets the popup callback tell
        // category clicks apart, and here the value equals the position.
        mTypeMenuList.add(new BillingRecordMenuEntity("全部", 1, 0));
        mTypeMenuList.add(new BillingRecordMenuEntity("红包", 1, 1));
        mTypeMenuList.add(new BillingRecordMenuEntity("转账", 1, 2));
        mTypeMenuList.add(new BillingRecordMenuEntity("退款", 1, 3));
        mTypeMenuList.add(new BillingRecordMenuEntity("充值", 1, 4));
        mTypeMenuList.add(new BillingRecordMenuEntity("提现", 1, 5));

        mTimeMenuList = new ArrayList<>();
        // Kind 2 marks the time menu; the value is the number of days back that getStartTime
        // subtracts.
        mTimeMenuList.add(new BillingRecordMenuEntity("全部", 2, 0));
        mTimeMenuList.add(new BillingRecordMenuEntity("最近7天", 2, 7));
        mTimeMenuList.add(new BillingRecordMenuEntity("最近30天", 2, 30));
        mTimeMenuList.add(new BillingRecordMenuEntity("最近90天", 2, 90));
    }

    private void initActionbar() {
        // The platform action bar is hidden because the layout supplies its own title bar with a
        // back button.
        getSupportActionBar().hide();
        TextView tvTitle = findViewById(R.id.tv_title_center);
        tvTitle.setText(getString(R.string.billing_record));
        findViewById(R.id.iv_title_left).setOnClickListener(view -> finish());
    }

    private void initView() {
        tvRightMenu = findViewById(R.id.tv_title_right);
        mExpendLl = findViewById(R.id.expend_ll);
        mIncomeLl = findViewById(R.id.ll_income);
        tvExpendMoney = findViewById(R.id.tv_expend_money);
        tvIncomeMoney = findViewById(R.id.tv_income_money);
        tvExpendCount = findViewById(R.id.tv_expend_count);
        tvIncomeCount = findViewById(R.id.tv_income_count);
        tvQueryDay = findViewById(R.id.tv_query_day);

        mSmartRefreshLayout = findViewById(R.id.smart_refresh_layout);
        // Both gestures are off, so the refresh listener set in initListener is only reached if
        // they are enabled again; filter changes call getData directly.
        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.setEnableRefresh(false);

        mRecordRev = findViewById(R.id.recycler_record);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecordRev.setLayoutManager(linearLayoutManager);
        mAdapter = new BillingRecordAdapter(coreManager.getSelf().getUserId());
        mRecordRev.setAdapter(mAdapter);

        menuWindow = new RecordPopupWindow(this);
        // Preloads the category menu; each filter click reloads the popup with its own list before
        // showing it.
        menuWindow.setData(mTypeMenuList, mSelectTypePosition);

        // First load uses page 0, the category taken from the intent and a start time of 0.
        getData(mPageIndex, mSelectTypePosition, mStartTime);
        initListener();
    }

    /**
     * 展示PopViewWindows
     */
    private void show(View view) {
        // 设置添加屏幕的背景透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole window to 70% opacity while the popup is open.
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);

        // Measuring with unspecified specs works out the content size before showAsDropDown
        // positions the popup under the anchor.
        menuWindow.getContentView().measure(0, 0); // 健壮性测量
        menuWindow.showAsDropDown(view);
    }

    private void initListener() {
        // 分类筛选
        tvRightMenu.setOnClickListener(view -> {
            if (menuWindow != null) {
                menuWindow.setData(mTypeMenuList, mSelectTypePosition);
                show(tvRightMenu);
            }
        });
        // The label has to be set here to reflect a category passed in through the intent.
        tvRightMenu.setText(mTypeMenuList.get(mSelectTypePosition).getName());

        // 时间筛选
        tvQueryDay.setOnClickListener(view -> {
            if (menuWindow != null) {
                menuWindow.setData(mTimeMenuList, mSelectTimePosition);
                show(tvQueryDay);
            }
        });

        // One callback serves both menus, routed by the entity's kind: 1 updates the category,
        // anything else the time window.
        menuWindow.setItemClickListener((position, entity) -> {
            if (entity.getType() == 1) {
                tvRightMenu.setText(entity.getName());
                mSelectTypePosition = position;
            } else {
                tvQueryDay.setText(entity.getName());
                mSelectTimePosition = position;
                // The "全部" time entry needs an explicit 0, since getStartTime with value 0 would
                // return the current time.
                if (position == 0) {
                    mStartTime = 0;
                } else {
                    // Example: choosing "最近7天" when the clock reads 1,700,000,000 s gives
                    // 1,700,000,000 − 604,800 = 1,699,395,200.
                    mStartTime = getStartTime(System.currentTimeMillis() / 1000, entity.getValue());
                }
            }
            // Reloads with both current filters, whichever menu changed.
            getData(mPageIndex, mSelectTypePosition, mStartTime);
        });

        // 点击详情
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            BillingRecordEntity.RecordEntity recordEntity = mAdapter.getItem(position);
            if (recordEntity == null) {
                return;
            }
            int type = recordEntity.getType();
            // Types 4 and 5 open red packet details and 7 and 8 open transfer details, each
            // fetched by the row's extend id; other types ignore the tap.
            if (type == 4 || type == 5) {
                showRedReceivedDetail(recordEntity.getExtendId());
            } else if (type == 7 || type == 8) {     // 转账
                getTransferInfo(recordEntity.getExtendId());
            }
        });

        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Requests the page after mPageIndex, but parseData replaces the adapter's rows
                // instead of appending to them.
                getData(mPageIndex + 1, mSelectTypePosition, mStartTime);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mPageIndex = 0;
                getData(mPageIndex, mSelectTypePosition, mStartTime);
            }
        });
    }

    // 获取列表数据
    private void getData(int pageIndex, int type, long startTime) {
        // Every parameter is sent as a string, with numbers converted by string concatenation.
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", PAGE_SIZE + "");
        params.put("type", type + "");
        params.put("startTime", startTime + "");

        HttpUtils.get().url(coreManager.getConfig().GET_CONSUME_RECORD_LIST)
                .params(params)
                .build()
                .execute(new BaseCallback<BillingRecordEntity>(BillingRecordEntity.class) {

                    @Override
                    public void onResponse(ObjectResult<BillingRecordEntity> result) {
                        // The result data may be null; parseData checks before touching the
                        // adapter or header.
                        parseData(result.getData());
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(BillingRecordsActivity.this);
                    }
                });
    }

    // 解析数据
    private void parseData(BillingRecordEntity data) {
        // A null response or list leaves the previous rows in place; totals are refreshed
        // separately, whenever totalVo is present.
        if (data != null) {
            if (data.getData() != null) {
                mAdapter.setNewInstance(data.getData());
            }

            if (data.getTotalVo() != null) {
                refreshHeadView(data.getTotalVo());
            }
        }
    }

    private void refreshHeadView(BillingRecordEntity.BillingEntity totalEntity) {
        // The header layout follows the selected category, not the response contents; each case
        // sets visibility explicitly, because both blocks keep whatever state an earlier filter
        // left.
        switch (mSelectTypePosition) {
            case 3:     // 退款
                mIncomeLl.setVisibility(View.VISIBLE);
                mExpendLl.setVisibility(View.GONE);
                String refundMoney = StringUtils.getMoney(totalEntity.getReceiveMoney());
                // For refunds the receive total is shown through the refund_money format and the
                // count line is hidden.
                tvIncomeMoney.setText(String.format(getString(R.string.refund_money), refundMoney));
                tvIncomeCount.setVisibility(View.GONE);
                break;
            case 4:     // 充值金额
                // Recharge shows only the income block, with its count.
                mExpendLl.setVisibility(View.GONE);
                showIncomeView(totalEntity);
                break;
            case 5:     // 提现金额
                mExpendLl.setVisibility(View.VISIBLE);
                mIncomeLl.setVisibility(View.GONE);
                showExpendView(totalEntity);
                break;
            case 0:     // 全部
            case 1:     // 红包
            case 2:     // 转账
                // All, red packet and transfer show income and expense side by side.
                showIncomeView(totalEntity);
                showExpendView(totalEntity);
                break;
            default:
                mExpendLl.setVisibility(View.GONE);
                mIncomeLl.setVisibility(View.GONE);
                break;
        }
    }

    // 赠送/收入
    private void showIncomeView(BillingRecordEntity.BillingEntity entity) {
        // Delegates with the receive total and the receive count.
        showIncomeView(entity.getReceiveMoney(), entity.getReceiveSum());
    }

    // 支出/提现
    private void showExpendView(BillingRecordEntity.BillingEntity entity) {
        // Delegates with the expense total and the expense count.
        showExpendView(entity.getExpendMoney(), entity.getExpendSum());
    }

    // 赠送/收入 明细
    private void showIncomeView(double money, int count) {
        mIncomeLl.setVisibility(View.VISIBLE);
        // The amount is formatted by StringUtils.getMoney, then placed into the income_money
        // string resource.
        String incomeMoney = StringUtils.getMoney(money);
        tvIncomeMoney.setText(String.format(getString(R.string.income_money), incomeMoney));
        tvIncomeCount.setVisibility(View.VISIBLE);
        tvIncomeCount.setText(String.format(getString(R.string.income_count), count));
    }

    // 支出/提现 明细
    private void showExpendView(double money, int count) {
        mExpendLl.setVisibility(View.VISIBLE);
        String expendMoney = StringUtils.getMoney(money);
        tvExpendMoney.setText(String.format(getString(R.string.expend_money), expendMoney));
        tvExpendCount.setVisibility(View.VISIBLE);
        tvExpendCount.setText(String.format(getString(R.string.expend_count), count));
    }

    // 跳转到红包详情页面
    private void showRedReceivedDetail(String id) {
        // The progress dialog opened here is dismissed in both callbacks before anything else
        // happens.
        DialogHelper.showDefaulteMessageProgressDialog(BillingRecordsActivity.this);
        HashMap<String, String> params = new HashMap<>();
        // The request is authenticated with the current session's access token and looks up the
        // packet by the row's extend id.
        params.put("access_token", CoreManager.requireSelfStatus(mContext).accessToken);
        params.put("id", id);
        HttpUtils.get().url(CoreManager.requireConfig(mContext).RENDPACKET_GET).params(params).build()
                .execute(new BaseCallback<OpenRedpacket>(OpenRedpacket.class) {
                    @Override
                    public void onResponse(ObjectResult<OpenRedpacket> result) {
                        DialogHelper.dismissProgressDialog();
                        // Without packet data, the server message is shown and no screen is
                        // opened.
                        if (result.getData() == null) {
                            Toast.makeText(mContext, result.getResultMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        OpenRedpacket redpacket = result.getData();
                        if (redpacket != null) {
                            Bundle args = new Bundle();
                            Intent redDetailsIntent = new Intent(mContext, RedDetailsActivity.class);
                            args.putSerializable("openRedpacket", redpacket);
                            args.putInt("redAction", 0);
                            // 返回信息不为空时标记为超时
                            if (!TextUtils.isEmpty(result.getResultMsg())) {
                                args.putInt("timeOut", 1);
                            } else {
                                args.putInt("timeOut", 0);
                            }

                            OpenRedpacket.PacketEntity packetEntity = redpacket.getPacket();
                            if (packetEntity != null) {
                                // The recipient id is passed only when the response includes the
                                // packet entity.
                                args.putString("mToUserId", packetEntity.getToUserId());
                            }
                            args.putBoolean("isGroup", false); // 个人红包
                            redDetailsIntent.putExtras(args);
                            mContext.startActivity(redDetailsIntent);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // 获取转账信息
    private void getTransferInfo(String id) {
        DialogHelper.showDefaulteMessageProgressDialog(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.requireSelfStatus(mContext).accessToken);
        params.put("id", id);
        HttpUtils.get().url(CoreManager.requireConfig(mContext).SKTRANSFER_GET_TRANSFERINFO)
                .params(params).build().execute(new BaseCallback<Transfer>(Transfer.class) {

            @Override
            public void onResponse(ObjectResult<Transfer> result) {
                DialogHelper.dismissProgressDialog();
                // These two extra result codes are handled like success, as long as data is
                // present.
                if ((result.getResultCode() == Result.CODE_SUCCESS || result.getResultCode() == 100301 || result.getResultCode() == 100302)
                        && result.getData() != null) {
                    Intent intent = new Intent(mContext, TransferMoneyDetailActivity.class);
                    // The transfer is handed over as a fastjson string under the "transfer_detail"
                    // extra.
                    intent.putExtra("transfer_detail", JSON.toJSONString(result.getData()));
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, result.getResultMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                DialogHelper.dismissProgressDialog();
                // The error toast uses the application context, not the activity.
                ToastUtil.showToast(getApplicationContext(), e.getMessage());
            }
        });
    }

    // 获取开始时间
    private long getStartTime(long currentTime, int day) {
        // A value of -1 maps to 0; the time entries built here use 0, 7, 30 and 90, and position 0
        // is handled before this is called.
        if (day == -1) {
            return 0;
        }
        // Days are converted with int arithmetic, so values up to 24855 stay in range; the largest
        // entry, 90, gives 7,776,000 seconds.
        return currentTime - day * 24 * 3600;
    }
}
