/*
 * Calls IndexFragment.loadBlurBackground on whatever thread or queue runs this task.
 */
package com.zendarel.ta.biz.entity.relation;

/**
 * 重新加载模糊背景。
 */
class RefreshTask implements Runnable  {
    final IndexFragment fragment;

    RefreshTask(IndexFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadBlurBackground();
    }
}
