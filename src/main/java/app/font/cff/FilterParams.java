package app.font.cff;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The decode parameters of a stream filter, written as the /DecodeParms dictionary.
 */
public class FilterParams {
	private final LinkedHashMap<String, String> entries = new LinkedHashMap<String, String>();

	/**
	 * key is a PDF name such as "/Predictor"; value is written as it is.
	 */
	public void put(String key, String value) {
		this.entries.put(key, value);
	}

	public void writeTo(PdfOutput out) {
		out.beginDictionary();
		for (Map.Entry<String, String> entry : this.entries.entrySet()) {
			out.writeNameEntry(entry.getKey(), entry.getValue());
		}
		out.endDictionary();
	}
}
