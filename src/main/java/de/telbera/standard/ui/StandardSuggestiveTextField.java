/*
 * A Swing text field that, as the user types, asks a TermSuggestor on a background thread for up
 * to 20 terms and lists them in an always-on-top window just below the field. Each key release in
 * the field marks the previous SuggestProcess as stopped and starts a new one. That process waits
 * 200 ms, queries with the current text, and then refills the list model and shows the window on
 * the event thread. Up and Down move the list selection in a cycle and copy the chosen value into
 * the field, while Enter, Escape and loss of focus hide the window. While the field is empty, a
 * placeholder is painted in the disabled text colour.
 */
package de.telbera.standard.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class StandardSuggestiveTextField
	extends JTextField
	implements KeyListener, MouseListener, FocusListener
{

	private static final long		serialVersionUID	= 6776550462428769807L;
	/**
	 * Undecorated window holding the scrolling list; its bounds are recomputed on every
	 * setPopupVisible call, so it follows the field if the field moves.
	 */
	private JWindow				suggestionListCarrier;
	private JList				suggestionList;
	private JScrollPane			suggestionScroller;

	private TermSuggestor			suggestor;
	/**
	 * Set while keyReleased handles a key in the field; another call waits in 10 ms sleeps until
	 * it is cleared.
	 */
	private boolean				entering			= false;
	/**
	 * Popup height in pixels: 150 from the first constructor, or the value given to the second.
	 */
	private int					suggestorHeight		= 0;
	/**
	 * Latest started query; the next key release sets its stop flag so results for outdated text
	 * are dropped.
	 */
	private SuggestProcess			currentSuggestProcess	= null;
	/** The placeholder text */
	private String												placeholder			= "Geben Sie Themenfelder und Begriffe hier ein";
	
	public StandardSuggestiveTextField(TermSuggestor suggestor)
	{
		// This object is also the key and mouse listener of the list, so keyReleased tells the two
		// apart by event source.
		this.addKeyListener(this);
		this.suggestor = suggestor;
		this.suggestionListCarrier = new JWindow();
		this.suggestionListCarrier.setLayout(new BorderLayout());
		this.suggestionListCarrier.setAlwaysOnTop(true);
		this.suggestionList = new JList();
		// addItem and removeAllItems cast the model to DefaultListModel, so another model type
		// would make them fail.
		this.suggestionList.setModel(new DefaultListModel());
		this.suggestionList.addMouseListener(this);
		this.suggestionList.addKeyListener(this);
		this.suggestionList.setAutoscrolls(true);
		this.suggestionScroller = new JScrollPane(this.suggestionList);
		this.suggestionListCarrier.add(this.suggestionScroller,
			BorderLayout.CENTER);
		this.suggestorHeight = 150;
		this.addFocusListener(this);
	}

	public StandardSuggestiveTextField(TermSuggestor suggestor, int height)
	{
		this(suggestor);
		this.suggestorHeight = height;
	}

	@Override
	public void keyPressed(KeyEvent event)
	{}

	@Override
	public void keyReleased(KeyEvent event)
	{
		// A key released while the list has focus (after Up or Down) copies the selected value
		// into the field and closes the popup.
		if (event.getSource() == this.suggestionList)
		{
			this.setText(this.suggestionList.getSelectedValue().toString());
			this.suggestionListCarrier.setVisible(false);
		}
		else
		{
			while (this.entering) try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{}
			this.entering = true;
			// Delete, Shift, Control, Alt, Left and Right start no new query.
			if (event.getKeyCode() == KeyEvent.VK_DELETE ||
				event.getKeyCode() == KeyEvent.VK_SHIFT) // do nothing
				;
			else if (event.getKeyCode() == KeyEvent.VK_ENTER)
				this.setPopupVisible(false);
			else if (event.getKeyCode() == KeyEvent.VK_CONTROL ||
				event.getKeyCode() == KeyEvent.VK_ALT ||
				event.getKeyCode() == KeyEvent.VK_LEFT)
				; // do nothing
			else if (event.getKeyCode() == KeyEvent.VK_UP)
			{
				this.suggestionList.grabFocus();
				// Wraps to the last entry: with 5 items and index 0 (or -1 when nothing is
				// selected), the new index becomes 4.
				int newIndex = this.suggestionList.getSelectedIndex() - 1;
				if (newIndex < 0)
					newIndex = this.suggestionList.getModel().getSize() - 1;
				this.suggestionList.setSelectedIndex(newIndex);
				Object text = this.suggestionList.getSelectedValue();
				if (text != null)
					this.setText(text.toString());
				this.suggestionList
					.ensureIndexIsVisible(this.suggestionList.getSelectedIndex());
				// Caret goes to the end so further typing extends the copied suggestion.
				this.setCaretPosition(this.getText().length());
			}
			else if (event.getKeyCode() == KeyEvent.VK_RIGHT); // do nothing
			else if (event.getKeyCode() == KeyEvent.VK_DOWN)
			{
				this.suggestionList.grabFocus();
				// Wraps to the first entry: with 5 items, index 4 gives 5, which is reset to 0; no
				// selection (-1) gives 0.
				int newIndex = this.suggestionList.getSelectedIndex() + 1;
				if (newIndex >= this.suggestionList.getModel().getSize())
					newIndex = 0;
				this.suggestionList.setSelectedIndex(newIndex);
				Object text = this.suggestionList.getSelectedValue();
				if (text != null)
					this.setText(text.toString());
				this.suggestionList
					.ensureIndexIsVisible(this.suggestionList.getSelectedIndex());
				this.setCaretPosition(this.getText().length());
			}
			else if (event.getKeyCode() == KeyEvent.VK_BACK_SPACE)
			{
				if (this.getText().length() >= 0)
				{
					// Backspace restarts a query just like a typed character, so shorter prefixes
					// are suggested again.
					if (this.currentSuggestProcess != null)
						this.currentSuggestProcess.stop = true;
					SuggestProcess sug = new SuggestProcess();
					this.currentSuggestProcess = sug;
					Thread t = new Thread(sug);
					t.start();
				}
			}
			else if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
				this.setPopupVisible(false);
			else if (this.getText().length() >= 0)
			{
				// Any other key is taken as text input: the running query is flagged and a fresh
				// thread queries the new text.
				if (this.currentSuggestProcess != null)
					this.currentSuggestProcess.stop = true;
				SuggestProcess sug = new SuggestProcess();
				this.currentSuggestProcess = sug;
				Thread t = new Thread(sug);
				t.start();
			}
			this.entering = false;
		}
	}

	private void addItem(String cur)
	{
		((DefaultListModel) this.suggestionList.getModel()).addElement(cur);
		this.suggestionList.updateUI();
	}

	private void removeAllItems()
	{
		((DefaultListModel) this.suggestionList.getModel()).removeAllElements();
		this.suggestionList.updateUI();
	}

	private int getItemCount()
	{
		return this.suggestionList.getModel().getSize();
	}

	/**
	 * Adding the offsets of all ancestors up to the top-level window, whose position is on screen,
	 * gives the field's screen location. The popup is placed 5 px below the field at the same
	 * width.
	 */
	private void setPopupVisible(boolean b)
	{
		int x = this.getX();
		int y = this.getY();

		Component c = this.getParent();
		while (c != null)
		{
			x += c.getX();
			y += c.getY();
			c = c.getParent();
		}
		this.suggestionListCarrier.setBounds(x, y + this.getHeight() + 5,
			this.getWidth(), this.suggestorHeight);
		this.suggestionListCarrier.setVisible(b);
	}

	@Override
	public void keyTyped(KeyEvent event)
	{

	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		this.setText(this.suggestionList.getSelectedValue().toString());
		this.suggestionListCarrier.setVisible(false);
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{}

	@Override
	public void mouseExited(MouseEvent e)
	{}

	@Override
	public void mousePressed(MouseEvent e)
	{}

	@Override
	public void mouseReleased(MouseEvent e)
	{}

	@Override
	public void setFont(Font f)
	{
		super.setFont(f);
		// setFont can run from the superclass constructor before the list exists, hence the null
		// check.
		if (this.suggestionList != null)
			this.suggestionList.setFont(f);
	}

	public JWindow getSuggestionListCarrier()
	{
		return this.suggestionListCarrier;
	}

	@Override
	public void focusGained(FocusEvent event)
	{}

	@Override
	public void focusLost(FocusEvent event)
	{
		this.suggestionListCarrier.setVisible(false);
	}

	class SuggestProcess
		implements Runnable
	{

		long												startTime	= 0;

		/**
		 * Volatile because the flag is written on the event thread and read on the worker and in
		 * the queued update.
		 */
		volatile boolean									stop		= false;

		@Override
		public void run()
		{
			try
			{
				// A newer key release within these 200 ms sets stop, so fast typing queries only
				// the final text.
				Thread.sleep(200);
				this.startTime = System.currentTimeMillis();
				this.suggestTerms();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		private void suggestTerms()
		{
			// Checked before and after the query, because the text may change while the suggestor
			// runs. The second check, and the changes to the list and the popup, run on the event
			// thread.
			if (this.stop)
				return;
			List<String> suggestions = StandardSuggestiveTextField.this.suggestor
				.suggestTerms(StandardSuggestiveTextField.this.getText(), 20);
			SwingUtilities.invokeLater(() -> {
			if (this.stop)
				return;
			if (suggestions.size() > 0)
			{
				// Hiding before refilling and showing again makes setPopupVisible re-place the
				// window.
				StandardSuggestiveTextField.this.setPopupVisible(false);
				String buf = StandardSuggestiveTextField.this.getText();
				if (StandardSuggestiveTextField.this.getItemCount() > 0)
					StandardSuggestiveTextField.this.removeAllItems();
				String cur;
				for (int i = 0; i < suggestions.size(); i++)
				{
					cur = suggestions.get(i);
					StandardSuggestiveTextField.this.addItem(cur);
				}
				StandardSuggestiveTextField.this.setPopupVisible(true);
				// The text is not changed in between, so start and end both equal its length,
				// leaving the caret at the end with nothing selected.
				StandardSuggestiveTextField.this.setSelectionStart(buf.length());
				StandardSuggestiveTextField.this
					.setSelectionEnd(StandardSuggestiveTextField.this
						.getText().length());
			}
			else
				StandardSuggestiveTextField.this.setPopupVisible(false);
			});
		}
	}

	@Override
	protected void paintComponent(Graphics pG)
	{
		super.paintComponent(pG);

		// The placeholder appears only when it is non-empty and the field holds no text.
		if (this.placeholder == null || this.placeholder.length() == 0 ||
			this.getText().length() > 0) return;

		// Pushes the baseline down by an eighth of the ascent, e.g. 2 px for a maximum ascent of
		// 16.
		int dy = pG.getFontMetrics().getMaxAscent() / 8;

		Graphics2D g = (Graphics2D) pG;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(this.getDisabledTextColor());
		g.setFont(this.getFont());
		g.drawString(
			this.placeholder,
			this.getInsets().left,
			pG.getFontMetrics().getMaxAscent() + this.getInsets().top + dy);
	}

	/**
	 * @return the placeholder
	 */
	public String getPlaceholder()
	{
		return this.placeholder;
	}

	/**
	 * @param placeholder
	 *            the placeholder to set
	 */
	public void setPlaceholder(String placeholder)
	{
		this.placeholder = placeholder;
	}
	
	public void setPreferredSize(int width, int height) {
		this.setPreferredSize(new Dimension(width, height));
	}
}
