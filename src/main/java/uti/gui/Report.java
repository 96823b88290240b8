package uti.gui;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Base for report dialogs. Subclasses decide how text is shown.
 */
public abstract class Report
    extends JDialog {

  public Report(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
  }

  /** metode implementate la nivele inferioare ierarhic. */
  public abstract void activate();

  /** metode implementate la nivele inferioare ierarhic.
   *  adauga un text in fereastra. */
  public abstract void addText(String text, boolean finalText);

  public abstract void addText(String text);

  /**
   * Only hides the window, so it can be shown again. close() releases it.
   */
  public void deactivate(){
    setVisible(false);
  }

  public void close(){
    dispose();
  }
}
