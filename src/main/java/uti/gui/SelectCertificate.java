/*
 * Modal dialog that lists the given certificates in a single-selection table and reports which row
 * the user chose. The constructor stores the vector before initialize, so getJTable can wrap it in
 * a CertificateModel while the lazy getters build the null-layout content pane. Pressing Alege or
 * double-clicking a row copies the selected row into selectedLine and disposes the dialog. Anulare
 * stores GuiConfig.SELECTION_CANCEL in RESPONSE instead. Because initialize forces modality,
 * activate blocks until the dialog closes, after which callers read getSelectedLine and
 * getResponse.
 */
package uti.gui;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class SelectCertificate
    extends JDialog {
  /**
   * -1 means no row was chosen. It stays -1 after cancel or a window close, and pressing Alege
   * with nothing selected also yields -1, since getSelectedRow returns -1 in that case.
   */
  int selectedLine = -1;
  private Vector certificates = null;
  private JPanel jContentPane = null;
  private JPanel pTop = null;
  private JLabel lApplication = null;
  private JLabel lWindowIcon = null;
  private JLabel lImage = null;
  private JLabel lChooseCertificate = null;
  private JPanel pSpace = null;
  JTable jTable = null;
  private JScrollPane jScrollPane = null;
  private JPanel pSpace2 = null;
  private JButton bCancel = null;
  private JButton bOk = null;
  /**
   * Changed only by the cancel button; choosing a row does not touch it, so it stays 0 on that
   * path.
   */
  private int RESPONSE = 0;

  public SelectCertificate(Frame frame, String title, boolean modal, Vector certificates) {
    super(frame, title, modal);
    this.certificates = certificates;
    // Errors while building the window are printed and swallowed, so the constructor can return a
    // dialog whose content pane was never set.
    try {
      initialize();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public SelectCertificate(Vector certificates) {
    // No owner frame and an empty title; initialize replaces the title and forces modality anyway.
    this(null,"",false,certificates);
  }

  /**
   * This method initializes this
   *
   * @return void
   */
  private void initialize() {
    this.setBounds(200, 200, 600, 470);
    this.setTitle("Selectare certificat digital");
    this.setResizable(false);
    // Overrides the modal flag given to the constructor, so setVisible blocks its caller until the
    // dialog is disposed.
    this.setModal(true);
    this.setContentPane(getJContentPane());
  }

  /**
   * This method initializes jContentPane
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    // Built once; the table, and with it the certificate model, is created here through
    // getJScrollPane, which is why certificates must already be assigned.
    if (jContentPane == null) {
      lChooseCertificate = new JLabel();
      lImage = new JLabel();
      jContentPane = new JPanel();
      jContentPane.setLayout(null);
      lImage.setBounds(0, 48, 594, 19);
      lImage.setText("");
      lImage.setIcon(new ImageIcon(getClass().getResource("/uti/gui/icons/Dunga.gif")));
      lChooseCertificate.setBounds(11, 80, 238, 22);
      lChooseCertificate.setText("Alegeti certificatul cu care semnati datele");
      jContentPane.add(getPTop(), null);
      jContentPane.add(lImage, null);
      jContentPane.add(lChooseCertificate, null);
      jContentPane.add(getPSpace(), null);
      jContentPane.add(getJScrollPane(), null);
      jContentPane.add(getPSpace2(), null);
      jContentPane.add(getBCancel(), null);
      jContentPane.add(getBOk(), null);
    }
    return jContentPane;
  }

    /**
     * This method initializes pTop
     *
     * @return javax.swing.JPanel
     */
    private JPanel getPTop() {
        if (pTop == null) {
          lWindowIcon = new JLabel();
          lApplication = new JLabel();
          pTop = new JPanel();
          pTop.setLayout(null);
          pTop.setBounds(0, 0, 597, 50);
          pTop.setBackground(Color.white);
          lApplication.setBounds(1, 1, 507, 48);
          lApplication.setText("");
          lApplication.setIcon(new ImageIcon(getClass().getResource(
              "/uti/gui/icons/background.gif")));
          lWindowIcon.setIcon(new ImageIcon(getClass().getResource(
              "/uti/gui/icons/Certificate_Big.gif")));
          lWindowIcon.setBounds(514, 5, 75, 40);
          lWindowIcon.setText("");
          pTop.add(lApplication, null);
          pTop.add(lWindowIcon, null);
        }
        return pTop;
    }

    /**
     * This method initializes pSpace
     *
     * @return javax.swing.JPanel
     */
    private JPanel getPSpace() {
        if (pSpace == null) {
          pSpace = new JPanel();
          // A 2-pixel-high etched strip that serves as a separator line to the right of the
          // heading label, which ends at x 249.
          pSpace.setBounds(254, 88, 328, 2);
          pSpace.setBorder(BorderFactory.createEtchedBorder(
              javax.swing.border.EtchedBorder.LOWERED));
        }
        return pSpace;
    }

    /**
     * This method initializes jTable
     *
     * @return javax.swing.JTable
     */
    private JTable getJTable() {
        if(jTable == null){
          // selectedLine holds a view row index; no sorter is set, so it matches the model's row
          // order.
          CertificateModel certModel = new CertificateModel(certificates);
          jTable = new JTable(certModel);
          jTable.setBackground(Color.white);
          jTable.setGridColor(Color.lightGray);
          jTable.setSelectionMode(javax.swing.ListSelectionModel.
                                  SINGLE_SELECTION);
          jTable.setToolTipText("alegeti certificatul");
          jTable.setSelectionBackground(new Color(102,102,255));
          MouseAdapter mouseAdapter = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
              // Two or more clicks count as a choice, while a single click only moves the
              // selection and keeps the dialog open.
              if (e.getClickCount() >= 2) {
                selectedLine = jTable.getSelectedRow();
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
          jScrollPane.setBounds(17, 125, 554, 230);
          jScrollPane.setViewportView(getJTable());
          jScrollPane.setBorder(BorderFactory.createLineBorder(Color.darkGray, 1));
          jScrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0,
              0));
          jScrollPane.setForeground(Color.blue);
        }
        return jScrollPane;
    }

    /**
     * This method initializes pSpace2
     *
     * @return javax.swing.JPanel
     */
    private JPanel getPSpace2() {
        if (pSpace2 == null) {
          pSpace2 = new JPanel();
          pSpace2.setBounds(14, 372, 567, 2);
          pSpace2.setBorder(BorderFactory.createEtchedBorder(
              javax.swing.border.EtchedBorder.LOWERED));
        }
        return pSpace2;
    }

    /**
     * This method initializes BCancel
     *
     * @return javax.swing.JButton
     */
    private JButton getBCancel() {
        if (bCancel == null) {
          bCancel = new JButton();
          bCancel.setText("Anulare");
          bCancel.setBounds(423, 395, 100, 22);
          bCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
             // Only RESPONSE is set here; selectedLine is left at -1, because every path that
             // assigns it also disposes the dialog.
             RESPONSE = GuiConfig.SELECTION_CANCEL;
             dispose();
            }
          });
        }
        return bCancel;
    }

  /**
   * This method initializes bOk
   *
   * @return javax.swing.JButton
   */
  private JButton getBOk() {
    if (bOk == null) {
      bOk = new JButton();
      bOk.setLocation(296, 395);
      bOk.setSize(100, 22);
      bOk.setText("Alege");
      bOk.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Reads the row selected at click time and leaves RESPONSE unchanged, so a choice is
          // told apart from a cancel by this value and not by RESPONSE.
          selectedLine = jTable.getSelectedRow();
          dispose();
        }
      });
    }
    return bOk;
  }

    public int getSelectedLine() {
        return selectedLine;
    }
    /**
     * Returns only after the dialog is disposed, since initialize made it modal.
     */
    public void activate(){
      setVisible(true);
    }

  public int getResponse() {
    return RESPONSE;
  }
}
