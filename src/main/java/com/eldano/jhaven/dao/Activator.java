/*
 * Builds and holds the single Hibernate SessionFactory that every DAO here reaches through
 * getDefault(). On the first getSessionFactory call it waits for the life-cycle jobs to finish and
 * checks the embedded database configuration. It then maps all entity classes, merges the bundled
 * hibernate.properties with the connection settings, and builds the factory. After that it
 * registers a string encryptor and, on non-client installs, runs a grant statement.
 * closeSessionFactory discards the factory, so the next request repeats the whole sequence.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.Answer;
import com.eldano.jhaven.dao.dt.AnswerLT;
import com.eldano.jhaven.dao.dt.ApplicationProperty;
import com.eldano.jhaven.dao.dt.AssessmentDetermination;
import com.eldano.jhaven.dao.dt.AssessmentDeterminationLT;
import com.eldano.jhaven.dao.dt.AssessmentHistory;
import com.eldano.jhaven.dao.dt.AssessmentHistoryLT;
import com.eldano.jhaven.dao.dt.AuditTable;
import com.eldano.jhaven.dao.dt.Branch;
import com.eldano.jhaven.dao.dt.BranchHistory;
import com.eldano.jhaven.dao.dt.Ethnicity;
import com.eldano.jhaven.dao.dt.ExportRecord;
import com.eldano.jhaven.dao.dt.Gender;
import com.eldano.jhaven.dao.dt.LockTable;
import com.eldano.jhaven.dao.dt.Measure;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.PatientHistory;
import com.eldano.jhaven.dao.dt.Preference;
import com.eldano.jhaven.dao.dt.PreviousExport;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.ProviderHistory;
import com.eldano.jhaven.dao.dt.Race;
import com.eldano.jhaven.dao.dt.ReportAssDeterQuestions;
import com.eldano.jhaven.dao.dt.ReportAssessmentErrors;
import com.eldano.jhaven.dao.dt.ReportMeasureAnswers;
import com.eldano.jhaven.dao.dt.ReportMeasureQuestions;
import com.eldano.jhaven.dao.dt.SecurityRole;
import com.eldano.jhaven.dao.dt.State;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.TopicExport;
import com.eldano.jhaven.dao.dt.TopicHistory;
import com.eldano.jhaven.dao.dt.TopicLT;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.dao.dt.UserHistory;
import com.eldano.jhaven.dao.dt.UserLT;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.ifmc.qms.database.DatabasePlugin;
import org.ifmc.qms.database.IDatabase;
import org.ifmc.qms.database.IDatabaseConfiguration;
import org.ifmc.qms.hibernate.HibernateException;
import org.ifmc.qms.rcp.util.ProductUtil;
import org.ifmc.qms.util.EncryptionUtil;
import org.ifmc.qms.util.JobUtils;
import org.jasypt.encryption.pbe.PooledPBEStringEncryptor;
import org.jasypt.hibernate4.encryptor.HibernatePBEEncryptorRegistry;
import org.jasypt.salt.StringFixedSaltGenerator;
import org.osgi.framework.BundleContext;

/**
* This class controls the plug-in life cycle
*/
public class Activator extends AbstractUIPlugin
{
    // The plug-in ID
    public static final String PLUGIN_ID = "com.eldano.jhaven.dao";
    
    // The shared instance
    private static Activator plugin;
    
    /**
     * Built lazily by getSessionFactory and reset to null by closeSessionFactory; while it is
     * non-null, getConfiguration returns the cached configuration instead of building a new one.
     */
    private SessionFactory sessionFactory = null;
    /**
     * Becomes true only after the life-cycle job wait completes, so the wait happens at most once
     * per plug-in instance.
     */
    private boolean inited = false;
    /**
     * Read once when the instance is constructed; it decides whether getSessionFactory issues the
     * grant statement.
     */
    protected boolean client = ProductUtil.getProducts().isClient();
	/**
	 * Set by getConfiguration; read again after the factory is built to fetch
	 * jhaven.grant.password.
	 */
	Configuration configuration = null;

    /**
    * The constructor
    */
    public Activator()
    {
        super();
        // The static reference exists only between construction and stop(); getDefault() returns
        // null outside that window, and DAO calls through it would then fail.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception
    {
        plugin = null;
        super.stop(context);
    }

    /**
    * Returns the shared instance
    * 
    * @return the shared instance
    */
    public static Activator getDefault()
    {
        return plugin;
    }
    
    /**
     * Returns an initialized SessionFactory
     * 
     * @return An initialized SessionFactory
     * @throws HibernateException If Hibernate could not be initialized
     */
    public synchronized SessionFactory getSessionFactory() throws HibernateException
    {
        // The method is synchronized, so concurrent callers cannot build two factories; every
        // later call skips straight to the return.
        if (sessionFactory == null)
        {
        	// This wait runs before the embedded database is touched, so the database loads only
        	// after the perspective jobs have completed.
        	checkPersistenceStorageStatus();
    		IDatabase database = DatabasePlugin.getDefault().getEmbeddedDatabase("com.eldano.jhaven.app.perspective");
    		
    		// If the configuration is incomplete, no factory is built and the exception leaves
    		// sessionFactory null, so the next call checks again.
    		if (database.checkConfiguration())
    		{
	            try
	            {
			        // Because sessionFactory is still null, this builds a fresh Configuration with
			        // every mapped class and stores it in the field used again at the grant step.
			        Configuration configuration = getConfiguration();
			        configuration.addProperties(createProperties(database.getConfiguration()));
			        sessionFactory = configuration.buildSessionFactory();
				}
				catch (Throwable t)
				{
					// Any failure during the build is wrapped, and sessionFactory stays null, so a
					// later call retries the full build.
					throw new HibernateException("An error occurred while initializing Hibernate", t);
				}
		    }
    		else
    			throw new HibernateException("The database configuration is not complete");
	        
	        try 
	        {
	        	try {
	        		// The encryptor is registered only after the factory exists; any failure here
	        		// is printed and ignored, and the factory is still returned.
	        		PooledPBEStringEncryptor strongEncryptor = new PooledPBEStringEncryptor();
	        		strongEncryptor.setPoolSize(4);
	        		strongEncryptor.setPassword(EncryptionUtil.getK());
	        		strongEncryptor.setProvider(new BouncyCastleProvider());
	        		strongEncryptor.setAlgorithm(EncryptionUtil.getA());
	        		strongEncryptor.setSaltGenerator(new StringFixedSaltGenerator(EncryptionUtil.getS()));
	        		
	        		HibernatePBEEncryptorRegistry registry = HibernatePBEEncryptorRegistry.getInstance();
	        		// Code that looks up an encryptor under this registered name receives this
	        		// pooled instance.
	        		registry.registerPBEStringEncryptor("strongHibernateStringEncryptor", strongEncryptor);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
		        // Client installs skip the grant; only the installation that hosts the database
		        // runs it.
		        if (!client)
		        {
		        	// The grant runs in its own transaction on the current session, and its
		        	// password parameter comes from the configuration field filled above; a
		        	// failure is printed and the built factory is still returned.
		        	Transaction tx = sessionFactory.getCurrentSession().beginTransaction();
		        	// The password that client installs connect with is the setting jhaven.grant.password
		        	sessionFactory.getCurrentSession().createSQLQuery("grant all on *.* to 'root'@'%' identified by ? with grant option")
		        			.setParameter(0, configuration.getProperty("jhaven.grant.password")).executeUpdate();
		        	tx.commit();
		        }
	        } 
	        catch (Exception e) 
	        {
	        	e.printStackTrace();
	        }
        }    
        
        // Returns the cached factory on every call after the first successful build.
        return sessionFactory;
    }

    /* 
     * Closes any open Hibernate session and frees resources used by hibernate
     */
    public synchronized void closeSessionFactory()
    {
    	// The null and isClosed checks make this method harmless to call repeatedly or before any
    	// factory has been built.
    	if ((sessionFactory != null) && (!sessionFactory.isClosed()))
    		sessionFactory.close();
        
        // Clearing the field forces the next getSessionFactory call to rebuild the configuration,
        // re-register the encryptor and rerun the grant.
        sessionFactory = null;
    }
    
    /**
     * Internal method that is used to make sure that the Perspective jobs have completed before starting to load
     * the database.
     */
    private void checkPersistenceStorageStatus()
    {
    	// If job set already inited return
    	if (inited) {
    		// After one successful wait, later factory rebuilds do not wait again.
    		return;
    	}

    	// If the wait is interrupted, inited stays false, so the next factory build waits once
    	// more.
    	try
    	{
	    	// Wait for any UI jobs
	    	JobUtils.waitForFamilyMembers("Life_Cycle_Family");
	    	
	    	// Set inited flag
	    	inited = true;
    	}
    	catch (InterruptedException ex)
    	{
    		// The interruption is rethrown unchecked, which aborts getSessionFactory before any
    		// database work.
    		throw new RuntimeException(ex.getMessage(), ex);
    	}
    }

    /**
     * Creates configuration properties for Hibernate Session Factory using the specified database connection information.
     * 
     * @param configuration The database connection information
     * @return The properties that can be used to configure Hibernate
     * @throws IOException If the default Hibernate properties could not be located
     */
    private Properties createProperties(IDatabaseConfiguration configuration) throws IOException
	{
		// The bundled hibernate.properties file supplies the defaults, and the connection keys set
		// below override any matching entries in it.
		URL url = getBundle().getResource("hibernate.properties");
		Properties properties = new Properties(); 
		BufferedInputStream bis = null;
		
		try
		{
			bis = new BufferedInputStream(url.openStream());
			properties.load(bis);
			// These five settings come from the embedded database configuration, so the driver,
			// URL, credentials and dialect always follow that configuration, not the file.
			properties.setProperty("hibernate.connection.driver_class", configuration.getDriverName());
			properties.setProperty("hibernate.connection.url", configuration.getUrl());
			properties.setProperty("hibernate.connection.username", configuration.getUsername());
			properties.setProperty("hibernate.connection.password", configuration.getPassword());
			properties.setProperty("hibernate.dialect", configuration.getDialect());
		}
		finally
		{
			// The finally block closes the stream even when loading fails, and the IOException
			// still propagates to getSessionFactory.
			if (bis != null) bis.close();
			bis = null;
		}
		
		return properties;
	}

    /**
     * Returns the Hibernate configuration, creating it with all mapped classes
     * while no session factory has been built yet.
     */
    public Configuration getConfiguration()
    {    
    	// Once a factory exists, the same Configuration is returned; before that, each call
    	// discards the previous one and builds a new one.
    	if (sessionFactory != null) return this.configuration;
        this.configuration = new Configuration();
        // Each addClass call loads the mapping for that entity, and only the classes listed here
        // are known to the factory.
        this.configuration.addClass(ApplicationProperty.class);
        this.configuration.addClass(Answer.class);
        this.configuration.addClass(AnswerLT.class);
        this.configuration.addClass(AssessmentDetermination.class);
        this.configuration.addClass(AssessmentDeterminationLT.class);
        this.configuration.addClass(AssessmentHistory.class);
        this.configuration.addClass(AssessmentHistoryLT.class);
        this.configuration.addClass(LockTable.class);
        this.configuration.addClass(AuditTable.class);
        this.configuration.addClass(ExportRecord.class);
        this.configuration.addClass(PreviousExport.class);
        this.configuration.addClass(Measure.class);
        this.configuration.addClass(Preference.class);
        this.configuration.addClass(Provider.class);
        this.configuration.addClass(ProviderHistory.class);
        this.configuration.addClass(Branch.class);
        this.configuration.addClass(BranchHistory.class);
        this.configuration.addClass(Patient.class);
        this.configuration.addClass(PatientHistory.class);
        this.configuration.addClass(SecurityRole.class);
        this.configuration.addClass(Topic.class);
        this.configuration.addClass(TopicLT.class);
        this.configuration.addClass(TopicHistory.class);
        this.configuration.addClass(TopicExport.class);
        this.configuration.addClass(User.class);
        this.configuration.addClass(UserLT.class);
        this.configuration.addClass(UserHistory.class);
        this.configuration.addClass(ReportMeasureAnswers.class);
        this.configuration.addClass(ReportAssessmentErrors.class);
        this.configuration.addClass(ReportMeasureQuestions.class);
        this.configuration.addClass(ReportAssDeterQuestions.class);
        this.configuration.addClass(Gender.class);
        this.configuration.addClass(Race.class);
        this.configuration.addClass(Ethnicity.class);
        this.configuration.addClass(State.class);
        return this.configuration;
    }
}
