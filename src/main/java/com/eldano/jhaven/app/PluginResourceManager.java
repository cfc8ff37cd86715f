package com.eldano.jhaven.app;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ifmc.qms.datamodel.Answer;
import org.ifmc.qms.datamodel.Category;
import org.ifmc.qms.datamodel.Display;
import org.ifmc.qms.datamodel.Model;
import org.ifmc.qms.datamodel.Question;
import org.ifmc.qms.util.LogUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the questions of the project's models from the plug-in's own data, models.xml at the root
 * of its classpath. There each model element, named as in the project, holds category elements of
 * question elements (name, description, shortdescription and display). A question lists its answer
 * elements (name is the stored code, description the text shown), or names a shared answers list
 * by its id in its answers attribute. A question without a display attribute is not displayed.
 */
public class PluginResourceManager {

	/**
	 * Builds the questions of the given project model afresh on each call. Returns null when the
	 * data holds no model of that name or cannot be read.
	 */
	public Model loadModel(org.ifmc.qms.project.Model model) {
		String name = model.getName();
		try (InputStream in = PluginResourceManager.class.getResourceAsStream("/models.xml")) {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			Map<String, Element> lists = new HashMap<String, Element>();
			NodeList shared = doc.getElementsByTagName("answers");
			for (int i = 0; i < shared.getLength(); i++) {
				Element list = (Element) shared.item(i);
				lists.put(list.getAttribute("id"), list);
			}
			NodeList models = doc.getElementsByTagName("model");
			for (int i = 0; i < models.getLength(); i++) {
				Element m = (Element) models.item(i);
				if (m.getAttribute("name").equals(name)) {
					return buildModel(m, lists);
				}
			}
			LogUtils.log("No questions for model " + name, PluginResourceManager.class.getPackage().getName());
		} catch (Exception e) {
			LogUtils.log("Cannot read the questions of model " + name, PluginResourceManager.class.getPackage().getName(), e);
		}
		return null;
	}

	private Model buildModel(Element m, Map<String, Element> lists) {
		Model model = new Model();
		NodeList categories = m.getElementsByTagName("category");
		for (int i = 0; i < categories.getLength(); i++) {
			Category category = new Category();
			NodeList questions = ((Element) categories.item(i)).getElementsByTagName("question");
			for (int j = 0; j < questions.getLength(); j++) {
				Element q = (Element) questions.item(j);
				Display display = q.hasAttribute("display") ? new Display(Integer.parseInt(q.getAttribute("display"))) : null;
				Question question = new Question(q.getAttribute("name"), q.getAttribute("description"),
						q.getAttribute("shortdescription"), display);
				Element answerHolder = q.hasAttribute("answers") ? lists.get(q.getAttribute("answers")) : q;
				NodeList answers = answerHolder.getElementsByTagName("answer");
				for (int k = 0; k < answers.getLength(); k++) {
					Element a = (Element) answers.item(k);
					question.getAnswer().add(new Answer(a.getAttribute("name"), a.getAttribute("description")));
				}
				category.getQuestion().add(question);
			}
			model.getCategory().add(category);
		}
		return model;
	}
}
