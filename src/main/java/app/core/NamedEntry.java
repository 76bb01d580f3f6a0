package app.core;

@SuppressWarnings("serial")
 public class NamedEntry extends XmlLocatedException {
	public NamedEntry(String name, SymbolKind l){
		super(name, l);
	}
  
  }
