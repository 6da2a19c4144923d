/*
 * Copies an input stream into a StreamBuffer in 300-byte chunks on its own thread and stops at a
 * byte limit set by the allowed duration. It also advances a seek-bar position in pixels, pushes
 * whole-pixel updates to the player, and is polled by PlayerController through getProgress to
 * decide when playback may start. setPaused and abort only set flags that the copy loop checks.
 */
import java.io.InputStream;

class ReaderThread extends Thread {
	private final int BUFFER_SIZE = 300;
	private InputStream input;
	StreamBuffer output;
	private double progress;
	private volatile boolean paused;
	private volatile boolean aborted;
	private final PlayerController owner;
	private int limit;

	public ReaderThread(PlayerController owner, String name, 
			PlayerController pro, InputStream in, StreamBuffer out) {
		super(name);
		this.owner = owner;
		progress = 0;
		input = in;
		output = out;
		paused = false;
		aborted = false;
		// 1980 equals 30 × 66, the controller's bytes per frame times frames per second, so 100 s
		// gives the same 198000 bytes as the controller's savedVolume.
		limit = 1980 * ParamLoader.minValue; // 1980 bytes per second * duration (s)
	}

	public void run() {
		byte[] buffer = new byte[BUFFER_SIZE];
		int length;
		int offset = 0;
		int result;
		double stepTime = progress;
		try {
			// fill the first chunk
			while (offset < BUFFER_SIZE) {
				result = input.read(buffer, offset, BUFFER_SIZE - offset);
				if (result == -1)
					break;
				offset += result;
			}
			length = offset;
			int dspOffset = length;
			while (offset > 0 && !aborted) {
				if (owner.player.settings.showSeekBar) {
					// Each chunk moves progress by its share of the bar width: 300 bytes with
					// sWidth 300 and 198000 total adds about 0.45 px. The indicator is only
					// updated once a full pixel has accumulated.
					progress += (double) length
							* owner.player.sWidth
							/ owner.player.savedVolume;
					if (progress - stepTime >= 1.0) {
						owner.player.updateIndicator(Math.round((float) progress));
						stepTime = progress;
					}
				}
				while (paused && !aborted) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
				}
				if (length != -1)
					output.write(buffer, length);
				offset = 0;
				while (offset < BUFFER_SIZE) {
					result = input.read(buffer, offset, BUFFER_SIZE - offset);
					if (result == -1)
						break;
					offset += result;
					// stop at the byte limit of the allowed duration
					if (dspOffset + offset >= limit) {
						output.write(buffer, limit - dspOffset);
						progress += (double) (limit - dspOffset)
								* owner.player.sWidth
								/ owner.player.savedVolume;
						owner.player.updateIndicator((int) progress);
						// Setting both result and offset to -1 breaks the inner loop, and the
						// outer loop then ends because offset is no longer positive.
						result = -1;
						offset = -1;
					}
					dspOffset += result;
					while (paused && !aborted) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
					}
					if (result == -1)
						break;
				}
				length = offset;
			}
		} catch (Exception e) {
		} finally {
			// End of stream is marked in finally so that the consumer sees it after a normal end,
			// an abort or an exception.
			output.setEOF();
		}
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void abort() {
		aborted = true;
	}

	static double getProgress(ReaderThread reader) {
		return reader.progress;
	}
}
