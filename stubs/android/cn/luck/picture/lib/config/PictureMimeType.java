/*
 * Stand-in for PictureSelector's PictureMimeType (cn.luck.picture.lib, not served by the registries
 * here): the kind of media to pick.
 */
package cn.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() { return 1; }
}
