/*
 * Shows one message handed over by the starting intent. setUpView binds the header and detail
 * views, and fillData writes the fixed title and copies the message's title, time, source and
 * brief into those views. It also picks an icon from the message type, and setListener makes the
 * back arrow close the screen.
 */
package com.melritix.Activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.melritix.view.RoundImageView;
import com.melritix.entity.Message;
import com.umeng.analytics.MobclickAgent;

/**
 * 消息详情界面
 */
public class MessageDetail extends BaseActivity {

	private RoundImageView imageView;
	private ImageView iv_back;
	private TextView tv_title,tv_titleName,tv_content,tv_sendTime,tv_person;
	
	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void setUpView() {
		iv_back = (ImageView) getViewById(R.id.iv_back);
		tv_title = (TextView) getViewById(R.id.tv_titletext);
		imageView = (RoundImageView)getViewById(R.id.pushmessage_detail_photo);
		tv_titleName = (TextView)getViewById(R.id.pushmessage_detail_title);
		tv_content = (TextView)getViewById(R.id.pushmessage_detail_content);
		tv_sendTime = (TextView)getViewById(R.id.pushmessage_detail_time);
		tv_person = (TextView)getViewById(R.id.pushmessage_detail_person);
	}

	@Override
	protected void fillData() {
		MobclickAgent.onEvent(this, "MessageDetail");
		tv_title.setText("消息详情");
		// The message comes from the intent extra "Message", which PushMessageActivity fills with
		// the tapped row; without that extra the message is null and every detail view keeps its
		// layout text.
		Message message = (Message) getIntent().getSerializableExtra("Message");
		if (message != null) {
			String title = message.getTitle();
			// Each field is set only when non-null, so a missing field leaves the view's layout
			// text in place rather than replacing it.
			if(title != null)
				tv_titleName.setText(title);
			
			String time = message.getTime();
			if(time != null)
				tv_sendTime.setText(time);
			
			int type = message.getType();
			// Types 1 to 3 each get their own icon; type 4 and every other value, 0 included,
			// share icon_other2.
			switch (type) {
			case 1:
				imageView.setImageResource(R.drawable.icon_urgency);
				break;
			case 2:
				imageView.setImageResource(R.drawable.icon_bussness);
				break;
			case 3:
				imageView.setImageResource(R.drawable.icon_weather);
				break;
			case 4:
				imageView.setImageResource(R.drawable.icon_other2);
				break;
			default:
				imageView.setImageResource(R.drawable.icon_other2);
				break;
			}

			String person = message.getSource();
			if(person != null)
				tv_person.setText(person);
			
			String content = message.getBrief();
			if(content != null)
				tv_content.setText(content);
		}
		
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
	}

	@Override
	protected int showLayoutView() {
		return R.layout.activity_message_detail;
	}

}
