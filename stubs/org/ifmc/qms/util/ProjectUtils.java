// Stand-in for the framework's org.ifmc.qms.util.ProjectUtils (not served by any registry): the
// application's project. It is read once from project.xml, which the plug-in ships at the root of
// its classpath: <project> holds <model name=".."/> and <timePeriod version=".." startDate=".."
// endDate=".."/> elements, dates as yyyy-MM-dd.
package org.ifmc.qms.util;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ifmc.qms.project.Model;
import org.ifmc.qms.project.Project;
import org.ifmc.qms.project.TimePeriod;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProjectUtils {
	private static Project project;

	public static synchronized Project getProject() {
		if (project == null) {
			try (InputStream in = ProjectUtils.class.getResourceAsStream("/project.xml")) {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				Project p = new Project();
				NodeList models = doc.getElementsByTagName("model");
				for (int i = 0; i < models.getLength(); i++) {
					p.getModel().add(new Model(((Element) models.item(i)).getAttribute("name")));
				}
				NodeList periods = doc.getElementsByTagName("timePeriod");
				for (int i = 0; i < periods.getLength(); i++) {
					Element e = (Element) periods.item(i);
					p.getTimePeriod().add(
							new TimePeriod(e.getAttribute("version"), e.getAttribute("startDate"), e.getAttribute("endDate")));
				}
				project = p;
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read project.xml", e);
			}
		}
		return project;
	}

	/** The same project as getProject. */
	public static Project getCurrentProject() {
		return getProject();
	}
}
