/*
 * Builds a full-screen pager in code from the ImageInfo list and start position in the intent,
 * with a page counter over its top centre. Each page is a plain ImageView loading bigImageUrl that
 * finishes the activity on tap. On first creation the start page grows out of its thumbnail's
 * rectangle, unless the isAnim extra is false.
 */
package hzy.app.networklibrary.view

import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lzy.ninegrid.ImageInfo
import hzy.app.networklibrary.util.StringUtil
import hzy.app.networklibrary.util.image.setImageURLRound

/** Full-screen pictures to swipe through ("2/5" on top); a tap closes it. */
class ImagePreviewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The imageInfo extra must be an ArrayList of ImageInfo; a missing extra makes the cast
        // throw.
        @Suppress("UNCHECKED_CAST")
        val list = intent.getSerializableExtra("imageInfo") as ArrayList<ImageInfo>
        val position = intent.getIntExtra("position", 0)
        val indexText = TextView(this)
        indexText.setTextColor(Color.WHITE)
        indexText.setPadding(0, StringUtil.dp2px(24f), 0, 0)
        val pager = ViewPager(this)
        pager.setBackgroundColor(Color.BLACK)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = list.size

            override fun isViewFromObject(view: View, any: Any) = view == any

            override fun instantiateItem(container: ViewGroup, index: Int): Any {
                val image = ImageView(this@ImagePreviewActivity)
                image.setImageURLRound(list[index].bigImageUrl)
                image.setOnClickListener { finish() }
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // Only on a fresh start: after recreation savedInstanceState is non-null, so pages
                // built again do not replay the zoom.
                if (index == position && savedInstanceState == null && intent.getBooleanExtra("isAnim", true)) zoomIn(image, list[index], container)
                return image
            }

            override fun destroyItem(container: ViewGroup, index: Int, any: Any) = container.removeView(any as View)
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(index: Int) {
                indexText.text = "${index + 1}/${list.size}"
            }
        })
        pager.currentItem = position
        // Set here too, because with position 0 the current item does not change and
        // onPageSelected never fires for the first page.
        indexText.text = "${position + 1}/${list.size}"
        setContentView(FrameLayout(this).apply {
            addView(pager)
            addView(indexText, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
        })
    }

    /** Grows the picture from where its thumbnail was to the full screen. */
    private fun zoomIn(image: ImageView, info: ImageInfo, container: ViewGroup) {
        val width = resources.displayMetrics.widthPixels.toFloat()
        // Falls back to the display height while the container is not laid out yet and reports 0.
        val height = (container.height.takeIf { it > 0 } ?: resources.displayMetrics.heightPixels).toFloat()
        // With no thumbnail size recorded there is no animation; the picture just shows
        // full-screen.
        if (info.imageViewWidth <= 0 || info.imageViewHeight <= 0) return
        // With the pivot at the top-left corner, scale and translation lay the picture over the
        // thumbnail: a 270 by 480 thumbnail on a 1080 by 1920 pager gives scales 0.25 and 0.25,
        // which animate back to 1 over 300 ms.
        image.pivotX = 0f
        image.pivotY = 0f
        image.scaleX = info.imageViewWidth / width
        image.scaleY = info.imageViewHeight / height
        image.translationX = info.imageViewX.toFloat()
        image.translationY = info.imageViewY.toFloat()
        image.animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).setDuration(300).start()
    }
}
