package com.eldano.jhaven.example;

import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.dao.util.CARTSecurityDAOImpl;

import java.nio.file.Files;
import java.util.Map;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.hibernate.SessionFactory;
import org.ifmc.qms.rcp.util.ProductUtil;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Does what the application does with this plug-in, and no more: the OSGi framework starts the
 * plug-in's Activator, the perspective's session is opened, the user named on the command line
 * logs in (or nobody, when no name is given), and the DAOs' session factory is opened.
 *
 * Run: mvn -q test-compile exec:java -Dexec.args="[user]"
 */
public class StartPlugin
{
	/** Starts the plug-in as the application does; gives the session of the current perspective. */
	public static ISession start(String userName) throws Exception
	{
		if (Activator.getDefault() == null)
		{
			Framework framework = new EquinoxFactory().newFramework(Map.of(Constants.FRAMEWORK_STORAGE,
					Files.createTempDirectory("osgi").toString()));
			framework.start();
			BundleContext context = framework.getBundleContext();
			new Activator().start(context);
		}
		ISession session = SessionManager.newInstance().openSession(PerspectiveUtils.getCurrentPerspectiveId());
		User user = userName == null ? null : (User) new CARTSecurityDAOImpl().getUser(userName);
		session.setAttribute("USER", user);
		session.setAttribute("USER_ROLE", user == null || user.getSecurityRole() == null ? null : user.getSecurityRole().getDescription());
		session.setAttribute("client", Boolean.valueOf(ProductUtil.getProducts().isClient()));
		return session;
	}

	public static void main(String[] args) throws Exception
	{
		String userName = args.length > 0 ? args[0] : null;
		ISession session = start(userName);
		System.out.println("Plug-in " + Activator.PLUGIN_ID + " started.");
		if (userName != null)
		{
			System.out.println(session.getAttribute("USER") == null ? "No user " + userName + ": going on without a user."
					: "Logged in " + userName + " as " + session.getAttribute("USER_ROLE") + ".");
		}
		SessionFactory sessionFactory = Activator.getDefault().getSessionFactory();
		Object roles = sessionFactory.openSession().createSQLQuery("select count(*) from SECURITY_ROLE").uniqueResult();
		System.out.println("Reached the database: " + roles + " security roles.");
		System.exit(0);
	}
}
