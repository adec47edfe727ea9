/*
 * Serializable holder for one deposit price option: its price id, spec name, price, discount price
 * and first-activity text, all kept as strings, plus a selection flag. The no-argument constructor
 * leaves every string null and selected false. The full constructor sets all six fields, and each
 * field has a plain getter and setter.
 */
package com.test.vest.bean;

import java.io.Serializable;

public class DepositInfo_Vest implements Serializable {

	private String priceId;

	private String specName;

	private String specPrice;
	
	private String discountPrice;
	
	private String firstActivity;

	/**
	 * Stores the selection state on the option itself, so it is kept with the price data when the
	 * object is serialized.
	 */
	private boolean selected;

	public DepositInfo_Vest() {
		super();
	}

	public DepositInfo_Vest(String priceId, String specName, String specPrice,String discountPrice,String firstActivity,
			boolean selected) {
		super();
		this.priceId = priceId;
		this.specName = specName;
		this.specPrice = specPrice;
		this.discountPrice = discountPrice;
		this.firstActivity = firstActivity;
		this.selected = selected;
	}

	public String getPriceId() {
		return priceId;
	}

	public void setPriceId(String priceId) {
		this.priceId = priceId;
	}

	public String getSpecName() {
		return specName;
	}

	public void setSpecName(String specName) {
		this.specName = specName;
	}

	public String getSpecPrice() {
		return specPrice;
	}

	public void setSpecPrice(String specPrice) {
		this.specPrice = specPrice;
	}

	
	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	

	public String getFirstActivity() {
		return firstActivity;
	}

	public void setFirstActivity(String firstActivity) {
		this.firstActivity = firstActivity;
	}

}
