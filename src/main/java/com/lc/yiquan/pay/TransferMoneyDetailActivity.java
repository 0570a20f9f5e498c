/*
 * Shows one transfer. onCreate parses the Transfer JSON from the intent, then fills the status,
 * amount, users, remark and time views from it.
 */
package com.lc.yiquan.pay;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lc.yiquan.R;
import com.lc.yiquan.bean.Transfer;
import com.lc.yiquan.ui.base.BaseActivity;
import com.lc.yiquan.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 转账详情: the transfer parsed from the "transfer_detail" JSON extra.
 */
public class TransferMoneyDetailActivity extends BaseActivity {
    /**
     * Indexed directly by Transfer.status: slot 0 is empty text, and slots 1 to 3 name the states.
     */
    private static final String[] STATUS = {"", "待收款", "已收款", "已退还"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_detail);
        setTitle("转账详情");
        // The extra must hold Transfer JSON, since every later line reads from the parsed object.
        Transfer transfer = JSON.parseObject(getIntent().getStringExtra("transfer_detail"), Transfer.class);
        ((TextView) findViewById(R.id.tv_status)).setText(STATUS[transfer.getStatus()]);
        ((TextView) findViewById(R.id.tv_money)).setText("¥" + StringUtils.getMoney(transfer.getMoney()));
        ((TextView) findViewById(R.id.tv_users)).setText(transfer.getUserName() + " → " + transfer.getToUserName());
        ((TextView) findViewById(R.id.tv_remark)).setText(transfer.getRemark());
        // createTime is in seconds; multiplying by 1000 gives Date's milliseconds, which are then
        // formatted to the minute.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(transfer.getCreateTime() * 1000));
        ((TextView) findViewById(R.id.tv_time)).setText("转账时间：" + time);
    }
}
