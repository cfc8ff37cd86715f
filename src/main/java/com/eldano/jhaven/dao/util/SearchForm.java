/*
 * Builds a collapsible search panel from an array of SearchCriteria: rows of field-name, condition
 * and value combos, a strip of Search and Clear buttons with role-dependent checkboxes, and a
 * paging form. Choosing a field name fires KeySelectionListener, which fills that row's condition
 * and value combos, gives the row its own clone of the criteria and records the value combo in
 * fieldValues so refreshLists can rebuild it later. On Search, getCriteriaList turns filled rows
 * into criteria, checkForMissingCriteria rejects partly filled rows, clearUnused resets empty
 * ones, and each listener gets either a SearchEvent or a page of cached results. setSearchCriteria
 * must be called before the control is created, because rows and stored value history are only set
 * up for the criteria present then; typed values are remembered per field in the plugin's dialog
 * settings.
 */
package com.eldano.jhaven.dao.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;
import org.ifmc.qms.hibernate.dao.PagingModel;
import org.ifmc.qms.paging.forms.PagingForm;
import org.ifmc.qms.search.ui.Messages;
import org.ifmc.qms.search.ui.SearchUIPlugin;
import org.ifmc.qms.search.ui.util.SearchEvent;
import org.ifmc.qms.search.util.Operator;
import org.ifmc.qms.search.util.SearchCriteria;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.ui.forms.DefaultForm;
import org.ifmc.qms.ui.forms.ExpandableForm;
import org.ifmc.qms.ui.forms.IForm;
import org.ifmc.qms.ui.forms.ScrolledFormContainer;
import org.ifmc.qms.ui.model.attribute.IListContentProvider;
import org.ifmc.qms.ui.model.attribute.adapter.DefaultAttributeListContentProvider;
import org.ifmc.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;
import org.ifmc.qms.ui.model.attribute.editor.ComboBoxEditor;
import org.ifmc.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.ifmc.qms.ui.model.attribute.editor.PropertyEditor;
import org.ifmc.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.ifmc.qms.ui.util.WidgetToolkit;
import org.ifmc.qms.ui.widget.IWidgetSettings;
import org.ifmc.qms.util.PerspectiveUtils;

public class SearchForm extends ExpandableForm {

	/**
	 * Holds the rows; TabListener casts it back to SearchCriteriaForm to add a row.
	 */
	private IForm criteriaForm;

	/**
	 * Holds the Search and Clear buttons and the optional checkboxes.
	 */
	private IForm buttonForm;

	/**
	 * Created in createPagingForm; its paging model picks the slice of cached results sent to
	 * listeners, and it is refreshed after each search and each value change.
	 */
	private PagingForm pagingForm;

	/**
	 * Receives the outcome of performSearch; dispose clears it and sets it to null.
	 */
	private List<SearchListener> listeners = new ArrayList<SearchListener>();

	/**
	 * One CriteriaEditor per row, in creation order; its size also gives each new row its 1-based
	 * number for TabListener.
	 */
	private List<CriteriaEditor> cEditors = new ArrayList<CriteriaEditor>();

	/**
	 * One listener shared by every row's field-name editor input; it tells rows apart by the event
	 * source.
	 */
	private PropertyChangeListener pcl = new KeySelectionListener(this);

	/**
	 * Flipped by the Show Hidden checkbox and passed to each search.
	 */
	private boolean showHidden = false;

	/**
	 * Flipped by the locked-assessments checkbox and passed to each search.
	 */
	private boolean showAllLocks = false;

	/**
	 * Together with the session's client flag and the administrator role, decides whether the
	 * locked-assessments checkbox is created.
	 */
	private boolean assessmentPage = false;

	/**
	 * The searchable fields; the field-name combo lists their descriptions, and findSearchCriteria
	 * matches rows back to them by description.
	 */
	private SearchCriteria[] criteria;

	/**
	 * Number of rows createWidgets builds up front, and the limit TabListener checks before adding
	 * one.
	 */
	private final int nRows = 4;

	/**
	 * Pixel indent applied only to the Search button.
	 */
	private final int search_button_horizontal_indent = 20;

	/**
	 * Vertical pixel indent shared by the Search and Clear buttons and the checkboxes.
	 */
	private final int search_button_vertical_indent = 5;

	/**
	 * Width hint of the field-name column, used by both its header label and each row cell.
	 */
	private final int field_name_column_width = 150;

	private final int op_column_width = 100;

	private final int value_column_width = 200;

	/**
	 * Height hint for the scrolled criteria area, so rows past this height scroll.
	 */
	private final int search_area_height = 102;

	/**
	 * Number of entries writeListHelper keeps for each field's history.
	 */
	private final int history_size = 0;

	/**
	 * Field description to remembered values, newest first; filled by readConfiguration and
	 * writeConfiguration and used when a field has no values of its own.
	 */
	private Map<String, List<String>> allHistory = new HashMap<String, List<String>>();

	/**
	 * Accessibility listeners are created once, by the first row or the button form, and shared;
	 * they read the description fields each time a name is requested, so a setter call affects
	 * later requests.
	 */
	protected AccessibleListener fieldNameAccessibleListener;

	protected AccessibleListener conditionAccessibleListener;

	protected AccessibleListener fieldValueAccessibleListener;

	protected AccessibleListener searchButtonAccessibleListener;

	protected AccessibleListener clearButtonAccessibleListener;

	/**
	 * Accessible name reported for each field-name combo.
	 */
	private String fieldNameAccessibleDescription = "Select the field name you\u0092d like to use in your Search Criteria.";

	private String conditionAccessibleDescription = "Select the conditional operator you\u0092d like to use for your Search criteria.";

	private String fieldValueAccessibleDescription = "Type the value for which to perform your Search.";

	private String searchButtonAccessibleDescription = "Perform Search on entered criteria.  A search with no criteria will return all records.";

	private String clearButtonAccessibleDescription = "Clear all search criteria.";

	/**
	 * Set to false only by the String constructor when given "false" in any case.
	 */
	private boolean createShowHiddenCheckbox = true;

	/**
	 * True while clear() runs, so the value combo's verify listener lets the resets through.
	 */
	private boolean clearing = false;

	/**
	 * When not null, performSearch pages this collection to listeners instead of firing
	 * searchPerformed; the Search button resets it to null first.
	 */
	private Collection<?> results = null;

	/**
	 * Returns the form's own map, not a copy, so changes made through it reach refreshLists.
	 */
	public HashMap<ComboBoxFieldEditor, SearchCriteria> getFieldValues() {
		return fieldValues;
	}

	/**
	 * Maps each row's value combo to the criteria chosen for that row; null until
	 * KeySelectionListener first creates it.
	 */
	private HashMap<ComboBoxFieldEditor, SearchCriteria> fieldValues;

	public List<SearchListener> getListeners() {
		return listeners;
	}

	/**
	 * Replaces the list wholesale; later addSearchListener calls add to the new list.
	 */
	public void setListeners(List<SearchListener> newListeners) {

		listeners = newListeners;
	}

	/**
	 * Results kept here are sliced by the paging model in performSearch.
	 */
	public void setResults(Collection<?> results) {
		this.results = results;

	}

	public List<CriteriaEditor> getcEditors() {
		return cEditors;
	}

	public void setcEditors(List<CriteriaEditor> newCEditors) {
		cEditors = newCEditors;
	}

	/**
	 * For each recorded value combo that still has items, rebuilds its items from the matching
	 * entry of the current criteria array, restores the prior choice and updates that row's
	 * content provider. Combos with no items are dropped from fieldValues after the loop, since
	 * removing inside the iteration would break the iterator.
	 */
	public void refreshLists() {
		if (getFieldValues() != null) {
			ArrayList<ComboBoxFieldEditor> removeItems = new ArrayList<ComboBoxFieldEditor>();
			Iterator<Entry<ComboBoxFieldEditor, SearchCriteria>> it = getFieldValues()
					.entrySet().iterator();
			while (it.hasNext()) {
				Entry<ComboBoxFieldEditor, SearchCriteria> field = it.next();
				ComboBoxFieldEditor fieldEditor = field.getKey();

				if (fieldEditor.getComboField().getItemCount() > 0) {
					// Looks the criteria up by description in the current array, so values
					// replaced through setSearchCriteria are picked up.
					SearchCriteria sc = findSearchCriteria((field.getValue())
							.getFieldDesc());
					ILabelProvider labelProvider = sc.getLabelProvider();
					List<Object> values = new ArrayList<Object>();
					// The values whose labels are listed, in the order of the rebuilt items.
					List<Object> shown = new ArrayList<Object>();
					String oldText = fieldEditor.getComboField().getText();
					// Blank labels are skipped: a label "  " has length 0 once spaces are removed.
					// shown grows in step with values, so shown.get(i) is the object behind combo
					// item i.
					for (Object o : sc.getValues()) {
						if (labelProvider == null) {
							values.add(o.toString());
							shown.add(o);
						} else {
							String newText = labelProvider.getText(o);
							if (newText.replace(" ", "").length() > 0) {
								values.add(newText);
								shown.add(o);
							}
						}
					}
					// Items are replaced, which loses the selection; oldText was read beforehand
					// for that reason.
					fieldEditor.getComboField().removeAll();
					fieldEditor.getComboField().setItems(
							values.toArray(new String[0]));
					// Finds the row whose value editor is this same combo editor.
					for (CriteriaEditor ce : getcEditors()) {
						QMSFieldEditor qmsEditor = ce.getValueEditor()
								.getFieldEditor(null);

						if (qmsEditor instanceof ComboBoxFieldEditor) {
							ComboBoxFieldEditor combo = (ComboBoxFieldEditor) qmsEditor;
							if (combo.equals(fieldEditor)) {
								try {
									// The previous value is the row's first value labelled with
									// the text shown before the items were replaced, then matched
									// to the listed values by label, ignoring case. Any exception
									// here leaves the new items without a restored selection.
									Object oldSelected = null;
									for (Object o : ce.getSearchCriteria().getValues()) {
										if (oldText.equals(labelProvider == null ? o.toString()
												: labelProvider.getText(o))) {
											oldSelected = o;
											break;
										}
									}
									// The old choice is identified by its label, or by toString
									// when there is no label provider.
									String oldSelected_uniqueIdentifier = labelProvider == null ? oldSelected
											.toString()
											: labelProvider
													.getText(oldSelected);
									for (int i = 0; i < shown.size(); i++) {
										Object scValItem = shown.get(i);
										String scValItem_uniqueIdentifier = labelProvider == null ? scValItem
												.toString() : labelProvider
												.getText(scValItem);
										// For fields named BranchId or provider, in any case,
										// values are arrays and element 3 is compared instead of
										// the label.
										if (sc.getFieldName().equalsIgnoreCase(
												"BranchId")
												|| sc.getFieldName()
														.equalsIgnoreCase(
																"provider")) {
											oldSelected_uniqueIdentifier = (String) ((Object[]) oldSelected)[3];
											scValItem_uniqueIdentifier = (String) ((Object[]) scValItem)[3];
										}
										// Comparison ignores case; if several items match, select
										// is called for each and the last one stays selected.
										if (scValItem_uniqueIdentifier
												.equalsIgnoreCase(oldSelected_uniqueIdentifier)) {
											fieldEditor.getComboField().select(
													i);
										}
									}
								} catch (Exception e) {

								}
								// The row's own criteria takes the content provider of the current
								// criteria entry.
								ce.getSearchCriteria()
										.setListContentProvider(
												sc.getContentProvider());
							}
						}
					}
				} else {
					removeItems.add(field.getKey());
				}
			}
			// Entries whose combos had no items are removed now that iteration has finished.
			for (ComboBoxFieldEditor fe : removeItems) {
				fieldValues.remove(fe);
			}
		}
	}

	/**
	 * Default form: not an assessment page, Show Hidden checkbox allowed.
	 */
	public SearchForm() {
		setHeadingText(Messages.getString("SearchForm.title"));
	}

	/**
	 * Marks the form as an assessment page, which the locked-assessments checkbox requires.
	 */
	public SearchForm(boolean assessmentPage) {
		this.assessmentPage = assessmentPage;
		setHeadingText(Messages.getString("SearchForm.title"));
	}

	/**
	 * Only "false", in any case, suppresses the Show Hidden checkbox; any other text keeps it.
	 */
	public SearchForm(String showHiddenTrigger) {
		if (showHiddenTrigger.equalsIgnoreCase("false")) {
			createShowHiddenCheckbox = false;
		}
		setHeadingText(Messages.getString("SearchForm.title"));
	}

	/**
	 * Must be called before the control is built; the array is stored as given, not copied.
	 */
	public void setSearchCriteria(SearchCriteria[] criteria) {
		this.criteria = criteria;
	}

	public void addSearchListener(SearchListener listener) {
		listeners.add(listener);
	}

	public void removeSearchListener(SearchListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Disposes each row's editors and the child forms, drops every reference, then lets the
	 * superclass dispose its own parts.
	 */
	@Override
	public void dispose() {
		if (listeners != null) {
			listeners.clear();
			listeners = null;
		}

		if (cEditors != null) {

			for (CriteriaEditor editor : cEditors) {
				editor.dispose();
			}
			cEditors.clear();
			cEditors = null;
		}

		if (allHistory != null) {
			allHistory.clear();
			allHistory = null;
		}

		pcl = null;

		if (pagingForm != null) {
			pagingForm.dispose();
			pagingForm = null;
		}

		if (criteriaForm != null) {
			criteriaForm.dispose();
			criteriaForm = null;
		}

		if (buttonForm != null) {
			buttonForm.dispose();
			buttonForm = null;
		}

		criteria = null;
		super.dispose();
	}

	/**
	 * Builds the search area, then loads stored value history for the current field descriptions;
	 * with no criteria set, nothing is loaded.
	 */
	protected Control createClientArea(Composite parent,
			IWidgetSettings settings) {
		Composite composite = new Composite(parent, SWT.NONE);
		settings.setupControl(composite);
		GridLayout gridlayout = new GridLayout(1, false);
		gridlayout.horizontalSpacing = 5;
		gridlayout.verticalSpacing = 5;
		gridlayout.marginHeight = 0;
		gridlayout.marginWidth = 0;
		composite.setLayout(gridlayout);
		createSearchArea(composite, settings);
		readConfiguration();
		return composite;
	}

	/**
	 * A two-column grid: criteria rows on the left, buttons above the paging controls on the
	 * right.
	 */
	private void createSearchArea(Composite composite, IWidgetSettings settings) {
		Composite main = new Composite(composite, SWT.NONE);
		settings.setupControl(main);
		main.setLayout(new GridLayout(2, false));
		main.setLayoutData(new GridData(GridData.FILL_BOTH));

		// criteria contained within a single composite for easy re-use
		Composite criteriaComp = createCriteriaForm(main, settings);
		criteriaComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// button contained within a single composite for easy re-use
		Composite mainButtonComp = WidgetToolkit.createComposite(main,
				SWT.NONE, 1);
		settings.setupControl(mainButtonComp);
		mainButtonComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));

		Composite buttonComp = createButtonForm(mainButtonComp, settings);
		buttonComp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		// paging buttons contained within single composite for easy re-use
		Composite pagingComp = createPagingForm(mainButtonComp, settings);
		// The paging controls are indented 20 pixels across and 27 down inside the button column.
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, true);
		gd.horizontalIndent = 20;
		gd.verticalIndent = 27;
		pagingComp.setLayoutData(gd);
	}

	/**
	 * Uses PagingButtonForm, whose search() reruns the search with the current checkbox flags.
	 */
	private Composite createPagingForm(Composite parent, IWidgetSettings settings) {
		Composite pagingComp = WidgetToolkit.createComposite(parent, SWT.NONE,
				1);
		settings.setupControl(pagingComp);
		pagingForm = new PagingButtonForm();
		pagingForm.createControl(pagingComp, settings);
		return pagingComp;
	}

	private Composite createButtonForm(Composite parent, IWidgetSettings settings) {
		Composite buttonComp = WidgetToolkit.createComposite(parent, SWT.NONE,
				1);
		settings.setupControl(buttonComp);
		buttonForm = new ButtonForm();
		buttonForm.createControl(buttonComp, settings);
		return buttonComp;
	}

	/**
	 * The criteria form sits in a scrolled container so the rows scroll within a fixed height.
	 */
	private Composite createCriteriaForm(Composite main, IWidgetSettings settings) {
		Composite criteriaComp = WidgetToolkit.createComposite(main, SWT.NONE,
				1);
		settings.setupControl(criteriaComp);
		CriteriaFormContainer cft = new CriteriaFormContainer();
		criteriaForm = new SearchCriteriaForm(this);
		cft.addForm(criteriaForm);
		cft.createControl(criteriaComp, settings);
		return criteriaComp;
	}

	/**
	 * Turns each row that has criteria and a non-empty value into a filled SearchCriteria. The
	 * value comes from the combo text, or from the editor's trimmed value otherwise, and the
	 * operator from the condition text via Operator.getOperator. The row's own criteria object is
	 * returned and changed in place, so it keeps these settings until the next search.
	 */
	private List<SearchCriteria> getCriteriaList() {

		List<SearchCriteria> cList = new ArrayList<SearchCriteria>();

		for (CriteriaEditor ce : getcEditors()) {
			if (ce.getSearchCriteria() != null) {
				QMSFieldEditor qmsEditor = ce.getValueEditor().getFieldEditor(
						null);
				String text = "";
				if (qmsEditor instanceof ComboBoxFieldEditor) {
					ComboBoxFieldEditor combo = (ComboBoxFieldEditor) qmsEditor;
					text = combo.getComboField().getText();
				} else {
					text = ce.getValueEditor().getValue().toString().trim();
				}
				// Rows with an empty value are left out even if a field and condition are chosen.
				if (text.length() > 0) {
					ce.getSearchCriteria().setValue(text);
					QMSFieldEditor fieldEditor = ce.getOpEditor()
							.getFieldEditor(null);
					if (fieldEditor instanceof ComboBoxFieldEditor) {
						ComboBoxFieldEditor combo = (ComboBoxFieldEditor) fieldEditor;
						String operator = combo.getComboField().getText();
						ce.getSearchCriteria().setOp(
								Operator.getOperator(operator));
					} else {
						ce.getSearchCriteria().setOp(
								Operator.getOperator(ce.getOpEditor()
										.getValue().toString()));
					}
					// With a label provider, the string value is swapped for the first value
					// object whose label matches, ignoring case: typed "open" against a value
					// labelled "Open" stores that object.
					if (ce.getSearchCriteria().getLabelProvider() != null) {
						for (Object o : ce.getSearchCriteria().getValues()) {
							if (text.equalsIgnoreCase(ce.getSearchCriteria()
									.getLabelProvider().getText(o))) {

								ce.getSearchCriteria().setValue(o);
								break;
							}
						}
					} else {
						// Without a label provider, the typed text is removed from the value
						// combo's items if present and saved to the field's history under the
						// field-name editor's value.
						ComboBoxFieldEditor fEditor = (ComboBoxFieldEditor) ce
								.getValueEditor().getFieldEditor(null);
						if (Arrays.asList(fEditor.getComboField().getItems())
								.contains(text)) {
							fEditor.getComboField().remove(text);
						}
						String key = ce.getKeyEditor().getValue().toString();
						writeConfiguration(key, text);
					}
					cList.add(ce.getSearchCriteria());
				}
			}
		}
		return cList;
	}

	/**
	 * Criteria are gathered before the completeness check, so history is written even when the
	 * check then stops the search.
	 */
	private void performSearch(boolean showHidden, boolean showAllLocks) {

		List<SearchCriteria> cList = getCriteriaList();
		SearchEvent event = new SearchEvent(cList
				.toArray(new SearchCriteria[0]), showHidden, showAllLocks);
		boolean missingCriteria = checkForMissingCriteria();
		// A partly filled row stops the search with an error dialog; no listener is called.
		if (missingCriteria) {

			MessageDialog.openError(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(),
					"Search Criteria Missing",
					"Search Criteria must contain a Field Name, Condition and Field Value.");
			return;
		}
		clearUnused();
		// With cached results and a paging model, each listener gets the slice from
		// SearchUtil.subRange: start position 20 and 10 records per page give start 20 and max
		// length 10. Cached results without a paging model send nothing.
		for (SearchListener listener : getListeners()) {
			if (results != null) {
				if (pagingForm.getPagingModel() != null) {
					PagingModel hpm = new PagingModel();
					hpm.setStart(pagingForm.getPagingModel()
							.getStartPosition());
					hpm.setMaxLength(pagingForm.getPagingModel()
							.getRecordsPerPage());

					Collection<?> c = SearchUtil.subRange(hpm, results);

					listener.refreshList(c);
				}
			} else {
				listener.searchPerformed(event);
			}

		}

	}

	/**
	 * Counts empty columns per row: 1 or 2 empty means a partly filled row and returns true at
	 * once; 0 or 3 empty is accepted. Example: field and condition chosen, value empty gives a
	 * count of 1, so true.
	 */
	private boolean checkForMissingCriteria() {
		for (CriteriaEditor ce : getcEditors()) {
			int missingCount = 0;
			QMSFieldEditor qmsEditor = ce.getOpEditor()
					.getFieldEditor(null);
			String text = "";
			if (qmsEditor instanceof ComboBoxFieldEditor) {
				ComboBoxFieldEditor combo = (ComboBoxFieldEditor) qmsEditor;
				text = combo.getComboField().getText();
			} else {
				text = ce.getValueEditor().getValue().toString()
						.trim();
			}
			if (text.length() == 0) {
				missingCount++;
			}
			
			qmsEditor = ce.getKeyEditor().getFieldEditor(null);
			if (qmsEditor instanceof ComboBoxFieldEditor) {
				ComboBoxFieldEditor combo = (ComboBoxFieldEditor) qmsEditor;
				text = combo.getComboField().getText();
			} else {
				text = ce.getValueEditor().getValue().toString()
						.trim();
			}
			if (text.length() == 0) {
				missingCount++;
			}
			
			qmsEditor = ce.getValueEditor().getFieldEditor(null);
			if (qmsEditor instanceof ComboBoxFieldEditor) {
				ComboBoxFieldEditor combo = (ComboBoxFieldEditor) qmsEditor;
				text = combo.getComboField().getText();
			} else {
				text = ce.getValueEditor().getValue().toString()
						.trim();
			}
			if (text.length() == 0) {
				missingCount++;
			}
			
			if (missingCount == 1 || missingCount == 2) {
				return true;
			}	
		}
		return false;
	}
		
	/**
	 * If a criteria is not used, this method will ensure that all of it's values are empty.
	 */
	private void clearUnused() {
		// Runs only after checkForMissingCriteria passed. An empty condition resets the value and
		// field combos, an empty field resets value and condition, and an empty value resets field
		// and condition.
		for (CriteriaEditor ce : getcEditors()) {
			QMSFieldEditor qmsEditor = ce.getOpEditor().getFieldEditor(null);
			String text = "";
			if (qmsEditor instanceof ComboBoxFieldEditor) {
				ComboBoxFieldEditor combo = (ComboBoxFieldEditor) qmsEditor;
				text = combo.getComboField().getText();
			} else {
				text = ce.getValueEditor().getValue().toString()
						.trim();
			}
			if (text.length() == 0) {	
				QMSFieldEditor fieldEditor = ce.getValueEditor()
				.getFieldEditor(null);
		
				if (fieldEditor instanceof ComboBoxFieldEditor){
					((ComboBoxFieldEditor) fieldEditor).getComboField().clearSelection();
					((ComboBoxFieldEditor) fieldEditor).getComboField().deselectAll();
					// Text is blanked only on editors not marked as drop-down; drop-down ones just
					// lose their selection.
					if (!((ComboBoxFieldEditor) fieldEditor).isDropDown()) {
						((ComboBoxFieldEditor) fieldEditor).getComboField().setText("");
					}
				}
				
				fieldEditor = ce.getKeyEditor().getFieldEditor(null);
				if (fieldEditor instanceof ComboBoxFieldEditor){
					((ComboBoxFieldEditor) fieldEditor).getComboField().clearSelection();
					((ComboBoxFieldEditor) fieldEditor).getComboField().deselectAll();
					if (!((ComboBoxFieldEditor) fieldEditor).isDropDown()) {
						((ComboBoxFieldEditor) fieldEditor).getComboField().setText("");
					}
				}
			}
			
			qmsEditor = ce.getKeyEditor().getFieldEditor(null);
			if (qmsEditor instanceof ComboBoxFieldEditor) {
				ComboBoxFieldEditor combo = (ComboBoxFieldEditor) qmsEditor;
				text = combo.getComboField().getText();
			} else {
				text = ce.getValueEditor().getValue().toString()
						.trim();
			} 
			if (text.length() == 0) {	
				QMSFieldEditor fieldEditor = ce.getValueEditor()
				.getFieldEditor(null);
		
				if (fieldEditor instanceof ComboBoxFieldEditor){
					((ComboBoxFieldEditor) fieldEditor).getComboField().clearSelection();
					((ComboBoxFieldEditor) fieldEditor).getComboField().deselectAll();
					if (!((ComboBoxFieldEditor) fieldEditor).isDropDown()) {
						((ComboBoxFieldEditor) fieldEditor).getComboField().setText("");
					}
				}
				
				fieldEditor = ce.getOpEditor().getFieldEditor(null);
				if (fieldEditor instanceof ComboBoxFieldEditor){
					((ComboBoxFieldEditor) fieldEditor).getComboField().clearSelection();
					((ComboBoxFieldEditor) fieldEditor).getComboField().deselectAll();
					if (!((ComboBoxFieldEditor) fieldEditor).isDropDown()) {
						((ComboBoxFieldEditor) fieldEditor).getComboField().setText("");
					}
				}
			}
			
			qmsEditor = ce.getValueEditor().getFieldEditor(null);
			if (qmsEditor instanceof ComboBoxFieldEditor) {
				ComboBoxFieldEditor combo = (ComboBoxFieldEditor) qmsEditor;
				text = combo.getComboField().getText();
			} else {
				text = ce.getValueEditor().getValue().toString()
						.trim();
			} 
			if (text.length() == 0) {	
				QMSFieldEditor fieldEditor = ce.getKeyEditor()
				.getFieldEditor(null);
		
				if (fieldEditor instanceof ComboBoxFieldEditor){
					((ComboBoxFieldEditor) fieldEditor).getComboField().clearSelection();
					((ComboBoxFieldEditor) fieldEditor).getComboField().deselectAll();
					if (!((ComboBoxFieldEditor) fieldEditor).isDropDown()) {
						((ComboBoxFieldEditor) fieldEditor).getComboField().setText("");
					}
				}
				
				fieldEditor = ce.getOpEditor().getFieldEditor(null);
				if (fieldEditor instanceof ComboBoxFieldEditor){
					((ComboBoxFieldEditor) fieldEditor).getComboField().clearSelection();
					((ComboBoxFieldEditor) fieldEditor).getComboField().deselectAll();
					if (!((ComboBoxFieldEditor) fieldEditor).isDropDown()) {
						((ComboBoxFieldEditor) fieldEditor).getComboField().setText("");
					}
				}
			}
			
		}
	}
	
	/**
	 * Removes all the values in the search criteria form.
	 */
	private void clear() {
		// The flag lets the value combo's verify listener accept the text resets below.
		clearing = true;
		for (CriteriaEditor ce : getcEditors()) {
			ce.getValueEditor().setValue("");
			ce.getOpEditor().setValue("");
			ce.getKeyEditor().setValue("");
			// With no criteria, getCriteriaList skips the row until a field name is chosen again.
			ce.setSearchCriteria(null);
			QMSFieldEditor fieldEditor = ce.getOpEditor().getFieldEditor(null);
			if (fieldEditor instanceof ComboBoxFieldEditor){
				((ComboBoxFieldEditor) fieldEditor).getComboField().clearSelection();
				((ComboBoxFieldEditor) fieldEditor).getComboField().deselectAll();
				if (!((ComboBoxFieldEditor) fieldEditor).isDropDown()) {
					((ComboBoxFieldEditor) fieldEditor).getComboField().setText("");
				}
			}
			
			fieldEditor = ce.getKeyEditor().getFieldEditor(null);
			if (fieldEditor instanceof ComboBoxFieldEditor){
				((ComboBoxFieldEditor) fieldEditor).getComboField().clearSelection();
				((ComboBoxFieldEditor) fieldEditor).getComboField().deselectAll();
				if (!((ComboBoxFieldEditor) fieldEditor).isDropDown()) {
					((ComboBoxFieldEditor) fieldEditor).getComboField().setText("");
				}
			}
			
			// The value combo also loses its items, so its key and verify listeners stop
			// restricting typing, and refreshLists will later drop its fieldValues entry.
			fieldEditor = ce.getValueEditor().getFieldEditor(null);
			if (fieldEditor instanceof ComboBoxFieldEditor){
				((ComboBoxFieldEditor) fieldEditor).getComboField().clearSelection();
				((ComboBoxFieldEditor) fieldEditor).getComboField().deselectAll();
				if (!((ComboBoxFieldEditor) fieldEditor).isDropDown()) {
					((ComboBoxFieldEditor) fieldEditor).getComboField().setText("");
				}
				((ComboBoxFieldEditor) fieldEditor).getComboField().removeAll();
			}
		}
		clearing = false;
	}

	/**
	 * Adapter Class for the criteria form
	 */
	class SearchCriteriaForm extends DefaultForm {

		/**
		 * Parent of all rows; stays null when there are no criteria, and addRow needs it.
		 */
		Composite panelCriteria;

		/**
		 * Kept from createClientArea so rows added later get the same styling.
		 */
		IWidgetSettings settings;
		
		SearchForm sf;
		
		public SearchCriteriaForm(SearchForm sf) {
			this.sf = sf;
		}

		/**
		 * Disposes the row panel only if it still exists.
		 */
		@Override
		public void dispose() {
			if (panelCriteria != null && !panelCriteria.isDisposed()) {
				panelCriteria.dispose();
			}
			panelCriteria = null;
			settings = null;
			super.dispose();
		}

		/**
		 * Adds a header of three column labels sized to the column widths, then the rows.
		 */
		@Override
		protected Control createClientArea(Composite parent,
				IWidgetSettings settings) {
			this.settings = settings;

			Composite main = WidgetToolkit.createComposite(parent, SWT.NONE, 1);
			settings.setupControl(main);
			Composite c = WidgetToolkit.createComposite(main, SWT.NONE, 3);
			GridLayout gl = (GridLayout) c.getLayout();
			gl.marginLeft = 5;
			gl.marginBottom = 2;
			settings.setupControl(c);

			Label labelName = WidgetToolkit.createLabel(c, "Field Name");
			GridData data = (GridData) labelName.getLayoutData();
			data.grabExcessHorizontalSpace = false;
			data.widthHint = field_name_column_width;
			settings.setupControl(labelName);

			Label labelCondition = WidgetToolkit.createLabel(c, "Condition");
			data = (GridData) labelCondition.getLayoutData();
			data.widthHint = op_column_width;
			settings.setupControl(labelCondition);

			Label labelValue = WidgetToolkit.createLabel(c, "Field Value");
			data = (GridData) labelValue.getLayoutData();
			data.widthHint = value_column_width;
			settings.setupControl(labelValue);

			createWidgets(main);

			return main;
		}

		/**
		 * Each row is a three-column composite in panelCriteria; the parent is laid out again so
		 * the new row appears.
		 */
		public void addRow() {
			Composite c = WidgetToolkit.createComposite(panelCriteria, SWT.NONE,
					3);
			GridLayout gl = (GridLayout) c.getLayout();
			gl.horizontalSpacing = 0;
			settings.setupControl(c);

			createOneRow(c);
			getControl().getParent().layout();
		}

		/**
		 * With no criteria, no panel or rows are built and cEditors stays empty, so a search sends
		 * an empty criteria list.
		 */
		private void createWidgets(Composite parent) {
			if (criteria == null || criteria.length == 0) {
				return;
			}

			panelCriteria = WidgetToolkit.createComposite(parent, SWT.NONE, 1);
			settings.setupControl(panelCriteria);

			for (int i = 0; i < nRows; i++) {
				addRow();
			}
		}

		/**
		 * Builds one row of field-name, condition and value combos and registers it in cEditors
		 * last, so cEditors.size() + 1 is this row's 1-based number.
		 */
		private void createOneRow(Composite parent) {
			if (fieldNameAccessibleListener == null) {
				fieldNameAccessibleListener = new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = getFieldNameAccessibleDescription();
					}
				};
			}

			if (conditionAccessibleListener == null) {
				conditionAccessibleListener = new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = getConditionAccessibleDescription();
					}
				};
			}

			if (fieldValueAccessibleListener == null) {
				fieldValueAccessibleListener = new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = getFieldValueAccessibleDescription();
					}
				};
			}

			final CriteriaEditor criEditor = new CriteriaEditor();
			Composite c = WidgetToolkit
					.createComposite(parent, SWT.NONE, 2);
			GridData data = (GridData) c.getLayoutData();
			data.grabExcessHorizontalSpace = false;
			data.widthHint = field_name_column_width;
			settings.setupControl(c);

			GridLayout layout = (GridLayout) c.getLayout();
			layout.horizontalSpacing = 0;

			ComboBoxEditor editor = new ComboBoxEditor(settings);
			editor.setLabelText("");

			// The field-name items are the criteria descriptions at the time the row is built.
			editor.setInput(new ComboBoxValueProvider(getFieldDescriptions()));

			final ComboBoxFieldEditor fieldNameFE = (ComboBoxFieldEditor) editor
					.getFieldEditor(c);
			fieldNameFE.setDropDown(true);
			fieldNameFE.getControls(c);

			final Combo fieldNameCombo = fieldNameFE.getComboField();

			fieldNameCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			// Visible item count equals the number of fields, so the whole list shows without
			// scrolling.
			fieldNameCombo.setVisibleItemCount(getFieldDescriptions().length);

			// KeySelectionListener finds this row by comparing the event source with this same
			// input object.
			editor.getInput().addValueChangeListener(pcl);
			criEditor.setKeyEditor(editor);
			fieldNameCombo.getAccessible().addAccessibleListener(
					fieldNameAccessibleListener);

			// =====================setup the operator column
			// ===============================

			Composite opComp = WidgetToolkit.createComposite(parent, SWT.NONE, 2);

			GridData opData = (GridData) opComp.getLayoutData();
			opData.grabExcessHorizontalSpace = false;
			opData.widthHint = op_column_width;
			settings.setupControl(opComp);

			GridLayout opLayout = (GridLayout) opComp.getLayout();
			opLayout.horizontalSpacing = 0;

			ComboBoxEditor opEditor = new ComboBoxEditor(settings);
			opEditor.setLabelText("");

			// The condition combo starts empty and is filled once a field is chosen.
			opEditor.setInput(new ComboBoxValueProvider(new Object[] { }));

			final ComboBoxFieldEditor conditionFE = (ComboBoxFieldEditor) opEditor
					.getFieldEditor(opComp);
			conditionFE.setDropDown(true);
			conditionFE.getControls(opComp);

			final Combo conditionCombo = conditionFE.getComboField();

			// Sized to the number of Operator constants, so every operator fits without scrolling.
			conditionCombo.setVisibleItemCount(Operator.values().length);
			conditionCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

			criEditor.setOpEditor(opEditor);
			conditionCombo.getAccessible().addAccessibleListener(
					conditionAccessibleListener);

			// =============setup the value drop down and typing capability
			// ==============

			Composite valueComp = WidgetToolkit.createComposite(parent, SWT.NONE, 2);
			GridData valueData = (GridData) valueComp.getLayoutData();
			valueData.grabExcessHorizontalSpace = true;
			valueData.widthHint = value_column_width;
			settings.setupControl(valueComp);

			GridLayout valueLayout = (GridLayout) valueComp.getLayout();
			valueLayout.horizontalSpacing = 0;

			ComboBoxEditor valueEditor = new ComboBoxEditor(settings);
			valueEditor.setLabelText("");

			valueEditor.setInput(new ComboBoxValueProvider(new Object[] { }));

			final ComboBoxFieldEditor fieldValueFE = (ComboBoxFieldEditor) valueEditor
					.getFieldEditor(valueComp);

			Control[] valueControls = fieldValueFE.getControls(valueComp);

			final Combo fieldValueCombo = fieldValueFE.getComboField();

			GridData gridData = new GridData();
			gridData.widthHint = value_column_width;
			// The second control returned by the field editor gets the value column's width.
			valueControls[1].setLayoutData(gridData);

			// The row number lets the listener recognise Tab in the last row.
			fieldValueCombo.addTraverseListener(new TabListener(cEditors.size() + 1));

			criEditor.setValueEditor(valueEditor);

			fieldValueCombo.getAccessible().addAccessibleListener(
					fieldValueAccessibleListener);

			// Any change of value refreshes the paging buttons with false.
			valueEditor.getInput().addValueChangeListener(
					new PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent event) {
							pagingForm.refreshButtons(false);
						}
					});

			final MessageBox messageBox = new MessageBox(fieldValueCombo.getShell(), SWT.ICON_ERROR);
			messageBox.setText("Field Selection Error");
			messageBox.setMessage("Please select an item from the field value drop down box to search against.");
			// only arrow keys may change the value while the list has items
			Listener listener = new Listener() {
				public void handleEvent(Event e) {
					if (fieldValueCombo.getItemCount() > 0) {
						if (e.keyCode == (SWT.ARROW_DOWN) || e.keyCode == (SWT.ARROW_UP)) {
							e.doit = true;
						} else {
							e.doit = false;
						}
					}
				}
			};
			fieldValueCombo.addListener(SWT.KeyDown, listener);
			fieldValueCombo.addListener(SWT.KeyUp, listener);

			// While the list has items and clear() is not running, Ctrl edits and space, delete
			// and backspace are refused. For other keys the candidate is the current text (or the
			// selected item if the text is empty) plus the typed character; a candidate matching
			// an item after trimming is allowed. Otherwise it is inserted at its sorted position,
			// selected, and the keystroke itself is refused. Example: items "Alpha", "Beta", text
			// "B", typing "e" gives "Be", inserted at index 1 and selected.
			fieldValueCombo.addVerifyListener(new VerifyListener () {
				public void verifyText (VerifyEvent event) {
					// These checks apply only while the value combo has items and clear() is not
					// running. An empty list leaves the text free to type.
					if (fieldValueCombo.getItemCount() > 0 && !clearing) {
						String thisSearchVal = fieldValueCombo.getText();
						// The mask must equal SWT.CTRL exactly, so only Ctrl held alone counts.
						if (event.stateMask == SWT.CTRL) {
						event.doit = clearing;
						} else if (event.keyCode == SWT.SPACE || event.keyCode == SWT.DEL || event.keyCode == SWT.BS) {
							event.doit = clearing;
						} else {
							Object[] collection =  fieldValueCombo.getItems();
							ArrayList<Object> col = new ArrayList<Object>(Arrays.asList(collection));
							ArrayList<String> colStr = new ArrayList<String>();
							for (int i = 0; i < col.size(); i++) {
								colStr.add(col.get(i).toString());
							}
							// With no selection, getItem(-1) throws and the base falls back to
							// empty.
							if (thisSearchVal.equalsIgnoreCase("")) {
								try {thisSearchVal = fieldValueCombo.getItem(fieldValueCombo.getSelectionIndex()).toString();} 
								catch (Exception e) {thisSearchVal = "";}
							}
							char myChar = event.character;
							thisSearchVal = thisSearchVal + myChar;
							if (colStr.contains(thisSearchVal.trim())) {
								event.doit = true;
								return;
							} else {
								colStr.add(thisSearchVal);
							}
							boolean finished = false;
							// Strings sort in natural, case-sensitive order; the index found in
							// this sorted copy is used as the combo insertion point.
							Collections.sort(colStr);
							fieldValueCombo.add(thisSearchVal, colStr.indexOf(thisSearchVal));
							fieldValueCombo.select(colStr.indexOf(thisSearchVal));
							clearing = false;
							finished = false;
							
							if (finished) {clearing = true;
							if (colStr.contains(fieldValueCombo.getText())) {
								fieldValueCombo.setText(fieldValueCombo.getText());
								int stringLength = fieldValueCombo.getText().length();
								fieldValueCombo.setSelection(new Point(stringLength, stringLength));
							} else {
								fieldValueCombo.setText("");
							}
							clearing = false;}
							event.doit = clearing;
							return;
						}
					} else {
						event.doit = true;
						return;
					}
				}
			});

			// The row is registered only after all its widgets and listeners exist.
			cEditors.add(criEditor);
		}

	}

	/**
	 * Lays out Search, Clear and the role-dependent checkboxes in a four-column row.
	 */
	class ButtonForm extends DefaultForm {

		@Override
		protected Control createClientArea(Composite parent,
				IWidgetSettings settings) {
			Composite main = WidgetToolkit.createComposite(parent, SWT.NONE, 1);
			settings.setupControl(main);
			createWidgets(main, settings);
			return main;
		}

		private void createWidgets(Composite parent, IWidgetSettings settings) {
			Composite main = WidgetToolkit.createComposite(parent, SWT.NONE, 4);
			GridData data = (GridData) main.getLayoutData();
			data.grabExcessHorizontalSpace = false;
			settings.setupControl(main);
			// The role comes from the USER_ROLE attribute of the session for the current
			// perspective.
			ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
			String role = (String)session.getAttribute("USER_ROLE");
		
			Button btnSearch = createSearchButton(main, settings);
			GridData searchData = (GridData) btnSearch.getLayoutData();
			searchData.horizontalIndent = search_button_horizontal_indent;
			searchData.verticalIndent = search_button_vertical_indent;

			if (searchButtonAccessibleListener == null) {
				searchButtonAccessibleListener = new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = getSearchButtonAccessibleDescription();
					}
				};
			}

			btnSearch.getAccessible().addAccessibleListener(
					searchButtonAccessibleListener);

			Button btnClear = createClearButton(main, settings);
			GridData clearData = (GridData) btnClear.getLayoutData();
			clearData.verticalIndent = search_button_vertical_indent;

			if (clearButtonAccessibleListener == null) {
				clearButtonAccessibleListener = new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						event.result = getClearButtonAccessibleDescription();
					}
				};
			}

			btnClear.getAccessible().addAccessibleListener(
					clearButtonAccessibleListener);

			// Checkboxes appear only for the roles "System Administrator" and "Data Entry"; Show
			// Hidden also needs createShowHiddenCheckbox.
			if (role.equals("System Administrator") || role.equals("Data Entry")) {
			    if (createShowHiddenCheckbox) {
					Button btnHide = createShowHidden(main, settings);
					GridData hideData = (GridData) btnHide.getLayoutData();
					hideData.verticalIndent = search_button_vertical_indent;
			    }
			    Boolean client = (Boolean)session.getAttribute("client");
			    // The locks checkbox also needs the session attribute "client" to be true, an
			    // assessment page and the administrator role.
			    if (client && assessmentPage && role.equals("System Administrator")) {
					Button btnLocks = createShowLocks(main, settings);
					GridData locksData = (GridData) btnLocks.getLayoutData();
					locksData.verticalIndent = search_button_vertical_indent;
			    }
			}
		}

		private Button createShowHidden(Composite parent, IWidgetSettings settings) {
			Button btnHide = new Button(parent, SWT.CHECK);
			settings.setupControl(btnHide);
			btnHide.setText("Sho&w Hidden");
			btnHide.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER,
					true, true));
			btnHide.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					// Each selection flips the flag; checkbox and flag both start unchecked, so
					// they stay in step.
					showHidden = !showHidden;
				}
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			return btnHide;
		}
		
		private Button createShowLocks(Composite parent, IWidgetSettings settings) {
			Button btnLocks = new Button(parent, SWT.CHECK);
			settings.setupControl(btnLocks);
			btnLocks.setText("Show Only Loc&ked Assessments");
			btnLocks.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER,
					true, true));
			btnLocks.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					showAllLocks = !showAllLocks;
				}
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			return btnLocks;
		}

		private Button createClearButton(Composite parent,
				IWidgetSettings settings) {
			Button btnClear = new Button(parent, settings
					.getStyle("Button.Style"));
			settings.setupControl(btnClear);
			btnClear.setText(Messages.getString("SearchForm.clear_button_text"));
			btnClear.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER,
					true, true));
			// Clears the rows only; cached results and the paging model are left as they are.
			btnClear.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					clear();
				}

				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			return btnClear;
		}

		private Button createSearchButton(Composite parent,
				IWidgetSettings settings) {
			Button btnSearch = new Button(parent, settings
					.getStyle("Button.Style"));
			settings.setupControl(btnSearch);
			btnSearch.setText(Messages.getString("SearchForm.search_button_text"));
			btnSearch.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER,
					true, true));
			btnSearch.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					// Dropping the paging model and cached results makes performSearch fire
					// searchPerformed, after which the paging form is refreshed.
					pagingForm.setPagingModel(null);
					results = null;
					performSearch(showHidden, showAllLocks);
					pagingForm.refreshPagingForm(true);
					pagingForm.refreshButtonsOnActions();
				}

				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			return btnSearch;
		}
	}

	/**
	 * When its search() is invoked it reruns performSearch with the current flags; with results
	 * cached, listeners get the page named by its paging model.
	 */
	class PagingButtonForm extends PagingForm {
		public void search() {
			performSearch(showHidden, showAllLocks);
		}

	}

	/**
	 * Fixes the scrolled criteria area at search_area_height high and 400 pixels wide.
	 */
	class CriteriaFormContainer extends ScrolledFormContainer {
		@Override
		public Control createControl(Composite parent, IWidgetSettings settings) {
			ScrolledComposite c = (ScrolledComposite) super.createControl(
					parent, settings);
			GridData gd = (GridData) c.getLayoutData();
			gd.heightHint = search_area_height;
			gd.widthHint = 400;
			return c;
		}
	}

	/**
	 * Descriptions in the order of the criteria array; an empty array when there are no criteria.
	 */
	private String[] getFieldDescriptions() {
		List<String> desc = new ArrayList<String>();
		if (criteria != null && criteria.length > 0) {
			for (SearchCriteria sc : criteria) {
				desc.add(sc.getFieldDesc());
			}
		}
		return desc.toArray(new String[0]);
	}

	/**
	 * Supplies a fixed array of items whatever input the content provider is given.
	 */
	class ComboBoxValueProvider extends DefaultComboBoxValueAdapter {

		Object[] items;

		public ComboBoxValueProvider(Object[] items) {
			this.items = items;
		}

		@Override
		protected IListContentProvider createListContentProvider(Object object) {
			return new DefaultAttributeListContentProvider() {
				public Object[] getElements(Object inputElement) {
					return items;
				}
			};
		}

		@Override
		public void dispose() {
			items = null;
			super.dispose();

		}
	}

	/**
	 * Adds a row when Tab is pressed in the last row while fewer than nRows rows exist; row is
	 * 1-based.
	 */
	class TabListener implements TraverseListener {
		int row;

		public TabListener(int row) {
			this.row = row;
		}

		public void keyTraversed(final TraverseEvent e) {
			if ((e.keyCode == SWT.TAB) && (row == cEditors.size())
					&& (row < nRows)) {
				((SearchCriteriaForm) criteriaForm).addRow();
				return;
			}
			return;
			
		}

	}

	/**
	 * Groups one row's three editors with that row's own criteria copy.
	 */
	class CriteriaEditor {
		private SearchCriteria criteria;
		private ComboBoxEditor keyEditor;
		private ComboBoxEditor opEditor;
		private PropertyEditor valueEditor;

		public ComboBoxEditor getKeyEditor() {
			return keyEditor;
		}

		public void setKeyEditor(ComboBoxEditor fieldEditor) {
			this.keyEditor = fieldEditor;
		}

		public ComboBoxEditor getOpEditor() {
			return opEditor;
		}

		public void setOpEditor(ComboBoxEditor opEditor) {
			this.opEditor = opEditor;
		}

		public PropertyEditor getValueEditor() {
			return valueEditor;
		}

		public void setValueEditor(PropertyEditor valueEditor) {
			this.valueEditor = valueEditor;
		}

		public SearchCriteria getSearchCriteria() {
			return criteria;
		}

		public void setSearchCriteria(SearchCriteria criteria) {
			this.criteria = criteria;
		}

		/**
		 * Also nulls the outer form's shared accessibility listener fields, then disposes and
		 * drops the three editors.
		 */
		public void dispose() {
			fieldNameAccessibleListener = null;
			conditionAccessibleListener = null;
			fieldValueAccessibleListener = null;
			clearButtonAccessibleListener = null;
			searchButtonAccessibleListener = null;

			criteria = null;

			if (keyEditor != null) {
				keyEditor.dispose();
				keyEditor = null;
			}

			if (opEditor != null) {
				opEditor.dispose();
				opEditor = null;
			}

			if (valueEditor != null) {
				valueEditor.dispose();
				valueEditor = null;
			}
		}
	}

	/**
	 * Reacts to a field-name choice by filling that row's condition and value lists, behind a busy
	 * cursor.
	 */
	class KeySelectionListener implements PropertyChangeListener {
		SearchForm sf;
		
		public KeySelectionListener(SearchForm sf) {
			this.sf = sf;
		}
		
		public void propertyChange(final PropertyChangeEvent event) {
			BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {

				public void run() {
					// The map is created on first use.
					if (sf.getFieldValues() == null) {
						sf.fieldValues = new HashMap<ComboBoxFieldEditor, SearchCriteria>();
					}
					// The new value is the chosen description; the row is found by the identity of
					// its field-name input.
					String desc = event.getNewValue().toString();
					SearchCriteria sc = findSearchCriteria(desc);
					CriteriaEditor editor = findCriteriaEditor(event.getSource());
					if (sc != null && editor != null) {

						List<String> ops = new ArrayList<String>();
						for (Operator op : sc.getOps()) {
							ops.add(op.stringOperator());
						}

						ComboBoxFieldEditor fEditor = (ComboBoxFieldEditor) editor
								.getOpEditor().getFieldEditor(null);
						// Condition items are the field's operators as strings; editors not marked
						// as drop-down also get the first operator as text.
						fEditor.getComboField().setItems(
								ops.toArray(new String[0]));

						if (ops.size() > 0 && !fEditor.isDropDown()) {
							fEditor.getComboField().setText(
									fEditor.getComboField().getItems()[0]);
						}

						List<String> values = new ArrayList<String>();
						ILabelProvider labelProvider = sc.getLabelProvider();
						for (Object o : sc.getValues()) {
							if (labelProvider == null) {
								values.add(o.toString());
							} else {
								values.add(labelProvider.getText(o));
							}
						}

						// A field with no values offers its remembered history; getHistory adds an
						// empty entry if there is none.
						if (values.isEmpty()) {
							List<String> h = getHistory(desc);

							if (h != null) {
								values = h;
							}
						}

						ComboBoxFieldEditor valueFEditor = (ComboBoxFieldEditor) editor
								.getValueEditor().getFieldEditor(null);
						
						// Recorded so refreshLists can rebuild this combo's items later.
						sf.fieldValues.put(valueFEditor, sc);
						
						valueFEditor.getComboField().removeAll();
						valueFEditor.getComboField().setItems(
								values.toArray(new String[0]));

						// The row gets a clone, so getCriteriaList's setValue and setOp act on the
						// clone and not on the shared array entry.
						editor.setSearchCriteria((SearchCriteria) sc.clone());
					}
					// Paging buttons are refreshed even when no criteria or row matched.
					pagingForm.refreshButtons(false);
				}
			});
		}
	}

	/**
	 * Exact, case-sensitive match on description; the first match wins and null means no match.
	 */
	private SearchCriteria findSearchCriteria(String desc) {
		for (SearchCriteria sc : criteria) {
			if (sc.getFieldDesc().equals(desc)) {
				return sc;
			}
		}
		return null;
	}

	/**
	 * Matches by reference to the field-name editor's input, not by equality.
	 */
	private CriteriaEditor findCriteriaEditor(Object source) {
		for (CriteriaEditor editor : cEditors) {
			if (editor.getKeyEditor().getInput() == source) {
				return editor;
			}
		}
		return null;
	}

	/**
	 * Creates and stores an empty list for an unknown key, so a lookup also adds a history entry.
	 */
	private List<String> getHistory(String key) {
		List<String> l = allHistory.get(key);
		if (l == null) {
			l = new ArrayList<String>();
			allHistory.put(key, l);
		}
		return l;
	}

	/**
	 * Loads the string array stored under each field description; missing keys leave that field
	 * without history.
	 */
	private void readConfiguration() {
		IDialogSettings settings = getDialogSettings();
		for (String field : getFieldDescriptions()) {
			String[] values = settings.getArray(field);
			if (values != null) {
				List<String> l = new ArrayList<String>();
				for (String value : values) {
					l.add(value);
				}
				allHistory.put(field, l);
			}
		}
	}

	/**
	 * Moves the value to the front without duplicates, then trims and stores the list. History
	 * ["a", "b"] with value "b" becomes ["b", "a"] before trimming.
	 */
	private void writeConfiguration(String key, String value) {
		IDialogSettings settings = getDialogSettings();
		List<String> history = getHistory(key);
		if (history.contains(value)) {
			history.remove(value);
		}
		history.add(0, value);
		writeListHelper(settings, key, history);

		
	}

	private void writeListHelper(IDialogSettings s, String key,
			List<String> history) {
		// Removes entries from index history_size onward until at most history_size remain; the
		// list is changed in place, so allHistory sees the trimmed list too.
		while (history.size() > history_size) {
			history.remove(history_size);
		}
		s.put(key, history.toArray(new String[0]));
	}

	/**
	 * The section is named by the runtime class, so subclasses keep separate history; it is
	 * created on first use.
	 */
	private IDialogSettings getDialogSettings() {
		IDialogSettings s = SearchUIPlugin.getDefault().getDialogSettings();
		IDialogSettings settings = s.getSection(getClass().getName());
		if (settings == null) {
			settings = s.addNewSection(getClass().getName());
		}
		return settings;
	}

	public PagingForm getPagingForm() {
		return pagingForm;
	}

	/**
	 * Replaces the paging form built in createPagingForm; later searches and refreshes use the new
	 * one.
	 */
	public void setPagingForm(PagingForm pagingForm) {
		this.pagingForm = pagingForm;
	}

	/**
	 * The accessible names are read through these getters each time they are requested, so later
	 * setter calls take effect.
	 */
	public String getFieldNameAccessibleDescription() {
		return fieldNameAccessibleDescription;
	}

	public void setFieldNameAccessibleDescription(
			String fieldNameAccessibleDescription) {
		this.fieldNameAccessibleDescription = fieldNameAccessibleDescription;
	}

	public String getConditionAccessibleDescription() {
		return conditionAccessibleDescription;
	}

	public void setConditionAccessibleDescription(
			String conditionAccessibleDescription) {
		this.conditionAccessibleDescription = conditionAccessibleDescription;
	}

	public String getFieldValueAccessibleDescription() {
		return fieldValueAccessibleDescription;
	}

	public void setFieldValueAccessibleDescription(
			String fieldValueAccessibleDescription) {
		this.fieldValueAccessibleDescription = fieldValueAccessibleDescription;
	}

	public String getSearchButtonAccessibleDescription() {
		return searchButtonAccessibleDescription;
	}

	public void setSearchButtonAccessibleDescription(
			String searchButtonAccessibleDescription) {
		this.searchButtonAccessibleDescription = searchButtonAccessibleDescription;
	}

	public String getClearButtonAccessibleDescription() {
		return clearButtonAccessibleDescription;
	}

	public void setClearButtonAccessibleDescription(
			String clearButtonAccessibleDescription) {
		this.clearButtonAccessibleDescription = clearButtonAccessibleDescription;
	}
}
