/*
 * Interface whose one method, getDocument, returns a DrawCommand2; no implementation appears here.
 */
package app.layout2;

import app.core.DrawCommand2;

interface StoryProvider {
   DrawCommand2 getDocument();
}
