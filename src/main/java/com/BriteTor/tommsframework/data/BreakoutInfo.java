/*
 * Holds one participant's breakout assignment: the main session ID fixed at construction, a group
 * number and group ID set together later, and a status that callers update. Creation and group
 * assignment are logged; status changes are not.
 */
package com.BriteTor.tommsframework.data;

import com.BriteTor.tommsframework.TLog;

public class BreakoutInfo {
    private static final String TAG = BreakoutInfo.class.getSimpleName();
    private long mMainSessionID;
    private long mGroupID;
    private long mGroupNo;
    private BreakoutStatus mStatus;

    public long mainSessionID() {
        return mMainSessionID;
    }

    public long groupID() {
        return mGroupID;
    }

    public long groupNo() {
        return mGroupNo;
    }

    public BreakoutStatus status() {
        return mStatus;
    }

    public void setStatus(BreakoutStatus status) {
        this.mStatus = status;
    }

    /**
     * Group number and ID stay 0 until setGroup is called, and the status starts as Unknown.
     */
    public BreakoutInfo(long mainSessionID) {
        mMainSessionID = mainSessionID;
        mStatus = BreakoutStatus.Unknown;

        TLog.d(TAG, "Breakout info created. main : " + mMainSessionID + ", status : " + mStatus);
    }

    public void setGroup(long groupNo, long groupID) {
        mGroupNo = groupNo;
        mGroupID = groupID;

        TLog.d(TAG, "Set breakout group - ID : " + mGroupID + ", No : " + mGroupNo);
    }
}
