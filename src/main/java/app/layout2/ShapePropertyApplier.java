/*
 * Converts a shape's property table into OfficeArt property records and splits them between a
 * primary and a secondary property table. applyProperties walks the shape's entries in table
 * order. It clears the low six bits of each id to get a 64-wide block, then hands the entry to
 * that block's private method. Each block method does one of three things: emits the value
 * unchanged, converts it first (packed color, ShapeTable2 table, loaded image, formatted text), or
 * folds a boolean into one of the flag accumulators. After every entry is handled, each
 * accumulator that received a flag is emitted as one int property at the last id of its block, and
 * shape code 100 may get a default vertex table. The current shape, both tables and all
 * accumulators live in instance fields, so one instance processes one shape per applyProperties
 * call.
 */
package app.layout2;

import app.core.Color2;
import app.core.CoordinateCodec;
import app.core.FlagMerger;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class ShapePropertyApplier {
    /**
     * Each *Flags field accumulates booleans for one block in combineFlag's layout: flag values in
     * the low 16 bits and a presence mask in the high 16 bits. applyProperties zeroes all of them
     * before each shape.
     */
    private int fillFlags;
    private int lineFlags;
    private int shadowFlags;
    private int textFlags;
    private int geometryFlags;
    /**
     * Fed only by id 313. It is emitted at id 319 in the secondary table, while geometryFlags is
     * emitted at 319 in the primary table.
     */
    private int hyperlinkFlags;
    private int pictureFlags;
    /**
     * Holds ids 503 and 504 apart from pictureFlags because this one is emitted at 511 in the
     * secondary table rather than the primary.
     */
    private int pictureFlagsExtra;
    private int visibilityFlags;
    private int relationFlags;
    private int calloutFlags;
    /**
     * Fed by ids 1340-1342 and by id 4097 for pseudo-inline shapes; emitted at id 1343 in the
     * secondary table.
     */
    private int gridFlags;
    private int extraFlags;
    private int transformFlags;
    private int lockFlags;
    private int blipFlags;
    private int groupFlags;
    /**
     * Holds ids 441 and 442, emitted at 447 in the secondary table, while groupFlags (443-447)
     * goes to 447 in the primary table.
     */
    private int groupFlagsExtra;
    private int connectorFlags;
    private int reservedFlags;
    /**
     * Receives every warning produced here and is also handed to ImageLoader when picture bytes
     * are loaded.
     */
    private ErrorReporter propertyContext;
    /**
     * shape, writer and secondaryWriter are replaced at the start of every applyProperties call
     * and read by all block methods, so they only describe the shape currently being processed.
     */
    private ShapeBase shape;
    private OfficeArtPropertyTable writer;
    /**
     * Receives a fixed subset of ids, for example 415, 419, 421-423, 481-482, 530-539, the 910-922
     * range and 1984-1989, plus several flag words; everything else goes to writer.
     */
    private OfficeArtPropertyTable secondaryWriter;

    ShapePropertyApplier(ErrorReporter propertyContext) {
        this.propertyContext = propertyContext;
    }

    /**
     * Handles ids 384-447. Most values are copied as ints, ids 385, 387, 414 and 418 are packed
     * from Color2, 407 becomes a gradient-stop table, and 416 and 420 pass through
     * writeSmallIntShape. The cast in each case expects the value type for that id, so a value of
     * another type raises ClassCastException.
     */
    private void writeBlock384(int nodeId, Object propKey) {
        switch (nodeId) {
            case 384:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 385:
            case 387:
                writer.addIntProperty(nodeId, PaletteColors.toPacked((Color2) propKey));
                break;
            case 386:
            case 388:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 389:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 391:
                writer.addStringProperty(nodeId, (String) propKey);
                break;
            case 392:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 393:
            case 394:
            case 395:
            case 396:
            case 397:
            case 398:
            case 399:
            case 400:
            case 401:
            case 402:
            case 403:
            case 404:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 405:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 407:
                writer.add(new ShapeTable2(nodeId, (GradientStop[]) propKey));
                break;
            case 408:
            case 409:
            case 410:
            case 411:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 412:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 414:
            case 418:
                writer.addIntProperty(nodeId, PaletteColors.toPacked((Color2) propKey));
                break;
            case 415:
            case 419:
                // 415 and 419 go to the secondary table even though their neighbours 414 and 418
                // go to the primary one.
                secondaryWriter.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 416:
            case 420:
                // Values outside -255..255 produce no record for 416 or 420.
                writeSmallIntShape(nodeId, propKey);
                break;
            case 417:
                // 417 is consumed without output and without a warning.
                break;
            case 421:
            case 422:
            case 423:
                secondaryWriter.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 441:
            case 442:
                // 441-442 and 443-447 use separate accumulators because both are emitted at id 447
                // but into different tables.
                groupFlagsExtra = combineFlag(groupFlagsExtra, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                break;
            case 443:
            case 444:
            case 445:
            case 446:
            case 447:
                groupFlags = combineFlag(groupFlags, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                break;
            default:
                reportUnknownProperty(nodeId);
                break;
        }
    }

    /**
     * Handles geometry ids 320-383. Point, segment, formula, rectangle and int arrays are wrapped
     * as ShapeTable2 records under the same id, scalar ints are copied, and 378-383 are folded
     * into textFlags, which is emitted at 383.
     */
    private void writeBlock320(int nodeId, Object propKey) {
        switch (nodeId) {
            case 325: {
                // Every vertex table taken from the property table is preceded by id 324 with
                // value 4. The empty default table added by addDefaultTextBlock does not get this
                // companion record.
                writer.addIntProperty(324, 4);
                writer.add(new ShapeTable2(nodeId, (Point2[]) propKey));
                break;
            }
            case 326: {
                ShapeTable2 node = new ShapeTable2(nodeId, (PathSegmentType[]) propKey);
                writer.add(node);
                break;
            }
            case 327:
            case 328:
            case 329:
            case 330:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 331:
            case 332:
            case 333:
            case 334:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 335:
            case 336:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 337:
                writer.add(new ShapeTable2(nodeId, (Point2[]) propKey));
                break;
            case 338:
                writer.add(new ShapeTable2(nodeId, (int[]) propKey));
                break;
            case 339:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 340:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 341:
                writer.add(new ShapeTable2(nodeId, (Point2[]) propKey));
                break;
            case 342:
                writer.add(new ShapeTable2(nodeId, (FormulaSpec[]) propKey));
                break;
            case 343:
                writer.add(new ShapeTable2(nodeId, (RectBounds[]) propKey));
                break;
            case 344:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 378:
            case 379:
            case 380:
            case 381:
            case 382:
            case 383:
                textFlags = combineFlag(textFlags, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                break;
            default:
                reportUnknownProperty(nodeId);
                break;
        }
    }

    /**
     * Handles ids 256-319. Ints are copied, 263 and 268-270 are packed colors, 282/283/285 go to
     * the secondary table, and booleans 313 and 316-319 feed two accumulators.
     */
    private void writeBlock256(int nodeId, Object propKey) {
        switch (nodeId) {
            case 257:
            case 258:
            case 256:
            case 259:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 282:
            case 283:
            case 285:
                secondaryWriter.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 269:
            case 268:
            case 270:
            case 263:
                writer.addIntProperty(nodeId, PaletteColors.toPacked((Color2) propKey));
                break;
            case 260:
            case 261:
                // 260 and 261 are stored back on the shape itself instead of in either output
                // table.
                shape.setProperty(nodeId, propKey);
                break;
            case 264:
            case 265:
            case 266:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 267:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 313:
                // 313 has its own accumulator because it is emitted at 319 in the secondary table,
                // while 316-319 are emitted at 319 in the primary table.
                blipFlags = combineFlag(blipFlags, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                break;
            case 316:
            case 317:
            case 318:
            case 319:
                geometryFlags = combineFlag(geometryFlags, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                break;
            default:
                reportUnknownProperty(nodeId);
                break;
        }
    }

    /**
     * Handles ids 192-255: strings 192, 193 and 197, ints 194-196, and all sixteen booleans
     * 240-255 folded into shadowFlags, which is emitted at 255.
     */
    private void writeBlock192(int nodeId, Object propKey) {
        switch (nodeId) {
            case 194:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 192:
            case 193:
                writer.addStringProperty(nodeId, (String) propKey);
                break;
            case 195:
            case 196:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 197:
                writer.addStringProperty(nodeId, (String) propKey);
                break;
            case 247:
            case 244:
            case 245:
            case 248:
            case 249:
            case 240:
            case 241:
            case 250:
            case 251:
            case 252:
            case 253:
            case 254:
            case 246:
            case 242:
            case 243:
            case 255:
                shadowFlags = combineFlag(shadowFlags, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                break;
            default:
                reportUnknownProperty(nodeId);
                break;
        }
    }

    /**
     * Handles ids 128-191: every id from 128 to 141 is copied as an int, 142 is dropped, and
     * 187-191 go into lineFlags, emitted at 191.
     */
    private void writeBlock128(int nodeId, Object propKey) {
        switch (nodeId) {
            case 128:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 129:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 132:
            case 139:
            case 141:
            case 130:
            case 134:
            case 140:
            case 138:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 131:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 133:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 135:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 136:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 137:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 142:
                // 142 is accepted silently and writes nothing.
                break;
            case 187:
            case 188:
            case 189:
            case 190:
            case 191:
                lineFlags = combineFlag(lineFlags, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                break;
            default:
                reportUnknownProperty(nodeId);
                break;
        }
    }

    /**
     * Only the booleans 119-127 are accepted from block 64-127; they become fillFlags, emitted at
     * 127. Any other id in the block is reported.
     */
    private void writeBlock64(int nodeId, Object propKey) {
        switch (nodeId) {
            case 126:
            case 123:
            case 124:
            case 127:
            case 125:
            case 121:
            case 122:
            case 120:
            case 119:
                fillFlags = combineFlag(fillFlags, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                break;
            default:
                reportUnknownProperty(nodeId);
                break;
        }
    }

    /**
     * Only id 4 is accepted from block 0-63.
     */
    private void writeBlock0(int nodeId, Object propKey) {
        switch (nodeId) {
            case 4:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            default:
                reportUnknownProperty(nodeId);
                break;
        }
    }

    /**
     * Shared fallback for unmatched ids. 1343, 4160 and 4161 are dropped without a warning; every
     * other id is logged with its value in four-digit hex. For example, id 960 has no block
     * method, so applyProperties lands here and logs a warning. 1343 is also the id at which
     * gridFlags is written.
     */
    private void reportUnknownProperty(int nodeId) {
        switch (nodeId) {
            case 1343:
                break;
            case 4160:
            case 4161:
                break;
            default:
                this.logWarning("Unknown OfficeArt property found 0x{0:x4}, ignored.", nodeId);
                StringUtils2.format("Unknown shape property id:{0}.", nodeId);
                break;
        }
    }

    // Low word holds the flag values, high word marks which flags are given
    private static int combineFlag(int flags, int bit, boolean value) {
        // The high word always gains bit << 16, whether value is true or false. A flag given as
        // false therefore still marks its block as present and makes writeIfHighBitsSet emit the
        // word. For example, bit 0x0004 adds 0x00040000 to the high word in either case. A bit
        // above 0xFFFF would be shifted out of the int.
        return FlagMerger.setFlag(flags, bit, value) | (bit << 16);
    }

    /**
     * Formats the message and arguments with StringUtils2 before passing the text to
     * propertyContext.
     */
    private void logWarning(String msg, Object... args) {
        this.propertyContext.logWarning(StringUtils2.format(msg, args));
    }

    /**
     * Called once after all entries. A shape with code 100 whose own property table has no id 325
     * gets an empty 325 point table. The check reads the shape's table, not what has already been
     * written.
     */
    private static void addDefaultTextBlock(ShapeBase shape, OfficeArtPropertyTable writer) {
        if (shape.getShapeCode() == 100
            && !shape.getPropertyTable().containsKey(325)) {
            writer.add(new ShapeTable2(325, new Point2[0]));
        }
    }

    /**
     * Emits only when the presence mask in the high word is nonzero, so accumulators that received
     * no flag produce no record. The full value, mask included, is written: 0x00040004 is emitted
     * and 0x00000000 is skipped.
     */
    private static void writeIfHighBitsSet(OfficeArtPropertyTable writer, int nodeId, int value) {
        if ((value & 0xffff0000) != 0) {
            writer.addIntProperty(nodeId, value);
        }
    }

    /**
     * Writes the packed theme color of the line format only when it differs from
     * LineFormat.defaultInstance, ignoring the parent. A default line format produces no record.
     */
    private static void writeIfNotFlagged(OfficeArtPropertyTable writer, int nodeId, LineFormat lineFormat) {
        if (!lineFormat.equalsIgnoreParent(LineFormat.defaultInstance)) {
            writer.addIntProperty(nodeId, PaletteColors.toPacked(lineFormat.getTheme()));
        }
    }

    /**
     * Encodes a small signed int into one record. The magnitude goes in the high word together
     * with 0x1000, and the low word is chosen by the sign.
     */
    private void writeSmallIntShape(int nodeId, Object propKey) {
        int value = (Integer) propKey;
        // Zero takes this branch. For value 5: (5 | 0x1000) << 16 = 0x10050000, and ORing 0x2f4
        // gives 0x100502F4.
        if (value >= 0 && value < 256) {
            writer.addIntProperty(nodeId, ((value | 0x01000) << 16) | 0x2f4);
        }
        // For value -5 the magnitude 5 gives 0x10050000, and ORing 0x1f4 gives 0x100501F4. Values
        // of 256 or more and -256 or less match neither branch, so nothing is written.
        if (value < 0 && value > -256) {
            writer.addIntProperty(nodeId, ((-value | 0x01000) << 16) | 0x1f4);
        }
    }

    /**
     * Handles block 1920-1983: strings 1921-1928 are copied, and 1980-1983 become reservedFlags,
     * emitted at 1983. Unmatched ids are logged here directly as unsupported, so they never reach
     * the silent cases in reportUnknownProperty.
     */
    private void writeString1920(int nodeId, Object propKey) {
        switch (nodeId) {
            case 1921:
                writer.addStringProperty(nodeId, (String) propKey);
                break;
            case 1922:
            case 1924:
            case 1925:
            case 1926:
            case 1927:
            case 1928:
            case 1923:
                writer.addStringProperty(nodeId, (String) propKey);
                break;
            case 1980:
            case 1981:
            case 1982:
            case 1983:
                reservedFlags =
                    combineFlag(reservedFlags, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                break;
            default:
                this.propertyContext.logWarning(
                    StringUtils2.format(
                        "Unsupported OfficeArt property 0x{0:x4}, ignored.", nodeId));
                break;
        }
    }

    /**
     * Handles block 1792-1855. The bytes of 1792 become a UuidDataBlock, and id 1855 is written
     * next to it, with its value chosen by shape.isFlag1855().
     */
    private void writeBinaryProp1792(int nodeId, Object propKey) {
        switch (nodeId) {
            case 1792: {
                byte[] data = (byte[]) propKey;
                writer.add(new UuidDataBlock(data));
                int propId = 0x00090001;
                if (shape.isFlag1855()) {
                    propId = 0x00090009;
                }
                writer.addIntProperty(1855,  propId);
                break;
            }
            case 1855:
                // An input 1855 is dropped, so that record comes only from 1792; a shape without
                // 1792 gets no 1855.
                break;
            default:
                this.propertyContext.logWarning(
                    StringUtils2.format(
                        "Unsupported OfficeArt property 0x{0:x4}, ignored.", nodeId));
                break;
        }
    }

    /**
     * Handles block 4096-4159. None of these ids is copied under its own id: each is dropped,
     * rewritten to another id (320-323, 260, 390, 453, 261, 262, 897, 923-926), or turned into a
     * grid flag.
     */
    private void writeProperty4096(int nodeId, Object propKey) {
        switch (nodeId) {
            case 1984:
            case 1985:
            case 1986:
            case 1987:
            case 1988:
            case 1989:
            case 4096:
            case 4098:
            case 4099:
            case 4112:
            case 4113:
            case 4114:
            case 4115:
            case 4116:
            case 4118:
            case 4119:
            case 4120:
            case 4154:
            case 4155:
            case 4156:
            case 4131:
            case 4132:
            case 4117:
            case 4121:
            case 4122:
            case 4140:
            case 4141:
            case 4142:
            case 4143:
            case 4144:
            case 4145:
            case 4146:
            case 4124:
            case 4129:
            case 4130:
                // These ids are consumed without output or warning. 4121 and 4122 are still read
                // directly from the shape's table by 4111 and 4110.
                break;

            case 4097:
                if (shape.isPseudoInline()) {
                    // Sets mask 1 directly instead of going through ShapeAttributeMap. It ends up
                    // with the other grid flags at 1343 in the secondary table.
                    gridFlags = combineFlag(gridFlags, 1, true);
                }
                break;
            case 4106:
                // 4106-4109 map to 923-926 in the secondary table. Block 896 drops input ids
                // 923-926, so these are the only source of those records.
                writeIfNotFlagged(secondaryWriter, 923, (LineFormat) propKey);
                break;
            case 4107:
                writeIfNotFlagged(secondaryWriter, 924, (LineFormat) propKey);
                break;
            case 4108:
                writeIfNotFlagged(secondaryWriter, 925, (LineFormat) propKey);
                break;
            case 4109:
                writeIfNotFlagged(secondaryWriter, 926, (LineFormat) propKey);
                break;
            case 4125:
                // 4125-4128 become 320-323 only when the shape is not a placeholder.
                if (!shape.isPlaceholder()) {
                    writer.addIntProperty(320, (Integer) propKey);
                }
                break;
            case 4126:
                if (!shape.isPlaceholder()) {
                    writer.addIntProperty(321, (Integer) propKey);
                }
                break;
            case 4127:
                if (!shape.isPlaceholder()) {
                    // Offsets by the shape's origin: with origin X 100 and value 50, id 322
                    // receives 150.
                    writer.addIntProperty(322, shape.getAttributes().getOriginX() + (Integer) propKey);
                }
                break;
            case 4128:
                if (!shape.isPlaceholder()) {
                    writer.addIntProperty(323, shape.getAttributes().getOriginY() + (Integer) propKey);
                }
                break;
            case 4102: {
                // The third loader argument is fixed at 255 here; the returned resource id is
                // written as 260.
                int resId = ImageLoader.loadImage((byte[]) propKey, shape.isTopLevel(), 255, propertyContext);
                writer.addIntProperty(260, resId);
                break;
            }
            case 4110: {
                // The third loader argument comes from 4122 in the shape's table. That lookup is
                // unboxed, so 4122 must be present with an Integer value whenever 4110 is.
                int xRes = (Integer) shape.getPropertyTable().get(4122);
                int resId = ImageLoader.loadImage((byte[]) propKey, shape.isTopLevel(), xRes, propertyContext);
                writer.addIntProperty(390, resId);
                break;
            }
            case 4111: {
                // Same pattern as 4110, reading 4121 and writing the resource id as 453.
                int yRes = (Integer) shape.getPropertyTable().get(4121);
                int resId = ImageLoader.loadImage((byte[]) propKey, shape.isTopLevel(), yRes, propertyContext);
                writer.addIntProperty(453, resId);
                break;
            }
            case 4103: {
                String path = (String) propKey;
                // 261 is written only when option A is off, so with A set only 4104 writes 261
                // here. The cast to ChartPart runs only for a non-empty path.
                if (StringUtils3.isNotEmpty(path) && !((ChartPart) shape).getImageData().isVertical()) {
                    writer.addStringProperty(261, path);
                }
                break;
            }
            case 4104: {
                String path = (String) propKey;
                if (StringUtils3.isNotEmpty(path)) {
                    writer.addStringProperty(261, path);

                    // fillInfo starts at 0x2, gains 0x8 when the image is linked and 0x4 when it
                    // has no bytes. A linked image without bytes gives 0xE; an embedded image with
                    // bytes gives 0x2.
                    int fillInfo = 0x0002;
                    ChartPart opts = (ChartPart) shape;
                    if (opts.getImageData().isLinked()) {
                        fillInfo = 0x0002 | 0x0008;
                    }
                    if (!opts.getImageData().hasImageBytes()) {
                        fillInfo = fillInfo | 0x0004;
                    }
                    writer.addIntProperty(262, fillInfo);
                }
                break;
            }
            case 4157: {
                // Skipped when the table has 897, because block 896 then builds 897 from the
                // shape's description and that value. Otherwise the description is combined with
                // the tag name here.
                if (!shape.getPropertyTable().containsKey(897)) {
                    String description = ShapeBase.formatTitleAndDescription((String) propKey, shape.getTagName());
                    if (StringUtils3.isNotEmpty(description)) {
                        writer.addStringProperty(897, description);
                    }
                }
                break;
            }
            default:
                this.reportUnknownProperty(nodeId);
                break;
        }
    }

    /**
     * Copies ints 1984-1989 to the secondary table; any other id in 1984-2047 is reported.
     */
    private void writeBlock1984(int nodeId, Object propKey) {
        switch (nodeId) {
            case 1984:
            case 1985:
            case 1986:
            case 1987:
            case 1988:
            case 1989:
                secondaryWriter.addIntProperty(nodeId, (Integer) propKey);
                break;
            default:
                reportUnknownProperty(nodeId);
                break;
        }
    }

    /**
     * Only 1791 is accepted from block 1728-1791, and it goes to the secondary table.
     */
    private void writeBlock1728(int nodeId, Object propKey) {
        switch (nodeId) {
            case 1791:
                secondaryWriter.addIntProperty(nodeId, (Integer) propKey);
                break;
            default:
                reportUnknownProperty(nodeId);
                break;
        }
    }

    /**
     * Handles block 1280-1343. Everything written here goes to the secondary table, including the
     * color array at 1284 and the int table at 1288.
     */
    private void writeBlock1280(int nodeId, Object propKey) {
        switch (nodeId) {
            case 1285:
            case 1286:
            case 1287:
            case 1281:
            case 1289:
                secondaryWriter.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 1284:
                ShapeTable2 colors = new ShapeTable2(nodeId, (ColorArrayItem[]) propKey);
                secondaryWriter.add(colors);
                break;
            case 1280:
                Integer cropValue = (Integer) propKey;
                // -1 means no crop record is written at all.
                if (cropValue != -1) {
                    secondaryWriter.addIntProperty(nodeId, cropValue);
                }
                break;
            case 1288:
                secondaryWriter.add(new ShapeTable2(nodeId, (int[]) propKey));
                break;
            case 1340:
            case 1341:
            case 1342:
                // 1340-1342 join gridFlags, which is written at 1343 after the loop.
                gridFlags =
                    combineFlag(gridFlags, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                break;
            default:
                reportUnknownProperty(nodeId);
                break;
        }
    }

    /**
     * Only 1087 is accepted from block 1024-1087, and it goes to the secondary table.
     */
    private void writeBlock1024(int nodeId, Object propKey) {
        switch (nodeId) {
            case 1087:
                secondaryWriter.addIntProperty(nodeId, (Integer) propKey);
                break;
            default:
                reportUnknownProperty(nodeId);
                break;
        }
    }

    /**
     * Handles block 896-959: text and hyperlink records, int settings split between the tables,
     * and booleans for two accumulators. relationFlags is emitted at 959 in the primary table and
     * extraFlags at 959 in the secondary table.
     */
    private void writeBlock896(int nodeId, Object propKey) {
        switch (nodeId) {
            case 896:
            case 909: {
                String text = (String) propKey;
                // Empty text produces no record, here and for 910, 919 and 922.
                if (StringUtils3.isNotEmpty(text)) {
                    writer.addStringProperty(nodeId, text);
                }
                break;
            }
            case 897: {
                // Combines the shape's description with the value, in the same way that 4157
                // combines description and tag name.
                String description = ShapeBase.formatTitleAndDescription(shape.getDescription(), (String) propKey);
                if (StringUtils3.isNotEmpty(description)) {
                    writer.addStringProperty(nodeId, description);
                }
                break;
            }
            case 898:
                // The value of 898 is ignored. The record is built from the head and tail of the
                // shape's title plus its link target, and only when the shape has no title caption
                // and a non-empty title.
                if (!shape.hasTitleCaption() && StringUtils3.isNotEmpty(shape.getTitle())) {
                    HyperlinkRecord link = new HyperlinkRecord(nodeId, StringParts.head(shape.getTitle()),
                        StringParts.tail(shape.getTitle()), shape.getLinkTarget());
                    writer.add(link);
                }
                break;
            case 899:
                writer.add(new ShapeTable2(nodeId, (Point2[]) propKey));
                break;
            case 900:
            case 901:
            case 902:
            case 903:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 904:
            case 923:
            case 924:
            case 925:
            case 926:
                // 904 is dropped; 923-926 are produced from 4106-4109 instead.
                break;
            case 910:
            case 919:
            case 922: {
                String description = (String) propKey;
                if (StringUtils3.isNotEmpty(description)) {
                    secondaryWriter.addStringProperty(nodeId, description);
                }
                break;
            }
            case 920:
                secondaryWriter.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 916:
                secondaryWriter.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 913:
                Integer selectionValue = (Integer) propKey;
                // -1 is replaced by 1 before writing, so id 913 is never emitted as -1.
                if (selectionValue == -1) {
                    selectionValue = 1;
                }
                secondaryWriter.addIntProperty(nodeId, selectionValue);
                break;
            case 914:
                secondaryWriter.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 912:
                secondaryWriter.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 915:
                secondaryWriter.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 911:
                secondaryWriter.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 944:
            case 945:
            case 946:
            case 947:
            case 950:
            case 952:
            case 951:
                extraFlags =
                    combineFlag(extraFlags, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                break;
            case 948: {
                boolean keepRatio = ((Boolean) propKey).booleanValue();
                extraFlags =
                    combineFlag(extraFlags, ShapeAttributeMap.mapShapeAttribute(nodeId), keepRatio);
                // When the flag is true, the encoded shape width and height are also written as
                // 917 and 918 in the secondary table.
                if (keepRatio) {
                    secondaryWriter.addIntProperty(917, CoordinateCodec.encode(shape.getWidth()));
                    secondaryWriter.addIntProperty(918, CoordinateCodec.encode(shape.getHeight()));
                }
                break;
            }
            case 958:
            case 959:
            case 953:
            case 956:
            case 955:
            case 957:
                relationFlags = combineFlag(relationFlags, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                break;
            case 954: {
                // Only applied below the top level
                if (!shape.isTopLevel()) {
                    relationFlags = combineFlag(relationFlags, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                }
                break;
            }
            default:
                reportUnknownProperty(nodeId);
                break;
        }
    }

    /**
     * Handles block 832-895: ints 832-837 are copied, and 889-895 become lockFlags, emitted at
     * 895.
     */
    private void writeBlock832(int nodeId, Object propKey) {
        switch (nodeId) {
            case 833:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 836:
            case 837:
            case 832:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 834:
            case 835:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 889:
            case 890:
            case 891:
            case 892:
            case 893:
            case 894:
            case 895:
                lockFlags = combineFlag(lockFlags, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                break;
            default:
                reportUnknownProperty(nodeId);
                break;
        }
    }

    /**
     * Handles block 768-831. 781 is dropped, 780 becomes a blob record that takes no id, and
     * 826-830 join visibilityFlags. visibilityFlags may already hold the 831 flag preset for
     * layout text.
     */
    private void writeBlock768(int nodeId, Object propKey) {
        switch (nodeId) {
            case 772:
            case 774:
            case 773:
            case 771:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 781:
                break;
            case 826:
            case 827:
            case 830:
            case 828:
                visibilityFlags = combineFlag(visibilityFlags, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                break;
            case 777:
            case 778:
            case 779:
                secondaryWriter.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 780:
                writer.add(new BinaryBlobRecord((byte[]) propKey));
                break;
            default:
                reportUnknownProperty(nodeId);
                break;
        }
    }

    /**
     * Handles block 704-767: ints 704-730 are copied, and 763-767 become hyperlinkFlags, emitted
     * at 767.
     */
    private void writeBlock704(int nodeId, Object propKey) {
        switch (nodeId) {
            case 719:
            case 718:
            case 720:
            case 713:
            case 721:
            case 729:
            case 728:
            case 730:
            case 723:
            case 725:
            case 724:
            case 727:
            case 704:
            case 705:
            case 706:
            case 711:
            case 707:
            case 708:
            case 709:
            case 710:
            case 722:
            case 726:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 712:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 714:
            case 715:
            case 716:
            case 717:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 763:
            case 764:
            case 765:
            case 766:
            case 767:
                hyperlinkFlags = combineFlag(hyperlinkFlags, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                break;
            default:
                reportUnknownProperty(nodeId);
                break;
        }
    }

    /**
     * Handles block 640-703: ints 640-648 go to the primary table with 647 packed as a color,
     * 649-651 and 653 go to the secondary table, and 700-703 become transformFlags, emitted at
     * 703.
     */
    private void writeBlock640(int nodeId, Object propKey) {
        switch (nodeId) {
            case 640:
            case 641:
            case 642:
            case 643:
            case 644:
            case 645:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 646:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 647:
                writer.addIntProperty(nodeId, PaletteColors.toPacked((Color2) propKey));
                break;
            case 648:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 653:
            case 649:
            case 650:
            case 651:
                secondaryWriter.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 700:
            case 701:
            case 702:
            case 703:
                transformFlags = combineFlag(transformFlags, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                break;
            default:
                reportUnknownProperty(nodeId);
                break;
        }
    }

    /**
     * Handles block 576-639: ints 576-587 are copied, and 639 becomes connectorFlags, emitted at
     * 639.
     */
    private void writeBlock576(int nodeId, Object propKey) {
        switch (nodeId) {
            case 577:
            case 578:
            case 579:
            case 580:
            case 581:
            case 582:
            case 583:
            case 584:
            case 585:
            case 586:
            case 587:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 639:
                connectorFlags =
                    combineFlag(connectorFlags, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                break;
            case 576:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            default:
                reportUnknownProperty(nodeId);
                break;
        }
    }

    /**
     * Handles block 512-575: ints go to the primary table, 513 and 514 as packed colors, 530-539
     * (without 533 and 537) go to the secondary table, and 574-575 become calloutFlags, emitted at
     * 575.
     */
    private void writeBlock512(int nodeId, Object propKey) {
        switch (nodeId) {
            case 523:
            case 524:
            case 525:
            case 527:
            case 529:
            case 526:
            case 528:
            case 515:
            case 516:
            case 517:
            case 518:
            case 519:
            case 520:
            case 521:
            case 522:
            case 512:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 513:
            case 514:
                writer.addIntProperty(nodeId, PaletteColors.toPacked((Color2) propKey));
                break;
            case 530:
            case 531:
            case 532:
            case 534:
            case 535:
            case 536:
            case 539:
            case 538:
                secondaryWriter.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 574:
            case 575:
                calloutFlags = combineFlag(calloutFlags, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                break;
            default:
                reportUnknownProperty(nodeId);
                break;
        }
    }

    /**
     * Handles block 448-511: colors 448 and 450, string 454, ints split between the tables, and
     * booleans 503-511 split across two picture accumulators.
     */
    private void writeBlock448(int nodeId, Object propKey) {
        switch (nodeId) {
            case 449:
            case 451:
            case 452:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 481:
            case 482:
                secondaryWriter.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 448:
            case 450:
                writer.addIntProperty(nodeId, PaletteColors.toPacked((Color2) propKey));
                break;
            case 454:
                writer.addStringProperty(nodeId, (String) propKey);
                break;
            case 455:
            case 456:
            case 457:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 458:
            case 459:
            case 460:
            case 461:
            case 462:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 464:
            case 465:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 466:
            case 468:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 467:
            case 469:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 470:
            case 471:
                writer.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 473:
            case 474:
            case 476:
            case 477:
            case 478:
                secondaryWriter.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 475:
            case 479:
                secondaryWriter.addIntProperty(nodeId, (Integer) propKey);
                break;
            case 505:
            case 506:
            case 507:
            case 508:
            case 509:
            case 510:
            case 511:
                pictureFlags = combineFlag(pictureFlags, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                break;
            case 503:
            case 504:
                pictureFlagsExtra = combineFlag(pictureFlagsExtra, ShapeAttributeMap.mapShapeAttribute(nodeId), (Boolean) propKey);
                break;
            default:
                reportUnknownProperty(nodeId);
                break;
        }
    }

    /**
     * Entry point. It binds the shape and both tables, resets the accumulators, routes each
     * property, then writes the accumulated flag words and the default vertex table. isLayoutText
     * presets the 831 visibility flag.
     */
    final void applyProperties(ShapeBase shape, OfficeArtPropertyTable writer, OfficeArtPropertyTable secondaryWriter, boolean isLayoutText) {
        this.shape = shape;
        this.writer = writer;
        this.secondaryWriter = secondaryWriter;

        // The accumulators persist between calls; without this reset, flags from the previous
        // shape would be merged into this one.
        fillFlags = 0;
        lineFlags = 0;
        shadowFlags = 0;
        textFlags = 0;
        geometryFlags = 0;
        blipFlags = 0;
        groupFlags = 0;
        groupFlagsExtra = 0;
        pictureFlags = 0;
        pictureFlagsExtra = 0;
        calloutFlags = 0;
        gridFlags = 0;
        connectorFlags = 0;
        transformFlags = 0;
        visibilityFlags = 0;
        lockFlags = 0;
        relationFlags = 0;
        hyperlinkFlags = 0;
        extraFlags = 0;
        reservedFlags = 0;

        if (isLayoutText) {
            // Seeds visibilityFlags, so id 831 is emitted even when the shape has no visibility
            // property of its own.
            visibilityFlags = combineFlag(0, ShapeAttributeMap.mapShapeAttribute(831), true);
        }
        PropertySet4 properties = shape.getPropertyTable();
        // Entries are read by position through keyAt and valueAt, so records are written in the
        // table's order.
        for (int i = 0; i < properties.getCount(); ++i) {
            int nodeId = properties.keyAt(i);
            Object propKey = properties.valueAt(i);
            // Clearing the low six bits picks the 64-wide block. For example, 4106 & 0xFFFFFFC0 =
            // 4096, 1343 gives 1280, and 4160 gives 4160, which has no case.
            final int group = nodeId & 0xFFFFFFC0;
            switch (group) {
                case 0:
                    writeBlock0(nodeId, propKey);
                    break;
                case 64:
                    writeBlock64(nodeId, propKey);
                    break;
                case 128:
                    writeBlock128(nodeId, propKey);
                    break;
                case 192:
                    writeBlock192(nodeId, propKey);
                    break;
                case 256:
                    writeBlock256(nodeId, propKey);
                    break;
                case 320:
                    writeBlock320(nodeId, propKey);
                    break;
                case 384:
                    writeBlock384(nodeId, propKey);
                    break;
                case 448:
                    writeBlock448(nodeId, propKey);
                    break;
                case 512:
                    writeBlock512(nodeId, propKey);
                    break;
                case 576:
                    writeBlock576(nodeId, propKey);
                    break;
                case 640:
                    writeBlock640(nodeId, propKey);
                    break;
                case 704:
                    writeBlock704(nodeId, propKey);
                    break;
                case 768:
                    writeBlock768(nodeId, propKey);
                    break;
                case 832:
                    writeBlock832(nodeId, propKey);
                    break;
                case 896:
                    writeBlock896(nodeId, propKey);
                    break;
                case 1024:
                    writeBlock1024(nodeId, propKey);
                    break;
                case 1280:
                    writeBlock1280(nodeId, propKey);
                    break;
                case 1728:
                    writeBlock1728(nodeId, propKey);
                    break;
                case 1792:
                    writeBinaryProp1792(nodeId, propKey);
                    break;
                case 1920:
                    writeString1920(nodeId, propKey);
                    break;
                case 1984:
                    writeBlock1984(nodeId, propKey);
                    break;
                case 4096:
                    writeProperty4096(nodeId, propKey);
                    break;
                // Blocks without a method (960-1023, 1088-1279, 1344-1727, 1856-1919, 2048-4095
                // and 4160 upward) are reported here.
                default:
                    this.reportUnknownProperty(nodeId);
                    break;
            }
        }
        // Runs after the loop so each accumulator has seen every entry. Each word goes to its
        // block's last id, base + 63: fill, for example, is 64 + 63 = 127.
        writeIfHighBitsSet(writer, 127, fillFlags);
        writeIfHighBitsSet(writer, 191, lineFlags);
        writeIfHighBitsSet(writer, 255, shadowFlags);
        writeIfHighBitsSet(writer, 383, textFlags);
        writeIfHighBitsSet(writer, 319, geometryFlags);
        // Ids 319, 447, 511 and 959 each receive two flag words, one in each table.
        writeIfHighBitsSet(secondaryWriter, 319, blipFlags);
        writeIfHighBitsSet(writer, 447, groupFlags);
        writeIfHighBitsSet(secondaryWriter, 447, groupFlagsExtra);
        writeIfHighBitsSet(writer, 511, pictureFlags);
        writeIfHighBitsSet(secondaryWriter, 511, pictureFlagsExtra);
        writeIfHighBitsSet(writer, 575, calloutFlags);
        writeIfHighBitsSet(writer, 639, connectorFlags);
        writeIfHighBitsSet(writer, 703, transformFlags);
        writeIfHighBitsSet(writer, 767, hyperlinkFlags);
        writeIfHighBitsSet(writer, 831, visibilityFlags);
        writeIfHighBitsSet(writer, 895, lockFlags);
        writeIfHighBitsSet(writer, 959, relationFlags);
        writeIfHighBitsSet(secondaryWriter, 959, extraFlags);
        writeIfHighBitsSet(secondaryWriter, 1343, gridFlags);
        writeIfHighBitsSet(writer, 1983, reservedFlags);
        // Runs last and consults only the shape's table to decide whether the empty 325 table is
        // needed.
        addDefaultTextBlock(shape, writer);
    }
}
