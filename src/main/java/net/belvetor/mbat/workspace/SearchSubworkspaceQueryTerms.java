package net.belvetor.mbat.workspace;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.belvetor.io.mbProgressBarEvent;
import net.belvetor.mbat.search.dataengine.mbDataSourceBase;
import net.belvetor.mbat.search.gui.QueryTermMainPanel;
import net.belvetor.mbat.search.metadata.Config;
import net.belvetor.mbat.search.metadata.DataSourceRef;
import net.belvetor.mbat.search.metadata.SearchParamGroup;
import net.belvetor.mbat.search.metadata.UMD;

/**
 * Splits the given sources into literature and data lists once, at construction; the query term
 * panel itself is built lazily on the first getMainPanel call.
 */
public class SearchSubworkspaceQueryTerms extends SearchSubworkspaceBase {

	private JPanel m_mainPanel;
	// set by the loader thread, read by hide and show on the event thread
	private volatile QueryTermMainPanel queryTermPanel;

	private Vector<DataSourceRef> m_vDataSourcesQueryTerms = new Vector<DataSourceRef>();
	private Vector<DataSourceRef> m_vLitSourcesQueryTerms = new Vector<DataSourceRef>();

	public SearchSubworkspaceQueryTerms(Vector<DataSourceRef> vDataSources) {
		// Sources with a null data source or without query term search are dropped; a search type
		// of "LiteratureSource" (any case) goes to the literature list, every other type to the
		// data list.
		for (DataSourceRef dataSourceRef : vDataSources) {
			mbDataSourceBase dataSource = dataSourceRef.getDataSource();
			if (dataSource != null) {
				// Get only those sources which support query term search.
				if (dataSource.hasQueryTermSearch()) {
					if (dataSource.getSearchType().equalsIgnoreCase("LiteratureSource")) {
						m_vLitSourcesQueryTerms.add(dataSourceRef);
					} else {
						m_vDataSourcesQueryTerms.add(dataSourceRef);
					}
				}
			}
		}

		queryTermPanel = null;
	}

	/**
	 * Later calls return the cached panel, so the progress bar sequence and the loader thread run
	 * only on the first call.
	 */
	public JPanel getMainPanel() {

		if (m_mainPanel != null) {
			return m_mainPanel;
		}

		m_mainPanel = new JPanel(new BorderLayout());
		m_mainPanel.setBorder(new EmptyBorder(0, 0, 0, 0));

		// Fire up the progress bar.
		mbProgressBarEvent progressBarEvent = new mbProgressBarEvent(this, mbProgressBarEvent.EVENT_TYPE.SETINDETERMINANT);
		// One event object is reused: each fire happens before its type and text are changed,
		// giving the order indeterminate, title, text, show.
		this.fireProgressBarEvent(progressBarEvent);

		progressBarEvent.setEventType(mbProgressBarEvent.EVENT_TYPE.SETTITLE);
		progressBarEvent.setText("Initializing");
		this.fireProgressBarEvent(progressBarEvent);

		progressBarEvent.setEventType(mbProgressBarEvent.EVENT_TYPE.SETTEXT);
		progressBarEvent.setText("Connecting to metadata server...");
		this.fireProgressBarEvent(progressBarEvent);

		progressBarEvent.setEventType(mbProgressBarEvent.EVENT_TYPE.SHOW);
		this.fireProgressBarEvent(progressBarEvent);


		// Start with an empty placeholder panel. Once the metadata server connection is ready,
		// it is replaced with the real query term panel (below). On error, the panel is
		// cleared and a dialog is shown.

		JPanel panelProgress = new JPanel();
		m_mainPanel.add(panelProgress, BorderLayout.CENTER);


		// Run the metadata retrieval in its own thread.
		(new Thread() {
			public void run() {

				String umdURL = null;

				try {
					// Get umd url
					Config config = Config.getInstance();
					umdURL = config.getUMDURLStr();

					// Create query term entry panel.
					if (queryTermPanel == null) {
						// Kept in a field so hide and show act on this same panel.
						queryTermPanel = createMainPanel(m_vDataSourcesQueryTerms, m_vLitSourcesQueryTerms);
					}

					// The shown panel is changed on the event thread; a failure there ends up below.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							// Remove existing component.
							m_mainPanel.removeAll();

							// Add query term entry panel.
							m_mainPanel.add(queryTermPanel);
							m_mainPanel.doLayout();
							m_mainPanel.revalidate();
						}
					});

				} catch (Exception ex) {

					ex.printStackTrace();

					final String sMessage = "Error connecting to UMD server: " + umdURL;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// Remove existing component.
							m_mainPanel.removeAll();

							m_mainPanel.doLayout();
							m_mainPanel.revalidate();

							JOptionPane.showMessageDialog(m_mainPanel, sMessage,
									"Connection Error", JOptionPane.ERROR_MESSAGE);
						}
					});
				}

				// Make the progress bar go away.
				mbProgressBarEvent progressBarEvent = new mbProgressBarEvent(this, mbProgressBarEvent.EVENT_TYPE.HIDE);
				// Fired on both success and failure so the bar is always hidden; the source here
				// is the anonymous Thread, not the workspace.
				fireProgressBarEvent(progressBarEvent);
			}
		}).start();  // Run the metadata retrieval

		return m_mainPanel;
	}

	/**
	 * Does nothing until the query term panel exists.
	 */
	public void hide() {
		if (queryTermPanel != null) {
			queryTermPanel.setVisible(false);
		}
	}

	/**
	 * The results panel's wallpaper is reloaded before the main panel's, so a changed background
	 * preference shows on both.
	 */
	public void show() {
		if (queryTermPanel != null) {
			queryTermPanel.setVisible(true);
			if (queryTermPanel.getCurrentResultsPanel() != null) {
				queryTermPanel.getCurrentResultsPanel().loadWallPaper();
			}
			queryTermPanel.loadWallPaper();
			m_mainPanel.updateUI();
			m_mainPanel.revalidate();
		}
	}

	/**
	 * Returns null when fetching the search parameter groups or building the panel throws; the
	 * exception is only printed.
	 */
	private QueryTermMainPanel createMainPanel(Vector<DataSourceRef> dataSourceList,
			Vector<DataSourceRef> litSourceList) {
		try {
			SearchParamGroup[] paramGroups = UMD.getSearchParamGroups();
			return new QueryTermMainPanel(paramGroups, dataSourceList, litSourceList);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
