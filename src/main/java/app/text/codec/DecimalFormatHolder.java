/*
 * Gives each thread its own scientific-notation DecimalFormat, since DecimalFormat instances are
 * not thread-safe.
 */
package app.text.codec;

import java.text.DecimalFormat;

final class DecimalFormatHolder extends ThreadLocal{
	@Override
	protected Object initialValue(){
		return createFormat();
	}
	
	protected DecimalFormat createFormat(){
		return new DecimalFormat("0.0#############E0",
			DateTimeFormatter.decimalSymbols);
	}
}
