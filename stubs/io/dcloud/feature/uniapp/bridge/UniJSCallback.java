/* Stand-in of the uni-app host runtime (not served by any registry): only what this plug-in calls. */
package io.dcloud.feature.uniapp.bridge;

import com.taobao.weex.bridge.JSCallback;

public interface UniJSCallback extends JSCallback {
}
