/*
 * Holds five string values from a config reply, each with a getter and setter; nothing is checked
 * or converted, and each field stays null until set.
 */
package com.torvavel.vpn.ui.bean;

import java.io.Serializable;

public class ConfigBean implements Serializable {

    /**
     * Fixed serialization id; keeping it unchanged lets copies serialized before a compatible
     * field change still be read.
     */
    private static final long serialVersionUID = 1L;
    String promo;
	String upgrade;
	String upgrade_message;
	String upgrade_uri;
	String notification;
	
	public String getPromo() {
		return promo;
	}
	public void setPromo(String promo) {
		this.promo = promo;
	}
	public String getUpgrade() {
		return upgrade;
	}
	public void setUpgrade(String upgrade) {
		this.upgrade = upgrade;
	}
	public String getUpgrade_message() {
		return upgrade_message;
	}
	public void setUpgrade_message(String upgrade_message) {
		this.upgrade_message = upgrade_message;
	}
	public String getUpgrade_uri() {
		return upgrade_uri;
	}
	public void setUpgrade_uri(String upgrade_uri) {
		this.upgrade_uri = upgrade_uri;
	}
	public String getNotification() {
		return notification;
	}
	public void setNotification(String notification) {
		this.notification = notification;
	}
	@Override
	public String toString() {
		return "ConfigBean{" +
				"upgrade='" + upgrade + '\'' +
				", upgrade_message='" + upgrade_message + '\'' +
				", upgrade_uri='" + upgrade_uri + '\'' +
				", notification='" + notification + '\'' +
				'}';
	}
}
