package com.weltario.play.bean;

/**
 * A server reply: code (1 is success) and message.
 */
public class SuccessBean {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
