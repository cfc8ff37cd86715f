// Stand-in for the framework's org.ifmc.qms.rcp.util.ProductUtil (not served by any registry): which
// product is installed. A client install works against a shared database server; a stand-alone
// install owns its database. The setting "product.client" (true or false) says which.
package org.ifmc.qms.rcp.util;

public class ProductUtil {

	public static Products getProducts() {
		return new Products();
	}

	public static class Products {
		public boolean isClient() {
			return Boolean.parseBoolean(org.ifmc.qms.util.PropertiesUtil.getProperty("product.client", "true"));
		}
	}
}
