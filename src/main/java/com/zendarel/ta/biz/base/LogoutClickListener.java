/*
 * Session-error dialog button handler that marks SessionManager ready if it is not, then posts
 * ACCOUNT_LOGOUT_SUCCESS with no payload at priority 2 through MessagePump and logs the request
 * type and status code.
 */
package com.zendarel.ta.biz.base;

import android.view.View;

import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.model.StateCode;

class LogoutClickListener implements View.OnClickListener {

    /**
     * The request and status code are kept only for the log line after the post.
     */
    final Request requestType;

    final StateCode statusCode;

    final BaseFragment fragment;

    LogoutClickListener(BaseFragment fragment, Request requestType, StateCode statusCode) {
        this.fragment = fragment;
        this.requestType = requestType;
        this.statusCode = statusCode;
    }

    @Override
    public void onClick(View v) {
        if (!SessionManager.getInstance().isReady()) {
            SessionManager.getInstance().setReady(true);
        }
        MessagePump.getInstance().postWithPriority(Message2.MessageType.ACCOUNT_LOGOUT_SUCCESS,
                null, 2);
        Logger.debug("Send ACCOUNT_LOGOUT_SUCCESS broadcast by RequestType: %d, statCode: %d",
                requestType.getRequestType(), statusCode.code);
    }
}
