package app.layout2;

import app.core.MathUtil;

import app.core.Base64Codec3;
import app.core.BlockContainer;
import app.core.Buffer2;
import app.core.ByteReader;
import app.core.Casts;
import app.layout2.NumberFormatHelper;
import app.core.OpcPart;
import app.core.SequenceConstants;
import app.core.StorageDirectory;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;

final class OleObjectReader {
    private static final StringIndexMap2 oleAttributeNames = new StringIndexMap2("id", "shapeid", "name", "persistPropertyBag", "persistStorage", "persistStream", "persistStreamInit", "data", "classid", "class", "w", "h", "align", "iPersistPropertyBag", "Type", "ProgID", "ShapeID", "DrawAspect", "ObjectID", "Moniker", "UpdateMode", "LinkType", "LockedField", "WordFieldCodes", "FieldCodes");

    static void readOleObject(RtfResources context) {
        ElementReader rtfTokenizer = context.getFonts();
        String id = null;
        String name = null;
        String progId = null;
        String link = "";
        boolean always = false;
        boolean show = false;
        boolean linkType = false;
        String fieldCode = null;

        while (rtfTokenizer.moveToNextAttribute()) {
            switch (oleAttributeNames.indexOf(rtfTokenizer.getLocalElementName())) {
                case 0:
                    name = rtfTokenizer.getValue();
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 21:
                case 22:
                default:
                    rtfTokenizer.reportError(65536, 4, StringUtils2.format("Import of element \'{0}\' is not supported upon reading OLE specific elements by Aspose.Words.", new Object[]{rtfTokenizer.getLocalElementName()}));
                    break;
                case 14:
                    linkType = StringUtils3.startsWith(rtfTokenizer.getValue(), "Link");
                    break;
                case 15:
                    fieldCode = rtfTokenizer.getValue();
                    break;
                case 16:
                    id = rtfTokenizer.getValue();
                    break;
                case 17:
                    show = StringUtils3.startsWith(rtfTokenizer.getValue(), "Icon");
                    break;
                case 18:
                    progId = rtfTokenizer.getValue();
                    break;
                case 19:
                    link = rtfTokenizer.getValue();
                    break;
                case 20:
                    always = StringUtils3.startsWith(rtfTokenizer.getValue(), "Always");
            }
        }

        ChartPart oleShape = (ChartPart) context.findNamedVoice(id);
        if (oleShape == null) {
            return;
        }

        oleShape.setShapeType(-2);
        DocumentPropertyAccessor oleFormat = oleShape.getOleFormat();
        oleFormat.setEnabled(always);
        oleFormat.setVisible(show);
        if (fieldCode != null) {
            oleFormat.setValue(fieldCode);
        }

        if (linkType) {
            if (StringUtils3.isNotEmpty(name)) {
                link = context.resolveName(name);
            }

            if (StringUtils3.isNotEmpty(link)) {
                // The link source holds up to two parts separated by '!'.
                String[] parts = StringUtils2.splitByCharsAll(link, new char[]{'!'});
                oleFormat.setText(parts[0]);
                if (parts.length > 1) {
                    oleFormat.setTag(parts[1]);
                }
            }
        } else {
            ScoreLayoutBase rtfLayoutBuilder = Casts.tryCast(context, ScoreLayoutBase.class);
            String contentKey = StringUtils3.isNotEmpty(name) ? name : progId;
            if (rtfLayoutBuilder == null || !rtfLayoutBuilder.getHost().isActive()) {
                NamedEntity content = context.find(contentKey);
                if (content != null) {
                    int kind = NameBuilder.parseTrailingNumber(progId);
                    if (kind != Integer.MIN_VALUE) {
                        content.setKind(kind);
                    }

                    oleFormat.setContent(content);
                }
            }
        }

        while (rtfTokenizer.readChildOf("OLEObject")) {
            switch (oleAttributeNames.indexOf(rtfTokenizer.getLocalElementName())) {
                case 21:
                    int clipboardFormat = EnumMappings.parseClipboardFormat(rtfTokenizer.readString());
                    oleFormat.setOffsetX(clipboardFormat);
                    break;
                case 22:
                    boolean locked = rtfTokenizer.readBoolean(true);
                    oleFormat.setLocked(locked);
                    break;
                case 23:
                case 24:
                    String dvAspect = rtfTokenizer.readString();
                    if (dvAspect.length() > 0) {
                        char item = dvAspect.charAt(dvAspect.length() - 1);
                        if (item >= 48 && item <= 53) {
                            oleFormat.setOffsetY(item - 48);
                        }
                    } else {
                        oleFormat.setOffsetY(0);
                    }
                    break;
                default:
                    rtfTokenizer.reportAndFlush(65536, 4, StringUtils2.format("Import of element \'{0}\' is not supported upon reading OLE specific elements by Aspose.Words.", new Object[]{rtfTokenizer.getLocalElementName()}));
            }
        }
    }

    static ChartPart readEmbeddedObject(RtfResources context) {
        ElementReader rtfTokenizer = context.getFonts();
        String id = "";
        String width = "";
        String height = "";
        String data = "";
        String classId = "";
        String progId = "";

        String value;
        while (rtfTokenizer.moveToNextAttribute()) {
            value = rtfTokenizer.getValue();
            switch (oleAttributeNames.indexOf(rtfTokenizer.getLocalElementName())) {
                case 0:
                case 9:
                    break;
                case 1:
                    id = value;
                    break;
                case 2:
                    progId = value;
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                default:
                    rtfTokenizer.reportError(65536, 4, StringUtils2.format("Import of element \'{0}\' is not supported upon reading OLE specific elements by Aspose.Words.", new Object[]{rtfTokenizer.getLocalElementName()}));
                    break;
                case 7:
                    data = value;
                    break;
                case 8:
                    classId = value;
                    break;
                case 10:
                    width = value;
                    break;
                case 11:
                    height = value;
                    break;
                case 12:
                case 13:
                    rtfTokenizer.reportError(65536, 4, StringUtils2.format("Import of element \'{0}\' is not supported upon reading OLE specific elements by Aspose.Words.", new Object[]{rtfTokenizer.getLocalElementName()}));
            }
        }

        ChartPart oleShape = (ChartPart) context.findNamedVoice(id);
        if (oleShape == null) {
            oleShape = new ChartPart(context.getStyles());
            oleShape.setWrapType(0);
        }

        oleShape.setShapeType(201);
        if (StringUtils3.isNotEmpty(width)) {
            double widthValue = NumberFormatHelper.parseDoubleOrZero(width);
            oleShape.setWidth(MathUtil.toPoints(widthValue));
        }

        if (StringUtils3.isNotEmpty(height)) {
            double heightValue = NumberFormatHelper.parseDoubleOrZero(height);
            oleShape.setHeight(MathUtil.toPoints(heightValue));
        }

        BlockContainer storage = null;
        if (StringUtils2.contains(data, "DATA:application/x-oleobject;BASE64,", SequenceConstants.FIVE)) {
            // Inline base64 data follows the 36-character prefix.
            byte[] rawData = Base64Codec3.decode(data.substring(36));
            if (StringUtils2.contains(classId, "CLSID:", SequenceConstants.FIVE)) {
                classId = classId.substring(6);
            }

            ByteReader clsid = StringUtils3.isNotEmpty(classId) ? new ByteReader(classId) : ByteReader.EMPTY;
            storage = new BlockContainer(new StorageDirectory(clsid));
            storage.getRoot().addStream("\u0003OCXDATA", new Buffer2(rawData));
        } else {
            byte[] rawDataFromRes = context.readBytes(data);
            if (rawDataFromRes != null) {
                storage = new BlockContainer(new Buffer2(rawDataFromRes));
            }
        }

        if (storage != null) {
            (new OcxNameProperty(progId)).writeTo(storage.getRoot());
            ObjInfoRecord.createDefault().writeTo(storage.getRoot());
            oleShape.getOleFormat().setContent(new OleObjectWriter(storage.getRoot()));
        }

        return oleShape;
    }

    static ChartPart readActiveXControl(RtfResources context) {
        ElementReader rtfTokenizer = context.getFonts();
        String id = "";
        String target = "";
        String progId = "";

        while (rtfTokenizer.moveToNextAttribute()) {
            String value = rtfTokenizer.getValue();
            switch (oleAttributeNames.indexOf(rtfTokenizer.getLocalElementName())) {
                case 0:
                    target = value;
                    break;
                case 1:
                    id = value;
                    break;
                case 2:
                    progId = value;
                    break;
                default:
                    throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: " + rtfTokenizer.getLocalElementName());
            }
        }

        ChartPart mathObject = (ChartPart) context.findNamedVoice(id);
        if (mathObject == null) {
            mathObject = new ChartPart(context.getStyles());
            mathObject.setWrapType(0);
        }

        mathObject.setShapeType(201);
        AbstractBodyBuilder bodyBuilder = (AbstractBodyBuilder) context;
        OpcPart part = bodyBuilder.getSourceResource(context.resolveName(target));
        TokenReader reader = new ElementReader(part.getRelationships());
        String persistence = reader.getAttribute("persistence", null);
        String classId = reader.getAttribute("classid", null);
        switch (oleAttributeNames.indexOf(persistence)) {
            case 3:
                mathObject.getOleFormat().setContent(new EmbeddedPart2(part.getRelationships(), "application/vnd.ms-office.activeX+xml", progId, new ByteReader(classId)));
                break;
            case 4:
            case 5:
                OpcPart prop = bodyBuilder.getSourceResource(part.resolveTarget("rId1"));
                BlockContainer storage;
                if ("persistStorage".equals(persistence)) {
                    storage = new BlockContainer(prop.getRelationshipsXml());
                } else {
                    storage = new BlockContainer(new ByteReader(classId));
                    storage.getRoot().addStream("\u0003OCXDATA", prop.getRelationshipsXml());
                }

                (new OcxNameProperty(progId)).writeTo(storage.getRoot());
                ObjInfoRecord.createDefault().writeTo(storage.getRoot());
                mathObject.getOleFormat().setContent(new OleObjectWriter(storage.getRoot()));
                break;
            case 6:
                rtfTokenizer.reportAndFlush(1, 4, StringUtils2.format("Import of element \'{0}\' is not supported upon reading OLE specific elements by Aspose.Words.", new Object[]{rtfTokenizer.getLocalElementName()}));
                break;
            default:
                throw new IllegalStateException("Invalid persistence value.");
        }

        return mathObject;
    }
}
