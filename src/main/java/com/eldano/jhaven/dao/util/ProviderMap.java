/*
 * Translates provider records between database columns, form question names, Provider getter and
 * setter suffixes, and display labels. Four 25-entry arrays are matched by index, and lookup maps
 * are built from them when the class loads. loadSearchArea reads the questions of the model named
 * Agency and returns search criteria built from them. As it does so, it records each question's
 * short description and, through setCombo and setCheckbox, fills static Properties that map stored
 * answer codes to descriptions and back. The getDesc, getValue and checkBoxValue methods translate
 * a field's values through those Properties only once it has been registered; unregistered fields
 * pass through. Values move between Provider objects, form editors and FormData maps by reflection
 * on "get" or "set" plus the mapped suffix, and all of this state is static and shared.
 */
package com.eldano.jhaven.dao.util;

import com.eldano.jhaven.app.PluginResourceManager;
import com.eldano.jhaven.dao.ProviderDAO;
import com.eldano.jhaven.dao.dt.AssessmentHistory;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.User;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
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
import org.ifmc.qms.ui.model.attribute.editor.SSNEditor;
import org.ifmc.qms.ui.model.attribute.editor.SSNFieldEditor;
import org.ifmc.qms.util.LogUtils;
import org.ifmc.qms.util.PerspectiveUtils;
import org.ifmc.qms.util.ProjectUtils;

/**
 * Holds only static members; every method reads or writes the shared arrays, maps and Properties
 * declared here.
 */
public class ProviderMap {
		
	//translations for the database to the form (and vice versa)
	private static final String[] formFieldName = new String[] { "HHA_ACY_ID", "ACY_NAME", "ACY_ADDR_1", "ACY_CITY",
		"ACY_ST", "ACY_ZIP", "ACY_CNTCT", "ACY_PHONE", "ACY_ADDR_2", "ACY_PHONE", "ACY_EXTEN", "ACY_NATL_PRVDR_ID",
		"M0010", "ST_PROV_NUM", "ACY_EXTEN", "AGT_ID", "AGT_NAME", "AGT_ADDR_1", "AGT_ADDR_2", "AGT_CITY", "AGT_ST",
		"AGT_ZIP", "AGT_CNTCT", "AGT_PHONE", "AGT_EXTEN"
	};
	
	/**
	 * Database column for each index of formFieldName; each column appears once, so maps keyed by
	 * column keep all 25 entries.
	 */
	private static final String[] dbColumnMatch = new String[] { "FAC_ID", "NAME", "ADDRESS1", "CITY", "STATE_CD", "ZIP",
		"CONTACT_NAME", "CONTACT_PHONE", "ADDRESS2", "PHONE", "PHONE_EXT", "NPI", "CCN", "STATE_PROV_NUM", 
		"CONTACT_PHONE_EXT", "AGENT_ID", "AGENT_NAME", "AGENT_ADDRESS1", "AGENT_ADDRESS2", "AGENT_CITY", "AGENT_STATE_CD",
		"AGENT_ZIP", "AGENT_CONTACT_NAME", "AGENT_CONTACT_PHONE", "AGENT_CONTACT_PHONE_EXT"
		};
						   
	/**
	 * Label for the column at the same index, served by getLabelFromColumnName, e.g. NPI gives
	 * National Provider ID.
	 */
	private static final String[] dbColumnLabelMatch = new String[] { "Agency ID", "Agency Name", "Agency Address Line 1", 
		"Agency City", "Agency State", "Agency Zip", "Agency Contact Person Name", "Agency Contact Person Phone Number",
		"Agency Address Line 2", "Agency Phone Number", "Agency Phone Extension", "National Provider ID",
		"CMS Certification Number", "State Provider Number", "Agency Contact Person Phone Extension", "Agent ID",
		"Agent Name", "Agent Address Line 1", "Agent Address Line 2", "Agent City", "Agent State", "Agent Zip",
		"Agent Contact Name", "Agent Contact Phone", "Agent Contact Phone Extension"
	};

	/**
	 * Provider property suffixes: reflection prepends get or set, so index 1 is read through
	 * getFacilityName and written through setFacilityName.
	 */
	private static final String[] methodName = new String[] {"FacilityId", "FacilityName", "FacilityAddress1", 
		"FacilityCity", "FacilityStateCode", "FacilityZipCode", "FacilityContactPersonName", 
		"FacilityContactPersonPhoneNumber", "FacilityAddress2", "Phone", "PhoneExt", "FacilityNationalProviderId", 
		"FacilityCmsCertificationNumber", "StateProvNum", "FacilityContactPersonPhoneExtension", "AgentId",
		"AgentName", "AgentAddr1", "AgentAddr2", "AgentCity", "AgentState", "AgentZip",  "AgentContactName", 
		"AgentContactPhone",  "AgentContactPhoneExt"
	};

	/**
	 * Columns used for the table; they equal the first eight entries of dbColumnMatch, so
	 * getTableColumnNames can pair index i here with formFieldName[i].
	 */
	private static final String[] dbColumnNames = new String[] { "FAC_ID", "NAME", "ADDRESS1", "CITY", "STATE_CD", "ZIP",
		"CONTACT_NAME", "CONTACT_PHONE" 
	};	

	/**
	 * Returns the live static array; changing it changes what later callers see but not the lookup
	 * maps already built from it.
	 */
	public static String[] getDbColumnNames() {
		return dbColumnNames;
	}

	public static String[] getFormNames() {
		return formFieldName;
	}	
	
	/**
	 * Returns the value-by-description Properties filled by setCombo and setCheckbox, the same
	 * object getFldValue returns.
	 */
	public static Properties getDescriptions() {
		return fldValue;
	}

	public static String[] getClassFieldNames() {
		return methodName;
	}

	public static String[] getDBColumns() {
		return dbColumnMatch;
	}
	
	/**
	 * List of sub-fields to show in the detailed view.
	 */
	private static final String[] detailsItems = new String[] {"FAC_ID", "NAME", "ADDRESS1", "ADDRESS2", "CITY", 
		"STATE_CD", "ZIP", "NPI", "CCN", "STATE_PROV_NUM", "CONTACT_NAME", "CONTACT_PHONE", "CONTACT_PHONE_EXT"	
	};

	
	public static String[] getDetails() {
		return detailsItems;
	}
	
	/**
	 * Static initializers run in textual order, so these maps stay below the arrays they read;
	 * placed above them, the arrays would still be null while the maps are built.
	 */
	private static HashMap<String, String> getMethodFromFormField = buildMethodHashMap();
	private static HashMap<String, String> getMethodFromColumn = buildColumnHashMap();
	private static HashMap<String, String> getFormFieldFromColumn = buildFormFieldHashMap();
	private static HashMap<String, String> getColumnFromFormField = buildColumnFieldHashMap();
	private static HashMap<String, String> getLabelFromColumn = buildLabelHashMap();
		
	/**
	 * Unknown names return null; ACY_PHONE yields PHONE and ACY_EXTEN yields CONTACT_PHONE_EXT
	 * because the later index overwrites the earlier one.
	 */
	public static String getColumnFromFormField(String input) {
		return(getColumnFromFormField.get(input));
	}	
	
	private static HashMap<String, String> buildColumnFieldHashMap() {
		HashMap<String, String> ret = new HashMap<String, String>();
		// Bounded by dbColumnMatch but also indexes formFieldName, so the two arrays keep the same
		// length or class loading throws.
		for(int i=0; i<dbColumnMatch.length; i++)
			ret.put(formFieldName[i], dbColumnMatch[i]);
		
		return(ret);
	}
	
	private static HashMap<String, String> buildMethodHashMap() {
		HashMap<String, String> ret = new HashMap<String, String>();		
		// The try only catches a lookup past the end of formFieldName, printing it and skipping
		// that index.
		for(int i=0; i<methodName.length; i++) 
			try {
				ret.put(formFieldName[i], methodName[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return(ret);
	}
	
	private static HashMap<String, String> buildLabelHashMap() {
		HashMap<String, String> ret = new HashMap<String, String>();		
		for(int i=0; i<formFieldName.length; i++) 
			ret.put(dbColumnMatch[i], dbColumnLabelMatch[i]);
		
		return(ret);
	}
	
	private static HashMap<String, String> buildColumnHashMap() {
		HashMap<String, String> ret = new HashMap<String, String>();		
		for(int i=0; i<methodName.length; i++) 
			try {
				ret.put(dbColumnMatch[i], methodName[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return(ret);
	}
		
	private static HashMap<String, String> buildFormFieldHashMap() {
		HashMap<String, String> ret = new HashMap<String, String>();		
		for(int i=0; i<formFieldName.length; i++) 
			try {
				// PHONE and CONTACT_PHONE both map to ACY_PHONE, and PHONE_EXT and
				// CONTACT_PHONE_EXT both map to ACY_EXTEN, so this map is not the exact reverse of
				// getColumnFromFormField.
				ret.put(dbColumnMatch[i], formFieldName[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return(ret);
	}
	
	/**
	 * Returns null, after printing to standard output, for a name outside formFieldName.
	 */
	public static String getMethodNameFromFormName(String input) {
		if (getMethodFromFormField.containsKey(input))
			return(getMethodFromFormField.get(input).toString());
		else {
			System.out.println("no method name found for: " + input);				
			return(null);
		}
	}
		
	/**
	 * Returns null for an unknown column; callers that prepend get then look up a method named
	 * getnull.
	 */
	public static String getMethodNameFromColumnName(String input) {
		if (getMethodFromColumn.containsKey(input))
			return(getMethodFromColumn.get(input).toString());
		else {
			System.out.println("ProviderMap:getMethodNameFromColumnName: unknown column name: " + input);				
			return(null);
		}
	}
	
	/**
	 * An unknown column makes get return null, and the toString call then throws
	 * NullPointerException.
	 */
	public static String getFormFieldFromColumn(String input) {
		return(getFormFieldFromColumn.get(input).toString());
	}

	public static String getLabelFromColumnName(String input) {
		return(getLabelFromColumn.get(input).toString());
	}	
		
	/**
	 * Builds display strings for each detailsItems column from the topic's assessment history
	 * instead of a Provider. A ChoiceLight[] result is joined with commas, skipping entries marked
	 * not assessed. Index 11 is reformatted, so 1234567890 becomes (123)456-7890 and any value not
	 * 10 characters long becomes empty.
	 */
	public static List<String> getFieldValuesFromHistory(Topic topic) {
		List<String> flds = new ArrayList<String>();
		for (int i = 0; i < detailsItems.length; i++) {
			Object o = getDescFromHistory(topic, i, true, detailsItems);
			
			if (i == 11)
				o = formatPhone(o.toString());
				
			String result = "";
			if (o instanceof ChoiceLight[]) {
				boolean firstTime = true;
				ChoiceLight[] value = (ChoiceLight[])o;
				for (ChoiceLight c : value) {
					if (c.isNotAssessed())
						continue;
					if (!firstTime)
						result += "," + c.getName();
					else
						result = c.getName();
					firstTime = false;
				}
			}
			else
				result = o.toString();
			flds.add(result);
		}
		return flds;
	}
	
	
	/**
	 * Produces name - id(state), e.g. name North, id 12 and state IA give North - 12(IA); a null
	 * part prints as null.
	 */
	private static String getSingleDisplayProviderName(Provider p) {
		String retVal = "";

		retVal = p.getFacilityName() + " - " + p.getFacilityId() + "(" + p.getFacilityStateCode()
			+ ")";


		return retVal;
	}
	
	//get the desc in a format suitable for display in the details or edit
	public static Object getDescFromHistory(Topic topic, int i, boolean asString, String[] inputArray) {
		// Reads column inputArray[i] from the topic's PROVIDER history entries and translates it
		// by the column's form field through getDesc(String, Object). When asString is set, a
		// String[] result is joined with commas, e.g. Yes and No give Yes,No. Any exception is
		// logged and yields an empty string.
		Object result = null;
		Patient patient = topic.getPatient();
		
		//provider is performed slightly differently, so I need to intercept... 
		if (i == (inputArray.length - 1) && inputArray == dbColumnNames) {
			Provider p = (Provider) patient.getProvider();
			
			if (p == null)
				return("");
			else
				return(getSingleDisplayProviderName(p));
		}
		
		try {
			Object value = getValueFromHistory(inputArray[i], topic.getAssessmentHistory());
			// History values are stored codes, so combo and checkbox codes become descriptions
			// here; the column is first mapped to its form field name.
			result = getDesc(getFormFieldFromColumn.get(inputArray[i]), value);

			if (result == null) result = "";

			if (asString && result instanceof String[]) {
				String[] x = (String[]) result;
				String xx = "";
				String sep = "";
				for (int j = 0; j < x.length; j++) {
					xx += sep + x[j];
					sep = ",";
				}
				return xx;
			}

		} catch (Exception e) {
			// Logged and printed, then falls through to the empty-string default below.
			LogUtils.log(e.getMessage(), "error", e);
			e.printStackTrace();
			LogUtils.log("ProviderMap.getDesc() - " + e.toString(), "KH" );
		}
		if (result == null) result = "";
		return result;					
	}
	
	/**
	 * Returns the name of the first matching entry in the set's iteration order, or an empty
	 * string when none matches; question codes are compared with column names such as FAC_ID.
	 */
	private static String getValueFromHistory(String fldName, Set<AssessmentHistory> assessmentHistory) {
		for (AssessmentHistory ah : assessmentHistory) {
			if (fldName.equals(ah.getQuestionCode()) && ah.getType().equalsIgnoreCase("PROVIDER"))
				return ah.getName();
		}
		return "";
	}
	
	/**
	 * Same output as getFieldValuesFromHistory, but each column is read from the Provider through
	 * its getter.
	 */
	public static List<String> getFieldValues(Provider prov, String version) {
		List<String> flds = new ArrayList<String>();
		for (int i = 0; i < detailsItems.length; i++) {
			Object o = getDesc(prov, i, true, detailsItems);
			
			if (i == 11)
				o = formatPhone(o.toString());
				
			String result = "";
			if (o instanceof ChoiceLight[]) {
				boolean firstTime = true;
				ChoiceLight[] value = (ChoiceLight[])o;
				for (ChoiceLight c : value) {
					if (c.isNotAssessed())
						continue;
					if (!firstTime)
						result += "," + c.getName();
					else
						result = c.getName();
					firstTime = false;
				}
			}
			else
				result = o.toString();
			flds.add(result);
		}
		return flds;
	}

	
	//get the desc in a format suitable for display in the details or edit
	public static Object getDesc(Provider provider, int i, boolean asString, String[] inputArray) {
		// Finds the getter for column inputArray[i] by reflection, e.g. NPI calls
		// getFacilityNationalProviderId, then translates the value by the column's form field;
		// failures are logged and return an empty string.
		Object result = null;
		Class<Provider> classProvider = Provider.class;
		
		try {
			Method getMethod = classProvider.getMethod("get" + getMethodFromColumn.get(inputArray[i]));
			
			Object value = getMethod.invoke(provider); 
			
			result = getDesc(getFormFieldFromColumn.get(inputArray[i]), value);

			if (result == null) result = "";

			if (asString && result instanceof String[]) {
				String[] x = (String[]) result;
				String xx = "";
				String sep = "";
				for (int j = 0; j < x.length; j++) {
					xx += sep + x[j];
					sep = ",";
				}
				return xx;
			}

		} catch (Exception e) {
			LogUtils.log(e.getMessage(), "error", e);
			e.printStackTrace();
			LogUtils.log("ResidentMap.getDesc() - " + e.toString(), "KH" );
		}
		if (result == null) result = "";
		return result;					
	}
	
	
	/**
	 * Form fields that are displayed as combos.
	 */
	private static Properties comboFld = new Properties();
		//description by "form:value"
	private static Properties fldDesc = new Properties();
		//value by "form:description"
	private static Properties fldValue = new Properties();
	
	/**
	 * Form field names registered by setCheckbox, each flagged true; both getDesc(String, ...)
	 * overloads test this before comboFld, so a field registered both ways is treated as a
	 * checkbox.
	 */
	private static Properties checkBox = new Properties();
	
	/**
	 * Short descriptions by form field name.
	 */
	private static Properties shortDesc = new Properties();
	
	/**
	 * Returns the provider last passed to loadSearchArea(IStructuredContentProvider), or null
	 * before that call.
	 */
	public static IStructuredContentProvider getPclp() {
		return pclp;
	}

	/**
	 * Shared by all callers; each loadSearchArea(pclp) call replaces it.
	 */
	private static IStructuredContentProvider pclp = null;

	/**
	 * Builds provider search criteria from the questions of the model named Agency. As a side
	 * effect it registers short descriptions and the combo and checkbox answer maps that the
	 * getDesc and getValue methods depend on. The session's USER attribute supplies the security
	 * role that gates the Agency ID criterion.
	 */
	public static SearchArea loadSearchArea(IStructuredContentProvider pclp) {
		
		ISession session=SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		User loggedInUser=((User)session.getAttribute("USER"));
		ProviderMap.pclp = pclp;
		
		SearchArea sa = new SearchArea();
		List<SearchCriteria> searchCriteria = new ArrayList<SearchCriteria>();
		Project p = ProjectUtils.getProject();
		Model model = null;
		EList<org.ifmc.qms.project.Model> m = p.getModel();
		Iterator<org.ifmc.qms.project.Model> iter = m.iterator();
		org.ifmc.qms.project.Model mod = null;
		while (iter.hasNext()) {
			mod = iter.next();
			// Matched case-insensitively; if no model matches, the loop ends holding the last
			// model, which is then loaded.
			if (StringUtils.equalsIgnoreCase("Agency", mod.getName())) break;
		}
		PluginResourceManager prm = new PluginResourceManager();
		model = prm.loadModel(mod);
		// One try covers every question, so any exception stops the scan; the criteria added
		// before it are still set on the returned area.
		try {
			EList<Category> el = model.getCategory();
			Iterator<Category> it = el.iterator();
			while (it.hasNext()) {
				Category cat = it.next();
				EList<Question> q = cat.getQuestion();

				Iterator<Question> ques = q.iterator();
				
				String dbName = "";
				
				while (ques.hasNext()) {
					Question question = ques.next();
					String qName = question.getName();
					// Null when the question name is not in formFieldName; the criterion is then
					// created with that null.
					dbName = getMethodFromFormField.get(qName);
					
					String sd = question.getShortdescription();
					setShortDesc(qName, sd);
					
					Display display = question.getDisplayType();
					if (display == null) continue;
					EList<Answer> a = question.getAnswer();
					Iterator<Answer> ans = a.iterator();
					
					// TreeSet keeps the answer descriptions sorted and drops duplicates, so two
					// answers with the same description appear once in the choice list.
					Set<String> l = new TreeSet<String>();
					
					while (ans.hasNext()) {
						Answer answer = ans.next();
						String aDesc = answer.getDescription();
						String an = answer.getName();
						l.add(aDesc);
						// Display values 2, 1 and 15 register the answers as combo or checkbox
						// codes; other display types only feed the choice list.
						if (display.getValue() == 2)
							setCombo(qName, an, aDesc);
						if (display.getValue() == 1)
							setCheckbox(qName, an, aDesc);
						if (display.getValue() == 15)
							setCheckbox(qName, an, aDesc);

					}
					
					// Captures this question's answer set, so each criterion gets its own content
					// provider.
					IStructuredContentProvider scp = new LazyStructuredContentAdapter() {

						private Set<String> answers = l;
						@Override
						protected Object[] getElementsRaw(Object inputElement) {
							return answers.toArray();
						}
					};

					if (display.getValue() == 2) {

						// The Agency ID criterion is added only for security role "7". It uses the
						// pclp argument, kept for getPclp().
						if("Agency ID".equalsIgnoreCase(sd)){
							
							// The role id is compared as a string; for any other role the Agency
							// ID question adds no criterion.
							if(loggedInUser.getSecurityRole().getId().equals("7")){
								
								// getPclp() is also cast to ILabelProvider, so the provider passed
								// in has to implement both interfaces.
								searchCriteria.add(new SearchCriteria(
									dbName, sd,
									new Operator[] { Operator.EQ, Operator.NE },
									getPclp(), (ILabelProvider)getPclp(), 2, qName));
							}
						}else if(!"Hide_Pt".equalsIgnoreCase(qName)){
							
							// Other combo questions, apart from Hide_Pt, list this question's
							// sorted answer descriptions.
							searchCriteria.add(new SearchCriteria(
									dbName, sd,
									new Operator[] { Operator.EQ, Operator.NE },
									scp, new LabelProvider(), 2, qName));
							
						}
						
					} else if (display.getValue() == 3 || display.getValue() == 13 || display.getValue() == 19) {
						// Display values 3, 13 and 19 use the numeric operators, an empty
						// StructuredContentAdapter and no label provider.
						searchCriteria.add(new SearchCriteria(dbName, sd,
								Operator.numValues(),
								new StructuredContentAdapter(), null, 3, qName));
						
					} else if(display.getValue() == 1 || display.getValue() == 15) {
						// Checkbox questions whose short description is Hidden get no criterion.
						if(!sd.equalsIgnoreCase("Hidden")) {
							searchCriteria.add(new SearchCriteria(dbName, sd,
									new Operator[] { Operator.EQ, Operator.NE },
									scp, new LabelProvider(), 2, qName));
	
						}
					} else if(!sd.equalsIgnoreCase("Hidden")) {
						searchCriteria.add(new SearchCriteria(dbName, sd,
								Operator.alphaValues(),
								new StructuredContentAdapter(), null, 4, qName));
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log(e.toString(), "KH");

		}
		
		// Copies the list into the array that setSearchCriteria takes; the order follows
		// categories and then questions in the model.
		SearchCriteria[] sc = new SearchCriteria[searchCriteria.size()];
		for (int i=0; i<searchCriteria.size(); i++) {
			sc[i] = searchCriteria.get(i);
		}
		sa.getSearchForm().setSearchCriteria(sc);
		return sa;
	}
	
	
	/**
	 * Overload without the session or role check. Every question with a display type becomes a
	 * criterion, and each criterion's first argument is a lower-camel property name built here
	 * rather than taken from getMethodFromFormField.
	 */
	public static SearchArea loadSearchArea() {
		SearchArea sa = new SearchArea();
		List<SearchCriteria> searchCriteria = new ArrayList<SearchCriteria>();
		Project p = ProjectUtils.getProject();
		Model model = null;
		EList<org.ifmc.qms.project.Model> m = p.getModel();
		Iterator<org.ifmc.qms.project.Model> iter = m.iterator();
		org.ifmc.qms.project.Model mod = null;
		while (iter.hasNext()) {
			mod = iter.next();
			// Case-sensitive, unlike the other overload; with no match the last model is loaded.
			if (mod.getName().equals("Agency")) break;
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
				
				while (ques.hasNext()) {
					Question question = ques.next();
					// A question with no matching form name keeps an empty dbName.
					String dbName = "";
					String n = question.getName().trim();
					// Case-insensitive scan of formFieldName: ACY_NAME gives FacilityName, which
					// becomes facilityName. Setting i to the length ends the loop at the first
					// match, so ACY_PHONE resolves to index 7 here, while the maps keep index 9.
					for(int i=0; i<methodName.length; i++) {
						if(n.equalsIgnoreCase(formFieldName[i])) {
							dbName = methodName[i];
							dbName = dbName.substring(0,1).toLowerCase()
								+ dbName.substring(1);
							i = methodName.length;
						}
					}
					
					String sd = question.getShortdescription();
					setShortDesc(n, sd);
					Display display = question.getDisplayType();
					if (display == null) continue;

					EList<Answer> a = question.getAnswer();
					Iterator<Answer> ans = a.iterator();
					
					Set<String> l = new TreeSet<String>();
					
					while (ans.hasNext()) {
						Answer answer = ans.next();
						// Names and descriptions are trimmed before registration; only display
						// values 2 and 1 register answers in this overload, so value 15 is not
						// recorded as a checkbox.
						String an = answer.getName().trim();
						String aDesc = answer.getDescription().trim();
						l.add(aDesc);
						if (display.getValue() == 2)
							setCombo(n, an, aDesc);
						if (display.getValue() == 1)
							setCheckbox(n, an, aDesc);

					}
					
					IStructuredContentProvider scp = new LazyStructuredContentAdapter() {

						private Set<String> answers = l;
						@Override
						protected Object[] getElementsRaw(Object inputElement) {
							return answers.toArray();
						}
					};

					if (display.getValue() == 2) {
						searchCriteria.add(new SearchCriteria(dbName, sd,
								new Operator[] { Operator.EQ, Operator.NE },
								scp, new LabelProvider(), 2, n));
					} else if (display.getValue() == 3) {
						searchCriteria.add(new SearchCriteria(dbName, sd,
								Operator.numValues(),
								new StructuredContentAdapter(), null, 3, n));
					} else {
						// Every other display type, hidden ones included, becomes a criterion with
						// the alphabetic operators.
						searchCriteria.add(new SearchCriteria(dbName, sd,
								Operator.alphaValues(),
								new StructuredContentAdapter(), null, 4, n));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log(e.toString(), "KH");

		}
		
		SearchCriteria[] sc = new SearchCriteria[searchCriteria.size()];
		for (int i=0; i<searchCriteria.size(); i++) {
			sc[i] = searchCriteria.get(i);
		}
		
		sa.getSearchForm().setSearchCriteria(sc);
		return sa;
	}

	
	/**
	 * Flags frmName as a combo and records both directions: answer 1 described as Yes for field Q
	 * stores Q:1 -> Yes and Q:Yes -> 1. When two answers share a description, the last value wins.
	 */
	public static void setCombo(String frmName, String fldVal, String fldDsc) {
		comboFld.setProperty(frmName, "true");
		//to get description by value
		fldDesc.setProperty(frmName + ":" + fldVal, fldDsc.trim());
		//to get value by description
		fldValue.setProperty(frmName + ":" + fldDsc.trim(), fldVal);
	}

	/**
	 * Same two entries as setCombo but flags a checkbox field; here the value in the description
	 * key is trimmed, while the stored description keeps its spaces.
	 */
	public static void setCheckbox(String frmName, String fldVal, String fldDsc) {
		checkBox.setProperty(frmName, "true");
		// 		to get description by value
		fldDesc.setProperty(frmName + ":" + fldVal.trim(), fldDsc);
		//to get value by description
		fldValue.setProperty(frmName + ":" + fldDsc.trim(), fldVal);

	}

	
	/**
	 * Returns an empty string for fields that loadSearchArea has not registered.
	 */
	public static String getShortDesc(String frmName) {
		return shortDesc.getProperty(frmName, "");
	}
	
	public static void setShortDesc(String frmName, String desc) {
		shortDesc.setProperty(frmName, desc);
	}


	/**
	 * Converts a stored value to display form. Dates become MM-dd-yyyy, a checkbox value becomes
	 * one description per character, and a combo code becomes its description. Other fields pass
	 * through, with null turned into an empty string.
	 */
	public static Object getDesc(String frmName, Object value) {
		if (value instanceof java.util.Date)  
			return new SimpleDateFormat("MM-dd-yyyy").format(value);

		
		// A checkbox value is a string of one-character codes, e.g. 13 for field F gives the
		// descriptions of F:1 and F:3; a null value returns a null array, and a code with no entry
		// gives a null element.
		if(checkBox.getProperty(frmName) != null){
			String temp = (String)value;
			String[] x = null;
			if(value == null) return x;
			x = new String[temp.length()];
				
			for(int j=0; j<temp.length(); j++){
                 x[j] = fldDesc.getProperty(frmName + ":" + 
                		 temp.substring(j, j+1) );
			}					
       		return x;			
       	}
		 // An unregistered combo code returns null from getProperty; callers such as
		 // getDesc(Provider, int, boolean) turn that into an empty string.
		 if(comboFld.getProperty(frmName) == null){
     	    if(value == null)
     	    	return("");
     	    else   	    	
    	        return value;
        }else{
    	    if(value == null)
    		   return "";
    	   return fldDesc.getProperty(frmName + ":" + value);
        }
	}
	
	public static Properties getCheckBox() {
		return checkBox;
	}
	
	public static Properties getFldValue() {
		return fldValue;
	}
	
	/**
	 * Maps each ChoiceLight's name, a description, back to its code through fldValue and joins the
	 * codes with commas, e.g. lights Yes and No stored as 1 and 2 give 1,2. Non-checkbox fields
	 * return the value unchanged, and an empty array gives an empty string.
	 */
	public static Object checkBoxValue(String field, Object value)
	{
		if(getCheckBox().getProperty(field) != null){
					
			String x="";
			ChoiceLight[] vals = (ChoiceLight[])value;
			for(int j=0; j< vals.length; j++){
				if(j>0)
		    	   x+= "," + getFldValue().getProperty(field + ":" + vals[j].getName());
				else
					x= getFldValue().getProperty(field + ":" + vals[j].getName());
				// A not-assessed light appends |NA after its code, e.g. 1,2|NA, except for the
				// four fields listed.
				if (vals[j].isNotAssessed() && !field.equalsIgnoreCase("M0065_NA") && !field.equalsIgnoreCase("M0063_NA")
						&& !field.equalsIgnoreCase("M0064_UK") && !field.equalsIgnoreCase("M0018_UK")) {
					x += "|NA";
				}
			}
			value = x;
		}
		return(value);
	}

	/**
	 * String variant for checkbox values stored comma-separated with optional |NA markers. It
	 * rebuilds ChoiceLights from the descriptions and passes them to checkBoxValue, so a checkbox
	 * result is the code string again, not descriptions. Integers are converted to text.
	 */
	public static String getDesc(String formName, Object value, boolean asString) {
		if (value instanceof java.util.Date)  
			return new SimpleDateFormat("MM-dd-yyyy").format(value);

		if (value instanceof Integer) {
			return Integer.toString((Integer)value);
		}
		
		if (getCheckBox().getProperty(formName) != null) {
			ChoiceLight[] choice = null;
			if (value == null) {
				choice = new ChoiceLight[0];
				return("");
			} 
			
			String temp = (String)value;
			// For 1,2|NA the split gives 1 and 2|NA; the second is cut back to 2 and marked not
			// assessed, while an entry that is exactly NA keeps NA as its code.
			String[] inValues = temp.split(",");
			choice = new ChoiceLight[inValues.length];
			// An empty stored string splits into one empty entry and falls to the empty array,
			// which checkBoxValue turns into an empty string.
			if (temp != null && temp.trim().length() > 0) {
				for (int j = 0; j < inValues.length; j++) {
					String race = inValues[j];
					boolean notAssessed = false;
		            if (race.contains("NA")){
		            	notAssessed = true;
		            	int index = race.indexOf("|NA");
		            	if (!race.equalsIgnoreCase("NA")) {
		            		race = race.substring(0, index).trim();
		            	}
		            }
		            String description = fldDesc.getProperty(formName + ":" + race);
		            ChoiceLight light = new ChoiceLight(description);
		            light.setNotAssessed(notAssessed);
		            light.setSelected(true);
		            choice[j] = light;
		            
				} 
			} else {
				choice = new ChoiceLight[0];
			}
			return (String)checkBoxValue(formName, choice);
       	}
		if (comboFld.getProperty(formName) == null) {
     	    if (value == null)
     	    	return("");
     	    else   	    	
    	        return (String)value;
        } else {
    	    if (value == null)
    		   return "";
    	   return fldDesc.getProperty(formName + ":" + value);
        }
	}


	/**
	 * Turns display text back into a stored value for combos: the trimmed description is looked up
	 * in fldValue, and the original text is returned when it is unknown. Non-combo values,
	 * checkbox arrays included, pass through unchanged, and a null combo value throws
	 * NullPointerException.
	 */
	public static Object getValue(String frmName, Object value) {
		if (value instanceof java.util.Date)  
			return new SimpleDateFormat("MM-dd-yyyy").format(value);

	    if(comboFld.getProperty(frmName) == null)
			return value;
		return fldValue.getProperty(frmName + ":" + value.toString().trim(), 
					value.toString() );
	}	
	
	/**
	 * Pass in the database column name to convert to the resulting object type
	 */
	public static Object getDBValue(String dbColumnName, Provider prov) throws NoSuchMethodException, SecurityException, 
			IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// An unknown column gives a null method name and a lookup of getnull, which throws
		// NoSuchMethodException to the caller.
		String methodName = getMethodNameFromColumnName(dbColumnName);
		
		Class<Provider> classProvider = Provider.class;
		
		String getMethodName = "get" + methodName;
		Method worker = classProvider.getMethod(getMethodName);
		Object value = worker.invoke(prov);  
		if (value instanceof java.util.Date)  
			return new SimpleDateFormat("MM-dd-yyyy").format(value);
		return value;
	}
	
	/**
	 * Return the properly formatted value as related to how it is displayed for the given DB column name 
	 */
	public static String getDisplayValue(String dbColumnName, Provider prov) throws NoSuchMethodException, SecurityException, 
			IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		String methodName = getMethodNameFromColumnName(dbColumnName);
		
		// Checkbox fields come back as ChoiceLight[] and are rebuilt into their stored string
		// form. All other fields use the raw getter value, with dates as MM-dd-yyyy and null as "".
		Object o = getDesc(prov, methodName, getFormFieldFromColumn(dbColumnName), false);
		if (o instanceof ChoiceLight[] )
			return (String)checkBoxValue(getFormFieldFromColumn(dbColumnName), (ChoiceLight[])o);
		
		// The getter is called a second time here, and a null result becomes an empty string
		// through Objects.toString.
		return Objects.toString(getDBValue(dbColumnName, prov), "");
	}
	
	/**
	 * Like getValue(String, Object), but converts to String, so non-combo values go through
	 * toString and a null value throws.
	 */
	public static String getValue(String frmName, Object value, boolean asString) {
		if (value instanceof java.util.Date)  
			return new SimpleDateFormat("MM-dd-yyyy").format(value);

	    if(comboFld.getProperty(frmName) == null)
			return value.toString();
		return fldValue.getProperty(frmName + ":" + value.toString().trim(), 
					value.toString() );
	}	

	//get the desc in a format suitable for display in the details or edit
	public static Object getDesc(Provider facility, int i, boolean asString) {
		// Reads property i of the parallel arrays directly, e.g. i = 12 calls
		// getFacilityCmsCertificationNumber and translates the value by form field M0010;
		// exceptions are only logged.
		Object result = null;
		Class<Provider> classFacility = Provider.class;

		try {
			Method worker = classFacility.getMethod("get" + methodName[i]);
			Object value = worker.invoke(facility); 
			result = getDesc(formFieldName[i], value);

			if (result == null) result = "";

			if (asString && result instanceof String[]) {
				String[] x = (String[]) result;
				String xx = "";
				String sep = "";
				for (int j = 0; j < x.length; j++) {
					xx += sep + x[j];
					sep = ",";
				}
				return xx;
			}

		} catch (Exception e) {
			LogUtils.log("ProviderMap.getDesc() - " + e.toString(), "KH" );
		}
		if (result == null) result = "";
		
		// Applied after the catch, so a failed read at index 7 still goes through formatPhone and
		// comes back empty; a stored phone that is not 10 characters long also becomes empty.
		if (i == 7)
			result = formatPhone(result.toString());
		
		return result;					
	}

	/**
	 * The table column names are what are displayed: the Short Descriptions...
	 */
	public static String[] getTableColumnNames() {
		// Headers come from the short descriptions that loadSearchArea registered, so before that
		// call every header is an empty string.
		String[] columnNames = new String[dbColumnNames.length];
		for (int i = 0; i < dbColumnNames.length; i++) 
			columnNames[i] = getShortDesc(formFieldName[i]);
		return columnNames;
	}

	//collect all fields on the GUI and place them in the given agency
	public static void collectUserEnteredData(Provider agency,
			Map<String, PropertyEditor> validationMap) {

		if (validationMap == null)
			System.out.println("validationMap is null!");
		
		//use arrays so that we ensure that correlation is accurate
		for (int i = 0; i < formFieldName.length; i++) {			
			// Editors are keyed by form name, and a field without an editor keeps its current
			// Provider value. Because ACY_PHONE and ACY_EXTEN each appear twice, one editor's
			// value is written through two setters: ACY_PHONE goes to both
			// setFacilityContactPersonPhoneNumber and setPhone.
			PropertyEditor pe =  validationMap.get(formFieldName[i]);
			if (pe == null)
				continue;
			Object value = null;
			
			// Phone and SSN editors supply their formatted text, and the editor's default text is
			// stored as an empty string.
			if (pe instanceof PhoneEditor) {
				value = ((PhoneFieldEditor)pe.getFieldEditor(null)).formatStringValue();
				if (PhoneFieldEditor.DEFAULT_VALUE.equals(value.toString()))
					value = ""; //clear out the default ...
			} else if (pe instanceof SSNEditor) {
				value = ((SSNFieldEditor)pe.getFieldEditor(null)).getStringValue();
				if (SSNFieldEditor.DEFAULT_VALUE.equals(value.toString()))
					value = ""; //clear out the default ...
			} else {
				value = getValue(formFieldName[i], pe.getValue());
			}			

			// Checkbox editors hand back the selected descriptions; each is mapped to its code and
			// the codes are concatenated with no separator. Yes and No stored as 1 and 2 give 12,
			// the form that getDesc(String, Object) splits per character.
			if(checkBox.getProperty(formFieldName[i]) != null){
				String x="";
				String[] vals = (String[]) value;
				for(int j=0; j< vals.length; j++){
	              	x+= fldValue.getProperty(formFieldName[i] + ":" + vals[j]);
				}
				value = x;
			} 
			Class<Provider> classFacility = Provider.class;
			Class<?>[] argTypes = new Class<?>[] { String.class };
			try {
			// Only setters that take a String are found; a missing setter or a failing call is
			// logged, and the loop moves to the next field.
			Method worker = classFacility.getMethod("set" + methodName[i], argTypes);
			worker.invoke(agency, value.toString().trim() );
						
			} catch (Exception e) {			
				LogUtils.log("ProviderMap.collectUserEnteredData() - " + e.toString(), ProviderMap.class.getPackage().getName());
			}
		} 
	}
	
	/**
	 * Method that executes collectUserEnteredData but for the given form fields only.
	 * 
	 * @param agency
	 * @param validationMap
	 * @param frmName - field names
	 */
	public static void collectUserEnteredData(Provider agency,
			Map<String, PropertyEditor> validationMap, ArrayList<String> frmName) {

		if (validationMap == null)
			System.out.println("validationMap is null!");
		
		// The setter is chosen by each field's name, so frmName may list any fields in any order.
		for (int i = 0; i < frmName.size(); i++) {			
			PropertyEditor pe =  validationMap.get(frmName.get(i));
			Object value = null;
			
			if (pe instanceof PhoneEditor) {
				value = ((PhoneFieldEditor)pe.getFieldEditor(null)).formatStringValue();
				if (PhoneFieldEditor.DEFAULT_VALUE.equals(value.toString()))
					value = ""; //clear out the default ...
			} else if (pe instanceof SSNEditor) {
				value = ((SSNFieldEditor)pe.getFieldEditor(null)).getStringValue();
				if (SSNFieldEditor.DEFAULT_VALUE.equals(value.toString()))
					value = ""; //clear out the default ...
			} else {
				value = getValue(frmName.get(i), pe.getValue());
			}			

			
			if(checkBox.getProperty(frmName.get(i)) != null){
				String x="";
				String[] vals = (String[]) value;
				for(int j=0; j< vals.length; j++){

	              	x+= fldValue.getProperty(frmName.get(i) + ":" + vals[j]);
				}
				value = x;
			} 
			
			Class<Provider> classFacility = Provider.class;
			Class<?>[] argTypes = new Class<?>[] { String.class };
			try {
			// A form name listed twice in formFieldName resolves to its later index here, so
			// ACY_PHONE is written only through setPhone and ACY_EXTEN only through
			// setFacilityContactPersonPhoneExtension.
			Method worker = classFacility.getMethod("set" + getMethodFromFormField.get(frmName.get(i)), argTypes);
			worker.invoke(agency, value.toString().trim() );
						
			} catch (Exception e) {			
				LogUtils.log("ProviderMap.collectUserEnteredData() - " + e.toString(), ProviderMap.class.getPackage().getName());
			}
		} 
	}
	
	/**
	 * Pushes each Provider property into its editor in array order, with asString false so
	 * checkbox values arrive as String[] descriptions. When a form name repeats, the later index
	 * overwrites the editor, so the ACY_PHONE editor ends up showing getPhone and not the
	 * formatted contact phone.
	 */
	public static void refreshGUIWithSavedData(Provider facility, Map<String, PropertyEditor> validationMap, boolean viewOnly) {

		for(int i = 0; i < methodName.length; i++){
			Object o = ProviderMap.getDesc(facility, i, false);
			PropertyEditor pe = validationMap.get(formFieldName[i]);
			if (pe != null) {
				pe.setValue(o);
				// viewOnly only locks editors; it never makes them editable again.
				if (viewOnly)
					pe.getFieldEditor(null).setEditable(false);
			}
		}
		
	}

	/**
	 * Creates a FormData "copy" of the given provider object, where the fieldName is the form field name.
	 * @param provider
	 * @param fieldName		form field name
	 * @param valueMap
	 */
	public static void buildProviderFormData(Provider provider, String fieldName,
			Map<String, FormData> valueMap) {
		
		// Null for names outside formFieldName, which makes the lookup below search for getnull;
		// that exception is printed and the field is skipped.
		String methodName = getMethodFromFormField.get(fieldName);
		
		Object value = null;

		try {
			Method worker = Provider.class.getMethod("get" + methodName);
			value = worker.invoke(provider);  
		} catch (Exception exc) {
			exc.printStackTrace();
		}			
		// Null and empty values add nothing, so the map only gets entries for filled properties.
		if (value == null) {
			return;			
		}
		
		if (value.toString().length() == 0)
			return;		
				
		// Dates are stored as yyyy-MM-dd, unlike the MM-dd-yyyy display format; values of any type
		// other than Date or String are ignored.
		if (value instanceof java.util.Date) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			if (value != null) {
				String date = sdf.format(value);
				
				// An existing entry for the field is never replaced.
				if(!valueMap.containsKey(fieldName))
					valueMap.put(fieldName, new FormData(new SingleData(date, DataTypes.Type.Date)));				
			}
		} else if (value instanceof String) {
			if(!valueMap.containsKey(fieldName))
				valueMap.put(fieldName, new FormData(new SingleData(value, DataTypes.Type.String)));		
		}
	}
	
	/**
	*
	* Creates a date FormData "copy" of the value returned by the given getter of the provider object.
	* @param provider
	* @param fieldName		key in the value map
	* @param valueMap
	* @param methodName		getter name without the "get" prefix
	*/
	public static void buildUpdateCreateFormData(Provider provider, String fieldName,
	Map<String, FormData> valueMap, String methodName) {
		Object value = null;
		try {
			Method worker = Provider.class.getMethod("get" + methodName);
			value = worker.invoke(provider);  
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		if (value == null) {
			return;
		}
		if (value.toString().length() == 0)
			return;
		// Whatever the getter returns is formatted as a date; DateFormat.format accepts a Date or
		// a Number of epoch milliseconds and throws IllegalArgumentException for other types.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		if (value != null) {
			String date = sdf.format(value);
			if(!valueMap.containsKey(fieldName))
				valueMap.put(fieldName, new FormData(new SingleData(date,DataTypes.Type.Date),false));
		}

	}
	
	/**
	 * Get provider information using the given getter name and form field name.
	 */
	public static Object getDesc(Provider prov, String methodName, String fieldName, boolean asString) {
		// Same conversion as the column-index overload, but the caller names the getter suffix and
		// form field directly, so no mapping table is consulted.
		Object result = null;
		Class<Provider> classProvider = Provider.class;
		
		try {
			Method getMethod = classProvider.getMethod("get" + methodName);
			
			Object value = getMethod.invoke(prov); 
			
			result = getDesc(fieldName, value);

			if (result == null) result = "";

			if (asString && result instanceof String[]) {
				String[] x = (String[]) result;
				String xx = "";
				String sep = "";
				for (int j = 0; j < x.length; j++) {
					xx += sep + x[j];
					sep = ",";
				}
				return xx;
			}

		} catch (Exception e) {
			LogUtils.log(e.getMessage(), "error", e);
			e.printStackTrace();
			LogUtils.log("ResidentMap.getDesc() - " + e.toString(), "KH" );
		}
		if (result == null) result = "";
		return result;					
	}
	
	
	/**
	 * Get Provider using Provider's id
	 */
	public static Provider getProviderFromId(String Id) {
		
		// A null id returns null without a query.
		if(Id == null) {
			return null;
		}
		
		CriteriaQuery providerCQ = new CriteriaQuery();
		// Matches on the id property; a failed search is printed and also returns null.
		providerCQ.add(new Criterion[] { Restrictions.eq("id", Id) });

		ProviderDAO provDAO = new ProviderDAO();
		Collection<Provider> foundProviders = null;

		try {
			foundProviders = provDAO.find(providerCQ);
		} catch (SearchException e) {
			e.printStackTrace();
			return null;
		}

		if(foundProviders.size() == 0) {
			return null;
		}

		// With several matches the loop keeps the last one the collection yields; the new object
		// is always replaced, because the collection is not empty here.
		Provider pr = new Provider();
		for (Provider colProv : foundProviders) {
			pr = colProv;
		}

		return pr;

	}
	
	/**
	 * Builds a FormData from the given list of answers matching the given field.
	 * @param providerAns
	 */
	public static void buildPatientFormDataFromAns(Set<com.eldano.jhaven.dao.dt.Answer> providerAns, String fieldName,
			Map<String, FormData> valueMap) {
		Object value = null;
		// Scans every answer; when several codes match the field case-insensitively, the last one
		// iterated supplies the description.
		for (com.eldano.jhaven.dao.dt.Answer ans : providerAns) {
			if(ans.getQuestionCode().equalsIgnoreCase(fieldName)) {
				value = ans.getDescription();
			}
		}
		
		if (value == null) {
			return;			
		}
		
		if (value.toString().length() == 0)
			return;		
				
		// Stores the description as a String FormData only when the key is absent.
		if (!valueMap.containsKey(fieldName))
			 valueMap.put(fieldName, new FormData(new SingleData(value, DataTypes.Type.String), false));
	}
	
	
	/**
	 * Formats the given 10-digit phone to (xxx)xxx-xxxx, otherwise returns an empty string.
	 * 
	 * @param input
	 * @return 
	 */
	public static String formatPhone(String input) {
		
		// Checks only the length, not digits: 1234567890 gives (123)456-7890, 123-4567 gives an
		// empty string, and a null input throws NullPointerException.
		if (input.length() == 10) {
			StringBuilder buf = new StringBuilder();
		
			buf.append("(");
			buf.append(input.substring(0, 3));
			buf.append(")");
			buf.append(input.substring(3, 6));
			buf.append("-");
			buf.append(input.substring(6, 10));
			return buf.toString();
		} else {
			return "";
		}
	}
}
