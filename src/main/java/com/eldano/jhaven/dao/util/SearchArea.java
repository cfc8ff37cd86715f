/*
 * A form container that holds one SearchForm, built by whichever constructor is used and added at
 * once, plus a provider SearchCriteria that callers set and read. dispose drops the form reference
 * before the container's own disposal, so getSearchForm returns null afterwards.
 */
package com.eldano.jhaven.dao.util;

import org.ifmc.qms.search.util.SearchCriteria;
import org.ifmc.qms.ui.forms.DefaultFormContainer;

public class SearchArea extends DefaultFormContainer 
{
    private SearchForm form;    
    private SearchCriteria providerSearchCriteria;

    public SearchArea ()
    {
        form = new SearchForm();
        addForm(form);
    }
    
    public SearchArea (boolean assessmentPage)
    {
        form = new SearchForm(assessmentPage);
        addForm(form);
    }
  
    public SearchArea (String allowShowHidden)
    {
        form = new SearchForm(allowShowHidden);
        addForm(form);
    }
    public SearchForm getSearchForm()
    {
        return form;
    }        

    public void dispose()
    {
        form = null;
        super.dispose();
    }

    public SearchCriteria getProviderSearchCriteria() {
        return providerSearchCriteria;
    }

    public void setProviderSearchCriteria(SearchCriteria sc) {
        this.providerSearchCriteria = sc;
    }
}
