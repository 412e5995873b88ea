package com.zendarel.ta.biz.entity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

/**
 * When the shake icon has stopped wobbling, shows the searching tip and asks the server for an
 * entity near the last known location (14065).
 */
class ShowAfterAnimationListener extends AnimatorListenerAdapter {
    final ShakeEntityFragment fragment;

    ShowAfterAnimationListener(ShakeEntityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.tipsView.setVisibility(View.VISIBLE);
        Session session = SessionManager.getInstance().getSession();
        fragment.getApiClient().execute(
                ApiRequests.shakeEntities(session.sessionId, session.uid, fragment.location), fragment);
    }
}
