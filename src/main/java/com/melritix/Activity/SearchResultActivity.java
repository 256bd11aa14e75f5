/*
 * Shows grouped search results for a keyword passed in the launch intent's "result" extra, and
 * lets the user search again from the top bar. searchTarget asks AreaApi for matching targets,
 * cities and countries. It then rebuilds the shared groups list and childrenByGroup map that
 * SearchResultAdapter reads and expands every group. When sent HANDLER_MSG_SUCCESS, the Handler
 * returns RESULT_OK with "type" set to 4 on the launch intent and finishes.
 */
package com.melritix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.adapter.SearchResultAdapter;
import com.melritix.base.BaseActivity;
import com.melritix.model.SearchGroup;
import com.melritix.util.Constants;
import com.melritix.util.DownloadDao;
import com.melritix.util.LoadingDialog;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.CallBack;
import com.sdk.api.client.core.ResponseData;
import com.sdk.api.client.core.bean.search.AreaResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultActivity extends BaseActivity {

    private LinearLayout searchContainer;
    private ImageView backButton;
    ImageView clearButton;
    EditText searchEdit;
    ExpandableListView resultList;

    List<SearchGroup> groups;
    Map<String, List<Object>> childrenByGroup;
    /**
     * Starts as the intent's "result" extra and is replaced by the trimmed text of each new
     * search.
     */
    private String keyword;
    InputMethodManager  inputMethodManager;
    SearchResultAdapter resultAdapter;

    /**
     * Handle of the request in flight, kept so cancelling the loading dialog can abort it.
     */
    com.lidroid.xutils.http.HttpHandler<String> searchRequest;
    AreaResult searchAllRequest;
    /**
     * Passed to searchTarget as the fallback id; this class gives it no value, so it stays null
     * unless set elsewhere.
     */
    Long cityId;

    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case  Constants.HANDLER_MSG_SUCCESS:
                    Intent result = getIntent();
                    result.putExtra("type", 4);
                    setResult(Activity.RESULT_OK, result);
                    SearchResultActivity.this.finish();
                    return;

                case Constants.HANDLER_MSG_FAILED:
                    return;

            }
        };
    };

    /**
     * The clear icon empties the text, which hides the icon through the text watcher; the back
     * icon closes without a result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_et_cancel:
            searchEdit.setText("");
            break;
        case R.id.home_top_back:
            finish();
            break;
        }
    }

    @Override
    protected void initView() {
        searchContainer = (LinearLayout)findView(R.id.top_search_contain);
        searchContainer.setVisibility(View.VISIBLE);
        searchEdit      = (EditText)findView(R.id.top_search_et);
        backButton =(ImageView)findView(R.id.home_top_back);
        backButton.setVisibility(View.VISIBLE);
        clearButton		= (ImageView)findView(R.id.top_et_cancel);
        resultList = (ExpandableListView)findView(R.id.searchresult_expandable);
    }

    @Override
    protected void initData() {
        // Requires the "result" extra, since getStringExtra returns null when it is absent and
        // isEmpty is called on the value. A non-empty keyword is shown and searched at once. The
        // search callback uses resultAdapter, which is created further down in this method.
        Intent intent = getIntent();
        keyword = intent.getStringExtra("result");
        inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        groups = new ArrayList<SearchGroup>();
        childrenByGroup = new HashMap<String,List<Object>>();

        if(!keyword.isEmpty()){
            searchEdit.setText(keyword);
            searchTarget(cityId, keyword);
        }

        resultAdapter = new SearchResultAdapter(this, groups, childrenByGroup);
        resultList.setAdapter(resultAdapter);
        for (int i = 0; i < resultAdapter.getGroupCount(); i++) {
            resultList.expandGroup(i);
        }
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence cs, int start, int before,
                                      int count) {
            }
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }
            // The clear icon is shown only while the trimmed text is non-empty.
            public void afterTextChanged(Editable arg0) {
                String s = searchEdit.getText().toString().trim();
                if(s.isEmpty()){
                    clearButton.setVisibility(View.GONE);
                }else{
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Search key only, and blank text is consumed without a request. With a current
                // city name set, the search uses Constants.cityId, otherwise this class's cityId.
                // This is the reverse of SearchCityActivity, which sends a null id when a city
                // name is set.
                if(i == EditorInfo.IME_ACTION_SEARCH){ //判断是否是搜索键
                    keyword = searchEdit.getText().toString().trim();
                    if (keyword.isEmpty()) {
                        return true;
                    }

                    if (Constants.currentCityName != null && !Constants.currentCityName.isEmpty()) {
                        searchTarget(Constants.cityId, keyword);
                    } else
                    {
                        searchTarget(cityId, keyword);
                    }

                    return  true;
                }
                return false;
            }
        });

        // Returning true consumes the click, so groups without children, or a click on an empty
        // list, do not toggle.
        resultList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return (groups.size() == 0 || groups.get(groupPosition).getChildCount() < 1);
            }
        });
    }

    @Override
    protected int showLayoutView() {
        return R.layout.activity_search_result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    /**
     * Shows a cancelable loading dialog wired to searchRequest, then queries AreaApi. A null
     * response or null body only hides the dialog and keeps the old results. Groups are built in
     * the order 景点, 目的地, 国家, each name doubling as its map key and each childCount equal to its
     * list size, and empty lists add no group.
     */
    private void searchTarget(Long id, final String keyword) {
        LoadingDialog.show(this,true,false, new LoadingDialog.CancelCallBack() {

            @Override
            public void onCancel() {
                if(searchRequest != null){
                    searchRequest.cancel();
                 }
            }
        });
        searchRequest = AreaApi.searchAllTarget(id, keyword, new CallBack() {

            @Override
            public void onDataSuccess(ResponseData arg0) {
                LoadingDialog.hide();
                if(arg0 == null || arg0.getResultDesc() == null){
                    return;
                }

                AreaResult result = (AreaResult)arg0.getResultDesc();

                // Unlike SearchCityActivity there is no no-result view. When all lists are null,
                // the old results are cleared and the list is left empty.
                if(result == null || (result.getCountries() == null
                        && result.getCitys() == null && result.getTargets() == null)){
                    groups.clear();
                    childrenByGroup.clear();
                    resultAdapter.notifyDataSetChanged();
                    return;
                }

                List<Object> children = null;
                groups.clear();
                childrenByGroup.clear();

                if(result.getTargets() != null && !result.getTargets().isEmpty()){
                    children = new ArrayList<>();
                    children.addAll(result.getTargets());
                    SearchGroup g = new SearchGroup();
                    g.setGroupName("景点");
                    g.setStatus(0);
                    g.setChildCount(result.getTargets().size());
                    groups.add(g);
                    childrenByGroup.put("景点", children);
                }

                if(result.getCitys() != null && !result.getCitys().isEmpty()){
                    children = new ArrayList<>();
                    children.addAll(result.getCitys());
                    SearchGroup g = new SearchGroup();
                    g.setGroupName("目的地");
                    g.setStatus(0);
                    g.setChildCount(result.getCitys().size());
                    groups.add(g);
                    childrenByGroup.put("目的地", children);
                }

                if(result.getCountries() != null && !result.getCountries().isEmpty()){
                    children = new ArrayList<Object>();
                    children.addAll(result.getCountries());
                    SearchGroup g = new SearchGroup();
                    g.setGroupName("国家");
                    g.setStatus(0);
                    g.setChildCount(result.getCountries().size());
                    groups.add(g);
                    childrenByGroup.put("国家", children);
                }
                resultAdapter.notifyDataSetChanged();

                for (int i = 0; i < resultAdapter.getGroupCount(); i++) {
                    resultList.expandGroup(i);
                }

                // Refers to the parameter, which hides the field of the same name; a successful
                // search stores it in city search history.
                DownloadDao.insertCitySearch(keyword);
            }

        });
    }

}
