/*
 * Holds one product's name, description, store id, subscription flag and several price forms as
 * plain fields with getters and setters. Nothing is computed or validated here, so each price form
 * a caller reads must have been filled by whoever built the bean. The string prices and the
 * numeric price_amount_micros are set independently and are not kept in step with each other.
 */
package com.torvavel.vpn.ui.bean;

import java.io.Serializable;

public class ProductBean implements Serializable {

    private static final long serialVersionUID = 1L;
	
    private String productName;
	private String description;
	private String prodGoogleId;
	private boolean isSubscribe;
    private String price_text;
    /**
     * Public as well as having accessors, so code can read or write it directly, bypassing the
     * setter.
     */
    public String price_display;
    
    private String type;
    private String recommend;
    /**
     * Stored exactly as given; this class never converts it to another amount.
     */
    private long price_amount_micros;
    /** 货币代码 例如：USD **/
    private String price_currency_code;
    public String getPrice_display() {
		return price_display;
	}

	public void setPrice_display(String price_display) {
		this.price_display = price_display;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	
	public long getPrice_amount_micros() {
		return price_amount_micros;
	}

	public void setPrice_amount_micros(long price_amount_micros) {
		this.price_amount_micros = price_amount_micros;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	private String google_price;// 谷歌原价，例如30.99元
	private String unit_price;// 例如6.99元/月
	/**
	 * These two start as an empty string and 0, while the other price fields start null.
	 */
	String price_unit = "";// 单位
	int price_num = 0;

	public String getPrice_unit() {
		return price_unit;
	}

	public void setPrice_unit(String price_unit) {
		this.price_unit = price_unit;
	}

	public int getPrice_num() {
		return price_num;
	}

	public void setPrice_num(int price_num) {
		this.price_num = price_num;
	}

	public String getUnit_price() {
		return unit_price;
	}

	public void setUnit_price(String unit_price) {
		this.unit_price = unit_price;
	}

	public String getGoogle_price() {
		return google_price;
	}

	public void setGoogle_price(String google_price) {
		this.google_price = google_price;
	}

	public String getPrice_currency_code() {
		return price_currency_code;
	}

	public void setPrice_currency_code(String price_currency_code) {
		this.price_currency_code = price_currency_code;
	}

	public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProdGoogleId() {
        return prodGoogleId;
    }

    public void setProdGoogleId(String prodGoogleId) {
        this.prodGoogleId = prodGoogleId;
    }

    public boolean isSubscribe() {
        return isSubscribe;
    }

    public void setSubscribe(boolean isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    private String price;

    public String getPrice_text() {
		return price_text;
	}

	public void setPrice_text(String price_text) {
		this.price_text = price_text;
	}
	
	@Override
	public String toString() {
		// Prints name, description, store id, subscribe flag, price and price_text only.
		return "ProductBean{" +
				"productName='" + productName + '\'' +
				", description='" + description + '\'' +
				", prodGoogleId='" + prodGoogleId + '\'' +
				", isSubscribe=" + isSubscribe +
				", price='" + price + '\'' +
				", price_text='" + price_text + '\'' +
				'}';
	}
}
