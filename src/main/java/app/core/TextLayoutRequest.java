package app.core;

import java.util.ArrayList;

/**
 * A string drawn by an EMF+ DrawString record as a text body: one paragraph per line of the
 * text (split at CR LF, CR and LF), each a single run in the record's font and brush, formatted
 * by the record's string format (horizontal alignment, line alignment, leading and trailing
 * margins in ems of the font size).
 */
final class TextLayoutRequest implements Ink {
    private final StyleHeader format;
    private final Template brush;
    private final FontLayout font;
    private final float size;
    private final ArrayList<ItemContainer> paragraphs = new ArrayList<ItemContainer>();

    TextLayoutRequest(String text, StyleHeader format, Template brush, FontLayout font, float size) {
        this.format = format;
        this.brush = brush;
        this.font = font;
        this.size = size;
        String s = text == null ? "" : text;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\r' || c == '\n') {
                paragraphs.add(new Paragraph(s.substring(start, i)));
                if (c == '\r' && i + 1 < s.length() && s.charAt(i + 1) == '\n') {
                    i++;
                }
                start = i + 1;
            }
        }
        paragraphs.add(new Paragraph(s.substring(start)));
    }

    /** The em size the record gave the font. */
    final float getSize() {
        return size;
    }

    /** The vertical anchoring is the string format's line alignment (0 near, 1 centre, 2 far). */
    @Override
    public final InkHeader getHeader() {
        return new InkHeader() {
            @Override
            public int getBounds() {
                return format.getHeight();
            }
        };
    }

    @Override
    public final ArrayList<ItemContainer> getStrokes() {
        return paragraphs;
    }

    private float margin(float ems) {
        return ems * font.getSize();
    }

    /** One line of the string as a paragraph with one run. */
    private final class Paragraph implements ItemContainer, StyleState {
        private final ArrayList<Item> items = new ArrayList<Item>(1);

        Paragraph(String text) {
            items.add(new Run(text));
        }

        @Override
        public ArrayList<Item> getItems() {
            return items;
        }

        @Override
        public StyleState getStyle() {
            return this;
        }

        @Override
        public double getLeadingInset() {
            return margin(format.getScaleX());
        }

        @Override
        public double getTrailingInset() {
            return margin(format.getScaleY());
        }

        /** The string alignment: 0 near, 1 centre, 2 far. */
        @Override
        public int getLineCap() {
            return format.getWidth();
        }

        @Override
        public double getLineWidth() {
            return margin(format.getScaleX());
        }

        /** Single line spacing. */
        @Override
        public Transformer getStrokeColor() {
            return new ScaledGeometryTransform(1.0);
        }

        @Override
        public double getLineJoin() {
            return margin(format.getScaleY());
        }

        /** No space between the lines of a string. */
        @Override
        public Transformer getStartSpacing() {
            return new ScaledGeometryTransform(0.0);
        }

        @Override
        public Transformer getEndSpacing() {
            return new ScaledGeometryTransform(0.0);
        }
    }

    /** The run: its text in the record's font and brush, measured with the font's advances. */
    private final class Run implements ItemGroup, RunProperties, RunContext, TextMeasurer, ItemBounds, ValueRange {
        private final String text;

        Run(String text) {
            this.text = text;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public RunProperties getProperties() {
            return this;
        }

        @Override
        public RunContext getContext() {
            return this;
        }

        @Override
        public ItemBounds getBounds() {
            return this;
        }

        @Override
        public FontLayout getFontLayout() {
            return font;
        }

        @Override
        public Template getFill() {
            return brush;
        }

        @Override
        public TextMeasurer getMeasurer() {
            return this;
        }

        @Override
        public double measure(TextSegment segment) {
            return segment.getFont().measureWidth(segment.getText());
        }

        @Override
        public ValueRange getExtent() {
            return this;
        }

        /** The font size: the largest height the run's text uses. */
        @Override
        public double getMax() {
            return font.getSize();
        }
    }
}
