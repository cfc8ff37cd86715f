package com.eldano.jhaven.dao;

import com.eldano.jhaven.app.exception.ExceptionHandler;
import com.eldano.jhaven.dao.dt.AssessmentHistory;
import com.eldano.jhaven.dao.dt.AssessmentHistoryLT;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.util.BirthdateUtil;
import com.eldano.jhaven.dao.util.PatientMap;
import com.eldano.jhaven.dao.util.ProviderMap;

import java.beans.Expression;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.SingleTableEntityPersister;
import org.hibernate.type.BigDecimalType;
import org.hibernate.type.BigIntegerType;
import org.hibernate.type.BinaryType;
import org.hibernate.type.BooleanType;
import org.hibernate.type.ByteType;
import org.hibernate.type.CharacterType;
import org.hibernate.type.CustomType;
import org.hibernate.type.DateType;
import org.hibernate.type.DoubleType;
import org.hibernate.type.FloatType;
import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.ManyToOneType;
import org.hibernate.type.ShortType;
import org.hibernate.type.StringType;
import org.hibernate.type.TextType;
import org.hibernate.type.TimeType;
import org.hibernate.type.TimestampType;
import org.hibernate.type.Type;
import org.ifmc.qms.hibernate.HibernateException;
import org.ifmc.qms.hibernate.PersistenceException;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.util.LogUtils;

public class AssessmentHistoryDAO extends CARTGenericDAO<AssessmentHistory, String> {

	/**
	 * @param assessmentHistory - The AssessmentHistory instance to be saved to the database.
	 * @throws PersistenceException - Always thrown; AssessmentHistory objects are saved through their Topic.
	 */
	@Override
	public void save(AssessmentHistory assessmentHistory) throws PersistenceException {
		
		// Assessment history is always written through TopicDAO.save on the owning Topic, so the
		// inherited save path is closed off for this type.
		throw new PersistenceException("Objects of type AssessmentHistory must be saved by adding them to a Topic object");
	}

	/**
	 * Returns a list of assessment history records for topic ID
	 * @param topic_id - ID of topic
	 * @return List<AssessmentHistory>, or null if none were found
	 * @throws SearchException Thrown if there are errors search for the record in the database.
	 */
	public List<AssessmentHistory> getAssessmentHistoryList(String topic_id) throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("topic", topic_id));
		List<AssessmentHistory> assessmentHistoryRecords = find(q);

		if (!assessmentHistoryRecords.isEmpty()) {
			return assessmentHistoryRecords;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns a list of assessment history records for topic ID and table type
	 * @param topic_id - ID of topic
	 * @param type - Patient or Provider
	 * @return List<AssessmentHistory>, or null if none were found
	 * @throws SearchException Thrown if there are errors search for the record in the database.
	 */
	public List<AssessmentHistory> getAssessmentHistoryList(String topic_id, String type) throws SearchException {
		CriteriaQuery q = new CriteriaQuery();

		q.add(Restrictions.eq("topic", topic_id));
		q.add(Restrictions.eq("type", type));
		List<AssessmentHistory> assessmentHistoryRecords = find(q);

		if (!assessmentHistoryRecords.isEmpty()) {
			return assessmentHistoryRecords;
		} else {
			return null;
		}
	}

	/**
	 * Returns the first AssessmentHistory record found for the topic ID.
	 * 
	 * @param topic_id - ID of topic
	 * @return AssessmentHistory, or null if none was found
	 * @throws SearchException Thrown if there are errors search for the record in the database.
	 */
	
	public AssessmentHistory getAssessmentHistory(String topic_id) throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("topic", topic_id));
		List<AssessmentHistory> assessmentHistory= find(q);

		if (!assessmentHistory.isEmpty()) {
			// No ordering is added to the query, so "first" is whichever row the query returns
			// first.
			return assessmentHistory.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Create an AssessmentHistory record for a given Topic object. This method uses the data
	 * stored in the Topic object to create a new AssessmentHistory record. This overloaded
	 * method uses the default Hibernate configuration object.
	 * @param topic - Topic instance
	 * @param table - type either PATIENT or PROVIDER
	 * @return boolean - true if successful, otherwise false.
	 * @throws HibernateException Thrown if errors were encountered creating the Hibernate session factory or saving the information to the database 
	 * using Hibernate.
	 */
	public boolean createAssessmentHistory(Topic topic, String table) throws HibernateException {
		Configuration cnfg = Activator.getDefault().getConfiguration();
		SessionFactory sf = Activator.getDefault().getSessionFactory();
		return createAssessmentHistory(topic, cnfg, sf, table);
	}

	
	/**
	 * Create an AssessmentHistory record for a given Topic object. This method uses the data
	 * stored in the Topic object to create a new AssessmentHistory record. This overloaded
	 * method uses the default Hibernate configuration object.
	 * @param topic - Topic instance
	 * @return boolean - true if successful, otherwise false.
	 * @throws HibernateException Thrown if errors were encountered creating the Hibernate session factory or saving the information to the database 
	 * using Hibernate.
	 */
	public boolean createAssessmentHistory(Topic topic) throws HibernateException {
		// Passing a null table rebuilds the records of both types.
		return createAssessmentHistory(topic, null);
	}
	

	/**
	 * Create an AssessmentHistory record for a given Topic object. This method uses the data
	 * stored in the Topic object to create a new AssessmentHistory record.
	 * @param topic - Topic instance containing data returned from the patient.
	 * @param cnfg - Configuration object containing configuration data from our 
	 * hibernate.cfg.xml file.
	 * @param sf - SessionFactory used to read the class metadata.
	 * @param table - type either PATIENT or PROVIDER
	 * @return boolean - true if successful, otherwise false.
	 * @throws HibernateException Thrown if errors were encountered saving the information to the database 
	 * using Hibernate.
	 */
	public boolean createAssessmentHistory(Topic topic, Configuration cnfg, SessionFactory sf, String table) throws HibernateException {
		ClassMetadata cmd = null;
		String[] propertyNames = null;
		if (topic == null) {
			return false;
		}
		
		Set<AssessmentHistory> oldAssessmentHistoryList = topic.getAssessmentHistory();
		AssessmentHistoryDAO dao = new AssessmentHistoryDAO();
		HashSet<AssessmentHistory> assessmentHistoryList = new HashSet<AssessmentHistory>();
        // Any failure while deleting is logged under "AG" and the method returns false before new
        // records are built.
        try 
        {
            //delete old assessment history records, keeping copies of those of other types
			if (oldAssessmentHistoryList != null)
			{
				
				Iterator<AssessmentHistory> iterator = oldAssessmentHistoryList.iterator();
				while (iterator.hasNext()) 
				{
					AssessmentHistory oldAssessmentHistory = iterator.next();
					if(table != null)
					{
						// Every old record is deleted whatever its type. Records of other types
						// survive only as fresh copies holding question code, description, name
						// and type, and those copies are saved again with the Topic.
						if(oldAssessmentHistory.getType().equalsIgnoreCase(table.toUpperCase()))
						{
							dao.delete(oldAssessmentHistory);
						}
						else
						{
							AssessmentHistory copyAH = new AssessmentHistory();
							copyAH.setQuestionCode(oldAssessmentHistory.getQuestionCode());
							copyAH.setDescription(oldAssessmentHistory.getDescription());
							copyAH.setName(oldAssessmentHistory.getName());
							copyAH.setType(oldAssessmentHistory.getType());
							assessmentHistoryList.add(copyAH);
							dao.delete(oldAssessmentHistory);
						}
					}
					else
					{
						dao.delete(oldAssessmentHistory);
					}
				}
			}
						
        } catch (Exception e) {
        	LogUtils.log(e.getMessage(), "AG", e);
            e.printStackTrace();
            return false;
        }

		
		// The Topic must carry a Patient; it is dereferenced below on every path, even when only
		// PROVIDER records are rebuilt.
		Patient patient = topic.getPatient();
		
		//build AssessmentHistory record for Patient demographics
		
		if(table == null)
		{
			cmd = sf.getClassMetadata(Patient.class);
			propertyNames = cmd.getPropertyNames();
			// The create date is filled in before the Patient's properties are read, so it is
			// never read as null there.
			if (patient.getCreateDate() == null) {
				patient.setCreateDate(new Date());
			}
			

			assessmentHistoryList.addAll(processAssessmentHistoryData(cmd, propertyNames, patient, "PATIENT"));

			//build the AssessmentHistory record for the Provider data
	
			cmd = sf.getClassMetadata(Provider.class);
			propertyNames = cmd.getPropertyNames();
			assessmentHistoryList.addAll(processAssessmentHistoryData(cmd, propertyNames, patient
					.getProvider(), "PROVIDER"));
		}
		else
		{
			//build the AssessmentHistory record for the requested table only

			if(table.equalsIgnoreCase("PROVIDER"))
			{

				cmd = sf.getClassMetadata(Provider.class);
			}
			else if(table.equalsIgnoreCase("PATIENT"))
			{
				cmd = sf.getClassMetadata(Patient.class);
			}
			propertyNames = cmd.getPropertyNames();
			if (patient.getCreateDate() == null) {
				patient.setCreateDate(new Date());
			}
			
			if(table.equalsIgnoreCase("PROVIDER"))
			{
				assessmentHistoryList.addAll(processAssessmentHistoryData(cmd, propertyNames, patient
						.getProvider(), table.toUpperCase()));
			}
			else if(table.equalsIgnoreCase("PATIENT"))
			{
				assessmentHistoryList.addAll(processAssessmentHistoryData(cmd, propertyNames, patient, table.toUpperCase()));
			}
					
		}
		
		//Save the newAssessmentHistory to the database
		topic.setAssessmentHistory(assessmentHistoryList);

		TopicDAO tdao = new TopicDAO();
		try {
			// The deletes above were already issued, so a failed save still leaves the old records
			// gone. The failure is reported through ExceptionHandler and turned into false.
			tdao.save(topic);
		} catch (PersistenceException e) {
			ExceptionHandler.handleException(e, true);
			return false;
		}
		return true;
	}


	/**
	 * Create an AssessmentHistory record for a given Patient and Provider object. This method uses the data
	 * stored in the Patient and Provider objects to create new AssessmentHistory records.
	 * @param topicID - the ID of that classes Topic ID
	 * @param pat - patient instance containing data returned from the patient.
	 * @param prov - provider instance containing data returned from the patient.
	 * @return boolean - true if successful, otherwise false.
	 * @throws HibernateException Thrown if errors were encountered saving the information to the database 
	 * using Hibernate.
	 */
	public boolean createAssessmentHistory(String topicID,Patient pat, Provider prov) throws HibernateException {
		// All rows go into one transaction on the current session. Provider rows are written only
		// if every patient row succeeded. The rows are committed only when all of them succeeded;
		// after a failure the transaction is rolled back.
		boolean ret = true;
		AssessmentHistoryLT ah = null;
		
		Session session = Activator.getDefault().getSessionFactory().getCurrentSession();
		Transaction t = session.beginTransaction();
		
		try 
		{
			for(String col : PatientMap.getDbColumnNames())
			{
				ah = new AssessmentHistoryLT();
				ah.setQuestionCode(col);
				String method = PatientMap.getMethodNameFromColumnName(col);
				
				// The getter is resolved by name through java.beans.Expression. For column name X,
				// PatientMap supplies a method name M and getM is called. getDesc turns a Date into
				// its display text; the provider is passed on as its id.
				Expression expression = new Expression(pat, "get" + method, null);
				Object val = expression.getValue();
				
				String field = PatientMap.getFormFieldFromColumn(col);
				String displayVal =(String) PatientMap.getDesc(field, val instanceof Provider ? ((Provider) val).getId() : val);
				ah.setDescription(displayVal);
				ah.setName(displayVal);
				ah.setType("PATIENT");
				ah.setTopicId(topicID);
				
				session.save(ah);
			}
			
			// The birth date submit code is not part of PatientMap's columns, so it is added as
			// its own PATIENT row after them.
			ah = new AssessmentHistoryLT();
			ah.setQuestionCode("BIRTH_SUBMIT_CODE");
			String displayVal =pat.getBirthDateSubmitCode();
			ah.setDescription(displayVal);
			ah.setName(displayVal);
			ah.setType("PATIENT");
			ah.setTopicId(topicID);
			
			session.save(ah);
			
		} 
		catch (Exception e) 
		{
			ret = false;
		}

		if(ret)
		{
			try 
			{


				for(String col : ProviderMap.getDbColumnNames())
				{
					ah = new AssessmentHistoryLT();
					ah.setQuestionCode(col);
					String method = ProviderMap.getMethodNameFromColumnName(col);
					
					Expression expression = new Expression(prov, "get" + method, null);
					String val = (String) expression.getValue();
					
					String field = ProviderMap.getFormFieldFromColumn(col);
					String displayVal =(String) ProviderMap.getDesc(field, val);
					ah.setDescription(displayVal);
					ah.setName(displayVal);
					ah.setType("PROVIDER");
					ah.setTopicId(topicID);
					
					session.save(ah);
					
				}

			}
					
			 catch (Exception e) 
			{
				ret = false;
			}
			
		}
		
		
		if (ret)
			t.commit();
		else
			t.rollback();
		return ret;
	
	}
	
	
	/**
	 * This builds the same records as the four-argument overload but does not save the Topic. It
	 * returns false when topic is null or an old record could not be deleted.
	 */
	public boolean createAssessmentHistory(Topic topic, Configuration cnfg, SessionFactory sf, String table, Session session) throws HibernateException {
		ClassMetadata cmd = null;
		String[] propertyNames = null;
		if (topic == null) {
			return false;
		}
		
		Set<AssessmentHistory> oldAssessmentHistoryList = topic.getAssessmentHistory();
		AssessmentHistoryDAO dao = new AssessmentHistoryDAO();
		HashSet<AssessmentHistory> assessmentHistoryList = new HashSet<AssessmentHistory>();
        try 
        {
            //delete old assessment history records, keeping copies of those of other types
			if (oldAssessmentHistoryList != null)
			{
				
				Iterator<AssessmentHistory> iterator = oldAssessmentHistoryList.iterator();
				while (iterator.hasNext()) 
				{
					AssessmentHistory oldAssessmentHistory = iterator.next();
					if(table != null)
					{
						if(oldAssessmentHistory.getType().equalsIgnoreCase(table.toUpperCase()))
						{
							dao.delete(oldAssessmentHistory);
						}
						else
						{
							AssessmentHistory copyAH = new AssessmentHistory();
							copyAH.setQuestionCode(oldAssessmentHistory.getQuestionCode());
							copyAH.setDescription(oldAssessmentHistory.getDescription());
							copyAH.setName(oldAssessmentHistory.getName());
							copyAH.setType(oldAssessmentHistory.getType());
							assessmentHistoryList.add(copyAH);
							dao.delete(oldAssessmentHistory);
						}
					}
					else
					{
						dao.delete(oldAssessmentHistory);
					}
				}
			}
						
        } catch (Exception e) {
        	LogUtils.log(e.getMessage(), "AG", e);
            e.printStackTrace();
            return false;
        }

		
		Patient patient = topic.getPatient();
		
		//build AssessmentHistory record for Patient demographics
		
		if(table == null)
		{
			cmd = sf.getClassMetadata(Patient.class);
			propertyNames = cmd.getPropertyNames();
			if (patient.getCreateDate() == null) {
				patient.setCreateDate(new Date());
			}
			

			assessmentHistoryList.addAll(processAssessmentHistoryData(cmd, propertyNames, patient, "PATIENT"));

			//build the AssessmentHistory record for the Provider data
	
			cmd = sf.getClassMetadata(Provider.class);
			propertyNames = cmd.getPropertyNames();
			assessmentHistoryList.addAll(processAssessmentHistoryData(cmd, propertyNames, patient
					.getProvider(), "PROVIDER"));
		}
		else
		{
			//build the AssessmentHistory record for the requested table only

			if(table.equalsIgnoreCase("PROVIDER"))
			{

				cmd = sf.getClassMetadata(Provider.class);
			}
			else if(table.equalsIgnoreCase("PATIENT"))
			{
				cmd = sf.getClassMetadata(Patient.class);
			}
			propertyNames = cmd.getPropertyNames();
			if (patient.getCreateDate() == null) {
				patient.setCreateDate(new Date());
			}
			
			if(table.equalsIgnoreCase("PROVIDER"))
			{
				assessmentHistoryList.addAll(processAssessmentHistoryData(cmd, propertyNames, patient
						.getProvider(), table.toUpperCase()));
			}
			else if(table.equalsIgnoreCase("PATIENT"))
			{
				assessmentHistoryList.addAll(processAssessmentHistoryData(cmd, propertyNames, patient, table.toUpperCase()));
			}
					
		}
		
		//Attach the new AssessmentHistory records to the topic; the caller saves it
		topic.setAssessmentHistory(assessmentHistoryList);
		
		return true;
	}	
	
	/**
	 * Builds one record per readable property of a Patient or Provider, keyed by the upper-cased
	 * column name. Metadata other than SingleTableEntityPersister yields an empty set.
	 */
	private HashSet<AssessmentHistory> processAssessmentHistoryData(ClassMetadata cmd, String[] propertyNames, Object pojo, String type)
			throws HibernateException {
		Method worker;
		AssessmentHistory newAh;
		HashSet<AssessmentHistory> ahCol = new HashSet<AssessmentHistory>();
		if (cmd instanceof SingleTableEntityPersister) {
			SingleTableEntityPersister step = (SingleTableEntityPersister) cmd;

	
			String[] propertyColumnNames = new String[step
					.getPropertyNames().length]; 

			String[] oneItem = null;
			for (int i = 0; i < step.getPropertyNames().length; i++) {
				// Only the first column of each property is used, so a multi-column property is
				// keyed by its first column alone.
				oneItem = step.getPropertyColumnNames(i);
				propertyColumnNames[i] = oneItem[0];
				oneItem = null;
			}
			worker = null;
			Object value = null;
			String strFormatted = null;
			Type propType = null;
			// If the property and column name arrays differ in length, the loop runs zero times
			// and no records are produced.
			for (int i = 0; propertyColumnNames != null && i < propertyColumnNames.length
					&& i < propertyNames.length
					&& propertyNames.length == propertyColumnNames.length; i++) {

				/**
				 * The Provider column of the Patient (column PROVIDER_ID)
				 * is output as the ID of the Provider object.
				 */

				propType = cmd.getPropertyType(propertyNames[i]);

				try {

					/**
					 * Get the method of the Patient object and invoke it. The
					 * method name is derived by concatenating the lowercase
					 * word "get" to the property name.
					 */

			        /*
			         * Short circuit for Patient ID column because different from 
			         * Provider ID, and we don't want it for the assessment
			         * history table.
			         */
					if (pojo instanceof Patient && !(isInIt(new String [] {"ID"}, propertyColumnNames[i])))
					{

						Class<Patient> residentClass = Patient.class;
						Patient resident = (Patient) pojo;
						// The getter name is "get" plus the capitalised property name, e.g.
						// property "lastName" gives "getLastName".
						worker = residentClass.getMethod("get" + StringUtils.capitalize(propertyNames[i]));
						value = worker.invoke(resident);
						
						
						if (propType instanceof ManyToOneType) {
							
							// A Patient's PROVIDER_ID many-to-one is written as the Provider's id,
							// or "" when there is no Provider, which then yields no record.
							if (StringUtils.equalsIgnoreCase("PROVIDER_ID", propertyColumnNames[i])) {

								strFormatted = value != null ? resident.getProvider().getId() : "";

							}
						}
					}
					
					/**
					 * Get the method of the Provider object and invoke it. The
					 * method name is derived by concatenating the lowercase
					 * word "get" to the property name.
					 */
					
			        /*
			         * Short circuit the ID and audit columns in the Provider PojO and the database
			         * that are not used for the assessment history table.
			         */
					
					else if (pojo instanceof Provider && !(isInIt(new String [] {"ID", "PROVIDER_ID", "CREATE_DATE", "CREATE_USER", "UPDATE_DATE", "UPDATE_USER"}, propertyColumnNames[i])))
					{
						Class<Provider> providerClass = Provider.class;
						
							worker = providerClass.getMethod("get" + StringUtils.capitalize(propertyNames[i]));
							value = worker.invoke(pojo);
					}
							/*
					 * Now we need to convert the value to a reasonable String representation
					 * depending on whatever the property type is. Unless this already has
					 * a value set above.
					 */
					if( strFormatted == null )
					{
						strFormatted = getFormattedString(propType, value, propertyColumnNames[i]);
					}
					/*
					 * AssessmentHistory records shall be created only for non-null values.
					 */
					if(value != null && StringUtils.isNotBlank(strFormatted))
					{
						/*
						 * Create a new AssessmentHistory record for this question/value
						 */

						newAh = createAssessmentHistoryRecord(propertyColumnNames[i], strFormatted, type);

						/*
						 * Add this AssessmentHistory object to the set of AssessmentHistory objects
						 * to make sure we don't have any duplicated AssessmentHistory records.
						 */
						ahCol.add(newAh);

					}
				} catch (Throwable t) {
					// One failing property aborts the whole object. The partly built set is
					// discarded and a HibernateException names the class, property and column.
					String msg = MessageFormat
							.format(
									"Unable to populate the assessment history for the object {0} with property name {1} and its corresponding column of {2}.",
									pojo.getClass().getName(), propertyNames[i],
									propertyColumnNames[i]);
					LogUtils.log(msg, this.getClass().getPackage().getName(),
							t);
					throw new HibernateException(msg);
				} finally {
					// These are reset after every property so that a value or formatted string
					// cannot carry over into the next column. The strFormatted == null test above
					// depends on this reset.
					propType = null;
					worker = null;
					value = null;
					strFormatted = null;
				}
			}
			return ahCol;
		}

		else {
			return ahCol;
		}
	}
	
	
	
	/**
	 * Case-insensitive membership test. A null itemId matches nothing.
	 */
	private boolean isInIt(String[] list, String itemId)
	{
		boolean foundIt = false;
		for( int i = 0; i < list.length; i++)
		{
			if( StringUtils.equalsIgnoreCase(list[i], itemId) )
			{
				foundIt = true;
				break;
			}
		}
		
		return foundIt;
	}

	/**
	 * Returns "" for a null value, except for a PROVIDER_ID many-to-one, which returns null
	 * because the caller formats that column from the Provider's id.
	 */
	private String getFormattedString(Type propType, Object value, String propertyColumnName) {

		String strFormatted = null;
		
		if( propType instanceof StringType || propType instanceof TextType )
			strFormatted = value != null ? value.toString() : "";
		else if( propType instanceof CustomType ) {

			// Encrypted date types are recognised by a substring of the type name. BIRTH_DT keeps
			// its database format via BirthdateUtil; other dates use the pattern yyyy-MM-dd.
			if( propType.getName().contains("EncryptedDateAsStringType") || propType.getName().contains("EncryptedBirthDateAsStringType"))
			{
				/*
				 * Birth dates use the format they are stored in the database.
				 */
				if(StringUtils.equalsIgnoreCase(propertyColumnName, "BIRTH_DT"))
					strFormatted = value != null ? BirthdateUtil.getDbFormattedDateString((java.util.Date)value) : "";
				else
					strFormatted = value != null ? DateFormatUtils.ISO_DATE_FORMAT.format(value) : "";
			}
			else
				strFormatted = value != null ? value.toString() : "";
			
		} else if( propType instanceof CharacterType) {
			strFormatted = value != null ? ((Character) value).toString() : "";
		} else if(propType instanceof DateType ) {
			/*
			 * Birth dates use the format they are stored in the database.
			 */
			if(StringUtils.equalsIgnoreCase(propertyColumnName, "BIRTH_DT"))
				strFormatted = value != null ? BirthdateUtil.getDbFormattedDateString((java.util.Date)value) : "";
			else
				strFormatted = value != null ? DateFormatUtils.ISO_DATE_FORMAT.format(value)
					: "";
		} else if(propType instanceof TimeType ) {
			// Time values are formatted with the pattern HH:mm:ss.
			strFormatted = value != null ? DateFormatUtils.ISO_TIME_NO_T_FORMAT.format(value)
					: "";
		} else if(propType instanceof TimestampType ) {
			// Timestamps are written to whole seconds; any fraction of a second is not included.
			strFormatted = value != null ? (FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss")).format(value) : "";
		} else if(propType instanceof IntegerType) {
			strFormatted = value != null ? ((Integer) value).toString() : "";
		} else if(propType instanceof LongType ) {
			strFormatted = value != null ? ((Long) value).toString() : "";
		} else if(propType instanceof DoubleType) {
			strFormatted = value != null ? ((Double) value).toString() : "";
		} else if(propType instanceof FloatType ) {
			strFormatted = value != null ? ((Float) value).toString() : "";
		} else if(propType instanceof ByteType) {
			strFormatted = value != null ? ((Byte) value).toString() : "";
		} else if(propType instanceof BinaryType) {
			// Bytes are listed in bracket form, e.g. {1, 2} gives "[1, 2]".
			strFormatted = value != null ? Arrays.toString( (byte[]) value ) : "";
		} else if(propType instanceof BooleanType ) {
			// Any text other than "true", in any case, becomes "false".
			strFormatted = value != null ? String.valueOf(Boolean.parseBoolean(value.toString())) : "";
		} else if(propType instanceof ShortType ) {
			strFormatted = value != null ? ((Short) value).toString() : "";
		} else if(propType instanceof BigDecimalType) {
			// toPlainString avoids exponent notation, e.g. 1E+3 gives "1000".
			strFormatted = value != null ? (new BigDecimal(value.toString())).toPlainString() : "";
		} else if(propType instanceof BigIntegerType ) {
			strFormatted = value != null ? (new BigInteger(value.toString())).toString() : "";

		} else if (propType instanceof ManyToOneType) {
			
			if (!StringUtils.equalsIgnoreCase("PROVIDER_ID", propertyColumnName)) {

				strFormatted = value != null ? value.toString() : "";

			}
		} else {
			// Unknown types fall back to toString and are logged at level 4.
			strFormatted = value != null ? value.toString() : "";
			LogUtils
					.log(
							MessageFormat
									.format(
											"Unexpected Hibernate Type encountered {0} for column name {1}.",
											propType.getClass().getName(),
											propertyColumnName), this.getClass()
									.getPackage().getName(), 4);
		}

		return strFormatted;
	}

	/**
	 * The question code is stored upper-cased. An empty or whitespace code or value is rejected,
	 * since isWhitespace is true for "". A null type leaves the type unset.
	 */
	private AssessmentHistory createAssessmentHistoryRecord(String qcode, String value, String type) {
		if (qcode == null) {
			throw new NullArgumentException("qcode");
		}

		if (StringUtils.isWhitespace(qcode)) {
			throw new IllegalArgumentException("qcode cannot have a white spaced question code.");
		}

		if (value == null) {
			throw new NullArgumentException("value");
		}

		if (StringUtils.isWhitespace(value)) {
			throw new IllegalArgumentException("value cannot have a blank or white spaced value.");
		}

		AssessmentHistory newAh = new AssessmentHistory();

		/*
		 * Now set the question code and its corresponding value to the
		 * AssessmentHistory record.
		 */
		newAh.setQuestionCode(StringUtils.upperCase(qcode));
		newAh.setDescription(value);
		newAh.setName(value);
		if(type != null)
		{
			newAh.setType(type);
		}

		return newAh;
	}
	
	/**
	 * Returns true when an error was logged. It returns false on success, and also when the
	 * patient or its id is null or empty. Topics with status EXPORTED or COMPLETED are left alone.
	 * The boolean from each createAssessmentHistory call is not checked.
	 */
	public boolean createAssHistoryByPatientId(Patient patient){
		
		boolean hasError = false;
		if (patient == null) { return false; }
		
		try{
			if(patient.getId() == null || patient.getId().isEmpty()) return false;
			
			CriteriaQuery cq = new CriteriaQuery();
			
			cq.add(Restrictions.eq("id", patient.getId()));
			
			TopicDAO topicDAO = new TopicDAO();
			List<Topic> topicList = null;
			
			try {
				cq = new CriteriaQuery();
				cq.add(Restrictions.eq("patient", patient));
				cq.add(Restrictions.ne("status", "EXPORTED"));
				cq.add(Restrictions.ne("status", "COMPLETED"));
				
				topicList = topicDAO.find(cq);
				if (topicList != null && topicList.size() > 0) 
				{
					Iterator<Topic> iterator = topicList.iterator();
					while (iterator.hasNext()) 
					{
						Topic topic = iterator.next();
						createAssessmentHistory(topic);
					}
				}
				 
			} catch (SearchException e) {
				LogUtils.log("SearchException: "+e.getMessage(), "AG", e);
	            e.printStackTrace();
	            hasError = true;
			}
			
		}catch(Exception e){
			LogUtils.log("Exception: "+e.getMessage(), "AG", e);
			hasError = true;
		}
		
		return hasError;
		
	}
	
	
	/**
	 * Same return convention as createAssHistoryByPatientId. Here only EXPORTED topics are
	 * skipped, so COMPLETED topics of the provider's patients are rebuilt too.
	 */
	public boolean createAssHistoryByProvider(Provider provider){
		boolean hasError = false;
		if (provider == null) { return false; }
		
		try{
			if(provider.getId() == null || provider.getId().isEmpty()) return false;
			
			CriteriaQuery cq = new CriteriaQuery();
			
			PatientDAO patientDAO = new PatientDAO();
			TopicDAO topicDAO = new TopicDAO();
			List<Patient> patientList = null;
			List<Topic> topicList = null;
			

			try {
				cq = new CriteriaQuery();
				cq.add(Restrictions.eq("provider", provider));
				patientList = patientDAO.find(cq);
				if (patientList != null && patientList.size() > 0) 
				{
					Iterator<Patient> iterator = patientList.iterator();
					while (iterator.hasNext()) 
					{
						cq = new CriteriaQuery();
						cq.add(Restrictions.eq("patient", iterator.next()));
						cq.add(Restrictions.ne("status", "EXPORTED"));
						topicList = topicDAO.find(cq);
						
						if (topicList != null && topicList.size() > 0) 
						{
							Iterator<Topic> iterator2 = topicList.iterator();
							while (iterator2.hasNext()) 
							{
								Topic topic = iterator2.next();
								createAssessmentHistory(topic);
							}
						}
					}
				}
				 
			} catch (SearchException e) {
				LogUtils.log("SearchException: "+e.getMessage(), "AG", e);
	            e.printStackTrace();
	            hasError = true;
			}
			
		}catch(Exception e){
			LogUtils.log("Exception: "+e.getMessage(), "AG", e);
			hasError = true;
		}
		
		return hasError;
	}
	
	/**
	 * Logs the stack trace under "EXCEPTION" and also returns the buffer that holds it.
	 */
	private static ByteArrayOutputStream printStackTrace(Exception e) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream printer = new PrintStream(baos);
		e.printStackTrace(printer);
		LogUtils.log(baos.toString(), "EXCEPTION");
		return baos;

	}
	
}
