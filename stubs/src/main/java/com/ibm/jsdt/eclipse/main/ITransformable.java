// Stand-in for the com.ibm.jsdt.eclipse.main class ITransformable of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A descriptor that can be put into the format of an older deployment tool release (and back):
 * the root element's version attribute names the release the descriptor is written for.
 */
public interface ITransformable
{
	public enum SatVersion
	{
		SAT_311("3.1.1"); //$NON-NLS-1$

		private static final String VERSION_ATTRIBUTE = "version"; //$NON-NLS-1$
		/** Where the version before a transform is kept (an attribute of the root, while transformed). */
		private static final String SAVED_VERSION_ATTRIBUTE = "transformedFromVersion"; //$NON-NLS-1$

		private final String version;

		private SatVersion(String version)
		{
			this.version = version;
		}

		/**
		 * Writes this version into the root of document (remembering the one it replaces), or, when
		 * revert is true, puts the remembered version back.
		 */
		public void transform(Document document, boolean revert)
		{
			Element root = document == null ? null : document.getDocumentElement();
			if (root == null)
			{
				return;
			}
			if (!revert)
			{
				if (!root.hasAttribute(SAVED_VERSION_ATTRIBUTE))
				{
					root.setAttribute(SAVED_VERSION_ATTRIBUTE, root.getAttribute(VERSION_ATTRIBUTE));
				}
				root.setAttribute(VERSION_ATTRIBUTE, version);
			}
			else if (root.hasAttribute(SAVED_VERSION_ATTRIBUTE))
			{
				String old = root.getAttribute(SAVED_VERSION_ATTRIBUTE);
				root.removeAttribute(SAVED_VERSION_ATTRIBUTE);
				if (old.length() == 0)
				{
					root.removeAttribute(VERSION_ATTRIBUTE);
				}
				else
				{
					root.setAttribute(VERSION_ATTRIBUTE, old);
				}
			}
		}
	}
}
