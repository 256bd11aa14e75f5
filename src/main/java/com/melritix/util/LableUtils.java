/*
 * Holds the editing state of one photo-frame text label as a lazily created, process-wide
 * singleton that the label editor reads and writes. Orientation, text, sizing factors, background
 * and layout params can be set; margins, box sizes and the length limit are fixed values that only
 * have getters. Because there is one shared instance, values set while editing one label remain
 * until they are overwritten, and the next edit sees them unless they are reset.
 */
package com.melritix.util;

import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

/**
 * 美化照片时文字标签（相框文字）的编辑状态（单例）
 * <p>
 * position是所选相框文字的序号（从1开始，0表示没有选相框文字），content是输入的文字。
 * 标签的布局参数为null时，LableEditext按下面的边距和宽高自行创建。
 */
public class LableUtils {

    /**
     * Created on first request and kept for the life of the process.
     */
    private static LableUtils instance;

    /**
     * Starts at 0, meaning no frame text is chosen. content stays null until setContent is called.
     */
    private int position;
    private String content;

    /**
     * 是否横向排列
     */
    private boolean horizontal = true;
    /**
     * 最多字数
     */
    private int maxLength = 16;
    /**
     * 竖排文字：控件宽度的分割数（决定字号）
     */
    private float textSize = 2.0f;
    /**
     * 竖排文字：分割数的上限（决定最多列数）
     */
    private float textRow = 3.0f;
    /**
     * 标签背景
     */
    private Drawable imageDrawable;
    /**
     * Both params are null until a caller sets them.
     */
    private RelativeLayout.LayoutParams parentParams;
    private RelativeLayout.LayoutParams textParams;

    // 外层布局的边距和宽高
    private int pleft;
    /**
     * No setter assigns pleft, pright, ptop or pbottom, so all outer margins always stay 0.
     */
    private int pright;
    private int ptop;
    private int pbottom;
    /**
     * pwidth and pheight have no setters, so the outer layout is always WRAP_CONTENT in both
     * directions.
     */
    private int pwidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
    private int pheight = RelativeLayout.LayoutParams.WRAP_CONTENT;

    // 文本框的边距和宽高
    private int left;
    private int right;
    private int bottom;
    /**
     * width and height have no setters, so the text box is always WRAP_CONTENT.
     */
    private int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
    private int height = RelativeLayout.LayoutParams.WRAP_CONTENT;

    private LableUtils() {
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized LableUtils getInstance() {
        if (instance == null) {
            instance = new LableUtils();
        }
        return instance;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * No setter exists, so this always returns 16.
     */
    public int getMaxLength() {
        return maxLength;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextRow() {
        return textRow;
    }

    public void setTextRow(float textRow) {
        this.textRow = textRow;
    }

    public Drawable getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(Drawable imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    public RelativeLayout.LayoutParams getParentParams() {
        return parentParams;
    }

    public void setParentParams(RelativeLayout.LayoutParams parentParams) {
        this.parentParams = parentParams;
    }

    public RelativeLayout.LayoutParams getTextParams() {
        return textParams;
    }

    public void setTextParams(RelativeLayout.LayoutParams textParams) {
        this.textParams = textParams;
    }

    public int getPleft() {
        return pleft;
    }

    public int getPright() {
        return pright;
    }

    public int getPtop() {
        return ptop;
    }

    public int getPbottom() {
        return pbottom;
    }

    public int getPwidth() {
        return pwidth;
    }

    public int getPheight() {
        return pheight;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
