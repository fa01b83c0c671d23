/*
 * Holds the upgrade details read from the JSON text: version number and name, message, download
 * url and a force flag.
 */
package hzy.app.networklibrary.basbean;

/** Upgrade info, parsed from JSON text. */
public class UpgradeInfoBean {
    private int versionCode;
    private String versionName;
    private String content;
    private String url;
    /**
     * An int flag rather than a boolean. Its values are not defined in this class.
     */
    private int isForce;
    public int getVersionCode() { return versionCode; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getIsForce() { return isForce; }
    public void setIsForce(int isForce) { this.isForce = isForce; }
}
