/*
 * Builds the main window: a menu bar with Datei, Ansicht and Hilfe menus, where the file items go
 * through actionPerformed by action command to the owning StandardApp's open, save, saveAs and
 * exit methods. On construction the frame reads its bounds and a scale factor from the app's
 * settings. Closing the window or choosing the exit item stores the bounds back before
 * StandardApp.exit writes the settings and ends the process. scale resizes preferred sizes and
 * fonts across the component tree relative to the current factor, and addComponent applies the
 * current factor to components added later. The look-and-feel items swap the UIManager look and
 * feel and refresh this frame.
 */
package de.telbera.standard.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Ein Standard-Rahmen mit Optionen wie z.B. Vergr&ouml;ßerung
 * und Verkleinerung von Swing-Komponenten sowie Men&uuml;elementen.
 *
 */
public class StandardFrame extends JFrame implements ActionListener {
	private static final long serialVersionUID = -3485185659229036737L;
	/**
	 * Fully qualified look-and-feel class names for setLookAndFeel. UIManager throws if the class
	 * cannot be loaded, and setLookAndFeel then only prints the trace.
	 */
	public static String mac = "com.apple.laf.AquaLookAndFeel";
	public static String metal = "javax.swing.plaf.metal.MetalLookAndFeel";
	public static String motif = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
	public static String windows = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
	public static String nimbus = "javax.swing.plaf.nimbus.NimbusLookAndFeel";
	
	private JMenuBar mainMenu;
	private JMenu fileMenu;
	private JMenu viewMenu;
	private JMenu helpMenu;
	private JMenuItem openMenuItem;
	private JMenuItem saveMenuItem;
	private JMenuItem saveAsMenuItem;
	private JMenuItem exitMenuItem;
	private StandardApp app;
	/**
	 * The current absolute scale factor; scale divides by it to get the ratio applied to existing
	 * sizes.
	 */
	private double scale;
	
	/**
	 * Erstellt einen neuen Rahmen.
	 * @param app Anwendung
	 */
	public StandardFrame(StandardApp app) {
		// The look and feel is set before any menu is built, so the components created below get
		// its UI delegates.
		this.setLookAndFeel(windows);
		// A JFrame hides on close by default. This listener turns closing into exitFrame, which
		// ends the process only when app is non-null.
		super.addWindowListener(new WindowAdapter(){

			@Override
			public void windowClosing(WindowEvent e) {
				super.windowClosing(e);
				exitFrame();
			}
			
		});
		
		this.app = app;
		
		mainMenu = new JMenuBar();
		setJMenuBar(mainMenu);
		
		fileMenu = new JMenu("Datei");
		mainMenu.add(fileMenu);
		
		openMenuItem = new JMenuItem("Öffnen...");
		// actionPerformed compares these command strings, so a change here needs the same change
		// there.
		openMenuItem.setActionCommand("open");
		openMenuItem.addActionListener(this);
		fileMenu.add(openMenuItem);
		
		saveMenuItem = new JMenuItem("Speichern");
		saveMenuItem.setActionCommand("save");
		saveMenuItem.addActionListener(this);
		fileMenu.add(saveMenuItem);
		
		saveAsMenuItem = new JMenuItem("Speichern unter...");
		saveAsMenuItem.setActionCommand("saveAs");
		saveAsMenuItem.addActionListener(this);
		fileMenu.add(saveAsMenuItem);
		
		exitMenuItem = new JMenuItem("Beenden");
		exitMenuItem.setActionCommand("exit");
		exitMenuItem.addActionListener(this);
		fileMenu.addSeparator();
		fileMenu.add(exitMenuItem);
		
		viewMenu = new JMenu("Ansicht");
		mainMenu.add(viewMenu);
		JMenu lookAndFeelItem = new JMenu("Look & Feel");
		viewMenu.add(lookAndFeelItem);
		JMenuItem windowsItem = new JMenuItem("Windows");
		// The look-and-feel items use their own listeners and carry no action command, so
		// actionPerformed never sees them.
		windowsItem.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				setLookAndFeel(windows);
			}
			
		});
		lookAndFeelItem.add(windowsItem);
		JMenuItem macItem = new JMenuItem("Mac");
		macItem.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				setLookAndFeel(mac);
			}
			
		});
		lookAndFeelItem.add(macItem);
		JMenuItem metalItem = new JMenuItem("Metal");
		metalItem.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				setLookAndFeel(metal);
			}
			
		});
		lookAndFeelItem.add(metalItem);
		JMenuItem motifItem = new JMenuItem("Motif");
		motifItem.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				setLookAndFeel(motif);
			}
			
		});
		lookAndFeelItem.add(motifItem);
		JMenuItem nimbusItem = new JMenuItem("Nimbus");
		nimbusItem.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				setLookAndFeel(nimbus);
			}
			
		});
		lookAndFeelItem.add(nimbusItem);
		
		helpMenu = new JMenu("Hilfe");
		// The help menu is left empty; callers fill it through getHelpMenu.
		mainMenu.add(helpMenu);
		
		// These keys are absent on a first start; they then read 0, and the window opens at 0,0
		// with a size of 640x480.
		if(this.app != null) {
			int x = this.app.getIntSetting("x");
			int y = this.app.getIntSetting("y");
			int width = this.app.getIntSetting("width");
			int height = this.app.getIntSetting("height");
			this.setBounds(x, y, width > 0 ? width : 640, height > 0 ? height : 480);
		}
		
		this.scale = 1;
		// The setting holds the factor as a string written by scale, and a value that cannot be
		// parsed leaves the factor at 1. The stored factor is only recorded here; addComponent
		// applies it to components added later.
		if(this.app != null && this.app.getSetting("scale") != null) {
			try {
				this.scale = Double.parseDouble(this.app.getSetting("scale").toString());
			} catch(Exception e) {}
		}
	}
	
	/**
	 * Vergr&ouml;ßert oder verkleinert die Komponenten auf diesem Rahmen.
	 * @param scale Der Faktor, auf den die interne Skalierung eingestellt werden soll. 
	 */
	public void scale(double scale) {
		// Sizes are multiplied by the ratio to the current factor, so scale(2) twice keeps 2x sizes
		// and scale(1) afterwards restores them. app must be non-null here.
		scaleComponent(this, scale / this.scale);
		this.scale = scale;
		app.setSetting("scale", String.valueOf(scale));
		this.revalidate();
		this.repaint();
		// The scaled fonts are plain Font objects rather than UI resources, so the UI refresh
		// keeps them instead of reinstalling the defaults.
		SwingUtilities.updateComponentTreeUI(this);
	}
	
	/**
	 * Vergr&ouml;ßert oder verkleinert eine Komponente samt ihrer Unterkomponenten.
	 * @param c Die Komponente.
	 * @param scale Der Faktor, auf den die interne Skalierung eingestellt werden soll. 
	 */
	private void scaleComponent(Component c, double scale) {
		// Setting the preferred size fixes it, so the component no longer works it out from its
		// content. The cast truncates: 100x25 at ratio 1.5 becomes 150x37.
		if(c.getPreferredSize() != null) {
			int nw = (int)(c.getPreferredSize().getWidth() * scale);
			int nh = (int)(c.getPreferredSize().getHeight() * scale);
			c.setPreferredSize(new Dimension(nw, nh));
		}
		// This first branch matches only the AWT TextComponent; Swing text fields fall through to
		// the JComponent branch. Font sizes truncate too, so a 13-point font at ratio 1.5 becomes
		// 19, and scaling back by 1/1.5 then gives 12.
		if(c instanceof TextComponent) {
			TextComponent tc = (TextComponent)c;
			Font f = tc.getFont();
			Font nf = new Font(f.getFontName(), f.getStyle(), (int) (f.getSize() * scale));
			tc.setFont(nf);
			tc.revalidate();
			tc.repaint();
		}else if (c instanceof JMenuItem) {
			JMenuItem tc = (JMenuItem) c;
			Font f = tc.getFont();
			Font nf = new Font(f.getFontName(), f.getStyle(), (int) (f.getSize() * scale));
			tc.setFont(nf);
			tc.revalidate();
			tc.repaint();
		}else if(c instanceof JMenu) {
			JMenu tc = (JMenu)c;
			Font f = tc.getFont();
			Font nf = new Font(f.getFontName(), f.getStyle(), (int) (f.getSize() * scale));
			tc.setFont(nf);
			tc.revalidate();
			tc.repaint();
		}else if(c instanceof JMenuBar) {
			JMenuBar tc = (JMenuBar)c;
			Font f = tc.getFont();
			Font nf = new Font(f.getFontName(), f.getStyle(), (int) (f.getSize() * scale));
			tc.setFont(nf);
			tc.revalidate();
			tc.repaint();
		}else if (c instanceof JComponent) {
			JComponent tc = (JComponent) c;
			Font f = tc.getFont();
			if (f != null) {
				Font nf = new Font(f.getFontName(), f.getStyle(), (int) (f.getSize() * scale));
				tc.setFont(nf);
				tc.revalidate();
				tc.repaint();
			}
		}
		
		// A menu's items live in its popup and are reached through getMenuComponent, not through
		// the menu's own children.
		if(c instanceof JMenu) {
			JMenu cc = (JMenu)c;
			for(int i = 0; i < cc.getMenuComponentCount(); i++) {
				scaleComponent(cc.getMenuComponent(i), scale);
			}
		}else if(c instanceof Container) {
			Container cc = (Container)c;
			for(int i = 0; i < cc.getComponentCount(); i++) {
				scaleComponent(cc.getComponent(i), scale);
			}
		}
	}
	
	/**
	 * F&uuml;gt eine Komponente hinzu und skaliert sie.
	 * @param ct Container
	 * @param comp Komponente
	 */
	public void addComponent(Container ct, Component comp) {
		// This uses the absolute factor because a new component starts at factor 1: at scale 1.5,
		// a preferred size of 100x20 becomes 150x30.
		ct.add(comp);
		scaleComponent(comp,this.scale);
		ct.revalidate();
		ct.repaint();
	}
	
	/**
	 * F&uuml;gt eine Komponente an einer Position hinzu und skaliert sie.
	 * @param comp Komponente
	 * @param ct Container
	 * @param align Position
	 */
	public void addComponent(Component comp, Container ct, int align) {
		// align is passed as the child index of Container.add, so 0 puts comp first and -1 appends
		// it.
		ct.add(comp, align);
		scaleComponent(comp,this.scale);
		ct.revalidate();
		ct.repaint();
	}
	
	/**
	 * Setzt ein Look & Feel
	 * @param lf Das Look& Feel.
	 */
	public void setLookAndFeel(String lf) {
		try {
            UIManager.setLookAndFeel(lf);
            // Only this frame's component tree is refreshed; if the call fails, the previous look
            // and feel stays.
            SwingUtilities.updateComponentTreeUI(StandardFrame.this);
		} catch (Exception e) {
            e.printStackTrace(); 
		}
	}
	
	/**
	 * Beendet den Rahmen.
	 */
	private void exitFrame() {
		// The bounds are stored before app.exit because exit writes the settings to disk. With no
		// app, the call does nothing.
		if(app != null) {
			int x = (int)this.getBounds().getX();
			int y = (int)this.getBounds().getY();
			int width = (int)this.getBounds().getWidth();
			int height = (int)this.getBounds().getHeight();
			
			app.setIntSetting("x", x);
			app.setIntSetting("y", y);
			app.setIntSetting("width", width);
			app.setIntSetting("height", height);
			
			app.exit();
		}
	}

	public JMenuBar getMainMenu() {
		return mainMenu;
	}

	public JMenu getFileMenu() {
		return fileMenu;
	}

	public JMenu getHelpMenu() {
		return helpMenu;
	}

	public StandardApp getApp() {
		return app;
	}

	public void setApp(StandardApp app) {
		this.app = app;
	}

	public JMenuItem getOpenMenuItem() {
		return openMenuItem;
	}

	public JMenuItem getSaveMenuItem() {
		return saveMenuItem;
	}

	public JMenuItem getSaveAsMenuItem() {
		return saveAsMenuItem;
	}

	public JMenuItem getExitMenuItem() {
		return exitMenuItem;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if("open".equals(e.getActionCommand())) {
			// The last chooser directory is kept as a string setting and saved with the others on
			// exit; without it, the dialog starts in the user's home folder. These branches need a
			// non-null app.
			String currentDir = (String)app.getSetting("currentDir");
			if(currentDir == null) {
				currentDir = System.getProperty("user.home");
			}
			JFileChooser chooser = new JFileChooser(currentDir);
			int result = chooser.showOpenDialog(this);
			if(result == JFileChooser.APPROVE_OPTION) {
				app.setSetting("currentDir", chooser.getCurrentDirectory().getAbsolutePath());
				app.open(chooser.getSelectedFile());
			}	
		}else if("saveAs".equals(e.getActionCommand())) {
			String currentDir = (String)app.getSetting("currentDir");
			if(currentDir == null) {
				currentDir = System.getProperty("user.home");
			}
			JFileChooser chooser = new JFileChooser(currentDir);
			int result = chooser.showSaveDialog(this);
			if(result == JFileChooser.APPROVE_OPTION) {
				app.setSetting("currentDir", chooser.getCurrentDirectory().getAbsolutePath());
				app.saveAs(chooser.getSelectedFile());
			}	
		}else if("save".equals(e.getActionCommand())) {
			// Save opens no dialog; which file gets written is left to app.save.
			app.save();
		}else if("exit".equals(e.getActionCommand())) {
			exitFrame();
		}
	}
}
