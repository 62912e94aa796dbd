/* Stand-in of the Aliyun short-video SDK (not served by any registry): only what this plug-in calls. */
package com.aliyun.svideosdk.common.struct.recorder;

public enum FlashType { OFF, ON, AUTO, TORCH }
