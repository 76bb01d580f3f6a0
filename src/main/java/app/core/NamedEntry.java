/*
 * Exception that passes its name and FontMetrics value unchanged to XmlLocatedException.
 */
package app.core;

@SuppressWarnings("serial")
 public class NamedEntry extends XmlLocatedException {
	public NamedEntry(String name, FontMetrics l){
		super(name, l);
	}
  
  }
