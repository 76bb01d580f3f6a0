/*
 * Collects the document's descriptive strings and one date, and writes them as a PDF dictionary
 * object through PdfOutput. Callers fill the fields with the setters before writeTo runs. writeTo
 * emits the fixed keys, then adds any custom properties of the owning document whose names are not
 * among the standard keys listed in the constructor.
 */
package app.font.cff;

import app.core.CalendarDate;
import app.layout.ListUtil;
import java.util.ArrayList;
import java.util.Set;

public class DocumentInfo extends PdfObject {
	private String title;
	private String author;
	private String subject;
	private String keywords;
	private String producer;
	private String creator;
	private CalendarDate date;
	/**
	 * Names of the standard info keys. A custom property with any of these names is not written,
	 * so it cannot repeat or compete with a fixed entry.
	 */
	private final ArrayList standardKeys = new ArrayList();

	public DocumentInfo(Encryptor document) {
		super(document);
		ListUtil.add(this.standardKeys, "Title");
		ListUtil.add(this.standardKeys, "Author");
		ListUtil.add(this.standardKeys, "Subject");
		ListUtil.add(this.standardKeys, "Keywords");
		ListUtil.add(this.standardKeys, "Creator");
		ListUtil.add(this.standardKeys, "Producer");
		ListUtil.add(this.standardKeys, "CreationDate");
		ListUtil.add(this.standardKeys, "ModDate");
		ListUtil.add(this.standardKeys, "Trapped");
	}

	@Override
	public void writeTo(PdfOutput out) {
		out.beginObject(this);
		out.beginDictionary();
		// When the document already has an info object, this object registers with it and writes a
		// reference to it before the fixed entries.
		if (this.document.getInfo() != null) {
			this.document.getInfo().register(this);
			out.writeReference(this.document.getInfo());
		}

		out.writeStringEntry("/Title", this.title);
		out.writeStringEntry("/Author", this.author);
		out.writeStringEntry("/Subject", this.subject);
		out.writeStringEntry("/Keywords", this.keywords);
		out.writeStringEntry("/Producer", this.producer);
		out.writeStringEntry("/Creator", this.creator);
		// The one stored date is used for both the creation date and the modification date.
		out.writeDateEntry("/CreationDate", this.date);
		out.writeDateEntry("/ModDate", this.date);
		// Custom properties are written only when their container reports kind 1, and each value
		// is taken as a String.
		if (this.document.getCustomProperties().getKind() == 1) {
			// custom properties, skipping the standard info keys
			for (String key : (Set<String>) this.document.getCustomProperties().getMap().keySet()) {
				if (!this.standardKeys.contains(key)) {
					out.writeStringEntry("/" + key, (String) this.document.getCustomProperties().getMap().get(key));
				}
			}
		}
		out.endDictionary();
		out.endObject();
	}

	public void setDate(CalendarDate date) {
		this.date = date;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor() {
		return this.author;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return this.subject;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getKeywords() {
		return this.keywords;
	}

	public void setProducer(String producer) {
		this.producer = producer;
	}

	public CalendarDate getDate() {
		return this.date;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getProducer() {
		return this.producer;
	}

	public String getCreator() {
		return this.creator;
	}
}
