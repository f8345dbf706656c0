// Stand-in for the unserved ShareSDK (cn.sharesdk.framework): a platform's stored authorisation.
// Nothing is ever authorised here, so the exported data stays empty.
package cn.sharesdk.framework;

public class PlatformDb {
    private final String platformName;
    private String data = "";

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    public String getPlatformNname() {
        return platformName;
    }

    public String exportData() {
        return data;
    }

    void clear() {
        data = "";
    }
}
