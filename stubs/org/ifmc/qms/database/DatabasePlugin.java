// Stand-in for the framework's org.ifmc.qms.database.DatabasePlugin (not served by any registry). The
// real plug-in runs an embedded MySQL server for the application; this one points at a MariaDB/MySQL
// server named by the settings db.host, db.port, db.name, db.user, db.password, db.driver and
// db.dialect (see PropertiesUtil).
package org.ifmc.qms.database;

import org.apache.commons.lang.StringUtils;
import org.ifmc.qms.util.PropertiesUtil;

public class DatabasePlugin {
	private static final DatabasePlugin plugin = new DatabasePlugin();

	public static DatabasePlugin getDefault() {
		return plugin;
	}

	/** The database that the perspective with this id uses. */
	public IDatabase getEmbeddedDatabase(String id) {
		final String host = PropertiesUtil.getProperty("db.host", null);
		final String port = PropertiesUtil.getProperty("db.port", null);
		final String name = PropertiesUtil.getProperty("db.name", null);
		final IDatabaseConfiguration configuration = new IDatabaseConfiguration() {
			public String getDriverName() {
				return PropertiesUtil.getProperty("db.driver", null);
			}

			public String getUrl() {
				return "jdbc:mariadb://" + host + ":" + port + "/" + name;
			}

			public String getUsername() {
				return PropertiesUtil.getProperty("db.user", null);
			}

			public String getPassword() {
				return PropertiesUtil.getProperty("db.password", "");
			}

			public String getDialect() {
				return PropertiesUtil.getProperty("db.dialect", null);
			}
		};
		return new IDatabase() {
			public boolean checkConfiguration() {
				return !StringUtils.isBlank(host) && !StringUtils.isBlank(port) && !StringUtils.isBlank(name)
						&& !StringUtils.isBlank(configuration.getDriverName())
						&& !StringUtils.isBlank(configuration.getUsername())
						&& !StringUtils.isBlank(configuration.getDialect());
			}

			public IDatabaseConfiguration getConfiguration() {
				return configuration;
			}
		};
	}
}
