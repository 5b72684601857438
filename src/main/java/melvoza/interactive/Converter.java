/*
 * Builds a Swing window where the user picks an XML input, an XSL stylesheet and a FreeMarker HTML
 * template, then runs three conversions on demand. The XML is run through the stylesheet with
 * Saxon into output.xml, converted with org.json into a pretty-printed .json file, and that JSON
 * is parsed back with Jackson into the data model that fills the template into output.html. The
 * six path labels and the last-used folder dir are shared state: they are loaded from settings.ini
 * under the user's home folder on construction and written back when the window closes. dir also
 * decides where output.xml and output.html are written.
 */
package melvoza.interactive;

import com.fasterxml.jackson.databind.ObjectMapper;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import melvoza.IniFileReader;
import melvoza.IniFileWriter;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.json.XML;

/**
 * The same instance listens to every button and the menu item, and actionPerformed tells them
 * apart by action command string.
 */
public class Converter implements ActionListener{

	private JFrame main;

	private JPanel mainPanel;
	private JPanel top;
	/**
	 * Stacks the titled rows and the start controls top to bottom, left-aligned.
	 */
	private EFBoxPanel carrier;

	// Input XML
	private JLabel		inputXMLLabel;		//Zeigt aktuell gwählte Datei an
	private JButton 	inputXMLChoose;
	private JButton 	inputXMLOpen;

	// Input XSL
	private JLabel 		inputXSLLabel;
	private JButton 	inputXSLChoose;
	private JButton 	inputXSLOpen;

	// Input HTML
	private JLabel 		inputHTMLLabel;
	private JButton 	inputHTMLChoose;
	private JButton 	inputHTMLOpen;

	// Output XML
	private JLabel		outputXMLLabel;
	private JButton 	outputXMLOpen;

	// Output JSON
	private JLabel		outputJSONLabel;
	private JButton 	outputJSONOpen;

	// Output HTML
	private JLabel 		outputHTMLLabel;
	private JButton 	outputHTMLOpen;

	private JButton 	startConvert;

	private JCheckBox 	autoOpenXML;
	private JCheckBox 	autoOpenHTML;

	private JPanel 			statusPanel;
	private JLabel 			statusLabel;
	private JProgressBar 	progress;

	/**
	 * Last folder picked in a file dialog, or the saved value; it is null until either is set, and
	 * conversion refuses to run while it is null.
	 */
	private File dir = null;

	public Converter(){
		try {
			// If this look and feel cannot be loaded, the trace is printed and Swing keeps its
			// current look and feel.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel" );
		} catch (Exception e) {
			e.printStackTrace();
		}

		main = new JFrame();
		main.setTitle("Zerlegungsbescheid F80 Converter");
		main.setBounds(100, 100, 1200, 900);
		main.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				super.windowClosing(e);
				// Settings are saved before System.exit, because after the exit call nothing
				// further runs.
				exit();
				System.exit(0);
			}
		});

		JMenuBar mainMenu = new JMenuBar();
		main.setJMenuBar(mainMenu);
		JMenu file = new JMenu("Datei");
		mainMenu.add(file);
		JMenuItem open = new JMenuItem("Öffnen...");
		// Reuses the XML row's command, so the menu entry and the XML choose button run the same
		// branch.
		open.setActionCommand("chooseInputXML");
		open.addActionListener(this);
		file.add(open);

		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		main.setContentPane(mainPanel);

		top = new JPanel();
		top.setLayout(new FlowLayout(FlowLayout.LEFT));
		mainPanel.add(top, BorderLayout.NORTH);

		carrier = new EFBoxPanel();
		mainPanel.add(carrier, BorderLayout.CENTER);

		JPanel inputXMLHelp = new JPanel();
		inputXMLHelp.setBorder(new TitledBorder("F80-XML-Eingabedatei"));
		inputXMLHelp.setLayout(new FlowLayout(FlowLayout.LEFT));
		carrier.add(inputXMLHelp);
		inputXMLLabel = new JLabel();
		inputXMLLabel.setPreferredSize(new Dimension(600, 30));
		inputXMLHelp.add(inputXMLLabel);
		inputXMLChoose = new JButton("Datei auswählen");
		inputXMLChoose.setActionCommand("chooseInputXML");
		inputXMLChoose.addActionListener(this);
		inputXMLHelp.add(inputXMLChoose);
		inputXMLOpen = new JButton("Öffnen");
		inputXMLOpen.setActionCommand("openInputXML");
		inputXMLOpen.addActionListener(this);
		inputXMLHelp.add(inputXMLOpen);

		JPanel inputXSLHelp = new JPanel();
		inputXSLHelp.setBorder(new TitledBorder("F80-XSL-Transformation"));
		inputXSLHelp.setLayout(new FlowLayout(FlowLayout.LEFT));
		carrier.add(inputXSLHelp);
		inputXSLLabel = new JLabel();
		inputXSLLabel.setPreferredSize(new Dimension(600, 30));
		inputXSLHelp.add(inputXSLLabel);
		inputXSLChoose = new JButton("Datei auswählen");
		inputXSLChoose.setActionCommand("chooseInputXSL");
		inputXSLChoose.addActionListener(this);
		inputXSLHelp.add(inputXSLChoose);
		inputXSLOpen = new JButton("Öffnen");
		inputXSLOpen.setActionCommand("openInputXSL");
		inputXSLOpen.addActionListener(this);
		inputXSLHelp.add(inputXSLOpen);

		JPanel inputHTMLHelp = new JPanel();
		inputHTMLHelp.setBorder(new TitledBorder("F80-HTML-Template"));
		inputHTMLHelp.setLayout(new FlowLayout(FlowLayout.LEFT));
		carrier.add(inputHTMLHelp);
		inputHTMLLabel = new JLabel();
		inputHTMLLabel.setPreferredSize(new Dimension(600, 30));
		inputHTMLHelp.add(inputHTMLLabel);
		inputHTMLChoose = new JButton("Datei auswählen");
		inputHTMLChoose.setActionCommand("chooseInputHTML");
		inputHTMLChoose.addActionListener(this);
		inputHTMLHelp.add(inputHTMLChoose);
		inputHTMLOpen = new JButton("Öffnen");
		inputHTMLOpen.setActionCommand("openInputHTML");
		inputHTMLOpen.addActionListener(this);
		inputHTMLHelp.add(inputHTMLOpen);

		JPanel outputXMLHelp = new JPanel();
		outputXMLHelp.setBorder(new TitledBorder("XML-Ausgabedatei"));
		outputXMLHelp.setLayout(new FlowLayout(FlowLayout.LEFT));
		carrier.add(outputXMLHelp);
		outputXMLLabel = new JLabel();
		outputXMLLabel.setPreferredSize(new Dimension(600, 30));
		outputXMLHelp.add(outputXMLLabel);
		outputXMLOpen = new JButton("Öffnen");
		outputXMLOpen.setActionCommand("openOutputXML");
		outputXMLOpen.addActionListener(this);
		outputXMLHelp.add(outputXMLOpen);

		JPanel outputJSONHelp = new JPanel();
		outputJSONHelp.setBorder(new TitledBorder("JSON-Ausgabedatei"));
		outputJSONHelp.setLayout(new FlowLayout(FlowLayout.LEFT));
		carrier.add(outputJSONHelp);
		outputJSONLabel = new JLabel();
		outputJSONLabel.setPreferredSize(new Dimension(600, 30));
		outputJSONHelp.add(outputJSONLabel);
		outputJSONOpen = new JButton("Öffnen");
		outputJSONOpen.setActionCommand("openOutputJSON");
		outputJSONOpen.addActionListener(this);
		outputJSONHelp.add(outputJSONOpen);

		JPanel outputHTMLHelp = new JPanel();
		outputHTMLHelp.setBorder(new TitledBorder("HTML-Ausgabedatei"));
		outputHTMLHelp.setLayout(new FlowLayout(FlowLayout.LEFT));
		carrier.add(outputHTMLHelp);
		outputHTMLLabel = new JLabel();
		outputHTMLLabel.setPreferredSize(new Dimension(600, 30));
		outputHTMLHelp.add(outputHTMLLabel);
		outputHTMLOpen = new JButton("Öffnen");
		outputHTMLOpen.setActionCommand("openOutputHTML");
		outputHTMLOpen.addActionListener(this);
		outputHTMLHelp.add(outputHTMLOpen);

		startConvert = new JButton("Konvertierung starten");
		startConvert.setActionCommand("startConvert");
		startConvert.addActionListener(this);
		carrier.add(startConvert);
		autoOpenXML = new JCheckBox("XML automatisch öffnen");
		carrier.add(autoOpenXML);
		autoOpenHTML = new JCheckBox("HTML automatisch öffnen");
		carrier.add(autoOpenHTML);

		// Status-Panel
		statusPanel = new JPanel();
		statusPanel.setLayout(new BorderLayout());
		// Fixed height keeps the status bar one text line tall under BorderLayout.SOUTH.
		statusPanel.setPreferredSize(new Dimension(1000, 22));
		statusPanel.setBorder(new EmptyBorder(1, 1, 1, 1));
		mainPanel.add(statusPanel, BorderLayout.SOUTH);

		statusLabel = new JLabel("Bereit");
		statusLabel.setPreferredSize(new Dimension(1000, 20));
		statusPanel.add(statusLabel, BorderLayout.CENTER);

		progress = new JProgressBar();
		progress.setPreferredSize(new Dimension(100, 20));
		progress.setVisible(false);
		statusPanel.add(progress, BorderLayout.EAST);

		String home = System.getProperty("user.home");
		File settingsHome = new File(home + "/f80");

		// The folder is created up front so that the settings file can be read here and written by
		// exit later.
		if(!settingsHome.exists()){
			settingsHome.mkdirs();
		}

		// Every key is optional: a missing key leaves its label empty or dir null, as on a first
		// start.
		IniFileReader read = new IniFileReader(settingsHome + "/settings.ini");
		String value = read.getValue("dir");
		if(value != null){
			dir = new File(value);
		}

		value = read.getValue("inputXML");
		if(value != null){
			inputXMLLabel.setText(value);
		}

		value = read.getValue("inputXSL");
		if(value != null){
			inputXSLLabel.setText(value);
		}

		value = read.getValue("inputHTML");
		if(value != null){
			inputHTMLLabel.setText(value);
		}

		value = read.getValue("outputXML");
		if(value != null){
			outputXMLLabel.setText(value);
		}

		value = read.getValue("outputJSON");
		if(value != null){
			outputJSONLabel.setText(value);
		}

		value = read.getValue("outputHTML");
		if(value != null){
			outputHTMLLabel.setText(value);
		}
		read.close();

		main.setVisible(true);
	}

	private void exit(){
		String home = System.getProperty("user.home");
		File settingsHome = new File(home + "/f80");

		// Whatever each label shows is saved, including an empty text or the FEHLER marker left by
		// a failed transformation.
		IniFileWriter write = new IniFileWriter(settingsHome + "/settings.ini");
		if(dir != null){
			write.setValue("dir", dir.getAbsolutePath());
		}
		write.setValue("inputXML", inputXMLLabel.getText());
		write.setValue("inputXSL", inputXSLLabel.getText());
		write.setValue("inputHTML", inputHTMLLabel.getText());
		write.setValue("outputXML", outputXMLLabel.getText());
		write.setValue("outputJSON", outputJSONLabel.getText());
		write.setValue("outputHTML", outputHTMLLabel.getText());
		write.write();
		write.close();
	}

	public static void main(String[] args) {
		new Converter();
	}

	/**
	 * Returns the picked file, or null when the dialog is cancelled or closed.
	 */
	private File selectFile(){
		File ret = null;
		JFileChooser chooser = new JFileChooser();
		if(dir != null){
			// The dialog opens in the last used folder.
			chooser.setCurrentDirectory(dir);
		}
		int result = chooser.showOpenDialog(mainPanel);

		if(result == JFileChooser.APPROVE_OPTION){
			// The next dialog starts in the folder of this pick. On cancel, null is returned and
			// dir stays unchanged.
			dir = chooser.getSelectedFile().getParentFile();
			ret = chooser.getSelectedFile();
		}

		return ret;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Exactly one branch runs per event; an unknown command does nothing.
		if(e.getActionCommand().equals("chooseInputXML")){
			File file = selectFile();
			if(file != null){
				inputXMLLabel.setText(file.getAbsolutePath());
			}
		}else
		if(e.getActionCommand().equals("chooseInputXSL")){
			File file = selectFile();
			if(file != null){
				inputXSLLabel.setText(file.getAbsolutePath());
			}
		}else
		if(e.getActionCommand().equals("chooseInputHTML")){
			File file = selectFile();
			if(file != null){
				inputHTMLLabel.setText(file.getAbsolutePath());
			}
		}else
		if(e.getActionCommand().equals("openInputXML")){
			try {
				// Opens the label's path with the system's default application; a failure is only
				// printed to the console, with no dialog.
				Desktop.getDesktop().open(new File(inputXMLLabel.getText()));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}else
		if(e.getActionCommand().equals("openInputXSL")){
			try {
				Desktop.getDesktop().open(new File(inputXSLLabel.getText()));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}else
		if(e.getActionCommand().equals("openInputHTML")){
			try {
				Desktop.getDesktop().open(new File(inputHTMLLabel.getText()));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}else
		if(e.getActionCommand().equals("openOutputXML")){
			try {
				Desktop.getDesktop().open(new File(outputXMLLabel.getText()));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}else
		if(e.getActionCommand().equals("openOutputJSON")){
			try {
				Desktop.getDesktop().open(new File(outputJSONLabel.getText()));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}else
		if(e.getActionCommand().equals("openOutputHTML")){
			try {
				Desktop.getDesktop().open(new File(outputHTMLLabel.getText()));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}else

		if(e.getActionCommand().equals("startConvert")){
			try {
				String inputXML = inputXMLLabel.getText();
				// dir is the only guard, so a saved dir from an earlier session passes even if no
				// input is chosen in this one.
				if(dir == null){
					JOptionPane.showMessageDialog(main, "Bitte zuerst die Dateien auswählen.");
					return;
				}
				// Outputs go to the last-used folder, not the input's folder: if the last pick was
				// /data/t/page.ftl, the result is /data/t/output.xml.
				String outputXML = dir.getAbsolutePath() + "/output.xml";

				String inputXSL = inputXSLLabel.getText();

				String inputHTML = inputHTMLLabel.getText();
				String outputHTML = dir.getAbsolutePath() + "/output.html";

				Source xslt = new StreamSource(new File(inputXSL));
				// Asks for Saxon by class name; the null class loader means the context class
				// loader is used. If Saxon is missing, the TransformerFactoryConfigurationError
				// catch below reports it.
				TransformerFactory factory = TransformerFactory.newInstance("net.sf.saxon.TransformerFactoryImpl", null);
				TransformListener listener = new TransformListener();
				// The listener is set on both the factory and the transformer, so messages from
				// compiling the stylesheet and from running it end up in the same lists.
				factory.setErrorListener(listener);
				Source text = new StreamSource(new File(inputXML));
				// XSLT failure, in compiling the stylesheet or in applying it, is handled here so
				// the JSON and HTML steps still run. The XML label then shows FEHLER instead of a
				// path.
				try{
					Transformer transformer = factory.newTransformer(xslt);
					transformer.setErrorListener(listener);
					transformer.transform(text, new StreamResult(new File(outputXML)));
					outputXMLLabel.setText(outputXML);
					if(autoOpenXML.isSelected()){
						Desktop.getDesktop().open(new File(outputXMLLabel.getText()));
					}
				}catch(Exception e1){
					// Angle brackets are escaped because the dialog text below is rendered as
					// HTML, and a raw tag in an XSLT message would otherwise be read as markup.
					listener.getFatals().add(e1.getMessage().replace("<", "&#60;").replace(">", "&#62;"));
					outputXMLLabel.setText("FEHLER");
					// Shows errors and fatals together; warnings are collected but not shown.
					JOptionPane.showMessageDialog(main, "<html>" + String.join("<br>", listener.getErrors()) + "<br>"
							+ String.join("<br>", listener.getFatals()) + "</html>");
				}

				// The JSON is built from the input XML, not from the XSLT output, so it does not
				// depend on whether the transformation succeeded.
				InputStream is = new FileInputStream(inputXML);
				byte[] byteArray = IOUtils.toByteArray(is);
				is.close();
				// Decoded as UTF-8, as the JSON is written.
				String input = new String(byteArray, StandardCharsets.UTF_8);
				JSONObject xmlJSONObj = XML.toJSONObject(input);
				// Indents by three spaces per nesting level.
				String jsonPrettyPrintString = xmlJSONObj.toString(3);
				String jsonPath = inputXML + ".json";
				FileUtils.writeStringToFile(new File(jsonPath), jsonPrettyPrintString, "utf-8");
				outputJSONLabel.setText(jsonPath);

				Configuration cfg = new Configuration(Configuration.VERSION_2_3_29);
				// Templates are loaded from the template's own folder and looked up by file name
				// below, so includes and imports in the template resolve relative to that folder.
				cfg.setDirectoryForTemplateLoading(new File(inputHTML).getParentFile());
				cfg.setDefaultEncoding("UTF-8");
				// With RETHROW, a template error aborts processing and arrives as the
				// TemplateException caught at the end of this branch, instead of being written
				// into the page.
				cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
				cfg.setLogTemplateExceptions(false);
				cfg.setWrapUncheckedExceptions(true);
				cfg.setFallbackOnNullLoopVariable(false);

				@SuppressWarnings("unchecked")
				Map<String, Object> mapping = new ObjectMapper().readValue(jsonPrettyPrintString.getBytes(StandardCharsets.UTF_8),  HashMap.class);
				// try-with-resources closes the writer even when processing fails, so output.html
				// can be left partly written. In that case the label is not updated.
				try (FileWriter out = new FileWriter(outputHTML, StandardCharsets.UTF_8)) {
					Template temp = cfg.getTemplate(new File(inputHTML).getName());
					temp.process(mapping, out);
				}
				outputHTMLLabel.setText(outputHTML);

				if(autoOpenHTML.isSelected()){
					Desktop.getDesktop().open(new File(outputHTMLLabel.getText()));
				}

			} catch (TransformerFactoryConfigurationError e1) {
				e1.printStackTrace();
				JOptionPane.showMessageDialog(main, "Fehler: " + e1.getMessage());
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				JOptionPane.showMessageDialog(main, "Fehler: " + e1.getMessage());
			} catch (IOException e1) {
				e1.printStackTrace();
				JOptionPane.showMessageDialog(main, "Fehler: " + e1.getMessage());
			} catch (TemplateException e1) {
				e1.printStackTrace();
				JOptionPane.showMessageDialog(main, "Fehler: " + e1.getMessage());
			}
		}
	}

	/**
	 * Records transformer messages in three lists instead of throwing, so processing goes on after
	 * non-fatal problems. A new instance is made for each conversion, so no messages carry over
	 * between runs. The getters return the live lists, which is how the convert branch appends its
	 * own message to fatals.
	 */
	public class TransformListener implements ErrorListener, Serializable{

		private static final long serialVersionUID = -8050505923178579229L;

		private ArrayList<String> warnings = new ArrayList<String>();
		private ArrayList<String> errors = new ArrayList<String>();
		private ArrayList<String> fatals = new ArrayList<String>();

		@Override
		public void warning(TransformerException exception) throws TransformerException {
			// getMessageAndLocation adds the stylesheet or source position when one is known,
			// helping to find the failing line.
			warnings.add(exception.getMessageAndLocation());
		}

		@Override
		public void error(TransformerException exception) throws TransformerException {
			errors.add(exception.getMessageAndLocation());
		}

		@Override
		public void fatalError(TransformerException exception) throws TransformerException {
			fatals.add(exception.getMessageAndLocation());
		}

		public ArrayList<String> getWarnings(){
			return warnings;
		}

		public ArrayList<String> getErrors(){
			return errors;
		}

		public ArrayList<String> getFatals(){
			return fatals;
		}
	}
}
