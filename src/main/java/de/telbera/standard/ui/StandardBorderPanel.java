/*
 * A JPanel laid out with BorderLayout, whose setters place one component into the north, south,
 * center, west or east region, plus a setPreferredSize overload that wraps a width and height
 * given as ints in a Dimension.
 */
package de.telbera.standard.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;

public class StandardBorderPanel extends JPanel {

	private static final long serialVersionUID = -265173999549807717L;
	
	public StandardBorderPanel() {
		super.setLayout(new BorderLayout());
	}
	
	public void setNorth(Component north) {
		add(north, BorderLayout.NORTH);
	}
	
	public void setSouth(Component south) {
		add(south, BorderLayout.SOUTH);
	}
	
	public void setCenter(Component center) {
		add(center, BorderLayout.CENTER);
	}
	
	public void setWest(Component west) {
		add(west, BorderLayout.WEST);
	}
	
	public void setEast(Component east) {
		add(east, BorderLayout.EAST);
	}
	
	public void setPreferredSize(int width, int height) {
		this.setPreferredSize(new Dimension(width, height));
	}

}
