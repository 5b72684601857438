/*
 * A text field that paints a hint string over its empty content. The hint is drawn after the
 * normal painting, and only while the text is empty and the hint is neither null nor empty.
 */
package de.telbera.standard.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTextField;

/**
 * Textfeld mit Platzhaltertext, solange es leer ist.
 *
 */
public class StandardPlaceholderTextField extends JTextField {
	private static final long serialVersionUID = -360578257837242348L;
	private String placeholder = "Geben Sie Themenfelder und Begriffe hier ein";
	
	/**
	 * Erstellt ein neues Textfeld.
	 */
	public StandardPlaceholderTextField() {
		
	}
	
	/**
	 * Erstellt ein neues Textfeld.
	 * @param placeholder Der Text im Placeholder.
	 */
	public StandardPlaceholderTextField(String placeholder) {
		this.placeholder = placeholder;
	}
	
	@Override
	public void setFont(Font f) {
		super.setFont(f);
	}

	@Override
	protected void paintComponent(Graphics pG) {
		super.paintComponent(pG);
		if (this.placeholder != null && this.placeholder.length() != 0 && getText().length() <= 0) {
			// The baseline sits at the max ascent plus the top inset plus an eighth of the ascent:
			// an ascent of 16 and a top inset of 2 give a dy of 2 and a baseline of 20.
			int dy = pG.getFontMetrics().getMaxAscent() / 8;
			Graphics2D g = (Graphics2D) pG;
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(getDisabledTextColor());
			g.setFont(getFont());
			g.drawString(this.placeholder, getInsets().left,
					pG.getFontMetrics().getMaxAscent() + getInsets().top + dy);
		}
	}

	public String getPlaceholder() {
		return placeholder;
	}

	/**
	 * A new hint takes effect at the next repaint; this setter does not request one.
	 */
	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}
	
	public void setPreferredSize(int width, int height) {
		this.setPreferredSize(new Dimension(width, height));
	}
}
