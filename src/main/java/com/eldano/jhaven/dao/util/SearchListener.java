/*
 * Callbacks for a performed search and for refreshing a list with new results.
 */
package com.eldano.jhaven.dao.util;

import java.util.Collection;

import org.ifmc.qms.search.ui.util.SearchEvent;

public interface SearchListener 
{
    public void searchPerformed(SearchEvent e);
    public void refreshList (Collection<?> results);
}
