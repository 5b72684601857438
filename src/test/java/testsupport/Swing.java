/*
 * Static helpers that let the UI tests work with Swing from the test thread. call and run hand
 * work to the event thread and wait for it, while find, button and field reach components,
 * including private ones. closeNextMessage polls from a pool thread for a modal message, so it can
 * close the message while the event thread is blocked. forbidExit and failureOf let a test observe
 * a window whose closing calls System.exit.
 */
package testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Helpers for the Swing tests: the event thread, finding components, modal dialogs. */
public final class Swing {

    private Swing() {
    }

    /**
     * The result and any exception travel back through AtomicReferences because the Runnable given
     * to invokeAndWait cannot throw checked exceptions. A caught exception is rethrown unchanged
     * on the calling thread. Like any invokeAndWait caller, this must not be called from the event
     * thread.
     */
    public static <T> T call(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /**
     * Unlike call, this lets an exception thrown by the task reach the caller wrapped in an
     * InvocationTargetException.
     */
    public static void run(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    /** Every component of that type below root, menus' items included. */
    public static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A JMenu keeps its items in its popup menu, so getComponents would not reach them;
        // getMenuComponents does.
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
        for (Component child : children) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            // Depth-first, with each parent before its children, so results come in component-tree
            // order; a match that is itself a container is searched too.
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    public static <T extends AbstractButton> T button(Container root, Class<T> type, String text) {
        // Exact text match, first in tree order; no match fails the test with an AssertionError.
        return find(root, type).stream().filter(b -> text.equals(b.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + text));
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField sees only one class, so the loop walks up the superclasses until the
        // field is found. The cast is unchecked, so a wrong type only fails where the caller
        // assigns the result.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Waits up to ten seconds for a showing window that passes the test. */
    public static Window waitForWindow(Predicate<Window> test) throws InterruptedException {
        // 200 rounds of 50 ms make up the ten seconds.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && test.test(w)) {
                    return w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no such window appeared");
    }

    /** Closes the next modal message dialog and completes with its message. */
    public static CompletableFuture<String> closeNextMessage() {
        // supplyAsync polls on a pool thread rather than the event thread, so it keeps working
        // while a modal dialog blocks the event thread; the dispose is posted back to the event
        // thread.
        return CompletableFuture.supplyAsync(() -> {
            try {
                Window w = waitForWindow(x -> x instanceof JDialog && ((JDialog) x).isModal()
                        && !find((Container) x, JOptionPane.class).isEmpty());
                String message = String.valueOf(find((Container) w, JOptionPane.class).get(0).getMessage());
                SwingUtilities.invokeLater(w::dispose);
                return message;
            } catch (InterruptedException e) {
                // Interruption completes the future exceptionally.
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Turns System.exit into a SecurityException, so that a window's closing can be followed, until
     * the returned handle is closed.
     */
    @SuppressWarnings("removal")
    public static AutoCloseable forbidExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Every other permission check passes, so only exit is blocked.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        // Closing the handle removes the security manager again.
        return () -> System.setSecurityManager(null);
    }

    /** Runs the task on the event thread and gives the exception it ends with. */
    public static Throwable failureOf(Runnable task) throws InterruptedException {
        try {
            // A normal return gives null; the cause of the InvocationTargetException is what the
            // task threw.
            SwingUtilities.invokeAndWait(task);
            return null;
        } catch (java.lang.reflect.InvocationTargetException e) {
            return e.getCause();
        }
    }
}
