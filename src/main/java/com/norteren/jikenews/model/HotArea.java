/*
 * A hot area of the map: b and l are its latitude and longitude in millionths of a degree, hot its
 * heat, code and pcode its region and parent region.
 */
package com.norteren.jikenews.model;

public class HotArea {
	public int b;
	public int l;
	public int hot;
	public String name;
	public String code;
	public String pcode;
	public String alilas;
}
