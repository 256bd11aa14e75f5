/*
 * Shows a confirmation screen with a wealth figure taken from the launching intent, and closes
 * when the done text is tapped. initListeners and initData both use the views found in initView,
 * so they rely on it having run first.
 */
package com.melritix.activity;

import android.view.View;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.base.BaseActivity;

/**
 * 发布时光旅行成功后的页面：显示发布后的财富值（发布接口的结果，extra "richsWithGift"）
 */
public class TimeTravelStandard extends BaseActivity {

    private TextView giftText;
    private TextView doneText;

    @Override
    protected int showLayoutView() {
        return R.layout.photo_timetravel_standard;
    }

    @Override
    protected void initView() {
        giftText = findView(R.id.photo_standard_gift);
        doneText = findView(R.id.photo_standard_done);
    }

    @Override
    protected void initListeners() {
        doneText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // If the extra is missing, 0 is shown.
        int richsWithGift = getIntent().getIntExtra("richsWithGift", 0);
        giftText.setText(getString(R.string.photo_standard_gift, richsWithGift));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.photo_standard_done) {
            finish();
        }
    }
}
