// Stand-in for the framework's org.ifmc.qms.search.ui.SearchUIPlugin (not served by any registry): the
// search UI plug-in, made on first use. Its dialog settings, where the search form keeps its history,
// are held in memory, so they work without a running Eclipse platform (the inherited
// AbstractUIPlugin.getDialogSettings needs the plug-in's OSGi bundle and the workbench).
package org.ifmc.qms.search.ui;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SearchUIPlugin extends AbstractUIPlugin {
	private static SearchUIPlugin plugin;

	private final IDialogSettings dialogSettings = new DialogSettings("Workbench");

	public static synchronized SearchUIPlugin getDefault() {
		if (plugin == null) {
			plugin = new SearchUIPlugin();
		}
		return plugin;
	}

	@Override
	public IDialogSettings getDialogSettings() {
		return dialogSettings;
	}
}
