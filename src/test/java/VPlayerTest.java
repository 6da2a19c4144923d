/*
 * Checks VPlayer's set-up as hosted by AppletViewer, and LicenseInfo and ThemeColor on their own.
 * It covers the demo defaults when no licence is given, stop and start replacing the applet
 * thread, a size too small to lay out, and licences refused for bad content or for a digest made
 * with another key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Test;

public class VPlayerTest extends HostedPlayerTest {
   @Test
   public void initLaysOutTheDemoPlayer() throws Exception {
      VPlayer p = host("");
      assertNotNull(p.gOffScreenGraphics);
      assertTrue(p.vPlay);
      assertEquals(20, p.settings.timeLimit);
      assertTrue(p.settings.showSeekBar && p.settings.showTitleBar && p.settings.showLogo);
      // Paints onto an image of the hosted size; the test passes as long as painting throws
      // nothing.
      p.paint(new BufferedImage(400, 60, BufferedImage.TYPE_INT_RGB).getGraphics());
   }

   @Test
   public void stopEndsTheAppletsThreadAndStartRunsANewOne() throws Exception {
      VPlayer p = host("");
      Thread first = p.thread;
      p.stop();
      // The join is bounded, so a thread that never ends fails the isAlive check instead of
      // hanging the test.
      first.join(1000);
      assertFalse(first.isAlive());
      p.start();
      assertTrue(p.thread.isAlive());
   }

   @Test
   public void aPlayerTooSmallToDrawTakesNoMouseEvents() throws Exception {
      VPlayer p = host(60, 30, "");
      assertTrue(p.tooSmall);
      // nothing was laid out, so a mouse handler would throw
      p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_MOVED, 0, 0, 30, 15, 0, false));
   }

   @Test
   public void aFileThatIsNotALicenceIsRefused() throws Exception {
      Files.write(this.folder.newFile("licence.dat").toPath(), "not a licence".getBytes("UTF-8"));
      // every parameter name is an empty literal, so the licence is named by the parameter ""
      VPlayer p = host("<param name=\"\" value=\"licence.dat\">");
      assertTrue(p.settings.urlRejected);
      // A refused licence must also leave gOffScreenGraphics unset, so init stops before building
      // the off-screen drawing surface.
      assertNull(p.gOffScreenGraphics);
   }

   @Test
   public void aLicenceMadeWithAnotherKeyIsRefused() throws Exception {
      ByteArrayOutputStream licence = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(licence);
      out.writeUTF("localhost");
      out.writeLong(Long.MAX_VALUE);
      out.writeInt(3600);
      out.writeBoolean(true);
      // Hashes writeUTF of the key followed by the four fields, the same order LicenseInfo uses.
      // The host and the never-ending end date are valid, and only the key differs from the one
      // passed to the constructor, so the digest comparison is what must fail.
      ByteArrayOutputStream keyed = new ByteArrayOutputStream();
      new DataOutputStream(keyed).writeUTF("another key");
      licence.writeTo(keyed);
      out.write(MessageDigest.getInstance("SHA-256").digest(keyed.toByteArray()));
      try {
         // With wholeStream true, trailing bytes would also throw, but the stream ends right after
         // the 32-byte digest, so the IOException can only come from the digest check.
         new LicenseInfo("", new DataInputStream(new ByteArrayInputStream(licence.toByteArray())), true);
         fail("accepted");
      } catch (IOException expected) {
      }
   }

   @Test
   public void themeColorRules() {
      assertTrue(new ThemeColor(Color.darkGray).isDark());
      assertFalse(new ThemeColor(Color.lightGray).isDark());
      assertTrue(new ThemeColor(Color.lightGray).isBright());
      assertTrue(new ThemeColor(0, 0, 0).isBlack());
      // 0x010000 has red 1, and a single unit off pure black is enough to fail isBlack.
      assertFalse(new ThemeColor(0x010000).isBlack());
      assertTrue(new ThemeColor(0xFFFFFF).isWhite());
      // Each channel becomes 255 minus itself: 10, 20 and 30 give 245, 235 and 225. Both colours
      // are opaque, so Color.equals, which compares the packed RGB values, matches.
      assertEquals(new Color(245, 235, 225), new ThemeColor(10, 20, 30).inverse());
   }
}
