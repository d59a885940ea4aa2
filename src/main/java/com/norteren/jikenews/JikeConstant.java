/*
 * Shared constants implemented by Jike and the older screens: the client version, a log tag, a
 * debug flag and four province and city preference keys.
 */
package com.norteren.jikenews;

public interface JikeConstant {
	
	/** 客户端版本号 */
	String VERSION = "1.0";
	
	String t = "A";
	String f="336";
	
	String D_TAG="JIKENEWS";
	
	/** 是否是调试模式 */
	boolean DEBUG=false;
	
	String PROV_0_KEY="province_0";
	String PROV_1_KEY="province_1";
	String PROV_2_KEY="province_2";
	String PROV_3_KEY="province_3";

	String CITY_0_KEY="city__0";
	String CITY_1_KEY="city__1";
	String CITY_2_KEY="city__2";
	String CITY_3_KEY="city__3";

	/**
	 * Index i of P_KEYS pairs with index i of C_KEYS, for i from 0 to 3.
	 */
	String[] P_KEYS=new String[]{
			PROV_0_KEY,
			PROV_1_KEY,
			PROV_2_KEY,
			PROV_3_KEY
	};
	
	String[] C_KEYS=new String[]{
			CITY_0_KEY,
			CITY_1_KEY,
			CITY_2_KEY,
			CITY_3_KEY
	};

}
