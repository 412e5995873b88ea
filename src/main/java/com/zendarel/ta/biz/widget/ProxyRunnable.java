/*
 * Runnable that calls dismissDialog on the given MessageDialog when run.
 */
package com.zendarel.ta.biz.widget;

class ProxyRunnable implements Runnable {
    ProxyRunnable(MessageDialog dialog) {
        owner = dialog;
    }
    
    public void run() {
        owner.dismissDialog();
    }
    
    final MessageDialog owner;
}
