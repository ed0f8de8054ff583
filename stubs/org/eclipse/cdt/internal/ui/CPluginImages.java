// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.internal.ui;

import org.eclipse.jface.resource.ImageDescriptor;

/** CDT's images; the stand-in has no image files, so JFace's placeholder image stands in. */
public class CPluginImages {
	public static final ImageDescriptor DESC_OBJS_SEARCHHIERPROJECT = ImageDescriptor.getMissingImageDescriptor();
}
