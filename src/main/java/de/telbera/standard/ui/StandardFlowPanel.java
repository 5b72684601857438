/*
 * A JPanel using FlowLayout, aligned left by default or by a given FlowLayout alignment, plus a
 * setPreferredSize overload that takes width and height as ints.
 */
package de.telbera.standard.ui;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public class StandardFlowPanel extends JPanel {
	private static final long serialVersionUID = -4067160296958771026L;
	
	public StandardFlowPanel() {
		super.setLayout(new FlowLayout(FlowLayout.LEFT));
	}
	
	public StandardFlowPanel(int alignment) {
		super.setLayout(new FlowLayout(alignment));
	}
	
	public void setPreferredSize(int width, int height) {
		this.setPreferredSize(new Dimension(width, height));
	}
}
