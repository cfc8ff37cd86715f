/*
 * Checks the PatientMap, ProviderMap and BranchMap tables, which link form field codes, database
 * columns, accessor names, labels and coded answers. Setup stores an agency with a phone number
 * and address, and a patient with a state, SSN and ethnicity codes; it then logs in and loads each
 * map's search area. The tests read field values from live records and from a topic's
 * AssessmentHistory snapshot, translate names between the three naming schemes, and turn stored
 * codes into descriptions and back.
 */
package com.eldano.jhaven.dao.util;

import static org.junit.Assert.*;

import com.eldano.jhaven.dao.AssessmentHistoryDAO;
import com.eldano.jhaven.dao.BranchDAO;
import com.eldano.jhaven.dao.DbTest;
import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.ProviderDAO;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.AssessmentHistory;
import com.eldano.jhaven.dao.dt.Branch;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;

import java.text.SimpleDateFormat;
import java.util.List;

import org.ifmc.qms.ui.model.attribute.editor.ChoiceLight;
import org.junit.Before;
import org.junit.Test;

public class FieldMapTest extends DbTest {

	private Provider river;
	private Patient smith;

	@Before
	public void answerTables() throws Exception {
		river = provider("HHA01", "River");
		river.setFacilityContactPersonPhoneNumber("5155551234");
		river.setFacilityAddress1("1 Main");
		new ProviderDAO().save(river);
		// The birth date text 03-04-1950 comes back from getDBValue as 1950-03-04, so it is read
		// as month-day-year.
		smith = PatientSearchTest.resident("Smith", "Ann", "03-04-1950", "S", "2", river);
		smith.setState("IA");
		smith.setSocialSecurityNumber("123-45-6789");
		smith.setEthnicityCode("2,6|NA");
		new PatientDAO().save(smith);
		login("admin", "1", river);
		// The search areas are loaded after the login and before any test runs a lookup.
		PatientMap.loadSearchArea(null);
		ProviderMap.loadSearchArea(null);
		BranchMap.loadSearchArea(null);
	}

	@Test
	public void storedPatientAgencyAndBranchAreShownNowAndAsRecorded() throws Exception {
		Patient jones = PatientSearchTest.resident("Jones", "Bob", "07-02-1950", "M", "1", river);
		// The values come in map order: gender 2 reads Female, IA reads Iowa, and ethnicity 2,6|NA
		// shows only 2 - Asian.
		List<String> now = List.of("Ann", "", "Smith", "", "Iowa", "", "", "123-45-6789", "", "03-04-1950", "Female", "2 - Asian");
		assertEquals(now, PatientMap.getFieldValues(new PatientDAO().find(smith.getId()), "2.30"));
		// The fourth argument M equals the value of BirthdateSubmitCode.YEAR_ONLY, and the birth
		// date field shows only the year.
		assertEquals("  -  -1950", PatientMap.getFieldValues(jones, "2.30").get(9));
		// The phone 5155551234 is shown as (515)555-1234.
		List<String> agency = List.of("HHA01", "River", "1 Main", "", "", "Iowa", "", "", "", "", "", "(515)555-1234", "");
		assertEquals(agency, ProviderMap.getFieldValues(river, "2.30"));

		Topic t = topic(smith, "01", "2020-01-02", "00", "1");
		// The history rows written here are what the ...FromHistory calls read back after the live
		// records change.
		assertTrue(new AssessmentHistoryDAO().createAssessmentHistory(t));
		Branch east = new Branch();
		east.setBranchId("B1");
		east.setAddress2("Suite 5");
		east.setProvider(river);
		new BranchDAO().save(east);
		t = new TopicDAO().find(t.getId());
		// Branch history is added by hand as BRANCH rows keyed by column name.
		for (String[] row : new String[][] { { "BRANCH_ID", "B1" }, { "ADDRESS2", "Suite 5" }, { "PROVIDER_ID", river.getId() } }) {
			AssessmentHistory h = new AssessmentHistory();
			h.setType("BRANCH");
			h.setQuestionCode(row[0]);
			h.setName(row[1]);
			t.getAssessmentHistory().add(h);
		}
		new TopicDAO().save(t);
		// Changing the patient's and agency's names after the snapshot shows that the history
		// values are read, not the live ones.
		smith.setLastName("Brown");
		new PatientDAO().save(smith);
		river.setFacilityName("Lake");
		new ProviderDAO().save(river);

		t = new TopicDAO().find(t.getId());
		assertEquals(now, PatientMap.getFieldValuesFromHistory(t));
		assertEquals(agency, ProviderMap.getFieldValuesFromHistory(t));
		// With arguments 8 and true, the recorded Suite 5 comes back.
		assertEquals("Suite 5", BranchMap.getDescFromHistory(t, 8, true));
		Patient recorded = new Patient();
		Branch branch = new Branch();
		// Each history row is applied by its type to a fresh object, rebuilding the patient and
		// branch as recorded.
		for (AssessmentHistory h : t.getAssessmentHistory()) {
			if (h.getType().equals("PATIENT")) {
				PatientMap.setPatientValueWithAssessmentHist(recorded, h);
			} else if (h.getType().equals("BRANCH")) {
				BranchMap.setBranchValueWithAssessmentHist(branch, h);
			}
		}
		assertEquals("Smith", recorded.getLastName());
		// The birth date and raw ethnicity code survive the round trip, and the provider link is
		// restored by id.
		assertEquals(smith.getBirthDate(), recorded.getBirthDate());
		assertEquals("2,6|NA", recorded.getEthnicityCode());
		assertEquals(river.getId(), recorded.getProvider().getId());
		assertEquals("B1 Suite 5", branch.getBranchId() + " " + branch.getAddress2());
		assertEquals(river.getId(), branch.getProvider().getId());
	}

	@Test
	public void formColumnAndAccessorNamesTranslate() {
		// M0066, BIRTH_DT and BirthDate name the same field, and every direction of lookup below
		// connects them.
		assertEquals("BIRTH_DT", PatientMap.getColumnFromFormField("M0066"));
		assertEquals("BirthDate", PatientMap.getMethodNameFromFormName("M0066"));
		assertEquals("M0066", PatientMap.getFormFieldFromColumn("BIRTH_DT"));
		assertEquals("BirthDate", PatientMap.getMethodNameFromColumnName("BIRTH_DT"));
		// Method lookup ignores case, so birthDATE finds M0066, but form field lookup does not:
		// m0066 gives null.
		assertEquals("M0066", PatientMap.getFormFieldFromMethod("birthDATE"));
		// HIDE_PT maps to itself.
		assertEquals("HIDE_PT", PatientMap.getColumnFromFormField("HIDE_PT"));
		assertEquals("BirthDateSubmitCode", PatientMap.getMethodNameFromColumnName("BIRTH_SUBMIT_CODE"));
		assertNull(PatientMap.getColumnFromFormField("m0066"));
		assertNull(PatientMap.getMethodNameFromColumnName("NOPE"));
		assertNull(PatientMap.getFormFieldFromMethod("Nope"));
		// getModelDescription does accept the lower-case m0066.
		assertEquals("(M0066) Birth Date", PatientMap.getModelDescription("m0066"));
		assertEquals("(M0069) Gender", PatientMap.getLabelFromColumnName("GENDER_CD"));
		// An unknown column gives an empty label rather than null.
		assertEquals("", PatientMap.getLabelFromColumnName("NOPE"));

		assertEquals("PHONE", ProviderMap.getColumnFromFormField("ACY_PHONE"));
		assertEquals("FacilityName", ProviderMap.getMethodNameFromFormName("ACY_NAME"));
		assertEquals("ACY_ST", ProviderMap.getFormFieldFromColumn("STATE_CD"));
		assertEquals("FacilityStateCode", ProviderMap.getMethodNameFromColumnName("STATE_CD"));
		assertEquals("Agency Contact Person Phone Number", ProviderMap.getLabelFromColumnName("CONTACT_PHONE"));
		assertNull(ProviderMap.getMethodNameFromFormName("NOPE"));
		assertEquals("BranchId", BranchMap.getMethodNameFromFormName("M0016"));
		assertEquals("B_ADDR_2", BranchMap.getFormFieldFromColumn("ADDRESS2"));
	}

	@Test
	public void valuesAreDescribedAndCodedBack() throws Exception {
		// getDBValue gives the date as yyyy-MM-dd, while getDesc for M0066 below gives MM-dd-yyyy.
		assertEquals("1950-03-04", PatientMap.getDBValue("BIRTH_DT", smith));
		assertEquals("2,6|NA", PatientMap.getDisplayValue("ETHNICITY_CD", smith));
		assertEquals("2", PatientMap.getDisplayValue("GENDER_CD", smith));
		assertEquals("no middle initial", "", PatientMap.getDisplayValue("MIDDLE_INIT", smith));
		assertEquals("Female", PatientMap.getDesc("M0069", "2"));
		assertNull("an unknown code", PatientMap.getDesc("M0069", "9"));
		assertEquals("03-04-1950", PatientMap.getDesc("M0066", smith.getBirthDate()));
		assertEquals("", PatientMap.getDesc("M0040_L", null));
		// Choice 6 - White comes back selected and flagged not assessed, while choice 2 is not
		// flagged.
		ChoiceLight[] lights = (ChoiceLight[]) PatientMap.getDesc("M0140", "2,6|NA");
		assertEquals("6 - White", lights[1].getName());
		assertTrue(lights[1].isNotAssessed() && lights[1].isSelected() && !lights[0].isNotAssessed());
		// A blank value gives no choices.
		assertEquals(0, ((ChoiceLight[]) PatientMap.getDesc("M0140", " ")).length);
		assertEquals("2 - Asian, 6 - White|NA", PatientMap.getAnswerDesc("M0140", "2,6|NA"));
		assertEquals("Male", PatientMap.getAnswerDesc("M0069", "1"));
		// A non-string answer gives an empty description.
		assertEquals("", PatientMap.getAnswerDesc("M0140", 5.0));
		// getValue trims the label and returns its code; text that matches no label comes back
		// unchanged.
		assertEquals("2", PatientMap.getValue("M0069", " Female "));
		assertEquals("Other", PatientMap.getValue("M0069", "Other"));
		// Turning the lights back gives the same 2,6|NA, closing the round trip.
		assertEquals("2,6|NA", PatientMap.checkBoxValue("M0140", (Object) lights));
		assertEquals("2 - Asian, 6 - White|NA", PatientMap.checkBoxDescriptions("M0140", lights));
		// For M0064_UK, 1|NA goes to lights and back as plain 1.
		assertEquals("1", PatientMap.checkBoxValue("M0064_UK", PatientMap.getDesc("M0064_UK", "1|NA")));
		// A plain string passes through unchanged.
		assertEquals("Smith", PatientMap.checkBoxValue("M0040_L", "Smith"));

		assertEquals("River", ProviderMap.getDBValue("NAME", river));
		assertEquals("IA", ProviderMap.getDisplayValue("STATE_CD", river));
		assertEquals("no address line 2", "", ProviderMap.getDisplayValue("ADDRESS2", river));
		assertEquals("Iowa", ProviderMap.getDesc("ACY_ST", "IA"));
		assertEquals("Iowa", ProviderMap.getDesc("ACY_ST", "IA", true));
		assertEquals("IA", ProviderMap.getValue("ACY_ST", "Iowa"));
		// A seven-digit number does not fill the area-code phone form, so the result is empty.
		assertEquals("", ProviderMap.formatPhone("555-1234"));
		assertEquals("Iowa", BranchMap.getDesc("M0014", "IA"));
		// The trailing space after Iowa is ignored.
		assertEquals("IA", BranchMap.getValue("M0014", "Iowa "));
	}
}
