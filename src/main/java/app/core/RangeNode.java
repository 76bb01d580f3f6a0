package app.core;

/**
 * Saved state of a {@link RecordingBuffer} (see snapshot and restore): whether it records, the run
 * being built and the finished and in-progress path lists.
 */
final class RangeNode {

    private boolean recording;
    private Path2 currentRun;
    private PathSegments building;
    private PathSegments finished;

    final boolean isRecording() {
        return this.recording;
    }

    final void setRecording(boolean recording) {
        this.recording = recording;
    }

    final Path2 getCurrentRun() {
        return this.currentRun;
    }

    final void setCurrentRun(Path2 currentRun) {
        this.currentRun = currentRun;
    }

    final PathSegments getBuilding() {
        return this.building;
    }

    final void setBuilding(PathSegments building) {
        this.building = building;
    }

    final PathSegments getFinished() {
        return this.finished;
    }

    final void setFinished(PathSegments finished) {
        this.finished = finished;
    }
}
