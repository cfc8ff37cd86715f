// Stand-in for the framework's org.ifmc.qms.util.JobUtils (not served by any registry): hands on to
// the Eclipse job manager (org.eclipse.core.jobs).
package org.ifmc.qms.util;

import org.eclipse.core.runtime.jobs.Job;

public class JobUtils {

	/** Waits until no job of the family is running or waiting. */
	public static void waitForFamilyMembers(String family) throws InterruptedException {
		Job.getJobManager().join(family, null);
	}
}
