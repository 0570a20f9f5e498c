/*
 * Holds a single bank name, read and written only through its getter and setter.
 */
package com.lc.yiquan.bean;

public class BankName {
    private String bankName;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
