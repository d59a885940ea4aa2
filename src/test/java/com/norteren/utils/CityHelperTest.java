/*
 * Checks CityHelper.getRegions against the app's asset data at fixed indexes. Municipalities such
 * as 北京 and 上海 appear as the first child of their own region, and sample children are checked for
 * getAlilas, getCode and toString.
 */
package com.norteren.utils;

import static org.junit.Assert.assertEquals;

import com.norteren.jikenews.model.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityHelperTest {

	@Test
	public void regionsComeFromTheAssetWithMunicipalitiesAsTheirOwnCity() {
		Region[] regions = CityHelper.getRegions(RuntimeEnvironment.getApplication());
		assertEquals("北京", regions[0].getChildren()[0].getAlilas());
		assertEquals("110000", regions[0].getChildren()[0].getCode());
		assertEquals("上海市", regions[8].getChildren()[0].toString());
		assertEquals("445300", regions[18].getChildren()[20].getCode());
		assertEquals("宿迁", regions[9].getChildren()[12].getAlilas());
	}
}
