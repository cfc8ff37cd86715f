// Stand-in for the framework's org.ifmc.qms.paging.model.PagingModel (not served by any registry):
// the page a paged list shows: its first record, its size and the number of records in all.
package org.ifmc.qms.paging.model;

public class PagingModel {
	private int startPosition;
	private int recordsPerPage;
	private int totalRecords;

	public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public int getRecordsPerPage() {
		return recordsPerPage;
	}

	public void setRecordsPerPage(int recordsPerPage) {
		this.recordsPerPage = recordsPerPage;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}
}
