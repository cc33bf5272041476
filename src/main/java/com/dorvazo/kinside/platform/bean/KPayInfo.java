package com.dorvazo.kinside.platform.bean;

/**
 * What the game asks to buy: the product and a value of its own that comes back with the order.
 */
public class KPayInfo {
	private String product_ID;
	private String custom_define;

	/**
	 * Nothing in this class reads or changes custom_define; it is kept as given.
	 */
	public KPayInfo(String product_ID, String custom_define) {
		this.product_ID = product_ID;
		this.custom_define = custom_define;
	}

	public String getProduct_ID() {
		return product_ID;
	}

	public String getCustom_define() {
		return custom_define;
	}
}
