/*
 * Stand-in for com.lzy.ninegrid.ImageInfo (NineGridView), which no registry here serves: one picture
 * handed to the image preview screen, with where its thumbnail sat on the screen it was tapped on.
 */
package com.lzy.ninegrid;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    private String bigImageUrl;
    private int imageViewX;
    private int imageViewY;
    private int imageViewWidth;
    private int imageViewHeight;

    public String getBigImageUrl() { return bigImageUrl; }

    public void setBigImageUrl(String bigImageUrl) { this.bigImageUrl = bigImageUrl; }

    public int getImageViewX() { return imageViewX; }

    public void setImageViewX(int imageViewX) { this.imageViewX = imageViewX; }

    public int getImageViewY() { return imageViewY; }

    public void setImageViewY(int imageViewY) { this.imageViewY = imageViewY; }

    public int getImageViewWidth() { return imageViewWidth; }

    public void setImageViewWidth(int imageViewWidth) { this.imageViewWidth = imageViewWidth; }

    public int getImageViewHeight() { return imageViewHeight; }

    public void setImageViewHeight(int imageViewHeight) { this.imageViewHeight = imageViewHeight; }
}
