/*
 * Drives a fixed grid of seven menu cells for one scenic area, identified by jqid, inside
 * PrimaryActivity, and handles each tap by its position: guide, summary, travel notes, talk show,
 * comments, the audio package, and a placeholder. Cell 5 switches between downloading and deleting
 * an offline audio package. The constructor picks its starting mode from an AudioStatus row for
 * jqid, and title, selectorImage and isDownOrDel are updated together whenever the mode changes. A
 * download is saved into the download directory and unzipped there. Its "a" subfolder is then
 * copied into the area's audio directory through moveAudioDir and copyFolder, and only after that
 * is the AudioStatus row saved. Deleting empties the audio directory and removes the row.
 */
package com.melritix.Adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melritix.application.MyApplication;
import com.melritix.Activity.CommentActivity;
import com.melritix.Activity.ITalk_Activity;
import com.melritix.Activity.PrimaryActivity;
import com.melritix.Activity.ScenicSummaryActivity;
import com.melritix.Activity.StrategyActivity;
import com.melritix.R;
import com.melritix.Utils.DbHelper;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.Utils.UnZipUtils;
import com.melritix.View.DownLoadProgressBar;
import com.melritix.entity.AudioStatus;
import com.melritix.entity.SpotInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/** @category 复用GridView布局适配器  */
public class PrimaryGridViewAdapter extends BaseAdapter {

    /**
     * Host activity, used as the Context, for clickGuide, and as the key for DirectoryUtil
     * lookups.
     */
    private PrimaryActivity context;
    /**
     * Scenic area id: the key of the AudioStatus row, part of the audio directory path, and the
     * "jqid" extra for the activities opened from cells 1 to 4.
     */
    private String jqid;

    /**
     * Labels and drawables indexed by grid position. Index 5 is rewritten on each mode change, so
     * a recycled cell shows the current mode when it is bound again.
     */
    private String[] title = null;
    private int[] selectorImage = null;
    /**
     * Fixed cell count. getView indexes both seven-element arrays by position, so this must stay
     * at most 7.
     */
    private int count = 7;
    /**
     * True when the audio package is recorded as present, so cell 5 offers deletion. False means
     * cell 5 offers a download.
     */
    private boolean isDownOrDel = false;

    /**
     * Only the first element is read, for the package's zip URL and size. An empty list leaves the
     * download without a source.
     */
    private List<SpotInfo> boxInfos_spot = new ArrayList<SpotInfo>();

    public PrimaryGridViewAdapter(PrimaryActivity context, String jqid, List<SpotInfo> boxInfos_spot) {
        super();
        this.context = context;
        this.jqid = jqid;
        this.boxInfos_spot = boxInfos_spot;

        title = new String[]{"导览", "景区概况", "微游记", "脱口秀", "评论", "音频下载", "敬请期待"};
        selectorImage = new int[]{R.drawable.selector_guide,
                R.drawable.selector_summary,
                R.drawable.selector_travels,
                R.drawable.selector_i_say,
                R.drawable.selector_comment,
                R.drawable.top_btn9_nor,
                R.drawable.top_btn10};

        // tableIsExist keeps findFirst off a table that does not exist yet. Any row whose id
        // equals jqid counts as downloaded, whatever its status. On a DbException the cell stays
        // in download mode.
        try {
            if (DbHelper.getInstance().tableIsExist(AudioStatus.class)) {
                Object object = DbHelper.getInstance().findFirst(Selector.from(AudioStatus.class).where("id", "=", jqid));
                if (object != null) {
                    selectorImage[5] = R.drawable.top_btn9_delete_nor;
                    title[5] = "删除音频包";
                    isDownOrDel = true;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // ViewHolder reuse: views are looked up once at inflation, and a recycled convertView
        // returns them through its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.primary_gridview_item, null);
            holder.item_imageView = (ImageView) convertView.findViewById(R.id.item_imageView);
            holder.item_textView = (TextView) convertView.findViewById(R.id.item_textView);
            holder.dpb = (DownLoadProgressBar) convertView.findViewById(R.id.viewpager_download);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text and image come from the arrays on every bind, so changes to index 5 appear here.
        holder.item_textView.setText(title[position]);
        holder.item_imageView.setBackgroundResource(selectorImage[position]);

        // Alias captured by the nested dialog listeners. They update this cell's own views
        // directly, because nothing here calls notifyDataSetChanged.
        final ViewHolder holder1 = holder;
        // The listener is attached to the image view and replaced on every bind, so it always
        // switches on the position currently bound.
        holder.item_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (position) {
                    case 0://导览
                        context.clickGuide();
                        break;
                    case 1://景区概况
                        Intent intent = new Intent(context, ScenicSummaryActivity.class);
                        intent.putExtra("jqid", jqid);
                        context.startActivity(intent);
                        break;
                    case 2:// 微游记
                        // The stored city is passed as cityName, falling back to the default when
                        // no preference is stored.
                        String cityNames = PrefsUtil.getString("city", "北京市");
                        Intent it = new Intent(context, StrategyActivity.class);
                        it.putExtra("titlename", "微游记");
                        it.putExtra("type", "travels");
                        it.putExtra("jqid", jqid);
                        it.putExtra("cityName", cityNames);
                        context.startActivity(it);
                        break;
                    case 3:// 脱口秀talk
                        // The null checks let this run before the service or the notification
                        // manager exists. Playback is stopped and notification 1 is cancelled
                        // before the talk activity opens.
                        if (MyApplication.getInstance().service != null)
                            MyApplication.getInstance().service.stopMusic();// 关闭音频

                        if (MyApplication.getInstance().notificationManager != null)
                            MyApplication.getInstance().notificationManager.cancel(1);

                        MyApplication.getInstance().isLoadItalk = false;

                        Intent it2 = new Intent(context, ITalk_Activity.class);
                        it2.putExtra("jqid", jqid);
                        it2.putExtra("load", "load");
                        context.startActivity(it2);
                        break;
                    case 4://评论
                        Intent intent3 = new Intent(context, CommentActivity.class);
                        intent3.putExtra("jqid", jqid);
                        intent3.putExtra("itemType", "scenicSpot");
                        intent3.putExtra("title", "景区评论");
                        context.startActivity(intent3);
                        break;
                    case 5://音频下载
                        if (!isDownOrDel) {
                            // Wording shown in the warning when no size is known, either because
                            // the list is empty or because the size string is empty.
                            String size = "一定";
                            if (boxInfos_spot.size() > 0) {
                                SpotInfo spotInfo = boxInfos_spot.get(0);
                                // The size string must be a numeric byte count, because fomatSize
                                // parses it with Double.parseDouble.
                                if (spotInfo.getZipUrlSize() != null && spotInfo.getZipUrlSize().length() > 0) {
                                    size = fomatSize(spotInfo.getZipUrlSize());
                                }
                            }
                            // show() comes first so the dialog's window exists before its content
                            // is replaced with the download_dialog layout.
                            final AlertDialog dlg1 = new AlertDialog.Builder(context).create();
                            dlg1.show();
                            Window window = dlg1.getWindow();
                            window.setContentView(R.layout.download_dialog);
                            TextView titleView = (TextView) window.findViewById(R.id.download_dialog_text);
                            titleView.setText("下载音频包可享受离线导览提升体验，但是会耗费" + size + "流量，建议在wifi环境下下载！");
                            TextView positiveButton = (TextView) window.findViewById(R.id.download_dialog_yes);
                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The progress bar is shown only when a SpotInfo exists. The
                                    // download itself starts only when its zip URL is non-empty.
                                    if (boxInfos_spot.size() > 0) {
                                        holder1.dpb.setVisibility(View.VISIBLE);
                                        SpotInfo spotInfo = boxInfos_spot.get(0);
                                        if (spotInfo.getZipUrl() != null && spotInfo.getZipUrl().length() > 0)
                                            downloadAudio(spotInfo.getZipUrl(), holder1.dpb, holder1.item_imageView, holder1.item_textView);
                                    } else
                                        Toast.makeText(context, "抱歉，资源缺失···", Toast.LENGTH_SHORT).show();
                                    dlg1.dismiss();
                                }
                            });
                            TextView negativeButton = (TextView) window.findViewById(R.id.download_dialog_no);
                            negativeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg1.dismiss();
                                }
                            });
                        } else {
                            // Delete mode reuses the download_dialog layout but leaves its text as
                            // the layout defines it.
                            final AlertDialog dlg = new AlertDialog.Builder(context).create();
                            dlg.show();
                            Window window = dlg.getWindow();
                            window.setContentView(R.layout.download_dialog);
                            TextView positiveButton = (TextView) window.findViewById(R.id.download_dialog_yes);
                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The cell and the shared arrays switch back to download mode
                                    // before any file is removed. This means a later rebind also
                                    // shows "音频下载".
                                    holder1.item_imageView.setImageResource(R.drawable.top_btn9_nor);
                                    holder1.item_textView.setText("音频下载");
                                    title[5] = "音频下载";
                                    selectorImage[5] = R.drawable.top_btn9_nor;
                                    isDownOrDel = false;

                                    // Only the contents of the area's audio directory are removed;
                                    // the directory itself is kept.
                                    File destFile = new File(DirectoryUtil.getInstance((PrimaryActivity) context).getDirAudio(jqid));
                                    if (destFile.isDirectory()) {
                                        File[] desFiles = destFile.listFiles();
                                        for (File myfile : desFiles)
                                            if (myfile.exists())
                                                delFiles(myfile);
                                    }

                                    dlg.dismiss();
                                    // The toast appears only when an AudioStatus row for jqid
                                    // existed and was deleted.
                                    try {
                                        Object object = DbHelper.getInstance().findFirst(Selector.from(AudioStatus.class).where("id", "=", jqid));
                                        if (object != null) {
                                            DbHelper.getInstance().delete(object);
                                            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            TextView negativeButton = (TextView) window.findViewById(R.id.download_dialog_no);
                            negativeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        private ImageView item_imageView;
        private TextView item_textView;
        private DownLoadProgressBar dpb;
    }

    /**
     * Turns a byte count into a short label with up to two decimals. For example, "2621440" is at
     * least MB (1048576) and below GB, so it becomes 2621440/1048576 = "2.5M". Values under 1024
     * skip DecimalFormat, so "512" becomes "512.0b". GB is 1073741824, which still fits in an int.
     */
    private String fomatSize(String size) {
        Double fileSize = Double.parseDouble(size);
        DecimalFormat df = new DecimalFormat("0.##");
        // 定义MB的计算常量
        int MB = 1024 * 1024;
        // 定义GB的计算常量
        int GB = 1024 * 1024 * 1024;
        if (fileSize < 1024)
            return fileSize + "b";
        else if (fileSize < MB)
            return df.format(fileSize / (double) 1024) + "kb";
        else if (fileSize < GB)
            return df.format(fileSize / (double) MB) + "M";
        else
            return df.format(fileSize / (double) GB) + "G";
    }

    //下载音频包，下载成功后才保存状态
    private void downloadAudio(String url, final DownLoadProgressBar dpb, final ImageView item_imageView, final TextView item_textView) {
        // fileName keeps the leading slash, so ".../pkg.zip" is saved as the download directory
        // followed by "/pkg.zip".
        Toast.makeText(context, "下载开始", Toast.LENGTH_SHORT).show();
        String fileName = url.substring(url.lastIndexOf("/"), url.length());
        HttpUtils downloadUtils = new HttpUtils();
        downloadUtils.download(url, DirectoryUtil.getInstance((PrimaryActivity) context).getDirDownload() + fileName,
                new RequestCallBack<File>() {
                    @Override
                    public void onStart() {
                        // The download directory is emptied when the request starts, so the unzip
                        // in onSuccess sees only this package's files.
                        super.onStart();
                        clearDirDownload();// Download 目录下的文件先移除
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Integer percentage 0–100; a response with an unknown length of 0 shows
                        // no percentage.
                        if (total > 0) {
                            // Multiplying before dividing keeps the integer result exact. For
                            // example, 512000 of 2048000 gives 51200000/2048000 = 25.
                            dpb.setProgress((int) (current * 100 / total));
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // Unzip, copy and the switch to delete mode sit in one try block. Any
                        // exception, including the RuntimeException from copyFolder, skips the
                        // AudioStatus save and leaves isDownOrDel false.
                        dpb.setVisibility(View.GONE);
                        File zip = responseInfo.result;
                        if (zip != null)
                            try {
                                UnZipUtils.unZipFiles(zip, DirectoryUtil.getInstance((PrimaryActivity) context).getDirDownload());
                                moveAudioDir(DirectoryUtil.getInstance((PrimaryActivity) context).getDirDownload() + "a");
                                item_imageView.setImageResource(R.drawable.top_btn9_delete_nor);
                                item_textView.setText("删除音频包");
                                title[5] = "删除音频包";
                                selectorImage[5] = R.drawable.top_btn9_delete_nor;
                                isDownOrDel = true;

                                // Status "1" is written only after the files are in place. The
                                // constructor treats any row for jqid as downloaded.
                                AudioStatus audio = new AudioStatus();
                                audio.setId(jqid);
                                audio.setStatus("1");
                                DbHelper.getInstance().saveOrUpdate(audio);
                            } catch (Exception e) {
                                e.printStackTrace();
                                isDownOrDel = false;
                            }
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        // Removes any partial file left in the download directory, so the next
                        // attempt starts empty.
                        clearDirDownload();// Download 目录下的文件先移除
                        dpb.setVisibility(View.GONE);
                        isDownOrDel = false;
                        Toast.makeText(context, "下载文件失败！！！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Deletes every entry under the download directory but keeps the directory itself. If the
     * directory is missing, nothing is done.
     */
    private void clearDirDownload() {
        File delFiles = new File(DirectoryUtil.getInstance((PrimaryActivity) context).getDirDownload());
        if (delFiles.exists()) {
            File[] downFiles = delFiles.listFiles();
            for (File file : downFiles)
                delFiles(file);
        }
    }

    /**
     * Depth-first delete: a directory's children go first, because File.delete does not remove a
     * directory that still has entries. For a plain file, the second delete below finds nothing
     * left to remove.
     */
    private void delFiles(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++)
                    delFiles(files[i]);
            }
            file.delete();
        }
    }

    /**
     * Copies rather than moves. The destination is cleared first so files from an older package do
     * not remain. Each entry of dirPath is copied, and then the whole download directory is
     * emptied, which removes both the source and the zip.
     */
    private void moveAudioDir(String dirPath) {
        File dirFile = new File(dirPath + "/");
        File destFile = new File(DirectoryUtil.getInstance((PrimaryActivity) context).getDirAudio(jqid));
        if (destFile.isDirectory()) {
            File[] desFiles = destFile.listFiles();
            for (File myFile : desFiles)
                if (myFile.exists())
                    delFiles(myFile);
        }
        if (dirFile.isDirectory()) {
            File[] filenames = dirFile.listFiles();
            for (File filename : filenames) {
                Log.e("Directory", "mp3filename  " + filename.getAbsolutePath());
                // copyFolder lists its oldPath, so each entry here is treated as a folder whose
                // files are copied into the audio directory.
                copyFolder(filename.getAbsolutePath(), DirectoryUtil.getInstance((PrimaryActivity) context).getDirAudio(jqid));
            }
        }
        clearDirDownload();// Download 目录下的文件先移除
        Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
    }

    /**
     * Each file X.ext in oldPath is copied into its own folder newPath/X/X.ext, named after the
     * file without its last extension. A name with no "." is used whole as the folder name.
     */
    public void copyFolder(String oldPath, String newPath) {
        // Copy buffer size in bytes.
        final int BUFF_SIZE = 5120;
        Log.e("Directory", "oldPath  " + oldPath);
        Log.e("Directory", "newPath  " + newPath);
        // Any failure is rethrown as a RuntimeException, which reaches the catch in
        // downloadAudio's onSuccess.
        try {
            (new File(newPath)).mkdirs(); // 如果文件夹不存在 则建立新文件夹
            File oldFile = new File(oldPath);
            String[] file = oldFile.list();
            File temp;
            for (int i = 0; i < file.length; i++) {
                if (oldPath.endsWith(File.separator))
                    temp = new File(oldPath + file[i]);
                else
                    temp = new File(oldPath + File.separator + file[i]);
                // For example, "intro.mp3" lands in newPath/intro/intro.mp3, and "a.b.mp3" gets
                // the folder "a.b".
                File newFile = new File(newPath + File.separator + (file[i].lastIndexOf(".") < 0 ? file[i] : file[i].substring(0, file[i].lastIndexOf("."))));
                Log.e("Directory", "newfilename  " + newFile.getAbsolutePath());
                if (!newFile.exists())
                    newFile.mkdirs();
                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    // Output is written inside the per-file folder created above, keeping the
                    // original file name.
                    FileOutputStream output = new FileOutputStream(newFile.getAbsolutePath() + "/" + (temp.getName()).toString());
                    byte[] b = new byte[BUFF_SIZE];
                    int len;
                    while ((len = input.read(b)) != -1)
                        output.write(b, 0, len);
                    output.flush();
                    output.close();
                    input.close();
                }
                // A subfolder "sub" is copied recursively into newPath/sub, where each of its
                // files again gets its own folder. An empty newPath/sub folder is also created by
                // the mkdirs step above.
                if (temp.isDirectory())// 如果是子文件夹
                    copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
            }

        } catch (Exception e) {
            System.out.println("复制文件出错");
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
