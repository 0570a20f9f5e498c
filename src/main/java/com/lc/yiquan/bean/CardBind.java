/*
 * Carries one order id string, ncountOrderId, through its getter and setter.
 */
package com.lc.yiquan.bean;

public class CardBind {
    private String ncountOrderId;

    public String getNcountOrderId() {
        return ncountOrderId;
    }

    public void setNcountOrderId(String ncountOrderId) {
        this.ncountOrderId = ncountOrderId;
    }
}
