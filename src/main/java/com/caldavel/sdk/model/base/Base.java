/*
 * Plain holder for a message, a String status code, an IData payload, a gbData string and a
 * BubbleMenu list, each read and set through its own accessor pair, with STATUS_OK giving the code
 * value "200".
 */
package com.caldavel.sdk.model.base;

import com.caldavel.sdk.model.BubbleMenu;
import com.caldavel.sdk.model.IData;

import java.util.List;

public class Base {
	/**
	 * The code is a String, so compare getCode() with this constant using equals, not ==.
	 * getStatusOk returns the same constant.
	 */
	public static final String STATUS_OK = "200";

	private String msg;

	private String code;

	private IData iData;
	private String gbData;
	private List<BubbleMenu> bmList;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public IData getData() {
		return iData;
	}

	public void setData(IData data) {
		iData = data;
	}

	public static String getStatusOk() {
		return STATUS_OK;
	}

	public String getGbData() {
		return gbData;
	}

	public void setGbData(String gbData) {
		this.gbData = gbData;
	}

	public List<BubbleMenu> getBmList() {
		return bmList;
	}

	public void setBmList(List<BubbleMenu> bmList) {
		this.bmList = bmList;
	}

}
