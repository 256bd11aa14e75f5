/*
 * Stand-in for the Easemob chat SDK's com.easemob.chat.EMMessage (not served by any registry),
 * written from the app's calls alone: a text message sent to a group. Its sender and time are set
 * when EMChatManager sends it.
 */
package com.easemob.chat;

public class EMMessage {

	/**
	 * This stub has only TXT, whereas Easemob's message type also has image, voice, file and other
	 * kinds.
	 */
	public enum Type {
		TXT
	}

	public enum ChatType {
		GroupChat
	}

	private final Type type;
	private MessageBody body;
	String from;
	private String to;
	long msgTime;

	private EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type);
	}

	public Type getType() {
		return type;
	}

	/** Only group chat is carried here; the type is not kept. */
	public void setChatType(ChatType chatType) {
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	/** the group (or user) the message goes to */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public String getFrom() {
		return from;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
