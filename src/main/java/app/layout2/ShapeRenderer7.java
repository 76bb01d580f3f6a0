/*
 * Constructing one evaluates cacheConfig's weighted progress for index and rounds it to two
 * decimal places.
 */
package app.layout2;

import app.core.DoubleUtil;

public final class ShapeRenderer7
{
    ShapeRenderer7(final WeightedIndex index, final CacheConfig cacheConfig) {
        DoubleUtil.round(cacheConfig.weightedProgress(index), 2);
    }
}
