package de.telbera.standard.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Ein standardm&auml;ßig vorkonfigurierbare Vorlage f&uuml;r
 * eine Anwendung.
 *
 */
public class StandardApp {
	protected String homeFolderName = "standard";
	private StandardFrame mainFrame;
	private StandardPanel mainPanel;
	private HashMap<String,Serializable> settings;
	
	/**
	 * Erstellt eine neue Anwendung.
	 * @param homeFolderName Der Name des Ordners,
	 * Einstellungen usw. gespeichert werden k&ouml;nnen.
	 */
	public StandardApp(String homeFolderName) {
		this.homeFolderName = homeFolderName;
	}
	
	/**
	 * Initialisiert Optionen und Einstellungen.
	 * Erstellt Elemente wie
	 * {@link StandardFrame}, {@link StandardPanel} usw.
	 */
	public void init() {
		// Settings must be loaded before the frame is built, because the StandardFrame constructor
		// reads x, y, width, height and scale from them.
		read();
		mainFrame = new StandardFrame(this);
		mainPanel = new StandardPanel();
		mainFrame.setContentPane(mainPanel);
		mainFrame.revalidate();
		mainFrame.repaint();
	}
	
	/**
	 * Beendet die Anwendung.
	 */
	public void exit() {
		// The window-closing path and the exit menu item store the frame bounds before calling
		// this.
		mainFrame.setVisible(false);
		write();
		System.exit(0);
	}
	
	/**
	 * &Ouml;ffnet eine Datei.
	 * @param file Die Datei.
	 */
	public void open(File file) {}
	
	/**
	 * Speichert die aktuelle Datei.
	 */
	public void save() {}

	/**
	 * Speichert die aktuelle Datei.
	 * @param f Die Datei.
	 */
	public void saveAs(File f) {}
	
	/**
	 * Liest Vorgaben ein.
	 */
	@SuppressWarnings("unchecked")
	private void read() {
		String home = System.getProperty("user.home");
		// The settings file is the path home/homeFolderName itself. readObject returns null when
		// that file is missing or unreadable, so the first start begins with an empty map.
		this.settings = (HashMap<String,Serializable>)readObject(home + "/" + homeFolderName);
		if(this.settings == null) {
			this.settings = new HashMap<String,Serializable>();
		}
	}
	
	/**
	 * Speichert Vorgaben.
	 */
	private void write() {
		String home = System.getProperty("user.home");
		writeObject(this.settings,home + "/" + homeFolderName);
	}
	
	/**
	 * Gibt eine Einstellung zur&uuml;ck.
	 * @param attribute Der Name der Einstellung. 
	 * @return Die Einstellung
	 */
	public Serializable getSetting(String attribute) {
		return this.settings.get(attribute);
	}
	
	/**
	 * Gibt eine ganzzahlige Einstellung zur&uuml;ck.
	 * @param attribute Der Name der Einstellung. 
	 * @return Die Einstellung
	 */
	public int getIntSetting(String attribute) {
		try {
			// A missing key makes toString throw, so the result is 0. On a first start the frame
			// then opens at 0,0 with its default size. Values may be Integer or String, since both
			// parse through toString.
			return Integer.parseInt(this.settings.get(attribute).toString());
		}catch(Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Setzt eine Einstellung.
	 * @param attribute Der Name der Einstellung. 
	 * @param o Der Wert der Einstellung.
	 */
	public void setSetting(String attribute,String o) {
		this.settings.put(attribute, o);
	}
	
	/**
	 * Setzt eine ganzzahlige Einstellung.
	 * @param attribute Der Name der Einstellung. 
	 * @param i Der Wert der Einstellung.
	 */
	public void setIntSetting(String attribute,int i) {
		// The int is autoboxed to Integer, which is Serializable.
		this.settings.put(attribute,i);
	}
	
	/**
	 * Startet die Anwendung.
	 * @param args Die Konsolenparameter.
	 */
	public static void main(String[] args) {
		StandardApp app = new StandardApp("standard");
		app.init();
		app.getMainFrame().setVisible(true);
	}

	/**
	 * Gibt den Hauptframe zur&uuml;ck.
	 * @return Der Hauptframe.
	 */
	public StandardFrame getMainFrame() {
		return mainFrame;
	}

	/**
	 * Gibt das Hauptpanel zur&uuml;ck.
	 * @return Das Hauptpanel.
	 */
	public StandardPanel getMainPanel() {
		return mainPanel;
	}

	/**
	 * Liest ein Objekt ein.
	 * @param file Dateiname.
	 * @return Das eingelesene Objekt.
	 */
	public static Object readObject(String file) {
		// The stream is closed on every path. Any exception prints a trace and yields null.
		try(FileInputStream istream = new FileInputStream(file)) {
			ObjectInputStream p = new ObjectInputStream(istream);
			return p.readObject();
		}catch(Exception e) {e.printStackTrace();}
		return null;
	}
	
	/**
	 * Speichert ein Objekt.
	 * @param o Das Objekt.
	 * @param file Dateiname.
	 */
	public static void writeObject(Object o,String file) {
		try {
			FileOutputStream ostream = new FileOutputStream(file);
			ObjectOutputStream p = new ObjectOutputStream(ostream);
			p.writeObject(o);
			p.flush();
			ostream.close();
		}catch(Exception e) {e.printStackTrace();}
	}

	/**
	 * Gibt die Einstellungen zur&uuml;ck.
	 * @return Die Einstellungen.
	 */
	public HashMap<String, Serializable> getSettings() {
		// This is the live map; changes made through it are written on exit.
		return settings;
	}
}
