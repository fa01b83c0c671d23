/*
 * Shows the shop whose id, name and logo arrive as extras, together with a QR code of a link built
 * from the shop id. createQRCode has zxing encode the link into a bit matrix. It then turns each
 * cell of the matrix into one black or white pixel of a bitmap, 240dp on each side.
 */
package bratevan.hzy.app.qrcode

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.view.HeaderWithViewLayout
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.TextViewApp

/** 店铺二维码: the shop's name, logo and a QR code of the link that opens it in the app (MainActivity reads type 1 = shop, id). */
class QRCodeActivity : AppBaseActivity() {

    companion object {
        fun newInstance(mContext: Context, shopId: Int, shopName: String, shopLogo: String) {
            mContext.startActivity(Intent(mContext, QRCodeActivity::class.java).putExtra("shopId", shopId)
                    .putExtra("shopName", shopName).putExtra("shopLogo", shopLogo))
        }
    }

    override fun getEmptyLayout(): View = findViewById<LinearLayout>(R.id.root_layout)

    override fun getLayoutId(): Int = R.layout.qrcode_activity_qrcode

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle("店铺二维码")
        findViewById<TextViewApp>(R.id.shop_name_text).text = intent.getStringExtra("shopName")
        findViewById<HeaderWithViewLayout>(R.id.shop_logo_img).setHeadIcon(intent.getStringExtra("shopLogo"))
        findViewById<ImageView>(R.id.qrcode_img).setImageBitmap(
                createQRCode("hzyshop://app?type=1&id=${intent.getIntExtra("shopId", 0)}", AppUtil.dp2px(240f)))
    }

    private fun createQRCode(content: String, size: Int): Bitmap {
        // MARGIN 1 keeps a quiet zone one module wide instead of zxing's wider default, and the
        // matrix is scaled to the requested size.
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
        val width = matrix.width
        // Pixels are stored row by row: index i maps to column i % width and row i / width, so
        // with a width of 600, index 1205 is column 5 of row 2.
        val pixels = IntArray(width * matrix.height) { if (matrix.get(it % width, it / width)) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
