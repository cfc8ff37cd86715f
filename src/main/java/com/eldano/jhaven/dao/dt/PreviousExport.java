package com.eldano.jhaven.dao.dt;

import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.util.AssessmentSearchUtil;

import org.hibernate.HibernateException;
import org.hibernate.Session;

/**
* This class represents a prior export of a patient's records.
 */
public class PreviousExport {
	
	/*attributes */
	private String id;
	private ExportRecord exportRecord;
	/**
	 * Only the id is stored; getTopic looks up the Topic again on every call.
	 */
	private String topicID;
	
	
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
	 * @return the export
	 */
	public ExportRecord getExportRecord() {
		return exportRecord;
	}


	/**
	 * @param export the export to set
	 */
	public void setExportRecord(final ExportRecord export) {
		this.exportRecord = export;
	}

	
	/**
	 * @return the topicID
	 */
	public String getTopicID() {
		return topicID;
	}
	
	/**
	 * @return the topic
	 */
	public Topic getTopic() {
		
		Session session = null;
		try {
			session = Activator.getDefault().getSessionFactory().getCurrentSession();
		} catch (HibernateException e) {
			e.printStackTrace();
			throw e;
		} catch (org.ifmc.qms.hibernate.HibernateException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		// The transaction begun on the current session is left open here. Committing or rolling it
		// back falls to the code that owns that session.
		session.beginTransaction();
		
		final AssessmentSearchUtil asu = new AssessmentSearchUtil(null,null);		

		// The result depends on getSingleTopic when topicID is null or matches no topic.
		final Topic topic = asu.getSingleTopic(topicID,session);
		
		return topic;
	}

	/**
	 * @param topicID the topicID to set
	 */
	public void setTopicID(final String topicID) {
		this.topicID = topicID;
	}
	
	
}
