// Stand-in for ShareSDK (cn.sharesdk, not served by any registry; the share service is not rebuilt):
// holds the list of share platforms that OnekeyShare offers.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Platform[] sPlatforms;

    public static synchronized void initSDK(Context context) {
        if (sPlatforms == null) {
            sPlatforms = new Platform[]{new Platform("Wechat"), new Platform("WechatMoments"),
                    new Platform("QQ"), new Platform("QZone"), new Platform("SinaWeibo")};
        }
    }

    public static synchronized Platform[] getPlatformList() {
        return sPlatforms;
    }
}
