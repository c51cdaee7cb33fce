/*
 * Plain Serializable data for one ad slot as the server describes it. All fields start null and
 * are filled only through the setters.
 */
package com.torvavel.vpn.ui.bean;

import java.io.Serializable;

/**
 * Ad slot: type "admob" or "custom", its url (ad unit id or page), position "bottom" or "screen".
 */
public class Advertisement implements Serializable {

    /**
     * Fixed at 1, so serialised copies still read back as long as the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;
    private String type;
    private String url;
    private String position;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

}
