/*
 * Deferred task that, when run, sends a setUserFound request built from its stored session, ids
 * and tag through the owning task's fragment, which also receives the reply as listener.
 */
package com.zendarel.ta.biz.detail.listeners;

import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class SessionRequestRunnable implements Runnable {
	final Session session;
	final long[] ids;
	final String tag;
	final CollectSegmentsTask owner;

	SessionRequestRunnable(CollectSegmentsTask task, Session session, long[] ids,
			String tag) {
		this.owner = task;
		this.session = session;
		this.ids = ids;
		this.tag = tag;
	}

	@Override
	public void run() {
		this.owner.fragment.getApiClient().execute(
				ApiRequests.setUserFound(this.session.sessionId, this.session.uid, this.ids, this.tag),
				this.owner.fragment);
	}
}
