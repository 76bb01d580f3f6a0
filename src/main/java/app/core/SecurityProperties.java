/*
 * Reports whether a named setting is switched on. The java.security property is read first and the
 * system property second; the value is lower-cased and must equal "true". A missing value or an
 * AccessControlException gives false.
 */
package app.core;

import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Security;

public final class SecurityProperties {

	public static boolean isPropertyEnabled(final String propertyName) {
		try {
			// The read runs inside doPrivileged, so permission checks stop at this code's
			// protection domain instead of requiring the permission from every caller.
			Object propertyValue = AccessController.doPrivileged(new PrivilegedAction() {

				private String readProperty() {
					String propertyValue = Security.getProperty(propertyName);
					if (propertyValue == null) {
						propertyValue = System.getProperty(propertyName);
						if (propertyValue == null)
							return null;
					}

					return PdfStrings.toLowerCaseAscii(propertyValue);
				}

				@Override
				public final Object run() {
					return readProperty();
				}
			});

			return "true".equals(propertyValue);
		} catch (AccessControlException e) {
			return false;
		}
	}

}
