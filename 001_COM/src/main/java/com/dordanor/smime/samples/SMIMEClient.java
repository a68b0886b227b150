package com.dordanor.smime.samples;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.cipher.Crypto;
import com.dordanor.pkcs7.ContentInfo;
import com.dordanor.pkcs8.PrivateKeyInfo;
import com.dordanor.smime.MIMEMessage;
import com.dordanor.smime.P7Composer;
import com.dordanor.smime.P7Reader;
import com.dordanor.util.MIME;
import com.dordanor.x509.Certificate;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

public class SMIMEClient  extends Frame implements ActionListener, ItemListener {

	private final Color defaultBG = new Color(155, 155, 255);
	private final String DEFAULT_PREF_FILE = "smime.pref";
	private final String SHA1 = "SHA-1/RSA";
	private final String MD5 = "MD5/RSA";
	private final String DES = "3DES_EDE/CBC";
	private final String RC2 = "RC2/CBC";

	private Certificate recipientCert = null;           // The recipient certificate
	private PrivateKeyInfo privateKey=null;             // The senders private key
	private Certificate certificate=null;               // The senders public certificate
	private Hashtable directives=null;                  // Application directives as read in from SMIMEPrefDialog
	
	private MenuBar menuBar=null;                       // The menu bar
	private Menu fileMenu=null;                         
	private MenuItem newItem=null, openItem=null, closeItem=null,
		             prefItem=null, exitItem=null; // File menu items
	private Panel np=null, cp=null, sp=null;            // NorthPanel, CenterPanel, SouthPanel
	private Panel headersPanel=null;
	private TextArea bodyTA=null;                       // The TextArea to compose message into
	private TextField toTF=null, subjectTF=null;        // Header fields
	private Button toBtn=null, exitBtn=null, sendBtn=null, cancelBtn=null;
	private Checkbox signCB=null, encryptCB=null;
	private Choice signAlgChoice=null, encAlgChoice=null;
	private TextField keyLengthTF=null;

	private PropertiesDialog propDlg=null;              // To display message properties pulled from message

	/**
	 * Constructor
	 * @param title The title for the application window
	 * @param directivesFile The properties file to read in directives from
	 */
	public SMIMEClient(String title, String directivesFile) throws IOException, CodingException {
		super(title);
		Crypto.setNativeMode(true);
		parseDirectives(directivesFile);
		initLayout();
	}

	public void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		if (source == sendBtn) {            // If this is the send button pushed
			try {                                   // This method will cause exceptions

				byte msg[];
				String bodyContent=bodyTA.getText();
				StringBuffer body=new StringBuffer();
				String lineFeed= "\r\n";

				// Construct the MIME header
				body.append(new StringBuffer("Content-Type: text/plain; charset=us-ascii").append(lineFeed).toString()); // Add message headers
				body.append(new StringBuffer("Content-Length: ").append(bodyContent.getBytes().length).append(lineFeed).append(lineFeed).toString());
				body.append(bodyContent);

				msg=body.toString().getBytes();      // If no signature/encryption, final message is the body text

				P7Composer p7c=new P7Composer(msg);  // Create the P7Composer object to sign/encrypt the message

				p7c.setCertificate(certificate);                           // set the public certificate to sign with
				p7c.setPrivateKey(privateKey);                             // set the private key
				p7c.setMailSubject(this.subjectTF.getText());              // set the typed subject
				if (this.signCB.getState()) {                              // If user wants the message signed
					msg=p7c.sign(signAlgChoice.getSelectedItem(), null); // Sign it
					if (this.encryptCB.getState()) {                                     // AND they want it encrypted
						ContentInfo content=new ContentInfo("1.2.840.113549.1.7.1", msg);  // Create a signed-data chunk
						p7c.setContent(content);                                           // Hand it to the P7Composer
					}
				}
				if (this.encryptCB.getState()) {                     // If user wants the message encrypted
					String algorithm=encAlgChoice.getSelectedItem();  // Get the algorithm name and stick a padding value on it
					algorithm=algorithm+"/PKCS5Padding";             // (otherwise JCE will default to no padding, which will mangle the data)
					if (this.recipientCert == null) {                // If no recipient certificate specified
						ErrorDialog e=new ErrorDialog(this, "No recipient certificate specified");
						e.pack();
						e.show();
						return;                                        // Yeah, yeah... GOTOs are evil
					}
					try {
						Integer keyLength = Integer.valueOf(this.keyLengthTF.getText());   // If key length isn't specified as an Integer
						p7c.encrypt(recipientCert, algorithm, keyLength.intValue());       // pass it along to encrypt, and encrypt
					}
					catch (NumberFormatException nfe) {                // Catch a number format exception
						ErrorDialog e=new ErrorDialog(this, "Key length is not a valid integer"); // and tell user
						e.pack();
						e.show();
						return;                                        // Yeah, yeah... GOTOs are evil
					}
				}

				FileDialog fd=new FileDialog(this, "Save message to file", FileDialog.SAVE);         // Create a FileDialog
				fd.pack();
				fd.show();
				if ((fd.getDirectory() != null) && (fd.getFile() != null))                           // If user decides to save out to file
					p7c.saveToFile(new StringBuffer(fd.getDirectory()).append(fd.getFile()).toString(), this.toTF.getText());  // Save it out

				p7c.mail((String)(directives.get("mailhost")), this.toTF.getText());                 // Send it
				
				ErrorDialog e=new ErrorDialog(this, "Success", "Message mailed"); // Tell the user whats up
				e.pack();
				e.show();
			}
			catch (com.dordanor.asn.CodingException ce) {
				ce.printStackTrace();
				ErrorDialog e=new ErrorDialog(this, "Message not sent: " + ce.getMessage());
				e.pack();
				e.show();
			}
			catch (Throwable t) {
				t.printStackTrace();
				ErrorDialog e=new ErrorDialog(this, "Message not sent: " + t.getMessage());
				e.pack();
				e.show();
			}
		}
		if (source == this.cancelBtn) {                // If this is the cancel button
			this.bodyTA.setText("");                 // Clear all the textareas/textfields
			this.subjectTF.setText("");
			this.toTF.setText("");
		}
		if (source == this.exitBtn) {                 // If this is the exit button
			System.exit(0);                             // Tap lightly and die.
		}
		if (source == this.toBtn) {                    // If this is the 'To...' button

			FileDialog fd=new FileDialog(this, "Load Recipient Certificate File", FileDialog.LOAD);    // Load in a new cert
			fd.pack();
			fd.show();
			try {
				if ((fd.getDirectory() != null) && (fd.getFile() != null)) {
					String filename=new StringBuffer(fd.getDirectory()).append(fd.getFile()).toString();
					FileInputStream fis=new FileInputStream(filename); 
					recipientCert = new Certificate(fis);                                           // Get the recipients KeyInfo
					fis.close();
					com.dordanor.asn.BER email=recipientCert.getSubjectName().getValueByOid("1.2.840.113549.1.9.1"); // Get the recipient's email from the cert
					if (email != null) {                                                            // if there is one
						String emailId = new String(email.data);
						this.toTF.setText(emailId);                                                   // Show the recipient in the header
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				ErrorDialog ed=new ErrorDialog(this, "Could not load recipient certificate: " + e.getMessage());
				ed.pack();
				ed.show();
			}
		}
		if (source == this.openItem) {                                  // If this is the openItem on the Menu
			
			FileDialog fd=new FileDialog(this, "Open S/MIME Message", FileDialog.LOAD);    // Open a message file
			fd.pack();
			fd.show();
			String dir=fd.getDirectory();
			String filename=fd.getFile();
			if ((dir != null) && (filename != null)) {
				FileInputStream fis=null;
				try {
					fis = new FileInputStream(new StringBuffer(dir).append(filename).toString()); // Open the file
					byte buf[]=new byte[fis.available()];
					fis.read(buf);
					fis.close();
					
					P7Reader p7reader=new P7Reader(buf);
					CodingException ce=null;
					try {
						p7reader.decode();
					}
					catch (CodingException e) {
						ce=e;
					}
					if (ce != null) {
						MIMEMessage mm=new MIMEMessage(buf);
						p7reader=new P7Reader(mm.getSignedPart(), mm.getPKCS7());
					}
					p7reader.setPrivateKey(privateKey);
					p7reader.setCertificate(certificate);
					p7reader.deSecure();
					byte msg[]=p7reader.getDesecuredMessage();
					
					MIMEMessage mm=new MIMEMessage(msg);
					byte body[]=mm.getBody();
					if (body != null) {
						String bodyString=new String(body);
						bodyTA.setText(bodyString);
					}
					
					if (propDlg != null) {
						propDlg.setVisible(false);
						propDlg=null;
						System.gc();
					}
					propDlg=new PropertiesDialog(this, p7reader);
					propDlg.pack();
					propDlg.setVisible(true);

				}
				catch (FileNotFoundException fnfe) {
					fnfe.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
					ErrorDialog ed=new ErrorDialog(this, "Could not open message: " + e.getMessage());
					ed.pack();
					ed.show();
				}
			}
		}
		if (source == this.prefItem) {
			SMIMEPrefDialog pref=new SMIMEPrefDialog(this, DEFAULT_PREF_FILE);
			pref.pack();
			System.out.println("Showing pref dialog");
			pref.setVisible(true);
			directives=pref.getPreferences();
		}
		if (source == this.exitItem) {               // If this is the exit item on the menu
			System.exit(0);                            // Tap lightly, and die.
		}
	}

	protected void initLayout() {

		np=new Panel();                                 // Initialize panels
		cp=new Panel();
		sp=new Panel();
		np.setBackground(defaultBG);                    // Set background colors
		sp.setBackground(defaultBG);
		cp.setBackground(Color.gray);
		this.setLayout(new BorderLayout());             // Set frame's layout manager to BorderLayout
		this.add("North", np);                          // norhtpanel goes to north
		this.add("South", sp);                          // southpanel goes to south
		this.add("Center", cp);                         // centerpanel goes to center
		np.add(new Label("S/MIME Client"));             // Populate panels' objects
		
		sendBtn=new Button("Send");
		sp.add(sendBtn);
		
		cancelBtn=new Button("Cancel");
		sp.add(cancelBtn);
		
		exitBtn=new Button("Exit");
		sp.add(exitBtn);
		
		sendBtn.addActionListener(this);
		cancelBtn.addActionListener(this);
		exitBtn.addActionListener(this);

		//
		// The following lays out the center panel
		//
		// Controlling layout manager is GridBagLayout
		//
		GridBagLayout layout=new GridBagLayout();       
		GridBagConstraints constraints=new GridBagConstraints();
		cp.setLayout(layout);                           
		                                                
		constraints.gridy=GridBagConstraints.RELATIVE;  
		constraints.gridx=GridBagConstraints.RELATIVE;  
		constraints.weighty=0.5;                        
		constraints.weightx=0.5;                        
		constraints.gridwidth=GridBagConstraints.REMAINDER;    
		constraints.gridheight=4;                              

		// Fill the header panel at top of center panel
		headersPanel = new Panel();
		layout.setConstraints(headersPanel, constraints);
		cp.add(headersPanel);
		
		GridBagLayout headerLayout=new GridBagLayout();       
		GridBagConstraints headerConstraints=new GridBagConstraints();
		headersPanel.setLayout(headerLayout);                           
		                                                
		headerConstraints.gridy=GridBagConstraints.RELATIVE;  
		headerConstraints.gridx=GridBagConstraints.RELATIVE;  
		headerConstraints.weighty=0.5;                        
		headerConstraints.weightx=0.5;                        
		headerConstraints.gridwidth=1;    
		headerConstraints.gridheight=1;

		this.toBtn=new Button("To...");
		toBtn.addActionListener(this);
		headerLayout.setConstraints(toBtn, headerConstraints);
		headersPanel.add(toBtn);

		toTF=new TextField(80);
		headerConstraints.gridwidth = GridBagConstraints.REMAINDER;
		headerLayout.setConstraints(toTF, headerConstraints);
		headersPanel.add(toTF);
		
		// add subject box, location 0, 1
		Label subject=new Label("Subject :");
		headerConstraints.gridwidth = 1;
		headerLayout.setConstraints(subject, headerConstraints);
		headersPanel.add(subject);
		
		subjectTF=new TextField(80);
		headerConstraints.gridwidth = GridBagConstraints.REMAINDER;
		headerLayout.setConstraints(subjectTF, headerConstraints);
		headersPanel.add(subjectTF);
		
		// add checkboxes for encrypt and sign, location 0, 2

    signCB=new Checkbox("Sign");
		headerConstraints.gridwidth = 2;
		headerLayout.setConstraints(signCB, headerConstraints);
		headersPanel.add(signCB);
		
		encryptCB=new Checkbox("Encrypt");
		headerConstraints.gridwidth = 2;
		headerLayout.setConstraints(encryptCB, headerConstraints);
		headersPanel.add(encryptCB);
		
		// Display label for 'key length'
		Label keyLength=new Label("Key Length");
		headerConstraints.gridwidth=GridBagConstraints.REMAINDER;
		headerLayout.setConstraints(keyLength, headerConstraints);
		headersPanel.add(keyLength);
		
		signAlgChoice=new Choice();
		signAlgChoice.add(this.SHA1);
		signAlgChoice.add(this.MD5);
		headerConstraints.gridwidth = 2;
		headerLayout.setConstraints(signAlgChoice, headerConstraints);
		headersPanel.add(signAlgChoice);
		
		encAlgChoice=new Choice();
		encAlgChoice.add(this.DES);
		encAlgChoice.add(this.RC2);
		headerConstraints.gridwidth = 2;
		headerLayout.setConstraints(encAlgChoice, headerConstraints);
		headersPanel.add(encAlgChoice);

		headerConstraints.gridwidth=GridBagConstraints.REMAINDER;
		encAlgChoice.addItemListener(this);
		
		keyLengthTF=new TextField(5);
		keyLengthTF.setText("168");
		keyLengthTF.setEditable(false);
		headerConstraints.gridwidth=GridBagConstraints.REMAINDER;
		headerLayout.setConstraints(keyLengthTF, headerConstraints);
		headersPanel.add(keyLengthTF);
		
		

		// add a text area for body text, only the 80 in 80 cols is relevant
		bodyTA=new TextArea(15, 80);
		constraints.gridheight=10;
		layout.setConstraints(bodyTA, constraints);
		cp.add(bodyTA);
		

		// Create and populate menubar

		// FileMenu
		menuBar=new MenuBar();
		this.setMenuBar(menuBar);

		fileMenu=new Menu("File");		
		menuBar.add(fileMenu);
		
		newItem=new MenuItem("New");
		fileMenu.add(newItem);
		
		this.openItem=new MenuItem("Open...");
		fileMenu.add(openItem);
		
		this.closeItem=new MenuItem("Close");
		fileMenu.add(closeItem);
		
		fileMenu.addSeparator();
		
		this.prefItem=new MenuItem("Preferences ...");
		fileMenu.add(prefItem);

		exitItem=new MenuItem("Exit");
		fileMenu.add(exitItem);
		
		newItem.addActionListener(this);
		openItem.addActionListener(this);
		closeItem.addActionListener(this);
		prefItem.addActionListener(this);
		exitItem.addActionListener(this);

		this.pack();
		
	}
	
	public void itemStateChanged(ItemEvent ie) {
		if (ie.getSource() == this.encAlgChoice) {
			if (encAlgChoice.getSelectedItem().
					regionMatches(true, 0, DES, 0, DES.length())) {
				this.keyLengthTF.setText("168");
				keyLengthTF.setEditable(false);
			}
			else {
				keyLengthTF.setEditable(true);
				this.keyLengthTF.setText("");
				this.keyLengthTF.requestFocus();
			}
		}
	}
	
	/**
	 * Creates the UI
	 * @param argv Ignored
	 */
	public static void main(String argv[]) {

		try {
			Window frame = new SMIMEClient("S/MIME Client", "smime.pref");
			frame.pack();
			frame.show();
		}
		catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}
	
	/**
	 * Parse out directives from the given properties file
	 * @param directivesFile The properties file
	 */
	protected void parseDirectives(String directivesFile)
	                    throws IOException, CodingException {

		FileInputStream fis=new FileInputStream(directivesFile);
		this.directives=MIME.parseHeader(fis);
		fis.close();

		String filename = (String)directives.get("privatekey");
		FileInputStream fis1 = new FileInputStream(filename);
		privateKey = new PrivateKeyInfo(fis1);
		fis1.close();

		filename = (String)directives.get("certificate");
		FileInputStream fis2 = new FileInputStream(filename);
		certificate = new Certificate(fis2);
		fis2.close();
	}
}

/* Local Variables: */
/* mode: java       */
/* c-basic-offset: 8 */
/* tab-width: 8     */
/* End:	*/
