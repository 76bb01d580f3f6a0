/*
 * Produces extra draw commands from commands of kind 8, up to two per source command. The first
 * offset builds a slot-5 copy from points 0 and 1, and the second builds a slot-6 copy from points
 * 2 and 3. copyWithOffsets is the public entry point.
 */
package app.layout2;

import app.core.DrawCommand;
import app.core.Lists;
import app.core.Point3;
import app.core.PointSequence;
import app.core.ToggleList;
import app.core.Vector3;
import java.util.ArrayList;

final class ShapeCopier2 {
   /**
    * Commands of any other kind add nothing, and the result holds only the copies that were built.
    */
   private static DrawCommand[] duplicateEntries(DrawCommand[] commands, Vector3 firstOffset, Vector3 secondOffset) {
      Vector3[] offsets = new Vector3[2];
      offsets[0] = firstOffset;
      offsets[1] = secondOffset;
      int[] slots = new int[2];
      slots[0] = 5;
      slots[1] = 6;
      ArrayList copies = new ArrayList();

      for(int index = 0; index < commands.length; ++index) {
         DrawCommand command = commands[index];
         if(command.getKind() == 8) {
            for(int slot = 0; slot < 2; ++slot) {
               // The copy keeps the source command's stride.
               DrawCommand copy = buildOffsetCopy(offsets[slot], command, slots[slot], command.getStride());
               if(copy != null) {
                  Lists.addAndGetIndex(copies, copy);
               }
            }
         }
      }

      return (DrawCommand[])copies.toArray(new DrawCommand[0]);
   }

   private static DrawCommand buildOffsetCopy(Vector3 offset, DrawCommand command, int slot, int stride) {
      // A null offset means that slot gets no copy.
      if(offset == null) {
         return null;
      }
      PointSequence points = (ToggleList)command.getSequence(0);
      // Only a sequence of exactly four points gives a copy.
      if(points.size() != 4) {
         return null;
      }
      Point3 start;
      int endIndex;
      switch(slot) {
      case 5:
         // The points are copied, so changing the new command does not move the source command's
         // points.
         start = (Point3)((Point3)points.get(0)).copy();
         endIndex = 1;
         break;
      case 6:
         start = (Point3)((Point3)points.get(2)).copy();
         endIndex = 3;
         break;
      default:
         return null;
      }
      Point3 end = (Point3)((Point3)points.get(endIndex)).copy();
      // Component-wise sum before normalize; for example, a vector (1, 0, 0) with offset (0, 2, 0)
      // gives (1, 2, 0).
      Vector3 position = new Vector3(command.getVector().getX() + offset.getX(), command.getVector().getY() + offset.getY(), command.getVector().getZ() + offset.getZ());
      position.normalize();
      DrawCommand copy = new DrawCommand(position, slot, stride, null, null);
      PointSequence<Point3> copyPoints = new ToggleList();
      copyPoints.add(start);
      copyPoints.add(end);
      copy.addSequence(copyPoints);
      return copy;
   }

   static DrawCommand[] copyWithOffsets(DrawCommand[] commands, Vector3 firstOffset, Vector3 secondOffset) {
      return duplicateEntries(commands, firstOffset, secondOffset);
   }
}
