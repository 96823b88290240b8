/*
 * Modal dialog that edits signing settings held in a Properties object and writes them to a file.
 * Each widget is built lazily by its getter and seeded from the properties. The radio pair chooses
 * token or file signing, and a change listener on the token button enables the matching field.
 * Save copies and checks the fields into the properties, stores the file and disposes with
 * CONFIG_OK; Cancel or the title-bar close disposes with CONFIG_CANCEL. Because the dialog is
 * modal, activate blocks until it is disposed, after which getResponse and getProperties give the
 * outcome.
 */
package uti.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Configuration extends JDialog 
{
	private JPanel jContentPane = null;
	private JPanel pTop = null;
	private JLabel lWindowIcon = null;
	private JLabel lApplication = null;
	private JLabel lImage = null;
	private JLabel lSigningModality = null;
	private JLabel lPathP12 = null;
	private JLabel lChooseDirectory = null;
	private JLabel LPathSave = null;
	private JLabel lOtherOptions = null;
	private JLabel LTokenLabel = null;
	private JRadioButton rbWithToken = null;
	private JRadioButton rbWithP12 = null;
	private ButtonGroup buttonGroup = null;
	private JTextField tfTokenLabel = null;
	private JTextField tfPathP12 = null;
	private JTextField tfPathSave = null;
	private JCheckBox cbSecureViewer = null;
	private JCheckBox cbReport = null;
	private JButton bPickP12Path = null;
	private JButton bPickSavePath = null;
	private JButton bSave = null;
	private JButton bCancel = null;
	private JPanel pSpace1 = null;
	private JPanel pSpace2 = null;
	private JPanel pSpace3 = null;
	/**
	 * Starts as NO_BUTTON_PRESSED and becomes CONFIG_OK or CONFIG_CANCEL only when Save, Cancel or
	 * closing disposes the dialog. It is package-private so ConfigurationWindowListener can set
	 * it.
	 */
	int RESPONSE = GuiConfig.NO_BUTTON_PRESSED;
	private Properties configValues = null;
	/**
	 * Path of the file that saveConfiguration overwrites; this class never reads the properties
	 * from it, it only writes them.
	 */
	private String confFilePath = null;
	
	private JLabel lNoTokenLabel = null;
	public Configuration()
	{
		super();		
		RESPONSE = GuiConfig.NO_BUTTON_PRESSED;
		initialize();
	}
	/**
	 * The caller's Properties object is changed directly, and getProperties returns that same
	 * instance. A missing "token" or "p12" key reads as an empty value.
	 */
	public Configuration(Properties properties, String configurationFile)
	{
		super();
		configValues = properties;
		confFilePath = configurationFile;
		RESPONSE = GuiConfig.NO_BUTTON_PRESSED;
		initialize();
	}
	private void initialize() 
	{
		this.setLocation(100, 100);
		// With the null layout set in getJContentPane, every component sits at the absolute bounds
		// given in its getter, so the fixed 600 by 470 size and setResizable(false) keep them all
		// inside the window.
		this.setSize(600, 470);
		this.setContentPane(getJContentPane());
		this.setTitle("Configurare parametri");
		// Modal, so the setVisible(true) in activate returns only after the dialog has been
		// disposed.
		this.setModal(true);
		this.setResizable(false);
		this.addWindowListener(new ConfigurationWindowListener(this));
		this.setFocusable(true);
	}
	private JPanel getJContentPane() 
	{
		if (jContentPane == null) 
		{
			lNoTokenLabel = new JLabel();
			lNoTokenLabel.setBounds(new Rectangle(229, 127, 277, 16));
			lNoTokenLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			lNoTokenLabel.setText("pt a nu folosi un label anume, se seteaza \"-\"");
			LTokenLabel = new JLabel();
			lOtherOptions = new JLabel();
			LPathSave = new JLabel();
			lChooseDirectory = new JLabel();
			lPathP12 = new JLabel();
			lSigningModality = new JLabel();
			lImage = new JLabel();
			jContentPane = new JPanel();
			jContentPane.setLayout(null);
			lImage.setBounds(0, 48, 594, 19);
			lImage.setText("");			
			lImage.setIcon(new ImageIcon(getClass().getResource("/uti/gui/icons/Dunga.gif")));
			lSigningModality.setBounds(6, 72, 199, 22);
			lSigningModality.setText("Modalitatea de semnare a datelor");
			lPathP12.setBounds(37, 182, 40, 22);
			lPathP12.setText("Cale");
			lChooseDirectory.setBounds(9, 230, 263, 22);
			lChooseDirectory.setText("Directorul de salvare a datelor semnate");
			LPathSave.setBounds(35, 273, 40, 22);
			LPathSave.setText("Cale");
			lOtherOptions.setBounds(9, 306, 72, 24);
			lOtherOptions.setText("Alte optiuni");
			LTokenLabel.setBounds(37, 124, 38, 22);
			LTokenLabel.setText("label");
			// Both getters run before their buttons join the group, so each button already holds
			// the complementary selection worked out from the token key, and exactly one is
			// selected once grouped.
			buttonGroup  = new ButtonGroup();
			buttonGroup.add(getRbWithP12());
			buttonGroup.add(getRbWithToken());
			jContentPane.add(getPTop(), null);
			jContentPane.add(lImage, null);
			jContentPane.add(lSigningModality, null);
			jContentPane.add(getRbWithToken(), null);
			jContentPane.add(getTfTokenLabel(), null);
			jContentPane.add(getRbWithP12(), null);
			jContentPane.add(getTfPathP12(), null);
			// getTfPathP12 has just created the field; getBPickP12Path hands the field reference
			// itself, not the getter, to its listener, so calling the button getter first would
			// give the listener null.
			jContentPane.add(getBPickP12Path(), null);
			jContentPane.add(lPathP12, null);
			jContentPane.add(lChooseDirectory, null);
			jContentPane.add(LPathSave, null);
			jContentPane.add(getTfPathSave(), null);
			// Same order rule as above: tfPathSave must exist before its button passes it to
			// Listener_B_PickSavePath.
			jContentPane.add(getBPickSavePath(), null);
			jContentPane.add(lOtherOptions, null);
			jContentPane.add(getCbSecureViewer(), null);
			jContentPane.add(getCbReport(), null);
			jContentPane.add(getBSave(), null);
			jContentPane.add(getBCancel(), null);
			jContentPane.add(LTokenLabel, null);
			jContentPane.add(getPSpace1(), null);
			jContentPane.add(getPSpace2(), null);
			jContentPane.add(getPSpace3(), null);
			jContentPane.add(lNoTokenLabel, null);
		}
		return jContentPane;
	}
	private JPanel getPTop() 
	{
		if (pTop == null) 
		{
			lApplication = new JLabel();
			lWindowIcon = new JLabel();
			pTop = new JPanel();
			pTop.setLayout(null);
			pTop.setBounds(0, 0, 597, 50);
			pTop.setBackground(Color.white);
			lWindowIcon.setText("");
			lWindowIcon.setBounds(515, 6, 70, 37);	
			lWindowIcon.setIcon(new ImageIcon(getClass().getResource("/uti/gui/icons/Config_Big.gif")));
			lApplication.setBounds(1, 1, 507, 48);
			lApplication.setText("");
			lApplication.setFont(new Font("Dialog", Font.BOLD, 18));			
			lApplication.setIcon(new ImageIcon(getClass().getResource("/uti/gui/icons/background.gif")));
			pTop.add(lWindowIcon, null);
			pTop.add(lApplication, null);
		}
		return pTop;
	}
	private JRadioButton getRbWithToken() 
	{
		if (rbWithToken == null) 
		{
			rbWithToken = new JRadioButton();
			rbWithToken.setBounds(37, 98, 221, 21);		
		
			// "x" marks that no token is configured
			String value = configValues.getProperty("token", "");
			// A missing key reads as "" and so selects token mode. For example, token=x selects
			// the file button, while token=Card1 or no key at all selects this one.
			if (value.compareTo("x") != 0)
				rbWithToken.setSelected(true);
			else
				rbWithToken.setSelected(false);
				
			rbWithToken.setText("Folosind token criptografic");			
			rbWithToken.setEnabled(true);			
			// A ChangeListener fires on every model change, including rollover, arming and
			// pressing, not only on selection. The handler therefore reads the current selection
			// each time and reapplies the enabled state. Clicking the file button deselects this
			// one through the group, so this is also the path that enables the file fields.
			rbWithToken.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					if (rbWithToken.isSelected())
					{
						GuiConfig.activateTextField(getTfTokenLabel());
						GuiConfig.deactivateTextField(getTfPathP12());
						getBPickP12Path().setEnabled(false);
					}
					else
					{
						GuiConfig.deactivateTextField(getTfTokenLabel());
						GuiConfig.activateTextField(getTfPathP12());
						if (bPickP12Path != null)
							getBPickP12Path().setEnabled(true);
					}						
				}
				
			});
		}
		return rbWithToken;
	}
	private JTextField getTfTokenLabel() 
	{
		if (tfTokenLabel == null) 
		{
			tfTokenLabel = new JTextField();
			tfTokenLabel.setBounds(92, 124, 116, 22);
			String value = configValues.getProperty("token", "");
			// Shows the stored label but not the "x" marker, so the field is empty in file mode.
			// Its enabled state follows the token button, which getRbWithToken creates if it does
			// not exist yet.
			if (value.compareTo("x") != 0)
				tfTokenLabel.setText(value);
			if (getRbWithToken().isSelected())
				GuiConfig.activateTextField(tfTokenLabel);
			else
				GuiConfig.deactivateTextField(tfTokenLabel);
		}
		return tfTokenLabel;
	}
	private JRadioButton getRbWithP12() 
	{
		if (rbWithP12 == null) 
		{
			rbWithP12 = new JRadioButton();
			rbWithP12.setText("Folosind fisier de semnare");
			rbWithP12.setBounds(37, 152, 211, 21);
			// The file button always starts as the complement of the token button, so exactly one
			// signing mode is selected at first.
			if (getRbWithToken().isSelected())
				rbWithP12.setSelected(false);
			else
				rbWithP12.setSelected(true);
			rbWithP12.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{					
				}
			});
		}
		return rbWithP12;
	}
	private JTextField getTfPathP12() 
	{
		if (tfPathP12 == null) 
		{
			tfPathP12 = new JTextField();
			tfPathP12.setBounds(92, 182, 374, 22);
			// A value of "x" leaves the field empty.
			String value = configValues.getProperty("p12", "");
			if (value.compareTo("x") != 0)
				tfPathP12.setText(value);
			// Enabled only in file mode; after that, the token button's listener toggles it.
			if (getRbWithP12().isSelected())
				GuiConfig.activateTextField(tfPathP12);
			else
				GuiConfig.deactivateTextField(tfPathP12);
		}
		return tfPathP12;
	}
	private JButton getBPickP12Path() 
	{
		if (bPickP12Path == null) 
		{
			bPickP12Path = new JButton();
			bPickP12Path.setBounds(473, 182, 100, 22);
			bPickP12Path.setText("Alege");
			if (getRbWithP12().isSelected())
				bPickP12Path.setEnabled(true);
			else
				bPickP12Path.setEnabled(false);
			bPickP12Path.addActionListener(new Listener_B_PickP12Path(this,tfPathP12));
		}
		return bPickP12Path;
	}
	private JTextField getTfPathSave() 
	{
		if (tfPathSave == null) 
		{
			tfPathSave = new JTextField();
			tfPathSave.setBounds(84, 272, 374, 22);
			// getProperty without a default returns null for a missing key, and setText(null)
			// leaves the field empty. setProperties then refuses to save until a directory is
			// entered.
			String backupPath = configValues.getProperty("KeepSignedData");
			tfPathSave.setText(backupPath);
		}
		return tfPathSave;
	}
	private JButton getBPickSavePath() 
	{
		if (bPickSavePath == null) 
		{
			bPickSavePath = new JButton();
			bPickSavePath.setBounds(472, 272, 100, 22);
			bPickSavePath.setText("Alege");
			bPickSavePath.addActionListener(new Listener_B_PickSavePath(this,tfPathSave));
		}
		return bPickSavePath;
	}
	private JCheckBox getCbSecureViewer() 
	{
		if (cbSecureViewer == null) 
		{
			cbSecureViewer = new JCheckBox();
			cbSecureViewer.setBounds(42, 342, 427, 16);
			cbSecureViewer.setText("Folosind modulul SecureViewer de vizualizare a datelor semnate");
			// The box is never enabled or checked anywhere else in this class, so setProperties
			// always stores SecureViewer=no.
			cbSecureViewer.setEnabled(false);
			cbSecureViewer.setSelected(false);
		}
		return cbSecureViewer;
	}
	private JCheckBox getCbReport() 
	{
		if (cbReport == null) 
		{
			cbReport = new JCheckBox();
			cbReport.setBounds(39, 370, 469, 21);
			cbReport.setText("Afisare raport de stare detaliat pe parcursul derularii operatiunii de semnare");
			// Only the exact value "yes" checks the box. A missing key falls back to "no", and
			// "Yes" also leaves it unchecked because compareTo is case-sensitive.
			if (configValues.getProperty("Report", "no").compareTo("yes") == 0)
				cbReport.setSelected(true);
			else
				cbReport.setSelected(false);
		}
		return cbReport;
	}
	private JButton getBSave() 
	{
		if (bSave == null) 
		{
			bSave = new JButton();
			bSave.setBounds(313, 405, 100, 22);
			bSave.setText("Salvare");
			bSave.addActionListener(new ActionListener() 
			{
				// Because of &&, the file is written only when setProperties returned true.
				public void actionPerformed(ActionEvent e) 
				{
					// If validation or saving fails, the dialog stays open and RESPONSE is left unchanged.
					if (setProperties() == true && saveConfiguration())
					{
						RESPONSE = GuiConfig.CONFIG_OK;
						dispose();
					}
				}
			});
		}
		return bSave;
	}
	private JButton getBCancel() 
	{
		if (bCancel == null) 
		{
			bCancel = new JButton();
			bCancel.setBounds(430, 405, 100, 22);
			bCancel.setText("Anulare");
			bCancel.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{    
					// Cancel leaves the Properties as they are, and that includes any keys an
					// earlier rejected Save had already written.
					RESPONSE = GuiConfig.CONFIG_CANCEL;
					dispose();
				}
			});
		}
		return bCancel;
	}
	private JPanel getPSpace1() 
	{
		if (pSpace1 == null) 
		{
			pSpace1 = new JPanel();
			pSpace1.setBounds(210, 80, 372, 2);
			pSpace1.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		}
		return pSpace1;
	}
	private JPanel getPSpace2() 
	{
		if (pSpace2 == null) 
		{
			pSpace2 = new JPanel();
			pSpace2.setBounds(83, 319, 495, 2);
			pSpace2.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		}
		return pSpace2;
	}
	private JPanel getPSpace3() 
	{
		if (pSpace3 == null) 
		{
			pSpace3 = new JPanel();
			pSpace3.setBounds(13, 397, 565, 2);
			pSpace3.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		}
		return pSpace3;
	}
	/**
	 * Blocks, because the dialog is modal, until Save, Cancel or closing disposes it; read
	 * getResponse afterwards.
	 */
	public void activate()
	{
		setVisible(true);
	}
	public void deactivate()
	{
		setVisible(false);
	}
	public int getResponse()
	{
		return RESPONSE;
	}
	public void close()
	{
		this.dispose();
	}
	/**
	 * Copies the widgets into configValues in a fixed order and returns false at the first invalid
	 * field, after a warning box. Report and SecureViewer are written before any check. A rejected
	 * call may therefore have changed them already and, when only the save path is empty, the
	 * token or p12 keys too.
	 */
	private boolean setProperties()
	{
		// report?
		if (cbReport.isSelected())
			configValues.setProperty("Report", "yes");
		else
			configValues.setProperty("Report", "no");
		
		if (cbSecureViewer.isSelected())
			configValues.setProperty("SecureViewer", "yes");
		else
			configValues.setProperty("SecureViewer", "no");
		
		// token:
		if (rbWithToken.isSelected())
		{
			// The label may not be empty or "x" in any letter case, since "x" is the marker for no
			// token; for example, "X" is rejected.
			if (getTfTokenLabel().getText().length() == 0 || getTfTokenLabel().getText().compareToIgnoreCase("x") == 0)
			{
				msgBox("Nu ati specificat label-ul tokenului folosit la semnare.....", false);
				return false;
			}
			else
			{
				configValues.setProperty("token", tfTokenLabel.getText());
				// Marking p12 with "x" leaves token as the only real value, so getRbWithToken
				// selects the token button again the next time the dialog is built.
				configValues.setProperty("p12", "x");
			}
		}
		// fisier p12?
		else if (rbWithP12.isSelected())
		{
			if (tfPathP12.getText().length() == 0)
			{
				msgBox("Nu ati specificat fisierul P12", false);
				return false;
			}
			else
			{
				configValues.setProperty("p12", tfPathP12.getText());
				// Setting token to "x" is what makes getRbWithToken choose file mode the next time
				// the dialog is built.
				configValues.setProperty("token", "x");
			}
		}		
		// salvare date
		if (tfPathSave.getText().length() != 0)
			configValues.setProperty("KeepSignedData", tfPathSave.getText());
		else
		{
			msgBox("Nu ati specificat directorul de backup..", false);
			return false;
		}
		return true;
	}
	public Properties getProperties()
	{
		return configValues;
	}
	/**
	 * store rewrites the whole file. A null comment means only the timestamp line precedes the
	 * keys. Any exception is printed and shown, and false keeps the dialog open.
	 */
	private boolean saveConfiguration()
	{
		try
		{
			System.err.println("Saving configuration..");
			File f = new File(confFilePath, "w+");
			f.delete();			
			// try-with-resources closes the stream even when store throws, and the exception then
			// reaches the catch below.
			try (OutputStream dest = new FileOutputStream(confFilePath))
			{
				configValues.store(dest, null);
			}
		}
		catch(Exception e){e.printStackTrace(); msgBox("Configuratia nu a putut fi salvata", false); return false;}
		return true;
	}
	private void msgBox(String message, boolean type)
	{
		JOptionPane.showMessageDialog(null,message," Eroare!!\n",JOptionPane.WARNING_MESSAGE);
	}
}
