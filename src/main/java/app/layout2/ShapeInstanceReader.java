/*
 * Reads the \sp groups of a shape instance: onElement clears the pending name and value when a
 * property group starts, onEnd collects the text of its \sn and \sv parts, and flushPending, run
 * when the group ends, stores the value. flushPending first looks the name up among the special
 * names kept in fields here (group geometry, picture name, layering, shape type, flips), and only
 * then in the general table, which converts the text by kind and sets it on the shape under its
 * property id. Picture and hyperlink parts are handed to their own readers. The place in the group
 * is ordered only after refresh, so getLeft through getBottom give the ordered values only once
 * refresh has run.
 */
package app.layout2;

import app.core.StringIndexMap2;

/**
 * Reads the properties of a shape ({\sp{\sn name}{\sv value}} groups of \shpinst) into the shape
 * the groups belong to. The names and property ids are the ones the RTF shape writer (ShapeWriter7)
 * writes, so what it writes reads back: flags as booleans ("1"/"0"), numbers as they are, colours
 * (BGR integers) through PaletteColors.fromArgb, texts as they are; shapeType becomes the shape
 * type (4155). The group geometry (groupLeft/Top/Right/Bottom: the coordinate space of a group)
 * and the place of a shape in its group (relLeft/Top/Right/Bottom) are kept for ShapeTokenHandler,
 * as are pibName (the picture's name) and fBehindDocument. A picture value (pib) goes into the
 * shape's image data, a hyperlink value (\hl) to FieldCodeHandler3.
 */
final class ShapeInstanceReader extends DestinationState {
    /**
     * Destination indices, compared with the index of the current destination in onEnd, onElement
     * and flushPending, and with the child's index in selectChild.
     */
    private static final int PROPERTY = 92;
    private static final int NAME = 93;
    private static final int VALUE = 94;
    private static final int HYPERLINK = 95;
    private static final int PICTURE = 103;

    /**
     * The property names; IDS and KINDS hold, at the same position, the property id and the kind
     * of value: B boolean, I integer, C colour, S text.
     */
    private static final String[] NAMES = {
        "rotation", "lTxid", "dxTextLeft", "dyTextTop", "dxTextRight", "dyTextBottom", "WrapText",
        "scaleText", "anchorText", "txflTextFlow", "cdirFont", "hspNext", "fSelectText", "fAutoTextMargin",
        "fRotateText", "fFitShapeToText", "fFitTextToShape", "gtextUNICODE", "gtextRTF", "gtextSize",
        "gtextSpacing", "gtextFont", "gtextFReverseRows", "fGtext", "gtextFVertical", "gtextFKern",
        "gtextFTight", "gtextFStretch", "gtextFShrinkFit", "gtextFBestFit", "gtextFNormalize",
        "gtextFDxMeasure", "gtextFBold", "gtextFItalic", "gtextFUnderline", "gtextFShadow",
        "gtextFSmallcaps", "gtextFStrikethrough", "cropFromTop", "cropFromBottom", "cropFromLeft",
        "cropFromRight", "pictureTransparent", "pictureContrast", "pictureBrightness", "pictureGamma",
        "pictureId", "pictureDblCrMod", "pictureFillCrMod", "pictureLineCrMod", "pictureGray",
        "pictureBiLevel", "pictureActive", "shapePath", "adjustValue", "adjust2Value", "adjust3Value",
        "adjust4Value", "adjust5Value", "adjust6Value", "adjust7Value", "adjust8Value", "adjust9Value",
        "adjust10Value", "xLimo", "yLimo", "cxk", "fShadowOK", "f3DOK", "fLineOK", "fGtextOK",
        "fFillShadeShapeOK", "fFillOK", "fillType", "fillColor", "fillOpacity", "fillBackColor",
        "fillBackOpacity", "fillCrMod", "fillBlipName", "fillAngle", "fillFocus", "fillToLeft", "fillToTop",
        "fillToRight", "fillToBottom", "fillDztype", "fillOriginX", "fillOriginY", "fillShapeOriginX",
        "fillShapeOriginY", "fillShadeType", "fRecolorFillAsPicture", "fUseShapeAnchor", "fFilled",
        "fHitTestFill", "fillShape", "fillUseRect", "fNoFillHitTest", "lineColor", "lineOpacity",
        "lineBackColor", "lineType", "lineFillBlipName", "lineFillWidth", "lineFillHeight", "lineFillDztype",
        "lineWidth", "lineMiterLimit", "lineStyle", "lineDashing", "lineStartArrowhead", "lineEndArrowhead",
        "lineStartArrowWidth", "lineStartArrowLength", "lineEndArrowWidth", "lineEndArrowLength",
        "lineJoinStyle", "lineEndCapStyle", "fArrowheadsOK", "fLine", "fHitTestLine", "fNoLineDrawDash",
        "shadowType", "shadowColor", "shadowHighlight", "shadowCrMod", "shadowOpacity", "shadowOffsetX",
        "shadowOffsetY", "shadowSecondOffsetX", "shadowSecondOffsetY", "shadowScaleXToX", "shadowScaleYToX",
        "shadowScaleXToY", "shadowScaleYToY", "shadowPerspectiveX", "shadowPerspectiveY", "shadowWeight",
        "shadowOriginX", "shadowOriginY", "fShadow", "fShadowObscured", "perspectiveType",
        "perspectiveOffsetX", "perspectiveOffsetY", "perspectiveScaleXToX", "perspectiveScaleYToX",
        "perspectiveScaleXToY", "perspectiveScaleYToY", "perspectivePerspectiveX", "perspectivePerspectiveY",
        "perspectiveWeight", "perspectiveOriginX", "perspectiveOriginY", "fPerspective", "c3DSpecularAmt",
        "c3DDiffuseAmt", "c3DShininess", "c3DEdgeThickness", "c3DExtrudeForward", "c3DExtrudeBackward",
        "c3DExtrudePlane", "c3DExtrusionColor", "c3DCrMod", "f3D", "fc3DMetallic", "fc3DUseExtrusionColor",
        "fc3DLightFace", "c3DYRotationAngle", "c3DXRotationAngle", "c3DRotationAxisX", "c3DRotationAxisY",
        "c3DRotationAxisZ", "c3DRotationAngle", "c3DRotationCenterX", "c3DRotationCenterY",
        "c3DRotationCenterZ", "c3DRenderMode", "c3DTolerance", "c3DXViewpoint", "c3DYViewpoint",
        "c3DZViewpoint", "c3DOriginX", "c3DOriginY", "c3DSkewAngle", "c3DSkewAmount", "c3DAmbientIntensity",
        "c3DKeyX", "c3DKeyY", "c3DKeyZ", "c3DKeyIntensity", "c3DFillX", "c3DFillY", "c3DFillZ",
        "c3DFillIntensity", "fc3DConstrainRotation", "fC3DRotationCenterAuto", "fc3DParallel",
        "fc3DKeyHarsh", "fc3DFillHarsh", "cxstyle", "bWMode", "bWModePureBW", "bWModeBW", "dgmLayout",
        "dgmNodeKind", "fOleIcon", "fPreferRelativeResize", "fDeleteAttachedObject", "spcot",
        "dxyCalloutGap", "spcoa", "spcod", "dxyCalloutDropSpecified", "dxyCalloutLengthSpecified",
        "fCallout", "fCalloutAccentBar", "fCalloutTextBorder", "fCalloutMinusX", "fCalloutMinusY",
        "fCalloutDropAuto", "fCalloutLengthSpecified", "wzName", "wzDescription", "dxWrapDistLeft",
        "dyWrapDistTop", "dxWrapDistRight", "dyWrapDistBottom", "wzTooltip", "wzScript", "posh", "posrelh",
        "posv", "posrelv", "pctHR", "alignHR", "wzScriptExtAttr", "scriptLang", "wzScriptLangAttr",
        "borderTopColor", "borderLeftColor", "borderBottomColor", "borderRightColor", "fIsBullet",
        "fStandardHR", "fNoshadeHR", "fHorizRule", "fAllowOverlap", "fScriptAnchor", "fEditedWrap",
        "fBehindDocument", "fOnDblClickNotify", "fIsButton", "fOneD", "fHidden", "fPrint", "dgmt",
        "dgmtStyle", "dgmScaleX", "dgmScaleY", "dgmDefaultFontSize", "fInkAnnotation", "wzSigSetupId",
        "wzSigSetupProvId", "wzSigSetupSuggSigner", "wzSigSetupSuggSigner2", "wzSigSetupSuggSignerEmail",
        "wzSigSetupSignInst", "wzSigSetupAddlXml", "wzSigSetupProvUrl", "fSigSetupShowSignDate",
        "fSigSetupAllowComments", "fSigSetupSignInstSet", "fIsSignatureLine", "pctHoriz", "pctVert",
        "pctHorizPos", "pctVertPos", "sizerelh", "sizerelv", "geoLeft", "geoTop", "geoRight", "geoBottom"
    };
    /**
     * Found by the position LOOKUP gives for a name, as is the kind in KINDS. For example,
     * "rotation" at position 0 becomes id 4 read as an integer, and "pictureTransparent" at
     * position 42 becomes id 263 read as a colour.
     */
    private static final int[] IDS = {
        4, 128, 129, 130, 131, 132, 133, 134, 135, 136, 137, 138, 187, 188, 189, 190, 191, 192, 193, 195,
        196, 197, 240, 241, 242, 243, 244, 245, 246, 247, 248, 249, 250, 251, 252, 253, 254, 255, 256, 257,
        258, 259, 263, 264, 265, 266, 267, 268, 269, 270, 317, 318, 319, 325, 327, 328, 329, 330, 331, 332,
        333, 334, 335, 336, 339, 340, 344, 378, 379, 380, 381, 382, 383, 384, 385, 386, 387, 388, 389, 391,
        395, 396, 397, 398, 399, 400, 405, 408, 409, 410, 411, 412, 441, 442, 443, 444, 445, 446, 447, 448,
        449, 450, 452, 454, 456, 457, 458, 459, 460, 461, 462, 464, 465, 466, 467, 468, 469, 470, 471, 507,
        508, 509, 511, 512, 513, 514, 515, 516, 517, 518, 519, 520, 521, 522, 523, 524, 525, 526, 527, 528,
        529, 574, 575, 576, 577, 578, 579, 580, 581, 582, 583, 584, 585, 586, 587, 639, 640, 641, 642, 643,
        644, 645, 646, 647, 648, 700, 701, 702, 703, 704, 705, 706, 707, 708, 709, 710, 711, 712, 713, 714,
        715, 716, 717, 718, 719, 720, 721, 722, 723, 724, 725, 726, 727, 728, 729, 730, 763, 764, 765, 766,
        767, 771, 772, 773, 774, 777, 778, 826, 827, 830, 832, 833, 834, 835, 836, 837, 889, 890, 891, 892,
        893, 894, 895, 896, 897, 900, 901, 902, 903, 909, 910, 911, 912, 913, 914, 915, 916, 919, 920, 922,
        923, 924, 925, 926, 945, 946, 947, 948, 950, 952, 953, 954, 955, 956, 957, 958, 959, 1280, 1281,
        1285, 1286, 1287, 1792, 1921, 1922, 1923, 1924, 1925, 1926, 1927, 1928, 1980, 1981, 1982, 1983, 1984,
        1985, 1986, 1987, 1988, 1989, 4125, 4126, 4127, 4128
    };
    private static final String KINDS = "IIIIIIIIIIIIBBBBBSBIISBBBBBBBBBBBBBBBBIIIICIIIICCCBBBIIIIIIIIIIIIIIBBBBBBICICIISIIIIIIIIIIIIBBBBBBBCICISIIIIIIIIIIIIIIIBBBBICCIIIIIIIIIIIIIIIBBIIIIIIIIIIIIBIIIIIIICIBBBBIIIIIIIIIIIIIIIIIIIIIIIIIIIBBBBBIIIIIIBBBIIIIIIBBBBBBBSSIIIISSIIIIIISISCCCCBBBBBBBBBBBBBIIIIIBSSSSSSSSBBBBIIIIIIIIII";
    private static final StringIndexMap2 LOOKUP = new StringIndexMap2(NAMES);
    /**
     * Checked before LOOKUP, so fBehindDocument, which is in both lists, is always handled here.
     * Positions 0 to 7 fill geometry, 8 is pibName, 9 fBehindDocument, 10 shapeType and 11 to 14
     * the four flip names.
     */
    private static final StringIndexMap2 GEOMETRY = new StringIndexMap2("groupLeft", "groupTop", "groupRight",
            "groupBottom", "relLeft", "relTop", "relRight", "relBottom", "pibName", "fBehindDocument", "shapeType",
            "fFlipH", "fRelFlipH", "fFlipV", "fRelFlipV");

    private final ShapeBase shape;
    /**
     * The name and the value of the \sp group being read; both stay null until their text arrives.
     */
    private String name;
    /**
     * May come in several text tokens, so they are appended, and trimmed only in flushPending.
     */
    private String value;
    /**
     * groupLeft, groupTop, groupRight, groupBottom, relLeft, relTop, relRight, relBottom, in that
     * order.
     */
    private final int[] geometry = new int[8];
    /**
     * Only kept here; nothing in this class reads it except getImageName.
     */
    private String imageName;
    /**
     * Also set on the shape as property 954, so the shape and isFrontLayer agree.
     */
    private boolean behindText;
    /**
     * The flips read so far: 1 horizontal, 2 vertical (property 4096, as ShapeWriter7 writes fFlipH
     * and fFlipV from it).
     */
    private int flips;

    ShapeInstanceReader(DocumentModel document, ShapeBase shape) {
        super(document);
        this.shape = shape;
    }

    @Override
    final void onEnd(CssTokenBuffer token) {
        // onEnd receives the text of the part that is open, so the name is known only once its \sn
        // part has been read.
        switch (getDestination().getIndex()) {
            case NAME:
                this.name = token.getText().trim();
                break;
            case VALUE:
                this.value = this.value == null ? token.getText() : this.value + token.getText();
                break;
            default:
                break;
        }
    }

    @Override
    final void onElement(CssTokenBuffer token) {
        // Clearing at the start of each property group keeps a group that has no \sv from storing
        // the previous group's value under its own name.
        if (getDestination().getIndex() == PROPERTY) {
            this.name = null;
            this.value = null;
        }
    }

    @Override
    final DestinationState selectChild(IndexedName2 child) {
        // \sn and \sv stay in this state so that their text comes to onEnd.
        switch (child.getIndex()) {
            case NAME:
            case VALUE:
                return this;
            case HYPERLINK:
                return new FieldCodeHandler3(this.document, this.shape);
            case PICTURE:
                // The picture is read only when the name "pib" has already arrived, which needs
                // \sn to come before \sv. Anything else, or a shape that is not a ChartPart, is
                // passed to the handler for unsupported features.
                if (this.shape instanceof ChartPart && "pib".equals(this.name)) {
                    return new PictureReader(this.document, (ChartPart) this.shape, false);
                }
                return new UnsupportedFeatureHandler(this.document);
            default:
                return new UnsupportedFeatureHandler(this.document);
        }
    }

    /**
     * The end of an \sp group stores its value.
     */
    @Override
    final void flushPending() {
        // Runs for every ending destination; only the end of a property group that has both a name
        // and a value stores anything.
        if (getDestination().getIndex() != PROPERTY || this.name == null || this.value == null) {
            return;
        }
        String text = this.value.trim();
        int special = GEOMETRY.indexOf(this.name);
        if (special >= 0) {
            applySpecial(special, text);
            return;
        }
        int index = LOOKUP.indexOf(this.name);
        // An unknown name is reported to the document and its value is dropped.
        if (index < 0) {
            this.document.reportUnknown(this.name);
            return;
        }
        Object converted = convert(KINDS.charAt(index), text);
        // A null conversion leaves whatever the shape already holds under that id.
        if (converted != null) {
            this.shape.setProperty(IDS[index], converted);
        }
    }

    private void applySpecial(int special, String text) {
        switch (special) {
            case 8:
                this.imageName = text;
                break;
            case 9:
                // Any number other than 0 counts as behind the text; text that is no number gives
                // 0, which puts the shape in front.
                this.behindText = parseInt(text) != 0;
                this.shape.setProperty(954, this.behindText);
                break;
            case 10:
                // shapeType goes to the shape's own setter instead of setProperty.
                this.shape.setFlag4155(parseInt(text));
                break;
            case 11:
            case 12:
            case 13:
            case 14: {
                // fFlipH and fRelFlipH (11, 12) share bit 1, and fFlipV and fRelFlipV (13, 14)
                // share bit 2. For example, fFlipH 1 and then fFlipV 1 give 3; a later fRelFlipH 0
                // clears bit 1 and leaves 2. The whole mask is written again after each flip name.
                int bit = special < 13 ? 1 : 2;
                this.flips = parseInt(text) != 0 ? this.flips | bit : this.flips & ~bit;
                this.shape.setProperty(4096, this.flips);
                break;
            }
            default:
                // Positions 0 to 7 map directly onto the geometry array, in the order given in its
                // comment.
                this.geometry[special] = parseInt(text);
                break;
        }
    }

    private static Object convert(char kind, String text) {
        switch (kind) {
            case 'B':
                // Any number other than 0 is true, so "-1" gives true as well.
                return parseInt(text) != 0;
            case 'I':
                return parseInt(text);
            case 'C':
                // The integer holds the colour as BGR (see the class comment); for example "255"
                // is passed on as 255.
                return PaletteColors.fromArgb(parseInt(text));
            default:
                return text;
        }
    }

    /**
     * A number of the value text; values beyond an int (unsigned colours) keep their low 32 bits,
     * text that is no number gives 0.
     */
    private static int parseInt(String text) {
        try {
            // Read as a long and then narrowed, so "4294967295" gives -1. "12.5", blank text or a
            // number beyond a long throws and gives 0.
            return (int) Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The values are taken as they were read; an inverted place in the group (a flipped child) is
     * put in order.
     */
    final void refresh() {
        // Swaps the two edges of a child placed from right to left. For example, relLeft 500 with
        // relRight 100 becomes 100 and 500, and running it a second time changes nothing.
        if (this.geometry[6] < this.geometry[4]) {
            int left = this.geometry[6];
            this.geometry[6] = this.geometry[4];
            this.geometry[4] = left;
        }
        // The same swap for the top and bottom edges.
        if (this.geometry[7] < this.geometry[5]) {
            int top = this.geometry[7];
            this.geometry[7] = this.geometry[5];
            this.geometry[5] = top;
        }
    }

    /**
     * The group's coordinate space: origin and size.
     */
    final int getX() {
        return this.geometry[0];
    }

    final int getY() {
        return this.geometry[1];
    }

    final int getWidth() {
        // groupRight minus groupLeft. For example, 0 and 21600 give 21600; when no group values
        // were read, the width is 0.
        return this.geometry[2] - this.geometry[0];
    }

    final int getHeight() {
        // groupBottom minus groupTop; not reordered by refresh, so an inverted group gives a
        // negative height.
        return this.geometry[3] - this.geometry[1];
    }

    /**
     * The place of the shape in its group, in the group's coordinates.
     */
    final int getLeft() {
        return this.geometry[4];
    }

    final int getTop() {
        return this.geometry[5];
    }

    final int getRight() {
        return this.geometry[6];
    }

    final int getBottom() {
        return this.geometry[7];
    }

    final String getImageName() {
        return this.imageName;
    }

    /**
     * The shape is in front of the text (not fBehindDocument).
     */
    final boolean isFrontLayer() {
        // True when fBehindDocument was never read or was 0.
        return !this.behindText;
    }
}
