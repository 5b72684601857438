/*
 * A panel that stacks its children vertically and aligns them to the left. The outer panel uses a
 * left FlowLayout and holds a single inner panel with a vertical BoxLayout. Every add overload
 * forwards to that inner panel, and so do the remove, count and index methods, so callers see only
 * the stacked children.
 */
package de.telbera.standard.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.PopupMenu;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Ein Panel mit einer Box (vertikale Anordnung).
 *
 */
public class StandardBoxPanel extends JPanel {
	private static final long serialVersionUID = -1143375207209151330L;
	private JPanel boxPanel;
	
	/**
	 * Erstellt ein neues Panel.
	 */
	public StandardBoxPanel() {
		// FlowLayout gives the inner panel its preferred size and keeps it at the top left instead
		// of stretching it across the panel.
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		boxPanel = new JPanel(); 
		boxPanel.setLayout(new BoxLayout(boxPanel,BoxLayout.Y_AXIS));
		// super.add is required here, because the overridden add would try to put boxPanel into
		// itself.
		super.add(boxPanel);
	}
	
	@Override
	public Component add(Component comp, int index) {
		// BoxLayout lines children up by their alignmentX, so setting LEFT_ALIGNMENT on each
		// JComponent keeps their left edges flush.
		if(comp instanceof JComponent) { ((JComponent)comp).setAlignmentX(JComponent.LEFT_ALIGNMENT); }
		return boxPanel.add(comp, index);
	}

	@Override
	public void add(Component comp, Object constraints, int index) {
		if(comp instanceof JComponent) { ((JComponent)comp).setAlignmentX(JComponent.LEFT_ALIGNMENT); }
		boxPanel.add(comp, constraints, index);
	}

	@Override
	public void add(Component comp, Object constraints) {
		if(comp instanceof JComponent) { ((JComponent)comp).setAlignmentX(JComponent.LEFT_ALIGNMENT); }
		boxPanel.add(comp, constraints);
	}

	@Override
	public Component add(Component comp) {
		if(comp instanceof JComponent) { ((JComponent)comp).setAlignmentX(JComponent.LEFT_ALIGNMENT); }
		return boxPanel.add(comp);
	}

	@Override
	public void add(PopupMenu popup) {
		boxPanel.add(popup);
	}

	@Override
	public Component add(String name, Component comp) {
		if(comp instanceof JComponent) { ((JComponent)comp).setAlignmentX(JComponent.LEFT_ALIGNMENT); }
		return boxPanel.add(name, comp);
	}
	
	public Component getContentComponent(int i) {
		return boxPanel.getComponent(i);
	}
	
	public int getContentComponentCount() {
		return boxPanel.getComponentCount();
	}

	@Override
	public void remove(Component comp) {
		boxPanel.remove(comp);
	}

	@Override
	public void remove(int index) {
		boxPanel.remove(index);
	}

	@Override
	public void removeAll() {
		boxPanel.removeAll();
	}

	public JPanel getBoxPanel() {
		return boxPanel;
	}
	
	@Override
	public void setOpaque(boolean isOpaque) {
		super.setOpaque(isOpaque);
		// The null check covers calls made by the JPanel constructor before boxPanel is assigned.
		if(this.boxPanel != null) { boxPanel.setOpaque(isOpaque); }
	}
	
	@Override
	public void setBackground(Color col) {
		super.setBackground(col);
		if(this.boxPanel != null) { boxPanel.setBackground(col); }
	}
	
	public void setPreferredSize(int width, int height) {
		this.setPreferredSize(new Dimension(width, height));
	}
}
