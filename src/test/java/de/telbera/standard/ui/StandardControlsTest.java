/*
 * Exercises the standard Swing controls and the standard application frame by driving real
 * components through the run and call helpers and checking what they show. The controls covered
 * are the suggestion field with its popup list, the placeholder field, the box panels, the status
 * panel, frame scaling, the first start through main, and the Nimbus menu item. Tests that create
 * a StandardApp first point user.home at a temporary directory, so settings such as the scale
 * factor are stored there. Each test disposes the windows it opened in a finally block, so a
 * failing assertion leaves nothing on screen for the next test.
 */
package de.telbera.standard.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.Swing.button;
import static testsupport.Swing.call;
import static testsupport.Swing.field;
import static testsupport.Swing.run;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melvoza.interactive.EFBoxPanel;
import testsupport.Swing;

class StandardControlsTest {

    /**
     * Sends a key release with no modifiers and no character straight to the component, without
     * going through keyboard focus; the suggestion field is expected to react to releases.
     */
    private static void release(Component source, int key) throws Exception {
        run(() -> source.dispatchEvent(new KeyEvent(source, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, key,
                KeyEvent.CHAR_UNDEFINED)));
    }

    /**
     * Polls about every 50 ms, at most 100 times, which is roughly five seconds. It then asserts
     * once more, so a condition that never comes true fails the test instead of passing silently.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void suggestiveFieldSuggestsNavigatesHidesAndTakesAClickedSuggestion() throws Exception {
        List<String> terms = List.of("Berlin", "Bern", "Bonn", "Bremen");
        // Gives at most n terms that start with the prefix, in list order. For example, "Ber"
        // gives Berlin and Bern, and "B" gives all four.
        TermSuggestor suggestor = (prefix, n) -> terms.stream().filter(t -> t.startsWith(prefix)).limit(n)
                .collect(Collectors.toList());
        StandardSuggestiveTextField text = call(() -> new StandardSuggestiveTextField(suggestor));
        JFrame frame = call(JFrame::new);
        run(() -> {
            frame.add(text);
            frame.setBounds(0, 0, 300, 80);
            frame.setVisible(true);
        });
        JWindow popup = text.getSuggestionListCarrier();
        // The list inside the popup is fetched by its member name, suggestionList, so its model
        // and selection can be checked directly.
        JList<?> list = field(text, "suggestionList");
        // A copy-on-write list, because the listener may run on any thread while the test thread
        // reads the list at the end.
        List<String> offEventThread = new CopyOnWriteArrayList<>();
        list.getModel().addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                contentsChanged(e);
            }

            public void intervalRemoved(ListDataEvent e) {
                contentsChanged(e);
            }

            public void contentsChanged(ListDataEvent e) {
                // Records the thread of any model change made off the event dispatch thread; the
                // test expects none by its end.
                if (!SwingUtilities.isEventDispatchThread()) {
                    offEventThread.add(Thread.currentThread().getName());
                }
            }
        });
        try {
            // Setting the text and then releasing N stands in for typing. The test waits for the
            // two matches, Berlin and Bern, instead of checking at once.
            run(() -> text.setText("Ber"));
            release(text, KeyEvent.VK_N);
            waitUntil(() -> popup.isShowing() && list.getModel().getSize() == 2);
            assertEquals("Bern", list.getModel().getElementAt(1));

            // The first Down selects index 0 and copies Berlin into the field.
            release(text, KeyEvent.VK_DOWN);
            assertEquals(0, list.getSelectedIndex());
            assertEquals("Berlin", text.getText());
            // With two entries, two more Downs go 0 to 1 to 0, so Down wraps past the last entry.
            release(text, KeyEvent.VK_DOWN);
            release(text, KeyEvent.VK_DOWN);
            assertEquals(0, list.getSelectedIndex());
            // Up from index 0 wraps to the last entry, index 1, and copies Bern into the field.
            release(text, KeyEvent.VK_UP);
            assertEquals(1, list.getSelectedIndex());
            assertEquals("Bern", text.getText());

            // "B" matches all four terms, and Escape is expected to hide the popup.
            run(() -> text.setText("B"));
            release(text, KeyEvent.VK_B);
            waitUntil(() -> popup.isShowing() && list.getModel().getSize() == 4);
            release(text, KeyEvent.VK_ESCAPE);
            assertFalse(popup.isShowing());

            // Bonn is at index 2. It is expected after the click regardless of where the click
            // lands, so the click takes the list's selected entry, puts it in the field and hides
            // the popup.
            run(() -> {
                list.setSelectedIndex(2);
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
            });
            assertEquals("Bonn", text.getText());
            assertFalse(popup.isShowing());
            assertEquals(List.of(), offEventThread);
        } finally {
            run(() -> {
                popup.dispose();
                frame.dispose();
            });
        }
    }

    /**
     * Setting the size lets the field paint into a 300×30 image without being shown in a window.
     */
    private static BufferedImage painted(JTextField field) throws Exception {
        BufferedImage image = new BufferedImage(300, 30, BufferedImage.TYPE_INT_RGB);
        run(() -> {
            field.setSize(300, 30);
            field.paint(image.createGraphics());
        });
        return image;
    }

    /**
     * Compares pixel by pixel over a's size; both images come from painted, so both are 300×30.
     */
    private static boolean same(BufferedImage a, BufferedImage b) {
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    void placeholderIsPaintedOnlyWhileTheFieldIsEmpty() throws Exception {
        // The field with the empty placeholder is the control. Different images while both are
        // empty show that the hint text is drawn.
        StandardPlaceholderTextField hinted = call(() -> new StandardPlaceholderTextField("Suchbegriff"));
        StandardPlaceholderTextField plain = call(() -> new StandardPlaceholderTextField(""));
        assertFalse(same(painted(hinted), painted(plain)));

        run(() -> {
            hinted.setText("Bonn");
            plain.setText("Bonn");
        });
        // Once both fields hold the same text, the images must match, so the hint is no longer
        // drawn.
        assertTrue(same(painted(hinted), painted(plain)));
    }

    @Test
    void boxPanelsPutChildrenLeftAlignedIntoTheirInnerBox() throws Exception {
        // Both panel classes are held to the same behaviour.
        for (JPanel panel : List.of(new StandardBoxPanel(), new EFBoxPanel())) {
            JPanel box = field(panel, "boxPanel");
            JLabel first = new JLabel("eins");
            JLabel second = new JLabel("zwei");
            first.setAlignmentX(JComponent.CENTER_ALIGNMENT);
            // Adding to the panel puts the child into its inner box. Index 0 places second before
            // first, and first's center alignment is replaced by left alignment.
            panel.add(first);
            panel.add(second, 0);

            assertEquals(1, panel.getComponentCount());
            assertEquals(List.of(second, first), Arrays.asList(box.getComponents()));
            assertEquals(Component.LEFT_ALIGNMENT, first.getAlignmentX());

            panel.remove(second);
            assertEquals(List.of(first), Arrays.asList(box.getComponents()));
            // removeAll empties the inner box, but the box itself stays as the panel's only child.
            panel.removeAll();
            assertEquals(0, box.getComponentCount());
            assertSame(box, panel.getComponent(0));
        }
    }

    @Test
    void statusPanelShowsTextAndProgressBelowItsMaximum() {
        StandardPanel panel = new StandardPanel();
        panel.setStatusText("Lese Datei");
        assertEquals("Lese Datei", panel.getStatusLabel().getText());

        // Out of a maximum of 10, the bar shows at 5 and hides once the value reaches 10.
        panel.setProgressMaximum(10);
        panel.setProgressValue(5);
        assertTrue(panel.getProgress().isVisible());
        panel.setProgressValue(10);
        assertFalse(panel.getProgress().isVisible());
    }

    @Test
    void frameScalesSizesAndFontsAndScalesWhatIsAddedLater(@TempDir Path home) throws Exception {
        System.setProperty("user.home", home.toString());
        StandardApp app = new StandardApp("standard-test");
        run(app::init);
        StandardFrame frame = app.getMainFrame();
        JLabel label = new JLabel("Status");
        label.setPreferredSize(new Dimension(100, 20));
        label.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        try {
            run(() -> {
                app.getMainPanel().setContent(new JPanel());
                app.getMainPanel().add(label);
                // Scale 2 doubles the preferred size from 100×20 to 200×40 and the font from 12 to
                // 24. It also stores the factor as the setting "2.0".
                frame.scale(2);
            });
            assertEquals(new Dimension(200, 40), label.getPreferredSize());
            assertEquals(24, label.getFont().getSize());
            assertEquals("2.0", app.getSetting("scale"));

            JLabel later = new JLabel("später");
            later.setPreferredSize(new Dimension(50, 10));
            later.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
            // A component added to the already-scaled frame is scaled on arrival: 50×10 becomes
            // 100×20, and font 10 becomes 20.
            run(() -> frame.addComponent(app.getMainPanel(), later));
            assertEquals(new Dimension(100, 20), later.getPreferredSize());
            assertEquals(20, later.getFont().getSize());
            assertNotEquals(-1, Arrays.asList(app.getMainPanel().getComponents()).indexOf(later));

            // Going back to 1 restores the sizes each label had before scaling, 100×20 and 50×10,
            // including for the label added later.
            run(() -> frame.scale(1));
            assertEquals(new Dimension(100, 20), label.getPreferredSize());
            assertEquals(12, label.getFont().getSize());
            assertEquals(new Dimension(50, 10), later.getPreferredSize());
        } finally {
            run(frame::dispose);
        }
    }

    @Test
    void mainShowsTheWindowWithADefaultSizeOnAFirstStart(@TempDir Path home) throws Exception {
        System.setProperty("user.home", home.toString());
        // The home directory is empty, so there are no stored settings, and the frame is expected
        // to open at 640×480.
        run(() -> StandardApp.main(new String[0]));
        Window shown = Swing.waitForWindow(w -> w instanceof StandardFrame);
        try {
            assertEquals(new Dimension(640, 480), shown.getSize());
        } finally {
            run(shown::dispose);
        }
    }

    @Test
    void nimbusItemSwitchesTheLookAndFeel(@TempDir Path home) throws Exception {
        System.setProperty("user.home", home.toString());
        StandardApp app = new StandardApp("standard-test");
        run(app::init);
        StandardFrame frame = app.getMainFrame();
        // The look and feel is global to the JVM, so the previous one is restored in finally to
        // keep it from leaking into other tests.
        LookAndFeel before = UIManager.getLookAndFeel();
        try {
            run(button(frame.getJMenuBar(), JMenuItem.class, "Nimbus")::doClick);
            assertInstanceOf(NimbusLookAndFeel.class, UIManager.getLookAndFeel());
        } finally {
            call(() -> {
                frame.dispose();
                UIManager.setLookAndFeel(before);
                return null;
            });
        }
    }
}
