package app.layout2;

import app.core.Lists;
import app.core.StringUtils2;
import app.core.StringUtils3;

class TextRunReader
extends JoinedListValue {
    @Override
    protected final String extractMarker(String value, int position) {
        return "";
    }

    @Override
    protected final String extractLeading(String value, int position) {
        return "";
    }

    @Override
    final boolean matchesAt(String value, int position) {
        boolean res;
        if (!this.parseText(value, position)) {
            res = false;
        }
        else if (this.markerWidth() <= 3) {
            res = false;
        }
        else if (StringUtils3.isBlank(this.getBodyText())) {
            res = false;
        }
        else {
            Lists.addAndGetIndex(this.getTextParts(), this.getBodyText());
            res = true;
        }
        return res;
    }

    @Override
    final int leadingWidth() {
        return this.markerWidth() + this.trailingLength();
    }

    @Override
    final byte getType() {
        return 23;
    }

    @Override
    protected final String joinText() {
        String res;
        res = StringUtils2.stripTrailingChar(super.joinText(), '\u000b');
        return res;
    }

    @Override
    protected final String extractSeparator(String value, int start, int end) {
        return "";
    }

    @Override
    final boolean canContain(ContentNode2 node) {
        boolean res;
        switch (node.getType()) {
            case 11: {
                if (this.hasKindSeventeen()) {
                    ContentNode2 fragment = this.findFirstVisibleKind17(false);
                    if (fragment == null) {
                        this.hideKindSeventeen();
                        res = false;
                        break;
                    }
                    this.showKindSeventeen();
                }
                Lists.addAndGetIndex(this.getTextParts(), StringUtils3.skipLeadingSpaces(node.getBodyText(), 4));
                res = true;
                break;
            }
            case 23: {
                Lists.addAndGetIndex(this.getTextParts(), node.getBodyText());
                this.showKindSeventeen();
                res = true;
                break;
            }
            case 13: {
                res = false;
                break;
            }
            default: {
                res = super.canContain(node);
            }
        }
        return res;
    }

    @Override
    protected final boolean isSkippable(char ch) {
        return ch == ' ' || ch == '\t';
    }

    @Override
    protected final int maxWidth() {
        return 4;
    }
}
