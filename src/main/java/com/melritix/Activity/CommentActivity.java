/*
 * Lists and posts comments on one item, identified by the jqid and itemType extras. fillData
 * builds the expandable adapter, which is also handed the input box, the list and the star row,
 * then shows five lit stars and loads the comments. Sending posts either a rated comment or a
 * reply, chosen by whether the input box carries a tag. After a successful post the reply state is
 * reset and the list is fetched again. The star field is the shared rating that lightStars updates
 * and addComment reads.
 */
package com.melritix.Activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melritix.Adapter.CommentExpandListViewAdapter;
import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.melritix.Utils.LoginOrNo;
import com.melritix.Utils.URLUtil;
import com.melritix.entity.CommentInfo;
import com.melritix.util.PrefsUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alnemex.jarpkg.PhoneUniqueFlag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 评论：jqid（被评论的景区、游记或脱口秀的id）、itemType（scenicSpot|travelNote|iTalk）、title（标题）
 */
public class CommentActivity extends BaseActivity {
	private ImageView iv_back;
	private TextView tv_title, tv_send, tv_star;
	private EditText et_content;
	private ExpandableListView expandable;
	private LinearLayout starLayout;
	private ImageView[] stars;
	private List<CommentInfo> commentList = new ArrayList<CommentInfo>();
	private CommentExpandListViewAdapter adapter;
	/**
	 * Read from the jqid extra and sent to the server as itemId in both requests.
	 */
	private String itemId;
	private String itemType;
	/**
	 * Current rating, 1 to 5; it defaults to 5 and changes only through lightStars.
	 */
	private int star = 5;

	@Override
	protected int showLayoutView() {
		return R.layout.acticity_comment;
	}

	@Override
	protected void setUpView() {
		iv_back = (ImageView) getViewById(R.id.iv_back);
		tv_title = (TextView) getViewById(R.id.tv_titletext);
		tv_send = (TextView) getViewById(R.id.comment_send);
		et_content = (EditText) getViewById(R.id.comment_content);
		expandable = (ExpandableListView) getViewById(R.id.comment_expandablelistview);
		starLayout = (LinearLayout) getViewById(R.id.comment_star);
		tv_star = (TextView) getViewById(R.id.star_tv);
		stars = new ImageView[] { (ImageView) getViewById(R.id.star1), (ImageView) getViewById(R.id.star2),
				(ImageView) getViewById(R.id.star3), (ImageView) getViewById(R.id.star4),
				(ImageView) getViewById(R.id.star5) };
	}

	@Override
	protected void fillData() {
		itemId = getIntent().getStringExtra("jqid");
		itemType = getIntent().getStringExtra("itemType");
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			tv_title.setText(title);
		}
		// A null group indicator removes the default expand arrow from group rows.
		expandable.setGroupIndicator(null);
		adapter = new CommentExpandListViewAdapter(this, commentList, et_content, expandable, starLayout);
		expandable.setAdapter(adapter);
		lightStars(star);
		getComments();
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		for (ImageView s : stars) {
			s.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.comment_send:
			addComment();
			break;
		default:
			// Any other clicked view is matched against the star views; clicking the third star
			// (index 2) lights three.
			for (int i = 0; i < stars.length; i++) {
				if (v == stars[i]) {
					lightStars(i + 1);
				}
			}
			break;
		}
	}

	private void lightStars(int count) {
		star = count;
		for (int i = 0; i < stars.length; i++) {
			// Stars before count get the yellow image and the rest gray; a count of 3 gives
			// yellow, yellow, yellow, gray, gray.
			stars[i].setImageResource(i < count ? R.drawable.btn_star_yellow : R.drawable.btn_star_gray);
		}
		tv_star.setText(count + "星");
	}

	/*
	 * 获取评论列表
	 */
	private void getComments() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("itemType", itemType);
		params.addQueryStringParameter("itemId", itemId);
		// The PhoneUniqueFlag device id is sent with both requests in this activity.
		params.addQueryStringParameter("mac", PhoneUniqueFlag.getId(this));
		new HttpUtils().send(HttpRequest.HttpMethod.GET, URLUtil.LVJINGGETCOMMENT, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						Toast.makeText(CommentActivity.this, "评论加载失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							// Only status "ok" counts. The list sits under msg.commentList, while
							// on failure msg holds the text that is shown.
							if ("ok".equals(object.optString("status"))) {
								List<CommentInfo> list = new Gson().fromJson(
										object.getJSONObject("msg").getJSONArray("commentList").toString(),
										new TypeToken<List<CommentInfo>>() {
										}.getType());
								// The shown list is replaced, not appended to, so reloading after
								// a post does not duplicate comments.
								commentList.clear();
								commentList.addAll(list);
								adapter.notifyDataSetChanged();
								// Each comment is a group, and expanding all of them keeps child
								// rows visible without a tap.
								for (int i = 0; i < commentList.size(); i++) {
									expandable.expandGroup(i);
								}
								if (commentList.isEmpty()) {
									Toast.makeText(CommentActivity.this, "暂无评论，快来抢沙发吧", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(CommentActivity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(CommentActivity.this, "评论加载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/*
	 * 发表评论；输入框的tag是被回复的评论id
	 */
	private void addComment() {
		// Login is checked before the content, so a logged-out user gets the login hint even when
		// the box is empty.
		if (!LoginOrNo.isLogin()) {
			Toast.makeText(this, "请登录后再评论", Toast.LENGTH_SHORT).show();
			return;
		}
		String content = et_content.getText().toString().trim();
		if (content.length() == 0) {
			Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Send stays disabled until either callback runs, so repeated taps cannot post the same
		// comment twice.
		tv_send.setEnabled(false);
		// A non-null tag means a reply to that comment id; null means a new top-level comment.
		final Object replyId = et_content.getTag();
		RequestParams params = new RequestParams();
		params.addBodyParameter("itemType", itemType);
		params.addBodyParameter("itemId", itemId);
		params.addBodyParameter("content", content);
		// Replies carry no rating: star is empty and commentId is the tag. A top-level comment
		// sends a rating such as "4" and an empty commentId.
		params.addBodyParameter("star", replyId == null ? star + "" : "");
		params.addBodyParameter("commentId", replyId == null ? "" : replyId.toString());
		params.addBodyParameter("userId", PrefsUtil.getString("id", ""));
		params.addBodyParameter("token", PrefsUtil.getString("token", ""));
		params.addBodyParameter("mac", PhoneUniqueFlag.getId(this));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, URLUtil.LVJINGADDCOMMENT, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						tv_send.setEnabled(true);
						Toast.makeText(CommentActivity.this, "评论失败，请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						tv_send.setEnabled(true);
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							if ("ok".equals(object.optString("status"))) {
								Toast.makeText(CommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
								et_content.setText("");
								// Clearing the tag, restoring the hint and showing the star row
								// return the box to top-level mode for the next post.
								et_content.setTag(null);
								et_content.setHint(R.string.comment_hint);
								starLayout.setVisibility(View.VISIBLE);
								// Reloads so the new comment appears from the server's list.
								getComments();
							} else {
								Toast.makeText(CommentActivity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(CommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
