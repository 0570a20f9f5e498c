/*
 * Shows a received red packet. onCreate reads the serialized OpenRedpacket from the intent and
 * fills the sender, greeting, amount and state views.
 */
package com.lc.yiquan.ui.me.redpacket;

import android.os.Bundle;
import android.widget.TextView;

import com.lc.yiquan.R;
import com.lc.yiquan.bean.redpacket.OpenRedpacket;
import com.lc.yiquan.ui.base.BaseActivity;
import com.lc.yiquan.util.StringUtils;

/**
 * 红包详情: the packet from the "openRedpacket" extra; "timeOut" 1 marks it as expired.
 */
public class RedDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_details);
        setTitle("红包详情");
        // The extra must hold an OpenRedpacket that has a packet, because the cast and getPacket
        // run before any view is filled.
        OpenRedpacket.PacketEntity packet = ((OpenRedpacket) getIntent().getSerializableExtra("openRedpacket")).getPacket();
        ((TextView) findViewById(R.id.tv_from)).setText(packet.getUserName() + "的红包");
        ((TextView) findViewById(R.id.tv_greetings)).setText(packet.getGreetings());
        ((TextView) findViewById(R.id.tv_money)).setText(StringUtils.getMoney(packet.getMoney()) + "元");
        // Any value other than 1, including an absent extra, shows the packet as deposited.
        boolean timeOut = getIntent().getIntExtra("timeOut", 0) == 1;
        ((TextView) findViewById(R.id.tv_state)).setText(timeOut ? "红包已过期" : "已存入零钱");
    }
}
