package uti;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Finds the dialog that shows, fills its fields and presses its buttons on the event thread. */
public final class Dialogs {
    /** Waits up to a minute for a showing dialog with that title. */
    public static JDialog await(String title) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle()))
                    return (JDialog) window;
            Thread.sleep(50);
        }
        throw new AssertionError("No dialog \"" + title + "\" showed");
    }

    /** The message of a JOptionPane dialog. */
    public static String message(JDialog dialog) {
        return String.valueOf(all(dialog, JOptionPane.class).get(0).getMessage());
    }

    /** Waits for the dialog, presses its button, and gives the dialog's message (or title). */
    public static String answer(String title, String button) throws Exception {
        JDialog dialog = await(title);
        List<JOptionPane> panes = all(dialog, JOptionPane.class);
        String text = panes.isEmpty() ? title : String.valueOf(panes.get(0).getMessage());
        press(dialog, button);
        return text;
    }

    public static void press(JDialog dialog, String button) throws Exception {
        for (AbstractButton candidate : all(dialog, AbstractButton.class))
            if (candidate.getText() != null && candidate.getText().trim().equals(button)) {
                // The click may open a modal dialog, whose event loop then runs the empty task.
                SwingUtilities.invokeLater(candidate::doClick);
                SwingUtilities.invokeAndWait(() -> { });
                return;
            }
        throw new AssertionError("No button " + button + " in " + dialog.getTitle());
    }

    /** Runs an action on the event thread. */
    public static void onEventThread(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    public static <T extends Component> List<T> all(Container container, Class<T> kind) {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (kind.isInstance(child))
                found.add(kind.cast(child));
            if (child instanceof Container)
                found.addAll(all((Container) child, kind));
        }
        return found;
    }

    private Dialogs() {
    }
}
