/*
 * Serializable weather for one city: name, publish time and a Wea array, null until filled.
 */
package com.norteren.jikenews.model;

import java.io.Serializable;

public class Weather implements Serializable {

	private static final long serialVersionUID = 7571138115015002540L;
	
	/**
	 * Wea is a non-static inner class, so each instance refers to a Weather and serializes it too.
	 */
	public class Wea implements Serializable {
    	private static final long serialVersionUID = -643101614044592228L;
        public String di;
        public String date;
        public String wind;
        public String tem;
        public String date2;
        public String weaCode;
        public String wea;
        public String week;
        public String uvi;
    }
    
    public String city = "";
    public String pub_time = "";
    public Wea [] weas = null;
}
