// Stand-in for the page's JavaScript window. eval prints the script on standard output as one line, so
// what the applet tells its page is seen; getMember gives the page variable of that name, here the system
// property, or "undefined" when it is unset, as JavaScript would.
package netscape.javascript;

import java.applet.Applet;

public class JSObject {
   public static JSObject getWindow(Applet applet) {
      return new JSObject();
   }

   public Object eval(String script) {
      System.out.println(script.replace('\n', ' '));
      return null;
   }

   public Object getMember(String name) {
      String value = name.isEmpty() ? null : System.getProperty(name);
      return value == null ? "undefined" : value;
   }
}
