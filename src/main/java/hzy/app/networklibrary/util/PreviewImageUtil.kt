package hzy.app.networklibrary.util

import android.content.Intent
import android.view.View
import com.lzy.ninegrid.ImageInfo
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.view.ImagePreviewActivity

/** A picture for the preview screen, remembering where its thumbnail view sits (for the opening zoom). */
fun BaseActivity.getImageInfo(url: String?, view: View): ImageInfo {
    val location = IntArray(2)
    view.getLocationInWindow(location)
    return ImageInfo().apply {
        bigImageUrl = url
        imageViewX = location[0]
        imageViewY = location[1] - AppUtil.getStatusHeight(this@getImageInfo)
        imageViewWidth = view.width
        imageViewHeight = view.height
    }
}

@JvmName("getImageInfoFor")
fun getImageInfo(context: BaseActivity, url: String?, view: View): ImageInfo = context.getImageInfo(url, view)

/** Opens the full-screen preview of the pictures at position; isAnim zooms the first one out of its thumbnail. */
fun BaseActivity.startPreviewImageActivity(list: ArrayList<ImageInfo>, position: Int, isAnim: Boolean = true) {
    startActivity(Intent(this, ImagePreviewActivity::class.java).putExtra("imageInfo", list)
            .putExtra("position", position).putExtra("isAnim", isAnim))
    overridePendingTransition(0, 0)
}

@JvmName("startPreviewImageActivityFor")
fun startPreviewImageActivity(context: BaseActivity, list: ArrayList<ImageInfo>, position: Int, isAnim: Boolean = true) =
        context.startPreviewImageActivity(list, position, isAnim)
