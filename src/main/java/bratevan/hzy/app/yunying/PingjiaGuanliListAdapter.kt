/*
 * Binds comment rows for PingjiaGuanliListFragment. Each bind looks up the row views, shifts the
 * content sideways for edit mode, fills in user, score, text, photos and reply, and attaches new
 * click listeners. Each listener carries the row's bean and this adapter, and reaches the fragment
 * through the adapter. Which action buttons show depends on fragment.isPingjiaGuanli().
 */
package bratevan.hzy.app.yunying

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import bratevan.hzy.app.R
import bratevan.hzy.app.yunying.view.StarLayout

import com.github.florent37.viewanimator.ViewAnimator

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.bean.OrderCommentListInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.util.StringUtil
import hzy.app.networklibrary.util.toSumTime
import hzy.app.networklibrary.util.image.setImageURLRound
import hzy.app.networklibrary.view.HeaderWithViewLayout
import hzy.app.networklibrary.view.TextViewApp

import kotlin.jvm.internal.Ref

/**
 * Binds one comment row per OrderCommentListInfoBean. Every view must be fully re-set on each bind
 * because rows are recycled.
 */
class PingjiaGuanliListAdapter(val fragment: PingjiaGuanliListFragment,
                          val list: ArrayList<OrderCommentListInfoBean>,
                          private val mAdapter: BaseRecyclerAdapter<*>?,
                          private val maxWidth: Int,
                          resource: Int, sourceList: List<OrderCommentListInfoBean>) : BaseRecyclerAdapter<OrderCommentListInfoBean>(resource, sourceList) {

    /**
     * Every row holder is a MainViewHolder, the type initView checks for before binding.
     */
    override fun getViewHolder(view: View): RecyclerView.ViewHolder {
        return MainViewHolder(view)
    }

    override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is MainViewHolder) {
            return
        }
        holder.itemView.apply {
            val content_layout = findViewById<LinearLayout>(R.id.content_layout)
            val select_tip_img = findViewById<ImageButton>(R.id.select_tip_img)
            val shop_img_order = findViewById<ImageView>(R.id.shop_img_order)
            val shop_name_text_order = findViewById<TextViewApp>(R.id.shop_name_text_order)
            val shop_info_layout = findViewById<LinearLayout>(R.id.shop_info_layout)
            val shop_info_view_line = findViewById<View>(R.id.shop_info_view_line)
            val delete_comment_text = findViewById<TextViewApp>(R.id.delete_comment_text)
            val huifu_tip_text = findViewById<TextViewApp>(R.id.huifu_tip_text)
            val content_layout_comment_waimai = findViewById<LinearLayout>(R.id.content_layout_comment_waimai)
            val comment_top_layout_waimai = findViewById<FrameLayout>(R.id.comment_top_layout_waimai)
            val header_icon_comment_waimai = findViewById<HeaderWithViewLayout>(R.id.header_icon_comment_waimai)
            val name_text_comment_waimai = findViewById<TextViewApp>(R.id.name_text_comment_waimai)
            val time_text_comment_waimai = findViewById<TextViewApp>(R.id.time_text_comment_waimai)
            val star_layout = findViewById<StarLayout>(R.id.star_layout)
            val content_text_comment_waimai = findViewById<TextViewApp>(R.id.content_text_comment_waimai)
            val recycler_view_photo = findViewById<RecyclerView>(R.id.recycler_view_photo)
            val shop_reply_text_comment_waimai = findViewById<TextViewApp>(R.id.shop_reply_text_comment_waimai)

            // Rows are read from list, while the base class was given sourceList, so the two must
            // hold the same beans in the same order for position to match.
            val bean = list[position]
            // The fragment hands its adapter variable over before assigning it, so this adapter stands in.
            val adapter = mAdapter ?: this@PingjiaGuanliListAdapter
            adapter.hashCode().toString()

            // Edit-mode offset: 22 dp plus 12 dp, each converted to pixels by dp2px and then
            // summed, so any rounding happens per term.
            val openWidth = StringUtil.dp2px(22f) + StringUtil.dp2px(12f)
            val mainLayout = content_layout
            //展开删除
            if (bean.isShowBianjiBase) {
                // With duration 0 this is an instant jump: the content goes from 0 to openWidth to
                // the right, and the select icon is shown.
                ViewAnimator.animate(mainLayout)
                    .translationX(0f, openWidth.toFloat())
                    .interpolator(AccelerateDecelerateInterpolator())
                    .duration(0)
                    .start()
                select_tip_img.visibility = View.VISIBLE
            } else {
                // Moves back from wherever the view currently sits, which clears an offset that a
                // recycled row kept from being open.
                ViewAnimator.animate(mainLayout)
                    .translationX(mainLayout.translationX, 0f)
                    .interpolator(AccelerateDecelerateInterpolator())
                    .duration(0)
                    .start()
                select_tip_img.visibility = View.GONE
            }
            // Selection is set even while the icon is hidden, so a recycled row never shows
            // another row's state.
            select_tip_img.isSelected = bean.isSelectBase

            shop_img_order.setImageURLRound(R.drawable.temp_good, StringUtil.dp2px(2f))
            shop_name_text_order.text = "店铺名"

            // Listeners are made anew on each bind, so each one acts on the bean now shown in this
            // row and not on an earlier occupant.
            shop_info_layout.setOnClickListener(ShopInfoClickListener(this@PingjiaGuanliListAdapter, bean))

            //删除评论
            delete_comment_text.setOnClickListener(DeleteCommentClickListener(this@PingjiaGuanliListAdapter, bean))

            //回复
            huifu_tip_text.setOnClickListener(ReplyClickListener(this@PingjiaGuanliListAdapter, bean))


            content_layout_comment_waimai.visibility = View.VISIBLE
            // Emptied on every bind so that views a recycled row left in the top frame do not
            // carry over.
            comment_top_layout_waimai.removeAllViews()

            header_icon_comment_waimai.setHeadIcon(bean.userHeadIcon)
            // The avatar, shop info, delete and reply clicks all do nothing while the row's
            // isShowBianjiBase is set.
            header_icon_comment_waimai.setOnClickListener(HeaderIconClickListener(this@PingjiaGuanliListAdapter, bean))

            name_text_comment_waimai.text = bean.userNickname
            time_text_comment_waimai.text = bean.createTime.toSumTime()
            star_layout.showScore(bean.score)
            // A null content shows as empty text instead of keeping the previous row's text.
            content_text_comment_waimai.text = bean.content ?: ""
            // The photo grid shows only when getPhotoRealList turns url into at least one entry; a
            // null or empty url, or one that yields no entries, hides it.
            if (bean.url.isNullOrEmpty()) {
                recycler_view_photo.visibility = View.GONE
            } else {
                val photos = AppUtil.getPhotoRealList(bean.url)
                if (photos.isNotEmpty()) {
                    recycler_view_photo.visibility = View.VISIBLE
                    fragment.initMainPhotoRecyclerAdapter(fragment.mContext, recycler_view_photo, photos, maxWidth, 0, 3)
                } else {
                    recycler_view_photo.visibility = View.GONE
                }
            }

            // Both branches hide the shop info, its divider line and the delete button; they
            // differ only in the reply button, which is shown in comment management and hidden
            // otherwise.
            if (fragment.isPingjiaGuanli()) {
                //店铺信息
                shop_info_layout.visibility = View.GONE
                shop_info_view_line.visibility = View.GONE
                //删除评论
                delete_comment_text.visibility = View.GONE
                //回复
                huifu_tip_text.visibility = View.VISIBLE
                // The shop's reply line shows in both modes whenever replyContent is non-empty,
                // with the 商家回复： prefix, and is hidden otherwise.
                if (!bean.replyContent.isNullOrEmpty()) {
                    shop_reply_text_comment_waimai.visibility = View.VISIBLE
                    shop_reply_text_comment_waimai.text = "商家回复：" + bean.replyContent
                } else {
                    shop_reply_text_comment_waimai.visibility = View.GONE
                }
            } else {
                //店铺信息
                shop_info_layout.visibility = View.GONE
                shop_info_view_line.visibility = View.GONE
                //删除评论
                delete_comment_text.visibility = View.GONE
                //回复
                huifu_tip_text.visibility = View.GONE
                if (!bean.replyContent.isNullOrEmpty()) {
                    shop_reply_text_comment_waimai.visibility = View.VISIBLE
                    shop_reply_text_comment_waimai.text = "商家回复：" + bean.replyContent
                } else {
                    shop_reply_text_comment_waimai.visibility = View.GONE
                }
            }
        }
    }

}
