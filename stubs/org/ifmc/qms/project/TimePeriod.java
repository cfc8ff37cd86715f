// Stand-in for the framework's org.ifmc.qms.project.TimePeriod (not served by any registry): the span
// of dates, first and last day included, in which one internal spec version is in force. The dates
// are EMF XML calendars, as the project's readers cast them.
package org.ifmc.qms.project;

import org.eclipse.emf.ecore.xml.type.internal.XMLCalendar;

public class TimePeriod {
	private final String version;
	private final XMLCalendar startDate;
	private final XMLCalendar endDate;

	/** The dates are xsd:date text, "yyyy-MM-dd". */
	public TimePeriod(String version, String startDate, String endDate) {
		this.version = version;
		this.startDate = new XMLCalendar(startDate, XMLCalendar.DATE);
		this.endDate = new XMLCalendar(endDate, XMLCalendar.DATE);
	}

	public Object getVersion() {
		return version;
	}

	public Object getStartDate() {
		return startDate;
	}

	public Object getEndDate() {
		return endDate;
	}
}
