package app.layout;

import app.core.Color2;


class ChartSeriesBase extends ScheduleState {
    private ImageChartBuilder owner;
    private boolean disposed = false;
    // the effects of the fill (its element set); ScheduleState's anchor is not used by this class
    private PathAnchor anchor;
    ChartSeriesBase(ImageChartBuilder owner) {
        this.owner = owner;
        time = Color2.create();
        baseTime = Color2.create();
        phase = 1;
        anchor=new PathAnchor(this);
    }
    /**
     * Compares the content of this series with the content of another series.
     */
    public boolean isEquivalentTo(ChartSeriesBase other) {
        // When either side skips the phase, both must skip and only the element sets are compared.
        // Otherwise only phase, base time and time are compared. other must not be null.
        if ( this.isPhaseSkipped() || other.isPhaseSkipped()) {
            if( this.isPhaseSkipped() != other.isPhaseSkipped()) return false;
            if(!this.getElementSet().contentEquals( other.getElementSet())) return false;
        }
        else {
            if( this.getPhase() != other.getPhase()) return false;
            if( !this.getBaseTime().equals( other.getBaseTime())) return false;
            if( !this.getTime().equals( other.getTime())) return false;
        }        
        return true;
    }

    void refresh(Color2 last) {
        // Only phase 1, the value set in the constructor, takes the new time.
        if (phase == 1) {
            this.setTime(last);
        }
    }   
    PathAnchor getElementSet(){return this.anchor;}       
    @Override
    protected void finalize() { release( false); }
    @Override
    public void dispose() {
        // Released before ViewUtil is notified.
        release( true); 
        ViewUtil.suppressFinalize( this);   
    }
    @Override
    public PathSink getScheduler() { return anchor; }
    /**
     * The body runs only once. The anchor is disposed only on the explicit dispose path (true),
     * never from finalize.
     */
    protected void release(boolean fGC) {
        if( disposed) return;
        if( fGC == true) {   // no Java object finalization is requested, release java objects
            if( anchor != null) {
                anchor.dispose();
            }
        }
        disposed = true;
    }    

    // the picture of a picture fill (phase 4), made on first use
    private ImageFill picture;

    boolean hasPicture() {
        return phase == 4 && picture != null && picture.getImageSource() != null;
    }

    ImageFill getPicture() {
        if (picture == null) {
            picture = new ImageFill();
        }
        return picture;
    }
}
