/*
 * Shows photo URLs as fixed-size rounded thumbnails and opens a preview of the whole set when one
 * is tapped. The base adapter wraps each item view in a MainViewHolder, then calls initView to
 * bind it, which reads URLs from the list argument and gives each thumbnail a click handler
 * holding its position.
 */
package bratevan.hzy.app.yunying

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import bratevan.hzy.app.R

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.util.getImageInfo
import hzy.app.networklibrary.util.startPreviewImageActivity
import hzy.app.networklibrary.util.viewSetLayoutParamsWh
import hzy.app.networklibrary.util.image.setImageURLRound

class PingjiaGuanliListPhotoAdapter(private val list: ArrayList<String>,
                                    private val itemWidth: Int, private val itemHeight: Int, private val radius: Int,
                                    private val mContext: BaseActivity, layoutId: Int, data: List<String>
) : BaseRecyclerAdapter<String>(layoutId, data) {


    override fun getViewHolder(view: View): RecyclerView.ViewHolder {
        return MainViewHolder(view)
    }

    override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MainViewHolder) {
            holder.apply {
                // This indexes list rather than the data given to the base adapter, so position
                // must be within list's size.
                val item = list[position]
                //设置照片大小
                itemView.findViewById<FrameLayout>(R.id.image_root_layout).viewSetLayoutParamsWh(itemWidth, itemHeight)

                //设置照片
                itemView.findViewById<ImageView>(R.id.image).setImageURLRound(item, radius,true)
                //视频标识
                itemView.findViewById<ImageView>(R.id.vod_tip_img).visibility = View.INVISIBLE
                //打开图片
                itemView.findViewById<ImageView>(R.id.image).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Taps that come too quickly are dropped, so the preview is not started
                        // twice.
                        if (AppUtil.isFastClick())
                            return
                        // Each URL gets image info built from this cell's ImageView; with three
                        // URLs and a tap on the second cell, the preview opens at index 1 of 3.
                        val imageInfos = ArrayList(list.map {
                            mContext.getImageInfo(it, itemView.findViewById<ImageView>(R.id.image))
                        })
                        mContext.startPreviewImageActivity(imageInfos, position, false)
                    }
                })
            }
        }
    }
}
