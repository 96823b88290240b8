/*
 * Non-modal status window that a signing run fills with log text while a progress bar runs. Text
 * is appended through addText; the two-argument form sets the bar to full and, on the final
 * message, enables Continua. Continua sets RESPONSE to REPORT_OK and disposes the window, and
 * another thread reads that outcome through getResponse. Components are built lazily by their
 * getters and placed at absolute bounds.
 */
package uti.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

public class DetailedReport extends Report 
{
	private JPanel jContentPane = null;
	private JPanel pTop = null;
	private JLabel lApplication = null;
	private JLabel lWindowIcon = null;
	private JLabel lImage = null;
	private JButton bOk = null;
	private JLabel lRaport = null;
	private JLabel lProgress = null;
	private JPanel pSpace1 = null;
	private JPanel pSpace2 = null;
	private JPanel pSpace3 = null;
	private Thread showProgress = null;
	private JScrollPane jScrollPane = null;
	private JTextArea jTextArea = null;
	// volatile: SignApplet waits for it on its worker thread
	private volatile int RESPONSE = 0;
	private JProgressBar jProgressBar = null;
	
	
	public DetailedReport() 
	{
		// this(...) already runs initialize, so it runs a second time here; the getters return the
		// cached components, so nothing is rebuilt.
		this(null,"Raport operatiuni semnare", false);
		initialize();
		RESPONSE = 0;
	}
	public DetailedReport(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		try 
		{
			// Any exception from building the window is printed and not rethrown.
			initialize();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	private void initialize() 
	{
		this.setBounds(200, 200, 600, 460);
		this.setContentPane(getJContentPane());
		// This title replaces the one passed to the constructor.
		this.setTitle("Semnare date");
		this.setResizable(false);
		// Non-modal, so setVisible(true) in activate or addText returns at once and the caller can
		// keep appending text.
		this.setModal(false);
		// The signing waits for Continua, so the window's close button does nothing.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.setVisible(false);
	}
	private JPanel getJContentPane() 
	{
		if (jContentPane == null) 
		{
			lImage = new JLabel();
			lProgress = new JLabel();
			lRaport = new JLabel();
			jContentPane = new JPanel();
			jContentPane.setLayout(null);
			lImage.setBounds(0, 48, 594, 19);
			lImage.setText("");			
			lImage.setIcon(new ImageIcon(getClass().getResource("/uti/gui/icons/Dunga.gif")));
			lRaport.setBounds(8, 73, 177, 20);
			lRaport.setText("Raport operatiuni semnare");
			lProgress.setBounds(10, 280, 67, 22);
			lProgress.setText("Progres");
			jContentPane.add(getPTop(), null);
			jContentPane.add(lImage, null);
			jContentPane.add(getBOk(), null);
			jContentPane.add(lRaport, null);
			jContentPane.add(lProgress, null);
			jContentPane.add(getPSpace1(), null);
			jContentPane.add(getPSpace2(), null);
			jContentPane.add(getPSpace3(), null);
			jContentPane.add(getJScrollPane(), null);
			jContentPane.add(getJProgressBar(), null);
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
			lApplication.setBounds(1, 1, 507, 48);
			lApplication.setText("");
			lApplication.setFont(new Font("Dialog", Font.BOLD, 18));			
			lApplication.setIcon(new ImageIcon(getClass().getResource("/uti/gui/icons/background.gif")));
			lWindowIcon.setBounds(523, 4, 64, 39);
			lWindowIcon.setText("");
			lWindowIcon.setIcon(new ImageIcon(getClass().getResource("/uti/gui/icons/Search_Big.gif")));
			pTop.add(lApplication, null);
			pTop.add(lWindowIcon, null);
		}
		return pTop;
	}
	private JButton getBOk() 
	{
		if (bOk == null) 
		{
			bOk = new JButton();
			bOk.setBounds(439, 379, 100, 22);
			bOk.setText("Continua");
			// Starts disabled; only addText with finalText true enables it, so the user can
			// continue only after the last message.
			bOk.setEnabled(false);
			bOk.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{    
					// RESPONSE stays 0 until this click, because the window's close button cannot
					// set it.
					RESPONSE = GuiConfig.REPORT_OK;
					dispose(); 
				}
			});
		}
		return bOk;
	}
	private JPanel getPSpace1() 
	{
		if (pSpace1 == null) 
		{
			pSpace1 = new JPanel();
			pSpace1.setBounds(187, 84, 387, 2);
			pSpace1.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		}
		return pSpace1;
	}
	private JPanel getPSpace2() {
		if (pSpace2 == null) {
			pSpace2 = new JPanel();
			pSpace2.setBounds(79, 286, 492, 2);
			pSpace2.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		}
		return pSpace2;
	}
	private JPanel getPSpace3() {
		if (pSpace3 == null) {
			pSpace3 = new JPanel();
			pSpace3.setBounds(10, 358, 565, 2);
			pSpace3.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		}
		return pSpace3;
	}
	public void activate()
	{
		setVisible(true);
		// The text area is created hidden, so only this call makes the log visible. addText shows
		// the dialog but not the area.
		getJTextArea().setVisible(true);
		setVisible(true);
		repaint();
	}
	public void addText(String text, boolean finalText)
	{
		getJTextArea().append(text);
		// Moving the caret to the end of the document scrolls the pane to the newest text.
		getJTextArea().setCaretPosition(getJTextArea().getDocument().getLength());
		// JProgressBar's default range is 0 to 100, so the bar stops animating and shows full on
		// every call of this form, whether or not the text is final.
		getJProgressBar().setIndeterminate(false);
		getJProgressBar().setValue(100);
		if (finalText)
			getBOk().setEnabled(true);
		repaint();
	}
	public void addText(String text)
	{
		getJTextArea().append(text);
		getJTextArea().setCaretPosition(getJTextArea().getDocument().getLength());
		repaint();
		// Shows the dialog if it is hidden, but leaves the bar's mode and the Continua button as
		// they are.
		setVisible(true);
	}
	private void msgBox(String text, boolean b)
	{
		JOptionPane.showMessageDialog(null, text, "--", JOptionPane.WARNING_MESSAGE);	
	}
	private JScrollPane getJScrollPane() 
	{
		if (jScrollPane == null) 
		{
			jScrollPane = new JScrollPane();
			jScrollPane.setBounds(34, 109, 516, 158);
			jScrollPane.setViewportView(getJTextArea());
		}
		return jScrollPane;
	}
	private JTextArea getJTextArea() 
	{
		if (jTextArea == null) 
		{
			jTextArea = new JTextArea();
			jTextArea.setEditable(false);
			jTextArea.setVisible(false);
		}
		return jTextArea;
	}
	public int getResponse()
	{
		return RESPONSE;
	}
	class listenerFocus implements FocusListener
	{
		public void focusGained(FocusEvent arg0)
		{
			System.out.println("Focus gained");
		}
		public void focusLost(FocusEvent arg0)
		{
			System.out.println("Focus lost");
		}	
	}
	private JProgressBar getJProgressBar() 
	{
		if (jProgressBar == null) 
		{
			jProgressBar = new JProgressBar();
			jProgressBar.setBounds(22, 323, 524, 19);
			// Stays indeterminate until the first two-argument addText call.
			jProgressBar.setIndeterminate(true);
		}
		return jProgressBar;
	}
}
