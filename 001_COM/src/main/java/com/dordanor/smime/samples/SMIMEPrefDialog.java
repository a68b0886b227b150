package com.dordanor.smime.samples;

import com.dordanor.util.MIME;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Class displays user application preferences, as stored in the
 * preferences file.
 *
 */
class SMIMEPrefDialog extends Dialog implements ActionListener {

	/**
	 * The default background color
	 */
	protected final Color defaultBG = new Color(155, 155, 255);

	/**
	 * The dimensions of the preferences dialog box
	 */
	protected final int HORIZ = 400, VERTI = 300;

	/**
	 * The parent frame
	 */
	protected Frame parent = null;

	/**
	 * The preferences file
	 */
	protected String prefFile = null;

	/**
	 * The size of the dialog box
	 */
	protected Dimension smpSize = null;

	/**
	 * The routinely used directives
	 */
	protected String myCert = null;
	protected String privateKey = null;
	protected String signatureAlgorithm = null;
	protected String contentEncryptionAlgorithm = null;
	protected String contentEncryptionStrength = null;
	protected String recipientDN = null;
	protected String mailHost = null;
	protected String sender = null;
	
	/**
	 * A holder for all the directives read into this object.
	 */
	protected Hashtable directives = null;

	/**
	 * Panels for the layout
	 */
	protected Panel np = null, cp = null, sp = null;
	
	/**
	 * Text field for the certificate to use
	 */
	protected TextField certTF = null;

	/**
	 * Text field for the private key file
	 */
	protected TextField keyTF = null;

	/**
	 * Browse buttons for the above certificate and private key fields
	 */
	protected Button certBrowseBtn = null, keyBrowseBtn = null;

	/**
	 * The Save and Cancel buttons
	 */
	protected Button saveBtn = null, cancelBtn = null;

	/**
	 * Content encryption algorithm and key length
	 */
	protected Choice ceaChoice = null;
	protected TextField cesTF = null;

	/**
	 * Choice of signature algorithm
	 */
	protected Choice signAlgChoice = null;

	/**
	 * Constructor
	 * @param parent The parent frame
	 * @param prefFile The preferences file to read prefs from
	 */
	public SMIMEPrefDialog(Frame parent, String prefFile) {
		super(parent, "Preferences", true);
		this.parent = parent;
		this.prefFile = prefFile;
		smpSize = new Dimension(HORIZ, VERTI);
		initLayout();
		loadPreferences();
	}

	/**
	 * Handle button actions
	 * @param ae The ActionEvent
	 */
	public void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		if (source == this.saveBtn) {
			System.out.println("Saving preferences");
			setVisible(false);
		}
		if (source == this.cancelBtn) {
			System.out.println("Discarding changes");
			setVisible(false);
		}
	}

	/**
	 * Get the minimum size of the dialog box
	 * @return The minimum size of the dialog box
	 */
	public Dimension getMinimumSize() {
		return smpSize;
	}

	/**
	 * 
	 * @return Directives read in from the preferences file
	 */
	public Hashtable getPreferences() {
		return directives;
	}
	
	/**
	 * Get the preferred size of the dialog box
	 * @return The preferred size of the dialog box
	 */
	public Dimension getPreferredSize() {
		return smpSize;
	}

	/**
	 * Build the UI
	 */
	protected void initLayout() {

		this.setLayout(new BorderLayout());

		np = new Panel();
		cp = new Panel();
		sp = new Panel();

		np.setBackground(defaultBG);
		sp.setBackground(defaultBG);
		cp.setBackground(Color.gray);

		add("North", np);
		add("South", sp);
		add("Center", cp);

		np.add(new Label("S/MIME Preferences")); 

		saveBtn = new Button("Save");
		cancelBtn = new Button("Cancel");

		saveBtn.addActionListener(this);
		cancelBtn.addActionListener(this);

		sp.add(saveBtn);
		sp.add(cancelBtn);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		cp.setLayout(gbl);

		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.weighty = 0.5;
		gbc.weightx = 0.5;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;

		Label certLbl = new Label("Your Certificate");
		gbl.setConstraints(certLbl, gbc);
		cp.add(certLbl);
		
		certTF = new TextField(20);
		gbc.gridwidth = 2;
		gbl.setConstraints(certTF, gbc);
		cp.add(certTF);

		certBrowseBtn = new Button("Browse");
		certBrowseBtn.addActionListener(this);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(certBrowseBtn, gbc);
		cp.add(certBrowseBtn);
		
		Label keyLbl = new Label("Private Key File");
		gbc.gridwidth = 1;
		gbl.setConstraints(keyLbl, gbc);
		cp.add(keyLbl);

		keyTF = new TextField(20);
		gbc.gridwidth = 2;
		gbl.setConstraints(keyTF, gbc);
		cp.add(keyTF);

		keyBrowseBtn = new Button("Browse");
		keyBrowseBtn.addActionListener(this);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(keyBrowseBtn, gbc);
		cp.add(keyBrowseBtn);

		Label ceaLbl = new Label("Content Encryption Algorithm");
		gbc.gridwidth = 1;
		gbl.setConstraints(ceaLbl, gbc);
		cp.add(ceaLbl);

		ceaChoice = new Choice();
		gbl.setConstraints(ceaChoice, gbc);
		cp.add(ceaChoice);
		
		Label cesLbl = new Label("Key Length");
		gbl.setConstraints(cesLbl, gbc);
		cp.add(cesLbl);

		cesTF = new TextField(5);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(cesTF, gbc);
		cp.add(cesTF);

		Label sigAlgLbl = new Label("Signing Algorithm");
		gbc.gridwidth = 1;
		gbl.setConstraints(sigAlgLbl, gbc);
		cp.add(sigAlgLbl);

		signAlgChoice = new Choice();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(signAlgChoice, gbc);
		cp.add(signAlgChoice);

		pack();
	}
	
	/**
	 * Loads the preferences from the file specified in the constructor
	 */
	protected void loadPreferences() {
		try {
			FileInputStream in = new FileInputStream(prefFile);
			try {
				directives = MIME.parseHeader(in);
			}
			finally {
				in.close();
			}
			certTF.setText((String)directives.get("certificate"));
			keyTF.setText((String)directives.get("privatekey"));
			cesTF.setText((String)directives.get("contentencryptionstrength"));
		}
		catch (IOException ioe) {}
	}
}

/* Local Variables: */
/* mode: java       */
/* c-basic-offset: 8 */
/* tab-width: 8     */
/* End:	*/
