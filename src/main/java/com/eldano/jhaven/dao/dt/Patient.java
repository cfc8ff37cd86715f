/*
 * Patient record implementing IPatient, holding identifier, demographic, coverage-number and audit
 * fields with plain accessors, plus several setters that take strings and convert them. Display
 * names are built from the last, first and middle-initial fields in three different layouts. Two
 * comparators sort patients by those same fields using a locale collator. getSingleProperty
 * bypasses the in-memory fields and reads one mapped column for this patient's id straight from
 * the database, in its own short-lived session and transaction. setProvider(String) likewise
 * reaches into the data layer, resolving a provider id through ProviderDAO.
 */
package com.eldano.jhaven.dao.dt;

import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.ProviderDAO;
import com.eldano.qutf.admin.model.patient.IPatient;
import com.eldano.qutf.admin.model.provider.IProvider;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.SearchException;

public class Patient implements IPatient {

	private static final long serialVersionUID = 1L;

	/**
	 * Database key: getSingleProperty filters on it, and equals leaves it out.
	 */
	private String id;

	/**
	 * setPatID keeps this at 20 characters or fewer.
	 */
	private String patID;

	private Date birthDate;

	private String firstName;

	private String middleInitial;

	private String lastName;

	private String genderCode;

	private String state;

	private String zip;

	private String medicaidNumber;

	private String medicaidNumberNA;

	private String medicareNumber;

	private String medicareNumberNA;

	private String npi;

	private String npi_na;

	private String statePatId;

	private String m0150;

	private String m0150other;

	private String ethnicityCode;

	private String socialSecurityNumber;

	private String ssn_na;

	private String suffix;

	private String birthDateSubmitCode;

	/**
	 * Stored as an int; the String setter parses it with Integer.parseInt.
	 */
	private int hideResident;

	/**
	 * The four audit fields below are plain holders and take no part in equals.
	 */
	private Date createDate;

	private String createUser;

	private Date updateDate;

	private String updateUser;

	// Compares values in this object with the incoming value
	public boolean equals(Object obj) {
		// Null, identity and exact-class checks come first, so an instance of a subclass is never
		// equal to a Patient.
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (obj.getClass() != getClass()) {
			return false;
		}

		if (obj instanceof Patient) {
			Patient p = (Patient) obj;
			EqualsBuilder eb = new EqualsBuilder();
			eb = eb.appendSuper(super.equals(obj));

			// Appends every data field except id, m0150, m0150other, provider and the audit
			// fields; hideResident is compared as an int.
			eb = eb.append(this.patID, p.getPatID()).append(this.birthDate, p.getBirthDate())
					.append(this.firstName, p.getFirstName()).append(this.middleInitial, p.getMiddleInitial())
					.append(this.lastName, p.getLastName()).append(this.genderCode, p.getGenderCode())
					.append(this.state, p.getState()).append(this.zip, p.getZip())
					.append(this.medicaidNumber, p.getMedicaidNumber())
					.append(this.medicaidNumberNA, p.getMedicaidNumberNA())
					.append(this.medicareNumber, p.getMedicareNumber())
					.append(this.medicareNumberNA, p.getMedicareNumberNA()).append(this.npi, p.getNpi())
					.append(this.npi_na, p.getNpi_na()).append(this.statePatId, p.getStatePatId())
					.append(this.ethnicityCode, p.getEthnicityCode())
					.append(this.socialSecurityNumber, p.getSocialSecurityNumber()).append(this.ssn_na, p.getSsn_na())
					.append(this.suffix, p.getSuffix()).append(this.birthDateSubmitCode, p.getBirthDateSubmitCode())
					.append(this.hideResident, p.getHideResident());

			return eb.isEquals();
		}

		return false;

	}

	// Returns a single value for the requested property
	public Object getSingleProperty(String property) {

		Object prop = null;

		Session session = null;
		// Each call opens its own session from the Activator's factory instead of joining a
		// caller's session; a Hibernate failure here is rethrown as is, while the library's own
		// HibernateException is wrapped in a RuntimeException.
		try {
			session = Activator.getDefault().getSessionFactory().openSession();
		} catch (HibernateException e) {
			e.printStackTrace();
			throw e;
		} catch (org.ifmc.qms.hibernate.HibernateException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		Criteria criteria = session.createCriteria(Patient.class);
		Transaction t = session.beginTransaction();
		try {
			// Filters on this object's id and projects only the requested mapped property, limited
			// to one row. For example, getSingleProperty("lastName") returns the stored last name
			// for this id, which can differ from the unsaved in-memory field, and it returns null
			// when no row has this id.
			criteria.add(Restrictions.eq("id", id));
			criteria.setProjection(Projections.distinct(Projections.property(property)));
			criteria.setMaxResults(1);

			prop = criteria.uniqueResult();

			t.commit();
		} finally {
			// A query that throws leaves the transaction active: it is rolled back here.
			PatientDAO.rollbackUncommitted(t);
			// Closing here ends the session on both normal and exceptional exit.
			session.close();
		}

		return prop;

	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public java.util.Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(java.util.Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public int getHideResident() {
		return hideResident;
	}

	public void setHideResident(int hideResident) {
		this.hideResident = hideResident;
	}

	/**
	 * Throws NumberFormatException for null or non-numeric text; "1" sets 1.
	 */
	public void setHideResident(String hideResident) {
		this.hideResident = Integer.parseInt(hideResident);
	}

	public String getBirthDateSubmitCode() {
		return birthDateSubmitCode;
	}

	public void setBirthDateSubmitCode(String birthDateSubmitCode) {
		this.birthDateSubmitCode = birthDateSubmitCode;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMedicaidNumber() {
		return medicaidNumber;
	}

	public void setMedicaidNumber(String medicaidNumber) {
		this.medicaidNumber = medicaidNumber;
	}

	public String getMedicareNumber() {
		return medicareNumber;
	}

	public void setMedicareNumber(String medicareNumber) {
		this.medicareNumber = medicareNumber;
	}

	public String getMedicaidNumberNA() {
		return medicaidNumberNA;
	}

	public void setMedicaidNumberNA(String medicaidNumberNA) {
		this.medicaidNumberNA = medicaidNumberNA;
	}

	public String getMedicareNumberNA() {
		return medicareNumberNA;
	}

	public void setMedicareNumberNA(String medicareNumberNA) {
		this.medicareNumberNA = medicareNumberNA;
	}

	public String getSocialSecurityNumber() {
		return socialSecurityNumber;
	}

	public void setSocialSecurityNumber(String socialSecurityNumber) {
		this.socialSecurityNumber = socialSecurityNumber;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEthnicityCode() {
		return ethnicityCode;
	}

	public void setEthnicityCode(String ethnicityCode) {
		this.ethnicityCode = ethnicityCode;
	}

	public String getGenderCode() {
		return genderCode;
	}

	public void setGenderCode(String genderCode) {
		this.genderCode = genderCode;
	}

	public String getMiddleInitial() {
		return middleInitial;
	}

	public void setMiddleInitial(String middleName) {
		this.middleInitial = middleName;
	}

	// Relationships ----------------------------------------------------------
	private IProvider provider;

	public IProvider getProvider() {
		return provider;
	}

	public void setProvider(IProvider provider) {
		this.provider = provider;
	}

	/**
	 * Resolves the id through a new ProviderDAO; on SearchException the stack trace is printed and
	 * the current provider is kept.
	 */
	public void setProvider(String providerID) {
		try {
			this.provider = new ProviderDAO().find(providerID);
		} catch (SearchException e) {
			e.printStackTrace();
		}
	}

	public String getStatePatId() {
		return statePatId;
	}

	public void setStatePatId(String statePatId) {
		this.statePatId = statePatId;
	}

	public String getPatID() {
		return patID;
	}

	public void setPatID(String patID) {
		// Values longer than 20 characters are reported on standard output and dropped, keeping
		// the previous patID, so a 21-character id leaves the field unchanged; null is accepted.
		if (patID != null && patID.length() > 20) {
			System.out.println("Length too long for patient ID: " + patID);
		} else {
			this.patID = patID;
		}

	}

	public String getM0150() {
		return m0150;
	}

	public void setM0150(String M0150) {
		this.m0150 = M0150;
	}

	public String getM0150other() {
		return m0150other;
	}

	public void setM0150other(String M0150other) {
		this.m0150other = M0150other;
	}

	public String getNpi() {
		return npi;
	}

	public void setNpi(String npi) {
		this.npi = npi;
	}

	public String getNpi_na() {
		return npi_na;
	}

	public void setNpi_na(String npi_na) {
		this.npi_na = npi_na;
	}

	public String getSsn_na() {
		return ssn_na;
	}

	public void setSsn_na(String ssn_na) {
		this.ssn_na = ssn_na;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Builds "Last, First M". The first name is added only when it is not blank, and the middle
	 * initial only when a first name was added. So last X, first Y, middle Z gives "X, Y Z", while
	 * a blank first name gives just "X".
	 */
	public String getFullName() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getLastName());
		if (StringUtils.trimToNull(this.getFirstName()) != null
				&& StringUtils.trimToEmpty(this.getFirstName()).length() != 0) {
			sb.append(", ");
			sb.append(this.getFirstName());

			if (StringUtils.trimToNull(this.getMiddleInitial()) != null
					&& StringUtils.trimToEmpty(this.getMiddleInitial()).length() != 0) {
				sb.append(" ");
				sb.append(this.getMiddleInitial());
			}
		}
		return sb.toString();
	}

	/**
	 * Builds "First M Last". Unlike getFullName, it only checks for null or empty, so a
	 * whitespace-only first name is still added with its trailing space, and the middle initial is
	 * added even when the first name is missing.
	 */
	public String getLongName() {
		StringBuffer sb = new StringBuffer();
		if (this.getFirstName() != null && this.getFirstName().length() > 0)
			sb.append(this.getFirstName() + " ");

		if (this.getMiddleInitial() != null && this.getMiddleInitial().length() > 0)
			sb.append(this.getMiddleInitial() + " ");

		sb.append(this.getLastName());
		return sb.toString();
	}

	/**
	 * Builds "First Last" with the middle initial left out, skipping a blank first name as
	 * getFullName does.
	 */
	public String getAssessmentTitleName() {
		StringBuilder sb = new StringBuilder();
		if (StringUtils.trimToNull(this.getFirstName()) != null
				&& StringUtils.trimToEmpty(this.getFirstName()).length() != 0) {
			sb.append(this.getFirstName());
			sb.append(" ");
		}

		sb.append(this.getLastName());
		return sb.toString();
	}

	/**
	 * Orders by last name, then first name, then middle initial. Each is upper-cased, with null
	 * read as an empty string, and compared with a Collator for the default locale; the patients
	 * themselves must not be null.
	 */
	static class PatientComparator implements Comparator<Patient> {
		public int compare(Patient patient1, Patient patient2) {
			Collator collator = Collator.getInstance();

			String patientLName1 = (null != patient1.getLastName()) ? patient1.getLastName().toUpperCase() : "";
			String patientLName2 = (null != patient2.getLastName()) ? patient2.getLastName().toUpperCase() : "";
			int result = collator.compare(patientLName1, patientLName2);

			if (result == 0) {
				String patientFName1 = (null != patient1.getFirstName()) ? patient1.getFirstName().toUpperCase() : "";
				String patientFName2 = (null != patient2.getFirstName()) ? patient2.getFirstName().toUpperCase() : "";
				result = collator.compare(patientFName1, patientFName2);

				if (result == 0) {
					String patientMName1 = (null != patient1.getMiddleInitial())
							? patient1.getMiddleInitial().toUpperCase() : "";
					String patientMName2 = (null != patient2.getMiddleInitial())
							? patient2.getMiddleInitial().toUpperCase() : "";
					result = collator.compare(patientMName1, patientMName2);
				}
			}
			return result;
		}
	}

	/**
	 * Shared instance handed out by getPatientComparator; it holds no fields, so one instance
	 * serves every caller.
	 */
	static PatientComparator patientComparator = new PatientComparator();

	/**
	 * Same ordering as PatientComparator, exposed as a public field instead of through
	 * getPatientComparator.
	 */
	public static Comparator<Patient> PatientNameComparator = new Comparator<Patient>() {
		public int compare(Patient patient1, Patient patient2) {
			Collator collator = Collator.getInstance();

			String patientLName1 = (null != patient1.getLastName()) ? patient1.getLastName().toUpperCase() : "";
			String patientLName2 = (null != patient2.getLastName()) ? patient2.getLastName().toUpperCase() : "";
			int result = collator.compare(patientLName1, patientLName2);
			if (result == 0) {
				String patientFName1 = (null != patient1.getFirstName()) ? patient1.getFirstName().toUpperCase() : "";
				String patientFName2 = (null != patient2.getFirstName()) ? patient2.getFirstName().toUpperCase() : "";
				result = collator.compare(patientFName1, patientFName2);

				if (result == 0) {
					String patientMName1 = (null != patient1.getMiddleInitial())
							? patient1.getMiddleInitial().toUpperCase() : "";
					String patientMName2 = (null != patient2.getMiddleInitial())
							? patient2.getMiddleInitial().toUpperCase() : "";
					result = collator.compare(patientMName1, patientMName2);
				}
			}
			return result;
		}
	};

	public static Comparator<Patient> getPatientComparator() {
		return patientComparator;
	}

	/**
	 * Parses yyyy-MM-dd with a new SimpleDateFormat, which is lenient by default, so a month of 13
	 * rolls into January of the next year and text after the date is ignored. Unparsable input
	 * returns early and keeps the existing birth date.
	 */
	public void setBirthDate(String birthDate) {
		Date bd = null;
		try {
			bd = new SimpleDateFormat("yyyy-MM-dd").parse(birthDate);
		} catch (ParseException e) {
			return;
		}
		this.setBirthDate(bd);
	}
}
