/*
 * Stand-in for the Easemob chat SDK's com.easemob.chat.MessageBody (not served by any registry),
 * written from the app's calls alone: what a message carries.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
