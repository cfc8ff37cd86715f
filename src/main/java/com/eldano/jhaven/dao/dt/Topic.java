/*
 * Holds one assessment record as a mutable bean: identifiers, audit users and dates, a patient, a
 * branch, coded values and four sets of related rows, mostly reached through plain getters and
 * setters. Static helpers turn a numeric code, or a long description of the form "number - text",
 * into short or long display text. Instance methods build tab titles and labels from the record's
 * name in the same way. The setters for the effective and create dates keep the sequencing date in
 * step with them. History rows tagged as patient or provider are replayed through reflection onto
 * fresh Patient and Provider objects.
 */
package com.eldano.jhaven.dao.dt;

import com.eldano.jhaven.dao.util.PatientMap;
import com.eldano.jhaven.dao.util.ProviderMap;

import java.beans.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.ifmc.qms.util.DateUtils;

public class Topic {

	private java.lang.String id;
	private java.lang.String name;
	private java.lang.String status;
	private java.lang.String version;
	private String abstractionControlNumber;
	private Patient patient;
	private String abstractor;
	private String comment;
	private Date exportDate;
	private Date admitDate;
	/**
	 * A primitive, so a record whose time was never set reports 0 rather than null.
	 */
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

	private java.util.Date createDate;
	private java.lang.String createUser;

	private java.util.Date updateDate;
	private java.lang.String updateUser;
	/**
	 * The four sets start empty so callers can add to them at once. Each setter below stores the
	 * caller's set itself, and each getter hands back the live set, so changes made through either
	 * are seen by this record.
	 */
	private Set<AssessmentDetermination> assessmentDetermination = new HashSet<AssessmentDetermination>();
	private Set<AssessmentHistory> assessmentHistory = new HashSet<AssessmentHistory>();
	private Set<Measure> measures = new HashSet<Measure>();
	private Set<Answer> answers = new HashSet<Answer>();
	
	private String correctionNumber;
	private Date targetDate;
	private String origId;
	private  String topicMeasure;
	private String topicReason;

	private String hippsValue;

	private String hippsClaimKey; 
	private String hippsVersion;  
	private String hippsValidFlag;
	private Date effectiveDate;
	
	private Date socDate;
	private Date rocDate;
	
	private Date completeDate;
	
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

	public void setSequencingDate(Date seqDate) {
		this.sequencingDate = seqDate;
	}

	/**
	 * Derived rather than set on its own: setEffectiveDate and setCreateDate both recompute it. A
	 * value stored through setSequencingDate(Date) therefore lasts only until the next call to
	 * either of those.
	 */
	private Date sequencingDate;
	
	public Date getCompleteDate() {
		return completeDate;
	}

	public void setCompleteDate(Date completeDate) {
		this.completeDate = completeDate;
	}

	/**
	 * Keys are whole long descriptions rather than codes, so a lookup here needs the exact text,
	 * case included. The short texts match those of getShortDescFromNumber.
	 */
	private static HashMap<String, String>  buildShortRFAHashMap(){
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

	public static String getShortDescFromLongDesc(String longDesc){
		// Everything before the first " - " is taken as the code. For example, "4 -
		// Recertification (follow-up) reassessment" gives "4" and so "Recertification". A code
		// missing from the table gives null, and a null argument throws from split.
		String rfa = longDesc.split(" - ")[0];
		return(getShortDescFromNumber(rfa));
	}
	
	public static String getShortDescWithNumberFromLongDesc(String longDesc){
		// Same split as above, then the code is joined back in front, so "9 - Discharge from
		// agency" yields "9 - Discharge from agency". An unknown code such as "2" still produces
		// text, with the word null after the dash, because string concatenation renders a null
		// lookup that way.
		String rfa = longDesc.split(" - ")[0];
		String shortStuff = getShortDescFromNumber(rfa);
		return(rfa + " - " + shortStuff);
	}
	
	public static String getShortDescFromNumber(String RFAnumber){
		// The table is rebuilt on every call. Single-digit codes are listed both bare and
		// zero-padded, so "4" and "04" give the same text, while "XX" exists only in its
		// two-letter form. Any other key, "2" or null among them, returns null from HashMap.get.
		HashMap<String, String> ret = new HashMap<String, String>();
			ret.put("1","Start of care");
			ret.put("3","Resumption of care");
			ret.put("4","Recertification");
			ret.put("5","Other Follow-up");
			ret.put("6","Transfer to Inpatient facility - not discharged");
			ret.put("7","Transfer to Inpatient facility - discharged");
			ret.put("8","Death at home");
			ret.put("9","Discharge from agency");
			
			ret.put("01","Start of care");
			ret.put("03","Resumption of care");
			ret.put("04","Recertification");
			ret.put("05","Other Follow-up");
			ret.put("06","Transfer to Inpatient facility - not discharged");
			ret.put("07","Transfer to Inpatient facility - discharged");
			ret.put("08","Death at home");
			ret.put("09","Discharge from agency");
			ret.put("XX","Inactivation");
			
			String retr = ret.get(RFAnumber);
			
		return(retr);
	}
	
	public static String getLongDescFromNumber(String RFAnumber){
		HashMap<String, String> ret = new HashMap<String, String>();
			// Mirrors getShortDescFromNumber, but the value is the full long description with the
			// bare number in front. So "04" maps to text that starts "4 - ", not "04 - ".
			ret.put("1","1 - Start of care-further visits planned");
			ret.put("3","3 - Resumption of care (after inpatient stay)");
			ret.put("4","4 - Recertification (follow-up) reassessment");
			ret.put("5","5 - Other follow-up");
			ret.put("6","6 - Transferred to an inpatient facility-patient not discharged from agency");
			ret.put("7","7 - Transferred to an inpatient facility-patient discharged from agency");
			ret.put("8","8 - Death at home");
			ret.put("9","9 - Discharge from agency");
			
			ret.put("01","1 - Start of care-further visits planned");
			ret.put("03","3 - Resumption of care (after inpatient stay)");
			ret.put("04","4 - Recertification (follow-up) reassessment");
			ret.put("05","5 - Other follow-up");
			ret.put("06","6 - Transferred to an inpatient facility-patient not discharged from agency");
			ret.put("07","7 - Transferred to an inpatient facility-patient discharged from agency");
			ret.put("08","8 - Death at home");
			ret.put("09","9 - Discharge from agency");
			ret.put("XX","XX - Inactivation");
			
			String retr = "";
			// An unknown code, including a lower-case "xx", returns null, so callers must check
			// before using the text.
			if(ret.containsKey(RFAnumber)){
				retr = ret.get(RFAnumber);
			} else {
				retr = null;
			}
			
		return(retr);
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

	public String getSOCROC() {
		// Each date is formatted as MM-dd-yyyy and a missing one becomes an empty string, so the
		// slash is always present. With neither date set the result is just "/".
		return(getFormattedDate(getSocDate()) + "/" + getFormattedDate(getRocDate()));
	}
	
	//short title for an assessment tab: number, short description and patient
	public String getAsmntTabTitle() {
		// Only the part before the first " - " of the name is kept, so "8 - Death at home" gives
		// "8". A null name or a null patient throws here.
		String ac = this.getName().split(" - ")[0];
		return (ac + " - " + this.getShortDesc() + " - " + this.getPatient().getAssessmentTitleName());
	}

	public String getShortDesc() {
		String topicName = this.getName();
		// Matching is case-insensitive on the whole name, so a name with extra spaces or other
		// wording falls through to the empty string below. This differs from the static lookup by
		// number, which returns null. A null name throws on this first comparison.
		if(topicName.equalsIgnoreCase("1 - Start of care-further visits planned")){
			return("Start of care");
		}
		else if(topicName.equalsIgnoreCase("3 - Resumption of care (after inpatient stay)")){
			return("Resumption of care");
		}
		else if(topicName.equalsIgnoreCase("4 - Recertification (follow-up) reassessment")){
			return("Recertification");
		}
		else if(topicName.equalsIgnoreCase("5 - Other follow-up")){
			return("Other Follow-up");
		}
		else if(topicName.equalsIgnoreCase("6 - Transferred to an inpatient facility-patient not discharged from agency")){
			return("Transfer to Inpatient facility - not discharged");
		}
		else if(topicName.equalsIgnoreCase("7 - Transferred to an inpatient facility-patient discharged from agency")){
			return("Transfer to Inpatient facility - discharged");
		}
		else if(topicName.equalsIgnoreCase("8 - Death at home")){
			return("Death at home");
		}
		else if(topicName.equalsIgnoreCase("9 - Discharge from agency")){
			return("Discharge from agency");
		}
		else if(topicName.equalsIgnoreCase("XX - Inactivation")){
			return("Inactivation");
		}
		return("");
	}
	
	private String getFormattedDate(Date date) {
	
		if(date != null){
			// Formatting is left to DateUtils with a fixed month-day-year pattern; a null date
			// never reaches it.
			return(DateUtils.getDate(date,"MM-dd-yyyy"));
		}
		return("");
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
		// Recomputed after the assignment, so setting the effective date to null makes the
		// sequencing date fall back to the create date. Setting a non-null effective date
		// overrides the create date, whichever setter ran first.
		this.setSequencingDate();
	}
	
	//sequencing date is the effective date, or the create date when no effective date is set
	private void setSequencingDate() {
		if(this.getEffectiveDate() != null){
			this.setSequencingDate(this.getEffectiveDate());
		} else {
			this.setSequencingDate(this.getCreateDate());
		}
	}

	public String getShortDescWithNum() {
		String topicName = this.getName();
		// Same case-insensitive match as getShortDesc, but the code is kept in front, so the
		// start-of-care name gives "1 - Start of care". Names not listed give "".
		if(topicName.equalsIgnoreCase("1 - Start of care-further visits planned")){
			return("1 - Start of care");
		}
		else if(topicName.equalsIgnoreCase("3 - Resumption of care (after inpatient stay)")){
			return("3 - Resumption of care");
		}
		else if(topicName.equalsIgnoreCase("4 - Recertification (follow-up) reassessment")){
			return("4 - Recertification");
		}
		else if(topicName.equalsIgnoreCase("5 - Other follow-up")){
			return("5 - Other Follow-up");
		}
		else if(topicName.equalsIgnoreCase("6 - Transferred to an inpatient facility-patient not discharged from agency")){
			return("6 - Transfer to Inpatient facility - not discharged");
		}
		else if(topicName.equalsIgnoreCase("7 - Transferred to an inpatient facility-patient discharged from agency")){
			return("7 - Transfer to Inpatient facility - discharged");
		}
		else if(topicName.equalsIgnoreCase("8 - Death at home")){
			return("8 - Death at home");
		}
		else if(topicName.equalsIgnoreCase("9 - Discharge from agency")){
			return("9 - Discharge from agency");
		}
		else if(topicName.equalsIgnoreCase("XX - Inactivation")){
			return("XX - Inactivation");
		}
		return("");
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

	public Set<AssessmentDetermination> getAssessmentDetermination() {
		return assessmentDetermination;
	}

	public void setAssessmentDetermination(
			Set<AssessmentDetermination> assessmentDetermination) {
		this.assessmentDetermination = assessmentDetermination;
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

	public java.lang.String getId() {
		return this.id;
	}

	public void setId(java.lang.String id) {
		this.id = id;
	}

	public java.lang.String getName() {
		return this.name;
	}

	public void setName(java.lang.String name) {
		this.name = name;
	}

	public java.lang.String getStatus() {
		return this.status;
	}

	public void setStatus(java.lang.String status) {
		
		// A blank status is only reported on standard output and is still stored; null passes
		// without any message.
		if(status!= null && status.length()==0){

			System.out.println("status is blank!");
		}
		
		this.status = status;
	}

	public java.lang.String getVersion() {
		return this.version;
	}

	public void setVersion(java.lang.String version) {
		this.version = version;
	}

	public Set<Measure> getMeasures() {
		return measures;
	}

	public void setMeasures(Set<Measure> measures) {
		this.measures = measures;
	}

	public Set<Answer> getAnswers() {
		return answers;
	}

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

	public java.util.Date getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(java.util.Date createDate) {
		this.createDate = createDate;
		// Also recomputes the sequencing date, which follows the create date only while no
		// effective date is set, since the effective date takes priority.
		this.setSequencingDate();
	}

	public java.lang.String getCreateUser() {
		return this.createUser;
	}

	public void setCreateUser(java.lang.String createUser) {
		this.createUser = createUser;
	}

	public java.util.Date getUpdateDate() {
		return this.updateDate;
	}

	public void setUpdateDate(java.util.Date updateDate) {
		this.updateDate = updateDate;
	}

	public java.lang.String getUpdateUser() {
		return this.updateUser;
	}

	public void setUpdateUser(java.lang.String updateUser) {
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

	public Set<AssessmentHistory> getAssessmentHistory() {
		return assessmentHistory;
	}

	public void setAssessmentHistory(Set<AssessmentHistory> assessmentHistory) {
		this.assessmentHistory = assessmentHistory;
	}
	
	public String getTopicReason() {
		return topicReason;
	}

	public void setTopicReason(String topicReason) {
		this.topicReason = topicReason;
	}
	
	//calls the setter "set" + methodName on obj by reflection; does nothing if any argument is null
	private static void addToObj(Object obj, String methodName, Object value){
		
		if(obj == null)
			return;
		
		if(methodName == null)
			return;
		
		// A null value is skipped too, so a history row with no name leaves that property
		// untouched.
		if(value == null){
			return;
		}
		
		Statement stmt;
		// The method name is "set" followed by the mapped name, so the mapped name must match the
		// setter's spelling and case. Statement then looks for a public method of that name whose
		// parameter accepts the value's runtime type.
		stmt = new Statement(obj, "set" + methodName, new Object[] { value });
		try {
			// Any failure, such as no matching setter or a setter that throws, is printed and
			// swallowed. One bad row leaves its property unset while the other rows still apply.
			stmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Patient getHistoryPatient(){
		// A new Patient is built on each call, independent of the patient field; only history rows
		// are copied into it.
		Patient patient = new Patient();
		Set<AssessmentHistory> ahCol = this.getAssessmentHistory();
		for(AssessmentHistory ah : ahCol){
			// Type matching ignores case, and a row with a null type throws here. Iteration order
			// follows the set, and the default HashSet has none. So when two rows map to the same
			// setter, which value is left in place is not fixed.
			if(ah.getType().equalsIgnoreCase("PATIENT")){
				// The question code picks the property through PatientMap, and the row's name is
				// the value written.
				addToObj(patient, PatientMap.getMethodNameFromColumnName(ah.getQuestionCode()),ah.getName());
			}
		}
		
		return(patient);
	}

	public Provider getHistoryProvider(){
		// Works like getHistoryPatient, but keeps only rows of type PROVIDER and resolves setters
		// through ProviderMap.
		Provider provider = new Provider();
				
				Set<AssessmentHistory> ahCol = this.getAssessmentHistory();
				for(AssessmentHistory ah : ahCol){
					if(ah.getType().equalsIgnoreCase("PROVIDER")){
						addToObj(provider, ProviderMap.getMethodNameFromColumnName(ah.getQuestionCode()),ah.getName());
					}
				}
				return(provider);
			}
		
	
	//builds the provider from a list of AssessmentHistoryLT instead of AssessmentHistory
	public static Provider getHistoryProvider(List<AssessmentHistoryLT> ahCol){
		// Static, so it reads only the given list, not this record's history; a null list throws
		// at the loop.
		Provider provider = new Provider();
		
		for(AssessmentHistoryLT ah : ahCol){
			if(ah.getType().equalsIgnoreCase("PROVIDER")){
				// The try covers only this call and the evaluation of its arguments. A
				// NullPointerException raised while building those arguments is printed and the
				// row is skipped, while a null type on the line above still escapes.
				try {
					addToObj(provider, ProviderMap.getMethodNameFromColumnName(ah.getQuestionCode()),ah.getName());
				}catch(NullPointerException n){
					n.printStackTrace();
				}
			}
		}
		return(provider);
	}
}
