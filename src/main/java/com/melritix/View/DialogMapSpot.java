/*
 * Shows a themed dialog with a title, a short description and an image decoded from a local file
 * path, and passes a tap on the image to one registered callback. Title, brief and path sit in
 * fields, set by the four-argument constructor or the setters, and reach the views only in
 * onCreate, so they must be set before the dialog is first shown.
 */
package com.melritix.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.R;

import java.io.File;

public class DialogMapSpot extends Dialog {

    private TextView tv_title;
    private TextView tv_brief;
    private ImageView iv_pic;

    private OnMapSpotClickListener spotClickListener;

    private String title, brief, pic;

    public DialogMapSpot(Context context, String title, String brief, String pic) {
        this(context);
        this.title = title;
        this.brief = brief;
        this.pic = pic;
    }

    /**
     * Constructor
     */
    public DialogMapSpot(Context context) {
        super(context, R.style.business_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        setViewListener();
    }

    private void initView() {
        this.setContentView(R.layout.dialog_mapspot);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_brief = (TextView) this.findViewById(R.id.tv_brief);
        iv_pic = (ImageView) this.findViewById(R.id.iv_pic);
    }

    private void initData() {
        tv_title.setText(title);
        // A null or empty brief falls back to a fixed placeholder text, so the field is never
        // blank.
        if(brief!=null && !"".equals(brief)){
            tv_brief.setText(brief);
        }else {
            tv_brief.setText("暂无简介");
        }
        // A null path makes new File throw, which the catch absorbs, and a missing file skips
        // decoding; in both cases the image keeps what the layout gives it.
        try {
            File file = new File(pic);
            if (file.exists()) {
                Bitmap bm = BitmapFactory.decodeFile(pic);
                iv_pic.setImageBitmap(bm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setViewListener() {
        iv_pic.setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no callback registered the tap is ignored and the dialog stays open; otherwise
            // it is dismissed before the callback runs.
            if (spotClickListener != null) {
                DialogMapSpot.this.dismiss();
                spotClickListener.onMapSpotClick();
            }
        }
    };

    /**
     * 设置图片点击监听事件(创建者在此定义对应的事件处理)
     */
    public void setMapSpotClickListener(OnMapSpotClickListener spotClickListener) {
        this.spotClickListener = spotClickListener;
    }

    /**
     * 图片点击事件接口
     */
    public interface OnMapSpotClickListener {
        public void onMapSpotClick();
    }

    /**
     * Takes a String, so String arguments pick this overload over Dialog.setTitle(CharSequence),
     * and the value only feeds the title text view.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
