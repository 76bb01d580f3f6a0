/*
 * Checked parse exception that can carry a FontMetrics location, read as getDescent for the row
 * and getAscent for the column. Only the location constructor sets that field; the other
 * constructors leave getLocation null.
 */
package app.core;

public class XmlParseException extends Exception {
        protected FontMetrics location;

        public XmlParseException() {
            super();
        }

        public XmlParseException(String str, FontMetrics fontMetrics) {
            // Example: message "bad tag" with descent 3 and ascent 7 gives "ParseError at
            // [row,col]:[3,7]\nMessage: bad tag". A null fontMetrics throws NullPointerException.
            super(new StringBuffer("ParseError at [row,col]:[").append(fontMetrics.getDescent()).append(",").append(fontMetrics.getAscent()).append("]\nMessage: ").append(str).toString());
            this.location = fontMetrics;
        }

        /**
         * The cause is passed to the superclass. The constructor below takes its message from the
         * cause.
         */
        public XmlParseException(String str, Throwable th) {
            super(str, th);
        }

        public XmlParseException(String str) {
            super(str);
        }

        public XmlParseException(Throwable th) {
            super(th);
        }

        public final FontMetrics getLocation() {
            return this.location;
        }
    }
