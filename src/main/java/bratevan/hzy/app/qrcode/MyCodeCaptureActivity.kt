/*
 * Extends zxing's CaptureActivity with its own layout and a button that picks a picture from the
 * gallery. initializeContent is where the base class gets its scanner view, so the layout and the
 * button are set up there. The picked image comes back in onActivityResult, where its pixels are
 * decoded and the screen finishes with the text. Camera scans keep the base class's own result
 * path.
 */
package bratevan.hzy.app.qrcode

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import bratevan.hzy.app.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.journeyapps.barcodescanner.CaptureActivity
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/**
 * The scan screen: zxing's camera capture, plus 相册, which reads the code from a picked picture and answers
 * RESULT_OK with its text in extra "content" (null when the picture holds no code).
 */
class MyCodeCaptureActivity : CaptureActivity() {

    override fun initializeContent(): DecoratedBarcodeView {
        setContentView(R.layout.qrcode_activity_capture)
        findViewById<View>(R.id.xiangce_text).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_ALBUM)
        }
        return findViewById(R.id.zxing_barcode_scanner)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // super runs first so the base class still handles its own requests; any other request
        // code, a cancelled pick or a missing Uri leaves the scanner running.
        if (requestCode != REQUEST_ALBUM || resultCode != Activity.RESULT_OK || uri == null) return
        setResult(Activity.RESULT_OK, Intent().putExtra("content", decode(uri)))
        finish()
    }

    private fun decode(uri: Uri): String? = try {
        // The first pass sets inJustDecodeBounds, so it reads only the image size and never loads
        // a large photo just to measure it.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, options) }
        // For a 4000x3000 picture, 4000/1024 = 3, and the decoder rounds that down to a power of
        // two, 2, so the image decodes at 2000x1500. Any image up to 2047 px on its longer side
        // gives 1.
        options.inSampleSize = maxOf(1, maxOf(options.outWidth, options.outHeight) / 1024)
        options.inJustDecodeBounds = false
        // The stream is opened again because the first pass has already consumed it.
        val bitmap = contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, options) }!!
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // The pixels are copied out as ARGB ints for RGBLuminanceSource, HybridBinarizer turns
        // them into black and white, and MultiFormatReader then tries the formats it supports.
        MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    } catch (e: Exception) {
        null
    }

    companion object {
        private const val REQUEST_ALBUM = 1
    }
}
