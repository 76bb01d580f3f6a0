/*
 * Collects Path2 runs into a PathSegments while recording. appendRunCopy stacks copies in
 * currentRun until a copy's canvas timestamp differs from the run's, and finishRun closes the run
 * and commits it to building. finishRecording then hands building over as finished. startRecording
 * creates fresh building and currentRun objects, while finishRecording and stopRecording leave
 * building null. snapshot and restore save and reinstate all four fields.
 */
package app.core;

final class RecordingBuffer
{
    private DeviceContext owner;
    private PathSegments building = new PathSegments();

    private PathSegments finished;
    private boolean recording;
    private Path2 currentRun = new Path2();

    public RecordingBuffer(DeviceContext parent)
    {
        owner = parent;
    }

    public final boolean getRecording()
    {
        return recording;
    }

    private void commitCurrent()
    {
        // Outside recording, the pending run is kept but not committed, and an empty run is never
        // added.
        if (!recording)
            return;

        if (currentRun.size() == 0)
            return;

        Lists.addAndGetIndex(building.getSegments(), currentRun);
        currentRun = new Path2();
    }

    public final PathSegments getFinished()
    {
        return finished;
    }

    private void appendRun(Path2 run, boolean preserveTimestamp)
    {
        // The pending run is committed first so it stays ahead of the appended one.
        commitCurrent();

        if (preserveTimestamp)
        {
            // Only here is the run copied and stamped with the canvas timestamp; otherwise the
            // caller's own object goes into building.
            run = run.copy();
            run.setTimestamp(owner.getCanvasHandle().getTimestamp());
        }

        Lists.addAndGetIndex(building.getSegments(), run);
    }

    private void commitOnStyleChange(long styleKey)
    {
        if (currentRun.size() == 0)
            return;
        // The run splits when a copy with a different timestamp arrives, whether or not recording
        // is on.
        if (currentRun.getTimestamp() != styleKey)
        {
            Lists.addAndGetIndex(building.getSegments(), currentRun);
            currentRun = new Path2();
        }
    }

    public final void markAllDirty()
    {
        if (finished == null)
            return;

        // Every finished segment gets setClosed(true); before a recording has finished there is
        // nothing to mark.
        for (int i = 0; i < finished.segmentCount(); i++)
        {
            finished.getSegments().get(i).setClosed(true);
        }
    }

    public final void clearFinished()
    {
        finished = null;
    }

    public final void finishRun()
    {
        if (!recording)
            return;

        if (currentRun.size() == 0)
            return;

        // After this commit, the next appended copy starts a fresh currentRun.
        currentRun.setClosed(true);
        commitCurrent();
    }

    public final void finishRecording()
    {
        // The commit runs while recording is still true, so a non-empty pending run is included.
        commitCurrent();
        finished = building;
        recording = false;
        building = null;
    }

    public final void startRecording()
    {
        finished = null;
        recording = true;
        building = new PathSegments();
        currentRun = new Path2();
    }

    public final void stopRecording()
    {
        finished = null;
        recording = false;
        building = null;
    }

    public final RangeNode snapshot()
    {
        RangeNode state = new RangeNode();

        state.setRecording(recording);
        // Each non-null part is taken through copy(), and null parts stay null.
        state.setCurrentRun(currentRun != null ? currentRun.copy() : null);
        state.setBuilding(building != null ? building.copy() : null);
        state.setFinished(finished != null ? finished.copy() : null);

        return state;
    }

    public final void appendAll(PathSegments shape)
    {
        for (int i = 0; i < shape.segmentCount(); i++)
        {
            appendRun(shape.getSegments().get(i), false);
        }
    }

    public final void appendAllWithFlags(PathSegments shape)
    {
        for (int i = 0; i < shape.segmentCount(); i++)
        {
            appendRun(shape.getSegments().get(i), true);
        }
    }

    public final void appendRunCopy(Path2 run)
    {
        // The copy is stamped before the split check, so a new canvas timestamp starts a new run.
        Path2 copy = run.copy();
        copy.setTimestamp(owner.getCanvasHandle().getTimestamp());
        commitOnStyleChange(copy.getTimestamp());
        currentRun.append(copy);
    }

    public final void restore(RangeNode state)
    {
        // The snapshot's objects are installed as held, with no copy.
        recording = state.isRecording();
        currentRun = state.getCurrentRun();
        building = state.getBuilding();
        finished = state.getFinished();
    }
}
