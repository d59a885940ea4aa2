/*
 * The answer of the version check: where the new version is, whether it must be installed (0 it
 * may be, 1 it must be, anything else: no new version) and its description.
 */
package com.norteren.jikenews.model;

public class Version {
	public String http = "";
	public int isForce;
	public String intro;
}
