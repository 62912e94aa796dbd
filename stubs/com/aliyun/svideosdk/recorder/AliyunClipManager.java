/* Stand-in of the Aliyun short-video SDK (not served by any registry): only what this plug-in calls. */
package com.aliyun.svideosdk.recorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The recorded parts (files and durations) of one recorder. */
public class AliyunClipManager {
    private final List<String> mPaths = new ArrayList<>();
    private final List<Integer> mDurations = new ArrayList<>();
    private int mMinDuration = 2000;
    private int mMaxDuration = 30000;

    public void setMinDuration(int minDuration) {
        mMinDuration = minDuration;
    }

    public int getMinDuration() {
        return mMinDuration;
    }

    public void setMaxDuration(int maxDuration) {
        mMaxDuration = maxDuration;
    }

    public int getMaxDuration() {
        return mMaxDuration;
    }

    public void addPart(String path, int duration) {
        mPaths.add(path);
        mDurations.add(duration);
    }

    /** Total duration of the parts, in ms. */
    public int getDuration() {
        int total = 0;
        for (int duration : mDurations) {
            total += duration;
        }
        return total;
    }

    public int getPartCount() {
        return mPaths.size();
    }

    public List<String> getVideoPathList() {
        return new ArrayList<>(mPaths);
    }

    /** Deletes the last part. */
    public void deletePart() {
        deletePart(mPaths.size() - 1);
    }

    public void deletePart(int index) {
        if (index >= 0 && index < mPaths.size()) {
            new File(mPaths.remove(index)).delete();
            mDurations.remove(index);
        }
    }

    public void deleteAllPart() {
        while (!mPaths.isEmpty()) {
            deletePart();
        }
    }
}
