/*
 * Mutable holder for one gift bag's details, all kept as strings, including the count in bagNum
 * and the validity period, so callers must parse any number or date themselves. Each field has a
 * plain getter and setter with no validation, and unset fields stay null. Unlike BubbleMenu, this
 * class is not Serializable.
 */
package com.caldavel.sdk.model;

public class GiftBag {
	private String bagName;
	private String bagNum;
	private String bagId;
	private String bagUrl;
	private String bagContent;
	private String periodValidity;
	public String getBagName() {
		return bagName;
	}

	public void setBagName(String bagName) {
		this.bagName = bagName;
	}

	public String getBagNum() {
		return bagNum;
	}

	public void setBagNum(String bagNum) {
		this.bagNum = bagNum;
	}

	public String getBagId() {
		return bagId;
	}

	public void setBagId(String bagId) {
		this.bagId = bagId;
	}

	public String getBagUrl() {
		return bagUrl;
	}

	public void setBagUrl(String bagUrl) {
		this.bagUrl = bagUrl;
	}

	public String getBagContent() {
		return bagContent;
	}

	public void setBagContent(String bagContent) {
		this.bagContent = bagContent;
	}

	public String getPeriodValidity() {
		return periodValidity;
	}

	public void setPeriodValidity(String periodValidity) {
		this.periodValidity = periodValidity;
	}
}
