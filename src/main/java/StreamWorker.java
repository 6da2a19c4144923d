import java.io.IOException;

// base of the workers that PlayerController starts: each writes into one buffer until it is aborted
class StreamWorker extends Thread {
	protected volatile boolean aborted;
	protected StreamBuffer output;

	public StreamWorker(String name, StreamBuffer output) {
		super(name);
		this.output = output;
	}

	public void abort() {
		aborted = true;
	}

	// closes the buffer it writes to, so that a waiting write returns
	public void closeStreams() {
		try {
			output.close();
		} catch (IOException e) {
		}
	}
}
