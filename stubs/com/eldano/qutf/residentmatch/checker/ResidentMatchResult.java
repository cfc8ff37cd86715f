// Stand-in for com.eldano.qutf.residentmatch.checker.ResidentMatchResult (a separate library of the
// maker, not served by any registry): whether a new resident is a patient the agency already has,
// which patient, by which rule, and the message an import reports for it.
package com.eldano.qutf.residentmatch.checker;

import com.eldano.qutf.admin.model.patient.IPatient;

public class ResidentMatchResult {
	private final IPatient existingIPatient;
	private final int residentMatchNumber;
	private final String residentMatchImportMessage;

	/** existingIPatient null means no match; its rule number is then 0. */
	public ResidentMatchResult(IPatient existingIPatient, int residentMatchNumber, String residentMatchImportMessage) {
		this.existingIPatient = existingIPatient;
		this.residentMatchNumber = residentMatchNumber;
		this.residentMatchImportMessage = residentMatchImportMessage;
	}

	public boolean isMatched() {
		return existingIPatient != null;
	}

	public IPatient getExistingIPatient() {
		return existingIPatient;
	}

	public int getResidentMatchNumber() {
		return residentMatchNumber;
	}

	public String getResidentMatchImportMessage() {
		return residentMatchImportMessage;
	}
}
