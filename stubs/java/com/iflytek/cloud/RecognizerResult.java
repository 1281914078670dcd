/*
 * Stand-in for the cloud speech recognizer SDK (com.iflytek.cloud), which cannot be had and which
 * no served package replaces: own code, only the members the app calls. See README.md.
 */
package com.iflytek.cloud;

/** One piece of the recognized text, as JSON: {"sn": n, "ls": last, "ws": [{"cw": [{"w": word}]}]}. */
public class RecognizerResult {
	private String mJson;

	public RecognizerResult(String json) {
		mJson = json;
	}

	public String getResultString() {
		return mJson;
	}
}
