// Stand-in for the framework's org.ifmc.qms.ui.model.attribute.adapter.DefaultAttributeListContentProvider
// (not served by any registry): a list content provider that gives the elements of an array or
// collection input, and none for any other input.
package org.ifmc.qms.ui.model.attribute.adapter;

import org.ifmc.qms.ui.model.attribute.IListContentProvider;

public class DefaultAttributeListContentProvider extends StructuredContentAdapter implements IListContentProvider {
}
