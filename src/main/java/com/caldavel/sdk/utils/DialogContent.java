/*
 * Serializable holder of one entry's name, so it can travel as an Intent extra.
 */
package com.caldavel.sdk.utils;

import java.io.Serializable;

public class DialogContent implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;

	public DialogContent(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
