/*
 * Gives the rest of the program one shared gateway to the persistence layer for users, branches,
 * security roles, states, races, genders, ethnicities, application properties and report rows.
 * newInstance builds the single manager, and its constructor creates one DAO of each kind, though
 * some lookups create a fresh DAO on every call instead. Finders build a CriteriaQuery of aliases,
 * restrictions and ordering and hand it to a DAO, and single-record lookups return the first match
 * or null. Saving a user with a non-empty old key notifies registered PropertyChangeListeners, and
 * state codes are cached after their first load.
 */
package com.eldano.jhaven.dao.util;

import com.eldano.jhaven.dao.ApplicationPropertyDAO;
import com.eldano.jhaven.dao.BranchDAO;
import com.eldano.jhaven.dao.EthnicityDAO;
import com.eldano.jhaven.dao.GenderDAO;
import com.eldano.jhaven.dao.RaceDAO;
import com.eldano.jhaven.dao.ReportAssDeterQuestionsDAO;
import com.eldano.jhaven.dao.ReportAssessmentErrorsDAO;
import com.eldano.jhaven.dao.ReportMeasureAnswersDAO;
import com.eldano.jhaven.dao.ReportMeasureQuestionsDAO;
import com.eldano.jhaven.dao.SecurityRoleDAO;
import com.eldano.jhaven.dao.StateDAO;
import com.eldano.jhaven.dao.UserDAO;
import com.eldano.jhaven.dao.UserHistoryDAO;
import com.eldano.jhaven.dao.UserLTDAO;
import com.eldano.jhaven.dao.dt.ApplicationProperty;
import com.eldano.jhaven.dao.dt.Branch;
import com.eldano.jhaven.dao.dt.Ethnicity;
import com.eldano.jhaven.dao.dt.Gender;
import com.eldano.jhaven.dao.dt.Race;
import com.eldano.jhaven.dao.dt.ReportAssDeterQuestions;
import com.eldano.jhaven.dao.dt.ReportAssessmentErrors;
import com.eldano.jhaven.dao.dt.ReportMeasureAnswers;
import com.eldano.jhaven.dao.dt.ReportMeasureQuestions;
import com.eldano.jhaven.dao.dt.SecurityRole;
import com.eldano.jhaven.dao.dt.State;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.dao.dt.UserHistory;
import com.eldano.jhaven.dao.dt.UserLT;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.PersistenceException;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.Alias;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.hibernate.dao.IQuery;
import org.ifmc.qms.hibernate.dao.Order;

public class CommonManager {

	/**
	 * Event name carried by every change event this manager fires, so a listener can compare
	 * getPropertyName with it to pick out user updates.
	 */
	public static final String USER_PROPERTY = "USER";
	
	private static CommonManager instance;
	
	private UserDAO userDao;
	private BranchDAO branchDao;
	private SecurityRoleDAO securityDao;
	private StateDAO stateDao;
	private RaceDAO raceDAO;
	private ApplicationPropertyDAO applicationPropertyDAO;
	private GenderDAO genderDAO;
	private EthnicityDAO ethnicityDAO;
	
	private ReportMeasureQuestionsDAO reportMeasureQuestionsDao;
	private ReportMeasureAnswersDAO reportMeasureAnswersDao;
	private ReportAssessmentErrorsDAO reportAssessmentErrorsDao;
	private ReportAssDeterQuestionsDAO reportAssDeterQuestionsDao;
	
	private PropertyChangeSupport pcs;
	/**
	 * Sorted, read-only state codes; null until getStateCodes first runs.
	 */
	private Set<String> stateCds;

	/**
	 * Private so newInstance is the only way to get a manager; every call on the shared instance
	 * reuses the DAOs created here.
	 */
	private CommonManager() {
		this.userDao = new UserDAO();
		this.branchDao = new BranchDAO();
		this.securityDao = new SecurityRoleDAO();
		this.stateDao = new StateDAO();
		this.raceDAO = new RaceDAO();
		this.applicationPropertyDAO = new ApplicationPropertyDAO();
		this.genderDAO = new GenderDAO();
		this.ethnicityDAO = new EthnicityDAO();
		this.reportMeasureQuestionsDao = new ReportMeasureQuestionsDAO();
		this.reportMeasureAnswersDao = new ReportMeasureAnswersDAO();
		this.reportAssessmentErrorsDao = new ReportAssessmentErrorsDAO();
		this.reportAssDeterQuestionsDao = new ReportAssDeterQuestionsDAO();
	}
	
	/**
	 * Synchronized so two threads calling at once cannot each build a manager; every caller then
	 * shares the same DAOs and listener list.
	 */
	public synchronized static CommonManager newInstance() {
		if (instance == null) {
			instance = new CommonManager();
		}
		return instance;
	}
	
	private List<UserLT> findLTByQuery(IQuery query) throws SearchException {
		UserLTDAO dao = new UserLTDAO();
		return dao.find(query);
	}
	
	/**
	 * Lists every UserLT except those whose security role description is "Application", ordered by
	 * id; the alias lets the restriction reach into the role as "role.description".
	 */
	public List<UserLT> findLT() throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
		q.add(new Alias("securityRole", "role"));
		q.add(Restrictions.ne("role.description", "Application"));
		q.add(Order.asc("id"));
		return findLTByQuery(q);
	}
	
	/**
	 * Matches on id with no role filter and returns the first row, or null when the DAO returns
	 * null or an empty list.
	 */
	public UserLT findLT(String dbid) throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("id", dbid));
		List<UserLT> users = findLTByQuery(q);
		if (users != null && !users.isEmpty()) {
			return users.get(0);
		} else {
			return null;
		}
	}
	
	public Branch findBranch(String dbid) throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("id", dbid));
		List<Branch> branch = findBranchByQuery(q);
		if (branch != null && !branch.isEmpty()) {
			return branch.get(0);
		} else {
			return null;
		}
	}
	
	public List<Branch> findBranch() throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
		q.add(Order.asc("id"));
		return findBranchByQuery(q);
	}
	
	/**
	 * There is no role filter here, so unlike findUsers this can return a user with the
	 * "Application" role; the lookup goes through findUsersByQuery, which builds its own UserDAO.
	 */
	public User findUserByUserId(String UserId) throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("id", UserId));
		List<User> users = findUsersByQuery(q);
		if (users != null && !users.isEmpty()) {
			return users.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * Matches history rows whose id equals the user id; when several share it, only the first one
	 * returned is used.
	 */
	public UserHistory findUserHistoryByUserId(String UserId) throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("id", UserId));
		List<UserHistory> users = findUsersHistoryByQuery(q);
		if (users != null && !users.isEmpty()) {
			return users.get(0);
		} else {
			return null;
		}
	}	
	
	/**
	 * Both aliases are needed: "role" to drop "Application" users and "p" to keep only users whose
	 * provider id equals providerId.
	 */
	public List<User> findByProviderDBId(String providerId) throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
		q.add(new Alias("securityRole", "role"));
		q.add(new Alias("provider", "p"));
		q.add(Restrictions.ne("role.description", "Application"));
		q.add(Restrictions.eq("p.id", providerId));		
		q.add(Order.asc("id"));
		return findByQuery(q);
	}	
	
	private List<User> findByQuery(IQuery query) throws SearchException {
		return userDao.find(query);
	}
	
	private List<Branch> findBranchByQuery(IQuery query) throws SearchException {
		return branchDao.find(query);
	}

	public List<User> findUsers() throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
		q.add(new Alias("securityRole", "role"));
		q.add(Restrictions.ne("role.description", "Application"));
		q.add(Order.asc("id"));
		return findByQuery(q);
	}
	
	/**
	 * Returns the same instance it was given once the DAO save completes, and if the save throws,
	 * no event fires. A null or empty oldKey skips notification; otherwise listeners receive
	 * oldKey as the old value and the user as the new value.
	 */
	public User saveUser(User user,String oldKey) throws PersistenceException {
		User detachedUser = null;
		userDao.save(user);
		detachedUser = user;
		if (!StringUtils.isEmpty(oldKey)) {
			firePropertyChange(oldKey, detachedUser);
		}
		return detachedUser;
	}
	
	/**
	 * oldKey is passed on, but firePropertyChange acts only on User objects, so saving a branch
	 * never notifies listeners.
	 */
	public Branch saveBranch(Branch branch,String oldKey) throws PersistenceException {
		Branch detachedBranch = null;
		branchDao.save(branch);
		detachedBranch = branch;
		if (!StringUtils.isEmpty(oldKey)) {
			firePropertyChange(oldKey, detachedBranch);
		}
		return detachedBranch;
	}
	
	/**
	 * Returns every role except "Application", ordered by id.
	 */
	public Collection<SecurityRole> getSecurityRoles() throws SearchException {
		CriteriaQuery query = new CriteriaQuery();
		query.add(Restrictions.ne("description", "Application"));
		query.add(Order.asc("id"));
		return securityDao.find(query);
	}
	
	/**
	 * Uses the same filter and order as findUsers, but asks the DAO for the "id" property only,
	 * with a new UserDAO per call.
	 */
	public List<String> findIDs() throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
		q.add(new Alias("securityRole", "role"));
		q.add(Restrictions.ne("role.description", "Application"));
		q.add(Order.asc("id"));
		UserDAO dao = new UserDAO();
		List<Object[]> results = dao.find(q, new String[] {"id"});
		List<String> userIds = new ArrayList<String>(results.size());
		// Each result element is cast straight to String, so the list holds the ids in the query's
		// order.
		for (Object result : results) {
			userIds.add((String) result);
		}
		return userIds;
	}
	
	/**
	 * Matches the description exactly; returns null when nothing matches and the first role when
	 * several do.
	 */
	public SecurityRole getSecurityRole(String description) throws SearchException {
		CriteriaQuery query = new CriteriaQuery();
		query.add(Restrictions.eq("description", description));
		List<SecurityRole> roles = securityDao.find(query);
		if (roles.isEmpty()) {
			return null;
		} else {
			return roles.get(0);
		}
	}
	
	/**
	 * Looks up the state directly by the abbreviation as its identifier and casts the DAO's
	 * generic result.
	 */
	public State getState(String abbreviation) throws SearchException {
		return (State) stateDao.find(abbreviation);
	}

	public ApplicationProperty getApplicationPropertyByName(String name) throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("name", name));
		List<ApplicationProperty> applicationPropertyList = applicationPropertyDAO.find(q);
		if (applicationPropertyList != null && !applicationPropertyList.isEmpty()) {
			return applicationPropertyList.get(0);
		} else {
			return null;
		}
	}
		
	/**
	 * Works like findIDs, narrowed to users whose provider id equals providerId.
	 */
	public List<String> findIDsByProviderDBId(String providerId) throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
		q.add(new Alias("securityRole", "role"));
		q.add(new Alias("provider", "p"));
		q.add(Restrictions.ne("role.description", "Application"));
		q.add(Restrictions.eq("p.id", providerId));
		q.add(Order.asc("id"));
		UserDAO dao = new UserDAO();
		List<Object[]> results = dao.find(q, new String[] {"id"});
		List<String> userIds = new ArrayList<String>(results.size());
		for (Object result : results) {
			userIds.add((String) result);
		}
		return userIds;
	}

	/**
	 * The first call loads every state and collects its code into a TreeSet, which sorts and drops
	 * repeats, so codes "VA", "IA", "VA" become [IA, VA]. The read-only set is kept, so later
	 * calls skip the DAO and do not see states added afterwards while this manager lives.
	 */
	public Collection<String> getStateCodes() throws SearchException {
		if (stateCds == null) {
			Collection<State> states = stateDao.find();
			Set<String> temp = new TreeSet<String>();
			for (State state : states) {
				temp.add(state.getCode());
			}
			stateCds = Collections.unmodifiableSet(temp);
		}
		return stateCds;
	}
	
	public Gender getGender (String id) throws SearchException {
		return (Gender) genderDAO.find(id);
	}
	
	/**
	 * Wraps the DAO's collection in a read-only view, so callers cannot add or remove genders
	 * through it; getRace and getEthnicity do the same.
	 */
	public Collection<Gender> getGenders () throws SearchException {
		return Collections.unmodifiableCollection(genderDAO.find ());
	}

	public Gender getGenderByShortDescription (String description) throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("shortDescription", description));
		List<Gender> genderList = genderDAO.find(q);
		if (genderList != null && !genderList.isEmpty()) {
			return genderList.get(0);
		} else {
			return null;
		}
	}
	
	public Race getRace (String id) throws SearchException {
		return (Race) raceDAO.find(id);
	}

	public Collection<Race> getRace() throws SearchException {
		return Collections.unmodifiableCollection(raceDAO.find());
	}
	
	public Ethnicity getEthnicity (String id) throws SearchException {
		return (Ethnicity) ethnicityDAO.find (id);
	}
	
	public Collection<Ethnicity> getEthnicity () throws SearchException {
		return Collections.unmodifiableCollection (ethnicityDAO.find ());
	}

	/**
	 * Created lazily, so a manager with no listeners never allocates one.
	 */
	private PropertyChangeSupport	getPropertyChangeSupport()	{
		if (pcs == null) {
			pcs = new PropertyChangeSupport(this);
		}
		return pcs;
	}
	
	public void addListener(PropertyChangeListener listener) {
		getPropertyChangeSupport().addPropertyChangeListener(listener);
	}
	
	public void removeListener(PropertyChangeListener listener) {
		getPropertyChangeSupport().removePropertyChangeListener(listener);
	}

	/**
	 * Only User objects produce an event, named USER_PROPERTY, with oldKey as the old value and
	 * the user as the new value; other objects are ignored without error.
	 */
	public void firePropertyChange(String oldKey, Object obj) {
		if (obj instanceof User) {
			getPropertyChangeSupport().firePropertyChange(USER_PROPERTY, oldKey, obj);
		}
	}
	
	/**
	 * Public counterpart of findByQuery that builds its own UserDAO per call instead of using
	 * userDao.
	 */
	public List<User> findUsersByQuery(IQuery query) throws SearchException {
		UserDAO dao = new UserDAO();
		return dao.find(query);
	}
	public List<UserHistory> findUsersHistoryByQuery(IQuery query) throws SearchException {
		UserHistoryDAO dao = new UserHistoryDAO();
		return dao.find(query);
	}	
	
	/**
	 * The report save and delete methods below pass straight through to the matching DAO created
	 * in the constructor and let its PersistenceException propagate.
	 */
	public void saveReportMeasureQuestion(ReportMeasureQuestions rmq) throws PersistenceException {
		reportMeasureQuestionsDao.save(rmq);
	}
	
	public void saveReportAssDeterQuestion(ReportAssDeterQuestions raq) throws PersistenceException {
		reportAssDeterQuestionsDao.save(raq);
	}
	
	/**
	 * Returns whatever int the DAO's deleteAllForUser gives for that user.
	 */
	public int deleteReportMeasureQuestionsForUser(String user) throws PersistenceException {
		return reportMeasureQuestionsDao.deleteAllForUser(user);
	}
	
	public int deleteReportAssDeterQuestionsForUser(String user) throws PersistenceException {
		return reportAssDeterQuestionsDao.deleteAllForUser(user);
	}

	public void saveReportMeasureAnswer(ReportMeasureAnswers rma) throws PersistenceException {
		reportMeasureAnswersDao.save(rma);
	}
	
	public void saveReportAssessmentError(ReportAssessmentErrors rae) throws PersistenceException {
		reportAssessmentErrorsDao.save(rae);
	}
}
