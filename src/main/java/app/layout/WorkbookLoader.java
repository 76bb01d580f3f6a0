/*
 * Reads a spreadsheet package out of a zip-backed TableSource and fills the workbook held by a
 * Context2, with the file-format details left to abstract hooks that a subclass supplies. load()
 * sets the order: content types and root relationships come first, because they set
 * state.workbookPath and rootDir; loadWorkbook then stores the workbook relationship map
 * (state.getSheetNames()), which nearly every later stage reads. Relationship type URIs become
 * positions in RELATIONSHIP_TYPES, and switch statements dispatch on those positions. The
 * WorkbookReader in state is shared by all stages: it carries option bits, part order, paths found
 * along the way, and the cellMetadata map, in which each part that was opened is recorded as a
 * key. Sheet discovery through the archive listing runs only after an earlier stage has set
 * state.hasSheets.
 */
package app.layout;

import app.core.TokenReader;

import app.layout.ArchiveIndexRef;
import app.layout.archive.ArchiveUtil;
import app.layout.TableSource;
import app.layout.PackageWriter;
import app.layout.CollectionUtils;
import app.layout.util.common.collect.MapEntries;
import app.core.OrderedMap;
import app.core.PathUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Loads a spreadsheet package from its archive in stages: structure parts, then properties, theme
 * and sheet data, then sheets, then linking of tables, pivots and slicers. Bits of state.maxRows
 * and state.useOptions choose which stages run. A FormatException or an unreadable archive (IllegalStateException from TableSource) in a stage
 * is logged and sets hasSheets instead of escaping load().
 */
abstract class WorkbookLoader implements ImageAccess {
    /**
     * Lookup table of relationship type URIs, and every switch in the class uses positions in it
     * as case labels. Most types occupy two adjacent slots, one for each namespace form: 0/1
     * chartsheet, 2/3 worksheet, 14/15 pivotTable, 33/34 pivotCacheDefinition, and 35
     * sheetMetadata. If entries are inserted or reordered, every case label shifts, so new types
     * must be appended at the end.
     */
    private static final AttributeIndex RELATIONSHIP_TYPES = new AttributeIndex(
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/chartsheet",
            "http://purl.oclc.org/ooxml/officeDocument/relationships/chartsheet",
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet",
            "http://purl.oclc.org/ooxml/officeDocument/relationships/worksheet",
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/dialogsheet",
            "http://purl.oclc.org/ooxml/officeDocument/relationships/dialogsheet",
            "http://schemas.microsoft.com/office/2006/relationships/xlMacrosheet",
            "http://schemas.microsoft.com/office/2006/relationships/xlIntlMacrosheet",
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/tableSingleCells",
            "http://purl.oclc.org/ooxml/officeDocument/relationships/tableSingleCells",
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/queryTable",
            "http://purl.oclc.org/ooxml/officeDocument/relationships/queryTable",
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/table",
            "http://purl.oclc.org/ooxml/officeDocument/relationships/table",
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotTable",
            "http://purl.oclc.org/ooxml/officeDocument/relationships/pivotTable",
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments",
            "http://purl.oclc.org/ooxml/officeDocument/relationships/comments",
            "http://schemas.microsoft.com/office/2017/10/relationships/threadedComment",
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image",
            "http://purl.oclc.org/ooxml/officeDocument/relationships/image",
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXml",
            "http://purl.oclc.org/ooxml/officeDocument/relationships/customXml",
            "http://schemas.microsoft.com/office/2007/relationships/ui/extensibility",
            "http://schemas.microsoft.com/office/2006/relationships/ui/extensibility",
            "http://schemas.microsoft.com/office/2006/relationships/ui/userCustomization",
            "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin",
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument",
            "http://purl.oclc.org/ooxml/officeDocument/relationships/officeDocument",
            "http://schemas.microsoft.com/office/2007/relationships/customDataProps",
            "http://schemas.microsoft.com/office/2006/relationships/attachedToolbars",
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/powerPivotData",
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/volatileDependencies",
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheDefinition",
            "http://purl.oclc.org/ooxml/officeDocument/relationships/pivotCacheDefinition",
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/sheetMetadata"
    );

    /**
     * Created lazily in loadSheets, and only when state.readDefaults is set; it stays null
     * otherwise.
     */
    PivotCacheLoader pivotCacheLoader;

    /**
     * Archive that every reader in the class opens parts from. It is taken from
     * context.workbook.cache.tableSource in the constructor.
     */
    TableSource zipPackage;

    /**
     * Folder of the workbook part, with backslashes turned into forward slashes. loadRootRels sets
     * it, and resolveSheetPart and resolveTarget resolve relationship targets against it.
     */
    String rootDir;

    Context2 context;

    /**
     * Shared load state, built from the options passed to the constructor and read or written by
     * every stage.
     */
    WorkbookReader state;

    WorkbookLoader(Context2 context, LoadOptions workbookOptions) {
        this.pivotCacheLoader = null;
        this.zipPackage = null;
        this.rootDir = null;
        this.context = context;
        this.state = new WorkbookReader(context, workbookOptions);
        // Stays null when the workbook or its cache is missing; nothing in the constructor itself
        // reads the archive.
        this.zipPackage = (context.workbook != null &&
                context.workbook.cache != null) ?
                context.workbook.cache.tableSource : null;
    }

    /**
     * Copies selected workbook-level relationships into the given list. finishSheets passes the
     * workbook's preserved relations list here. Pivot table and pivot cache relationships also get
     * a PartEntry registered through createPart; the four types at positions 29 to 32 are only
     * listed; sheetMetadata is handed back to the workbook as a relation and is not added to the
     * list.
     */
    private void collectParts(ArrayList parts) {
        if (this.state.getSheetNames() == null) {
            return;
        }
        for (Relationship item : (Collection<Relationship>) this.state.getSheetNames().values()) {
            String partName = item.target;
            int id = RELATIONSHIP_TYPES.indexOf(item.type);
            switch (id) {
                case 14:
                case 15:
                    // A target such as "pivotTables/pivotTable1.xml" becomes
                    // "xl/pivotTables/pivotTable1.xml" before createPart looks it up in the
                    // archive.
                    if (partName.startsWith("pivotTables/")) {
                        // Prefix targets given without the xl/ folder
                        partName = "xl/" + partName;
                    }
                    ListUtil.add(parts, item);
                    createPart(partName, null, this.zipPackage, this.context);
                    break;
                case 29:
                case 30:
                case 31:
                case 32:
                    ListUtil.add(parts, item);
                    break;
                case 33:
                case 34:
                    // External pivot cache relationships are skipped entirely: they are neither
                    // listed nor given a PartEntry.
                    if (item.external) {
                        break;
                    }

                    // Prefix targets given without the xl/ folder
                    if (partName.startsWith("pivotCache/")) {
                        partName = "xl/" + partName;
                    }

                    ListUtil.add(parts, item);
                    createPart(partName, null, this.zipPackage, this.context);
                    break;
                case 35:
                    this.context.workbook.addRelation(
                            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/sheetMetadata",
                            item.target);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads one sheet. Chart-type sheets (type 2) go to loadSheetCells and all other sheets go to
     * loadSheetHeader. After that come optional formulas and images, drawing and comment shapes,
     * pictures, binary and extra parts, and image hashes. Each cancellation check returns before
     * AsyncLoadContext.complete, so a cancelled sheet is never marked complete.
     */
    private void loadSheet(SheetPart sheet) {
        if (this.context.cancellation.isCancelled()) return;

        if (sheet.worksheet.getType() == 2) {
            loadSheetCells(sheet);
        } else {
            loadSheetHeader(sheet);

            if (this.state.options.getSheetDefault() != null) {
                sheet.worksheet.applyDefault(this.state.options.getSheetDefault());
            }
        }

        if ((this.state.maxRows & 8192) != 0) {
            loadSheetFormulas(sheet);
        }

        if ((this.state.maxRows & 8192) != 0) {
            loadSheetImages(sheet);
        }

        if (this.context.cancellation.isCancelled()) return;

        // The drawing and legacy-drawing handling below runs only when one of the bits in
        // 0x18000300 is set in maxRows.
        if ((this.state.maxRows & 0x18000300) != 0) {
            String drawingPath = sheet.resolve(sheet.drawingId);

            if (drawingPath != null) {
                drawingPath = ColorFormat.normalizePath(drawingPath);
            }

            if (drawingPath != null) {
                CommentsReader commtParser = new CommentsReader(zipPackage, drawingPath);
                // count comes from CommentsReader for this drawing and sets how many shape ids are
                // reserved beyond those already in use.
                int count = commtParser.count();

                // len is 1 when the sheet has a cell store and 0 otherwise, so (len ^ 1) takes one
                // more id off the reservation only when there is no cell store. With count 5 and 2
                // ids in use, 3 ids are reserved when a cell store exists and 2 when it does not.
                int len = sheet.worksheet.getCellStore() != null ? 1 : 0;
                context.getWorkbook().getShapes().getIds().reserve(0, count -
                        context.getWorkbook().getShapes().getIds().items().size() - (len ^ 1));

                this.state.cellMetadata.put(drawingPath, "");
            }

            String imagePath = sheet.resolve(sheet.legacyDrawingId);
            SheetGrid drawing = null;
            // A legacy drawing sets up a fresh SheetGrid with layout mode 0 before
            // loadSheetDrawing parses it into the sheet content.
            if (imagePath != null) {
                SheetContent content = sheet.worksheet.getContent();
                drawing = new SheetGrid(content,
                        0x3FFF);
                content.grid = drawing;
                content.getLayout().setMode(0);
                TextFormatBase writer = content.getLayout().format;
                loadSheetDrawing(sheet, null, false);
            }

            if (this.context.cancellation.isCancelled()) return;

            if (drawingPath != null) {
                // The grid is created here only if no legacy drawing created it, so each sheet
                // gets at most one new grid.
                if (drawing == null) {
                    SheetContent content = sheet.worksheet.getContent();
                    drawing = new SheetGrid(content,
                            0x3FFF);
                    content.grid = drawing;
                    content.getLayout().setMode(0);
                    TextFormatBase formater = content.getLayout().format;
                }

                loadDrawing(sheet, drawingPath);
            }

            // update and finish run only when a grid was set up above; sheets with neither kind of
            // drawing leave their content untouched.
            if (drawing != null) {
                SheetContent sheetBase = sheet.worksheet.getContent();
                sheetBase.update();
                sheetBase.getLayout().finish();
            }
        }

        loadDrawings(sheet);
        loadSheetBinary(sheet);
        loadSheetExtras(sheet);

        if (sheet.imageRefs != null) {
            loadImageHashes(sheet);
        }

        AsyncLoadContext.complete(sheet.worksheet, true);
    }

    /**
     * Registers every archive entry whose guessed type is "media" or "customData" as a workbook
     * part, using the guessed type as its kind. Directories and any ".rels" entry are skipped.
     */
    private void loadMediaParts() {
        for (ArchiveIndexRef entry : (Iterable<ArchiveIndexRef>) zipPackage) {
            if (entry.isDirectory()) {
                continue;
            }

            String name = entry.getName();
            String fileName = ColorFormat.guessType(name);

            if (name.endsWith(".rels")) {
                continue;
            }

            if (fileName.equals("media") || fileName.equals("customData")) {
                createPart(name, fileName,
                        this.zipPackage, this.context);
            }
        }
    }

    /**
     * Fallback discovery of worksheets from the archive listing, called by load only after a stage
     * has set hasSheets. It does nothing when sheet parts are already known and the workbook
     * relationships were read.
     */
    private void discoverSheets() {
        if (this.state.partOrder.size() > 0 &&
                this.state.getSheetNames() != null) {
            return;
        }

        // When no parts exist yet, each found sheet is registered as new; otherwise the existing
        // entry at the computed position is updated.
        boolean needRegister = this.state.partOrder.size() == 0;
        int idx = 0;
        int extraIdx = this.zipPackage.entryCount();

        for (ArchiveIndexRef entry : (Iterable<ArchiveIndexRef>) this.zipPackage) {
            if (entry.isDirectory()) continue;

            String name = entry.getName();

            // Names under "xl/worksheets/sheet" that contain "_rels" are relationship files and
            // are left out.
            if (name.startsWith("xl/worksheets/sheet") &&
                    name.indexOf("_rels") == -1) {
                // The position is ColorFormat.sheetNumber of the name minus one. A result below
                // zero gets positions counting up from the archive's entry count, so each such
                // sheet gets its own position.
                idx = ColorFormat.sheetNumber(entry.getName()) - 1;

                if (idx < 0) {
                    idx = extraIdx;
                    extraIdx++;
                }

                if (needRegister) {
                    this.state.registerPart(idx, entry.getName());
                } else {
                    this.state.updatePart(idx, entry.getName());
                }
            }
        }

        // Any part still without a worksheet gets a sheet appended to the workbook, so every part
        // in partOrder has a worksheet afterwards.
        for (SheetPart sheet : (ArrayList<SheetPart>) this.state.partOrder) {
            if (sheet.worksheet == null) {
                sheet.worksheet = this.context.getWorkbook().get(
                        this.context.getWorkbook().appendSheet());
            }
        }
    }

    /**
     * Loads custom XML items named by the workbook relationships, each together with the
     * properties part that its own relationships file points to. The pair goes to the cache's
     * putCustomXml when at least one of the two could be read.
     */
    private void loadCustomXmlParts() {
        HashMap relations = this.state.getSheetNames();

        if (relations == null) {
            return;
        }

        Iterator iter = relations.values().iterator();
        OrderedMap customXmls = new OrderedMap<>();

        while (iter.hasNext()) {
            Relationship relation = (Relationship)iter.next();

            if (relation.type == null) {
                continue;
            }

            int i = RELATIONSHIP_TYPES.indexOf(
                    relation.type);

            // Positions 21 and 22 are the two customXml relationship types.
            if (i == 21 || i == 22) {
                String name = relation.target;

                // A target "../customXml/item1.xml" becomes "customXml/item1.xml", and a leading
                // "/" is dropped the same way.
                if (name.startsWith("../")) {
                    name = name.substring(3);
                } else if (name.startsWith("/")) {
                    name = name.substring(1);
                }

                String fileName = PathUtils.getFileName(name);
                // Items are keyed by file name, so when two targets share a name only the first
                // one seen is kept.
                if (!customXmls.containsKey(fileName)) {
                    customXmls.put(fileName, name);
                }
            }
        }

        iter = ((Iterable<String>) customXmls.values()).iterator();

        while (iter.hasNext()) {
            String xmlPart = (String)iter.next();
            byte[] xml = this.zipPackage.readBytes(
                    xmlPart, false);
            byte[] props = null;
            String fileName = PathUtils.getFileName(xmlPart);
            // For "customXml/item1.xml", dir is "customXml/" and the relationships path is
            // "customXml/_rels/item1.xml.rels".
            String dir = xmlPart.substring(0, xmlPart.length() -
                    fileName.length() + 0);
            String relationsPath = dir + "_rels/" +
                    fileName + ".rels";

            TokenReader reader = PackageWriter.open(
                    this.zipPackage, relationsPath, true);

            if (reader != null) {
                ArrayList list = RelationUtil.readList(reader);

                for (Relationship rel : (ArrayList<Relationship>) list) {
                    // Only the first customXmlProps relationship (in either namespace form) is
                    // read; its target is taken relative to the item's folder.
                    if (rel.type.equals(
                            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXmlProps") ||
                        rel.type.equals(
                            "http://purl.oclc.org/ooxml/officeDocument/relationships/customXmlProps")) {
                        String propsPart = dir + rel.target;

                        props = this.zipPackage.readBytes(
                                propsPart, false);
                        break;
                    }
                }

                reader.close();
            }

            if (xml != null || props != null) {
                this.context.cache().putCustomXml(xml, props);
            }
        }
    }

    /**
     * For each entry in sheet.imageRefs (key to relationship id), resolves the id to a part, reads
     * its bytes, hashes them with the default codec, and stores the hash under the same key in the
     * worksheet's image hashes. Ids that do not resolve are skipped.
     */
    private void loadImageHashes(SheetPart sheet) {
        MapEntries iter = CollectionUtils.entries(sheet.imageRefs);

        while (iter.next()) {
            String hash = (String)iter.key();
            String imagePath = (String)iter.value();

            imagePath = sheet.resolve(imagePath);

            if (imagePath == null) {
                continue;
            }

            byte[] data = this.zipPackage.readBytes(
                    imagePath, true);

            String md5 = Codecs.defaultCodec().hash(data);
            sheet.worksheet.getImageHashes().put(hash, md5);
        }
    }

    /**
     * Dispatches each of the sheet's own relationships to the matching loader, gated by bits of
     * maxRows. Types that are not listed in the switch are ignored.
     */
    private void processSheetRelations(SheetPart sheet) {
        if (sheet.relations == null || sheet.relations.size() == 0) {
            return;
        }

        ArrayList relations = new ArrayList();

        for (Object item : sheet.relations.values()) {
            ListUtil.add(relations, item);
        }

        // Sorting by RelationUtil.ORDER fixes the processing order; without it, the order would be
        // whatever the HashMap's values happen to be in.
        Collections.sort(relations, RelationUtil.ORDER);
        Iterator iter = relations.iterator();

        while (iter.hasNext()) {
            Relationship item = (Relationship)iter.next();

            switch (RELATIONSHIP_TYPES.indexOf(item.type)) {
                // Positions 8 and 9 (tableSingleCells) go to loadPivotCacheItems, but only with
                // bit 16384 set.
                case 8:
                case 9:
                    if ((this.state.maxRows & 16384) != 0) {
                        loadPivotCacheItems(sheet, item);
                    }
                    continue;
                // Positions 10 and 11 (queryTable) go to loadSheetTables, and 12 and 13 (table) go
                // to loadSheetHyperlinks. Both need bit 16384.
                case 10:
                case 11:
                    if ((this.state.maxRows & 16384) != 0) {
                        loadSheetTables(sheet, item, sheet.worksheet);
                    }
                    continue;
                case 12:
                case 13:
                    if ((this.state.maxRows & 16384) != 0) {
                        loadSheetHyperlinks(sheet, item);
                    }
                    continue;
                // Positions 14 and 15 (pivotTable) need bit 8192, unlike the 16384 used for the
                // cases above.
                case 14:
                case 15:
                    if ((this.state.maxRows & 8192) != 0) {
                        loadRelatedPart(sheet, item);
                    }
                    continue;
                // Comments relationships (16, 17) and threadedComment (18) share the drawing mask
                // 0x18000300 that loadSheet uses.
                case 16:
                case 17:
                    if ((this.state.maxRows & 0x18000300) != 0) {
                        processDrawingItem(sheet, item);
                    }
                    continue;
                case 18:
                    if ((this.state.maxRows & 0x18000300) != 0) {
                        loadCalcChainPart(sheet, item);
                    }
                    continue;
            }
        }
    }

    /**
     * Reads the part behind sheet.binaryId into the worksheet and adds the part's file name to the
     * workbook's mediaParts. It does nothing when the id is empty or does not resolve.
     */
    private void loadSheetBinary(SheetPart sheet) {
        if (StringUtil.isEmpty(sheet.binaryId)) {
            return;
        }

        String path = sheet.resolve(sheet.binaryId);
        if (path == null) {
            return;
        }
        path = ColorFormat.normalizePath(path);
        byte[] data = this.zipPackage.readBytes(path, false);
        sheet.worksheet.setBinary(data);
        ListUtil.add(this.context.workbook.mediaParts, PathUtils.getFileName(path));
    }

    /**
     * Loads picture data for the sheet from the part behind extraId, then for each embed that
     * carries a relationship id. An embed's relId is cleared once its data is loaded; an embed
     * whose id does not resolve keeps it.
     */
    private void loadSheetExtras(SheetPart sheet) {
        if (sheet.extraId != null) {
            String path = sheet.resolve(sheet.extraId);

            if (path != null) {
                path = ColorFormat.normalizePath(path);
                byte[] data = this.zipPackage.readBytes(path, false);
                sheet.worksheet.getPictures().load(data);

                this.state.cellMetadata.put(path, "");
            }
        }

        if (sheet.worksheet.embeds != null && sheet.worksheet.embeds.getCount() > 0) {
            CellData cellData;

            for (int i = 0; i < sheet.worksheet.embeds.getCount(); i++) {
                cellData = sheet.worksheet.embeds.item(i);

                String metadataPath = cellData.relId;

                if (metadataPath != null) {
                    metadataPath = sheet.resolve(metadataPath);

                    if (metadataPath != null) {
                        metadataPath = ColorFormat.normalizePath(metadataPath);
                        byte[] data = this.zipPackage.readBytes(
                                metadataPath, false);
                        cellData.getPictures().load(data);
                        cellData.relId = null;
                    }
                }
            }
        }
    }

    /**
     * Builds a PartEntry for an archive path, appends it to workbook.parts and returns it. The
     * kind is the given extension, or the type guessed from the path when the extension is null.
     * Relationships are read only when the path derived by ColorFormat.parentPath exists in the
     * archive.
     */
    private static PartEntry createPart(String path, String extension,
            TableSource zip, Context2 context) {
        PartEntry part = new PartEntry();
        part.path = path;
        part.kind = (extension == null) ? ColorFormat.guessType(part.path) : extension;
        String pathWithoutName = ColorFormat.parentPath(path);
        int dirIdx = zip.indexOf(pathWithoutName, true);

        if (dirIdx != -1) {
            TokenReader reader = PackageWriter.open(zip, pathWithoutName, true);
            part.relations = RelationUtil.readList(reader);
            reader.close();
        }

        ListUtil.add(context.workbook.parts, part);
        return part;
    }

    /**
     * Attaches pictures anchored in the sheet's picture part. It parses the anchors, maps each
     * anchor's relId through the relationships file, reads the target image, adds it to the
     * worksheet's pictures, and records its file name in mediaParts. Anchors without a relId are
     * skipped.
     */
    private void loadDrawings(SheetPart sheet) {
        String path = sheet.resolve(sheet.pictureId);

        if (path != null) {
            path = ColorFormat.normalizePath(path);
            TokenReader reader = PackageWriter.open(this.zipPackage, path, true);

            if (reader == null) {
                return;
            }

            RelationParser relations = new RelationParser();
            ArrayList result = relations.parse(reader);
            reader.close();

            // The relationships file is always looked for under "xl/drawings/_rels/", whatever
            // folder the drawing itself was resolved to.
            String relationsPath = "xl/drawings/_rels/" +
                    PathUtils.getFileName(path) + ".rels";

            if (result == null) {
                return;
            }

            int dirIdx = this.zipPackage.indexOf(relationsPath, true);

            if (dirIdx == -1) {
                return;
            }

            reader = PackageWriter.open(this.zipPackage,
                    relationsPath, true);
            HashMap imgsRelations = RelationUtil.readMap(reader);
            reader.close();

            // When the relationships file is missing or empty, the method returns without
            // attaching any picture, even though anchors were parsed.
            if (imgsRelations == null ||
                    imgsRelations.size() == 0) {
                return;
            }

            for (int i = 0; i < result.size(); i++) {
                StyleSpec anchor = (StyleSpec) result.get(i);

                if (anchor.relId == null) {
                    continue;
                }

                if (imgsRelations.containsKey(anchor.relId) == false) {
                    // A relId that is missing from the map ends loading of this sheet with code 6.
                    // In the default loop of loadSheets it is logged and the next sheet continues;
                    // with a sheet selection it reaches load's catch instead.
                    throw new FormatException(6,
                            relationsPath + " does not contains relId " + anchor.relId);
                }

                path = ((Relationship) imgsRelations.get(anchor.relId)).target;
                path = ColorFormat.normalizePath(path);
                byte[] bytes = this.zipPackage.readBytes(
                        path, false);
                anchor.attach(sheet.worksheet.getPictures().add(anchor.anchor, bytes), UnitConverter2.getDpi());
                ListUtil.add(this.context.workbook.mediaParts,
                        PathUtils.getFileName(path));
            }
        }
    }

    /**
     * Copies sort modes and resolves style ids for the sections of one pivot table. Each active
     * field is matched against sections whose first axis item id has that field index in its low
     * 16 bits. For example, an id of 0x00030002 matches field index 2.
     */
    private void applyCellStyles(SheetModel pivotCache) {
        // An existing writer is cleared and reset so lookups start fresh for this pivot table.
        if (this.state.writer != null) {
            this.state.writer.clearCache();
            this.state.writer.reset();
        }

        for (int i = 0; i < pivotCache.getFields().getCount(); i++) {
            PivotField column = pivotCache.getFields().field(i);

            if (column.isActive() == false) {
                continue;
            }

            if (pivotCache.part.sections == null) {
                continue;
            }

            SectionList sections = pivotCache.part.sections;

            for (int j = 0; j < sections.getCount(); j++) {
                CellReferenceResolver section = sections.get(j);
                AxisItem rowInfo = section.source.items.get(0);

                if ((rowInfo.getId() & 0xFFFF) != column.index) {
                    continue;
                }

                // Only sort modes 2, 4 and 8 are copied; any other value leaves the axis item's
                // own sort mode as it was.
                switch (column.sortMode) {
                    case 2:
                        rowInfo.sortMode = 2;
                        break;
                    case 4:
                        rowInfo.sortMode = 4;
                        break;
                    case 8:
                        rowInfo.sortMode = 8;
                        break;
                }

                String type = section.getStyleName();

                if (StringUtil.isEmpty(type)) {
                    continue;
                }

                // The writer is created on first need, so a pivot table with no styled sections
                // never creates one.
                if (this.state.writer == null) {
                    this.state.createWriter();
                    this.state.writer.reset();
                }

                // current must point at the section before lookup runs, because the writer
                // resolves the style name in that context.
                this.state.writer.current = section;
                section.styleId = this.state.writer.lookup(type, true);
            }
        }
    }

    /**
     * Sets sheet.paths from the sheet's workbook relationship, resolved against rootDir, then
     * reads the relationships part at paths[1] into sheet.relations. If the relationship id is
     * unknown, the method returns without touching paths or relations.
     */
    private void resolveSheetPart(SheetPart sheet) {
        if (StringUtil.isEmpty(sheet.relationId) == false &&
                this.state.getSheetNames() != null) {
            Relationship item = (Relationship) this.state.getSheetNames().get(sheet.relationId);

            if (item == null) {
                return;
            }

            sheet.paths = ColorFormat.resolvePaths(this.rootDir,
                    item.target, true);
        }

        String path = null;

        if (sheet.paths == null || sheet.paths[1] == null) {
            return;
        }

        path = sheet.paths[1];

        if (StringUtil.isEmpty(path)) {
            return;
        }

        TokenReader reader = PackageWriter.open(this.zipPackage, path, true);
        if (reader != null) {
            this.state.cellMetadata.put(path, "");
            HashMap relations = RelationUtil.readMap(reader);
            sheet.relations = relations;
            reader.close();
        }
    }

    /**
     * Completes the sheet data described by workbook.sheetIndex, choosing DataCacheLoader or
     * ParseContext2 according to readDefaults. It expects applyWorkbookView to have set
     * sheetIndex. Clearing sheetIndex afterwards means the description is used once.
     */
    static void finishWorkbook(Context2 context) {
        SheetIndex positions = context.workbook.sheetIndex;

        TableSource zipPackage = context.workbook.cache.tableSource;

        if (positions.readDefaults) {
            DataCacheLoader.apply(context, zipPackage, positions);
        } else {
            ParseContext2.apply(context,
                    zipPackage, positions);
        }

        context.workbook.sheetIndex = null;
    }

    /**
     * Snapshots the shared strings, styles and theme paths and the sheet order and indexes into a
     * SheetIndex on the workbook for finishWorkbook. It does nothing when no shared strings path
     * was found.
     */
    private void applyWorkbookView() {
        String sstPath = this.state.sharedStringsPath;
        String stylePath = this.state.stylesPath;

        if (sstPath == null) {
            return;
        }

        SheetIndex positions = new SheetIndex();
        positions.sharedStringsPath = sstPath;
        positions.stylesPath = stylePath;
        positions.themePaths = this.state.themePaths;
        positions.sheetOrder = this.state.getSheetOrder();
        positions.sheetIndexes = this.state.sheetIndexes;
        this.context.workbook.sheetIndex = positions;
        positions.readDefaults = this.state.readDefaults;
    }

    /**
     * Loads metadata when calcChainPath is known, then runs each path in state.relationships
     * through a new ExternalLinkReader. All readers fill one fresh sheetRels map, and
     * DockStateLoader reads the same map for appPath, so it sees everything the link readers
     * added.
     */
    private void loadConnections() {
        if (this.state.calcChainPath != null) {
            loadMetadata();
        }

        this.state.sheetRels = new HashMap();

        if (this.state.relationships != null) {
            Iterator iter = this.state.relationships.iterator();

            while (iter.hasNext()) {
                String connectionsPath = (String)iter.next();
                ExternalLinkReader reader = new ExternalLinkReader(
                        this.context.getWorkbook());
                reader.loadSource(this.zipPackage, connectionsPath,
                        this.state.sheetRels);
            }
        }

        if (this.state.appPath != null) {
            DockStateLoader reader = new DockStateLoader(
                    this.context.getWorkbook(),
                    this.state.sheetRels);
            reader.load(this.zipPackage, this.state.appPath);
        }
    }

    /**
     * Hands the XML of the part at corePropsPath to context.applyConnections. That path is set in
     * loadRootRels from the two ui/extensibility relationship types. The method returns when the
     * path is empty or the part cannot be opened.
     */
    private void loadDataConnections() {
        String connectionsPath = this.context.workbook.corePropsPath;

        if (StringUtil.isEmpty(connectionsPath)) {
            return;
        }

        TokenReader reader = PackageWriter.open(this.zipPackage, connectionsPath, true);

        if (reader == null) {
            return;
        }

        try {
            reader.moveToContent();

            // Node type 0 after moveToContent means no content node was found, and nothing is
            // applied.
            if (reader.getNodeType() != 0) {
                this.context.applyConnections(reader.readOuterXml());
            }

            reader.close();
        } catch (Exception e)  {
            reader.close();

            ArchiveIndexRef entry = this.zipPackage.getEntry(
                    connectionsPath);

            ByteStream inputStream = this.zipPackage.openStream(
                    entry);

            try {
                CharSource textReader = new CharSource(inputStream);
                this.context.applyConnections(textReader.readToEnd());

            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }

    }

    /**
     * Parses the fixed part "xl/xmlMaps.xml" into state, if that part exists.
     */
    private void loadXmlMaps() {
        TokenReader reader = PackageWriter.open(this.zipPackage,
                "xl/xmlMaps.xml", true);

        if (reader == null) {
            return;
        }

        CssDefaultNumber parser = new CssDefaultNumber(
                this.state, false);

        parser.read(reader);
        reader.close();
    }

    /**
     * Sets each sheet's type from its workbook relationship and processes the relationships of
     * worksheets, then loads sheets. With a selection in the options, only the listed indexes
     * below the part count are loaded and none is wrapped in a catch. Otherwise all sheets load,
     * each with its own catch.
     */
    private void loadSheets() {
        if (this.pivotCacheLoader == null && this.state.readDefaults) {
            this.pivotCacheLoader = new PivotCacheLoader(this.state);
        }

        HashMap relations = this.state.getSheetNames();

        for (SheetPart sheet : (ArrayList<SheetPart>) this.state.partOrder) {
            if (this.context.cancellation.isCancelled()) return;

            resolveSheetPart(sheet);

            if (sheet.relationId != null &&
                    relations != null) {
                Relationship item = (Relationship) relations.get(
                        sheet.relationId);

                if (item != null) {
                    // The type numbers follow the table positions: chartsheet gives 2, worksheet
                    // gives 1, dialogsheet gives 6, xlMacrosheet gives 3 and xlIntlMacrosheet
                    // gives 4.
                    switch (RELATIONSHIP_TYPES.indexOf(item.type)) {
                        case 0:
                        case 1:
                            sheet.worksheet.setSheetType(2);
                            break;
                        case 2:
                        case 3:
                            sheet.worksheet.setSheetType(1);
                            break;
                        case 4:
                        case 5:
                            sheet.worksheet.setSheetType(6);
                            break;
                        case 6:
                            sheet.worksheet.setSheetType(3);
                            break;
                        case 7:
                            sheet.worksheet.setSheetType(4);
                            break;
                        default:
                            // An unknown relationship type is classified by folder name in the
                            // target; a target matching neither folder leaves the type unchanged.
                            if (item.target.indexOf("worksheets/") != -1) {
                                sheet.worksheet.setSheetType(1);
                            } else if (item.target.indexOf("chartsheets/") != -1) {
                                sheet.worksheet.setSheetType(2);
                            }
                            break;
                    }
                }
            }

            // Only sheets of type 1 have their own relationships dispatched.
            if (sheet.worksheet.getType() == 1) {
                processSheetRelations(sheet);
            }
        }

        if (this.state.options != null) {
            int[] sheetIds = this.state.options.getSelection().getIndexes();

            if (sheetIds != null) {
                int count = this.state.partOrder.size();

                for (int i : sheetIds) {
                    if (i < count) {
                        SheetPart sheet = (SheetPart)this.state.partOrder.get(i);
                        loadSheet(sheet);
                    }
                }

                return;
            }
        }

        Iterator iter = this.state.partOrder.iterator();

        while (iter.hasNext()) {
            try {
                SheetPart sheet = (SheetPart)iter.next();
                loadSheet(sheet);

                if (this.context.cancellation.isCancelled()) {
                    return;
                }
            } catch (FormatException error) {
                this.context.getDiagnostics().getLog().add(
                        ErrorInfo.fromException(error));
                if (error.getCode() == 18) {
                    state.hasSheets = true;
                }
            }
        }
    }

    /**
     * Links each sheet-level table to the workbook table with the same name by comparing every
     * pair. If two workbook tables share a name, the element joins both member lists and its owner
     * ends up as the later one.
     */
    private void linkTables() {
        Workbook2 workbook = this.context.getWorkbook();
        int tablesCount = workbook.getTables().getCount();

        for (Sheet sheet : (Iterable<Sheet>) workbook) {
            int elCount = sheet.getTables().getCount();

            for (int i = 0; i < elCount; i++) {
                CellFormat5 el = sheet.getTables().get(i);

                for (int j = 0; j < tablesCount; j++) {
                    Owner table = workbook.getTables().get(j);

                    if (el.getName().equals(table.getName())) {
                        table.getMembers().add(el);
                        el.owner = table;
                    }
                }
            }
        }
    }

    /**
     * Pairs each sheet's linked entries with the workbook's linked sources of the same name, in
     * the same all-pairs way as linkTables, setting source to the last match.
     */
    private void linkPivotTables() {
        Workbook2 workbook = this.context.getWorkbook();
        int tablesCount = workbook.getLinkedSources().getCount();

        for (Sheet sheet : (Iterable<Sheet>) workbook) {
            int elCount = sheet.getLinkedEntries().getCount();

            for (int i = 0; i < elCount; i++) {
                PeriodColumn el = sheet.getLinkedEntries().get(i);

                for (int j = 0; j < tablesCount; j++) {
                    SeriesConfig table = workbook.getLinkedSources().get(j);

                    if (el.getName().equals(table.name)) {
                        table.getMembers().add(el);
                        el.source = table;
                    }
                }
            }
        }
    }

    /**
     * Reads docProps/core.xml into state and records the path, unlike the other readers it passes
     * false as the open flag.
     */
    private void loadCoreProperties() {
        TokenReader reader = PackageWriter.open(this.zipPackage,
                "docProps/core.xml", false);

        if (reader != null) {
            this.state.cellMetadata.put("docProps/core.xml", "");
            CorePropertiesReader props = new CorePropertiesReader(this.state);
            props.readCoreProperties(reader);
            reader.close();
        }
    }

    private void loadAppProperties() {
        TokenReader reader = PackageWriter.open(this.zipPackage, "docProps/app.xml", true);

        if (reader != null) {
            AppPropsReader props = new AppPropsReader(this.state);
            this.state.cellMetadata.put("docProps/app.xml", "");
            props.read(reader);
            reader.close();
        }
    }

    /**
     * Sets up the VBA project when the workbook relationships name one and its part exists, then
     * attaches signatures from the project's own relationships. The part is always looked for as
     * "xl/" plus the target's file name: a target "vbaProject.bin" gives "xl/vbaProject.bin" and
     * "xl/_rels/vbaProject.bin.rels".
     */
    private void loadVbaProject() {
        HashMap relations = this.state.getSheetNames();
        Relationship vbaRelation = RelationUtil.findByType(
                relations, "http://schemas.microsoft.com/office/2006/relationships/vbaProject", true);

        if (vbaRelation == null) {
            return;
        }

        VbaProject vbaProject = null;
        String vbaPartName = PathUtils.getFileName(vbaRelation.target);
        String vbaTargetPath = "xl/" + vbaPartName;
        int dirIdx = this.zipPackage.indexOf(vbaTargetPath, true);

        if (dirIdx != -1) {
            vbaProject = new VbaProject(this.context, null, vbaTargetPath);
            this.context.getWorkbook().setVbaProject(vbaProject);
        }

        if (vbaProject == null) {
            return;
        }

        String relationsPath = "xl/_rels/" + vbaPartName + ".rels";

        TokenReader reader = PackageWriter.open(this.zipPackage,
                relationsPath, true);

        if (reader != null) {
            relations = RelationUtil.readMap(reader);
            reader.close();
            Relationship signature = RelationUtil.findByType(relations,
                    "http://schemas.microsoft.com/office/2006/relationships/vbaProjectSignature", true);

            if (signature != null) {
                String path = "xl/" + PathUtils.getFileName(signature.target);
                byte[] data = this.zipPackage.readBytes(path, false);
                vbaProject.setSignature(data);
            }

            signature = RelationUtil.findByType(relations,
                    "http://schemas.microsoft.com/office/2014/relationships/vbaProjectSignatureAgile", true);

            if (signature != null) {
                String path = "xl/" + PathUtils.getFileName(signature.target);
                byte[] data = this.zipPackage.readBytes(path, false);
                vbaProject.agileSignature = data;
            }

            // The relationship map is kept on the project only when it is non-empty.
            if (relations.size() > 0) {
                vbaProject.relations = relations;
            }
        }

        // When macros are disabled the project is still attached to the workbook, only disabled.
        if (this.state.options.macrosEnabled == false) {
            vbaProject.disable();
        }
    }

    private void loadCustomProperties() {
        TokenReader reader = PackageWriter.open(this.zipPackage, "docProps/custom.xml", true);

        if (reader != null) {
            this.state.cellMetadata.put("docProps/custom.xml", "");
            CustomPropsReader props = new CustomPropsReader(this.state);
            props.read(reader);
            reader.close();
        }
    }

    /**
     * Reads [Content_Types].xml and records it and xl/calcChain.xml in cellMetadata. If the part
     * cannot be opened, nothing is recorded and loading goes on.
     */
    private void loadContentTypes() {
        final String contentTypes = "[Content_Types].xml";
        TokenReader reader = PackageWriter.open(this.zipPackage, contentTypes, true);

        if (reader == null) {
            return;
        }

        this.state.cellMetadata.put(contentTypes, "");
        this.state.cellMetadata.put("xl/calcChain.xml", "");
        ContentTypesReader typesParser = new ContentTypesReader(this.state);

        // A failed read throws code 18 when hasSheets is already set and code 4 otherwise. load
        // catches either one and then runs archive-based sheet discovery.
        if (!typesParser.read(reader)) {
            if (this.state.hasSheets) {
                throw new FormatException(18,
                    "This file is corrupted.");
            } else {
                throw new FormatException(4,
                        "This file's format is not supported or you don't specify a correct format.");
            }
        }

        reader.close();
    }

    /**
     * Parses the drawing part at path into the sheet. Its relationships come from
     * "xl/drawings/_rels/<name>.rels" and are passed as null when that file is missing.
     */
    private void loadDrawing(SheetPart sheet, String path) {
        String relationsPath = "xl/drawings/_rels/" +
                PathUtils.getFileName(path) + ".rels";

        TokenReader reader = PackageWriter.open(this.zipPackage,
                relationsPath, true);

        HashMap relations = null;

        if (reader != null) {
            relations = RelationUtil.readMap(reader);
            reader.close();
        }

        CommentsReader drawingParser = new CommentsReader(sheet,
                relations, this.zipPackage, path);
        drawingParser.read();
    }

    /**
     * Reads "_rels/.rels" to find the ui/extensibility target (stored as corePropsPath), the
     * userCustomization and digital-signature relationships (added to customXmls), and the
     * officeDocument target (stored as workbookPath).
     */
    private void loadRootRels() {
        TokenReader reader = PackageWriter.open(
                this.zipPackage, "_rels/.rels", true);

        if (reader != null) {
            this.state.cellMetadata.put("_rels/.rels", "");
            HashMap relations = RelationUtil.readMap(reader);
            reader.close();
            Iterator iter = relations.values().iterator();

            while (iter.hasNext()) {
                Relationship item = (Relationship) iter.next();

                switch(RELATIONSHIP_TYPES.indexOf(item.type)) {
                    case 23:
                    case 24:
                        this.context.workbook.corePropsType = item.type;
                        this.context.workbook.corePropsPath = item.target;
                        break;
                    case 25:
                    case 26:
                        ListUtil.add(this.context.
                            workbook.customXmls, item);
                        break;
                    case 27:
                    case 28:
                        this.state.workbookPath = item.target;
                        break;
                    default:
                        break;
                }
            }
        }

        // rootDir is computed even when the root relationships are missing, from whatever
        // workbookPath already holds; a parent like "xl\sub" becomes "xl/sub".
        this.rootDir = StringUtil.replace(PathUtils.getParentPath(
                this.state.workbookPath), "\\", "/");
    }

    /**
     * Applies the theme named by the workbook relationships and loads the images its relationships
     * point to. themeFound becomes false when there is no theme relationship and true only when
     * the theme data applies. A FormatException here is logged but does not set hasSheets.
     */
    static void loadTheme(TableSource zipPackage, WorkbookReader state) {
        try {
            Relationship themeRel = RelationUtil.findByType(
                    state.getSheetNames(), "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme", true);

            if (themeRel == null) {
                state.context.workbook.themeFound = false;
                return;
            }

            // Only the target's file name is kept and placed under "xl/theme/", so the target's
            // own folder is not used.
            String path = "xl/theme/" + PathUtils.getFileName(themeRel.target);
            state.cellMetadata.put(path, "");
            state.context.workbook.themePath = path;
            byte[] data = zipPackage.readBytes(path, false);

            if (data != null) {
                ThemeApplier themeReader = new ThemeApplier(state.context.getTheme());
                if (themeReader.apply(data, true)) {
                    state.context.workbook.themeFound = true;
                }
            }

            String relationsPath = "xl/theme/_rels/" +
                    PathUtils.getFileName(themeRel.target) + ".rels";

            TokenReader reader = PackageWriter.open(zipPackage, relationsPath, true);

            if (reader != null) {
                HashMap relations = RelationUtil.readMap(reader);
                state.context.getTheme().relations = relations;
                reader.close();

                if (relations != null) {
                    Iterator iter = relations.values().iterator();

                    while (iter.hasNext()) {
                        Relationship item = (Relationship) iter.next();

                        switch (RELATIONSHIP_TYPES.indexOf(item.type)) {
                            // Positions 19 and 20 are the image types; their bytes are stored on
                            // the relationship and their file names added to mediaParts.
                            case 19:
                            case 20:
                                item.data = zipPackage.readBytes(
                                        item.target, true);
                                ListUtil.add(state.context.
                                        workbook.mediaParts,
                                        PathUtils.getFileName(item.target));
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (FormatException error) {
            state.context.getDiagnostics().getLog().add(
                    ErrorInfo.fromException(error));
        }
    }

    /**
     * Reads the workbook's relationship map into state. When the part derived from workbookPath
     * cannot be opened, the method logs code 6, sets hasSheets, and tries the first archive entry
     * whose name starts with the folder before the path's last '/'. It returns with no map when
     * that fails too.
     */
    private void loadWorkbook() {
        String workbookFolder = ColorFormat.parentPath(this.state.workbookPath);
        TokenReader reader = PackageWriter.open(this.zipPackage, workbookFolder, true);

        if (reader == null) {
            this.state.hasSheets = true;
            ErrorInfo error = new ErrorInfo(6,
                    "File is corrupted");
            this.context.getDiagnostics().getLog().add(error);
            int slashPos = workbookFolder.lastIndexOf('/');

            ArrayList entries = ArchiveUtil.list(this.zipPackage,
                    workbookFolder.substring(0, slashPos + 0));

            if (entries.size() > 0) {
                ArchiveIndexRef entry = (ArchiveIndexRef) entries.get(0);
                ByteStream stream = this.zipPackage.openStream(entry);
                reader = PackageWriter.open(stream);
            }

            if (reader == null) {
                return;
            }
        }

        state.cellMetadata.put(workbookFolder, "");
        HashMap relations = RelationUtil.readMap(reader);
        this.state.setSheetNames(relations);
        reader.close();
    }

    /**
     * Connects each sheet's pivot tables to their caches by cacheId, gives cache column i to field
     * i, then applies the cell styles. Tables with no cache, or a cache without columns, are
     * skipped entirely.
     */
    private void linkPivotCaches() {
        for (Sheet sheet : (Iterable<Sheet>) context.getWorkbook()) {
            if (sheet.pivotTables == null || sheet.pivotTables.getCount() <= 0) {
                continue;
            }

            for (int i = 0; i < sheet.pivotTables.getCount(); i++) {
                SheetModel pivotCache = sheet.pivotTables.get(i);
                pivotCache.part = this.state.context.getWorkbook().getPivotCaches().find(pivotCache.cacheId);

                if (pivotCache.part == null ||
                        pivotCache.part.columns == null) {
                    continue;
                }

                for (int j = 0; j < pivotCache.part.columns.size(); j++) {
                    PivotField column = pivotCache.getFields().field(j);
                    column.columnInfo = (ColumnInfo) pivotCache.part.columns.get(j);
                }

                applyCellStyles(pivotCache);
            }
        }
    }

    abstract void processDrawingItem(SheetPart sheet, Relationship item);

    /**
     * Resolves the path of the workbook relationship found by index, falling back to defaultPath
     * when there is none, against rootDir.
     */
    String[] resolveTarget(int sourceType, String defaultPath, boolean thumb) {
        Relationship item = RelationUtil.findByIndex(
                this.state.getSheetNames(), sourceType, thumb);

        return ColorFormat.resolvePaths(this.rootDir, (item != null) ?
                item.target : defaultPath, false);
    }

    abstract void loadSheetData();

    abstract void loadPivotTables();

    abstract void loadChartSheets();

    abstract void loadSheetCells(SheetPart sheet);

    abstract void linkSlicers();

    abstract void loadRelatedPart(SheetPart sheet, Relationship item);

    /**
     * Reads the part at calcChainPath, normalized, into the workbook through MetadataReader. It is
     * called only when that path is set.
     */
    void loadMetadata() {
        String metadataPath = ColorFormat.normalizePath(
                this.state.calcChainPath);

        TokenReader reader = PackageWriter.open(this.zipPackage,
                metadataPath, true);

        if (reader != null) {
            MetadataReader parser = new MetadataReader(
                    context.getWorkbook());
            parser.read(reader);
        }
    }

    abstract void loadQueryTables();

    abstract void loadExternalLinks();

    abstract void loadPivotCacheDefs();

    abstract void loadSharedStrings();

    abstract void loadSlicerCaches();

    /**
     * Runs the load stages in three guarded blocks. A FormatException, or an IllegalStateException
     * in the second and third blocks, ends only its own block. finishSheets and progress end run
     * after all blocks. The one exception is properties-only loading, which returns early and
     * skips finishSheets.
     */
    void load() {
        this.context.progress.begin(-1, 1);

        try {
            // The structure stage is skipped only when useOptions is false and maxRows equals
            // exactly 8388608, which is the properties-only case.
            if (this.state.useOptions ||
                this.state.maxRows != 8388608) {
                loadContentTypes();

                loadRootRels();

                loadConnections();

                loadWorkbook();

                loadSheetMerges();

                loadSharedStrings();

                loadSheetComments();

                loadSheetPivots();

                if ((this.state.maxRows & 0x2000000) != 0) {
                    loadVbaProject();
                }
            }

        } catch (FormatException error) {
            this.context.getDiagnostics().getLog().add(
                    ErrorInfo.fromException(error));
            this.state.hasSheets = true;
        }

        // discoverSheets rebuilds the sheet list from archive entry names after a structure
        // failure, and also whenever an earlier stage set hasSheets.
        if (this.state.hasSheets) {
            discoverSheets();
        }

        try {
            // The readers can throw an unreadable-archive error without declaring it (TableSource
            // throws IllegalStateException when the zip archive cannot be read)
            if (false) {
                throw (IllegalStateException) null;
            }

            if ((this.state.maxRows & 0x100000) != 0) {
                loadCustomXmlParts();

                loadDataConnections();
            }

            if ((this.state.maxRows & 0x800000) != 0) {
                loadCoreProperties();
                loadAppProperties();
                loadCustomProperties();

                // With maxRows exactly 8388608 (bit 0x800000 alone), loading stops after the three
                // property readers.
                if (this.state.maxRows == 8388608) {
                    this.context.progress.end(-1,
                            true);
                    return;
                }
            }

            if (this.state.useOptions || (this.state.maxRows & 0x4000000) != 0) {
                loadTheme(this.zipPackage, this.state);
                loadSheetData();
            }

            // Chart sheets are also loaded when deferred entries exist, so that deferred.apply can
            // fill the defined names even if no chart-sheet bit is set.
            if (this.state.useOptions || (this.state.maxRows & 0x2) != 0 ||
                (this.state.deferred != null && this.state.deferred.entries != null)) {
                loadChartSheets();

                if (this.state.deferred != null) {
                    this.state.deferred.apply(this.context.getWorkbook().definedNames);
                }
            }

        } catch (IllegalStateException error) {
            ErrorInfo errorInfo= new ErrorInfo(6, "File is corrupted");
            this.context.getDiagnostics().getLog().add(errorInfo);
            this.state.hasSheets = true;
        } catch (FormatException error) {
            this.context.getDiagnostics().getLog().add(ErrorInfo.fromException(error));
            this.state.hasSheets = true;
        }

        try {
            // The readers can throw an unreadable-archive error without declaring it (TableSource
            // throws IllegalStateException when the zip archive cannot be read)
            if (false) {
                throw (IllegalStateException) null;
            }

            if ((this.state.maxRows & 0x200000) != 0) {
                loadXmlMaps();
                loadPivotTables();
            }

            // 0x180FFFFF covers the low twenty bits and the two drawing bits, so any of them
            // triggers media registration and sheet loading.
            if (this.state.useOptions || (this.state.maxRows & 0x180FFFFF) != 0) {
                loadMediaParts();
                loadSheets();
            }

            // The steps from attach through loadPivotCacheDefs run regardless of option bits, as
            // long as nothing earlier in this block threw.
            this.context.workbook.attach(this.context);

            if (this.state.deferred != null) {
                this.context.workbook.externalData = this.state.deferred.result;
            }

            loadExternalLinks();

            loadPivotCacheDefs();

            // Tables, slicers and pivot links need the caches, so linkPivotCaches runs after
            // loadPivotCacheDefs and before the linking steps.
            if ((this.state.maxRows & 0x2000) != 0) {
                loadQueryTables();
                linkPivotCaches();

                loadSheetPageSetup();
                linkTables();

                linkSlicers();
                linkPivotTables();
            }

            if ((this.state.maxRows & 0x20000000) != 0) {
                applyWorkbookView();
            }

        } catch (IllegalStateException error) {
            ErrorInfo errorInfo = new ErrorInfo(6, "File is corrupted");
            this.context.getDiagnostics().getLog().add(errorInfo);
            this.state.hasSheets = true;
        } catch (FormatException error) {
            this.context.getDiagnostics().getLog().add(ErrorInfo.fromException(error));
            this.state.hasSheets = true;
        }

        finishSheets();

        this.context.progress.end(-1, true);
    }

    abstract void loadSheetHeader(SheetPart sheet);

    abstract void loadSheetFormulas(SheetPart sheet);

    /**
     * Resolves the relationship target against sheet.paths[2], the sheet's folder, and reads it
     * with ThreadedCommentsReader into the worksheet. It depends on resolveSheetPart having set
     * sheet.paths.
     */
    void loadCalcChainPart(SheetPart sheet, Relationship item) {
        String actualPath = ColorFormat.resolvePaths(
                sheet.paths[2], item.target, false)[0];

        if (StringUtil.isEmpty(actualPath)) {
            return;
        }

        TokenReader reader = PackageWriter.open(this.zipPackage,
                actualPath, true);

        if (reader != null) {
            ThreadedCommentsReader commentParser = new ThreadedCommentsReader(
                    sheet.worksheet);
            commentParser.read(reader);
            reader.close();
        }
    }

    abstract void loadPivotCacheItems(SheetPart sheet, Relationship item);

    abstract void loadSheetComments();

    abstract void loadSheetPageSetup();

    @Override
    public abstract void finishLoad();

    abstract void loadSheetTables(SheetPart sheet, Relationship item, Object target);

    abstract void loadSheetPivots();

    /**
     * Resolves the drawing and its relationships relative to the sheet folder, or "/xl/worksheets"
     * when the sheet has no paths. It parses the drawing stream, records both parts in
     * cellMetadata, and appends any parsed entries to the worksheet's cell store. When path is
     * null, the legacy drawing id is used.
     */
    void loadSheetDrawing(SheetPart sheet, String path, boolean legacy) {
        String[] mainPaths = sheet.paths;

        String[] drawingPaths = ColorFormat.resolvePaths(
                mainPaths != null ? mainPaths[2] : "/xl/worksheets",
                path == null ? sheet.resolve(sheet.legacyDrawingId) : path, true);

        // resolvePaths returns the stream path at index 0, the relationships path at 1 and the
        // base folder at 2, which the readers use for relative targets.
        String streamPath = drawingPaths[0];
        String relationsPath = drawingPaths[1];

        TokenReader reader = PackageWriter.open(this.zipPackage,
                relationsPath, true);

        HashMap drawingRelations = null;
        if (reader != null) {
            drawingRelations = RelationUtil.readWithTargets(
                    reader, this.state, this.context, this.zipPackage,
                    drawingPaths[2]);
            reader.close();
            this.state.cellMetadata.put(relationsPath, "");
        }

        this.state.cellMetadata.put(streamPath, "");
        reader = PackageWriter.open(this.zipPackage, streamPath, true);

        if (reader != null) {
            SheetStreamReader drawingParser = new SheetStreamReader(
                    sheet, null, drawingRelations,
                    this.zipPackage, drawingPaths[2], reader);

            drawingParser.parse(legacy);
            reader.close();

            if (drawingParser.getEntries().size() > 0) {
                sheet.worksheet.getCellStore().addEntries(drawingParser.getEntries());
            }
        }
    }

    abstract void loadSheetImages(SheetPart sheet);

    abstract void loadSheetHyperlinks(SheetPart sheet, Relationship item);

    abstract void loadSheetMerges();

    /**
     * Final pass: adds a default sheet when none loaded, loads slicer caches under bit 0x4000,
     * rebuilds or clears pivot caches under bit 0x2000, and collects preserved workbook parts.
     */
    protected void finishSheets() {
        if (this.context.getWorkbook().getCount() == 0) {
            this.context.getWorkbook().addDefaultSheet();
        }

        if ((this.state.maxRows & 0x4000) != 0) {
            loadSlicerCaches();
        }

        if ((this.state.maxRows & 0x2000) != 0) {

            // A single sheet with pivot tables, linked items or linked views is enough to rebuild
            // the caches; otherwise all pivot caches are cleared.
            boolean discoveredPivotCache =
                    false;

            for (Sheet sheet : (Iterable<Sheet>) this.context.getWorkbook()) {
                if ((sheet.pivotTables != null &&
                    sheet.pivotTables.getCount() > 0) ||
                    (sheet.linkedItems != null &&
                        sheet.linkedItems.getCount() > 0) ||
                    (sheet.linkedViews != null &&
                        sheet.linkedViews.getCount() > 0)) {
                    discoveredPivotCache = true;
                    break;
                }
            }

            if (discoveredPivotCache == true) {
                // An existing writer is refreshed and reused for the rebuild. A new one comes from
                // rebuild itself and starts with dirty set to false.
                if (this.state.writer != null) {
                    this.state.writer.refresh();
                    this.context.getWorkbook().getPivotCaches().rebuild(
                            this.state.writer, 1);
                } else {
                    this.state.writer = this.context.getWorkbook().
                            getPivotCaches().rebuild(null, 1);

                    if (this.state.writer != null) {
                        this.state.writer.dirty = false;
                    }
                }
            } else {
                this.context.getWorkbook().getPivotCaches().clear();
            }
        }

        collectParts(this.context.workbook.
                preserved.relations);
    }
}
