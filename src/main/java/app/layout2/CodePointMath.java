/*
 * Writes RTF protection markup. It writes a \*\protusertbl group with one escaped group per name
 * in the list handler, and \*\protstart or \*\protend groups whose text is an id built from a
 * span.
 */
package app.layout2;

import app.core.StringUtils3;

final class CodePointMath {
	/**
	 * Writes the high byte first, then the low byte, each through toHexChars.
	 */
	private static String encodeShort(short value) {
		return 
				(new String(StringUtils3.toHexChars((byte) (value >> 8)))) + (
				new String(StringUtils3.toHexChars((byte) (value & 0xFF))));
	}
	static void writeUserTable(ConversionContext context) {
		StringTable2 list = context.getListHandler();
		RtfWriter2 tags = context.getFontMapper();
		if (list.size() <= 0)
			return;
		tags.writeLineBreak();
		tags.openNamedGroup("\\*\\protusertbl");
		for (int i = 0; i < list.size(); i++) {
			tags.openGroup();
			tags.writeEscaped(list.get(i));
			tags.writeCloseBrace();
		}
		tags.closeGroup();
		tags.writeLineBreak();
	}
	private static String protectionId(ConversionContext context, TextSpan2 item) {
		String data = encodeShort((short) item.getIndex());
		// With a name, the id starts with the name's interned position plus one, followed by "00".
		// Without a name, it starts with the span's extra value through formatHex4.
		String text = StringUtils3.isNotEmpty(item.getText4()) ? 
		(encodeByte((byte) (context.getListHandler().intern(item.getText4()) + 1))) + "00" : 
		RtfKeywordTables2.formatHex4(item.getExtra());
		return text + "0100" + data + "0000";
	}
	static void writeProtectionEnd(ConversionContext context, DocumentStyle wrapper) {
		TextSpan2 entry = wrapper.buildHandle();
		RtfWriter2 tags = context.getFontMapper();
		if (entry != null) {
			tags.openGroup();
			tags.writeIfNotEmpty("\\*\\protend");
			tags.writeEscaped(protectionId(context, entry));
			tags.writeCloseBrace();
		}
	}
	static void writeProtectionStart(ConversionContext context, TextSpan2 item) {
		RtfWriter2 tags = context.getFontMapper();
		tags.openGroup();
		tags.writeIfNotEmpty("\\*\\protstart");
		tags.writeEscaped(protectionId(context, item));
		// Marked spans also write \bkmkcolf from their level bits and \bkmkcoll as their depth
		// plus one.
		if (item.isMarked()) {
			tags.writeControlWord("\\bkmkcolf", item.getLevelBits());
			tags.writeControlWord("\\bkmkcoll", item.getDepth() + 1);
		}
		tags.writeCloseBrace();
	}
	private static String encodeByte(byte value) {
		return new String(StringUtils3.toHexChars((byte) (value & 0xff & 0xff)));
	}
}
