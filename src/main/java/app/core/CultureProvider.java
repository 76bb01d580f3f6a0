package app.core;

/**
 * Anything that can name the culture to format with.
 */
public interface CultureProvider {
    CultureInfo getCulture();
}
