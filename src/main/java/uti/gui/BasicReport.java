/*
 * A Report dialog that signals signing progress with a header strip, one status label and a
 * progress bar, all laid out with absolute bounds. activate shows the dialog, sets the starting
 * status text and switches the bar to indeterminate mode. addText then replaces the status text,
 * and the two-argument form with finalText set to true ends the animation by making the bar
 * determinate and full.
 */
package uti.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class BasicReport extends Report {

    private JPanel jPanel = null;
    private JLabel jLabel = null;
    private JProgressBar jProgressBar = null;
    private JPanel jPanelTop = null;
    private JLabel jLabel1 = null;
    private JLabel jLabelTop = null;

    /**
   * This is the default constructor
   */
    public BasicReport() {
        // The default form has no owner and is not modal; initialize afterwards replaces the title
        // passed here.
        this(null, "Operatiuni semnare", false);
    }

    public BasicReport(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        initialize();
    }

    /**
   * This method initializes this
   */
    private void initialize() {
        this.setTitle("Asteptati..");
        this.setBounds(new Rectangle(250, 250, 415, 221));
        this.setContentPane(getJPanel());
        this.setContentPane(getJPanel());
    }

    public void activate() {
        setVisible(true);
        // jLabel exists only after getJPanel has run, which the constructor guarantees through
        // initialize, so activate and addText can use the field directly.
        jLabel.setText("Semnare date..");
        setVisible(true);
        getJProgressBar().setIndeterminate(true);
        repaint();
    }

    public void addText(String text, boolean finalText) {
        jLabel.setText(text);
        if (finalText) {
            // Indeterminate mode is turned off first; while it is on, the bar animates instead of
            // showing the value, so the final 100 would not appear.
            getJProgressBar().setIndeterminate(false);
            getJProgressBar().setValue(100);
        }
    }

    public void addText(String text) {
        // Changes only the label; the bar stays in whatever mode it is in.
        jLabel.setText(text);
    }

    /**
   * This method initializes jPanel
   * 
   * @return javax.swing.JPanel
   */
    private JPanel getJPanel() {
        if (jPanel == null) {
            jLabel = new JLabel();
            jLabel.setBounds(new Rectangle(23, 95, 368, 26));
            jLabel.setFont(new Font("Dialog", Font.BOLD, 12));
            jLabel.setText("..");
            jPanel = new JPanel();
            // With a null layout, every child relies on its own bounds inside the 415 by 221
            // dialog.
            jPanel.setLayout(null);
            jPanel.setBorder(BorderFactory.createLineBorder(Color.blue, 1));
            jPanel.add(jLabel, null);
            jPanel.add(getJProgressBar(), null);
            jPanel.add(getJPanelTop(), null);
        }
        return jPanel;
    }

    /**
   * This method initializes jProgressBar
   * 
   * @return javax.swing.JProgressBar
   */
    private JProgressBar getJProgressBar() {
        if (jProgressBar == null) {
            jProgressBar = new JProgressBar();
            jProgressBar.setBounds(new Rectangle(24, 131, 343, 20));
        }
        return jProgressBar;
    }

    /**
   * This method initializes jPanelTop
   * 
   * @return javax.swing.JPanel
   */
    private JPanel getJPanelTop() {
        if (jPanelTop == null) {
            jLabelTop = new JLabel();
            jLabelTop.setBounds(new Rectangle(17, 14, 249, 30));
            jLabelTop.setText("Semnare in desfasurare..");
            jLabel1 = new JLabel();
            jLabel1.setText("");
            jLabel1.setIcon(new ImageIcon(getClass().getResource("/uti/gui/icons/Search_Big.gif")));
            jLabel1.setBounds(new Rectangle(318, 8, 69, 43));
            jPanelTop = new JPanel();
            jPanelTop.setLayout(null);
            jPanelTop.setBounds(new Rectangle(0, 0, 407, 57));
            jPanelTop.setBackground(Color.white);
            jPanelTop.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
            jPanelTop.add(jLabel1, null);
            jPanelTop.add(jLabelTop, null);
        }
        return jPanelTop;
    }
}
