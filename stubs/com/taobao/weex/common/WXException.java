/* Stand-in of the uni-app host runtime (not served by any registry): only what this plug-in calls. */
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
