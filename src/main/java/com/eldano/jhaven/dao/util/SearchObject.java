/*
 * Tests one candidate object against a search criterion held in a shared SearchUtil. Its methods
 * rewrite the util's value and search value in place into comparable forms (IDs, answer text,
 * calendars). testCondition or testReverseCondition then files the candidate in the util's equal
 * or not-equal list.
 */
package com.eldano.jhaven.dao.util;

import com.eldano.jhaven.dao.dt.Branch;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Provider;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SearchObject {
	
	/**
	 * The candidate under test; it is what goes into the equal and not-equal lists.
	 */
	private Object loopObj;
	private String valProviderID;
	private String searchProviderID;
	private String valBranchID;
	private String searchBranchID;
	private SearchUtil searchFormUtil;
	
	public SearchObject(SearchUtil sfu, Object loopObj){
		this.loopObj = loopObj;
		this.searchFormUtil = sfu;
	}

	public SearchUtil getSearchFormUtil() {
		return searchFormUtil;
	}

	public void setSearchFormUtil(SearchUtil searchFormUtil) {
		this.searchFormUtil = searchFormUtil;
	}

	public String getSearchProviderID() {
		return searchProviderID;
	}

	public String getValProviderID() {
		return valProviderID;
	}

	public String getSearchBranchID() {
		return searchBranchID;
	}

	public String getValBranchID() {
		return valBranchID;
	}

	public Object getLoopObj() {
		return loopObj;
	}

	public void setLoopObj(Object loopObj) {
		this.loopObj = loopObj;
	}
	
	/**
	 * A null or empty value files the candidate as not equal and returns false, after which
	 * testCondition never adds it as equal.
	 */
	boolean valueIsNotNull(){
		if(searchFormUtil.getValue() == null){
			searchFormUtil.getNeList().add(loopObj);
			return false;
		} else if(searchFormUtil.getValue().toString().length() == 0){
			searchFormUtil.getNeList().add(loopObj);
			return false;
		}
		return true;
	}
	
	/**
	 * The value must be a Provider. The search value is either a Provider or an Object[] whose
	 * element at index 3 gives the provider ID as text.
	 */
	public void processValAsProvider(){
		Provider valProv = (Provider) searchFormUtil.getValue();
		valProviderID = valProv.getId();
		
		if(searchFormUtil.getSearchValue() instanceof Provider){
			Provider searchProvider = (Provider) searchFormUtil.getSearchValue();
			searchProviderID = searchProvider.getId();
		} else {
			searchProviderID = ((Object[])searchFormUtil.getSearchValue())[3].toString();
		}
	}
	
	/**
	 * Follows the same pattern for branches, including the ID at index 3 of an Object[] search
	 * value.
	 */
	public void processValAsBranch(){
		Branch valBranch = (Branch) searchFormUtil.getValue();
		valBranchID = valBranch.getId();
		
		if(searchFormUtil.getSearchValue() instanceof Branch){
			Branch searchBranch = (Branch) searchFormUtil.getSearchValue();
			searchBranchID = searchBranch.getId();
		} else {
			searchBranchID = ((Object[])searchFormUtil.getSearchValue())[3].toString();
		}
	}
	
	/**
	 * When the check or combo answer is found in the value, the value is replaced by the search
	 * value's text so that the two then agree. For a check field, "Yes,No" becomes ["yes","no"],
	 * which contains the check answer "No". A combo value must equal the combo answer ignoring
	 * case.
	 */
	public void checkOrComboVal(){
		if (searchFormUtil.getValue() != null) {
			if (searchFormUtil.isCheck()) {
				ArrayList<String> valArr = new ArrayList<String>();
				String[] vals = searchFormUtil.getValue().toString()
						.toLowerCase().split(",");
				for (String s : vals) {
					valArr.add(s);
				}
				if (valArr.contains(searchFormUtil.getCheckAns().toLowerCase())) {
					searchFormUtil.setValue(searchFormUtil.getSearchValue().toString());
				}
			} else if (searchFormUtil.isComb()) {
				if (searchFormUtil.getValue().toString()
						.equalsIgnoreCase(searchFormUtil.getComboAns())) {
					searchFormUtil.setValue(searchFormUtil.getSearchValue().toString());
				} 
			}
		}
	}
	
	/**
	 * The search text may give a year, month plus year, or a full date. "2019" becomes
	 * "01-01-2019" with code M. "03-2019" or "032019" becomes "03-01-2019" with code D. Text that
	 * fails to parse, such as text made only of dashes, returns false, so the criterion is not
	 * checked.
	 */
	public boolean processValAsDate(){
		// The stored value must be a Date.
		Calendar valDate = Calendar.getInstance();
		valDate.setTime((Date)searchFormUtil.getValue());
		Calendar searchDate = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		String searchValueBSC = "";
		String searchValueD = searchFormUtil.getSearchValue().toString().replace("-", "");
		if(searchFormUtil.getSearchValue().toString().contains("-") && searchValueD.length() == 0){
			searchValueBSC = "-";
		} else {
			searchValueD = searchValueD.replace("-", "").replace(" ", "");
			if(searchValueD.length() == 4){
				searchValueBSC = "M";
				searchValueD = "01-01-" + searchValueD;
			} else if(searchValueD.length() == 6){
				searchValueBSC = "D";
				searchValueD = searchValueD.substring(0,2)+"-01-"+searchValueD.substring(2);
			} else {
				// Any other length keeps the original text, dashes and spaces included, for a
				// full-date parse such as "03-15-2019".
				searchValueBSC = "S";
				searchValueD = searchFormUtil.getSearchValue().toString();
			}
		}
		try{
			searchDate.setTime(sdf.parse(searchValueD.toString()));
		} catch(ParseException pe){
			// The second attempt reads the text that Date.toString() produces.
			sdf = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy");
			try {
				searchDate.setTime(sdf.parse(searchValueD.toString()));
			} catch (ParseException e) {
				pe.printStackTrace();
				return false;
			}
		}
		// The patient's own submit code limits the stored birth date: M keeps only the year (Jan
		// 1), and D keeps year and month (day 1); no code keeps the whole date. The search date
		// then takes its missing parts from the stored value. For example, stored 1950-07-15 with
		// code full and search "1950" gives 1950-07-15.
		if(searchFormUtil.getMethodName().equalsIgnoreCase("birthDate")){
			Object bscVal = null;
			try {
				// Reading the code by reflection through Patient's getBirthDateSubmitCode requires
				// the candidate to be a Patient; any failure is rethrown unchecked.
				Class<?> refClass = (new Patient()).getClass();
				Method worker = refClass.getMethod("getBirthDateSubmitCode");
				bscVal = worker.invoke(loopObj);
			} catch (Exception exc) {
				exc.printStackTrace();
				throw new RuntimeException(exc);
			}
			String BSC = (String)bscVal;
			if("M".equalsIgnoreCase(BSC)){
				valDate.set(valDate.get(Calendar.YEAR), Calendar.JANUARY, 1);
				searchFormUtil.setValue(valDate);
			} else if("D".equalsIgnoreCase(BSC)){
				valDate.set(valDate.get(Calendar.YEAR), valDate.get(Calendar.MONTH), 1);
				searchFormUtil.setValue(valDate);
			} else {
				searchFormUtil.setValue(valDate);
			}
			searchFormUtil.setSearchValue(searchDate);
			if(!(searchFormUtil.getValue() instanceof String)){
				// A year-only search (M) takes month and day from the stored value, while a
				// month-and-year search (D) takes only the day. For example, stored 1950-07-15
				// with code D becomes 1950-07-01. Search "071950" parses to 07-01-1950 and keeps
				// day 1, so both fall on 1950-07-01.
				if(searchValueBSC.equalsIgnoreCase("M")){
					((Calendar) searchFormUtil.getSearchValue()).set(((Calendar) searchFormUtil.getSearchValue()).get(Calendar.YEAR), ((Calendar) searchFormUtil.getValue()).get(Calendar.MONTH), ((Calendar) searchFormUtil.getValue()).get(Calendar.DAY_OF_MONTH));
				} else if(searchValueBSC.equalsIgnoreCase("D")){
					((Calendar) searchFormUtil.getSearchValue()).set(((Calendar) searchFormUtil.getSearchValue()).get(Calendar.YEAR), ((Calendar) searchFormUtil.getSearchValue()).get(Calendar.MONTH), ((Calendar) searchFormUtil.getValue()).get(Calendar.DAY_OF_MONTH));
				}
			}
		} else {
			searchFormUtil.setValue(valDate);
			searchFormUtil.setSearchValue(searchDate);
		}
		return true;
	}
	
	/**
	 * A true condition files the candidate as equal only if it is in neither list yet. A false one
	 * adds it to the not-equal list, and once it is there it is never added as equal here.
	 */
	public void testCondition (boolean condition){
		if (condition) {
			if (!searchFormUtil.getEqList().contains(loopObj)
					&& !searchFormUtil.getNeList().contains(loopObj)) {
				searchFormUtil.getEqList().add(loopObj);
			}
		} else {
			searchFormUtil.getNeList().add(loopObj);
		}
	}
	
	/**
	 * Mirrors testCondition: a true condition files the candidate as not equal. Otherwise a true
	 * elseCondition files it as equal unless it is already not equal, and with both false nothing
	 * is added.
	 */
	public void testReverseCondition (boolean condition, boolean elseCondition){
		if(condition){
			if (!searchFormUtil.getNeList().contains(loopObj)) {
				searchFormUtil.getNeList().add(loopObj);
			}
		} else if(elseCondition){
			if (!searchFormUtil.getNeList().contains(loopObj)) {
				searchFormUtil.getEqList().add(loopObj);
			}
		}
	}
}
