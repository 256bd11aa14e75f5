/*
 * Shows a paged, pull-to-refresh list of one kind of city content: strategies, travel notes or
 * information, chosen by the "type" intent extra. fillData reads the extras and binds the adapter
 * to dataListInfos. onResume, pull-down and pull-up each set page and call the loader that matches
 * type. Each loader shows a progress dialog and sends a GET with city, page and a device id. On
 * success it parses the returned JSON array into STIListInfo entries and appends them to the
 * shared list, clearing the list first when page is 1. Tapping an item opens a web page for
 * entries that have a url, and the add button opens a travel-note editor or a login prompt.
 */
package com.melritix.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melritix.Adapter.StrategyAdapter;
import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.melritix.Utils.DbHelper;
import com.melritix.Utils.LoginOrNo;
import com.melritix.activity.LoginActivity;
import com.melritix.util.PrefsUtil;
import com.melritix.entity.STIListInfo;
import com.melritix.entity.User;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alnemex.jarpkg.PhoneUniqueFlag;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The refresh and item-click callbacks below are wired to this instance in setListener, as is
 * onClick for the back and add buttons.
 */
public class StrategyActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener{
	private PullToRefreshListView listView;
	private ImageView iv_back;
	/**
	 * This same list instance is handed to the adapter, so the loaders change it in place and then
	 * call notifyDataSetChanged; onItemClick also indexes into it.
	 */
	private List<STIListInfo> dataListInfos;
	private ImageView iv_add;
	private TextView tv_title;
	/**
	 * This selects the loader: "travels", "information", or any other value for strategies. The
	 * intent is expected to carry it, because onResume and both refresh callbacks call type.equals
	 * on it.
	 */
	private String type;
	private StrategyAdapter adapter;
	/**
	 * One-based page number, sent as the "p" query parameter.
	 */
	private int page=1;
	private ProgressDialog pd;
	private String cityName;
	/**
	 * Scenic spot id from the intent, normalised to "" in fillData when missing. A value ending in
	 * "***" is sent as empty.
	 */
	private String jqid;
	/**
	 * Set only by getTravelListData from msg.cityid. The add button uses it when there is no
	 * usable jqid.
	 */
	private String cityId="";
	/**
	 * Looked up from the "phone" extra. When it is null, onItemClick leaves out the userid and
	 * photourl extras.
	 */
	private User user;
	@Override
	protected void setUpView() {
		listView=(PullToRefreshListView) this.getViewById(R.id.lvjing_strategy_listview);
		iv_back=(ImageView) this.getViewById(R.id.iv_back);
		tv_title=(TextView) this.getViewById(R.id.tv_titletext);
		iv_add=(ImageView) getViewById(R.id.iv_add);

	}

	@Override
	protected void fillData() {
		MobclickAgent.onEvent(this,"StrategyActivity");
		String fnameString=getIntent().getStringExtra("phone");
		user=DbHelper.getCurrentUser(fnameString);
		dataListInfos=new ArrayList<>();
		String titlename=getIntent().getStringExtra("titlename");
		type=getIntent().getStringExtra("type");
		cityName=getIntent().getStringExtra("cityName");
		jqid=getIntent().getStringExtra("jqid");
		// Replacing null with "" lets the later endsWith and equals calls run without a null
		// check. A non-empty id also reveals the add button, which is otherwise left as the layout
		// sets it.
		if (jqid==null||jqid.length()==0) {
			jqid="";
		}else {
			iv_add.setVisibility(View.VISIBLE);
		}
		if (titlename!=null) {
			tv_title.setText(titlename);
		}

		// The adapter also receives type, so it can render the row style for this content kind.
		adapter=new StrategyAdapter(this,type,dataListInfos);
		listView.setAdapter(adapter);
		
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		// BOTH enables pull-down, which goes to onPullDownToRefresh, and pull-up, which goes to
		// onPullUpToRefresh.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		iv_add.setOnClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected int showLayoutView() {
		return R.layout.activity_strategy;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data is requested on every resume, not only the first, starting again from page 1, so
		// returning from another screen reloads the list from the top.
		page=1;
		if(type.equals("travels")){
			getTravelListData(cityName);
		}else if(type.equals("information")){
			getInformationListData(cityName);
		}else{
			getStrategyListData(cityName);
		}
	}

	/**
	 * Loads one page of strategies for the city into dataListInfos, using the current page and
	 * jqid.
	 */
	public void getStrategyListData(String cityName){
		pd = ProgressDialog.show(this, "", "数据加载中···");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(true);
		HttpUtils strategyHttpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("cityName", cityName);
		// This clears the field itself, not a local copy. For example, "12***" becomes "" for
		// every later request, and the add button then falls back to cityId.
		if (jqid.endsWith("***")) {
			jqid="";
		}
		params.addQueryStringParameter("jqid", jqid);
		params.addQueryStringParameter("p", page+"");
		params.addQueryStringParameter("mac", PhoneUniqueFlag.getId(this));
		// Both callbacks end the refresh animation and dismiss the dialog, so a stalled pull state
		// does not remain after either outcome.
		strategyHttpUtils.send(HttpRequest.HttpMethod.GET, "http://api.tourguide.example/v3/index.php/app/HomeList/jcglList", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				// This undoes the increment from onPullUpToRefresh. For example, a pull-up from
				// page 2 makes it 3; if that request fails, it returns to 2, so the next pull asks
				// for 3 again. Page 1 is never lowered.
				if (page > 1) {
					page--;
				}
				listView.onRefreshComplete();
				pd.dismiss();
				Toast.makeText(StrategyActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				listView.onRefreshComplete();
				pd.dismiss();
				// Page 1 replaces the list contents, while later pages append to them.
				if(page==1){
					dataListInfos.clear();
					adapter.notifyDataSetChanged();
				}
				String result=responseInfo.result;
				// An empty or null body skips parsing; the adapter has already been told of a
				// page-1 clear.
				if (result!=null && !result.equals("")) {
					JSONObject object;
					try {
						object=new JSONObject(result);
						// Any status other than "ok" is shown as "no more data", and the entries
						// already listed are kept.
						if("ok".equals(object.optString("status"))){
							JSONObject jsonObjectMsg=object.getJSONObject("msg");
							JSONArray jsonArray=jsonObjectMsg.getJSONArray("travelStrategyList");
							for (int i = 0; i < jsonArray.length(); i++) {
								STIListInfo info=new STIListInfo();
								JSONObject infoObject=jsonArray.getJSONObject(i);
								// getString throws JSONException when a key is absent. One
								// incomplete item therefore jumps to the catch block, and the
								// items parsed before it stay in the list.
								String id=infoObject.getString("id");
								if(id!=null){
									info.setId(id);
								}
								String title=infoObject.getString("title");
								if(title!=null){
									info.setTitle(title);
								}
								String logoPic=infoObject.getString("logoPic");
								if(logoPic!=null){
									info.setLogoPic(logoPic);
								}
								String city=infoObject.getString("city");
								if(city!=null){
									info.setCity(city);
								}
								String urlvalue=infoObject.getString("urlvalue");
								if(urlvalue!=null){
									info.setUrlvalue(urlvalue);
								}
								String Essence=infoObject.getString("Essence");
								if(Essence!=null){
									info.setEssence(Essence);
								}
								dataListInfos.add(info);
							}
						}else{
							Toast.makeText(StrategyActivity.this, "没有更多的数据", Toast.LENGTH_SHORT).show();
						}
						adapter.notifyDataSetChanged();
						
					} catch (JSONException e) {
						adapter.notifyDataSetChanged();
						Toast.makeText(StrategyActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
						
					}
				}
				
			}
		});
	}
	/**
	 * Loads one page of travel notes. Unlike the strategy loader, it leaves the jqid field
	 * unchanged and sends an empty copy when the id ends in "***".
	 */
	public void getTravelListData(String cityName){
		pd = ProgressDialog.show(this, "", "数据加载中···");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(true);
		HttpUtils travelHttpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("cityName", cityName);
		params.addQueryStringParameter("p", page+"");
		String myJqid;
		if (jqid.endsWith("***")) {
			myJqid="";
		}else {
			myJqid=jqid;
		}
		params.addQueryStringParameter("jqid", myJqid);
		params.addQueryStringParameter("mac", PhoneUniqueFlag.getId(this));
		travelHttpUtils.send(HttpRequest.HttpMethod.GET, "http://api.tourguide.example/v3/index.php/app/HomeList/jhyjList", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				if (page > 1) {
					page--;
				}
				listView.onRefreshComplete();
				pd.dismiss();
				Toast.makeText(StrategyActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				listView.onRefreshComplete();
				pd.dismiss();
				if(page==1){
					dataListInfos.clear();
					adapter.notifyDataSetChanged();
				}
				String result=responseInfo.result;
				if (result!=null && !result.equals("")) {
					JSONObject object;
					try {
						object=new JSONObject(result);
						if("ok".equals(object.optString("status"))){
							JSONObject jsonObjectMsg=object.getJSONObject("msg");
							// cityid is optional in the response, so cityId keeps its earlier
							// value when the key is missing.
							if (jsonObjectMsg.has("cityid")) {
								cityId=jsonObjectMsg.getString("cityid");
							}
							JSONArray jsonArray=jsonObjectMsg.getJSONArray("travelNoteList");
							for (int i = 0; i < jsonArray.length(); i++) {
								STIListInfo info=new STIListInfo();
								JSONObject infoObject=jsonArray.getJSONObject(i);
								String id=infoObject.getString("id");
								if(id!=null){
									info.setId(id);
								}
								String title=infoObject.getString("title");
								if(title!=null){
									info.setTitle(title);
								}
								String logoPic=infoObject.getString("logoPic");
								if(logoPic!=null){
									info.setLogoPic(logoPic);
								}
								// Travel notes are the only kind here that carries author fields;
								// onItemClick shows AuthorName as "作者：" text.
								String AuthorName=infoObject.getString("AuthorName");
								if(AuthorName!=null){
									info.setAuthorName(AuthorName);
								}
								String AuthorFace=infoObject.getString("AuthorFace");
								if(AuthorFace!=null){
									info.setAuthorFace(AuthorFace);
								}
								String urlvalue=infoObject.getString("urlvalue");
								if(urlvalue!=null){
									info.setUrlvalue(urlvalue);
								}
								String Essence=infoObject.getString("Essence");
								if(Essence!=null){
									info.setEssence(Essence);
								}
								String date=infoObject.getString("date");
								if(date!=null){
									info.setDate(date);
								}
								dataListInfos.add(info);
							}
						}else{
						// Even a non-"ok" reply is read for msg.cityid, so the add button can
						// still use the city id when the city has no notes. A reply with no msg
						// object throws instead and ends in the catch toast.
						JSONObject jsonObjectMsg=object.getJSONObject("msg");
						if (jsonObjectMsg.has("cityid")) {
							cityId=jsonObjectMsg.getString("cityid");
						}
						Toast.makeText(StrategyActivity.this, "没有更多的数据", Toast.LENGTH_SHORT).show();
				}
						adapter.notifyDataSetChanged();
						
					} catch (JSONException e) {
						adapter.notifyDataSetChanged();
						Toast.makeText(StrategyActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
						
					}
				}
				
			}
		});
	}
	/**
	 * Loads one page of information items. Unlike the other two loaders, it sends no jqid
	 * parameter.
	 */
	public void getInformationListData(String cityName){
		pd = ProgressDialog.show(this, "", "数据加载中···");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(true);
		HttpUtils informationHttpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("cityName", cityName);
		params.addQueryStringParameter("p", page+"");
		params.addQueryStringParameter("mac", PhoneUniqueFlag.getId(this));
		informationHttpUtils.send(HttpRequest.HttpMethod.GET, "http://api.tourguide.example/v3/index.php/app/HomeList/lyzxList", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				if (page > 1) {
					page--;
				}
				listView.onRefreshComplete();
				pd.dismiss();
				Toast.makeText(StrategyActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				listView.onRefreshComplete();
				pd.dismiss();
				if(page==1){
					dataListInfos.clear();
					adapter.notifyDataSetChanged();
				}
				String result=responseInfo.result;
				if (result!=null && !result.equals("")) {
					JSONObject object;
					try {
						object=new JSONObject(result);
						if("ok".equals(object.optString("status"))){
							JSONObject jsonObjectMsg=object.getJSONObject("msg");
							// These entries carry only id, title, picture, url and date.
							JSONArray jsonArray=jsonObjectMsg.getJSONArray("travelInfoList");
							for (int i = 0; i < jsonArray.length(); i++) {
								STIListInfo info=new STIListInfo();
								JSONObject infoObject=jsonArray.getJSONObject(i);
								String id=infoObject.getString("id");
								if(id!=null){
									info.setId(id);
								}
								String title=infoObject.getString("title");
								if(title!=null){
									info.setTitle(title);
								}
								String logoPic=infoObject.getString("logoPic");
								if(logoPic!=null){
									info.setLogoPic(logoPic);
								}
								String urlvalue=infoObject.getString("urlvalue");
								if(urlvalue!=null){
									info.setUrlvalue(urlvalue);
								}
								String date=infoObject.getString("date");
								if(date!=null){
									info.setDate(date);
								}
								dataListInfos.add(info);
							}
						}else{
						Toast.makeText(StrategyActivity.this, "没有更多的数据", Toast.LENGTH_SHORT).show();
				}
						adapter.notifyDataSetChanged();
						
					} catch (JSONException e) {
						adapter.notifyDataSetChanged();
						Toast.makeText(StrategyActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
						
					}
				}
				
			}
		});
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Resetting to page 1 makes the onSuccess callback clear the list before it adds the fresh
		// first page.
		page=1;
		if(type.equals("travels")){
			getTravelListData(cityName);
		}else if(type.equals("information")){
			getInformationListData(cityName);
		}else{
			getStrategyListData(cityName);
		}
		
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// page is raised before the request and lowered again if the request fails, so pulling
		// again retries that page; an empty page is not lowered.
		page++;
		if(type.equals("travels")){
			getTravelListData(cityName);
		}else if(type.equals("information")){
			getInformationListData(cityName);
		}else{
			getStrategyListData(cityName);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_add:
			// The stored phone, defaulting to "0", is passed to the editor screen.
			String phone=PrefsUtil.getString("phone", "0");
			if(LoginOrNo.isLogin()){
				Intent intent = new Intent(StrategyActivity.this, MicroTravelsActivity.class);
				intent.putExtra("titleName", "微游记");
				// without a scenic spot id, fall back to the city id from the travel list
				String jqidCodeString;
				// For example, with jqid "" and a travel reply that held cityid "37", the editor
				// receives "37". For types whose loader never sets cityId, it receives "".
				if (jqid.equals("")||jqid.equals("***")) {
					jqidCodeString=cityId;
				}else {
					jqidCodeString=jqid;
				}
				intent.putExtra("jqid", jqidCodeString);
				intent.putExtra("phone", phone);
				intent.putExtra("cityName", cityName);
				startActivity(intent);
			}else{
				// show() runs before getWindow().setContentView because AlertDialog installs its
				// own layout when it is shown, which would replace a layout set earlier.
				final AlertDialog loginDialog = new AlertDialog.Builder(this).create();
				loginDialog.show();
				Window window = loginDialog.getWindow();
				window.setContentView(R.layout.download_dialog);
				TextView fp_dialog_text = (TextView) window.findViewById(R.id.download_dialog_text);
				fp_dialog_text.setText("您还没有登录，请登陆后再添加游记!是否要跳转登录页面？");
				TextView downloadYesTextView = (TextView) window.findViewById(R.id.download_dialog_yes);
				downloadYesTextView.setText("跳转");
				downloadYesTextView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// This opens the login screen without waiting for a result. When the user
						// returns, onResume reloads the list from page 1.
						Intent intent = new Intent(StrategyActivity.this,LoginActivity.class);
						startActivity(intent);
						loginDialog.dismiss();
					}
				});
				TextView downloadNoTextView = (TextView) window.findViewById(R.id.download_dialog_no);
				downloadNoTextView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						loginDialog.dismiss();
					}
				});
			}
			
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// position counts the list header row
		STIListInfo info=dataListInfos.get(position-1);
			// Entries with a null or empty url ignore taps.
			if (info.getUrlvalue()!=null&&info.getUrlvalue().length()>0) {
				Intent intent=new Intent(StrategyActivity.this, WebActivity.class);
				intent.putExtra("urlvalue", info.getUrlvalue());
				// The web screen receives the content type and item id along with the url, plus
				// the title and author line as display text.
				intent.putExtra("webtype", "");
				intent.putExtra("type", type);
				intent.putExtra("id", info.getId());
				intent.putExtra("usertitle", info.getTitle());
				if (info.getAuthorName()!=null) {
					intent.putExtra("usercontent", "作者："+info.getAuthorName());
				}else{
					intent.putExtra("usercontent", "");
				}
				// User id and avatar are passed only when fillData found a user for the phone
				// extra.
				if (user!=null) {
					intent.putExtra("userid", user.getId());
					intent.putExtra("photourl", user.getImgUrl());
				}
				startActivity(intent);
			}
	}
}
