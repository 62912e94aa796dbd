/* Stand-in of the Aliyun short-video SDK (not served by any registry): only what this plug-in calls. */
package com.aliyun.svideosdk.common.struct.project;

/** Where a resource lies. */
public class Source {
    private final String mPath;

    public Source(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
