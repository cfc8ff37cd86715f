package com.eldano.jhaven.dao.dt;

import java.util.Date;

/**
 * One export run: when it ran and the file it wrote.
 */
public class ExportRecord {
	private String id;
	private Date exportDate;
	private String fileName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getExportDate() {
		return exportDate;
	}

	public void setExportDate(Date exportDate) {
		this.exportDate = exportDate;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
