/*
 * Treats closing the configuration dialog from its title bar as Cancel: it sets the owner's
 * response first, then disposes the dialog.
 */
package uti.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ConfigurationWindowListener extends WindowAdapter 
{
	final Configuration owner;
	ConfigurationWindowListener(Configuration configuration)
	{
		owner = configuration;
	}
	public void windowClosing(WindowEvent e)
	{
		owner.RESPONSE = GuiConfig.CONFIG_CANCEL;
		owner.dispose();
	}
}
