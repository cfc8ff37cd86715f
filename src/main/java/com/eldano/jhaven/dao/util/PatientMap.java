/*
 * Translates patient data between four naming schemes and moves values between a Patient, form
 * editors, assessment history and answer records. Three of the schemes are kept as index-aligned
 * arrays: Patient getter/setter stems, form field codes and database column names. The fourth is
 * the labels taken from the loaded patient question model. Static lookup maps are built once from
 * those arrays at class load. The Properties tables for combo answers, checkbox answers and short
 * descriptions are filled by loadSearchArea through setCombo, setCheckbox and setShortDesc, so
 * getDesc, getValue and checkBoxValue only recognise combo and checkbox fields once those tables
 * are filled. Patient fields are read and written by reflection, calling "get" or "set" plus the
 * mapped stem, and all state is static and shared by every caller.
 */
package com.eldano.jhaven.dao.util;

import com.eldano.jhaven.app.PluginResourceManager;
import com.eldano.jhaven.dao.dt.AssessmentHistory;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.User;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.ifmc.qms.datamodel.Answer;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.Display;
import org.ifmc.qms.datamodel.Model;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.exception.ExceptionHandler;
import org.ifmc.qms.expression.engine.data.DataTypes;
import org.ifmc.qms.expression.engine.data.SingleData;
import org.ifmc.qms.form.validation.FormData;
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

public class PatientMap {

	/**
	 * Getter and setter stems on Patient; entry i lines up with formFieldName[i] and
	 * dbColumnMatch[i], so all three arrays must keep the same length and order, e.g. index 4 ties
	 * BirthDate to M0066 and BIRTH_DT.
	 */
	private static final String[] methodName = {
			"PatID",
			"LastName",
			"FirstName",
			"MiddleInitial",
			"BirthDate",
			"GenderCode",
			"State",
			"Zip",
			"MedicaidNumber",
			"MedicaidNumberNA",
			"MedicareNumber",
			"MedicareNumberNA",
			"Npi",
			"Npi_na",
			"StatePatId",
			"M0150",
			"M0150other",
			"EthnicityCode",
			"SocialSecurityNumber",
			"Ssn_na",
			"Suffix",
			"Provider",
			};

	/**
	 * Form field codes in the same order as methodName; getFieldLabels and getFormNames expose
	 * this order directly.
	 */
	private static final String[] formFieldName = {
			"M0020",
			"M0040_L",
			"M0040_F",
			"M0040_M",
			"M0066",
			"M0069",
			"M0050",
			"M0060",
			"M0065",
			"M0065_NA",
			"M0063",
			"M0063_NA",
			"M0018",
			"M0018_UK",
			"STATE_PT_ID",
			"M0150",
			"M0150_O",
			"M0140",
			"M0064",
			"M0064_UK",
			"M0040_S",
			"P_AGENCY"
			};

	/**
	 * Database column names aligned with methodName; setPatientValueWithAssessmentHist also
	 * matches assessment history question codes against these.
	 */
	private static final String[] dbColumnMatch = {
			"PAT_ID",
			"LAST_NAME",
			"FIRST_NAME",
			"MIDDLE_INIT",
			"BIRTH_DT",
			"GENDER_CD",
			"STATE_CD",
			"ZIP",
			"MEDICAID_NUMBER",
			"MEDICAID_NA",
			"MEDICARE_NUMBER",
			"MEDICARE_NA",
			"NPI",
			"NPI_NA",
			"STATE_PAT_ID",
			"PAY_SOURCE_M0150",
			"OTHER_M0150",
			"ETHNICITY_CD",
			"SOCIAL_SEC_NUMBER",
			"SSN_NA",
			"SUFFIX_CODE",
			"PROVIDER_ID",
	};

	//DB Column name is different from the named used in the form.
	private static final String[] dbColumnNames = {
			"PAT_ID",
			"FIRST_NAME",
			"MIDDLE_INIT",
			"LAST_NAME",
			"SUFFIX_CODE",
			"STATE_CD",
			"ZIP",
			"MEDICARE_NUMBER",
			"SOCIAL_SEC_NUMBER",
			"MEDICAID_NUMBER",
			"BIRTH_DT",
			"GENDER_CD",
			"PROVIDER_ID"
	};

	//DB Column name is different from the named used in the form.
	private static final String[] dbColumnNamesReport = {
			"FIRST_NAME",
			"MIDDLE_INIT",
			"LAST_NAME",
			"SOCIAL_SEC_NUMBER",
			"BIRTH_DT",
			"GENDER_CD",
			"PROVIDER_ID"
	};
	
	//DB Column name is different from the named used in the form.
	private static final String[] detailsItems = {
			"FIRST_NAME",
			"MIDDLE_INIT",
			"LAST_NAME",
			"SUFFIX_CODE",
			"STATE_CD",
			"ZIP",
			"MEDICARE_NUMBER",
			"SOCIAL_SEC_NUMBER",
			"MEDICAID_NUMBER",
			"BIRTH_DT",
			"GENDER_CD",
			"ETHNICITY_CD"
	};
	
	/**
	 * Static fields initialise in source order, so the arrays above must stay declared before
	 * these maps or the builders would read null; each builder also adds the BIRTH_SUBMIT_CODE and
	 * HIDE_PT special entries.
	 */
	private static HashMap<String, String> getMethodFromFormField = buildMethodHashMap();
	/**
	 * Column name to getter stem, used by every reflective read keyed by column.
	 */
	private static HashMap<String, String> getMethodFromColumn    = buildColumnHashMap();
	/**
	 * Column name to form code; getDesc uses it to find which combo or checkbox table entries
	 * apply to a column.
	 */
	private static HashMap<String, String> getFormFieldFromColumn = buildFormFieldHashMap();
	/**
	 * Upper-cased getter stem to form code.
	 */
	private static HashMap<String, String> getFormFieldFromMethod = buildFormFieldMethodHashMap();
	/**
	 * Form code to column name; isEncryptedField falls back on it.
	 */
	private static HashMap<String, String> getColumnFromFormField = buildColumnFieldHashMap();
	
	//Converts a form field name to its database column
	public static String getColumnFromFormField(String input) {
		// Unknown names give null rather than an exception, and keys are exact case, e.g. "M0060"
		// gives "ZIP" but "m0060" gives null.
		if(getColumnFromFormField.containsKey(input))  {
			return getColumnFromFormField.get(input).toString();
		} else {
			return null;
		}
	}

	public static HashMap<String, String> getMethodHashMap() {
		// Hands out the shared map itself, so a caller that changes it changes every later
		// form-to-method lookup.
		return getMethodFromFormField;
	}
	
	public static String getMethodNameFromFormName(String input) {
		// Form code to Patient stem, e.g. "M0069" gives "GenderCode"; null when unmapped.
		if(getMethodFromFormField.containsKey(input))  {
			return getMethodFromFormField.get(input).toString();
		} else {
			return null;
		}
	}
	
	public static String getFormFieldFromColumn(String input) {
		// Reverse of getColumnFromFormField, e.g. "BIRTH_DT" gives "M0066"; the two special
		// columns map to themselves.
		if(getFormFieldFromColumn.containsKey(input))  {
			return getFormFieldFromColumn.get(input).toString();
		} else {
			return null;
		}
	}

	
	public static String getMethodNameFromColumnName(String input) {
		// Column to getter stem, e.g. "MEDICARE_NA" gives "MedicareNumberNA"; null when unmapped.
		if(getMethodFromColumn.containsKey(input)) {
			return getMethodFromColumn.get(input).toString();
		}
		return null;
	}
	
	/**
	 * Accepts any case, e.g. "npi_na" becomes "NPI_NA" and yields "M0018_UK"; a null input cannot
	 * be upper-cased and throws NullPointerException.
	 */
	public static String getFormFieldFromMethod(String input) {
		input = input.toUpperCase();   //Keys are stored upper case
		if(getFormFieldFromMethod.containsKey(input)) {
			return getFormFieldFromMethod.get(input).toString();
		}
		return null;
	}
	
	/**
	 * Form codes checked first by isEncryptedField, compared without regard to case.
	 */
	private static String efields[] = {
		"M0020", 
		"M0066",
		"M0040_F",
		"M0040_M",
		"M0040_L",
		"M0069",
		"M0050",
		"M0060",
		"M0065",
		"M0063",
		"M0018",
		"STATE_PT_ID",
		"M0140",
		"M0064",	
	};
	
	/**
	 * Answers true in two ways: the name matches an efields entry in any case, or its upper-cased
	 * form maps to a column. Every formFieldName entry and both special codes have a column, so
	 * e.g. "p_agency" returns true through the second check, while an unmapped name such as "XYZ"
	 * returns false. Each call prints its outcome to standard output.
	 */
	public static boolean isEncryptedField(String formName) {
		if(formName == null) 
			return false;
		
		for(String str : efields) {
			if(str.toUpperCase().equalsIgnoreCase(formName.toUpperCase())) {
				System.out.println("returning true for " +  formName);
				return true;
			}
		}
		
		String col = PatientMap.getColumnFromFormField(formName.toUpperCase());
		if(col != null && col.length() > 0) {
			System.out.println("returning true for " +  formName + " - " + col);
			return true;				
		} else {
			System.out.println("returning false for " +  formName);
			return false;
		}		
	}
	
	/**
	 * Keys are upper-cased so getFormFieldFromMethod can match any case, e.g. "BIRTHDATE" to
	 * "M0066"; the two special stems point at codes that are also their own column names.
	 */
	private static HashMap<String, String> buildFormFieldMethodHashMap() {
		HashMap<String, String> ret = new HashMap<String, String>();
		for(int i=0;i<methodName.length;i++) {
			ret.put(methodName[i].toUpperCase(), formFieldName[i] );
		}
		
		//Special cases, mapped directly to column name
		ret.put("BirthDateSubmitCode".toUpperCase(), "BIRTH_SUBMIT_CODE");
		ret.put("HideResident".toUpperCase(), "HIDE_PT");
		
		return ret;
	}
	
	/**
	 * Loops over dbColumnMatch but indexes formFieldName too, which is why those arrays must be
	 * the same length; each form code becomes the key for its column.
	 */
	private static HashMap<String, String> buildColumnFieldHashMap() {
		HashMap<String, String> ret = new HashMap<String, String>();
		for(int i=0;i<dbColumnMatch.length;i++) {
			ret.put(formFieldName[i], dbColumnMatch[i]); //Form name is the key, the column name is the value.
		}
		
		//Special cases, mapped directly to column name
		ret.put("BIRTH_SUBMIT_CODE".toString(), "BIRTH_SUBMIT_CODE");
		ret.put("HIDE_PT".toString(), "HIDE_PT");
		
		return ret;
	}
	
	
	/**
	 * Form code to getter stem; collectUserEnteredData, refreshAnswer, refreshFieldWithSavedData
	 * and the form data builders depend on this map to pick the getter and setter.
	 */
	private static HashMap<String, String> buildMethodHashMap() {
		HashMap<String, String> ret = new HashMap<String, String>();
		for(int i=0;i<methodName.length;i++) {
			ret.put(formFieldName[i], methodName[i]);
		}

		//Special cases, mapped directly to column name
		ret.put("BIRTH_SUBMIT_CODE".toString(), "BirthDateSubmitCode");
		ret.put("HIDE_PT".toString(), "HideResident");
		
		return ret;
	}


	/**
	 * Column to getter stem, keyed exactly as the names appear in dbColumnMatch plus the two
	 * special columns.
	 */
	private static HashMap<String, String> buildColumnHashMap() {
		HashMap<String, String> ret = new HashMap<String, String>();
		for(int i=0;i<methodName.length;i++) {
			ret.put(dbColumnMatch[i], methodName[i]);
		}

		//Special cases, mapped directly to column name
		ret.put("BIRTH_SUBMIT_CODE".toString(), "BirthDateSubmitCode");
		ret.put("HIDE_PT".toString(), "HideResident");
		
		return ret;
	}


	/**
	 * Column to form code; for the two special entries the column and the form code are the same
	 * string.
	 */
	private static HashMap<String, String> buildFormFieldHashMap() {
		HashMap<String, String> ret = new HashMap<String, String>();
		for(int i=0;i<formFieldName.length;i++) {
			ret.put(dbColumnMatch[i], formFieldName[i]);
		}
		
		//Special cases, mapped directly to column name
		ret.put("BIRTH_SUBMIT_CODE".toString(), "BIRTH_SUBMIT_CODE");
		ret.put("HIDE_PT".toString(), "HIDE_PT");
		
		return ret;
	}


	/**
	 * These getters return the static arrays themselves, so writing into a returned array changes
	 * the mapping for every caller.
	 */
	public static String[] getDetails() {
		return detailsItems;
	}
	public static String[] getDbColumnNames() {
		return dbColumnNames;
	}
	public static String[] getDbColumnNamesReport() {
		return dbColumnNamesReport;
	}


	
	public static String[] getFormNames() {
		return formFieldName;
	}


	public static String[] getClassFieldNames() {
	   return methodName;
	}
	
	public static String[] getDBColumns() {
		return dbColumnMatch;
	}
	
	
	/**
	 * Resolves a column to its form code and then to the model question description, e.g. "ZIP"
	 * gives the description of question M0060. An unknown column passes null on, which matches no
	 * question and yields "".
	 */
	public static String getLabelFromColumnName(String input) {
		String qName = getFormFieldFromColumn(input);
		return getModelDescription(qName);
	}
	
	
	/**
	 * Loads the model on first use and retries on later calls while it stays null. It then
	 * searches every category's questions in order and returns the description of the first
	 * question whose name matches ignoring case, or "" when none matches.
	 */
	public static String getModelDescription(String fieldName) {
		if(patientModel == null) {
			setPatientModel();
		}

		if(patientModel == null) {
			System.out.println("patientModel returned null for some reason.");
			return "";
		}

		EList<Category> cat = patientModel.getCategory();
		for(Iterator iterator=cat.iterator();iterator.hasNext();) {
			Category c = (Category) iterator.next();
			
			EList<Question> ques = c.getQuestion();
			for(Iterator iterator1=ques.iterator();iterator1.hasNext();) {
				Question question = (Question) iterator1.next();
				String qName = question.getName();
				if(qName.equalsIgnoreCase(fieldName)) {
					return question.getDescription();
				}
			}
		}
		
		return "";
	}


	/**
	 * Cached patient question model, filled lazily by setPatientModel and shared by all callers.
	 */
	private static Model patientModel = null;
	/**
	 * Loads models from the project one at a time until it reaches one named Patient in any case,
	 * so models listed before it are also loaded and discarded; if none matches, patientModel
	 * stays null.
	 */
	private static void setPatientModel() {
		Project p = ProjectUtils.getProject();
		Model model = null;
		org.ifmc.qms.project.Model mod = null;
		EList<org.ifmc.qms.project.Model> m = p.getModel();
		
		for(ListIterator<org.ifmc.qms.project.Model> iter= m.listIterator(); iter.hasNext();) {
			mod = iter.next();
			PluginResourceManager prm = new PluginResourceManager();
			model = prm.loadModel(mod);
			if(mod.getName().equalsIgnoreCase("Patient")) {
				patientModel = model;
				break;
			}
		}
	}
	
	/**
	 * Calls the Patient getter mapped to the column and formats Date results as yyyy-MM-dd,
	 * returning other values as the getter gave them. An unmapped column gives a null stem, so the
	 * lookup is for a getter named "getnull"; reflection failures reach the caller as the declared
	 * exceptions.
	 */
	@SuppressWarnings("unchecked")
	public static Object getDBValue(String dbColumnName, Patient pat) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
			
		//Get method names by column names
		String methodName = getMethodNameFromColumnName(dbColumnName);
		
    	Class classPatient = Patient.class;
		Method worker = classPatient.getMethod("get"+methodName);
		Object value = worker.invoke(pat);
		if(value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
		} else {
			return value;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static String getDisplayValue(String dbColumnName, Patient pat) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
			
		//Get method names by column names
		String methodName = getMethodNameFromColumnName(dbColumnName);

		// Checkbox fields come back from getDesc as ChoiceLight[] and are re-encoded to their
		// stored comma-separated codes. Every other field shows its raw database value, or "" if none.
		Object o = getDesc(pat, methodName, getFormFieldFromColumn(dbColumnName), false);
		
		if(o instanceof ChoiceLight[]) {
			return (String) checkBoxValue(getFormFieldFromColumn(dbColumnName), (ChoiceLight[])o);
		} else {
			// Going through getDBValue means dates appear here as yyyy-MM-dd, not in the
			// MM-dd-yyyy form getDesc would give.
			return Objects.toString(getDBValue(dbColumnName, pat), "");
		}
	}

	/**
	 * Builds labels in formFieldName order from the short descriptions, giving "" for fields
	 * without one. If none are loaded yet, it first runs loadSearchArea with the stored content
	 * provider, which also fills the combo and checkbox tables.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getFieldLabels() {
		List<String> flds = new ArrayList<String>();

		if(shortDesc.isEmpty()) {
			loadSearchArea(pclp);
		}
		
		for(int i=0; i < formFieldName.length; i++) {
			flds.add(shortDesc.getProperty(formFieldName[i], ""));
		}
		
		return flds;
	}
	
	/**
	 * Produces one display string per detailsItems entry, in that order. Because detailsItems is
	 * not the dbColumnNames array, getDesc never takes its provider branch here, and its result is
	 * never null, so the toString calls below always have a value.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getFieldValues(Patient pat, String version) {
		List<String> flds = new ArrayList<String>();
		for(int i=0; i < detailsItems.length; i++) {
			Object o = getDesc(pat, i, true, detailsItems);
			String result = "";
			
			// Checkbox answers are joined with commas and choices marked not assessed are left
			// out, e.g. choices A, B (not assessed) and C give "A,C".
			if(o instanceof ChoiceLight[]) {
				ChoiceLight[] value = (ChoiceLight[]) o;
				boolean firstTime = true;
				for(ChoiceLight c : value) {
					if(!c.isNotAssessed()) {
						if(!firstTime) {
							result += "," + c.getName();
						} else {
							result = c.getName();				
						}
						firstTime = false;
					}
				}
			} else {
				// The birth date field arrives from getDesc as an MM-dd-yyyy string. It is
				// reformatted to the pattern BirthdateUtil picks for the patient's submit code,
				// which defaults to "S" when none is set; a parse failure leaves the entry empty.
				if(StringUtils.equalsIgnoreCase(getFormFieldFromColumn.get(detailsItems[i]), "M0066")) {
					if(o != null) {
						String residentBSC = pat.getBirthDateSubmitCode();
						if(pat.getBirthDateSubmitCode() == null) {
							residentBSC = "S";
						}
						try {
							result = BirthdateUtil.getFormattedDateString(o.toString(), "MM-dd-yyyy", BirthdateUtil.getDisplayDatePattern(residentBSC));
						} catch (ParseException e) {
						//do nothing
						}					
					}
				} else {
					result = o.toString();
				}
			}
			flds.add(result);
		}
		return flds; 
	}
	
	/**
	 * Same layout as getFieldValues, but values come from the topic's assessment history, where
	 * dates are kept as yyyy-MM-dd strings. The birth date submit code is read from
	 * topic.getHistoryPatient().
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getFieldValuesFromHistory(Topic topic) {
		List<String> flds = new ArrayList<String>();
		Patient pat = topic.getHistoryPatient();
		for(int i=0; i < detailsItems.length; i++) {
			Object o = getDescFromHistory(topic, i, true, detailsItems);
			String result = "";
			
			if(o instanceof ChoiceLight[]) {
				ChoiceLight[] value = (ChoiceLight[]) o;
				boolean firstTime = true;
				for(ChoiceLight c : value) {
					if(!c.isNotAssessed()) {
						if(!firstTime) {
							result += "," + c.getName();
						} else {
							result = c.getName();				
						}
						firstTime = false;
					}
				}
			} else {
				if(StringUtils.equalsIgnoreCase(getFormFieldFromColumn.get(detailsItems[i]), "M0066")) {
					if(o != null) {
						String residentBSC = pat.getBirthDateSubmitCode();
						if(pat.getBirthDateSubmitCode() == null) {
							residentBSC = "S";
						}
						try {
							result = BirthdateUtil.getFormattedDateString(o.toString(), "yyyy-MM-dd", BirthdateUtil.getDisplayDatePattern(residentBSC));
						} catch (ParseException e) {
						//do nothing
						}					
					}
				} else {
					result = o.toString();
				}
			}
			flds.add(result);
		}
		return flds; 
	}
	
	/**
	 * Answer tables filled by setCombo, setCheckbox and setShortDesc. comboFld and checkBox mark
	 * which form codes are combos or checkboxes, and fldDesc maps "formCode:answerName" to the
	 * answer description. fldValue maps "formCode:description" back to the answer name, and
	 * shortDesc holds each question's short label.
	 */
	private static Properties comboFld = new Properties();
	private static Properties fldDesc = new Properties();
	private static Properties fldValue = new Properties();
	private static Properties checkBox = new Properties();
	private static Properties shortDesc = new Properties();

	/**
	 * Returns the description-to-answer table held in fldValue, not fldDesc.
	 */
	public static Properties getDescriptions() {
		return getFldValue();
	}
	
	
	/**
	 * Content provider remembered by loadSearchArea and reused by getFieldLabels and the Agency ID
	 * criterion; that criterion casts it to ILabelProvider, so a non-null provider must implement
	 * both interfaces.
	 */
	private static IStructuredContentProvider pclp = null;
	@SuppressWarnings("unchecked")
	public static SearchArea loadSearchArea(IStructuredContentProvider pclp) {
		// The logged-in user is read from the current perspective's session and is only consulted
		// for the Agency ID check below.
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		final User loggedInUser = (User) session.getAttribute("USER");

		setPclp(pclp);
		
		SearchArea sa = new SearchArea();
		List<SearchCriteria> searchCriteria = new ArrayList<SearchCriteria>();
		Project p = ProjectUtils.getProject();
		Model model = null;
		
		EList<org.ifmc.qms.project.Model> m = p.getModel(); 
		org.ifmc.qms.project.Model mod = null;
		for(Iterator<org.ifmc.qms.project.Model> iter= m.iterator(); iter.hasNext();) {
			mod = iter.next();
			if (StringUtils.equalsIgnoreCase("Resident", mod.getName()) || StringUtils.equalsIgnoreCase("Patient", mod.getName())) {
				break;
			}
		}
		PluginResourceManager prm = new PluginResourceManager();
		model = prm.loadModel(mod);
		try {
			EList<Category> el = model.getCategory();
			for(Iterator<Category> it=el.iterator(); it.hasNext();) {
				Category cat = it.next();
				EList<Question> q = cat.getQuestion();
				for(Iterator<Question> ques = q.iterator(); ques.hasNext();) {
					Question question = ques.next();
					String qName = question.getName();
					// The criterion's field key is the Patient getter stem, which is null for
					// questions not in the form-to-method map.
					String dbName = getMethodFromFormField.get(qName);
					String sd = question.getShortdescription();
					// Short descriptions are stored even for questions that are skipped next for
					// lacking a display type.
					setShortDesc(qName, sd);
					
					Display display = question.getDisplayType();
					if (display == null) {
						continue;
					}
					
					EList<Answer> a = question.getAnswer();
					// Answer descriptions in model order, captured by the content provider built
					// below to feed dropdown choices.
					final ArrayList<String> descList = new ArrayList<String>();

					for(org.ifmc.qms.datamodel.Answer answer : a) {
						String aDesc = answer.getDescription();
						String an = answer.getName();
						descList.add(aDesc);
						
						// Display value 2 registers the answers as combo entries, while 1 and 15
						// register them as checkbox entries; other values register nothing.
						if (display.getValue() == 2) {
							setCombo(qName, an, aDesc);
						}
						if (display.getValue() == 1) {
							setCheckbox(qName, an, aDesc);
						}
						if (display.getValue() == 15) {
							setCheckbox(qName, an, aDesc);
						}
					}
					// Lazy adapter whose elements are the answer descriptions; it is only attached
					// to dropdown criteria.
					IStructuredContentProvider scp = new LazyStructuredContentAdapter() {
						private Object answers = descList;

						@Override
						protected Object[] getElementsRaw(Object inputElement) {
							return ((List)answers).toArray();
						}
					};
					// The criterion kind follows the display value. Value 2 gives an
					// equals/not-equals dropdown, and 3, 13 and 19 give numeric operators. Values
					// 1 and 15 give a dropdown unless the short description is "Hidden", and
					// anything else gets text operators unless "Hidden".
					if(display.getValue() == 2) {					
						//Only security role 7 may narrow by agency code
						if("Agency ID".equalsIgnoreCase(sd)) {
							if(loggedInUser.getSecurityRole().getId().equals("7")) {
								// Uses the stored content provider, not the answer list, as both
								// content and label provider, and also records the criterion on
								// the search area as its provider criterion.
								SearchCriteria providerSC = new SearchCriteria(dbName, sd, new Operator[] {Operator.EQ, Operator.NE}, getPclp(), (ILabelProvider)getPclp(), 2, qName);
								sa.setProviderSearchCriteria(providerSC);
								searchCriteria.add(providerSC);	
							}
						} else {
							//Do not include HIDE_PT in the search dropdowns
							if(!"Hide_Pt".equalsIgnoreCase(qName)) {
								searchCriteria.add(new SearchCriteria(dbName, sd, new Operator[] {Operator.EQ, Operator.NE}, scp, new LabelProvider(), 2, qName));
							}
						}
					} else {
						if(display.getValue() == 3 || display.getValue() == 13 || display.getValue() == 19) {
							searchCriteria.add(new SearchCriteria(dbName, sd, Operator.numValues(), new StructuredContentAdapter(), null, 3, qName));
						} else {
							if(display.getValue() == 1 || display.getValue() == 15) {
								if(!sd.equalsIgnoreCase("Hidden")) {
									searchCriteria.add(new SearchCriteria(dbName, sd, new Operator[] {Operator.EQ, Operator.NE}, scp, new LabelProvider(), 2, qName));
								}
							} else {
								if(!sd.equalsIgnoreCase("Hidden")) {
									searchCriteria.add(new SearchCriteria(dbName, sd, Operator.alphaValues(), new StructuredContentAdapter(), null, 4, qName));
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log(e.toString(), "KH");
		}
		
		// Copies the list into an array in the order the questions were scanned.
		SearchCriteria[] sc = new SearchCriteria[searchCriteria.size()];
		for (int i = 0; i < searchCriteria.size(); i++) {
			sc[i] = searchCriteria.get(i);
		}
		sa.getSearchForm().setSearchCriteria(sc);
		return sa;
	}
	
	/**
	 * Registers one combo answer in both directions with the description trimmed, e.g.
	 * setCombo("M0069", "2", " Label ") stores "M0069:2" = "Label" and "M0069:Label" = "2". A
	 * repeated answer name or description overwrites the earlier entry.
	 */
	public static void setCombo(String formName, String fldVal, String fldDsc) {
		comboFld.setProperty(formName, "true");
		fldDesc.setProperty(formName + ":" + fldVal, fldDsc.trim());
		getFldValue().setProperty(formName + ":"+fldDsc.trim(),fldVal);
	}

	/**
	 * Same two-way registration as setCombo, but it marks the code as a checkbox. getDesc tests
	 * this mark before the combo mark, so a code registered both ways is treated as a checkbox.
	 */
	public static void setCheckbox(String qName, String fldVal, String fldDsc) {
		getCheckBox().setProperty(qName, "true");
		fldDesc.setProperty(qName + ":" + fldVal, fldDsc.trim());
		getFldValue().setProperty(qName + ":"+fldDsc.trim(),fldVal);
	}
		
	public static String getShortDesc(String formName) {
		return shortDesc.getProperty(formName, "");
	}
	
	public static void setShortDesc(String formName, String desc) {
		shortDesc.setProperty(formName, desc);
	}
	
	/**
	 * Turns a stored value into what a form editor shows: Date to MM-dd-yyyy, Integer to text,
	 * checkbox codes to ChoiceLight arrays and combo codes to descriptions. Anything else is
	 * returned unchanged, with null turned into "".
	 */
	public static Object getDesc(String formName, Object value) {
		if(value instanceof Date) {
			return new SimpleDateFormat("MM-dd-yyyy").format((Date) value);
		} else if (value instanceof Integer) {
			return Integer.toString((Integer) value);
		} else {
			if(getCheckBox().getProperty(formName) != null) {
				ChoiceLight[] choice = null;
				// A null checkbox value gives an empty selection rather than null.
				if(value == null) {
					choice = new ChoiceLight[0];
					return choice;
				}
				String temp = (String) value;
				// Stored checkbox text is comma-separated answer names, each optionally suffixed
				// "|NA". E.g. "1,3|NA" gives two selected lights labelled with the descriptions
				// registered for 1 and 3, the second marked not assessed.
				String[] inValues = temp.split(",");
				choice = new ChoiceLight[inValues.length];
				
				
				// Splitting an empty string returns one empty element, so blank input is replaced
				// by an empty array instead of a light with no description.
				if(temp != null && temp.trim().length() > 0) {
					for(int j=0; j<inValues.length; j++) {
						String race = inValues[j];
						boolean notAssessed = false;
						// A token equal to "NA" in any case is kept whole and looked up as its own
						// answer name; other tokens lose everything from "|NA" on.
						if(race.contains("NA")) {
							notAssessed = true;
							int index = race.indexOf("|NA");
							if(!race.equalsIgnoreCase("NA")) {
								race = race.substring(0, index).trim();
							}
						}
						
						// An answer name with no registered description yields a light with a null
						// description.
						String description = fldDesc.getProperty(formName + ":" +  race);
						ChoiceLight light = new ChoiceLight(description);
						light.setNotAssessed(notAssessed);
						light.setSelected(true);
						choice[j] = light;
					}
				} else {
					choice = new ChoiceLight[0];
				}
				return choice;
			} else if ( comboFld.getProperty(formName) == null) {
				if(value == null) {
					return "";
				} else {
					return value; 
				}
			} else {
				if(value == null) {
					return "";
				}
				// Combo codes map to descriptions; an unknown code returns null, which the
				// Patient-based getDesc overloads turn into "".
				return fldDesc.getProperty(formName + ":" + value);
			}
		}
	}
		
	/**
	 * Works like getDesc(String, Object) but always returns a String. Checkbox selections are
	 * rendered by checkBoxDescriptions as descriptions joined by ", ", with "|NA" on not-assessed
	 * entries. Any exception, such as a plain-field value that is not a String, is printed and
	 * turns into "".
	 */
	public static String getAnswerDesc(String formName, Object value) {
		try {
			if(value instanceof Date) {
				return new SimpleDateFormat("MM-dd-yyyy").format((Date) value);
			} else if (value instanceof Integer) {
				return Integer.toString((Integer) value);
			} else {
				if(getCheckBox().getProperty(formName) != null) {
					ChoiceLight[] choice = null;
					if(value == null) {
						choice = new ChoiceLight[0];
						return "";
					}
					String temp = (String) value;
					String[] inValues = temp.split(",");
					choice = new ChoiceLight[inValues.length];

					if(temp != null && temp.trim().length() > 0) {
						for(int j=0; j<inValues.length; j++) {
							String race = inValues[j];
							boolean notAssessed = false;
							if(race.contains("NA")) {
								notAssessed = true;
								int index = race.indexOf("|NA");
								if(!race.equalsIgnoreCase("NA")) {
									race = race.substring(0, index).trim();
								}
							}
							
							String description = fldDesc.getProperty(formName + ":" +  race);
							ChoiceLight light = new ChoiceLight(description);
							light.setNotAssessed(notAssessed);
							light.setSelected(true);
							choice[j] = light;
						}
					} else {
						choice = new ChoiceLight[0];
					}
					
					return (String) checkBoxDescriptions(formName, choice);
				} else if ( comboFld.getProperty(formName) == null) {
					if(value == null) {
						return "";
					} else {
						return (String) value;
					}
				} else {
					if(value == null) {
						return "";
					}
					return fldDesc.getProperty(formName + ":" + value);
				}
			}
		} catch(Exception e) {
			System.out.println("Error getting description from history for:  " + formName + ", " + value);
			return "";
		}
	}
	
	
	/**
	 * Inverse of getDesc for values read back from editors, with Date becoming MM-dd-yyyy text.
	 * For combos, the trimmed description is looked up as "formCode:description" in fldValue and
	 * replaced by its answer name, falling back to the untrimmed text when unknown. Everything
	 * else, including checkbox ChoiceLight arrays, passes through.
	 */
	public static Object getValue(String formName, Object value) {
		if(value instanceof Date) {
			return new SimpleDateFormat("MM-dd-yyyy").format((Date) value);
		} else {
			if(value instanceof ChoiceLight[]) {
				ChoiceLight[] values = (ChoiceLight[])value;
				// An empty selection is returned as a new empty array rather than the one passed
				// in.
				if(values.length == 0) {
					return new ChoiceLight[0];
				}
			}
			
			if ( comboFld.getProperty(formName) == null) {
				return value;
			} else {
				return getFldValue().getProperty(formName + ":" + value.toString().trim(), value.toString());
			}
		}
	}
//When asString is true, a String[] result is joined into one string
	public static Object getDesc(Patient resident, int i, boolean asString) {
		// Defaults to dbColumnNames, so index 12, its last entry PROVIDER_ID, returns the provider
		// display name instead of a reflected value.
		return getDesc(resident, i, asString, dbColumnNames);
	}
	
	/**
	 * Reads column inputArray[i] from the resident by reflection and converts it through
	 * getDesc(String, Object). The provider shortcut needs inputArray to be the dbColumnNames
	 * array itself, because == compares references, so detailsItems or a copy never takes it.
	 * Errors are logged, and every path returns a non-null value, "" at worst.
	 */
	public static Object getDesc(Patient resident, int i, boolean asString, String[] inputArray) {
		Object result = null; 
		//The provider column shows the provider's display name
		if(i == inputArray.length - 1 && inputArray == dbColumnNames) {
			Provider p = (Provider) resident.getProvider();	
			if(p == null) {
				return "";
			} else {
				return getSingleDisplayProviderName(p);
			}
		}

    	Class classResident = Patient.class;
    	try {
			Method worker = classResident.getMethod("get"+getMethodFromColumn.get(inputArray[i]));
			Object value = worker.invoke(resident);
			result = getDesc(getFormFieldFromColumn.get(inputArray[i]), value);
			
			
			if(result == null) {
				result = "";
			}
			// String[] results are joined with commas, e.g. {"a","b"} gives "a,b"; the loop update
			// sets the separator after the first element.
			if(asString && result instanceof String[]) {
				String[] x = (String[]) result;
				String xx = "";
				String sep = "";
				for(int j=0; j<x.length;j++,sep=",") {
					xx+=sep+x[j];
				}
				return xx;
			}
		} catch (Exception e) {
			LogUtils.log(e.getMessage(), "error", e);
			e.printStackTrace();
			LogUtils.log(("ResidentMap.getDesc() - "+e.toString()), "KH");
		}
		
		if(result == null) {
			result = "";
		}
		return result;
	}
	
	/**
	 * Gets the data specified by methodName from resident and converts it using the fieldName description map.
	 * If asString is true, a String[] result is joined into one comma separated string.
	 * @param resident  Resident
	 * @param methodName  String
	 * @param fieldName  String
	 * @param asString  boolean
	 * @return Object
	 */
	@SuppressWarnings("unchecked")
	public static Object getDesc(Patient resident, String methodName, String fieldName, boolean asString) {
		Object result = null; 
    	Class classResident = Patient.class;
    	try {
			// An unmapped or null method name makes the getter lookup fail; the error is logged
			// and "" is returned, so this overload never returns null.
			Method worker = classResident.getMethod("get"+methodName);
			Object value = worker.invoke(resident);
			result = getDesc(fieldName, value);
			
			if(result == null) {
				result = "";
			}
			if(asString && result instanceof String[]) {
				String[] x = (String[]) result;
				String xx = "";
				String sep = "";
				for(int j=0; j<x.length;j++,sep=",") {
					xx+=sep+x[j];
				}
				return xx;
			}
		} catch (Exception e) {
			LogUtils.log(e.getMessage(), "error", e);
			e.printStackTrace();
			LogUtils.log(("ResidentMap.getDesc() - "+e.toString()), "KH");
		}
		if(result == null) {
			result = "";
		}
		return result;
	}
	
	//When asString is true, a String[] result is joined into one string
	public static Object getDescFromHistory(Topic topic, int i, boolean asString) {
		// Defaults to dbColumnNames, so its last index returns the display name of
		// topic.getPatient()'s provider.
		return getDescFromHistory(topic, i, asString, dbColumnNames);
	}
	
	/**
	 * Same conversion as the Patient-based overload, but the raw value comes from the history
	 * entry whose question code equals the column name. A column with no history entry becomes ""
	 * before conversion, which for a checkbox yields an empty selection.
	 */
	public static Object getDescFromHistory(Topic topic, int i, boolean asString, String[] inputArray) {
		Object result = null;
		Patient patient = topic.getPatient();
		//The provider column shows the provider's display name
		if(i == inputArray.length - 1 && inputArray == dbColumnNames) {
			Provider p = (Provider) patient.getProvider();	
			if(p == null) {
				return "";
			} else {
				return getSingleDisplayProviderName(p);
			}
		}

    	try {
    		Object value = getValueFromHistory(inputArray[i], topic.getAssessmentHistory());
  			result = getDesc(getFormFieldFromColumn.get(inputArray[i]), value);
			
			if(result == null) {
				result = "";
			}
			if(asString && result instanceof String[]) {
				String[] x = (String[]) result;
				String xx = "";
				String sep = "";
				for(int j=0; j<x.length;j++,sep=",") {
					xx+=sep+x[j];
				}
				return xx;
			}
		} catch (Exception e) {
			LogUtils.log(e.getMessage(), "error", e);
			e.printStackTrace();
			LogUtils.log(("ResidentMap.getDesc() - "+e.toString()), "KH");
		}
		
		if(result == null) {
			result = "";
		}
		return result;
	}
	
	/**
	 * Returns the name of the first PATIENT-type entry found whose question code equals the column
	 * name; the code compare is exact while the type compare ignores case, and "" comes back when
	 * nothing matches.
	 */
	private static String getValueFromHistory(String fldName, Set<AssessmentHistory> assessmentHistory) {
		for(Iterator iterator = assessmentHistory.iterator();iterator.hasNext();) {
			AssessmentHistory ah = (AssessmentHistory) iterator.next();
			if(fldName.equals(ah.getQuestionCode()) && ah.getType().equalsIgnoreCase("PATIENT")) {
				return ah.getName();
			}
		}
		return "";
	}
	
	/**
	 * Header labels in dbColumnNames order, taken from short descriptions, e.g. "ZIP" shows the
	 * short description of M0060; any column whose description has not been loaded shows "".
	 */
	public static String[] getTableColumnNames() {
		String[] columns = new String[dbColumnNames.length];
		for(int i = 0; i<dbColumnNames.length; i++) {
			columns[i]= getShortDesc(getFormFieldFromColumn.get(dbColumnNames[i]));
		}
		return columns;
	}
	
	/**
	 * Copies one form field's editor value onto the Patient through the matching setter, choosing
	 * the setter's parameter type from the getter's return type. Nothing happens when the map has
	 * no editor for the field, and P_AGENCY returns after its value is read without setting
	 * anything.
	 */
	@SuppressWarnings("unchecked")
	public static void collectUserEnteredData(Patient resident, Map<String, PropertyEditor> validationMap,
			String fieldName) {
		//Retrieve the appropriate validation editor from the map
		String methodName = getMethodFromFormField.get(fieldName);
		PropertyEditor pe = validationMap.get(fieldName);
		
		//If the editor is not null, get the value from the form.
		if(pe != null) {
			Object value = getValue(fieldName, pe.getValue());
			// Phone and SSN editors supply their own formatted text, and an untouched placeholder
			// counts as empty.
			if(pe instanceof PhoneEditor) {
				value = ((PhoneFieldEditor) pe.getFieldEditor(null)).formatStringValue();
				if(PhoneFieldEditor.DEFAULT_VALUE.equals(value.toString())) {
					value = "";
				}
			}
			if(pe instanceof SSNEditor) {
				value = ((SSNFieldEditor) pe.getFieldEditor(null)).formatStringValue();
				if(SSNFieldEditor.DEFAULT_VALUE.equals(value.toString())) {
					value = "";
				}
			}
			// BirthdateUtil turns the entered birth date text into the value to store; when it
			// reports a submit code, that code is saved on the resident too.
			if(fieldName.equalsIgnoreCase("M0066")) {
				BirthdateUtil bdayUtil = new BirthdateUtil(); 
				value = bdayUtil.calcBirthDate(value.toString());
				if(bdayUtil.getBirthdateSubmitCode() != null) resident.setBirthDateSubmitCode(bdayUtil.getBirthdateSubmitCode());
			} else if(fieldName.equalsIgnoreCase("P_AGENCY")) {
				return;
			}
			
			// Checkbox selections are stored as answer names found by description, e.g. lights
			// "Label A" and "Label B" (not assessed) become "1,2|NA" when those descriptions map
			// to 1 and 2. M0065_NA, M0063_NA, M0064_UK and M0018_UK never get the "|NA" suffix.
			if(getCheckBox().getProperty(fieldName) != null) {
				ChoiceLight[] vals = (ChoiceLight[]) value;
				String x="";
				for(int j=0; j < vals.length; j++) {
					if(j>0) {
						x=x+","+ getFldValue().getProperty(fieldName + ":"+ vals[j].getName()); 
					} else {
						x = getFldValue().getProperty(fieldName + ":"+ vals[j].getName()); 
					}
					if(vals[j].isNotAssessed() && !fieldName.equalsIgnoreCase("M0065_NA") && !fieldName.equalsIgnoreCase("M0063_NA") && !fieldName.equalsIgnoreCase("M0064_UK") && !fieldName.equalsIgnoreCase("M0018_UK")) {
						x+="|NA";
					}
				}
				value = x;
			}
			
			//Class types created for determining if conversion necessary between string and integer
	    	Class classResident = Patient.class;
			Class[] argTypes = {String.class};
			Class[] dateType = { Date.class };
			try {
				Method workerType = classResident.getMethod("get"+methodName);
				// The getter's return type decides the setter signature, so Date, int and String
				// properties each take their own branch.
				argTypes[0] = workerType.getReturnType();
				
				if(argTypes[0].equals(Date.class)) {
					//Call the setter method by the names specified in each field
					Method worker = classResident.getMethod("set"+methodName, dateType);
					
					//Date string is already formatted properly but needs to be converted to date
					Date dt = null;
					if(value != null) {
						// Text that is empty or only dashes is stored as the fixed date parsed
						// below instead of being parsed itself; a null value passes null to the
						// setter.
						if(value.toString().replace("-","").length() == 0) {
							dt = new SimpleDateFormat("MM-dd-yyyy").parse("01-01-1000");
						} else {
							dt = new SimpleDateFormat("MM-dd-yyyy").parse(value.toString());
						}
					}
					worker.invoke(resident, dt);
				} else if(argTypes[0].equals(int.class)) {
					//Call the setter method by the names specified in each field
					Method worker = classResident.getMethod("set"+methodName, argTypes);
					Integer hidePt = 0;
					try {
						// Non-numeric or missing input becomes 0.
						hidePt = Integer.parseInt(value.toString().trim());
					} catch(Exception e) {
						hidePt = 0;
					}
					worker.invoke(resident, hidePt);
				} else {
					//Call the setter method by the names specified in each field
					Method worker = classResident.getMethod("set"+methodName, argTypes);
					// Blank text is stored as null and other text is trimmed.
					Object val = value.toString().trim().length()==0?null:value.toString().trim();
					worker.invoke(resident, val);
				}
			} catch (Exception e) {
				// The full stack trace is captured into the log message rather than printed.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream printer = new PrintStream(baos);				
				e.printStackTrace(printer);
				LogUtils.log("ResidentMap.collectUserEnteredData() - fieldName: " + fieldName + " error: " + baos.toString(), "KH");
			}
		}
	}
	

	/**
	 * Pushes the saved Patient value for one form field into its editor, the reverse of
	 * collectUserEnteredData. Birth date and HIDE_PT get special display values, and other fields
	 * take getDesc's result. A field whose stem is Provider then has its editor overwritten with
	 * the provider's display name.
	 */
	@SuppressWarnings("unchecked")
	public static void refreshFieldWithSavedData(Patient resident, Map<String, PropertyEditor> validationMap,
			String fieldName) {
		//Retrieve the appropriate validation editor from the map
		String methodName = getMethodFromFormField.get(fieldName);
		PropertyEditor pe = validationMap.get(fieldName);
		
		Object o = getDesc(resident, methodName, fieldName, false);
		if (pe != null && o != null) {			
			if(fieldName.equalsIgnoreCase("M0066")) {				
				try {
					// With no submit code, the MM-dd-yyyy text from getDesc is shown; "-" shows
					// eight dashes, and any other code formats the birth date through
					// BirthdateUtil. A parse failure is logged and reported without setting the
					// editor.
					if(resident.getBirthDateSubmitCode() != null) {
						if(resident.getBirthDateSubmitCode().equalsIgnoreCase("-")) {
							o = "--------";
						} else {
							o = BirthdateUtil.getDisplayFormattedDateString(resident.getBirthDate(), resident.getBirthDateSubmitCode());
						}							
					}
					pe.setValue(o);
					return;
				} 
				catch (ParseException e) {
					LogUtils.log("Unable to parse birth date " + resident.getBirthDate() + ".", PatientMap.class.getPackage().getName(), e);
					ExceptionHandler.handleException(e, PatientMap.class.getPackage().getName(), false); 
					
				}
			} else if(fieldName.equalsIgnoreCase("HIDE_PT")) {//If user check for hiding patient summary, check the choice box.
				// Only the stored value "1" checks the box, as a single light with a fixed label,
				// and any other value returns without touching the editor. The text is exactly
				// "1", so the split yields one token and the not-assessed handling never applies.
				if(((String)o).equalsIgnoreCase("1")) {
					ChoiceLight[] choice = null;
					
					String temp = (String) o;
					String[] inValues = temp.split(",");
					choice = new ChoiceLight[inValues.length];
					
					
					if(temp != null && temp.trim().length() > 0) {
						for(int j=0; j<inValues.length; j++) {
							String race = inValues[j];
							boolean notAssessed = false;
							if(race.contains("NA")) {
								notAssessed = true;
								int index = race.indexOf("|NA");
								if(!race.equalsIgnoreCase("NA")) {
									race = race.substring(0, index).trim();
								}
							}
							
							String description = "Yes, mark Patient as hidden";
							ChoiceLight light = new ChoiceLight(description);
							light.setNotAssessed(notAssessed);
							light.setSelected(true);
							choice[j] = light;
						}
					} else {
						choice = new ChoiceLight[0];
					}
					pe.setValue(choice);
					return;
				} else {
					return;
				}
			} else {
				pe.setValue(o);
			}
		}
		
		// For the Provider stem the editor ends up showing the provider display name, replacing
		// whatever was set above; with no provider the earlier value stays.
		if(methodName.equals("Provider")) {
			Provider selProvider = (Provider) resident.getProvider();	
			if(selProvider != null && pe != null) {
				pe.setValue(getSingleDisplayProviderName(selProvider));	
				return;
			}
		}
	}
	/**
	 * Same steps as the map-based overload, with the editor passed in rather than looked up by
	 * field name.
	 */
	public static void refreshFieldWithSavedData(Patient resident, PropertyEditor pe,
			String fieldName) {
		//Retrieve the appropriate validation editor from the map
		String methodName = getMethodFromFormField.get(fieldName);
		Object o = getDesc(resident, methodName, fieldName, false);
		if (pe != null && o != null) {			
			if(fieldName.equalsIgnoreCase("M0066")) {				
				try {
					if(resident.getBirthDateSubmitCode() != null) {
						if(resident.getBirthDateSubmitCode().equalsIgnoreCase("-")) {
							o = "--------";
						} else {
							o = BirthdateUtil.getDisplayFormattedDateString(resident.getBirthDate(), resident.getBirthDateSubmitCode());
						}							
					}
					pe.setValue(o);
					return;
				} 
				catch (ParseException e) {
					LogUtils.log("Unable to parse birth date " + resident.getBirthDate() + ".", PatientMap.class.getPackage().getName(), e);
					ExceptionHandler.handleException(e, PatientMap.class.getPackage().getName(), false); 					
				}
			} else if(fieldName.equalsIgnoreCase("HIDE_PT")) {//If user check for hiding patient summary, check the choice box.
				if(((String)o).equalsIgnoreCase("1")) {
					ChoiceLight[] choice = null;
					
					String temp = (String) o;
					String[] inValues = temp.split(",");
					choice = new ChoiceLight[inValues.length];
					
					
					if(temp != null && temp.trim().length() > 0) {
						for(int j=0; j<inValues.length; j++) {
							String race = inValues[j];
							boolean notAssessed = false;
							if(race.contains("NA")) {
								notAssessed = true;
								int index = race.indexOf("|NA");
								if(!race.equalsIgnoreCase("NA")) {
									race = race.substring(0, index).trim();
								}
							}
							
							String description = "Yes, mark Patient as hidden";
							ChoiceLight light = new ChoiceLight(description);
							light.setNotAssessed(notAssessed);
							light.setSelected(true);
							choice[j] = light;
						}
					} else {
						choice = new ChoiceLight[0];
					}
					pe.setValue(choice);
					return;
				} else {
					return;
				}
			} else {
				pe.setValue(o);
			}
		}
		
		if(methodName.equals("Provider")) {
			Provider selProvider = (Provider) resident.getProvider();	
			if(selProvider != null) {
				pe.setValue(getSingleDisplayProviderName(selProvider));	
				return;
			}
		}
	}
	public static IStructuredContentProvider getPclp() {
		return pclp;
	}
	public static void setPclp(IStructuredContentProvider pclp_in) {
		pclp = pclp_in;
	}
	/**
	 * Adds one field's saved Patient value to the form data map, skipping HIDE_PT, P_AGENCY,
	 * BIRTH_SUBMIT_CODE and anything null or empty. Checkbox values are re-encoded to answer names
	 * and always replace an existing entry; other values are only added when the field has no
	 * entry yet.
	 */
	@SuppressWarnings("unchecked")
	public static void buildPatientFormData(Patient patient, String fieldName, Map<String, FormData> valueMap) {	
		if(fieldName.equalsIgnoreCase("HIDE_PT") || fieldName.equalsIgnoreCase("P_AGENCY") || fieldName.equalsIgnoreCase("BIRTH_SUBMIT_CODE")) {
			return;
		}
		String methodName = getMethodFromFormField.get(fieldName); 
		Object value = null;
		try {
			Method worker = Patient.class.getMethod("get"+ methodName);
			value = worker.invoke(patient);
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		// Both the raw value and its description must be non-empty, so an unknown combo code,
		// which getDesc turns into "", is left out.
		if(value == null) {
			return;
		}
		if(value.toString().length() == 0) {
			return;
		}

		Object o = getDesc(patient, methodName, fieldName, false);
		
		if(o.toString().length() == 0) {
			return;
		}
		
		if(o instanceof ChoiceLight[]) {
			valueMap.put(fieldName, new FormData(new SingleData(checkBoxValue(fieldName, (ChoiceLight[]) o), DataTypes.Type.String)));
		} else {
			// The birth date is stored as display text typed String, and other dates as MM-dd-yyyy
			// typed Date. Strings are stored as the raw value rather than the description, and
			// values of any other type add nothing.
			if(value instanceof Date) {
				if(fieldName.equalsIgnoreCase("M0066")) {	
					try {
						value = BirthdateUtil.getDisplayFormattedDateString(patient.getBirthDate(), patient.getBirthDateSubmitCode());
						if(!valueMap.containsKey(fieldName)) {
							valueMap.put(fieldName, new FormData(new SingleData(value , DataTypes.Type.String), new Boolean(false)));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}					
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
					if(value != null) {
						String date = sdf.format((Date)value);
						if(!valueMap.containsKey(fieldName)) {
							valueMap.put(fieldName, new FormData(new SingleData(date , DataTypes.Type.Date), new Boolean(false)));
						}
					}
				}
			} else {
				if(value instanceof String) {
					if(!valueMap.containsKey(fieldName)) {
						valueMap.put(fieldName, new FormData(new SingleData(value , DataTypes.Type.String), new Boolean(false)));
					}
				}
			}
		}
	}
	
	/**
	 * Uses the description of the last answer whose question code matches the field ignoring case,
	 * since the loop keeps going after a match; it is added as a String only if the field has no
	 * entry.
	 */
	@SuppressWarnings("unchecked")
	public static void buildPatientFormDataFromAns(Set<com.eldano.jhaven.dao.dt.Answer> patientAns, String fieldName, Map<String, FormData> valueMap) {	
		if(fieldName.equalsIgnoreCase("HIDE_PT") || fieldName.equalsIgnoreCase("P_AGENCY") || fieldName.equalsIgnoreCase("BIRTH_SUBMIT_CODE")) {
			return;
		}
		Object value = null;
		for (Iterator iterator = patientAns.iterator(); iterator.hasNext();) {
			com.eldano.jhaven.dao.dt.Answer ans = (com.eldano.jhaven.dao.dt.Answer) iterator.next();
			if (ans.getQuestionCode().equalsIgnoreCase(fieldName)) {
				value = ans.getDescription();
			}
		}

		if(value == null) {
			return;
		}
		if(value.toString().length() == 0) {
			return;
		}
		if(!valueMap.containsKey(fieldName)) {
			valueMap.put(fieldName, new FormData(new SingleData(value , DataTypes.Type.String), new Boolean(false)));
		}
	}
	
	/**
	 * Formats the named getter's value with MM-dd-yyyy and adds it as a Date entry if the field
	 * has none. DateFormat.format(Object) accepts only Date or Number, so any other value type
	 * throws IllegalArgumentException out of this method.
	 */
	@SuppressWarnings("unchecked")
	public static void buildUpdateCreateFormData(Patient patient, String fieldName, Map<String, FormData> valueMap, String methodName) {	
		Object value = null;
		try {
			Method worker = Patient.class.getMethod("get"+ methodName);
			value = worker.invoke(patient);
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
		if(value != null) {
			String date = sdf.format(value);
			if(!valueMap.containsKey(fieldName)) {
				valueMap.put(fieldName, new FormData(new SingleData(date , DataTypes.Type.Date), new Boolean(false)));
			}
		}
	}	
	
	
	
	/**
	 * Always replaces the field's entry with the encoded checkbox answer names, unlike the
	 * builders that keep an existing entry.
	 */
	@SuppressWarnings("unchecked")
	public static void addCLval_toVM(String field, ChoiceLight[] cValue, Map<String, FormData> valueMap) {	

			valueMap.put(field, new FormData(new SingleData(checkBoxValue(field, cValue), DataTypes.Type.String)));		
	}
	
	
	
	
	
	/**
	 * Reads the field's editor and returns its checkbox selection as comma-separated answer names,
	 * with "|NA" on not-assessed choices except for the four exempt fields. Non-checkbox fields
	 * return getValue's result, and a missing editor returns null.
	 */
	public static Object checkBoxValue(String field, Map<String, PropertyEditor> validationMap) {
		PropertyEditor pe = validationMap.get(field);
		Object value = null;
		if(pe != null) {
			value = getValue(field, pe.getValue());
			if(getCheckBox().getProperty(field) != null) {
				ChoiceLight[] vals = (ChoiceLight[]) value;
				String x="";
				for(int j=0; j < vals.length; j++) {
					if(j>0) {
						x=x+","+ getFldValue().getProperty(field + ":"+ vals[j].getName()); 
					} else {
						x = getFldValue().getProperty(field + ":"+ vals[j].getName()); 
					}
					if(vals[j].isNotAssessed() && !field.equalsIgnoreCase("M0065_NA") && !field.equalsIgnoreCase("M0063_NA") && !field.equalsIgnoreCase("M0064_UK") && !field.equalsIgnoreCase("M0018_UK")) {
						x+="|NA";
					}
				}
				value = x;
				return value;
			}
		}
		return value;
	}

	/**
	 * Same encoding as the map-based overload, for an editor passed in directly.
	 */
	public static Object checkBoxValue(String field, PropertyEditor pe) {
		Object value = null;
		if(pe != null) {
			value = getValue(field, pe.getValue());
			if(getCheckBox().getProperty(field) != null) {
				ChoiceLight[] vals = (ChoiceLight[]) value;
				String x="";
				for(int j=0; j < vals.length; j++) {
					if(j>0) {
						x=x+","+ getFldValue().getProperty(field + ":"+ vals[j].getName()); 
					} else {
						x = getFldValue().getProperty(field + ":"+ vals[j].getName()); 
					}
					if(vals[j].isNotAssessed() && !field.equalsIgnoreCase("M0065_NA") && !field.equalsIgnoreCase("M0063_NA") && !field.equalsIgnoreCase("M0064_UK") && !field.equalsIgnoreCase("M0018_UK")) {
						x+="|NA";
					}
				}
				value = x;
				return value;
			}
		}
		return value;
	}
	
	/**
	 * Encodes an already built selection; whenever the field is registered as a checkbox the value
	 * must be a ChoiceLight array, otherwise it is returned unchanged.
	 */
	public static Object checkBoxValue(String field, Object value) {
		if(getCheckBox().getProperty(field) != null) {
			ChoiceLight[] vals = (ChoiceLight[]) value;
			String x="";
			for(int j=0; j < vals.length; j++) {
				if(j>0) {
					x=x+","+ getFldValue().getProperty(field + ":"+ vals[j].getName()); 
				} else {
					x = getFldValue().getProperty(field + ":"+ vals[j].getName()); 
				}
				if(vals[j].isNotAssessed() && !field.equalsIgnoreCase("M0065_NA") && !field.equalsIgnoreCase("M0063_NA") && !field.equalsIgnoreCase("M0064_UK") && !field.equalsIgnoreCase("M0018_UK")) {
					x+="|NA";
				}
			}
			value = x;
			return value;
		}
		return value;
	}
	
	/**
	 * Joins the light names themselves with ", " instead of looking up answer names, e.g. "Label
	 * A" and "Label B" (not assessed) give "Label A, Label B|NA".
	 */
	public static Object checkBoxDescriptions(String field, Object value) {
		if(getCheckBox().getProperty(field) != null) {
			ChoiceLight[] vals = (ChoiceLight[]) value;
			String x="";
			for(int j=0; j < vals.length; j++) {
				if(j>0) {
					x=x+", "+ vals[j].getName(); 
				} else {
					x = vals[j].getName(); 
				}
				if(vals[j].isNotAssessed() && !field.equalsIgnoreCase("M0065_NA") && !field.equalsIgnoreCase("M0063_NA") && !field.equalsIgnoreCase("M0064_UK") && !field.equalsIgnoreCase("M0018_UK")) {
					x+="|NA";
				}
			}
			value = x;
			return value;
		}
		return value;
	}
	
	
	/**
	 * Applies one history entry to the Patient when its question code equals a column in
	 * dbColumnMatch, using the aligned methodName stem. The setter type follows the getter's
	 * return type, and dates are parsed as yyyy-MM-dd. Codes outside that array, including the two
	 * special columns, leave the patient unchanged, failures are only logged, and the same Patient
	 * is returned.
	 */
	public static Patient setPatientValueWithAssessmentHist(Patient patient, AssessmentHistory assessmentHistory) {
    	Class classResident = Patient.class;
		Class[] argTypes = { String.class };
		Class[] dateType = { Date.class };
		String questionCode = assessmentHistory.getQuestionCode();
		String value = assessmentHistory.getName();
	    String[] fieldNames = dbColumnMatch;
		for(int i=0; i<fieldNames.length;i++) {
			if(fieldNames[i].equals(questionCode)) {
				try {
					Method workerType = classResident.getMethod("get" + methodName[i]);
					argTypes[0] = workerType.getReturnType();

					if(argTypes[0].equals(Date.class)) {
						//Call the setter method named in methodName
						Method worker = classResident.getMethod("set"+methodName[i], dateType);

						//Date string is already formatted properly but needs to be converted to date
						Date dt = null;
						// A null value sets a null date.
						if(value != null)
							dt = new SimpleDateFormat("yyyy-MM-dd").parse(value.toString());
						worker.invoke(patient, dt);
					} else if(argTypes[0].equals(int.class)) {
						//Call the setter method named in methodName
						Method worker = classResident.getMethod("set"+methodName[i], argTypes);

						worker.invoke(patient, Integer.parseInt(value.toString()));
					} else {
						//Call the setter method named in methodName
						Method worker = classResident.getMethod("set"+methodName[i], String.class);

						worker.invoke(patient, value.toString());
					}
				} catch (Exception e) {
					LogUtils.log("ResidentMap.collectUserEnteredData() - frmName[i]: " + formFieldName[i] + " error: "+e.toString(), PatientMap.class.getPackage().getName());
				}
			}
		}

		return patient;
	}
	
	
	/**
	 * Formats as "<facility name> - <facility id>(<state code>)", with no space before the
	 * parenthesis.
	 */
	private static String getSingleDisplayProviderName(Provider p) {
		return (p.getFacilityName() + " - " + p.getFacilityId() + "(" + p.getFacilityStateCode() + ")");
	}
	
	
	/**
	 * Syncs one saved answer with the Patient's current value for a form field. Empty values queue
	 * the saved answer for deletion, and checkbox fields are handed to refreshEachCLval_toAnswer.
	 * Other fields overwrite the answer's name and description, and the answer is added to the set
	 * if it is not already there.
	 */
	@SuppressWarnings("unchecked")
	public static void refreshAnswer(Patient patient, com.eldano.jhaven.dao.dt.Answer ans, String fieldName, ArrayList<String> accountedFor, Set<com.eldano.jhaven.dao.dt.Answer> answers, Topic topic, ArrayList<com.eldano.jhaven.dao.dt.Answer> answersToDelete, boolean add, ArrayList<com.eldano.jhaven.dao.dt.Answer> answersToAdd) {
		String methodName = "";
		Object o = null;

		Object value = null;
		
		
		if(fieldName.equalsIgnoreCase("HIDE_PT") || fieldName.equalsIgnoreCase("P_AGENCY") || fieldName.equalsIgnoreCase("BIRTH_SUBMIT_CODE")) {
			System.out.println("Skipped refreshAnswer for " + fieldName);
			return;
		}

		
		
		//The M0150 fields are only refreshed when adding to a non-XX assessment.
		if(fieldName.equalsIgnoreCase("M0150") || fieldName.equalsIgnoreCase("M0150_O")) {
			if(!add || topic.getName().startsWith("XX")) {
				System.out.println("Skipped refreshAnswer for " + fieldName + ", this field is not updated in assessments.");
				return;
			}
		}
		//Do not update the M0140 field in XX assessments.
		if(fieldName.equalsIgnoreCase("M0140") && topic.getName().startsWith("XX")) {
			System.out.println("Skipped refreshAnswer for " + fieldName + ", this field is not updated in XX assessments.");
			return;
		}
		
		if(fieldName == null || fieldName.length() == 0) {
			System.out.println("fieldName is null in refreshAnswer!");
			return;
		}
		
		// When the field has no mapped stem, value stays null and the answer is removed below.
		methodName = getMethodFromFormField.get(fieldName);
		if(methodName != null) {
			if(methodName.length() > 0) {
				try {
					Method worker = Patient.class.getMethod("get"+ methodName);
					value = worker.invoke(patient);
				} catch(Exception e) {
					e.printStackTrace();
				}	
			} else {
				System.out.println("methodName blank for " + fieldName);
			}
		} else {
			System.out.println("methodName null for " + fieldName);
		}
		
		o = getDesc(patient, methodName, fieldName, false);
		// Only an answer that already has an id is queued for deletion; an unsaved one is simply
		// not added.
		if(o == null || value == null) { //no value, so remove the saved answer
			if(ans.getId() != null) {
				answersToDelete.add(ans);
			}
			return;
		}
		
		if(o == null || value == null || o.toString().equalsIgnoreCase("") || value.toString().equalsIgnoreCase("")) { //empty value, so remove the saved answer
			if(ans.getId() != null) {
				answersToDelete.add(ans);
			}
			return;
		}
		
		if(o instanceof ChoiceLight[]) {
			refreshEachCLval_toAnswer(fieldName, (ChoiceLight[]) o, answers, topic, answersToAdd);
		} else {
			if(value instanceof Date) {
				if(fieldName.equalsIgnoreCase("M0066")) {	
					try {
						value = BirthdateUtil.getDisplayFormattedDateString(patient.getBirthDate(), patient.getBirthDateSubmitCode());
						ans.setName(value.toString());
						ans.setDescription(value.toString());						
					} catch (ParseException e) {
						e.printStackTrace();
					}					
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
					if(value != null) {
						String date = sdf.format((Date)value);
						ans.setName(date);
						ans.setDescription(date);						
					}
				}
			} else {
				// For Strings the name keeps the stored code and the description takes getDesc's
				// text, so a combo answer pairs code with description. Values of other types leave
				// the answer's fields as they were, but the answer is still added below.
				if(value instanceof String) {
					ans.setName(value.toString());
					ans.setDescription(o.toString());	
				}
			}
			// Answers without a question code are not added; an empty code is skipped silently,
			// while a null one is reported on standard output.
			if(!answers.contains(ans)) {
				if(ans.getQuestionCode() != null) {
					if(ans.getQuestionCode().length() > 0) {
						answers.add(ans);
					}
				} else {
					System.out.println(fieldName + " returned null for some reason");
				}
			}
		}
	}
	

	/**
	 * Reconciles the saved answers for a checkbox field with the current selection, one answer per
	 * chosen light. Saved answers whose name is no longer chosen are blanked and given question
	 * code FILLER rather than removed. Matching names get the new description, and new names are
	 * queued in answersToAdd. E.g. with saved names 1 and 2 and current choices 2 and 3, answer 1
	 * becomes FILLER, answer 2 is updated and answer 3 is queued.
	 */
	@SuppressWarnings("unchecked")
	public static void refreshEachCLval_toAnswer(String field, ChoiceLight[] cValue, Set<com.eldano.jhaven.dao.dt.Answer> answers, Topic topic, ArrayList<com.eldano.jhaven.dao.dt.Answer> answersToAdd) {
		try {
			Object value = null;
			ArrayList<com.eldano.jhaven.dao.dt.Answer> collectedAnswers = new ArrayList<com.eldano.jhaven.dao.dt.Answer>();
			
			// getValue passes ChoiceLight arrays through, so vals is cValue itself unless it is
			// empty.
			value = getValue(field, cValue);
			if(getCheckBox().getProperty(field) != null) {
				ChoiceLight[] vals = (ChoiceLight[]) value;
				String x="";
				for(int j=0; j < vals.length; j++) {
					String description = vals[j].getName();
					// Each light's name becomes the answer description and is looked up in
					// fldValue for the answer name; new answers start at row id 0.
					x = getFldValue().getProperty(field + ":"+ vals[j].getName());
					com.eldano.jhaven.dao.dt.Answer ans = new com.eldano.jhaven.dao.dt.Answer();
					ans.setQuestionCode(field);
					ans.setName(x);
					ans.setDescription(description);
					ans.setRowId(0);
					collectedAnswers.add(ans);
				}
			}
			
			//First check to see if records need to be deleted due to user changing response
			for(com.eldano.jhaven.dao.dt.Answer mAns : answers) {
				if(mAns.getQuestionCode().equalsIgnoreCase(field)) {
					boolean matchFound = false;
					for(com.eldano.jhaven.dao.dt.Answer cAns : collectedAnswers) {
						// Matching is by answer name, ignoring case.
						if(cAns.getName().equalsIgnoreCase(mAns.getName())) {
							matchFound=true;
						}
					}
					if (!matchFound) {
						mAns.setName(" ");
						mAns.setDescription(" ");
						mAns.setQuestionCode("FILLER");
					}
				}
			}
		    
			//Next add any modified or additional information
			for(com.eldano.jhaven.dao.dt.Answer cAns : collectedAnswers) {
				com.eldano.jhaven.dao.dt.Answer match = null;
				//find if the collected answer matches any answer modified answers in the model.
				for(com.eldano.jhaven.dao.dt.Answer mAns : answers) {
					if(mAns.getQuestionCode().equalsIgnoreCase(field)) {
						if(mAns.getName().equalsIgnoreCase(cAns.getName())) {
							match = mAns;
						}
					}
				}
				if(match == null) { //didn't find one, so add the new value to the model
					if(cAns.getQuestionCode() != null) {
						answersToAdd.add(cAns);
					}
				} else { //matched item, so we need to update the value
					if(match.getQuestionCode() != null) {
						match.setName(cAns.getName());
						match.setDescription(cAns.getDescription());
					}
				}
			}
		} catch (Exception e) {
			// Any failure is printed and leaves whatever changes were made before it in place.
			e.printStackTrace();
			}
	}


	/**
	 * Shared checkbox marker table; setCheckBox swaps it for every caller, and later setCheckbox
	 * calls write into the new table.
	 */
	public static Properties getCheckBox() {
		return checkBox;
	}

	public static void setCheckBox(Properties checkBox) {
		PatientMap.checkBox = checkBox;
	}

	/**
	 * setCombo, setCheckbox, getValue and the checkbox encoders all reach fldValue through this
	 * getter, so a table set by setFldValue takes effect for all of them; fldDesc, comboFld and
	 * shortDesc have no setter.
	 */
	public static Properties getFldValue() {
		return fldValue;
	}

	public static void setFldValue(Properties fldValue) {
		PatientMap.fldValue = fldValue;
	}
}
