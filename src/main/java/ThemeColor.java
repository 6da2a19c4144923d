/*
 * Wraps an AWT colour with the checks a theme needs: dark or bright by weighted luminance, pure
 * black or white with alpha ignored, and the opaque RGB inverse.
 */
import java.awt.Color;

class ThemeColor extends Color {
   ThemeColor(Color color) {
      super(color.getRGB());
   }

   ThemeColor(int r, int g, int b) {
      super(r, g, b);
   }

   ThemeColor(int rgb) {
      super(rgb);
   }

   // perceived brightness, 0 to 255
   private int luminance() {
      // The weights sum to 1000, so a grey gives its own level: darkGray (64,64,64) gives 64,
      // which is dark, and lightGray (192,192,192) gives 192, which is bright.
      return (this.getRed() * 299 + this.getGreen() * 587 + this.getBlue() * 114) / 1000;
   }

   boolean isDark() {
      return this.luminance() < 128;
   }

   boolean isBright() {
      return !this.isDark();
   }

   boolean isBlack() {
      return (this.getRGB() & 0xFFFFFF) == 0;
   }

   boolean isWhite() {
      return (this.getRGB() & 0xFFFFFF) == 0xFFFFFF;
   }

   ThemeColor inverse() {
      return new ThemeColor(255 - this.getRed(), 255 - this.getGreen(), 255 - this.getBlue());
   }
}
