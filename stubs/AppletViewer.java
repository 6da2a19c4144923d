// Stand-in for the browser that hosts the applet. java --limit-modules java.se -cp target/classes
// AppletViewer PAGE reads an HTML page (a path or a URL), creates the class of its first <applet> tag
// with the page's <param> tags, shows it in a window of the tag's size, and then calls, for each line
// NAME ARGUMENT on standard input, the applet's public method NAME with that string, as a page's script
// would. showDocument and showStatus print on standard output.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer {
   private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)(</applet>|$)",
         Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
   private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
   private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

   public static void main(String[] args) throws Exception {
      final Applet applet = open(args[0]);
      ((Frame) applet.getParent()).addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            applet.stop();
            applet.destroy();
            System.exit(0);
         }
      });
      BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
      String line;
      while ((line = input.readLine()) != null) {
         String[] call = line.trim().split("\\s+", 2);
         if (call.length == 2)
            applet.getClass().getMethod(call[0], String.class).invoke(applet, call[1]);
      }
   }

   // creates, inits, starts and shows the page's applet
   static Applet open(String page) throws Exception {
      final URL pageUrl = new File(page).exists() ? new File(page).toURI().toURL() : new URL(page);
      String html;
      try (InputStream in = pageUrl.openStream()) {
         html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
      }
      Matcher tag = APPLET.matcher(html);
      if (!tag.find())
         throw new IllegalArgumentException("no <applet> tag in " + page);
      Map<String, String> attributes = attributes(tag.group(1));
      final Map<String, String> parameters = new HashMap<String, String>();
      Matcher param = PARAM.matcher(tag.group(2));
      while (param.find()) {
         Map<String, String> p = attributes(param.group(1));
         parameters.put(p.get("name"), p.get("value"));
      }
      String codebase = attributes.containsKey("codebase") ? attributes.get("codebase") : ".";
      final URL codeBase = new URL(pageUrl, codebase.endsWith("/") ? codebase : codebase + "/");
      // The class comes from this program's class path through Class.forName. The codebase
      // attribute only feeds getCodeBase, whereas a browser's applet loader fetches the class from
      // the codebase.
      Applet applet = (Applet) Class.forName(attributes.get("code").replaceAll("\\.class$", "")).newInstance();
      InvocationHandler host = new InvocationHandler() {
         public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
            case "getDocumentBase":
               return pageUrl;
            case "getCodeBase":
               return codeBase;
            case "getParameter":
               return parameters.get(args[0]);
            // isActive is true here at all times, even during init, whereas a browser reports an
            // applet as active only once it has been started.
            case "isActive":
               return true;
            case "getAppletContext":
               return proxy;
            case "showDocument":
            case "showStatus":
               System.out.println(method.getName() + " " + args[0]);
               return null;
            // Any other call, such as getImage, getAudioClip or appletResize, gives null or does
            // nothing here, whereas a browser loads the image or clip or resizes the applet.
            default:
               return null;
            }
         }
      };
      applet.setStub((AppletStub) Proxy.newProxyInstance(AppletViewer.class.getClassLoader(),
            new Class<?>[] { AppletStub.class, AppletContext.class }, host));
      Frame frame = new Frame(page);
      applet.setPreferredSize(new Dimension(Integer.parseInt(attributes.get("width")),
            Integer.parseInt(attributes.get("height"))));
      frame.add(applet);
      frame.pack();
      applet.init();
      applet.start();
      frame.setVisible(true);
      return applet;
   }

   private static Map<String, String> attributes(String text) {
      Map<String, String> attributes = new HashMap<String, String>();
      Matcher m = ATTRIBUTE.matcher(text);
      while (m.find()) {
         String value = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
         attributes.put(m.group(1).toLowerCase(), value);
      }
      return attributes;
   }
}
