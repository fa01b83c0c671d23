/*
 * Keeps the photos in an ordered list and shows them in a grid of cells itemSize tall, with an add
 * cell at index photos.size() whenever hasAddCell allows one. initData must run first: it fixes
 * cell size, columns and flags and attaches the adapter, while setData only appends and refreshes
 * an attached adapter. Taps on the add cell go to the ClickListener or photoClick, the delete mark
 * removes a photo, and requestUploadPhoto swaps each path for its uploaded URL and fills the
 * comma-joined photo string.
 */
package hzy.app.networklibrary.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.luck.picture.lib.PictureSelector;
import cn.luck.picture.lib.config.PictureMimeType;
import hzy.app.networklibrary.basbean.PhotoListBean;
import hzy.app.networklibrary.basbean.PhotoSelectEvent;
import hzy.app.networklibrary.base.BaseActivity;
import hzy.app.networklibrary.util.EventBusUtil;
import hzy.app.networklibrary.util.StringUtil;
import hzy.app.networklibrary.util.ToastUtilKt;
import hzy.app.networklibrary.util.image.ImageUtilKt;

/**
 * A grid of photos (local paths or URLs) with an add cell while fewer than the maximum are shown.
 * The add cell opens the album (or the ClickListener, when one is set); the picks come back to the
 * screen's onActivityResult under the request code, which hands them to setData. requestUploadPhoto
 * uploads the local ones and then posts PhotoSelectEvent (eventType: the screen's hash, the request
 * code); getPhoto() is then the comma-separated URLs.
 */
public class LayoutPhotoSelect extends RecyclerView {
    public interface ClickListener {
        void goodPhotoClick(BaseActivity mContext, Fragment fragment);
    }

    /**
     * Order here is display order and upload order; requestUploadPhoto maps returned URLs back by
     * index.
     */
    private final List<PhotoListBean> photos = new ArrayList<>();
    private BaseActivity mContext;
    private Fragment fragment;
    private ClickListener clickListener;
    private int maxNum = 9;
    private int requestCode;
    private int itemSize;
    private int addRes;
    private boolean isOnlyShow;
    private boolean isCamera;
    private boolean isGif;
    private boolean isCanDelete = true;
    private String photo = "";

    public LayoutPhotoSelect(Context context) {
        this(context, null);
    }

    public LayoutPhotoSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the grid out of nested scrolling, so a scrolling parent handles the movement.
        setNestedScrollingEnabled(false);
    }

    public void initData(BaseActivity context, int maxNum, int requestCode, Fragment fragment, int width, int spanCount, int addRes) {
        // Shorthand with no ClickListener, an add cell, an album without camera or GIFs, and
        // delete marks shown.
        initData(context, maxNum, requestCode, fragment, width, spanCount, addRes, null, false, false, false, true);
    }

    /**
     * width: the width the grid spreads over, in spanCount columns; addRes: the add cell's picture;
     * isOnlyShow: no add cell and no delete; isCamera / isGif: the album offers the camera / GIFs.
     */
    public void initData(BaseActivity context, int maxNum, int requestCode, Fragment fragment, int width, int spanCount, int addRes,
                         ClickListener clickListener, boolean isOnlyShow, boolean isCamera, boolean isGif, boolean isCanDelete) {
        this.mContext = context;
        this.maxNum = maxNum;
        this.requestCode = requestCode;
        this.fragment = fragment;
        // Each cell is this tall: a 1080px width with no padding over 3 columns gives 360px.
        // spanCount must be above zero.
        this.itemSize = (width - getPaddingLeft() - getPaddingRight()) / spanCount;
        this.addRes = addRes;
        this.clickListener = clickListener;
        this.isOnlyShow = isOnlyShow;
        this.isCamera = isCamera;
        this.isGif = isGif;
        this.isCanDelete = isCanDelete;
        setLayoutManager(new GridLayoutManager(context, spanCount));
        setAdapter(new PhotoAdapter());
    }

    public void setClickListener(ClickListener clickListener) { this.clickListener = clickListener; }

    /** Adds the photos after the ones shown, up to the maximum. */
    public void setData(BaseActivity context, ArrayList<PhotoListBean> list, Fragment fragment) {
        mContext = context;
        // A null fragment keeps the one set earlier.
        if (fragment != null) this.fragment = fragment;
        for (PhotoListBean bean : list) {
            // Empty paths are skipped and entries past maxNum are dropped: with 7 shown and maxNum
            // 9, only the first 2 usable entries are taken. Duplicates are not checked.
            if (photos.size() < maxNum && !TextUtils.isEmpty(bean.getPhotoPath())) photos.add(bean);
        }
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    public int getCurrentRealImgListSize() { return photos.size(); }

    public String getPhoto() { return photo; }

    /** Opens the album for as many photos as are still free (storage permission first). */
    public void photoClick(BaseActivity context, Fragment fragment) {
        // Free slots, e.g. maxNum 9 with 6 shown gives 3; the selector is capped at that count and
        // picks its selection mode by whether more than one slot is free.
        int count = maxNum - photos.size();
        if (count <= 0) {
            ToastUtilKt.showToast(context, "最多选择" + maxNum + "张");
            return;
        }
        PhotoUploader.withStorage(context, () ->
            (fragment == null ? PictureSelector.create(context) : PictureSelector.create(fragment))
                    .openGallery(PictureMimeType.ofImage()).selectionMode(count > 1 ? 2 : 1).maxSelectNum(count)
                    .isCamera(isCamera).isGif(isGif).forResult(requestCode));
    }

    public void requestUploadPhoto(BaseActivity context) {
        List<String> paths = new ArrayList<>();
        // Every photo is sent, local or already a URL, in list order.
        for (PhotoListBean bean : photos) paths.add(bean.getPhotoPath());
        PhotoUploader.upload(context, paths, urls -> {
            // Relies on the URLs coming back in the same order as the paths; each replaces the
            // path at its index, so a later upload sends URLs.
            for (int i = 0; i < urls.size(); i++) photos.get(i).setPhotoPath(urls.get(i));
            // For example URLs a and b give "a,b".
            photo = TextUtils.join(",", urls);
            PhotoSelectEvent event = new PhotoSelectEvent();
            // The screen's hash lets each screen pick out its own events, and the request code
            // tells apart several grids on one screen.
            event.setEventType(String.valueOf(context.hashCode()));
            event.setRequestCode(requestCode);
            EventBusUtil.INSTANCE.post(event);
        });
    }

    /**
     * With maxNum 9 and 9 photos there is no add cell, so the grid holds exactly 9 cells.
     */
    private boolean hasAddCell() { return !isOnlyShow && photos.size() < maxNum; }

    private class PhotoAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every cell is a frame whose child 0 is the picture and child 1 the delete mark;
            // onBindViewHolder finds them by that order.
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize));
            int padding = StringUtil.INSTANCE.dp2px(4f);
            ImageView image = new ImageView(parent.getContext());
            image.setPadding(padding, padding, padding, padding);
            cell.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            TextView delete = new TextViewApp(parent.getContext());
            delete.setText("×");
            delete.setTextColor(Color.WHITE);
            delete.setGravity(Gravity.CENTER);
            delete.setBackgroundColor(0x99000000);
            int size = StringUtil.INSTANCE.dp2px(20f);
            cell.addView(delete, new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.TOP));
            return new ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            FrameLayout cell = (FrameLayout) holder.itemView;
            ImageView image = (ImageView) cell.getChildAt(0);
            View delete = cell.getChildAt(1);
            if (position == photos.size()) {
                ImageUtilKt.setImageURLRound(image, addRes, 0, true, itemSize, itemSize);
                delete.setVisibility(GONE);
                // Listeners are set on each bind because cells are recycled between the add cell
                // and photo cells.
                cell.setOnClickListener(v -> {
                    if (clickListener != null) clickListener.goodPhotoClick(mContext, fragment);
                    else photoClick(mContext, fragment);
                });
                return;
            }
            ImageUtilKt.setImageURLRound(image, photos.get(position).getPhotoPath(), 0, true, itemSize, itemSize);
            // Clears an add-cell listener left on a recycled cell.
            cell.setOnClickListener(null);
            // Reset on each bind, as an add cell bound earlier hid it.
            delete.setVisibility(!isOnlyShow && isCanDelete ? VISIBLE : GONE);
            delete.setOnClickListener(v -> {
                // Reads the position at tap time rather than the bound one, since earlier deletes
                // shift later photos; a position outside the list, such as NO_POSITION, is
                // ignored.
                int index = holder.getAdapterPosition();
                if (index < 0 || index >= photos.size()) return;
                photos.remove(index);
                // A full refresh also brings the add cell back once the count drops below maxNum.
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() { return photos.size() + (hasAddCell() ? 1 : 0); }
    }
}
