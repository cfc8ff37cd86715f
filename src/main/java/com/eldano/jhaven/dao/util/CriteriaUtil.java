/*
 * Builds the one-element SearchCriteria arrays used in searches, filling field name, form name,
 * value, operator and display type. The short overloads default to display type 4, the form field
 * PatientMap maps from the method name, and Operator.EQ where no operator is given.
 */
package com.eldano.jhaven.dao.util;

import com.eldano.jhaven.dao.dt.Provider;

import org.ifmc.qms.search.util.Operator;
import org.ifmc.qms.search.util.SearchCriteria;

public class CriteriaUtil {

	public static SearchCriteria[] newCriteria(String methodName, Object value,
			int displayType, String formName, Operator op) {
		// A Provider is replaced by a four-slot array holding its id last and empty strings before
		// it, so the criterion carries the provider id, not the Provider object.
		if (value instanceof Provider) {
			value = new Object[] {"", "", "", ((Provider) value).getId()};
		}
		SearchCriteria criterion = new SearchCriteria();
		criterion.setFieldName(methodName);
		criterion.setFormName(formName);
		criterion.setValue(value);
		criterion.setOp(op);
		criterion.setDisplayType(displayType);
		SearchCriteria[] criteria = new SearchCriteria[] { criterion };
		return criteria;
	}
	
	public static SearchCriteria[] newCriteria(String methodName, Object value) {
		return newCriteria(methodName, value, 4,
				PatientMap.getFormFieldFromMethod(methodName), Operator.EQ);
	}
	
	public static SearchCriteria[] newCriteria(String methodName, Object value,
			Operator op) {
		return newCriteria(methodName, value, 4,
				PatientMap.getFormFieldFromMethod(methodName), op);
	}
	
	public static SearchCriteria[] newCriteria(String methodName, Object value,
			int displayType) {
		return newCriteria(methodName, value, displayType,
				PatientMap.getFormFieldFromMethod(methodName), Operator.EQ);
	}

}
