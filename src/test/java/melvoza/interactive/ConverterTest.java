/*
 * Drives the converter window through its buttons, its menu and the file chooser. The settings
 * file under the temporary home decides which XML, XSL stylesheet and FreeMarker template are used
 * and where output goes. The tests check that stored settings are shown on start and that a chosen
 * file's path replaces the stored one. They check that a conversion writes XML, JSON and HTML and
 * leaves no file open, that a broken stylesheet reports FEHLER while the other outputs are still
 * written, and that settings saved on closing are shown on the next start.
 */
package melvoza.interactive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.Swing.button;
import static testsupport.Swing.call;
import static testsupport.Swing.run;
import static testsupport.Swing.field;
import static testsupport.Swing.find;
import static testsupport.Swing.waitForWindow;

import java.awt.Container;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Swing;

class ConverterTest {

    @TempDir
    Path home;

    private Path work;
    private Converter converter;

    @BeforeEach
    void setUp() throws Exception {
        System.setProperty("user.home", home.toString());
        // The working folder name contains a space and an umlaut, so paths with such characters
        // are tested as well.
        work = Files.createDirectories(home.resolve("F80 Prüfung"));
        Files.writeString(work.resolve("f80.xml"),
                "<bescheid><gemeinde>Musterdorf</gemeinde><betrag>1200</betrag></bescheid>");
        // The stylesheet uses the XSLT 2.0 function upper-case, so the expected output is
        // MUSTERDORF.
        Files.writeString(work.resolve("f80.xsl"),
                "<xsl:stylesheet version=\"2.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:template match=\"/\"><ergebnis><xsl:value-of select=\"upper-case(bescheid/gemeinde)\"/>"
                + "</ergebnis></xsl:template></xsl:stylesheet>");
        Files.writeString(work.resolve("f80.ftl"),
                "<p>${bescheid.gemeinde}: ${bescheid.betrag?c}</p>");
    }

    @AfterEach
    void tearDown() throws Exception {
        if (converter != null) {
            // The converter's main frame is fetched by its member name and disposed after each
            // test that created one.
            JFrame frame = field(converter, "main");
            run(frame::dispose);
        }
    }

    /**
     * Writes the key=value file in UTF-8 under home/f80, which the converter reads when it starts;
     * an empty argument is stored as an empty value.
     */
    private void storeSettings(String dir, String xml, String xsl, String html) throws Exception {
        Files.createDirectories(home.resolve("f80"));
        Files.writeString(home.resolve("f80/settings.ini"), "dir=" + dir + "\ninputXML=" + xml
                + "\ninputXSL=" + xsl + "\ninputHTML=" + html + "\n", StandardCharsets.UTF_8);
    }

    private String label(String name) throws Exception {
        JLabel label = field(converter, name);
        return call(label::getText);
    }

    private Container window() throws Exception {
        return field(converter, "main");
    }

    @Test
    void startShowsStoredSettingsAndChoosingAFileShowsItsPath() throws Exception {
        storeSettings(work.toString(), "C:\\Daten\\f80.xml", "C:\\Daten\\f80.xsl", "");
        converter = call(Converter::new);

        assertEquals("Zerlegungsbescheid F80 Converter", ((JFrame) window()).getTitle());
        assertEquals("C:\\Daten\\f80.xml", label("inputXMLLabel"));
        assertEquals("C:\\Daten\\f80.xsl", label("inputXSLLabel"));

        // "Datei auswählen" of the XSL row
        JButton choose = find(window(), JButton.class).stream()
                .filter(b -> "chooseInputXSL".equals(b.getActionCommand())).findFirst().orElseThrow();
        File xsl = work.resolve("f80.xsl").toFile();
        // Choosing the XSL shows its absolute path and also sets dir to the chosen file's folder.
        clickAndChoose(choose, xsl);
        assertEquals(xsl.getAbsolutePath(), label("inputXSLLabel"));
        assertEquals(work.toFile(), field(converter, "dir"));

        // Datei ▸ Öffnen... chooses the input XML.
        File xml = work.resolve("f80.xml").toFile();
        clickAndChoose(button(((JFrame) window()).getJMenuBar().getMenu(0), JMenuItem.class, "Öffnen..."), xml);
        assertEquals(xml.getAbsolutePath(), label("inputXMLLabel"));
    }

    /** Clicks the button later, as its chooser is modal, and approves the file in that chooser. */
    private void clickAndChoose(AbstractButton button, File file) throws Exception {
        // The chooser is modal and would block doClick until it closes, so the click is queued
        // instead. The test then waits for the dialog that holds a JFileChooser.
        SwingUtilities.invokeLater(button::doClick);
        JDialog dialog = (JDialog) waitForWindow(w -> w instanceof JDialog
                && !find((Container) w, JFileChooser.class).isEmpty());
        JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
        run(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    @Test
    void conversionWritesXmlJsonAndHtml() throws Exception {
        storeSettings(home.toString(), work.resolve("f80.xml").toString(), work.resolve("f80.xsl").toString(),
                work.resolve("f80.ftl").toString());
        converter = call(Converter::new);

        run(button(window(), JButton.class, "Konvertierung starten")::doClick);

        // output.xml and output.html go into the dir setting, which is home here, while the JSON
        // goes next to the input XML with ".json" added to its name.
        Path xml = home.resolve("output.xml");
        Path json = work.resolve("f80.xml.json");
        Path html = home.resolve("output.html");
        assertEquals(xml.toString(), label("outputXMLLabel"));
        assertEquals(json.toString(), label("outputJSONLabel"));
        assertEquals(html.toString(), label("outputHTMLLabel"));
        assertTrue(Files.readString(xml).contains("<ergebnis>MUSTERDORF</ergebnis>"));
        // The JSON keeps betrag as the number 1200. The template's ?c prints 1200 with no digit
        // grouping.
        assertEquals(1200, new JSONObject(Files.readString(json)).getJSONObject("bescheid").getInt("betrag"));
        assertEquals("<p>Musterdorf: 1200</p>", Files.readString(html));
        // no file of the conversion is left open
        try (Stream<Path> open = Files.list(Path.of("/proc/self/fd"))) {
            // On Linux, each entry of /proc/self/fd is a link to a file this process holds open;
            // none may point below home. target returns "" for an entry whose link cannot be read,
            // so such an entry never matches.
            assertTrue(open.map(ConverterTest::target).noneMatch(target -> target.startsWith(home.toString())));
        }
    }

    private static String target(Path fd) {
        try {
            return Files.readSymbolicLink(fd).toString();
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    void brokenXslShowsFehlerAndStillWritesJsonAndHtml() throws Exception {
        // The stylesheet is cut off partway, so it cannot be parsed.
        Files.writeString(work.resolve("f80.xsl"), "<xsl:stylesheet version=\"2.0\" xmlns:xsl=");
        storeSettings(home.toString(), work.resolve("f80.xml").toString(), work.resolve("f80.xsl").toString(),
                work.resolve("f80.ftl").toString());
        converter = call(Converter::new);

        // The catch for the next message dialog is set up before the click so the error shown
        // during conversion is closed and its text captured; it must name f80.xsl.
        CompletableFuture<String> message = Swing.closeNextMessage();
        run(button(window(), JButton.class, "Konvertierung starten")::doClick);

        assertTrue(message.get(10, TimeUnit.SECONDS).contains("f80.xsl"), message.get());
        // The failed step's output label reads FEHLER, while the JSON and HTML outputs are still
        // produced.
        assertEquals("FEHLER", label("outputXMLLabel"));
        assertTrue(Files.exists(work.resolve("f80.xml.json")));
        assertEquals("<p>Musterdorf: 1200</p>", Files.readString(home.resolve("output.html")));
    }

    @Test
    void settingsWrittenOnCloseAreShownOnTheNextStart() throws Exception {
        converter = call(Converter::new);
        JLabel html = field(converter, "inputHTMLLabel");
        // The label's text is set directly, and closing is expected to store it. It contains
        // backslashes, an umlaut, a space and an '=', which must survive the round trip.
        run(() -> html.setText("C:\\Vorlagen\\F80 Übersicht=neu.ftl"));
        JFrame frame = field(converter, "main");

        try (AutoCloseable noExit = Swing.forbidExit()) {
            // the window's closing ends in System.exit, which is refused here
            assertInstanceOf(SecurityException.class, Swing.failureOf(
                    () -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING))));
        }

        // A fresh converter reads the stored settings. The output label must start empty, since it
        // was never set in the earlier session.
        converter = call(Converter::new);
        assertEquals("C:\\Vorlagen\\F80 Übersicht=neu.ftl", label("inputHTMLLabel"));
        assertEquals("", label("outputXMLLabel"));
    }
}
