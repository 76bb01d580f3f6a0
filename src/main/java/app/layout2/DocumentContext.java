package app.layout2;

import java.util.HashMap;

/**
 * The intern pools of one layout: frozen style models (HashableModel subclasses) are looked up
 * here by value and shared, so equal models are held once. Each model kind has its own pool.
 */
final class DocumentContext
{
    HashMap<ParagraphProperties4, ParagraphProperties4> document = new HashMap<>();
    HashMap<ParagraphProperties2, ParagraphProperties2> cache = new HashMap<>();
    HashMap<PlayerSettings, PlayerSettings> playerCache = new HashMap<>();
    HashMap<ParagraphFormat3, ParagraphFormat3> floaterFormats = new HashMap<>();
    HashMap<IndexedSpans, IndexedSpans> internMap = new HashMap<>();
    HashMap<StyleSlots, StyleSlots> internTable = new HashMap<>();
    HashMap<MetricsState, MetricsState> metricsTable = new HashMap<>();
    HashMap<RunStyle, RunStyle> runStyleCache = new HashMap<>();
    HashMap<Spacing, Spacing> internPool = new HashMap<>();
    HashMap<DimensionHelper, DimensionHelper> borderPool = new HashMap<>();
    HashMap<TextProperties2, TextProperties2> sharedValues = new HashMap<>();
    HashMap<TextStyle2, TextStyle2> styleCache = new HashMap<>();
    HashMap<ViewSettings, ViewSettings> sharedSettings = new HashMap<>();
    /** Text effect appliers shared by spans of equal font override (Span.getStyleMetrics). */
    HashMap<StyleMetricsKey, TextEffectApplier> rowLabels = new HashMap<>();

    /** Created on first use by RunStyle. */
    DeviceConfig deviceConfig;
}
