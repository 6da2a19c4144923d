/*
 * Reads the host player's parameters into display settings and validates a license file loaded
 * from beside the code base. setHTMLParameters is the entry point. It either selects defaults or
 * loads a LicenseInfo and checks the host and date before taking the time limit and banner
 * setting, then reads the voice, auto-play, style, colour and visibility parameters. Colour
 * results depend on useDefaultColor, which is set only when a background colour parses and is read
 * by chooseColor and the highlight step. Failures are reported through instance flags instead of
 * exceptions, and several results sit in static fields shared by all instances.
 */
import java.awt.Color;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

class ParamLoader {
   static final boolean enabled = true;
   static VPlayer player;
   static LicenseInfo license;
   static boolean useDefaults = false;
   static int defaultTimeLimit = 20;
   static int minValue = 0;
   /**
    * Outcome flags set by setHTMLParameters; the paths that set urlRejected, dateExpired or
    * loadFailed return straight away, so none of the display parameters are read after them.
    */
   boolean urlRejected = false;
   boolean voiceUrlMissing = false;
   boolean loadFailed = false;
   boolean dateExpired = false;
   boolean unusedFlag = false;
   /**
    * Stays true until a background parameter parses; while true, chooseColor keeps the built-in
    * colours instead of deriving them from the background, and the highlight is not inverted.
    */
   private boolean useDefaultColor = true;
   static String fullUrl;
   static String fileName;
   private static final String empty = "";
   int timeLimit;
   int bannerAllow;
   Color backgroundColor = new ThemeColor(Color.lightGray);
   Color lightColor = new ThemeColor(215, 215, 215);
   Color textColor = new ThemeColor(Color.black);
   Color shadowColor = new ThemeColor(Color.gray);
   Color highlightColor = new ThemeColor(Color.blue);
   Color darkColor = new ThemeColor(90, 90, 90);
   static String voiceUrl;
   static String voiceBaseUrl;
   static String voiceName;
   static int level;
   static double scale;
   boolean showSeekBar = true;
   boolean showTitleBar = true;
   boolean showPlay = true;
   boolean showStop = true;
   boolean showVolume = true;
   boolean showLogo = true;
   boolean bannerShown = false;
   /**
    * Values stored in style; VolumeSlider picks its drawing routine by comparing against MODE_FLAT
    * and MODE_RAISED.
    */
   static final int MODE_FLAT = 1;
   static final int MODE_RAISED = 2;
   static final int MODE_SUNKEN = 3;
   int style;
   static boolean autoPlay = false;
   static boolean playOnStart;
   String startingTitle;
   String playingTitle;
   String bufferingTitle;
   String pausedTitle;
   String stoppedTitle;
   String widestTitle;
   String emptyValue;
   static String paramName7;
   static String urlRejectedMessage;
   static String voiceUrlMissingMessage;
   static String paramName10;
   static String paramName11;
   static String paramName12;
   static String paramName13;
   static String loadFailedMessage;
   static String dateExpiredMessage;
   static boolean initialized = true;
   static boolean failed = false;

   /**
    * The owner goes into the static player field, so every instance reads parameters from the
    * owner of the most recently constructed loader.
    */
   ParamLoader(VPlayer owner) {
      this.startingTitle = decodeString("");
      this.playingTitle = decodeString("");
      this.bufferingTitle = decodeString("");
      this.pausedTitle = decodeString("");
      this.stoppedTitle = decodeString("");
      this.widestTitle = decodeString("");
      this.emptyValue = "";
      player = owner;
   }

   public void setHTMLParameters() {
      int disabled = PlayerController.disabled;
      String fileParam = player.getParameter(decodeString(""));
      String location = fileParam;

      // Breaking out of this labelled block skips the license load and goes straight to parameter
      // parsing with useDefaults set.
      load: {
         if (disabled == 0 && location == null) {
            useDefaults = true;
            break load;
         }

         if (location.equalsIgnoreCase(decodeString(""))) {
            useDefaults = true;
            if (disabled == 0) {
               break load;
            }
         }

         fileName = fileParam;
         // The code base is joined to the parameter as plain text, so the parameter acts as a path
         // relative to the code base.
         location = player.getCodeBase() + fileName;
         fullUrl = location;

         try {
            String host = player.getDocumentBase().getHost();
            System.out.println(decodeString("") + fileName + decodeString("") + host);
            URL url = new URL(fullUrl);
            DataInputStream stream = new DataInputStream(url.openStream());

            try {
               license = new LicenseInfo(decodeString(""), stream, true);
            } catch (Exception e) {
               this.urlRejected = true;
               System.out.println(decodeString(""));
               return;
            } finally {
               stream.close();
               stream = null;
            }

            // The license is matched against the host of the page that embeds the player, not the
            // host the file came from.
            if (!license.checkURL(host)) {
               this.urlRejected = true;
               System.out.println(decodeString(""));
               return;
            }

            if (!license.checkDate()) {
               this.dateExpired = true;
               System.out.println(decodeString(""));
               return;
            }

            this.timeLimit = license.getTimeLimit();
            this.bannerAllow = license.checkBannerAllow();
            // Only a result of exactly 1 counts; bannerShown later decides whether the logo
            // parameter is read at all.
            this.bannerShown = this.bannerAllow == 1;
         } catch (MalformedURLException e) {
            System.out.println(decodeString("") + e);
            this.loadFailed = true;
            return;
         } catch (IOException e) {
            System.out.println(decodeString("") + e);
            this.loadFailed = true;
            return;
         } catch (Exception e) {
            System.out.println(decodeString("") + e);
            return;
         }
      }

      // useDefaults is static and is never set back to false in this class, so once any call sets
      // it, later calls also take the default time limit.
      if (useDefaults) {
         this.timeLimit = defaultTimeLimit;
      }

      voiceBaseUrl = player.getParameter(decodeString(""));
      voiceName = player.getParameter(decodeString(""));
      voiceUrl = player.getParameter(decodeString(""));
      // This first holds the base URL parameter only to choose a branch; both branches then
      // replace it with another parameter. voiceUrlMissing is raised when the base and the full
      // voice URL are both absent.
      String autoPlayParam = voiceBaseUrl;
      if (disabled == 0) {
         if (autoPlayParam == null) {
            autoPlayParam = voiceUrl;
            if (autoPlayParam == null) {
               this.voiceUrlMissing = true;
            }

            autoPlayParam = player.getParameter(decodeString(""));
         } else {
            autoPlayParam = player.getParameter(decodeString(""));
         }
      }

      // An absent parameter gives false; otherwise auto-play is true only when the value matches
      // the decoded keyword, ignoring case.
      autoPlayCheck: {
         if (disabled == 0 && autoPlayParam == null) {
            autoPlay = false;
            break autoPlayCheck;
         }

         boolean matches = autoPlayParam.equalsIgnoreCase(decodeString(""));
         if (disabled == 0) {
            if (matches) {
               autoPlay = true;
               break autoPlayCheck;
            }

            matches = false;
         }

         autoPlay = matches;
         if (disabled != 0) {
            autoPlay = false;
         }
      }

      String styleParam = player.getParameter(decodeString(""));
      // An absent parameter gives MODE_RAISED. The first keyword gives MODE_FLAT with a bluish
      // dark colour, and the second gives MODE_RAISED. A value matching neither leaves style
      // unchanged, which is 0 on a fresh instance.
      styleCheck: {
         if (disabled == 0 && styleParam == null) {
            this.style = MODE_RAISED;
            break styleCheck;
         }

         boolean matches = styleParam.equalsIgnoreCase(decodeString(""));
         if (disabled == 0) {
            if (matches) {
               this.style = MODE_FLAT;
               this.darkColor = new ThemeColor(98, 121, 157);
            }

            matches = styleParam.equalsIgnoreCase(decodeString(""));
         }

         if (matches) {
            this.style = MODE_RAISED;
         }
      }

      String backgroundParam = player.getParameter(decodeString(""));
      if (disabled == 0) {
         Color parsed;
         // An unparseable value makes parseColor return null, which keeps the grey background and
         // leaves useDefaultColor true.
         if (backgroundParam != null && (parsed = parseColor(backgroundParam)) != null) {
            this.backgroundColor = parsed;
            this.useDefaultColor = false;
         }

         // When a background was supplied, the light colour defaults to a brighter shade of it
         // instead of the fixed 215 grey.
         this.lightColor = chooseColor(decodeString(""), this.backgroundColor.brighter(), this.lightColor);
      }

      Color textDefault;
      // White text is offered only as chooseColor's fallback, so it takes effect only when a
      // background parsed and it is dark.
      if (disabled == 0 && ((ThemeColor)this.backgroundColor).isDark()) {
         textDefault = new ThemeColor(255, 255, 255);
      } else {
         textDefault = this.textColor;
      }

      this.textColor = chooseColor(decodeString(""), textDefault, this.textColor);
      Color shadowDefault;
      // A dark background gets a shadow lighter than itself and a light one gets a darker shadow,
      // so the edge stays visible in both cases.
      if (disabled == 0 && ((ThemeColor)this.backgroundColor).isDark()) {
         shadowDefault = this.backgroundColor.brighter();
      } else {
         shadowDefault = this.backgroundColor.darker();
      }

      this.shadowColor = chooseColor(decodeString(""), shadowDefault, this.shadowColor);
      Color darkDefault;
      if (disabled == 0) {
         if (((ThemeColor)this.backgroundColor).isDark()) {
            darkDefault = this.backgroundColor.brighter();
         } else {
            darkDefault = this.backgroundColor.darker().darker();
         }
      } else {
         darkDefault = this.backgroundColor.darker();
      }

      // With no background parameter this keeps the current darkColor, including the bluish tone
      // set for MODE_FLAT above.
      this.darkColor = chooseColor(decodeString(""), darkDefault, this.darkColor);
      // logoCheck is reused: it first holds useDefaultColor to gate the highlight inversion, then
      // bannerShown to gate reading the logo parameter, which otherwise stays true.
      boolean logoCheck = this.useDefaultColor;
      if (disabled == 0) {
         if (!logoCheck) {
            this.highlightColor = ((ThemeColor)this.backgroundColor).inverse();
         }

         player.debug = getFlag(decodeString(""), player.debug);
         playOnStart = getFlag(decodeString(""), false);
         this.showSeekBar = getFlag(decodeString(""), true);
         this.showTitleBar = getFlag(decodeString(""), true);
         logoCheck = this.bannerShown;
      }

      if (logoCheck) {
         this.showLogo = getFlag(decodeString(""), true);
      }

      System.out.println(decodeString("") + this.showLogo);
      this.showPlay = getFlag(decodeString(""), true);
      this.showStop = getFlag(decodeString(""), true);
      this.showVolume = getFlag(decodeString(""), true);
   }

   /**
    * An explicit parseable parameter wins. Otherwise the derived fallback is used if a background
    * was supplied, and the built-in default if not. For example, with a dark background parsed and
    * no text parameter, the text colour becomes white.
    */
   private Color chooseColor(String name, Color fallback, Color defaultColor) {
      String value = player.getParameter(name);
      Color parsed = value == null ? null : parseColor(value);
      return parsed != null ? parsed : (!this.useDefaultColor ? fallback : defaultColor);
   }

   /**
    * A value matching the first keyword gives true and one matching the second gives false,
    * ignoring case; an absent or any other value gives defaultValue.
    */
   private boolean getFlag(String name, boolean defaultValue) {
      String value = player.getParameter(name);
      return value == null ? defaultValue : (value.equalsIgnoreCase(decodeString("")) ? true : (value.equalsIgnoreCase(decodeString("")) ? false : defaultValue));
   }

   /**
    * Strips one leading character when the value starts with the prefix, then parses the rest as
    * base 16. Non-hex text, or a value above 7FFFFFFF such as FFFFFFFF, throws
    * NumberFormatException and yields null.
    */
   private static Color parseColor(String value) {
      try {
         if (value.startsWith("")) {
            value = value.substring(1);
         }

         return new ThemeColor(Integer.valueOf(value, 16).intValue());
      } catch (NumberFormatException e) {
         return null;
      }
   }

   // Reverses the string encoding: every char is XORed with a repeating five-value key
   private static String decodeString(String encoded) {
      // Each output char depends only on its input char and its position modulo 5, so the length
      // is preserved and applying the same XOR again restores the input.
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int index = 0;

      while (index < length) {
         int key;
         switch (index % 5) {
            case 0:
               key = 66;
               break;
            case 1:
               key = 40;
               break;
            case 2:
               key = 15;
               break;
            case 3:
               key = 64;
               break;
            default:
               key = 9;
               break;
         }

         chars[index] = (char)(chars[index] ^ key);
         index++;
      }

      return new String(chars);
   }

   static {
      // Runs once when the class is initialized, so these shared names and messages exist before
      // any instance is constructed.
      paramName7 = decodeString("");
      urlRejectedMessage = decodeString("");
      voiceUrlMissingMessage = decodeString("");
      paramName10 = decodeString("");
      paramName11 = decodeString("");
      paramName12 = decodeString("");
      paramName13 = decodeString("");
      loadFailedMessage = decodeString("");
      dateExpiredMessage = decodeString("");
   }
}
