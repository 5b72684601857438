/*
 * Drives the PDF/A-3 tool's window on the Swing event thread. The tests open or drop a PDF and a
 * tax notice XML, read the proposed output names from the window's private fields, switch
 * municipality or procedure, and produce the PDF/A-3 with the embedded XML plus an ELSTER file.
 * One test reopens the window to check its stored bounds. Each test builds a fresh UI with
 * user.home pointed at a temporary folder and writes its inputs into the Bescheide folder there;
 * tearDown disposes the main frame and both help dialogs. Notices are small XML documents whose
 * kopf element carries the values the names are built from.
 */
package pdfbox;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.Swing.button;
import static testsupport.Swing.call;
import static testsupport.Swing.field;
import static testsupport.Swing.find;
import static testsupport.Swing.run;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.xmpbox.schema.PDFAIdentificationSchema;
import org.apache.xmpbox.xml.DomXmpParser;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.telbera.standard.ui.StandardDropTarget;
import de.telbera.standard.ui.StandardFrame;
import testsupport.Swing;

class PDFA3MakerUITest {

    /**
     * Tax number written into each notice; it reappears unchanged in every expected output name.
     */
    private static final String STNR = "2181508150";

    @TempDir
    Path home;

    private Path work;
    private PDFA3MakerUI ui;

    @BeforeEach
    void setUp() throws Exception {
        // Pointing user.home at the temporary directory keeps whatever the UI reads or writes
        // under the home folder out of the real one. Inputs go into its Bescheide subfolder, which
        // the tests expect to see in dirLabel.
        System.setProperty("user.home", home.toString());
        work = Files.createDirectories(home.resolve("Bescheide"));
    }

    @AfterEach
    void tearDown() throws Exception {
        // Tests that never build a UI leave ui null. The dialogs are private, so they are read by
        // reflection and disposed together with the frame on the event thread.
        if (ui != null) {
            JDialog about = field(ui, "aboutDialog");
            JDialog system = field(ui, "javaDialog");
            run(() -> Stream.<Window>of(ui.getMainFrame(), about, system).forEach(Window::dispose));
        }
    }

    /**
     * Writes a PDF with one blank page into the work folder and returns its path.
     */
    private Path onePagePdf(String name) throws Exception {
        Path pdf = work.resolve(name);
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(pdf.toFile());
        }
        return pdf;
    }

    /** A notice of that root element; values maps each element's local name to its text. */
    private Path notice(String name, String root, Map<String, String> values) throws Exception {
        // Map.of gives no fixed iteration order, so the elements inside kopf may come in any
        // order, and the expected results do not depend on that order.
        String body = values.entrySet().stream().map(e -> "<" + e.getKey() + ">" + e.getValue() + "</" + e.getKey() + ">")
                .collect(Collectors.joining());
        Path xml = work.resolve(name);
        // Both prefixes are declared with test namespaces, so the gewst: and gewgr: roots are
        // well-formed; the closing tag uses only the part of root before its first space.
        Files.writeString(xml, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root
                + " xmlns:gewst=\"urn:test:gewst\" xmlns:gewgr=\"urn:test:gewgr\"><kopf>" + body + "</kopf></"
                + root.split(" ")[0] + ">");
        return xml;
    }

    private Path gewst(String root, String behoerde) throws Exception {
        // The date is padded with spaces, and the expected 20240704 in dateField and 2024-07-04 in
        // the names show that it is trimmed.
        return notice(root + ".xml", "gewst:" + root,
                Map.of("behoerde", behoerde, "steuernummer", STNR, "bescheiddatum", " 2024-07-04 "));
    }

    private String text(String fieldName) throws Exception {
        Object component = field(ui, fieldName);
        // Read on the event thread; the field is either a JLabel or a text component.
        return call(() -> component instanceof JLabel ? ((JLabel) component).getText()
                : ((javax.swing.text.JTextComponent) component).getText());
    }

    private void open(Path... files) throws Exception {
        for (Path f : files) {
            // One call per file, in the given order, each waiting until the event thread has
            // handled it.
            run(() -> ui.open(f.toFile()));
        }
    }

    private void drop(Path... files) throws Exception {
        // Feeds a synthetic drop straight to the panel's drop handler. The Transferable offers
        // only the file-list flavor and returns the given files, and acceptDrop is overridden to
        // do nothing, so the event needs no real drag session.
        StandardDropTarget target = field(ui, "dropPanel");
        List<File> list = Stream.of(files).map(Path::toFile).collect(Collectors.toList());
        Transferable fileList = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return list;
            }
        };
        run(() -> target.drop(new DropTargetDropEvent(target.getDropTarget().getDropTargetContext(), new Point(10, 10),
                DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            @Override
            public Transferable getTransferable() {
                return fileList;
            }

            @Override
            public void acceptDrop(int dropAction) {
            }
        }));
    }

    @Test
    void startOpensTheWindowWithItsPanelsAndHelpDialogs() throws Exception {
        // The constructor runs on the event thread and is expected to show the frame at once.
        ui = call(PDFA3MakerUI::new);
        StandardFrame frame = ui.getMainFrame();

        assertTrue(frame.isShowing());
        assertTrue(frame.getTitle().startsWith("Admin-Version PDF/A-3-Tool Version 1.2 - "), frame.getTitle());
        assertEquals(128, frame.getIconImage().getWidth(null));
        // Titles are collected in component-tree order, so the list also checks that the three
        // panels come in this order.
        List<String> titles = find(frame, JComponent.class).stream().filter(c -> c.getBorder() instanceof TitledBorder)
                .map(c -> ((TitledBorder) c.getBorder()).getTitle()).collect(Collectors.toList());
        assertEquals(List.of("Eingabe-Dateien", "Ausgabe-Dateien", "ELSTER-XML"), titles);
        StandardDropTarget area = find(frame, StandardDropTarget.class).get(0);
        BufferedImage drawn = new BufferedImage(900, 300, BufferedImage.TYPE_INT_RGB);
        // Paints the drop area into an off-screen 900 × 300 image. The scan below maps index i to
        // x = i % 900 and y = i / 900 and looks for a pure red pixel.
        run(() -> area.paint(drawn.createGraphics()));
        // the hint's warning lines are drawn in red
        assertTrue(IntStream.range(0, 900 * 300).anyMatch(i -> drawn.getRGB(i % 900, i / 900) == Color.RED.getRGB()));
        XCodelist ags = field(ui, "ags");
        // The municipality codelist must hold the pair 05315000 / Köln, Stadt, matching the
        // 05315000 that the name tests expect for Köln.
        assertTrue(ags.getValues().contains(List.of("05315000", "Köln, Stadt")));

        // Both help items are clicked on the event thread; the dialogs they open are then read
        // from private fields.
        run(button(frame.getHelpMenu(), JMenuItem.class, "Über PDF/A-3-Tool...")::doClick);
        run(button(frame.getHelpMenu(), JMenuItem.class, "Systeminformationen...")::doClick);
        JDialog about = field(ui, "aboutDialog");
        JDialog java = field(ui, "javaDialog");
        assertTrue(about.isShowing());
        assertEquals(128, find(about, JLabel.class).get(0).getIcon().getIconWidth());
        assertTrue(java.isShowing());
        assertTrue(text("javaLabel").contains(System.getProperty("java.version")));
    }

    /**
     * A Gewerbesteuer notice from Köln dated 2024-07-04 yields dateField 20240704 and the names
     * Gewerbesteuerbescheid-05315000-STNR-2024-07-04.pdf and
     * Gewerbesteuer-XML-05315000-STNR-2024-07-04.xml. A Zerlegung notice puts its own code and the
     * bezugsjahr 2023 where the municipality code was, and a berechnung notice changes only the
     * prefixes.
     */
    @Test
    void givenFilesAreReadAndNamesProposedByType() throws Exception {
        ui = call(PDFA3MakerUI::new);
        Path pdf = onePagePdf("bescheid.pdf");

        open(pdf, gewst("bescheide.gewerbesteuer.0020", "Köln"));
        assertEquals("bescheid.pdf", text("inputPDFField"));
        assertEquals("bescheide.gewerbesteuer.0020.xml", text("inputXMLField"));
        assertEquals(work.toString(), text("dirLabel"));
        assertEquals("20240704", text("dateField"));
        assertEquals("Gewerbesteuerbescheid-05315000-" + STNR + "-2024-07-04.pdf", text("outputPDFField"));
        assertEquals("Gewerbesteuer-XML-05315000-" + STNR + "-2024-07-04.xml", text("outputXMLField"));
        // Opening the PDF and then the notice is enough to enable processButton.
        assertTrue(((JButton) field(ui, "processButton")).isEnabled());

        open(notice("zerlegung.xml", "gewgr:zerlegungsbescheid.0001", Map.of("gemeinde", "Köln",
                "steuernummer", STNR, "bezugsjahr", "2023", "bescheiddatum", "2024-07-04")));
        assertEquals("Zerlegungsbescheid-002000-2023-" + STNR + "-2024-07-04.pdf", text("outputPDFField"));
        assertEquals("Zerlegungs-XML-002000-2023-" + STNR + "-2024-07-04.xml", text("outputXMLField"));

        open(gewst("berechnung.gewerbesteuer.0021", "Köln"));
        assertEquals("Gewerbesteuerberechnung-05315000-" + STNR + "-2024-07-04.pdf", text("outputPDFField"));
        assertEquals("Gewerbesteuerberechnung-XML-05315000-" + STNR + "-2024-07-04.xml", text("outputXMLField"));

        // The watcher starts before the open call because the unknown-type message is modal: run
        // blocks until the watcher closes it.
        CompletableFuture<String> message = Swing.closeNextMessage();
        open(notice("anderes.xml", "gewst:anderes.0001", Map.of("behoerde", "Köln")));
        assertEquals("Unbekannter Typ: gewst:anderes.0001", message.get(10, TimeUnit.SECONDS));
        // After the rejected notice, the names from the previous notice stay in place.
        assertEquals("Gewerbesteuerberechnung-05315000-" + STNR + "-2024-07-04.pdf", text("outputPDFField"));
    }

    /**
     * A dropped PDF that already carries alt.xml shows that attachment. Dropping a notice
     * afterwards keeps the PDF, while dropping a PDF and a notice together replaces both and
     * resolves Nürnberg to 09564000.
     */
    @Test
    void droppedFilesOneAfterTheOtherOrTogether() throws Exception {
        ui = call(PDFA3MakerUI::new);
        Path carrying = work.resolve("mit-anhang.pdf");
        // Builds a PDF whose name tree embeds one file, alt.xml, with the content <alt/>.
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            PDComplexFileSpecification spec = new PDComplexFileSpecification();
            spec.setFile("alt.xml");
            spec.setEmbeddedFile(new PDEmbeddedFile(doc, new ByteArrayInputStream("<alt/>".getBytes())));
            PDEmbeddedFilesNameTreeNode tree = new PDEmbeddedFilesNameTreeNode();
            tree.setNames(Map.of("alt.xml", spec));
            PDDocumentNameDictionary names = new PDDocumentNameDictionary(doc.getDocumentCatalog());
            names.setEmbeddedFiles(tree);
            doc.getDocumentCatalog().setNames(names);
            doc.save(carrying.toFile());
        }

        drop(carrying);
        assertEquals("<html><b>Anhang: alt.xml</b></html>", text("contentTitle"));
        assertEquals("<alt/>", text("contentField"));
        assertEquals(work.toString(), text("dirLabel"));
        // With only a PDF loaded, processing stays disabled.
        assertFalse(((JButton) field(ui, "processButton")).isEnabled());

        drop(gewst("bescheide.gewerbesteuer.0020", "Köln"));
        assertEquals("mit-anhang.pdf", text("inputPDFField"));
        assertEquals("Gewerbesteuerbescheid-05315000-" + STNR + "-2024-07-04.pdf", text("outputPDFField"));

        drop(onePagePdf("neu.pdf"), gewst("bescheide.gewerbesteuer.0020", "Stadtverwaltung Nürnberg"));
        assertEquals("<html><b>Kein Anhang gefunden</b></html>", text("contentTitle"));
        assertEquals("neu.pdf", text("inputPDFField"));
        assertEquals("Gewerbesteuerbescheid-09564000-" + STNR + "-2024-07-04.pdf", text("outputPDFField"));
    }

    /**
     * Choosing 09162000 in the municipality box renews both names with that code. For a Zerlegung
     * notice, choosing vorgang entry 5 puts 002100 into both names.
     */
    @Test
    void choosingAnotherKommuneOrVorgangProposesTheNamesAgain() throws Exception {
        ui = call(PDFA3MakerUI::new);
        open(onePagePdf("bescheid.pdf"), gewst("bescheide.gewerbesteuer.0020", "Köln"));

        JComboBox<String> kommune = field(ui, "inputKommuneChoice");
        run(() -> kommune.setSelectedItem("09162000"));
        assertEquals("Gewerbesteuerbescheid-09162000-" + STNR + "-2024-07-04.pdf", text("outputPDFField"));
        assertEquals("Gewerbesteuer-XML-09162000-" + STNR + "-2024-07-04.xml", text("outputXMLField"));

        open(notice("zerlegung.xml", "gewgr:bescheide.zerlegung.0001", Map.of("gemeinde", "Köln",
                "steuernummer", STNR, "bezugsjahr", "2023", "bescheiddatum", "2024-07-04")));
        JComboBox<String> vorgang = field(ui, "inputVorgangChoice");
        run(() -> vorgang.setSelectedItem(PDFA3MakerUI.vorgang[5]));
        assertEquals("Zerlegungsbescheid-002100-2023-" + STNR + "-2024-07-04.pdf", text("outputPDFField"));
        assertEquals("Zerlegungs-XML-002100-2023-" + STNR + "-2024-07-04.xml", text("outputXMLField"));
    }

    /**
     * Produces the output with the ELSTER option on and an account ID set, then inspects the
     * written PDF and the single elsterxml file.
     */
    @Test
    void ausgabeErzeugenWritesThePdfA3AndTheElsterXml() throws Exception {
        ui = call(PDFA3MakerUI::new);
        Path pdf = onePagePdf("bescheid.pdf");
        byte[] original = Files.readAllBytes(pdf);
        Path xml = gewst("bescheide.gewerbesteuer.0020", "Köln");
        open(pdf, xml);
        StandardFrame frame = ui.getMainFrame();
        run(button(frame, JCheckBox.class, "ELSTER-XML erzeugen")::doClick);
        JTextField account = field(ui, "accountIDField");
        run(() -> account.setText("konto-4711"));

        // Output is written into the work folder under the proposed PDF name, and the input PDF
        // must stay byte for byte as it was.
        run(button(frame, JButton.class, "Ausgabe erzeugen")::doClick);

        String xmlName = "Gewerbesteuer-XML-05315000-" + STNR + "-2024-07-04.xml";
        Path out = work.resolve("Gewerbesteuerbescheid-05315000-" + STNR + "-2024-07-04.pdf");
        // After processing, the content view shows the notice XML as an attachment under the
        // proposed XML name, and processButton is disabled again.
        assertEquals("<html><b>Anhang: " + xmlName + "</b></html>", text("contentTitle"));
        assertEquals(Files.readString(xml), text("contentField"));
        assertArrayEquals(original, Files.readAllBytes(pdf));
        assertFalse(((JButton) field(ui, "processButton")).isEnabled());

        try (PDDocument doc = Loader.loadPDF(out.toFile())) {
            PDDocumentCatalog catalog = doc.getDocumentCatalog();
            // The XMP metadata must declare PDF/A-3 with conformance B, and there must be exactly
            // one sRGB output intent whose destination profile is present.
            PDFAIdentificationSchema pdfaid = new DomXmpParser().parse(catalog.getMetadata().toByteArray())
                    .getPDFAIdentificationSchema();
            assertEquals(3, pdfaid.getPart());
            assertEquals("B", pdfaid.getConformance());
            assertEquals(1, catalog.getOutputIntents().size());
            assertEquals("sRGB IEC61966-2.1", catalog.getOutputIntents().get(0).getOutputConditionIdentifier());
            assertNotNull(catalog.getOutputIntents().get(0).getDestOutputIntent());

            // Exactly one embedded file is expected: named, typed and sized like the notice and
            // marked with an AFRelationship. The same dictionary must be the first entry of the
            // catalog's AF array.
            Map<String, PDComplexFileSpecification> files = catalog.getNames().getEmbeddedFiles().getNames();
            assertEquals(List.of(xmlName), new ArrayList<>(files.keySet()));
            PDComplexFileSpecification spec = files.get(xmlName);
            assertEquals(xmlName, spec.getFile());
            assertEquals(xmlName, spec.getFileUnicode());
            assertEquals("text/xml", spec.getEmbeddedFile().getSubtype());
            assertEquals(Files.size(xml), spec.getEmbeddedFile().getSize());
            assertNotNull(spec.getEmbeddedFile().getModDate());
            assertNotNull(spec.getCOSObject().getNameAsString(COSName.AF_RELATIONSHIP));
            COSArray af = (COSArray) catalog.getCOSObject().getDictionaryObject(COSName.AF);
            assertEquals(spec.getCOSObject(), (COSDictionary) af.getObject(0));
        }

        try (Stream<Path> listing = Files.list(work)) {
            // The ELSTER file name has a numeric part between elsterxml_ and .xml, and exactly one
            // such file is expected.
            List<Path> elster = listing.filter(p -> p.getFileName().toString().matches("elsterxml_\\d+\\.xml"))
                    .collect(Collectors.toList());
            assertEquals(1, elster.size());
            String content = Files.readString(elster.get(0));
            // The ELSTER file must contain the whole output PDF as Base64, the account ID and the
            // date as 20240704, and no percent sign may be left in it.
            assertTrue(content.contains(Base64.getEncoder().encodeToString(Files.readAllBytes(out))));
            assertTrue(content.contains("<AccountID>konto-4711</AccountID>"));
            assertTrue(content.contains("<Bescheiddatum>20240704</Bescheiddatum>"));
            assertFalse(content.contains("%"));
        }
    }

    /**
     * The UI is expected to save the frame bounds while closing, and a new instance to start with
     * them.
     */
    @Test
    void closingStoresTheBoundsForTheNextStart() throws Exception {
        ui = call(PDFA3MakerUI::new);
        StandardFrame frame = ui.getMainFrame();
        run(() -> frame.setBounds(40, 30, 900, 700));

        // Closing ends in System.exit; forbidExit turns that into a SecurityException on the event
        // thread, which failureOf hands back, so the test keeps running.
        try (AutoCloseable noExit = Swing.forbidExit()) {
            assertInstanceOf(SecurityException.class, Swing.failureOf(
                    () -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING))));
        }

        // A second UI, built after the first one closed, must come up at 40, 30 with size 900 ×
        // 700.
        ui = call(PDFA3MakerUI::new);
        assertEquals(new Rectangle(40, 30, 900, 700), ui.getMainFrame().getBounds());
    }

    /**
     * How the behoerde text maps to a municipality code. Köln gives 05315000, and 'Stadtverwaltung
     * Nürnberg' still finds 09564000, listed first in the box. Frankfurt matches two entries, so
     * the code is 00000000 and the box offers both plus '00000000 - unknown'. Atlantis matches
     * nothing, which leaves 00000000 and a single entry.
     */
    @Test
    void agsRules() throws Exception {
        ui = call(PDFA3MakerUI::new);
        JComboBox<String> kommune = field(ui, "inputKommuneChoice");
        Path pdf = onePagePdf("bescheid.pdf");

        open(pdf, gewst("bescheide.gewerbesteuer.0020", "Köln"));
        assertEquals("Gewerbesteuerbescheid-05315000-" + STNR + "-2024-07-04.pdf", text("outputPDFField"));

        open(gewst("bescheide.gewerbesteuer.0020", "Stadtverwaltung Nürnberg"));
        assertEquals("Gewerbesteuerbescheid-09564000-" + STNR + "-2024-07-04.pdf", text("outputPDFField"));
        assertEquals("09564000 - Nürnberg", kommune.getItemAt(0));

        open(gewst("bescheide.gewerbesteuer.0020", "Frankfurt"));
        assertEquals("Gewerbesteuerbescheid-00000000-" + STNR + "-2024-07-04.pdf", text("outputPDFField"));
        List<String> items = new ArrayList<>();
        for (int i = 0; i < kommune.getItemCount(); i++) {
            items.add(kommune.getItemAt(i));
        }
        assertEquals(3, items.size());
        assertTrue(items.containsAll(List.of("06412000 - Frankfurt am Main", "12053000 - Frankfurt (Oder)",
                "00000000 - unknown")));

        open(gewst("bescheide.gewerbesteuer.0020", "Atlantis"));
        assertEquals("Gewerbesteuerbescheid-00000000-" + STNR + "-2024-07-04.pdf", text("outputPDFField"));
        assertEquals(1, kommune.getItemCount());
    }

    @Test
    void checkPdfGivesNothingForAPdfWithoutAttachment() throws Exception {
        // checkPDF on a PDF without embedded files returns an empty result.
        assertTrue(new PDFA3FileAttachment().checkPDF(onePagePdf("ohne.pdf").toString()).isEmpty());
    }
}
