/*
 * Stand-in for PictureSelector's PictureSelectionModel (cn.luck.picture.lib, not served by the
 * registries here): the options of one pick. The system picker has no theme, preview, grid, crop or
 * compression settings, so those options are taken and not used; single or multiple choice and
 * whether GIFs are offered go to the picker.
 */
package cn.luck.picture.lib;

import android.content.Intent;
import android.provider.MediaStore;

public class PictureSelectionModel {
    private final PictureSelector selector;
    private final boolean isCamera;
    private int selectionMode = 2;
    private int maxSelectNum = 9;
    private boolean isGif = true;

    PictureSelectionModel(PictureSelector selector, boolean isCamera) {
        this.selector = selector;
        this.isCamera = isCamera;
    }

    /** 1 single, 2 multiple. */
    public PictureSelectionModel selectionMode(int mode) { selectionMode = mode; return this; }

    public PictureSelectionModel maxSelectNum(int num) { maxSelectNum = num; return this; }

    public PictureSelectionModel isGif(boolean gif) { isGif = gif; return this; }

    public PictureSelectionModel theme(int themeStyleId) { return this; }

    public PictureSelectionModel previewImage(boolean preview) { return this; }

    public PictureSelectionModel imageSpanCount(int count) { return this; }

    public PictureSelectionModel isCamera(boolean camera) { return this; }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) { return this; }

    public PictureSelectionModel enableCrop(boolean enable) { return this; }

    public PictureSelectionModel freeStyleCropEnabled(boolean enable) { return this; }

    public PictureSelectionModel showCropFrame(boolean show) { return this; }

    public PictureSelectionModel showCropGrid(boolean show) { return this; }

    public PictureSelectionModel compress(boolean compress) { return this; }

    public PictureSelectionModel synOrAsy(boolean sync) { return this; }

    public PictureSelectionModel minimumCompressSize(int kb) { return this; }

    /** Opens the system camera, or the system picker for images; the answer comes to onActivityResult. */
    public void forResult(int requestCode) {
        Intent intent;
        if (isCamera) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == 2 && maxSelectNum > 1);
            if (!isGif) intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png", "image/webp"});
        }
        selector.start(intent, requestCode);
    }
}
