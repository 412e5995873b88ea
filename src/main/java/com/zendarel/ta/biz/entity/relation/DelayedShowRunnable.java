/*
 * Runnable that marks the index fragment's entity data as loaded and then refreshes its entity
 * list for the given friend id, setting the flag before the refresh runs.
 */
package com.zendarel.ta.biz.entity.relation;

class DelayedShowRunnable implements Runnable {

	final IndexFragment layout;
	final long friendUid;

	DelayedShowRunnable(IndexFragment layout, long friendUid) {
		this.layout = layout;
		this.friendUid = friendUid;
	}

	@Override
	public void run() {
		layout.entityLoaded = true;
		layout.refreshEntityList(friendUid);
	}
}
