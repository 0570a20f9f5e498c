/*
 * Models one page of consume records as a list of RecordEntity rows plus a BillingEntity. Each row
 * carries an amount, a time in seconds, the receiving user's id and the id it extends.
 * BillingRecordAdapter turns the rows into list items. It signs each amount by comparing toUserId
 * with the signed-in user's id, and it formats times to the minute.
 */
package com.lc.yiquan.bean;

import java.util.List;

/**
 * One page of the signed-in user's consume records with the totals of that page.
 */
public class BillingRecordEntity {
    /**
     * Null until setData is called.
     */
    private List<RecordEntity> data;
    private BillingEntity totalVo;

    public List<RecordEntity> getData() {
        return data;
    }

    public void setData(List<RecordEntity> data) {
        this.data = data;
    }

    public BillingEntity getTotalVo() {
        return totalVo;
    }

    public void setTotalVo(BillingEntity totalVo) {
        this.totalVo = totalVo;
    }

    /**
     * One consume record. BillingRecordAdapter shows its money through StringUtils.getMoney with
     * two decimals and its time as a date to the minute.
     */
    public static class RecordEntity {
        private int type;
        private String desc;
        private double money;
        /**
         * Seconds.
         */
        private long time;
        /**
         * The adapter shows a + amount when this equals the signed-in user's id, and a - amount
         * for any other value.
         */
        private String toUserId;
        /**
         * Id of the red packet or transfer behind the record.
         */
        private String extendId;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getToUserId() {
            return toUserId;
        }

        public void setToUserId(String toUserId) {
            this.toUserId = toUserId;
        }

        public String getExtendId() {
            return extendId;
        }

        public void setExtendId(String extendId) {
            this.extendId = extendId;
        }
    }

    /**
     * Two money amounts, each paired with an int count: one pair for money received and one for
     * money spent.
     */
    public static class BillingEntity {
        private double receiveMoney;
        private int receiveSum;
        private double expendMoney;
        private int expendSum;

        public double getReceiveMoney() {
            return receiveMoney;
        }

        public void setReceiveMoney(double receiveMoney) {
            this.receiveMoney = receiveMoney;
        }

        public int getReceiveSum() {
            return receiveSum;
        }

        public void setReceiveSum(int receiveSum) {
            this.receiveSum = receiveSum;
        }

        public double getExpendMoney() {
            return expendMoney;
        }

        public void setExpendMoney(double expendMoney) {
            this.expendMoney = expendMoney;
        }

        public int getExpendSum() {
            return expendSum;
        }

        public void setExpendSum(int expendSum) {
            this.expendSum = expendSum;
        }
    }
}
