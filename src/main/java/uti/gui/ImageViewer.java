/*
 * Shows an image in a fixed-size dialog that cannot be resized, and records whether the user
 * pressed the continue button. Both constructors call initialize, which builds the content pane
 * through lazy getters on null-layout panels. The scroll pane getter reads imagePath, so imagePath
 * must be set before initialize runs. The button handler stores GuiConfig.IMAGE_VIEWER_OK in
 * RESPONSE and disposes the dialog, and getResponse later returns that value.
 */
package uti.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ImageViewer
  extends JDialog {
  private JPanel jContentPane = null;
  private JScrollPane jScrollPane = null;
  private JLabel lPicture = null;
  private JPanel jPanel = null;
  private JLabel lApplication = null;
  private JLabel lImagine = null;
  private JLabel jLabel1 = null;
  private JButton bOk = null;

  private String imagePath = null;
  /**
   * Stays 0 unless the continue button is pressed; closing the window any other way leaves it at
   * 0.
   */
  private int RESPONSE = 0;

  public ImageViewer() {
    super();
    initialize();
  }

  public ImageViewer(String imagePath) {
    // Assigned before initialize so that getJScrollPane, reached through getJContentPane, sees the
    // path.
    this.imagePath = imagePath;
    System.out.println("imagine: " + imagePath);
    initialize();
  }

  private void initialize() {
    this.setTitle("SecureViewer");
    this.setBounds(200, 200, 600, 460);
    this.setContentPane(getJContentPane());
    this.setResizable(false);
    System.out.println("initialize");
  }

  private JPanel getJContentPane() {
    // Built only once; because the layout is null, each child's setBounds fixes its pixel
    // position.
    if (jContentPane == null) {
      lImagine = new JLabel();
      jLabel1 = new JLabel();
      jContentPane = new JPanel();
      jContentPane.setLayout(null);
      lImagine.setBounds(0, 48, 594, 19);
      lImagine.setText("JLabel");
      lImagine.setIcon(new ImageIcon(getClass().getResource("/uti/gui/icons/Dunga.gif")));
      jLabel1.setBounds(13, 74, 217, 27);
      jLabel1.setText("Vizualizare date ce vor fii semnate");
      jContentPane.add(getJScrollPane(), null);
      jContentPane.add(getJPanel(), null);
      jContentPane.add(lImagine, null);
      jContentPane.add(jLabel1, null);
      jContentPane.add(getBOk(), null);
    }
    return jContentPane;
  }

  private JScrollPane getJScrollPane() {
    if (jScrollPane == null) {
      jScrollPane = new JScrollPane();
      lPicture = new JLabel();
      jScrollPane.setBounds(27, 116, 541, 239);
      jScrollPane.setViewportView(lPicture);
      lPicture.setText("JLabel");

      // A non-null path is loaded as a file from disk; without one, the bundled stripe image from
      // the classpath is shown instead.
      if (imagePath != null) {
        lPicture.setIcon(new ImageIcon(imagePath));
      }
      else {
        lPicture.setIcon(new ImageIcon(getClass().getResource("/uti/gui/icons/Dunga.gif")));
      }
    }
    return jScrollPane;
  }

  private JPanel getJPanel() {
    if (jPanel == null) {
      jPanel = new JPanel();
      lApplication = new JLabel();
      jPanel.setLayout(null);
      jPanel.setBounds(0, 0, 597, 50);
      jPanel.setName("pTop");
      jPanel.setToolTipText("");
      lApplication.setText("JLabel");
      lApplication.setBounds(1, 1, 507, 48);
      lApplication.setIcon(new ImageIcon(getClass().getResource(
          "/uti/gui/icons/background.gif")));
      jPanel.add(lApplication, null);
    }
    return jPanel;
  }

  private JButton getBOk() {
    if (bOk == null) {
      bOk = new JButton();
      bOk.setBounds(433, 386, 120, 25);
      bOk.setName("bOk");
      bOk.setText("Continua");
      bOk.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          RESPONSE = GuiConfig.IMAGE_VIEWER_OK;
          dispose();
        }
      });
    }
    return bOk;
  }

  public int getResponse() {
    return RESPONSE;
  }

  /**
   * The dialog is created without modality, so setVisible returns at once and getResponse read
   * right after this may still give 0.
   */
  public void activate() {
    if (!isActive()) {
      setVisible(true);
    }
    System.out.println("activate - vers1");
  }

  class AscultatorFocus
      implements FocusListener {

    public void focusGained(FocusEvent e) {
      System.out.println("Focus gained");
    }

    /**
     * Losing focus disposes the dialog, so a viewer with this listener attached closes as soon as
     * another window takes focus.
     */
    public void focusLost(FocusEvent e) {
      System.out.println("Focus lost - sterg fereastra");
      dispose();
    }
  }
}
