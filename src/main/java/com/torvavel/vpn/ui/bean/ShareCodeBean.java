/*
 * Filled by MyApplication.parseShareCode from a JSON reply. Every field is a string, and a key
 * missing from the reply becomes the empty string rather than null.
 */
package com.torvavel.vpn.ui.bean;

import java.io.Serializable;

/**
 * Coupon reply: code "0" carries the coupon, other codes a message.
 */
public class ShareCodeBean implements Serializable {

    /**
     * Fixed at 1 so serialised copies stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String code;
    private String message;
    private String coupon;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

}
