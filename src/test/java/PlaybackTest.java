import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;

// plays src/test/resources/voice.g726 through sun.audio's stand-in, which appends what it plays to the
// file that audio.out names; the buttons are pressed through VPlayer's mouse handlers. The voice (2 s)
// and ffmpeg's decoding of it, voice.ul, were made with
//   ffmpeg -f lavfi -i "aevalsrc='0.4*sin(2*PI*(180+120*t)*t)*(0.6+0.4*sin(2*PI*3*t))':s=8000:d=2" voice.wav
//   ffmpeg -i voice.wav -ar 8000 -ac 1 -c:a g726 -b:a 16k -f g726 voice.g726
//   ffmpeg -f g726 -code_size 2 -sample_rate 8000 -i voice.g726 -f mulaw voice.ul
public class PlaybackTest extends HostedPlayerTest {
   static final int PLAYED = 2 * 7920; // the two whole seconds of mu-law that the player plays
   File played;
   String voice;

   @Before
   public void setUp() throws Exception {
      this.played = this.folder.newFile("played.ul");
      System.setProperty("audio.out", this.played.getPath());
      this.voice = getClass().getResource("/voice.g726").toString();
   }

   static void click(VPlayer p, int x, int y) {
      p.mousePressed(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
      p.mouseReleased(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false));
   }

   // the middle of the Play (0), Pause (1) or Stop (2) button
   static void press(VPlayer p, int button) {
      click(p, Math.round((20 + 35 * button) / p.scale * p.height), Math.round(15 / p.scale * p.height));
   }

   long playedBytes() {
      return this.played.length();
   }

   void waitForTheEnd(VPlayer p) throws InterruptedException {
      waitFor(() -> p.streamer.eofReported && p.streamer.playBuffer == null);
   }

   // G.711 mu-law to linear
   static int linear(int code) {
      code = ~code & 0xFF;
      int t = (((code & 0x0F) << 3) + 0x84) << ((code & 0x70) >> 4);
      return (code & 0x80) != 0 ? 0x84 - t : t - 0x84;
   }

   // ffmpeg's G.726 decoder rounds the scale factor and the predictor otherwise than the standard
   // (spandsp's decoder, which follows the standard, gives the same linear samples as the player's), and
   // in an adaptive decoder those differences build up, so that samples drift by more than one mu-law
   // step: the played signal must instead follow ffmpeg's to within 20 dB (the player's comes to about
   // 25 dB; the codes read in the wrong order, to about 1 dB)
   void assertPlayedTheVoice() throws Exception {
      byte[] heard = Files.readAllBytes(this.played.toPath());
      byte[] ffmpeg = Files.readAllBytes(Paths.get(getClass().getResource("/voice.ul").toURI()));
      assertEquals(PLAYED, heard.length);
      double signal = 0;
      double noise = 0;
      for (int i = 0; i < PLAYED; i++) {
         double expected = linear(ffmpeg[i] & 0xFF);
         signal += expected * expected;
         noise += Math.pow(linear(heard[i] & 0xFF) - expected, 2);
      }
      assertTrue("SNR " + 10 * Math.log10(signal / noise), signal > 100 * noise);
   }

   @Test
   public void playsTheFileToItsEndAndThenAgain() throws Exception {
      VPlayer p = host("");
      p.OPEN(this.voice);
      press(p, 0);
      boolean[] moved = new boolean[2];
      waitFor(() -> {
         moved[0] |= p.sSlider.getPos() > p.sx;
         moved[1] |= p.elapsedSeconds > 0;
         return p.streamer.eofReported && p.streamer.playBuffer == null;
      });
      assertTrue(moved[0] && moved[1]);
      assertPlayedTheVoice();
      assertEquals(p.sx, p.sSlider.getPos());
      press(p, 0);
      waitFor(() -> playedBytes() > PLAYED);
   }

   @Test
   public void pausePlaysNothingUntilPressedAgain() throws Exception {
      VPlayer p = host("");
      p.OPEN(this.voice);
      press(p, 0);
      waitFor(() -> playedBytes() >= 4000);
      press(p, 1);
      Thread.sleep(100);
      long paused = playedBytes();
      Thread.sleep(500);
      assertEquals(paused, playedBytes());
      press(p, 1);
      waitForTheEnd(p);
      assertPlayedTheVoice();
   }

   @Test
   public void stopEndsPlayingAndTakesTheKnobBack() throws Exception {
      VPlayer p = host("");
      p.OPEN(this.voice);
      press(p, 0);
      waitFor(() -> playedBytes() >= 2000);
      press(p, 2);
      Thread.sleep(100);
      long stopped = playedBytes();
      Thread.sleep(300);
      assertEquals(stopped, playedBytes());
      assertTrue(stopped < PLAYED);
      assertEquals(p.sx, p.sSlider.getPos());
      waitFor(() -> p.vPlay);
   }

   @Test
   public void playsFromWhereTheKnobIsMoved() throws Exception {
      VPlayer p = host("");
      p.OPEN(this.voice);
      click(p, p.sx + p.sWidth / 2, p.sy + 2);
      press(p, 0);
      assertEquals(1.0, p.elapsedSeconds, 0.05);
      waitForTheEnd(p);
      assertTrue(p.streamer.resumeOffset > 0);
      assertEquals((p.mediaLength - p.streamer.resumeOffset) * StreamBuffer.SAMPLES_PER_FRAME, playedBytes());
   }

   // serves the voice's first 1000 bytes over HTTP under its whole length, and ends the connection when
   // dropped counts down
   int serveTheStartOnly(CountDownLatch dropped) throws Exception {
      byte[] voice = Files.readAllBytes(Paths.get(getClass().getResource("/voice.g726").toURI()));
      ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
      new Thread(() -> {
         try (ServerSocket s = server; Socket client = s.accept()) {
            BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
            while (!request.readLine().isEmpty()) {
            }
            client.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + voice.length + "\r\n\r\n")
                  .getBytes("US-ASCII"));
            client.getOutputStream().write(voice, 0, 1000);
            dropped.await();
         } catch (Exception e) {
         }
      }).start();
      return server.getLocalPort();
   }

   @Test
   public void aStreamThatEndsBeforeTheKnobEndsPlaying() throws Exception {
      CountDownLatch dropped = new CountDownLatch(1);
      VPlayer p = host("");
      p.OPEN("http://localhost:" + serveTheStartOnly(dropped) + "/voice.g726");
      press(p, 0);
      waitFor(() -> p.streamer != null && p.streamer.reader != null
            && ReaderThread.getProgress(p.streamer.reader) > 0);
      // the knob moved to three quarters while the rest of the voice is awaited
      int x = p.sx + 3 * p.sWidth / 4;
      p.mousePressed(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, 0, x, p.sy + 2, 1, false));
      waitFor(() -> !p.streamer.playing && p.streamer.playBuffer == null);
      p.mouseReleased(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, 0, x, p.sy + 2, 1, false));
      waitFor(() -> p.streamer.waiting);
      dropped.countDown();
      waitForTheEnd(p);
   }

   @Test
   public void theDemoPlaysAtMostTwentySeconds() throws Exception {
      File longVoice = this.folder.newFile("long.g726");
      byte[] voice = Files.readAllBytes(Paths.get(getClass().getResource("/voice.g726").toURI()));
      try (FileOutputStream out = new FileOutputStream(longVoice)) {
         for (int i = 0; i < 11; i++) {
            out.write(voice); // 22 seconds
         }
      }
      VPlayer p = host("");
      p.OPEN(longVoice.toURI().toString());
      press(p, 0);
      waitFor(() -> p.streamer.sourceBuffer.endOfStream);
      assertEquals(20, p.totalSeconds);
      assertEquals(0, p.totalMinutes);
      assertEquals(1980 * 20, p.savedVolume);
      // the reader's progress reaches the slider's end when it has read 1980 x 20 bytes
      assertEquals(p.sWidth, ReaderThread.getProgress(p.streamer.reader), 0.001);
   }
}
