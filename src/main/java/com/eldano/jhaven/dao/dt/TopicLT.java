/*
 * Holds one assessment topic record: its dates, patient, branch, HIPPS fields, status and a set of
 * determinations, with plain getters and setters for each. Setting the effective date or the
 * create date recomputes sequencingDate, which takes the effective date when present and otherwise
 * the create date, so the result is the same in either call order. Two shared comparators order
 * topics for lists and exports by patient name, then (for exports) provider and branch, then
 * newest effective date, then topic name. Static duplicate checks build criteria queries and count
 * matching rows through TopicLTDAO or TopicExportDAO. The history methods rebuild a fresh Patient
 * or Provider from assessment history rows by calling setters found by name.
 */
package com.eldano.jhaven.dao.dt;

import com.eldano.jhaven.dao.AssessmentDeterminationLTDAO;
import com.eldano.jhaven.dao.AssessmentHistoryLTDAO;
import com.eldano.jhaven.dao.TopicExportDAO;
import com.eldano.jhaven.dao.TopicLTDAO;
import com.eldano.jhaven.dao.util.PatientMap;
import com.eldano.jhaven.dao.util.ProviderMap;

import java.beans.Statement;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.util.DateUtils;

/**
 * Assessment determinations are maintained in a separate set.
 */

public class TopicLT {

    private String id;
    private String name;
    private String status;
	private String version;
	private String abstractor;
	private String abstractionControlNumber;
	private String comment;
	private Date exportDate;
    private Date admitDate;

    private int totalAbstractionTime;
    private String vendorTrackingId;

    private Date sampleDate;
    private Date importDate;
    private String originalSampleType;
    private String sampleReason;

    private Date dischargeDate;
    private Date abstractionDate;
    
    
    /**
     * Orders by patient last name, then first name, both upper-cased and compared with the
     * default-locale Collator, then by effective date with the later date first, then by
     * upper-cased topic name. Any exception in the chain, for example a missing patient or last
     * name, is printed and the pair is reported equal (0).
     */
    static class TopicLTComparator implements Comparator<TopicLT> {

        public int compare(TopicLT topicLT1, TopicLT topicLT2) {
            try {
                // A new Collator is taken on each call, so the comparator keeps no state and one
                // shared instance can serve every sort.
                Collator collator = Collator.getInstance();

                String patientLName1 = topicLT1.getPatient().getLastName().toUpperCase();
                String patientLName2 = topicLT2.getPatient().getLastName().toUpperCase();
                int result = collator.compare(patientLName1, patientLName2);

                if (result == 0) {
                    // A missing first name becomes "" so it sorts before any non-empty first name
                    // instead of throwing.
                    String patientFName1 = topicLT1.getPatient().getFirstName() != null ? topicLT1.getPatient().getFirstName().toUpperCase() : "";
                    String patientFName2 = topicLT2.getPatient().getFirstName() != null ? topicLT2.getPatient().getFirstName().toUpperCase() : "";

                    result = collator.compare(patientFName1,patientFName2 );

                    if (result == 0) {
                        Date topicEffDate1 = topicLT1.getEffectiveDate();
                        Date topicEffDate2 = topicLT2.getEffectiveDate();

                        // later effective dates sort first
                        if ((topicEffDate1 != null) && (topicEffDate2 != null)) {
                            if (topicEffDate1.after(topicEffDate2))
                                result = collator.compare("a", "b");
                            else if (topicEffDate1.before(topicEffDate2))
                                result = collator.compare("b", "a");
                            else
                                result = 0;
                        } else
                            result = 0;

                        if (result == 0) {
                            String topicName1 = topicLT1.getName().toUpperCase();
                            String topicName2 = topicLT2.getName().toUpperCase();
                            result = collator.compare(topicName1, topicName2);
                        }
                    }
                }

                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }
    
    /**
     * Same ordering as TopicLTComparator, but between the first-name step and the effective-date
     * step it also compares the patient's provider display name and then the topic's branch
     * display name.
     */
    static class TopicLTExportListComparator implements Comparator<TopicLT> {

        public int compare(TopicLT topicLT1, TopicLT topicLT2) {
            try {
                Collator collator = Collator.getInstance();

                String patientLName1 = topicLT1.getPatient().getLastName().toUpperCase();
                String patientLName2 = topicLT2.getPatient().getLastName().toUpperCase();
                int result = collator.compare(patientLName1, patientLName2);

                if (result == 0) {
                    String patientFName1 = topicLT1.getPatient().getFirstName() != null ? topicLT1.getPatient().getFirstName().toUpperCase() : "";
                    String patientFName2 = topicLT2.getPatient().getFirstName() != null ? topicLT2.getPatient().getFirstName().toUpperCase() : "";

                    result = collator.compare(patientFName1,patientFName2 );

                    if (result == 0) {
                    	// The conditional yields the same value either way, so prov1 is simply the
                    	// patient's provider; if it is null the dereference below throws, the
                    	// catch reports the pair as equal, and the remaining keys are not tried.
                    	Provider prov1 = (Provider) (topicLT1.getPatient().getProvider() != null ? topicLT1.getPatient().getProvider() : null);
                    	Provider prov2 = (Provider) (topicLT2.getPatient().getProvider() != null ? topicLT2.getPatient().getProvider() : null);
                    	result = collator.compare(prov1.getDisplayName(),prov2.getDisplayName() );
                    	
                    	if (result == 0) {
                    		// As with the provider, a null branch makes the getDisplayName call
                    		// throw, which is caught and turns the whole comparison into 0.
                    		Branch br1 = topicLT1.getBranch() != null ? topicLT1.getBranch() : null;
                        	Branch br2 = topicLT2.getBranch() != null ? topicLT2.getBranch() : null;
                        	result = collator.compare(br1.getDisplayName(),br2.getDisplayName() ); 
                        	
	                    	if (result == 0) {
		                        Date topicEffDate1 = topicLT1.getEffectiveDate();
		                        Date topicEffDate2 = topicLT2.getEffectiveDate();
		
		                        // later effective dates sort first
		                        if ((topicEffDate1 != null) && (topicEffDate2 != null)) {
		                            if (topicEffDate1.after(topicEffDate2))
		                                result = collator.compare("a", "b");
		                            else if (topicEffDate1.before(topicEffDate2))
		                                result = collator.compare("b", "a");
		                            else
		                                result = 0;
		                        } else
		                            result = 0;
		
		                        if (result == 0) {
		                            String topicName1 = topicLT1.getName().toUpperCase();
		                            String topicName2 = topicLT2.getName().toUpperCase();
		                            result = collator.compare(topicName1, topicName2);
		                        }
	                    	}
	                    }
                    }
                }

                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * In-memory determinations for this topic, starting empty; getM0100 does not read it but loads
     * its own set from AssessmentDeterminationLTDAO.
     */
    private Set<AssessmentDetermination> assessmentDetermination = new HashSet<AssessmentDetermination>();

    private Date reabCompleteDate;

    private Date createDate;
    private String createUser;
    private Date updateDate;
    private String updateUser;

    private Patient patient;
    

    private String correctionNumber;
    private String origId;

    private String topicMeasure;
   
    private String topicReason;

    private String toolVersion;

    private Date targetDate;
    
    private String recordType;
 
    private String rowLocked;
    
    private String hippsValue;
    private String hippsClaimKey;
    private String hippsVersion;
    private String hippsValidFlag;
    
    

    private Date effectiveDate;
	private Date socDate;
	private Date rocDate;

	private Date completeDate;

	/**
	 * Derived by setSequencingDate() from effectiveDate or createDate; a value set directly
	 * through setSequencingDate(Date) is overwritten by the next call to setEffectiveDate or
	 * setCreateDate.
	 */
	private Date sequencingDate;
    
    /**
     * Single shared instances returned by the static getters; they are safe to share because
     * compare keeps no fields.
     */
    private static TopicLT.TopicLTComparator topicLTComparator = new TopicLT.TopicLTComparator();
    private static TopicLT.TopicLTExportListComparator topicLTExportListComparator = new TopicLT.TopicLTExportListComparator();
	private Branch branch;

	
    /**
     * Only the patient is set; every other field, including sequencingDate, stays null until its
     * setter runs.
     */
    public TopicLT(Patient patient) {
		super();
		this.patient = patient;
	}
    
    public TopicLT() {
    }

    public Branch getBranch() {
		return branch;
	}
    
    public void setBranch(Branch branch) {
		this.branch = branch;
	}
    
	public Date getSequencingDate() {
		return sequencingDate;
	}
	
	public void setSequencingDate(Date seqDate) {
		sequencingDate = seqDate;
	}

	public Date getCompleteDate() {
		return this.completeDate;
	}

	public void setCompleteDate(Date completeDate) {
		this.completeDate = completeDate;
	}

	public Date getSocDate() {
		return socDate;
	}

	public void setSocDate(Date soc) {
		this.socDate = soc;
	}

	public Date getRocDate() {
		return rocDate;
	}

	public void setRocDate(Date roc) {
		this.rocDate = roc;
	}

	/**
	 * Joins the two formatted dates with "/"; a missing date becomes "", so with neither date set
	 * the result is just "/".
	 */
	public String getSOCROC(){
		return getFormattedDate( getSocDate()) + "/" + getFormattedDate(getRocDate());
	}
	
	/**
	 * Formats as MM-dd-yyyy through DateUtils and maps null to "" so getSOCROC never prints
	 * "null".
	 */
	private String getFormattedDate(Date date){
		if(date != null)
			return DateUtils.getDate(date,"MM-dd-yyyy");
		else
			return "";
		
	}
	
    /**
     * Maps each recognised full topic name, ignoring case, to a short label without its leading
     * code; any other name yields "". For example "9 - discharge from agency" returns "Discharge
     * from agency".
     */
    public String getShortDesc() {
    	String topicName = getName();
    	
		
    
			if(topicName.equalsIgnoreCase("1 - Start of care-further visits planned")){
				return "Start of care";
			}else if(topicName.equalsIgnoreCase("3 - Resumption of care (after inpatient stay)")){
				return "Resumption of care";
			}else if(topicName.equalsIgnoreCase("4 - Recertification (follow-up) reassessment")){
				return "Recertification";
			}else if(topicName.equalsIgnoreCase("5 - Other follow-up")){
				return "Other Follow-up";		
			}else if(topicName.equalsIgnoreCase("6 - Transferred to an inpatient facility-patient not discharged from agency")){
				return "Transfer to Inpatient facility - not discharged";	
			}else if(topicName.equalsIgnoreCase("7 - Transferred to an inpatient facility-patient discharged from agency")){
				return "Transfer to Inpatient facility - discharged";	
			}else if(topicName.equalsIgnoreCase("8 - Death at home")){
				return "Death at home";	
			}else if(topicName.equalsIgnoreCase("9 - Discharge from agency")){
				return "Discharge from agency";	
			}else if(topicName.equalsIgnoreCase("XX - Inactivation")){
				return "Inactivation";	
			}else{
				return "";
			}
    	
    	
    }
    
    /**
     * Loads this topic's determinations by id and returns the name of the one whose question code
     * equals "M0100", ignoring case, or null when there is none.
     */
    public String getM0100() throws SearchException {
        // The set is fetched again on every call, so repeated calls each hit the DAO.
        String id = this.getId();
		Set<AssessmentDeterminationLT> ad =  AssessmentDeterminationLTDAO.getADLTwithID(id);
		AssessmentDeterminationLT M0100AD = getM0100AD(ad);
		return M0100AD == null ? null : M0100AD.getName();
		
	}

	/**
	 * Returns the first determination whose question code equals "M0100" ignoring case; if several
	 * match, the one the set's iterator yields first wins, and an empty set gives null.
	 */
	private static AssessmentDeterminationLT getM0100AD(Set<AssessmentDeterminationLT> ad) {
		for (Iterator iterator = ad.iterator(); iterator.hasNext();) {
			AssessmentDeterminationLT determination = (AssessmentDeterminationLT) iterator.next();
			if(determination.getQuestionCode().equalsIgnoreCase("M0100")){
				return determination;
			}
		}
		return null;
	}

	/**
	 * Same search as getM0100AD, but over the in-memory AssessmentDetermination type used by the
	 * assessmentDetermination field.
	 */
	private static AssessmentDetermination getM0100(Set<AssessmentDetermination> ad) {
		for (Iterator iterator = ad.iterator(); iterator.hasNext();) {
			AssessmentDetermination determination = (AssessmentDetermination) iterator.next();
			if(determination.getQuestionCode().equalsIgnoreCase("M0100")){
				return determination;
			}
		}
		return null;
	}
	
	/**
	 * Effective date takes precedence; only when it is null does the create date become the
	 * sequencing date, and if both are null the sequencing date becomes null.
	 */
	private void setSequencingDate() {
		if (this.getEffectiveDate() != null)
			this.setSequencingDate(this.getEffectiveDate());
		else
			this.setSequencingDate(this.getCreateDate());
	}
    
    /**
     * Delegates with the topic's own name as the second argument.
     */
    public static String duplicateAsmnt_SV(Topic topicLT) throws SearchException{
    	String name = topicLT.getName();
    	return duplicateAsmnt_SV(topicLT, name);
    }
    
    /**
     * Two-stage duplicate check against TopicLTDAO: returns "" only when another row matches on
     * effective date, correction number, name, patient and version, and a second count with
     * topicReason in place of name is also non-zero; otherwise it returns null. A null effective
     * date returns null without querying.
     */
    public static String duplicateAsmnt_SV(Topic topicLT, String name) throws SearchException{

		if(topicLT.getEffectiveDate() != null){
			CriteriaQuery cqTopic = new CriteriaQuery();
			cqTopic.add(new Criterion[] { Restrictions.eq("effectiveDate", topicLT.getEffectiveDate()) });
			cqTopic.add(new Criterion[] { Restrictions.eq("correctionNumber", topicLT.getCorrectionNumber()) });
			cqTopic.add(new Criterion[] { Restrictions.eq("name", topicLT.getName()) });
			cqTopic.add(new Criterion[] { Restrictions.eq("patient", topicLT.getPatient()) });
			cqTopic.add(new Criterion[] { Restrictions.eq("version", topicLT.getVersion()) });
			
			// Excluding the topic's own id stops a saved record from matching itself; for an
			// unsaved topic (null id) every matching row counts.
			if (topicLT.getId() != null) {
				cqTopic.add(new Criterion[] { Restrictions.ne("id", topicLT.getId()) });
			}
			int size = new TopicLTDAO().count(cqTopic);

			if(size>0){
				// A fresh query is built so the name restriction from the first stage does not
				// carry over; only the reason-based restrictions apply here.
				cqTopic = new CriteriaQuery();
				cqTopic.add(new Criterion[] { Restrictions.eq("effectiveDate", topicLT.getEffectiveDate()) });
				cqTopic.add(new Criterion[] { Restrictions.eq("correctionNumber", topicLT.getCorrectionNumber()) });
				cqTopic.add(new Criterion[] { Restrictions.eq("topicReason", topicLT.getTopicReason()) });
				cqTopic.add(new Criterion[] { Restrictions.eq("patient", topicLT.getPatient()) });
				cqTopic.add(new Criterion[] { Restrictions.eq("version", topicLT.getVersion()) });
				
				if (topicLT.getId() != null) {
					cqTopic.add(new Criterion[] { Restrictions.ne("id", topicLT.getId()) });
				}
				int size2 = new TopicLTDAO().count(cqTopic);

				if (size2>0) {
					return "";
				} else {
					return null;
				}
			}else{
				return null;
			}
		}else{
			return null;
		}
	}

    /**
     * Behaves exactly like the one-argument duplicateAsmnt_SV: same DAO, same two stages, same ""
     * or null result.
     */
    public static String duplicateAsmntLT_SV(Topic topicLT) throws SearchException {
    	String name = topicLT.getName();
    	return duplicateAsmnt_SV(topicLT, name);
	}

    public static String duplicateAsmnt(Topic topicLT) throws SearchException{
    	String name = topicLT.getName();
    	return duplicateAsmnt(topicLT, name);
    }
    
    /**
     * Identical criteria and "" or null result as duplicateAsmnt_SV, but both counts run through
     * TopicExportDAO, so matches are looked for among exported topics rather than TopicLT rows.
     */
    public static String duplicateAsmnt(Topic topicLT, String name) throws SearchException{

		if(topicLT.getEffectiveDate() != null){
			CriteriaQuery cqTopic = new CriteriaQuery();
			cqTopic.add(new Criterion[] { Restrictions.eq("effectiveDate", topicLT.getEffectiveDate()) });
			cqTopic.add(new Criterion[] { Restrictions.eq("correctionNumber", topicLT.getCorrectionNumber()) });
			cqTopic.add(new Criterion[] { Restrictions.eq("name", topicLT.getName()) });
			cqTopic.add(new Criterion[] { Restrictions.eq("patient", topicLT.getPatient()) });
			cqTopic.add(new Criterion[] { Restrictions.eq("version", topicLT.getVersion()) });
			
			if (topicLT.getId() != null) {
				cqTopic.add(new Criterion[] { Restrictions.ne("id", topicLT.getId()) });
			}
			int size = new TopicExportDAO().count(cqTopic);

			if(size>0){
				cqTopic = new CriteriaQuery();
				cqTopic.add(new Criterion[] { Restrictions.eq("effectiveDate", topicLT.getEffectiveDate()) });
				cqTopic.add(new Criterion[] { Restrictions.eq("correctionNumber", topicLT.getCorrectionNumber()) });
				cqTopic.add(new Criterion[] { Restrictions.eq("topicReason", topicLT.getTopicReason()) });
				cqTopic.add(new Criterion[] { Restrictions.eq("patient", topicLT.getPatient()) });
				cqTopic.add(new Criterion[] { Restrictions.eq("version", topicLT.getVersion()) });
				
				if (topicLT.getId() != null) {
					cqTopic.add(new Criterion[] { Restrictions.ne("id", topicLT.getId()) });
				}
				int size2 = new TopicExportDAO().count(cqTopic);

				if (size2>0) {
					return "";
				} else {
					return null;
				}
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
    /**
     * Behaves exactly like the one-argument duplicateAsmnt, counting through TopicExportDAO.
     */
    public static String duplicateAsmntLT(Topic topicLT) throws SearchException {
    	String name = topicLT.getName();
    	return duplicateAsmnt(topicLT, name);
	}
    
    /**
     * Same case-insensitive mapping as getShortDesc, but the label keeps the leading code, e.g. "4
     * - Recertification (follow-up) reassessment" returns "4 - Recertification"; unknown names
     * yield "".
     */
    public String getShortDescWithNum() {
    	String topicName = getName();
    	
		
    
			if(topicName.equalsIgnoreCase("1 - Start of care-further visits planned")){
				return "1 - Start of care";
			}else if(topicName.equalsIgnoreCase("3 - Resumption of care (after inpatient stay)")){
				return "3 - Resumption of care";
			}else if(topicName.equalsIgnoreCase("4 - Recertification (follow-up) reassessment")){
				return "4 - Recertification";
			}else if(topicName.equalsIgnoreCase("5 - Other follow-up")){
				return "5 - Other Follow-up";		
			}else if(topicName.equalsIgnoreCase("6 - Transferred to an inpatient facility-patient not discharged from agency")){
				return "6 - Transfer to Inpatient facility - not discharged";	
			}else if(topicName.equalsIgnoreCase("7 - Transferred to an inpatient facility-patient discharged from agency")){
				return "7 - Transfer to Inpatient facility - discharged";	
			}else if(topicName.equalsIgnoreCase("8 - Death at home")){
				return "8 - Death at home";	
			}else if(topicName.equalsIgnoreCase("9 - Discharge from agency")){
				return "9 - Discharge from agency";	
			}else if(topicName.equalsIgnoreCase("XX - Inactivation")){
				return "XX - Inactivation";	
			}else{
				return "";
			}
    	
    	
    }

	public String getHippsValue() {
		return hippsValue;
	}

	public void setHippsValue(String hippsValue) {
		this.hippsValue = hippsValue;
	}

	public String getHippsClaimKey() {
		return hippsClaimKey;
	}

	public void setHippsClaimKey(String hippsClaimKey) {
		this.hippsClaimKey = hippsClaimKey;
	}

	public String getHippsVersion() {
		return hippsVersion;
	}

	public void setHippsVersion(String hippsVersion) {
		this.hippsVersion = hippsVersion;
	}

	public String getHippsValidFlag() {
		return hippsValidFlag;
	}

	public void setHippsValidFlag(String hippsValidFlag) {
		this.hippsValidFlag = hippsValidFlag;
	}

	public Date getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
		// Keeps sequencingDate in step; a non-null effective date here replaces any
		// create-date-based value.
		setSequencingDate();
	}

	public String getCorrectionNumber() {
		return correctionNumber;
	}

	public void setCorrectionNumber(String correctionNumber) {
		this.correctionNumber = correctionNumber;
	}

	public String getOrigId() {
		return origId;
	}

	public void setOrigId(String origId) {
		this.origId = origId;
	}

	/**
	 * Returns the live set, not a copy, so callers that add or remove entries change this topic's
	 * determinations directly.
	 */
	public Set<AssessmentDetermination> getAssessmentDetermination() {
		return assessmentDetermination;
	}

	public void setAssessmentDetermination(Set<AssessmentDetermination> assessmentDetermination) {
		this.assessmentDetermination = assessmentDetermination;
	}

	public Date getReabCompleteDate() {
        return reabCompleteDate;
    }

    public void setReabCompleteDate(Date reabCompleteDate) {
        this.reabCompleteDate = reabCompleteDate;
    }

    public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAbstractor() {
		return abstractor;
	}

	public void setAbstractor(String abstractor) {
		this.abstractor = abstractor;
	}

	public Date getAdmitDate() {
		return admitDate;
	}
	
	public Date getA1600() {
		return admitDate;
	}

	public void setAdmitDate(Date admitDate) {
		this.admitDate = admitDate;
	}
	
    public Date getDischargeDate() {
		return dischargeDate;
	}

	public void setDischargeDate(Date dischargeDate) {
		this.dischargeDate = dischargeDate;
	}

	public Date getAbstractionDate() {
		return abstractionDate;
	}

	public void setAbstractionDate(Date abstractionDate) {
		this.abstractionDate = abstractionDate;
	}

	public Date getExportDate() {
		return exportDate;
	}

	public void setExportDate(Date exportDate) {
		this.exportDate = exportDate;
	}

	public String getAbstractionControlNumber() {
		return abstractionControlNumber;
	}

	public void setAbstractionControlNumber(String abstractionControlNumber) {
		this.abstractionControlNumber = abstractionControlNumber;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getImportDate() {
		return importDate;
	}

	public void setImportDate(Date importDate) {
		this.importDate = importDate;
	}

	public String getOriginalSampleType() {
		return originalSampleType;
	}

	public void setOriginalSampleType(String originalSampleType) {
		this.originalSampleType = originalSampleType;
	}

	public Date getSampleDate() {
		return sampleDate;
	}

	public void setSampleDate(Date sampleDate) {
		this.sampleDate = sampleDate;
	}

	public String getSampleReason() {
		return sampleReason;
	}

	public void setSampleReason(String sampleReason) {
		this.sampleReason = sampleReason;
	}

	public int getTotalAbstractionTime() {
		return totalAbstractionTime;
	}

	public void setTotalAbstractionTime(int totalAbstractionTime) {
		this.totalAbstractionTime = totalAbstractionTime;
	}

	public String getVendorTrackingId() {
		return vendorTrackingId;
	}

	public void setVendorTrackingId(String vendorTrackingId) {
		this.vendorTrackingId = vendorTrackingId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
		// Recomputes sequencingDate, but if an effective date is already set it stays the
		// sequencing date, so the create date only wins while effectiveDate is null.
		setSequencingDate();
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public String getToolVersion() {
		return toolVersion;
	}

	public void setToolVersion(String toolVersion) {
		this.toolVersion = toolVersion;
	}

	public String getTopicMeasure() {
		return topicMeasure;
	}

	public void setTopicMeasure(String topicMeasure) {
		this.topicMeasure = topicMeasure;
	}

	public Date getTargetDate() {
		return targetDate;
	}

	public void setTargetDate(Date targetDate) {
		this.targetDate = targetDate;
	}

	public String getRecordType() {
		return recordType;
	}

	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}

	public String getRowLocked() {
		return rowLocked;
	}

	public void setRowLocked(String rowLocked) {
		this.rowLocked = rowLocked;
	}

	public String getTopicReason() {
		return topicReason;
	}

	public void setTopicReason(String topicReason) {
		this.topicReason = topicReason;
	}

	/**
	 * Returns the shared TopicLTComparator for sorting lists of topics.
	 */
	public static Comparator<TopicLT> getTopicLTComparator() {
	        return topicLTComparator;
	    }
		
		// Calls the bean setter "set" + methodName on obj; "Provider" is skipped.
		private static void addToObj(Object obj,String methodName,Object value){
			// A null setter name, or one equal to "Provider" ignoring case, is skipped, so no
			// setProvider call is ever made from history data.
			if(!(methodName == null || methodName.equalsIgnoreCase("Provider"))){
				// java.beans.Statement looks up a public method by name and by the runtime class
				// of value at execute time; if no setter accepts it, the exception is printed and
				// the field stays unset.
				Statement stmt = new Statement(obj,"set"+methodName, new Object[] { value });
				try {
					stmt.execute();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
	    /*
		 * Loads the patient with data from the assessment history for the topic specified 
		 * minimal = true loads only the last and first name
		 */

		public Patient getHistoryPatient(boolean minimal){
			// A new Patient is built and returned; this topic's own patient field is neither read
			// nor replaced.
			AssessmentHistoryLTDAO alt = new AssessmentHistoryLTDAO();
			Patient patient = new Patient();
			
			Collection<AssessmentHistoryLT> ahCol = null;
			
			try {
			// With minimal set, only the LAST_NAME and FIRST_NAME rows are requested; otherwise
			// every PATIENT history row for this topic id is loaded.
			if(minimal){
				ArrayList<String> fields = new ArrayList<String>();
				fields.add("LAST_NAME");
				fields.add("FIRST_NAME");
				ahCol = alt.getAssessmentHistory(this.getId(),"PATIENT",fields);
				
			}else{

				ahCol = alt.getAssessmentHistory(this.getId(),"PATIENT");
				
			}
			} catch (SearchException e) {
					// The checked SearchException is printed and rethrown unchecked, so callers
					// get a RuntimeException instead of a partly filled patient.
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			
			for (Iterator<AssessmentHistoryLT> iterator = ahCol.iterator(); iterator.hasNext();) {
				AssessmentHistoryLT ah = iterator.next();
				// Rows are filtered on type again, so only PATIENT rows feed the setters even if
				// the DAO returns other types.
				if(ah.getType().equalsIgnoreCase("PATIENT")){
					// PatientMap turns the history question code, a column name, into a setter
					// suffix; the row's name field is the value passed to that setter.
					addToObj(patient, PatientMap.getMethodNameFromColumnName(ah.getQuestionCode()), ah.getName());
				}
			}
			
			return patient;
			
		}
		
	    /*
		 * Loads the provider with data from the assessment history for the topic specified 
		 * minimal = true loads only the facility id, name and state code
		 */

		public Provider getHistoryProvider(boolean minimal){
			// Same flow as getHistoryPatient, but for a fresh Provider built from PROVIDER history
			// rows.
			AssessmentHistoryLTDAO alt = new AssessmentHistoryLTDAO();
			Provider provider = new Provider();
			
			Collection<AssessmentHistoryLT> ahCol = null;
			
			try {
			// Minimal mode asks only for FAC_ID, NAME and STATE_CD rows.
			if(minimal){
				ArrayList<String> fields = new ArrayList<String>();
				fields.add("FAC_ID");
				fields.add("NAME");
				fields.add("STATE_CD");
				ahCol = alt.getAssessmentHistory(this.getId(),"PROVIDER",fields);
				
			}else{

				ahCol = alt.getAssessmentHistory(this.getId(),"PROVIDER");
				
			}
			} catch (SearchException e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			
			for (Iterator<AssessmentHistoryLT> iterator = ahCol.iterator(); iterator.hasNext();) {
				AssessmentHistoryLT ah = iterator.next();
				if(ah.getType().equalsIgnoreCase("PROVIDER")){
					// addToObj already swallows setter failures, so this catch covers exceptions
					// from the column-name lookup or the row itself; the question code is printed
					// and the loop continues with the next row.
					try{
						addToObj(provider, ProviderMap.getMethodNameFromColumnName(ah.getQuestionCode()), ah.getName());
					}catch (Exception e) {
						System.out.println("Exception occured adding to provider object: " + ah.getQuestionCode());
					}
				}
			}
			
			return provider;
			
		}


	/**
	 * Returns the shared export-list comparator instance.
	 */
	public static TopicLTExportListComparator getTopicLTExportListComparator() {
		return topicLTExportListComparator;
	}

	/**
	 * Replaces the shared static comparator, so every later caller of
	 * getTopicLTExportListComparator in the same class loader receives the new instance.
	 */
	public static void setTopicLTExportListComparator(
			TopicLTExportListComparator topicLTExportListComparator) {
		TopicLT.topicLTExportListComparator = topicLTExportListComparator;
	}

}
