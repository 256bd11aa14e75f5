/*
 * Inflates an image-plus-text layout into this LinearLayout and fills both views from the
 * ImgTextBtn styleable attributes given in XML; the two setters change the picture and the text
 * colour afterwards.
 */
package com.melritix.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melritix.R;

/**
 * 图片文字选择按钮
 *
 */
public class ImageTextButton extends LinearLayout {

    private ImageView iv;
    private TextView tv;
    private Context mContext;

    public ImageTextButton(Context context) {
        this(context, null);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        //获取LayoutInflater对象，以达到获取layout的目的。
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated children are added under this layout and the
        // returned view is this layout itself.
        View view = inflater.inflate(R.layout.home_imagebutton, this, true);
        tv = (TextView) view.findViewById(R.id.widget_image_text_btn_TV);
        iv = (ImageView) view.findViewById(R.id.widget_image_text_btn_Img);

        //获得这个控件对应的属性。
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.ImgTextBtn);
        if (typeArray != null) {
            //获得图片属性对应的值。
            Drawable d = typeArray.getDrawable(0);
            //为ImageView设置要显示的图片。
            if (d != null) {
                iv.setImageDrawable(d);
            }

            //获得文字属性对应的值。
            String text = typeArray.getString(1);
            //为TextView设置要显示的文本。
            if (text != null) {
                tv.setText(text);
            }
            //回收
            typeArray.recycle();
        }
    }

    public void setImaget(int imgcode) {
        iv.setImageResource(imgcode);
    }

    public void setTextColor(int colorCode) {
        tv.setTextColor(colorCode);
    }
}
