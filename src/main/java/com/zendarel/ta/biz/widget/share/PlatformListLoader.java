/*
 * A background thread that loads ShareSDK's platform list into the grid, using an empty array when
 * none is returned. It then posts message 1 to the grid on the UI handler.
 */
package com.zendarel.ta.biz.widget.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.mob.tools.utils.UIHandler;

class PlatformListLoader extends Thread {
	final PlatformGridView grid;

	PlatformListLoader(PlatformGridView grid) {
		this.grid = grid;
	}

	@Override
	public void run() {
        grid.platforms = ShareSDK.getPlatformList();
		if (grid.platforms == null) {
			grid.platforms = new Platform[0];
		}
		UIHandler.sendEmptyMessage(1, grid);
	}

}
