/*
 * Holds one topic history record: identifiers, status, abstraction and audit dates, the linked
 * patient and branch, a set of answers, and a group of hipps result fields. Static helpers convert
 * coded reason labels between a number, a long label and a short label. The sequencing date is
 * derived: setEffectiveDate and setCreateDate both recompute it, using the effective date when
 * present and the create date otherwise. Display getters such as getSOCROC and getAsmntTabTitle
 * build text from several fields and the patient.
 */
package com.eldano.jhaven.dao.dt;

import java.beans.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.ifmc.qms.util.DateUtils;

public class TopicHistory {

	private String id;
    private String name;
    private String status;
    private String version;
    private String abstractionControlNumber;
    private Patient patient;
    private String abstractor;
    private String comment;
    private Date exportDate;
    private Date admitDate;
    private int totalAbstractionTime;
    private String vendorTrackingId;
    private Date sampleDate;
    private Date importDate;
    private String toolVersion;
    private String originalSampleType;
    private Date reabCompleteDate;
    private Date dischargeDate;
    private String sampleReason;
    private Date abstractionDate;
    private Date createDate;
    private String createUser;
    private Date updateDate;
    private String updateUser;
    /**
     * Starts as an empty HashSet, so a new record returns an empty set rather than null until
     * setAnswers replaces it.
     */
    private Set<Answer> answers = new HashSet<Answer>();
    private String correctionNumber;
    private Date targetDate;
    private String origId;
    private String topicMeasure;
    private String topicReason;
    private String branchId;
    private String hippsValue;   //hipps results
    private String hippsClaimKey;
    private String hippsVersion;
    private String hippsValidFlag;
    private Date effectiveDate;
    
    private Date socDate;
    private Date rocDate;
    
    private Date completeDate;
    /**
     * Not independent: each setEffectiveDate or setCreateDate call overwrites whatever the public
     * setter stored here.
     */
    private Date sequencingDate;

	private Branch branch;
    
    public Branch getBranch() {
		return branch;
	}

	public void setBranch(Branch branch) {
		this.branch = branch;
	}

	public Date getSequencingDate() {
		return sequencingDate;
	}

	/**
	 * A value set here lasts only until the next setEffectiveDate or setCreateDate call.
	 */
	public void setSequencingDate(Date seqDate) {
		this.sequencingDate = seqDate;
	}
	
	public Date getCompleteDate() {
		return completeDate;
	}

	public void setCompleteDate(Date completeDate) {
		this.completeDate = completeDate;
	}

	/**
	 * Maps each full long label to its short label, e.g. "8 - Death at home" to "Death at home".
	 * Keys must match the long text exactly, because HashMap lookup is case-sensitive.
	 */
	private static HashMap<String, String> buildShortRFAHashMap(){
    	HashMap<String, String> ret = new HashMap<String, String>();
    	ret.put("1 - Start of care-further visits planned", "Start of care");
		ret.put("3 - Resumption of care (after inpatient stay)", "Resumption of care");
		ret.put("4 - Recertification (follow-up) reassessment", "Recertification");
		ret.put("5 - Other follow-up", "Other Follow-up");
		ret.put("6 - Transferred to an inpatient facility-patient not discharged from agency", "Transfer to Inpatient facility - not discharged");
		ret.put("7 - Transferred to an inpatient facility-patient discharged from agency", "Transfer to Inpatient facility - discharged");
		ret.put("8 - Death at home", "Death at home");
		ret.put("9 - Discharge from agency", "Discharge from agency");
		ret.put("XX - Inactivation", "Inactivation");
		return ret;
    }
    
    /**
     * Takes the text before the first " - " as the number, e.g. "4 - Recertification (follow-up)
     * reassessment" gives "4", then "Recertification". A number with no entry returns null, and a
     * null argument throws NullPointerException.
     */
    public static String getShortDescFromLongDesc(String longDesc){
    	String rfa = longDesc.split(" - ")[0];
    	return getShortDescFromNumber(rfa);
    }
    
    /**
     * Keeps the number as written and appends the short label, so "8 - Death at home" becomes "8 -
     * Death at home". An unknown number such as "2 - x" yields "2 - null", because string
     * concatenation prints the missing lookup as "null".
     */
    public static String getShortDescWithNumberFromLongDesc(String longDesc){
    	String rfa = longDesc.split(" - ")[0];
    	return rfa + " - " + getShortDescFromNumber(rfa);
    }
    
    /**
     * The map is rebuilt on each call. Both "1" and "01" forms resolve to the same label, but "XX"
     * matches only in upper case. A code with no entry, such as "2", returns null.
     */
    public static String getShortDescFromNumber(String RFAnumber){
    	HashMap<String, String> ret = new HashMap<String, String>();
		ret.put("1", "Start of care");
		ret.put("3", "Resumption of care");
		ret.put("4", "Recertification");
		ret.put("5", "Other Follow-up");
		ret.put("6", "Transfer to Inpatient facility - not discharged");
		ret.put("7", "Transfer to Inpatient facility - discharged");
		ret.put("8", "Death at home");
		ret.put("9", "Discharge from agency");
		
		ret.put("01", "Start of care");
		ret.put("03", "Resumption of care");
		ret.put("04", "Recertification");
		ret.put("05", "Other Follow-up");
		ret.put("06", "Transfer to Inpatient facility - not discharged");
		ret.put("07", "Transfer to Inpatient facility - discharged");
		ret.put("08", "Death at home");
		ret.put("09", "Discharge from agency");
		
		ret.put("XX", "Inactivation");
		String retr = ret.get(RFAnumber);
		return retr;
    }
    
    /**
     * Zero-padded input still returns the unpadded label, e.g. "04" gives "4 - Recertification
     * (follow-up) reassessment". Codes with no entry return null.
     */
    public static String getLongDescFromNumber(String RFAnumber){
    	HashMap<String, String> ret = new HashMap<String, String>();
		ret.put("1", "1 - Start of care-further visits planned");
		ret.put("3", "3 - Resumption of care (after inpatient stay)");
		ret.put("4", "4 - Recertification (follow-up) reassessment");
		ret.put("5", "5 - Other follow-up");
		ret.put("6", "6 - Transferred to an inpatient facility-patient not discharged from agency");
		ret.put("7", "7 - Transferred to an inpatient facility-patient discharged from agency");
		ret.put("8", "8 - Death at home");
		ret.put("9", "9 - Discharge from agency");
		
		ret.put("01", "1 - Start of care-further visits planned");
		ret.put("03", "3 - Resumption of care (after inpatient stay)");
		ret.put("04", "4 - Recertification (follow-up) reassessment");
		ret.put("05", "5 - Other follow-up");
		ret.put("06", "6 - Transferred to an inpatient facility-patient not discharged from agency");
		ret.put("07", "7 - Transferred to an inpatient facility-patient discharged from agency");
		ret.put("08", "8 - Death at home");
		ret.put("09", "9 - Discharge from agency");
		
		ret.put("XX", "XX - Inactivation");
		return ret.get(RFAnumber);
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
	 * Each side falls back to an empty string when its date is null, so two null dates give "/"
	 * and a start date alone gives "MM-dd-yyyy/".
	 */
	public String getSOCROC() {
		return getFormattedDate(getSocDate()) + "/" + getFormattedDate(getRocDate());
	}

	/**
	 * For name "5 - Other follow-up" this gives "5 - Other Follow-up - " plus the patient's title
	 * name. An unmatched name makes the middle part empty ("5 -  - ..."). A null name or null
	 * patient throws NullPointerException.
	 */
	public String getAsmntTabTitle() {
		return getName().split(" - ")[0] + " - " + this.getShortDesc() + " - " + getPatient().getAssessmentTitleName() ;
	}
	
	/**
	 * Compares the whole name case-insensitively against each long label, unlike the static
	 * lookups, which key on the number alone. Returns an empty string, not null, when nothing
	 * matches. A null name throws NullPointerException.
	 */
	public String getShortDesc() {
		String topicName = getName();
		if (topicName.equalsIgnoreCase("1 - Start of care-further visits planned")) {
			return "Start of care";
		}
		else if (topicName.equalsIgnoreCase("3 - Resumption of care (after inpatient stay)")) {
			return "Resumption of care";
		}
		else if (topicName.equalsIgnoreCase("4 - Recertification (follow-up) reassessment")) {
			return "Recertification";
		}
		else if (topicName.equalsIgnoreCase("5 - Other follow-up")) {
			return "Other Follow-up";
		}
		else if (topicName.equalsIgnoreCase("6 - Transferred to an inpatient facility-patient not discharged from agency")) {
			return "Transfer to Inpatient facility - not discharged";
		}
		else if (topicName.equalsIgnoreCase("7 - Transferred to an inpatient facility-patient discharged from agency")) {
			return "Transfer to Inpatient facility - discharged";
		}
		else if (topicName.equalsIgnoreCase("8 - Death at home")) {
			return "Death at home";
		}
		else if (topicName.equalsIgnoreCase("9 - Discharge from agency")) {
			return "Discharge from agency";
		}
		else if (topicName.equalsIgnoreCase("XX - Inactivation")) {
			return "Inactivation";
		}
		return "";
	}
	
	/**
	 * Passes the pattern MM-dd-yyyy to DateUtils.getDate. The null check keeps callers such as
	 * getSOCROC from ever receiving null.
	 */
	private String getFormattedDate(Date date) {
		if (date != null) {
			return DateUtils.getDate(date,"MM-dd-yyyy");
		}
		return "";
	}

    /**
     * Fields start as null, totalAbstractionTime as 0 and answers as an empty set.
     */
    public TopicHistory() {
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

	/**
	 * Storing the field first matters, because the recompute below reads it back through the
	 * getter.
	 */
	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
		setSequencingDate();
	}

	/**
	 * Prefers the effective date. If it is null, the create date is used, and that may also be
	 * null. Setting the effective date back to null therefore resets sequencing to the create
	 * date.
	 */
	private void setSequencingDate() {
		if(this.getEffectiveDate() != null)
			setSequencingDate(getEffectiveDate());
		else
			setSequencingDate(this.getCreateDate());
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

	public String getAbstractor() {
		return abstractor;
	}

	public void setAbstractor(String abstractor) {
		this.abstractor = abstractor;
	}

	public String getAbstractionControlNumber() {
		return abstractionControlNumber;
	}

	public void setAbstractionControlNumber(String abstractionControlNumber) {
		this.abstractionControlNumber = abstractionControlNumber;
	}

	public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
    	// An empty string only triggers a message on standard output and is still stored. Null is
    	// stored without any message.
    	if ( status != null && status.length() == 0) {
    		System.out.println("status is blank!");
    	}
        this.status = status;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the held set itself, so changes made by a caller apply directly to this record.
     */
    public Set<Answer> getAnswers() {
        return this.answers;
    }

    /**
     * Replaces the set reference outright, and a null argument is stored as is.
     */
    public void setAnswers(Set<Answer> answers) {
        this.answers = answers;
    }

	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public Date getAdmitDate() {
		return admitDate;
	}

	public void setAdmitDate(Date admitDate) {
		this.admitDate = admitDate;
	}

	public Date getAbstractionDate() {
		return abstractionDate;
	}

	public void setAbstractionDate(Date abstractionDate) {
		this.abstractionDate = abstractionDate;
	}

	public Date getDischargeDate() {
		return dischargeDate;
	}

	public void setDischargeDate(Date dischargeDate) {
		this.dischargeDate = dischargeDate;
	}

	public String getVendorTrackingId() {
		return vendorTrackingId;
	}

	public void setVendorTrackingId(String vendorTrackingId) {
		this.vendorTrackingId = vendorTrackingId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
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

	/**
	 * An int, so an unset time reads as 0.
	 */
	public int getTotalAbstractionTime() {
		return totalAbstractionTime;
	}

	public void setTotalAbstractionTime(int totalAbstractionTime) {
		this.totalAbstractionTime = totalAbstractionTime;
	}

	public Date getExportDate() {
		return exportDate;
	}

	public void setExportDate(Date exportDate) {
		this.exportDate = exportDate;
	}

	public Date getReabCompleteDate() {
		return reabCompleteDate;
	}

	public void setReabCompleteDate(Date reabCompleteDate) {
		this.reabCompleteDate = reabCompleteDate;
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

	public String getToolVersion() {
		return toolVersion;
	}

	public void setToolVersion(String toolVersion) {
		this.toolVersion = toolVersion;
	}

	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * When an effective date is already set, the sequencing date keeps that value and this create
	 * date does not replace it.
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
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

	public Date getTargetDate() {
		return targetDate;
	}

	public void setTargetDate(Date targetDate) {
		this.targetDate = targetDate;
	}

	public String getTopicMeasure() {
		return topicMeasure;
	}

	public void setTopicMeasure(String topicMeasure) {
		this.topicMeasure = topicMeasure;
	}

	public String getTopicReason() {
		return topicReason;
	}

	public void setTopicReason(String topicReason) {
		this.topicReason = topicReason;
	}
	
	/**
	 * Uses java.beans.Statement to call the method named "set" plus methodName on obj, with value
	 * as the single argument, resolved by reflection at run time. Any failure, such as no matching
	 * setter, is printed as a stack trace and not rethrown, so the caller gets no signal.
	 */
	private static void addToObj(Object obj, String methodName, Object value)
    {
        Statement stmt = new Statement(obj, "set" + methodName, new Object[] { value });
        try {
        	stmt.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
}
