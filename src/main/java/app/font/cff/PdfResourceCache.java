package app.font.cff;

import app.layout.BuilderResults;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.UUID;

public abstract class PdfResourceCache {
	private final StringBuilder scratchBuffer = new StringBuilder();

	private final HashMap images;
	private final HashMap bytesByHash;

	private final HashMap fonts;
	private final HashMap fontFileNames;

	private final HashMap bookmarks;
	private final String namePrefix;

	private GraphicsState graphicsState;

	private int imageCounter;
	private int bookmarkCount;

	protected PdfResourceCache(String String) {
		this.images = new HashMap();
		this.bytesByHash = new HashMap();
		this.fonts = new HashMap();
		this.fontFileNames = new HashMap();
		this.bookmarks = new HashMap();
		this.graphicsState = new GraphicsState();

		this.namePrefix = String;
	}

	private int nextImageId() {
		return ++imageCounter;
	}

	private FontEntry fontFor(Grid Grid) {
		String String = fontFileName(Grid);
		FontEntry FontEntry = (FontEntry) fonts.get(String);

		if (FontEntry == null) {
			FontEntry = new FontEntry(Grid, false, true);
			fonts.put(String, FontEntry);
		}

		return FontEntry;
	}

	private String prefixName(String String) {
		return ParentTreeMap.combine(namePrefix, String);
	}

	private byte[] cachedBytes(byte[] bytes) {
		ByteBuffer n = ByteBuffer.wrap(bytes.clone());
		byte[] array = (byte[]) bytesByHash.get(n);

		if (array == null) {
			array = ImageRepairer.repair(bytes);
			bytesByHash.put(n, array);
		}

		return array;
	}

	private String fontFileName(Grid Grid) {
		String String = (String) fontFileNames.get(Grid.getKey());

		if (String == null) {
			int hashString = hashString(Grid.getName());
			byte[] array = new byte[16];

			MathUtil.writeInt(hashString, array, 0);
			MathUtil.writeInt(Grid.getSeed(), array, 4);

			String = prefixName(UUID.randomUUID().toString() + ".odttf");
			fontFileNames.put(Grid.getKey(), String);
		}

		return String;
	}

	private String imageName(byte[] bytes) {
		int decode = ImageFactory.detectFormat(bytes);
		String extension = ImageFactory.extensionOf(decode);
		StringBuilder StringBuilder = new StringBuilder(16);

		StringBuilder.append("image").append(nextImageId()).append(extension);
		return prefixName(BuilderResults.asString(StringBuilder));
	}

	// Two-lane hash over the characters of the string, four at a time.
	private static int hashString(String String) {
		int length = String.length();
		int n = 352654597;
		int n2 = n;
		int i = 0;

		while (length > 0) {
			char char1 = String.charAt(i);
			char char2;
			if (length > 1) {
				char2 = String.charAt(i + 1);
			} else {
				char2 = '\u0000';
			}

			char char3;
			if (length > 2) {
				char3 = String.charAt(i + 2);
			} else {
				char3 = '\u0000';
			}

			char char4;
			if (length > 3) {
				char4 = String.charAt(i + 3);
			} else {
				char4 = '\u0000';
			}

			int n3 = (n << 5) + n + (n >> 27);
			int n4 = char2;
			n = (n3 ^ (n4 << 16) + char1);

			if (length <= 2) {
				break;
			}

			int n5 = (char4 << 16) + char3;
			n2 = (n2 << 5) + n2 + (n2 >> 27);
			n2 ^= n5;

			length -= 4;
			i += 4;
		}

		return n + n2 * 1566083941;
	}

	public int glyphWidth(Grid Grid, int code) {
		FontEntry FontEntry = fontFor(Grid);
		return FontEntry.width(code);
	}

	public String getFontFileName(Grid Grid) {
		return fontFileName(Grid);
	}

	public String encodeText(Grid Grid, String String) {
		FontEntry FontEntry = fontFor(Grid);
		StringBuilder StringBuilder = scratchBuffer;

		StringBuilder.setLength(0);
		GlyphInfo[] glyphs = GlyphTable.instance().lookupGlyphs(String);

		for (int i = 0; i < glyphs.length; i++) {
			if (FontEntry.width(glyphs[i].glyphId) >= 0) {
				String = GlyphTable.instance().glyphName(glyphs[i].glyphId);
				scratchBuffer.append(String);
			}
		}

		return BuilderResults.asString(scratchBuffer);
	}

	public Security2 imageFor(byte[] bytes) {
		bytes = cachedBytes(bytes);
		int c = HashUtil.hash(bytes);

		Security2 Security2 = (Security2) images.get(c);

		if (Security2 == null) {
			String paramName = imageName(bytes);
			String mimeTypeOf = ImageFactory.mimeTypeOf(bytes);

			Security2 = new Security2(paramName, mimeTypeOf, bytes);
			images.put(c, Security2);
		}

		return Security2;
	}

	public String bookmarkName(String String) {
		String String2 = (String) bookmarks.get(String);

		if (String2 != null) {
			return String2;
		} else {
			String2 = "bookmark_" + bookmarkCount++;
			bookmarks.put(String, String2);

			return String2;
		}
	}

	public GraphicsState getGraphicsState() {
		return graphicsState;
	}

	public HashMap getFontMap() {
		return fonts;
	}

	protected HashMap getImageMap() {
		return images;
	}
}
