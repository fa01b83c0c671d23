/*
 * Stand-in for PictureSelector's LocalMedia (cn.luck.picture.lib, not served by the registries
 * here): one picked picture, as a local file path.
 */
package cn.luck.picture.lib.entity;

public class LocalMedia {
    private String path;

    public LocalMedia(String path) { this.path = path; }

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }
}
