package app.layout2;

/// <summary>
    ///     '-aw-border-insideh-style'
    ///     http://www.w3.org/TR/CSS21/box.html#border-style-properties
    /// </summary>
    final class InsideHorizontalBorderStyle extends StyleBase {
        /**
         * Only the property name is set here; everything else comes from StyleBase.
         */
        InsideHorizontalBorderStyle() {
            super("-aw-border-insideh-style");
        }
    }
