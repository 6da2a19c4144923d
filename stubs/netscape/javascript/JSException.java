// Stand-in for the browser's JSException: the page's JavaScript failed.
package netscape.javascript;

public class JSException extends RuntimeException {
}
