/*
 * A horizontal slider: a track from minX across length pixels at centerY, a draggable knob at
 * knobX and a separate fill indicator at indicatorX. The owner forwards mouse events to it. A
 * press jumps the knob to the press point and records an anchor, a drag moves the knob by its
 * offset from that anchor, and each move clamps the knob to minX through minX+length and shifts
 * the hit rectangle with it. moveKnob and moveIndicator set positions from offsets relative to
 * minX. paint draws one of two looks chosen by the owner's style setting.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

class VolumeSlider {
   /**
    * Hit rectangle used for hovering; its x follows the knob, while its y, width and height are
    * fixed at construction from the player height.
    */
   private Rectangle bounds;
   boolean hovered;
   boolean dragged;
   boolean pressed;
   private VPlayer player;
   int minX;
   int anchorX;
   int dragDelta;
   int centerY;
   int knobX;
   int previousX;
   int length;
   int extraValue;
   int indicatorX;
   int previousIndicatorX;
   boolean cursorVisible;
   int cursorOffset;

   public VolumeSlider(VPlayer player, int minX, int centerY, int length) {
      this.bounds = new Rectangle();
      this.minX = minX;
      this.centerY = centerY;
      this.length = length;
      this.player = player;
      this.anchorX = this.minX;
      this.knobX = this.minX;
      this.previousX = this.knobX;
      this.indicatorX = this.minX;
      this.previousIndicatorX = this.minX;
      this.bounds.x = this.knobX;
      // The box spans 0.1333 of the player height above centerY and 0.2667 in total. For example,
      // a height of 30 gives y = centerY-4, width 4 and height 8.
      this.bounds.y = centerY - (int)(0.13333334F * player.height);
      this.bounds.width = (int)(0.13333334F * player.height);
      this.bounds.height = (int)(0.26666668F * player.height);
   }

   public void reportMouseMove(int x, int y) {
      int disabled = PlayerController.disabled;
      if (disabled == 0) {
         // Hover is true only while the controller is enabled and the point lies inside the knob's
         // box.
         if (this.bounds.contains(x, y)) {
            this.hovered = true;
            return;
         }
      }

      this.hovered = false;
   }

   public void reportMouseDown(int x, int y) {
      this.pressed = true;
      // The anchor and previousX take the raw press x before clamping, so a later drag is measured
      // from the exact press point.
      this.anchorX = x;
      this.knobX = x;
      this.previousX = this.knobX;
      if (this.knobX < this.minX) {
         this.knobX = this.minX;
      }

      if (this.knobX > this.minX + this.length) {
         this.knobX = this.minX + this.length;
      }

      this.bounds.setLocation(this.knobX, this.bounds.y);
   }

   public void reportMouseUp(int x, int y) {
      this.pressed = false;
   }

   public void reportMouseDrag(int x, int y) {
      int disabled = PlayerController.disabled;
      if (disabled == 0) {
         if (this.pressed) {
            this.dragged = true;
            // Example: with minX 40 and length 60, a press at 50 sets the anchor and previousX to
            // 50. A drag to 130 gives a delta of 80 and a knob at 130, which is clamped to 100.
            this.dragDelta = x - this.anchorX;
            this.knobX = this.dragDelta + this.previousX;
            if (this.knobX < this.minX) {
               this.knobX = this.minX;
            }

            if (this.knobX > this.minX + this.length) {
               this.knobX = this.minX + this.length;
            }

            this.bounds.setLocation(this.knobX, this.bounds.y);
            return;
         }
      }

      // Reached when the controller is disabled or no press is active; dragged is cleared either
      // way.
      this.dragged = false;
   }

   /**
    * The offset is relative to minX and clamped at both ends; previousX keeps the position from
    * before the move.
    */
   public void moveKnob(int offset) {
      this.previousX = this.knobX;
      this.knobX = offset + this.minX;
      if (this.knobX < this.minX) {
         this.knobX = this.minX;
      }

      if (this.knobX > this.minX + this.length) {
         this.knobX = this.minX + this.length;
      }

      this.bounds.setLocation(this.knobX, this.bounds.y);
   }

   /**
    * Only the upper end is clamped here, unlike the knob, which is clamped at both ends.
    */
   public void moveIndicator(int offset) {
      this.previousIndicatorX = this.indicatorX;
      this.indicatorX = this.minX + offset;
      if (this.indicatorX > this.minX + this.length) {
         this.indicatorX = this.minX + this.length;
      }

   }

   /**
    * Draws a groove of three lines (background, with a shifted shade above and below), fills from
    * minX to the indicator in darkColor, then draws a raised 3D knob scaled by height/scale. With
    * height equal to scale, the knob is 7 by 15 starting 3 px left of knobX.
    */
   private void drawBevelStyle(Graphics graphics) {
      graphics.setColor(this.player.settings.backgroundColor);
      graphics.drawLine(this.minX, this.centerY, this.minX + this.length, this.centerY);
      ThemeColor upper = new ThemeColor(this.player.settings.backgroundColor);
      // Black backgrounds are brightened instead of darkened, so the upper edge still differs from
      // the background.
      graphics.setColor(upper.isBlack() ? upper.brighter() : upper.darker());
      graphics.drawLine(this.minX, this.centerY - 1, this.minX + this.length, this.centerY - 1);
      ThemeColor lower = new ThemeColor(this.player.settings.backgroundColor);
      graphics.setColor(lower.isBright() ? lower.brighter() : lower.brighter().brighter());
      graphics.drawLine(this.minX, this.centerY + 1, this.minX + this.length, this.centerY + 1);
      graphics.setColor(this.player.settings.darkColor);
      graphics.drawLine(this.minX, this.centerY, this.indicatorX, this.centerY);
      graphics.setColor(this.player.settings.backgroundColor);
      graphics.fill3DRect(Math.round(this.knobX - 3.0F / this.player.scale * this.player.height), Math.round(this.centerY - 7.0F / this.player.scale * this.player.height), Math.round(7.0F / this.player.scale * this.player.height), Math.round(15.0F / this.player.scale * this.player.height), true);
   }

   private void drawFlatStyle(Graphics graphics) {
      // The track face is white unless the background itself is white, in which case a brighter
      // shade of the background is used.
      Color face = ((ThemeColor)this.player.settings.backgroundColor).isWhite() ? this.player.settings.backgroundColor.brighter() : Color.white;
      graphics.setColor(face);
      graphics.fillRect(this.minX, this.centerY - 2, this.length, 6);
      graphics.setColor(this.player.settings.backgroundColor.darker());
      graphics.drawLine(this.minX, this.centerY - 3, this.minX + this.length - 1, this.centerY - 3);
      graphics.drawLine(this.minX, this.centerY + 2, this.minX, this.centerY - 3);
      // The progress fill is drawn only while a streamer exists; its width is the indicator's
      // distance from minX.
      if (this.player.streamer != null) {
         graphics.setColor(this.player.settings.darkColor);
         graphics.fillRect(this.minX + 1, this.centerY - 2, this.indicatorX - this.minX, 5);
      }

      graphics.setColor(this.player.settings.backgroundColor.brighter());
      graphics.drawLine(this.knobX - 6, this.centerY + 7, this.knobX - 6, this.centerY - 7);
      graphics.drawLine(this.knobX - 6, this.centerY - 7, this.knobX + 6, this.centerY - 7);
      graphics.setColor(face);
      graphics.drawLine(this.knobX - 4, this.centerY - 3, this.knobX + 4, this.centerY - 3);
      graphics.drawLine(this.knobX - 4, this.centerY + 3, this.knobX + 4, this.centerY + 3);
      // The shade is darkened twice on non-black backgrounds and once on black ones.
      Color shade = this.player.settings.backgroundColor.darker();
      if (!((ThemeColor)this.player.settings.backgroundColor).isBlack()) {
         shade = shade.darker();
      }

      graphics.setColor(shade);
      graphics.drawLine(this.knobX + 6, this.centerY - 7, this.knobX + 6, this.centerY + 7);
      graphics.drawLine(this.knobX - 6, this.centerY + 7, this.knobX + 6, this.centerY + 7);
      graphics.drawLine(this.knobX, this.centerY + 3, this.knobX, this.centerY + 3);
      graphics.drawLine(this.knobX, this.centerY - 3, this.knobX, this.centerY - 3);
      graphics.setColor(this.player.settings.backgroundColor.darker());
      graphics.drawLine(this.knobX + 5, this.centerY - 7, this.knobX + 5, this.centerY + 6);
      graphics.drawLine(this.knobX - 5, this.centerY + 6, this.knobX + 5, this.centerY + 6);
      graphics.drawLine(this.knobX - 4, this.centerY + 3, this.knobX - 4, this.centerY - 4);
      graphics.drawLine(this.knobX - 4, this.centerY - 4, this.knobX + 4, this.centerY - 4);
      graphics.setColor(this.player.settings.backgroundColor);
      graphics.drawLine(this.knobX - 5, this.centerY + 5, this.knobX - 5, this.centerY - 6);
      graphics.drawLine(this.knobX + 4, this.centerY + 5, this.knobX + 4, this.centerY - 6);
   }

   private void drawSlider(Graphics graphics) {
      // Two independent checks: a style matching neither constant draws no track or knob, although
      // the debug cursor can still appear.
      if (this.player.settings.style == ParamLoader.MODE_FLAT) {
         this.drawFlatStyle(graphics);
      }

      if (this.player.settings.style == ParamLoader.MODE_RAISED) {
         this.drawBevelStyle(graphics);
      }

      // The debug cursor is a vertical line cursorOffset pixels from minX, drawn only when debug
      // mode is on and cursorVisible is set.
      if (this.player.debug && this.cursorVisible) {
         graphics.setColor(Color.black);
         graphics.drawLine(this.minX + this.cursorOffset, this.centerY - 10, this.minX + this.cursorOffset, this.centerY + 12);
      }

   }

   public void paint(Graphics graphics) {
      this.drawSlider(graphics);
   }

   /**
    * Returns an absolute x coordinate, whereas moveKnob takes an offset from minX.
    */
   public int getPos() {
      return this.knobX;
   }

   /**
    * Sets the anchor, previousX and knob to pos with a zero delta; unlike the other setters it
    * does not clamp or move the hit rectangle.
    */
   public void restorePos(int pos) {
      this.previousX = this.anchorX = pos;
      this.dragDelta = 0;
      this.knobX = this.anchorX + this.dragDelta;
   }
}
