/*
 * Reads the whole PCM file into memory and rejects recordings under one second. Otherwise it
 * encodes the bytes with a MediaCodec AMR-WB encoder into the file MainActivity names for the
 * audio id. The encode loop alternates between filling input buffers from the array and draining
 * encoded frames to the file until end of stream. Results go back as empty handler messages.
 */
package com.brimemex.saga;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Makes the recording (16 kHz, mono, 16-bit PCM) an AMR-WB file for its voice id, and tells the
 * handler: EVENT_AMR_OVER, EVENT_VOICE_SHORT under one second, EVENT_VOICE_ERROR on a failure.
 */
public class TransferThread extends Thread {
	/**
	 * 16 000 samples a second at 2 bytes each: 32 000 bytes is one second.
	 */
	private static final int BYTES_PER_SECOND = 16000 * 2;

	private String mPcmPath;
	private String mAudioId;
	private Handler mHandler;

	public TransferThread(String pcmPath, String audioId, Handler handler) {
		mPcmPath = pcmPath;
		mAudioId = audioId;
		mHandler = handler;
	}

	@Override
	public void run() {
		try {
			File pcmFile = new File(mPcmPath);
			byte[] pcm = new byte[(int) pcmFile.length()];
			FileInputStream in = new FileInputStream(pcmFile);
			// read can return fewer bytes than asked, so n advances until the array is full.
			for (int n = 0; n < pcm.length; ) {
				n += in.read(pcm, n, pcm.length - n);
			}
			in.close();
			// A 20 000-byte file, 0.625 s, yields EVENT_VOICE_SHORT and no AMR file.
			if (pcm.length < BYTES_PER_SECOND) {
				mHandler.sendEmptyMessage(MainActivity.EVENT_VOICE_SHORT);
				return;
			}
			encode(pcm, MainActivity.mActivity.getAmrAudioPath(mAudioId));
			mHandler.sendEmptyMessage(MainActivity.EVENT_AMR_OVER);
		} catch (Exception e) {
			Log.e("Saga", "TransferThread: " + e);
			mHandler.sendEmptyMessage(MainActivity.EVENT_VOICE_ERROR);
		}
	}

	private void encode(byte[] pcm, String amrPath) throws Exception {
		MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_WB, 16000, 1);
		format.setInteger(MediaFormat.KEY_BIT_RATE, 23850);
		MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_WB);
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();
		OutputStream out = new FileOutputStream(amrPath);
		out.write("#!AMR-WB\n".getBytes("US-ASCII"));
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int offset = 0;
		boolean inputDone = false;
		try {
			while (true) {
				if (!inputDone) {
					int inIndex = codec.dequeueInputBuffer(10000);
					if (inIndex >= 0) {
						ByteBuffer buffer = codec.getInputBuffer(inIndex);
						int size = Math.min(buffer.remaining(), pcm.length - offset);
						buffer.put(pcm, offset, size);
						offset += size;
						inputDone = offset >= pcm.length;
						// Timestamps are the microseconds of the bytes queued so far, e.g. 48 000
						// bytes gives 1 500 000; the final buffer is flagged end of stream.
						codec.queueInputBuffer(inIndex, 0, size, offset * 1000000L / BYTES_PER_SECOND,
								inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
					}
				}
				int outIndex = codec.dequeueOutputBuffer(info, 10000);
				if (outIndex >= 0) {
					ByteBuffer buffer = codec.getOutputBuffer(outIndex);
					byte[] frame = new byte[info.size];
					buffer.position(info.offset);
					buffer.get(frame);
					out.write(frame);
					codec.releaseOutputBuffer(outIndex, false);
					// The finally block closes the file and releases the codec on this exit or on
					// any exception.
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						break;
					}
				}
			}
		} finally {
			out.close();
			codec.stop();
			codec.release();
		}
	}
}
