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
            final SortedEntries sheetCache = new SortedEntries();
            ListUtil.add(this.cachedSheets, sheetCache);
        }
        String fileName = book.getFileName();
        if (StringUtil.isEmpty(fileName)) {
            fileName = DateTimeUtils.format(CalendarDate.now(), "yyyyMMddhhmmss") + FormatDetector.nameOf(book.getFileFormat(), ".xlsx");
        }
        this.setFullPath(encodePath(fileName, 0));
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
        final StringBuilder decoded = new StringBuilder();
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
                                decoded.append(charArray[i]);
                                break;
                            }
                            ++i;
                            if (charArray[i] == '@') {
                                decoded.append("\\\\");
                                break;
                            }
                            decoded.append(charArray[i]).append(":\\");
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
                            decoded.append("\\");
                            break;
                        }
                        case 4: {
                            decoded.append("../");
                            break;
                        }
                        default: {
                            decoded.append(charArray[i]);
                            break;
                        }
                    }
                    ++i;
                }
                return BuilderResults.asString(decoded);
            }
        }
    }
    
    private static String toDirectory(final String s) {
        if (s == null) {
            return null;
        }
        final StringBuilder directory = new StringBuilder();
        directory.append(PathUtils.getParentPath(s));
        if (directory.length() > 0 && directory.charAt(directory.length() - 1) != '\\') {
            directory.append('\\');
        }
        return BuilderResults.asString(directory);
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
            final String bookFileName = array[j].getFileName();
            if (!StringUtil.isEmpty(bookFileName)) {
                final String normalizedName = normalizeSeparators(bookFileName);
                if (StringUtils.equalsIgnoreCase(normalizedName, s) || StringUtils.equalsIgnoreCase(normalizeSeparators(PathUtils.getFileName(normalizedName)), s)) {
                    return j;
                }
            }
        }
        return -1;
    }
    
    static String encodePath(final String s, final int n) {
        return encodeLink(s, n, true);
    }
    
    static String decodeWithBook(final String s, final Context2 book, final boolean pathMissing) {
        if (s == null || "".equals(s)) {
            return null;
        }
        final StringBuilder decoded = new StringBuilder();
        final char[] charArray = s.toCharArray();
        switch (charArray[0]) {
            default: {
                if (!pathMissing) {
                    appendBookDirectory(book, decoded);
                }
                return BuilderResults.asString(decoded.append(s));
            }
            case 0:
            case 2: {
                return "";
            }
            case 1: {
                for (int i = 1; i < charArray.length; ++i) {
                    String expansion = null;
                    switch (charArray[i]) {
                        case 1: {
                            ++i;
                            if (charArray[i] == '@') {
                                expansion = "\\\\";
                                break;
                            }
                            decoded.append(charArray[i]);
                            expansion = ":\\";
                            break;
                        }
                        case 2: {
                            break;
                        }
                        case 3: {
                            decoded.append("\\");
                            break;
                        }
                        case 4: {
                            expansion = "../";
                            break;
                        }
                        case 6: {
                            if (StartupPaths.getStartupPath() != null) {
                                expansion = StartupPaths.getStartupPath();
                                break;
                            }
                            break;
                        }
                        case 7: {
                            if (StartupPaths.getAlternateStartupPath() != null) {
                                expansion = StartupPaths.getAlternateStartupPath();
                                break;
                            }
                            break;
                        }
                        case 8: {
                            if (StartupPaths.getLibraryPath() != null) {
                                expansion = StartupPaths.getLibraryPath();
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
                            decoded.append(charArray[i]);
                            break;
                        }
                    }
                    if (expansion != null) {
                        decoded.append(expansion);
                    }
                }
                String directory = book.getDirectory();
                String alternateDirectory = book.getAlternateDirectory();
                String resolved = null;
                switch (charArray[1]) {
                    default: {
                        if (StringUtil.isEmpty(directory) && StringUtil.isEmpty(alternateDirectory)) {
                            return BuilderResults.asString(decoded);
                        }
                        break;
                    }
                    case 1:
                    case 5:
                    case 6:
                    case 7:
                    case 8: {
                        return BuilderResults.asString(decoded);
                    }
                    case 4: {
                        if (StringUtil.isEmpty(directory) && StringUtil.isEmpty(alternateDirectory)) {
                            return BuilderResults.asString(decoded);
                        }
                        if (!StringUtil.isEmpty(directory)) {
                            resolved = combineName(directory, decoded);
                            if (FileStreams.exists(resolved)) {
                                return resolved;
                            }
                        }
                        if (!StringUtil.isEmpty(alternateDirectory)) {
                            if (alternateDirectory.charAt(alternateDirectory.length() - 1) != '\\' && alternateDirectory.charAt(alternateDirectory.length() - 1) != '/') {
                                alternateDirectory += "\\";
                            }
                            return combineName(alternateDirectory, decoded);
                        }
                        return resolved == null ? BuilderResults.asString(decoded) : resolved;
                    }
                    case 3: {
                        if (StringUtil.isEmpty(directory) && StringUtil.isEmpty(alternateDirectory)) {
                            return BuilderResults.asString(decoded);
                        }
                        decoded.delete(0, 1);
                        break;
                    }
                    case 2: {
                        if (StringUtil.isEmpty(directory) && StringUtil.isEmpty(alternateDirectory)) {
                            return "C:\\" + BuilderResults.asString(decoded);
                        }
                        directory = toDirectory(directory);
                        alternateDirectory = toDirectory(alternateDirectory);
                        break;
                    }
                }
                if (!StringUtil.isEmpty(directory)) {
                    resolved = appendPath(directory, decoded);
                    if (FileStreams.exists(resolved)) {
                        return resolved;
                    }
                }
                if (!StringUtil.isEmpty(alternateDirectory)) {
                    if (alternateDirectory.charAt(alternateDirectory.length() - 1) != '\\' && alternateDirectory.charAt(alternateDirectory.length() - 1) != '/') {
                        alternateDirectory += "\\";
                    }
                    return appendPath(alternateDirectory, decoded);
                }
                return resolved == null ? BuilderResults.asString(decoded) : resolved;
            }
        }
    }
    
    private static String appendPath(String directory, final StringBuilder s) {
        final String a = BuilderResults.asString(s);
        if (directory.startsWith("\\\\")) {
            final int index = directory.indexOf(39);
            final int index2 = directory.indexOf(92, 3);
            if (index != -1 && index2 != -1 && index > index2 && a.indexOf(directory.substring(index2)) != -1) {
                directory = directory.substring(0, index2 + 1);
            }
        }
        return directory + a;
    }
    
    private static void appendBookDirectory(final Context2 context2, final StringBuilder sb) {
        if (context2.getSheets().getPath() != null) {
            final String sheetsPath = context2.getSheets().getPath();
            sb.append(sheetsPath);
            if (sheetsPath.length() > 0) {
                if (sheetsPath.charAt(sheetsPath.length() - 1) != '\\' && sheetsPath.charAt(sheetsPath.length() - 1) != '/') {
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
    static String encodeLink(String path, final int locationCode, final boolean b) {
        if (path.startsWith("file:///")) {
            path = path.substring(8);
        }
        final StringBuilder sb = new StringBuilder();
        if (isUrl(path)) {
            sb.append('\u0001');
            sb.append((char)5);
            sb.append('\\');
            sb.append(path);
        }
        else {
            final String backslashPath = path.replace('/', '\\');
            if (locationCode == 0 && backslashPath.indexOf(92) == -1) {
                if (b) {
                    if (!backslashPath.startsWith("www.")) {
                        return backslashPath;
                    }
                    return BuilderResults.asString(sb.append('\u0001').append((char)5).append('\\').append(path));
                }
                return '\u0001' + backslashPath;
            }
            final char[] charArray = backslashPath.toCharArray();
            sb.append('\u0001');
            boolean hasDrive = false;
            int copyStart;
            if (charArray.length >= 2) {
                if (charArray[0] == '\\') {
                    if (charArray[1] != '\\') {
                        sb.append(toChar(2));
                        copyStart = 1;
                    }
                    else {
                        sb.append(toChar(1)).append('@');
                        copyStart = 2;
                        hasDrive = true;
                    }
                }
                else if (charArray[0] == '.' && charArray[1] == '.') {
                    sb.append(toChar(4));
                    copyStart = 3;
                }
                else if (charArray[1] != ':') {
                    copyStart = 0;
                }
                else {
                    sb.append(toChar(1)).append(charArray[0]);
                    copyStart = 3;
                    hasDrive = true;
                }
            }
            else {
                copyStart = 0;
            }
            if (!hasDrive) {
                if (locationCode == 6 || locationCode == 7 || locationCode == 8) {
                    final int length = sb.length();
                    final char locationChar = toChar(locationCode);
                    if (length < 2) {
                        sb.append(locationChar);
                    }
                    else {
                        sb.insert(1, locationChar);
                    }
                }
            }
            for (int i = copyStart; i < charArray.length; ++i) {
                sb.append((charArray[i] != '\\') ? charArray[i] : toChar(3));
            }
        }
        return BuilderResults.asString(sb);
    }
    
    void setTargetAndSheet(final String s, String path) {
        if (path.startsWith("file:///")) {
            path = path.substring(8);
        }
        this.fullPath = s + '\u0003' + path;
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
    
    void setTargetWithType(String path, final String relationshipType) {
        this.relationshipType = relationshipType;
        if (path.startsWith("file:///")) {
            path = path.substring(8);
        }
        this.target = path;
        boolean pathMissing = false;
        int locationCode = 0;
        switch (PATH_TYPES.indexOf(relationshipType)) {
            case 1: {
                locationCode = 6;
                break;
            }
            case 2: {
                locationCode = 7;
                break;
            }
            case 3: {
                pathMissing = true;
                break;
            }
            case 0: {
                locationCode = 8;
                break;
            }
        }
        this.fullPath = encodeLink(path, locationCode, pathMissing);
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
        String targetPath = this.target;
        if (this.kind == 3 || this.kind == 4) {
            targetPath = StringUtil.split(this.fullPath, '\u0003')[1];
        }
        else if (StringUtil.isEmpty(targetPath) && !StringUtil.isEmpty(this.fullPath)) {
            targetPath = decodePath(this.fullPath);
        }
        if (targetPath != null && targetPath.length() > 2) {
            if (targetPath.charAt(1) == ':') {
                targetPath = "file:///" + targetPath;
            }
            else if (targetPath.charAt(0) == '\\' && targetPath.charAt(1) == '\\') {
                targetPath = "file:///" + targetPath;
            }
        }
        String pathType = this.relationshipType;
        if (!StringUtil.isEmpty(this.fullPath) && this.fullPath.length() > 2 && this.fullPath.charAt(0) == '\u0001') {
            switch (this.fullPath.charAt(1)) {
                case 6: {
                    pathType = "http://schemas.microsoft.com/office/2006/relationships/xlExternalLinkPath/xlStartup";
                    break;
                }
                case 7: {
                    pathType = "http://schemas.microsoft.com/office/2006/relationships/xlExternalLinkPath/xlAlternateStartup";
                    break;
                }
                case 8: {
                    pathType = "http://schemas.microsoft.com/office/2006/relationships/xlExternalLinkPath/xlLibrary";
                    break;
                }
            }
        }
        return new String[] { targetPath, pathType };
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
            final DefinedNameRecord existing = (DefinedNameRecord)this.definedNames.get(i);
            if (StringUtil.areEqual(existing.getName(), definedNameRecord.getName())) {
                if (existing.getSheetIndex() == 0) {
                    existing.setSheetIndex(definedNameRecord.getSheetIndex());
                    return i;
                }
                if (existing.getSheetIndex() == definedNameRecord.getSheetIndex()) {
                    return i;
                }
            }
        }
        for (i = 0; i < this.definedNames.size(); ++i) {
            final DefinedNameRecord existing = (DefinedNameRecord)this.definedNames.get(i);
            if (StringUtil.areEqual(existing.getName(), definedNameRecord.getName())) {
                if (existing.getSheetIndex() == 0) {
                    existing.setSheetIndex(definedNameRecord.getSheetIndex());
                    return i;
                }
                if (existing.getSheetIndex() == definedNameRecord.getSheetIndex()) {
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
    
    int findDefinedName(final String s, int sheetRef, final boolean fallBackToGlobal) {
        if (this.definedNames == null || this.definedNames.size() <= 0) {
            return -1;
        }
        final String upperName = s.toUpperCase();
        if (sheetRef == 65534) {
            sheetRef = 0;
        }
        else {
            ++sheetRef;
        }
        int globalMatch = -1;
        for (int i = this.definedNames.size() - 1; i > -1; --i) {
            final DefinedNameRecord definedNameRecord = (DefinedNameRecord)this.definedNames.get(i);
            if (fallBackToGlobal) {
                if (globalMatch > -1) {
                    if (definedNameRecord.getSheetIndex() == sheetRef && StringUtil.areEqual(definedNameRecord.getName().toUpperCase(), upperName)) {
                        return i;
                    }
                }
                else if (StringUtil.areEqual(definedNameRecord.getName().toUpperCase(), upperName)) {
                    if (definedNameRecord.getSheetIndex() == sheetRef) {
                        return i;
                    }
                    if (definedNameRecord.getSheetIndex() == 0) {
                        globalMatch = i;
                    }
                }
            }
            else if (definedNameRecord.getSheetIndex() == sheetRef && StringUtil.areEqual(definedNameRecord.getName().toUpperCase(), upperName)) {
                return i;
            }
        }
        return globalMatch;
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
                final String sheetName = ((Sheet)iterator.next()).getName();
                int missing = 1;
                for (int j = length - 1; j > -1; --j) {
                    if (StringUtils.equalsIgnoreCase(sheetNames[j], sheetName)) {
                        missing = 0;
                        break;
                    }
                }
                if (missing != 0) {
                    sheetNames[length++] = sheetName;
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
                final DefinedNameRecord copy = new DefinedNameRecord(this);
                copy.copyFrom(definedNameRecord, referenceMapper);
                ListUtil.add(this.definedNames, copy);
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
                    final SortedEntries sheetCopy = new SortedEntries();
                    sheetCopy.copyFrom(sortedEntries);
                    ListUtil.add(this.cachedSheets, sheetCopy);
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
            final String[] parts = StringUtil.split(this.fullPath, '\u0003');
            array[0] = parts[0];
            array2[0] = parts[1];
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
        boolean same = StringUtil.areEqual(this.fullPath, externalLink2.fullPath);
        if (!same) {
            final String pathPart = this.getPathPart();
            final String otherPathPart = externalLink2.getPathPart();
            same = (pathPart.endsWith(otherPathPart) || otherPathPart.endsWith(pathPart));
        }
        if (same) {
            if (this.sheetNames == null) {
                this.sheetNames = externalLink2.sheetNames;
            }
            else {
                if (externalLink2.sheetNames == null) {
                    return same;
                }
                if (this.sheetNames.length != externalLink2.sheetNames.length) {
                    same = false;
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
        return same;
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
        SortedEntries sheet = (SortedEntries)this.cachedSheets.get(n);
        if (sheet == null) {
            sheet = new SortedEntries();
            this.cachedSheets.set(n, sheet);
        }
        return sheet;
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
