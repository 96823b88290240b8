package uti.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * JTextField + Component referintele catre obiectele
 cu care interactioneaza acesta clasa
 */
class Listener_B_PickSavePath
    implements ActionListener {
  private Component parent;
  private JTextField TF_PathSalvare;

  public Listener_B_PickSavePath(Component parent, JTextField TF_PathSalvare) {
    this.parent = parent;
    this.TF_PathSalvare = TF_PathSalvare;
  }

  public void actionPerformed(ActionEvent e) {
    // file chooser
    JFileChooser jFileChooser = new JFileChooser();
    // Only folders can be picked, so the field receives a directory path, never a file.
    jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    jFileChooser.setMultiSelectionEnabled(false);
    jFileChooser.setVisible(true);
    jFileChooser.setDialogTitle(
        "Alegeti directorul in care doriti sa se salveze informatiile semnate");
    // Cancelling or no selection leaves the previous path in the field.
    if (jFileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION
        && jFileChooser.getSelectedFile() != null) {
      TF_PathSalvare.setText(jFileChooser.getSelectedFile().getAbsolutePath());
    }
  }

}
