// Stand-in for ShareSDK (cn.sharesdk, not served by any registry; the share service is not rebuilt):
// the outcome of a share.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
