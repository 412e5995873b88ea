/*
 * Builds a static list of two gender code/label pairs, with codes 1 and 2, the first time
 * getGenders finds it empty, and returns that same cached list on every later call.
 */
package com.zendarel.ta.biz.provider.options;

import com.zendarel.ta.biz.pojo.CodeLabel;

import java.util.ArrayList;

public class GenderOptions {

	private static ArrayList genders = new ArrayList(0);

	public static ArrayList<CodeLabel> getGenders(){
		if(genders.size() == 0){
			genders.add(new CodeLabel(1, "男"));
			genders.add(new CodeLabel(2, "女"));
		}
		return genders;
	}

}
