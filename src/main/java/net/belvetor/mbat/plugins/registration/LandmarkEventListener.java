/*
 * Callback through which a listener receives each LandmarkEvent.
 */
package net.belvetor.mbat.plugins.registration;

public interface LandmarkEventListener {
    public void onEvent(LandmarkEvent event);
}
