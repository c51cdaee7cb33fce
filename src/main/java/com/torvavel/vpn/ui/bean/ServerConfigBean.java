/*
 * Carries numeric tuning values, each with a default that applies until a setter replaces it.
 * Fields named free and vip come in matching pairs of a best delay and a ping index, beside shared
 * values. The class only stores them; nothing here compares, orders or limits any value, and the
 * setters accept any number, including 0 or negative.
 */
package com.torvavel.vpn.ui.bean;

import java.io.Serializable;

public class ServerConfigBean implements Serializable{

    /**
     * Java deserialization does not run field initializers, so a deserialized copy holds the
     * serialized values, and a field missing from the stream gets 0 rather than its default below.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * These initial values are what a bean created with new keeps when no setter is called; this
     * class gives them no units.
     */
    int server_cache_time = 1800;
    int server_reconnect_count = 5;
    float server_best_ratio = 0.8F;
    int server_signal_grade_best = 230;
    int server_signal_grade_normal = 350;
    int server_free_best_delay = 200;
    float server_free_ping_index = 1.5F;
    int server_vip_best_delay = 100;
    float server_vip_ping_index = 1.5F;
    
    public int getServer_cache_time() {
        return server_cache_time;
    }
    public void setServer_cache_time(int server_cache_time) {
        this.server_cache_time = server_cache_time;
    }
    public int getServer_free_best_delay() {
        return server_free_best_delay;
    }
    public void setServer_free_best_delay(int server_free_best_delay) {
        this.server_free_best_delay = server_free_best_delay;
    }
	public int getServer_reconnect_count() {
		return server_reconnect_count;
	}
	public void setServer_reconnect_count(int server_reconnect_count) {
		this.server_reconnect_count = server_reconnect_count;
	}
	public float getServer_free_ping_index() {
		return server_free_ping_index;
	}
	public void setServer_free_ping_index(float server_free_ping_index) {
		this.server_free_ping_index = server_free_ping_index;
	}
	public int getServer_signal_grade_best() {
		return server_signal_grade_best;
	}
	public void setServer_signal_grade_best(int server_signal_grade_best) {
		this.server_signal_grade_best = server_signal_grade_best;
	}
	public int getServer_signal_grade_normal() {
		return server_signal_grade_normal;
	}
	public void setServer_signal_grade_normal(int server_signal_grade_normal) {
		this.server_signal_grade_normal = server_signal_grade_normal;
	}
	public int getServer_vip_best_delay() {
		return server_vip_best_delay;
	}
	public void setServer_vip_best_delay(int server_vip_best_delay) {
		this.server_vip_best_delay = server_vip_best_delay;
	}
	public float getServer_vip_ping_index() {
		return server_vip_ping_index;
	}
	public void setServer_vip_ping_index(float server_vip_ping_index) {
		this.server_vip_ping_index = server_vip_ping_index;
	}
	public float getServer_best_ratio() {
		return server_best_ratio;
	}
	public void setServer_best_ratio(float server_best_ratio) {
		this.server_best_ratio = server_best_ratio;
	}
	@Override
	public String toString() {
		return "ServerConfigBean{" +
				"server_cache_time=" + server_cache_time +
				", server_reconnect_count=" + server_reconnect_count +
				", server_best_ratio=" + server_best_ratio +
				", server_signal_grade_best=" + server_signal_grade_best +
				", server_signal_grade_normal=" + server_signal_grade_normal +
				", server_free_best_delay=" + server_free_best_delay +
				", server_free_ping_index=" + server_free_ping_index +
				", server_vip_best_delay=" + server_vip_best_delay +
				", server_vip_ping_index=" + server_vip_ping_index +
				'}';
	}
}
