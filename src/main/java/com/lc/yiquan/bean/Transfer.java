/*
 * Holds one money transfer between two named users: amount, remark, status and creation time.
 * TransferMoneyDetailActivity parses it from JSON and shows each field. It uses status as an index
 * into its table of state names and multiplies createTime by 1000 to build a Date.
 */
package com.lc.yiquan.bean;

public class Transfer {
    private String id;
    private String userName;
    private String toUserName;
    /**
     * Shown with two decimals by StringUtils.getMoney; for example, 3 appears as ¥3.00.
     */
    private double money;
    private String remark;
    /**
     * 1 waiting, 2 received, 3 returned.
     */
    private int status;
    /**
     * Seconds.
     */
    private long createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
