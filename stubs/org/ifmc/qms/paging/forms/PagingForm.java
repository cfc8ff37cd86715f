// Stand-in for the framework's org.ifmc.qms.paging.forms.PagingForm (not served by any registry): the
// previous and next buttons of a paged list, with the range shown. The buttons move the start of the
// paging model by one page and call search(), which the subclass gives.
package org.ifmc.qms.paging.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.ifmc.qms.paging.model.PagingModel;
import org.ifmc.qms.ui.forms.DefaultForm;
import org.ifmc.qms.ui.widget.IWidgetSettings;

public abstract class PagingForm extends DefaultForm {
	private PagingModel pagingModel;
	private Button previous;
	private Button next;
	private Label range;

	/** Runs the search again for the page the paging model now points at. */
	public abstract void search();

	@Override
	protected Control createClientArea(Composite parent, IWidgetSettings settings) {
		Composite c = new Composite(parent, SWT.NONE);
		settings.setupControl(c);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		c.setLayout(layout);
		previous = new Button(c, SWT.PUSH);
		previous.setText("< Previous");
		settings.setupControl(previous);
		range = new Label(c, SWT.CENTER);
		GridData rangeData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		rangeData.widthHint = 110;
		range.setLayoutData(rangeData);
		settings.setupControl(range);
		next = new Button(c, SWT.PUSH);
		next.setText("Next >");
		settings.setupControl(next);
		previous.addListener(SWT.Selection, e -> move(-1));
		next.addListener(SWT.Selection, e -> move(1));
		refreshPagingForm(false);
		refreshButtonsOnActions();
		return c;
	}

	private void move(int pages) {
		if (pagingModel == null) {
			return;
		}
		int start = pagingModel.getStartPosition() + pages * pagingModel.getRecordsPerPage();
		pagingModel.setStartPosition(Math.max(0, start));
		search();
		refreshPagingForm(false);
		refreshButtonsOnActions();
	}

	public PagingModel getPagingModel() {
		return pagingModel;
	}

	public void setPagingModel(PagingModel pagingModel) {
		this.pagingModel = pagingModel;
	}

	/** Enables the buttons as the paging model allows, or disables both. */
	public void refreshButtons(boolean enabled) {
		if (enabled) {
			refreshButtonsOnActions();
		} else {
			setEnabled(previous, false);
			setEnabled(next, false);
		}
	}

	/** Shows the range of the current page; reset first moves back to the first page. */
	public void refreshPagingForm(boolean reset) {
		if (reset && pagingModel != null) {
			pagingModel.setStartPosition(0);
		}
		if (range == null || range.isDisposed()) {
			return;
		}
		String text = "";
		if (pagingModel != null && pagingModel.getTotalRecords() > 0) {
			int first = pagingModel.getStartPosition() + 1;
			int last = Math.min(pagingModel.getStartPosition() + pagingModel.getRecordsPerPage(),
					pagingModel.getTotalRecords());
			text = first + " - " + last + " of " + pagingModel.getTotalRecords();
		}
		range.setText(text);
	}

	/** Previous is enabled past the first page, next while records follow the current page. */
	public void refreshButtonsOnActions() {
		PagingModel m = pagingModel;
		setEnabled(previous, m != null && m.getStartPosition() > 0);
		setEnabled(next, m != null && m.getRecordsPerPage() > 0
				&& m.getStartPosition() + m.getRecordsPerPage() < m.getTotalRecords());
	}

	private static void setEnabled(Button button, boolean enabled) {
		if (button != null && !button.isDisposed()) {
			button.setEnabled(enabled);
		}
	}
}
