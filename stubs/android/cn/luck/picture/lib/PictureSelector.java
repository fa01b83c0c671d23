/*
 * Stand-in for PictureSelector 2.x (cn.luck.picture.lib, not served by the registries here): instead
 * of the library's own album and camera screens it hands on to the system picker and camera, and
 * turns their answer into local file paths.
 */
package cn.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.luck.picture.lib.entity.LocalMedia;

public final class PictureSelector {
    /** Where picked content is copied to (the system picker answers with content URIs). */
    private static Context appContext;
    final Activity activity;
    final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        appContext = (activity != null ? activity : fragment.getActivity()).getApplicationContext();
    }

    public static PictureSelector create(Activity activity) { return new PictureSelector(activity, null); }

    public static PictureSelector create(Fragment fragment) { return new PictureSelector(null, fragment); }

    /**
     * The mime type is ignored in this stub, unlike the library, where it chooses images, video or
     * audio for its album screen.
     */
    public PictureSelectionModel openGallery(int mimeType) { return new PictureSelectionModel(this, false); }

    /**
     * As in openGallery, the mime type is ignored here.
     */
    public PictureSelectionModel openCamera(int mimeType) { return new PictureSelectionModel(this, true); }

    void start(Intent intent, int requestCode) {
        if (fragment != null) fragment.startActivityForResult(intent, requestCode);
        else activity.startActivityForResult(intent, requestCode);
    }

    /** The pictures of a picker or camera answer, as local files. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> list = new ArrayList<>();
        if (data == null) return list;
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) add(list, clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            add(list, data.getData());
        } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            // Only the small thumbnail that the system camera puts in the data extra is saved
            // here, unlike the library's camera, which keeps the full-size photo.
            File file = file();
            try (OutputStream out = new FileOutputStream(file)) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                list.add(new LocalMedia(file.getPath()));
            } catch (Exception ignored) {
            }
        }
        return list;
    }

    private static void add(List<LocalMedia> list, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            list.add(new LocalMedia(uri.getPath()));
            return;
        }
        File file = file();
        try (InputStream in = appContext.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            list.add(new LocalMedia(file.getPath()));
        } catch (Exception ignored) {
        }
    }

    private static File file() {
        return new File(appContext.getCacheDir(), "picture_" + System.nanoTime() + ".jpg");
    }
}
