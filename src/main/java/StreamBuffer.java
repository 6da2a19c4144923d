import java.io.IOException;
import java.io.InputStream;

// kind 1: the source buffer, which keeps the whole stream so that playing can start again anywhere;
// kind 0: the play buffer that the audio player reads, a ring of size bytes of mu-law samples
class StreamBuffer extends InputStream {
	static final int SAMPLES_PER_FRAME = 120;
	private final PlayerController owner;
	private final int kind;
	private final byte[] data;
	private int readPos;
	private int written;
	private long played;
	private volatile boolean closed;
	volatile int full;
	volatile boolean endOfStream;
	volatile boolean paused;

	public StreamBuffer(PlayerController owner, int kind, int size) {
		this.owner = owner;
		this.kind = kind;
		data = new byte[size];
	}

	public synchronized void reset() {
		readPos = 0;
		written = 0;
		full = 0;
		played = 0;
		endOfStream = false;
	}

	public void write(byte[] bytes, int len) {
		int done = 0;
		while (done < len && !closed) {
			int n;
			synchronized (this) {
				if (kind == 1) {
					n = Math.min(len - done, data.length - written);
					System.arraycopy(bytes, done, data, written, n);
					written += n;
					full = Math.max(0, written - readPos);
					if (n == 0)
						return;
				} else {
					n = Math.min(len - done, data.length - full);
					for (int i = 0; i < n; i++)
						data[(readPos + full + i) % data.length] = bytes[done + i];
					full += n;
				}
			}
			done += n;
			if (n == 0)
				idle();
		}
	}

	public void setEOF() {
		endOfStream = true;
	}

	// the source's next read is at byte n from its start
	public synchronized long skip_bytes(long n) {
		readPos = (int) n;
		full = Math.max(0, written - readPos);
		return n;
	}

	public void restart() {
		skip_bytes(0);
	}

	public int read() {
		while (!closed && (paused || full == 0)) {
			if (!paused && endOfStream) {
				if (kind == 0)
					owner.endOfVoice();
				return -1;
			}
			idle();
		}
		if (closed)
			return -1;
		int b;
		long count;
		synchronized (this) {
			b = data[readPos] & 0xFF;
			if (kind == 1) {
				readPos++;
				full = Math.max(0, written - readPos);
				return b;
			}
			readPos = (readPos + 1) % data.length;
			full--;
			count = ++played;
		}
		// move the knob and the time to the frame now playing
		if (count % SAMPLES_PER_FRAME == 0 && !owner.stopped
				&& owner.player.settings.showSeekBar) {
			long frame = owner.resumeOffset + count / SAMPLES_PER_FRAME;
			owner.player.moveSlider((int) (frame * owner.player.pixelsPerFrame));
			owner.player.updatePosition();
		}
		return b;
	}

	public void close() throws IOException {
		closed = true;
	}

	private static void idle() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
		}
	}
}
