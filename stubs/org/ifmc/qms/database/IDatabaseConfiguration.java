// Stand-in for the framework's org.ifmc.qms.database.IDatabaseConfiguration (not served by any
// registry): how to reach a database.
package org.ifmc.qms.database;

public interface IDatabaseConfiguration {
	String getDriverName();

	String getUrl();

	String getUsername();

	String getPassword();

	String getDialect();
}
