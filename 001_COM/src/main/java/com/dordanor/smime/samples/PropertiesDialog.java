package com.dordanor.smime.samples;

import com.dordanor.smime.P7Reader;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class displays a list of properties relating
 * to the message being manipulated.
 *
 */
class PropertiesDialog extends Dialog implements ActionListener {
	
	/**
	 * The default background color
	 */
	protected final Color defaultBG = new Color(155, 155, 255);
	
	/**
	 * The number of properties this object will display
	 */
	protected final int NumProperties = 4;
	
	/** 
	 * Horizontal and vertical measures of the
	 * PropertiesDialog box
	 */
	protected final int HORIZ = 250, VERTI = 200;

	/**
	 * Size object of the PropertiesDialog
	 */
	protected Dimension propSize = null;

	/**
	 * Panels that make up the PropertiesDialog
	 */
	protected Panel cp = null, sp = null;

	/**
	 * The close button.
	 */
	protected Button closeBtn = null;

	/**
	 * The message being manipulated
	 */
	protected P7Reader p7 = null;

	/**
	 * The parent frame
	 */
	protected Frame parent = null;

	/**
	 * Constructor
	 * @param parent The parent frame
	 * @param p7 The P7Reader object manipulating the message
	 */
	public PropertiesDialog(Frame parent, P7Reader p7) {
		super(parent, "S/MIME Message Properties", false);
		this.parent = parent;
		this.p7 = p7;
		propSize = new Dimension(HORIZ, VERTI);
		initLayout();
	}

	/**
	 * Handle button presses
	 * @param ae The ActionEvent
	 */
	public void actionPerformed (ActionEvent ae) {
		Object source = ae.getSource();
		if (source == closeBtn) {
			this.setVisible(false);
		}
	}
	
	/**
	 * Get the minimum size of the dialog box
	 * @return The minimum size of the dialog box
	 */
	public Dimension getMinimumSize() {
		return propSize;
	}

	/**
	 * Get the preferred size of the dialog box
	 * @return The preferred size of the dialog box
	 */
	public Dimension getPreferredSize() {
		return propSize;
	}

	/** 
	 * Initialize the UI
	 */
	public void initLayout() {
		this.setLayout(new BorderLayout());
		cp = new Panel();
		sp = new Panel();
		cp.setBackground(Color.gray);
		sp.setBackground(defaultBG);
		this.add("Center", cp);
		this.add("South", sp);

		cp.setLayout(new GridLayout(NumProperties, 2));
		
		cp.add(new Label("Signed"));
		if (p7.isSigned())
			cp.add(new Label("Yes"));
		else
			cp.add(new Label("No"));

		cp.add(new Label("Signature Verified"));
		if (p7.isSignValid())
			cp.add(new Label("Yes"));
		else
			cp.add(new Label("No"));

		cp.add(new Label("Encrypted"));
		if (p7.isEncrypted())
			cp.add(new Label("Yes"));
		else
			cp.add(new Label("No"));
	
		cp.add(new Label("Encryption Algorithm"));
		cp.add(new Label(p7.getEncryptionAlgorithm()));

		closeBtn = new Button("Close");
		closeBtn.addActionListener(this);
		sp.add(closeBtn);
	}
}

/* Local Variables: */
/* mode: java       */
/* c-basic-offset: 8 */
/* tab-width: 8     */
/* End:	*/
