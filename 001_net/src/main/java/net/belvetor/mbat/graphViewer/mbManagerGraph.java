package net.belvetor.mbat.graphViewer;

/**
 * Singleton manager of the graph views; the main program creates it at start.
 */
public class mbManagerGraph
{
	private static mbManagerGraph m_instance;

	protected mbManagerGraph()
	{
	}

	public static synchronized mbManagerGraph getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new mbManagerGraph();
		}
		return m_instance;
	}
}
