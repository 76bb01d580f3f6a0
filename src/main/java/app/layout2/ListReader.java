/*
 * Reads the list tables of a binary document into a ListCollection. read stores the file
 * information block and the stream, then reads all list definition headers followed by each
 * definition's level records. After that it reads the override headers followed by their level
 * overrides, and finally copies names onto the definitions in index order. Each level is decoded
 * field by field, rebuilt from modifier bytes and then checked, and a failed check logs a warning
 * and resets the level. removeInvalid is a separate pass.
 */
package app.layout2;

import app.core.DataReader;
import app.core.StreamUtil;
import app.core.StringUtils2;
import app.core.TextEncoding;
import java.util.ArrayList;

/**
 * Reads list definitions, list overrides and list names from a document stream.
 */
final class ListReader
{
    /**
     * Checks whether one of the level placeholders points at the given character of the label.
     */
    private static boolean isPlaceholderPosition(byte[] levels, int charIndex, int listLevelCount)
    {
        // Each xst byte is a 1-based position in the label, so it is reduced by one before the
        // comparison, and only the first listLevelCount + 1 bytes count. With bytes {1, 3, 0} and
        // listLevelCount 1, index 2 matches.
        for (int i = 0; i <= listLevelCount && i < levels.length; i++)
            if ((levels[i] & 255) - 1 == charIndex)
                return true;

        return false;
    }

    private ListCollection listTable;
    private EventHandler logger;
    /**
     * stream and documentRef are set only by read, so every other reader method needs read to have
     * run first.
     */
    private DataReader stream;
    private FileInformationBlock documentRef;
    private DocReaderContext context;

    /**
     * levelBuilder applies a level's paragraph modifier bytes to its spacing store, and
     * overrideReader parses its symbol modifier bytes into its tab stop store.
     */
    private DocSprmHandler levelBuilder;
    private DocSprmReader overrideReader;

    ListReader(DocReaderContext context, ListCollection listTable)
    {
        this.listTable = listTable;
        this.levelBuilder = new DocSprmHandler(context);
        this.overrideReader = new DocSprmReader(context);
        this.logger = context.eventHandler;
        this.context = context;
    }

    private boolean validateLevels(Element list)
    {
        // Needs at least 4 bytes and skips one int32. It then reads the body of each level
        // override of this list in order and gives up at the first one that fails.
        if (!StreamUtil.hasBytes(stream, 4))
            return false;

        stream.readInt32(); // unused

        for (ListFormat2 o : list.getItemSet())
            if (!readOverride(o))
                return false;

        return true;
    }

    private static void resolveLevelOverride(ParagraphFormat level)
    {
        // Entries 490 and 480 set the list id only when both exist and bit 0 of entry 490 is set.
        // Both are removed in every case.
        Object prl450 = level.getTabStops().get(490);
        Object prl480 = level.getTabStops().get(480);

        if (prl450 != null && prl480 != null && (((Integer)prl450 & 1) != 0))
            level.setListId((Integer)prl480);

        level.getTabStops().removeValue(490);
        level.getTabStops().removeValue(480);
    }

    private boolean readListLevel(ParagraphFormat level)
    {
        // The fixed part of a level is read strictly in stream order: an int32, a kind byte, a
        // flag byte, 9 placeholder bytes, a byte, two int32 values, then four single bytes.
        // Changing the order shifts every later field.
        level.setLineSpacingSafe(stream.readInt32());
        level.setKind(stream.readByte() & 255);

        StringUtils2.format("\nReading list level {0}.", level.getKind());

        // Flag bits: 0-1 outline level, 2 keep together, 3 whether alignVal is stored through
        // setListLevelSafe, 4 suppress hyphen, 5 page break before, 6 widow control, 7 dirty. For
        // 0x0D this gives outline level 1, keep together, and the value stored.
        int doubleFlag = stream.readByte() & 255;

        level.setOutlineLevel(doubleFlag & 0x03);
        level.setKeepTogether((doubleFlag & 4) != 0);
        boolean legalSpacing = (doubleFlag & 8) != 0;
        level.setSuppressHyphen((doubleFlag & 16) != 0);
        level.setPageBreakBefore((doubleFlag & 32) != 0);
        level.setWidowControl((doubleFlag & 64) != 0);
        level.dirty = (doubleFlag & 128) != 0;

        byte[] xst = stream.readBytes(9);

        level.setLeftIndent(stream.readByte() & 255);
        level.setFirstLine(stream.readInt32());
        level.setRightIndent(stream.readInt32());

        // alignVal2 is the length of the symbol modifier bytes and alignVal3 the length of the
        // level modifier bytes read below. After the decrement, a stored 0 becomes -1.
        int alignVal2 = stream.readByte() & 255;
        int alignVal3 = (int)stream.readByte() & 255;
        int alignVal = stream.readByte() & 255;
        alignVal--; // adjust for 0 based indexing

        if (legalSpacing)
            level.setListLevelSafe(alignVal);

        int suppressVal = stream.readByte() & 255;

        // Apply LVL SPRMs to the list format.
        byte[] levelSprms = stream.readBytes(alignVal3);
        levelBuilder.applyBytes(levelSprms, level.getSpacing(), null);
        // But ignore some of them under certain conditions.
        if (!context.ignoreUnknown())
        {
            // Both branches run the same upgrade, and it is skipped entirely when ignoreUnknown is
            // true. For nFib 0xC2 files that lacked key 1560, the key is removed again after the
            // upgrade.
            if (documentRef.nFib == 0xC2 && !level.getSpacing().containsKey(1560))
            {
                // Word 97 beta files (nFib 0xC2) store the indents without the value 1560 the upgrade expects.
                LegacyCompatibilityUpgrader.upgradeOne(level.getSpacing());
                level.getSpacing().removeValue(1560);
            }
            else
                LegacyCompatibilityUpgrader.upgradeOne(level.getSpacing());
        }

        // Apply LVL SPRMs to the symbol format.
        byte[] symbolSprms = stream.readBytes(alignVal2);
        overrideReader.parseWithStyle(symbolSprms, level.getTabStops(), null);

        // Get the xst.
        int cch = (int)stream.readUnsignedShort() & 65535;
        // On a short stream the level is reset and the position jumps to the end, which makes the
        // loops in readLevels and readListDefinitions stop.
        if (!StreamUtil.hasBytes(stream, 2 * cch))
        {
            logWarning("Invalid number format definition, skipped.");
            ShapeHelper.reset(level, level.getNumberingLevel());
            stream.getBaseStream().setPosition(stream.getBaseStream().getLength());
            return false;
        }

        byte[] bytes = stream.readBytes(2 * cch);
        String legacyLabel = TextEncoding.utf16Le().decodeBytes(bytes);

        // Kind 23 skips this placeholder check and the character check below. This check runs on
        // the label before truncation.
        if (level.getKind() != 23 && !checkNumberFormat(xst, legacyLabel, level.getNumberingLevel()))
            return false;

        if (legacyLabel.length() > 31)
        {
            logWarning("Number format definition is too long, truncated.");
            // A 40-character label keeps its first 31 characters.
            legacyLabel = legacyLabel.substring(0, 31);
        }

        level.setName(filterChars(legacyLabel, xst, level.getNumberingLevel()));

        // Validate the number format.
        if (level.getKind() != 23 && !ParagraphFormat.allCharsWithin(level.getName(), level.getNumberingLevel()))
        {
            logWarning("Invalid number format definition, skipped.");
            return false;
        }

        // The remaining checks run in a fixed order, and each one logs and returns false on
        // failure. readLevels and readOverride then reset the level.
        if (!ParagraphFormat.isValidOutlineLevel(level.getKind()))
        {
            logWarning("Invalid number style definition, skipped.");
            return false;
        }

        if (!ParagraphFormat.isValidWrap(level.getOutlineLevel()))
        {
            logWarning("Invalid level alignment definition, skipped.");
            return false;
        }

        if (!ParagraphFormat.isValidSpacingRule(level.getLeftIndent()))
        {
            logWarning("Invalid trailing character definition, skipped.");
            return false;
        }

        if (level.isSuppressHyphen() && !ParagraphFormat.isValidIndent(level.getFirstLine()))
        {
            logWarning("Invalid legacy space definition, skipped.");
            return false;
        }

        // Validating 'Restart' level.
        if (level.getNumberingLevel() > 0 && !ParagraphFormat.isValidLevelOrNone(alignVal))
        {
            logWarning("Invalid level restart definition, skipped.");
            return false;
        }

        // Runs only once every check has passed.
        resolveLevelOverride(level);

        return true;
    }

    private void readLevels(StyleNode3 wordList)
    {
        int propListLevelCount = wordList.getChildren().getCount();

        StringUtils2.format("0x{0:x8}", wordList.getPosition());

        // A bad level is reset and logged without stopping the loop; only reaching the end of the
        // stream stops it early.
        for (ParagraphFormat listLevel : wordList.getChildren())
        {
            if (!readListLevel(listLevel))
            {
                ShapeHelper.reset(listLevel, listLevel.getNumberingLevel());
                logWarning("List level in list definition 0x{0:x} is corrupted.", wordList.getPosition());
            }

            // stop once the end of the stream is reached
            if (stream.getBaseStream().getPosition() >= stream.getBaseStream().getLength())
            {
                break;
            }
        }
    }

    private static String filterChars(String legacyLabel, byte[] xst, int lvlIndex)
    {
        StringBuilder sb = new StringBuilder(legacyLabel.length());

        // Codes 0 to 8 stay only where isPlaceholderPosition marks index i, and other codes below
        // a space, as well as U+FFFF, are dropped. With xst bytes {1, 0} at level 0, a code 0 at
        // index 0 is kept and one at index 1 is dropped. Indexes refer to the unfiltered label.
        for (int i = 0; i < legacyLabel.length(); i++)
        {
            char ch = legacyLabel.charAt(i);

            if (ch <= 8) // control characters are kept only at level placeholder positions
            {
                if (isPlaceholderPosition(xst, i, lvlIndex))
                    sb.append(ch);

                continue;
            }

            if (ch < ' ' || ch == '\uFFFF')
                continue;

            sb.append(ch);
        }

        return sb.toString();
    }

    private void logWarning(String message, Object... args)
    {
        DiagnosticLog.logError(logger, 10, message, args);
    }

    private boolean readOverride(ListFormat2 levelOverride)
    {
        if (!StreamUtil.hasBytes(stream, 4))
            return false;

        // Layout: an int32 start value, a flag byte, two reserved bytes and a level index byte,
        // followed by a full level record only when bit 5 of the flag byte is set.
        levelOverride.startValue = stream.readInt32();

        int nbyte = stream.readByte() & 255;
        // The low four bits give the new level's numbering level, so 0x23 yields level 3 with the
        // override bit set and the bold bit clear.
        int nbyte1 = nbyte & 15;

        levelOverride.setListLevel(new ParagraphFormat(listTable.getDocument(), nbyte1));

        levelOverride.hasBold = (nbyte & 16) != 0;
        levelOverride.hasNumberingOverride = (nbyte & 32) != 0;

        stream.readInt16(); // reserved

        levelOverride.levelIndex = stream.readByte() & 255;

        if (levelOverride.hasNumberingOverride && !readListLevel(levelOverride.getListLevel()))
        {
            ShapeHelper.reset(levelOverride.getListLevel(), levelOverride.getListLevel().getNumberingLevel());
            return false;
        }

        return true;
    }

    /**
     Checks the symbol format specification.
     */
    private static boolean checkNumberFormat(byte[] xst, String legacyLabel, int listLevel)
    {
        // Walk the format string.
        for (int i = 0; i <= listLevel && i < xst.length; i++)
        {
            // A zero byte ends the placeholders, a position past the end of the label fails, and
            // the character at a position must not exceed listLevel. With listLevel 1 and bytes
            // {1, 3, 0}, a label of code 0, '.', code 1 passes, while a label starting with code 2
            // fails.
            int xstChar = (int)xst[i] & 255;
            if (xstChar == 0)
                break;

            // The placeholder refers to a char that is not contained in the string.
            if (xstChar > legacyLabel.length())
                return false;

            char legacyChar = legacyLabel.charAt(xstChar - 1);
            if (legacyChar > listLevel)
                return false;
        }

        return true;
    }

    /**
     A helper method that transfers the list names from associated string table to list definitions.
     */
    private void applyListNames()
    {
        ArrayList<String> stringTable = new ArrayList<String>();
        StringCollector3.collectRange(stream, documentRef.wordSpecialInfo.listNames, stringTable);

        // Names are paired by index up to the shorter of the two sequences, so surplus names are
        // ignored and surplus definitions keep their label unchanged.
        for (int i = 0, count = Math.min(stringTable.size(), listTable.getFormatCount()); i < count; i++)
        {
            StyleNode3 listFormat = listTable.getFormatAt(i);
            listFormat.setLabel(stringTable.get(i));
        }
    }

    /**
     Reads list definition overrides from the document.
     */
    private void readListOverrides()
    {
        if (documentRef.wordSpecialInfo.listOverrides.second == 0)
            return;

        stream.getBaseStream().seek(documentRef.wordSpecialInfo.listOverrides.first, 0);

        // All override headers are read first, and the second loop then reads the level override
        // bodies in the same list order.
        int listOverrideCount = stream.readInt32();
        for (int i = 1; i <= listOverrideCount; i++)
            listTable.addList(readList(i));

        // Validate the level definitions.
        boolean isValid = true;
        for (int i = 0; i < listOverrideCount; i++)
        {
            // Once one of the lists is invalid, drop the levels of the remaining override lists.
            if (isValid)
                isValid = validateLevels(listTable.getList(i));

            // Clearing also applies to the list that failed, so it keeps no partly read overrides.
            if (!isValid)
                listTable.getList(i).getItemSet().clear();
        }
    }

    /**
     A helper method that reads a list definitions from the document.
     */
    private StyleNode3 readListDefinition()
    {
        // Reads an int32 id, the int32 tplc, nine int16 style codes, a flag byte and a padding
        // byte.
        int legacyListId = stream.readInt32();
        int tplc = stream.readInt32();
        int[] legacyIlvl = new int[9];

        boolean allListStyleIndexesZero = true;
        for (int i = 0; i < 9; i++)
        {
            legacyIlvl[i] = StyleIds.fromCode(stream.readInt16());
            if (legacyIlvl[i] != 0)
                allListStyleIndexesZero = false;
        }
        // When all style indexes are zero, they are all replaced by 0x2FFF.
        if (allListStyleIndexesZero)
        {
            for (int i = 0; i < 9; i++)
                legacyIlvl[i] = 0x2FFF;
        }

        int b = stream.readByte() & 255;
        stream.readByte(); // Padding

        StringUtils2.format("\nRead list definition {0:x4}, tplc={1:x4}, flags={2}", legacyListId, tplc, b);

        int quickListType;
        // Bit 0 wins over bit 4: flags 0x11 give type 0, 0x10 gives 2 and 0x00 gives 1. Bit 1 sets
        // the merged flag.
        if ((b & 0x01) != 0)
            quickListType = 0;
        else if ((b & 0x10) != 0)
            quickListType = 2;
        else
            quickListType = 1;

        StyleNode3 wordList = new StyleNode3(listTable.getDocument(), legacyListId, quickListType, tplc);
        wordList.setMerged((b & 0x02) != 0);

        for (int i = 0; i < wordList.getChildren().getCount(); i++)
        {
            ParagraphFormat listLevel = wordList.getChildren().get(i);
            listLevel.setStyleIndex(legacyIlvl[i]);
        }

        return wordList;
    }

    /**
     A helper method that reads the list formatting.
     */
    private void readListDefinitions()
    {
        if (documentRef.wordSpecialInfo.listDefinitions.second == 0)
            return;

        stream.getBaseStream().setPosition(documentRef.wordSpecialInfo.listDefinitions.first);

        int listCount = stream.readInt16();
        for (int i = 0; i < listCount; i++)
            listTable.addFormat(readListDefinition());

        // Read level definitions.
        for (int i = 0; i < listCount; i++)
        {
            readLevels(listTable.getFormatAt(i));
            // stop once the end of the stream is reached
            if (stream.getBaseStream().getPosition() >= stream.getBaseStream().getLength())
            {
                break;
            }
        }
    }

    private Element readList(int elementPos)
    {
        Element element = new Element(listTable.getDocument(), elementPos);

        // The raw id is stored as the rank before resolveState is called, and the position that
        // call returns replaces it. removeInvalid later drops lists whose rank is -1.
        int legacyListId = stream.readInt32(); // The list id.

        // Resolve the id to collection index.
        element.setRank(legacyListId);
        element.setRank(element.resolveState().getPosition());

        stream.readInt32(); // reserved1
        stream.readInt32(); // reserved2

        // The amount of level overrides in this list format override (at most 9).
        int nLevels = stream.readByte() & 255;
        // The count byte is capped at 9, so a byte of 12 creates 9 overrides. validateLevels later
        // reads one body for each override created here.
        for (int i = 0, maxWill = Math.min(nLevels, 9); i < maxWill; i++)
            element.getItemSet().add(new ListFormat2());

        if ((stream.readByte() & 255) > 0)
            logWarning("Lists linked to AutoNum fields are not supported by Docmill.");

        stream.readByte(); // reserved3
        stream.readByte(); // reserved4
        return element;
    }

    final void removeInvalid()
    {
        // The index steps back after each removal so that the element moved into slot i is checked
        // too.
        for (int i = 0; i < listTable.getCount(); i++)
        {
            Element element = listTable.getList(i);
            if (element.getRank() == -1)
            {
                DiagnosticLog.logError(logger, 10, "List {0} refers to invalid list definition, removed.", element.getPosition());
                listTable.removeList(element.getPosition());
                i--;
            }
        }

        for (int i = 0; i < listTable.getFormats().size(); i++)
        {
            StyleNode3 element = (StyleNode3)listTable.getFormats().get(i);
            if (element.getPosition() == -1)
            {
                DiagnosticLog.logError(logger, 10, "Invalid list definition at index {0}, removed.", i);
                listTable.getFormats().remove(i);
                i--;
            }
        }
    }

    final void read(FileInformationBlock documentRef, DataReader stream)
    {
        this.documentRef = documentRef;
        this.stream = stream;

        // Order matters here: applyListNames walks the definitions that readListDefinitions added.
        readListDefinitions();
        readListOverrides();
        applyListNames();
    }
}
