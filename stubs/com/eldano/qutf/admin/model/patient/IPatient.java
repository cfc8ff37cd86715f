// Stand-in for com.eldano.qutf.admin.model.patient.IPatient (a separate library of the maker, not
// served by any registry): a patient as the resident-match checker sees it.
package com.eldano.qutf.admin.model.patient;

import java.io.Serializable;

public interface IPatient extends Serializable {
	String getId();
}
