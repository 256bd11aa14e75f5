/*
 * Collects feedback text and an optional email and sends them in one GET request built by
 * URLUtil.commitSuggestionByGet, together with the phone stored in PrefsUtil. The right-hand text
 * in the top bar acts as the submit button. onClick validates the input before commit runs the
 * request, and a success closes the screen.
 */
package com.melritix.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.Utils.URLUtil;
import com.melritix.base.BaseActivity;
import com.melritix.util.NetworkUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.json.JSONObject;

/**
 * 意见反馈（登录用户）：内容和邮箱，连同登录的手机号按URLUtil.commitSuggestionByGet提交
 */
public class FeedbackActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleView;
	TextView submitButton;	//提交
	private EditText contentEdit;	//反馈内容
	private EditText emailEdit;	//邮箱（选填）

	@Override
	protected int showLayoutView() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void initView() {
		backButton = (ImageView) findView(R.id.home_top_back);
		titleView = (TextView) findView(R.id.home_top_title);
		submitButton = (TextView) findView(R.id.home_top_right_tv);
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		submitButton.setVisibility(View.VISIBLE);
		titleView.setText("意见反馈");
		submitButton.setText("提交");
		contentEdit = (EditText) findView(R.id.feedback_content);
		emailEdit = (EditText) findView(R.id.feedback_email);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		isShowMessageView(false);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_top_back:
			finish();
			break;
		case R.id.home_top_right_tv:
			String content = contentEdit.getEditableText().toString().trim();
			// Checks run in order, empty text first and then network state, so neither case sends
			// a request.
			if (content.isEmpty()) {
				ToastUtil.customToast(this, "请输入反馈内容");
				return;
			} else if (!NetworkUtil.isOpenNetwork(this)) {
				ToastUtil.customToast(this, "网络异常，请稍后重试");
				return;
			}
			// The email is trimmed and may be empty; it is passed on as it is.
			commit(content, emailEdit.getEditableText().toString().trim());
			break;
		}
	}

	/**
	 * 提交反馈（不属于某个景区，编号为0），code为1表示提交成功
	 */
	private void commit(String content, String email) {
		// Blocks repeat submissions while the request is in flight; both callbacks make it
		// clickable again.
		submitButton.setClickable(false);
		// The phone falls back to an empty string when none is stored.
		String url = URLUtil.commitSuggestionByGet(this, "0", content, PrefsUtil.getString("phone", ""), email);
		new HttpUtils().send(HttpMethod.GET, url, null, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				submitButton.setClickable(true);
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// Only code "1" is success; any other code shows msg and keeps the screen open
					// for another try.
					if ("1".equals(object.optString("code"))) {
						ToastUtil.customToast(FeedbackActivity.this, "感谢您的反馈");
						finish();
					} else {
						ToastUtil.customToast(FeedbackActivity.this, object.optString("msg"));
					}
				} catch (Exception e) {
					// A body that is not JSON ends up here.
					e.printStackTrace();
					ToastUtil.customToast(FeedbackActivity.this, "提交失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				submitButton.setClickable(true);
				ToastUtil.customToast(FeedbackActivity.this, "网络异常，请稍后重试");
			}
		});
	}
}
