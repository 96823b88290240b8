/*
 * Stand-in for the browser's LiveConnect (netscape.javascript), over the HtmlUnit page that
 * standin.Browser registered for the applet.
 */
package netscape.javascript;

import java.applet.Applet;

import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.corejs.javascript.Undefined;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.javascript.JavaScriptEngine;

import standin.Browser;

/** A JavaScript object of the page: the window, or a DOM object that a script returned. */
public class JSObject {
    private final HtmlPage page;
    private final Scriptable object;

    private JSObject(HtmlPage page, Scriptable object) {
        this.page = page;
        this.object = object;
    }

    /** The window of the page that hosts the applet. */
    public static JSObject getWindow(Applet applet) {
        HtmlPage page = Browser.pageOf(applet);
        if (page == null)
            throw new IllegalStateException("No page hosts this applet");
        return new JSObject(page, page.getEnclosingWindow().getScriptableObject());
    }

    /** Runs the script in the page; its value as getMember gives it. */
    public Object eval(String script) {
        return wrap(page.executeJavaScript(script).getJavaScriptResult());
    }

    /** The live value of the property: a String, a Number, a Boolean, a JSObject, or null when undefined. */
    public Object getMember(String name) {
        JavaScriptEngine engine = (JavaScriptEngine) page.getWebClient().getJavaScriptEngine();
        return wrap(engine.getContextFactory().call(context -> ScriptableObject.getProperty(object, name)));
    }

    private Object wrap(Object value) {
        if (value == null || value instanceof Undefined || value == Scriptable.NOT_FOUND)
            return null;
        if (value instanceof CharSequence)
            return value.toString();
        if (value instanceof Scriptable)
            return new JSObject(page, (Scriptable) value);
        return value;
    }
}
