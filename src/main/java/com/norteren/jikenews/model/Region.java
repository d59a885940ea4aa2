/*
 * A province or city of the regions list (CityHelper): its code, which the city news and weather
 * requests take, its parent's code, name and short name, position, and children. toString gives
 * the name that the spinners show.
 */
package com.norteren.jikenews.model;

import java.io.Serializable;

public class Region implements Serializable {
	private static final long serialVersionUID = 1L;

	private int level;
	private String code;
	private String pCode;
	private String weaCode;
	private String name;
	private String alilas;
	private double lat;
	private double lng;
	private Region[] children;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPCode() {
		return pCode;
	}

	public void setPCode(String pCode) {
		this.pCode = pCode;
	}

	public String getWeaCode() {
		return weaCode;
	}

	public void setWeaCode(String weaCode) {
		this.weaCode = weaCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlilas() {
		return alilas;
	}

	public void setAlilas(String alilas) {
		this.alilas = alilas;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public Region[] getChildren() {
		return children;
	}

	public void setChildren(Region[] children) {
		this.children = children;
	}

	@Override
	public String toString() {
		return name;
	}
}
