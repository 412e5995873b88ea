/*
 * Calls IndexFragment.blurBackground with the given file when run, so the call can be posted as a
 * task.
 */
package com.zendarel.ta.biz.entity.relation;

import java.io.File;

class FileCleanupTask  implements Runnable {
    final IndexFragment fragment;
    final File file;

    FileCleanupTask(IndexFragment fragment, File file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public void run() {
        fragment.blurBackground(file);
    }
}
