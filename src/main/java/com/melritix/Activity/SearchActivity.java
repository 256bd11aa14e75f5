/*
 * Searches scenic spots by keyword and shows either live results or the locally stored history in
 * one ListView. The history comes from DbHelper when the screen fills. The same list object backs
 * MyAdapter, so every change is made in place on scenicData and then followed by
 * notifyDataSetChanged. Each text change either starts a POST through getNetData or, when the box
 * is empty, reloads the history and reattaches the clear-history footer. searchSeq is shared by
 * the text watcher and the request callbacks to drop replies that arrive after a newer search.
 * Tapping a row saves that spot to history and opens a detail screen chosen by its support value.
 */
package com.melritix.Activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.melritix.Utils.DbHelper;
import com.melritix.entity.ScenicSpotInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    private ListView listView;
    private EditText et_search;
    private View footView;
    private TextView tv_cancel;
    private ImageView iv_clear;
    /**
     * Backing list shared with the adapter; it holds history rows or search results, and after the
     * adapter is built it must be changed in place rather than reassigned.
     */
    private List<ScenicSpotInfo> scenicData;
    private List<ScenicSpotInfo> historyData;
    private MyAdapter adapter;
    private InputMethodManager imm = null;
    private ProgressDialog pd;
    /**
     * Request counter: getNetData stamps each request with ++searchSeq, and emptying the box also
     * bumps it. Typing "a" sends request 1, then "ab" sends request 2; if request 1 answers last,
     * its seq 1 no longer equals 2 and the reply is ignored. Emptying the box then makes it 3, so
     * the reply to "ab" is ignored too and cannot overwrite the history.
     */
    private int searchSeq;

    /**
     * Shared click handler registered in setListener for the cancel text, which closes the screen,
     * and the clear icon, which empties the box and so triggers the history branch of the text
     * watcher.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lvjing_search_cancel:
                SearchActivity.this.finish();
                break;
            case R.id.lvjing_clear:
                et_search.setText("");
                break;
        }
    }

    @Override
    protected void setUpView() {
        listView = (ListView) getViewById(R.id.lvjing_search_datalist);
        et_search = (EditText) getViewById(R.id.lvjing_search);
        tv_cancel = (TextView) getViewById(R.id.lvjing_search_cancel);
        iv_clear = (ImageView) getViewById(R.id.lvjing_clear);
    }

    @Override
    protected void fillData() {
        MobclickAgent.onEvent(this, "SearchActivity");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        scenicData = new ArrayList<>();
        // The ArrayList made above is replaced by DbHelper's result, so the adapter receives this
        // history list object; a null result skips the footer below.
        scenicData= DbHelper.findAllScenicSpotInfo();
        footView = View.inflate(this, R.layout.lvjing_search_footitem, null);
        // The footer clears history: it deletes the stored spots, empties the shared list and
        // detaches itself, so it comes back only when history is reloaded after the box is
        // emptied.
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(SearchActivity.this,"清除记录！！",Toast.LENGTH_SHORT).show();
                DbHelper.deleScenicSpotInfo();
                scenicData.clear();
                adapter.notifyDataSetChanged();
                listView.removeFooterView(footView);
            }
        });
        // The footer is attached only when there is at least one history row, and before the
        // adapter is set.
        if (scenicData!=null&&scenicData.size()>0) {
            listView.addFooterView(footView);
        }
        // MyAdapter keeps this reference, which is why later code clears and refills scenicData
        // instead of assigning a new list.
        adapter = new MyAdapter(this, scenicData);
        listView.setAdapter(adapter);
        //输入框的文字 更改，获取搜索列表
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //获取输入框的关键字
                String content = et_search.getText().toString().trim();
                // Every non-empty keystroke clears the list and sends a new POST. Only the reply to
                // the latest request is added to the list.
                if (content != null && content.length() > 0) {
                    // Clearing first empties the view while the request runs; onSuccess later
                    // appends results to this same list.
                    scenicData.clear();
                    adapter.notifyDataSetChanged();
                    getNetData(content);
                } else if (content != null && content.equals("")) {
                    searchSeq++;
                    scenicData.clear();
                    scenicData.addAll(DbHelper.findAllScenicSpotInfo());
                    adapter.notifyDataSetChanged();
                    //延时刷新历史记录列表
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            if (scenicData.size() > 0 && listView.getFooterViewsCount() == 0) {
                                listView.addFooterView(footView);
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    @Override
    protected void setListener() {
        tv_cancel.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        //对listView的item的点击进行相应处理
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes scenicData directly, so rows map one to one onto the shared
                // list in its current order.
                ScenicSpotInfo itemInfo = scenicData.get(position);
                // The tapped spot is written to history through DbHelper before navigation.
                DbHelper.saveDataToDb(itemInfo);
                if (itemInfo != null) {
                    Intent intent = new Intent();
                    // support picks the destination: "0" opens ScenicSummaryActivity, and "1" or
                    // "2" opens PrimaryActivity; both receive the spot's store_bh under the extra
                    // key jqid.
                    if (itemInfo.getSupport().equals("0")) {//跳转到景区总览界面
                        ComponentName componentName = new ComponentName(SearchActivity.this, ScenicSummaryActivity.class);
                        intent.setComponent(componentName);
                        intent.putExtra("jqid", itemInfo.getStore_bh());
                    } else if (itemInfo.getSupport().equals("1") || itemInfo.getSupport().equals("2")) {
                        ComponentName componentName = new ComponentName(SearchActivity.this, PrimaryActivity.class);
                        intent.setComponent(componentName);
                        intent.putExtra("jqid", itemInfo.getStore_bh());
                    }
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    protected int showLayoutView() {
        // activity_search is the newer SearchCityActivity's; this screen's views are in activity_lvjing_search
        return R.layout.activity_lvjing_search;
    }

    /**
     * Adapter over the list passed in; it shows only each spot's store_name and reuses row views
     * through a ViewHolder stored as the view tag.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;
        private List<ScenicSpotInfo> spots;

        public MyAdapter(Context context, List<ScenicSpotInfo> spots) {
            this.context = context;
            this.spots = spots;
        }

        @Override
        public int getCount() {
            return spots.size();
        }

        @Override
        public Object getItem(int position) {
            return spots.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change whenever the list is cleared or refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // A new row is inflated only when the ListView offers no recycled view; otherwise the
            // cached holder avoids another findViewById.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.search_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.lvjing_search_itemname);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_name.setText(spots.get(position).getStore_name());
            return convertView;
        }

        class ViewHolder {
            private TextView tv_name;

        }
    }

    /**
     * Posts the keyword as the body parameter keystr and shows a progress dialog that the user can
     * dismiss by tapping outside. The reply is handled only if its seq still matches searchSeq.
     */
    @SuppressWarnings("deprecation")
    private void getNetData(String keystr) {
        final int seq = ++searchSeq;
        pd = ProgressDialog.show(SearchActivity.this, "", "玩命加载中···");
        pd.setCanceledOnTouchOutside(true);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("keystr", keystr);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.guide-app.example/app/index.php/app/LvView/storelist", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // A failure for an older request is ignored.
                if (seq != searchSeq) {
                    return;
                }
                Toast.makeText(SearchActivity.this,"请检查网络设置，加载数据失败！",Toast.LENGTH_SHORT).show();
                pd.dismiss();
                // On a current failure the footer is detached, so the emptied list shows no
                // clear-history row.
                listView.removeFooterView(footView);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (seq != searchSeq) {
                    return;
                }
                pd.dismiss();
                //关闭输入法
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                String json = responseInfo.result;
                if (json != null) {
                    JSONObject object = null;
                    try {
                        // Expected shape: an object with status, totalpages and a data array.
                        // org.json getString and getJSONArray throw JSONException when a key is
                        // missing, which lands in the catch below with the failure toast.
                        object = new JSONObject(json);
                        //状态为ok说明请求成功
                        if (object.getString("status").equals("ok")) {
                            JSONArray objectArray = null;
                            // Because getString throws when a key is missing, a reply without
                            // totalpages falls into the catch even if data is present.
                            String zongpage = object.getString("totalpages");
                            objectArray = object.getJSONArray("data");
                            // An ok reply with an empty data array adds nothing, so the list stays
                            // empty and the footer is left as it was.
                            if (objectArray != null && objectArray.length() > 0) {
                                for (int i = 0; i < objectArray.length(); i++) {
                                    ScenicSpotInfo info = new ScenicSpotInfo();
                                    // Each field is copied as a string. An item missing any of
                                    // these keys throws, and items parsed before it stay in the
                                    // list.
                                    JSONObject objectChildren = objectArray.getJSONObject(i);

                                    String store_bh = objectChildren.getString("store_bh");
                                    if (store_bh != null) {
                                        info.setStore_bh(store_bh);
                                    }
                                    String store_name = objectChildren.getString("store_name");
                                    if (store_name != null) {
                                        info.setStore_name(store_name);
                                    }
                                    String cate_id = objectChildren.getString("cate_id");
                                    if (cate_id != null) {
                                        info.setCate_id(cate_id);
                                    }
                                    String store_logo = objectChildren.getString("store_logo");
                                    if (store_logo != null) {
                                        info.setStore_logo(store_logo);
                                    }
                                    String city_name = objectChildren.getString("city_name");
                                    if (city_name != null) {
                                        info.setCity_name(city_name);
                                    }
                                    String city_bh = objectChildren.getString("city_bh");
                                    if (city_bh != null) {
                                        info.setCity_bh(city_bh);
                                    }
                                    String longitude = objectChildren.getString("longitude");
                                    if (longitude != null) {
                                        info.setLongitude(longitude);
                                    }
                                    String latitude = objectChildren.getString("latitude");
                                    if (latitude != null) {
                                        info.setLatitude(latitude);
                                    }
                                    String is_recommend = objectChildren.getString("is_recommend");
                                    if (is_recommend != null) {
                                        info.setIs_recommend(is_recommend);
                                    }
                                    String support = objectChildren.getString("support");
                                    if (support != null) {
                                        info.setSupport(support);
                                    }
                                    String xingji = objectChildren.getString("xingji");
                                    if (xingji != null) {
                                        info.setXingji(xingji);
                                    }
                                    String redu = objectChildren.getString("redu");
                                    if (redu != null) {
                                        info.setRedu(redu);
                                    }
                                    String praise = objectChildren.getString("praise");
                                    if (praise != null) {
                                        info.setPraise(praise);
                                    }
                                    String totalxj = objectChildren.getString("totalxj");
                                    if (totalxj != null) {
                                        info.setTotalxj(totalxj);
                                    }
                                    String dist = objectChildren.getString("dist");
                                    if (dist != null) {
                                        info.setDist(dist);
                                    }
                                    String type = objectChildren.getString("type");
                                    if (type != null) {
                                        info.setType(type);
                                    }
                                    String briefH5 = objectChildren.getString("briefH5");
                                    if (briefH5 != null) {
                                        info.setBriefH5(briefH5);
                                    }
                                    String comments_count = objectChildren.getString("comments_count");
                                    if (comments_count != null) {
                                        info.setComments_count(comments_count);
                                    }
                                    // Adding and notifying per item shows rows as they are parsed;
                                    // removeFooterView simply returns false once the footer is
                                    // already gone.
                                    scenicData.add(info);
                                    adapter.notifyDataSetChanged();
                                    listView.removeFooterView(footView);
                                }

                            }
                        } else {
                            // A status other than ok shows a not-found toast and detaches the
                            // footer; the list stays as the text watcher cleared it.
                            Toast.makeText(SearchActivity.this, "没有该景区！！！", Toast.LENGTH_SHORT).show();
                            pd.dismiss();
                            listView.removeFooterView(footView);
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a missing key ends parsing here with a failure toast,
                        // the dialog dismissed and the footer removed.
                        e.printStackTrace();
                        Toast.makeText(SearchActivity.this, "加载数据失败！",Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                        listView.removeFooterView(footView);
                    }
                }
            }
        });
    }
}
