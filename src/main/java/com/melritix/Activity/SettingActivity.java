/*
 * Settings screen under the personal center: it flags a newer app version, opens the about screen,
 * clears cached files and audio records, and offers logout or exit. fillData hides the exit row
 * when nobody is logged in. It also shows the new-version badge by comparing a version code stored
 * in preferences with the installed one, and onClick later reads that badge's visibility to choose
 * between the update screen and a latest-version toast. The activity is the click listener for
 * both its own rows and the buttons of the exit dialog, so one switch handles both. Cache clearing
 * uses the size field as a running byte total across recursive calls.
 */
package com.melritix.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melritix.application.MyApplication;
import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.melritix.Utils.DbHelper;
import com.melritix.activity.LoginActivity;
import com.melritix.util.DisplayUtil;
import com.melritix.Utils.LoginOrNo;
import com.melritix.util.PrefsUtil;
import com.melritix.entity.AudioStatus;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 这是个人中心下的设置界面
 */
public class SettingActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_titletext;
    private RelativeLayout updateversion, about, clearcache, exit;
    private FrameLayout findNewVersion;
    private PrefsUtil sp;
    private ProgressDialog pd;
    /**
     * Running byte count filled by clearCache; it must be reset to 0 before each clearing, as the
     * positive button does, or totals from earlier runs add up.
     */
    private int size = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new PrefsUtil();
    }

    @Override
    protected int showLayoutView() {
        return R.layout.mine_setting;
    }

    @Override
    protected void setUpView() {
        iv_back = (ImageView) getViewById(R.id.iv_back);
        tv_titletext = (TextView) getViewById(R.id.tv_titletext);
        updateversion = (RelativeLayout) getViewById(R.id.mine_set_updateversion);
        findNewVersion = (FrameLayout) getViewById(R.id.mine_set_findNewVersion);
        about = (RelativeLayout) getViewById(R.id.mine_set_about);
        clearcache = (RelativeLayout) getViewById(R.id.mine_set_clearcache);
        exit = (RelativeLayout) getViewById(R.id.mine_set_exit);
    }

    @Override
    protected void fillData() {
        MobclickAgent.onEvent(this, "SettingActivity");
        boolean isLogin = LoginOrNo.isLogin();
        if (!isLogin)
            exit.setVisibility(View.GONE);
        tv_titletext.setText(R.string.mine_set);
        // An empty string means no newer version is known. For example, a stored "12" against an
        // installed versionCode of 10 makes the badge visible, while an equal or smaller value
        // leaves it hidden.
        String newVersionCode = PrefsUtil.getString("versioncode", "");
        try {
            int nativeVersionCode = getPackageManager().getPackageInfo("com.melritix", 0).versionCode;
            if (!"".equals(newVersionCode)) {
                if (Integer.parseInt(newVersionCode) > nativeVersionCode) {
                    findNewVersion.setVisibility(View.VISIBLE);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        updateversion.setOnClickListener(this);
        about.setOnClickListener(this);
        clearcache.setOnClickListener(this);
        exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                SettingActivity.this.finish();
                break;
            case R.id.mine_set_updateversion:
                // The badge's visibility doubles as the update flag set in fillData.
                if (findNewVersion.getVisibility() == View.VISIBLE) {
                    //去更新升级界面
                    Intent intent = new Intent(SettingActivity.this, UpdateVersionActivity.class);
                    startActivity(intent);
                } else {
                    customToast();
                }
                break;
            case R.id.mine_set_about:
                //去关于界面
                Intent intentAbout = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intentAbout);
                break;
            case R.id.mine_set_clearcache:
                clearcacheDialog();
                break;
            case R.id.mine_set_exit:
                exitDialog();
                break;
            // logout and exit are ids from the app_exit dialog layout, which exitDialog wires to
            // this handler; logout opens the login screen and closes this one.
            case R.id.logout:
                Intent intentLogin = new Intent(SettingActivity.this, LoginActivity.class);
                startActivity(intentLogin);
                finish();
                break;
            case R.id.exit:
                // Logging out writes placeholder values ("0", "default") instead of removing the
                // keys; the token is emptied, which is what the newer screens test for.
                PrefsUtil.putString("phone", "0");
                PrefsUtil.putString("token", "");
                PrefsUtil.putString("id", "default");
                PrefsUtil.putBoolean("portrait", false);
                MyApplication.getInstance().exit();
                finish();
                break;
        }
    }

    /**
     * 开个自定义的toast
     */
    private void customToast() {
        // The inflated view replaces the default toast layout; its text is the latest-version
        // string, shown centered for the long duration.
        View view = LayoutInflater.from(this).inflate(R.layout.mine_set_customtoast, null);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(R.string.set_newestVersion);
        Toast toast = new Toast(SettingActivity.this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    private void clearcacheDialog() {
        MobclickAgent.onEvent(this, "clearCache");
        AlertDialog.Builder clearcacheDialog = new AlertDialog.Builder(this);
        clearcacheDialog.setTitle(R.string.set_warmprompt);
        clearcacheDialog.setMessage(R.string.set_isClearcache);
        clearcacheDialog.setNegativeButton(R.string.set_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        clearcacheDialog.setPositiveButton(R.string.set_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The progress dialog can be cancelled with back but not by touching outside; the
                // clearing below runs inside this same click before the dialog is dismissed.
                pd = ProgressDialog.show(SettingActivity.this, "", "正在清除缓存...", true, true);
                pd.setCanceledOnTouchOutside(false);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                // Reset so that clearCache counts only this run.
                size = 0;
                String appPath = MyApplication.getInstance().AppPath;
                File file = new File(appPath);
                // The file walk returns the total bytes; audio rows are removed afterwards
                // whatever that total is.
                int cashSize = clearCache(file);
                clearDBCache();
                if (pd != null) {
                    pd.dismiss();
                    // Zero bytes shows the nothing-to-clear message; otherwise the total is
                    // formatted, for example 1536 becomes "1.5kb".
                    if (cashSize == 0) {
                        Toast.makeText(SettingActivity.this, R.string.set_clearzero, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SettingActivity.this, "共清除缓存" + fomatSize(cashSize + ""), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        clearcacheDialog.create().show();
    }

    /**
     * 清除数据库缓存
     */
    private void clearDBCache() {
        // Deletes every AudioStatus row through the shared DbUtils from DbHelper; a DbException is
        // logged and shown as a short toast.
        DbUtils dbUtils = DbHelper.getInstance();
        try {
            dbUtils.deleteAll(AudioStatus.class);
        } catch (DbException e) {
            e.printStackTrace();
            Toast.makeText(SettingActivity.this, "exception", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param fileSize 传入缓存空间的大小，单位为字节b
     * @return 带单位的大小文字
     */
    private String fomatSize(String fileSize) {
        // The byte count arrives as a string and is parsed to a Double, so values under 1024 print
        // with a decimal: 500 gives "500.0b". 1536 gives "1.5kb" and 3145728 gives "3M", with at
        // most two decimals from the 0.## pattern.
        Double size = Double.parseDouble(fileSize);
        DecimalFormat df = new DecimalFormat("0.##");
        String fileSizeString = "";
        if (size < 1024) {
            fileSizeString = size + "b";
        } else if (size < 1024 * 1024) {
            fileSizeString = df.format(size / 1024) + "kb";
        } else if (size < 1024 * 1024 * 1024) {
            fileSizeString = df.format(size / 1024 / 1024) + "M";
        } else if (size < 0) {
            fileSizeString = df.format(size / 1024 / 1024 / 1024) + "G";
        }
        return fileSizeString;
    }

    /**
     * 递归清除缓存，返回累计清除的字节数
     *
     * @param file
     * @return
     */
    private int clearCache(File file) {
        // Each file is measured with available() and then deleted. Directories are walked
        // recursively but never deleted, and any directory named database is skipped along with
        // its contents. Every call adds into the size field, so recursive return values are
        // ignored and the top call returns that field.
        if (file.exists()) {
            if (file.isFile()) {
                try {
                    FileInputStream fis = new FileInputStream(file);
                    size += fis.available();
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                file.delete();
            } else if (file.isDirectory() && !file.getName().equals("database")) {
                File[] childFiles = file.listFiles();
                // An empty or unlistable directory returns 0; for a nested directory that return
                // value is discarded.
                if (childFiles == null || childFiles.length == 0) {
                    return 0;
                }
                for (File childFile : childFiles) {
                    clearCache(childFile);
                }
            }
        } else {
            // A missing path counts nothing.
            return 0;
        }
        return size;
    }

    @SuppressLint("NewApi")
    private void exitDialog() {
        // The dialog is shown before its window size and content are set: first 340 by 180 dp
        // converted to pixels, then the app_exit layout.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.add_dialog).create();
        dialog.show();
        View view = LayoutInflater.from(this).inflate(R.layout.app_exit, null);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = DisplayUtil.dip2px(this, 340);
        p.height = DisplayUtil.dip2px(this, 180);
        dialog.getWindow().setAttributes(p);
        dialog.setContentView(view);
        LinearLayout logout = (LinearLayout) view.findViewById(R.id.logout);
        LinearLayout exit = (LinearLayout) view.findViewById(R.id.exit);
        // Both buttons route to this activity's onClick under R.id.logout and R.id.exit.
        logout.setOnClickListener(this);
        exit.setOnClickListener(this);
    }
}
