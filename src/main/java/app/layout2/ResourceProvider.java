/*
 * Contract for anything that supplies a RunSource through getSource.
 */
package app.layout2;

interface ResourceProvider {
    RunSource getSource();

}
