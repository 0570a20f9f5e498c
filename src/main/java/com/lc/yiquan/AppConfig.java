package com.lc.yiquan;

/**
 * The app server's addresses, all under the API base URL. The base URL is the setting
 * "yiquan.api.url" and points at this machine by default.
 */
public class AppConfig {
    public final String GET_CONSUME_RECORD_LIST;
    public final String RENDPACKET_GET;
    public final String SKTRANSFER_GET_TRANSFERINFO;
    public final String PAY_CARD_OPEN;
    public final String PAY_CARD_BINDING;
    public final String PAY_CARD_BINDING2;
    public final String BANK_LIST;

    public AppConfig() {
        // Read on every construction, so a new instance picks up a changed setting. The base URL
        // must end with "/" because each path is appended directly.
        String api = System.getProperty("yiquan.api.url", "http://localhost:8090/");
        GET_CONSUME_RECORD_LIST = api + "user/consumeRecord/list";
        RENDPACKET_GET = api + "redPacket/get";
        SKTRANSFER_GET_TRANSFERINFO = api + "skTransfer/getTransferInfo";
        PAY_CARD_OPEN = api + "pay/card/open";
        PAY_CARD_BINDING = api + "pay/card/binding";
        PAY_CARD_BINDING2 = api + "pay/card/binding2";
        BANK_LIST = api + "pay/bank/list";
    }
}
