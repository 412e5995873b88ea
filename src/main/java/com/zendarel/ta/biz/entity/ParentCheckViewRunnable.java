/*
 * Same check as ParentCheckRunnable but against contentView: updateHeaderAlpha runs only when
 * toolbarView's parent is the owner's contentView.
 */
package com.zendarel.ta.biz.entity;

/**
 * 确保toolbarView已经被添加
 */
class ParentCheckViewRunnable implements Runnable {

    final EntityFragment owner;

    ParentCheckViewRunnable(EntityFragment ownerParam) {

        this.owner = ownerParam;
    }

    @Override
    public void run() {
        if (owner.toolbarView.getParent() == owner.contentView) {
            owner.updateHeaderAlpha();
        }
    }
}
