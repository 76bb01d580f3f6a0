/*
 * Fills the given text into the template " CONTROL {0} \s " through a placeholder format.
 */
package app.layout2;

import app.core.StringUtils2;

final class ControlPatterns {
    static String controlPattern(String str) {
        return StringUtils2.format(" CONTROL {0} \\s ", str);
    }
}
