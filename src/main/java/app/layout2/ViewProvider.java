/*
 * Declares a single-method contract that builds an app.core Document from a StatsHolder.
 */
package app.layout2;

import app.core.Document;

interface ViewProvider
{
    Document createView(StatsHolder stats);
}
