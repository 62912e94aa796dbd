/* Stand-in of the uni-app host runtime (not served by any registry): only what this plug-in calls. */
package com.taobao.weex.bridge;

public interface JSCallback {
    /** Answers the page once; the callback ends. */
    void invoke(Object data);

    /** Answers the page and keeps the callback for later answers. */
    void invokeAndKeepAlive(Object data);
}
