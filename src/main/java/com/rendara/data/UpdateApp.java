package com.rendara.data;

/**
 * An app update offered by the login reply or update.json: package name, APK URL (absolute or
 * a path on the data host), version code and the text shown with it.
 */
public class UpdateApp {

    /**
     * LoginParser keeps an entry only when package name and url are both non-empty. Version is 0
     * and tips null until set.
     */
    private String packageName;
    private String url;
    private int version;
    private String tips;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    @Override
    public String toString() {
        return "UpdateApp{packageName='" + packageName + "', url='" + url + "', version=" + version + ", tips='" + tips + "'}";
    }
}
