/*
 * Each constant holds a path that NetClient appends to the service URL; for example,
 * TYPE_SAME_PERSON gives face/samePerson.
 */
package com.peltero.saas.consts;

/**
 * 服务类型，对应服务端接口路径
 */
public enum ServiceType {
    TYPE_IDCARD_OCR("ocr/idcard"),
    TYPE_BANKCARD_OCR("ocr/bankcard"),
    TYPE_SIM_VERIFY("verify/phone"),
    TYPE_SAME_PERSON("face/samePerson");

    private final String path;

    ServiceType(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
