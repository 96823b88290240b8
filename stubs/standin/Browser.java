/*
 * Stand-in for the web browser that hosted the applet (no browser runs applets any more), and for
 * the web server that receives its form. It loads the page with HtmlUnit, creates the class of its
 * <applet code=...> with the applet's <param>s, registers the page as the applet's window (see
 * netscape.javascript.JSObject), calls init(), start(), then the applet's public no-argument methods
 * named after the page, in that order, as the page's sign button would (sign() alone when none is
 * named), waits until the applet's work has ended, then calls stop() and destroy(). Every request
 * the page sends to a web server is answered here, and each submitted field is printed as name=value.
 *
 *     ./run standin.Browser page.html [screenShot sign]
 */
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.EventQueue;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.htmlunit.StringWebResponse;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.NameValuePair;
import org.htmlunit.util.WebConnectionWrapper;

public class Browser {
    private static final Map<Applet, HtmlPage> PAGES = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        open(new File(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.exit(0);
    }

    /** The page that hosts the applet, or null. */
    public static HtmlPage pageOf(Applet applet) {
        return PAGES.get(applet);
    }

    /**
     * Opens the page and calls the named methods of its applet (sign when none is named); the fields
     * the page submitted last, or null when it submitted none.
     */
    public static Map<String, String> open(File file, String... methods) throws Exception {
        try (WebClient client = new WebClient()) {
            client.getOptions().setCssEnabled(false);
            Map<String, String>[] submitted = new Map[1];
            new WebConnectionWrapper(client) {
                public WebResponse getResponse(WebRequest request) {
                    Map<String, String> fields = new LinkedHashMap<>();
                    System.out.println("[server] " + request.getHttpMethod() + " " + request.getUrl());
                    for (NameValuePair field : request.getParameters()) {
                        System.out.println(field.getName() + "=" + field.getValue());
                        fields.put(field.getName(), field.getValue());
                    }
                    submitted[0] = fields;
                    return new StringWebResponse("<html><body>Primit</body></html>", request.getUrl());
                }
            };
            HtmlPage page = client.getPage(file.toURI().toURL());
            DomElement tag = page.getElementsByTagName("applet").get(0);
            Applet applet = (Applet) Class.forName(tag.getAttribute("code").replaceFirst("\\.class$", ""))
                    .getDeclaredConstructor().newInstance();
            Map<String, String> params = new LinkedHashMap<>();
            for (DomElement param : tag.getElementsByTagName("param"))
                params.put(param.getAttribute("name"), param.getAttribute("value"));
            applet.setStub(new AppletStub() {
                public boolean isActive() {
                    return true;
                }

                public URL getDocumentBase() {
                    return page.getUrl();
                }

                public URL getCodeBase() {
                    return page.getUrl();
                }

                public String getParameter(String name) {
                    return params.get(name);
                }

                public AppletContext getAppletContext() {
                    return null;
                }

                public void appletResize(int width, int height) {
                }
            });
            PAGES.put(applet, page);
            try {
                // The applet runs in a thread group of its own, so that its work can be awaited.
                ThreadGroup group = new ThreadGroup("applet");
                Exception[] failure = new Exception[1];
                Thread host = new Thread(group, () -> {
                    try {
                        applet.init();
                        applet.start();
                        for (String method : methods.length == 0 ? new String[] { "sign" } : methods)
                            applet.getClass().getMethod(method).invoke(applet);
                    } catch (Exception e) {
                        failure[0] = e;
                    }
                }, "applet");
                host.setDaemon(false);
                host.start();
                awaitWork(group);
                if (failure[0] != null)
                    throw failure[0];
                applet.stop();
                applet.destroy();
            } finally {
                PAGES.remove(applet);
            }
            return submitted[0];
        }
    }

    /** Waits for the threads of the group, then for the work they left to the event thread. */
    private static void awaitWork(ThreadGroup group) throws Exception {
        boolean waited = true;
        while (waited) {
            waited = false;
            Thread[] threads = new Thread[group.activeCount() + 1];
            for (int i = group.enumerate(threads) - 1; i >= 0; i--)
                if (!threads[i].isDaemon()) {
                    threads[i].join();
                    waited = true;
                }
        }
        EventQueue.invokeAndWait(() -> { });
    }
}
