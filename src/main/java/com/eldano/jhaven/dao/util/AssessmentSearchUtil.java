/*
 * Runs a paged search over assessment topic records (TopicLT) for the criteria given at
 * construction, either under a progress dialog (start and run) or with no window (startNoWindow);
 * both paths reach runSearch. runSearch opens a transaction on the current session, and
 * prefetchResults counts the matching ids and loads the first page. prefetchNextIteration then
 * loads each later page by offset until searchIsComplete reports the end or the monitor is
 * cancelled. processAbsoluteQueries turns each criterion it can express into a Criteria
 * restriction and leaves the rest in criteriaInput, which runSearch matches against every fetched
 * record by calling getters through reflection. The fetch helpers rebuild Topic and TopicLT
 * objects from projected columns, and they limit users who are not admins to the patients of their
 * own provider.
 */
package com.eldano.jhaven.dao.util;

import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.dt.Branch;
import com.eldano.jhaven.dao.dt.LockTable;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.TopicLT;
import com.eldano.qutf.admin.model.provider.IProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.hibernate.Cache;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.hibernate.sql.JoinType;
import org.hibernate.transform.ResultTransformer;
import org.ifmc.qms.hibernate.dao.Alias;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.search.util.SearchCriteria;

public class AssessmentSearchUtil extends SearchUtil {

	/**
	 * Turned on by processAbsoluteQueries when a rowLocked criterion is seen; the id query is then
	 * limited to ids that appear as LockTable.tableKey. Within this class, only setShowLocked
	 * turns it back off.
	 */
	private boolean showLocked = false;
	/**
	 * The current page of records, replaced by prefetchResults and by each prefetchNextIteration
	 * call; runSearch walks it once per page.
	 */
	private Collection<TopicLT> searchResults;
	/**
	 * Set by runSearch before any prefetch, so processAbsoluteQueries and the fullSearch branches
	 * of the id loaders depend on runSearch having run first.
	 */
	protected Session session = null;
	/**
	 * When true, runSearch refreshes each record before matching, the fetch helpers evict the
	 * entity's second-level cache region, and useOldSearch also accepts rowLocked criteria.
	 */
	boolean client = false;
	private String subText = "";
	/**
	 * Chooses how ids become objects: true loads each one by session.get, false runs one
	 * projection query that builds partial objects.
	 */
	private boolean fullSearch = false;

	/**
	 * The starting criteria and search area go to SearchUtil; buildCheckAndComboList is then
	 * called with the "Assessment" key.
	 */
	public AssessmentSearchUtil(SearchCriteria[] startSC, SearchArea sa) {
		super(startSC,sa);
		this.buildCheckAndComboList("Assessment");
	}

	
	/**
	 * The dialog runs this object with fork and cancel both enabled, so run executes off the UI
	 * thread while p.run blocks here until it finishes. Exceptions from run come back as
	 * InvocationTargetException. The result is whatever runSearch left in returnResults.
	 */
	public Collection<?> start(Shell shell) throws InvocationTargetException, IndexOutOfBoundsException,
	InterruptedException {
		ProgressMonitorDialog p = new ProgressMonitorDialog(shell);
		p.open();
		Shell s = p.getShell();
		s.setText("jHAVEN Search Progress");
		s.update();
		p.run(true,true,this);
		s.dispose();
		return returnResults;
	}

	/**
	 * The entry point the progress dialog calls; the monitor is passed through so runSearch can
	 * report progress and check for cancellation.
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, IndexOutOfBoundsException,
	InterruptedException {
		monitor.worked(0);
		runSearch(monitor);
		monitor.done();
	}


	/**
	 * Returns true when sc is empty or when every field name, ignoring case, is hideResident (or
	 * also rowLocked when client is set); the first other name returns false. For example, with
	 * client false, {hideResident, rowLocked} gives false at the second criterion.
	 */
	public boolean useOldSearch(SearchCriteria[] sc) {
		if (client) {
			if (sc.length > 0) {
				for (SearchCriteria criteria : sc) {
					String n = criteria.getFieldName();
					if (!n.equalsIgnoreCase("hideResident") && !n.equalsIgnoreCase("rowLocked"))
						return false;
				}
				return true; // If all of the criteria fields are "hideResident" or "rowLocked", then old equality searching can be used.
			} else {
				return true;
			}
		} else {
			if(sc.length > 0){
				for(SearchCriteria criteria : sc) {
					String n = criteria.getFieldName();
					if(!n.equalsIgnoreCase("hideResident"))
						return false;
				}
				return true;
			} else {
				return true;
			}
		}
	}

	/**
	 * prefetchResults must run before the length test below, because it builds the query that
	 * rewrites criteriaInput. Any exception is printed and thrown on as an
	 * InvocationTargetException, after the transaction is rolled back.
	 */
	private void runSearch(IProgressMonitor monitor) throws InvocationTargetException {
		// A null monitor is allowed; every use below checks for it, which is how startNoWindow
		// runs the same code.
		if (monitor!=null)
			monitor.subTask("Building query...");
		// Resets the hidden-patient mode to 1 before the query is built; a hideResident criterion
		// in processAbsoluteQueries may overwrite it.
		hiddenCrit = 1;
		// The matches of an earlier run on this instance are not carried over.
		neList = new ArrayList<Object>();
		eqList = new ArrayList<Object>();
		SearchObject searchObject = null;
		Transaction tx = null;
		try {
			{
				// TODO: need to add lock semantics to retrieve.
				session = Activator.getDefault().getSessionFactory().getCurrentSession();
				// The finally block calls rollbackUncommitted on this transaction whether or not
				// the commit below was reached, including after the cancel return.
				tx = session.beginTransaction();
				prefetchResults(monitor);	
				// We need to loop through the list for each criteria
				if (criteriaInput.length>0) {
					// Each pass handles one page; prefetchNextIteration at the end of the pass
					// loads the next page, and the loop stops when searchIsComplete reports the
					// end or the user cancels.
					while (!searchIsComplete() && !(monitor != null && monitor.isCanceled())) {
						for (TopicLT loopObj : searchResults) {
							if (client) {
								// Reloads the record's state from the database so the getters
								// below see current values.
								session.refresh(loopObj);
							}
							for (SearchCriteria sc : criteriaInput) {
								// A fresh SearchObject is built for each criterion, so its date,
								// provider and branch conversions never carry over between
								// criteria.
								searchObject = new SearchObject(this,loopObj);
								searchValue = sc.getValue();
								Method worker = null;
								processCheckAndComboFields(sc);
								String fn = sc.getFieldName();
								// Capitalises only the first character, so "lastName" becomes the
								// getter "getLastName". An empty field name throws here and ends
								// the search through the outer catch.
								methodName = fn.substring(0,1).toUpperCase() + fn.substring(1,fn.length());
								try {
									// The getter is looked up on TopicLT first; if that fails, the
									// same getter is tried on the record's Patient. If both fail,
									// the first exception is printed and value keeps what it held
									// before.
									worker = (new TopicLT()).getClass().getMethod("get" + methodName);
									value = worker.invoke(loopObj);
								} catch (Exception exc) {
									try {
										Class<Patient> patientClass = (Class<Patient>) (new Patient()).getClass();
										worker = patientClass.getMethod("get" + methodName);
										value = worker.invoke(loopObj.getPatient());
									} catch (Exception e) {
										exc.printStackTrace();
									}
								}
								// processValueTypes returns false only when date processing fails;
								// processConditions is then skipped for this criterion.
								if(!this.processValueTypes(searchObject, sc))
									continue;

								if(!this.processConditions(sc, searchObject))
									continue;
							}
							if (monitor != null)
							    monitor.worked(1);
						}
						// Records that landed in neList during this page are taken out of eqList,
						// and neList starts empty for the next page.
						eqList.removeAll(neList);
						neList = new ArrayList<>(ITERATION_BLOCK_COUNT);
						eqList = this.removeDupes(eqList);
						// The offset advances by the number of records in the page. For example,
						// after a page of 200 ids, progress moves from 0 to 200 and the next query
						// starts at offset 200.
						prefetchProgress += searchResults.size();
						System.out.println("Iterated over " + prefetchProgress + "records");
						if (monitor != null)
							monitor.subTask("Analyzed " + prefetchProgress + " of " + prefetchTotal + " records");
						prefetchNextIteration(monitor, prefetchProgress);
					}
				} else {
					// Every criterion was applied in the query, so each page of ids is taken whole.
					while (!searchIsComplete() && !(monitor != null && monitor.isCanceled())) {
						// Adds the whole page to the matches, with no reflection step.
						eqList.addAll(searchResults);
						prefetchProgress += searchResults.size();
						prefetchNextIteration(monitor, prefetchProgress);
					}
					eqList = this.removeDupes(eqList);
				}
				// Cleared so that a later run on this instance starts counting from zero again.
				prefetchProgress = 0;
				prefetchTotal = 0;
				// On cancel the caller gets an empty list. The transaction is committed only when
				// hasSession is set; otherwise the finally below rolls it back.
				if (monitor != null && monitor.isCanceled()) {
					returnResults = new ArrayList<Object>();
					if(hasSession)
						tx.commit();
					return;
				}
				// Now go through the results and get full-up objects.
				// By doing a query vs. populating object graph
				if (fullSearch) {
					// Each match is loaded again by id in this session. A cancel here breaks out
					// early, and the records gathered so far are still committed and returned.
					results = new ArrayList<Object>();
					int cnt = 0;
					for (Object loopObj : eqList) {
						if (monitor != null && monitor.isCanceled())
							break;
						cnt++;
						if (monitor != null)
							monitor.subTask("Gathering " + cnt + " of " + eqList.size()
									+ " matched records...");
						results.add(session.get(TopicLT.class, ((TopicLT) loopObj).getId()));
						if (monitor != null)
							monitor.worked(1);
					}
				} else
					results = eqList;
				// An empty match list is replaced by a new empty list. Otherwise the caller
				// receives the same list object as results.
				if (results.size() == 0)
					returnResults = new ArrayList<Object>();
				else
					returnResults = results;
				tx.commit();
			}
		} catch (Exception error) {
			error.printStackTrace();
			throw new InvocationTargetException(error);
		} finally {
			PatientDAO.rollbackUncommitted(tx);
		}
	}

	/**
	 * iteration is a record offset, not a page number. The id query is rebuilt through
	 * processAbsoluteQueries, which also reassigns criteriaInput, then ordered by id and cut to
	 * ITERATION_BLOCK_COUNT rows starting at that offset. The monitor is not used here.
	 */
	protected void prefetchNextIteration(IProgressMonitor monitor, int iteration) {
		searchResults = null;
		// Loop through the queries to get the ids, then from those ids query
		// for the results needed
		List<String> list;
		Criteria absoluteCQ = processAbsoluteQueries(session);
		absoluteCQ.addOrder(Order.asc("id"));
		absoluteCQ.setFirstResult(iteration);
		absoluteCQ.setMaxResults(ITERATION_BLOCK_COUNT);
		list = (List<String>) absoluteCQ.list();
		searchResults = getTopicLTsFromIDs(list);
	}

	/**
	 * Runs first in every search: it counts the matching ids, records the total in prefetchTotal,
	 * sets the monitor's task size, and loads the first page into searchResults.
	 */
	@Override
	protected void prefetchResults(IProgressMonitor monitor) {
		searchResults = null;
		List<String> list;
        // use a rowcount query to decide whether pagination is needed
		Criteria absoluteCQ = processAbsoluteQueries(session);
		// The row-count projection makes uniqueResult return a Long holding the count of matching
		// topics, which is narrowed to int.
		int size = ((Long) absoluteCQ
		                      .setProjection( Projections.rowCount() )
		                      .uniqueResult() ).intValue();
		// The criteria is built again because setting the rowCount projection replaced the id
		// projection on the first one. When size is at most ITERATION_BLOCK_COUNT, no limit is set
		// and all ids are read in one call; progress is then reported as UNKNOWN. The ids are
		// ordered so that pages taken by offset neither skip nor repeat one.
		absoluteCQ = processAbsoluteQueries(session);
		absoluteCQ.addOrder(Order.asc("id"));
		if (size>ITERATION_BLOCK_COUNT) {
			absoluteCQ.setFirstResult(0);
			absoluteCQ.setMaxResults(ITERATION_BLOCK_COUNT);
			prefetchProgress=0;
			if (monitor != null)
			    monitor.beginTask("Analyzing records...", size);
			if (monitor != null)
			    monitor.subTask("Analyzed " + prefetchProgress + " of " + size + " records");
		} else {
			if (monitor != null)
			    monitor.beginTask("Analyzing records...", IProgressMonitor.UNKNOWN);
			prefetchProgress=0;
		}
		prefetchTotal = size;
		list = (List<String>) absoluteCQ.list();
		searchResults = getTopicLTsFromIDs(list);
	}

	/**
	 * Queries clazz for rows whose identifierKey equals identifierValue, projecting only that key,
	 * and reports whether one was found. Hibernate's uniqueResult throws a HibernateException if
	 * more than one row matches.
	 */
	@SuppressWarnings("unchecked")
	public static boolean checkEntityExists(Session session, @SuppressWarnings("rawtypes") Class clazz, String identifierKey, Object identifierValue)
	throws HibernateException {
		return (session.createCriteria(clazz)
				.add(Restrictions.eq(identifierKey, identifierValue))
				.setProjection(Projections.property(identifierKey))
				.uniqueResult() != null);
	}

	/**
	 * Normalises value and searchValue before they are compared. Dates are handled inside
	 * SearchObject. Providers and branches are compared by the ids SearchObject extracts. Strings
	 * are lowercased on both sides, so "Smith" matches "SMITH". Other types pass through
	 * unchanged. The only false result comes from a failed date conversion.
	 */
	protected boolean processValueTypes(SearchObject searchObject, SearchCriteria sc) {
				if(value instanceof Date) {
					if(!searchObject.processValAsDate())
						return false;
				} else if (value instanceof Provider) {
					searchObject.processValAsProvider();
					value = searchObject.getValProviderID();
					searchValue = searchObject.getSearchProviderID();
				} else if(value instanceof Branch) {
					searchObject.processValAsBranch();
					value = searchObject.getValBranchID();
					searchValue = searchObject.getSearchBranchID();
				} else if (value instanceof String) {
					value = ((String)value).toLowerCase();
					searchValue = searchValue.toString().toLowerCase();
				}
		return true;
	}

	/**
	 * Adds the alias only when the query's alias list does not already contain an equal Alias, so
	 * a property is never aliased twice.
	 */
	protected void addAliasUnique(CriteriaQuery query, String property, String alias) {
		Alias a = new org.ifmc.qms.hibernate.dao.Alias(property, alias);
		if (! query.getAliases().contains(a))
			query.add(new Alias[] {a});
	}

	/**
	 * Builds the id query from the criteria that can be applied directly in
	 * the database. The remaining criteria are kept in criteriaInput and are
	 * matched against the fetched records afterwards.
	 * 
	 * @param session the session to create the criteria in
	 * @return the criteria projecting the matching ids
	 */
	protected Criteria processAbsoluteQueries(Session session) {
		// Gathers the criteria that still need matching in memory; it becomes criteriaInput at the
		// end of the method.
		List<SearchCriteria> critCopy = new ArrayList<SearchCriteria>();
		Criteria absoluteCQ = session.createCriteria(TopicLT.class);
		absoluteCQ.setProjection(Projections.property("id"));
		String fieldName;
		// The patient alias is always created, because the hideResident filter at the end of the
		// method uses it even when no criterion does.
		absoluteCQ.createAlias("patient", "pat");	
		if (!isAdmin(this.getLoggedInUser())) {
			absoluteCQ.createAlias("pat.provider", "prov");	
			absoluteCQ.add(Restrictions.eq("prov.id", this.getLoggedInUser().getProvider().getId()));
		}
		String v;

		// Reads criteriaStart, the full list, rather than criteriaInput, so repeated calls for
		// each page give the same restrictions and the same leftover criteria.
		for (int i=0 ; i < criteriaStart.length ; i++) {

			SearchCriteria sc = criteriaStart[i];
			fieldName = sc.getFieldName();
            boolean copyCrit;
            
            if (fieldName.equalsIgnoreCase("hideResident")) {
			    // issue a special query to remove patients who are not to be visible to the user
				hiddenCrit = (Integer)sc.getValue();
				copyCrit = false;
			} else if (fieldName.equalsIgnoreCase("rowLocked")) {
				this.setShowLocked(true);
				copyCrit = false;
            } else {
           		copyCrit = true;
                // Provider and branch criteria keep copyCrit true, so they are applied in the
                // query and matched again in memory; patient criteria are applied only in the
                // query.
                if (sc.getFieldName().equalsIgnoreCase("provider")) {
                    String provID = "";
                    // For an Object[] value the id is read from its fourth element. Any other type
                    // that is not a Provider leaves provID empty.
                    if (sc.getValue() instanceof Object[]) { // Possible that it returns an object being a treePath.
                    	provID = ((Object[])sc.getValue())[3].toString();
                    } else if (sc.getValue() instanceof Provider) {
                        provID = ((Provider)sc.getValue()).getId();
                    }
                    // Only EQ and NE add a restriction here; any other operator leaves the query
                    // unfiltered for this field.
                    if(sc.getOp().name().equalsIgnoreCase("EQ")) {
                        absoluteCQ.add(Restrictions.eq("pat.provider.id", provID));
                    } else if(sc.getOp().name().equalsIgnoreCase("NE")) {
                        absoluteCQ.add(Restrictions.ne("pat.provider.id", provID));
                    }
                } else if (sc.getFieldName().equalsIgnoreCase("branch")) {
                	// An outer join, so topics without a branch reach the isNull term below.
                	absoluteCQ.createAlias("branch", "br", JoinType.LEFT_OUTER_JOIN);
                    // Branch values must be Object[]; any other value type throws
                    // ClassCastException.
                    String brID = ((Object[])sc.getValue())[3].toString();
                    System.out.println("searching on branch using id: " + brID);
                    if(sc.getOp().name().equalsIgnoreCase("EQ")) {
                        absoluteCQ.add(Restrictions.eq("br.id", brID));
                    } else if(sc.getOp().name().equalsIgnoreCase("NE")) {
        		    	// This is needed because if a topic does not have it's branch set, it must still
        		    	// display in the list
                        Disjunction or = Restrictions.disjunction();
        			    or.add(Restrictions.ne("br.id", brID));
        			    or.add(Restrictions.isNull("branch"));
        			    absoluteCQ.add(or);
                    }            
                } else if (sc.getFieldName().equalsIgnoreCase("patient")) {
                    Patient pat = (Patient)sc.getValue();
                    if(sc.getOp().name().equalsIgnoreCase("EQ")) {
                        absoluteCQ.add(Restrictions.eq("pat.id", pat.getId()));
                    } else if(sc.getOp().name().equalsIgnoreCase("NE")) {
				    	Disjunction or = Restrictions.disjunction();
					    or.add(Restrictions.ne("pat.id", pat.getId()));
					    or.add(Restrictions.isNull("patient"));
					    absoluteCQ.add(or);
                    }
                    copyCrit = false;
                } else if (sc.getContentProvider() != null && sc.getValues().length>0||
                		!sc.getFieldName().equalsIgnoreCase("lastName")&&!sc.getFieldName().equalsIgnoreCase("firstName")
                		&&!sc.getFieldName().toString().toLowerCase().contains("date")) {
				    // This is a standard combo box and should be searched on exact equality
				    v = sc.getValue().toString();
				    String property = sc.getFieldName();
				    if(sc.getOp().name().equalsIgnoreCase("EQ")) {
				    	absoluteCQ.add(Restrictions.eq(property, v).ignoreCase());
				    } else if(sc.getOp().name().equalsIgnoreCase("NE")) {
				    	// NE also accepts rows where the property is null, since a plain not-equal
				    	// test would drop them.
				    	Disjunction or = Restrictions.disjunction();
				    	or.add(Restrictions.ne(property, v).ignoreCase());
					    or.add(Restrictions.isNull(property));
					    absoluteCQ.add(or);
				    }
                }
            }
            if (copyCrit)
                critCopy.add(sc);

		}
		if (showLocked) {
		// Keeps only topics whose id appears as a tableKey in LockTable.
		absoluteCQ.add(Subqueries.propertyIn("id", DetachedCriteria.forClass(LockTable.class, "lt").setProjection(Projections.property("lt.tableKey"))));
		}
		// Reassigned on every call, so the in-memory matching in runSearch always follows the
		// latest query build.
		criteriaInput = critCopy.toArray(new SearchCriteria[critCopy.size()]);
		// Mode 1 accepts patients whose hideResident is 0 or 1; any other mode, such as a
		// criterion value of 0, keeps only patients with hideResident 0.
		if(hiddenCrit.intValue()  == 1) {
			Disjunction or = Restrictions.disjunction();
			or.add(Restrictions.eq("pat.hideResident", 0));
			or.add(Restrictions.eq("pat.hideResident", 1));
			absoluteCQ.add(or);
		} else {
			absoluteCQ.add(Restrictions.eq("pat.hideResident", 0));
		}
		return absoluteCQ;
	}

	public boolean isShowLocked() {
		return showLocked;
	}

	public void setShowLocked(boolean showLocked) {
		this.showLocked = showLocked;
	}

	/**
	 * Runs the whole search on the calling thread with no monitor, so it cannot be cancelled.
	 */
	public Collection<?> startNoWindow() throws InvocationTargetException, IndexOutOfBoundsException,
	InterruptedException {
		runSearch();
		return returnResults;
	}

	private void runSearch() throws InvocationTargetException {
		runSearch(null);
	}

	/**
	 * With false, only patients whose hideResident is 0 are returned; with true, no hidden filter
	 * is added and only the provider limit for users who are not admins applies.
	 */
	public List<TopicLT> getSearchResults(boolean newWayOfHidingNeeded) {
		Disjunction or = null;
		if(!newWayOfHidingNeeded){
			or = Restrictions.disjunction();
			or.add(Restrictions.eq("pat.hideResident", 0));
		}
		return getTopicLTSearchResults(or);
	}

	/**
	 * With fullSearch, each id is loaded through the shared session, and Hibernate's get gives
	 * null for an id with no row. Otherwise a single query matches an OR of id equalities, in no
	 * set order. An empty id list returns at once without running a query.
	 */
	public List<TopicLT> getTopicLTsFromIDs(List<String> ids) {
		if (fullSearch) {
			// we have to now go get the result objects since only ids were
			// returned
			List<TopicLT> list = new ArrayList<TopicLT>();
			for (String id : ids) {
				list.add(session.get(TopicLT.class, id));
			}
			return list;
		} else {
			if (ids.size() == 0)
				return new ArrayList<TopicLT>();
			// We will need to build an 'or' to go against
			Disjunction or = Restrictions.disjunction();
			for (String id : ids) {
				or.add(Restrictions.eq("id", id));
			}


			return getTopicLTSearchResults(or);
		}
	}

	/**
	 * Opens its own session, separate from the shared field, and closes it before returning. The
	 * "top" and "pat" aliases are needed by the property names in topicLTProjection. The returned
	 * TopicLT objects are built by the transformer and hold only the projected columns.
	 */
	public List<TopicLT> getTopicLTSearchResults(Disjunction or) {
		Session session = null;
		try {
			session = Activator.getDefault().getSessionFactory().openSession();
		} catch (HibernateException e) {
			e.printStackTrace();
		} catch (org.ifmc.qms.hibernate.HibernateException e) {
			e.printStackTrace();
		}
		Transaction tx = session.beginTransaction();
		if (client) {
			Cache hibernateCache = session.getSessionFactory().getCache();
			hibernateCache.evictEntityRegion(TopicLT.class);
		}

		Criteria c = session.createCriteria(TopicLT.class,"top").createAlias("patient", "pat").setProjection(topicLTProjection())
		.setResultTransformer(new TopicLTResultTransformer());

		if (!isAdmin(this.getLoggedInUser())) {
			c.createAlias("pat.provider", "prov");	
			c.add(Restrictions.eq("prov.id", this.getLoggedInUser().getProvider().getId()));
		}

		if(or != null)
			c.add(or);

		return listAndClose(c, tx, session);
	}

	/**
	 * The caller supplies criteria rooted at TopicLT under the alias "top". The "pat" alias, the
	 * projection and the transformer are added here, so the caller must not define "pat" itself.
	 */
	public List<TopicLT> getTopicLTSearchResultsWithCriteria(Criteria c) {
		Session session = null;
		try {
			session = Activator.getDefault().getSessionFactory().openSession();
		} catch (HibernateException e) {
			e.printStackTrace();
		} catch (org.ifmc.qms.hibernate.HibernateException e) {
			e.printStackTrace();
		}
		Transaction tx = session.beginTransaction();
		if (client) {
			Cache hibernateCache = session.getSessionFactory().getCache();
			hibernateCache.evictEntityRegion(TopicLT.class);
		}

		c.createAlias("patient", "pat").setProjection(topicLTProjection())
		.setResultTransformer(new TopicLTResultTransformer());

		if (!isAdmin(this.getLoggedInUser())) {
			c.createAlias("pat.provider", "prov");	
			c.add(Restrictions.eq("prov.id", this.getLoggedInUser().getProvider().getId()));
		}

		return listAndClose(c, tx, session);
	}

	/**
	 * Lists c and commits; a failed query is rolled back. The session is closed in every case.
	 */
	private static <T> List<T> listAndClose(Criteria c, Transaction tx, Session session) {
		try {
			List<T> ret = c.list();
			tx.commit();
			return ret;
		} finally {
			PatientDAO.rollbackUncommitted(tx);
			session.close();
		}
	}

	// get topic for assessment
	public TopicLT getSingleTopicLT(String ID, Session session){
		// Uses the caller's session and transaction. It returns null when no topic has this id or
		// when the provider limit excludes it.
		Criteria c = session.createCriteria(TopicLT.class,"top");
		c.createAlias("patient", "pat");
		c.setProjection(topicLTProjection());
		c.setResultTransformer(new TopicLTResultTransformer());
		c.add(Restrictions.eq("top.id", ID));
		c.setMaxResults(1);

		if (!isAdmin(this.getLoggedInUser())) {
			c.createAlias("pat.provider", "prov");
			c.add(Restrictions.eq("prov.id", this.getLoggedInUser().getProvider().getId()));
		}

		TopicLT topic = (TopicLT)c.uniqueResult();
		return topic;
	}

	/**
	 * The order here fixes the indexes in TopicLTResultTransformer: 20 topic columns at 0 to 19,
	 * then 7 patient columns at 20 to 26. Adding or moving a property means changing both
	 * together.
	 */
	private ProjectionList topicLTProjection(){
		return Projections.projectionList()
		.add(Projections.property("top.id"))
		.add(Projections.property("top.effectiveDate"))
		.add(Projections.property("top.correctionNumber"))
		.add(Projections.property("top.name"))
		.add(Projections.property("top.status"))
		.add(Projections.property("top.abstractor"))
		.add(Projections.property("top.hippsValue"))
		.add(Projections.property("top.hippsClaimKey"))
		.add(Projections.property("top.hippsVersion"))
		.add(Projections.property("top.hippsValidFlag"))
		.add(Projections.property("top.socDate"))
		.add(Projections.property("top.rocDate"))
		.add(Projections.property("top.exportDate"))
		.add(Projections.property("top.completeDate"))
		.add(Projections.property("top.updateDate"))
		.add(Projections.property("top.branch"))
		.add(Projections.property("top.version"))
		.add(Projections.property("top.rowLocked"))
		.add(Projections.property("top.abstractionDate"))
		.add(Projections.property("top.createDate"))
		.add(Projections.property("pat.id"))
		.add(Projections.property("pat.lastName"))
		.add(Projections.property("pat.firstName"))
		.add(Projections.property("pat.middleInitial"))
		.add(Projections.property("pat.hideResident"))
		.add(Projections.property("pat.provider"))
		.add(Projections.property("pat.state"));
	}

	/**
	 * Builds new TopicLT and Patient objects that are not attached to a session. The int cast at
	 * index 24 unboxes, so a null hideResident throws NullPointerException. transformList returns
	 * the list unchanged.
	 */
	class TopicLTResultTransformer implements ResultTransformer {
		private static final long serialVersionUID = 1L;

		public Object transformTuple(Object[] rowData, String[] aliasNames) {
			TopicLT topicLT = new TopicLT();
			Patient pat = new Patient();
			topicLT.setId((String) rowData[0]);
			topicLT.setEffectiveDate((Date) rowData[1]);
			topicLT.setCorrectionNumber((String) rowData[2]);
			topicLT.setName((String) rowData[3]);
			topicLT.setStatus((String) rowData[4]);
			topicLT.setAbstractor((String) rowData[5]);
			topicLT.setHippsValue((String) rowData[6]);
			topicLT.setHippsClaimKey((String) rowData[7]);
			topicLT.setHippsVersion((String) rowData[8]);
			topicLT.setHippsValidFlag((String) rowData[9]);
			topicLT.setSocDate((Date) rowData[10]);
			topicLT.setRocDate((Date) rowData[11]);
			topicLT.setExportDate((Date) rowData[12]);
			topicLT.setCompleteDate((Date) rowData[13]);
			topicLT.setUpdateDate((Date) rowData[14]);					
			topicLT.setBranch((Branch)rowData[15]);			
			topicLT.setVersion((String) rowData[16]);
			topicLT.setRowLocked((String) rowData[17]);
			topicLT.setAbstractionDate((Date) rowData[18]);
			topicLT.setCreateDate((Date) rowData[19]);			
//-----------------------Patient------------------------->
			pat.setId((String) rowData[20]);
			pat.setLastName((String) rowData[21]);
			pat.setFirstName((String) rowData[22]);
			pat.setMiddleInitial((String) rowData[23]);
			pat.setHideResident((int) rowData[24]);
			pat.setProvider((IProvider) rowData[25]);
			pat.setState((String) rowData[26]);
//-------------------------------------------------------<
			topicLT.setPatient(pat);
			return topicLT;	
		}
		public List transformList(List paramList) {
			return paramList;
		}
	}

	/**
	 * Get the objects for these IDs (we only have ids right now)
	 */
	@SuppressWarnings("unchecked")
	public List<Topic> gatherTopicsFromIDs(List<String> ids) {
		// Works the same way as getTopicLTsFromIDs, but for Topic; the non-full path goes through
		// getTopicSearchResults.
		if (fullSearch) {
			// we have to now go get the result objects since only ids were
			// returned
			List<Topic> list = new ArrayList<Topic>();
			for (String id : ids) {
				list.add(session.get(Topic.class, id));
			}
			return list;
		} else {
			if (ids.size() == 0)
				return new ArrayList<Topic>();
			// We will need to build an 'or' to go against
			Disjunction or = Restrictions.disjunction();
			for (String id : ids) {
				or.add(Restrictions.eq("id", id));
			}	
			return getTopicSearchResults(or);
		}
	}

	/**
	 * Same flow as getTopicLTSearchResults, but it queries Topic, evicts Topic's cache region, and
	 * uses topicProjection.
	 */
	public List<Topic> getTopicSearchResults(Disjunction or) {
		Session session = null;
		try {
			session = Activator.getDefault().getSessionFactory().openSession();
		} catch (HibernateException e) {
			e.printStackTrace();
		} catch (org.ifmc.qms.hibernate.HibernateException e) {
			e.printStackTrace();
		}
		Transaction tx = session.beginTransaction();
		if (client) {
			Cache hibernateCache = session.getSessionFactory().getCache();
			hibernateCache.evictEntityRegion(Topic.class);
		}

		Criteria c = session.createCriteria(Topic.class,"top").createAlias("patient", "pat").setProjection(topicProjection())
		.setResultTransformer(new TopicResultTransformer());

		if (!isAdmin(this.getLoggedInUser())) {
			c.createAlias("pat.provider", "prov");	
			c.add(Restrictions.eq("prov.id", this.getLoggedInUser().getProvider().getId()));
		}

		if(or != null)
			c.add(or);

		return listAndClose(c, tx, session);
	}

	/**
	 * The caller's criteria must be rooted at Topic under the alias "top" and must not already
	 * define "pat".
	 */
	public List<Topic> getTopicSearchResultsWithCriteria(Criteria c) {
		Session session = null;
		try {
			session = Activator.getDefault().getSessionFactory().openSession();
		} catch (HibernateException e) {
			e.printStackTrace();
		} catch (org.ifmc.qms.hibernate.HibernateException e) {
			e.printStackTrace();
		}
		Transaction tx = session.beginTransaction();
		if (client) {
			Cache hibernateCache = session.getSessionFactory().getCache();
			hibernateCache.evictEntityRegion(Topic.class);
		}

		c.createAlias("patient", "pat").setProjection(topicProjection())
		.setResultTransformer(new TopicResultTransformer());

		if (!isAdmin(this.getLoggedInUser())) {
			c.createAlias("pat.provider", "prov");	
			c.add(Restrictions.eq("prov.id", this.getLoggedInUser().getProvider().getId()));
		}

		return listAndClose(c, tx, session);
	}

	/**
	 * Uses the caller's session and returns null when no topic matches the id or the provider
	 * limit.
	 */
	public Topic getSingleTopic(String ID, Session session){
		Criteria c = session.createCriteria(Topic.class,"top");
		c.createAlias("patient", "pat");
		c.setProjection(topicProjection());
		c.setResultTransformer(new TopicResultTransformer());
		c.add(Restrictions.eq("top.id", ID));
		c.setMaxResults(1);

		if (!isAdmin(this.getLoggedInUser())) {
			c.createAlias("pat.provider", "prov");
			c.add(Restrictions.eq("prov.id", this.getLoggedInUser().getProvider().getId()));
		}

		Topic topic = (Topic)c.uniqueResult();
		return topic;
	}

	/**
	 * It has 25 columns. Unlike topicLTProjection, it has no rowLocked or createDate, so
	 * abstractionDate sits at 17 and the patient columns at 18 to 24, matching
	 * TopicResultTransformer.
	 */
	private ProjectionList topicProjection(){
		return Projections.projectionList()
		.add(Projections.property("top.id"))
		.add(Projections.property("top.effectiveDate"))
		.add(Projections.property("top.correctionNumber"))
		.add(Projections.property("top.name"))
		.add(Projections.property("top.status"))
		.add(Projections.property("top.abstractor"))
		.add(Projections.property("top.hippsValue"))
		.add(Projections.property("top.hippsClaimKey"))
		.add(Projections.property("top.hippsVersion"))
		.add(Projections.property("top.hippsValidFlag"))
		.add(Projections.property("top.socDate"))
		.add(Projections.property("top.rocDate"))
		.add(Projections.property("top.exportDate"))
		.add(Projections.property("top.completeDate"))
		.add(Projections.property("top.updateDate"))
		.add(Projections.property("top.branch"))
		.add(Projections.property("top.version"))
		.add(Projections.property("top.abstractionDate"))
		.add(Projections.property("pat.id"))
		.add(Projections.property("pat.lastName"))
		.add(Projections.property("pat.firstName"))
		.add(Projections.property("pat.middleInitial"))
		.add(Projections.property("pat.hideResident"))
		.add(Projections.property("pat.provider"))
		.add(Projections.property("pat.state"));
	}

	/**
	 * Mirrors TopicLTResultTransformer with the shorter column layout of topicProjection. A null
	 * hideResident at index 22 throws when unboxed.
	 */
	class TopicResultTransformer implements ResultTransformer {
		private static final long serialVersionUID = 1L;

		public Object transformTuple(Object[] rowData, String[] aliasNames) {
			Topic topic = new Topic();
			Patient pat = new Patient();
			topic.setId((String) rowData[0]);
			topic.setEffectiveDate((Date) rowData[1]);
			topic.setCorrectionNumber((String) rowData[2]);
			topic.setName((String) rowData[3]);
			topic.setStatus((String) rowData[4]);
			topic.setAbstractor((String) rowData[5]);
			topic.setHippsValue((String) rowData[6]);
			topic.setHippsClaimKey((String) rowData[7]);
			topic.setHippsVersion((String) rowData[8]);
			topic.setHippsValidFlag((String) rowData[9]);
			topic.setSocDate((Date) rowData[10]);
			topic.setRocDate((Date) rowData[11]);
			topic.setExportDate((Date) rowData[12]);
			topic.setCompleteDate((Date) rowData[13]);
			topic.setUpdateDate((Date) rowData[14]);					
			topic.setBranch((Branch)rowData[15]);			
			topic.setVersion((String) rowData[16]);
			topic.setAbstractionDate((Date) rowData[17]);
//-----------------------Patient---------------------------->
			pat.setId((String) rowData[18]);
			pat.setLastName((String) rowData[19]);
			pat.setFirstName((String) rowData[20]);
			pat.setMiddleInitial((String) rowData[21]);
			pat.setHideResident((int) rowData[22]);
			pat.setProvider((IProvider) rowData[23]);
			pat.setState((String) rowData[24]);
//----------------------------------------------------------<
			topic.setPatient(pat);
			return topic;	
		}
		public List transformList(List paramList) {
			return paramList;
		}
	}



	/**
	 * Set this before starting a search, because runSearch and the id loaders read it while pages
	 * are fetched.
	 */
	public void setFullSearch(boolean newFullSearch) {
		this.fullSearch = newFullSearch;
	}

	/**
	 * Never returns null; a null or empty subText gives "".
	 */
	public String getSubText() {
		if (subText!=null&&subText.length()>0)
			return subText;
		return "";
	}

	public void setSubText(String subText) {
		this.subText = subText;
	}


}
