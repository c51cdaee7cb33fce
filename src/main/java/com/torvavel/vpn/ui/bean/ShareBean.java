/*
 * Plain Serializable data for one share target: its text, link and image address.
 * ApiClient.downloadShareImage takes a bean and sends the same bean back to its handler.
 * MyApplication keeps the list in shareList and a single bean in currentShare. Every field starts
 * null until set.
 */
package com.torvavel.vpn.ui.bean;

import java.io.Serializable;

/**
 * Share entry of one type (facebook, twitter, whatsapp, email, sms, copy) with its image.
 */
public class ShareBean implements Serializable {

    /**
     * Fixed at 1, so stored or passed copies still read back as long as the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;
    private String type;
    private String title;
    private String desc;
    private String imgUrl;
    private String url;
    private String imageName;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

}
