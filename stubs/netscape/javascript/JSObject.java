/* Stand-in for the browser's LiveConnect (netscape.javascript), over an HtmlUnit page. */
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {
    public static JSObject getWindow(Applet applet) {
        throw new IllegalStateException("No page hosts this applet");
    }

    public abstract Object eval(String script);

    public abstract Object getMember(String name);
}
