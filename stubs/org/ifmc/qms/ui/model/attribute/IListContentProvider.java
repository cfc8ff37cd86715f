// Stand-in for the framework's org.ifmc.qms.ui.model.attribute.IListContentProvider (not served by any
// registry): the content provider that gives the items of an attribute's value list.
package org.ifmc.qms.ui.model.attribute;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public interface IListContentProvider extends IStructuredContentProvider {
}
