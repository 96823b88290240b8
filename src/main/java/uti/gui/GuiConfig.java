package uti.gui;

import java.awt.Color;

import javax.swing.JTextField;

/**
 * Includes values of constants that might be returned by special classes of 
 * "pop-up" windows.
 */
public class GuiConfig 
{
	/** 
	 * Id number of OK button for Login Window
	 */
	public static int AUTHENTIFICATION_OK = 1;
	/** 
	 * Id number of CANCEL button for Login Window
	 */
	public static int AUTHENTIFICATION_CANCEL = 2;
	/** 
	 * Id number of CONFIGURARE button for Login Window
	 */
	public static int AUTHENTIFICATION_CONFIG = 3;
	/** 
	 * Id number of "no_button_pressed" for Login Window
	 */
	public static int NO_BUTTON_PRESSED = 0;
	/** 
	 * Id number of "save" button for Configuration Window
	 */
	public static int CONFIG_OK = 1;
	/** 
	 * Id number of "cancel" button for Configuration Window
	 */
	public static int CONFIG_CANCEL = 2;
	/**
	 * Id number of cancel button from dialog windows
	 */
	public static int SELECTION_CANCEL = 3;
	/** 
	 * Id number of "ok" button for Viewer Window
	 */
	public static int IMAGE_VIEWER_OK = 1;
	
	/**
	 * Returned by DetailedReport.getResponse after Continua is pressed. These codes are not final,
	 * and the value 1 means OK for several windows, so compare a response only with its own
	 * window's constants.
	 */
	public static int REPORT_OK = 1;
	
	public static void activateTextField(JTextField tf)
	{
		tf.setEnabled(true);
		tf.setBackground(Color.WHITE);
	}
	/**
	 * The grey fill marks a disabled field, and activateTextField restores white.
	 */
	public static void deactivateTextField(JTextField tf)
	{
		tf.setBackground(new Color(179,181,181));
		tf.setEnabled(false);
	}
}
