/*
 * Stand-in for the Easemob chat SDK's com.easemob.EMCallBack (not served by any registry), written
 * from the app's calls alone.
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
