/*
 * Pushes points into a PointSink and exposes a current ItemContainer.
 */
package app.core;

interface PointSource {
   void feed(PointSink consumer);

   ItemContainer current();
}
