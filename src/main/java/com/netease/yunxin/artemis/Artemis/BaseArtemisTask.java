package com.netease.yunxin.artemis.Artemis;

import org.json.JSONObject;

/**
 * A network diagnosis task: run() takes its three steps in order (taskRun probes, aggregateResult
 * reports the outcome to mReportAddr, finishTask cleans up) and then tells the callback it is done.
 */
public abstract class BaseArtemisTask implements Runnable {
    protected final String mTaskName;
    protected final String mTaskPort;
    protected final String mApi;
    protected final int mPort;
    protected final JSONObject mData;
    /**
     * mUuid and mUuId are separate values; TaskReporter sends them as "uuid" and "uu_id".
     */
    protected final String mUuid;
    protected final String mUuId;
    protected final int mIntervalSeconds;
    protected final String mDomainName;
    protected final String mReportAddr;
    private final YXArtemisRunTaskCallback mCallback;
    /** The task's result code: 0 success; stays -1 if taskRun sets nothing. */
    protected int mCode = -1;

    public BaseArtemisTask(String taskName, String taskPort, String api, int port, JSONObject data, String uuid, String uuId, int intervalSeconds, String domainName, String reportAddress, YXArtemisRunTaskCallback callback) {
        this.mTaskName = taskName;
        this.mTaskPort = taskPort;
        this.mApi = api;
        this.mPort = port;
        this.mData = data;
        this.mUuid = uuid;
        this.mUuId = uuId;
        this.mIntervalSeconds = intervalSeconds;
        this.mDomainName = domainName;
        this.mReportAddr = reportAddress;
        this.mCallback = callback;
    }

    public abstract void taskRun();

    public abstract void aggregateResult();

    public abstract void finishTask();

    @Override
    public void run() {
        // The steps run on the calling thread, in this order; an exception from any step skips the
        // steps after it and the callback.
        taskRun();
        aggregateResult();
        finishTask();
        // The callback may be null; then nobody hears that the task finished.
        if (mCallback != null) {
            mCallback.onTaskDone(this);
        }
    }
}
