/*
 * Button listener that opens a file chooser limited to folders and to files whose names end in p12
 * or pfx. It writes the absolute path of the chosen file into the text field it was given. The
 * parent component is the chooser's owner, and the field is left as it was when the user cancels.
 */
package uti.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

class Listener_B_PickP12Path implements ActionListener {
  private Component parent;
  private JTextField TF_P12Path;

  public Listener_B_PickP12Path(Component parent, JTextField TF_P12Path) {
    this.parent = parent;
    this.TF_P12Path = TF_P12Path;
  }

  public void actionPerformed(ActionEvent e) {
    // file chooser
    JFileChooser jFileChooser = new JFileChooser("");
    // tip de fisier potrivit
    jFileChooser.setFileFilter(new FileFilter() {
      public boolean accept(File f) {
        // The suffix match ignores the dot and is case-sensitive, so "cert.P12" is hidden while
        // "backupp12" is shown; directories pass so the user can move through folders.
        if (f.getName().endsWith("p12") || f.getName().endsWith("pfx")
            || f.isDirectory()) {
          return true;
        }
        return false;
      }

      public String getDescription() {
        return "Fisiere PKCS12";
      }
    });
    jFileChooser.setMultiSelectionEnabled(false);
    jFileChooser.setVisible(true);
    jFileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
    jFileChooser.setDialogTitle("Alegeti fisierul cu care doriti sa semnati");
    // The text field is left unchanged when the chooser is cancelled or no file was chosen.
    if (jFileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION
        && jFileChooser.getSelectedFile() != null) {
      TF_P12Path.setText(jFileChooser.getSelectedFile().getAbsolutePath());
    }
  }
}
