package net.belvetor.mbat.graphViewer;

/** Listens to the events an atlas descriptor (mbAtlas) fires. */
public interface mbAtlasListener
{
	/**
	 * Called once per fireAtlasEvent, on the thread that fires it.
	 */
	public void onEvent(mbAtlasEvent event);
}
