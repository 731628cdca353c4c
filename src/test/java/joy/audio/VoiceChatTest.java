/*
 * Drives voice chat through JoyAudioLibJNIWrapper's static calls, as the native layer does, and
 * through JoyAudioLib with a notifier of its own. It checks the callback lines that Host.Output
 * captures. Robolectric's audio shadows stand in for the hardware: record() feeds LEAD zero bytes
 * then CLIP at real-time speed and blocks after the last byte until stop has been called,
 * silentMic gives endless silence, and ShadowAudioTrack listeners collect what playback writes.
 * setUp inits the library with the server's voice URLs and a version unique to the test, and
 * restore clears the audio source provider after each test. Upload and download use the role()
 * JSON and fresh nanoTime request ids.
 */
package joy.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.veltevio.BaseActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import standin.PlatformServer;
import testutil.Host;

/** Voice chat as the game's native layer drives it: JoyAudioLibJNIWrapper's static calls, results to game.c. */
@RunWith(RobolectricTestRunner.class)
public class VoiceChatTest {
	/** The recorder drops its first 1200 bytes (LEAD); CLIP is 8000 Hz 16-bit PCM, three 4000-byte reads. */
	private static final int LEAD = 1200;
	/**
	 * 12000 bytes is three 4000-byte reads, 750 ms of audio at 16000 bytes per second.
	 */
	private static final byte[] CLIP = new byte[12000];
	static {
		// Fills CLIP with i*7+1 cut to a byte: 1, 8, 15 and so on. The changing pattern makes a
		// shifted, doubled or lost read show up in the comparisons.
		for (int i = 0; i < CLIP.length; i++)
			CLIP[i] = (byte) (i * 7 + 1);
	}

	private BaseActivity game;
	private PlatformServer server;
	private String version;
	private Host.Output out;

	@Before
	public void launchAndInit() {
		game = Host.launchGame();
		server = Host.server();
		// A version unique to each test, so the wait below sees this test's init and not an
		// earlier one's.
		version = "1." + System.nanoTime();
		JoyAudioLibJNIWrapper.initFromNative(server.voiceUploadUrl(), server.voiceDownloadUrl(), version, "100001");
		// The settings appear in JoyAudioLib some time after the call returns, so the test waits
		// up to 10 s for this version.
		assertTrue(Host.idleUntil(() -> version.equals(JoyAudioLib.strGameVersion), 10000));
		out = new Host.Output();
	}

	@After
	public void restore() {
		Host.finishX5();
		out.close();
		// Removes the audio source provider that a test installed.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void initFromNativeSetsTheVoiceSettings() {
		assertEquals(server.voiceUploadUrl(), JoyAudioLib.strUploadUrl);
		assertEquals(server.voiceDownloadUrl(), JoyAudioLib.strDownloadUrl);
		assertEquals(version, JoyAudioLib.strGameVersion);
		assertEquals("100001", JoyAudioLib.strChannel);
	}

	@Test
	public void recordKeepsTheFedAudio() throws Exception {
		// The file must start with CLIP exactly, so the 1200 LEAD bytes were dropped. Every byte
		// after CLIP must be zero: the silence read between the end of the clip and the stop.
		byte[] file = Files.readAllBytes(record().toPath());
		assertArrayEquals(CLIP, Arrays.copyOf(file, CLIP.length));
		for (int i = CLIP.length; i < file.length; i++)
			assertEquals("silence after the clip", 0, file[i]);
	}

	@Test
	public void recorderErrorEndsTheRecording() {
		// Every read fails with ERROR_INVALID_OPERATION; startRecord still returns true, and the
		// failure arrives later as the status (true, error).
		ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
				return AudioRecord.ERROR_INVALID_OPERATION;
			}
		});
		assertTrue(JoyAudioLibJNIWrapper.startRecord(new File(game.getCacheDir(), "err.pcm").getPath()));
		assertTrue(out.await("game: nativeRecordStatusNotify(true, error)"));
	}

	/**
	 * The status callback of the first recording, when got holds one entry, starts a second
	 * recording and stays in the callback until the mic has been read twice more. The test lets
	 * more than five further reads pass, stops, and expects a stop status for each recording and
	 * data in second.pcm.
	 */
	@Test
	public void aRecordingStartedFromTheStatusCallbackRunsToItsOwnStop() {
		Notes notes = new Notes();
		AtomicInteger reads = silentMic();
		File second = new File(game.getCacheDir(), "second.pcm");
		notes.then = () -> {
			if (notes.got.size() == 1) {
				assertTrue(JoyAudioLib.initRecord(second.getPath()));
				JoyAudioLib.startRecord();
				int now = reads.get();
				// returns once the new recording reads, as a game's callback would return later on
				while (reads.get() < now + 2)
					sleepQuietly(5);
			}
		};
		recordWith(notes, reads);
		assertTrue(Host.idleUntil(() -> notes.got.size() == 1, 10000));
		int now = reads.get();
		// Waits at most 2 s for more than five further reads; the result is ignored.
		Host.idleUntil(() -> reads.get() > now + 5, 2000);
		JoyAudioLib.stopRecord();
		assertTrue(Host.idleUntil(() -> notes.got.size() == 2, 10000));
		assertEquals(Arrays.asList("record true, stop", "record true, stop"), notes.got);
		assertTrue(second.length() > 0);
	}

	/**
	 * A notifier that throws on its first call must lead to a second notification, false with the
	 * reason compared here.
	 */
	@Test
	public void aStatusCallbackThatThrowsIsReportedAsAFailedRecording() {
		Notes notes = new Notes();
		notes.then = () -> {
			if (notes.got.size() == 1)
				throw new IllegalStateException("the game's callback failed");
		};
		recordWith(notes, silentMic());
		assertTrue(Host.idleUntil(() -> notes.got.size() == 2, 10000));
		assertEquals(Arrays.asList("record true, stop", "record false, Record error"), notes.got);
	}

	@Test
	public void aTrackThatCannotBeMadeFailsThatPlayOnly() throws Exception {
		File f = record();
		// Reads the real minimum before the override, so it can be restored in finally.
		int minBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		ShadowAudioTrack.setMinBufferSize(AudioTrack.ERROR_BAD_VALUE);
		try {
			// startPlay still returns true; the failure to build the track arrives as the status
			// (false, error), and the next play of the same file reaches its end.
			assertTrue(JoyAudioLibJNIWrapper.startPlay(f.getPath()));
			assertTrue(out.await("game: nativePlayStatusNotify(false, error)"));
		} finally {
			ShadowAudioTrack.setMinBufferSize(minBufferSize);
		}
		assertTrue(JoyAudioLibJNIWrapper.startPlay(f.getPath()));
		assertTrue(out.await("game: nativePlayStatusNotify(true, end)"));
	}

	@Test
	public void badPathsAreRefused() {
		// The directories on this path do not exist; both startRecord and startPlay must return
		// false at once.
		File missing = new File(game.getCacheDir(), "no/such/dir/v.pcm");
		assertFalse(JoyAudioLibJNIWrapper.startRecord(missing.getPath()));
		assertFalse(JoyAudioLibJNIWrapper.startPlay(missing.getPath()));
	}

	@Test
	public void playRunsTheFileToItsEnd() throws Exception {
		File f = record();
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		// Collects every write to the track in order; the total must equal the whole file, clip
		// and trailing silence alike.
		ShadowAudioTrack.OnAudioDataWrittenListener track = (t, bytes, format) -> played.write(bytes, 0, bytes.length);
		ShadowAudioTrack.addAudioDataListener(track);
		try {
			assertTrue(JoyAudioLibJNIWrapper.startPlay(f.getPath()));
			assertTrue(out.await("game: nativePlayStatusNotify(true, end)"));
			assertArrayEquals(Files.readAllBytes(f.toPath()), played.toByteArray());
		} finally {
			ShadowAudioTrack.removeAudioDataListener(track);
		}
	}

	@Test
	public void stopDuringPlayEndsIt() throws Exception {
		File f = record();
		CountDownLatch started = new CountDownLatch(1), stopped = new CountDownLatch(1);
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		// Blocks the play thread inside its first write until stopped is counted down, so stopPlay
		// is called while playback is certainly running.
		ShadowAudioTrack.OnAudioDataWrittenListener track = (t, bytes, format) -> {
			played.write(bytes, 0, bytes.length);
			started.countDown();
			awaitQuietly(stopped);
		};
		ShadowAudioTrack.addAudioDataListener(track);
		try {
			assertTrue(JoyAudioLibJNIWrapper.startPlay(f.getPath()));
			assertTrue(Host.idleUntil(() -> started.getCount() == 0, 10000));
			JoyAudioLibJNIWrapper.stopPlay();
			Host.idleUntil(() -> true, 0);
			stopped.countDown();
			assertTrue(out.await("game: nativePlayStatusNotify(true, stop)"));
			// Fewer bytes than the file were written, so playback ended at the stop and not at the
			// end of the file.
			assertTrue(played.size() < f.length());
		} finally {
			// Counted down again in finally so the play thread is released even when an assertion
			// fails; counting down a latch already at zero has no effect.
			stopped.countDown();
			ShadowAudioTrack.removeAudioDataListener(track);
		}
	}

	@Test
	public void uploadReportsTheNewVoiceId() throws Exception {
		assertFalse(upload(record()).isEmpty());
	}

	@Test
	public void uploadWithAnIncompleteRoleIsRejected() throws Exception {
		String path = new File(game.getCacheDir(), "any.pcm").getPath();
		JSONObject role = role();
		// One role without the serverid key, and one with an empty rolename.
		role.remove("serverid");
		assertFalse(JoyAudioLibJNIWrapper.uploadVoiceFile(path, "r" + System.nanoTime(), role.toString()));
		assertFalse(JoyAudioLibJNIWrapper.uploadVoiceFile(path, "r" + System.nanoTime(), role().put("rolename", "").toString()));
	}

	@Test
	public void downloadByVoiceIdWithTrailingNewlinesGivesTheUploadedFile() throws Exception {
		File f = record();
		String id = upload(f);
		File back = new File(game.getCacheDir(), "back" + System.nanoTime() + ".pcm");
		String req = "down" + System.nanoTime();
		// The voice id gets two trailing newlines; the download must still find it, report 200
		// with the target path and write bytes equal to the uploaded file.
		assertTrue(JoyAudioLibJNIWrapper.downloadVoiceFile(back.getPath(), req, id + "\n\n", role().toString()));
		assertTrue(out.await("game: nativeDownloadStatusNotify(" + req + ", 200, " + back.getPath() + ")"));
		assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(back.toPath()));
	}

	@Test
	public void downloadOfAnUnknownVoiceReports404() throws Exception {
		String req = "down" + System.nanoTime();
		File back = new File(game.getCacheDir(), "unknown.pcm");
		// An id the server never issued gives status 404, and no file is created at the target
		// path.
		assertTrue(JoyAudioLibJNIWrapper.downloadVoiceFile(back.getPath(), req, "none" + req, role().toString()));
		assertTrue(out.await("game: nativeDownloadStatusNotify(" + req + ", 404, "));
		assertFalse(back.exists());
	}

	/**
	 * Records through the wrapper with a fake microphone that gives LEAD then CLIP in real time (16000 bytes/s),
	 * then waits until the stop has been handled before giving silence, as a live microphone would.
	 */
	private File record() {
		File f = new File(game.getCacheDir(), "v" + System.nanoTime() + ".pcm");
		ByteArrayInputStream mic = new ByteArrayInputStream(concat(new byte[LEAD], CLIP));
		CountDownLatch fedAll = new CountDownLatch(1), stopped = new CountDownLatch(1);
		ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
				// The first read that finds the stream empty counts fedAll down and blocks until
				// stopped. After that it reads nothing and returns a zero-filled buffer, which is
				// the silence.
				if (mic.available() == 0) {
					fedAll.countDown();
					awaitQuietly(stopped);
				}
				// Zero-fills first, because read copies fewer than size bytes at the end of the
				// stream and none after it.
				Arrays.fill(b, off, off + size, (byte) 0);
				mic.read(b, off, size);
				try {
					// Sleeps size/16 ms, that is 16 bytes per ms: a 4000-byte read takes 250 ms.
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				// Always reports a full read of size bytes, zeros included.
				return size;
			}
		});
		try {
			assertTrue(JoyAudioLibJNIWrapper.startRecord(f.getPath()));
			// Waits until the whole clip has been handed out before calling stop.
			assertTrue(Host.idleUntil(() -> fedAll.getCount() == 0, 10000));
			JoyAudioLibJNIWrapper.stopRecord();
			Host.idleUntil(() -> true, 0);
		} finally {
			// Released in finally, so the recording thread is never left blocked when an assertion
			// fails.
			stopped.countDown();
		}
		assertTrue(out.await("game: nativeRecordStatusNotify(true, stop)"));
		return f;
	}

	/** What a notifier that a caller of JoyAudioLib hands in gets from record and play; then runs after each. */
	private static class Notes implements ProcessResultNotify {
		/**
		 * Synchronized because the test reads got while the notifier adds to it, possibly from
		 * another thread.
		 */
		final List<String> got = Collections.synchronizedList(new ArrayList<String>());
		Runnable then = () -> { };

		public void RecordStatusNotify(boolean recOK, String reason) {
			got.add("record " + recOK + ", " + reason);
			// then runs after the add, so inside it got.size() already counts the current call: 1
			// on the first.
			then.run();
		}

		public void PlayStatusNotfiy(boolean playOK, String reason) {
			got.add("play " + playOK + ", " + reason);
			then.run();
		}

		public void HttpUploadResult(String requestID, int retCode, String responseData) { }

		public void HttpDownloadResult(String requestID, int retCode, String responseData) { }
	}

	/** A microphone that gives silence, a read each 20 ms; returns the count of reads. */
	private static AtomicInteger silentMic() {
		AtomicInteger reads = new AtomicInteger();
		ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
				reads.incrementAndGet();
				sleepQuietly(20);
				return size;
			}
		});
		return reads;
	}

	/** Records through JoyAudioLib with the given notifier until the microphone has been read a few times, then stops. */
	private void recordWith(Notes notes, AtomicInteger reads) {
		// Inits JoyAudioLib with the test's Notes and the same URLs, version and channel as setUp.
		JoyAudioLib.init(notes, game, server.voiceUploadUrl(), server.voiceDownloadUrl(), version, "100001");
		assertTrue(JoyAudioLib.initRecord(new File(game.getCacheDir(), "first.pcm").getPath()));
		JoyAudioLib.startRecord();
		// More than three silent reads at 20 ms each: at least 80 ms of recording before the stop.
		assertTrue(Host.idleUntil(() -> reads.get() > 3, 10000));
		JoyAudioLib.stopRecord();
	}

	/** Uploads through the wrapper and returns the voice id that the game's native layer was given. */
	private String upload(File f) throws Exception {
		String req = "up" + System.nanoTime();
		assertTrue(JoyAudioLibJNIWrapper.uploadVoiceFile(f.getPath(), req, role().toString()));
		// Captures the id as word characters only. req is unique, so only this upload's line
		// matches.
		Pattern done = Pattern.compile("game: nativeUploadStatusNotify\\(" + req + ", 200, (\\w+)\\)");
		assertTrue(Host.idleUntil(() -> done.matcher(out.text()).find(), 10000));
		Matcher m = done.matcher(out.text());
		// A fresh matcher is needed here, because the one in the wait is not kept; its find cannot
		// fail once the wait has passed.
		m.find();
		return m.group(1);
	}

	/** The role JSON the native layer passes: all sixteen keys ProductInfo.RoleInfo.parse reads. */
	private static JSONObject role() throws Exception {
		return new JSONObject().put("userid", "u1").put("roleid", "r1").put("rolename", "Hero").put("rolelevel", 12)
				.put("serverid", "s1").put("zonename", "North").put("zoneid", 3).put("unitserverid", "us1")
				.put("tokenkey", "tk").put("createtime", "1700000000").put("balance", 0).put("partyname", "Guild")
				.put("viplevel", 1).put("sex", 1).put("camp", 2).put("career", 3);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		// copyOf pads a with zeros to the total length, then b is copied after it: for LEAD and
		// CLIP, 1200 + 12000 = 13200 bytes.
		byte[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/**
	 * Wraps InterruptedException so it can be called from lambdas and source methods that declare
	 * no checked exceptions.
	 */
	private static void sleepQuietly(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static void awaitQuietly(CountDownLatch latch) {
		try {
			// Gives up after 10 s and ignores await's false result, so a latch that is never
			// counted down delays the thread instead of hanging it.
			latch.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
