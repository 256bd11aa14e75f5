/*
 * Has no database key. messageBody means text or a voice file path depending on type, and
 * voicelength has a getter but no setter, so its value is never set through this class.
 */
package com.melritix.entity;

/**
 * 聊天消息
 */
public class ChatMessage {

	private String type;// TXT：文字，其他：语音
	private String messageBody;// 文字内容或语音文件路径
	private String voicelength;// 语音时长
	private String dateTime;

	public String getType() {
		return type;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public String getVoicelength() {
		return voicelength;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

}
