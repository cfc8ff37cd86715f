// Stand-in for com.eldano.qutf.admin.model.provider.IProvider (a separate library of the maker, not
// served by any registry): an agency as the resident-match checker sees it.
package com.eldano.qutf.admin.model.provider;

public interface IProvider {
	String getId();
}
