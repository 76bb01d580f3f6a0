package app.layout2;

import app.core.Casts;
import app.layout2.NumberFormatHelper;
import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils3;
import app.core.TextEncoding;

public class FieldChar extends FieldBase implements NameResolver2 {

	private static TextEncoding codePage = TextEncoding
			.forCodePage(1252);

	private double readWidth() {
		return getResultObject().getDouble("\\s");
	}

	private boolean isHexValue() {
		String str = this.getFirstArg();
		// Either case of the hex prefix is accepted.
		return app.core.StringUtils2.contains(str, "0x",
				SequenceConstants.FIVE)
				|| app.core.StringUtils2.contains(this.getFirstArg(), "0X",
						SequenceConstants.FIVE);
	}

	private int parseNumber() {
		if (this.isHexValue()) {
			// The two prefix characters are cut off, so "0x41" parses as hex "41", which is 65.
			return NumberFormatHelper.parseHexOrMin(this.getFirstArg().substring(2));
		}
		return NumberFormatHelper.parseIntDefaultMin(this.getFirstArg());
	}

	private TextRunBase2 findShape() {
		// Takes the first run in range 0 as the formatting source; null when there is none.
		for (Node2 k : this.getRangeFor( 0)) {
			TextRunBase2 tb = Casts.cast(k,
					TextRunBase2.class);
			if (tb != null) {
				return tb;
			}

		}
		return null;
	}

	// reads or default code, decodes by unicode or fallback

	private String buildText() {

		// A field without a first argument shows "###".
		if (!(this.getResultObject().isValidIndex( 0))) {
			return "###";
		}

		int cType = this.parseNumber();

		// Codes of zero or less produce "###".
		if (cType <= 0) {
			return "###";
		}

		if (!this.hasUnicode()) {
			if (cType > 255) {
				return "###";
			}
			return new String(codePage.decodeChars(new byte[]{(byte) cType}));
		}

		return Character.toString((char) cType);

	}

	@Override
	@Deprecated
	public int lookupIndex(String name) {

		int code = FieldChar.formatSwitches.indexOf(name);

		if (code == 0 || code == 1 || code == 2 || code == 3) {
			return 1;
		}

		if (code == 4 || code == 5) {
			return 2;
		}
		return 0;
	}

	private static final StringIndexMap2 formatSwitches = new StringIndexMap2(
			"\\a", "\\h",
			"\\j", "\\u", "\\f", "\\s");

	@Override
	final NodeRange getRangeOverride() {
		TextRunBase2 old = this.findShape();
		// The run and character-style properties are copied and resolved, so the new run does not
		// share them with the field's own run.
		RunSource rs = old != null
				? ((RunSource) old.getRunProps().copyResolved())
				: null;

		DocumentProperties k = old == null
				? null
				: (old.getCharStyle() == null ? null : (DocumentProperties) old
						.getCharStyle().getProps().copyResolved());

		TextRun2 tr = new TextRun2(getStartNode().getDocument(),
				this.buildText(), rs);

		// The run is placed in a fresh StyledBox that carries the copied style properties.
		new StyledBox(getStartNode().getDocument(), k,
				new RunSource()).appendChild(tr);
		// The font (\f) is set only when it is non-empty, and the size (\s) only when it is
		// positive.
		if (StringUtils3.isNotEmpty(this.getFormat())) {
			tr.getHelper().setFontName(this.getFormat());
		}
		if (this.readWidth() > 0) {
			tr.getHelper().setFontSizeFloat(readWidth());
		}

		// The result range starts and ends at the one new run.
		return new NodeRange(tr, tr);
	}

	public String getFirstArg() {
		return this.getResultObject().nameAt(0);
	}

	public String getFormat() {
		return this.getResultObject().getValue("\\f", false);
	}

	public String getSwitchArg() {
		return this.getResultObject().getValue("\\s", false);
	}

	public boolean hasUnicode() {
		return this.getResultObject().contains("\\u");
	}

}
