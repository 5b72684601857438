/*
 * A Swing desktop tool that joins a PDF and an XML file into one PDF/A-3 output and names that
 * output from data read out of the XML. Files arrive by drag-and-drop on the inner drop target or
 * through open(), and each one sets inputPDF or inputXML by its extension. Once both are set,
 * processFiles scans the XML through PDFA3FileAttachment, matches the authority against the AGS
 * codelist loaded in the constructor and fills the output name fields. The process button then
 * calls process(), which embeds the XML, shows the attachment of the result and may also write a
 * template-based XML carrying the PDF as Base64. process() clears both inputs, so every output
 * needs a fresh pair of files.
 */
package pdfbox;

import de.telbera.standard.ui.StandardApp;
import de.telbera.standard.ui.StandardBoxPanel;
import de.telbera.standard.ui.StandardDropTarget;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Builds its whole window in the constructor on top of StandardApp, then reacts to drops, menu
 * items, combo changes and buttons; all handlers share the private fields below.
 */
public class PDFA3MakerUI extends StandardApp {

    /**
     * Items for the "Auswahl Vorgang" combo, each in the form "code - text"; the text before the
     * first " - " goes into Zerlegung file names, so "002103 - Zerlegungsbescheid zur GewSt für
     * die beteiligte Gemeinde" contributes "002103".
     */
    public static final String[] vorgang = new String[]{
            "002000 - Bescheid über den GewSt-Messbetrag"
            ,"002001 - Bescheid über den GewSt-Messbetrag für Zwecke der Vorauszahlungen"

            ,"002002 - Verlustfeststellung zur GewSt"
            ,"002003 - Zuwendungsvortragfeststellung zur GewSt"

            ,"002004 - Bescheid über die Festsetzung eines Verspätungszuschlages zur GewSt"

            ,"002100 - Zerlegungsbescheid zur GewSt"
            ,"002101 - Zerlegungsbescheid zur GewSt für Zwecke der Vorauszahlungen"
            ,"002102 - Bescheid über die Festsetzung eines Verspätungszuschlages zur GewSt-Zerlegung"
            ,"002103 - Zerlegungsbescheid zur GewSt für die beteiligte Gemeinde"
            ,"002104 - Zerlegungsbescheid zur GewSt für die beteiligte Gemeinde für Zwecke der Vorauszahlungen"
            ,"002105 - Mitteilung über die Festsetzung eines Verspätungszuschlages zur GewSt für die Gemeinde"

            ,"002200 - Gewerbesteuerbescheid"
            ,"002201 - Vorauszahlungsbescheid zur GewSt"

            ,"003000 - Bescheid über Körperschaftsteuer"
            ,"003001 - Freistellungsbescheid/Anlage zum Körperschaftsteuerbescheid"

            ,"003002 - Feststellungsbescheid nach § 27 ff KStG"
            ,"003003 - Feststellungsbescheid nach § 14 Abs. 5 KStG"
            ,"003004 - Verlustfeststellungsbescheid zur KSt"
            ,"003005 - Zinsvortrags- oder EBITDA-Vortragsfeststellungsbescheid"
            ,"003006 - Zuwendungsvortragsfeststellungsbescheid"
            ,"003007 - Festsetzung des KSt-Guthabens oder des KSt-Erhöhungsbetrages"

            ,"003008 - Vorauszahlungsbescheid zur Körperschaftsteuer"

            ,"003009 - Nichtveranlagungsbescheinigung zur Körperschaftsteuer"

            ,"003010 - Feststellungsbescheid zur Gliederung des verwendbaren Eigenkapitals"

            ,"007100 - Erbschaftsteuerbescheid"
            ,"007101 - Bescheid über die Festsetzung eines Verspätungszuschlags zur ErbSt"

            ,"007200 - Schenkungsteuerbescheid"
            ,"007201 - Bescheid über die Festsetzung eines Verspätungszuschlags zur SchSt"
    };

    /**
     * Root panel: the file controls go north, the attachment viewer east and the drop target in
     * the center.
     */
    private JPanel mainPanel;

    private JPanel filePanel;


    /**
     * Holds the title and text of the attachment found by checkFiles.
     */
    private JPanel contentPanel;

    private JLabel contentTitle;

    private JTextArea contentField;

    private JScrollPane contentScroller;




    /**
     * Its text serves both as display and as the output directory: process() joins it with the
     * output file name, and the drop handler and processFiles set it to the parent folder of the
     * input PDF.
     */
    private JLabel dirLabel;

    /**
     * These two fields are disabled, so they only show the names of the chosen inputs.
     */
    private JTextField inputPDFField;
    private JTextField inputXMLField;
    /**
     * Editable, so a user can type or pick an AGS; its entries are refilled on each processFiles
     * run.
     */
    private JComboBox<String> inputKommuneChoice;
    private JComboBox<String> inputVorgangChoice;

    /**
     * Holds a bare file name; process() prefixes it with dirLabel's text.
     */
    private JTextField outputPDFField;
    /**
     * Name under which the XML is embedded; process() passes it to doIt unchanged.
     */
    private JTextField outputXMLField;
    /**
     * When selected, process() also writes the template-based XML, and the five fields below
     * become editable.
     */
    private JCheckBox makeElsterXML;

    private JLabel accountIDLabel;
    private JLabel dateLabel;
    private JLabel mailLabel;
    private JLabel subjectLabel;
    private JLabel textLabel;

    /**
     * Their texts replace the placeholders %accountID%, %bescheiddatum%, %mailAdresse%, %betreff%
     * and %text% in the template.
     */
    private JTextField accountIDField;
    private JTextField dateField;
    private JTextField mailField;
    private JTextField subjectField;
    private JTextField textField;

    private JButton processButton;
    private JButton openFolderButton;


    private PDFXMLDropTarget dropPanel;

    /**
     * Shared input and output state: the drop handler and open() set the inputs, process() clears
     * them again, and outputPDF keeps the last written path for the open buttons.
     */
    private String inputPDF = null;
    private String inputXML = null;
    private String outputPDF = null;

    /**
     * Preferred widths in pixels for labels, text fields and each row; carrierSize works out to
     * 580.
     */
    private int titleSize = 120;
    private int inputSize = 300;
    private int carrierSize = 860-280;

    /**
     * Values read from the XML in processFiles; processSelection reads them later to rebuild the
     * file names without scanning again.
     */
    private String type;
    private String authority;
    private String location;
    private String date;
    private String bezugsjahr;
    /**
     * Codelist whose rows hold the AGS in column 0 and the municipality name in column 1, as the
     * matching loop reads them.
     */
    private XCodelist ags;
    private String steuernummer;

    /**
     * Template text loaded in process() on each run that has the checkbox selected.
     */
    private String elsterXml;

    private JDialog aboutDialog;
    private JLabel aboutLabel;

    private JDialog javaDialog;
    private JLabel javaLabel;

    /**
     * Shared scanner used by processFiles and the constructor; process() and checkFiles each
     * create their own instance.
     */
    private PDFA3FileAttachment app;

    /**
     * Set to true here and not changed in this class; it selects the admin title and the layout
     * that shows the ELSTER-XML panel.
     */
    private boolean makeElster=true;

    private String version = "1.2";

    /**
     * Steps run in this order: the StandardApp init, a minimum frame size, the panels and their
     * listeners, the codelist load, and then the two help dialogs.
     */
    public PDFA3MakerUI(){
        super("PDFA3Maker");

        super.init();

        int x = super.getMainFrame().getX();
        int y = super.getMainFrame().getY();
        int width = super.getMainFrame().getWidth();
        int height = super.getMainFrame().getHeight();

        // Raises a small stored size to the minimum, so a 500x300 frame becomes 640x480 while x
        // and y stay unchanged.
        if (width < 640){
            width = 640;
        }

        if (height < 480){
            height = 480;
        }

        super.getMainFrame().setBounds(x, y, width, height);
        super.getMainFrame().setVisible(true);

        String title = "PDF/A-3-Tool Version "+version+" - Werkzeug zur Erzeugung von Testbescheiden";

        if (makeElster){
            title = "Admin-Version PDF/A-3-Tool Version "+version+" - Werkzeug zur Erzeugung von Testbescheiden";
        }

        super.getMainFrame().setTitle(title);

        // getImage returns null when the resource is missing or unreadable.
        super.getMainFrame().setIconImage(getImage("Logo_128.png"));


        this.mainPanel = new JPanel();
        this.mainPanel.setLayout(new BorderLayout());

        this.filePanel = new JPanel();
        this.filePanel.setLayout(new BorderLayout());
        this.mainPanel.add(filePanel, BorderLayout.NORTH);

        this.contentPanel = new JPanel();
        this.contentPanel.setLayout(new BorderLayout());
        this.mainPanel.add(contentPanel, BorderLayout.EAST);

        this.contentTitle = new JLabel("PDF-Anhang");
        this.contentPanel.add(contentTitle, BorderLayout.NORTH);
        this.contentField = new JTextArea();
        this.contentScroller = new JScrollPane(this.contentField);
        // The tall preferred height lets BorderLayout give the viewer the full window height, with
        // scrolling for longer content.
        this.contentScroller.setPreferredSize(new Dimension(400, 1000));
        this.contentPanel.add(this.contentScroller);




        // FlowLayout aligned on baseline, so the input/output stack and the ELSTER panel sit side
        // by side in one row.
        JPanel fileCenter = new JPanel();
        FlowLayout mgr = new FlowLayout(FlowLayout.LEFT);
        mgr.setAlignOnBaseline(true);
        fileCenter.setLayout(mgr);
        this.filePanel.add(fileCenter, BorderLayout.CENTER);

        // With makeElster set, the input and output panels are stacked inside this helper panel,
        // which sits beside the ELSTER panel; otherwise both go straight into fileCenter.
        StandardBoxPanel fileCenterHelp = new StandardBoxPanel();
        if (makeElster){
            fileCenter.add(fileCenterHelp);
        }

        JPanel fileNorthPanel = new JPanel();
        fileNorthPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        this.filePanel.add(fileNorthPanel, BorderLayout.NORTH);

        JLabel dirTitle = new JLabel("<html><b>Arbeitsverzeichnis</b></html>");
        dirTitle.setPreferredSize(new Dimension(titleSize, 25));
        fileNorthPanel.add(dirTitle);

        this.dirLabel = new JLabel("[Arbeitsverzeichnis unbekannt - Sie haben noch keine Dateien angegeben]");
        this.dirLabel.setPreferredSize(new Dimension(640, 25));
        fileNorthPanel.add(dirLabel);


        StandardBoxPanel inputPanel = new StandardBoxPanel();
        inputPanel.setBorder(new TitledBorder("Eingabe-Dateien"));
        if (makeElster){
            fileCenterHelp.add(inputPanel);
        } else {
            fileCenter.add(inputPanel);
        }

        StandardBoxPanel outputPanel = new StandardBoxPanel();
        outputPanel.setBorder(new TitledBorder("Ausgabe-Dateien"));
        if (makeElster){
            fileCenterHelp.add(outputPanel);
        } else {
            fileCenter.add(outputPanel);
        }



        StandardBoxPanel elsterPanel = new StandardBoxPanel();
        elsterPanel.setBorder(new TitledBorder("ELSTER-XML"));
        if (makeElster){
            fileCenter.add(elsterPanel);
        }


        JPanel inputCarrier1 = new JPanel();
        inputCarrier1.setPreferredSize(new Dimension(carrierSize, 30));
        inputCarrier1.setLayout(new FlowLayout(FlowLayout.LEFT));
        inputPanel.add(inputCarrier1);

        JLabel input1 = new JLabel("PDF-Datei");
        input1.setPreferredSize(new Dimension(titleSize, 25));
        inputCarrier1.add(input1);

        this.inputPDFField = new JTextField();
        this.inputPDFField.setPreferredSize(new Dimension(inputSize, 25));
        this.inputPDFField.setEnabled(false);
        inputCarrier1.add(inputPDFField);

        JButton openInputPDF = new JButton("Datei anzeigen...");
        inputCarrier1.add(openInputPDF);

        // Opens the input PDF with the desktop's default application; an IOException is only
        // printed.
        openInputPDF.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // inputPDF is null before the first drop and again after process(); then nothing
                // opens.
                if (inputPDF == null) return;
                try {
                    Desktop.getDesktop().open(new File(inputPDF));
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });


        JPanel inputCarrier2 = new JPanel();
        inputCarrier2.setPreferredSize(new Dimension(carrierSize, 30));
        inputCarrier2.setLayout(new FlowLayout(FlowLayout.LEFT));
        inputPanel.add(inputCarrier2);

        JLabel input2 = new JLabel("XML-Datei");
        input2.setPreferredSize(new Dimension(titleSize, 25));
        inputCarrier2.add(input2);

        this.inputXMLField = new JTextField();
        this.inputXMLField.setPreferredSize(new Dimension(inputSize, 25));
        this.inputXMLField.setEnabled(false);
        inputCarrier2.add(inputXMLField);

        JButton openInputXML = new JButton("Datei anzeigen...");
        inputCarrier2.add(openInputXML);

        openInputXML.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // inputXML is null before the first drop and again after process(); then nothing
                // opens.
                if (inputXML == null) return;
                try {
                    Desktop.getDesktop().open(new File(inputXML));
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });


        JPanel inputCarrier3 = new JPanel();
        inputCarrier3.setPreferredSize(new Dimension(carrierSize, 30));
        inputCarrier3.setLayout(new FlowLayout(FlowLayout.LEFT));
        inputPanel.add(inputCarrier3);

        JLabel input3 = new JLabel("Auswahl Kommune");
        input3.setPreferredSize(new Dimension(titleSize, 25));
        inputCarrier3.add(input3);

        this.inputKommuneChoice = new JComboBox<String>();
        this.inputKommuneChoice.setPreferredSize(new Dimension(inputSize, 25));
        this.inputKommuneChoice.setEditable(true);
        // Any change of the selected municipality rebuilds both output names through
        // processSelection.
        this.inputKommuneChoice.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processSelection();
            }
        });
        inputCarrier3.add(inputKommuneChoice);



        JPanel inputCarrier4 = new JPanel();
        inputCarrier4.setPreferredSize(new Dimension(carrierSize, 30));
        inputCarrier4.setLayout(new FlowLayout(FlowLayout.LEFT));
        inputPanel.add(inputCarrier4);

        JLabel input4 = new JLabel("Auswahl Vorgang");
        input4.setPreferredSize(new Dimension(titleSize, 25));
        inputCarrier4.add(input4);

        this.inputVorgangChoice = new JComboBox<String>();
        this.inputVorgangChoice.setPreferredSize(new Dimension(inputSize, 25));

        // Adding the first item to the empty combo also selects it, so a Vorgang code is always
        // chosen unless the user changes it.
        for (String entry : vorgang) {
            this.inputVorgangChoice.addItem(entry);
        }

        // Changing the Vorgang only alters the names for Zerlegung types; other types keep the
        // AGS-based names.
        this.inputVorgangChoice.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processSelection();
            }
        });
        inputCarrier4.add(inputVorgangChoice);



        JPanel outputCarrier1 = new JPanel();
        outputCarrier1.setPreferredSize(new Dimension(carrierSize, 30));
        outputCarrier1.setLayout(new FlowLayout(FlowLayout.LEFT));
        outputPanel.add(outputCarrier1);

        JLabel output1 = new JLabel("PDF-Datei");
        output1.setPreferredSize(new Dimension(titleSize, 25));
        outputCarrier1.add(output1);

        this.outputPDFField = new JTextField();
        this.outputPDFField.setPreferredSize(new Dimension(inputSize, 25));
        this.outputPDFField.setEnabled(false);
        outputCarrier1.add(outputPDFField);

        JButton openOutputXML = new JButton("Datei anzeigen...");
        outputCarrier1.add(openOutputXML);

        openOutputXML.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // outputPDF is set only by a successful process(); before that nothing opens.
                if (outputPDF == null) return;
                try {
                    Desktop.getDesktop().open(new File(outputPDF));
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });


        JPanel outputCarrier2 = new JPanel();
        outputCarrier2.setPreferredSize(new Dimension(carrierSize, 30));
        outputCarrier2.setLayout(new FlowLayout(FlowLayout.LEFT));
        outputPanel.add(outputCarrier2);

        JLabel output2 = new JLabel("Eingebettetes XML");
        output2.setPreferredSize(new Dimension(titleSize, 25));
        outputCarrier2.add(output2);

        this.outputXMLField = new JTextField();
        this.outputXMLField.setPreferredSize(new Dimension(inputSize, 25));
        this.outputXMLField.setEnabled(false);
        outputCarrier2.add(outputXMLField);


        this.makeElsterXML = new JCheckBox("ELSTER-XML erzeugen");
        this.makeElsterXML.setSelected(false);
        // Enables or disables all five ELSTER fields together; they start disabled because the box
        // starts unselected.
        this.makeElsterXML.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                accountIDField.setEnabled(makeElsterXML.isSelected());
                dateField.setEnabled(makeElsterXML.isSelected());
                mailField.setEnabled(makeElsterXML.isSelected());
                subjectField.setEnabled(makeElsterXML.isSelected());
                textField.setEnabled(makeElsterXML.isSelected());
            }
        });
        elsterPanel.add(this.makeElsterXML);


        JPanel outputCarrier3 = new JPanel();
        outputCarrier3.setPreferredSize(new Dimension(carrierSize, 30));
        outputCarrier3.setLayout(new FlowLayout(FlowLayout.LEFT));
        elsterPanel.add(outputCarrier3);

        this.accountIDLabel = new JLabel("Account-ID");
        accountIDLabel.setPreferredSize(new Dimension(titleSize, 25));
        outputCarrier3.add(accountIDLabel);

        this.accountIDField = new JTextField();
        this.accountIDField.setPreferredSize(new Dimension(inputSize, 25));
        this.accountIDField.setEnabled(false);
        outputCarrier3.add(accountIDField);


        JPanel outputCarrier4 = new JPanel();
        outputCarrier4.setPreferredSize(new Dimension(carrierSize, 30));
        outputCarrier4.setLayout(new FlowLayout(FlowLayout.LEFT));
        elsterPanel.add(outputCarrier4);

        this.dateLabel = new JLabel("Bescheiddatum");
        dateLabel.setPreferredSize(new Dimension(titleSize, 25));
        outputCarrier4.add(dateLabel);

        // The prefilled value is replaced in processFiles by the scanned date with every dash
        // removed.
        this.dateField = new JTextField("20240704");
        this.dateField.setPreferredSize(new Dimension(inputSize, 25));
        this.dateField.setEnabled(false);
        outputCarrier4.add(dateField);

        JPanel outputCarrier5 = new JPanel();
        outputCarrier5.setPreferredSize(new Dimension(carrierSize, 30));
        outputCarrier5.setLayout(new FlowLayout(FlowLayout.LEFT));
        elsterPanel.add(outputCarrier5);

        this.mailLabel = new JLabel("Bekanntgabe-Mailadresse");
        mailLabel.setPreferredSize(new Dimension(titleSize, 25));
        outputCarrier5.add(mailLabel);

        this.mailField = new JTextField("user@mail.example");
        this.mailField.setPreferredSize(new Dimension(inputSize, 25));
        this.mailField.setEnabled(false);
        outputCarrier5.add(mailField);


        JPanel outputCarrier6 = new JPanel();
        outputCarrier6.setPreferredSize(new Dimension(carrierSize, 30));
        outputCarrier6.setLayout(new FlowLayout(FlowLayout.LEFT));
        elsterPanel.add(outputCarrier6);

        this.subjectLabel = new JLabel("Betreff");
        subjectLabel.setPreferredSize(new Dimension(titleSize, 25));
        outputCarrier6.add(subjectLabel);

        this.subjectField = new JTextField("Testzustellung");
        this.subjectField.setPreferredSize(new Dimension(inputSize, 25));
        this.subjectField.setEnabled(false);
        outputCarrier6.add(subjectField);

        JPanel outputCarrier7 = new JPanel();
        outputCarrier7.setPreferredSize(new Dimension(carrierSize, 30));
        outputCarrier7.setLayout(new FlowLayout(FlowLayout.LEFT));
        elsterPanel.add(outputCarrier7);

        this.textLabel = new JLabel("Text");
        textLabel.setPreferredSize(new Dimension(titleSize, 25));
        outputCarrier7.add(textLabel);

        this.textField = new JTextField("Testbescheid");
        this.textField.setPreferredSize(new Dimension(inputSize, 25));
        this.textField.setEnabled(false);
        outputCarrier7.add(textField);


        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        this.filePanel.add(buttonPanel, BorderLayout.SOUTH);


        // Stays disabled until processFiles has recognised the XML type, and process() disables it
        // again after a successful run.
        this.processButton = new JButton("Ausgabe erzeugen");
        this.processButton.setEnabled(false);
        buttonPanel.add(processButton);
        this.processButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("starten");
                process();
            }
        });



        // Opens the folder of the last written PDF; before the first successful run outputPDF is
        // null and the click does nothing.
        this.openFolderButton = new JButton("Ausgabeordner öffnen...");
        buttonPanel.add(openFolderButton);
        this.openFolderButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("Öffnen Ordner");
                if (outputPDF != null){
                    try {
                        Desktop.getDesktop().open(new File(outputPDF).getParentFile());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });


        // Registers the file-list flavour, so drop() can cast the dropped object to a List of
        // File.
        this.dropPanel = new PDFXMLDropTarget();
        this.dropPanel.getPreferredFlavours().add(DataFlavor.javaFileListFlavor);
        this.mainPanel.add(this.dropPanel, BorderLayout.CENTER);

        getMainPanel().setContent(mainPanel);



        // The codelist is loaded once here; processFiles needs it, so scanning before this point
        // would fail.
        this.app = new PDFA3FileAttachment();

        // Reads the codelist from the root of the classpath; scanGenericode parses the stream into
        // the rows used for matching.
        InputStream in = getClass().getResourceAsStream("/ags_2017.gc");
        this.ags = app.scanGenericode(in);


        // Built once and hidden; the "Über" menu item only makes it visible.
        this.aboutDialog = new JDialog();

        this.aboutDialog.setTitle("Über PDF/A-3-Tool");
        this.aboutDialog.setBounds(getMainFrame().getX()+200, getMainFrame().getY()+150, 800, 480);
        this.aboutDialog.setResizable(false);

        JPanel help = new JPanel();
        help.setLayout(new FlowLayout());
        this.aboutDialog.getContentPane().add(help, BorderLayout.WEST);

        JLabel iconLabel = new JLabel();
        iconLabel.setIcon(new ImageIcon(getImage("Logo_128.png")));
        iconLabel.setBorder(new EmptyBorder(5, 5, 5, 5));
        help.add(iconLabel);

        this.aboutLabel = new JLabel();
        this.aboutLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
        this.aboutLabel.setText("<html><b>PDF/A-3-Tool Version "+version+"</b>\n\r" +
                "<br><br>Das PDF/A-3-Tool (kurz: Tool) ist eine Java-Anwendung, die die Beispiel-AG allein zu Testzwecken im Rahmen des UP Kommunales ELSTER entwickelt hat. Das Tool leistet die Einbettung einer XML-Datei in ein PDF-Dokument. Dies ermöglicht realitätsnahe Tests im Rahmen des Projektes. im Produktivbetrieb sollen HKR-Systeme diesen Arbeitsschritt erledigen. \r\n" +
                "<br><br>Die Erzeugung des PDF/A-3 geschieht bei dem Tool gemäß der aktuellen Spezifikation des digitalen Gewerbesteuerbescheides. D.h. es wird sowohl für das PDF als auch für das eingebettete XML ein spezifikationskonformer Dateiname erzeugt, der sich jeweils aus dem amtlichen Gemeindeschlüssel (AGS) und dem Bescheiddatum ergibt (PDF: Gewerbesteuerbescheid-<AGS Kommune>-<Bescheiddatum>.pdf, XML: Gewerbesteuer-XML-<AGS Kommune>-<Bescheiddatum>.xml). Diese Angaben liest das Tool automatisch aus dem XML aus, das spezifikationskonform erstellt sein muss. Das fertige PDF (samt eingebettetem XML) werden unter dem genannten Dateinamen im Ursprungsorder des PDF gespeichert – eine ggf. existierende Datei wird überschrieben. \r\n" +
                "<br><br>Das Tool eignet sich sowohl für die Erzeugung von Zerlegungs- als auch Gewerbesteuerbescheiden. Für erstere wird die entsprechende Spezifikation für digitale Zerlegungsbescheide zugrunde gelegt. \r\n" +
                "<br><br>Nach dem Start des Tools erscheint ein Anwendungsfenster. In dieses lassen sich per Drag&Drop aus einem Explorer-Fenster entweder nacheinander oder gemeinsam eine PDF- und eine XML-Datei ziehen. Durch Klick auf den Button „Ausgabe erzeugen“ wird die Ausgabedatei erzeugt. Wird die Kommune nicht eindeutig aus dem XML ausgelesen, so kann der korrekte AGS aus der Auswahlliste „Auswahl Kommune“ ausgewählt werden. Die Auswahlliste „Auswahl Vorgang“ ist für die Erzeugung von Gewerbesteuerbescheiden unerheblich. \r\n" +
                "<br><br>Das Tool ist ausschließlich zu Testzwecken und <b>nicht für den Produktivbetrieb</b> entwickelt worden.<br>" +
                "Die Beispiel-AG übernimmt keine Verantwortung für etwaige Schäden, die sich aus der Nutzung des Tools ergeben. Ebenso existiert kein Anspruch auf Pflege, Fehlerbehebung und Weiterentwicklung des Tools. \r\n" +
                "</html>");
        this.aboutDialog.getContentPane().add(this.aboutLabel, BorderLayout.CENTER);


        JMenuItem aboutItem = new JMenuItem();
        aboutItem.setText("Über PDF/A-3-Tool...");
        aboutItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                aboutDialog.setVisible(true);
            }
        });
        // The help menu is made visible before both items are added to it.
        getMainFrame().getHelpMenu().setVisible(true);
        getMainFrame().getHelpMenu().add(aboutItem);


        // The system data is read once, when the window is built, so the dialog shows values from
        // startup.
        this.javaDialog = new JDialog();

        this.javaDialog.setTitle("Systeminformationen");
        this.javaDialog.setBounds(getMainFrame().getX()+200, getMainFrame().getY()+150, 600, 480);

        JPanel javaHelp = new JPanel();
        javaHelp.setLayout(new FlowLayout());
        this.javaDialog.getContentPane().add(javaHelp, BorderLayout.WEST);

        this.javaLabel = new JLabel();
        this.javaLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
        this.javaLabel.setText("<html><b>Systeminformationen</b>"+
                "<br><b>java.version: </b>"+System.getProperty("java.version")+
                "<br><b>java.home: </b>"+System.getProperty("java.home")+
                "<br><b>java.class.path: </b>"+System.getProperty("java.class.path").replace(";", "; ")+
                "<br><b>java.vendor: </b>"+System.getProperty("java.vendor")+
                "<br><b>java.vendor.url: </b>"+System.getProperty("java.vendor.url")+
                "<br><b>os.arch: </b>"+System.getProperty("os.arch")+
                "<br><b>os.name: </b>"+System.getProperty("os.name")+
                "<br><b>os.version: </b>"+System.getProperty("os.version")+
                "<br><b>user.dir: </b>"+System.getProperty("user.dir")+
                "<br><b>user.home: </b>"+System.getProperty("user.home")+
                "<br><b>user.name: </b>"+System.getProperty("user.name")+
                "</html>");
        this.javaDialog.getContentPane().add(this.javaLabel, BorderLayout.CENTER);


        JMenuItem javaItem = new JMenuItem();
        javaItem.setText("Systeminformationen...");
        javaItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                javaDialog.setVisible(true);
            }
        });
        getMainFrame().getHelpMenu().add(javaItem);

    }

    /**
     * Loads an image from the classpath root; a missing resource or any decode error prints the
     * trace and returns null instead of throwing.
     */
    private Image getImage(String resourcePath){
        try (InputStream in = getClass().getResourceAsStream("/" +resourcePath)){
            return ImageIO.read(in);
        } catch(Throwable e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sorts a file into the PDF or XML slot by its lower-cased extension and ignores any other
     * extension; unlike a drop, it neither changes dirLabel nor shows the attachment directly.
     */
    @Override
    public void open (File file){

        if (file.getName().toLowerCase().endsWith(".pdf")){
            this.inputPDF = file.getAbsolutePath();
            this.inputPDFField.setText(file.getName());
        } else if (file.getName().toLowerCase().endsWith(".xml")){
            this.inputXML = file.getAbsolutePath();
            this.inputXMLField.setText(file.getName());
        }


        // Either order works: the second of the two files starts processFiles, and a later file of
        // one kind replaces the earlier one and runs it again.
        if (inputPDF != null && inputXML != null){
            processFiles();
        }
    }
    /**
     * Both overrides only delegate to StandardApp.
     */
    @Override
    public void saveAs (File file){
        super.saveAs(file);
    }
    @Override
    public void save(){
        super.save();
    }

    /**
     * Writes the output through doIt into the working folder, shows the attachment of the result,
     * resets the inputs and, if the checkbox is selected, writes the extra XML. Any exception
     * leaves the inputs and the button as they were and shows the message in a dialog.
     */
    private void process(){
        try {
            PDFA3FileAttachment app = new PDFA3FileAttachment();
            // For example, the folder "/data" and the name "X.pdf" give "/data/X.pdf".
            String outputFileName = dirLabel.getText()+"/"+this.outputPDFField.getText();
            String outputXMLName = this.outputXMLField.getText();
            app.doIt(this.inputPDF, this.inputXML, outputXMLName, outputFileName);
            System.out.println("Fertig. Ausgabedatei: "+outputFileName);
            // Recorded only after doIt returns, so the open buttons never point at an output that
            // failed.
            this.outputPDF = outputFileName;

            // Reads the new PDF back so the viewer shows what was actually embedded.
            checkFiles(this.outputPDF);



            // Clearing the inputs forces a new PDF/XML pair before the next run, and the button
            // stays off until then.
            this.inputPDF = null;
            this.inputXML = null;
            this.processButton.setEnabled(false);


            if (this.makeElsterXML.isSelected()) {
                InputStream exml = getClass().getResourceAsStream("/template_elster_xml.xml");


                // Rebuilds the template line by line and ends every line with "\n", whatever line
                // endings the resource has.
                StringBuilder lines = new StringBuilder();
                try (BufferedReader br = new BufferedReader(new InputStreamReader(exml)))
                {
                    String line;
                    while ((line = br.readLine()) != null)
                    {
                        lines.append(line + "\n");
                    }
                }
                catch (IOException e)
                {
                }
                this.elsterXml = lines.toString();

                // Must follow doIt, because it reads the PDF file that call has just written.
                byte[] buffer = Files.readAllBytes(Path.of(outputFileName));


                // Base64 turns every 3 bytes into 4 characters, so a 30,000-byte PDF gives a
                // 40,000-character string.
                String content = Base64.getEncoder().encodeToString(buffer);
                // String.replace substitutes every occurrence of the placeholder, not just the
                // first.
                String elster = this.elsterXml.replace("%PDF%",content);


                elster = elster.replace("%accountID%", this.accountIDField.getText());
                elster = elster.replace("%bescheiddatum%", this.dateField.getText());
                elster = elster.replace("%mailAdresse%", this.mailField.getText());
                elster = elster.replace("%betreff%", this.subjectField.getText());
                elster = elster.replace("%text%", this.textField.getText());

                // The millisecond timestamp makes file names from separate runs differ, so earlier
                // ones are not overwritten.
                Files.writeString(Path.of(dirLabel.getText()+"/elsterxml_"+System.currentTimeMillis()+".xml"), elster);
            }

        } catch (Exception e){
            e.printStackTrace();
            JOptionPane.showMessageDialog(mainPanel, "Fehler: "+e.getMessage());
        }
    }

    /**
     * checkPDF returns a list; two entries are read as the attachment name and its content, and
     * any other size counts as no attachment.
     */
    private void checkFiles(String file){
        try {
            PDFA3FileAttachment app = new PDFA3FileAttachment();

            ArrayList<String> content = app.checkPDF(file);

            if (content.size() == 2){
                this.contentTitle.setText("<html><b>Anhang: "+content.get(0)+"</b></html>");
                this.contentField.setText(content.get(1));
                // Moves the caret to the start, so a long attachment is shown from its first line.
                this.contentField.setCaretPosition(0);
                this.contentScroller.revalidate();
            } else {
                this.contentTitle.setText("<html><b>Kein Anhang gefunden</b></html>");
                this.contentField.setText("");
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Runs when both inputs are known: it sets the working folder, reads the document type and
     * fields from the XML, looks up the AGS, refills the municipality combo and writes both output
     * names.
     */
    private void processFiles(){
        try {
            // The button is enabled before the XML is scanned; an unknown type or a failed scan
            // disables it again.
            this.processButton.setEnabled(true);

            // The output goes into the folder of the input PDF.
            this.dirLabel.setText(new File(this.inputPDF).getParent());


            this.inputPDFField.setText(new File(this.inputPDF).getName());

            this.inputXMLField.setText(new File(this.inputXML).getName());



            // The type string picks the branch below, which decides which fields are scanned and
            // which combo is enabled.
            this.type = app.scanBescheid(new File(this.inputXML));
            System.out.println(this.type);

            String finalAGS = null;

            // Zerlegung types do not use the AGS in the output names, so the municipality combo is
            // disabled and the Vorgang combo enabled; the year is scanned for the name.
            if ("gewgr:zerlegungsbescheid.0001".equals(this.type)) {
                this.authority = app.scanKommuneZerlegung(new File(this.inputXML));
                this.date = app.scanDate(new File(this.inputXML));
                this.bezugsjahr = app.scanBezugsjahr(new File(this.inputXML));
                this.steuernummer = app.scanSteuernummer(new File(this.inputXML));

                this.inputKommuneChoice.setEnabled(false);
                this.inputVorgangChoice.setEnabled(true);
                System.out.println(this.authority);
                System.out.println(this.date);

                // Removes every dash, so a value such as "a-b-c" becomes "abc".
                this.dateField.setText(date.replace("-",""));

            } else if ("gewgr:bescheide.zerlegung.0001".equals(this.type)) {
                this.authority = app.scanKommuneZerlegung(new File(this.inputXML));
                this.date = app.scanDate(new File(this.inputXML));
                this.bezugsjahr = app.scanBezugsjahr(new File(this.inputXML));
                this.steuernummer = app.scanSteuernummer(new File(this.inputXML));

                this.inputKommuneChoice.setEnabled(false);
                this.inputVorgangChoice.setEnabled(true);
                System.out.println(this.authority);
                System.out.println(this.date);
                this.dateField.setText(date.replace("-",""));
            } else if (this.type.startsWith("gewst:bescheide.")){
                this.authority = app.scanAuthority(new File(this.inputXML));
                this.location = app.scanLocation(new File(this.inputXML));
                this.date = app.scanDate(new File(this.inputXML));
                this.steuernummer = app.scanSteuernummer(new File(this.inputXML));

                this.inputKommuneChoice.setEnabled(true);
                this.inputVorgangChoice.setEnabled(false);
                System.out.println(this.authority);
                System.out.println(this.date);
                this.dateField.setText(date.replace("-",""));
            }  else if (this.type.startsWith("gewst:berechnung.")){
                this.authority = app.scanAuthority(new File(this.inputXML));
                this.location = app.scanLocation(new File(this.inputXML));
                this.date = app.scanDate(new File(this.inputXML));
                this.steuernummer = app.scanSteuernummer(new File(this.inputXML));

                this.inputKommuneChoice.setEnabled(true);
                this.inputVorgangChoice.setEnabled(false);
                System.out.println(this.authority);
                System.out.println(this.date);
                this.dateField.setText(date.replace("-",""));
            } else {
                this.processButton.setEnabled(false);
                JOptionPane.showMessageDialog(mainPanel, "Unbekannter Typ: "+type);
                return;
            }


            // Authority candidates go into matches and location candidates into minorMatches; both
            // are keyed by the trimmed municipality name.
            HashMap<String, String> matches = new HashMap<String, String>();
            HashMap<String, String> minorMatches = new HashMap<String, String>();

            for (int i = 0; i < this.ags.getValues().size(); i++){
                String kommune = this.ags.getValues().get(i).get(1);
                // Cuts the name at the first ", ", or failing that at the first " (":
                // "Musterstadt, Stadt" and "Musterdorf (Kreis)" become "Musterstadt" and
                // "Musterdorf"; a separator at index 0 is not cut.
                int sep = kommune.indexOf(", ");
                if (sep>0){
                    kommune = kommune.substring(0, sep);
                } else {
                    sep = kommune.indexOf(" (");
                    if (sep>0){
                        kommune = kommune.substring(0, sep);
                    }
                }

                // An exact match on authority ends the scan at once and drops earlier candidates.
                // A containment match in either direction only records a candidate. Candidates are
                // keyed by the trimmed name, so rows whose names trim to the same text collapse and
                // the later AGS wins.
                if (this.authority.equals(kommune)){
                    finalAGS = this.ags.getValues().get(i).get(0);
                    matches.clear();
                    matches.put(kommune, finalAGS);
                    break;
                } else if (this.authority.contains(kommune)){
                    matches.put(kommune, this.ags.getValues().get(i).get(0));
                } else if (kommune.contains(this.authority)){
                    matches.put(kommune, this.ags.getValues().get(i).get(0));
                }


                // location is null until a file with a gewst type has been scanned, and then this
                // block is skipped.
                if (this.location != null) {
                    // An exact location hit also ends the whole scan; because the authority is
                    // checked first in each row, an exact authority hit in the same row wins.
                    if (this.location.equals(kommune)) {
                        finalAGS = this.ags.getValues().get(i).get(0);
                        minorMatches.clear();
                        minorMatches.put(kommune, finalAGS);

                        break;
                    } else if (this.location.contains(kommune)) {
                        minorMatches.put(kommune, this.ags.getValues().get(i).get(0));

                    } else if (kommune.contains(this.location)) {
                        minorMatches.put(kommune, this.ags.getValues().get(i).get(0));
                    }
                }

            }

            // The combo is rebuilt from scratch on every run, so entries from an earlier XML
            // disappear.
            this.inputKommuneChoice.removeAllItems();
            if (finalAGS == null){

                System.out.println(matches);
                // Without an exact hit, a single authority candidate comes first, then a single
                // location candidate; several authority candidates are all listed together with
                // the "unknown" entry, and that entry's code becomes the working AGS.
                if (matches.size() == 1){
                    String kommune = matches.keySet().iterator().next();
                    finalAGS = matches.get(kommune);
                    this.inputKommuneChoice.addItem(finalAGS+" - "+kommune);
                } else if (minorMatches.size() == 1){
                    String kommune = minorMatches.keySet().iterator().next();
                    finalAGS = minorMatches.get(kommune);
                    this.inputKommuneChoice.addItem(finalAGS+" - "+kommune);
                } else if (matches.size() > 1) {
                    // HashMap iteration order is unspecified, so the candidates may appear in any
                    // order; with {A=1, B=2} the list holds "1 - A" and "2 - B" in some order,
                    // followed by "00000000 - unknown".
                    for (String match : matches.keySet()) {
                        this.inputKommuneChoice.addItem(matches.get(match)+" - "+match);
                    }
                    this.inputKommuneChoice.addItem("00000000 - unknown");

                    finalAGS = "00000000";
                } else {
                    this.inputKommuneChoice.addItem("00000000 - unknown");
                    finalAGS = "00000000";
                }
            } else {
                // An exact hit is the sole entry of its map, so it is kept: with one entry in matches,
                // or else with one in minorMatches.
                if (matches.size() == 1){
                    String kommune = matches.keySet().iterator().next();
                    this.inputKommuneChoice.addItem(finalAGS+" - "+kommune);
                } else if (minorMatches.size() == 1){
                    String kommune = minorMatches.keySet().iterator().next();
                    this.inputKommuneChoice.addItem(finalAGS+" - "+kommune);
                } else {
                    for (String match : matches.keySet()) {
                        this.inputKommuneChoice.addItem(matches.get(match)+" - "+match);
                    }

                    this.inputKommuneChoice.addItem("00000000 - unknown");
                    finalAGS = "00000000";
                }
            }





            System.out.println(finalAGS);

            // Default names for Gewerbesteuer types follow the pattern
            // Gewerbesteuerbescheid-<AGS>-<Steuernummer>-<date as scanned>.pdf; the date keeps its
            // dashes here.
            String outputFileName = "Gewerbesteuerbescheid-"+finalAGS+"-"+steuernummer+"-"+date+".pdf";
            String outputXMLName = "Gewerbesteuer-XML-"+finalAGS+"-"+steuernummer+"-"+date+".xml";
            // Zerlegung names use the Vorgang code and the reference year instead of the AGS; the
            // code is the text before " - " in the selected entry.
            if ("gewgr:zerlegungsbescheid.0001".equals(this.type) || "gewgr:bescheide.zerlegung.0001".equals(this.type)){
                String vg = "002103"; // Default to Zerlegungsbescheid für beteiligte Gemeinde
                if (this.inputVorgangChoice.getSelectedItem() != null){
                    vg = this.inputVorgangChoice.getSelectedItem().toString();
                    int sep = vg.indexOf(" - ");
                    if (sep>0){
                        vg = vg.substring(0, sep);
                    }
                }


                outputFileName = "Zerlegungsbescheid-"+vg+"-"+bezugsjahr+"-"+steuernummer+"-"+date+".pdf";
                outputXMLName = "Zerlegungs-XML-"+vg+"-"+bezugsjahr+"-"+steuernummer+"-"+date+".xml";
            } else if ("gewst:berechnung.gewerbesteuer.0021".equals(this.type)) {
                outputFileName = "Gewerbesteuerberechnung-"+finalAGS+"-"+steuernummer+"-"+date+".pdf";
                outputXMLName = "Gewerbesteuerberechnung-XML-"+finalAGS+"-"+steuernummer+"-"+date+".xml";
            }

            this.outputPDFField.setText(outputFileName);
            this.outputXMLField.setText(outputXMLName);

        } catch (Exception e){
            // Any failure while scanning turns the button off, and fields set before the failure
            // keep their new values.
            this.processButton.setEnabled(false);
            e.printStackTrace();
        }
    }



    /**
     * Rebuilds the output names from the current combo selections and the values stored by
     * processFiles, using the same patterns, so a change to a pattern has to be made in both
     * methods.
     */
    private void processSelection(){
        try {
            String finalAGS  = "";

            // For the editable combo a typed text is the selected item; with no selection the
            // first entry is used, and an empty list leaves null, whose NullPointerException is
            // caught and printed.
            if (this.inputKommuneChoice.getSelectedItem() != null) {
                finalAGS = this.inputKommuneChoice.getSelectedItem().toString();
            } else {
                finalAGS = this.inputKommuneChoice.getItemAt(0);
            }

            // Only an entry such as "01234567 - Musterstadt" is cut, giving "01234567"; a typed
            // bare code is used as it is.
            if (finalAGS.indexOf(" - ") > 0){
                int sep = finalAGS.indexOf(" - ");
                finalAGS = finalAGS.substring(0, sep);
            }

            System.out.println(finalAGS);

            String outputFileName = "Gewerbesteuerbescheid-"+finalAGS+"-"+steuernummer+"-"+date+".pdf";
            String outputXMLName = "Gewerbesteuer-XML-"+finalAGS+"-"+steuernummer+"-"+date+".xml";
            if ("gewgr:zerlegungsbescheid.0001".equals(this.type) || "gewgr:bescheide.zerlegung.0001".equals(this.type)){
                String vg = "002103"; // Default to Zerlegungsbescheid für beteiligte Gemeinde
                if (this.inputVorgangChoice.getSelectedItem() != null){
                    vg = this.inputVorgangChoice.getSelectedItem().toString();
                    int sep = vg.indexOf(" - ");
                    if (sep>0){
                        vg = vg.substring(0, sep);
                    }
                }


                outputFileName = "Zerlegungsbescheid-"+vg+"-"+bezugsjahr+"-"+steuernummer+"-"+date+".pdf";
                outputXMLName = "Zerlegungs-XML-"+vg+"-"+bezugsjahr+"-"+steuernummer+"-"+date+".xml";
            } else if ("gewst:berechnung.gewerbesteuer.0021".equals(this.type)) {
                outputFileName = "Gewerbesteuerberechnung-"+finalAGS+"-"+steuernummer+"-"+date+".pdf";
                outputXMLName = "Gewerbesteuerberechnung-XML-"+finalAGS+"-"+steuernummer+"-"+date+".xml";
            }


            this.outputPDFField.setText(outputFileName);
            this.outputXMLField.setText(outputXMLName);

        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Building the UI is all that startup does; the constructor makes the frame visible.
     */
    public static void main(String args[]){
        new PDFA3MakerUI();
    }


    /**
     * Inner drop target that writes straight into the outer fields and calls the outer methods, so
     * a drop works like open() and also updates the folder and the viewer.
     */
    class PDFXMLDropTarget extends StandardDropTarget {

        private static final long serialVersionUID = -2434622329021574819L;

        @SuppressWarnings("unchecked")
        @Override
        public void drop(DropTargetDropEvent dtde) {
            // The superclass stores the dropped object; dropPanel is this same instance, so
            // getDropObject returns what was just dropped.
            super.drop(dtde);

            System.out.println("Drops: " + dropPanel.getDropObject());

            List<File> files = (List<File>) dropPanel
                    .getDropObject();

            // Drops of three or more files assign nothing; within a smaller drop a later file of
            // the same kind replaces an earlier one, so of two PDFs the second wins.
            if (files.size() < 3) {

                for (File file : files) {
                    if (file.getName().toLowerCase().endsWith(".pdf")) {
                        inputPDF = file.getAbsolutePath();
                        dirLabel.setText(file.getParent());
                    } else if (file.getName().toLowerCase().endsWith(".xml")) {
                        inputXML = file.getAbsolutePath();
                    }
                }
            }


            // Shows any attachment of the input PDF as soon as it arrives, before an XML is
            // present.
            if (inputPDF != null){
                checkFiles(inputPDF);
            }



            // A kept PDF plus a newly dropped XML runs the scan again without dropping the PDF a
            // second time.
            if (inputPDF != null && inputXML != null){
                processFiles();
            }
        }


        @Override
        public void paint(Graphics g) {

            super.paint(g);

            // A 3-pixel stroke with a dash pattern of 9, so lines are drawn as 9 pixels on and 9
            // off, with antialiasing.
            Stroke dashed = new BasicStroke(3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{9}, 0);
            ((Graphics2D)g).setStroke(dashed);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // A circle whose box starts at (40,80) with a size of 120, so its centre is at
            // (100,140) and the three words at x=70, y=120 to 150 fall inside it.
            g.drawOval(40, 80, 120, 120);

            g.setFont(new Font("arial", Font.PLAIN, 14));
            g.drawString("Hier", 70, 120);
            g.drawString("Dateien", 70, 135);
            g.drawString("ablegen", 70, 150);


            g.setFont(new Font("arial", Font.PLAIN, 20));
            // The texts start at x=180, to the right of the circle, which ends at x=160.
            g.drawString("Ziehen Sie PDF- und XML-Dateien, die zusammengefügt werden sollen, ", 180, 100);
            g.drawString("gemeinsam oder nacheinander in dieses Fenster", 180, 125);

            // The colour stays red for all following drawString calls in this paint.
            g.setColor(Color.RED);
            g.drawString("Diese Anwendung wurde nicht für den Produktivbetrieb entwickelt. ", 180, 175);
            g.drawString("Die Beispiel-AG übernimmt keinerlei Haftung für etwaige ", 180, 200);
            g.drawString("Schäden, die sich aus der Nutzung dieser Anwendung ergeben. ", 180, 225);

        }
    }
}
