// Stand-in for the framework's org.ifmc.qms.hibernate.dao.PagingModel (not served by any registry):
// the first row and the number of rows of one page of a query.
package org.ifmc.qms.hibernate.dao;

public class PagingModel {
	private int start;
	private int maxLength;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
}
