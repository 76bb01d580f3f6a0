/*
 * Formatting callbacks for dates, numbers, decimals and text, each returning the formatted string.
 */
package app.layout2;

import java.util.Date;

public interface ValueFormatter2
{
    String formatDate(final Date p0, final String p1, final int p2);
    
    String formatNumber(final double p0, final String p1);
    
    String formatDecimal(final double p0, final int p1);
    
    String formatText(final String p0, final int p1);
}
