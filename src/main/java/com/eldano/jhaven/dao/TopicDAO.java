/*
 * Deletes topics together with their dependent records and stamps audit fields when saving them.
 * For each topic that has an id, delete first removes its measures, answers, assessment
 * determinations and assessment histories through their own DAOs, then removes all collected topic
 * ids in one inherited delete call. Save fills in the create date and creator on a first save and
 * the updater afterward, taking the user from the current perspective's session.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.Answer;
import com.eldano.jhaven.dao.dt.AssessmentDetermination;
import com.eldano.jhaven.dao.dt.AssessmentHistory;
import com.eldano.jhaven.dao.dt.Measure;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.User;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.ifmc.qms.hibernate.PersistenceException;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;

public class TopicDAO extends CARTGenericDAO<Topic, String> {
	public void delete(Topic... entities) throws PersistenceException {
		String[] ids = new String[entities.length];
		
		// Entries that are null or have an empty id get no child cleanup and leave a null slot in
		// ids.
		for (int i = 0; i < entities.length; i++) {
			if (entities[i] != null && !StringUtils.isEmpty(entities[i].getId())) {
				ids[i] = entities[i].getId();
				
				//this deletes all the module-specific children of the Topic object
				Set<Measure> measureSet = entities[i].getMeasures();
				// Each child set is copied into an array sized to the set so it can go to the
				// child DAO's varargs delete.
				Measure[] measures = new Measure[measureSet.size()];
				int index = 0;

				for(Iterator<Measure> it = measureSet.iterator();it.hasNext();) {
					measures[index++] = it.next();
				}
				
				// If any child delete throws PersistenceException, the loop stops, so later topics
				// and all topic rows are left undeleted.
				MeasuresDAO measuresDAO = new MeasuresDAO();
				measuresDAO.delete(measures);

				Set<Answer> answerSet = entities[i].getAnswers();
				Answer[] answers = new Answer[answerSet.size()];
				index = 0;
				
				for(Iterator<Answer> it = answerSet.iterator();it.hasNext();) {
					answers[index++] = it.next();
				}
				
				AnswerDAO answerDAO = new AnswerDAO();
				answerDAO.delete(answers);
				
				Set<AssessmentDetermination> adSet = entities[i].getAssessmentDetermination();
				AssessmentDetermination[] ads = new AssessmentDetermination[adSet.size()];
				index = 0;
				
				for (Iterator<AssessmentDetermination> iter = adSet.iterator();iter.hasNext();){
					ads[index++] = iter.next();
				}
				
				AssessmentDeterminationDAO adDao = new AssessmentDeterminationDAO();
				adDao.delete(ads);
				
				Set<AssessmentHistory> ahs = entities[i].getAssessmentHistory();
				AssessmentHistory[] ahsArr = new AssessmentHistory[ahs.size()];
				index = 0;
				
				for (Iterator<AssessmentHistory> it = ahs.iterator();it.hasNext();){
					ahsArr[index++] = it.next();
				}
				
				AssessmentHistoryDAO ahDao = new AssessmentHistoryDAO();
				ahDao.delete(ahsArr);
			}
		}
		// The topic rows go last, after all their children; null slots from skipped entries are
		// passed along as they are.
		super.delete(ids);
	}

	public void save(Topic entity) throws PersistenceException {
		//Use the session manager to get info for the current user
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		
		//Default currentUser to 'System' in case there is no user stored in the session
		String currentUserId = null;
		
		//Try to get user from the session
		User currentUser = (User) session.getAttribute("USER");
		// With no USER attribute in the session, the literal SYSTEM is recorded as the audit user.
		if(currentUser==null)
			currentUserId = "SYSTEM";
		else {
			currentUserId = currentUser.getId();
		}
		
		// Only the create date is ever set here; an existing one is kept and no update date is
		// recorded.
		if (entity.getCreateDate() == null) {
			entity.setCreateDate(new Date());
		}
		// A null creator marks a first save, so the caller becomes creator; otherwise the caller
		// is recorded as updater and the creator is kept.
		if (entity.getCreateUser() == null) {
			entity.setCreateUser(currentUserId);
		} else {
			entity.setUpdateUser(currentUserId);
		}
		super.save(entity);
	}
}
