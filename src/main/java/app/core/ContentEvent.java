package app.core;

/**
 * The encryption context of one indirect object, looked up by object number from the document's
 * security handler ({@link ResourceFactory#lookupEntry(int)}). A {@link PageWriter} receives it
 * before the object's entries are written and null after them; without encryption it is always
 * null.
 */
public interface ContentEvent {
}
