/*
 * Stand-in for the cloud speech recognizer SDK (com.iflytek.cloud), which cannot be had and which
 * no served package replaces: own code, only the members the app calls. See README.md.
 */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
