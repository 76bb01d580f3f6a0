package app.layout;

import app.core.PathUtils;
import app.text.codec.DateTimeUtils;
import app.core.FileStreams;
import app.text.codec.StringUtils;
import java.util.ArrayList;
import java.util.Iterator;

class ExternalLink2 {
    String relationshipType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/externalLinkPath";
    private static final AttributeIndex PATH_TYPES = new AttributeIndex(
            "http://schemas.microsoft.com/office/2006/relationships/xlExternalLinkPath/xlLibrary",
            "http://schemas.microsoft.com/office/2006/relationships/xlExternalLinkPath/xlStartup",
            "http://schemas.microsoft.com/office/2006/relationships/xlExternalLinkPath/xlAlternateStartup",
            "http://schemas.microsoft.com/office/2006/relationships/xlExternalLinkPath/xlPathMissing");
    String target;

    private ArrayList definedNames;

    private ArrayList cachedSheets;

    private int kind;
    
    private String[] sheetNames;
    
    String fullPath;
	Context2 book;
    
    ExternalLink2() {
        super();
        this.definedNames = new ArrayList();
    }
    
    ExternalLink2(int kind) {
        super();
        this.kind = kind;
        this.definedNames = new ArrayList();
    }
    
    ExternalLink2(Context2 book) {
        super();
        this.kind = 0;
        this.sheetNames = new String[book.getSheets().getCount()];
        this.cachedSheets = new ArrayList(book.getSheets().getCount());
        for (int i = 0; i < this.sheetNames.length; ++i) {
            this.sheetNames[i] = book.getSheets().get(i).getName();
            final SortedEntries name = new SortedEntries();
            ListUtil.add(this.cachedSheets, name);
        }
        String name2 = book.getFileName();
        if (StringUtil.isEmpty(name2)) {
            name2 = DateTimeUtils.format(CalendarDate.now(), "yyyyMMddhhmmss") + FormatDetector.nameOf(book.getFileFormat(), ".xlsx");
        }
        this.setFullPath(encodePath(name2, 0));
        this.definedNames = new ArrayList();
    }
    
    private static String combineName(String name, final StringBuilder s) {
        final int lastIndex = name.lastIndexOf(92);
        if (lastIndex != -1 && lastIndex != name.length() - 1) {
            name = name.substring(0, lastIndex + 1);
        }
        return name + s.substring(3, s.length() - 3 + 3);
    }
    
    static char toChar(final int n) {
        return (char)n;
    }
    
    static String normalizeSeparators(final String s) {
        if (PathUtils.separatorChar == '\\') {
            return s.replace('/', '\\');
        }
        if (PathUtils.separatorChar == '/') {
            return s.replace('\\', '/');
        }
        return s.replace('\\', PathUtils.separatorChar).replace('/', PathUtils.separatorChar);
    }
    
    static boolean isUrl(final String s) {
        if (s.length() < 6) {
            return false;
        }
        final char[] charArray = s.toCharArray();
        switch (charArray[0]) {
            case 'h': {
                if (charArray[1] != 't' || charArray[2] != 't' || charArray[3] != 'p') {
                    return false;
                }
                if (charArray[4] == ':') {
                    return true;
                }
                if (charArray[4] != 's' || charArray[5] != ':') {
                    return false;
                }
                return true;
            }
            case 'w': {
                return charArray[1] == 'w' && charArray[2] == 'w' && charArray[3] == '.';
            }
            case 'f': {
                return charArray[1] == 't' && charArray[2] == 'p' && charArray[3] == ':';
            }
            default: {
                return false;
            }
        }
    }
    
    static String decodePath(final String s) {
        if (s == null || "".equals(s)) {
            return "";
        }
        final StringBuilder s2 = new StringBuilder();
        final char[] charArray = s.toCharArray();
        switch (charArray[0]) {
            default: {
                return s;
            }
            case 0:
            case 2: {
                return "";
            }
            case 1: {
                int i = 1;
                while (i < charArray.length) {
                    switch (charArray[i]) {
                        case 1: {
                            if (i + 1 >= charArray.length) {
                                s2.append(charArray[i]);
                                break;
                            }
                            ++i;
                            if (charArray[i] == '@') {
                                s2.append("\\\\");
                                break;
                            }
                            s2.append(charArray[i]).append(":\\");
                            break;
                        }
                        case 5: {
                            ++i;
                            break;
                        }
                        case 6:
                        case 7:
                        case 8: {
                            break;
                        }
                        case 2:
                        case 3: {
                            s2.append("\\");
                            break;
                        }
                        case 4: {
                            s2.append("../");
                            break;
                        }
                        default: {
                            s2.append(charArray[i]);
                            break;
                        }
                    }
                    ++i;
                }
                return BuilderResults.asString(s2);
            }
        }
    }
    
    private static String toDirectory(final String s) {
        if (s == null) {
            return null;
        }
        final StringBuilder s2 = new StringBuilder();
        s2.append(PathUtils.getParentPath(s));
        if (s2.length() > 0 && s2.charAt(s2.length() - 1) != '\\') {
            s2.append('\\');
        }
        return BuilderResults.asString(s2);
    }
    
    static int findBookIndex(final String s, final Context2[] array) {
        if (StringUtil.isEmpty(s)) {
            for (int i = array.length - 1; i > -1; --i) {
                if (StringUtil.isEmpty(array[i].getFileName())) {
                    return i;
                }
            }
            return -1;
        }
        for (int j = array.length - 1; j > -1; --j) {
            final String v2 = array[j].getFileName();
            if (!StringUtil.isEmpty(v2)) {
                final String normalizeSeparators = normalizeSeparators(v2);
                if (StringUtils.equalsIgnoreCase(normalizeSeparators, s) || StringUtils.equalsIgnoreCase(normalizeSeparators(PathUtils.getFileName(normalizeSeparators)), s)) {
                    return j;
                }
            }
        }
        return -1;
    }
    
    static String encodePath(final String s, final int n) {
        return encodeLink(s, n, true);
    }
    
    static String decodeWithBook(final String s, final Context2 book, final boolean b) {
        if (s == null || "".equals(s)) {
            return null;
        }
        final StringBuilder s2 = new StringBuilder();
        final char[] charArray = s.toCharArray();
        switch (charArray[0]) {
            default: {
                if (!b) {
                    appendBookDirectory(book, s2);
                }
                return BuilderResults.asString(s2.append(s));
            }
            case 0:
            case 2: {
                return "";
            }
            case 1: {
                for (int i = 1; i < charArray.length; ++i) {
                    String e = null;
                    switch (charArray[i]) {
                        case 1: {
                            ++i;
                            if (charArray[i] == '@') {
                                e = "\\\\";
                                break;
                            }
                            s2.append(charArray[i]);
                            e = ":\\";
                            break;
                        }
                        case 2: {
                            break;
                        }
                        case 3: {
                            s2.append("\\");
                            break;
                        }
                        case 4: {
                            e = "../";
                            break;
                        }
                        case 6: {
                            if (StartupPaths.getStartupPath() != null) {
                                e = StartupPaths.getStartupPath();
                                break;
                            }
                            break;
                        }
                        case 7: {
                            if (StartupPaths.getAlternateStartupPath() != null) {
                                e = StartupPaths.getAlternateStartupPath();
                                break;
                            }
                            break;
                        }
                        case 8: {
                            if (StartupPaths.getLibraryPath() != null) {
                                e = StartupPaths.getLibraryPath();
                                break;
                            }
                            break;
                        }
                        case 5: {
                            if (i == 1) {
                                return s.substring(2 + i);
                            }
                        }
                        default: {
                            s2.append(charArray[i]);
                            break;
                        }
                    }
                    if (e != null) {
                        s2.append(e);
                    }
                }
                String b2 = book.getDirectory();
                String j = book.getAlternateDirectory();
                String resolved = null;
                switch (charArray[1]) {
                    default: {
                        if (StringUtil.isEmpty(b2) && StringUtil.isEmpty(j)) {
                            return BuilderResults.asString(s2);
                        }
                        break;
                    }
                    case 1:
                    case 5:
                    case 6:
                    case 7:
                    case 8: {
                        return BuilderResults.asString(s2);
                    }
                    case 4: {
                        if (StringUtil.isEmpty(b2) && StringUtil.isEmpty(j)) {
                            return BuilderResults.asString(s2);
                        }
                        if (!StringUtil.isEmpty(b2)) {
                            resolved = combineName(b2, s2);
                            if (FileStreams.exists(resolved)) {
                                return resolved;
                            }
                        }
                        if (!StringUtil.isEmpty(j)) {
                            if (j.charAt(j.length() - 1) != '\\' && j.charAt(j.length() - 1) != '/') {
                                j += "\\";
                            }
                            return combineName(j, s2);
                        }
                        return resolved == null ? BuilderResults.asString(s2) : resolved;
                    }
                    case 3: {
                        if (StringUtil.isEmpty(b2) && StringUtil.isEmpty(j)) {
                            return BuilderResults.asString(s2);
                        }
                        s2.delete(0, 1);
                        break;
                    }
                    case 2: {
                        if (StringUtil.isEmpty(b2) && StringUtil.isEmpty(j)) {
                            return "C:\\" + BuilderResults.asString(s2);
                        }
                        b2 = toDirectory(b2);
                        j = toDirectory(j);
                        break;
                    }
                }
                if (!StringUtil.isEmpty(b2)) {
                    resolved = appendPath(b2, s2);
                    if (FileStreams.exists(resolved)) {
                        return resolved;
                    }
                }
                if (!StringUtil.isEmpty(j)) {
                    if (j.charAt(j.length() - 1) != '\\' && j.charAt(j.length() - 1) != '/') {
                        j += "\\";
                    }
                    return appendPath(j, s2);
                }
                return resolved == null ? BuilderResults.asString(s2) : resolved;
            }
        }
    }
    
    private static String appendPath(String substring, final StringBuilder s) {
        final String a = BuilderResults.asString(s);
        if (substring.startsWith("\\\\")) {
            final int index = substring.indexOf(39);
            final int index2 = substring.indexOf(92, 3);
            if (index != -1 && index2 != -1 && index > index2 && a.indexOf(substring.substring(index2)) != -1) {
                substring = substring.substring(0, index2 + 1);
            }
        }
        return substring + a;
    }
    
    private static void appendBookDirectory(final Context2 context2, final StringBuilder sb) {
        if (context2.getSheets().getPath() != null) {
            final String b = context2.getSheets().getPath();
            sb.append(b);
            if (b.length() > 0) {
                if (b.charAt(b.length() - 1) != '\\' && b.charAt(b.length() - 1) != '/') {
                    sb.append('/');
                }
            }
        } else if (context2.getDirectory() != null) {
            sb.append(context2.getDirectory());
        }
    }
    
    /**
     * Encodes a link target: \u0001 starts an encoded path, followed by a prefix code
     * (1 drive or UNC, 2 root, 4 parent, 5 URL, 6/7/8 startup, alternate startup, library);
     * \u0003 stands for each backslash.
     */
    static String encodeLink(String substring, final int n, final boolean b) {
        if (substring.startsWith("file:///")) {
            substring = substring.substring(8);
        }
        final StringBuilder sb = new StringBuilder();
        if (isUrl(substring)) {
            sb.append('\u0001');
            sb.append((char)5);
            sb.append('\\');
            sb.append(substring);
        }
        else {
            final String replace = substring.replace('/', '\\');
            if (n == 0 && replace.indexOf(92) == -1) {
                if (b) {
                    if (!replace.startsWith("www.")) {
                        return replace;
                    }
                    return BuilderResults.asString(sb.append('\u0001').append((char)5).append('\\').append(substring));
                }
                return '\u0001' + replace;
            }
            final char[] charArray = replace.toCharArray();
            sb.append('\u0001');
            boolean b2 = false;
            int n2;
            if (charArray.length >= 2) {
                if (charArray[0] == '\\') {
                    if (charArray[1] != '\\') {
                        sb.append(toChar(2));
                        n2 = 1;
                    }
                    else {
                        sb.append(toChar(1)).append('@');
                        n2 = 2;
                        b2 = true;
                    }
                }
                else if (charArray[0] == '.' && charArray[1] == '.') {
                    sb.append(toChar(4));
                    n2 = 3;
                }
                else if (charArray[1] != ':') {
                    n2 = 0;
                }
                else {
                    sb.append(toChar(1)).append(charArray[0]);
                    n2 = 3;
                    b2 = true;
                }
            }
            else {
                n2 = 0;
            }
            if (!b2) {
                if (n == 6 || n == 7 || n == 8) {
                    final int length = sb.length();
                    final char char1 = toChar(n);
                    if (length < 2) {
                        sb.append(char1);
                    }
                    else {
                        sb.insert(1, char1);
                    }
                }
            }
            for (int i = n2; i < charArray.length; ++i) {
                sb.append((charArray[i] != '\\') ? charArray[i] : toChar(3));
            }
        }
        return BuilderResults.asString(sb);
    }
    
    void setTargetAndSheet(final String s, String substring) {
        if (substring.startsWith("file:///")) {
            substring = substring.substring(8);
        }
        this.fullPath = s + '\u0003' + substring;
    }
    
    boolean isLocalSheetReference() {
        if (this.getKind() == 0 && this.sheetNames != null && this.sheetNames.length == 1 && this.fullPath != null && this.fullPath.startsWith(this.sheetNames[0])) {
            if (this.fullPath.length() > this.sheetNames[0].length()) {
                return this.fullPath.charAt(this.sheetNames[0].length()) == '.';
            }
            return true;
        }
        return false;
    }
    
    SortedEntries getCachedSheet(final int n) {
        if (this.cachedSheets == null) {
            return null;
        }
        if (n >= 0 && n < this.cachedSheets.size()) {
            return (SortedEntries)this.cachedSheets.get(n);
        }
        return null;
    }
    
    ArrayList getDefinedNames() {
        return this.definedNames;
    }
    
    void setFullPath(final String fullPath) {
        this.fullPath = fullPath;
    }
    
    void setTargetWithType(String substring, final String relationshipType) {
        this.relationshipType = relationshipType;
        if (substring.startsWith("file:///")) {
            substring = substring.substring(8);
        }
        this.target = substring;
        boolean b = false;
        int n = 0;
        switch (PATH_TYPES.indexOf(relationshipType)) {
            case 1: {
                n = 6;
                break;
            }
            case 2: {
                n = 7;
                break;
            }
            case 3: {
                b = true;
                break;
            }
            case 0: {
                n = 8;
                break;
            }
        }
        this.fullPath = encodeLink(substring, n, b);
    }
    
    String[] getSheetNames() {
        return this.sheetNames;
    }
    
    ArrayList getCachedSheets() {
        return this.cachedSheets;
    }
    
    boolean isWorkbookLink() {
        return this.kind == 1;
    }
    
    boolean isSheetLink() {
        return this.kind == 2;
    }
    
    boolean isSelfLink() {
        return this.kind == 0;
    }
    
    String getFullPath() {
        return this.fullPath;
    }
    
    String getDisplayPath() {
        if (this.fullPath == null || "".equals(this.fullPath)) {
            return null;
        }
        return decodePath(this.fullPath);
    }
    
    boolean isMissing() {
        return "http://schemas.microsoft.com/office/2006/relationships/xlExternalLinkPath/xlPathMissing".equals(this.relationshipType);
    }
    
    String[] splitFullPath() {
        return StringUtil.split(this.fullPath, '\u0003');
    }
    
    String getPathPart() {
        switch (this.kind) {
            default: {
                return decodePath(this.fullPath);
            }
            case 3:
            case 4: {
                return StringUtil.split(this.fullPath, '\u0003')[1];
            }
        }
    }
    
    String[] getTargetAndType() {
        String s = this.target;
        if (this.kind == 3 || this.kind == 4) {
            s = StringUtil.split(this.fullPath, '\u0003')[1];
        }
        else if (StringUtil.isEmpty(s) && !StringUtil.isEmpty(this.fullPath)) {
            s = decodePath(this.fullPath);
        }
        if (s != null && s.length() > 2) {
            if (s.charAt(1) == ':') {
                s = "file:///" + s;
            }
            else if (s.charAt(0) == '\\' && s.charAt(1) == '\\') {
                s = "file:///" + s;
            }
        }
        String s2 = this.relationshipType;
        if (!StringUtil.isEmpty(this.fullPath) && this.fullPath.length() > 2 && this.fullPath.charAt(0) == '\u0001') {
            switch (this.fullPath.charAt(1)) {
                case 6: {
                    s2 = "http://schemas.microsoft.com/office/2006/relationships/xlExternalLinkPath/xlStartup";
                    break;
                }
                case 7: {
                    s2 = "http://schemas.microsoft.com/office/2006/relationships/xlExternalLinkPath/xlAlternateStartup";
                    break;
                }
                case 8: {
                    s2 = "http://schemas.microsoft.com/office/2006/relationships/xlExternalLinkPath/xlLibrary";
                    break;
                }
            }
        }
        return new String[] { s, s2 };
    }
    
    int getKind() {
        return this.kind;
    }
    
    int findIndexInBooks(final Context2 context2, final Context2[] array) {
        if (this.kind != 0) {
            return -1;
        }
        return findBookIndex(normalizeSeparators(this.resolveFullPath(context2)), array);
    }
    
    int indexInWorkbook(final SheetOwner sheetList) {
        for (int i = sheetList.getCount() - 1; i > -1; --i) {
            if (sheetList.get(i) == this) {
                return i;
            }
        }
        return -1;
    }
    
    int addDefinedName(final DefinedNameRecord definedNameRecord, int i) {
        if (this.definedNames == null) {
            return -1;
        }
        if (i < this.definedNames.size()) {
            final DefinedNameRecord definedNameRecord2 = (DefinedNameRecord)this.definedNames.get(i);
            if (StringUtil.areEqual(definedNameRecord2.getName(), definedNameRecord.getName())) {
                if (definedNameRecord2.getSheetIndex() == 0) {
                    definedNameRecord2.setSheetIndex(definedNameRecord.getSheetIndex());
                    return i;
                }
                if (definedNameRecord2.getSheetIndex() == definedNameRecord.getSheetIndex()) {
                    return i;
                }
            }
        }
        for (i = 0; i < this.definedNames.size(); ++i) {
            final DefinedNameRecord definedNameRecord3 = (DefinedNameRecord)this.definedNames.get(i);
            if (StringUtil.areEqual(definedNameRecord3.getName(), definedNameRecord.getName())) {
                if (definedNameRecord3.getSheetIndex() == 0) {
                    definedNameRecord3.setSheetIndex(definedNameRecord.getSheetIndex());
                    return i;
                }
                if (definedNameRecord3.getSheetIndex() == definedNameRecord.getSheetIndex()) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    int addSheetName(final String s) {
        if (this.sheetNames == null) {
            this.sheetNames = new String[] { s };
            return 0;
        }
        final String[] sheetNames = new String[this.sheetNames.length + 1];
        System.arraycopy(this.sheetNames, 0, sheetNames, 0, this.sheetNames.length);
        sheetNames[sheetNames.length - 1] = s;
        this.sheetNames = sheetNames;
        return this.sheetNames.length - 1;
    }
    
    int findDefinedName(final String s, int sheetRef, final boolean b) {
        if (this.definedNames == null || this.definedNames.size() <= 0) {
            return -1;
        }
        final String uppercase = s.toUpperCase();
        if (sheetRef == 65534) {
            sheetRef = 0;
        }
        else {
            ++sheetRef;
        }
        int n = -1;
        for (int i = this.definedNames.size() - 1; i > -1; --i) {
            final DefinedNameRecord definedNameRecord = (DefinedNameRecord)this.definedNames.get(i);
            if (b) {
                if (n > -1) {
                    if (definedNameRecord.getSheetIndex() == sheetRef && StringUtil.areEqual(definedNameRecord.getName().toUpperCase(), uppercase)) {
                        return i;
                    }
                }
                else if (StringUtil.areEqual(definedNameRecord.getName().toUpperCase(), uppercase)) {
                    if (definedNameRecord.getSheetIndex() == sheetRef) {
                        return i;
                    }
                    if (definedNameRecord.getSheetIndex() == 0) {
                        n = i;
                    }
                }
            }
            else if (definedNameRecord.getSheetIndex() == sheetRef && StringUtil.areEqual(definedNameRecord.getName().toUpperCase(), uppercase)) {
                return i;
            }
        }
        return n;
    }
    
    CellValue3 getCell(final int sheetIndex, final int row, final int column) {
        final Context2 book = this.book;
        if (book != null) {
            final Sheet sheet = book.getSheets().get(sheetIndex);
            if (sheet.getType() == 1) {
                final CellValue3 cell = new CellValue3(column);
                return sheet.getCells().findValue(row, cell, 4);
            }
        }
        else if (this.cachedSheets != null && sheetIndex < this.cachedSheets.size()) {
            final SortedEntries entries = (SortedEntries)this.cachedSheets.get(sheetIndex);
            if (entries != null) {
                return entries.lookup(row, column);
            }
        }
        return null;
    }
    
    BaseFormula getRange(final int sheetIndex, final int firstRow, final int firstColumn, final int lastRow, final int lastColumn) {
        final Context2 book = this.book;
        if (book != null) {
            final Sheet sheet = book.getSheets().get(sheetIndex);
            if (sheet.getType() == 1) {
                return new ConditionalIterator(CellRange.of(firstRow, firstColumn, lastRow, lastColumn), sheet.getCells(), true);
            }
        }
        else if (this.cachedSheets != null && sheetIndex < this.cachedSheets.size()) {
            final SortedEntries entries = (SortedEntries)this.cachedSheets.get(sheetIndex);
            if (entries != null && entries.hasData()) {
                return new EntryAreaIterator(entries, firstRow, firstColumn, lastRow, lastColumn);
            }
        }
        return null;
    }
    
    void setKind(final int kind) {
        this.kind = kind;
    }

    /**
     * Binds the link to the open book it names: its cells are read from that book from now on,
     * and the book's sheet names missing from the link's list are appended to it.
     */
    void attach(final Context2 book) {
        this.book = book;
        this.updateSheetNames(book);
    }
    
    void updateSheetNames(final Context2 context2) {
        if (this.sheetNames == null || this.sheetNames.length < 1) {
            this.sheetNames = new String[context2.getSheets().getCount()];
            for (int i = this.sheetNames.length - 1; i > -1; --i) {
                this.sheetNames[i] = context2.getSheets().get(i).getName();
            }
        }
        else {
            int length = this.sheetNames.length;
            final String[] sheetNames = new String[length + context2.getSheets().getCount()];
            System.arraycopy(this.sheetNames, 0, sheetNames, 0, length);
            final Iterator iterator = context2.getSheets().iterator();
            while (iterator.hasNext()) {
                final String v2 = ((Sheet)iterator.next()).getName();
                int n = 1;
                for (int j = length - 1; j > -1; --j) {
                    if (StringUtils.equalsIgnoreCase(sheetNames[j], v2)) {
                        n = 0;
                        break;
                    }
                }
                if (n != 0) {
                    sheetNames[length++] = v2;
                }
            }
            if (length != sheetNames.length) {
                if (length == this.sheetNames.length) {
                    return;
                }
                System.arraycopy(sheetNames, 0, this.sheetNames = new String[length], 0, length);
            }
            else {
                this.sheetNames = sheetNames;
            }
        }
    }
    
    void copyFrom(final ExternalLink2 externalLink2, final ReferenceMapper referenceMapper) {
        this.relationshipType = externalLink2.relationshipType;
        this.target = externalLink2.target;
        this.kind = externalLink2.kind;
        this.fullPath = externalLink2.fullPath;
        if (externalLink2.sheetNames != null) {
            this.sheetNames = new String[externalLink2.sheetNames.length];
            for (int i = 0; i < externalLink2.sheetNames.length; ++i) {
                this.sheetNames[i] = externalLink2.sheetNames[i];
            }
        }
        if (externalLink2.definedNames != null && externalLink2.definedNames.size() > 0) {
            this.definedNames = new ArrayList();
            for (int j = 0; j < externalLink2.definedNames.size(); ++j) {
                final DefinedNameRecord definedNameRecord = (DefinedNameRecord)externalLink2.definedNames.get(j);
                final DefinedNameRecord definedNameRecord2 = new DefinedNameRecord(this);
                definedNameRecord2.copyFrom(definedNameRecord, referenceMapper);
                ListUtil.add(this.definedNames, definedNameRecord2);
            }
        }
        if (externalLink2.cachedSheets != null) {
            this.cachedSheets = new ArrayList();
            for (int k = 0; k < externalLink2.cachedSheets.size(); ++k) {
                final SortedEntries sortedEntries = (SortedEntries)externalLink2.cachedSheets.get(k);
                if (sortedEntries == null) {
                    ListUtil.add(this.cachedSheets, null);
                }
                else {
                    final SortedEntries e = new SortedEntries();
                    e.copyFrom(sortedEntries);
                    ListUtil.add(this.cachedSheets, e);
                }
            }
        }
    }
    
    void setSheetPath(final String s, final String s2) {
        this.fullPath = s + '\u0003' + s2;
    }
    
    void setTargetPath(final String s, final String[] sheetNames, final int n) {
        if (s.startsWith("file:///")) {
            this.target = s.substring(8);
        }
        else {
            this.target = s;
        }
        this.fullPath = encodePath(s, n);
        this.sheetNames = sheetNames;
    }
    
    void setDefinedNames(final ArrayList definedNames) {
        this.definedNames = definedNames;
    }
    
    void setSheetNames(final String[] sheetNames) {
        this.sheetNames = sheetNames;
    }
    
    void splitTarget(final String[] array, final String[] array2) {
        array2[0] = (array[0] = "");
        if (this.kind == 3 || this.kind == 4) {
            final String[] y = StringUtil.split(this.fullPath, '\u0003');
            array[0] = y[0];
            array2[0] = y[1];
            if (array2[0] != null && array2[0].length() > 2) {
                if (array2[0].charAt(1) == ':') {
                    array2[0] = "file:///" + array2[0];
                }
                else if (array2[0].charAt(0) == '\\' && array2[0].charAt(1) == '\\') {
                    array2[0] = "file:///" + array2[0];
                }
            }
        }
    }
    
    boolean isSameLink(final ExternalLink2 externalLink2) {
        if (this.kind != externalLink2.kind || this.fullPath == null || externalLink2.fullPath == null) {
            return false;
        }
        boolean s = StringUtil.areEqual(this.fullPath, externalLink2.fullPath);
        if (!s) {
            final String pathPart = this.getPathPart();
            final String pathPart2 = externalLink2.getPathPart();
            s = (pathPart.endsWith(pathPart2) || pathPart2.endsWith(pathPart));
        }
        if (s) {
            if (this.sheetNames == null) {
                this.sheetNames = externalLink2.sheetNames;
            }
            else {
                if (externalLink2.sheetNames == null) {
                    return s;
                }
                if (this.sheetNames.length != externalLink2.sheetNames.length) {
                    s = false;
                }
                else {
                    for (int i = 0; i < externalLink2.sheetNames.length; ++i) {
                        if (!StringUtils.equalsIgnoreCase(this.sheetNames[i], externalLink2.sheetNames[i])) {
                            return false;
                        }
                    }
                }
            }
        }
        return s;
    }
    
    int indexOfSheetName(final String s) {
        if (this.sheetNames != null && this.sheetNames.length != 0) {
            for (int i = 0; i < this.sheetNames.length; ++i) {
                if (StringUtils.equalsIgnoreCase(this.sheetNames[i], s)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }
    
    SortedEntries getOrCreateCachedSheet(final int n) {
        if (this.cachedSheets == null) {
            this.cachedSheets = new ArrayList();
        }
        if (n >= this.cachedSheets.size()) {
            for (int i = this.cachedSheets.size(); i < n + 1; ++i) {
                ListUtil.add(this.cachedSheets, null);
            }
        }
        SortedEntries b = (SortedEntries)this.cachedSheets.get(n);
        if (b == null) {
            b = new SortedEntries();
            this.cachedSheets.set(n, b);
        }
        return b;
    }
    
    String resolveFullPath(final Context2 context2) {
        return decodeWithBook(this.fullPath, context2, this.isMissing());
    }

    /**
     * The link's type as the binary SUPBOOK reading sets it (getKind): 0 an external workbook
     * file, 1 the own workbook, 2 add-in functions, 3 a DDE/OLE link, 4 an OLE object link, 5 an
     * unused entry. Key gives #NAME? for an unresolved name of type 0, #REF! otherwise.
     */
    int getIndex() {
        return this.kind;
    }

    /** Whether the link is an external workbook file (type 0): its names and sheets print with its book name. */
    boolean isExternalBook() {
        return this.kind == 0;
    }
}
