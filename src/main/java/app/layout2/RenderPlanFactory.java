/*
 * Builds a ShadingStage from two Steps, the settings' start coordinates and then the end
 * coordinates, and passes femto and stage through unchanged.
 */
package app.layout2;

import app.core.Step;

final class RenderPlanFactory {
   static ShapeRenderer3 createRenderPlan(LayoutSettings2 settings, boolean femto, int stage) {
      Step[] steps = new Step[]{new Step(settings.getStartX(), settings.getStartY(), settings.getStartZ()), new Step(settings.getEndX(), settings.getEndY(), settings.getEndZ())};
      return new ShadingStage(steps, settings, femto, stage);
   }
}
