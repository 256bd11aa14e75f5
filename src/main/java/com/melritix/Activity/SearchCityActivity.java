/*
 * Lets the user search places by keyword, showing hot-search tags and stored history before a
 * search and grouped results after it. initData fetches hot tags through AreaApi and reads history
 * from DownloadDao. Pressing the keyboard search key stores the trimmed text in keyword and posts
 * HANDLER_MSG_SUCCESS to handler. The handler reports the search, picks a city id from the shared
 * Constants and calls searchTarget. searchTarget refills the groups list and childrenByGroup map
 * that SearchResultAdapter reads, then switches which of the tag panel, history panel, result
 * list, no-result view and no-network view is visible. Tapping a hot or history tag returns a
 * result to the caller and finishes instead of searching here.
 */
package com.melritix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.adapter.SearchResultAdapter;
import com.melritix.base.BaseActivity;
import com.melritix.model.CitySearchRecord;
import com.melritix.model.SearchGroup;
import com.melritix.util.Constants;
import com.melritix.util.DownloadDao;
import com.melritix.util.LoadingDialog;
import com.melritix.view.NormalEmptyView;
import com.melritix.view.TagAdapter;
import com.melritix.view.TagFlowLayout;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.CallBack;
import com.sdk.api.client.core.ResponseData;
import com.sdk.api.client.core.bean.search.AreaResult;
import com.sdk.api.client.core.bean.search.HotSearchItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SearchCityActivity extends BaseActivity {

    /**
     * Holds the hot-search names from the server; historyFlow below holds keywords stored locally
     * through DownloadDao.
     */
    private TagFlowLayout hotTagFlow;
    private TagFlowLayout historyFlow;
    private LinearLayout searchContainer;
    private LinearLayout historyPanel;
    ImageView cancelButton;
    private TextView cancelText;
    private ImageView clearHistoryButton;
    LinearLayout hotPanel;
    LinearLayout tagPanel;
    /**
     * Keywords read back from DownloadDao by loadHistory; cleared and refilled on each call, and
     * emptied when the user deletes history.
     */
    private List<String> historyKeywords;
    /**
     * Names of hotItems in the same order, so a tag's position in hotTagFlow is also its index in
     * hotItems.
     */
    List<String> keywords;
    List<HotSearchItem> hotItems;
    private CheckedTextView noResultPic;
    private TextView noResultTitle;

    ExpandableListView 	resultList;
    View noResultView;
    NormalEmptyView	noNetView;

    SearchResultAdapter 	  resultAdapter;
    List<SearchGroup> groups;
    Map<String, List<Object>> childrenByGroup;

    //用户输入文本框
    EditText searchEdit;
    InputMethodManager inputMethodManager;
    /**
     * Last trimmed text submitted with the search key. It starts empty so the handler's equals
     * check works before any search, and it is reused by the no-network retry and when saving
     * history after results.
     */
    String keyword = "";
    /**
     * Passed to reportHotSearch and the hot-search query; this class gives it no value other than
     * its initial null.
     */
    Long  cityId   = null;
    /**
     * Maximum number of hot-search items asked for in loadHotSearch.
     */
    private Long limit = 9L;

    AreaResult 			  searchLocalRequest;
    /**
     * Handle of the searchAllTarget request in flight, kept so the loading dialog's cancel can
     * abort it; replaced on each search.
     */
    com.lidroid.xutils.http.HttpHandler<String> searchRequest;

    /**
     * Runs the search on the main thread once the editor action posts HANDLER_MSG_SUCCESS, and
     * ignores an empty keyword. When Constants.currentCityName is set the request goes out with a
     * null id, otherwise with Constants.cityId. The keyword is written to history here, before any
     * response arrives.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case Constants.HANDLER_MSG_SUCCESS:
                    if (!keyword.equals("")) {
                        reportHotSearch(cityId, Constants.HOME_SEARCH_CITY_REPORT, null);

                        tagPanel.setVisibility(View.GONE);
                        if (Constants.currentCityName != null && !Constants.currentCityName.isEmpty()) {
                            searchTarget(null, keyword);
                        } else
                        {
                            searchTarget(Constants.cityId, keyword);
                        }

                        DownloadDao.insertCitySearch(keyword);
                    }
                    break;

                case Constants.HANDLER_MSG_FAILED:
                    break;
            }
        }
    };

    /**
     * The right-hand top text hides the keyboard and closes. The clear icon only empties the text,
     * which then runs the text watcher. The delete icon wipes stored history in DownloadDao and in
     * memory, then hides the history panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_top_right_tv: {
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                finish();
                break;
            }
        case R.id.top_et_cancel:
            searchEdit.setText("");
            break;
        case R.id.searchcity_history_del:
            DownloadDao.delAllCitySearch();
            historyKeywords.clear();
            historyPanel.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Binds the shared top-bar views and the search layout, then sets up the no-result view with
     * the no-search image above an empty label and its fixed message.
     */
    @Override
    protected void initView() {
        searchContainer = (LinearLayout)findView(R.id.top_search_contain);
        searchContainer.setVisibility(View.VISIBLE);
        searchEdit      = (EditText)findView(R.id.top_search_et);
        searchEdit.setHint(R.string.search_scenic_hint);
        cancelText = (TextView)findView(R.id.home_top_right_tv);
        cancelText.setVisibility(View.VISIBLE);
        historyFlow 	= (TagFlowLayout)findView(R.id.searchcity_history);
        hotTagFlow 		= (TagFlowLayout)findView(R.id.searchcity_hot);
        cancelButton    = (ImageView)findView(R.id.top_et_cancel);
        historyPanel    = (LinearLayout)findView(R.id.seachcity_history);
        hotPanel		= (LinearLayout)findView(R.id.searchcity_hot_panel);
        clearHistoryButton = (ImageView)findView(R.id.searchcity_history_del);
        noResultPic = (CheckedTextView)findView(R.id.noresult_pic);
        noResultTitle = (TextView)findView(R.id.noresult_tv_title);
        resultList = (ExpandableListView)findView(R.id.searchresult_expandable);
        tagPanel = (LinearLayout)findView(R.id.seachcity_tag);
        noNetView = (NormalEmptyView) findView(R.id.searchresult_nonet);
        noResultView = findView(R.id.searchresult_noresult);
        Drawable drawable = getResources().getDrawable(R.drawable.img_nosearch);
        noResultPic.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        noResultPic.setText("");
        noResultTitle.setText("小驴发动了所有驴亲戚\n没找到任何蛛丝马迹～");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the edit box and, after an 800 ms delay on a Timer thread, toggles the soft
     * keyboard. It then creates the lists, starts the hot-search request and shows history. The
     * adapter is built over groups and childrenByGroup, which searchTarget later clears and
     * refills in place, so these same instances must be kept. groups is still empty when the
     * expand loop runs here.
     */
    @Override
    protected void initData() {
        inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        new Timer().schedule(new TimerTask(){
            @Override
            public void run() {
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 800);

        // These lists must exist before loadHotSearch, because its callback appends to keywords
        // and may call loadHistory, which fills historyKeywords.
        historyKeywords = new ArrayList<String>();
        keywords = new ArrayList<String>();
        hotItems = new ArrayList<HotSearchItem>();
        loadHotSearch();
        loadHistory();	//显示历史搜索记录
        groups = new ArrayList<SearchGroup>();
        childrenByGroup = new HashMap<String,List<Object>>();
        resultAdapter = new SearchResultAdapter(this, groups, childrenByGroup);
        resultList.setAdapter(resultAdapter);
        for (int i = 0; i < resultAdapter.getGroupCount(); i++) {
            resultList.expandGroup(i);
        }
    }

    /**
     * Rebuilds historyKeywords from the stored records in the order DownloadDao returns them, and
     * shows the history panel only when at least one keyword exists. It is called from initData
     * and again from the hot-search callback, so it clears the list first to avoid duplicates.
     */
    final void loadHistory() {
        List<CitySearchRecord> list = DownloadDao.queryAllCitySearch();
        historyKeywords.clear();
        if (list != null && list.size() > 0) {
            for(CitySearchRecord item: list)
            {
                historyKeywords.add(item.getKeywords());
            }
        }

        if (historyKeywords.size() > 0) {
            historyPanel.setVisibility(View.VISIBLE);
            showHistory(historyKeywords);
        } else {
            historyPanel.setVisibility(View.GONE);
        }

    }

    /**
     * Binds each keyword to a tag inflated from searchcity_history_tv. A tap hides the tag and
     * puts its text in the edit box. It then returns the text to the caller under the extra "spot"
     * with RESULT_SEARCH_CITY, stores it in history again and finishes. A position past the end of
     * list is consumed without any action.
     */
    private void showHistory(final List<String> list) {
        historyFlow.setAdapter(new TagAdapter<String>(list)
        {
            @Override
            public View getView(int position, String content) {
                TextView tv1 = null;
                tv1=(TextView) LayoutInflater.from(SearchCityActivity.this).inflate(R.layout.searchcity_history_tv,
                        historyFlow, false);
                tv1.setText(content);
                return tv1;
            }

        });

        historyFlow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            public boolean onTagClick(View view, int position) {
                if(list == null || list.size() <= position){
                    return true;
                }
                view.setVisibility(View.GONE);

                searchEdit.setText(list.get(position));
                TextView label = (TextView) view;

                Intent intent = new Intent();
                intent.putExtra("spot", label.getText().toString());
                setResult(Constants.RESULT_SEARCH_CITY, intent);
                DownloadDao.insertCitySearch(label.getText().toString());
                SearchCityActivity.this.finish();

                return true;
            }
        });
    }

    /**
     * Shows the hot names as tags. A tap uses the position to index hotItems rather than list,
     * which matches because keywords is built from hotItems in order. The chosen item replaces the
     * contents of the shared Constants.hotDestTargets and sets Constants.destFromHome. The
     * activity then finishes with RESULT_OK and its own launch intent.
     */
    final void showHotTags(final List<String> list) {
        hotTagFlow.setAdapter(new TagAdapter<String>(list)
        {
            @Override
            public View getView(int position, String content) {
                TextView tv1 = null;
                tv1=(TextView) LayoutInflater.from(SearchCityActivity.this).inflate(R.layout.searchcity_history_tv,
                        hotTagFlow, false);
                tv1.setText(content);
                return tv1;
            }

        });

        hotTagFlow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            public boolean onTagClick(View view, int position) {
                if(hotItems == null || hotItems.size() <= position){
                    return true;
                }
                view.setVisibility(View.GONE);

                HotSearchItem item = hotItems.get(position);
                searchEdit.setText(item.getName());
                Constants.hotDestTargets.clear();
                Constants.hotDestTargets.add(item);
                Constants.destFromHome = true;
                setResult(Activity.RESULT_OK, SearchCityActivity.this.getIntent());
                SearchCityActivity.this.finish();
                return true;
            }
        });

    }

    @Override
    protected void initListeners() {
        cancelText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);
        // Only the search key triggers a search, and blank trimmed text is consumed without a
        // request. The search itself runs through handler rather than directly.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if(i == EditorInfo.IME_ACTION_SEARCH){ //判断是否是搜索键
                    keyword = searchEdit.getText().toString().trim();
                    if (keyword.isEmpty()) {
                        return true;
                    }

                    handler.sendEmptyMessage(Constants.HANDLER_MSG_SUCCESS);

                    return  true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable arg0) {
            }
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }
            // Blank text shows history and hides the tag panel; any other text does the opposite.
            // A change that starts at index 0 empties the field and hides the clear icon, unless
            // the hot tag layout is visible. Later positions show the clear icon and the tag
            // panel. For example, typing the first character reports start 0 and the second
            // reports start 1.
            public void onTextChanged(CharSequence cs, int start, int before,
                                      int count) {
                String s = cs.toString().trim();
                if(s.isEmpty()){
                    historyPanel.setVisibility(View.VISIBLE);
                    tagPanel.setVisibility(View.GONE);
                } else {
                    historyPanel.setVisibility(View.GONE);
                    tagPanel.setVisibility(View.VISIBLE);
                }
                if (start < 1) {
                    if (hotTagFlow == null || hotTagFlow.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    searchEdit.setText("");
                    cancelButton.setVisibility(View.GONE);
                    return;
                }

                cancelButton.setVisibility(View.VISIBLE);
                tagPanel.setVisibility(View.VISIBLE);
            }
        });

        // Returning true consumes the click, so nothing toggles when there are no groups or the
        // tapped group has no children. Groups with children expand and collapse as usual.
        resultList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return (groups.size() == 0 || groups.get(groupPosition).getChildCount() < 1);
            }
        });

        // Retry repeats the last keyword with the same city choice as handler, without reporting
        // the search again or rewriting history before the response.
        noNetView.setOnClickRefreshListener(new NormalEmptyView.OnClickRefreshListener() {
            @Override
            public void onClickRefresh() {
                if (Constants.currentCityName != null && !Constants.currentCityName.isEmpty()) {
                    searchTarget(null, keyword);
                } else
                {
                    searchTarget(Constants.cityId, keyword);
                }
            }
        });
    }

    @Override
    protected int showLayoutView() {
        return R.layout.activity_search;
    }


    /**
     * Requests up to limit hot items for cityId. A null response, a null body or RESULT_FAILED
     * hides the hot panel and reloads history. An empty list reloads history and hides the
     * no-network view. Otherwise the names are appended to keywords and shown as tags.
     */
    private void loadHotSearch() {
        AreaApi.queryHotSearch(cityId, limit, new CallBack<List<HotSearchItem>>() {
            @Override
            public void onDataSuccess(ResponseData<List<HotSearchItem>> arg0) {
                if (arg0 == null || arg0.getResultDesc() == null || arg0.getResultCode().equals(Constants.RESULT_FAILED)) {
                    hotPanel.setVisibility(View.GONE);
                    loadHistory();
                } else {
                    hotItems = arg0.getResultDesc();
                    if(hotItems == null || hotItems.size() < 1) {
                        loadHistory();
                        noNetView.setVisibility(View.GONE);
                    }else{
                        hotPanel.setVisibility(View.VISIBLE);
                        for (HotSearchItem item : hotItems) {
                            keywords.add(item.getName());
                        }
                        showHotTags(keywords);
                    }
                }
            }

        });
    }

    /**
     * Shows a cancelable loading dialog whose cancel aborts searchRequest, then asks AreaApi for
     * matching targets, cities and countries. A null response shows the no-network view. A null
     * body returns and leaves the views as they are. A result with all three lists null shows only
     * the no-result view.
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
                    if (arg0 == null) {
                        noNetView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                AreaResult result = (AreaResult)arg0.getResultDesc();

                // A result whose lists are present but all empty passes this check and ends with
                // zero groups and a visible, empty result list.
                if(result == null || (result.getCountries() == null
                        && result.getCitys() == null && result.getTargets() == null)){
                    tagPanel.setVisibility(View.GONE);
                    historyPanel.setVisibility(View.GONE);
                    resultList.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    return;
                }

                List<Object> children = null;
                groups.clear();
                childrenByGroup.clear();

                // Groups are added in the fixed order 景点, 目的地, 国家, and each name is also its key
                // in childrenByGroup. For example, 2 targets and 1 city give groups [景点 with
                // childCount 2, 目的地 with childCount 1] and a map with those two keys.
                if(result.getTargets() != null && !result.getTargets().isEmpty()){
                    children = new ArrayList<Object>();
                    children.addAll(result.getTargets());
                    SearchGroup g = new SearchGroup();
                    g.setGroupName("景点");
                    g.setStatus(0);
                    g.setChildCount(result.getTargets().size());
                    groups.add(g);
                    childrenByGroup.put("景点", children);
                }

                if(result.getCitys() != null && !result.getCitys().isEmpty()){
                    children = new ArrayList<Object>();
                    children.addAll(result.getCitys());
                    SearchGroup g = new SearchGroup();
                    g.setGroupName("目的地");
                    g.setStatus(0);
                    g.setChildCount(result.getCitys().size());
                    groups.add(g);
                    childrenByGroup.put("目的地", children);
                }

                if(result.getCountries() != null && !result.getCountries().isEmpty()){
                    children = new ArrayList<>();
                    children.addAll(result.getCountries());
                    SearchGroup g = new SearchGroup();
                    g.setGroupName("国家");
                    g.setStatus(0);
                    g.setChildCount(result.getCountries().size());
                    groups.add(g);
                    childrenByGroup.put("国家", children);
                }

                // The adapter is refreshed first, then every group is expanded so all children
                // show at once.
                resultAdapter.notifyDataSetChanged();
                for (int i = 0; i < resultAdapter.getGroupCount(); i++) {
                    resultList.expandGroup(i);
                }
                // Uses the activity field rather than the parameter; both hold the same text when
                // called from handler or the retry listener.
                DownloadDao.insertCitySearch(SearchCityActivity.this.keyword);
                noNetView.setVisibility(View.GONE);
                noResultView.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                tagPanel.setVisibility(View.GONE);
                historyPanel.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Sends a hot-search report and ignores the response. handler calls it with this class's
     * cityId, type HOME_SEARCH_CITY_REPORT and a null uid.
     */
    final void reportHotSearch(Long cityId, Short type, Long uid){
        AreaApi.reportHotSearch(cityId, type, uid, new CallBack() {

            @Override
            public void onDataSuccess(ResponseData arg0) {

            }

        });
    }
}
