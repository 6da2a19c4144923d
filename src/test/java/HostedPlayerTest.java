/*
 * Base for tests that host VPlayer. host writes an applet page into the rule's temporary folder,
 * opens it through AppletViewer and keeps the player, so that the @After step can stop it and
 * dispose of its window. waitFor polls a condition until it holds.
 */
import static org.junit.Assert.fail;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

// hosts VPlayer from a page in a folder of the test's own, as the README's AppletViewer start does
abstract class HostedPlayerTest {
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();
   VPlayer player;

   VPlayer host(String params) throws Exception {
      return host(400, 60, params);
   }

   VPlayer host(int width, int height, String params) throws Exception {
      // TemporaryFolder.newFile throws when the file already exists, so each test can call host
      // only once.
      File page = this.folder.newFile("page.html");
      Files.write(page.toPath(), ("<html><body><applet code=\"VPlayer.class\" width=\"" + width
            + "\" height=\"" + height + "\">" + params + "</applet></body></html>").getBytes("UTF-8"));
      this.player = (VPlayer) AppletViewer.open(page.getPath());
      return this.player;
   }

   static void waitFor(BooleanSupplier condition) throws InterruptedException {
      // Polls every 10 ms, up to 1000 times (about ten seconds), then checks once more, so a
      // condition that turns true during the last sleep still passes.
      for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
         Thread.sleep(10);
      }
      if (!condition.getAsBoolean()) {
         fail("timed out");
      }
   }

   @After
   public void close() {
      if (this.player != null) {
         this.player.stop();
         ((Frame) this.player.getParent()).dispose();
      }
   }
}
