/*
 * Lets the user build a travel note from modules, each a text plus a grid of pictures, under a
 * header with a cover image, an editable title, today's date and the author's photo. fillData
 * builds the views, restores a saved draft through inteTempData and attaches TravelListAdapter to
 * the module list. Pictures come from the camera, the system picker or AlbumActivity: picker and
 * camera results arrive in onActivityResult, and album selections arrive in onResume through
 * Bimp.tempSelectBitmap. The preview button compresses and zips the pictures on a worker thread,
 * then uploadHeadpic posts the note and opens the returned note in WebActivity. onDestroy writes
 * the note back to the draft file.
 */
package com.melritix.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melritix.Adapter.MyGridViewAdapter;
import com.melritix.Adapter.TravelListAdapter;
import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.melritix.Utils.Bimp;
import com.melritix.Utils.BitmapCompressUtils;
import com.melritix.Utils.DbHelper;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.Utils.FileHelper;
import com.melritix.util.PrefsUtil;
import com.melritix.Utils.ZipUtils;
import com.melritix.view.RoundImageView;
import com.melritix.View.SectorProgress;
import com.melritix.entity.ImageItem;
import com.melritix.entity.PicurlInfo;
import com.melritix.entity.SpotInfo;
import com.melritix.entity.TravelListInfo;
import com.melritix.entity.TravelModelListInfo;
import com.melritix.entity.User;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alnemex.jarpkg.PhoneUniqueFlag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroTravelsActivity extends BaseActivity implements OnItemLongClickListener{
	/**
	 * Prefix for the preview page; the note id returned by the server is appended to it in
	 * uploadHeadpic.
	 */
	private final String TRAVELURL="http://notes-host.example/app/public/webview/html/travelNote.html?noteId=";
	private ImageView iv_back,iv_face,iv_editTitle;
	private TextView tv_title,tv_clear,tv_chageFace,tv_travelDate,tv_progress;
	private DisplayImageOptions options;
	/**
	 * Request code for the cover picker. Module pickers use the module index as their code, so the
	 * two only stay apart while fewer than 1000 modules exist, matching the requestCode < 1000
	 * test in onActivityResult.
	 */
	private final int FACECODE=10000;
	private EditText et_travelTitle;
	private RoundImageView rv_authorPhoto;
	private MyGridViewAdapter adapter;
	private TravelListAdapter adapterT;
	private SectorProgress sectorProgress;
	private LinearLayout linearlayout,ll_popup;
	private RelativeLayout containLayout,progressLayout;
	private View addView;
	private ListView myListView;
	/**
	 * Picture lists of the modules, added in step with modelList; delModule removes the same index
	 * from both lists, and onActivityResult reads this list to enforce the 100-picture cap.
	 */
	private List<List<PicurlInfo>> picModeList;
	private ProgressDialog pd;
	private TravelModelListInfo travelModelListInfo;
	private int llwidth=0;
	/**
	 * Number of modules; the footer's add handler treats modelList.get(count-1) as the last
	 * module. It starts at 1 for the single default module, is recounted by inteTempData, and is
	 * kept in step by delModule and the add handler.
	 */
	private int count=1;
	private boolean isAdd=false;
	/**
	 * Grid cell the user tapped in the target module; a picked image replaces the picture in that
	 * cell, or is appended when the index is past the end of the list.
	 */
	private int gridPosition=0;
	/**
	 * Module the popup acts on; it is also the module that onResume fills with album selections.
	 */
	private int myPosition=0;
	private String jqid;
	private String cityName;
	private PopupWindow pop=null;
	private ImageLoader imageLoader;
	private TravelListInfo travelListInfo;
	private User user;
	private HttpHandler<String> httpHandler;
	private List<TravelModelListInfo> modelList;
	private List<PicurlInfo> picList0,picList1,picList2,picList3,picList4;
	private List<String> listPicPath;
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what<101&&msg.what>=0){
				tv_progress.setText(msg.what+"%");
				sectorProgress.setProgress(msg.what);
			}else if(msg.what>=101){
				Log.e("222","VISIBLE");
				if(progressLayout.getVisibility()==View.VISIBLE){
					progressLayout.setVisibility(View.GONE);
				}
			}
		}
	};
	/**
	 * Path the camera is told to write to; onActivityResult reads it back when the camera returns
	 * no data Intent.
	 */
	private String filePath="";
	@SuppressLint("InflateParams") 
	public void InitPopup(){
		pop=new PopupWindow(this);
		View view=getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		ll_popup=(LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// The empty background, together with focusable and outside-touchable, lets a tap outside
		// the content dismiss the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent=(RelativeLayout) view.findViewById(R.id.parent);
		Button bt1=(Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2=(Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3=(Button) view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photo(myPosition);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		}); 
		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TravelModelListInfo myTravelInfo=modelList.get(myPosition);
				// Uses multi-select AlbumActivity only when the module has fewer than 10 pictures
				// and the tapped cell is the one just past the last picture. For example, 4
				// pictures and gridPosition 4 give Bimp.max = 5. Any other cell opens the
				// single-image system picker, whose result replaces that cell.
				if(myTravelInfo.getPicList().size()<10&&gridPosition==myTravelInfo.getPicList().size()){
					Bimp.max=9-myTravelInfo.getPicList().size();
					Intent intent = new Intent(MicroTravelsActivity.this,AlbumActivity.class);
					MicroTravelsActivity.this.startActivity(intent);
				}else{
					Intent i = new Intent(Intent.ACTION_PICK,null);
					// 重点，版本4.4之后Google更改了打开相册的方式，把原来的ACTION——GET_CONTENT换成了遇见的ACTION_OPEN_DOCUMENT
					if (Build.VERSION.SDK_INT>=19) {
						i.setAction(Intent.ACTION_OPEN_DOCUMENT);
					}else{
						i.setAction(Intent.ACTION_GET_CONTENT);
					}
					i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					// The module index becomes the request code, so onActivityResult knows which
					// module's list to change.
					startActivityForResult(i, myPosition);
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}
	@SuppressLint("InflateParams") 
	public void photo(int code){
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String path = DirectoryUtil.getInstance(this)
		.getDirTemp("photo");
		File mfile=new File(path);
		if(!mfile.exists()){
			mfile.mkdirs();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(new File(path), fileName);
		filePath=path+"/"+fileName;
		Uri mOutPutFileUri = Uri.fromFile(file);
		if(mOutPutFileUri != null) {
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
			startActivityForResult(openCameraIntent, code);
		}
	}
	/**
	 * Stores the target module and cell before the popup opens, because its button handlers read
	 * myPosition and gridPosition instead of taking parameters.
	 */
	public void pickPic(int position,int gridPosition){
		this.gridPosition=gridPosition;
		myPosition=position;
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		pop.showAtLocation(containLayout, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * The pos+1 <= size test means pos < size, so an index past the end of the list is ignored and
	 * nothing is redrawn.
	 */
	public void delPic(int position,int pos){
		TravelModelListInfo travelInfo=modelList.get(position);
		List<PicurlInfo> picListDel=travelInfo.getPicList();
		if((pos+1)<=picListDel.size()){
			picListDel.remove(pos);
			adapterT.notifyDataSetChanged();
		}
	}
	/**
	 * Removes the module from both lists and decrements count, so the footer handler's count-1
	 * still points at the last module.
	 */
	public void delModule(int position){
		if((position+1)<=modelList.size()){
			modelList.remove(position);
			picModeList.remove(position);
			count--;
			adapterT.notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_clear:
			// Preview button. An empty title only shows a toast, and the note keeps the title set
			// in fillData, which is set only when a user was found.
			travelListInfo.setModelList(modelList);
			final String travelTitle=et_travelTitle.getText().toString().trim();
			if(travelTitle!=null&&!travelTitle.equals("")){
				travelListInfo.setTitle(travelTitle);
			}else{
				Toast.makeText(this, "游记标题不能为空！使用默认标题", Toast.LENGTH_SHORT).show();
			}
			pd=ProgressDialog.show(this, "", "生成游记中...");
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			// Cancelling the dialog aborts the upload request if one has started; the worker
			// thread itself is not stopped.
			pd.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(httpHandler != null &&  httpHandler.supportCancel()) {
						httpHandler.cancel();
					}
				}
			});
			// Compressing and zipping run off the UI thread; each click creates a new
			// single-thread executor.
			ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
			singleThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						String logolPicPath=travelListInfo.getLogoPic();
						if(logolPicPath!=null&&!logolPicPath.equals("")){
							// Keeps the part after the last '/', so "/x/y/a.jpg" gives "a.jpg",
							// which is passed to compressImage at quality 80.
							String subLogolPicPath=logolPicPath.substring(logolPicPath.lastIndexOf("/")+1, logolPicPath.length());
							BitmapCompressUtils.getInstance().compressImage(MicroTravelsActivity.this,travelListInfo.getLogoPic(), subLogolPicPath,80);
						}
						List<TravelModelListInfo> modelListInfo=travelListInfo.getModelList();
						for (TravelModelListInfo listInfo:modelListInfo) {
							List<PicurlInfo> picLists=listInfo.getPicList();
							if(picLists!=null&&picLists.size()>0){
								for (PicurlInfo picurlInfo:picLists) {
									String picPath=picurlInfo.getPicUrl();
									if(picPath!=null&&!picPath.equals("")){
										System.out.println(picPath);
										String subPicPath=picPath.substring(picPath.lastIndexOf("/")+1, picPath.length());
										BitmapCompressUtils.getInstance().compressImage(MicroTravelsActivity.this,picPath, subPicPath,80);
									}
								}
							}
						}
						// Zips the picture directory that the compressed images were written to
						// into piczip.zip in the temp directory.
						ZipUtils zipUtils =new ZipUtils(DirectoryUtil.getInstance(MicroTravelsActivity.this).getDirTemp("piczip.zip"));
						zipUtils.compressExe(DirectoryUtil.getInstance(MicroTravelsActivity.this).getPicZipDir());
						File dirFile= new File(DirectoryUtil.getInstance(MicroTravelsActivity.this).getPicZipDir());
						File file =null;
						if(dirFile.isDirectory()){
							Gson gson = new Gson();
							String  jsonString = gson.toJson(travelListInfo); 
							// An empty picture directory uploads the JSON without an archive (file
							// stays null); otherwise it uploads only if the archive exists. In no
							// other case is uploadHeadpic reached.
							if(dirFile.listFiles().length==0){
								uploadHeadpic(file,jsonString,travelTitle);
								return;
							}else{
								file=new File(DirectoryUtil.getInstance(MicroTravelsActivity.this).getDirTemp("piczip.zip"));
								if(file.exists()){
									uploadHeadpic(file,jsonString,travelTitle);
									return;
								}
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case (R.id.microtravels_changephoto):
			// Opens the image picker for the cover; FACECODE sends the result to the cover branch
			// of onActivityResult.
			Intent faceIntent = new Intent(Intent.ACTION_PICK,null);
			// 重点，版本4.4之后Google更改了打开相册的方式，把原来的ACTION——GET_CONTENT换成了遇见的ACTION_OPEN_DOCUMENT
			if (Build.VERSION.SDK_INT>=19) {
				faceIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			}else{
				faceIntent.setAction(Intent.ACTION_GET_CONTENT);
			}
			faceIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(faceIntent, FACECODE);
			break;
		case R.id.microtravels_change_title:
			// Makes the header title editable, puts the cursor at the end and raises the soft
			// keyboard.
			et_travelTitle.setEnabled(true);
			et_travelTitle.setFocusable(true);
			et_travelTitle.requestFocus();
			et_travelTitle.setSelection(et_travelTitle.getText().length());
			InputMethodManager inputManager =(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(et_travelTitle, 0);
			break;
		default:
			break;
		}
	}
	/**
	 * Restores a draft from "<jqid>.txt" in the temp directory. Lines are joined without
	 * separators before JSON parsing. A cover or picture is restored only if its file still
	 * exists. With no file, or when parsing throws, one module backed by picList0 is appended to
	 * modelList.
	 */
	private void inteTempData(){
		File file=new File(DirectoryUtil.getInstance(this).getDirTemp(jqid+".txt"));
		try {
			if(file.exists()){
				String str = "";
				InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
				BufferedReader br = new BufferedReader(isr);
				String mimeTypeLine = null ; 
				while ((mimeTypeLine = br.readLine()) != null) {
					str = str  + mimeTypeLine;
				}
				JSONObject object=new JSONObject(str);
				if(object.has("logoPic")){
					String logoPic=object.getString("logoPic");
					if(logoPic!=null&&!logoPic.equals("")){
						File picFile=new File(logoPic);
						if(picFile.exists()){
							travelListInfo.setLogoPic(logoPic);
							imageLoader.displayImage("file://"+logoPic, iv_face, options);
						}
					}
				}
				if(object.has("modelList")){
					JSONArray modeArray=object.getJSONArray("modelList");
					if(modeArray!=null&&modeArray.length()>0){
						// count is reset and then increased once per saved module, so three saved
						// modules leave count at 3.
						count=0;
						for (int i = 0; i < modeArray.length(); i++) {
							JSONObject picObject=modeArray.getJSONObject(i);
							TravelModelListInfo travelModelList=new TravelModelListInfo();
							if(picObject.has("text")){
								String text=picObject.getString("text");
								travelModelList.setText(text);
							}
							if(picObject.has("picList")){
								List<PicurlInfo> picList=new ArrayList<PicurlInfo>();
								JSONArray picArray=picObject.getJSONArray("picList");
								if(picArray!=null&&picArray.length()>0){
									for (int j = 0; j < picArray.length(); j++) {
										PicurlInfo info=new PicurlInfo();
										JSONObject picInfo=picArray.getJSONObject(j);
										// A picture is kept only if its file is still on disk:
										// three saved paths with one file deleted restore two
										// pictures.
										if(picInfo.has("picUrl")&&!picInfo.equals("")){
											File picFile=new File(picInfo.getString("picUrl"));
											if(picFile.exists()){
												info.setPicUrl(picInfo.getString("picUrl"));
												picList.add(info);
											}
										}
									}
									// These lists are appended after picList0, which fillData
									// already put at index 0 of picModeList.
									picModeList.add(picList);
									travelModelList.setPicList(picList);
								}
							}
							modelList.add(travelModelList);
							count++;
						}
					}
				}
			}else{
				travelModelListInfo=new TravelModelListInfo();
				travelModelListInfo.setPicList(picList0);
				modelList.add(travelModelListInfo);
			}
		} catch (Exception e) {
			travelModelListInfo=new TravelModelListInfo();
			travelModelListInfo.setPicList(picList0);
			modelList.add(travelModelListInfo);
		}
		
	}
	@Override
	protected void setUpView() {
		iv_back=getViewById(R.id.iv_back);
		tv_title=getViewById(R.id.tv_titletext);
		tv_clear=getViewById(R.id.tv_clear);
		tv_clear.setVisibility(View.VISIBLE);
		sectorProgress=getViewById(R.id.microtravels_sector);
		linearlayout=getViewById(R.id.microtravels_linearlayout);
		myListView=getViewById(R.id.microtravels_listview);
		containLayout=getViewById(R.id.contain);
		tv_progress=getViewById(R.id.microtravels_sector_text);
		progressLayout=getViewById(R.id.microtravels_progress_contain);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TravelModelListInfo myTravelInfo=modelList.get(myPosition);
		List<PicurlInfo> picList=myTravelInfo.getPicList();
		ArrayList<ImageItem> imageItems=Bimp.tempSelectBitmap;
		if(imageItems!=null&&imageItems.size()>0){
			for (ImageItem imageItem:imageItems) {
				PicurlInfo picurlInfo=new PicurlInfo();
				picurlInfo.setPicUrl(imageItem.getImagePath());
				picList.add(picurlInfo);
			}
			myTravelInfo.setPicList(picList);
			adapterT.notifyDataSetChanged();
			Bimp.tempSelectBitmap.clear();
			Bimp.max = 9;
			return;
		}
		
	}
	
	@SuppressLint({ "HandlerLeak", "InflateParams", "NewApi" }) 
	@Override
	protected void fillData() {
		MobclickAgent.onEvent(MicroTravelsActivity.this, "MicroTravelsActivity");
		InitPopup();
		imageLoader=ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.showImageOnFail(R.drawable.pic_large)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.delayBeforeLoading(100)
		.build();
		travelListInfo= new TravelListInfo();
		String titleName=getIntent().getStringExtra("titleName");
		String phone=getIntent().getStringExtra("phone");
		cityName=getIntent().getStringExtra("cityName");
		jqid=getIntent().getStringExtra("jqid");
		user=DbHelper.getCurrentUser(phone);
		tv_clear.setText("预览");
		tv_title.setText(titleName);
		listPicPath=new ArrayList<String>();
		
		picList0 = new ArrayList<PicurlInfo>();
		picModeList= new ArrayList<List<PicurlInfo>>();
		picModeList.add(picList0);

		final View headerView = View.inflate(this, R.layout.microtravel_listview_header, null);
		iv_face=(ImageView) headerView.findViewById(R.id.microtravels_face);
		tv_chageFace=(TextView) headerView.findViewById(R.id.microtravels_changephoto);
		rv_authorPhoto=(RoundImageView) headerView.findViewById(R.id.microtravels_authorphoto);
		et_travelTitle=(EditText) headerView.findViewById(R.id.microtravels_title);
		tv_travelDate=(TextView) headerView.findViewById(R.id.microtravels_date);
		iv_editTitle=(ImageView)headerView.findViewById(R.id.microtravels_change_title);
		iv_editTitle.setOnClickListener(this);
		tv_chageFace.setOnClickListener(this);
		et_travelTitle.setSingleLine(true);
		long time = System.currentTimeMillis();
		Date date=new Date(time);
		SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
		String times=sf.format(date);
		tv_travelDate.setText(times);
		travelListInfo.setDate(times);
		travelListInfo.setCityName(cityName);
		if(jqid.length()==5){
			SpotInfo info=DbHelper.getSpotInfo(jqid);
			if(info!=null&&info.getName()!=null){
				et_travelTitle.setText(times+info.getName()+"游记");
			}else{
				et_travelTitle.setText(times+cityName+"游记");
			}
		}else{
			et_travelTitle.setText(times+cityName+"游记");
		}
		
		addView= View.inflate(this, R.layout.microtracel_item_add, null);
		modelList= new ArrayList<TravelModelListInfo>();
		// Must run after modelList is created and before the adapter is built, so the restored
		// modules are shown.
		inteTempData();
		myListView.addHeaderView(headerView);
		myListView.addFooterView(addView);
		
		adapterT= new TravelListAdapter(this, modelList);
		myListView.setAdapter(adapterT);
		travelListInfo.setModelList(modelList);
		if(user!=null){
			imageLoader.displayImage(user.getImgUrl(), rv_authorPhoto, options);
			travelListInfo.setAuthorId(user.getId());
			travelListInfo.setAuthorFace(user.getImgUrl());
			travelListInfo.setAuthorName(user.getNickName());
			// The note takes the default title only when a user was found; the preview button may
			// replace it later.
			travelListInfo.setTitle(et_travelTitle.getText().toString().trim());
		}
		
		LinearLayout ll=(LinearLayout) addView.findViewById(R.id.microtravel_item_add);
		ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Adds an empty module only when the last module has a picture or text, and adds
				// its list to both picModeList and modelList. It then scrolls to the bottom, which
				// the footer makes the last row.
				TravelModelListInfo myTravelInfo=modelList.get(count-1);
				List<PicurlInfo> picList=myTravelInfo.getPicList();
				String myTitle=myTravelInfo.getText();
				if((picList!=null&&picList.size()>0)||(myTitle!=null&&!myTitle.equals(""))){
				TravelModelListInfo travelModelListInfo=new TravelModelListInfo();
				count++;
				List<PicurlInfo> myPicList= new ArrayList<PicurlInfo>();
				travelModelListInfo.setPicList(myPicList);
				picModeList.add(myPicList);
				modelList.add(travelModelListInfo);
				adapterT.notifyDataSetChanged();
				myListView.setSelection(adapterT.getCount() - 1);
				}else{
					Toast.makeText(MicroTravelsActivity.this, "模块内容不能为空！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Increases count and adds a grid-based module view to linearlayout, using the grid adapter
	 * field.
	 */
	private void addModule(int flag){
		count++;
		View view = View.inflate(this, R.layout.microtravel_item, null);
		GridView myGridView=(GridView) view.findViewById(R.id.microtravel_item_mygridview);
		myGridView.setAdapter(adapter);
		linearlayout.addView(view);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		tv_clear.setOnClickListener(this);
		myListView.setOnItemLongClickListener(this);
	}

	@Override
	protected int showLayoutView() {
		return R.layout.activity_microtravels;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request codes below 1000 are module positions
		if(resultCode ==RESULT_OK && data != null){
			Uri selectedImage = data.getData();
			// A picked image is turned into a file path and used both for modules and for the
			// cover.
			String picturePath=FileHelper.getPathFromUri(MicroTravelsActivity.this, selectedImage);
			if(requestCode < 1000){
				TravelModelListInfo travelInfo=modelList.get(requestCode);
				PicurlInfo picurlInfo=new PicurlInfo();
				picurlInfo.setPicUrl(picturePath);
				// Changes the module only while its list in picModeList has fewer than 100
				// entries.
				if(picModeList.get(requestCode).size()<100){
					List<PicurlInfo> picList= travelInfo.getPicList();
					// With 3 pictures, gridPosition 1 replaces the second picture, while
					// gridPosition 3 fails the test and the picture is appended.
					if(picList.size()>=(gridPosition+1)){
						picList.remove(gridPosition);
						picList.add(gridPosition, picurlInfo);
					}else{
						picList.add(picurlInfo);
					}
					travelInfo.setPicList(picList);
					adapterT.notifyDataSetChanged();
				}
				
			}else if(requestCode==FACECODE){
				travelListInfo.setLogoPic(picturePath);
				imageLoader.displayImage("file://"+picturePath, iv_face, options);
			}
		}else if(resultCode ==RESULT_OK && data == null && (requestCode < 10000)){
			String picturePath=filePath;
			TravelModelListInfo travelInfo=modelList.get(requestCode);
			PicurlInfo picurlInfo=new PicurlInfo();
			picurlInfo.setPicUrl(picturePath);
			if(picModeList.get(requestCode).size()<100){
				List<PicurlInfo> picList= travelInfo.getPicList();
				if(picList.size()>=(gridPosition+1)){
					picList.remove(gridPosition);
					picList.add(gridPosition, picurlInfo);
				}else{
					picList.add(picurlInfo);
				}
				travelInfo.setPicList(picList);
				adapterT.notifyDataSetChanged();
			}
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(travelListInfo!=null){
			if(travelListInfo.getModelList().get(0).getPicList().size()>1||(!travelListInfo.getModelList().get(0).getText().equals(""))){
				Gson gson =new Gson();
				String jsonString=gson.toJson(travelListInfo);
				try{
					File file=new File(DirectoryUtil.getInstance(MicroTravelsActivity.this).getDirTemp(jqid+".txt"));
					if(!file.exists()) {
						file.createNewFile();
					}
					FileOutputStream outStream = new FileOutputStream(file);
					outStream.write(jsonString.getBytes());
					outStream.close();
				} catch (Exception e) { 
					
				}
			}
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		Toast.makeText(MicroTravelsActivity.this, position+"long", Toast.LENGTH_SHORT).show();
		return true;
	}

	
	/**
	 * Posts the user id and token from preferences (defaults "1" and "00000"), the note JSON, a
	 * device id, jqid and the city; the archive is attached as "htmlzip" only when file is not
	 * null. httpHandler is kept so that cancelling the dialog can abort the request.
	 */
	public void uploadHeadpic(File file,String jsonString,final String title){
		final String userid= PrefsUtil.getString(
				"id", "1");
		String token = PrefsUtil.getString(
				"token","00000");
		HttpUtils http = new HttpUtils();	
		http.configRequestThreadPoolSize(3);
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);	
		params.addBodyParameter("token", token);
		params.addBodyParameter("travelNote",jsonString);	
		params.addBodyParameter("mac", PhoneUniqueFlag.getId(MicroTravelsActivity.this));
		params.addBodyParameter("jqid", jqid);	
		params.addBodyParameter("cityName", cityName);	
		if(file!=null){
			params.addBodyParameter("htmlzip", file);	
		}
			httpHandler=http.send(HttpRequest.HttpMethod.POST,"http://notes-host.example/app/index.php/app/HomeList/addUserJhyj" , params, new RequestCallBack<String>() { 
				@Override 
				public void onFailure(HttpException error, String msg) { 
					MicroTravelsActivity.this.handler.sendEmptyMessage(101);
					pd.dismiss();;
					Toast.makeText(MicroTravelsActivity.this, "网络请求失败···", Toast.LENGTH_SHORT).show(); 
				}
				//总大小 当前大小 是否已上传/上传
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					super.onLoading(total, current, isUploading);
					// Float division: 512 of 2048 bytes gives 25. A zero total gives no exception,
					// because the 1–100 check drops out-of-range values.
					int progress=(int) (current*100.0F/total);
					if(progress>0&&progress<101){
						pd.setMessage("游记上传已进行"+progress+"%");
					}
				}
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override 
				public void onSuccess(ResponseInfo<String> responseInfo) { 
					pd.dismiss();
					String result = responseInfo.result;
					try {
						JSONObject object=new JSONObject(result);
						if(object.has("status")){
							// On status "ok", the "msg" field holds the new note id. A non-empty
							// id deletes the archive and the piczip directory, opens WebActivity
							// on the preview URL and finishes, so onDestroy then saves the draft.
							if("ok".equals(object.optString("status"))){
								pd.dismiss();
								Log.e("222", " 预览 ");
								Toast.makeText(MicroTravelsActivity.this, "预览", Toast.LENGTH_SHORT).show();
								String id = object.getString("msg");
								if(id!=null&&!id.equals("")){
									File zipfile = new File(DirectoryUtil.getInstance(MicroTravelsActivity.this).getDirTemp("piczip.zip"));
									deleteFile(zipfile);
									File file = new File(DirectoryUtil.getInstance(MicroTravelsActivity.this).getDirTemp()+"/piczip");
									deleteFile(file);
									Intent webIntent = new Intent(MicroTravelsActivity.this,WebActivity.class);
									webIntent.putExtra("webtype", "预览");
									webIntent.putExtra("type", "addTravel");
									webIntent.putExtra("urlvalue", TRAVELURL+id);
									webIntent.putExtra("id", id);
									webIntent.putExtra("jqid", jqid);
									webIntent.putExtra("userid", userid);
									webIntent.putExtra("photourl", user!=null?user.getImgUrl():null);
									webIntent.putExtra("usertitle", title);
									if(user!=null){
										webIntent.putExtra("usercontent", "作者："+user.getNickName());
									}else{
										webIntent.putExtra("usercontent", "作者：不详");
									}
									startActivity(webIntent);
									MicroTravelsActivity.this.finish();
								}
							}else{
								Toast.makeText(MicroTravelsActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(MicroTravelsActivity.this, "...", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(MicroTravelsActivity.this, "异常", Toast.LENGTH_SHORT).show();
					}
				} 
		}); 
	}
	/**
	 * 递归删除文件和文件夹
	 * @param file    要删除的根目录
	 */
	public void deleteFile(File file) {
	    if (file.exists()) { // 判断文件是否存在
	        if (file.isFile()) { // 判断是否是文件
	            file.delete(); // 删除文件
	        } else if (file.isDirectory()) { // 否则如果它是一个目录
	            File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
	            for (int i = 0;i < files.length;i ++) { // 遍历目录下所有的文件
	                deleteFile(files[i]); // 把每个文件用这个方法进行迭代
	            }
	        }
	        file.delete(); // 删除文件夹
	    }
	}
}
