/*
 * Parses one MIME header block, starting at an offset in a string, into a MimeInfo.
 * parseMimeHeader finds where the block ends, splits it into logical lines, splits each line at
 * its first colon and passes name and value to applyHeaderField, which dispatches on the name's
 * position in headerKeywords. Content-Type and Content-Disposition values are split into a leading
 * token and name=value parameters, and encoded words in file names and locations are decoded with
 * the charset they name. Field errors are raised as SvgStateException and turned by
 * parseMimeHeader into either an IllegalStateException or a result that is not auto-fit.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.NamedValue;
import app.core.Pattern2;
import app.core.RegexGroups;
import app.core.RegexMatcher;
import app.core.SequenceConstants;
import app.core.StringBuilders;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextReader;
import app.core.TextEncoding;

final class MimeHeaderParser {
   /**
    * Matches the first blank line, with LF or CRLF endings, or else the end of input, so the
    * header length includes the blank line.
    */
   private static Pattern2 headerEndPattern = new Pattern2("\\r?\\n\\r?\\n|$", 0);
   /**
    * Splits only before a line that starts with non-whitespace, so folded continuation lines stay
    * with their header.
    */
   private static Pattern2 lineBreakPattern = new Pattern2("\\r?\\n(?=\\S)", 0);
   /**
    * Used with a limit of 2, so colons inside the value are kept.
    */
   private static Pattern2 colonPattern = new Pattern2("\\s*:\\s*", 0);
   /**
    * A line break followed by a space or tab is a folded continuation; applyHeaderField replaces
    * it with one space.
    */
   private static Pattern2 foldingPattern = new Pattern2("\\r?\\n[ \\t]", 0);
   /**
    * Collapses whitespace around a slash or backslash into a single '/', so 'text / plain' becomes
    * 'text/plain'.
    */
   private static Pattern2 slashPattern = new Pattern2("\\s+[/\\\\]\\s*|[/\\\\]\\s+", 0);
   /**
    * Group 1 is the leading token up to whitespace or ';'. The match also consumes that ';', so
    * parameter search can start at the match length.
    */
   private static Pattern2 tokenPattern = new Pattern2("\\A([^\\s;]+)\\s*;?\\s*", 0);
   private static Pattern2 paramPattern;
   /**
    * Groups are the charset, the encoding letter and the encoded text. Surrounding whitespace is
    * part of the match, so adjacent encoded words join without a space.
    */
   private static Pattern2 encodedWordPattern = new Pattern2("\\s*=\\?([^\\s\\(\\)<>@,;:\"/\\[\\]\\?\\.=]+)\\?([QqBb])\\?([^\\s\\?]*)\\?=\\s*", 0);
   private static Pattern2 hexPattern;
   private static final StringIndexMap2 headerKeywords;

   static {
      // Depending on the quoting form, the value lands in group 2, 3 or 4; a trailing quote and
      // ';' are consumed with it.
      paramPattern = new Pattern2("([^\\s=]+)\\s*=\\s*(?:\"([^\"\\s]+)\\s*|(?:(?:[^\"\\s]*\\s*\")([^\"]*)\"|([^\"\\s;]+)))\"?\\s*;?\\s*");
      // Only uppercase hex digits match, so '=3d' is left unchanged.
      hexPattern = new Pattern2("=([0-9A-F]{2})", 0);
      // The switch cases in this class are positions in this list, from 0 for content-type to 14
      // for filename, so its order must not change.
      headerKeywords = new StringIndexMap2("content-type", "content-transfer-encoding", "content-id", "content-location", "content-disposition", "boundary", "charset", "type", "name", "start", "related", "alternative", "signed", "attachment", "filename");
   }

   private static String decodeEncodedWords(String value) {
      String text = slashPattern.replaceAll(value, "/");
      RegexMatcher matcher = encodedWordPattern.matcher(text);
      String result;
      if(matcher.isFound()) {
         StringBuilder builder = new StringBuilder();
         int position = 0;

         while(true) {
            // Text between encoded words is copied verbatim; a word with an unknown charset
            // decodes to an empty string and disappears.
            builder.append(text, position, matcher.start());
            RegexGroups groups = matcher.groups();
            String charsetName = StringUtils2.toUpperAscii(groups.group(1).getName());
            String encoding = matcher.groups().group(2).getName();
            // Only B or b selects base64; Q or q selects quoted-printable.
            StringBuilders.appendIfNotNull(builder, decodeWord(matcher.groups().group(3).getName(), charsetName, "B".equals(encoding) || "b".equals(encoding)));
            position = matcher.start() + matcher.length();
            matcher = encodedWordPattern.findFrom(text, position);
            if(!matcher.isFound()) {
               builder.append(text, position, text.length());
               result = builder.toString();
               break;
            }
         }
      } else {
         // With no encoded word present, =XX escapes become percent escapes, so 'a=3Db' becomes
         // 'a%3Db'.
         result = hexPattern.replaceAll(text, "%$1");
      }

      return result;
   }

   private static int multipartKind(String contentType) {
      if(!StringUtils2.contains(contentType, "multipart/", SequenceConstants.IGNORE_CASE)) {
         return 0;
      } else {
         // Offset 10 is the length of 'multipart/'. Related gives 1, alternative 2, signed 4 and
         // any other subtype 3, while 0 means not multipart.
         switch(headerKeywords.indexOf(contentType.substring(10))) {
         case 10:
            return 1;
         case 11:
            return 2;
         case 12:
            return 4;
         default:
            return 3;
         }
      }
   }

   private static String stripAngleBrackets(String value) {
      // Null or empty input gives an empty string; '<abc>' loses both brackets without being
      // trimmed, and any other value is only trimmed.
      return !StringUtils3.isNotEmpty(value)?"":(value.charAt(0) == 60 && value.charAt(value.length() - 1) == 62?value.substring(1, value.length() - 2 + 1):StringUtils2.trim(value));
   }

   private static String decodeWord(String encodedText, String charsetName, boolean isBase64) {
      TextEncoding encoding = QuotedPrintableDecoder.parseToken(charsetName);
      if(encoding == null) {
         return "";
      } else {
         Buffer2 buffer = new Buffer2();
         if(isBase64) {
            QuotedPrintableDecoder.writeBase64(buffer, encodedText, 0, encodedText.length());
         } else {
            QuotedPrintableDecoder.decodeQuotedPrintable(buffer, encodedText, 0, encodedText.length());
         }

         // Rewinds to the first decoded byte before the reader turns the bytes into text with the
         // named charset.
         buffer.seek(0L);
         return (new TextReader(buffer, encoding)).readToEnd();
      }
   }

   private static String headingValue(RegexMatcher matcher) {
      // the value may be captured by any of the three alternatives of the parameter pattern
      int[] groupIndexes = new int[]{2, 3, 4};
      int index = 0;

      while(index < 3) {
         int groupIndex = groupIndexes[index];
         NamedValue group = matcher.groups().group(groupIndex);
         if(group.isFlag()) {
            return group.getName();
         }

         ++index;
      }

      // Reached when no alternative captured a value; parseMimeHeader catches this and treats the
      // header as malformed.
      throw new SvgStateException("Malformed MIME heading value.");
   }

   static MimeInfo parseMimeHeader(String text, int start, int length, boolean strict) {
      // A zero length, or a block starting with CR or LF, means an empty header: the result has
      // length 0 and is auto-fit.
      if(length != 0 && (start >= text.length() || text.charAt(start) != 13 && text.charAt(start) != 10)) {
         RegexMatcher endMatcher = headerEndPattern.matchRegion(text, start, length);
         // Counts from start through the end of the blank-line match, so the caller can skip both
         // the header and its separator.
         int headerLength = endMatcher.start() + endMatcher.length() - start;
         MimeInfo info = new MimeInfo(headerLength);
         String header = StringUtils2.trim(text.substring(start, start + headerLength));
         String[] lines = lineBreakPattern.split(header);
         int appliedCount = 0;
         String errorMessage = "";
         boolean wellFormed = true;

         for(int index = 0; index < lines.length; ++index) {
            String line = lines[index];
            String[] parts = colonPattern.split(line, 2);
            // Lines without a colon are skipped rather than rejected.
            if(parts.length != 1) {
               if(parts.length < 2) {
                  wellFormed = false;
                  break;
               }

               boolean applied;
               try {
                  applied = applyHeaderField(parts[0], parts[1], info);
               } catch (SvgStateException exception) {
                  // The first field error stops parsing; fields applied before it remain in info.
                  errorMessage = exception.getMessage();
                  wellFormed = false;
                  break;
               }

               if(applied) {
                  ++appliedCount;
               }
            }
         }

         if(!wellFormed && strict) {
            throw new IllegalStateException("Unexpected format of MIME heading. " + errorMessage);
         } else {
            // Auto-fit holds only when every line parsed and at least one recognized field was
            // applied; a header holding only 'X-Foo: 1' is well formed but gives false.
            info.setAutoFit(wellFormed && appliedCount > 0);
            return info;
         }
      } else {
         MimeInfo emptyInfo = new MimeInfo(0);
         emptyInfo.setAutoFit(true);
         return emptyInfo;
      }
   }

   private static void parseDisposition(String value, MimeInfo info) {
      RegexMatcher matcher = tokenPattern.matcher(value);
      if(matcher.isFound()) {
         String dispositionType = StringUtils2.toUpperAscii(matcher.groups().group(1).getName());
         // Any disposition type other than attachment is recorded as inline.
         info.setScheme(headerKeywords.indexOf(dispositionType) == 13?"attachment":"inline");
         int offset = matcher.length();

         while(true) {
            RegexMatcher paramMatcher = paramPattern.findFrom(value, offset);
            if(!paramMatcher.isFound()) {
               return;
            }

            // Only the filename parameter is kept; if it appears twice, the last one wins.
            if(headerKeywords.indexOf(StringUtils2.toUpperAscii(paramMatcher.groups().group(1).getName())) == 14) {
               info.setFragment(decodeEncodedWords(headingValue(paramMatcher)));
            }

            offset += paramMatcher.length();
         }
      }
   }

   private static void parseContentType(String value, MimeInfo info) {
      RegexMatcher matcher = tokenPattern.matcher(value);
      if(!matcher.isFound()) {
         throw new SvgStateException("Bad Content-Type declaration.");
      } else {
         info.setContentType(StringUtils2.toUpperAscii(matcher.groups().group(1).getName()));
         info.setTypeCode(multipartKind(info.getContentType()));
         int offset = matcher.length();

         while(true) {
            RegexMatcher paramMatcher = paramPattern.findFrom(value, offset);
            if(!paramMatcher.isFound()) {
               // Runs once no parameter is left: a multipart type whose boundary, stored as the
               // title, is still empty is an error.
               if(info.getTitle().length() == 0 && info.getTypeCode() != 0) {
                  throw new SvgStateException("Boundary is missing in MIME heading with multipart Content-Type.");
               }

               return;
            }

            // By keyword position, boundary goes to the title, charset to the encoding, type to
            // the secondary type, name to ignored, and start to the charset with angle brackets
            // removed; other names are skipped.
            switch(headerKeywords.indexOf(StringUtils2.toUpperAscii(paramMatcher.groups().group(1).getName()))) {
            case 5:
               info.setTitle(headingValue(paramMatcher));
               break;
            case 6:
               info.setEncoding(StringUtils2.toUpperAscii(headingValue(paramMatcher)));
               break;
            case 7:
               info.setSecondaryType(StringUtils2.toUpperAscii(headingValue(paramMatcher)));
               break;
            case 8:
               info.setIgnored(StringUtils2.toUpperAscii(headingValue(paramMatcher)));
               break;
            case 9:
               info.setCharset(stripAngleBrackets(StringUtils2.toUpperAscii(headingValue(paramMatcher))));
            }

            offset += paramMatcher.length();
         }
      }
   }

   private static boolean applyHeaderField(String name, String value, MimeInfo info) {
      value = foldingPattern.replaceAll(value, " ");
      boolean applied = false;
      switch(headerKeywords.indexOf(StringUtils2.toUpperAscii(name))) {
      case 0:
         parseContentType(value, info);
         applied = true;
         break;
      case 1:
         applied = true;
         info.setLocation(StringUtils2.toUpperAscii(value));
         break;
      case 2:
         applied = true;
         info.setHost(stripAngleBrackets(value));
         break;
      case 3:
         applied = true;
         // Surrounding double quotes are removed only when both are present and there are at least
         // two characters; path receives the decoded form and query the undecoded one.
         if(value.length() > 1 && value.charAt(0) == 34 && value.charAt(value.length() - 1) == 34) {
            value = value.substring(1, value.length() - 2 + 1);
         }

         info.setPath(decodeEncodedWords(value));
         info.setQuery(value);
         break;
      case 4:
         applied = true;
         parseDisposition(value, info);
         info.markForced();
      }

      // Unrecognized names report false, so they do not count toward auto-fit.
      return applied;
   }
}
