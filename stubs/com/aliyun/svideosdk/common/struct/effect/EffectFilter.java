/* Stand-in of the Aliyun short-video SDK (not served by any registry): only what this plug-in calls. */
package com.aliyun.svideosdk.common.struct.effect;

import com.aliyun.svideosdk.common.struct.project.Source;

/** A filter folder; a null source means no filter. */
public class EffectFilter {
    private final Source mSource;

    public EffectFilter(String path) {
        this(path == null ? null : new Source(path));
    }

    public EffectFilter(Source source) {
        mSource = source;
    }

    public Source getSource() {
        return mSource;
    }
}
