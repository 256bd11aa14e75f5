/*
 * Edits the text of one label on a photo, with a live preview that shares the LableUtils
 * singleton. initData records the label's current text, sizes the length filter and fills the box,
 * and each edit is passed to the preview. Done returns RESULT_OK with no extras, while cancel and
 * back both write the recorded text back into LableUtils before returning RESULT_CANCELED.
 */
package com.melritix.activity;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.base.BaseActivity;
import com.melritix.util.LableUtils;
import com.melritix.view.LableEditext;

/**
 * 编辑照片上图文的文字（美化照片页点击图文时打开）：上面输入，下面按图文原来的位置和样式预览。
 * 输入的文字随时存进LableUtils；完成后回到美化页，它按请求码从LableUtils读回文字；取消时恢复原来的文字。
 */
public class LableEditActivity extends BaseActivity {

    private TextView cancelText;
    private TextView doneText;
    private EditText contentEdit;
    private LableEditext lablePreview;
    private LableUtils lableUtils;
    /**
     * 打开时图文上的文字，取消时恢复
     */
    private String originalContent;

    @Override
    protected int showLayoutView() {
        return R.layout.photo_lable_edit;
    }

    @Override
    protected void initView() {
        cancelText = findView(R.id.photo_lable_cancel);
        doneText = findView(R.id.photo_lable_done);
        contentEdit = findView(R.id.photo_lable_input);
        lablePreview = findView(R.id.photo_lable_preview);
    }

    @Override
    protected void initListeners() {
        cancelText.setOnClickListener(this);
        doneText.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                lablePreview.setTextContentData(s.toString());
            }
        });
    }

    @Override
    protected void initData() {
        lableUtils = LableUtils.getInstance();
        // Captured before any editing, so cancel has the text to restore.
        originalContent = lableUtils.getContent();
        lablePreview.setLableUtils(lableUtils);
        // 图文原有的文字可能比字数上限长（例如竖排的图文3），打开时不截掉它
        int maxLength = Math.max(lableUtils.getMaxLength(), originalContent == null ? 0 : originalContent.length());
        // A limit of 10 with a 14-character original gives a filter of 14, so setText keeps all of
        // it; with no original text the plain limit applies.
        contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        if (originalContent != null) {
            contentEdit.setText(originalContent);
            // Puts the cursor at the end of the restored text.
            contentEdit.setSelection(contentEdit.getText().length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.photo_lable_done:
            // No data is attached; the edited text is read back from LableUtils.
            setResult(RESULT_OK);
            finish();
            break;
        case R.id.photo_lable_cancel:
            cancel();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private void cancel() {
        lableUtils.setContent(originalContent);
        setResult(RESULT_CANCELED);
        finish();
    }
}
