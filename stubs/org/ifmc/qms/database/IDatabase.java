// Stand-in for the framework's org.ifmc.qms.database.IDatabase (not served by any registry): a
// database the application uses, with its configuration.
package org.ifmc.qms.database;

public interface IDatabase {
	/** Whether the configuration is complete enough to connect. */
	boolean checkConfiguration();

	IDatabaseConfiguration getConfiguration();
}
