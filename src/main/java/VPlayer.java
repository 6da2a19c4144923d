/*
 * Applet that draws a play/pause/stop control strip, with an optional seek slider, title bar and
 * logo line, into an offscreen image and drives a PlayerController for playback. init reads
 * settings through ParamLoader, sizes everything in layoutPlayer and registers itself for mouse
 * events. A press on an enabled button only marks it pressed; the matching release calls
 * startPlayback, togglePause or stopPlayback. Slider events recompute elapsed time through
 * updatePosition and setTimer, and may restart the streamer through startOrResume. The
 * play/pause/stop flags here are mirrored onto the streamer's own flags, and gOffScreenGraphics
 * must exist before paint, showStopped or any mouse handler draws.
 */
import java.applet.Applet;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class VPlayer extends Applet implements Runnable,MouseListener,MouseMotionListener {

  /**
   * Gates every diagnostic println; it has no initializer, so it starts false.
   */
  boolean debug;
  /**
   * Volatile so the run loop sees stop or destroy clearing it; run keeps looping only while this
   * still refers to the running thread.
   */
  volatile Thread thread;
  /**
   * Page script window from JSObject.getWindow; stays null when that lookup throws and is set to
   * null by stop, and report and startPlayback wrap their eval calls in catch-all blocks.
   */
  JSObject window;
  /**
   * Null until the first playback creates a PlayerController; stop and OPEN close its buffer,
   * abort its reader and drop it again.
   */
  PlayerController streamer;
  ParamLoader settings;

  int width;
  int height;
  int minWidth;
  int minHeight;
  /**
   * Design height chosen by layoutPlayer (31, 46 or 60); every layout coordinate is written as
   * design units / scale * height, so with scale 46 and height 92 a 30-unit button is 60 pixels
   * wide.
   */
  float scale;
  private int buttonWidth;
  private int buttonHeight;
  private int playButtonX;
  /**
   * Vertex arrays for the play triangle, filled in layoutButtons and wrapped by playTriangle.
   */
  private int[] playX = new int[3];
  private int[] playY = new int[3];
  private Polygon playTriangle;
  private int pauseButtonX;
  /**
   * The pause glyph is painted as a filled square, then pauseGap is filled over its middle in the
   * button's fill color, which leaves two bars.
   */
  private Rectangle pauseIcon;
  private Rectangle pauseGap;
  private int stopButtonX;
  private Rectangle stopIcon;
  private int buttonY;
  private Rectangle seek;
  private Rectangle controlPanel;
  private Rectangle title;
  private Rectangle subtitle;
  private Rectangle titleArea;
  private Font font;

  /**
   * Pressed marks a press begun inside an enabled button, lit marks a filled (active) button,
   * dragged marks a drag inside it; a release acts only while pressed is still set.
   */
  private boolean playPressed;
  private boolean pausePressed;
  private boolean stopPressed;
  private boolean playLit;
  private boolean pauseLit;
  private boolean stopLit;
  private boolean playDragged;
  private boolean pauseDragged;
  private boolean stopDragged;
  /**
   * Enable flags: true draws the glyph in the text color and lets hover and press react.
   */
  public boolean vPlay;
  public boolean vPause;
  public boolean vStop;
  /**
   * Playback state set by the button handlers and copied onto the streamer's stopped and
   * stopRequested flags.
   */
  public boolean play;
  public boolean pause;
  public boolean stop;
  /**
   * Set while the slider knob is dragged so mouseReleased finishes the drag even when the button
   * is let go outside the slider.
   */
  public boolean sliderDragged;
  /**
   * Seek slider built by layoutSlider; getPos returns the knob's pixel x, which is turned into an
   * offset from sx before it goes to the streamer.
   */
  VolumeSlider sSlider;
  /**
   * Left pixel edge of the slider track, set in layoutSlider to 115 design units.
   */
  int sx;
  int sy;
  int sHeight;
  /**
   * Track width in pixels: the laid-out width minus 128 design units.
   */
  int sWidth;
  int sPosition;
  int newPosition;
  private URL pageUrl;
  private Rectangle linkBounds;
  boolean linkHover;
  int seekOffset;
  int mediaLength;
  int savedVolume;
  /**
   * Total duration parts, passed unchanged into every setTimer call as the right-hand part of the
   * clock.
   */
  int totalMinutes;
  int totalSeconds;
  int totalHours;
  int minutes = 0;
  int seconds = 0;
  int hours = 0;
  /**
   * Current playback time in seconds; updatePosition derives it from the knob when the seek bar is
   * shown.
   */
  double elapsedSeconds = 0;
  double pixelsPerFrame;
  /**
   * At 3600 or more setTimer switches to an hours-minutes-seconds display.
   */
  double durationSeconds;
  private int volume = 0;
  boolean playing;
  /**
   * Set by layoutPlayer when the applet is below the minimum size; then no offscreen image exists
   * and paint draws nothing.
   */
  boolean tooSmall = false;
  boolean showTitle = true;
  String titleText = "";
  String timeText = "";
  /**
   * Logo line text; layoutSubtitle may replace it with shorter text when it does not fit.
   */
  String subtitleText = decrypt("");
  /**
   * Offscreen buffer sized by layoutPlayer; all paint helpers draw here and paint copies it to the
   * screen in one call.
   */
  private Image offscreenImage;
  public Graphics gOffScreenGraphics;
  public static int instanceCount;


  /**
   * debug is still false here, since only its default applies, so the print below does not run.
   */
  public VPlayer() {
    thread = null;
    streamer = null;
    sSlider = null;
    if (debug) System.out.println(decrypt(""));
  }

  /**
   * Proceeds only while PlayerController.disabled is zero and neither urlRejected nor dateExpired
   * is set: then it reports load problems, enables play, lays out and listens for the mouse. In
   * every other case it only reports rejection or expiry and registers no listeners.
   */
  public void init() {
    boolean flag=PlayerController.disabled != 0;
    if (!flag){
      if (debug) System.out.println(decrypt(""));
    }
    try {
      // Throws JSException when no page script is reachable; window then stays null.
      window = JSObject.getWindow(this);
    }
    catch (JSException nonJava) {
      nonJava.printStackTrace();
      if (!flag){
        if (debug) System.out.println(decrypt(""));
      }
    }
    // The loader reads the applet's HTML parameters and records outcome flags such as urlRejected,
    // dateExpired, loadFailed and voiceUrlMissing.
    settings = new ParamLoader(this);
    settings.setHTMLParameters();
    if (!flag){
      if (!(settings.urlRejected || settings.dateExpired)) {
        if (!flag){
          if (settings.loadFailed) {
            // unusedFlag set to true marks an error; it keeps vPlay false below and blocks slider
            // drags and presses in the mouse handlers.
            settings.unusedFlag = true;
            report(ParamLoader.loadFailedMessage);
          }
        }
        if (!flag){
          if (settings.voiceUrlMissing) {
            // Falls back to a member of the page's window; Objects.toString with a null default
            // keeps an absent member as null rather than the text "null".
            ParamLoader.voiceUrl = window == null ? null :
                Objects.toString(window.getMember(decrypt("")), null);
            if (!flag){
              if (ParamLoader.voiceUrl == null) {
                settings.unusedFlag = true;
                report(ParamLoader.voiceUrlMissingMessage);
                vPlay = false;
                play = false;
              }
            }
          }
        }
        if (!flag){
          if (!settings.unusedFlag) {
            vPlay = true;
          }
        }
        // Starts from the real applet size; layoutPlayer may shrink width or height to keep the
        // design ratio.
        Dimension d = getSize();
        width = d.width;
        height = d.height;
        layoutPlayer();
        // Without a layout the offscreen image was never created, so mouse listeners that draw
        // into it are not added.
        if (tooSmall) return;
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        return;
      }
    }
    // Rejection is reported alone and ends init; expiry is reported only when the URL passed.
    if (settings.urlRejected) {
      report(ParamLoader.urlRejectedMessage);
      return;
    }
    if (settings.dateExpired) {
      report(ParamLoader.dateExpiredMessage);
    }
  }


  /**
   * Guarded by the null check so a second start without stop does not spawn another idle thread.
   */
  public void start() {
    if (thread == null) {
      thread = new Thread(this);
      thread.setName(decrypt(""));
      thread.start();
      // playOnStart begins playback at once with the play button shown lit.
      if (ParamLoader.playOnStart) {
        playLit = true;
        startPlayback();
      }
    }
  }


  /**
   * Tears down playback in order: ends a pause first, sets stop flags on both sides, closes the
   * buffer, aborts the reader, then drops the streamer so the next play builds a fresh one.
   */
  public void stop() {
    if (thread != null) {
      if (streamer != null) {
        if (play && pause) {
          streamer.cancelPause();
        }
        play = false;
        pause = false;
        stop = true;
        streamer.stopped = true;
        streamer.stopRequested = true;
        try {
          if (streamer.sourceBuffer != null) {
            streamer.sourceBuffer.close();
            streamer.sourceBuffer = null;
          }
        }
        catch (IOException ex) {
        }
        if (streamer.reader != null)
          streamer.reader.abort();
        streamer.reader = null;
        streamer.running = false;
        streamer = null;
      }
      // With window null, later report and eval calls fail inside their catch blocks; clearing
      // thread ends the run loop.
      this.window = null;
      thread = null;
    }
  }


  public void destroy() {
    if (thread != null) {
      thread = null;
    }
  }

  /**
   * Idles in 10 ms sleeps until stop or destroy replaces the thread field; interrupts are
   * swallowed and the loop condition is simply checked again.
   */
  public void run() {
    while (thread == Thread.currentThread()) {
      try {

        Thread.sleep(10);
      }
      catch (Exception e) {
      }
    }
  }

  public String getAppletInfo() {
    return decrypt("");
  }

  public String[][] getParameterInfo() {
    String pinfo[][] = {
        {
        decrypt(""), decrypt(""), decrypt("")},
        {
        decrypt(""), decrypt(""), decrypt("")},
        {
        decrypt(""), decrypt(""), decrypt("")}
    };
    return pinfo;
  }


  /**
   * Wraps the message in two fixed strings and evaluates the result in the page; any failure,
   * including a null window, is silently dropped.
   */
  public void report(String text) {
    try {
      this.window.eval(decrypt("") + text + decrypt(""));
    }
    catch (Exception ex) {
    }
  }

  /**
   * With the seek bar shown, elapsed time comes from the knob: (sPosition - sx) * mediaLength /
   * sWidth in integer arithmetic, times FRAME_DURATION; for sx 100, knob 150, sWidth 200 and
   * mediaLength 1000 that is 50 * 1000 / 200 = 250 before scaling. Otherwise the stored
   * elapsedSeconds is reused.
   */
  void updatePosition() {
    if (debug) System.out.println(decrypt(""));
    if (settings.showSeekBar) {
      sPosition = sSlider.getPos();
      elapsedSeconds = ( (sPosition - this.sx) * mediaLength) /
          sWidth * PlayerController.FRAME_DURATION;
    }
    // Split into clock parts: 3725 seconds gives 3725 % 60 = 5 seconds, 62 % 60 = 2 minutes and 1
    // hour.
    seconds = (int) elapsedSeconds % 60;
    minutes = ( (int) (elapsedSeconds / 60)) % 60;
    hours = (int) elapsedSeconds / 3600;
    setTimer(hours, minutes, seconds, totalHours, totalMinutes, totalSeconds);
  }


  /**
   * Each part gets one of two pad strings chosen by a below-10 test, then the parts are joined
   * with fixed separators; the hours form is used only while PlayerController.disabled is zero and
   * the duration is at least 3600 seconds, otherwise the minutes-seconds form below.
   */
  public void setTimer(int hours, int minutes, int seconds, int totalHours,
                       int totalMinutes, int totalSeconds) {
    String hoursPad;
    boolean flag=PlayerController.disabled != 0;
    if (hours < 10) {
      hoursPad="";
      if (flag){
        hoursPad = "";
      }
    } else {
      hoursPad = "";
    }
    String minutesPad;
    if (minutes < 10) {
      minutesPad = "";
      if (flag){
        minutesPad = "";
      }
    } else {
      minutesPad = "";
    }
    String secondsPad;
    if (seconds < 10) {
      secondsPad = "";
      if (flag) secondsPad = "";
    } else {
      secondsPad = "";
    }
    String totalHoursPad;
    if (totalHours < 10) {
      totalHoursPad = "";
      if (flag){
        totalHoursPad = "";
      }
    } else {
      totalHoursPad = "";
    }
    String totalMinutesPad;
    if (totalMinutes < 10) {
      totalMinutesPad = "";
      if (flag){
        totalMinutesPad = "";
      }
    } else {
      totalMinutesPad = "";
    }
    String totalSecondsPad;
    if (totalSeconds < 10) {
      totalSecondsPad = "";
      if (flag){
        totalSecondsPad = "";
      }
    } else {
      totalSecondsPad = "";
    }
    if (!flag){
      // In the last minute the current seconds are clamped to the total so the clock never shows
      // more than the duration.
      if (minutes == totalMinutes) {
        if (seconds > totalSeconds) {
          seconds = totalSeconds;
        }
        if (!flag){
          if (durationSeconds >= 3600) {
            setTimeText(hoursPad + hours + "" + minutesPad + minutes + "" + secondsPad + seconds + decrypt("") +
                    totalHoursPad+totalHours + "" + totalMinutesPad+totalMinutes + "" +
                    totalSecondsPad+totalSeconds);
            this.repaint();
            return;
          }
        }
      }
      else {
        if (!flag){
          if (durationSeconds >= 3600) {
            setTimeText(hoursPad + hours + "" + minutesPad + minutes + "" + secondsPad + seconds + decrypt("") +
                    totalHoursPad + totalHours + "" +
                    totalMinutesPad + totalMinutes + "" +
                    totalSecondsPad + totalSeconds);
            this.repaint();
            return;
          }
        }
      }
    }
    // Minutes-seconds form, used for short media and whenever PlayerController.disabled is
    // non-zero; hours are not shown here.
    setTimeText(minutesPad + minutes + "" + secondsPad +
            seconds + decrypt("") + totalMinutesPad + totalMinutes + "" +
            totalSecondsPad + totalSeconds);
    this.repaint();
  }

  /**
   * Synchronized with moveIndicator's caller so knob and indicator updates do not interleave.
   */
  synchronized void moveSlider(int position) {
    sSlider.moveKnob(position);
    this.repaint();
  }

  synchronized void updateIndicator(int position) {
    sSlider.moveIndicator(position);
    this.repaint();
  }

  /**
   * playing true disables the slider and makes togglePause and stopPlayback do nothing until
   * showPaused clears it.
   */
  void showPlaying() {
    this.setTitle(settings.startingTitle);
    playing = true;
    vPause = false;
    vStop = false;
    this.repaint();
  }

  /**
   * Clears playing and enables pause and stop so the user can act on the streamer again.
   */
  void showPaused() {
    playing = false;
    vPause = true;
    vStop = true;
    this.repaint();
  }

  /**
   * Erases the play button area one pixel past its size so the 3D border is covered too; needs the
   * offscreen graphics from layoutPlayer.
   */
  void showStopped() {
    this.playLit = this.play = false;
    this.vPlay = true;
    this.vPause = false;
    this.vStop = false;
    gOffScreenGraphics.setColor(settings.backgroundColor);
    gOffScreenGraphics.fillRect(this.playButtonX,
                                this.buttonY, this.buttonWidth + 1,
                                this.buttonHeight + 1);
    this.repaint();
  }


  public void setVolume(int v) {
    this.volume = v;
  }


  public int getVolume() {
    return volume;
  }

  /**
   * Called on slider press and release while play is set. Without a streamer it creates one at the
   * knob offset. With one that is not stopped it only requests a stop and returns, so a press
   * stops the running stream and the following release, finding stop set, resumes it at the new
   * knob position.
   */
  private synchronized void startOrResume() {
    boolean flag=PlayerController.disabled != 0;
    if (!flag){
      if (debug) System.out.println(decrypt(""));
    }
    if (!flag){
      if (streamer == null) {
        if (!flag){
          if (settings.showSeekBar) {
            sPosition = sSlider.getPos();
          }
          this.showPlaying();
        }
        try {
          streamer = new PlayerController(this,
                                          sPosition - this.sx,
                                          ParamLoader.voiceUrl);
          return;
        }
        catch (Exception ex) {
          // A failed constructor leaves the UI in its stopped look with streamer still null.
          this.showPaused();
          this.showStopped();
          return;
        }
      }
    }
    if (!flag){
      if (play) {
        if (pause) {
          streamer.cancelPause();
          pause = false;  //end the pause
        }
      }
      if (!stop) {
        if (!flag){
          if (debug) System.out.println(decrypt(""));
          streamer.stopped = true; // stop the running player
          streamer.stopRequested = true;
          stop = true;
        }
        return;
      }
    }
    if (!flag){
      if (debug) System.out.println(decrypt(""));
      play = true; //resume the stopped player
      pause = false;
      stop = false;
      sPosition = sSlider.getPos();
      streamer.setStartPos(sPosition - this.sx);
      streamer.stopRequested = false;
      // Only an idle streamer has startRequested cleared, so a running one is not asked to start
      // twice.
      if (!streamer.playing) {
        streamer.startRequested = false;
      }
    }
  }

  /**
   * Either builds a new PlayerController (first play, or after stop or OPEN dropped it) or reuses
   * the existing one by restarting its buffer and reader and clearing its stop flags.
   */
  private void startPlayback() {
    boolean flag=PlayerController.disabled != 0;
    System.out.println(decrypt(""));
    play = true;
    pause = false;
    stop = false;
    if (!flag){
      if (settings.showSeekBar) {
        sPosition = sSlider.getPos();
        if (!flag){
          if (sPosition == this.sx + sWidth) { //scrolled to the end
            elapsedSeconds = 0;
            sPosition = this.sx;
            sSlider.restorePos(sPosition);
          }
        }
      }
    }
    if (!flag){
      if (streamer == null) {
        this.setTitle(settings.startingTitle);
        if (!flag){
          this.repaint();
          // With no media URL the page is asked by script; if that eval throws, playback is
          // abandoned before any streamer is created.
          if (ParamLoader.voiceUrl == null) {
            try {
              this.window.eval(decrypt(""));
            }
            catch (Exception ex2) {
              if (debug) System.out.println(decrypt(""));
              return;
            }
          }
        }
        if (debug) {
          System.out.println(decrypt("") + ParamLoader.voiceUrl +
              decrypt("") + ParamLoader.voiceName);
        }
        this.showPlaying();
        try {
          // Offset in slider pixels from the track start; stays 0 when the seek bar is hidden.
          int playPosition=0;
          if (!flag){
            if (settings.showSeekBar)
            playPosition=sPosition-this.sx;
          }
          streamer = new PlayerController(this,
                                          playPosition,
                                          ParamLoader.voiceUrl);
        }
        catch (Exception ex1) {
          // On failure every flag is reset to the stopped state, the streamer reference is cleared
          // and the title is emptied, so the next play starts from scratch.
          this.showPaused();
          stopPlayback();
          this.showStopped();
          play = false;
          pause = false;
          stop = true;
          streamer = null;
          this.setTitle("");
        }
        if (debug) System.out.println(decrypt(""));
        return;
      }
      // Reuse path: a live reader is unpaused, otherwise the buffer is restarted for a new reader
      // pass.
      streamer.running = true;
    }
    if (streamer.reader != null) {
      if (!flag){
        if (streamer.reader.isAlive()) {
          streamer.reader.setPaused(false);
          if (flag) streamer.sourceBuffer.restart();
        }
        else {
          streamer.sourceBuffer.restart();
        }
      }
      else streamer.sourceBuffer.restart();
    }
    // The start offset follows the knob only with the seek bar shown; otherwise playback restarts
    // from 0.
    if (!flag){
      if (settings.showSeekBar) {
        streamer.setStartPos(sPosition - this.sx);
        if (flag){
          streamer.setStartPos(0);
        }
      }
      else {
        streamer.setStartPos(0);
      }
    }
    else streamer.setStartPos(0);

    streamer.stopped = false;
    streamer.stopRequested = false;
    if (!flag){
      if (!streamer.playing) {
        streamer.startRequested = false;
      }
    }
    // Enables the pause and stop buttons now that playback is running.
    vPause = true;
    vStop = true;
    this.repaint();
    if (debug) System.out.println(decrypt(""));
  }

  /**
   * Switches the media source. Null or empty names are ignored, as is the current name unless
   * autoPlay is set; with a base URL the name is appended to it, otherwise the value is used as
   * the full URL and an unchanged URL is ignored.
   */
  public void OPEN(String file) {
    if (debug) System.out.println(decrypt("") + file +
                       decrypt("") +
                       ParamLoader.voiceUrl);
    if (file == null) return;
    if (file.equals("")) return;
    if (ParamLoader.voiceName != null) {
      if (file.equals(ParamLoader.voiceName) && !ParamLoader.autoPlay) return;
    }
    if (ParamLoader.voiceBaseUrl != null) {
      ParamLoader.voiceUrl = ParamLoader.voiceBaseUrl + file;
      ParamLoader.voiceName = file;
      if (ParamLoader.voiceUrl == null) return;
    }
    else {
      if (ParamLoader.voiceUrl != null) {
        if (ParamLoader.voiceUrl.equals(file)) return;
      }
      ParamLoader.voiceUrl = file;
    }
    if (debug) System.out.println(decrypt("") + ParamLoader.voiceUrl);
    // A running streamer is stopped and discarded like in stop(), but thread and window are kept
    // so playing again builds a streamer for the new URL.
    if (streamer != null) {
      stopPlayback();

      showStopped();
      try {
        if (streamer.sourceBuffer != null) {
          streamer.sourceBuffer.close();
          streamer.sourceBuffer = null;
          if (debug) System.out.println(decrypt(""));
        }
      }
      catch (IOException ex) {}
      if (streamer.reader != null) {
        streamer.reader.abort();
      }
      streamer.reader = null;
      streamer.running = false;
      streamer = null;
    }
    this.repaint();
  }





  /**
   * Acts only while PlayerController.disabled is zero, a streamer exists and playing is false;
   * then it flips pause, tells the streamer and shows the matching title. In the disabled case
   * only the playing title is set.
   */
  private void togglePause() {
    boolean flag=PlayerController.disabled != 0;
    if (!flag){
      if (streamer != null) {
        if (!playing) {
          if (!pause) {
            pause = true;
            streamer.setPause();
            this.setTitle(settings.pausedTitle);
            System.out.println(decrypt(""));
          }
          else {
            pause = false;
            streamer.cancelPause();
            this.setTitle(settings.playingTitle);
            System.out.println(decrypt(""));
          }
        }
      }
    }
    else{
      this.setTitle(settings.playingTitle);
      System.out.println(decrypt(""));
    }
    this.repaint();
  }

  /**
   * Does nothing without a streamer or while playing is true. Otherwise it resets position, clock
   * and flags, marks the streamer stopped and pauses a live reader rather than ending it, so
   * startPlayback can resume the same streamer.
   */
  void stopPlayback() {
    if (streamer != null) {
      if (!playing) {
        // waiting is set first, before the stop flags below.
        streamer.waiting = true;
        if (play && pause) {
          streamer.cancelPause();
        }
        play = false;
        pause = false;
        stop = true;
        elapsedSeconds = 0;
        if (settings.showSeekBar) { // move the slider back to the start
          sPosition = 0;
          moveSlider(sPosition);
        }
        if (ParamLoader.autoPlay) {
          showStopped();
        }
        // The clock restarts at zero but keeps showing the total duration.
        setTimer(0, 0, 0, totalHours, totalMinutes,
                 totalSeconds);
        // Play stays disabled after a stop; the stop button handler repaints the play area
        // separately.
        vPlay = false;
        streamer.stopped = true;
        streamer.stopRequested = true;
        if (streamer.reader.isAlive()) {
          streamer.reader.setPaused(true);
        }
        this.setTitle(settings.stoppedTitle);
        System.out.println(decrypt(""));
        this.repaint();
        ParamLoader.minValue = 0;
      }
    }
  }

  /**
   * Resolves the name as a local path; File.length gives 0 for a missing file.
   */
  boolean fileExists(String fname) {
    File f = new File(fname);
    return f.exists();
  }

  long fileLength(String fname) {
    File f = new File(fname);
    return f.length();
  }

  /**
   * Skips the default background clear of update and paints the offscreen buffer straight over,
   * which avoids flicker.
   */
  public void update(Graphics g) {
    paint(g);
  }

  /**
   * Redraws each enabled region into the offscreen buffer, then copies the whole buffer in one
   * drawImage.
   */
  public void paint(Graphics g) {
    if (!tooSmall) {

      paintButtons();
      if (settings.showTitleBar)paintTitle();
      if (settings.showLogo)paintSubtitle();
      if (settings.showSeekBar) {
        paintSeekBar();
       
      }
      g.drawImage(offscreenImage,0,0,this);
    }
  }

  String getTitle() {
    return titleText;
  }

  /**
   * Repaints only on a real change; s must not be null because equals is called on it.
   */
  void setTitle(String s) {
    if (!s.equals(this.getTitle())) {
      titleText = s;
      this.repaint();
    }
  }

  /**
   * Stores the text only; callers repaint themselves.
   */
  void setTimeText(String n) {
    timeText = n;
  }

  void setPlayEnabled(boolean b) {
    vPlay = b;
    this.repaint();
  }

  /**
   * Pressed buttons get a sunken frame, lit ones a light fill; the pause fill shows only while
   * pause is set, and once pause ends pauseLit is cleared and the frame redrawn raised. Glyph
   * colors come from the enable flags.
   */
  private void paintButtons() {
    boolean flag = PlayerController.disabled != 0;
    if (!flag){
      if (playPressed) {
        gOffScreenGraphics.setColor(settings.backgroundColor);
        gOffScreenGraphics.draw3DRect(this.playButtonX, this.buttonY,
                                      buttonWidth, buttonHeight, false);
        if (!flag){
          if (streamer == null) {
            this.setTitle(settings.startingTitle);
          }
        }
      }
    }
    if (!flag){
      if (pausePressed) {
        gOffScreenGraphics.setColor(settings.backgroundColor);
        gOffScreenGraphics.draw3DRect(this.pauseButtonX, this.buttonY,
                                      buttonWidth, buttonHeight, false);
      }
    }
    if (!flag){
      if (stopPressed) {
        gOffScreenGraphics.setColor(settings.backgroundColor);
        gOffScreenGraphics.draw3DRect(this.stopButtonX, this.buttonY,
                                      buttonWidth, buttonHeight, false);
      }
    }
    if (!flag){
      if (!playPressed)
        if (playLit) {
          gOffScreenGraphics.setColor(settings.lightColor);
          gOffScreenGraphics.fillRect(playButtonX,
                                      buttonY, buttonWidth, buttonHeight);
          gOffScreenGraphics.draw3DRect(playButtonX,
                                        buttonY, buttonWidth, buttonHeight,
                                        false);
        }
    }
    if (!flag){
      if (!pausePressed)
        if (pauseLit && pause) {
          gOffScreenGraphics.setColor(settings.lightColor);
          gOffScreenGraphics.fillRect(pauseButtonX,
                                      buttonY, buttonWidth, buttonHeight);
          gOffScreenGraphics.draw3DRect(pauseButtonX,
                                        buttonY, buttonWidth, buttonHeight,
                                        false);
        }
        else if (pauseLit && !pause) {
          pauseLit = false;
          gOffScreenGraphics.setColor(settings.backgroundColor);
          gOffScreenGraphics.draw3DRect(pauseButtonX,
                                        buttonY, buttonWidth, buttonHeight,
                                        true);
        }
    }

    gOffScreenGraphics.setColor(settings.backgroundColor);
    gOffScreenGraphics.draw3DRect(0, 0, width - 1, height - 1, true);
    gOffScreenGraphics.draw3DRect(controlPanel.x, controlPanel.y,
                                  controlPanel.width, controlPanel.height, true);

    if (vPlay) {
      gOffScreenGraphics.setColor(settings.textColor);
    }
    // A disabled play button turns to shadow only when play is false; otherwise the triangle keeps
    // the background color set for the borders above.
    if (!vPlay) {
      if (!play) {
        gOffScreenGraphics.setColor(settings.shadowColor);
      }
      gOffScreenGraphics.fillPolygon(playTriangle);

    }
    else {
      gOffScreenGraphics.fillPolygon(playTriangle);
    }
    if (!flag){
      if (vPause) gOffScreenGraphics.setColor(settings.textColor);
    }
    if (!vPause) {
      if (!flag){
        if (!pause) {
          gOffScreenGraphics.setColor(settings.shadowColor);
        }
      }
      gOffScreenGraphics.fillRect(this.pauseIcon.x, this.pauseIcon.y,
                                  this.pauseIcon.width, this.pauseIcon.height);

    }
    else {
      gOffScreenGraphics.fillRect(this.pauseIcon.x, this.pauseIcon.y,
                                  this.pauseIcon.width, this.pauseIcon.height);
    }
    if (!flag){
      // The gap takes the light color exactly when the pause button shows its light fill, so the
      // glyph reads as two bars on either fill.
      gOffScreenGraphics.setColor( (!pausePressed ?
                                    (pauseLit ?
                                     (pause ?
                                      settings.lightColor :
                                      settings.backgroundColor) :
                                     settings.backgroundColor) :
                                    settings.backgroundColor));
    }
    else gOffScreenGraphics.setColor(settings.backgroundColor);
    gOffScreenGraphics.fillRect(this.pauseGap.x, this.pauseGap.y,
                                this.pauseGap.width, this.pauseGap.height);

    // With PlayerController.disabled non-zero the stop glyph is always shadowed.
    if (vStop) {
      gOffScreenGraphics.setColor(settings.textColor);
      if (flag){
        gOffScreenGraphics.setColor(settings.shadowColor);
      }
    }
    else {
      gOffScreenGraphics.setColor(settings.shadowColor);
    }
    gOffScreenGraphics.fillRect(this.stopIcon.x, this.stopIcon.y,
                                this.stopIcon.width, this.stopIcon.height);

  }

  /**
   * Clears the whole seek region before the slider paints, so a moved knob leaves no trace.
   */
  private void paintSeekBar() {
    gOffScreenGraphics.setColor(settings.backgroundColor);
    gOffScreenGraphics.fillRect(this.seek.x, this.seek.y,
                                this.seek.width, this.seek.height);

    sSlider.paint(gOffScreenGraphics);
  }

  /**
   * Draws a sunken frame, clears the inner area, then the title at 5 units from the left and the
   * clock right-aligned 7 units from the right edge, both on a 41-unit baseline.
   */
  private void paintTitle() {
    gOffScreenGraphics.setColor(settings.backgroundColor);
    gOffScreenGraphics.draw3DRect(this.title.x, this.title.y,
                              this.title.width, this.title.height,
                              false);

    gOffScreenGraphics.setColor(settings.backgroundColor);
    gOffScreenGraphics.fillRect(this.titleArea.x, this.titleArea.y,
                                this.titleArea.width, this.titleArea.height);
    gOffScreenGraphics.setFont(font);
    gOffScreenGraphics.setColor(settings.textColor);
    if (showTitle) {
      gOffScreenGraphics.drawString(titleText, Math.round(5 / scale * height),
                                    Math.round(41 / scale * height));
    }
    // Width is measured from the string's bytes in the default charset, counting as many bytes as
    // the string has characters.
    int timeWidth = this.getFontMetrics(font).bytesWidth(timeText.getBytes(), 0,
        timeText.length());

    gOffScreenGraphics.drawString(timeText,
                                  width - timeWidth -
                                  (int) ( (7 / scale) * height),
                                  (int) ( (41 / scale) * height));

  }

  /**
   * Draws the logo line in the highlight color starting at linkBounds.x, which must have been set
   * by layoutSubtitle or layoutSubtitleOnly.
   */
  private void paintSubtitle() {
    gOffScreenGraphics.setColor(settings.backgroundColor);
    gOffScreenGraphics.draw3DRect(this.subtitle.x,
                              this.subtitle.y, this.subtitle.width,
                              this.subtitle.height,
                              false);
    gOffScreenGraphics.setFont(font);
    gOffScreenGraphics.setColor(settings.highlightColor);
    gOffScreenGraphics.drawString(subtitleText, this.linkBounds.x,
                                  (int) (0.93333334f * height));
  }

  /**
   * Picks scale and minimum size from the title and logo switches, rejects undersized applets,
   * fits the size to the ratio 111 / scale, then lays out buttons, slider, font, title and logo in
   * that order before creating the offscreen buffer at the final size.
   */
  private void layoutPlayer() {
    boolean flag=PlayerController.disabled != 0;
    int lastWidth = width;
    if (!flag){
      if (settings.showTitleBar) {
        if (!settings.showLogo) {
          scale = 46.0f;
          minHeight = 40;
          minWidth = 65;
        }
      }
    }
    if (!flag){
      if (settings.showTitleBar) {
        if (settings.showLogo) {
          scale = 60.0f;
          minHeight = 60;
          minWidth = 65;
        }
      }
    }
    if (!flag){
      if (!settings.showTitleBar) {
        if (settings.showLogo) {
          scale = 46.0f;
          minHeight = 40;
          minWidth = 65;
        }
      }
    }
    if (!flag){
      // neither the title bar nor the logo is shown
      if (!settings.showTitleBar && !settings.showLogo) {
        scale = 31.0f;
        minHeight = 18;
        minWidth = 65;
      }

      // Too-small applets return before offscreenImage exists, which is why init and paint check
      // tooSmall.
      if (width < minWidth || height < minHeight) {
        this.tooSmall = true;
        return;
      }
      // For scale 46 the ratio is about 2.413: a 300x100 applet (3 > 2.413) gets width round(100 *
      // 2.413) = 241, while 200x100 gets height round(200 / 2.413) = 83.
      float ratio = 111.0f / scale;
      // keep the width/height ratio at 111 / scale
      if (width > height) {
        if (! ((float) width / height > ratio)) {
          height = Math.round(width / ratio);
        }
        else {
          width = Math.round(height * ratio);
        }
      }
      else {
        // Since ratio exceeds 1 for every scale chosen above, a square or tall applet takes this
        // branch: 100x100 at scale 60 becomes height round(100 / 1.85) = 54.
        if ((float) height / width > 1 / ratio) {
          height = Math.round(width / ratio);
        }
        else {
          width = Math.round(height * ratio);
        }
      }
    }
    // Buttons come first because layoutButtons may restore the original width that the slider then
    // uses; the font is made before title and logo since both measure text with it.
    this.layoutButtons(lastWidth);
    if (!flag){
      if (settings.showSeekBar) {
        this.layoutSlider();
      }
      if (settings.showTitleBar || settings.showLogo)
        font = new Font(decrypt(""), 0,
                     Math.round(10 / scale * height));
      if (settings.showTitleBar) {
        this.layoutTitle();
      }
      if (settings.showLogo) {
        this.layoutSubtitle();
      }
    }
    if (!settings.showTitleBar) {
      if (settings.showLogo) {
        this.layoutSubtitleOnly();
      }
    }
    try {
      // A malformed address leaves pageUrl null.
      pageUrl = new URL(decrypt(""));
    }
    catch (MalformedURLException murle) {}
    // Created only now, after width and height are final, and filled with the background so
    // unpainted parts match.
    offscreenImage = createImage(width, height);
    gOffScreenGraphics = offscreenImage.getGraphics();
    this.setBackground(settings.backgroundColor);
    gOffScreenGraphics.setColor(settings.backgroundColor);
    gOffScreenGraphics.fillRect(0,0,width,height);
  }

  /**
   * Track starts at 115 units and ends 13 units from the right edge; the seek rectangle pads it by
   * 6 units left and 8 right. If the track start lies past the right edge the seek bar is switched
   * off for the whole session.
   */
  private void layoutSlider() {

    this.sx = Math.round(115 / scale * height);
    this.sy = Math.round(10 / scale * height);
    this.sHeight = Math.round(15 / scale * height);
    this.sWidth = width - Math.round(128 / scale * height);
    this.seek = new Rectangle(Math.round(109 / scale * height),
                              Math.round(5 / scale * height),
                              Math.round(sWidth + (14 / scale) * height),
                              Math.round(20 / scale * height));
    // The slider is placed on a 15-unit line, not at sy; sy and sHeight only drive the mouse hit
    // tests.
    sSlider = new VolumeSlider(this, sx, Math.round(15 / scale * height),
                               sWidth);
    if (sx > width) {
      settings.showSeekBar = false;
    }
  }

  /**
   * Three 30x20-unit buttons at x 5, 40 and 75 units, 35 units apart, with glyphs centred at 10
   * units from each button's left.
   */
  private void layoutButtons(int w) {
    boolean flag=PlayerController.disabled != 0;
    buttonWidth = Math.round(30 / scale * height);
    buttonHeight = Math.round(20 / scale * height);
    this.buttonY = Math.round(5 / scale * height);
    this.playButtonX = Math.round(5 / scale * height);
    this.pauseButtonX = Math.round(40 / scale * height);
    this.stopButtonX = Math.round(75 / scale * height);
    playX[0] = Math.round(17 / scale * height);
    playX[1] = Math.round(17 / scale * height);
    playX[2] = Math.round(27 / scale * height);
    playY[0] = Math.round(10 / scale * height);
    playY[1] = Math.round(20 / scale * height);
    playY[2] = Math.round(15 / scale * height);
    playTriangle = new Polygon(playX, playY, 3);
    pauseIcon = new Rectangle(Math.round(50 / scale * height),
                            Math.round(10 / scale * height),
                            Math.round(10 / scale * height),
                            Math.round(10 / scale * height));
    pauseGap = new Rectangle(Math.round(53 / scale * height),
                             Math.round(10 / scale * height),
                             Math.round(4 / scale * height),
                             Math.round(10 / scale * height));
    // Rounding can leave the pause bars unequal, so one pixel is added: if the left bar is wider
    // the square grows on the right, otherwise it shifts left. At height 50 and scale 31 the icon
    // is x 81 width 16 and the gap x 85 width 6, giving bars 4 and 6; shifting to x 80 makes both
    // 5.
    int twiceLeftBar = 2*(pauseGap.x - pauseIcon.x);
    if (twiceLeftBar != pauseIcon.width - pauseGap.width) {
      if (pauseGap.x - pauseIcon.x >
          pauseIcon.x + pauseIcon.width - pauseGap.x - pauseGap.width) {
        pauseIcon.width++;
      }
      else {
        pauseIcon.x--;
      }
    }
    stopIcon = new Rectangle(Math.round(85 / scale * height),
                         Math.round(10 / scale * height),
                         Math.round(10 / scale * height),
                         Math.round(10 / scale * height));
    if (!flag){
      if (settings.showSeekBar) {
        // With a seek bar the strip keeps the applet's full original width, so the fitted width
        // from layoutPlayer is dropped.
        this.width = w;
      }
    }
    controlPanel = new Rectangle(Math.round(2 / scale * height),
                         Math.round(2 / scale * height),
                         Math.round(width - (5 / scale) * height),
                         Math.round(26 / scale * height));

  }

  /**
   * Falls back to a shorter text, then a shorter one again, when the logo line is wider than the
   * applet; the link rectangle, right-aligned 7 units from the edge on the 47-unit row, is made
   * here only with a title bar.
   */
  private void layoutSubtitle() {
    int subtitleWidth = getFontMetrics(font).
        bytesWidth(subtitleText.getBytes(), 0, subtitleText.length());
    if (subtitleWidth > width) {
      subtitleText = decrypt("");
      subtitleWidth = getFontMetrics(font).bytesWidth(subtitleText.getBytes(), 0,
                                             subtitleText.length());
      if (subtitleWidth > width) { //still too large
        subtitleText = decrypt("");
        subtitleWidth = getFontMetrics(font).bytesWidth(subtitleText.getBytes(), 0,
            subtitleText.length());
      }
    }
    if (settings.showTitleBar) {
      linkBounds = new Rectangle(Math.round(width - subtitleWidth - (7 / scale) * height),
                                 Math.round(47 / scale * height),
                                 subtitleWidth,
                                 Math.round(11 / scale * height));
    }

  }

  /**
   * Title frame sits on the 32-unit row with its clear area inset by one unit on each side; a logo
   * frame follows on the 47-unit row.
   */
  private void layoutTitle() {
    this.title = new Rectangle(Math.round(2 / scale * height),
                               Math.round(32 / scale * height),
                               Math.round(width - (5 / scale) * height),
                               Math.round(11 / scale * height));
    this.titleArea = new Rectangle(Math.round(3 / scale * height),
                                Math.round(33 / scale * height),
                                Math.round(width - (6 / scale) * height),
                                Math.round(10 / scale * height));
    if (settings.showLogo) {
      this.subtitle = new Rectangle(Math.round(2 / scale * height),
                                    Math.round(47 / scale * height),
                                    Math.round(width - (5 / scale) * height),
                                    Math.round(11 / scale * height));
    }
    // The clock's width is reserved so titles never run into the right-aligned time.
    String clock = decrypt("");
    int clockWidth = getFontMetrics(font).bytesWidth(clock.getBytes(), 0,
                                                  clock.length());
    // If the widest title would overlap the clock, every title is swapped for its alternative; if
    // even the starting title is still too wide the font drops from 10 to 9 units, and failing
    // that the title is hidden while the clock is still drawn.
    if (getFontMetrics(font).
        bytesWidth(settings.widestTitle.getBytes(), 0,
                   settings.widestTitle.length()) >= width -
        clockWidth) {
      settings.startingTitle=decrypt("");
      settings.playingTitle=decrypt("");
      settings.bufferingTitle=decrypt("");
      settings.pausedTitle=decrypt("");
      settings.stoppedTitle=decrypt("");
      settings.widestTitle=decrypt("");

      settings.emptyValue = "";
      if (getFontMetrics(font).
          bytesWidth(settings.startingTitle.getBytes(), 0,
                     settings.startingTitle.length()) >= width - clockWidth) {
        font = new Font(decrypt(""), 0,
                     Math.round(9 / scale * height));
        if (getFontMetrics(font).
            bytesWidth(settings.startingTitle.getBytes(), 0,
                       settings.startingTitle.length()) >= width -
            clockWidth) {
          this.showTitle = false;
        }
      }
    }

  }

  /**
   * Logo line without a title bar moves up to the 32-unit row, right-aligned 7 units from the edge
   * like the two-row layout.
   */
  private void layoutSubtitleOnly() {
    this.subtitle = new Rectangle(Math.round(2 / scale * height),
                                  Math.round(32 / scale * height),
                                  Math.round(width - (5 / scale) * height),
                                  Math.round(11 / scale * height));
    int subtitleWidth = getFontMetrics(font).
        bytesWidth(subtitleText.getBytes(), 0, subtitleText.length());
    this.linkBounds = new Rectangle(Math.round(width - subtitleWidth -
                                               (7 / scale) * height),
                                    Math.round(32 / scale * height),
                                    subtitleWidth,
                                    Math.round(11 / scale * height));

  }

  public void mouseEntered(MouseEvent evt) {
    this.repaint();
  }

  public void mouseExited(MouseEvent evt) {
    this.repaint();
  }

  public void mouseClicked(MouseEvent evt) {
    this.repaint();

  }

  /**
   * Hover feedback. The slider only sees moves while playing is false. Each enabled button gets a
   * raised frame inside its box and is erased outside; both tests are strict, so a pixel on the
   * box edge triggers neither. The logo link switches the cursor to a hand.
   */
  public void mouseMoved(MouseEvent evt) {
    boolean flag= PlayerController.disabled != 0;
    int x = evt.getX();
    int y = evt.getY();
    if (settings.showSeekBar) {
      if (!flag){
        if (x > sx && x < sx + sWidth + 3) {
          if (y > sy - 5 && y < sy + sHeight) {
            if (!flag){
              if (!playing) {
                sSlider.reportMouseMove(x, y);
                this.repaint();
              }
            }
          }
        }
      }
    }
    if (x > playButtonX && x < playButtonX + buttonWidth) {
      if (y > buttonY && y < buttonY + buttonHeight && vPlay) {
        gOffScreenGraphics.setColor(settings.backgroundColor);
        gOffScreenGraphics.draw3DRect(this.playButtonX, this.buttonY,
                                      this.buttonWidth, this.buttonHeight,
                                      true);
        this.repaint();
      }
    }
    if (x < playButtonX || x > playButtonX + buttonWidth ||
        y < buttonY || y > buttonY + buttonHeight) {
      gOffScreenGraphics.setColor(settings.backgroundColor);
      gOffScreenGraphics.fillRect(this.playButtonX,
                                  this.buttonY, this.buttonWidth + 1,
                                  this.buttonHeight + 1);
      this.repaint();
    }
    if (x > pauseButtonX && x < pauseButtonX + buttonWidth) {
      if (y > buttonY && y < buttonY + buttonHeight && vPause) {
        gOffScreenGraphics.setColor(settings.backgroundColor);
        gOffScreenGraphics.draw3DRect(this.pauseButtonX, this.buttonY,
                                      this.buttonWidth, this.buttonHeight,
                                      true);
        this.repaint();
      }
    }
    if (x < pauseButtonX || x > pauseButtonX + buttonWidth ||
        y < buttonY || y > buttonY + buttonHeight) {
      gOffScreenGraphics.setColor(settings.backgroundColor);
      gOffScreenGraphics.fillRect(this.pauseButtonX,
                                  this.buttonY, this.buttonWidth + 1,
                                  this.buttonHeight + 1);
      this.repaint();
    }
    if (x > stopButtonX && x < stopButtonX + buttonWidth) {
      if (y > buttonY && y < buttonY + buttonHeight && vStop) {
        gOffScreenGraphics.setColor(settings.backgroundColor);
        gOffScreenGraphics.draw3DRect(this.stopButtonX, this.buttonY,
                                      this.buttonWidth, this.buttonHeight,
                                      true);
        this.repaint();
      }
    }
    if (x < stopButtonX || x > stopButtonX + buttonWidth ||
        y < buttonY || y > buttonY + buttonHeight) {
      gOffScreenGraphics.setColor(settings.backgroundColor);
      gOffScreenGraphics.fillRect(this.stopButtonX,
                                  this.buttonY, this.buttonWidth + 1,
                                  this.buttonHeight + 1);
      this.repaint();
    }
    if (settings.showLogo) {
      if (linkBounds.contains(x, y)) {
        this.linkHover = true;
      }
      else {
        this.linkHover = false;
      }
      // walk up to the enclosing frame, if any
      Component current;
      current = this.getParent();
      while (current != null && !(current instanceof Frame)) {
        current = current.getParent();
      }
      if (linkHover) {
        this.setCursor(new Cursor(Cursor.HAND_CURSOR));
      }
      else {
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
    }

  }

  /**
   * A drag on the slider, while not playing and without an error, moves the knob and updates the
   * clock live. Dragging into an enabled button marks it dragged, and moving off a button clears
   * its pressed flag so the later release does nothing.
   */
  public void mouseDragged(MouseEvent evt) {
    int x = evt.getX();
    int y = evt.getY();
    if (settings.showSeekBar) {
      if (x > sx - 3 && x < sx + sWidth + 3) {
        if (y > sy - 5 && y < sy + sHeight) {
          if (!playing) {
            if (!settings.unusedFlag) {
              sSlider.reportMouseDrag(x, y);
              // Remembered so the release is processed even when it happens outside the slider
              // box.
              this.sliderDragged = true;
              updatePosition();
              this.repaint();
            }
          }
        }
      }
    }
    if (x > playButtonX && x < playButtonX + buttonWidth) {
      if (y > buttonY && y < buttonY + buttonHeight && vPlay) {
        this.playDragged = true;
        this.repaint();
      }
    }
    if (x < playButtonX || x > playButtonX + buttonWidth ||
        y < buttonY || y > buttonY + buttonHeight && this.playDragged) {
      this.playDragged = false;
      this.playPressed = false;
      gOffScreenGraphics.setColor(settings.backgroundColor);
      gOffScreenGraphics.fillRect(this.playButtonX,
                                  this.buttonY, this.buttonWidth + 1,
                                  this.buttonHeight + 1);
      this.repaint();
    }
    if (x > pauseButtonX && x < pauseButtonX + buttonWidth) {
      if (y > buttonY && y < buttonY + buttonHeight && vPause) {
        this.pauseDragged = true;
        this.repaint();
      }
    }
    if (x < pauseButtonX || x > pauseButtonX + buttonWidth ||
        y < buttonY || y > buttonY + buttonHeight && this.pauseDragged) {
      this.pauseDragged = false;
      this.pausePressed = false;
      gOffScreenGraphics.setColor(settings.backgroundColor);
      gOffScreenGraphics.fillRect(this.pauseButtonX,
                                  this.buttonY, this.buttonWidth + 1,
                                  this.buttonHeight + 1);
      this.repaint();
    }
    if (x > stopButtonX && x < stopButtonX + buttonWidth) {
      if (y > buttonY && y < buttonY + buttonHeight && vStop) {
        this.stopDragged = true;
        this.repaint();
      }
    }
    if (x < stopButtonX || x > stopButtonX + buttonWidth ||
        y < buttonY || y > buttonY + buttonHeight && this.stopDragged) {
      this.stopDragged = false;
      this.stopPressed = false;
      gOffScreenGraphics.setColor(settings.backgroundColor);
      gOffScreenGraphics.fillRect(this.stopButtonX,
                                  this.buttonY, this.buttonWidth + 1,
                                  this.buttonHeight + 1);
      this.repaint();
    }
  }


  /**
   * Slider presses are taken only while not playing and without an error; with play set,
   * startOrResume then stops the running stream so the release can resume at the new position.
   * Buttons are marked pressed only when enabled, and a press while hovering the logo opens
   * pageUrl.
   */
  public void mousePressed(MouseEvent evt) {
    int x = evt.getX();
    int y = evt.getY();
    if (debug) System.out.println(decrypt("") + x +
                                  decrypt("") + y);
    if (settings.showSeekBar) {
      if (x > sx - 4 && x < sx + sWidth) {
        if (y > sy - 5 && y < sy + sHeight) {
          if (!playing) {
            if (!settings.unusedFlag) {
              if (streamer != null) {
                // Flags the streamer as waiting while the knob is held; mouseReleased clears it.
                streamer.waiting = true;
              }
              sSlider.reportMouseDown(x, y);
              updatePosition();
              if (play) {
                startOrResume();
              }
              this.repaint();
            }
          }
        }
      }
    }
    if (x > playButtonX && x < playButtonX + buttonWidth) {
      if (y > buttonY && y < buttonY + buttonHeight && vPlay) {
        this.playPressed = true;
        this.repaint();
      }
    }
    if (x > pauseButtonX && x < pauseButtonX + buttonWidth) {
      if (y > buttonY && y < buttonY + buttonHeight && vPause) {
        this.pausePressed = true;
        this.repaint();
      }
    }
    if (x > stopButtonX && x < stopButtonX + buttonWidth) {
      if (y > buttonY && y < buttonY + buttonHeight && vStop) {
        this.stopPressed = true;
        this.repaint();
      }
    }
    if (linkHover) {
      this.getAppletContext().showDocument(pageUrl, decrypt(""));
    }
  }

  /**
   * A release finishes a slider press or drag and restarts from the knob through startOrResume,
   * then fires the button whose pressed flag survived from mousePressed.
   */
  public void mouseReleased(MouseEvent evt) {
    boolean flag=PlayerController.disabled != 0;
    int x = evt.getX();
    int y = evt.getY();
    if (debug) {
      if (!flag) System.out.println(decrypt(""));
    }
    if (!flag){
      if (settings.showSeekBar) {
        // Either a release inside the slider box, under the same conditions as the press, or any
        // release ending a drag.
        if ((!settings.unusedFlag &&
             x > sx - 4 && x < sx + sWidth + 3 &&
             y > sy - 5 && y < sy + sHeight && !playing) || sliderDragged) {
          sSlider.reportMouseUp(x, y);
          this.sliderDragged = false;
          if (streamer != null) {
            streamer.waiting = false;
          }
          updatePosition();
          if (play) {
            startOrResume();
          }
          this.repaint();
        }
      }
    }
    if (x > playButtonX && x < playButtonX + buttonWidth) {
      if (y > buttonY && y < buttonY + buttonHeight) {
        if (playPressed) {
          this.playPressed = false;
          this.playLit = true;
          this.setTitle(settings.startingTitle);
          this.repaint();
          this.startPlayback();
          this.repaint();
        }
      }
    }
    if (x > pauseButtonX && x < pauseButtonX + buttonWidth) {
      if (y > buttonY && y < buttonY + buttonHeight) {
        if (pausePressed) {
          this.pausePressed = false;
          this.pauseLit = true;
          this.playLit = true;
          // Unpausing also erases the light fill from the pause button; the second togglePause
          // runs only while PlayerController.disabled is non-zero.
          if (pause) {
            togglePause();
            gOffScreenGraphics.setColor(settings.backgroundColor);
            gOffScreenGraphics.fillRect(this.pauseButtonX,
                                        this.buttonY, this.buttonWidth + 1,
                                        this.buttonHeight + 1);
            if (flag) togglePause();
          }
          else {
            togglePause();
          }
          this.repaint();
        }
      }
    }
    if (x > stopButtonX && x < stopButtonX + buttonWidth) {
      if (y > buttonY && y < buttonY + buttonHeight) {
        if (stopPressed) {
          this.stopPressed = false;
          // A stop while paused first removes the pause button's light fill.
          if (pause) {
            this.pauseLit = false;
            gOffScreenGraphics.setColor(settings.backgroundColor);
            gOffScreenGraphics.fillRect(this.pauseButtonX,
                                        this.buttonY, this.buttonWidth + 1,
                                        this.buttonHeight + 1);
            this.repaint();
          }
          this.playLit = false;
          stopPlayback();
          gOffScreenGraphics.setColor(settings.backgroundColor);
          gOffScreenGraphics.fillRect(this.playButtonX,
                                      this.buttonY, this.buttonWidth + 1,
                                      this.buttonHeight + 1);
          // After a stop only play can be pressed again; pause and stop stay disabled until
          // startPlayback enables them.
          this.vPause = false;
          this.vStop = false;
          this.repaint();
        }
      }
    }
  }

  /**
   * XORs each character with one of five fixed constants chosen by its index mod 5, keeping the
   * length; applying it twice returns the input.
   */
  private static String decrypt(String secretText) {
    char[] secretChar = secretText.toCharArray();
    for (int i = 0; i < secretChar.length; i++) {
      switch (i % 5) {
        case 0:
          secretChar[i] ^= 0x41;
          break;
        case 1:
          secretChar[i] ^= 0x20;
          break;
        case 2:
          secretChar[i] ^= 0x33;
          break;
        case 3:
          secretChar[i] ^= 0x41;
          break;
        default:
          secretChar[i] ^= 0x0A;
          break;
      }
    }
    return new String(secretChar);
  }
}
