// Stand-in for the framework's org.ifmc.qms.hibernate.dao.Alias (not served by any registry): an
// association path and the alias a query uses for it. Two aliases are equal when both parts are.
package org.ifmc.qms.hibernate.dao;

public class Alias {
	private final String associationPath;
	private final String alias;

	public Alias(String associationPath, String alias) {
		this.associationPath = associationPath;
		this.alias = alias;
	}

	public String getAssociationPath() {
		return associationPath;
	}

	public String getAlias() {
		return alias;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Alias && associationPath.equals(((Alias) obj).associationPath)
				&& alias.equals(((Alias) obj).alias);
	}

	@Override
	public int hashCode() {
		return associationPath.hashCode() * 31 + alias.hashCode();
	}
}
