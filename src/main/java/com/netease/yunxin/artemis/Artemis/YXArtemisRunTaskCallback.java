package com.netease.yunxin.artemis.Artemis;

/**
 * Hears when an Artemis task has run all its steps.
 */
public interface YXArtemisRunTaskCallback {
    /**
     * Called on the thread that ran the task, after finishTask.
     */
    void onTaskDone(BaseArtemisTask task);
}
