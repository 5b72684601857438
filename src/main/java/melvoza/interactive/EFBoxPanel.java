/*
 * Wraps a vertical BoxLayout panel inside a left-aligned FlowLayout, so the stacked children keep
 * their preferred sizes and stay at the top left instead of stretching. All add and remove calls
 * are redirected to the inner panel, and each added JComponent is set to left alignment so
 * BoxLayout lines up their left edges. Opacity and background are passed on so that both panels
 * look the same.
 */
package melvoza.interactive;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.PopupMenu;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class EFBoxPanel extends JPanel{

	private static final long serialVersionUID = -1143375207209151330L;

	private JPanel boxPanel;

	public EFBoxPanel(){
		super();
		this.setLayout(new FlowLayout(FlowLayout.LEFT));

		this.boxPanel = new JPanel();

		boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.Y_AXIS));

		// super.add bypasses the overrides below, so boxPanel goes into the outer panel itself;
		// calling this.add would put it inside itself.
		super.add(boxPanel);
	}

	public Component add(Component comp, int index) {
		if(comp instanceof JComponent){
			((JComponent)comp).setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		return boxPanel.add(comp, index);
	}

	public void add(Component comp, Object constraints, int index) {
		if(comp instanceof JComponent){
			((JComponent)comp).setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		boxPanel.add(comp, constraints, index);
	}

	public void add(Component comp, Object constraints) {
		if(comp instanceof JComponent){
			((JComponent)comp).setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		boxPanel.add(comp, constraints);
	}

	public Component add(Component comp) {
		if(comp instanceof JComponent){
			((JComponent)comp).setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		return boxPanel.add(comp);
	}

	/**
	 * No alignment is set, because a PopupMenu is not a Component.
	 */
	public void add(PopupMenu popup) {
		boxPanel.add(popup);
	}

	public Component add(String name, Component comp) {
		if(comp instanceof JComponent){
			((JComponent)comp).setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		return boxPanel.add(name, comp);
	}

	/**
	 * Removal acts on the inner panel, where the add methods placed the components; the outer
	 * panel only ever holds boxPanel.
	 */
	public void remove(Component comp) {
		boxPanel.remove(comp);
	}

	public void remove(int index) {
		boxPanel.remove(index);
	}

	public void removeAll() {
		boxPanel.removeAll();

	}

	public JPanel getBoxPanel(){
		return boxPanel;
	}

	@Override
	public void setOpaque(boolean isOpaque) {
		super.setOpaque(isOpaque);
		// boxPanel is still null while the JPanel constructor runs, and that setup can already
		// call these setters.
		if(boxPanel != null){
			boxPanel.setOpaque(isOpaque);
		}
	}

	@Override
	public void setBackground(Color col) {
		super.setBackground(col);
		if(boxPanel != null){
			boxPanel.setBackground(col);
		}
	}
}
