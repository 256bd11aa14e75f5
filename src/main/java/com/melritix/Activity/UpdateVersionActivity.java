/*
 * Shows the installed version name and starts an update flow when the version row is tapped.
 * fillData gets the shared UpdateUtil through getInstance and shows the name stored in preferences
 * under "versionname". onClick then either warns that a download is already running or asks
 * UpdateUtil to open its popup over the layout. Clicks use the update field, so they depend on
 * fillData having run.
 */
package com.melritix.Activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melritix.application.MyApplication;
import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.melritix.util.PrefsUtil;
import com.melritix.Utils.UpdateUtil;
import com.umeng.analytics.MobclickAgent;

public class UpdateVersionActivity extends BaseActivity{
    
    private TextView tv_titletext;
    private ImageView iv_back;
    private TextView versionLogo;
    private FrameLayout updateVersion;
    private LinearLayout linearLayout;
    private UpdateUtil update;
    @Override
    protected int showLayoutView() {
       return R.layout.mine_set_updateversion;
    }

    @Override
    protected void setUpView() {
        iv_back=(ImageView)getViewById(R.id.iv_back);
        tv_titletext=(TextView)getViewById(R.id.tv_titletext);
        versionLogo=(TextView)getViewById(R.id.mine_set_versionLogo);
        updateVersion = (FrameLayout) getViewById(R.id.mine_set_updateVersion);
        linearLayout = (LinearLayout) getViewById(R.id.updateVersion_LinearLayout);
    }

    @Override
    protected void fillData() {
        MobclickAgent.onEvent(this, "UpdateVersionActivity");
        tv_titletext.setText("更新版本");
        update = UpdateUtil.getInstance(this);
        String versionName=PrefsUtil.getString("versionname","");
        // An empty or missing stored name leaves the layout's default text in place.
        if(!"".equals(versionName)){
            versionLogo.setText(versionName);
        }
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        updateVersion.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.mine_set_updateVersion:
            // While a download is in progress, a toast is shown instead of opening the popup
            // again.
            if (update.isDownloading()) {
                MyApplication.showToast(R.string.downloadnewversion);
            }else{
                // The LinearLayout is passed as the view the popup is shown against.
                update.showPopubwindow(linearLayout);
            }
            break;
        default:
            break;
        }
    }
}
