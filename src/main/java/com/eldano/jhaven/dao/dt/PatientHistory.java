package com.eldano.jhaven.dao.dt;

import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.PatientDAO;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * Patient demographic and identifier fields with audit columns (create and update date and user).
 * Every String field may be null; none is checked when set.
 */
public class PatientHistory {
	
		private String		    id;				        // primary key
		private String 			patID;
		private Date            birthDate;
		private String 			firstName;
		private String 			middleInit;
		private String			lastName;
		private String			genderCode;
		private String 			state;
		private String 			zip;
		private String			medicaidNumber;
		private String     		medicaidNumberNA;
		private String			medicareNumber;
		private String			medicareNumberNA;
		private String			npi;
		private String			npi_na;
		private String	        statePatId;
	    private String          m0150;
		private String          m0150other;
		private String 			ethnicityCode;
		private String			socialSecurityNumber;
		private String			ssn_na;
		private String          suffix;					//	JR., II., SR., etc.
		private String 			birthSubmitCode;
		private int				hideResident;
		private Date   			createDate;
		private String			createUser;
		private Date            updateDate;
		private String          updateUser;

		/**
		 * Null and the same instance are settled before any field is compared. An object of a
		 * different runtime class is never equal.
		 */
		@Override
		public boolean equals(final Object obj){
			if(obj == null){ 
				return false; 
			}
			if(obj == this){ 
				return true; 
			}
			if(obj.getClass() != getClass()) return false;
			if(obj instanceof PatientHistory){
				PatientHistory p = (PatientHistory) obj;
				return new EqualsBuilder()
					.append(patID,p.getPatID())
					.append(birthDate,p.getBirthDate())
					.append(firstName,p.getFirstName())
					.append(middleInit,p.getMiddleInit())
					.append(lastName, p.getLastName())
					.append(genderCode, p.getGenderCode())
					.append(state, p.getState())
					.append(zip, p.getZip())
					.append(medicaidNumber, p.getMedicaidNumber())
					.append(medicaidNumberNA, p.getMedicaidNumberNA())
					.append(medicareNumber, p.getMedicareNumber())
					.append(medicareNumberNA, p.getMedicareNumberNA())
					.append(npi, p.getNpi())
					.append(npi_na, p.getNpi_na())
					.append(statePatId, p.getStatePatId())
					.append(ethnicityCode, p.getEthnicityCode())
					.append(socialSecurityNumber, p.getSocialSecurityNumber())
					.append(ssn_na, p.getSsn_na())
					.append(suffix, p.getSuffix())
					.append(birthSubmitCode, p.getBirthSubmitCode())
					.append(hideResident, p.getHideResident())
					.isEquals();
			}
			return false;
		}

		/**
		 * Built from the fields that equals compares, so equal objects give equal hash codes.
		 */
		@Override
		public int hashCode(){
			return new HashCodeBuilder().append(patID).append(birthDate).append(firstName).append(middleInit)
				.append(lastName).append(genderCode).append(state).append(zip).append(medicaidNumber)
				.append(medicaidNumberNA).append(medicareNumber).append(medicareNumberNA).append(npi).append(npi_na)
				.append(statePatId).append(ethnicityCode).append(socialSecurityNumber).append(ssn_na).append(suffix)
				.append(birthSubmitCode).append(hideResident).toHashCode();
		}

	    /**
	     * Reads one mapped property of the Patient row whose id equals this object's id. It uses
	     * its own session and transaction, and closes the session before returning. If no row
	     * matches, the result is null.
	     */
	    public Object getSingleProperty(final String property)
	    {
	        Session session = null;
	        try
	        {
	            session = Activator.getDefault().getSessionFactory().openSession();
	        } catch (HibernateException e)
	        {
	            e.printStackTrace();
	            throw e;
	        } catch (org.ifmc.qms.hibernate.HibernateException e)
	        {
	            e.printStackTrace();
	            throw new RuntimeException(e);
	        }
	
	        Criteria criteria = session.createCriteria(Patient.class);
	        Transaction t = session.beginTransaction();
	        try
	        {
	            // Relies on id being set; with a null id the restriction matches no row.
	            criteria.add(Restrictions.eq("id", this.id));
	            criteria.setProjection(Projections.distinct(Projections.property(property)));
	            // Keeps uniqueResult from throwing when the projection would yield more than one
	            // value.
	            criteria.setMaxResults(1);
	            final Object prop = criteria.uniqueResult();
	            t.commit();
	            return prop;
	        } finally
	        {
	            // A query that throws leaves the transaction active: it is rolled back here.
	            PatientDAO.rollbackUncommitted(t);
	            session.close();
	        }
	    }
	    
		/**
		 * @return the createDate
		 */
		public Date getCreateDate() {
			return createDate;
		}

		/**
		 * @param createDate the createDate to set
		 */
		public void setCreateDate(final Date createDate) {
			this.createDate = createDate;
		}

		/**
		 * @return the createUser
		 */
		public String getCreateUser() {
			return createUser;
		}

		/**
		 * @param createUser the createUser to set
		 */
		public void setCreateUser(final String createUser) {
			this.createUser = createUser;
		}

		/**
		 * @return the updateDate
		 */
		public Date getUpdateDate() {
			return updateDate;
		}

		/**
		 * @param updateDate the updateDate to set
		 */
		public void setUpdateDate(final Date updateDate) {
			this.updateDate = updateDate;
		}

		/**
		 * @return the updateUser
		 */
		public String getUpdateUser() {
			return updateUser;
		}

		/**
		 * @param updateUser the updateUser to set
		 */
		public void setUpdateUser(final String updateUser) {
			this.updateUser = updateUser;
		}


		/**
		 * @return the hideResident
		 */
		public int getHideResident() {
			return hideResident;
		}

		/**
		 * @param hideResident the hideResident to set
		 */
		public void setHideResident(final int hideResident) {
			this.hideResident = hideResident;
		}


		/**
		 * @return the birthSubmitCode
		 */
		public String getBirthSubmitCode() {
			return birthSubmitCode;
		}

		/**
		 * @param birthSubmitCode the birthSubmitCode to set
		 */
		public void setBirthSubmitCode(final String birthSubmitCode) {
			this.birthSubmitCode = birthSubmitCode;
		}

		/**
		 * @return the birthDate
		 */
		public Date getBirthDate() {
			return birthDate;
		}

		/**
		 * @param birthDate the birthDate to set
		 */
		public void setBirthDate(final Date birthDate) {
			this.birthDate = birthDate;
		}
		

		
		/**
		 * @return the id
		 */
		public String getId() {
			return id;
		}

		/**
		 * @param id the id to set
		 */
		public void setId(final String id) {
			this.id = id;
		}

	/**
	 * @return the medicaidNumber
	 */
	public String getMedicaidNumber() {
		return medicaidNumber;
	}

	/**
	 * @param medicaidNumber the medicaidNumber to set
	 */
	public void setMedicaidNumber(final String medicaidNumber) {
		this.medicaidNumber = medicaidNumber;
	}

	/**
	 * @return the medicareNumber
	 */
	public String getMedicareNumber() {
		return medicareNumber;
	}

	/**
	 * @param medicareNumber the medicareNumber to set
	 */
	public void setMedicareNumber(final String medicareNumber) {
		this.medicareNumber = medicareNumber;
	}


	/**
	 * @return the medicaidNumberNA
	 */
	public String getMedicaidNumberNA() {
		return medicaidNumberNA;
	}

	/**
	 * @param medicaidNumberNA the medicaidNumberNA to set
	 */
	public void setMedicaidNumberNA(final String medicaidNumberNA) {
		this.medicaidNumberNA = medicaidNumberNA;
	}

	/**
	 * @return the medicareNumberNA
	 */
	public String getMedicareNumberNA() {
		return medicareNumberNA;
	}

	/**
	 * @param medicareNumberNA the medicareNumberNA to set
	 */
	public void setMedicareNumberNA(final String medicareNumberNA) {
		this.medicareNumberNA = medicareNumberNA;
	}


	/**
	 * @return the socialSecurityNumber
	 */
	public String getSocialSecurityNumber() {
		return socialSecurityNumber;
	}

	/**
	 * @param socialSecurityNumber the socialSecurityNumber to set
	 */
	public void setSocialSecurityNumber(final String socialSecurityNumber) {
		this.socialSecurityNumber = socialSecurityNumber;
	}

	/**
	 * @return the suffix
	 */
	public String getSuffix() {
		return suffix;
	}

	/**
	 * @param suffix the suffix to set
	 */
	public void setSuffix(final String suffix) {
		this.suffix = suffix;
	}


	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * @param firstName the firstName to set
	 */
	public void setFirstName(final String firstName) {
		this.firstName = firstName;
	}

	/**
	 * @return the lastName
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * @param lastName the lastName to set
	 */
	public void setLastName(final String lastName) {
		this.lastName = lastName;
	}

	/**
	 * @return the ethnicityCode
	 */
	public String getEthnicityCode() {
		return ethnicityCode;
	}

	/**
	 * @param ethnicityCode the ethnicityCode to set
	 */
	public void setEthnicityCode(final String ethnicityCode) {
		this.ethnicityCode = ethnicityCode;
	}

	/**
	 * @return the genderCode
	 */
	public String getGenderCode() {
		return genderCode;
	}

	/**
	 * @param genderCode the genderCode to set
	 */
	public void setGenderCode(final String genderCode) {
		this.genderCode = genderCode;
	}

	/**
	 * @return the middle initial
	 */
	public String getMiddleInit() {
		return middleInit;
	}

	/**
	 * @param middleName the middle initial to set
	 */
	public void setMiddleInit(final String middleName) {
		this.middleInit = middleName;
	}
	

	/**
	 * @return the provider
	 */
	public Provider getProvider() {
		return provider;
	}

	/**
	 * @param provider the provider to set
	 */
	public void setProvider(final Provider provider) {
		this.provider = provider;
	}

	/**
	 * @return the statePatId
	 */
	public String getStatePatId() {
		return statePatId;
	}

	/**
	 * @param statePatId the statePatId to set
	 */
	public void setStatePatId(final String statePatId) {
		this.statePatId = statePatId;
	}

	/**
	 * @return the patID
	 */
	public String getPatID() {
		return patID;
	}

	/**
	 * @param patID the patID to set
	 */
	public void setPatID(final String patID) {
		this.patID = patID;
	}

	/**
	 * @return the m0150
	 */
	public String getM0150() {
		return m0150;
	}

	/**
	 * @param M0150 the M0150 to set
	 */
	public void setM0150(final String M0150) {
		this.m0150 = M0150;
	}

	/**
	 * @return the m0150other
	 */
	public String getM0150other() {
		return m0150other;
	}

	/**
	 * @param M0150other the M0150other to set
	 */
	public void setM0150other(final String M0150other) {
		this.m0150other = M0150other;
	}

	/**
	 * @return the npi
	 */
	public String getNpi() {
		return npi;
	}

	/**
	 * @param npi the npi to set
	 */
	public void setNpi(final String npi) {
		this.npi = npi;
	}

	/**
	 * @return the npi_na
	 */
	public String getNpi_na() {
		return npi_na;
	}

	/**
	 * @param npi_na the npi_na to set
	 */
	public void setNpi_na(final String npi_na) {
		this.npi_na = npi_na;
	}


	/**
	 * @return the ssn_na
	 */
	public String getSsn_na() {
		return ssn_na;
	}

	/**
	 * @param ssn_na the ssn_na to set
	 */
	public void setSsn_na(final String ssn_na) {
		this.ssn_na = ssn_na;
	}
	
	/**
	 * gets patient zip code
	 * @return zip code
	 */
	public String getZip(){

		return this.zip;
	}


	public void setZip(final String patientZip)
	{
		this.zip=patientZip;
	}

	/**
	 * gets patient state
	 * @return state
	 */
	public String getState(){

		return this.state;
	}


	public void setState(final String patientState)
	{
		this.state=patientState;
	}

	/**
	 * @return String
	 */
	public String getFullName()
	{
		// Builds "Last, First M". For example, "Smith", "Ann", "B" gives "Smith, Ann B". A first
		// name that is null or blank is left out, and the middle initial is then left out too,
		// giving just "Smith".
		final StringBuilder sb = new StringBuilder();
		sb.append(this.getLastName());
		if(StringUtils.trimToNull(this.getFirstName()) != null && 
			StringUtils.trimToEmpty(this.getFirstName()).length() != 0){
			sb.append(", ");
			sb.append(this.getFirstName());
			if(StringUtils.trimToNull(this.getMiddleInit()) != null && 
				StringUtils.trimToEmpty(this.getMiddleInit()).length() != 0){
				sb.append(" ");
				sb.append(this.getMiddleInit());
				return sb.toString();
			}
			return sb.toString();
		}
		return sb.toString();
	}
	/**
	 * @return String
	 */
	public String getLongName()
	{
		// Builds "First M Last", so "Ann", "B", "Smith" gives "Ann B Smith". Unlike getFullName,
		// only null or empty parts are skipped; a blank part is still appended with its trailing
		// space.
		final StringBuffer sb = new StringBuffer();
		if (this.getFirstName()!=null && this.getFirstName().length() > 0)
			sb.append(this.getFirstName() + " ");
		if (this.getMiddleInit()!=null && this.getMiddleInit().length() > 0)
			sb.append(this.getMiddleInit() + " ");
		sb.append(this.getLastName());
		return sb.toString();
	}
	
	/**
	 * Builds "First Last" and never includes the middle initial, so "Ann", "B", "Smith" gives "Ann
	 * Smith". A null or blank first name gives just the last name.
	 */
	public String getAssessmentTitleName(){
		final StringBuilder sb = new StringBuilder();
		if(StringUtils.trimToNull(this.getFirstName()) != null && 
				StringUtils.trimToEmpty(this.getFirstName()).length() != 0){
			sb.append(this.getFirstName());
			sb.append(" ");
		}
		sb.append(this.getLastName());
		return sb.toString();
	}

	/**
	 * Orders by last name, then first name, then middle initial. Each is upper-cased and compared
	 * with a Collator for the default locale. All three must be non-null on both patients, or
	 * compare throws NullPointerException.
	 */
	public static Comparator<Patient> PatientNameComparator = new Comparator<Patient>()
	{

		/**
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(final Patient patient1, final Patient patient2)
		{

			Collator collator = Collator.getInstance();

			//ascending order
			final String patientLName1 = patient1.getLastName().toUpperCase();
			final String patientLName2 = patient2.getLastName().toUpperCase();
			int result = collator.compare(patientLName1, patientLName2);
			// The first name is consulted only when the last names collate equal, and the middle
			// initial only when the first names also collate equal.
			if(result == 0){
				final String patientFName1 = patient1.getFirstName().toUpperCase();
				final String patientFName2 = patient2.getFirstName().toUpperCase();
				result = collator.compare(patientFName1, patientFName2);
				if(result == 0){
					final String patientMName1 = patient1.getMiddleInitial().toUpperCase();
					final String patientMName2 = patient2.getMiddleInitial().toUpperCase();
					result = collator.compare(patientMName1, patientMName2);
				}
			}
			return result;

		}

	};

	/**
	 * getPatientComparator returns a comparator that sorts patients by name in case insensitive ascending order
	 * @return a comparator that sorts patients by name in case insensitive ascending order
	 */
	public static Comparator<Patient> getPatientComparator()
	{
		return patientComparator;
	}

	/**
	 * Same order as PatientNameComparator, except that a null first name or middle initial counts
	 * as "". Such a patient sorts before one with a non-empty value. The last name must still be
	 * non-null.
	 */
	static class PatientComparator implements Comparator<Patient>
	{

		/**
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(final Patient patient1, final Patient patient2)
		{

			final Collator collator = Collator.getInstance();

			//ascending order
			final String patientLName1 = patient1.getLastName().toUpperCase();
			final String patientLName2 = patient2.getLastName().toUpperCase();
			int result = collator.compare(patientLName1, patientLName2);
			if(result == 0){
				// Null is mapped to "" here so that patients with the same last name but missing
				// first names can still be ordered.
				final String patientFName1 = patient1.getFirstName() != null ? patient1.getFirstName().toUpperCase(): "";
				final String patientFName2 = patient2.getFirstName() != null ? patient2.getFirstName().toUpperCase(): "";
				result = collator.compare(patientFName1, patientFName2);
				if(result == 0){
					final String patientMName1 = patient1.getMiddleInitial() != null ? patient1.getMiddleInitial().toUpperCase(): "";
					final String patientMName2 = patient2.getMiddleInitial() != null ? patient2.getMiddleInitial().toUpperCase(): "";
					result = collator.compare(patientMName1, patientMName2);
				}
			}
			return result;

		}

	};

	/**
	 * A single shared instance serves getPatientComparator. compare keeps no state in the
	 * instance; it makes a new Collator on each call.
	 */
	static PatientComparator patientComparator = new PatientComparator();
	private Provider provider;


	/**
	 * Accepts a date in yyyy-MM-dd form, for example "2001-03-15". The parsed Date is midnight in
	 * the JVM's default time zone.
	 */
	public void setBirthDate(final String birthDate)
		{
			Date bd = null;
			try
			{
				// A new SimpleDateFormat is made on each call, so no formatter instance is shared
				// between threads. The format is lenient by default, so "2001-02-30" rolls over to
				// 2 March 2001.
				bd = new SimpleDateFormat("yyyy-MM-dd").parse(birthDate);
			} catch (ParseException e)
			{
				// On text that cannot be parsed, the current birthDate is kept unchanged and no
				// error reaches the caller.
				return;
			}
			this.setBirthDate(bd);
		}
		

}
