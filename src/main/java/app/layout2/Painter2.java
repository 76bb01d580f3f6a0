package app.layout2;

import app.core.Color2;
import app.core.ImageProcessor;

/// <summary>
    /// Represents a function that is applied to colors.
    /// </summary>
    interface Painter2 {
        /// <summary>
        /// Converts specified color with specified context to new color that is returned.
        /// </summary>
        ///     <param name="baseColor">Color that will be converted.</param>
        /// <param name="context">Context parameters of the converter.</param>
        ///     <returns>New color that is generated from <paramref name="baseColor" /> with <paramref name="context" />.</returns>
        Color2 paint(Color2 baseColor, ColorTransform context);

        /// <summary>
        /// Converts the colors in <paramref name="output" /> with specified context.
        /// </summary>
        ///     <param name="output">Image that contains colors.</param>
        ///     <param name="width">Width value passed to the conversion.</param>
        /// <param name="context">Context parameters of the converter.</param>
        void paintTo(ImageProcessor output, int width, ColorTransform context);

        /// <summary>
        /// Gets the order of this painter.
        /// </summary>
        int getOrder();
    }
