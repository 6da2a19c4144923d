// Stand-in for the sound device: the JDK's sun.audio player, gone since Java 9. It plays a stream as
// 8 kHz 8-bit mu-law, reading it on a thread of its own at a device's pace, 8000 bytes a second, until
// the stream ends or stop is called for it. When the system property audio.out names a file, every byte
// played is appended there (sox -t ul -r 8000 -c 1 FILE out.wav makes it a WAV file).
package sun.audio;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class AudioPlayer {
   public static final AudioPlayer player = new AudioPlayer();
   private static final int CHUNK = 80; // 10 ms of sound
   private final Map<InputStream, Thread> playing = new HashMap<InputStream, Thread>();

   public synchronized void start(final InputStream in) {
      Thread thread = new Thread("AudioPlayer") {
         public void run() {
            play(in, this);
         }
      };
      playing.put(in, thread);
      thread.start();
   }

   public synchronized void stop(InputStream in) {
      playing.remove(in);
   }

   private synchronized boolean isPlaying(InputStream in, Thread thread) {
      return playing.get(in) == thread;
   }

   private void play(InputStream in, Thread thread) {
      String out = System.getProperty("audio.out");
      byte[] chunk = new byte[CHUNK];
      long due = System.nanoTime();
      try (OutputStream file = out == null ? null : new FileOutputStream(out, true)) {
         int n;
         while (isPlaying(in, thread) && (n = in.read(chunk)) > 0) {
            if (file != null)
               file.write(chunk, 0, n);
            due = Math.max(due, System.nanoTime()) + n * 125000L;
            long wait = (due - System.nanoTime()) / 1000000;
            if (wait > 0)
               Thread.sleep(wait);
         }
      } catch (IOException | InterruptedException e) {
      }
      synchronized (this) {
         if (isPlaying(in, thread))
            playing.remove(in);
      }
   }
}
