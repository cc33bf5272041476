/*
 * Immutable holder for the four strings of a paid order. They are set once in the constructor and
 * read through getters; no value is checked, so any may be null.
 */
package com.dorvazo.kinside.platform.bean;

/**
 * A paid order as the platform hands it to the game.
 */
public class KOrderInfo {
	private String orderID;
	private String innerOrderID;
	private String customDefine;
	private String status;

	public KOrderInfo(String orderID, String innerOrderID, String customDefine, String status) {
		this.orderID = orderID;
		this.innerOrderID = innerOrderID;
		this.customDefine = customDefine;
		this.status = status;
	}

	public String getOrderID() {
		return orderID;
	}

	public String getInnerOrderID() {
		return innerOrderID;
	}

	public String getCustomDefine() {
		return customDefine;
	}

	public String getStatus() {
		return status;
	}
}
