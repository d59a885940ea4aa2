/*
 * One form field of a POST made through HttpNetClient.
 */
package com.norteren.android.renrenso.net;

public class PostParam {
	public String name;
	public String value;

	public PostParam(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public PostParam(String name, int value) {
		this(name, String.valueOf(value));
	}
}
