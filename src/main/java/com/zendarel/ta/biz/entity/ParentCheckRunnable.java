/*
 * Refreshes the owner's header alpha, but only once toolbarView has been attached to headerView;
 * run at any other time it does nothing.
 */
package com.zendarel.ta.biz.entity;

class ParentCheckRunnable implements Runnable {

    final EntityFragment owner;

    ParentCheckRunnable(EntityFragment owner) {

        this.owner = owner;
    }

    @Override
    public void run() {
        // 确保toolbarView已经被添加
        if (owner.toolbarView.getParent() == owner.headerView) {
            owner.updateHeaderAlpha();
        }
    }
}
