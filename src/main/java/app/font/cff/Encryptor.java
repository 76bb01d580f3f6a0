package app.font.cff;

import java.util.HashMap;

/**
 * The PDF document being written: it numbers the objects in creation order, counts the resources
 * of each type for their names, and holds the info link, the custom properties and the options.
 */
public class Encryptor {
	private int lastObjectNumber;
	private final Counters counters = new Counters();
	private final CustomProperties customProperties = new CustomProperties();
	private final RenderSettings options = new RenderSettings();
	private InfoLink info;

	/**
	 * Object numbers start at 1; each call hands out the next one.
	 */
	public int nextObjectNumber() {
		return ++this.lastObjectNumber;
	}

	public Counters getCounters() {
		return this.counters;
	}

	/**
	 * The object the info dictionary links to, or null while none is set.
	 */
	public InfoLink getInfo() {
		return this.info;
	}

	public void setInfo(InfoLink info) {
		this.info = info;
	}

	public CustomProperties getCustomProperties() {
		return this.customProperties;
	}

	public RenderSettings getOptions() {
		return this.options;
	}

	/**
	 * One counter per resource type; next gives the count so far and then raises it.
	 */
	public static class Counters {
		private final HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();

		public int next(int type) {
			Integer current = this.counts.get(type);
			int value = current == null ? 0 : current;
			this.counts.put(type, value + 1);
			return value;
		}
	}

	/**
	 * User-defined document properties. Kind 1 means they are written into the info dictionary;
	 * kind 0 keeps them out.
	 */
	public static class CustomProperties {
		private int kind;
		private final HashMap<String, String> map = new HashMap<String, String>();

		public int getKind() {
			return this.kind;
		}

		public void setKind(int kind) {
			this.kind = kind;
		}

		public HashMap<String, String> getMap() {
			return this.map;
		}
	}

	/**
	 * Options that change how the drawing is written.
	 */
	public static class RenderSettings {
		private boolean alphaBlendingEnabled = true;

		public boolean isAlphaBlendingEnabled() {
			return this.alphaBlendingEnabled;
		}

		public void setAlphaBlendingEnabled(boolean alphaBlendingEnabled) {
			this.alphaBlendingEnabled = alphaBlendingEnabled;
		}
	}

	/**
	 * An object that other objects register with and refer to, such as the metadata stream that
	 * the info dictionary points at.
	 */
	public static class InfoLink extends PdfObject {
		private PdfObject registered;

		public InfoLink(Encryptor document) {
			super(document);
		}

		public void register(PdfObject object) {
			this.registered = object;
		}

		public PdfObject getRegistered() {
			return this.registered;
		}

		@Override
		public void writeTo(PdfOutput out) {
			out.beginObject(this);
			out.beginDictionary();
			if (this.registered != null) {
				out.writeKey("/Info");
				out.writeReference(this.registered);
			}
			out.endDictionary();
			out.endObject();
		}
	}
}
