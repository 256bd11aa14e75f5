/*
 * Built only through the constructor, which sets both the error code and the message; of the two,
 * only the message can be read back.
 */
package com.melritix.bean;

import java.io.Serializable;

/**
 * 接口调用失败时的返回值：服务器给的错误码和提示（没有收到应答时错误码为-1）
 */
public class ReturnValue implements Serializable {

    private int returnCode;         // 错误码，401 表示登录失效
    private String returnMessage;   // 提示信息

    public ReturnValue(int returnCode, String returnMessage) {
        this.returnCode = returnCode;
        this.returnMessage = returnMessage;
    }

    public String getReturnMessage() {
        return returnMessage;
    }
}
