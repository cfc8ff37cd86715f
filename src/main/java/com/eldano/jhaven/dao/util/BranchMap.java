/*
 * Translates branch data between Branch bean properties, database column names, form field codes
 * and display text, and builds the branch search area. Three parallel arrays with matching indexes
 * define the mapping, and static hash maps are built from them when the class loads.
 * loadSearchArea reads the "Branch" model and fills the shared static Properties tables for combo
 * fields, checkbox fields, descriptions and short labels. getDesc and getValue rely on those
 * tables to turn stored answer codes into descriptions and back, while reflection calls the get
 * and set methods on Branch. Other methods load branches through Hibernate or BranchDAO and copy
 * branch values into FormData maps.
 */
package com.eldano.jhaven.dao.util;

import com.eldano.jhaven.app.PluginResourceManager;
import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.BranchDAO;
import com.eldano.jhaven.dao.dt.AssessmentHistory;
import com.eldano.jhaven.dao.dt.Branch;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.User;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.datamodel.Answer;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.Display;
import org.ifmc.qms.datamodel.Model;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.expression.engine.data.DataTypes;
import org.ifmc.qms.expression.engine.data.SingleData;
import org.ifmc.qms.form.validation.FormData;
import org.ifmc.qms.hibernate.HibernateException;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.project.Project;
import org.ifmc.qms.search.util.Operator;
import org.ifmc.qms.search.util.SearchCriteria;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.ui.model.attribute.adapter.LazyStructuredContentAdapter;
import org.ifmc.qms.ui.model.attribute.adapter.StructuredContentAdapter;
import org.ifmc.qms.ui.model.attribute.editor.ChoiceLight;
import org.ifmc.qms.ui.model.attribute.editor.PhoneEditor;
import org.ifmc.qms.ui.model.attribute.editor.PhoneFieldEditor;
import org.ifmc.qms.ui.model.attribute.editor.PropertyEditor;
import org.ifmc.qms.util.LogUtils;
import org.ifmc.qms.util.PerspectiveUtils;
import org.ifmc.qms.util.ProjectUtils;

/**
 * This class is for following conversions: <br>
 * (1) Get from DB table column name to Java Class method name <br>
 * (2) Get from DB table column name to form field name (standard RQL field name) <br>
 * 
 * 
 */
public class BranchMap {
	// define the private variables
	private static final String[] methodName = { "BranchId", "Name", "Address1",
			"City", "StateCode", "Zip", "ContactName", "ContactPhone",
			"Address2", "ContactPhoneExt", "Provider" };
	/**
	 * Kept index-aligned with methodName; index 10, B_AGENCY, pairs with the Provider property,
	 * and getDesc(Branch, int, boolean) and getDescFromHistory treat that last index as a special
	 * case.
	 */
	private static final String[] formFieldName = { "M0016", "B_NAME",
			"B_ADDR_1", "B_CITY", "M0014", "B_ZIP", "B_CNTCT_NAME",
			"B_CNTCT_PHNE", "B_ADDR_2", "B_CNTCT_EXT", "B_AGENCY" };
	/**
	 * Same order as the two arrays above. For example, index 4 "STATE" pairs with property
	 * StateCode and form field M0014.
	 */
	private static final String[] dbColumnMatch = { "BRANCH_ID", "BRANCH_NAME",
			"ADDRESS1", "CITY", "STATE", "ZIP", "CONTACT_PERSON_NAME",
			"CONTACT_PERSON_PHONE", "ADDRESS2", "CONTACT_PERSON_EXT",
			"PROVIDER_ID" };
	/**
	 * A shorter list of 9 columns that leaves out ADDRESS2 and CONTACT_PERSON_EXT. Its indexes
	 * match formFieldName only for 0 to 7, so getDesc(Branch, int, boolean) reads dbColumnMatch
	 * and formats its index 7 as the contact phone.
	 */
	private static final String[] dbColumnNames = { "BRANCH_ID",
			"BRANCH_NAME", "ADDRESS1", "CITY", "STATE", "ZIP",
			"CONTACT_PERSON_NAME", "CONTACT_PERSON_PHONE", "PROVIDER_ID" };

	/**
	 * Holds form field names whose model display type is 2. Only the presence of a key is tested;
	 * the "true" value is never read.
	 */
	private static Properties comboFld = new Properties();
	/**
	 * Maps "field:answerCode" to the trimmed answer description. For example, setCombo("F", "1", "
	 * Yes ") stores "F:1" = "Yes".
	 */
	private static Properties fldDesc = new Properties();
	/**
	 * Reverse of fldDesc: maps "field:description" to the answer code, so "F:Yes" = "1".
	 */
	private static Properties fldValue = new Properties();
	/**
	 * Holds form field names whose display type is 1 or 15. getDesc, getValue and
	 * collectUserEnteredData switch to comma-separated ChoiceLight handling for these fields.
	 */
	private static Properties checkBox = new Properties();
	/**
	 * Maps each form field code to its short label. getFieldLabels treats an empty table as a sign
	 * that the model has not been read yet.
	 */
	private static Properties shortDesc = new Properties();

	/**
	 * Stored by loadSearchArea. When the "Agency ID" criterion is built, it is also cast to
	 * ILabelProvider, so on that path it must implement both interfaces.
	 */
	private static IStructuredContentProvider pclp = null;
	
	/**
	 * Static initializers run in textual order, so these three maps must stay below the arrays
	 * they read; placed above them, they would see null arrays when the class loads.
	 */
	private static HashMap<String, String> getMethodFromFormField = buildMethodHashMap();
	private static HashMap<String, String> getMethodFromColumn = buildColumnHashMap();
	private static HashMap<String, String> getFormFieldFromColumn = buildFormFieldHashMap();
	private final String column_Branch = "Branch ID";
	/**
	 * Added unchanged to the criteria for the "Branch ID" question, so setBranchSC must run before
	 * loadSearchArea; otherwise a null entry goes into the criteria array.
	 */
	private static SearchCriteria branchSC;
	
	/**
	 * This is to build the HashMap from formFieldName to methodName
	 * @return
	 */
	private static HashMap<String, String> buildMethodHashMap() {
		HashMap<String, String> ret = new HashMap<String, String>();
		// The loop runs to methodName.length and indexes formFieldName with the same i, so both
		// arrays must keep the same length.
		for(int i=0;i< methodName.length; i++) {
			ret.put(formFieldName[i], methodName[i]);
		}
		return ret;
	}

	/**
	 * This is to build the HashMap from DB column name to methodName
	 * @return
	 */
	private static HashMap<String, String> buildColumnHashMap() {
		HashMap<String, String> ret = new HashMap<String, String>();
		for(int i=0;i< methodName.length; i++) {
			ret.put(dbColumnMatch[i], methodName[i]);
		}
		return ret;
	}

	/**
	 * This is to build the HashMap from DB column name to formFieldName
	 * @return
	 */
	private static HashMap<String, String> buildFormFieldHashMap() {
		HashMap<String, String> ret = new HashMap<String, String>();
		for(int i=0;i< formFieldName.length; i++) {
			ret.put(dbColumnMatch[i], formFieldName[i]);
		}
		return ret;
	}

	/**
	 * Return the method name from the form field name
	 * @param input
	 * @return
	 */
	public static String getMethodNameFromFormName(String input) {
		// Returns null for codes outside the table. For example, "B_ZIP" gives "Zip", which
		// callers prefix with "get" or "set".
		return getMethodFromFormField.get(input);  
	}

	/**
	 * Return the corresponding formfield name based on the database[DB] column name
	 * @param input
	 * @return
	 */
	public static String getFormFieldFromColumn(String input) {
		// For example, "STATE" gives "M0014"; an unknown column gives null.
		return getFormFieldFromColumn.get(input);  
	}
	
	/**
	 * Return the map from form field name to method name
	 * @return
	 */
	public static HashMap<String, String> getMethodHashMap() {
		// Returns the shared map itself, so any change a caller makes affects every later lookup
		// in this class.
		return getMethodFromFormField;
	}
	
	/**
	 * Return the database[DB] column name array
	 * @return
	 */
	public static String[] getDbColumnNames() {
		return dbColumnNames;
	}

	/**
	 * Return the form field name array
	 * @return
	 */
	public static String[] getFormNames() {
		return formFieldName;
	}

	/**
	 *	Return the class field name array
	 * @return
	 */
	public static String[] getClassFieldNames() {
		return methodName;
	}
	
	/**
	 * Return the short field descriptions (labels)
	 * 
	 * @return
	 */
	public static List<String> getFieldLabels() {
		List<String> flds = new ArrayList<String>();
		// Loads the model on first use only for its side effect of filling shortDesc; the returned
		// SearchArea is discarded, and the current pclp, possibly null, is stored again.
		if(shortDesc.isEmpty()) {
			loadSearchArea(pclp);
		}
		for(int i=0; i< formFieldName.length;i++) {
			// A missing label becomes "", so the list always holds one entry per form field, in
			// formFieldName order.
			flds.add(shortDesc.getProperty(formFieldName[i], "")); 
		}

		return flds;
	}  

	/**
	 * Return the field values from a branch
	 * @param branch
	 * @return
	 */
	public static List<String> getFieldValues(Branch branch) {
		List<String> flds = new ArrayList<String>();
		for(int i=0; i< formFieldName.length;i++) {
			// For the last index this returns only the facility name; the B_AGENCY branch below
			// replaces it with "name - id" when a provider is set.
			Object desc = getDesc(branch,i,true);
			String result = "";
			// Joins checkbox choices with commas and skips not-assessed ones. For example, A, B
			// (not assessed) and C give "A,C".
			if(desc instanceof ChoiceLight[]) {
				ChoiceLight[] value = (ChoiceLight[])desc;
				boolean firstTime = true;
				for(ChoiceLight choice : value) {
					if(!choice.isNotAssessed()) {
						if(!firstTime) {
							result += ",";	
							result += choice.getName();
						} else {
							result = choice.getName();
						}
						firstTime = false;
					}
				}
			} else if(StringUtils.equalsIgnoreCase(formFieldName[i],"B_AGENCY") && branch.getProvider() != null) {
				result = branch.getProvider().getFacilityName() + " - " +  branch.getProvider().getFacilityId();
			} else {
				// desc is never null here, because getDesc(Branch, int, boolean) turns null into
				// "".
				result = desc.toString();
			}
			flds.add(result);
		}
		return flds;
	}

	/**
	 * Return the description-to-value lookup
	 * @return
	 */
	public static Properties getDescriptions() {
		// Returns the description-to-code table (fldValue), not fldDesc.
		return fldValue;
	}
	
	public static void setBranchSC(SearchCriteria bSC) {
		branchSC = bSC;
	}  

	public static SearchCriteria getBranchSC() {
		return branchSC;
	}  

	/**
	 * This method reads the branch model and loads combo values to custom datastructure
	 * @return
	 */
	public static SearchArea loadSearchArea(IStructuredContentProvider pclp) {

		// The logged-in user is read only for the security-role check on the "Agency ID"
		// criterion.
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		User loggedInUser = (User)session.getAttribute("USER");
		
		
		// Must come before the question loop, which reads the provider back through getPclp.
		BranchMap.setPclp(pclp);

		SearchArea searchArea = new SearchArea("false");
		List<SearchCriteria> searchCriteria = new ArrayList<SearchCriteria>();
		Project project = ProjectUtils.getProject();
		Model model = null;
		EList<org.ifmc.qms.project.Model> models = project.getModel();
		Iterator<org.ifmc.qms.project.Model> modelIter = models.iterator();
		org.ifmc.qms.project.Model branchModel = null;

		// Stops at the first model named "Branch", ignoring case. If none matches, branchModel is
		// left as the last model in the list, or null when the list is empty.
		while(modelIter.hasNext()) {
			branchModel = modelIter.next();
			if(StringUtils.equalsIgnoreCase("Branch", branchModel.getName())) {
				break;
			}
		}

		PluginResourceManager resourceManager = new PluginResourceManager();
		// Runs outside the try block, so a failure to load the model propagates to the caller.
		model = resourceManager.loadModel(branchModel);
		// Now read the model to get all question(field)
		// Form field name
		// Short Description
		// Value and choice descriptions
		// Question object is used for search criteria
		try{
			EList<Category> categories = model.getCategory();
			Iterator<Category> cateIter = categories.iterator();
			while(cateIter.hasNext()){   
				Category category = cateIter.next();
				EList<Question> questions = category.getQuestion();
				Iterator<Question> questionIter = questions.iterator();
				String dbName = "";
				while(questionIter.hasNext())	{
					Question question = questionIter.next();
					String qName = question.getName();
					// dbName is the Branch property name, not a column name, and it becomes the
					// first SearchCriteria argument. It is null for unmapped questions, which are
					// logged but still processed.
					dbName = getMethodFromFormField.get(qName);				
					if(StringUtils.isEmpty(dbName))	{
						LogUtils.log("Form field: " +  qName + " does not match up with database","KH");
					}
					String shortDescription = question.getShortdescription();
					// The label is stored for every question, including those without a display
					// type.
					setShortDesc(qName, shortDescription);			
					// Search box
					Display display = question.getDisplayType();						
					// A question without a display type gets neither answer tables nor a search
					// criterion.
					if(display != null) {								
						EList<Answer> answerList = question.getAnswer();
						final ArrayList<String> descList = new ArrayList<>();
						for (Answer answer : answerList)	{
							String value = answer.getDescription();								
							String tempValue = answer.getName();								
							descList.add(value);	
							// Display 2 fills the combo tables and displays 1 and 15 fill the
							// checkbox tables; every other display only collects descriptions for
							// the list.
							if(display.getValue() == 2)	{
								setCombo(qName,tempValue,value);
							}
							if(display.getValue() == 1)	{
								setCheckbox(qName,tempValue,value);
							}
							if(display.getValue() == 15)	{
								setCheckbox(qName,tempValue,value);
							}
						}
						// Offers the answer descriptions, not the codes, as choices, so a search
						// on these fields works on description text.
						IStructuredContentProvider scp = new LazyStructuredContentAdapter() {
							private Object answers = descList;
							protected Object[] getElementsRaw(Object inputElement) {						
								return ((List)answers).toArray();
							}							
						};

						// Checks run in a fixed order: display 2 comes first, then numeric
						// displays 3 and 17, then the "Branch ID" label, then checkbox displays.
						// As a result, a "Branch ID" question uses branchSC unless its display is
						// 2, 3 or 17.
						if(display.getValue() == 2)	{
							if("Agency ID".equalsIgnoreCase(shortDescription)) {
								// Only role id "7" gets an agency criterion, which uses the shared
								// pclp as both content and label provider. Both outcomes then skip
								// the generic combo criterion.
								if(loggedInUser.getSecurityRole().getId().equals("7")) { 
									SearchCriteria providerSC = new SearchCriteria(dbName, shortDescription, new Operator[] { Operator.EQ, Operator.NE }, BranchMap.getPclp(), (ILabelProvider)BranchMap.getPclp(), 2, qName);
									searchArea.setProviderSearchCriteria(providerSC);
									searchCriteria.add(providerSC);
								}
								continue;
							} else if ("Hide_Pt".equalsIgnoreCase(qName)){
								continue;
							}
							searchCriteria.add(new SearchCriteria(dbName, shortDescription,  new Operator[]
										    { Operator.EQ, Operator.NE}, 
										    scp, new LabelProvider(), 2, qName));
						}
						else if((display.getValue() == 3) || (display.getValue() == 17))	{
							searchCriteria.add(new SearchCriteria(dbName, shortDescription,  Operator.numValues(), 
									new StructuredContentAdapter(), null, 3, qName));
						}
						else if ("Branch ID".equalsIgnoreCase(shortDescription)) {
								searchCriteria.add(branchSC);
						}
						else if((display.getValue() == 1)||(display.getValue() == 15))	{
							searchCriteria.add(new SearchCriteria(dbName, shortDescription,  new Operator[]
										    { Operator.EQ, Operator.NE}, 
										    scp, new LabelProvider(), 2, qName));
						}
						else	{
							searchCriteria.add(new SearchCriteria(dbName, shortDescription,   Operator.alphaValues(), 
									new StructuredContentAdapter() , null, 4, qName));
						}
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			LogUtils.log(e.toString(),"KH");
		}
		SearchCriteria[] criteriaArray = new SearchCriteria[searchCriteria.size()];
		for(int i=0;i<searchCriteria.size();i++){
			criteriaArray[i]=searchCriteria.get(i);
		}
		// Installs the criteria in the order in which the model listed the questions.
		searchArea.getSearchForm().setSearchCriteria(criteriaArray);
		return searchArea;
	}
	
	public static void setCombo(String formName, String fldVal, String fldDsc)	{
		// Fills both lookup directions with the same trimmed description, so a later getValue on
		// that description returns fldVal.
		comboFld.setProperty(formName,"true");
		fldDesc.setProperty(formName + ":" + fldVal, fldDsc.trim());		
		fldValue.setProperty(formName + ":" + fldDsc.trim(),fldVal);
	}

	public static void setCheckbox(String qName, String fldVal, String fldDsc)	{
		// Uses the same key format as setCombo, so checkbox and combo answers share the fldDesc
		// and fldValue tables.
		checkBox.setProperty(qName,"true");
		fldDesc.setProperty(qName + ":" + fldVal, fldDsc.trim());		
		fldValue.setProperty(qName + ":" + fldDsc.trim(),fldVal);
	}

	public static String getShortDesc(String formName)	{
		// Returns "" until loadSearchArea has stored a label for this field.
		return shortDesc.getProperty(formName, "");
	}

	/**
	 * Set short description
	 * @param formName
	 * @param desc
	 */
	public static void setShortDesc(String formName,String desc)	{
		shortDesc.setProperty(formName, desc);
	}

	/**
	 * Get long description for the given answer code
	 * @param formName
	 * @param value   an answer code, a comma separated list of codes, a date or a provider
	 * @return
	 */
	public static Object getDesc(String formName,Object value)	{
		if(value instanceof Date) {
    		// Dates are formatted before any field check, so a Date value never reaches the combo
    		// or checkbox lookups.
    		return new SimpleDateFormat("MM-dd-yyyy").format(value);
    	}
    	
		if (formName.equalsIgnoreCase("B_AGENCY")) {
			// For B_AGENCY the value must be a Provider or null; a provider shows as "name -
			// id(state)".
			Provider p = (Provider)value;
			if(p == null) {
				return "";
			} else {
				return getSingleDisplayProviderName(p);
			}
		}
		else 
		if(checkBox.getProperty(formName) != null)	{
			if( value == null ) {
				ChoiceLight[] choice = new ChoiceLight[0];
				return choice;
			} else {
				String temp = (String)value;
				String[] inValues = temp.split(",");
				ChoiceLight[] choice = new ChoiceLight[inValues.length];
				// A blank or whitespace-only string yields an empty array, not one blank choice.
				if(temp != null && temp.trim().length() > 0)	{
					for(int j=0;j<inValues.length;j++){
						String checkList = inValues[j];														
						boolean notAssessed = false;
						if(checkList.contains("NA")){
							notAssessed = true;
							int index = checkList.indexOf("|NA");
							try	{
								checkList = checkList.substring(0,index).trim();
							}
							catch(Exception e){
								LogUtils.log("Error processing checkList: " + checkList,"EC");
							}
						}
						// An unknown code gives a ChoiceLight with a null description.
						String description = fldDesc.getProperty(formName + ":" + checkList);
						ChoiceLight light = new ChoiceLight(description);
						light.setNotAssessed(notAssessed);
						light.setSelected(true);
						choice[j] = light;
					}
					return choice;
				}	else	{
					choice = new ChoiceLight[0];
					return choice;
				}
			}
		}
		else if(comboFld.getProperty(formName) == null)	{
			// Fields that are neither combos nor checkboxes return their value unchanged, with
			// null turned into "".
			if( value == null )
				return "";
			return value;
		}	else	{
			if( value == null )
				return "";
			// Combo codes become descriptions. An unknown code returns null, which the
			// Branch-based callers turn into "".
			return fldDesc.getProperty(formName + ":" + value);
		}
	}

	/**
	 * Get answer code for the given long description
	 * @param formName
	 * @param value
	 * @return
	 */
	public static Object getValue(String formName,Object value)	{
    	if(value instanceof Date) {
    		return new SimpleDateFormat("MM-dd-yyyy").format(value);
    	}
		
    	// Only an empty ChoiceLight array is replaced; a non-empty one continues to the checks
    	// below.
    	if(value instanceof ChoiceLight[]) {
    		ChoiceLight[] values = (ChoiceLight[])value;
    		if(values.length == 0) {
    			return new ChoiceLight[0];
    		}
    	}
		// Checkbox and plain fields return the value unchanged. A combo description maps back to
		// its code, falling back to the value's own text, so "Yes" gives "1" and "Maybe" stays
		// "Maybe".
		if(comboFld.getProperty(formName) == null)	{
			return value;
		}else 
			return fldValue.getProperty(formName + ":" + value.toString().trim(),value.toString());
		
	}

	/**
	 * @param branch Branch  to get information from
	 * @param i index
	 * @param asString true,if Object o is of type array of String [] - it converts String[] to String seperated with "," and returns it
	 * @return
	 */
	public static Object getDesc(Branch branch,int i,boolean asString)	{
		Object result = null;
		
		// The last index, the Provider, returns only the facility name and skips reflection.
		if(i== formFieldName.length-1) {
			Provider p = branch.getProvider();
			if(p != null) {
				return p.getFacilityName();
			} else {
				return "";
			}
		} 
		Class<Branch> classBranch = Branch.class;
		try	{				
			// get the methodName
			Method worker = classBranch.getMethod("get" + getMethodFromColumn.get(dbColumnMatch[i]));
			Object value = worker.invoke(branch);
			//get the description, through methodname
			result = getDesc(getFormFieldFromColumn.get(dbColumnMatch[i]),value);	
			if(result == null)
				result = "";
			// Only a String[] result is joined; the ChoiceLight[] that checkbox fields produce is
			// returned as is.
			if(asString && (result instanceof String[])){
				String[] x = (String[])result;
				String xx = "";
				String sep = "";
				for(int j=0;j<x.length;j++){
					xx = xx + sep + x[j];
					sep = ",";
				}
				return xx;
			}		
		}	catch (Exception e){
			LogUtils.log(e.getMessage(), "error", e);
			e.printStackTrace();
			LogUtils.log("BranchMap.getDesc() - " + e.toString(),"KH");
		}
		if(result == null){
			result = "";
		}
		// Index 7 is CONTACT_PERSON_PHONE in dbColumnMatch. The phone formatting also runs when
		// the lookup failed and the result is "".
		if(i==7) {
			result = ProviderMap.formatPhone(result.toString());
		}
		
		return result;
	}

	/**
	 * @param topic (of the branch)  to get information from
	 * @param i index
	 * @param asString true,if Object o is of type array of String [] - it converts String[] to String seperated with "," and returns it
	 * @return
	 */
	public static Object getDescFromHistory(Topic topic, int i, boolean asString)	{
		Object result = null;
		
		if(i== formFieldName.length-1) {
			// Here the provider comes from the topic's patient and is cast to Provider.
			Provider p = (Provider)topic.getPatient().getProvider();
			if(p != null) {
				return p.getFacilityName();
			} else {
				return "";
			}
		} 
		try	{				
			// get the Value
			Object value = getValueFromHistory(dbColumnMatch[i], topic.getAssessmentHistory());
			//get the description, through methodname
			result = getDesc(formFieldName[i],value);	
			if(result == null)
				result = "";
			if(asString && (result instanceof String[])){
				String[] x = (String[])result;
				String xx = "";
				String sep = "";
				for(int j=0;j<x.length;j++){
					xx = xx + sep + x[j];
					sep = ",";
				}
				return xx;
			}		
		}	catch (Exception e){
			LogUtils.log(e.getMessage(), "error", e);
			e.printStackTrace();
			LogUtils.log("BranchMap.getDesc() - " + e.toString(),"KH");
		}
		if(result == null){
			result = "";
		}
		return result;
	}
	/**
	 * Returns the name of the first entry whose question code matches, in the set's iteration
	 * order.
	 */
	private static String getValueFromHistory(String fldName, Set<AssessmentHistory> assessmentHistory) {
		for(AssessmentHistory ah : assessmentHistory) {
			if(fldName.equals(ah.getQuestionCode())) {
				return ah.getName();
			}
		}
		return "";
	}

	/**
	 * Return the table column names
	 * @return
	 */
	public static String[] getTableColumnNames()	{
		// Produces one label for each of the 9 shorter columns by mapping column to form field to
		// short label; these are "" until loadSearchArea has run.
		String[] columns = new String[dbColumnNames.length];
		for(int i=0;i<dbColumnNames.length;i++){
			columns[i] = getShortDesc(getFormFieldFromColumn.get(dbColumnNames[i]));
		}
		
		return columns;		
	}

	/**
	 * This is to collect the user entered data,
     * and set it into branch object.
	 * @param branch
	 * @param validationMap
	 */
	public static void collectUserEnteredData(Branch branch, Map<String,PropertyEditor> validationMap){

		// Handles each form field that has an editor: converts the editor value to its stored
		// form, then calls the matching Branch setter.
		for(int i=0;i<formFieldName.length;i++){
			PropertyEditor pe = validationMap.get(formFieldName[i]);
			if(pe != null)	{
				// Turns combo descriptions back into answer codes; checkbox arrays pass through
				// unchanged for the join below.
				Object value = getValue(formFieldName[i],pe.getValue());
				//value  = ChoiceLight[]
				if(pe instanceof PhoneEditor) {
					// For phone editors, the formatted string replaces the editor value, and the
					// editor's default placeholder becomes "".
					value = ((PhoneFieldEditor)pe.getFieldEditor(null)).formatStringValue();
					if(PhoneFieldEditor.DEFAULT_VALUE.equals(value.toString())) {
						value = "";
					}
				}
				// The inverse of getDesc's parsing: choice names become codes joined by commas,
				// with "|NA" added after not-assessed codes. For example, Yes and No (not
				// assessed) give "1,2|NA" when those are their codes.
				if(checkBox.getProperty(formFieldName[i]) != null) {
					ChoiceLight[] vals = (ChoiceLight[])value;
					String stringEmpty = "";
					for(int j = 0;j<vals.length;j++) {
						if(j > 0)	{
							stringEmpty += "," + fldValue.getProperty(formFieldName[i]+":"+vals[j].getName());
						}
						else	{
							stringEmpty = fldValue.getProperty(formFieldName[i]+":"+vals[j].getName());
						}
						//We need to try and set the 'NA' value
						if(vals[j].isNotAssessed()) {
							stringEmpty += "|NA";
						}
					}
					value  = stringEmpty;
				}

				Class<Branch> classBranch = Branch.class;
				Class<?>[] argTypes = { String.class};
				Class<?>[] dateType = { Date.class};

				Method worker;
				try {
					// set the value to branch's table
					if (!formFieldName[i].equalsIgnoreCase("B_AGENCY")) {
						Method workerType = classBranch.getMethod("get" + methodName[i]);
						// The setter's parameter type is taken from the getter's return type.
						argTypes[0] = workerType.getReturnType();
						if(argTypes[0].equals(Date.class)) {
							worker = classBranch.getMethod("set" + methodName[i], dateType);
							Date dt = null;
							if(value != null) {
								try {
									// Form dates use MM-dd-yyyy; unparsable text sets the property
									// to null.
									dt = new SimpleDateFormat("MM-dd-yyyy").parse(value.toString());	
								} catch (ParseException e) {
									dt = null;
								}
							}
							worker.invoke(branch, dt);
							
						} else {
							worker = classBranch.getMethod("set" + methodName[i], argTypes);
							try {
								// The value is passed as a trimmed String, so this path expects
								// String setters; other failures are rethrown to the outer catch.
								worker.invoke(branch, value.toString().trim());
							} catch (Exception e) {
								// Allow for the Agency
								if (formFieldName[i].equalsIgnoreCase("B_AGENCY")) {
									worker.invoke(branch, value.toString().trim().split(" - ")[1]);
								} else {
									throw e;
								}
							}
						}
					}
				}
			catch (Exception e){
				// Errors are logged per field, and the loop moves on to the next field.
				LogUtils.log("BranchMap.collectUserEnteredData() - frmName[i]: " + formFieldName[i] + " error: " + e.toString(),"KH");
				}

			}
		}
	}
	
	/**
	 * @param branch 
	 * @param methodName - get method for Branch
	 * @param fieldName - form field name
	 * @param asString
	 * @return
	 */
	public static Object getDesc(Branch branch, String methodName, String fieldName, boolean asString)	{
		// Same flow as the indexed version but with the getter and field code given directly.
		// There is no phone formatting here, and a Provider value goes through getDesc's B_AGENCY
		// branch.
		Object result = null;
		
		Class<Branch> classBranch = Branch.class;
		try	{				
			// get the methodName
			Method worker = classBranch.getMethod("get" + methodName);
			Object value = worker.invoke(branch);
			//get the description, through methodname
			result = getDesc(fieldName,value);	
			if(result == null) {
				result = "";
			}
			if(asString && (result instanceof String[])){
				String[] x = (String[])result;
				String xx = "";
				String sep = "";
				for(int j=0;j<x.length;j++){
					xx = xx + sep + x[j];
					sep = ",";
				}
				return xx;
			}		
		}	catch (Exception e){
			LogUtils.log(e.getMessage(), "error", e);
			e.printStackTrace();
			LogUtils.log("BranchMap.getDesc() - " + e.toString(),"KH");
		}
		if(result == null){
			result = "";
		}
		return result;
	}
		
	/**
	 * This is to refresh a field with saved value,
     * corresponding to value retrieved from database.
	 * @param branch
	 * @param validationMap
	 * @param fieldName
	 */
	public static void refreshFieldWithSavedData(Branch branch,Map<String, PropertyEditor> validationMap, String fieldName){
		
		String methodName = getMethodFromFormField.get(fieldName);  
		
		PropertyEditor pe = validationMap.get(fieldName);
		//refresh the Field with saved value
		Object o = getDesc(branch, methodName, fieldName, false);
		// The agency editor shows "name - id(state)"; every other editor receives the description
		// from getDesc, which is never null.
		if (methodName.equals("Provider")) {
			Provider selProvider = branch.getProvider();
			if(selProvider != null && pe != null) {
				pe.setValue(getSingleDisplayProviderName(selProvider));
			}
		} else {
			if((pe != null) && (o != null)){
				pe.setValue(o);
			}
		}
		
	}
	
	/**
	 * Single-field version of the loop above, without the agency fallback.
	 */
	public static void collectUserEnteredData(Branch branch, Map<String,PropertyEditor> validationMap, String fieldName){
		String methodName = getMethodFromFormField.get(fieldName);  

		PropertyEditor pe = validationMap.get(fieldName);
		if(pe != null) {
			Object value = getValue(fieldName, pe.getValue());
			//value  = ChoiceLight[]
			if(pe instanceof PhoneEditor) {
				value = ((PhoneFieldEditor)pe.getFieldEditor(null)).formatStringValue();
				if(PhoneFieldEditor.DEFAULT_VALUE.equals(value.toString())) {
					value = "";
				}
			}
			if (fieldName.equalsIgnoreCase("B_AGENCY")) {
				// The agency field is never written from the form.
				return;
			} else if (fieldName.equalsIgnoreCase("M0016")) {
				// The branch id is stored in upper case, so "ab1" becomes "AB1"; this cast
				// requires a String value from the editor.
				value = ((String)value).toUpperCase();
			}
			if(checkBox.getProperty(fieldName) != null) {
				ChoiceLight[] vals = (ChoiceLight[])value;
				String stringEmpty = "";
				for(int j = 0;j<vals.length;j++) {
					if(j > 0)	{
						stringEmpty += "," + fldValue.getProperty(fieldName+":"+vals[j].getName());
					}
					else	{
						stringEmpty = fldValue.getProperty(fieldName+":"+vals[j].getName());
					}
					//We need to try and set the 'NA' value
					if(vals[j].isNotAssessed()) {
						stringEmpty += "|NA";
					}
				}
				value  = stringEmpty;
			}
			
			Class<Branch> classBranch = Branch.class;
			Class<?>[] argTypes = { String.class};
			Class<?>[] dateType = { Date.class};
			
			Method worker;
			try {
				Method workerType = classBranch.getMethod("get" + methodName);
				argTypes[0] = workerType.getReturnType();
				if(argTypes[0].equals(Date.class)) {
					worker = classBranch.getMethod("set" + methodName, dateType);
					Date dt = null;
					if(value != null) {
						try {
							dt = new SimpleDateFormat("MM-dd-yyyy").parse(value.toString());	
						} catch (ParseException e) {
							dt = null;
						}
					}
					worker.invoke(branch, dt);
					
				} else {
					worker = classBranch.getMethod("set" + methodName, argTypes);
					worker.invoke(branch, value.toString().trim());
				} 
			}
			catch (Exception e){
				LogUtils.log("BranchMap.collectUserEnteredData() - frmName[i]: " + fieldName + " error: " + e.toString(),"KH");
			}
		}
	}
	
	
	public static Branch getBranchFromId(String Id) {
		// null, an empty string, or the text "null" in any case returns null without touching the
		// database.
		if((Id == null) || (Id.length() == 0) || (Id.equalsIgnoreCase("null"))) {
			return null;
		}
		try {
			SessionFactory sf = null;
			Session session = null;
			Branch dbBranch;
			// sf is always null at this point, so the factory is fetched on every call. If
			// fetching fails, sf stays null and the outer catch returns null.
			if(sf == null) {
				try {
					sf = Activator.getDefault().getSessionFactory();
				} catch (HibernateException e) {
					e.printStackTrace();
				}
			}
			session = sf.getCurrentSession();

			try {
				// The lookup runs in its own transaction on the current session. session.get
				// returns null when no row has this id.
				session.beginTransaction();
				dbBranch = (Branch) session.get(Branch.class, Id);
				session.getTransaction().commit();
				return dbBranch;
			} catch (org.hibernate.HibernateException e) {
				e.printStackTrace();
				// On a Hibernate error the transaction is rolled back and null is returned.
				session.getTransaction().rollback();
				return null;
			}
		} catch (Exception exc) {
			System.out.println("Error getting branch for id: " + Id);
			exc.printStackTrace();
		}
		return null; 
	}
	
	

	/**
	 * @return the pclp
	 */
	public static IStructuredContentProvider getPclp() {
		return pclp;
	}

	/**
	 * @param pclp the pclp to set
	 */
	public static void setPclp(IStructuredContentProvider pclp) {
		BranchMap.pclp = pclp;
	}
	
	
	
	
	/**
	 * This is to set a value from the assessment history
     * into the branch object.
	 * @param branch
	 * @param assessmentHistory
	 */
	public static Branch setBranchValueWithAssessmentHist(Branch branch, AssessmentHistory assessmentHistory){
		Class<Branch> classBranch = Branch.class;
		Class<?>[] argTypes = { String.class};
		Class<?>[] dateType = { Date.class};
		Method worker;
		String questionCode = assessmentHistory.getQuestionCode();
		String value = assessmentHistory.getName();  

		String[] fieldNames = dbColumnMatch;

		// Finds the column whose name equals the question code and writes the history value
		// through that property's setter. For example, "ZIP" leads to setZip.
		for(int i=0;i<fieldNames.length;i++) {
			if(fieldNames[i].equals(questionCode)) {
				try {
					Method workerType = classBranch.getMethod("get" + methodName[i]);
					argTypes[0] = workerType.getReturnType();
					if(argTypes[0].equals(Date.class)) {
						worker = classBranch.getMethod("set" + methodName[i], dateType);
						Date dt = null;
						if(value != null) {
							// History dates use yyyy-MM-dd, unlike the MM-dd-yyyy form format.
							dt = new SimpleDateFormat("yyyy-MM-dd").parse(value.toString());	
						}
						worker.invoke(branch, dt);
						
					} else if(argTypes[0].equals(int.class)) {
							// For int properties the setter is looked up with int.class and
							// receives the parsed number.
							worker = classBranch.getMethod("set" + methodName[i], argTypes);
							worker.invoke(branch, Integer.parseInt(value.toString()));
					} else {
						worker = classBranch.getMethod("set" + methodName[i], String.class);
						worker.invoke(branch, value.toString());
					} 
				} catch (Exception e){
					// Failures are logged under this package's name, and the branch is still
					// returned.
					LogUtils.log("BranchMap.collectUserEnteredData() - frmName[i]: " +formFieldName[i] + " error: " + e.toString(),BranchMap.class.getPackage().getName());
				}
			}
		}
		return branch;
	}

	private static String getSingleDisplayProviderName(Provider p) {
		// For example, name "X", id "42" and state "OH" give "X - 42(OH)".
		return p.getFacilityName() + " - "+ 
				p.getFacilityId() + "(" +
				p.getFacilityStateCode() + ")";
	}
		
	public static Branch getN() {
		return getNorP("N");
	}

	public static Branch getP() {
		return getNorP("P");
	}

	public static Branch getNorP(String nOrP) {
		CriteriaQuery branchCQ = new CriteriaQuery();
		// Matches on the branchId property equal to "N" or "P".
		branchCQ.add(new Criterion[] { Restrictions.eq("branchId", nOrP) });
		BranchDAO bDAO = new BranchDAO();
		Collection<Branch> foundBranches = null;
		try {
			foundBranches = bDAO.find(branchCQ);
		} catch (SearchException e) {
			e.printStackTrace();
			return null;
		}
		// Returns null when nothing matches or the search fails. Otherwise it returns the last
		// branch in iteration order.
		if(foundBranches.size() == 0) {
			return null;
		} else {
			Branch br = new Branch();
			for(Branch colBr : foundBranches) {
				br = colBr;
			}
			return br;
		}
	}
	
	public static void buildBranchFormData(Branch branch, String fieldName, Map<String, FormData> valueMap) {
		if(branch == null){
			return;
		}

		// BR_ACY_ID is never copied into the form data.
		if(fieldName.equalsIgnoreCase("BR_ACY_ID")) {
			return;
		}

		String methodName = getMethodFromFormField.get(fieldName);  

		Object value = null;
		try {
			// The getter comes from the form field map; an unmapped field gives "getnull", which
			// throws and is only printed.
			Method worker = Branch.class.getMethod("get" + methodName);
			value = worker.invoke(branch);
		
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		if(value == null) {
			return;
		}
		// Null or empty values add no entry.
		if(value.toString().length() == 0) {
			return;
		}
		if(value instanceof Date) {
			// Dates are stored as yyyy-MM-dd text typed Date, strings are typed String, and other
			// value types are skipped. Existing entries are never overwritten.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			if (value != null) {
				String date = sdf.format(value);
				if (!valueMap.containsKey(fieldName)) {
					valueMap.put(fieldName, new FormData(
							new SingleData(date, DataTypes.Type.Date)));
				}
			}
		} else if(value instanceof String) {
			if (!valueMap.containsKey(fieldName)) {
				valueMap.put(fieldName, new FormData(new SingleData(
						value, DataTypes.Type.String)));
			}
		}
	}
	
	/**
	 * Unlike buildBranchFormData, the getter name is given directly, and every non-empty value is
	 * treated as a date.
	 */
	public static void buildUpdateCreateFormData(Branch branch, String fieldName, Map<String, FormData> valueMap, String methodName) {

		Object value = null;
		try {
			Method worker = Branch.class.getMethod("get" + methodName);
			value = worker.invoke(branch);
		
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		if(value == null) {
			return;
		}
		if(value.toString().length() == 0) {
			return;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		if (value != null) {
			// SimpleDateFormat.format(Object) accepts a Date or a Number, read as milliseconds;
			// any other type throws IllegalArgumentException.
			String date = sdf.format(value);
			if (!valueMap.containsKey(fieldName)) {
				// The entry is added only if the field is absent, with the date formatted as
				// MM-dd-yyyy.
				valueMap.put(fieldName, new FormData(
						new SingleData(date, DataTypes.Type.Date), false));
			}
		}
	}

	
}
