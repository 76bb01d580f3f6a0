/*
 * Reads font fallback rules from an XML stream and uses them to pick a substitute font for a code
 * point. parse scans for the table element. readRules turns each Rule element into a NameFilter
 * that holds hex code point ranges and two comma-separated lists of font names. findFallbackFont
 * walks the rules in order and returns the first listed font that has the glyph.
 */
package app.core;

import java.util.ArrayList;

public final class FallbackConfig
{

   /**
    * parse treats an element as the fallback table when this map gives its name index 0.
    */
   private static final StringIndexMap2 fallbackTableKey = new StringIndexMap2("FallbackTable");

   /**
    * Each table that parse finds replaces this list, so with several tables the last one wins;
    * with none the list stays empty.
    */
   private ArrayList<NameFilter> rules = new ArrayList<>();

   FallbackConfig()
   {
   }

   /**
    * Reads default Microsoft Office font fallback settings.
    */
   public static FallbackConfig load()
   {
      try
      {
         final String RESOURCE_NAME = "Aspose.Resources.MsOfficeFallbackSetting.xml";
         ByteSink2 xmlStream = FontLoader.loadDefaultResource(RESOURCE_NAME);

         // The stream is closed even when parsing throws, and any exception is rethrown wrapped in
         // a RuntimeException.
         try
         {
            return parse(xmlStream);
         }
         finally
         {
            if (xmlStream != null)
            {
               xmlStream.close();
            }
         }

      }
      catch (Exception ex)
      {
         throw new RuntimeException(ex);
      }
   }


   public static FallbackConfig parse(ByteSink2 xmlStream)
   {
      TokenReader input = new TokenReader(xmlStream);
      FallbackConfig config = new FallbackConfig();

      while (input.advanceTo("FontFallbackSettings"))
      {
         String name = input.nextToken();
         int index = fallbackTableKey.indexOf(name);
         boolean isTable = index == 0;
         if (isTable)
         {
            config.rules = readRules(input);
         }
      }
      return config;
   }


   private static ArrayList<NameFilter> readRules(TokenReader input)
   {
      ArrayList<NameFilter> rules = new ArrayList<NameFilter>();

      while (input.advanceTo("FallbackTable"))
      {
         String name = input.nextToken();
         if (!"Rule".equals(name))
         {
            continue;
         }
         NameFilter rule = new NameFilter();

         // A missing attribute defaults to an empty string, which parseRanges and parseNames turn
         // into no entries.
         String rangesStr = input.readString("Ranges", "");
         parseRanges(rangesStr, rule);

         String files = input.readString("FallbackFonts", "");
         // FallbackFonts names go into getExcludes, which findFallbackFont loads as candidates;
         // BaseFonts names go into getIncludes.
         parseNames(files, rule.getExcludes());

         String bases = input.readString("BaseFonts", "");
         parseNames(bases, rule.getIncludes());

         Lists.addAndGetIndex(rules, rule);
      }
      return rules;
   }


   /**
    * Entries are comma-separated hex values or hex pairs: "0041-005A,00C0" adds the ranges 0x41 to
    * 0x5A and 0xC0 to 0xC0. Blank entries are skipped, and an entry that splits into more than two
    * pieces throws IllegalStateException.
    */
   private static void parseRanges(String ranges, NameFilter rule)
   {
      if (!StringUtils3.isNotEmpty(StringUtils2.trim(ranges)))
      {
         return;
      }

      String[] parts = StringUtils2.splitChar(ranges, ',');
      for (String part : parts)
      {
         if (!StringUtils3.isNotEmpty(StringUtils2.trim(part)))
         {
            continue;
         }

         String[] lims = StringUtils2.splitChar(part, '-');

         if (lims.length == 1)
         {
            int place = IntFormat.parseHexValue(lims[0]);
            NumberRange range = new NumberRange(place, place);
            Lists.addAndGetIndex(rule.getRanges(), range);
         }
         else if (lims.length == 2)
         {
            int start = IntFormat.parseHexValue(lims[0]);
            int end = IntFormat.parseHexValue(lims[1]);
            NumberRange range = new NumberRange(start, end);
            Lists.addAndGetIndex(rule.getRanges(), range);
         }
         else
         {
            throw new IllegalStateException("Invalid fallback ranges format.");
         }
      }
   }


   /**
    * Names are trimmed and blank ones dropped, so "A, ,B" adds "A" and "B".
    */
   private static void parseNames(String names, ArrayList<String> list)
   {
      if (!StringUtils3.isNotEmpty(StringUtils2.trim(names)))
      {
         return;
      }
      String[] parts = StringUtils2.splitChar(names, ',');
      for (String name : parts)
      {
         if (!StringUtils3.isNotEmpty(StringUtils2.trim(name)))
         {
            continue;
         }
         Lists.addAndGetIndex(list, StringUtils2.trim(name));
      }
   }


   /**
    * Symbol and dingbat faces never get a fallback. Otherwise the rules are tried in list order,
    * and each rule's names in order. A name the provider cannot load is skipped, and the first
    * font whose glyph table has the code point is returned. Null means no rule produced one.
    */
   public final FontProgram findFallbackFont(FontProgram face, int codePoint, boolean ignoreChecks, FontSource provider)
   {
      if (FontMapper.isSymbolOrDingbat(face.getPsName()))
      {
         return null;
      }

      for (NameFilter rule : rules)
      {
         if (rule.accepts(face.getPsName(), codePoint))
         {
            for (String name : rule.getExcludes())
            {
               FontProgram test = provider.loadFont(name, 0);

               if (test != null)
               {
                  FontLookupTable glyphs = test.getGlyphs();
                  if (glyphs.hasGlyph(codePoint, ignoreChecks))
                  {
                     return test;
                  }
               }
            }
         }
      }
      return null;
   }
}
