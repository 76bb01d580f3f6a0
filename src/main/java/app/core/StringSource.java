package app.core;

/** An abstract string source. */
public interface StringSource extends NamedResource {

    /** Gets the text. */
    String getText();
    
}
