// Stand-in for the framework's org.ifmc.qms.search.ui.util.SearchEvent (not served by any registry):
// what a search form tells its listeners: the filled criteria and the two checkbox choices.
package org.ifmc.qms.search.ui.util;

import org.ifmc.qms.search.util.SearchCriteria;

public class SearchEvent {
	private final SearchCriteria[] criteria;
	private final boolean showHidden;
	private final boolean showAllLocks;

	public SearchEvent(SearchCriteria[] criteria, boolean showHidden, boolean showAllLocks) {
		this.criteria = criteria;
		this.showHidden = showHidden;
		this.showAllLocks = showAllLocks;
	}

	public SearchCriteria[] getSearchCriteria() {
		return criteria;
	}

	public boolean isShowHidden() {
		return showHidden;
	}

	public boolean isShowAllLocks() {
		return showAllLocks;
	}
}
