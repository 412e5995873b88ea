/*
 * Builds a static list of two strategy code/label pairs, with codes 0 and 1, on the first call
 * that finds it empty, and then returns that same list.
 */
package com.zendarel.ta.biz.provider.options;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.CodeLabel;

import java.util.ArrayList;

public class StrategyOptions {

	private static ArrayList strategies = new ArrayList(0);

	public static ArrayList<CodeLabel> getStrategies(){
		// The labels are read from string resources through the application instance only on the
		// first call, so they stay in whatever language was active at that moment.
		if(strategies.size() == 0){
			strategies.add(new CodeLabel(0, MyApplication.getInstance().getString(R.string.pub_seg_strategy_option_immediately)));
			strategies.add(new CodeLabel(1, MyApplication.getInstance().getString(R.string.pub_seg_strategy_option_only_wifi)));
		}
		return strategies;
	}

}
