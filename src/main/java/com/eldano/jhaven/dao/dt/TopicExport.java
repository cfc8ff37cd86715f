/*
 * Holds one exported topic record as a Hibernate-mapped bean, plus the queries that keep such
 * records consistent. Most members are plain accessors, but setCreateDate also derives
 * sequencingDate from the effective date or the create date. duplicateAsmnt counts other records
 * that share a topic's key fields to flag duplicates. stackRecords orders the records of one
 * patient, reason, version and effective date by correction number, links each later correction to
 * the lowest one and marks the earlier ones exported, both working on a caller-supplied
 * StatelessSession.
 */
package com.eldano.jhaven.dao.dt;

import com.eldano.jhaven.dao.AssessmentDeterminationLTDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.StatelessSession;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;

public class TopicExport {

	private String							id;
	private String							name;
	private String							version;
	private String							correctionNumber;
	private Patient							patient;
	private String							status;
	private Date							exportDate;
	private Date							updateDate;
	private String							updateUser;
	private Date							effectiveDate;
	/**
	 * Id of the lowest-correction record in a stack; stackRecords sets it on every later
	 * correction and clears it on the lowest one.
	 */
	private String							origId;						
	private String							topicReason;
	private Date							dischargeDate;
	private Date							admitDate;
	private Date							targetDate;
	private Branch							branch;
	private String							hippsValue;		
	private String							hippsClaimKey;  
	private String							hippsVersion;
	private String							hippsValidFlag;
	private Date							createDate;
	private String							createUser;
	/**
	 * Kept in step with createDate only when setCreateDate runs; setEffectiveDate does not
	 * recompute it, so an effective date set afterwards has no effect unless the public setter is
	 * called.
	 */
	private Date							sequencingDate;
	private String							abstractor;
	private Date 							abstractionDate;

	
	
	
	public Date getAbstractionDate() {
		return abstractionDate;
	}
	public void setAbstractionDate(Date abstractionDate) {
		this.abstractionDate = abstractionDate;
	}
	public String getAbstractor() {
		return abstractor;
	}
	public void setAbstractor(String abstractor) {
		this.abstractor = abstractor;
	}

	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
		// Recomputed here so the derived date follows each new create date; when effectiveDate is
		// already set, the create date does not change the result.
		this.setSequencingDate();
	}
	
	// Sequencing uses the effective date when present, otherwise the create date
	private void setSequencingDate() {
		if(this.getEffectiveDate() != null) {
			this.setSequencingDate(this.getEffectiveDate());
		}else {
			this.setSequencingDate(this.getCreateDate());
		}
	}
	public Date getSequencingDate() {
		return sequencingDate;
	}
	/**
	 * Stores the given date as is, bypassing the effective/create date rule of the private
	 * overload.
	 */
	public void setSequencingDate(Date seqDate) {
		this.sequencingDate = seqDate;
	}
	public String getCreateUser() {
		return createUser;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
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

	public Branch getBranch() {
		return branch;
	}
	public void setBranch(Branch branch) {
		this.branch = branch;
	}
	public Date getDischargeDate() {
		return dischargeDate;
	}
	public void setDischargeDate(Date dischargeDate) {
		this.dischargeDate = dischargeDate;
	}
	public Date getAdmitDate() {
		return admitDate;
	}
	public void setAdmitDate(Date admitDate) {
		this.admitDate = admitDate;
	}
	public Date getTargetDate() {
		return targetDate;
	}
	public void setTargetDate(Date targetDate) {
		this.targetDate = targetDate;
	}
	
	public String getTopicReason() {
		return topicReason;
	}
	public void setTopicReason(String topicReason) {
		this.topicReason = topicReason;
	}
	
	public String getOrigId() {
		return origId;
	}
	public void setOrigId(String origId) {
		this.origId = origId;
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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCorrectionNumber() {
		return correctionNumber;
	}

	public void setCorrectionNumber(String correctionNumber) {
		this.correctionNumber = correctionNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getExportDate() {
		return exportDate;
	}

	public void setExportDate(Date exportDate) {
		this.exportDate = exportDate;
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

	public Patient getPatient() {
			return patient;
	}

	public void setPatient(Patient patient) {
			this.patient = patient;
	}

	public Date getEffectiveDate() {
		return effectiveDate;
	}
	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	/**
	 * Loads all determinations for this record's id through the DAO and returns the name of the
	 * M0100 one; the lookup may throw SearchException.
	 */
	public String getM0100() throws SearchException {
		String id = this.getId();
		Set<AssessmentDeterminationLT> ad = AssessmentDeterminationLTDAO.getADLTwithID(id);
		AssessmentDeterminationLT M0100AD = getM0100AD(ad);
		// A topic without an M0100 determination has no M0100 value.
		return M0100AD == null ? null : M0100AD.getName();
	}

	/**
	 * Returns the first determination whose question code equals M0100 ignoring case, in the set's
	 * iteration order, so with several matches the one returned depends on that order; an empty
	 * set yields null.
	 */
	private static AssessmentDeterminationLT getM0100AD(Set<AssessmentDeterminationLT> ad) {
		for(AssessmentDeterminationLT aD : ad) {
			if (aD.getQuestionCode().equalsIgnoreCase("M0100")) return aD;
		}
		return null;
	}

	/**
	 * Returns an empty string when a duplicate is confirmed and null otherwise, so callers test
	 * for non-null rather than for content. A record without an effective date is never treated as
	 * a duplicate and causes no query.
	 */
	public static String duplicateAsmnt(TopicExport topicExport, String name, StatelessSession session) throws SearchException {
		
		if(topicExport.getEffectiveDate() != null) {
			 Criteria  cqTopic = session.createCriteria(TopicExport.class);
			 cqTopic.add(Restrictions.eq("effectiveDate", topicExport.getEffectiveDate()));
			 cqTopic.add(Restrictions.eq("correctionNumber", topicExport.getCorrectionNumber()));
			 cqTopic.add(Restrictions.eq("name", topicExport.getName()));
			 cqTopic.add(Restrictions.eq("patient", topicExport.getPatient()));
			 cqTopic.add(Restrictions.eq("version", topicExport.getVersion()));
			 // Excluding its own id keeps a saved record from counting itself; a record with no id
			 // yet is compared against all rows.
			 if(topicExport.getId() != null) cqTopic.add(Restrictions.ne("id", topicExport.getId()));

			 Integer size = ((Long)cqTopic.setProjection(Projections.rowCount()).uniqueResult()).intValue();
	
			 if(size > 0) {
				 
				 // A match was found; check again by topic reason and patient id to confirm the duplicate
				 
				 cqTopic = session.createCriteria(TopicExport.class);
				 cqTopic.add(Restrictions.eq("effectiveDate", topicExport.getEffectiveDate()));
				 cqTopic.add(Restrictions.eq("correctionNumber", topicExport.getCorrectionNumber()));
				 cqTopic.add(Restrictions.eq("topicReason", topicExport.getTopicReason()));
				 // Here the patient is matched by its id, so getPatient must be non-null whenever
				 // the first query found matches.
				 cqTopic.add(Restrictions.eq("patient.id", topicExport.getPatient().getId()));
				 cqTopic.add(Restrictions.eq("version", topicExport.getVersion()));
				if(topicExport.getId() != null) cqTopic.add(Restrictions.ne("id", topicExport.getId()));

				 Integer size2 = ((Long)cqTopic.setProjection(Projections.rowCount()).uniqueResult()).intValue();
					// Both queries must match: a row with the same name but a different topic
					// reason counts in the first query and not the second, giving null.
					if((size2 > 0)) 
						return "";
					else
						return null;
					
				}else {
					return null;
				}
			}else {
				return null;
			}
	}

	/**
	 * Relinks all records sharing this record's effective date, topic reason, patient and version,
	 * writing each change straight through the stateless session. The acting user comes from the
	 * USER attribute of the current perspective's session, or is SYSTEM when none is set.
	 */
	public static void stackRecords(TopicExport topicLT, StatelessSession ss) throws SearchException {

		ISession ses = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		String currentUserId = null;
		User currentUser = (User)ses.getAttribute("USER");
		
		if (currentUser == null) currentUserId = "SYSTEM";		
		else currentUserId = currentUser.getId();


		if(topicLT.getEffectiveDate() != null) {
			Criteria  cqTopic = ss.createCriteria(TopicExport.class);
			cqTopic.add(Restrictions.eq("effectiveDate", topicLT.getEffectiveDate()));
			cqTopic.add(Restrictions.eq("topicReason", topicLT.getTopicReason()));
			cqTopic.add(Restrictions.eq("patient", topicLT.getPatient()));
			cqTopic.add(Restrictions.eq("version", topicLT.getVersion()));

			HashMap<Integer,TopicExport> teCorrHM = new HashMap<Integer,TopicExport>();
			ArrayList<Integer> teCorrList = new ArrayList<Integer>();
			List<TopicExport> teCol = cqTopic.list();
			// A lone matching record, like a record without an effective date, is left untouched.
			if(teCol.size() >1 ) {
				for(TopicExport te : teCol) {
					// Correction numbers must parse as integers or NumberFormatException aborts
					// before any update. If two records share a number, the map keeps the later
					// one and both list entries resolve to it.
					Integer corrNum = Integer.valueOf(te.getCorrectionNumber());
					teCorrHM.put(corrNum, te);
					teCorrList.add(corrNum);
				}

				// Sorting numerically, e.g. correction numbers 2, 0, 1 become 0, 1, 2, makes index
				// 0 the original.
				Collections.sort(teCorrList);
				TopicExport orig = teCorrHM.get(teCorrList.get(0));
				if(teCorrList.size() > 1) {
					// Walks adjacent pairs. For 0, 1, 2: j=1 clears origId on 0, exports 0 and
					// points 1 at 0; j=2 exports 1 and points 2 at 0. The highest correction keeps
					// its status, and the middle one is written twice, once as top and once as
					// bot.
					for(int j = 1; j < teCorrList.size() ; j++){
						TopicExport top = teCorrHM.get(teCorrList.get(j));
						TopicExport bot = teCorrHM.get(teCorrList.get(j-1));
						// The lowest correction number is the original and has no origId
						if(j-1 == 0) bot.setOrigId(null);

						top.setOrigId(orig.getId());
						bot.setStatus("EXPORTED");
						try {

							top.setUpdateDate(new Date());
							top.setUpdateUser(currentUserId);

							ss.update(top);
							bot.setUpdateDate(new Date());
							bot.setUpdateUser(currentUserId);

							ss.update(bot);

						}catch(Exception e) {
							e.printStackTrace();
							throw new SearchException(e);
						}
					}
				}
			}
		}
		
	}
	/**
	 * Copies every field from the topic into a new instance; the receiver's own state is not used.
	 * At setCreateDate the new instance has no effective date yet, so sequencingDate is first
	 * taken from the create date and then replaced by the topic's own sequencing date further
	 * down.
	 */
	public TopicExport buildFromTopic(Topic topic) {
		TopicExport te = new TopicExport();
		te.setAbstractionDate(topic.getAbstractionDate());
		te.setAbstractor(topic.getAbstractor());
		te.setAdmitDate(topic.getAdmitDate());
		te.setBranch(topic.getBranch());
		te.setCorrectionNumber(topic.getCorrectionNumber());
		te.setCreateDate(topic.getCreateDate());
		te.setCreateUser(topic.getCreateUser());
		te.setDischargeDate(topic.getDischargeDate());
		te.setEffectiveDate(topic.getEffectiveDate());
		te.setExportDate(topic.getExportDate());
		te.setHippsClaimKey(topic.getHippsClaimKey());
		te.setHippsValidFlag(topic.getHippsValidFlag());
		te.setHippsValue(topic.getHippsValue());
		te.setHippsVersion(topic.getHippsVersion());
		te.setId(topic.getId());
		te.setName(topic.getName());
		te.setOrigId(topic.getOrigId());
		te.setPatient(topic.getPatient());
		te.setSequencingDate(topic.getSequencingDate());
		te.setStatus(topic.getStatus());
		te.setTargetDate(topic.getTargetDate());
		te.setTopicReason(topic.getTopicReason());
		te.setUpdateDate(topic.getUpdateDate());
		te.setUpdateUser(topic.getUpdateUser());
		te.setVersion(topic.getVersion());
		return te;
	}
}
