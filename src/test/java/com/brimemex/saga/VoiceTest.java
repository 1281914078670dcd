/*
 * Records, encodes, cancels and plays voice clips through MainActivity using Robolectric's audio
 * record, codec and media player shadows. microphone and amrWbEncoder set up those shadows, record
 * starts a clip and waits until its PCM file holds the whole tone, and each test then reads the
 * engine's lines from Device.log().
 */
package com.brimemex.saga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechError;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	/** The phone's microphone hears a tone of that many bytes (16 kHz, 16-bit), then silence. */
	private static void microphone(int bytes) {
		// A one-element array lets the anonymous source count down the bytes still to give; once
		// it hits 0 each read returns 0, the silence.
		int[] left = { bytes };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
				int n = Math.min(size, left[0]);
				for (int i = 0; i < n; i++) {
					// Low (even) bytes are 0 and high (odd) bytes switch between 0 and 64 every 40
					// bytes of the buffer, so the loudest sample is 64 << 8 = 16384.
					buf[offset + i] = (byte) (i % 2 == 1 ? (i / 40 % 2) * 64 : 0);
				}
				left[0] -= n;
				return n;
			}
		});
	}

	/** The phone's AMR-WB encoder: one 61-byte frame for each 640 bytes (20 ms) of PCM. */
	private static void amrWbEncoder() {
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AMR_WB, new ShadowMediaCodec.CodecConfig(640, 61, (in, out) -> {
			if (in.hasRemaining()) {
				// Each input buffer with data yields one 61-byte frame, 0x44 then 60 zeros, and
				// the whole input is marked consumed.
				out.put((byte) 0x44);
				out.put(new byte[60]);
			}
			in.position(in.limit());
		}));
	}

	private static File record(MainActivity main, String id, int bytes) throws Exception {
		microphone(bytes);
		MainActivity.createVoice(id);
		File pcm = new File(main.getAudioPCMPath());
		assertTrue(Device.until(() -> pcm.length() >= bytes));
		return pcm;
	}

	@Test
	public void aRecordingOverASecondReachesTheEngineAsAnAmrWbFile() throws Exception {
		MainActivity main = Device.launch();
		amrWbEncoder();
		// 48000 bytes at 32000 bytes a second is 1.5 s.
		record(main, "v1", 48000);
		MainActivity.finishVoice();

		assertTrue(Device.until(() -> Device.log().contains("engine: inputVoice v1 \n")));
		// The recognizer scales the peak 16384 by 30 / 32768, giving 15.
		assertTrue(Device.log().contains("engine: inputVoiceVolumeChanged 15\n"));
		byte[] amr = Files.readAllBytes(new File(main.getAmrAudioPath("v1")).toPath());
		assertEquals("#!AMR-WB\n", new String(amr, 0, 9, "US-ASCII"));
		// 48000 / 640 = 75 frames of 61 bytes, 4575, plus the 9-byte header makes 4584.
		assertEquals(9 + 48000 / 640 * 61, amr.length);
	}

	@Test
	public void aShortRecordingIsReportedAndACancelledOneIsNot() throws Exception {
		MainActivity main = Device.launch();
		// 16000 bytes is half a second, which the engine gets as result 1.
		record(main, "v2", 16000);
		MainActivity.finishVoice();
		assertTrue(Device.until(() -> Device.log().contains("engine: inputVoiceResult 1\n")));

		record(main, "v3", 48000);
		// cancel stops the recognizer without posting its end or result, so v3 never reaches the
		// engine.
		MainActivity.cancelVoice();
		Device.run(300);
		assertFalse(Device.log().contains("engine: inputVoice v3"));
		assertEquals(1, Device.log().split("inputVoiceResult").length - 1);
	}

	@Test
	public void recognizerErrorsReachTheEngine() throws Exception {
		MainActivity main = Device.launch();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
				// A negative read makes the recognizer close its file and report ERROR_RECORDER,
				// which the engine receives as result 2.
				return -3;
			}
		});
		MainActivity.createVoice("v4");
		assertTrue(Device.until(() -> Device.log().contains("engine: inputVoiceResult 2\n")));

		RecognizerListener listener = (RecognizerListener) Device.get(MainActivity.class, "mRecognizerListener", main);
		// Another error code, given straight to the app's listener, arrives as result 3.
		listener.onError(new SpeechError(10118));
		assertTrue(Device.log().contains("engine: inputVoiceResult 3\n"));
	}

	@Test
	public void playVoicePlaysThatClipToItsEnd() throws Exception {
		MainActivity main = Device.launch();
		File clip = new File(main.getAmrAudioPath("v5"));
		clip.getParentFile().mkdirs();
		// An empty file is enough; the shadow player takes its 200 ms duration from the media info
		// registered for that path.
		new FileOutputStream(clip).close();
		DataSource source = DataSource.toDataSource(clip.getPath());
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(200, 0));
		ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);

		MainActivity.playVoice("v5");
		assertTrue(Device.until(() -> played[0] != null && played[0].isReallyPlaying()));
		assertEquals(source, played[0].getDataSource());
		assertTrue(Device.until(() -> {
			try {
				// The field must clear once the clip has played, and the player must have stopped
				// by then.
				return Device.get(MainActivity.class, "mThreadPlayAudio", main) == null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}));
		assertFalse(played[0].isReallyPlaying());
	}
}
