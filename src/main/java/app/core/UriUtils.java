package app.core;

import java.net.URISyntaxException;

public final class UriUtils {
   /**
    * Characters that make needsEncoding return true; a '%' is judged separately by whether it
    * starts a valid escape.
    */
   private static char[] UNSAFE_CHARS = new char[] { ' ', '<', '>', '{', '}', '|', '^', '[', ']', '`', '"' };
   private static char[] PATH_SEPARATORS = new char[] { '/', '\\' };

   public static String stripFragment(String uri) {
      int index = uri.indexOf('#');
      // Drops the '#' and everything after it; a uri without '#' comes back unchanged.
      return index < 0 ? uri : uri.substring(0, index + 0);
   }

   private static boolean hasNonAscii(String text) {
      for(int i = 0; i < text.length(); ++i) {
         if (!isAscii(text.charAt(i))) {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns the text itself when every char is ASCII. Otherwise each non-ASCII char is replaced
    * by %XX escapes of its UTF-8 bytes, so 'é' becomes two escapes.
    */
   private static String escapeNonAscii(String text) {
      if (!hasNonAscii(text)) {
         return text;
      } else {
         StringBuilder builder = new StringBuilder();
         int index = 0;

         while(index < text.length()) {
            char ch = text.charAt(index++);
            if (isAscii(ch)) {
               builder.append(ch);
            } else {
               String chunk = StringUtils2.repeat(ch, 1);
               // a surrogate pair is encoded as one code point
               if (CodePointMath.isSurrogatePairAt(text, index - 1)) {
                  chunk = text.substring(index - 1, index - 1 + 2);
                  // The extra increment skips the low surrogate, which is already in chunk.
                  ++index;
               }

               appendEncodedBytes(builder, chunk);
            }
         }

         return builder.toString();
      }
   }

   /**
    * Turns backslashes into slashes and percent-encodes ASCII controls and the space (' ' becomes
    * %20). escapeNonAscii then handles the chars of 128 and above.
    */
   private static String escapeAndNormalize(String text) {
      StringBuilder builder = new StringBuilder();

      for(int i = 0; i < text.length(); ++i) {
         char ch = text.charAt(i);
         if (ch == '\\') {
            ch = '/';
         } else if ((!isPrintableAscii(ch) || ch == ' ') && isAscii(ch)) {
            appendPercent(builder, (byte)ch);
            continue;
         }

         builder.append(ch);
      }

      return escapeNonAscii(builder.toString());
   }

   /**
    * Returns null when the text fails to parse or is relative, which sends toUri to its fallback.
    */
   private static String parseAndEncode(String text) {
      ParsedUri parsed = parseUri(text);
      return parsed != null && parsed.isAbsolute() ? escapeNonAscii(parsed.getCanonicalString()) : null;
   }

   public static String toUri(String path) {
      if (!StringUtils3.isNotEmpty(path)) {
         return path;
      } else if (!isDrivePath(path) && !isUncPath(path)) {
         String encoded = parseAndEncode(path);
         return encoded != null ? encoded : escapeAndNormalize(path);
      } else {
         String escaped = path.replace("%", "%25");
         String encoded = parseAndEncode(escaped);
         return encoded != null ? encoded : escapeAndNormalize(toFileUri(escaped));
      }
   }

   public static String stripFileUriPrefix(String uri) {
      return uri.replace("file:///", "");
   }

   public static String toFileUri(String path) {
      return StringUtils2.format("file:///{0}", path);
   }

   public static String fromFileUri(String uri) {
      isFileUri(uri);
      uri = uri.substring("file:///".length());
      return uri.length() > 1 && uri.charAt(0) == '\\' && uri.charAt(1) != '\\' ? StringUtils2.insertAt(uri, 0, "\\") : uri;
   }

   public static boolean isFileUri(String uri) {
      return StringUtils2.contains(uri, "file:///", SequenceConstants.FIVE);
   }

   /**
    * Returns null for text that fails isNotEmpty or that ParsedUri rejects with
    * URISyntaxException.
    */
   public static ParsedUri parseUri(String text) {
      if (!StringUtils3.isNotEmpty(text)) {
         return null;
      } else {
         ParsedUri parsed;
         try {
            parsed = new ParsedUri(text, (byte)0);
         } catch (URISyntaxException e) {
            return null;
         }

         return parsed;
      }
   }

   private static void appendPercent(StringBuilder builder, byte value) {
      builder.append('%');
      builder.append(StringUtils3.toHexChars(value));
   }

   /**
    * A null uri becomes empty, and an empty fragment adds no '#'.
    */
   public static String joinFragment(String uri, String fragment) {
      if (uri == null) {
         uri = "";
      }

      return StringUtils3.isNotEmpty(fragment) ? uri + "#" + fragment : uri;
   }

   /**
    * Only results without a colon past index 1 are percent-decoded, so text with a scheme keeps
    * its escapes.
    */
   public static String resolveAndDecode(String base, String path) {
      String resolved = resolve(base, path);
      return !hasDriveSpec(resolved) ? decodePercent(resolved) : resolved;
   }

   /**
    * Keeps path unchanged when it already looks absolute, except that a root-relative path against
    * a base with a scheme is joined to that base.
    */
   public static String resolve(String base, String path) {
      return isUriLike(path) && !isRootRelativeWithDrive(base, path) ? path : resolveAgainstBase(base, path);
   }

   public static String getFileExtension(String base, String path) {
      String resolved = resolve(base, path);
      if (!StringUtils3.isNotEmpty(resolved)) {
         return "";
      } else {
         int end = resolved.length();
         // ignore the query part of a URI
         if (hasDriveSpec(resolved)) {
            int colon = resolved.indexOf(':');
            int query = resolved.indexOf('?');
            if (query > colon) {
               end = query;
            }
         }

         if (end <= 0) {
            return "";
         } else {
            // Scans back from end to the nearest '.', stopping at a slash or backslash:
            // "dir/a.tar.gz" gives "gz", and "a.b/c" gives "".
            for(int i = end - 1; i >= 0; --i) {
               char ch = resolved.charAt(i);
               if (ch == '.') {
                  int start = i + 1;
                  // The second bound reduces to end, so the extension runs from after the dot up
                  // to end.
                  return resolved.substring(start, end - i - 1 + start);
               }

               if (ch == '\\' || ch == '/') {
                  break;
               }
            }

            return "";
         }
      }
   }

   private static boolean isAscii(char ch) {
      return ch < 128;
   }

   private static boolean isPrintableAscii(char ch) {
      return ch >= ' ' && ch <= '~';
   }

   private static boolean isReservedChar(char ch) {
      return " <>{}|^[]`\"%".indexOf(ch) >= 0;
   }

   private static boolean isAsciiLetter(char ch) {
      return ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z';
   }

   public static String resolveRelative(String base, String path) {
      // Only a bare file name is re-rooted in the base's parent directory; any other path, or a
      // null base, is returned unchanged.
      return base != null && StringUtils2.equalsNullSafe(PathUtils.getFileName(path), path) ? PathUtils.resolvePath(PathUtils.getParentPath(base), PathUtils.getFileName(path)) : path;
   }

   public static String resolveAgainstBase(String base, String path) {
      if (!StringUtils3.isNotEmpty(base)) {
         return path;
      } else {
         char separator;
         if (base.indexOf('\\') >= 0) {
            separator = '\\';
         } else {
            separator = '/';
         }

         path = StringUtils2.replaceChar(path, separator == '\\' ? '/' : '\\', separator);
         if (hasDriveSpec(base) && StringUtils3.isNotEmpty(path) && path.charAt(0) == '/') {
            base = StringUtils2.replaceChar(base, '\\', '/');
            path = StringUtils2.replaceChar(path, '\\', '/');
            if (StringUtils2.contains(path, "//", SequenceConstants.FIVE)) {
               int colon = base.indexOf(':');
               return base.substring(0, colon + 1 + 0) + path;
            } else {
               RegexMatcher matcher = Pattern2.matchPattern(base, "^[^:]*:[/]*[^/]+");
               return matcher.isFound() ? matcher.getGroup() + path : base + path;
            }
         } else {
            // Adds one separator unless the base already ends with one: "a/b" and "c" give
            // "a/b/c".
            return base.charAt(base.length() - 1) == separator ? base + path : base + separator + path;
         }
      }
   }

   private static boolean isRootRelativeWithDrive(String base, String path) {
      return isRootRelative(path) && hasDriveSpec(base);
   }

   /**
    * Each UTF-8 byte becomes one %XX escape.
    */
   private static void appendEncodedBytes(StringBuilder builder, String text) {
      byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
      int count = bytes.length;

      for(int i = 0; i < count; appendPercent(builder, bytes[i]), ++i) {
      }

   }

   private static char decodeHexPair(String escape) {
      int high = StringUtils3.digitValue(escape.charAt(1));
      int low = StringUtils3.digitValue(escape.charAt(2));
      // Combines two hex digit values as high*16+low, so "%41" gives 65, which is 'A'.
      return (char)(high * 16 + low);
   }

   private static boolean isPercentEscape(String text) {
      return text.length() == 3 && text.charAt(0) == '%' && StringUtils3.isHexDigit(text.charAt(1)) && StringUtils3.isHexDigit(text.charAt(2));
   }

   /** Same as {@link #isUriLike(String)}. */
   public static boolean isUri(String path) {
      return isUriLike(path);
   }

   public static boolean isUriLike(String path) {
      return hasDriveSpec(path) || isAbsolutePathLike(path) || isUncPath(path);
   }

   /**
    * Drive and UNC paths never need encoding. Other paths need it when they hold a char from
    * UNSAFE_CHARS or a '%' that does not start a valid %XX escape. A '%' among the last two chars
    * is not examined.
    */
   private static boolean needsEncoding(String path) {
      if (!StringUtils3.isNotEmpty(path)) {
         return false;
      } else if (!isDrivePath(path) && !isUncPath(path)) {
         if (StringUtils2.indexOfAny(path, UNSAFE_CHARS) >= 0) {
            return true;
         } else {
            for(int i = 0; i < path.length(); ++i) {
               if (path.charAt(i) == '%' && i + 2 < path.length() && !isPercentEscape(path.substring(i, i + 3))) {
                  return true;
               }
            }

            return false;
         }
      } else {
         return false;
      }
   }

   public static String decodePercent(String text) {
      if (!StringUtils3.isNotEmpty(text)) {
         return text;
      } else {
         StringBuilder builder = new StringBuilder();

         for(int i = 0; i < text.length(); ++i) {
            int start = i;
            int ch = text.charAt(start);
            // A '%' in either of the last two positions is copied literally. A valid escape
            // consumes three chars, so "a%20b" gives "a b".
            if (ch == '%' && start + 2 < text.length()) {
               String escape = text.substring(start, start + 3);
               if (isPercentEscape(escape)) {
                  builder.append(decodeHexPair(escape));
                  i = start + 2;
                  continue;
               }
            }

            builder.append((char)ch);
         }

         return builder.toString();
      }
   }

   /**
    * Trims the path, then escapes the reserved chars, '%' among them, so an existing "%20" becomes
    * "%2520".
    */
   public static String encodePath(String path) {
      path = StringUtils2.trim(path);
      StringBuilder builder = new StringBuilder();

      for(int i = 0; i < path.length(); ++i) {
         char ch = path.charAt(i);
         if (isReservedChar(ch)) {
            appendPercent(builder, (byte)ch);
         } else {
            builder.append(ch);
         }
      }

      return builder.toString();
   }

   public static String encodeIfNeeded(String path) {
      return needsEncoding(path) ? encodePath(path) : path;
   }

   public static boolean hasFragment(String uri) {
      return StringUtils2.contains(uri, "#", SequenceConstants.FIVE);
   }

   public static boolean hasExtension(String path) {
      int dot = path.lastIndexOf('.');
      int separator = StringUtils2.lastIndexOfAny(path, PATH_SEPARATORS);
      int scheme = StringUtils2.indexOfMode(path, "://", SequenceConstants.FIVE);
      if (dot > separator) {
         // the last slash of "://" does not end a path segment
         if (scheme >= 0 && scheme + 2 == separator) {
            return false;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   public static String getParentPath(String path) {
      int index = StringUtils2.lastIndexOfAny(path, PATH_SEPARATORS);
      // With no separator the result is "."; a separator at index 0 is kept, so "/a" gives "/"
      // while "a/b" gives "a".
      return index < 0 ? "." : path.substring(0, Math.max(index, 1) + 0);
   }

   public static boolean isContentId(String uri) {
      return StringUtils2.contains(uri, "cid:", SequenceConstants.FIVE);
   }

   public static boolean isUncPath(String path) {
      // Matches two backslashes anywhere in the text, not only at the start.
      return StringUtils2.contains(path, "\\\\", SequenceConstants.FIVE);
   }

   private static boolean isRootRelative(String path) {
      // On Windows no path counts as root-relative, and a path starting with "//" never does.
      return path.length() > 1 && path.charAt(0) == '/' && path.charAt(1) != '/' && !Platform.isWindows();
   }

   public static boolean isDrivePath(String path) {
      // Needs a letter, a colon and a slash or backslash, so "C:" alone or "C:file" is not a drive
      // path.
      return path.length() > 2 && isAsciiLetter(path.charAt(0)) && path.charAt(1) == ':' && (path.charAt(2) == '\\' || path.charAt(2) == '/');
   }

   private static boolean isAbsolutePathLike(String path) {
      return isDrivePath(path) || isRootRelative(path);
   }

   public static boolean isAbsolute(String path) {
      return isAbsolutePathLike(path) || isUncPath(path);
   }

   /** True for a link inside the document: "#name". */
   public static boolean isBookmarkLink(String uri) {
      return uri != null && uri.startsWith("#");
   }

   /** True when the text starts with a scheme ("http:", "mailto:"); a drive letter is no scheme. */
   public static boolean isAbsoluteUri(String uri) {
      return uri != null && hasDriveSpec(uri);
   }

   /** True for a file path or a file: URI rather than a link with another scheme. */
   public static boolean isLocalPath(String uri) {
      return uri != null && (!hasDriveSpec(uri) || uri.regionMatches(true, 0, "file:", 0, 5));
   }

   /** True when the path starts at a root: a slash, a backslash or a drive ("C:"). */
   public static boolean isRooted(String path) {
      if (path == null || path.isEmpty()) {
         return false;
      }
      char first = path.charAt(0);
      return first == '/' || first == '\\' || (path.length() > 1 && isAsciiLetter(first) && path.charAt(1) == ':');
   }

   public static boolean hasDriveSpec(String path) {
      return StringUtils2.contains(path, "\\\\?\\", SequenceConstants.FIVE) ? false : path.indexOf(':') > 1;
   }

   public static String getFragment(String uri) {
      int index = uri.indexOf('#');
      if (index < 0) {
         return "";
      } else {
         uri = uri.substring(index + 1);
         // Trailing single and double quotes are stripped, so "a#top"" gives "top".
         return StringUtils2.stripTrailingChars(uri, '\'', '"');
      }
   }

   /**
    * Removes "." segments and resolves ".." segments against the segment before them:
    * "a/./b/../c" gives "a/c". Leading ".." segments of a relative path are kept.
    */
   public static String normalize(String path) {
      if (path == null || path.isEmpty()) {
         return path;
      }
      java.util.ArrayList<String> parts = new java.util.ArrayList<>();
      // A limit of -1 keeps empty segments, so leading, doubled and trailing slashes survive.
      String[] segments = path.split("/", -1);
      for (int i = 0; i < segments.length; i++) {
         String segment = segments[i];
         if (segment.equals(".")) {
            // A trailing "." (or "..") leaves an empty last part, so the result still ends in a
            // slash: "a/b/." gives "a/b/".
            if (i == segments.length - 1) {
               parts.add("");
            }
         } else if (segment.equals("..") && !parts.isEmpty() && !parts.get(parts.size() - 1).equals("..")
               && !(parts.size() == 1 && parts.get(0).isEmpty())) {
            // A ".." that follows only the empty root part of an absolute path is kept instead of
            // removed, so "/../a" stays "/../a".
            parts.remove(parts.size() - 1);
            if (i == segments.length - 1) {
               parts.add("");
            }
         } else {
            parts.add(segment);
         }
      }
      return String.join("/", parts);
   }
}
