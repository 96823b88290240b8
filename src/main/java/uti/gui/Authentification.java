/*
 * Shows a fixed-size modal login dialog that summarizes the current configuration in a table,
 * takes a password and records how the user left. Every Swing part is created lazily by its
 * getter, and getJContentPane places them all with absolute bounds, so each getter builds its
 * component once and later calls return the same instance. Each exit path stores a code in
 * RESPONSE and disposes the dialog: Continue with a non-empty password, Cancel, closing the
 * window, the configuration button, or a double-click on the table. Callers show the dialog with
 * activate, then read getResponse and getPass once it returns.
 */
package uti.gui;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;

public class Authentification extends JDialog {

  private JPanel jContentPane = null;
  private JPanel jPanel = null;
  private JLabel lApplication = null;
  private JLabel lImage = null;
  private JLabel lCurrentConfig = null;
  private JPanel jPanel1 = null;
  private JLabel lOptions = null;
  private JButton bConfig = null;
  private JLabel lAuthentificationInfos = null;
  private JPanel jPanel2 = null;
  private JLabel lPasw = null;
  private JButton bContinue = null;
  private JButton bCancel = null;
  private JTable jTable = null;
  private JScrollPane jScrollPane = null;
  /**
   * Configuration read by getJTable; when null, the table shows placeholder rows instead of the
   * rows built by readConfiguration.
   */
  private Properties configValues = null;
  /**
   * Exit code the caller reads through getResponse. It stays GuiConfig.NO_BUTTON_PRESSED until one
   * of the exit handlers overwrites it, and it is package-private, so code in the same package can
   * also read it directly.
   */
  int RESPONSE=GuiConfig.NO_BUTTON_PRESSED;
  /**
   * Holds the last value returned by getPasw; it is empty until that method is called.
   */
  private String pasw=null;
  private JPasswordField tPasw = null;
  private JPanel jPanel3 = null;
  private JLabel jLabel = null;

  /**
   * This is the default constructor
   */
  public Authentification() {
    super();
    pasw="";
    RESPONSE=GuiConfig.NO_BUTTON_PRESSED;
    initialize();
  }

  /**
   * This is the contructor for reading configuration options
   */
  public Authentification(Properties prop) {
      super();
      pasw="";
      RESPONSE=GuiConfig.NO_BUTTON_PRESSED;
      // Must be assigned before initialize, because initialize builds the table through
      // getJContentPane and getJTable reads configValues at that moment; assigning it afterwards
      // would leave the placeholder rows in place.
      configValues=prop;
      initialize();
  }
  
  /**
   * This method initializes this
   */
  private void initialize() {
    this.setTitle("Autentificare");
    this.setBounds(new Rectangle(200, 200, 600, 470));
    this.setContentPane(getJContentPane());
    // Because the dialog is modal, setVisible(true) in activate blocks the calling thread until
    // the dialog is disposed or hidden, which lets the caller read RESPONSE right after activate
    // returns.
    this.setModal(true);
    this.setResizable(false);
    // Closing the window is handled exactly like the Cancel button.
    this.addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent e) {
        RESPONSE = GuiConfig.AUTHENTIFICATION_CANCEL;
        dispose();
      }
    });
  }

  /**
   * This method initializes jContentPane
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    if (jContentPane == null) {
      lImage = new JLabel();
      lCurrentConfig = new JLabel();
      lOptions = new JLabel();
      lAuthentificationInfos = new JLabel();
      lPasw = new JLabel();
      jContentPane = new JPanel();
      // With a null layout, every child is positioned by its own setBounds call, so moving or
      // resizing one part means recomputing its neighbours' coordinates by hand within the 600 by
      // 470 dialog.
      jContentPane.setLayout(null);
      lImage.setBounds(0, 59, 594, 19);
      lImage.setText("JLabel");
      // The leading slash makes getResource look the image up from the classpath root rather than
      // relative to this class's package.
      lImage.setIcon(new ImageIcon(getClass().getResource(
          "/uti/gui/icons/Dunga.gif")));
      lAuthentificationInfos.setBounds(8, 280, 155, 24);
      lAuthentificationInfos.setText("Informatii de autentificare");
      lPasw.setBounds(24, 317, 80, 20);
      lPasw.setText("Parola  :");
      lCurrentConfig.setBounds(8, 80, 119, 26);
      lCurrentConfig.setText("Configuratia curenta");
      lOptions.setBounds(352, 263, 89, 25);
      lOptions.setText("Alte optiuni");
      jContentPane.add(getJPanel(), null);
      jContentPane.add(lImage, null);
      jContentPane.add(getBConfig(), null);
      jContentPane.add(getTPasw(), null);
      jContentPane.add(lAuthentificationInfos, null);
      jContentPane.add(getJPanel2(), null);
      jContentPane.add(lPasw, null);
      jContentPane.add(lCurrentConfig, null);
      jContentPane.add(getJPanel1(), null);
      jContentPane.add(lOptions, null);
      jContentPane.add(getBContinue(), null);
      jContentPane.add(getBCancel(), null);
      jContentPane.add(getJScrollPane(), null);
      jContentPane.add(getJPanel3(), null);

    }
    return jContentPane;
  }

  /**
   * This method initializes jPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel() {
    if (jPanel == null) {
      jLabel = new JLabel();
      jLabel.setBounds(new Rectangle(514, 7, 73, 49));
      jLabel.setIcon(new ImageIcon(getClass().getResource(
          "/uti/gui/icons/Lacat_Big.gif")));
      jLabel.setText("");
      lApplication = new JLabel();
      jPanel = new JPanel();
      jPanel.setLayout(null);
      jPanel.setBounds(0, 0, 597, 60);
      jPanel.setBorder(BorderFactory.createLineBorder(Color.blue, 1));
      jPanel.setBackground(Color.white);
      lApplication.setBounds(3, -1, 507, 62);
      lApplication.setText("");
      lApplication.setIcon(new ImageIcon(getClass().getResource(
          "/uti/gui/icons/background.gif")));
      jPanel.add(lApplication, null);
      jPanel.add(jLabel, null);
    }
    return jPanel;
  }

  /**
   * This method initializes jPanel1
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel1() {
    if (jPanel1 == null) {
      jPanel1 = new JPanel();
      jPanel1.setBounds(131, 95, 439, 2);
      jPanel1.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    }
    return jPanel1;
  }

  /**
   * This method initializes bConfig
   *
   * @return javax.swing.JButton
   */
  private JButton getBConfig() {
    if (bConfig == null) {
      bConfig = new JButton();
      bConfig.setBounds(452, 265, 111, 22);
      bConfig.setText("Configurare..");
      // Asks the caller to open the configuration instead of logging in; a double-click on the
      // table sets the same code.
      bConfig.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          RESPONSE = GuiConfig.AUTHENTIFICATION_CONFIG;
          dispose();
        }
      });
    }
    return bConfig;
  }

  /**
   * This method initializes jPanel2
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel2() {
    if (jPanel2 == null) {
      jPanel2 = new JPanel();
      jPanel2.setBounds(165, 294, 410, 2);
      jPanel2.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    }
    return jPanel2;
  }

  /**
   * This method initializes bContinue
   *
   * @return javax.swing.JButton
   */
  private JButton getBContinue() {
    if (bContinue == null) {
      bContinue = new JButton();
      bContinue.setBounds(311, 398, 100, 22);
      bContinue.setText("Continuare");
      bContinue.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // An empty password shows a warning and returns without disposing, so the dialog stays
          // open and RESPONSE keeps its previous value.
          if (getTPasw().getText().length() == 0) {
            msgBox("Nu ati introdus parola !!", false);
            return;
          }
          else {
              RESPONSE = GuiConfig.AUTHENTIFICATION_OK;
          }
          dispose();
        }
      });
    }
    return bContinue;
  }

  /**
   * This method initializes bCancel
   *
   * @return javax.swing.JButton
   */
  private JButton getBCancel() {
    if (bCancel == null) {
      bCancel = new JButton();
      bCancel.setBounds(452, 398, 110, 22);
      bCancel.setText("Anulare");
      bCancel.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          RESPONSE = GuiConfig.AUTHENTIFICATION_CANCEL;
          dispose();
        }
      });
    }
    return bCancel;
  }

  /**
   * This method initializes jTable
   *
   * @return javax.swing.JTable
   */
  private JTable getJTable() {
    if (jTable == null) {
      // Rows are either fixed placeholder values or, when a Properties object was supplied, the
      // five rows built by readConfiguration.
      String[][] tableLines = null;
      if (configValues==null){
        String[][] lines={
            {"Probleme", "--"},
            {"--", "--"}
        };
      tableLines = lines;    
      } else {
          tableLines=readConfiguration();
      }

      String[] tableColumns = {
          "Optiune", "Valoare specificata"}
      ;
      jTable = new InactiveTable(tableLines, tableColumns);
      jTable.setBackground(Color.white);
      jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jTable.setSelectionBackground(new Color(102, 102, 255));
      jTable.setSelectionForeground(Color.WHITE);
      jTable.setShowGrid(true);
      jTable.setGridColor(new Color(245, 245, 247));
      jTable.setFocusable(false);
      // Only clicks with a count above one react, so a single click just selects a row, while a
      // double-click closes the dialog with the configuration code.
      MouseAdapter mouseAdapter = new java.awt.event.MouseAdapter() {
        public void mouseClicked(java.awt.event.MouseEvent e) {
          if (e.getClickCount() > 1) {
            RESPONSE=GuiConfig.AUTHENTIFICATION_CONFIG;
            dispose();
          }
        }
      };
      jTable.addMouseListener(mouseAdapter);
    }
    return jTable;
  }

  /**
   * This method initializes jScrollPane
   *
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getJScrollPane() {
    if (jScrollPane == null) {
      jScrollPane = new JScrollPane();
      jScrollPane.setBounds(31, 123, 538, 132);
      jScrollPane.setViewportView(getJTable());
      jScrollPane.setBorder(BorderFactory.createLineBorder(Color.darkGray, 1));
      jScrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0,0, 0, 0));
      jScrollPane.setForeground(Color.blue);
    }
    return jScrollPane;
  }


  /**
   * Read this after activate returns; until an exit handler runs, it is still
   * GuiConfig.NO_BUTTON_PRESSED.
   */
  public int getResponse(){
    return RESPONSE;
  }

  /**
   * Reads the field directly rather than through getTPasw, which works because the constructor
   * already built it via getJContentPane; the text is also kept in pasw.
   */
  public String getPasw(){
      pasw=tPasw.getText();
      return pasw;
  }
  
  public void close(){
      dispose();
  }

/**
 * This method initializes tPasw
 *
 * @return javax.swing.JPasswordField
 */
private JPasswordField getTPasw() {
	if(tPasw == null) {
		tPasw = new JPasswordField();
		tPasw.setBounds(22, 346, 172, 21);
	}
	return tPasw;
}

/**
 * activeaza dialogul
 */
public void activate(){
    // Because the dialog is modal, this call does not return until an exit handler disposes the
    // dialog or deactivate hides it.
    setVisible(true);
}

/**
 * deactiveaza dialogul
 */
public void deactivate(){
    setVisible(false);
}

/**
 * @return Returns the entered password.
 */
public String getPass() {
    // Returns the same text as getPasw but does not update the pasw field.
    return getTPasw().getText();
}


    /**
     * Always shows the message as a warning with no parent component, and blocks until the user
     * acknowledges it.
     */
    private void msgBox(String message, boolean type) {
        JOptionPane.showMessageDialog(null, message, " Eroare!!\n",
                                      JOptionPane.WARNING_MESSAGE);
    }

    /**
     * metoda citeste parametrii de configurare si
     * construieste o matrice necesara pentru afisarea
     * parametrilor intr-un dialog
     *
     */
    private String[][] readConfiguration() {

        // Builds the five label/value rows of the configuration table in a fixed order: signing
        // method, its detail, backup directory, SecureViewer flag and report flag.
        String keepSavedData = null;
        String value = null;
        String key = null;
        String withSecureViewer = null;
        String withReport = null;
        String signInfo = null;
        String[][] lines = new String[5][2];
        String KEY_MESSAGE = "Datele vor fii semnate folosind ";
        String SECURE_VIEWER_MESSAGE = "Modulul SecureViewer este activat? ";
        String BACKUP_MESSAGE = "Datele vor fii salvate in directorul ";
        String REPORT_MESSAGE = "Se va genera un raport?";
        String TOKEN_MESSAGE = "Label-ul tokenului: ";
        String P12_MESSAGE = "Fisierul p12 folosit";
        String SIGN_MESSAGE = "";

        // The token entry is used unless it equals exactly "x", and only then is p12 consulted.
        // For example, token="x" and p12="a.p12" give the key "Fisier P12" with detail "a.p12". A
        // missing token defaults to "", which is not "x", so the token branch is taken with an
        // empty value.
        value = configValues.getProperty("token", "");
        if (value.compareTo("x") != 0) {
            key = "Token criptografic";
            SIGN_MESSAGE = TOKEN_MESSAGE;
        }
        else {
            value = configValues.getProperty("p12", "");
            if (value.compareTo("x") != 0) {
                key = "Fisier P12";
                SIGN_MESSAGE = P12_MESSAGE;
            }
        }

        // value holds whichever of token or p12 was read last.
        signInfo = value;

        // This lookup has no default, so the backup cell is null when KeepSignedData is absent.
        String backupDir = configValues.getProperty("KeepSignedData");

        // Only the exact, case-sensitive string "yes" counts as enabled, and a missing key
        // defaults to "no".
        if (configValues.getProperty("SecureViewer", "no").compareTo("yes") ==
            0) {
            withSecureViewer = "da";
        }
        else {
            withSecureViewer = "nu";
        }

        if (configValues.getProperty("Report", "no").compareTo("yes") == 0) {
            withReport = "da";
        }
        else {
            withReport = "nu";
        }

        lines[0][0] = KEY_MESSAGE;
        lines[0][1] = key;
        lines[1][0] = SIGN_MESSAGE;
        lines[1][1] = signInfo;
        lines[2][0] = BACKUP_MESSAGE;
        lines[2][1] = backupDir;
        lines[3][0] = SECURE_VIEWER_MESSAGE;
        lines[3][1] = withSecureViewer;
        lines[4][0] = REPORT_MESSAGE;
        lines[4][1] = withReport;

        return lines;
    }

/**
 * This method initializes jPanel3	
 * 	
 * @return javax.swing.JPanel	
 */
private JPanel getJPanel3() {
	if(jPanel3 == null) {
		jPanel3 = new JPanel();
		jPanel3.setBounds(8, 385, 565, 2);
		jPanel3.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	}
	return jPanel3;
}
    
}
