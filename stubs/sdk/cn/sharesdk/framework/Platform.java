// Stand-in for ShareSDK (cn.sharesdk, not served by any registry; the share service is not rebuilt):
// a share platform, known by its name, and the parameters of one share to it.
package cn.sharesdk.framework;

public class Platform {
    public static final int ACTION_SHARE = 9;
    private final String mName;

    public Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public static class ShareParams {
        private String mUrl;

        public void setUrl(String url) {
            mUrl = url;
        }
    }
}
