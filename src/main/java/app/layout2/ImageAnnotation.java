package app.layout2;

import app.core.Base64Codec3;
import app.core.BitmapImage;
import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.CalendarDate;
import app.core.Casts;
import app.core.ParagraphSplitter;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.ArrayAccessor;
import java.math.BigDecimal;
import java.util.Date;

public class ImageAnnotation extends FieldBase implements NameResolver2 {
    private static Pattern2 imagePattern = new Pattern2("\\Aimage(\\s*\\(\\s*(((.+?)\\s*(pt|%|)\\s*;\\s*(.+?)\\s*(pt|%|))|.*?)\\s*\\)\\s*)??\\z", 66);
    private static char[] separators = new char[]{':', '_'};
    private static final StringIndexMap2 escapes = new StringIndexMap2("\\m", "\\v", "\\b", "\\f");
    private String altText;
    private int imageMode;
    private MergeFieldImageSize primaryOffset;
    private MergeFieldImageSize secondaryOffset;
    private boolean fromDataSource;

    ImageAnnotation() {
        this(false);
    }

    private ImageAnnotation(boolean dynamic) {
        super();
        this.fromDataSource = dynamic;
    }

    static RenderContext4 findImageField(FieldBase field) {
        RenderContext4 context = Casts.tryCast(field, RenderContext4.class);
        return context == null || !context.isHidden() ? null : context;
    }

    private Evaluator buildFieldImage(MailMergeRegion region, ParagraphContext settings) {
        ByteSink2 stream = null;
        ArrayAccessor holder = new ArrayAccessor<>(null);
        boolean hasValue = region.mergeField(this, holder);
        ImageElement element = (ImageElement) holder.get();
        Object value = element.getValue();
        if (this.isNullRange()) {
            return null;
        }

        if (element.getHyperlink() != null) {
            ItemFactory.applyOptions(this, settings);
            return new DocumentWriteTask(this, element.getHyperlink());
        }

        if (StringUtils3.isNotEmpty(element.getImageFileName())) {
            stream = ResourceLoader.openStream(element.getImageFileName(), this.getStartNode());
        } else if (element.getDataSource() != null) {
            stream = element.getDataSource();
        } else if (element.getBitmap() != null) {
            stream = new Buffer2();
            BitmapImage.saveBitmap(element.getBitmap(), stream);
        } else {
            if (!hasValue) {
                return this.emptyResult(settings);
            }

            if (value != null && !Base64Codec3.isNullValue(value)) {
                try {
                    stream = ImageAnnotation.loadImageData(value, element);
                } catch (Exception e) {
                    throw new IllegalStateException(StringUtils2.format("Cannot load image from field \'{0}\'. The field contains data in unsupported format. {1}", new Object[]{element.getFieldName(), e.getMessage()}));
                }

                if (stream == null) {
                    return this.emptyResult(settings);
                }
            }
        }

        ItemFactory.applyOptions(this, settings);
        return new ChartUpdateTask(this, stream, toImageSize(element.getTopStyle()), toImageSize(element.getBottomStyle()));
    }

    private void applyOptions(FormatSwitches switches) {
        ParagraphContext settings = this.getStartNode().requireMainDocument().getListManager();
        HeadingRecord spec = ImageAnnotation.parseSpec(switches, settings);
        if (spec == null) {
            return;
        }

        spec.getLabel();
        this.altText = spec.getText();
        this.imageMode = spec.getFlags();
        this.primaryOffset = spec.getPrimary();
        this.secondaryOffset = spec.getSecondary();
    }

    static ImageAnnotation fromField(RenderContext4 context) {
        ImageAnnotation annotation = new ImageAnnotation(true);
        annotation.initState(context.getStartNode(), context.getSeparator(), context.getParagraph());
        annotation.altText = context.getAltText();
        if (annotation.getNodeKind() == 6302) {
            annotation.imageMode = 2;
        }

        return annotation;
    }

    /**
     * The size the merge callback left on the image argument, back in the form the update task
     * reads: a percentage stays a percentage, any other size counts in points, and a size that is
     * not set keeps the image's own size.
     */
    private static MergeFieldImageSize toImageSize(IndexUtils dim) {
        if (!IndexUtils.isValid(dim)) {
            return new MergeFieldImageSize();
        }
        MergeFieldImageSize size = MergeFieldImageSize.parse(Double.toString(dim.getScale()), dim.getUnit() == 1 ? "%" : "pt");
        return size != null ? size : new MergeFieldImageSize();
    }

    private static MergeFieldImageSize orEmpty(MergeFieldImageSize aso) {
        return aso == null ? new MergeFieldImageSize() : aso.copy();
    }

    private static ByteSink2 loadImageData(Object dataValue, ImageElement field) {
        byte[] bytes = Casts.tryCast(dataValue, byte[].class);
        if (bytes != null) {
            return new Buffer2(bytes);
        }

        String path = Casts.tryCast(dataValue, String.class);
        if (path == null) {
            throw new IllegalStateException(StringUtils2.format("The data field {0} is expected to be byte[] or string, but it was {1}.", new Object[]{field.getFieldName(), dataValue.getClass()}));
        }

        if (StringUtils3.isNotEmpty(path)) {
            return ResourceLoader.openStream(path, field.getResourceContext());
        }

        return null;
    }

    private Evaluator emptyResult(ParagraphContext cfg) {
        if (cfg.hasBitFour()) {
            ItemFactory.applyOptionsStrict(this, cfg);
        }

        return null;
    }

    private Evaluator resolveImage(MailMergeRegion region) {
        ParagraphContext settings = this.getStartNode().requireMainDocument().getListManager();
        if (region == null) {
            return this.emptyResult(settings);
        }

        if (region.isComplete()) {
            return null;
        }

        switch (this.imageMode) {
            case 0:
            case 2: {
                return this.buildFromText(region, settings);
            }
            case 1: {
                return this.buildFieldImage(region, settings);
            }
        }

        throw new IllegalStateException();
    }

    private Evaluator buildFromText(MailMergeRegion handler, ParagraphContext fs) {
        ArrayAccessor holder = new ArrayAccessor<>(null);
        boolean hasValue = handler.fillSimpleField(this, holder);
        NamedReference reference = (NamedReference) holder.get();
        Object value = reference.getValue();
        if (this.isNullRange()) {
            return null;
        }

        String text = reference.getName5();
        boolean isDataValue = true;
        AbstractEncoding result;
        if (text != null) {
            result = new FontRef2(reference.getName5());
            isDataValue = false;
        } else {
            if (!hasValue) {
                return this.emptyResult(fs);
            }

            if (value != null && !Base64Codec3.isNullValue(value)) {
                result = this.toSimpleValue(value);
                if (this.imageMode != 2 && this.hasLabel()) {
                    String valueText = result.asText();
                    if (!StringUtils2.isEmpty(valueText)) {
                        result = new FontRef2(StringUtils2.format("{0}{1}{2}", new Object[]{this.getPrefixText(), valueText, this.getTooltip()}));
                    }
                }
            } else {
                result = new FontRef2("");
                isDataValue = false;
            }
        }

        ItemFactory.applyOptions(this, fs);
        return new TextRunBuilder(this, result, isDataValue);
    }

    private static HeadingRecord parseSpec(FormatSwitches fs, ParagraphContext cfg) {
        boolean recognized;
        String fieldName = fs.nameAt(0);
        if (fieldName == null) {
            return null;
        }

        HeadingRecord spec = new HeadingRecord();
        spec.setLabel("");
        spec.setText(fieldName);
        spec.setFlags(0);
        spec.setPrimary(null);
        spec.setSecondary(null);
        int separatorIndex = StringUtils2.indexOfAny(fieldName, ImageAnnotation.separators);
        if (separatorIndex == -1) {
            return spec;
        }

        String prefix = fieldName.substring(0, separatorIndex + 0);
        if (StringUtils3.equalsIgnoreCase(prefix, cfg.getStartMarker())) {
            spec.setFlags(3);
            recognized = true;
        } else if (StringUtils3.equalsIgnoreCase(prefix, cfg.getEndMarker())) {
            spec.setFlags(4);
            recognized = true;
        } else {
            recognized = ImageAnnotation.parseFrameSpec(prefix, spec);
            if (recognized) {
                spec.setFlags(1);
            }
        }

        if (!recognized) {
            return spec;
        }

        spec.setLabel(prefix);
        spec.setText(fieldName.substring(separatorIndex + 1));
        return spec;
    }

    private static boolean parseFrameSpec(String markerValue, HeadingRecord spec) {
        RegexMatcher matcher = ImageAnnotation.imagePattern.match(markerValue);
        if (!matcher.isFound()) {
            return false;
        }

        if (!StringUtils3.isNotEmpty(matcher.groups().get(3).getGroup())) {
            return true;
        }

        MergeFieldImageSize primary = MergeFieldImageSize.parse(matcher.groups().get(4).getGroup(), matcher.groups().get(5).getGroup());
        if (primary == null) {
            return true;
        }

        MergeFieldImageSize secondary = MergeFieldImageSize.parse(matcher.groups().get(6).getGroup(), matcher.groups().get(7).getGroup());
        if (secondary == null) {
            return true;
        }

        spec.setPrimary(primary);
        spec.setSecondary(secondary);
        return true;
    }

    private AbstractEncoding toSimpleValue(Object dataValue) {
        if (dataValue instanceof Byte) {
            return new CurrencyValue(((Byte) dataValue).byteValue());
        }

        if (dataValue instanceof Short) {
            return new CurrencyValue(((Short) dataValue).shortValue());
        }

        if (dataValue instanceof Integer) {
            return new CurrencyValue(((Integer) dataValue).intValue());
        }

        if (dataValue instanceof Long) {
            return new CurrencyValue(((Long) dataValue).longValue());
        }

        if (dataValue instanceof Float) {
            return new CurrencyValue(((Float) dataValue).floatValue());
        }

        if (dataValue instanceof Double) {
            return new CurrencyValue((Double) dataValue);
        }

        if (dataValue instanceof CalendarDate) {
            return new DateValue((CalendarDate) dataValue);
        }

        if (dataValue instanceof Date) {
            return new DateValue(CalendarDate.fromDate((Date) dataValue));
        }

        if (dataValue instanceof BigDecimal) {
            return new CurrencyValue(((BigDecimal) dataValue).doubleValue());
        }

        if (dataValue instanceof byte[]) {
            return new FontRef2(new String((byte[]) dataValue));
        }

        String text = dataValue.toString();
        if (this.getStartNode().requireMainDocument().getListManager().isTrimmingEnabled()) {
            text = StringUtils2.stripChars(text, ' ', '\u0009');
        }

        return new FontRef2(text);
    }

    private boolean hasLabel() {
        return !StringUtils2.isEmpty(this.getPrefixText()) || !StringUtils2.isEmpty(this.getTooltip());
    }

    private MailMergeRegion findHandler() {
        return (MailMergeRegion) this.getFieldState().getConverters().lookup(this);
    }

    @Override
    @Deprecated
    public int lookupIndex(String nameRef) {
        int index = ImageAnnotation.escapes.indexOf(nameRef);
        switch (index) {
            case 0:
            case 1: {
                return 1;
            }
            case 2:
            case 3: {
                return 2;
            }
        }

        return 0;
    }

    @Override
    final ParagraphSplitter getValueWrapper() {
        ParagraphSplitter splitter = super.getValueWrapper();
        MailMergeRegion region = this.findHandler();
        if (region == null) {
            return splitter;
        }

        // A \* switch with its argument (MERGEFORMAT, CHARFORMAT, ...) formats the result itself.
        for (SwitchEntry entry : this.getResultObject().getSwitches()) {
            if ("\\*".equals(entry.getName()) && entry.hasField()) {
                return splitter;
            }
        }

        return new CountingSource(region, splitter);
    }

    @Override
    final Evaluator createFieldHandle() {
        MailMergeRegion region = this.findHandler();
        if (region == null && this.getStartNode().requireMainDocument().getListManager().showsFieldNames()) {
            String text = StringUtils2.format("{0}\u00ab{1}\u00bb{2}", new Object[]{this.getPrefixText(), this.getResultObject().nameAt(0), this.getTooltip()});
            return new TextRunBuilder(this, text, false);
        }

        switch (this.imageMode) {
            case 0:
            case 1:
            case 2: {
                return this.resolveImage(region);
            }
            case 3:
            case 4: {
                return null;
            }
            default: {
                throw new IllegalStateException();
            }
        }
    }

    @Override
    final void clearOwner() {
        if (this.getNodeKind() == 6302) {
            BarcodeCommand.displayBarcode(this);
        }

        super.clearOwner();
    }

    @Override
    final void rebuildResult() {
        super.rebuildResult();
        if (this.fromDataSource) {
            return;
        }

        this.applyOptions(this.getResultObject());
    }

    @Override
    public int getStartToken() {
        return 59;
    }

    public String getAltText() {
        return this.altText;
    }

    public String getTooltip() {
        return this.getResultObject().getValue("\\f", false);
    }

    public String getPrefixText() {
        return this.getResultObject().getValue("\\b", false);
    }

    final boolean isInline() {
        return this.imageMode == 4;
    }

    final boolean isBlock() {
        return this.imageMode == 3;
    }

    final MergeFieldImageSize getLowerSpan() {
        return ImageAnnotation.orEmpty(this.secondaryOffset);
    }

    final MergeFieldImageSize getUpperSpan() {
        return ImageAnnotation.orEmpty(this.primaryOffset);
    }

    @Override
    final void initState(GroupNode2 startNode, ElementNode2 separator, FlaggedShape cfg) {
        super.initState(startNode, separator, cfg);
        this.rebuildResult();
    }
}
