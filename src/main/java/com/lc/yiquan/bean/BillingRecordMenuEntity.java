package com.lc.yiquan.bean;

/**
 * An entry of the billing screen's menus: type 1 is the type menu, 2 the time menu.
 */
public class BillingRecordMenuEntity {
    private final String name;
    private final int type;
    private final int value;

    /**
     * type is 1 or 2, as the class note says; nothing here checks it. The popup shows name.
     */
    public BillingRecordMenuEntity(String name, int type, int value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
