/*
 * Guesses the text encoding of a whole stream by running a shared, fixed list of probers over its
 * bytes and keeping the strongest match. detect reads the stream from its start, restores the
 * caller's position and hands the bytes to scan. scan first copies the data into buffer with the
 * base64 payloads of embedded data:image URIs removed, and records how many bytes were kept and
 * whether any is 0x80 or above. Each prober then reads this state through the public getters
 * during probe(this). On Windows, the chosen ISO-8859 name is mapped to a Windows code page in
 * some cases.
 */
package app.core;

import java.util.ArrayList;

public final class CharsetDetector {
	private static byte[] dataUriPrefix;

	private static byte[] quote;

	private static byte[] base64Marker;

	private int scanned;

	/**
	 * Shared by every detector and filled once in the static block; list order matters because
	 * scan lets a later prober win a tie.
	 */
	private static ArrayList<CharsetDetector2> probers = new ArrayList<CharsetDetector2>();
	static {
		dataUriPrefix = TextEncoding.utf8().encode("\"data:image");
		quote = TextEncoding.utf8().encode("\"");
		base64Marker = TextEncoding.utf8().encode("base64");
		Lists.addAndGetIndex(probers, new Utf7Detector());
		Lists.addAndGetIndex(probers, new Utf8Detector());
		Lists.addAndGetIndex(probers, new Iso2022JpDetector());
		Lists.addAndGetIndex(probers, new Utf16LeDetector());
		Lists.addAndGetIndex(probers, new Utf32BeCodec());
		Lists.addAndGetIndex(probers, new Utf32LeReader());
		Lists.addAndGetIndex(probers, new EucJpProber());
		Lists.addAndGetIndex(probers, new EucKrProber());
		Lists.addAndGetIndex(probers, new Iso2022KrProber());
		Lists.addAndGetIndex(probers, new Gb18030Prober());
		Lists.addAndGetIndex(probers, new Big5Prober());
		Lists.addAndGetIndex(probers, new EucTwProber());
		Lists.addAndGetIndex(probers, new ShiftJisProber());
		Lists.addAndGetIndex(probers, new Koi8RProber());
		Lists.addAndGetIndex(probers, new Cp1252Prober());
		Lists.addAndGetIndex(probers, new Cp1251Prober());
		Lists.addAndGetIndex(probers, new Cp1253Prober());
		Lists.addAndGetIndex(probers, new Cp1255Prober());
		Lists.addAndGetIndex(probers, new Cp1254Prober());
		Lists.addAndGetIndex(probers, new Cp1250Prober());
		Lists.addAndGetIndex(probers, new Cp1256Prober());
		Lists.addAndGetIndex(probers, new Cp1257Prober());
		Lists.addAndGetIndex(probers, new Cp1258Prober());
		Lists.addAndGetIndex(probers, new Cp949Prober());
		Lists.addAndGetIndex(probers, new Cp932Prober());
	}

	private byte[] data;
	private int dataLength;
	/**
	 * Receives the filtered copy of data; scanned gives how many of its bytes are valid.
	 */
	private byte[] buffer = new byte[8000];

	/**
	 * Set by scan from the filtered buffer, not from the raw data.
	 */
	private boolean highBytes;

	private void setData(byte[] data) {
		this.data = data;
		this.dataLength = data.length;
	}

	private static boolean hasHighByte(byte[] buffer, int length) {
		for (int i = 0; i < length; i++) {
			if ((buffer[i] & 255) >= 0x80) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns UTF-8 when no prober matches, and null if any step throws.
	 */
	public static TextEncoding detect(ByteSink2 input) {
		try {
			long start = input.position();
			input.seek(0);

			CharsetDetector detector = new CharsetDetector();
			byte[] file = StreamUtil.readAll(input);
			// Restores the caller's position before scanning, so the reader is left where it was
			// found.
			input.seek(start);
			detector.setData(file);
			CharsetMatch bestGuess = detector.scan();

			if (bestGuess == null) {
				return TextEncoding.utf8();
			}

			return convertCharset(bestGuess);
		} catch (Exception ex) {
			ex.getMessage();
		}
		return null;
	}

	private CharsetMatch scan() {
		// Must run before the probers, which read the filtered buffer, scanned and highBytes.
		scanned = decodeDataUris(data, dataLength, buffer);
		highBytes = hasHighByte(buffer, scanned);
		int cnt = probers.size();
		CharsetMatch bestGuess = null;
		for (int i = 0; i < cnt; i++) {
			CharsetDetector2 prober = probers.get(i);
			CharsetMatch info = prober.probe(this);
			if (info == null) {
				continue;
			}
			// Using >= means that when scores are equal, the prober later in the list replaces the
			// earlier one.
			if (bestGuess == null || info.compareTo(bestGuess) >= 0) {
				bestGuess = info;
			}
		}
		return bestGuess;
	}

	// Copies the input into dst, leaving out the base64 payloads of embedded data:image URIs
	private static int decodeDataUris(byte[] f, int len, byte[] dst) {
		final byte[] p1 = dataUriPrefix;
		int range = 0;
		int p = ArrayOps.indexOfBytes(f, p1, 0, len);
		int delta = 0;
		for (; p != -1; p = ArrayOps.indexOfBytes(f, dataUriPrefix, delta, len)) {
			int q = ArrayOps.indexOfBytes(f, base64Marker, dataUriPrefix.length + p, len);
			if (q == -1 || ArrayOps.indexOfBytes(f, quote, p + dataUriPrefix.length, q) != -1) {
				break;
			}
			// With no closing quote, the payload runs to the end of the input, so nothing after it
			// is copied.
			int r = ArrayOps.indexOfBytes(f, quote, base64Marker.length + q, len);
			if (r == -1) {
				r = len;
			}
			// The return value of copyRange is added to range as the count of bytes written. Each
			// pass copies from delta through the end of the base64 marker.
			range += ArrayOps.copyRange(f, delta, q + base64Marker.length - delta, dst, range);
			// Skipping past r also drops the closing quote.
			delta = r + 1;
		}
		return range + ArrayOps.copyRange(f, delta, len - delta, dst, range);
	}

	/**
	 * ISO-8859-1 and ISO-8859-2 are always remapped on Windows. The Greek, Hebrew and Turkish ISO
	 * names are remapped only when the match's language also agrees. Any other name is returned
	 * unchanged.
	 */
	private static TextEncoding convertCharset(CharsetMatch bestGuess) {
		String charsetName = bestGuess.getCharsetName();
		TextEncoding c = TextEncoding.forName(charsetName);
		if (!Platform.isWindows()) {
			return c;
		}
		final int mode = SequenceConstants.FIVE;
		if (StringUtils2.equalsMode("ISO-8859-1", charsetName, mode)) {
			return TextEncoding.forName("Windows-1252");
		} else {
			if (StringUtils2.equalsMode("ISO-8859-2", charsetName, mode)) {
				return TextEncoding.forName("Windows-1250");
			} else {
				if (StringUtils2.equalsMode("ISO-8859-7", charsetName, mode)
						&& StringUtils2.equalsMode("el", bestGuess.getLanguage(), mode)) {
					return TextEncoding.forName("Windows-1253");
				} else {
					if (StringUtils2.equalsMode("ISO-8859-8", charsetName, mode)
							&& StringUtils2.equalsMode("he", bestGuess.getLanguage(),
									mode)) {
						return TextEncoding.forName("Windows-1255");
					} else {
						if (StringUtils2.equalsMode("ISO-8859-8-I", charsetName,
								mode)
								&& StringUtils2.equalsMode("he",
										bestGuess.getLanguage(), mode)) {
							return TextEncoding.forName("Windows-1255");
						} else {
							if (StringUtils2.equalsMode("ISO-8859-9",
									charsetName, mode)
									&& StringUtils2.equalsMode("tr",
											bestGuess.getLanguage(), mode)) {
								return TextEncoding.forName("Windows-1254");
							}
						}

					}

				}
			}
		}
		return c;
	}

	public final boolean isHighBytesSeen() {
		return highBytes;
	}

	public final int getDataLength() {
		return dataLength;
	}

	public final int getScanned() {
		return scanned;
	}

	public final byte[] getData() {
		return data;
	}

	public final byte[] getBuffer() {
		return buffer;
	}
}
