package de.telbera.standard.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EtchedBorder;

/**
 * Dieses Panel stellt Elemente wie eine Statusleiste bereit.
 *
 */
public class StandardPanel extends JPanel {
	private static final long serialVersionUID = -5776587739327000623L;
	private JPanel statusPanel;
	private JLabel statusLabel;
	private JProgressBar progress;
	
	/**
	 * Erstellt ein neues Panel.
	 */
	public StandardPanel() {
		// BorderLayout puts the status bar in SOUTH and the content from setContent in CENTER.
		setLayout(new BorderLayout());
	
		statusPanel = new JPanel();
		statusPanel.setBorder(new EtchedBorder());
		statusPanel.setLayout(new BorderLayout());
		
		add(statusPanel, BorderLayout.SOUTH);
		
		statusLabel = new JLabel("Bereit");
		// The label's preferred width of 1000 claims the WEST space, and the progress bar keeps 80
		// pixels in EAST.
		statusLabel.setPreferredSize(new Dimension(1000,20));
		statusPanel.add(statusLabel, BorderLayout.WEST);
		
		progress = new JProgressBar();
		progress.setPreferredSize(new Dimension(80,20));
		// The progress bar stays hidden until setProgressValue sets a value below the maximum.
		progress.setVisible(false);
		statusPanel.add(progress, BorderLayout.EAST);
	}

	/**
	 * Stellt den Text in der Statusleiste ein.
	 * @param text Der anzuzeigende Text.
	 */
	public void setStatusText(String text) {
		statusLabel.setText(text);
	}
	
	/**
	 * Stellt den Hauptinhalt dieses Panels ein.
	 * @param content JPanel
	 */
	public void setContent(JPanel content) {
		// A second call replaces the child in CENTER; the older one is removed.
		Component old = ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.CENTER);
		if(old != null) {
			remove(old);
		}
		add(content, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	/**
	 * Gibt den aktuellen Fortschrittswert zur&uuml;ck.
	 * @return Fortschrittswert
	 */
	public int getValue() {
		return progress.getValue();
	}
	
	/**
	 * Gibt das Minimum aller Fortschrittswerte zur&uuml;ck.
	 * @return Minimum aller Fortschrittswerte
	 */
	public int getProgressMinimum() {
		return progress.getMinimum();
	}
	
	/**
	 * Gibt das Maximum aller Fortschrittswerte zur&uuml;ck.
	 * @return Maximum aller Fortschrittswerte
	 */
	public int getProgressMaximum() {
		return progress.getMaximum();
	}
	
	/**
	 * Setzt den aktuellen Fortschrittswert.
	 * @param n Der aktuelle Fortschrittswert.
	 */
	public void setProgressValue(int n) {
		progress.setValue(n);
		// JProgressBar clamps the value into min..max. With the default range 0..100, a value of
		// 150 becomes 100 and hides the bar; 99 shows it.
		if(progress.getValue() < progress.getMaximum()) {
			progress.setVisible(true);
		}else {
			progress.setVisible(false);
		}
	}

	public JPanel getStatusPanel() {
		return statusPanel;
	}

	public JLabel getStatusLabel() {
		return statusLabel;
	}

	public JProgressBar getProgress() {
		return progress;
	}
	
	/**
	 * Setzt das Minimum aller Fortschrittswerte.
	 * @param n Minimum aller Fortschrittswerte
	 */
	public void setProgressMinimum(int n) {
		progress.setMinimum(n);
	}
	
	/**
	 * Setzt das Maximum aller Fortschrittswerte.
	 * @param n Maximum aller Fortschrittswerte
	 */
	public void setProgressMaximum(int n) {
		progress.setMaximum(n);
	}
	
	public boolean isProgressIndeterminate() {
		return progress.isIndeterminate();
	}
	
	/**
	 * Indeterminate mode does not change visibility; that is still decided by setProgressValue.
	 */
	public void setProgressIndeterminate(boolean intermediate) {
		progress.setIndeterminate(intermediate);
	}
}
