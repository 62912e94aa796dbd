/* Stand-in of the Aliyun short-video SDK (not served by any registry): only what this plug-in calls. */
package com.aliyun.svideosdk.common.struct.effect;

import android.graphics.Bitmap;

/** An image laid over the preview, placed in the view's 0..1 coordinates. */
public class EffectImage {
    public final Bitmap bitmap;
    public float x = 0.5f;
    public float y = 0.5f;
    public float width = 0.5f;
    public float height = 0.5f;

    public EffectImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
