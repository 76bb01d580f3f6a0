/*
 * Applies the records of a drawing-shape property table to a ShapeBase and chooses, for each
 * record, how its level or payload is stored. apply binds the table, the shape and its ShapeRecord
 * to fields, then walks the records in table order and routes each one to a block handler by its
 * block of 64 ids. The handlers share those fields, so they work only during an apply call. Each
 * handler stores a raw level, a palette color, text, an array read from a ShapeTable2 record, or
 * Booleans that setBooleanIfFlagged expands from a packed flag word; ids it does not handle become
 * warnings on the error reporter. Blip ids resolve through findBlip, and after the loop apply adds
 * defaults that depend on what was stored.
 */
package app.layout2;

import app.core.Casts;
import app.core.ImageFormats;
import app.core.MapUtil;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.UriUtils;

/**
 * Keeps per-call state in its fields, so an instance works on one property table at a time; the
 * error reporter given to the constructor also supplies the blip source and the cache that
 * property 769 uses.
 */
final class ShapePropertyApplier2 {

    /**
     * Expands one bit of a packed flag word into a Boolean property. ShapeAttributeMap gives the
     * value bit for option, and the matching presence bit sits 16 places higher. For example, if
     * the mapped bit were 0x4, the presence bit is 0x40000: flags 0x40004 store true, 0x40000
     * stores false, and 0x00004 stores nothing. A clear presence bit therefore leaves any earlier
     * value of that property in place.
     */
    private static void setBooleanIfFlagged(ShapeBase shapeOptions, int option, int flag) {
        int flagbit = ShapeAttributeMap.mapShapeAttribute(option);
        // the high 16 bits tell whether the flag is present, the low ones hold its value
        int bitcriteria = (flagbit << 16);
        boolean hasProperty = (bitcriteria & flag) != 0;

        if (hasProperty) {
            boolean value = (flag & flagbit) != 0;
            shapeOptions.setProperty(option, value);
        }
    }

    /**
     * Acts on the 448 block only; records routed here from the 1344 to 1600 blocks return at once
     * with no warning. Every case reads the record level as its value. Ids this switch does not
     * list, such as 472 or 483, fall to the unknown-property report.
     */
    private void applyFillProperty(Indexed property, int groupCode) {
        // only the first of the groups routed here is handled
        if (groupCode != 448) {
            return;
        }
        int flags = property.getLevel();
        switch (property.getIndex()) {
            case 448:
            case 450:
                // 448 and 450 hold ARGB integers that are converted to palette colors before
                // storing; the other numeric ids keep the raw level.
                shapeOptions.setProperty(property.getIndex(), PaletteColors.fromArgb(flags));
                break;
            case 449:
            case 451:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;
            case 452:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;
            case 453:
                int pibImage = flags;
                // The level is a blip id. The image found is stored under 4111, with its type
                // under 4121, rather than under 453. A missing blip leaves both unset after
                // findBlip has logged its warning.
                DrawingShape img = findBlip(pibImage);
                if (img != null) {
                    shapeOptions.setProperty(4111, img.getData());
                    shapeOptions.setProperty(4121, img.getShapeType());
                }
                break;
            case 454:
                // The cast requires the record for 454 to be a TextLineNode; any other record type
                // throws ClassCastException out of apply.
                var fillRecord = (TextLineNode) property;
                shapeOptions.setProperty(property.getIndex(), fillRecord.getText());
                break;
            case 455:
            case 456:
            case 457:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;
            case 458:
            case 459:
            case 460:
            case 461:
            case 462:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;
            case 463:
                errorReporter.logWarning(StringUtils2.format("Unsupported OfficeArt property 0x{0:x4}, ignored.",
                        property.getIndex()));
                break;
            case 464:
            case 465:
            case 466:
            case 467:
            case 468:
            case 469:
            case 470:
            case 471:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;
            case 473:
            case 474:
            case 475:
            case 476:
            case 477:
            case 478:
            case 479:
            case 481:
            case 482:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;
            case 480:
            case 504:
            case 505:
                errorReporter.logWarning(StringUtils2.format("Unknown OfficeArt property found 0x{0:x4}, ignored.",
                        property.getIndex()));
                break;
            // 511 is the packed flag word of this block and expands into nine Booleans, 503 to
            // 511. Each is set only when its presence bit is on, so 504 and 505 can be set here
            // even though records of their own are only warned about.
            case 511:
                setBooleanIfFlagged(shapeOptions, 505, flags);
                setBooleanIfFlagged(shapeOptions, 506, flags);
                setBooleanIfFlagged(shapeOptions, 507, flags);
                setBooleanIfFlagged(shapeOptions, 508, flags);
                setBooleanIfFlagged(shapeOptions, 509, flags);
                setBooleanIfFlagged(shapeOptions, 510, flags);
                setBooleanIfFlagged(shapeOptions, 511, flags);
                setBooleanIfFlagged(shapeOptions, 503, flags);
                setBooleanIfFlagged(shapeOptions, 504, flags);
                break;
            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Fills property 343 only when the table has none, so a 343 record that applyPositionProperty
     * has already stored is kept. apply calls this for bordered shapes with code 100, after
     * ShapeDefaults has run.
     */
    private static void ensureDefaultProperty(ShapeBase shapeOptions) {
        if (!shapeOptions.getPropertyTable().containsKey(343)) {
            shapeOptions.setProperty(343, new RectBounds[] { RectBounds.DEFAULT.copy() });
        }
    }

    /**
     * Used for 416 and 420. Bits 16 to 23 give the magnitude, and the low 16 bits choose its sign:
     * 0x02F4 (756) keeps it positive, and any other low half that ends in 0xF4 makes it negative.
     * A level without the tag stores nothing, so the property stays unset.
     */
    private void applyNegatedProperty(Indexed property) {
        int value = property.getLevel();
        // only values tagged with 0x10 in the top byte and 0xF4 in the low byte carry a signed amount
        boolean negative = (value >> 24) == 16 && ((byte) value & 0xff) == 244;
        if (negative) {
            // For example, 0x100501F4 gives baseVal 5 and a low half of 0x01F4 = 500, which is not
            // 756, so -5 is stored; 0x100502F4 stores 5.
            int baseVal = (value >> 16) & 0xff;
            int newValue = !((short) value == 756) ? -baseVal : baseVal;
            shapeOptions.setProperty(property.getIndex(), newValue);
        }
    }

    /**
     * Routes through logWarning with the unknown-property message, so every handler that calls it
     * reports the same text for an id.
     */
    private void logUnknownProperty(int key) {
        logWarning("Unknown OfficeArt property found 0x{0:x4}, ignored.", key);
    }

    /**
     * Only the error reporter is bound here. The other fields stay null until apply sets them, so
     * the handlers can run only after apply has started.
     */
    ShapePropertyApplier2(ErrorReporter errorReporter) {
        this.errorReporter = errorReporter;
    }

    /**
     * shapeOptions is the target every handler writes to. shapeRecord is read only for its border
     * flag. propertyRecords lets a handler look up a sibling record, as 261 does with 262.
     */
    private ShapeBase shapeOptions;
    private ShapeRecord shapeRecord;
    private OfficeArtPropertyTable propertyRecords;
    /**
     * Receives every warning and info message, and also supplies source for blip lookup and cache
     * for property 769.
     */
    private ErrorReporter errorReporter;

    /**
     * Resolves a blip id through the reporter's IndexMapper and returns the image data of the
     * match. A missing mapper and an id with no entry both log the same invalid-reference warning
     * and return null. Callers handle null differently: 453 and 390 then store nothing, while 260
     * stores placeholder bytes.
     */
    private DrawingShape findBlip(int pibID) {
        IndexMapper bs = errorReporter.source;
        if (bs == null) {
            errorReporter.logWarning("Invalid OfficeArt blip reference, ignored.");
            return null;
        }

        var blip = bs.get(pibID);
        if (blip != null) {
            return blip.getImageData();
        }

        errorReporter.logWarning("Invalid OfficeArt blip reference, ignored.");
        return null;
    }

    /**
     * Fallback for the default branch of every switch and for unlisted blocks in apply. It only
     * logs through logUnknownProperty, so the record is skipped and the loop goes on with the next
     * one.
     */
    private void reportUnknownShapeProperty(int key) {
        logUnknownProperty(key);
        StringUtils2.format("Unknown shape property id:{0}.", key);
    }

    /**
     * Handles the 1984 block: 1984 to 1989 are stored as raw levels, and every other id in the
     * block is reported unknown.
     */
    private void applyChildAnchorProperty(Indexed property) {
        int value = property.getLevel();
        switch (property.getIndex()) {
            case 1984:
            case 1985:
            case 1986:
            case 1987:
            case 1988:
            case 1989:
                shapeOptions.setProperty(property.getIndex(), value);
                break;

            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Handles the 1920 block. 1983 is a packed flag word that sets Booleans 1980 to 1983, and 1921
     * to 1928 are text records. 1920 itself, and ids above 1928 other than 1983, are reported
     * unknown.
     */
    private void applyTextProperty(Indexed property) {
        TextLineNode propText;
        switch (property.getIndex()) {
            case 1983:
                int value = property.getLevel();
                // When this call sets 1980, the table holds a 1980 before apply's group default is
                // checked, so the default of true is not applied over it.
                setBooleanIfFlagged(shapeOptions, 1981, value);
                setBooleanIfFlagged(shapeOptions, 1980, value);
                setBooleanIfFlagged(shapeOptions, 1982, value);
                setBooleanIfFlagged(shapeOptions, 1983, value);
                break;

            case 1921:
            case 1922:
            case 1923:
            case 1924:
            case 1925:
            case 1926:
            case 1927:
            case 1928:
                propText = (TextLineNode) property;
                shapeOptions.setProperty(property.getIndex(), propText.getText());
                break;

            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Accepts a link when any one of the three UriUtils tests passes: an absolute URI, a UNC path,
     * or a path with a drive spec.
     */
    private static boolean isSupportedLink(String value) {
        return UriUtils.isAbsolute(value)
                || UriUtils.isUncPath(value)
                || UriUtils.hasDriveSpec(value);
    }

    /**
     * Handles the 256 block, which mixes raw levels, colors, a blip reference and a text record.
     * 262, 267, 284, 286 and 287 are accepted without storing anything; unlisted ids such as 271
     * to 281 are reported unknown.
     */
    private void applyHyperlinkProperty(Indexed property) {
        int flags = property.getLevel();
        switch (property.getIndex()) {
            // 319 is the flag word for Booleans 313 and 316 to 319.
            case 319:
                setBooleanIfFlagged(shapeOptions, 316, flags);
                setBooleanIfFlagged(shapeOptions, 317, flags);
                setBooleanIfFlagged(shapeOptions, 318, flags);
                setBooleanIfFlagged(shapeOptions, 319, flags);
                setBooleanIfFlagged(shapeOptions, 313, flags);
                break;

            case 256:
            case 257:
            case 258:
            case 259:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;

            case 260:
                // 260 writes picture bytes through a ChartPart cast, so shapeOptions must be a
                // ChartPart here or apply throws ClassCastException. When findBlip returns null,
                // the no-image bytes are written instead, so a failed lookup still replaces the
                // picture bytes.
                DrawingShape image = findBlip(flags);

                if (image != null) {
                    var imgB = image.getData();
                    ((ChartPart) shapeOptions).getImageData().setPictureBytes(imgB);
                } else {
                    ((ChartPart) shapeOptions).getImageData().setPictureBytes(ImageFormats.getNoImageBytes());
                }

                break;

            case 261:
                // 261 stores its text under one of three ids, chosen by bit 8 of property 262.
                // Without the bit the text goes to 4103. With it, a supported link goes to 4104
                // and any other text goes to 897 with a warning. For example, a 262 level of 9 has
                // bit 8 set, so a text that passes isSupportedLink is stored as 4104.
                String rel = ((TextLineNode) property).getText();

                // The blip flags (pibFlags, 262); a missing property only makes the flags 0.
                Indexed prop = propertyRecords.find(262);
                // The lookup goes to the table itself rather than to values already applied, so it
                // does not depend on 262 being handled before 261.
                int startingLevel = prop != null ? prop.getLevel() : 0;
                boolean isLinkedFile = (startingLevel & 8) != 0;
                int pid = 4103;

                if (isLinkedFile) {
                    if (!isSupportedLink(rel)) {
                        logWarning("Invalid link to file, moved to image description.");
                        pid = 897;
                    } else {
                        pid = 4104;
                    }
                }

                shapeOptions.setProperty(pid, rel);
                break;

            // 262 is read only through 261's lookup, so its own record stores nothing.
            case 262:
                break;

            case 263:
                shapeOptions.setProperty(property.getIndex(), PaletteColors.fromArgb(flags));
                break;

            case 264:
            case 265:
            case 266:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;

            case 267:
                break;

            case 268:
            case 269:
            case 270:
                shapeOptions.setProperty(property.getIndex(), PaletteColors.fromArgb(flags));
                break;

            case 282:
            case 283:
            case 285:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;

            case 284:
            case 286:
            case 287:
                break;

            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Handles the 320 block. 320 to 323 set the coordinate space unless the shape is a
     * placeholder. The array ids read their payload from ShapeTable2 and store it only when the
     * read returns non-null, except 343. 377 is warned about as unsupported, and 383 expands to
     * Booleans 378 to 383.
     */
    private void applyPositionProperty(Indexed property) {
        int value = property.getLevel();
        switch (property.getIndex()) {
            case 377:
                errorReporter.logWarning(StringUtils2.format("Unsupported OfficeArt property 0x{0:x4}, ignored.",
                        property.getIndex()));
                break;

            case 383:
                setBooleanIfFlagged(shapeOptions, 378, value);
                setBooleanIfFlagged(shapeOptions, 379, value);
                setBooleanIfFlagged(shapeOptions, 380, value);
                setBooleanIfFlagged(shapeOptions, 381, value);
                setBooleanIfFlagged(shapeOptions, 382, value);
                setBooleanIfFlagged(shapeOptions, 383, value);
                break;

            // Because 322 and 323 subtract the origin that is already set, their result depends on
            // 320 and 321 coming earlier in the table. A later origin record does not adjust a
            // size that was stored before it.
            case 320:
                if (!shapeOptions.isPlaceholder()) {
                    shapeOptions.setOriginX(value);
                }
                break;

            case 321:
                if (!shapeOptions.isPlaceholder()) {
                    shapeOptions.setOriginY(value);
                }
                break;

            case 322:
                if (!shapeOptions.isPlaceholder()) {
                    // 320 and 321 (geoLeft, geoTop) are the coordinate origin; 322 and 323 (geoRight,
                    // geoBottom) store the coordinate size as the difference from it. For example,
                    // a value of 150 against an origin of 100 stores 50. Placeholders skip 320 to
                    // 323, so their coordinate space stays as it was.
                    shapeOptions.setCoordWidth(value - shapeOptions.getAttributes().getOriginX());
                }
                break;

            case 323:
                if (!shapeOptions.isPlaceholder()) {
                    shapeOptions.setCoordHeight(value - shapeOptions.getAttributes().getOriginY());
                }
                break;

            case 324:
                shapeOptions.setProperty(property.getIndex(), value);
                break;

            case 325:
                // 325, 326, 337 and 338 cast directly, so a record of another type throws
                // ClassCastException. 341 and 342 below use tryCast and skip such a record without
                // a message.
                var pts = ((ShapeTable2) property).readPairs();
                if (pts != null) {
                    shapeOptions.setProperty(property.getIndex(), pts);
                }
                break;

            case 326:
                var pathSegments = ((ShapeTable2) property).readShorts();
                if (pathSegments != null) {
                    shapeOptions.setProperty(property.getIndex(), pathSegments);
                }
                break;

            case 327:
            case 328:
            case 329:
            case 330:
            case 331:
            case 332:
            case 333:
            case 334:
            case 335:
            case 336:
                shapeOptions.setProperty(property.getIndex(), value);
                break;

            case 337:
                var sitePoints = ((ShapeTable2) property).readPairs();
                if (sitePoints != null) {
                    shapeOptions.setProperty(property.getIndex(), sitePoints);
                }
                break;

            case 338:
                var indices = ((ShapeTable2) property).readInts();
                if (indices != null) {
                    shapeOptions.setProperty(property.getIndex(), indices);
                }
                break;

            case 339:
            case 340:
                shapeOptions.setProperty(property.getIndex(), value);
                break;

            case 341:
                ShapeTable2 pConversion4 = Casts.tryCast(property, ShapeTable2.class);
                if (pConversion4 != null) {
                    var sites = pConversion4.readPairs();
                    if (sites != null) {
                        shapeOptions.setProperty(property.getIndex(), sites);
                    }
                }
                break;

            case 342:
                ShapeTable2 pConversion5 = Casts.tryCast(property, ShapeTable2.class);
                if (pConversion5 != null) {
                    var segments = pConversion5.readInts();
                    if (segments != null) {
                        shapeOptions.setProperty(property.getIndex(), segments);
                    }
                }
                break;

            case 343:
                // There is no null check here, unlike the other table reads, so whatever readQuads
                // returns is stored under 343.
                var rects = ((ShapeTable2) property).readQuads();
                shapeOptions.setProperty(property.getIndex(), rects);
                break;

            case 344:
                shapeOptions.setProperty(property.getIndex(), value);
                break;

            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Handles the 128 block: 128 to 141 store raw levels and 191 expands to Booleans 187 to 191.
     * 142 gets the same unknown-property warning as the ids that fall to the default.
     */
    private void applyGeometryProperty(Indexed property) {
        int value = property.getLevel();
        switch (property.getIndex()) {
            case 191:
                setBooleanIfFlagged(shapeOptions, 187, value);
                setBooleanIfFlagged(shapeOptions, 188, value);
                setBooleanIfFlagged(shapeOptions, 189, value);
                setBooleanIfFlagged(shapeOptions, 190, value);
                setBooleanIfFlagged(shapeOptions, 191, value);
                break;

            case 128:
            case 129:
            case 130:
            case 131:
            case 132:
            case 133:
            case 134:
            case 135:
            case 136:
            case 137:
                shapeOptions.setProperty(property.getIndex(), value);
                break;

            case 138:
            case 139:
            case 140:
            case 141:
                shapeOptions.setProperty(property.getIndex(), value);
                break;

            case 142:
                logUnknownProperty(property.getIndex());
                break;
            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Handles the 640 block. 703 expands to Booleans 700 to 703, and 647 is converted to a color.
     * 640 to 646, 648 to 651 and 653 keep raw levels. 652 and 654 to 666 all end in the same
     * unknown-property warning, whether through logUnknownProperty or the direct call.
     */
    private void applyPathProperty(Indexed property) {
        int flags = property.getLevel();
        switch (property.getIndex()) {
            case 703:
                setBooleanIfFlagged(shapeOptions, 700, flags);
                setBooleanIfFlagged(shapeOptions, 701, flags);
                setBooleanIfFlagged(shapeOptions, 702, flags);
                setBooleanIfFlagged(shapeOptions, 703, flags);
                break;

            case 640:
            case 641:
            case 642:
            case 643:
            case 644:
            case 645:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;

            case 646:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;

            case 647:
                shapeOptions.setProperty(property.getIndex(), PaletteColors.fromArgb(flags));
                break;
            case 648:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;

            case 649:
            case 650:
            case 651:
            case 653:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;

            case 654:
            case 655:
            case 656:
            case 657:
            case 658:
            case 659:
            case 660:
            case 661:
            case 662:
            case 664:
            case 665:
                logUnknownProperty(property.getIndex());
                break;

            case 652:
            case 663:
            case 666:
                errorReporter.logWarning(StringUtils2.format("Unknown OfficeArt property found 0x{0:x4}, ignored.",
                        property.getIndex()));
                break;
            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Handles the 704 block: 704 to 730 keep raw levels, 767 expands to Booleans 763 to 767, and
     * 731 is logged as unknown.
     */
    private void applyShadowProperty(Indexed property) {
        int value = property.getLevel();
        switch (property.getIndex()) {
            case 767:
                setBooleanIfFlagged(shapeOptions, 763, value);
                setBooleanIfFlagged(shapeOptions, 764, value);
                setBooleanIfFlagged(shapeOptions, 765, value);
                setBooleanIfFlagged(shapeOptions, 766, value);
                setBooleanIfFlagged(shapeOptions, 767, value);
                break;

            case 704:
            case 705:
            case 706:
            case 707:
            case 708:
            case 709:
            case 710:
            case 711:
            case 712:
            case 713:
            case 714:
            case 715:
            case 716:
            case 717:
            case 718:
            case 719:
            case 720:
            case 721:
            case 722:
            case 723:
            case 724:
            case 725:
            case 726:
            case 727:
            case 728:
            case 729:
            case 730:
                shapeOptions.setProperty(property.getIndex(), value);
                break;

            case 731:
                logUnknownProperty(property.getIndex());
                break;
            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Handles the 768 block. 831 expands to Booleans 826, 827, 828 and 830 only, so the bits for
     * 829 and 831 are not read. 770 and 775 are logged as unknown, and 768 and 776 fall to the
     * default report.
     */
    private void applyLineStyleProperty(Indexed property) {
        int value = property.getLevel();
        switch (property.getIndex()) {
            case 831:
                setBooleanIfFlagged(shapeOptions, 826, value);
                setBooleanIfFlagged(shapeOptions, 827, value);
                setBooleanIfFlagged(shapeOptions, 828, value);
                setBooleanIfFlagged(shapeOptions, 830, value);
                break;
            case 769:
                // A zero level is skipped entirely, with no log line and no cache entry. A nonzero
                // level is logged at info level rather than as a warning.
                if (value != 0) {
                    errorReporter.logInfo(StringUtils2.format("Unsupported OfficeArt property 0x{0:x4}, ignored.",
                            property.getIndex()));

                    // The value is cached only for an unbordered shape with code 100, keyed by its
                    // shape id. The containsKey test keeps the first value seen, so a later 769
                    // for the same id never replaces it.
                    if (this.shapeOptions.getShapeCode() == 100) {
                        if (!this.shapeRecord.isBordered()) {
                            if (!this.errorReporter.cache.containsKey(shapeOptions.getShapeId())) {
                                MapUtil.add(this.errorReporter.cache, this.shapeOptions.getShapeId(), value);
                            }
                        }
                    }
                }
                break;

            case 771:
                shapeOptions.setProperty(property.getIndex(), value);
                break;

            case 772:
            case 773:
            case 774:
                shapeOptions.setProperty(property.getIndex(), value);
                break;

            case 777:
                shapeOptions.setProperty(property.getIndex(), value);
                break;

            case 778:
                shapeOptions.setProperty(property.getIndex(), value);
                break;

            case 779:
                shapeOptions.setProperty(property.getIndex(), value);
                break;

            case 780:
                // The cast requires a BinaryBlobRecord, and its data is stored as the value; any
                // other record for 780 throws ClassCastException.
                var textLine = (BinaryBlobRecord) property;
                shapeOptions.setProperty(property.getIndex(), textLine.getData());
                break;

            case 770:
            case 775:
                logUnknownProperty(property.getIndex());
                break;
            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Handles the 832 block: 832 to 837 keep raw levels and 895 expands to Booleans 889 to 895.
     * Every other id is reported unknown.
     */
    private void applyLineProperty(Indexed property) {
        int flags = property.getLevel();
        switch (property.getIndex()) {
            case 895:
                setBooleanIfFlagged(shapeOptions, 889, flags);
                setBooleanIfFlagged(shapeOptions, 890, flags);
                setBooleanIfFlagged(shapeOptions, 891, flags);
                setBooleanIfFlagged(shapeOptions, 892, flags);
                setBooleanIfFlagged(shapeOptions, 893, flags);
                setBooleanIfFlagged(shapeOptions, 894, flags);
                setBooleanIfFlagged(shapeOptions, 895, flags);
                break;
            case 832:
            case 833:
            case 836:
            case 837:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;

            case 834:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;

            case 835:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;

            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Handles the 896 block, which stores text, link and anchoring values. 911 to 914 go to
     * dedicated alignment setters instead of the property table. 904 and 918 are dropped without a
     * message. 927, 928, 933, 937 and 938 are warned about as unsupported, and 939 as unknown.
     */
    private void applyTextBoxProperty(Indexed property) {
        int value2 = property.getLevel();
        switch (property.getIndex()) {
            case 959:
                // 959 expands to fifteen Booleans, 944 to 959 without 949.
                setBooleanIfFlagged(shapeOptions, 953, value2);
                setBooleanIfFlagged(shapeOptions, 954, value2);
                setBooleanIfFlagged(shapeOptions, 955, value2);
                setBooleanIfFlagged(shapeOptions, 956, value2);
                setBooleanIfFlagged(shapeOptions, 957, value2);
                setBooleanIfFlagged(shapeOptions, 958, value2);
                setBooleanIfFlagged(shapeOptions, 959, value2);
                setBooleanIfFlagged(shapeOptions, 944, value2);

                setBooleanIfFlagged(shapeOptions, 945, value2);
                setBooleanIfFlagged(shapeOptions, 946, value2);
                setBooleanIfFlagged(shapeOptions, 947, value2);
                setBooleanIfFlagged(shapeOptions, 948, value2);
                setBooleanIfFlagged(shapeOptions, 950, value2);
                setBooleanIfFlagged(shapeOptions, 951, value2);
                setBooleanIfFlagged(shapeOptions, 952, value2);
                break;

            case 933:
                errorReporter.logWarning(StringUtils2.format("Unsupported OfficeArt property 0x{0:x4}, ignored.",
                        property.getIndex()));
                break;

            case 896:
            case 897:
                var textProperty = (TextLineNode) property;
                shapeOptions.setProperty(property.getIndex(), textProperty.getText());
                break;

            case 898:
                // The cast requires a HyperlinkRecord. The link address joins target and location
                // through UriUtils.joinFragment. The title is set only when the tooltip has text,
                // so an empty tooltip leaves any earlier title.
                var hyperlink = (HyperlinkRecord) property;
                shapeOptions.setLinkAddress(UriUtils.joinFragment(hyperlink.getTarget(), hyperlink.getLocation()));
                if (StringUtils3.hasText(hyperlink.getTooltip())) {
                    shapeOptions.setLinkTitle(hyperlink.getTooltip());
                }
                break;

            case 899:
                var propColumns = (ShapeTable2) property;
                // Column pairs are stored only when readPairs returns non-null; a direct cast
                // means a record that is not a ShapeTable2 throws.
                var cols = propColumns.readPairs();
                if (cols != null) {
                    shapeOptions.setProperty(property.getIndex(), cols);
                }
                break;

            case 900:
            case 901:
            case 902:
            case 903:
                shapeOptions.setProperty(property.getIndex(), value2);
                break;

            case 904:
                break;

            case 909:
            case 910:
            case 919:
            case 922:
                var strProperty = (TextLineNode) property;
                shapeOptions.setProperty(property.getIndex(), strProperty.getText());
                break;

            case 911:
                shapeOptions.setHorizontalAlignment(value2);
                break;

            case 912:
                shapeOptions.setHorizontalRelativeKind(value2);
                break;

            case 913:
                shapeOptions.setVerticalAlignment(value2);
                break;

            case 914:
                shapeOptions.setVerticalRelativeKind(value2);
                break;

            case 915:
            case 916:
            case 917:
            case 920:
                shapeOptions.setProperty(property.getIndex(), value2);
                break;

            case 918:
                break;

            case 923:
            case 924:
            case 925:
            case 926:
                shapeOptions.setProperty(property.getIndex(), PaletteColors.fromArgb(value2));
                break;

            case 927:
            case 928:
                errorReporter.logWarning(StringUtils2.format("Unsupported OfficeArt property 0x{0:x4}, ignored.",
                        property.getIndex()));
                break;

            case 937:
                errorReporter.logWarning(StringUtils2.format("Unsupported OfficeArt property 0x{0:x4}, ignored.",
                        property.getIndex()));
                break;
            case 938:
                errorReporter.logWarning(StringUtils2.format("Unsupported OfficeArt property 0x{0:x4}, ignored.",
                        property.getIndex()));
                break;

            case 939:
                logWarning("Unknown OfficeArt property found 0x{0:x4}, ignored.", 939);
                break;

            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Handles the 1280 block: 1280, 1281, 1285 to 1287 and 1289 keep raw levels. 1284 and 1288
     * store arrays read from ShapeTable2, and 1343 expands to Booleans 1340 to 1342.
     */
    private void applyPictureProperty(Indexed property) {
        int index = property.getIndex();
        int flag = property.getLevel();
        switch (index) {
            case 1280:
                shapeOptions.setProperty(property.getIndex(), flag);
                break;

            case 1281:
                shapeOptions.setProperty(property.getIndex(), flag);
                break;

            case 1343:
                setBooleanIfFlagged(shapeOptions, 1340, flag);
                setBooleanIfFlagged(shapeOptions, 1341, flag);
                setBooleanIfFlagged(shapeOptions, 1342, flag);

                // Bit 1 is tested directly, without the presence-bit check that
                // setBooleanIfFlagged uses. Any 1343 level with bit 1 set therefore resets the
                // size code to 0; for example, 0x00000001 does this even though no presence bit is
                // on.
                if ((flag & 1) != 0) {
                    shapeOptions.setSizeCode4097(0);
                }
                break;

            case 1284:
                var prop = (ShapeTable2) property;
                var colors = prop.readTriples();
                if (colors != null) {
                    shapeOptions.setProperty(property.getIndex(), colors);
                }
                break;

            case 1285:
            case 1286:
            case 1287:
                shapeOptions.setProperty(property.getIndex(), flag);
                break;

            case 1288:
                var pIndices = (ShapeTable2) property;
                var indexValues = pIndices.readInts();

                if (indexValues != null) {
                    shapeOptions.setProperty(property.getIndex(), indexValues);
                }
                break;

            case 1289:
                shapeOptions.setProperty(property.getIndex(), flag);
                break;

            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Handles the 1024 block, where only 1087 is stored; every other id is reported unknown.
     */
    private void applyConnectorProperty(Indexed property) {
        int value = property.getLevel();
        switch (property.getIndex()) {
            case 1087:
                shapeOptions.setProperty(property.getIndex(), value);
                break;

            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Handles the 1728 block: 1728 is warned about as unsupported, 1791 is stored raw, and any
     * other id is reported unknown.
     */
    private void applyGroupProperty(Indexed property) {
        int value = property.getLevel();
        switch (property.getIndex()) {
            case 1728:
                errorReporter.logWarning(StringUtils2.format("Unsupported OfficeArt property 0x{0:x4}, ignored.",
                        property.getIndex()));
                break;

            case 1791:
                shapeOptions.setProperty(property.getIndex(), value);
                break;

            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Handles the 1792 block. 1792 stores the data of a UuidDataBlock, and 1855 applies the
     * presence-and-value scheme of setBooleanIfFlagged with a fixed value bit.
     */
    private void applyGeometryFlagProperty(Indexed property) {
        int value;
        switch (property.getIndex()) {
            case 1792:
                // The cast requires a UuidDataBlock. The early return skips the break, with the
                // same effect as the break.
                var propertyG = (UuidDataBlock) property;
                shapeOptions.setProperty(property.getIndex(), propertyG.getData());
                return;
            case 1855:
                value = property.getLevel();
                // 524288 is 0x80000, which is value bit 8 shifted left by 16, so it is the
                // presence bit for bit 8. For example, a level of 0x80008 stores true, 0x80000
                // stores false, and 0x00008 stores nothing.
                if ((value & 524288) != 0) {
                    shapeOptions.setProperty(
                            1855,
                            (value & 8) != 0);
                }
                break;
            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Handles the 64 block: only 127 is recognized, and it expands to Booleans 119 to 127.
     */
    private void applyProtectionProperty(Indexed property) {
        int flags = property.getLevel();
        switch (property.getIndex()) {
            case 127:
                setBooleanIfFlagged(shapeOptions, 119, flags);

                setBooleanIfFlagged(shapeOptions, 120, flags);
                setBooleanIfFlagged(shapeOptions, 121, flags);
                setBooleanIfFlagged(shapeOptions, 122, flags);
                setBooleanIfFlagged(shapeOptions, 123, flags);
                setBooleanIfFlagged(shapeOptions, 124, flags);
                setBooleanIfFlagged(shapeOptions, 125, flags);
                setBooleanIfFlagged(shapeOptions, 126, flags);
                setBooleanIfFlagged(shapeOptions, 127, flags);
                break;

            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Handles the 384 block, which mixes raw levels, colors, a blip reference, a name and an
     * adjustment table. 406, 417 and 442 are warned about as unsupported. 413, and the ids from
     * 424 to 446 except 442, fall to the unknown report.
     */
    private void applyBlipGeometryProperty(Indexed property) {
        int flags = property.getLevel();

        switch (property.getIndex()) {
            case 442:
                errorReporter.logWarning(StringUtils2.format("Unsupported OfficeArt property 0x{0:x4}, ignored.",
                        property.getIndex()));
                break;
            case 447:
                // 447 expands to Booleans 441 to 447, so 442 can be set here as a flag even though
                // a 442 record of its own is only warned about.
                setBooleanIfFlagged(shapeOptions, 443, flags);
                setBooleanIfFlagged(shapeOptions, 444, flags);
                setBooleanIfFlagged(shapeOptions, 445, flags);
                setBooleanIfFlagged(shapeOptions, 446, flags);
                setBooleanIfFlagged(shapeOptions, 447, flags);
                setBooleanIfFlagged(shapeOptions, 441, flags);
                setBooleanIfFlagged(shapeOptions, 442, flags);
                break;
            case 384:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;
            case 385:
            case 387:
                shapeOptions.setProperty(property.getIndex(), PaletteColors.fromArgb(flags));
                break;
            case 386:
            case 388:
            case 389:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;
            case 390:
                // As with 453, the blip's data and type go to 4110 and 4122 rather than to 390,
                // and nothing is stored when findBlip returns null.
                DrawingShape blipImage = findBlip(flags);
                if (blipImage != null) {
                    shapeOptions.setProperty(4110, blipImage.getData());
                    shapeOptions.setProperty(4122, blipImage.getShapeType());
                }
                break;
            case 391:
                // The cast requires a TextLineNode; any other record for 391 throws
                // ClassCastException.
                var blipName = (TextLineNode) property;
                shapeOptions.setProperty(391, blipName.getText());
                break;
            case 392:
                shapeOptions.setProperty(property.getIndex(), flags);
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
                shapeOptions.setProperty(property.getIndex(), flags);
                break;
            case 405:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;
            case 406:
                errorReporter.logWarning(StringUtils2.format("Unsupported OfficeArt property 0x{0:x4}, ignored.",
                        property.getIndex()));
                break;
            case 407:
                var ptsAdjust = (ShapeTable2) property;
                // The pairs are stored only when readPairsWithTag returns non-null.
                var adjustValues = ptsAdjust.readPairsWithTag();

                if (adjustValues != null) {
                    shapeOptions.setProperty(property.getIndex(), adjustValues);
                }
                break;
            case 408:
            case 409:
            case 410:
            case 411:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;
            case 412:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;
            case 414:
            case 418:
                // A level of -1 (0xFFFFFFFF) is skipped instead of being converted to a color,
                // which leaves the property unset or at any earlier value.
                if (flags != -1) {
                    shapeOptions.setProperty(property.getIndex(), PaletteColors.fromArgb(flags));
                }
                break;
            case 415:
            case 419:
            case 421:
            case 422:
            case 423:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;
            case 416:
            case 420:
                // The stored value depends on the tag check in applyNegatedProperty, so an
                // untagged level stores nothing for 416 or 420.
                applyNegatedProperty(property);
                break;
            case 417:
                errorReporter.logWarning(StringUtils2.format("Unsupported OfficeArt property 0x{0:x4}, ignored.",
                        property.getIndex()));
                break;
            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Handles the 512 block: 575 expands to Booleans 574 and 575, and 513 and 514 are colors. 512,
     * and 515 to 539 except 533 and 537, keep raw levels. 533 and 537 are warned about as unknown,
     * and 540 as unsupported.
     */
    private void applyWrapProperty(Indexed property) {
        int flags = property.getLevel();

        switch (property.getIndex()) {
            case 575:
                setBooleanIfFlagged(shapeOptions, 574, flags);
                setBooleanIfFlagged(shapeOptions, 575, flags);
                break;

            case 512:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;

            case 513:
            case 514:

                shapeOptions.setProperty(property.getIndex(), PaletteColors.fromArgb(flags));
                break;

            case 515:
            case 516:
            case 517:
            case 518:
            case 519:
            case 520:
            case 521:
            case 522:
            case 523:
            case 524:
            case 525:
            case 526:
            case 527:
            case 528:
            case 529:
            case 530:
            case 531:
            case 532:
            case 534:
            case 535:
            case 536:
            case 538:
            case 539:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;

            case 533:
            case 537:
                errorReporter.logWarning(StringUtils2.format("Unknown OfficeArt property found 0x{0:x4}, ignored.",
                        property.getIndex()));
                break;

            case 540:
                errorReporter.logWarning(StringUtils2.format("Unsupported OfficeArt property 0x{0:x4}, ignored.",
                        property.getIndex()));
                break;

            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Handles the 576 block: 576 to 587 keep raw levels, and 639 sets the single Boolean 639 from
     * its own bit.
     */
    private void applyTextWrapProperty(Indexed property) {
        int flags = property.getLevel();
        switch (property.getIndex()) {
            case 639:
                setBooleanIfFlagged(shapeOptions, 639, flags);
                break;

            case 576:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;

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
                shapeOptions.setProperty(property.getIndex(), flags);
                break;

            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Handles the 192 block, and 255 expands to sixteen Booleans, 240 to 255. 194 to 196 keep raw
     * levels, and 198 is logged as unknown.
     */
    private void applyGeoTextProperty(Indexed property) {
        int flags = property.getLevel();
        switch (property.getIndex()) {
            case 255:
                setBooleanIfFlagged(shapeOptions, 240, flags);
                setBooleanIfFlagged(shapeOptions, 241, flags);
                setBooleanIfFlagged(shapeOptions, 242, flags);
                setBooleanIfFlagged(shapeOptions, 243, flags);
                setBooleanIfFlagged(shapeOptions, 244, flags);
                setBooleanIfFlagged(shapeOptions, 245, flags);
                setBooleanIfFlagged(shapeOptions, 246, flags);
                setBooleanIfFlagged(shapeOptions, 247, flags);
                setBooleanIfFlagged(shapeOptions, 248, flags);
                setBooleanIfFlagged(shapeOptions, 249, flags);
                setBooleanIfFlagged(shapeOptions, 250, flags);
                setBooleanIfFlagged(shapeOptions, 251, flags);
                setBooleanIfFlagged(shapeOptions, 252, flags);
                setBooleanIfFlagged(shapeOptions, 253, flags);
                setBooleanIfFlagged(shapeOptions, 254, flags);
                setBooleanIfFlagged(shapeOptions, 255, flags);
                break;

            case 192:
            case 193:
            case 197:
                // tryCast makes a record of another type skip without a message, where the direct
                // casts in other handlers would throw.
                TextLineNode textNode = Casts.tryCast(property, TextLineNode.class);
                if (textNode != null) {
                    shapeOptions.setProperty(property.getIndex(), textNode.getText());
                }
                break;

            case 194:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;

            case 195:
            case 196:
                shapeOptions.setProperty(property.getIndex(), flags);
                break;

            case 198:
                logUnknownProperty(property.getIndex());
                break;

            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Handles the 0 block, where only 4 is stored; any other id from 0 to 63 is reported unknown.
     */
    private void applyTransformProperty(Indexed property) {
        int value = property.getLevel();
        switch (property.getIndex()) {
            case 4:
                shapeOptions.setProperty(property.getIndex(), value);
                break;

            default:
                reportUnknownShapeProperty(property.getIndex());
                break;
        }
    }

    /**
     * Formats the message with the given arguments through StringUtils2 and passes the text to the
     * error reporter; the unknown-property messages of this class all go through here.
     */
    private void logWarning(String message, Object... args) {
        errorReporter.logWarning(StringUtils2.format(message, args));
    }

    /**
     * Entry point. The three arguments are kept in fields for the handlers, then every record is
     * processed in table order. Handlers that read values set earlier, such as 322 and 323, see
     * only what came before them. After the loop it adds the defaults that depend on the applied
     * values.
     */
    final void apply(OfficeArtPropertyTable propertyRecords, ShapeBase shapeOptions, ShapeRecord shapeRecord) {
        this.shapeOptions = shapeOptions;
        this.shapeRecord = shapeRecord;
        this.propertyRecords = propertyRecords;
        for (int i = 0; i < propertyRecords.size(); i++) {
            Indexed property = propertyRecords.get(i);
            // properties are dispatched by their block of 64 ids
            int group = property.getIndex() & ~0x3f;
            // For example, 453 & ~0x3f is 448, so 453 goes to applyFillProperty; 1855 is 1792 +
            // 63, so it goes to applyGeometryFlagProperty.
            switch (group) {
                case 0:
                    applyTransformProperty(property);
                    break;
                case 64:
                    applyProtectionProperty(property);
                    break;
                case 128:
                    applyGeometryProperty(property);
                    break;
                case 192:
                    applyGeoTextProperty(property);
                    break;
                case 256:
                    applyHyperlinkProperty(property);
                    break;
                case 320:
                    applyPositionProperty(property);
                    break;
                case 384:
                    applyBlipGeometryProperty(property);
                    break;
                case 448:
                case 1344:
                case 1408:
                case 1472:
                case 1536:
                case 1600:
                    // All six blocks share one handler, but applyFillProperty acts only on 448, so
                    // records from 1344 to 1663 are dropped without any log.
                    applyFillProperty(property, group);
                    break;
                case 512:
                    applyWrapProperty(property);
                    break;
                case 576:
                    applyTextWrapProperty(property);
                    break;
                case 640:
                    applyPathProperty(property);
                    break;
                case 704:
                    applyShadowProperty(property);
                    break;
                case 768:
                    applyLineStyleProperty(property);
                    break;
                case 832:
                    applyLineProperty(property);
                    break;
                case 896:
                    applyTextBoxProperty(property);
                    break;
                case 1024:
                    applyConnectorProperty(property);
                    break;
                case 1280:
                    applyPictureProperty(property);
                    break;
                case 1664:
                    // The 1664 block has no handler; each of its records gets one unsupported
                    // warning.
                    errorReporter.logWarning(StringUtils2.format("Unsupported OfficeArt property 0x{0:x4}, ignored.",
                            property.getIndex()));
                    break;
                case 1728:
                    applyGroupProperty(property);
                    break;
                case 1792:
                    applyGeometryFlagProperty(property);
                    break;
                case 1856:
                case 2048:
                case 2112:
                case 2176:
                case 8192:
                case 8384:
                    // These blocks are recognized but logged as unknown, with the same message the
                    // default branch produces through reportUnknownShapeProperty.
                    errorReporter.logWarning(StringUtils2.format("Unknown OfficeArt property found 0x{0:x4}, ignored.",
                            property.getIndex()));
                    break;
                case 1920:
                    applyTextProperty(property);
                    break;
                case 1984:
                    applyChildAnchorProperty(property);
                    break;
                // Records from the 4096 block are skipped without a message. Ids in that range,
                // such as 4103, 4104, 4110, 4111, 4121 and 4122, are written in this class only by
                // the handlers for 261, 390 and 453.
                case 4096:
                    break;
                // Unlisted blocks, such as 960, 1088, 1152 and 1216, reach the unknown report.
                default:
                    reportUnknownShapeProperty(property.getIndex());
                    break;
            }
        }
        // Grouped shapes default 1980 to true, but only when the table holds no 1980 yet, so a
        // value stored from a 1983 flag word is kept.
        if (this.shapeOptions.isGrouped() && !this.shapeOptions.getPropertyTable().containsKey(1980)) {
            this.shapeOptions.setProperty(1980, Boolean.TRUE);
        }
        // Runs after every record and after the 1980 default, so ShapeDefaults works on the table
        // as filled by the loop.
        ShapeDefaults.applyDefaults(this.shapeOptions.getPropertyTable());
        // For code 100 with a border, 343 gets a default bounds entry if neither the records nor
        // ShapeDefaults supplied one. For the unbordered code-100 case, the line-style handler
        // caches property 769 instead.
        if (this.shapeOptions.getShapeCode() == 100 && this.shapeRecord.isBordered()) {
            ensureDefaultProperty(this.shapeOptions);
        }
    }

}
