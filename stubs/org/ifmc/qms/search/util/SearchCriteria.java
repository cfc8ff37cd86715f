// Stand-in for the framework's org.ifmc.qms.search.util.SearchCriteria (not served by any registry):
// one searchable field (its property and question names, description, conditions and value list)
// and, once the user has filled a row, the chosen condition and value.
package org.ifmc.qms.search.util;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;

public class SearchCriteria implements Cloneable {
	private String fieldName;
	private String fieldDesc;
	private Operator[] ops;
	private IStructuredContentProvider contentProvider;
	private ILabelProvider labelProvider;
	private int displayType;
	private String formName;
	private Operator op;
	private Object value;

	public SearchCriteria() {
	}

	public SearchCriteria(String fieldName, String fieldDesc, Operator[] ops, IStructuredContentProvider contentProvider,
			ILabelProvider labelProvider, int displayType, String formName) {
		this.fieldName = fieldName;
		this.fieldDesc = fieldDesc;
		this.ops = ops;
		this.contentProvider = contentProvider;
		this.labelProvider = labelProvider;
		this.displayType = displayType;
		this.formName = formName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldDesc() {
		return fieldDesc;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public Operator[] getOps() {
		return ops;
	}

	public Operator getOp() {
		return op;
	}

	public void setOp(Operator op) {
		this.op = op;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/** The values the field offers, as its content provider gives them; none without one. */
	public Object[] getValues() {
		return contentProvider == null ? new Object[0] : contentProvider.getElements(this);
	}

	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	public IStructuredContentProvider getContentProvider() {
		return contentProvider;
	}

	public void setListContentProvider(IStructuredContentProvider contentProvider) {
		this.contentProvider = contentProvider;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
