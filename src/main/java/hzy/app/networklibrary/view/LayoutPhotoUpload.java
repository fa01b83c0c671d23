/*
 * Builds two equal-width columns, each a 100dp-tall picture over a grey tip, and keeps one path
 * string per side. initData stores the placeholder resources, shows the current values and wires
 * taps to the album with request code 1 or 2; setData replaces both strings, and
 * requestUploadPhoto turns both into uploaded URLs in place before posting its event.
 */
package hzy.app.networklibrary.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import cn.luck.picture.lib.PictureSelector;
import cn.luck.picture.lib.config.PictureMimeType;
import hzy.app.networklibrary.basbean.PhotoSelectEvent;
import hzy.app.networklibrary.base.BaseActivity;
import hzy.app.networklibrary.util.EventBusUtil;
import hzy.app.networklibrary.util.StringUtil;
import hzy.app.networklibrary.util.image.ImageUtilKt;

/**
 * The two sides of an ID card, side by side, each with its tip below. Tapping a side opens the
 * album for one picture, which comes back to the screen's onActivityResult under request code 1
 * (front) or 2 (back); the screen shows it with setData. requestUploadPhoto uploads the local sides
 * and then posts PhotoSelectEvent with request code 1; getHeadIconJust / getHeadIconBack are then
 * their URLs.
 */
public class LayoutPhotoUpload extends LinearLayout {
    private final ImageView frontImage;
    private final ImageView backImage;
    private final TextView renxiangmianTipText;
    private final TextView guohuimianTipText;
    /**
     * Placeholder drawables; 0 means none.
     */
    private int frontRes;
    private int backRes;
    /**
     * Empty means no picture; after an upload these hold URLs rather than local paths.
     */
    private String headIconJust = "";
    private String headIconBack = "";

    public LayoutPhotoUpload(Context context) {
        this(context, null);
    }

    public LayoutPhotoUpload(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        frontImage = new ImageView(context);
        renxiangmianTipText = new TextViewApp(context);
        backImage = new ImageView(context);
        guohuimianTipText = new TextViewApp(context);
        // Front first, so it takes the start column.
        side(context, frontImage, renxiangmianTipText);
        side(context, backImage, guohuimianTipText);
    }

    private void side(Context context, ImageView image, TextView tip) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = StringUtil.INSTANCE.dp2px(8f);
        column.setPadding(padding, padding, padding, padding);
        column.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, StringUtil.INSTANCE.dp2px(100f)));
        tip.setTextColor(Color.parseColor("#666666"));
        tip.setPadding(0, padding, 0, 0);
        column.addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 splits the row evenly between the two columns.
        addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void initData(BaseActivity context, int frontRes, int backRes) {
        this.frontRes = frontRes;
        this.backRes = backRes;
        // Shows the sides already set, or the placeholders now that the resources are known;
        // setData called before initData shows nothing for empty sides, since both resources are
        // still 0.
        setData(headIconJust, headIconBack);
        frontImage.setOnClickListener(v -> pick(context, 1));
        backImage.setOnClickListener(v -> pick(context, 2));
    }

    private void pick(BaseActivity context, int requestCode) {
        PhotoUploader.withStorage(context, () ->
            PictureSelector.create(context).openGallery(PictureMimeType.ofImage()).selectionMode(1).isGif(false).forResult(requestCode));
    }

    /** Shows the two sides (local paths or URLs); an empty side shows its placeholder picture. */
    public void setData(String front, String back) {
        // Null is stored as an empty string.
        headIconJust = front == null ? "" : front;
        headIconBack = back == null ? "" : back;
        show(frontImage, headIconJust, frontRes);
        show(backImage, headIconBack, backRes);
    }

    private void show(ImageView image, String path, int res) {
        // A path wins over the placeholder; with an empty path and no placeholder the view keeps
        // whatever picture it had.
        if (!TextUtils.isEmpty(path)) ImageUtilKt.setImageURLRound(image, path, 0, false, 0, 0);
        else if (res != 0) ImageUtilKt.setImageURLRound(image, res, 0, false, 0, 0);
    }

    public void requestUploadPhoto(BaseActivity context) {
        // Both sides are sent, empty ones included, front then back; the callback reads the first
        // two URLs back in that order.
        PhotoUploader.upload(context, Arrays.asList(headIconJust, headIconBack), urls -> {
            headIconJust = urls.get(0);
            headIconBack = urls.get(1);
            PhotoSelectEvent event = new PhotoSelectEvent();
            event.setEventType(String.valueOf(context.hashCode()));
            // Request code 1 marks the upload of both sides, the same value the front pick uses.
            event.setRequestCode(1);
            EventBusUtil.INSTANCE.post(event);
        });
    }

    public TextView getRenxiangmianTipText() { return renxiangmianTipText; }

    public TextView getGuohuimianTipText() { return guohuimianTipText; }

    public String getHeadIconJust() { return headIconJust; }

    public String getHeadIconBack() { return headIconBack; }
}
