package app.layout2;

/**
 * Told when the content it watches has changed, so it can drop what it derived from it.
 */
interface Listener {

    void onChanged();
}
