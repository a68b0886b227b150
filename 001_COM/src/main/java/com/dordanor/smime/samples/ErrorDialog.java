package com.dordanor.smime.samples;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Class to display an Error Dialog Box
 *
 */
public class ErrorDialog extends Dialog implements ActionListener {
	
	/**
	 * The OK button
	 */
	protected Button okBtn = null;
	
	/**
	 * The default horizontal and vertical dimensions of the dialog box
	 */
	protected static final int ed_HORIZ = 200, ed_VERTI = 100;
	
	/**
	 * The size object for the Dialog Box
	 */
	protected Dimension edSize = null;
	
	/**
	 * The control panel
	 */
	protected Panel confirmPanel = null;
	
	/**
	 * Constructor which defaults the title of the dialog box to "Error !!"
	 * @param f The parent frame
	 * @param message The message to show the user
	 */
	public ErrorDialog(Frame f, String message) {
		this(f, "Error !!", message);
	}

	/**
	 * Constructor
	 * @param f The parent frame
	 * @param title The title for the ErrorDialog box
	 * @param message The message to show the user
	 */
	public ErrorDialog(Frame f, String title, String message) {
		super(f, title);
		edSize = new Dimension(ed_HORIZ, ed_VERTI);
		setLayout(new BorderLayout());
		okBtn = new Button("OK");
		okBtn.addActionListener(this);
		add("Center", new Label(message));
		confirmPanel = new Panel();
		confirmPanel.add(okBtn);
		add("South", confirmPanel);
		okBtn.addActionListener(this);
		pack();
	}
	
	/**
	 * Handle button actions
	 * @param ae The ActionEvent to process
	 */
	public void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		if (source == this.okBtn) {
			this.setVisible(false);
			
		}
	}
	
	/**
	 * Returns the minimum size for the error dialog box
	 * @return The minimum size for the error dialog box
	 */
	public Dimension getMinimumSize() {
		return edSize;
	}
	
	/**
	 * Returns the preferred size for the error dialog box
	 * @return The preferred size for the error dialog box
	 */
	public Dimension getPreferredSize() {
		return edSize;
	}
}
