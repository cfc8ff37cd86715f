/*
 * Runs the plug-in's SWT screens in a real shell. Search areas loaded by PatientMap, ProviderMap
 * and BranchMap are shown, and their criteria rows are filled by selecting combo items and firing
 * selection events. A Heard listener records the criteria each Search click sends. Other tests
 * pass values through PropertyEditors into Patient, Provider and Branch and back through the maps,
 * or run searches under a PATIENT table lock so the progress dialog can be inspected while the
 * search waits. Each test gets a fresh shell, disposed after it, and the editor and form-data maps
 * start empty per test.
 */
package com.eldano.jhaven.dao.util;

import static org.junit.Assert.*;

import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.BranchDAO;
import com.eldano.jhaven.dao.DbTest;
import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.ProviderDAO;
import com.eldano.jhaven.dao.dt.Answer;
import com.eldano.jhaven.dao.dt.Branch;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.TopicLT;
import com.eldano.jhaven.dao.dt.User;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.hibernate.Session;
import org.ifmc.qms.form.validation.FormData;
import org.ifmc.qms.paging.model.PagingModel;
import org.ifmc.qms.search.ui.util.SearchEvent;
import org.ifmc.qms.search.util.Operator;
import org.ifmc.qms.search.util.SearchCriteria;
import org.ifmc.qms.ui.model.attribute.editor.ChoiceLight;
import org.ifmc.qms.ui.model.attribute.editor.ComboBoxEditor;
import org.ifmc.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.ifmc.qms.ui.model.attribute.editor.PhoneEditor;
import org.ifmc.qms.ui.model.attribute.editor.PropertyEditor;
import org.ifmc.qms.ui.model.attribute.editor.SSNEditor;
import org.ifmc.qms.ui.widget.IWidgetSettings;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The plug-in's screens under Xvfb: the search panels the maps build, the searches behind their
 * progress dialog, the admin unlock, and the maps between the form's editors and the entities.
 */
public class ScreenTest extends DbTest {
	/**
	 * Settings handed to each search area: controls are left as built, and every style asked for
	 * is SWT.PUSH.
	 */
	static final IWidgetSettings SETTINGS = new IWidgetSettings() {
		public void setupControl(Control control) {
		}

		public int getStyle(String key) {
			return SWT.PUSH;
		}
	};

	/** The host's agency list: rows of name, facility id, state and id. */
	static class Agencies extends LabelProvider implements IStructuredContentProvider {
		/**
		 * Each row is name, facility id, state fixed to IA and id; tests read index 3 of a sent
		 * value to see which agency was chosen.
		 */
		final List<Object[]> rows = new ArrayList<Object[]>();

		Agencies(Provider... providers) {
			for (Provider p : providers) {
				rows.add(new Object[] { p.getFacilityName(), p.getFacilityId(), "IA", p.getId() });
			}
		}

		public Object[] getElements(Object input) {
			return rows.toArray();
		}

		public String getText(Object row) {
			// Labels read as name, dash and facility id, such as "South - 222", which is the text
			// the tests pick in value combos.
			return ((Object[]) row)[0] + " - " + ((Object[]) row)[1];
		}
	}

	/** What a search form tells its listeners. */
	static class Heard implements SearchListener {
		final List<SearchEvent> events = new ArrayList<SearchEvent>();
		/**
		 * Each page is copied as it arrives, so later changes to the passed collection do not
		 * change what was heard.
		 */
		final List<Collection<?>> pages = new ArrayList<Collection<?>>();

		Heard(SearchForm form) {
			form.addSearchListener(this);
		}

		public void searchPerformed(SearchEvent e) {
			events.add(e);
		}

		public void refreshList(Collection<?> results) {
			pages.add(new ArrayList<Object>(results));
		}

		/**
		 * Renders the latest event's criteria as field, operator and value, such as "[GenderCode
		 * EQ Female]"; with no events heard the lookup throws.
		 */
		String last() {
			List<String> said = new ArrayList<String>();
			for (SearchCriteria sc : criteria()) {
				said.add(sc.getFieldName() + " " + sc.getOp() + " " + sc.getValue());
			}
			return said.toString();
		}

		SearchCriteria[] criteria() {
			return events.get(events.size() - 1).getSearchCriteria();
		}
	}

	Shell shell;
	Map<String, PropertyEditor> editors = new HashMap<String, PropertyEditor>();
	Map<String, FormData> data = new HashMap<String, FormData>();

	@Before
	public void openShell() {
		shell = new Shell(Display.getDefault());
		shell.setLayout(new GridLayout());
		shell.open();
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	/** Puts the area into the shell as a view does. */
	Composite show(SearchArea area) {
		Composite c = new Composite(shell, SWT.NONE);
		c.setLayout(new GridLayout());
		area.createControl(c, SETTINGS);
		// A deep layout after creating the controls sizes the new composite and all its children
		// in the open shell.
		shell.layout(true, true);
		return c;
	}

	static Combo combo(PropertyEditor editor) {
		// Every criteria editor here is a combo field editor; any other editor fails this cast.
		return ((ComboBoxFieldEditor) editor.getFieldEditor(null)).getComboField();
	}

	/** Fills row i as a user does: picks field and condition, picks or types the value. */
	static void row(SearchForm form, int i, String field, String op, String value) {
		SearchForm.CriteriaEditor ce = form.getcEditors().get(i);
		pick(combo(ce.getKeyEditor()), field);
		pick(combo(ce.getOpEditor()), op);
		Combo v = combo(ce.getValueEditor());
		// A value not among the combo's items is typed as text, as for free-text fields; a listed
		// value, or null, goes through pick.
		if (value != null && v.indexOf(value) < 0) {
			v.setText(value);
		} else {
			pick(v, value);
		}
	}

	static void pick(Combo c, String item) {
		if (item != null) {
			// Selecting an item programmatically raises no SWT event, so Selection is sent by hand
			// to run the form's listeners; a null item leaves the combo unchanged.
			c.select(c.indexOf(item));
			c.notifyListeners(SWT.Selection, new Event());
		}
	}

	static List<Button> buttons(Composite c) {
		List<Button> found = new ArrayList<Button>();
		for (Control k : c.getChildren()) {
			// Recurses into nested composites, so buttons anywhere below c are found, in child
			// order.
			found.addAll(k instanceof Composite ? buttons((Composite) k) : k instanceof Button ? List.of((Button) k) : List.of());
		}
		return found;
	}

	static String texts(Composite c, int style) {
		List<String> found = new ArrayList<String>();
		for (Button b : buttons(c)) {
			// A button counts when its style shares any bit with the mask, so SWT.PUSH | SWT.CHECK
			// lists both kinds.
			if ((b.getStyle() & style) != 0) {
				found.add(b.getText());
			}
		}
		return found.toString();
	}

	/** Clicks Search and gives what the listeners heard. */
	static Heard search(SearchArea area, Composite panel) {
		// The listener is added before the click so the event that the click raises is captured.
		Heard heard = new Heard(area.getSearchForm());
		click(panel, "&Search");
		return heard;
	}

	static void click(Composite c, String text) {
		for (Button b : buttons(c)) {
			if (b.getText().equals(text)) {
				// The selection is flipped first so a check box changes state before its handler
				// runs; only the first button with the exact text, mnemonic ampersand included, is
				// clicked.
				b.setSelection(!b.getSelection());
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		fail("no button " + text);
	}

	PropertyEditor edit(String field, Object value) {
		return edit(field, new PropertyEditor(null), value);
	}

	/** Puts an editor on the form holding value; text is typed into its field on screen. */
	PropertyEditor edit(String field, PropertyEditor editor, Object value) {
		editors.put(field, editor);
		// Plain strings are typed into the editor's text control, the second of its field editor's
		// controls, so the maps read them as user input; combo editors and other values are set
		// directly.
		if (value instanceof String && !(editor instanceof ComboBoxEditor)) {
			((Text) editor.getFieldEditor(shell).getControls(shell)[1]).setText((String) value);
		} else {
			editor.setValue(value);
		}
		return editor;
	}

	/** Check-box choices; a name ending in "|NA" is not assessed. */
	static ChoiceLight[] lights(String... names) {
		ChoiceLight[] lights = new ChoiceLight[names.length];
		for (int i = 0; i < names.length; i++) {
			// The "|NA" suffix is stripped from the name and kept as the not-assessed flag: "6 -
			// White|NA" becomes choice "6 - White" marked not assessed.
			lights[i] = new ChoiceLight(names[i].replace("|NA", ""));
			lights[i].setNotAssessed(names[i].endsWith("|NA"));
		}
		return lights;
	}

	/** The values joined by spaces; check-box choices as their names, form data as their value. */
	static String join(Object... values) {
		List<String> s = new ArrayList<String>();
		for (Object v : values) {
			if (v instanceof ChoiceLight[]) {
				List<String> names = new ArrayList<String>();
				for (ChoiceLight l : (ChoiceLight[]) v) {
					names.add(l.getName() + (l.isNotAssessed() ? "|NA" : ""));
				}
				v = names;
			}
			// Form data prints its wrapped value, and null prints as "null", which several
			// expected strings rely on.
			s.add(v instanceof FormData ? String.valueOf(((FormData) v).getData().getValue()) : String.valueOf(v));
		}
		return String.join(" ", s);
	}

	static Answer answer(String code, String name, String id) {
		Answer a = new Answer();
		a.setQuestionCode(code);
		a.setName(name);
		a.setDescription(name);
		a.setId(id);
		return a;
	}

	static String today(String pattern) {
		// Creation dates are stamped with the current date, so expected strings are built from
		// today in the pattern each map uses.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	@Test
	public void patientPanelSendsItsCompleteRowsAndPages() throws Exception {
		Provider north = provider("111", "North"), south = provider("222", "South");
		login("multi", "7", north);
		SearchArea area = PatientMap.loadSearchArea(new Agencies(north, south));
		Composite panel = show(area);
		SearchForm form = area.getSearchForm();
		assertEquals(4, form.getcEditors().size());
		assertEquals("each shown question but Hidden; Agency ID for role 7", 22, combo(form.getcEditors().get(3).getKeyEditor()).getItemCount());
		// Only push and check buttons count here: the Search and Clear pair and the paging pair,
		// with no check boxes for this login.
		assertEquals("[&Search, &Clear, < Previous, Next >]", texts(panel, SWT.PUSH | SWT.CHECK));

		// Choosing Gender alone fills the row's operator and value combos, which are checked
		// before the row is completed.
		row(form, 0, "Gender", null, null);
		assertEquals("[=, !=][Male, Female]", Arrays.toString(combo(form.getcEditors().get(0).getOpEditor()).getItems())
				+ Arrays.toString(combo(form.getcEditors().get(0).getValueEditor()).getItems()));
		row(form, 0, "Gender", "=", "Female");
		row(form, 1, "Last Name", "like", "smi");
		row(form, 2, "Agency ID", "=", "South - 222");
		// Row 3 gets a field but no condition or value, so the Search click that follows is
		// refused.
		row(form, 3, "Birth Date", null, null);
		Heard heard = new Heard(form);
		try {
			click(panel, "&Search");
			fail("a half-filled row is refused");
		} catch (IllegalStateException e) {
			// The "Search Criteria Missing" dialog asks the workbench, the host that is not
			// rebuilt here, for its shell; the search goes no further.
			assertEquals("Workbench has not been created yet.", e.getMessage());
		}
		// The refusal comes before any listener is told, so no event was recorded.
		assertTrue(heard.events.isEmpty());

		row(form, 3, "Birth Date", "=", "1950");
		click(panel, "&Search");
		// The agency value is the chosen Agencies row, an Object[] whose printed form starts with
		// "[L", hence the wildcard; index 3 of it holds South's id.
		assertTrue(heard.last(), heard.last().matches("\\[GenderCode EQ Female, LastName LIKE smi, Provider EQ \\[L.*, BirthDate EQ 1950\\]"));
		assertEquals(south.getId(), ((Object[]) heard.criteria()[2].getValue())[3]);

		PagingModel paging = new PagingModel();
		paging.setRecordsPerPage(2);
		paging.setTotalRecords(5);
		form.getPagingForm().setPagingModel(paging);
		form.getPagingForm().refreshButtonsOnActions();
		click(panel, "Next >");
		// With no results set, Next > searches again; once five results are set, the second Next >
		// pages them in memory at two per page and sends the third page, holding only e.
		assertEquals("paging searches again", 2, heard.events.size());
		form.setResults(new ArrayList<String>(List.of("a", "b", "c", "d", "e")));
		click(panel, "Next >");
		assertEquals("[[e]]", heard.pages.toString());
	}

	@Test
	public void agencyAndBranchPanelsFromTheirModels() throws Exception {
		Provider north = provider("111", "North");
		login("multi", "7", north);
		Agencies agencies = new Agencies(north, provider("222", "South"));
		SearchArea area = ProviderMap.loadSearchArea(agencies);
		assertSame("kept for the Agency ID criterion", agencies, ProviderMap.getPclp());
		Composite panel = show(area);
		assertEquals(23, combo(area.getSearchForm().getcEditors().get(0).getKeyEditor()).getItemCount());
		row(area.getSearchForm(), 0, "Agency State", "=", "Iowa");
		row(area.getSearchForm(), 1, "Agency Name", "like", "nor");
		Heard heard = search(area, panel);
		// With a label provider the criteria carry capitalised property names such as
		// FacilityStateCode; without one, as below, the same kind of field goes as facilityName.
		assertEquals("[FacilityStateCode EQ Iowa, FacilityName LIKE nor]", heard.last());

		area = ProviderMap.loadSearchArea();
		panel = show(area);
		row(area.getSearchForm(), 0, "Agency Name", "=", "North");
		heard = search(area, panel);
		assertEquals("[facilityName EQ North]", heard.last());

		// the host hands BranchMap its Branch ID criterion
		BranchMap.setBranchSC(new SearchCriteria("branchId", "Branch ID", Operator.alphaValues(), null, null, 4, "M0016"));
		area = BranchMap.loadSearchArea(agencies);
		panel = show(area);
		assertEquals("each shown question, past the hidden one", 11, combo(area.getSearchForm().getcEditors().get(0).getKeyEditor()).getItemCount());
		row(area.getSearchForm(), 0, "Agency ID", "!=", "North - 111");
		row(area.getSearchForm(), 1, "Branch ID", "=", "B1");
		heard = search(area, panel);
		// != on Agency ID is sent as NE, with North's row as its value.
		assertTrue(heard.last(), heard.last().matches("\\[Provider NE \\[L.*, branchId EQ B1\\]"));
		assertEquals(north.getId(), ((Object[]) heard.criteria()[0].getValue())[3]);
	}

	@Test
	public void checkBoxesFollowRoleInstallAndPage() throws Exception {
		login("admin", "1", provider("111", "North"));
		// Each case is role, client flag, whether the area offers Show Hidden, and the expected
		// check boxes; in these cases the locked-assessments box appears only for an administrator
		// on a client install.
		Object[][] cases = { { "System Administrator", true, true, "[Sho&w Hidden, Show Only Loc&ked Assessments]" },
				{ "System Administrator", false, true, "[Sho&w Hidden]" }, { "Data Entry", true, true, "[Sho&w Hidden]" },
				{ "System Administrator", true, false, "[]" } };
		for (Object[] c : cases) {
			// Role and client flag go into the session before each area is built and shown.
			session.setAttribute("USER_ROLE", c[0]);
			session.setAttribute("client", c[1]);
			// an assessment page, or a panel that turned Show Hidden off as BranchMap's does
			SearchArea area = (Boolean) c[2] ? new SearchArea(true) : new SearchArea("false");
			area.getSearchForm().setSearchCriteria(new SearchCriteria[] {
					new SearchCriteria("lastName", "Last Name", Operator.alphaValues(), null, null, 4, "M0040_L") });
			Composite panel = show(area);
			assertEquals(c[0] + " " + c[1], c[3], texts(panel, SWT.CHECK));
			if (c[3].toString().contains("Loc")) {
				click(panel, "Sho&w Hidden");
				click(panel, "Show Only Loc&ked Assessments");
				Heard heard = search(area, panel);
				// Both boxes were ticked, so the first search event carries both flags.
				assertTrue(heard.events.get(0).isShowHidden() && heard.events.get(0).isShowAllLocks());
			}
		}
	}

	@Test
	public void clearEmptiesEveryRowAndRefreshKeepsTheChoice() throws Exception {
		Provider north = provider("111", "North"), south = provider("222", "South");
		login("multi", "7", north);
		// the host labels an empty choice blank
		SearchArea area = PatientMap.loadSearchArea(new Agencies(north, south) {
			public String getText(Object row) {
				return ((Object[]) row)[0] == null ? " " : super.getText(row);
			}
		});
		Composite panel = show(area);
		SearchForm form = area.getSearchForm();
		row(form, 0, "Agency ID", "=", "South - 222");
		row(form, 1, "Gender", "!=", "Male");
		// the host's agency list changed: an empty choice, not listed, and a new agency come first
		Agencies changed = new Agencies(provider("000", "Central"), north, south);
		// A row with a null name is put first; the override labels it blank, and the refreshed
		// combo leaves it out.
		changed.rows.add(0, new Object[] { null, "", "", "" });
		area.getProviderSearchCriteria().setListContentProvider(changed);
		form.refreshLists();
		// Refreshing twice shows that repeating it neither duplicates items nor loses the chosen
		// South entry.
		form.refreshLists();
		Combo agency = combo(form.getcEditors().get(0).getValueEditor());
		// Central now leads the list, yet the chosen text stays South - 222, and the search sends
		// South's id rather than the item now at South's old index.
		assertEquals("[Central - 000, North - 111, South - 222]South - 222", Arrays.toString(agency.getItems()) + agency.getText());
		Heard heard = new Heard(form);
		click(panel, "&Search");
		assertEquals(south.getId(), ((Object[]) heard.criteria()[0].getValue())[3]);
		click(panel, "&Clear");
		for (SearchForm.CriteriaEditor ce : form.getcEditors()) {
			Combo v = combo(ce.getValueEditor());
			// After Clear, each row's key, condition and value texts are blank and the value combo
			// has no items, so the joined string is just the count 0.
			assertEquals("0", combo(ce.getKeyEditor()).getText() + combo(ce.getOpEditor()).getText() + v.getText() + v.getItemCount());
		}
		click(panel, "&Search");
		// Blank rows are left out rather than refused, so this search sends no criteria.
		assertEquals(0, heard.criteria().length);
	}

	@Test
	public void patientEditorsToPatientAndBack() throws Exception {
		Provider north = provider("111", "North");
		login("admin", "1", north);
		assertEquals("the model is read on first use", "Last Name", PatientMap.getFieldLabels().get(1));
		edit("M0040_L", "  Smith ");
		edit("M0040_F", " ");
		// Blank month and day with a year give submit code M and the stored date 07-02-1950, as
		// the assertion below shows.
		edit("M0066", "  -  -1950");
		edit("M0069", new ComboBoxEditor(null), "Female");
		edit("M0064", new SSNEditor(null), "123456789");
		edit("M0140", lights("2 - Asian", "6 - White|NA"));
		edit("HIDE_PT", lights("Yes, mark Patient as hidden"));
		// The typed agency names South, but the patient keeps North, the provider already set on
		// it.
		edit("P_AGENCY", "South - 222(IA)");
		Patient p = new Patient();
		p.setProvider(north);
		for (String field : PatientMap.getFormNames()) {
			PatientMap.collectUserEnteredData(p, editors, field);
		}
		// HIDE_PT is collected by its own call, and its ticked choice sets hideResident to 1.
		PatientMap.collectUserEnteredData(p, editors, "HIDE_PT");
		// The blank first name becomes null, the number gains dashes, and the not-assessed White
		// choice is stored after 2 as "6|NA", giving "2,6|NA".
		assertEquals("Smith null 07-02-1950 M 2 123-45-6789 2,6|NA 1 North", join(p.getLastName(), p.getFirstName(),
				new SimpleDateFormat("MM-dd-yyyy").format(p.getBirthDate()), p.getBirthDateSubmitCode(), p.getGenderCode(),
				p.getSocialSecurityNumber(), p.getEthnicityCode(), p.getHideResident(), ((Provider) p.getProvider()).getFacilityName()));
		edit("M0066", "13/45/1950");
		PatientMap.collectUserEnteredData(p, editors, "M0066");
		assertEquals("a birth date that does not parse is not taken", "M", p.getBirthDateSubmitCode());
		new PatientDAO().save(p);
		p = new PatientDAO().find(p.getId());

		editors.clear();
		for (String field : new String[] { "M0066", "M0069", "M0140", "HIDE_PT", "P_AGENCY" }) {
			editors.put(field, new PropertyEditor(null));
			// Each field gets a fresh editor filled from the saved patient; the birth date returns
			// in its partial form, and choices keep their not-assessed marks.
			PatientMap.refreshFieldWithSavedData(p, editors, field);
		}
		PropertyEditor ssn = new SSNEditor(null);
		PatientMap.refreshFieldWithSavedData(p, ssn, "M0064");
		assertEquals("  -  -1950 Female [2 - Asian, 6 - White|NA] [Yes, mark Patient as hidden] North - 111(IA) 123-45-6789",
				join(editors.get("M0066").getValue(), editors.get("M0069").getValue(), editors.get("M0140").getValue(),
						editors.get("HIDE_PT").getValue(), editors.get("P_AGENCY").getValue(), ssn.getValue()));

		// The null entry already under M0040_L is kept, so the last name is not written over it.
		data.put("M0040_L", null);
		for (String field : PatientMap.getFormNames()) {
			PatientMap.buildPatientFormData(p, field, data);
		}
		PatientMap.buildPatientFormData(p, "HIDE_PT", data);
		assertEquals("an entry already there stays", "null   -  -1950 2 2,6|NA", join(data.get("M0040_L"), data.get("M0066"), data.get("M0069"), data.get("M0140")));
		// First name, hide flag and agency add no form data.
		assertFalse(data.containsKey("M0040_F") || data.containsKey("HIDE_PT") || data.containsKey("P_AGENCY"));
		// addCLval_toVM replaces M0140's entry with the given choice, so it now reads 1.
		PatientMap.addCLval_toVM("M0140", lights("1 - American Indian or Alaska Native"), data);
		PatientMap.buildUpdateCreateFormData(p, "CREATE_DATE", data, "CreateDate");
		Answer church = answer("M0150_O", "Church", "a1");
		Set<Answer> saved = new HashSet<Answer>(List.of(church, answer("M0140", "3", "a2"), answer("M0140", "2", "a3")));
		// Only the saved answer with the requested code M0150_O is copied, and the creation-date
		// entry carries the type Date.
		PatientMap.buildPatientFormDataFromAns(saved, "M0150_O", data);
		assertEquals("1 " + today("MM-dd-yyyy") + " Church Date", join(data.get("M0140"), data.get("CREATE_DATE"), data.get("M0150_O"),
				data.get("CREATE_DATE").getData().getType()));

		Topic topic = new Topic();
		topic.setName("01");
		ArrayList<Answer> toDelete = new ArrayList<Answer>(), toAdd = new ArrayList<Answer>();
		Answer first = answer("M0040_F", "Ann", "a4");
		// M0150_O is synced only when adding
		for (Answer a : new Answer[] { answer("M0040_L", "Smyth", null), first, answer("M0140", "", null), church }) {
			// refreshAnswer brings each answer in line with the patient: the last name reads
			// Smith, the null first name sends Ann to toDelete, and saved keeps M0140's 2 but no
			// longer its 3.
			PatientMap.refreshAnswer(p, a, a.getQuestionCode(), new ArrayList<String>(), saved, topic, toDelete, false, toAdd);
		}
		List<String> kept = new ArrayList<String>();
		for (Answer a : saved) {
			kept.add(a.getQuestionCode() + ":" + a.getName());
		}
		Collections.sort(kept);
		assertEquals("[FILLER: , M0040_L:Smith, M0140:2, M0150_O:Church]", kept.toString());
		List<String> deleted = new ArrayList<String>();
		for (Answer a : toDelete) {
			deleted.add(a.getName());
		}
		assertEquals("the cleared first name goes, a new choice comes", "[Ann] 6 6 - White",
				join(deleted, toAdd.get(0).getName(), toAdd.get(0).getDescription()));
	}

	@Test
	public void agencyEditorsToProviderAndBack() throws Exception {
		login("admin", "1", null);
		ProviderMap.loadSearchArea();
		for (String field : ProviderMap.getFormNames()) {
			// Every form field first gets an empty text editor, so the map finds an editor for
			// each field.
			edit(field, "");
		}
		edit("HHA_ACY_ID", "111");
		edit("ACY_NAME", " North ");
		edit("ACY_ST", new ComboBoxEditor(null), "Iowa");
		edit("ACY_PHONE", new PhoneEditor(null), "515 555 1234");
		edit("AGT_PHONE", new PhoneEditor(null), "");
		Provider p = new Provider();
		// Given a list of names, only those fields are collected, so the state stays null.
		ProviderMap.collectUserEnteredData(p, editors, new ArrayList<String>(List.of("ACY_NAME", "HHA_ACY_ID")));
		assertEquals("only the fields named", "111 North null", join(p.getFacilityId(), p.getFacilityName(), p.getFacilityStateCode()));
		// a form without the state provider number leaves it as it was
		editors.remove("ST_PROV_NUM");
		p.setStateProvNum("S1");
		ProviderMap.collectUserEnteredData(p, editors);
		// The phone is formatted as (515)555-1234, the empty phone stays empty, and the state name
		// Iowa is stored as IA.
		assertEquals("North IA (515)555-1234  S1", join(p.getFacilityName(), p.getFacilityStateCode(), p.getPhone(), p.getAgentContactPhone(), p.getStateProvNum()));
		new ProviderDAO().save(p);
		p = new ProviderDAO().find(p.getId());

		editors.clear();
		PropertyEditor name = edit("ACY_NAME", "");
		edit("ACY_ST", null);
		// With the flag true the fields are filled and made read-only, and IA shows as Iowa again.
		ProviderMap.refreshGUIWithSavedData(p, editors, true);
		assertEquals("North Iowa", join(name.getValue(), editors.get("ACY_ST").getValue()));
		assertFalse("view only", ((Text) name.getFieldEditor(null).getControls(shell)[1]).getEditable());

		for (String field : new String[] { "ACY_NAME", "ACY_ADDR_1", "AGT_PHONE" }) {
			ProviderMap.buildProviderFormData(p, field, data);
		}
		ProviderMap.buildUpdateCreateFormData(p, "CREATE_DATE", data, "CreateDate");
		ProviderMap.buildPatientFormDataFromAns(new HashSet<Answer>(List.of(answer("ACY_CITY", "Ames", "a1"))), "ACY_CITY", data);
		// Provider creation dates use year-month-day, unlike the patient and branch maps;
		// ACY_ADDR_1 and AGT_PHONE add nothing, which leaves three entries.
		assertEquals("Ames North " + today("yyyy-MM-dd") + " 3", join(data.get("ACY_CITY"), data.get("ACY_NAME"), data.get("CREATE_DATE"), data.size()));
		assertEquals("Agency Name", ProviderMap.getTableColumnNames()[1]);
	}

	@Test
	public void branchEditorsToBranchAndBack() throws Exception {
		Provider north = provider("111", "North");
		login("admin", "1", north);
		List<String> labels = BranchMap.getFieldLabels();
		assertEquals("Branch ID Agency ID", join(labels.get(0), labels.get(10)));
		edit("M0016", " b1 ");
		edit("B_NAME", "East");
		edit("M0014", new ComboBoxEditor(null), "Iowa");
		edit("B_ADDR_2", "Suite 5");
		edit("B_CNTCT_EXT", "12");
		edit("B_CNTCT_PHNE", new PhoneEditor(null), "");
		edit("B_AGENCY", "South - 222(IA)");
		Branch b = new Branch();
		b.setProvider(north);
		// The full collect trims the branch id and keeps North over the typed agency; collecting
		// M0016 alone afterwards also upper-cases it.
		BranchMap.collectUserEnteredData(b, editors);
		assertEquals("b1 East IA Suite 5 12  North", join(b.getBranchId(), b.getName(), b.getStateCode(), b.getAddress2(),
				b.getContactPhoneExt(), b.getContactPhone(), b.getProvider().getFacilityName()));
		BranchMap.collectUserEnteredData(b, editors, "M0016");
		BranchMap.collectUserEnteredData(b, editors, "B_AGENCY");
		assertEquals("B1 North", join(b.getBranchId(), b.getProvider().getFacilityName()));
		new BranchDAO().save(b);
		b = new BranchDAO().find(b.getId());

		editors.clear();
		for (String field : new String[] { "M0014", "B_AGENCY" }) {
			edit(field, "");
			// Each field gets an empty editor first, then is filled from the saved branch.
			BranchMap.refreshFieldWithSavedData(b, editors, field);
		}
		assertEquals("Iowa North - 111(IA)", join(editors.get("M0014").getValue(), editors.get("B_AGENCY").getValue()));
		List<String> shown = BranchMap.getFieldValues(b);
		// getFieldValues lists display values in label order, and the agency shows without the
		// state suffix the editor uses.
		assertEquals("B1 Iowa Suite 5 12 North - 111", join(shown.get(0), shown.get(4), shown.get(8), shown.get(9), shown.get(10)));

		for (String field : new String[] { "B_NAME", "B_ADDR_1", "BR_ACY_ID" }) {
			BranchMap.buildBranchFormData(b, field, data);
		}
		BranchMap.buildUpdateCreateFormData(b, "CREATE_DATE", data, "CreateDate");
		// B_ADDR_1 and BR_ACY_ID add no entries, so two remain.
		assertEquals("East " + today("MM-dd-yyyy") + " 2", join(data.get("B_NAME"), data.get("CREATE_DATE"), data.size()));
	}

	@Test
	public void searchesShowTheirProgressDialogAndGiveTheResults() throws Exception {
		Provider north = provider("111", "North"), south = provider("222", "South");
		Patient smith = patient("Smith", "Ann", north);
		patient("Smithers", "Bob", south);
		// Jones and Smith get topics, so the assessment search, which returns TopicLT rows, has
		// two rows for Smith and none for the unmatched Jones.
		topic(patient("Jones", "Cy", north), "01", "2020-01-02", "00", "1");
		topic(smith, "01", "2020-01-02", "00", "1");
		topic(smith, "04", "2020-06-02", "00", "4");
		login("admin", "1", north);
		SearchArea area = PatientMap.loadSearchArea(new Agencies(north, south));
		Composite panel = show(area);
		row(area.getSearchForm(), 0, "Last Name", "like", "SMI");
		Heard heard = search(area, panel);
		SearchCriteria[] criteria = heard.criteria();

		// on a client install the patient search cannot be cancelled; the assessment search can
		assertEquals("[Smith, Smithers]", lastNames(inDialog(() -> new SearchUtil(criteria, area).start(shell), false)));
		// A search run in the dialog also records its total on the area's paging model.
		assertEquals(2, area.getSearchForm().getPagingForm().getPagingModel().getTotalRecords());
		assertEquals("[Smith, Smith]", lastNames(inDialog(() -> new AssessmentSearchUtil(criteria, area).start(shell), true)));
		SearchUtil standAlone = new SearchUtil(criteria, area);
		standAlone.setClient(false);
		assertEquals("[Smith, Smithers]", lastNames(inDialog(() -> standAlone.start(shell), true)));
		login("nurse", "2", north);
		assertEquals("not an administrator: own agency only", "[Smith]", lastNames(inDialog(() -> new SearchUtil(criteria, area).start(shell), false)));
	}

	static String lastNames(Collection<?> found) {
		List<String> names = new ArrayList<String>();
		for (Object o : found) {
			// Assessment searches return TopicLT rows, read through their patient; every other row
			// is a patient.
			names.add((o instanceof TopicLT ? ((TopicLT) o).getPatient() : (Patient) o).getLastName());
		}
		Collections.sort(names);
		return names.toString();
	}

	/** Runs a search held back by a lock on PATIENT until its open progress dialog has been looked at. */
	Collection<?> inDialog(Callable<Collection<?>> search, boolean cancelable) throws Exception {
		// A separate Hibernate session takes a write lock on PATIENT so the search blocks on its
		// query while its dialog is open; the timer frees the lock, and finally closes that
		// session even when an assertion fails.
		Session lock = Activator.getDefault().getSessionFactory().openSession();
		lock.doWork(c -> c.createStatement().execute("lock tables PATIENT write"));
		List<String> seen = new ArrayList<String>();
		shell.getDisplay().timerExec(500, new Runnable() {
			int tries;

			public void run() {
				// looks once the search's own thread waits for the lock, so the dialog has been set up
				if (tries++ < 100 && !lock.doReturningWork(c -> {
					ResultSet held = c.createStatement().executeQuery("select count(*) from information_schema.processlist"
							+ " where db = database() and state like 'Waiting for table%'");
					return held.next() && held.getInt(1) > 0;
				})) {
					shell.getDisplay().timerExec(100, this);
					return;
				}
				for (Shell s : shell.getDisplay().getShells()) {
					// Lists the buttons of every shell except the test's own, which leaves the
					// progress dialog, with its title and enabled state.
					for (Button b : s == shell ? List.<Button>of() : buttons(s)) {
						seen.add(s.getText() + ": " + b.getText() + " " + b.getEnabled());
					}
				}
				// Releasing the lock lets the blocked search finish and return from search.call.
				lock.doWork(c -> c.createStatement().execute("unlock tables"));
			}
		});
		try {
			Collection<?> found = search.call();
			// Exactly one extra shell with one Cancel button is expected, enabled only when the
			// search is cancelable.
			assertEquals("[jHAVEN Search Progress: Cancel " + cancelable + "]", seen.toString());
			return found;
		} finally {
			lock.close();
		}
	}

	@Test
	public void unlockingAUsersLockRestoresTheCursor() throws Exception {
		User nurse = login("nurse", "2", null);
		LockTableUtil.createLock("TOPIC", "t1", "nurse");
		LockTableUtil.createLock("PATIENT", "p1", "nurse");
		Cursor hand = shell.getDisplay().getSystemCursor(SWT.CURSOR_HAND);
		shell.setCursor(hand);
		AdminLockTableUtil topicLocks = new AdminLockTableUtil("t1", "TOPIC", true);
		// The two-argument unlock removes the user's TOPIC lock on t1, keeps the PATIENT lock, and
		// leaves the shell's cursor as it was.
		assertTrue(topicLocks.doRecordUnlock(shell, nurse));
		assertSame(hand, shell.getCursor());
		assertEquals(List.of("PATIENT"), sql("select TABLE_NAME from LOCK_TABLE"));
		assertFalse("nothing left", topicLocks.doRecordUnlock(shell, nurse));
		assertFalse("no user", topicLocks.doRecordUnlock(shell, null));
	}
}
