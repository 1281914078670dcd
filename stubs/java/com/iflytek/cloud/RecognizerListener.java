/*
 * Stand-in for the cloud speech recognizer SDK (com.iflytek.cloud), which cannot be had and which
 * no served package replaces: own code, only the members the app calls. See README.md.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
	void onBeginOfSpeech();

	void onEndOfSpeech();

	void onResult(RecognizerResult results, boolean isLast);

	void onVolumeChanged(int volume, byte[] data);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);

	void onError(SpeechError error);
}
