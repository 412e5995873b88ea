/*
 * A fixed array of six distance filter labels, running from no limit up to the same province,
 * which getOptions returns directly.
 */
package com.zendarel.ta.biz.provider.options;

public class DistanceOptions {

	private static final String[] options = new String[]{
		"不限",
		"在身边(100米)",
		"快到身边(500米)",
		"并不遥远(1000米)",
		"同在县市",
		"同一省份"
	};

	public static String[] getOptions(){
		return options;
	}

}
