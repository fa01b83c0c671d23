package hzy.app.networklibrary.view;

import android.Manifest;

import java.util.ArrayList;
import java.util.List;

import bratevan.hzy.app.R;
import hzy.app.networklibrary.base.BaseActivity;
import hzy.app.networklibrary.base.BasePermission;
import hzy.app.networklibrary.base.Constant;
import hzy.app.networklibrary.util.PermissionUtil;
import hzy.app.networklibrary.util.StringUtil;
import hzy.app.networklibrary.util.ToastUtilKt;
import hzy.app.osslibrary.OSSUploadProgressCallback;
import hzy.app.osslibrary.OSSUploadUtil;

/**
 * Uploads the local pictures of a list one after another (URLs and empty entries are kept), then
 * hands on the list with each local path replaced by its URL. The loading dialog stays up for the
 * request that follows; a failed upload closes it and says so.
 */
final class PhotoUploader {
    interface Done {
        void done(List<String> urls);
    }

    /** Runs the pick once storage may be read; a refusal says where to allow it. */
    static void withStorage(BaseActivity context, Runnable pick) {
        StringUtil.INSTANCE.requestPermissions(context, new BasePermission() {
            @Override
            public void grantPermission(String name) {
                pick.run();
            }

            @Override
            public void deniedAskPermission(String name) {
                PermissionUtil.INSTANCE.showPermissionDialog(context, context.getString(R.string.duxie_quxian_jujue_tip_text));
            }

            @Override
            public void deniedNoAskPermission(String name) {
                PermissionUtil.INSTANCE.showPermissionDialog(context, context.getString(R.string.duxie_quxian_jujue_tip_text));
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static void upload(BaseActivity context, List<String> paths, Done done) {
        next(context, new ArrayList<>(paths), 0, done);
    }

    private static void next(BaseActivity context, List<String> paths, int start, Done done) {
        int i = start;
        while (i < paths.size() && (paths.get(i).isEmpty() || paths.get(i).startsWith("http"))) i++;
        if (i == paths.size()) {
            done.done(paths);
            return;
        }
        final int index = i;
        context.showDialogLoading(true, false);
        OSSUploadUtil.INSTANCE.uploadOss(context, paths.get(index), Constant.DIR_IMG, new OSSUploadProgressCallback() {
            @Override
            public void onUploading(int current, String currentSize, String totalSize) {
            }

            @Override
            public void onSuccess(String fileName, String filePath) {
                context.runOnUiThread(() -> {
                    paths.set(index, fileName);
                    next(context, paths, index + 1, done);
                });
            }

            @Override
            public void onFail() {
                context.runOnUiThread(() -> {
                    context.showDialogLoading(false);
                    ToastUtilKt.showToast(context, "上传图片失败");
                });
            }
        });
    }
}
