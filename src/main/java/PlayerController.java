/*
 * Opens a URL stream for a player, works out a capped play length and the matching byte counts
 * from the content length, and then runs a control thread that starts and stops playback. A
 * ReaderThread copies the network stream into sourceBuffer. startPlay waits until the reader's
 * progress passes startPosition, skips sourceBuffer to the matching byte offset, and starts a
 * StreamFeeder that fills playBuffer. It hands playBuffer to AudioPlayer once playBuffer is full
 * or the stream has ended. run polls startRequested and stopRequested every 10 ms, and the pause
 * calls set flags on the reader and the buffers.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import sun.audio.AudioPlayer;

class PlayerController implements Runnable
{
	VPlayer player;
	Thread playThread;
	Thread monitorThread;
	ReaderThread reader;
	StreamWorker worker;

	StreamBuffer sourceBuffer;
	StreamBuffer playBuffer;

	static final int FRAME_RATE = 30;
	int bufferCount = 8 * FRAME_RATE;
	static final double FRAME_DURATION = 1.0 / 66;
	static final int FRAME_SIZE = 66;
	int bufferLength = 7920;

	private URL url;
	private URLConnection connection;
	InputStream inputStream;
	int startPosition;
	long resumeOffset;
	long skipped;
	private String urlString;
	boolean eofReported;
	boolean waiting;
	boolean running;
	boolean startRequested;
	boolean stopRequested;
	volatile boolean stopped;
	boolean playing;
	private int reserved;
	String logPrefix = decode("");
	public final boolean DEBUG = false;
	public static int disabled;

	// decodes the encoded string constants
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;
		while (i < length) {
			int key;
			switch (i % 5) {
			case 0:
				key = 110;
				break;
			case 1:
				key = 93;
				break;
			case 2:
				key = 50;
				break;
			case 3:
				key = 67;
				break;
			default:
				key = 71;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars);
	}

	/**
	 * Reports a failed URL or a failed open through player.report and rethrows it, so no control
	 * thread is started for a stream that could not be opened.
	 */
	public PlayerController(VPlayer player, int start, String url)
			throws MalformedURLException, IOException {
		this.player = player;
		startPosition = start;
		urlString = url;
		running = true;
		playing = false;
		reader = null;
		worker = null;
		sourceBuffer = null;
		playBuffer = null;
		this.url = null;
		connection = null;
		inputStream = null;
		monitorThread = null;
		try {
			player.setTitle(player.settings.startingTitle);
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			player.report(logPrefix + '.' + e.getLocalizedMessage());
			System.err.println(decode(""));
			throw e;
		}
		try {
			connection = this.url.openConnection();
			inputStream = connection.getInputStream();
			player.showPaused();
			player.savedVolume = connection.getContentLength();
			if (player.debug)
				System.out.println(decode("") + player.savedVolume);
			// savedVolume still holds the raw content length here: 198000 bytes gives 6600 frames,
			// and 6600 frames at 1/66 s each gives 100 seconds.
			player.mediaLength = player.savedVolume / FRAME_RATE;
			player.durationSeconds = FRAME_DURATION * player.mediaLength;
			if (player.debug)
				System.out.println(decode("") + player.durationSeconds);
			// The duration is capped at defaultTimeLimit when defaults are in use and at
			// settings.timeLimit otherwise, and it is truncated to whole seconds.
			if (ParamLoader.useDefaults)
				if (player.durationSeconds > ParamLoader.defaultTimeLimit)
					ParamLoader.minValue = ParamLoader.defaultTimeLimit;
				else
					ParamLoader.minValue = (int) player.durationSeconds;
			else if (player.durationSeconds > player.settings.timeLimit)
				ParamLoader.minValue = player.settings.timeLimit;
			else
				ParamLoader.minValue = (int) player.durationSeconds;
			player.durationSeconds = ParamLoader.minValue;
			// Frame and byte counts are rebuilt from the capped whole seconds, so 100 s gives 6600
			// frames and 198000 bytes.
			player.mediaLength = FRAME_SIZE * (int) player.durationSeconds;
			player.savedVolume = FRAME_RATE * player.mediaLength;
			if (player.debug)
				System.out.println(decode("") + player.mediaLength + decode("")
						+ player.savedVolume);
			player.durationSeconds = player.mediaLength * FRAME_DURATION;
			player.totalSeconds = (int) player.durationSeconds % 60;
			player.totalMinutes = (int) (player.durationSeconds / 60)
					% 60;
			// totalHours is only assigned for durations of an hour or more.
			if (player.durationSeconds >= 3600)
				player.totalHours = (int) (player.durationSeconds / 3600);
			player.updatePosition();
			player.pixelsPerFrame = player.sWidth
					/ (double) player.mediaLength;
			// sourceBuffer is sized to the capped byte count, so it can hold the whole stream that
			// the reader is allowed to copy.
			sourceBuffer = new StreamBuffer(this, 1, player.savedVolume);
			sourceBuffer.reset();
		} catch (IOException e) {
			player.report(logPrefix + '.' + e.getLocalizedMessage());
			System.err.println(decode("")
					+ e.getLocalizedMessage());
			throw e;
		}
		playThread = new Thread(this);
		playThread.setName(decode(""));
		playThread.start();
	}

	public void run() {
		while (running) {
			try {
				Thread.sleep(10);
			} catch (Exception e) { // not interesting
			}
			// When startRequested is false, it is set true and startPlay runs, unless a start is
			// already in progress.
			if (!startRequested) {
				startRequested = true;
				if (!playing)
					startPlay();
			}
			if (stopRequested) {
				// The worker is aborted before stopPlay so that it stops feeding the buffer that
				// is about to be closed.
				if (worker != null)
					worker.abort();
				stopRequested = false;
				stopPlay();
			}
		}
	}

	public synchronized void startPlay() {
		playing = true;
		// Any earlier worker and playBuffer are discarded so that each start fills a fresh buffer.
		if (worker != null) {
			worker.abort();
			worker.closeStreams();
			worker = null;
		}
		if (playBuffer != null) {
			try {
				playBuffer.close();
				playBuffer = null;
			} catch (IOException e) {
			}
		}
		stopped = false;
		try {
			playBuffer = new StreamBuffer(this, 0, bufferLength);
		} catch (Exception e) {
			return;
		}
		try {
			playBuffer.reset();
			eofReported = false;
			// The reader is created only on the first start. Later starts reuse it and wait until
			// its progress has passed the requested start position.
			if (reader == null) {
				reader = new ReaderThread(this, decode(""), this,
						inputStream, sourceBuffer);
				reader.start();
			} else if (reader.isAlive()) {
				// wait until the reader has passed the start position or ended
				while (startPosition >= (int) ReaderThread.getProgress(reader)
						&& !stopped && reader.isAlive()) {
					try {
						player.setTitle(player.settings.bufferingTitle);
						waiting = true;
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if (stopped) {
				playing = false;
				return;
			}
			// With a seek bar, startPosition is a pixel. With sWidth 300 and 6600 frames, pixel
			// 150 maps to frame 3300, which is 99000 bytes skipped.
			if (player.settings.showSeekBar)
				resumeOffset = (startPosition * player.mediaLength)
						/ player.sWidth;
			else
				resumeOffset = startPosition;
			skipped = sourceBuffer.skip_bytes(resumeOffset * FRAME_RATE);
			if (worker == null) {
				worker = new StreamFeeder(decode(""), this, sourceBuffer,
						playBuffer);
				worker.start();
			}
			waiting = false;
			// wait until the play buffer is filled or the stream has ended
			while (playBuffer.full < bufferLength && !stopped) {
				try {
					player.setTitle(player.settings.bufferingTitle);
					if (playBuffer.endOfStream)
						break;
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
			// playing is cleared before playback begins, so run can trigger a later start.
			playing = false;
			if (stopped)
				return;
			player.setTitle(player.settings.playingTitle);
			AudioPlayer.player.start(playBuffer);
			try {
				System.gc();
			} catch (Exception ex) {
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Audio output is stopped before the worker streams and playBuffer are closed, and the play
	 * control is then enabled again.
	 */
	public synchronized void stopPlay() {
		stopped = true;
		if (playBuffer != null)
			try {
				AudioPlayer.player.stop(playBuffer);
			} catch (Exception e) {
				System.out.println(decode(""));
			}
		if (worker != null) {
			if (worker.isAlive())
				worker.abort();
			worker.closeStreams();
			worker = null;
		}
		if (playBuffer != null)
			try {
				playBuffer.close();
				playBuffer = null;
			} catch (IOException e) {
			}
		System.gc();
		player.setPlayEnabled(true);
		player.repaint();
	}

	public void endOfVoice() {
		// This acts only once per start, because startPlay resets eofReported, and only after the
		// play buffer has drained to empty.
		if (eofReported || playBuffer.full != 0)
			return;
		eofReported = true;
		worker.abort();
		player.stopPlayback();
		player.showStopped();
	}

	/**
	 * The reader and sourceBuffer flags are set only once a reader exists, but playBuffer must
	 * already be non-null.
	 */
	public void setPause() {
		if (reader != null) {
			if (reader.isAlive())
				reader.setPaused(true);
			sourceBuffer.paused = true;
		}
		playBuffer.paused = true;
	}

	public void cancelPause() {
		if (reader != null) {
			if (reader.isAlive())
				reader.setPaused(false);
			sourceBuffer.paused = false;
		}
		playBuffer.paused = false;
	}

	public void setStartPos(int pos) {
		startPosition = pos;
	}
}
