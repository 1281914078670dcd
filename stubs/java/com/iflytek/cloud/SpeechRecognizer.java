/*
 * Stand-in for the cloud speech recognizer SDK (com.iflytek.cloud), which cannot be had and which
 * no served package replaces: own code, only the members the app calls. It records the microphone
 * (16 kHz, mono, 16-bit PCM) into the file set as "asr_audio_path", reports the volume, and
 * recognizes no words: its one result on stopListening is empty. Listeners are called on the main
 * thread. See README.md.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
	/** The error code of a recorder that fails. */
	public static final int ERROR_RECORDER = 1;

	private Map<String, String> mParams = new HashMap<String, String>();
	private Handler mMain = new Handler(Looper.getMainLooper());
	private volatile boolean mListening;
	private volatile boolean mCancelled;

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		listener.onInit(0);
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		mParams.put(key, value);
		return true;
	}

	public int startListening(final RecognizerListener listener) {
		final String path = mParams.get("asr_audio_path");
		mListening = true;
		mCancelled = false;
		new Thread() {
			public void run() {
				AudioRecord record = null;
				try {
					int size = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
					record = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT, size);
					File file = new File(path);
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					record.startRecording();
					mMain.post(new Runnable() {
						public void run() {
							listener.onBeginOfSpeech();
						}
					});
					byte[] buf = new byte[size];
					while (mListening) {
						int n = record.read(buf, 0, buf.length);
						if (n < 0) {
							out.close();
							throw new IOException("AudioRecord.read " + n);
						}
						if (n > 0) {
							out.write(buf, 0, n);
							final byte[] data = new byte[n];
							System.arraycopy(buf, 0, data, 0, n);
							mMain.post(new Runnable() {
								public void run() {
									listener.onVolumeChanged(volume(data), data);
								}
							});
						}
					}
					record.stop();
					out.close();
					if (!mCancelled) {
						mMain.post(new Runnable() {
							public void run() {
								listener.onEndOfSpeech();
								listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"ws\":[]}"), true);
							}
						});
					}
				} catch (Exception e) {
					mMain.post(new Runnable() {
						public void run() {
							listener.onError(new SpeechError(ERROR_RECORDER));
						}
					});
				} finally {
					if (record != null) {
						record.release();
					}
				}
			}
		}.start();
		return 0;
	}

	public void stopListening() {
		mListening = false;
	}

	public void cancel() {
		mCancelled = true;
		mListening = false;
	}

	/** 0 to 30, from the loudest sample of the piece. */
	private static int volume(byte[] pcm) {
		int peak = 0;
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
		}
		return peak * 30 / 32768;
	}
}
