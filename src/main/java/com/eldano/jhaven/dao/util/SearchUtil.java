/*
 * Searches Patient records against an array of SearchCriteria in two stages: a Hibernate Criteria
 * query built from the criteria narrows the rows and reads them in id-ordered blocks, then each
 * row of a block is tested in memory by reflection against the criteria. runSearch drives the
 * flow: it resets the match lists, sets the hidden-record flag, takes or reuses a session and
 * transaction, fetches the first block, and repeats scan-then-fetch until the rows scanned equal
 * the counted total. It then loads full records for the matches, either in one query or through
 * four collector threads. The row loop, processConditions, the operator methods and SearchObject
 * all share mutable fields (value, searchValue, methodName, eqList, neList), so the operator
 * methods only make sense when called from inside that loop. Callers get results from start
 * (inside a progress dialog), startNoWindow or resMatch.
 */
package com.eldano.jhaven.dao.util;

import com.eldano.jhaven.app.PluginResourceManager;
import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.dt.Branch;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.SecurityRole;
import com.eldano.jhaven.dao.dt.User;

import java.beans.Statement;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.hibernate.Cache;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.StatelessSession;
import org.hibernate.Transaction;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.ResultTransformer;
import org.hibernate.transform.Transformers;
import org.ifmc.qms.datamodel.Answer;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.Display;
import org.ifmc.qms.datamodel.Model;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.paging.forms.PagingForm;
import org.ifmc.qms.paging.model.PagingModel;
import org.ifmc.qms.project.Project;
import org.ifmc.qms.rcp.util.ProductUtil;
import org.ifmc.qms.search.util.SearchCriteria;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.LogUtils;
import org.ifmc.qms.util.PerspectiveUtils;
import org.ifmc.qms.util.ProjectUtils;
import org.ifmc.qms.util.PropertiesUtil;

/**
 * Implements IRunnableWithProgress so that a ProgressMonitorDialog can call run on a worker
 * thread. All per-run state lives in instance fields, so two searches running at once on one
 * instance would share eqList, neList and results.
 */
public class SearchUtil implements IRunnableWithProgress {

	/**
	 * Rebuilt by processAbsoluteQueries from criteriaStart on every call. It leaves out
	 * hideResident, rowLocked and criteria with a null field name; these remaining entries are the
	 * ones the in-memory loop tests.
	 */
	protected SearchCriteria[] criteriaInput;
	/**
	 * Full Patient records loaded for the matches. In resident-match mode, any Patients already in
	 * this list (see setPrefetched) are turned into an id disjunction that limits each block
	 * query.
	 */
	protected ArrayList<Object> results = new ArrayList<Object>();
	/**
	 * The current block of projected Patient rows. Each prefetch call replaces it.
	 */
	protected Collection<?> searchResults;
	/**
	 * The criteria as supplied. For non-admin users, processAbsoluteQueries overwrites provider
	 * entries here in place.
	 */
	protected SearchCriteria[] criteriaStart;
	/**
	 * What start and startNoWindow return. It is an empty list when nothing matched, when the
	 * first block was empty, or when the run was cancelled.
	 */
	protected Collection<?> returnResults;
	protected SearchArea searchArea;
	/**
	 * Keyed by question name, mapping each answer description to its answer name. checkListMap
	 * holds display types 1 and 15 and comboMap holds type 2; buildCheckAndComboList fills both,
	 * and neither is cleared between runs.
	 */
	protected HashMap<String,Properties> checkListMap = new HashMap<String,Properties>();
	protected HashMap<String,Properties> comboMap = new HashMap<String,Properties>();
	/**
	 * Consulted for display-type-2 criteria under the key "formName:value". While it is null,
	 * those criteria take the plain text branch of processAbsoluteQueries instead.
	 */
	protected Properties frmDesc;
	/**
	 * Maps form names to property names for formatPropName. A form name missing from it makes
	 * formatPropName fail.
	 */
	protected HashMap<String,String> methodHashMap = new HashMap<String,String>();

	/**
	 * The field value read from the current row by reflection, after processValueTypes has
	 * transformed it. The operator methods compare it with searchValue.
	 */
	protected Object value;
	/**
	 * Rows that failed a criterion in the current block. After each block they are removed from
	 * eqList and this list is replaced.
	 */
	protected ArrayList<Object> neList = new ArrayList<Object>();
	/**
	 * Rows recorded as matching a criterion. Because rows also in neList are removed after each
	 * block, a row stays only if it failed no criterion.
	 */
	protected ArrayList<Object> eqList = new ArrayList<Object>();
	protected Object searchValue;
	protected String methodName;
	/**
	 * 1 admits hidden and visible rows, 0 admits only visible rows. setHiddenCriteria sets it and
	 * processAbsoluteQueries reads it.
	 */
	protected Integer hiddenCrit;
	protected boolean check;
	protected boolean comb;
	protected String checkAns;
	protected String comboAns;
	protected String valProviderID;
	protected String searchProviderID;
	protected Object rdao = null;
	protected Session session = null;
	protected boolean hasSession = false;
	/**
	 * Read from the product once, at construction. In client mode the dialog offers no cancel, the
	 * Patient cache region is evicted before each query, and matches are loaded by one query
	 * instead of by threads.
	 */
	protected boolean client = ProductUtil.getProducts().isClient();
    /**
     * When set, the row scan of a block stops once eqList is non-empty, and runSearch hands back
     * the first match as resMatch instead of gathering records.
     */
    boolean residentMatch = false;
    private Patient resMatch = null;
    
    /**
     * Collector threads started by gatherList and Gatherer. collecting() and the join loops walk
     * every entry in it.
     */
    private ArrayList<Thread> threads = new ArrayList<Thread>();

    /**
     * The number of rows per block query, read from the properties when the instance is
     * constructed.
     */
    protected int ITERATION_BLOCK_COUNT = getRawBlockCount();
    /**
     * prefetchProgress counts rows scanned so far and prefetchTotal holds the row count from
     * prefetchResults; searchIsComplete compares the two.
     */
    protected int prefetchProgress = 0;
    protected int prefetchTotal = 0;

	public SearchUtil(SearchCriteria[] criteria, SearchArea searchArea) {
		criteriaStart = criteria;
		this.searchArea = searchArea;
	}
	
	/**
	 * Reads the ITERATION_BLOCK_COUNT property with "1000" as its default. A value that does not
	 * parse, such as "1k", falls back to 1000.
	 */
	protected int getRawBlockCount(){
        String count = PropertiesUtil.getProperty("ITERATION_BLOCK_COUNT","1000");
	    try{
	      int ret =  Integer.parseInt(count);
	      return ret;
	    }catch(Exception e){
	      return 1000;
	    }
	}
	
	public int getBlockCount(){
	    return ITERATION_BLOCK_COUNT;
	}
	
	public void setBlockCount(int count){
	    this.ITERATION_BLOCK_COUNT = count;
	}
	
	/**
	 * A null or empty list is ignored and the current results are kept. These records only limit
	 * the query in resident-match mode, because runSearch replaces results before it gathers.
	 */
	public void setPrefetched(ArrayList<Object> results){
	    if(results != null && results.size() > 0){
	        this.results = results;
	    }
	}
	
	public Patient getResMatch() {
		return resMatch;
	}
	
	/**
	 * Runs the search through the dialog with fork true, so run executes off the UI thread while
	 * the dialog shows progress. Cancel is offered only when not in client mode. A failure inside
	 * the search arrives here as InvocationTargetException.
	 */
	public Collection<?> start(Shell parent) throws InvocationTargetException, IndexOutOfBoundsException, InterruptedException {
		ProgressMonitorDialog pmd = new ProgressMonitorDialog(parent);
		pmd.open();
		Shell shell = pmd.getShell();
		shell.setText("jHAVEN Search Progress");
		shell.update();
		if(client){
			pmd.run(true, false, this);
		}else{
			pmd.run(true, true, this);
		}
		shell.dispose();
		return returnResults;
	}
	
	/**
	 * Runs with no monitor, so there is no progress and no cancellation. In resident-match mode it
	 * returns the raw eqList of matching rows, otherwise returnResults.
	 */
	public Collection<?> startNoWindow() throws InvocationTargetException, IndexOutOfBoundsException, InterruptedException {
		runSearch();
		if (residentMatch) {
			return eqList;
		} else {
			return returnResults;
		}
	}

	/**
	 * Returns the first match. It is null unless resident-match mode was set and some row matched.
	 */
	public Patient resMatch() throws InvocationTargetException, IndexOutOfBoundsException, InterruptedException {
		runSearch();
		return resMatch;
	}

	public void setDescriptions(Properties descriptions){
	    frmDesc = descriptions;
	}
	
	public void setClient(boolean client){
		this.client = client;
	}
	
	public void setResidentMatchMode(boolean rm) {
		this.residentMatch = rm;
	}

	public void setCriteriaStart(SearchCriteria[] criteria) {
		this.criteriaStart = criteria;
	}
	
	/**
	 * Returns true for no criteria or for a single hideResident criterion, and false for anything
	 * else. For example, [hideResident] gives true, [birthDate] gives false, and any two criteria
	 * give false.
	 */
	public boolean useOldSearch(SearchCriteria[] criteria) {
		boolean ret = false;
		if(criteria.length == 1){
			SearchCriteria sc = criteria[0];
			String fieldName = sc.getFieldName();
			if(fieldName.equalsIgnoreCase("hideResident")){
				ret = true;
			}
		}
		if(criteria.length == 0){
			return true;
		}
		if(criteria.length > 1){
			return false;
		}
		return ret;
	}

	/**
	 * monitor.done is reached only on a normal return, because an exception from runSearch leaves
	 * before it.
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, IndexOutOfBoundsException, InterruptedException {
		monitor.worked(0);
		runSearch(monitor);
		monitor.done();
	}
	
	/**
	 * A null monitor turns off progress reporting and the cancel checks inside runSearch.
	 */
	private void runSearch() throws InvocationTargetException {
		runSearch(null);
	}

	/**
	 * A failure is printed and thrown on as an InvocationTargetException.
	 */
	private void runSearch(IProgressMonitor monitor) throws InvocationTargetException {
		// The match lists and resMatch start fresh each run, so a reused instance carries no
		// matches from an earlier run.
		neList = new ArrayList<Object>();
		eqList = new ArrayList<Object>();
		resMatch = null;
		Transaction tx = null;
		try {
			// Must run before prefetchResults, because processAbsoluteQueries reads hiddenCrit to
			// add the hideResident restriction.
			setHiddenCriteria(criteriaStart);
			// The current session closes when its transaction ends, so each run takes it anew.
			if(!hasSession){
				session = Activator.getDefault().getSessionFactory().getCurrentSession();
			}
			// A session supplied through setSession belongs to the caller, so no transaction is
			// started or committed here. Otherwise one is begun here and committed on both the
			// cancel path and the normal path, or rolled back below when the search fails.
			tx = hasSession?null:session.beginTransaction();

			// Fills searchResults with the first block and sets prefetchTotal to the full row
			// count.
			prefetchResults(monitor);

			// The list equality check treats any empty list as a match with the empty list. An
			// empty prefetch therefore skips the whole search and gives an empty list.
			if(searchResults != null && !searchResults.equals(Collections.emptyList())){
				// The answer maps must exist before any criterion is tested, because
				// processCheckAndComboFields reads them for every row.
				buildCheckAndComboList("Patient");
				SearchObject searchObject = null;
			
				// Each pass scans the current block and then fetches the next one at offset
				// prefetchProgress. The loop ends when the rows scanned equal the total, or on
				// cancel.
				while(!searchIsComplete() && (monitor == null || !monitor.isCanceled())){
					for (Object loopObj :  searchResults ) { 
						 
						for (SearchCriteria sc : criteriaInput ) {
							// A new SearchObject is made for each row and criterion from this
							// instance and the row, so it can act on the shared fields set just
							// below.
							searchObject = new SearchObject(this, loopObj);
							 // searchValue must be set before processCheckAndComboFields, because
							 // that method looks up searchValue.toString() in the answer maps.
							 searchValue = sc.getValue();
	
					        // Special processing for check and combo box fields
							processCheckAndComboFields(sc);
	
						    methodName = "";
							// A form name is mapped through PatientMap. Otherwise the field name
							// is capitalised, so "birthDate" becomes "BirthDate" and is read
							// through getBirthDate.
							if(sc.getFormName() != null){
								methodName = PatientMap.getMethodNameFromFormName(sc.getFormName()); 
							} else {
								String fn = sc.getFieldName();
							    methodName = fn.substring(0, 1).toUpperCase() + fn.substring(1, fn.length());
							}
							
							boolean providerState = false;
							// Patient has no getter for the provider state, so the Provider is
							// read through getProvider and its facility state code replaces it
							// below.
							if(methodName.equalsIgnoreCase("Provider.stateCode")){
								methodName = "Provider";
								providerState = true;
							}
							
							// A name with no public getter on Patient throws
							// NoSuchMethodException, which fails the whole run through the catch
							// at the end.
							Method worker = new Patient().getClass().getMethod("get" + methodName);
							value = worker.invoke(loopObj);
							if(providerState){
								value = ((Provider)value).getFacilityStateCode();
							}
	
							// Transform field values and reset searchValue and value
							if(processValueTypes(searchObject, sc)){
								// Criteria Matching Rules
								if(!processConditions(sc, searchObject)){
									continue;
								}
							}
						}
						// Once eqList is non-empty, the scan of this block stops. While eqList
						// stays non-empty, each later block stops after its first row, but the
						// outer loop still steps through every block.
						if(residentMatch){
							if (eqList.size() > 0 ) {
								break;
							}
						}
						
						// One unit of work per row scanned, against the total given to beginTask
						// in prefetchResults.
						if(monitor != null){
							monitor.worked(1);
						}
					}
					
					// A row that met one criterion but failed another sits in both lists, and this
					// removal by equals leaves only rows that failed none. neList is then replaced
					// with capacity for one block.
					eqList.removeAll(neList);
					neList = new ArrayList<Object>(ITERATION_BLOCK_COUNT);
					// Duplicates are dropped through a HashSet, so the order of eqList is not
					// kept.
					eqList = removeDupes(eqList);
					// Progress advances by the whole block size, even when resident-match mode
					// stopped the scan early.
					prefetchProgress+=searchResults.size(); //Iteration of batch done
					System.out.println("Iterated over "+prefetchProgress+"records");
					if(monitor != null){
		                monitor.subTask("Analyzed "+prefetchProgress+" of "+prefetchTotal+" records");
		            }
					//Get Next Block of Records Iteratively
		            prefetchNextIteration(monitor, prefetchProgress);
				}
		           prefetchProgress = 0;
		           prefetchTotal = 0;
				// On cancel the matches found so far are dropped: an empty list is returned and
				// the read-only transaction is committed.
				if(monitor != null && monitor.isCanceled()){
					returnResults = new ArrayList<Object>();
					if(!hasSession){
						tx.commit();
					}
					return;
				}
					// count is taken before gathering and decides below between an empty result
					// and the gathered records.
					int count = eqList.size();
					if(count > 0){
						if(monitor != null){
				            monitor.beginTask("Gathering "+eqList.size()+" matched records...", count);	
						}
						// Resident-match mode returns here with resMatch set, after the commit.
						// returnResults, the paging model and the prefetched results are left
						// unchanged.
						if (residentMatch) {
		    				if (eqList != null && eqList.size()>0) {
		    	    			  resMatch = (Patient) eqList.get(0);
		        			} else {
		        				resMatch = null;
		        			}
							if(!hasSession){
								tx.commit();
							}
							return;
						}
						
						// Only this run's matches are gathered, not earlier or prefetched ones.
						results = new ArrayList<Object>();
						// Client mode loads every match in one query on the current session, using
						// an id disjunction. Otherwise Gatherer loads them across four threads,
						// each with its own session.
						if(client){
							//Analyze matched records
							results = (ArrayList<Object>)gatherPatientDetailsFromIDs(eqList, session);
						}else{
							Gatherer worker = new Gatherer(monitor);
							worker.run();
						}
						// Waits in 1 ms steps while results holds fewer entries than eqList and a
						// collector thread still runs. A match that was not loaded (cancelled,
						// failed, or left out by the query) does not keep it waiting.
						while(results.size() < eqList.size() && collecting()){
							Thread.sleep(1);
						}
					}
				if(count == 0){
					returnResults = new ArrayList<Object>();
				}else{
					returnResults = results;
				}
				// Set pagination total for searchArea panel
				if(searchArea != null){
					PagingForm pf = searchArea.getSearchForm().getPagingForm();
					PagingModel pagingModel = pf.getPagingModel();
					if(pf.getPagingModel() == null){
						pagingModel = new PagingModel();
						pagingModel.setRecordsPerPage(100);
						pf.setPagingModel(pagingModel);
					}
					pagingModel.setTotalRecords(returnResults.size());
					org.ifmc.qms.hibernate.dao.PagingModel hpm = new org.ifmc.qms.hibernate.dao.PagingModel();
					hpm.setStart(pagingModel.getStartPosition());
					hpm.setMaxLength(pagingModel.getRecordsPerPage());
				}
	
				if(!hasSession){
					tx.commit();
				}
			}else{
				returnResults = new ArrayList<Object>();
				if(!hasSession){
					tx.commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new InvocationTargetException(e);
		} finally {
			// Runs on every exit from the try, including the early returns. tx is null when the
			// caller supplied the session.
			PatientDAO.rollbackUncommitted(tx);
		}
	}

	/**
	 * True while a collector thread started by this instance is still running.
	 */
	private boolean collecting(){
		for(Thread thread:threads){
			if(thread.isAlive()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when the rows scanned equal the count. For 2500 rows in blocks of 1000, progress goes
	 * 1000, 2000, 2500 and then stops; with 800 rows a single pass takes it to 800.
	 */
	protected boolean searchIsComplete(){
	  if(prefetchProgress == prefetchTotal){
	      return true;
	  }else{
	      return false;
	  }
	}

	private void setHiddenCriteria(SearchCriteria[] criteriaStart) {
		// 1 admits hidden and visible records; a hideResident criterion limits the search to visible ones
		hiddenCrit = 1;
		// Any hideResident criterion sets the flag to 0, whatever its value or operator.
		for (int i = 0; i < criteriaStart.length; i++) {
			SearchCriteria sc = criteriaStart[i];
			String fieldName = sc.getFieldName();
			if(fieldName.equalsIgnoreCase("hideResident")){
				hiddenCrit = 0;
			}
		}
	}
	
	/**
	 * Builds the query twice. The first copy becomes a row count through setProjection, which
	 * replaces the projection processAbsoluteQueries built, so a fresh copy is needed for the
	 * rows. For example, a count of 2500 with blocks of 1000 reads the first 1000 rows by id with
	 * a monitor total of 2500; a count of 800 reads all 800 rows with a monitor of unknown length.
	 */
	protected void prefetchResults(IProgressMonitor monitor) throws HibernateException, org.ifmc.qms.hibernate.HibernateException{
	    searchResults = null;
        Disjunction or = null;
        // In resident-match mode, Patients already held in results limit the query to their ids.
        if(results.size() > 0 && residentMatch){
            or = createDisjunction(results);
        }
        // Flushing and clearing the session and evicting the Patient region make the query read
        // rows from the database instead of entities held in the session or second-level cache.
        if(client){
        	session.flush();
        	session.clear();
    		Cache hibernateCache = session.getSessionFactory().getCache();
    		hibernateCache.evictEntityRegion(Patient.class);
        }
        Criteria absoluteCQ = processAbsoluteQueries(session, new Patient(), or);
        // A row count comes back as a Long; intValue wraps any count above Integer.MAX_VALUE.
        int size = ((Long)absoluteCQ.setProjection(Projections.rowCount()).uniqueResult()).intValue();
        absoluteCQ = processAbsoluteQueries(session, new Patient(), or);
        // Ordered by id so that the blocks taken by offset neither skip nor repeat rows.
        absoluteCQ.addOrder(Order.asc("id"));
        if(size > ITERATION_BLOCK_COUNT){
            absoluteCQ.setFirstResult(0);
            absoluteCQ.setMaxResults(ITERATION_BLOCK_COUNT);
            prefetchProgress = 0;
            if(monitor != null){
                monitor.beginTask("Analyzing records...", size);
            }
            if(monitor != null){
                monitor.subTask("Analyzed "+prefetchProgress+" of "+size+" records");
            }
        }else{
            if(monitor != null){
                monitor.beginTask("Analyzing records...", -1);
            }
            prefetchProgress = 0;
        }
        prefetchTotal = size;
        List<Patient> list = absoluteCQ.list();
        searchResults = list;
	}
	
	/**
	 * Builds the same query as prefetchResults but starts at offset iteration. With iteration 2000
	 * and blocks of 1000 it reads rows 2000 to 2999 by id. prefetchTotal keeps the first count.
	 */
	protected void prefetchNextIteration(IProgressMonitor monitor, int iteration) throws HibernateException, org.ifmc.qms.hibernate.HibernateException{
        searchResults = null;
        Disjunction or = null;
        if(results.size() > 0 && residentMatch){
            or = createDisjunction(results);
        }
        if(client){
        	session.flush();
        	session.clear();
    		Cache hibernateCache = session.getSessionFactory().getCache();
    		hibernateCache.evictEntityRegion(Patient.class);
        }
        Criteria absoluteCQ = processAbsoluteQueries(session, new Patient(), or);
        absoluteCQ.addOrder(Order.asc("id"));
        absoluteCQ.setFirstResult(iteration);
        absoluteCQ.setMaxResults(ITERATION_BLOCK_COUNT);

	    List<Patient> list = absoluteCQ.list();
        searchResults = list;
	}
	
	/**
	 * Loads Patients by id string in four threads, each with its own session. They append to ret
	 * under ret's lock, so ret follows the order in which threads finish. The method joins every
	 * thread held in threads before returning. An interrupted join is printed and the next thread
	 * is joined.
	 */
	public List<Patient> gatherList(IProgressMonitor monitor, List<String> IDs){
		ArrayList<Patient> ret = new ArrayList<Patient>();
		ArrayList<String> eqList = new ArrayList<String>(IDs);
		// Splits a copy of IDs, so the caller's list is left unchanged.
		ArrayList<ArrayList<String>> f = breakupLists(eqList);

		Runnable worker1 = new RecordIDCollector(monitor, f.get(0), "1",ret, IDs.size());
		Runnable worker2 = new RecordIDCollector(monitor, f.get(1), "2",ret, IDs.size());
		Runnable worker3 = new RecordIDCollector(monitor, f.get(2), "3",ret, IDs.size());
		Runnable worker4 = new RecordIDCollector(monitor, f.get(3), "4",ret, IDs.size());

		Thread t1 = new Thread(worker1);
		Thread t2 = new Thread(worker2);
		Thread t3 = new Thread(worker3);
		Thread t4 = new Thread(worker4);
		
		threads.add(t1);
		threads.add(t2);
		threads.add(t3);
		threads.add(t4);

		t1.start();
		t2.start();
		t3.start();
		t4.start();
		
		for(Thread thread:threads){
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return ret;
	
	}
	
	/**
	 * Splits the list into four parts. With n of 4 or more, the first three parts take n/4 each
	 * and the fourth takes the rest: 10 gives 2, 2, 2 and 4. With fewer than four entries, each
	 * entry gets its own part and the rest stay empty. Because removeAll drops every equal
	 * element, a duplicate of an entry in the first three parts is also left out of the fourth.
	 * The list passed in is modified.
	 */
	private ArrayList<ArrayList<String>> breakupLists(ArrayList<String> eqList) {
		ArrayList<String> list1 = new ArrayList<String>();
		ArrayList<String> list2 = new ArrayList<String>();
		ArrayList<String> list3 = new ArrayList<String>();
		ArrayList<String> list4 = new ArrayList<String>();

		int mid = 0;
		if(eqList.size() >= 4){
			mid = Math.round(Math.abs((eqList.size() / 4)));
			list1 = new ArrayList<String>(eqList.subList(0, mid));
			list2 = new ArrayList<String>(eqList.subList(mid, mid+mid));
			list3 = new ArrayList<String>(eqList.subList(mid+mid, mid+mid+mid));
			eqList.removeAll(list1);
			eqList.removeAll(list2);
			eqList.removeAll(list3);
			list4 = new ArrayList<String>(eqList);
		}else{
			try{
				list1 = new ArrayList<String>();
				list1.add(eqList.get(0));
				list2 = new ArrayList<String>();
				list2.add(eqList.get(1));
				list3 = new ArrayList<String>();
				list3.add(eqList.get(2));
			}catch(Exception e){
				// fewer than three entries: the remaining lists stay empty
			}
		}
		ArrayList<ArrayList<String>> ret = new ArrayList<ArrayList<String>>();
		ret.add(list1);
		ret.add(list2);
		ret.add(list3);
		ret.add(list4);
		return ret;
	}
	
	// Loads the matched records in four parallel threads
	class Gatherer {
		IProgressMonitor monitor;
		
		Gatherer(IProgressMonitor monitor) {
			this.monitor = monitor;
		}

		public void run() {
			ArrayList<ArrayList<Object>> f = breakupLists(eqList);

			Runnable worker1 = new RecordCollector(monitor, f.get(0), "1",eqList.size());
			Runnable worker2 = new RecordCollector(monitor, f.get(1), "2",eqList.size());
			Runnable worker3 = new RecordCollector(monitor, f.get(2), "3",eqList.size());
			Runnable worker4 = new RecordCollector(monitor, f.get(3), "4",eqList.size());

			Thread t1 = new Thread(worker1);
			Thread t2 = new Thread(worker2);
			Thread t3 = new Thread(worker3);
			Thread t4 = new Thread(worker4);
			
			threads.add(t1);
			threads.add(t2);
			threads.add(t3);
			threads.add(t4);

			t1.start();
			t2.start();
			t3.start();
			t4.start();
			
			for(Thread thread:threads){
				try {
					thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Splits the list into four parts exactly as the outer breakupLists does, including its
		 * removal from the list it is given.
		 */
		private ArrayList<ArrayList<Object>> breakupLists(ArrayList<Object> eqList) {
			ArrayList<Object> list1 = new ArrayList<Object>();
			ArrayList<Object> list2 = new ArrayList<Object>();
			ArrayList<Object> list3 = new ArrayList<Object>();
			ArrayList<Object> list4 = new ArrayList<Object>();

			int mid = 0;
			if(eqList.size() >= 4){
				mid = Math.round(Math.abs((eqList.size() / 4)));
				list1 = new ArrayList<Object>(eqList.subList(0, mid));
				list2 = new ArrayList<Object>(eqList.subList(mid, mid+mid));
				list3 = new ArrayList<Object>(eqList.subList(mid+mid, mid+mid+mid));
				eqList.removeAll(list1);
				eqList.removeAll(list2);
				eqList.removeAll(list3);
				list4 = new ArrayList<Object>(eqList);
			}else{
				try{
				list1 = new ArrayList<Object>();
				list1.add(eqList.get(0));
				list2 = new ArrayList<Object>();
				list2.add(eqList.get(1));
				list3 = new ArrayList<Object>();
				list3.add(eqList.get(2));
				}catch (Exception e){
				// fewer than three entries: the remaining lists stay empty
				}
			}
			ArrayList<ArrayList<Object>> ret = new ArrayList<ArrayList<Object>>();
			ret.add(list1);
			ret.add(list2);
			ret.add(list3);
			ret.add(list4);
			return ret;
		}

	}
	/**
	 * Adds one id equality for each Patient in the list; entries that are not Patients add
	 * nothing.
	 */
	private Disjunction createDisjunction(ArrayList<Object> results) {
		Disjunction or = Restrictions.disjunction();
		for (Object obj : results) {
			if(obj instanceof Patient){
				or.add(Restrictions.eq("this.id", ((Patient)obj).getId()));
			}
		}
		return or;
	}

	/**
	 * For a Date, the result comes from SearchObject. For a Provider, both sides become provider
	 * ids taken from SearchObject. For Strings, both sides are lowercased, so "Smith" and "SMITH"
	 * both compare as "smith". Any other type is left unchanged. The method returns true in every
	 * case except the Date one.
	 */
	protected boolean processValueTypes(SearchObject searchObject, SearchCriteria sc) {
		if (value instanceof Date) {
			return searchObject.processValAsDate();
		} else if(value instanceof Provider){
			searchObject.processValAsProvider();
			value = searchObject.getValProviderID();
			searchValue = searchObject.getSearchProviderID();
		} else if (value instanceof String) {
			value = ((String)value).toLowerCase();
			searchValue = searchValue.toString().toLowerCase();
		}
		return true;
	}

	/**
	 * Both flags are reset for every criterion. When the form name is a checkbox or combo
	 * question, the answer name for the searched description is looked up; a description not in
	 * the map leaves the answer null while the flag stays true.
	 */
	protected void processCheckAndComboFields(SearchCriteria sc) {
		check = false;
		checkAns = "";
		if(checkListMap.containsKey(sc.getFormName())){
			Properties thisAns = checkListMap.get(sc.getFormName());
			checkAns = thisAns.getProperty(searchValue.toString());
			check = true;
		}
		comb = false;
		comboAns = "";
		if(comboMap.containsKey(sc.getFormName())){
			Properties thisAns = comboMap.get(sc.getFormName());
			comboAns = thisAns.getProperty(searchValue.toString());
			comb = true;
		}
	}

	/**
	 * Builds a Criteria on obj's class with a distinct projection of id plus the fields of the
	 * criteria. aliasToBean maps each row back onto a new partly filled instance. Only EQ and NE
	 * add SQL restrictions; other operators only add a projection, which leaves them to the
	 * in-memory pass. Every kept criterion goes into criteriaInput, so the in-memory pass tests it
	 * again against the projected rows.
	 */
	protected Criteria processAbsoluteQueries(Session session, Object obj, Disjunction prefetch) {

		List<SearchCriteria> critCopy = new ArrayList<SearchCriteria>();
		Criteria absoluteCQ = session.createCriteria(obj.getClass());
		ProjectionList projList = Projections.projectionList();
		projList.add(Projections.property("id"), "id");
		
		// A user who is not an administrator sees only patients of their own provider. Their
		// provider criteria are replaced in criteriaStart itself, so the replacement also holds
		// for later batches and later runs.
		// The alias "prov" is created once, by whichever of the provider restrictions comes first.
		boolean provAlias = !isAdmin(getLoggedInUser());
		if(provAlias){
			absoluteCQ.createAlias("this.provider", "prov");
			absoluteCQ.add(Restrictions.eq("prov.id", getLoggedInUser().getProvider().getId()));
			projList.add(Projections.property("provider"), "provider");
			//Ensure provider in criterias aren't also checked.
			for(int i = 0; i<criteriaStart.length;i++){
				SearchCriteria sc = criteriaStart[i];
				if(sc.getFieldName() != null){
					if(sc.getFieldName().equalsIgnoreCase("provider")){
						criteriaStart[i] = new SearchCriteria();
					}
				}
			}
		}
	
		for (int i = 0; i < criteriaStart.length; i++) {
			SearchCriteria sc = criteriaStart[i];
			if(sc.getFieldName() != null){
				if(!sc.getFieldName().equalsIgnoreCase("hideResident")){
					if(!sc.getFieldName().equalsIgnoreCase("rowLocked")){
					  if(sc.getFieldName().equalsIgnoreCase("provider")){
					  	// Element 3 of the value array is used as the provider id compared with
					  	// prov.id.
					  	String provID = ((Object[])sc.getValue())[3].toString();
						if(!provAlias){
							absoluteCQ.createAlias("this.provider", "prov");
							provAlias = true;
						}
	
					  	if(sc.getOp().name().equalsIgnoreCase("EQ")){
					   		absoluteCQ.add(Restrictions.eq("prov.id", provID));
					  	}else if(sc.getOp().name().equalsIgnoreCase("NE")){
					   		absoluteCQ.add(Restrictions.ne("prov.id", provID));
					  	}
						projList.add(Projections.property("provider"), "provider");
					  }else if(sc.getFieldName().equalsIgnoreCase("provider.stateCode")){
						String provState = (String)sc.getValue();
						if(!provAlias){
							absoluteCQ.createAlias("this.provider", "prov");
							provAlias = true;
						}
	
						if(sc.getOp().name().equalsIgnoreCase("EQ")){
							absoluteCQ.add(Restrictions.eq("prov.facilityStateCode", provState));
						}else if(sc.getOp().name().equalsIgnoreCase("NE")){
							absoluteCQ.add(Restrictions.ne("prov.facilityStateCode", provState));
						}
						projList.add(Projections.property("provider"), "provider");
					  }else if(sc.getFieldName().equalsIgnoreCase("birthDate")){
						  // Dashes and spaces are stripped and only digits continue. Four digits
						  // are a year prefixed with "0702", six are MMyyyy with day 15 inserted,
						  // and eight are MMddyyyy. For example, "03-1950" becomes "031950", then
						  // "03151950", which is 15 March 1950. Any other length, or a parse
						  // failure, leaves the date out of the SQL.
						  String bd = sc.getValue().toString().replace("-", "").replace(" ", "");
						  if(isNumeric(bd)){
							  String searchDate = "";
							  if(bd.length() == 4){
								  searchDate = "0702" + bd;//month day year
							  }else if(bd.length() == 6){
								  searchDate = bd.substring(0,2)+"15"+bd.substring(2, bd.length());
							  }else if(bd.length() == 8){
								  searchDate = bd;
							  }
							  if(searchDate.length()>0){
								  try {
									Date date = new SimpleDateFormat("MMddyyyy",Locale.ENGLISH).parse(searchDate);
									if(sc.getOp().name().equalsIgnoreCase("EQ")){
										absoluteCQ.add(Restrictions.eq("this.birthDate", date));
									}else if(sc.getOp().name().equalsIgnoreCase("NE")){
										absoluteCQ.add(Restrictions.ne("this.birthDate", date));
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
							  }
						  }
						  projList.add(Projections.property("birthDate"), "birthDate");
						  projList.add(Projections.property("birthDateSubmitCode"), "birthDateSubmitCode");
					  }else if(sc.getFieldName().equalsIgnoreCase("socialSecurityNumber")){
							  if(sc.getValue() != null && sc.getValue().toString().length()>0){
								  String val = sc.getValue().toString();
								  // NE also admits nulls, because a SQL not-equal comparison is
								  // never true against NULL.
								  if(sc.getOp().name().equalsIgnoreCase("EQ")){
									  absoluteCQ.add(Restrictions.eq("this.socialSecurityNumber", val));
								  }else if(sc.getOp().name().equalsIgnoreCase("NE")){
									  Disjunction or = Restrictions.disjunction();
									  or.add(Restrictions.ne("this.socialSecurityNumber", val));
									  or.add(Restrictions.isNull("this.socialSecurityNumber"));
									  absoluteCQ.add(or);
								  }
								  projList.add(Projections.property("socialSecurityNumber"), "socialSecurityNumber");
							  }
					  }else if(sc.getFieldName().equalsIgnoreCase("Ssn_na")){
						  if(sc.getValue() != null && sc.getValue().toString().length()>0){
							  // The NA fields are all restricted through addAbsoluteCQforNA, and
							  // only when the value is non-empty.
							  addAbsoluteCQforNA(absoluteCQ, sc, "ssn_na");
							  projList.add(Projections.property("ssn_na"), "ssn_na");
						  }
					  }else if(sc.getFieldName().equalsIgnoreCase("Npi_na")){
						  if(sc.getValue() != null && sc.getValue().toString().length()>0){
							  addAbsoluteCQforNA(absoluteCQ, sc, "npi_na");
							  projList.add(Projections.property("npi_na"), "npi_na");
						  }
					  }else if(sc.getFieldName().equalsIgnoreCase("MedicaidNumberNA")){
						  if(sc.getValue() != null && sc.getValue().toString().length()>0){
							  addAbsoluteCQforNA(absoluteCQ, sc, "medicaidNumberNA");
							  projList.add(Projections.property("medicaidNumberNA"), "medicaidNumberNA");
						  }
						  
					  }else if(sc.getFieldName().equalsIgnoreCase("MedicareNumberNA")){
						  if(sc.getValue() != null && sc.getValue().toString().length()>0){
							  addAbsoluteCQforNA(absoluteCQ, sc, "medicareNumberNA");
							  projList.add(Projections.property("medicareNumberNA"), "medicareNumberNA");
						  }
						  
					  }else if(sc.getFieldName().equalsIgnoreCase("branchId")){
						  if(sc.getValue() != null && sc.getValue().toString().length()>0){
							  // Element 1 of the value array is compared with this.branchId.
							  String val = ((Object[])sc.getValue())[1].toString();
							  if(sc.getOp().name().equalsIgnoreCase("EQ")){
								  absoluteCQ.add(Restrictions.eq("this.branchId", val));
							  }else if(sc.getOp().name().equalsIgnoreCase("NE")){
								  absoluteCQ.add(Restrictions.ne("this.branchId", val));
							  }  
						  }
					  }else{
						  // Combo criteria, except those whose form name contains M0150 or M0140,
						  // translate the chosen value through frmDesc under the key
						  // "formName:value". When the key is absent, the value's own string is
						  // used.
						  if(sc.getDisplayType()==2 && frmDesc != null && !sc.getFormName().contains("M0150") && !sc.getFormName().contains("M0140")){
							  Object v = sc.getValue();
							  v = frmDesc.getProperty(sc.getFormName()+":"+v, v.toString());
							  
							  String method = formatPropName(sc.getFormName());
							  if(sc.getOp().name().equalsIgnoreCase("EQ")){
								  absoluteCQ.add(Restrictions.eq("this."+method,v));
							  }else if(sc.getOp().name().equalsIgnoreCase("NE")){
								  absoluteCQ.add(Restrictions.ne("this."+method, v));
							  }
						  }else{
						  	  if(sc.getValue() != null && sc.getValue().toString().length()>0){
						  		  String val = sc.getValue().toString();
	
		    					  	if(val == null) val = "";
						  	  	  // A value with no ASCII letter, such as "123", is restricted in
						  	  	  // SQL as a string, and NE again keeps nulls. A value with a
						  	  	  // letter, such as "12a", is left to the in-memory pass.
						  	  	  if(!hasAlpha(val)){  //Most likely a text/numeric field, must check for String issues.
								      String method = formatPropName(sc.getFormName());
								  	  if(sc.getOp().name().equalsIgnoreCase("EQ")){
								  		  absoluteCQ.add(Restrictions.eq("this."+method, sc.getValue().toString()));
								  	  }else if(sc.getOp().name().equalsIgnoreCase("NE")){
								  		  Disjunction or = Restrictions.disjunction();
								  		  or.add(Restrictions.ne("this."+method, sc.getValue().toString()));
								  		  or.add(Restrictions.isNull("this."+method));
								  		  absoluteCQ.add(or);
								  	  }
							  	  	}
						      }
						  	}
					  	  // Projects the field under its property name, the field name with a
					  	  // lowercase first letter, so that aliasToBean can set it on the row
					  	  // bean.
					  	  projList.add(Projections.property(formatToPropertyName(sc.getFieldName())), formatToPropertyName(sc.getFieldName()));
					 	}
						critCopy.add(sc);
					}
				}
			}
		}
		// Rebuilt on each call, and this method runs for the count, for the first block and for
		// each later block.
		criteriaInput = critCopy.toArray(new SearchCriteria[critCopy.size()]);
	
		// With hiddenCrit 1, rows whose hideResident is 0 or 1 are kept; with 0, only rows with 0
		// are kept. Rows with a null or any other value are excluded either way.
		if(obj.getClass().equals(Branch.class)){
			projList.add(Projections.property("branchId"), "branchId");
		}else{
			if(hiddenCrit == 1){
				Disjunction or = Restrictions.disjunction();
				or.add(Restrictions.eq("hideResident", 0));
				or.add(Restrictions.eq("hideResident", 1));
				absoluteCQ.add(or);
			}else{
				absoluteCQ.add(Restrictions.eq("hideResident", 0));
			}
		}
		// aliasToBean sets each alias through the bean property of the same name, so every alias
		// added above must be a settable property of obj's class.
		absoluteCQ.setProjection(Projections.distinct(projList));
		absoluteCQ.setResultTransformer(Transformers.aliasToBean(obj.getClass()));
		// The resident-match disjunction is ANDed with every restriction above.
		if(prefetch != null){
	        absoluteCQ.add(prefetch);
		}		
		return absoluteCQ;
	}

	/**
	 * EQ only requires the column to be non-null, whatever the value, so EQ "Y" matches any
	 * non-null entry. NE keeps rows whose column differs from the value or is null.
	 */
	private void addAbsoluteCQforNA(Criteria absoluteCQ, SearchCriteria sc, String fieldName) {
		String val = sc.getValue().toString();
		 if(sc.getOp().name().equalsIgnoreCase("EQ")){
			  absoluteCQ.add(Restrictions.isNotNull("this."+fieldName));
		  }else if(sc.getOp().name().equalsIgnoreCase("NE")){
			  Disjunction or = Restrictions.disjunction();
			  or.add(Restrictions.ne("this."+fieldName, val));
			  or.add(Restrictions.isNull("this."+fieldName));
			  absoluteCQ.add(or);
		  }  
	}

	/**
	 * A form name missing from methodHashMap is printed, and the null that results then makes
	 * formatToPropertyName throw NullPointerException.
	 */
	private String formatPropName(String formName) {
		String method = methodHashMap.get(formName);
		if(method==null){
			System.out.println("No method found for "+formName);
		}
		return formatToPropertyName(method);
	}
	
	/**
	 * Lowercases the first character, so "BirthDate" becomes "birthDate". An empty string throws
	 * StringIndexOutOfBoundsException.
	 */
	protected String formatToPropertyName(String formName) {
		String cName = formName.substring(0, 1).toLowerCase();
	 	cName+=formName.substring(1, formName.length());
		return cName;
	}

	/**
	 * Finds the project model whose name equals cls, ignoring case; if none matches, the last
	 * model iterated is loaded instead. For every question with a display type, each answer's
	 * description is mapped to its name, into checkListMap for types 1 and 15 or comboMap for type
	 * 2. A later question with the same name replaces an earlier one. A failure is logged and
	 * leaves the maps partly filled.
	 */
	protected void buildCheckAndComboList(String cls) {
		Project p = ProjectUtils.getProject();
		Model model = null;
		EList<org.ifmc.qms.project.Model> m = p.getModel();
		Iterator<org.ifmc.qms.project.Model> iter = m.iterator();

		
		org.ifmc.qms.project.Model mod = null;
		while (iter.hasNext())
	    {
			mod = iter.next();
	        if (StringUtils.equalsIgnoreCase(cls, mod.getName()))
	        {
	          break;  //found the model
	        }
	    }
		
		PluginResourceManager prm = new PluginResourceManager();
		
		model = prm.loadModel(mod);
		try {
			EList<Category> el = model.getCategory();
			Iterator<Category> it = el.iterator();
			while (it.hasNext()) {
				Category cat = it.next();
				EList<Question> q = cat.getQuestion();
				Iterator<Question> ques = q.iterator();
				while(ques.hasNext()){
					Question question = ques.next();
					String qName = question.getName();
					Properties checkBoxProp = null;
					Properties comboBoxProp = null;
					Display display = question.getDisplayType();
					if(display == null) continue;
					EList<Answer> a = question.getAnswer();
					Iterator<Answer> ans = a.iterator();
					while(ans.hasNext()){
						Answer answer = ans.next();
						String aDesc = answer.getDescription();
						String an = answer.getName();
						if(display.getValue()==1 || display.getValue()==15){
							if(checkBoxProp == null){
								checkBoxProp = new Properties();
							}
							checkBoxProp.setProperty(aDesc, an);
						}else if(display.getValue()==2){
							if(comboBoxProp == null){
								comboBoxProp = new Properties();
							}
							comboBoxProp.setProperty(aDesc, an);
						}
					}//while
					if(checkBoxProp != null){
						checkListMap.put(qName, checkBoxProp);
					}
					if(comboBoxProp !=null){
						comboMap.put(qName, comboBoxProp);
					}
				}//while
				
			}//while
		} catch (Exception e) {
            e.printStackTrace();
            LogUtils.log(e.toString(), "KH");
		}

	}
	/**
	 * Element 2 of the stack trace is the method that called this one.
	 */
	public static int getLineNumber() {
		return Thread.currentThread().getStackTrace()[2].getLineNumber();
	}
	
	public HashMap<String, String> getMethodHashMap() {
		return methodHashMap;
	}

	public void setMethodHashMap(HashMap<String, String> methodHashMap) {
		this.methodHashMap = methodHashMap;
	}

	/**
	 * The whole string must be digits, so an empty string gives false.
	 */
	private boolean isNumeric(String s) {
		return Pattern.matches("\\d+", s);
	}

	/**
	 * True when there is at least one ASCII letter; accented letters do not count.
	 */
	private boolean hasAlpha(String s){
		Pattern p = Pattern.compile("[a-zA-Z]");
		Matcher m = p.matcher(s);

		if(m.find()){
			return true;
		}else{
			return false;
		}

	}

	/**
	 * Returns false only when SearchObject reports no value. Otherwise checkOrComboVal runs first
	 * and then equals compares the two values, which is type-sensitive: Integer 5 never equals
	 * String "5".
	 */
	protected boolean EQ(SearchObject searchObject) {
	    if(!searchObject.valueIsNotNull()){
          return false;
        }
		if(value != null){
			searchObject.checkOrComboVal();
			boolean condition = value.equals(searchValue);
			searchObject.testCondition(condition);
		}
		return true;  
	}
	
	/**
	 * Birth dates match on month and year alone: 3 March 1950 and 20 March 1950 both give "2-
	 * -1950" from the zero-based month. Other fields match by substring on the lowercased values;
	 * for EthnicityCode only the text before " - " is searched, so "2 - text" searches "2". A hit
	 * is recorded only if the row is in neither list, while a miss always goes into neList.
	 */
	protected boolean LIKE(SearchObject searchObject) {
		if(!searchObject.valueIsNotNull()){
			return false;
		}
		boolean hasText = false;
		if(value != null){
			//Birth dates match on month and year only
			if(methodName.equalsIgnoreCase("BirthDate")){
				Calendar searchCal = (Calendar) searchValue;
				String searchPartial = searchCal.get(Calendar.MONTH)+"-  -"+searchCal.get(Calendar.YEAR);

				Calendar valCal = (Calendar) value;
				String valPartial = valCal.get(Calendar.MONTH)+"-  -"+valCal.get(Calendar.YEAR);

				hasText = valPartial.equalsIgnoreCase(searchPartial);
				if(hasText){
					if (!eqList.contains(searchObject.getLoopObj()) && !neList.contains(searchObject.getLoopObj())) { // if it is in neither the equal nor the negative list
						eqList.add(searchObject.getLoopObj());
					}
				}else{
				  neList.add(searchObject.getLoopObj());
				}
			}else{
				String sV = "";
				if(methodName.equalsIgnoreCase("EthnicityCode")){
					sV = ((String)searchValue).split(" - ")[0];
				}else{
					sV = (String)searchValue;
				}
				hasText = ((String) value).contains(sV);
				if(hasText){
					if (!eqList.contains(searchObject.getLoopObj()) && !neList.contains(searchObject.getLoopObj())) { // if it is in neither the equal nor the negative list
						eqList.add(searchObject.getLoopObj());
					}
				}else{
				  neList.add(searchObject.getLoopObj());
				}
			}
		}
		return true;
	}
	
	/**
	 * A null or empty field counts as not equal: the row goes into eqList unless it was already
	 * rejected, and false is returned. A null field whose row is already in neList records
	 * nothing. Otherwise testReverseCondition decides.
	 */
	protected boolean NE(SearchObject searchObject) {
		if(value == null){
			if (!neList.contains(searchObject.getLoopObj()) ){
				eqList.add(searchObject.getLoopObj());
				return false;
			}
		}else if(value.toString().length() == 0){
			if (!neList.contains(searchObject.getLoopObj()) ){
				eqList.add(searchObject.getLoopObj());
				return false;
			}
		}
		if(value != null){
			searchObject.checkOrComboVal();
			boolean condition = value.equals(searchValue);
			boolean elseCondition = !value.equals(searchValue);
			searchObject.testReverseCondition(condition, elseCondition);
		}
		return true;
	}

	/**
	 * Calendars compare by after. Integers compare as parsed text, so non-numeric search text is
	 * printed and nothing is recorded. Any other type records nothing and returns true.
	 */
	protected boolean GT(SearchObject searchObject) {
		if(!searchObject.valueIsNotNull()){
			return false;
		}else{
			if(value instanceof Calendar){
				Calendar valDate = (Calendar) value;
				Calendar searchDate = (Calendar) searchValue;
				boolean condition = valDate.after(searchDate);
				searchObject.testCondition(condition);
			}else if(value instanceof Integer){
				try{
					Integer valInt = Integer.parseInt(value.toString());
					Integer searchInt = Integer.parseInt(searchValue.toString());
					boolean condition = valInt > searchInt;
					searchObject.testCondition(condition);
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
			}
		}
		return true;  
	}
	
	/**
	 * Calendar.equals compares the calendar's settings as well as the instant, so the equal case
	 * needs both calendars set up the same way.
	 */
	protected boolean GTE(SearchObject searchObject) {
		if(!searchObject.valueIsNotNull()){
			return false;
		}else{
			if(value instanceof Calendar){
				Calendar valDate = (Calendar) value;
				Calendar searchDate = (Calendar) searchValue;
				boolean condition = valDate.after(searchDate) || valDate.equals(searchDate);
				searchObject.testCondition(condition);
			}else if(value instanceof Integer){
				try{
					Integer valInt = Integer.parseInt(value.toString());
					Integer searchInt = Integer.parseInt(searchValue.toString());
					boolean condition = valInt >= searchInt;
					searchObject.testCondition(condition);
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
			}
		}
		return true;  
	}
	
	/**
	 * Behaves as GT with before in place of after, and less-than in place of greater-than for
	 * Integers.
	 */
	protected boolean LT(SearchObject searchObject) {
		if(!searchObject.valueIsNotNull()){
			return false;
		}else{
			if(value instanceof Calendar){
				Calendar valDate = (Calendar) value;
				Calendar searchDate = (Calendar) searchValue;
				boolean condition = valDate.before(searchDate);
				searchObject.testCondition(condition);
			}else if(value instanceof Integer){
				try{
					Integer valInt = Integer.parseInt(value.toString());
					Integer searchInt = Integer.parseInt(searchValue.toString());
					boolean condition = valInt < searchInt;
					searchObject.testCondition(condition);
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
			}
		}
		return true;  
	}
	
	/**
	 * Like GTE, the equal case depends on Calendar.equals, which also compares the calendars'
	 * settings.
	 */
	protected boolean LTE(SearchObject searchObject) {
		if(!searchObject.valueIsNotNull()){
			return false;
		}else{
			if(value instanceof Calendar){
				Calendar valDate = (Calendar) value;
				Calendar searchDate = (Calendar) searchValue;
				boolean condition = valDate.before(searchDate) || valDate.equals(searchDate);
				searchObject.testCondition(condition);
			}else if(value instanceof Integer){
				try{
					Integer valInt = Integer.parseInt(value.toString());
					Integer searchInt = Integer.parseInt(searchValue.toString());
					boolean condition = valInt <= searchInt;
					searchObject.testCondition(condition);
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
			}
		}
		return true;  
	}

	/**
	 * The operator name is matched ignoring case. An unknown operator records nothing and returns
	 * true.
	 */
	protected boolean processConditions(SearchCriteria sc, SearchObject searchObject) {
		if(sc.getOp().name().equalsIgnoreCase("EQ")){
			return EQ(searchObject);
		}else if(sc.getOp().name().equalsIgnoreCase("LIKE")){
			return LIKE(searchObject);
		}else if(sc.getOp().name().equalsIgnoreCase("NE")){
			return NE(searchObject);
		}else if(sc.getOp().name().equalsIgnoreCase("GT")){
			return GT(searchObject);
		}else if(sc.getOp().name().equalsIgnoreCase("GTE")){
			return GTE(searchObject);
		}else if(sc.getOp().name().equalsIgnoreCase("LT")){
			return LT(searchObject);
		}else if(sc.getOp().name().equalsIgnoreCase("LTE")){
			return LTE(searchObject);
		}
		return true;
	}

	/**
	 * Returns a subList view of results, so results must be an ArrayList. A null paging gives an
	 * empty list, and a negative max length gives a page of zero. For start 200, length 100 and
	 * 250 results, the page is 200 to 250. A start beyond the size throws
	 * IllegalArgumentException.
	 */
	public static Collection subRange(org.ifmc.qms.hibernate.dao.PagingModel paging, Object results) {

		Collection ret = new ArrayList();
		int start = 0;
		int pageLimit = 0;

		if (paging != null) {
			// A negative start fails Eclipse's Assert with AssertionFailedException.
			Assert.isTrue(paging.getStart() >= 0, "Paging start position may not be negative.");
			start = paging.getStart();
			if (paging.getMaxLength() >= 0) {
				pageLimit = paging.getMaxLength();
			}

			int end = start + pageLimit;
			if (end > ((Collection) results).size()) {
				end = ((Collection) results).size();
			}

			ret = ((ArrayList) results).subList(start, end);
		}

		return ret;
	}

	public String getSearchProviderID() {
		return searchProviderID;
	}

	public String getValProviderID() {
		return valProviderID;
	}
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public List<Object> getNeList() {
		return neList;
	}

	public void setNeList(ArrayList<Object> neList) {
		this.neList = neList;
	}

	public List<Object> getEqList() {
		return eqList;
	}

	public void setEqList(ArrayList<Object> eqList) {
		this.eqList = eqList;
	}

	public Object getSearchValue() {
		return searchValue;
	}

	public void setSearchValue(Object searchValue) {
		this.searchValue = searchValue;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Integer getHiddenCrit() {
		return hiddenCrit;
	}

	public void setHiddenCrit(Integer hiddenCrit) {
		this.hiddenCrit = hiddenCrit;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isComb() {
		return comb;
	}

	public void setComb(boolean comb) {
		this.comb = comb;
	}

	public String getCheckAns() {
		return checkAns;
	}

	public void setCheckAns(String checkAns) {
		this.checkAns = checkAns;
	}

	public String getComboAns() {
		return comboAns;
	}

	public void setComboAns(String comboAns) {
		this.comboAns = comboAns;
	}
	
	/**
	 * Admin only when the role description equals "System Administrator" exactly, case included. A
	 * user with no role is not an admin.
	 */
	public static boolean isAdmin(ISecurityRoleProvider user){
		String role = "System Administrator";
		SecurityRole securityRole = user.getSecurityRole();
		if (securityRole == null) {
			return false;
		}
		return securityRole.getDescription().equals(role);
	}
	
	/**
	 * Reads the "USER" attribute of the session for the current perspective and casts it to User.
	 */
	public static User getLoggedInUser(){
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		User user = (User) session.getAttribute("USER");
		return user;
	}
	
    /**
     * With no id filter, this loads every patient the current user may see.
     */
    public List<Patient> gatherPatientDetails(Session session){
    	return gatherPatientDetails(null, session);
    }
    
    /**
     * An empty list returns an empty result without a query. Entries may be id strings or
     * Patients; any other type adds no restriction.
     */
    public List<?> gatherPatientDetailsFromIDs(List<?> ids, Session session){
    	if(ids.size() == 0){
    		return new ArrayList<Patient>();
    	}
    	Disjunction or = Restrictions.disjunction();
    	for(Object id:ids){
    		if(id instanceof String){
    			or.add(Restrictions.eq("id", id));
    		}else if(id instanceof Patient){
    			or.add(Restrictions.eq("id", ((Patient)id).getId()));
    		}
    	}
    	return gatherPatientDetails(or, session);
    }
    
	@SuppressWarnings("unchecked")
    public List<Patient> gatherPatientDetails(Disjunction or, Session session){
    	if(client){
    		Cache hibernateCache = session.getSessionFactory().getCache();
    		hibernateCache.evictEntityRegion(Patient.class);
    	}
	    Criteria c = session.createCriteria(Patient.class, "pat")
	    		.createAlias("provider", "prov");
	    
		//Build projection depending on the databind values
	    c.setProjection(patientProjection(PatientMap.getDbColumnNames()));
		//Build ResultTransformer depending on the databind values
	    c.setResultTransformer(new PatientResultTransformer(PatientMap.getDbColumnNames()));
	    
	    
	    if(or != null){
	    	c.add(or);
	    }
	    
		if(!isAdmin(getLoggedInUser())){
			c.add(Restrictions.eq("prov.id", getLoggedInUser().getProvider().getId()));
		}

	    List<Patient> ret = c.list();
	    return ret; 
    }
	
    /**
     * Returns null when the id is absent or belongs to another provider for a non-admin.
     */
    public Patient getSinglePatientDetails(String ID, StatelessSession session){
	    Criteria c = session.createCriteria(Patient.class, "pat")
	    		.createAlias("provider", "prov");
		
		//Build projection depending on the databind values
	    c.setProjection(patientProjection(PatientMap.getDbColumnNames()))
		.setResultTransformer(new PatientResultTransformer(PatientMap.getDbColumnNames()));
	    //Session criteria single results
	    c.setMaxResults(1);
	    c.add(Restrictions.eq("pat.id", ID));
		if(!isAdmin(getLoggedInUser())){
			c.add(Restrictions.eq("prov.id", getLoggedInUser().getProvider().getId()));
		}
	    Patient p = (Patient) c.uniqueResult();
	    
	    return p;
    }
    
    /**
     * Runs the same query as the StatelessSession overload, on a regular Session.
     */
    public Patient getSinglePatientDetails(String ID, Session session){
	    Criteria c = session.createCriteria(Patient.class, "pat")
	    		.createAlias("provider", "prov");
		
		//Build projection depending on the databind values
	    c.setProjection(patientProjection(PatientMap.getDbColumnNames()))
		.setResultTransformer(new PatientResultTransformer(PatientMap.getDbColumnNames()));
	    //Session criteria single results
	    c.setMaxResults(1);
	    c.add(Restrictions.eq("pat.id", ID));
		if(!isAdmin(getLoggedInUser())){
			c.add(Restrictions.eq("prov.id", getLoggedInUser().getProvider().getId()));
		}
	    Patient p = (Patient) c.uniqueResult();
	    
	    return p;
    }
    
    /**
     * Falls back to the current session when none is given, and begins and commits its own
     * transaction around the query. If getting the session fails, the error is printed and
     * beginTransaction then meets a null session.
     */
    public Patient getSinglePatientDetails(String[] dbColumns, String ID, Session session){
				try {
					if(session == null){
					    session = Activator.getDefault().getSessionFactory().getCurrentSession();
					}
				} catch (HibernateException e) {
					e.printStackTrace();
				} catch (org.ifmc.qms.hibernate.HibernateException e) {
					e.printStackTrace();
				}
			Transaction t = session.beginTransaction();
		    Criteria c = session.createCriteria(Patient.class, "pat")
		    		.createAlias("provider", "prov");
			
			//Build projection depending on the databind values
		    c.setProjection(patientProjection(dbColumns))
			.setResultTransformer(new PatientResultTransformer(dbColumns));
		    //Session criteria single results
		    c.setMaxResults(1);
		    c.add(Restrictions.eq("pat.id", ID));
			if(!isAdmin(getLoggedInUser())){
				c.add(Restrictions.eq("prov.id", getLoggedInUser().getProvider().getId()));
			}
			
		    Patient p = (Patient) c.uniqueResult();
			t.commit();
		    return p;
	    }

	/**
	 * Order is fixed: the id comes first, then one property per column in dbColumns order, then
	 * ten fixed fields, and transformTuple reads them by the same positions. With three columns,
	 * hideResident sits at 4 and prov.facilityStateCode at 13.
	 */
	private ProjectionList patientProjection(String[] dbColumns) {
		ProjectionList pList = Projections.projectionList();
	    pList.add(Projections.property("pat.id"));
	    for(String col:dbColumns){
		    String property = formatToPropertyName(PatientMap.getMethodNameFromColumnName(col));
	    	pList.add(Projections.property("pat."+property));	
	    }
	    
	    pList.add(Projections.property("pat.hideResident"));
	    pList.add(Projections.property("pat.birthDateSubmitCode"));
	    pList.add(Projections.property("pat.createDate"));
	    pList.add(Projections.property("pat.createUser"));
	    pList.add(Projections.property("pat.updateDate"));
	    pList.add(Projections.property("pat.updateUser"));
	    pList.add(Projections.property("prov.id"));
	    pList.add(Projections.property("prov.facilityName"));
	    pList.add(Projections.property("prov.facilityId"));
	    pList.add(Projections.property("prov.facilityStateCode"));
		return pList;
	}
	
	
	/**
	 * Rebuilds each Patient from a positional row. Its column array must be the one given to
	 * patientProjection, or values land on the wrong setters.
	 */
	class PatientResultTransformer implements ResultTransformer{
		String[] dbColumnNames;
		private static final long serialVersionUID = 1L;

		public PatientResultTransformer(String[] dbColumnNames) {
			this.dbColumnNames = dbColumnNames;
		}

		/**
		 * java.beans.Statement finds a public "set"+method that accepts val's runtime type. A
		 * failure is printed and that field is left unset.
		 */
		private void set(Object obj, String method, Object val){
			Statement stmt = new Statement(obj, "set"+method, new Object[] {val});
			try {
				stmt.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public Object transformTuple(Object[] rowData, String[] aliasNames) {
			Provider prov = new Provider();
			Patient pat = new Patient();
			pat.setId((String)rowData[0]);
			// Index 0 held the id, so the column values start at 1.
			int cnt = 1;
			for(String col: dbColumnNames){
			    String method = PatientMap.getMethodNameFromColumnName(col);
			    set(pat, method, rowData[cnt]);
			    cnt++;
			}

		    // These casts must match the types of the fixed projection fields, or the row fails
		    // with ClassCastException.
		    pat.setHideResident((Integer) rowData[cnt++]);
		    pat.setBirthDateSubmitCode((String) rowData[cnt++]);
		    pat.setCreateDate((Date) rowData[cnt++]);
		    pat.setCreateUser((String) rowData[cnt++]);
		    pat.setUpdateDate((Date) rowData[cnt++]);
		    pat.setUpdateUser((String) rowData[cnt++]);
			prov.setId((String)rowData[cnt++]);
			prov.setFacilityName((String)rowData[cnt++]);
			prov.setFacilityId((String)rowData[cnt++]);
			prov.setFacilityStateCode((String)rowData[cnt]);
			pat.setProvider(prov);

			return pat;
		}

		@SuppressWarnings("unchecked")
		@Override
		public List transformList(List paramList) {
			return paramList;
		}
	}

	/**
	 * Marks the session as the caller's, so runSearch neither begins nor commits a transaction.
	 * hasSession stays true for later runs on this instance.
	 */
	public void setSession(Session session) {
		this.hasSession = true;
		this.session = session;
	}

	 public void safePrintln(String s) {
	    synchronized(System.out) {
	      System.out.println(s);
	    }
	}


	 /**
	  * Loads the full Patient for each projected row by id, in its own session and transaction,
	  * then appends all of them to results under results' lock. A cancel stops the loop, but rows
	  * already loaded are still added. A failed get is printed and skipped, and an id with no row
	  * adds the null that Session.get returns.
	  */
	 class RecordCollector implements Runnable{
		 ArrayList<Object> list;
		 IProgressMonitor monitor;
		 String thisid;
		 private int count = 0;
		
		 RecordCollector(IProgressMonitor monitor, ArrayList<Object> list, String thisid, int count){
			 this.monitor = monitor;
			 this.list = list;
			 this.thisid = thisid;
			 this.count = count;			 
		 }
		
		 public void run() {
			 // Locks only this collector, so the collectors do not block one another. notify wakes
			 // any thread waiting on this collector.
			 synchronized(this){
				 ArrayList<Object> list2 = new ArrayList<Object>();
				 // Each thread opens its own session from the search session's factory instead of
				 // sharing the search session across threads.
				 Session s = session.getSessionFactory().openSession();
				 Transaction t = s.beginTransaction();
				 for (Object loopObj :  list ) {
					 if(monitor != null && monitor.isCanceled()){
						 break;
					 }
					try{
						list2.add(s.get(Patient.class, ((Patient)loopObj).getId()));
					}catch(Exception e){
						e.printStackTrace();
					}
					 if(monitor != null){
						monitor.worked(1);
					 }
				 }
				 t.commit();
				 s.close();
				 // the collector threads share one result list
				 synchronized(SearchUtil.this.results){
					 SearchUtil.this.results.addAll(list2);
				 }
				if(SearchUtil.this.returnResults != null && SearchUtil.this.returnResults.size() == count){
					notify();
				}else{
					notify();	
				}
			 }
		}
	 }
	 

	 /**
	  * Works like RecordCollector but loads from id strings and appends to the list gatherList
	  * passed in. If opening the session fails, the error is printed and beginTransaction then
	  * throws on the null session in this thread.
	  */
	 class RecordIDCollector implements Runnable{
		 private ArrayList<String> list;
		 private IProgressMonitor monitor;
		 private int count = 0;
		 private List<Patient> returnResults;
		
		 RecordIDCollector(IProgressMonitor monitor, ArrayList<String> list, String thisid, List<Patient> returnResults, int count){
			 this.monitor = monitor;
			 this.list = list;
			 this.count = count;			 
			 this.returnResults = returnResults;
		 }
		
		 public void run() {
			 synchronized(this){
				 ArrayList<Patient> list2 = new ArrayList<Patient>();
				 Session s = null;
				try {
					s = Activator.getDefault().getSessionFactory().openSession();
				} catch (HibernateException e1) {
					e1.printStackTrace();
				} catch (org.ifmc.qms.hibernate.HibernateException e1) {
					e1.printStackTrace();
				}
				 Transaction t = s.beginTransaction();
				 for (String ID :  list ) {
					 if(monitor != null && monitor.isCanceled()){
						 break;
					 }
					try{
						list2.add(s.get(Patient.class, ID));
					}catch(Exception e){
						e.printStackTrace();
					}
					 if(monitor != null){
						monitor.worked(1);
					 }
				 }
				 t.commit();
				 s.close();
				 // the collector threads share one result list
				 synchronized(returnResults){
					 returnResults.addAll(list2);
				 }
				if(returnResults != null && returnResults.size() == count){
					notify();
				}else{
					notify();	
				}
			 }
		}
	 }

	/**
	 * Copies the list and removes duplicates by equals and hashCode through a HashSet, so the
	 * order is not kept.
	 */
	protected ArrayList<Object> removeDupes(ArrayList<Object> eqList) {
		ArrayList<Object> ret = new ArrayList<Object>(eqList);
		
		HashSet<Object> hs = new HashSet<Object>();
		hs.addAll(ret);
		ret.clear();
		ret.addAll(hs);
		
		return ret;
	}
}
