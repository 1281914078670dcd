/*
 * Stand-in for the cloud speech recognizer SDK (com.iflytek.cloud), which cannot be had and which
 * no served package replaces: own code, only the members the app calls. See README.md.
 */
package com.iflytek.cloud;

public class SpeechError {
	private int mCode;

	public SpeechError(int code) {
		mCode = code;
	}

	public int getErrorCode() {
		return mCode;
	}
}
