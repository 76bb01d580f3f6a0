/*
 * Builds the table from code page number to TextEncoding that the createFonts override returns.
 * Windows pages 1250 to 1258 go through MappedCharsetConverter, the Unicode forms sit under 65000,
 * 65001, 1200, 1201, 12000 and 12001, and DOS pages 720, 862 and 866 go through CharsetTranscoder.
 * Three of the Windows pages get extra byte tables, and extraAliases adds name aliases that point
 * at 1200 and 862.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

final class WindowsCodepages extends FontMapBase {
	private TextEncoding windows1257Charset() {
		MappedCharsetConverter g = new MappedCharsetConverter(
				new CodePageInfo(1257, "windows-1257", "windows-1257", "windows-1257", "windows-1257", 1257));
		// The decode table gives explicit code points for three bytes. Double-brace initialization
		// creates an anonymous HashMap subclass, which in these instance methods also holds a
		// reference to the enclosing WindowsCodepages.
		g.putDecodeMappings(new HashMap<Integer, Integer>() {
			{
				put(0x83, 0x192);
				put(0xAA, 0x156);
				put(0xF0, 0x161);
			}
		});
		return g;
	}

	private TextEncoding windows1253Charset() {
		MappedCharsetConverter g = new MappedCharsetConverter(
				new CodePageInfo(1253, "Windows-1253", "iso-8859-7", "Windows-1253", "Windows-1253", 1253));
		g.putDecodeMappings(new HashMap<Integer, Integer>() {
			{
				put(0x83, 0x192);
				put(0xAA, 0xF8F9);
				put(0xF0, 0x3C0);
			}
		});
		// The single encode entry exactly reverses the 0xAA decode entry above, so that byte
		// survives a decode followed by a re-encode.
		g.putEncodeMappings(new HashMap<Integer, Integer>() {
			{
				put(0xF8F9, 0xAA);
			}
		});
		return g;
	}

	private TextEncoding windows1252Charset() {
		MappedCharsetConverter g = new MappedCharsetConverter(
				new CodePageInfo(1252, "Windows-1252", "iso-8859-1", "Windows-1252", "Windows-1252", 1252));
		// The encode table sends its three keys to one shared value, while the decode table below
		// gives the same three keys their own code points.
		g.putEncodeMappings(new HashMap<Integer, Integer>() {
			{
				put(0x80, 0x3F);
				put(0x8E, 0x3F);
				put(0x9E, 0x3F);
			}
		});
		g.putDecodeMappings(new HashMap<Integer, Integer>() {
			{
				put(0x80, 0x20AC);
				put(0x8E, 0x17D);
				put(0x9E, 0x17E);
			}
		});
		return g;
	}

	private static TextEncoding windows1250Charset() {
		return new MappedCharsetConverter(
				new CodePageInfo(1250, "windows-1250", "iso-8859-2", "windows-1250", "windows-1250", 1250));
	}

	private static TextEncoding windows1251Charset() {
		return new MappedCharsetConverter(new CodePageInfo(1251, "windows-1251", "koi8-r", "windows-1251", "windows-1251",
				1251));
	}

	private static TextEncoding windows1254Charset() {
		return new MappedCharsetConverter(
				new CodePageInfo(1254, "windows-1254", "iso-8859-9", "windows-1254", "windows-1254", 1254));
	}

	private static TextEncoding windows1255Charset() {
		return new MappedCharsetConverter(
				new CodePageInfo(1255, "windows-1255", "windows-1255", "windows-1255", "windows-1255", 1255));
	}

	private static TextEncoding windows1256Charset() {
		return new MappedCharsetConverter(
				new CodePageInfo(1256, "windows-1256", "windows-1256", "windows-1256", "windows-1256", 1256));
	}

	private static TextEncoding windows1258Charset() {
		return new MappedCharsetConverter(
				new CodePageInfo(1258, "windows-1258", "windows-1258", "windows-1258", "windows-1258", 1258));
	}

	@Override
	protected final Map<Integer, TextEncoding> createFonts() {
		// A new map is built on each call, so every call returns fresh encoding instances.
		Map<Integer, TextEncoding> f = new HashMap<Integer, TextEncoding>();
		f.put(1250, windows1250Charset());
		f.put(1251, windows1251Charset());
		f.put(1252, windows1252Charset());
		f.put(1253, windows1253Charset());
		f.put(1254, windows1254Charset());
		f.put(1255, windows1255Charset());
		f.put(1256, windows1256Charset());
		f.put(1257, windows1257Charset());
		f.put(1258, windows1258Charset());
		f.put(65000, new Utf7Encoding());
		f.put(65001, new OdfOptions());
		f.put(1200, new Utf16LeCodec());
		f.put(1201, new Utf16BeEncoding());
		f.put(12000, new Utf32Encoding());
		f.put(12001, new Utf32BEEncoding());
		// The DOS pages are paired with 1256, 1255 and 1251, numbers that are also keys of this
		// map; only 720 gets a DosCharHandler.
		f.put(720, new CharsetTranscoder(new CodePageInfo(720, "DOS-720", "DOS-720", "DOS-720", "DOS-720", 1256),
				new DosCharHandler()));
		f.put(862, new CharsetTranscoder(
				new CodePageInfo(862, "DOS-862", "DOS-862", "DOS-862", "DOS-862", 1255, "IBM862")));
		f.put(866, new CharsetTranscoder(new CodePageInfo(866, "cp866", "cp866", "cp866", "cp866", 1251, "IBM866")));
		return f;
	}

	@Override
	protected final Map<String, Integer> extraAliases() {
		// Each call returns a new map, and its aliases map names onto the existing keys 1200 and
		// 862.
		return new HashMap<String, Integer>() {
			{
				put("Unicode", 1200);
				put("UTF-16LE", 1200);
				put("cp862", 862);
			}
		};
	}
}
