/*
 * Lets the user edit either a nickname or a signature, chosen by an integer "flag" extra, and
 * passes the edited text back to the calling activity as a result. fillData reads the flag and the
 * old values from the launching intent, fills the matching input and turns the header's add view
 * into a save button. onClick then uses the same flag to choose which input to read, which result
 * code and which extra key to return before finishing. fillData relies on the views bound in
 * setUpView.
 */
package com.melritix.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.umeng.analytics.MobclickAgent;

public class UpdateNicknameActivity extends BaseActivity{
    
    private TextView tv_titletext;
    private ImageView iv_back;
    private TextView iv_add;
    private TextView text_nickname;
    private EditText set_nickname;
    private EditText set_signature;
    /**
     * Result codes passed to setResult, so the caller can tell a nickname edit (8) from a
     * signature edit (9).
     */
    private int UPDATENICKNAME=8;
    private int UPDATESIGN=9;
    private String oldNickName;
    private String oldSign;
    /**
     * Mode taken from the launching intent: 1 edits the nickname, 2 edits the signature, and 0
     * (the default when the extra is absent) leaves the layout as inflated.
     */
    private int flag;
    @Override
    protected int showLayoutView() {
       return R.layout.mine_information_updatenickname;
    }

    @Override
    protected void setUpView() {
        iv_back=(ImageView)getViewById(R.id.iv_back);
        tv_titletext=(TextView)getViewById(R.id.tv_titletext);
        iv_add=(TextView)getViewById(R.id.iv_add);
        text_nickname=(TextView)getViewById(R.id.text_nickname);
        set_nickname=(EditText) getViewById(R.id.mine_set_nickname);
        set_signature=(EditText) getViewById(R.id.mine_set_signature);
    }

    @Override
    protected void fillData() {
        MobclickAgent.onEvent(this, "UpdateNicknameActivity");
        flag=getIntent().getIntExtra("flag", 0);
        oldNickName=getIntent().getStringExtra("oldNickName");
        oldSign=getIntent().getStringExtra("oldSign");
        if(flag==0){
            
        }else if(flag==1){
            tv_titletext.setText("修改昵称");
            set_nickname.setText(oldNickName);
            // Puts the cursor after the existing text; an old nickname of 5 characters gives
            // selection index 5.
            set_nickname.setSelection(oldNickName.length());
        }else if(flag==2){
            tv_titletext.setText("个性签名");
            // Signature mode hides the nickname label and input and shows the signature input in
            // their place.
            text_nickname.setVisibility(View.GONE);
            set_nickname.setVisibility(View.GONE);
            set_signature.setVisibility(View.VISIBLE);
            set_signature.setText(oldSign);
            set_signature.setSelection(oldSign.length());
        }
        
        
        // The save button is shown in every mode, including mode 0.
        iv_add.setVisibility(View.VISIBLE);
        iv_add.setText("保存");
        
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        iv_add.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.iv_add:
            // Save returns only the input that matches flag; with flag 0 nothing is set and the
            // screen stays open.
            if(flag==0){
            }else if(flag==1){
                String nickName=set_nickname.getText().toString();
                Intent intent=new Intent();
                intent.putExtra("nickName",nickName);
                // The caller receives code 8 and the text under key "nickName", even when the text
                // is empty.
                setResult(UPDATENICKNAME,intent);
                finish();
                break;
            }else if(flag==2){
                String signature=set_signature.getText().toString();
                Intent intent=new Intent();
                intent.putExtra("signature",signature);
                setResult(UPDATESIGN,intent);
                finish();
            }
            break;
        default:
            break;
        }
    }
}
