/*
 * Results page drawn over a wallpaper. The top row holds the search summary and the progress
 * panel, and below them is one SourceResultPanel per source result, in the order they were added.
 * Every change to panelMap (setSearch, addResult, setSourceError, removeResult) is followed by
 * updatePanel, which rebuilds the whole form layout. Adding a result or an error also updates that
 * source's icon in the progress panel. The panel can unregister all sub-result cart listeners and
 * switch thumbnail loading for every result panel.
 */
package net.belvetor.mbat.search.gui.result;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import net.belvetor.mbat.cart.JManagerCart;
import net.belvetor.mbat.search.gui.search.Search;
import net.belvetor.mbat.search.gui.search.SourceResult;
import net.belvetor.mbat.workspace.SearchWSPreference;
import net.belvetor.swing.PanelWallpaper;

@SuppressWarnings("serial")
public class ResultPanel extends PanelWallpaper
{
	/**
	 * Insertion order fixes the on-screen order of result panels; putting an existing key again
	 * replaces its panel but keeps its position.
	 */
	private LinkedHashMap<SourceResult, SourceResultPanel> panelMap;
	private SearchSummaryPanel summaryPanel;
	private ProgressPanel progressPanel;

	/**
	 * Fallback wallpaper, used when no background color is set and no custom image file exists.
	 */
	protected static URL m_defaultURL = ResultPanel.class.getResource("/net/belvetor/mbat/search/resources/chaos4.jpg");

	public ResultPanel()
	{
		loadWallPaper();
		this.panelMap = new LinkedHashMap<SourceResult, SourceResultPanel>();
		this.summaryPanel = new SearchSummaryPanel();
		this.progressPanel = new ProgressPanel();
		
		this.setLayout(new BorderLayout());
		
		this.updatePanel();
	}

	public void loadWallPaper()
	{
		URL bgURL = m_defaultURL;

		// A configured color wins: it becomes a gradient from that color to white, and the image
		// background is cleared.
		if(SearchWSPreference.getBackgroundColor() != null)
		{
			setStartColor(SearchWSPreference.getBackgroundColor());
			setEndColor(Color.WHITE);
			setImageBackground(null);
		}
		else
		{
			try
			{
				// The custom image path is used only when it is non-empty and the file exists;
				// otherwise the default URL stays.
				if (!SearchWSPreference.getBackgroundImagePath().isEmpty())
				{
					File backgroundImageFile = new File(
							SearchWSPreference.getBackgroundImagePath());
					if (backgroundImageFile.exists())
						bgURL = backgroundImageFile.toURI().toURL();
				}
				
				this.setBackground(bgURL);
			}
			catch (IOException ex)
			{
				System.err.println("failed to load background image");
				ex.printStackTrace();
			}
			// The wallpaper type is set even when loading the image failed.
			setWallpaperType(1);
		}

		this.updateUI();
		this.validate();
		this.repaint();
	}
	
	public void setSearch(Search search)
	{
		// Old result panels are cleared before the summary and progress panels switch to the new
		// search's sources.
		this.panelMap.clear();
		this.summaryPanel.setSearch(search);
		this.progressPanel.setDataSourceRefs(search.getDataSourceRefs());
		
		this.updatePanel();
	}
	
	public void updatePanel()
	{
		this.removeAll();
		
		// lay out the page
		String horizLayout = "10dlu, pref:grow, 3dlu, pref:grow, 10dlu";
		// The rows are a gap, the summary/progress row, a gap plus a pref row per result, then a
		// closing gap; two results give 7 rows, with results in rows 4 and 6.
		String vertLayout = "3dlu, fill:pref";
		for (int i=0; i<this.panelMap.size(); i++)
			vertLayout += ", 3dlu, pref";
		vertLayout += ", 3dlu";
		
		System.out.println("horizontal layout: "+ horizLayout);
		System.out.println("vertical layout: "+ vertLayout);
		
		FormLayout layout = new FormLayout(horizLayout, vertLayout);
		PanelBuilder builder = new PanelBuilder(layout);
		builder.getPanel().setOpaque(false);
		builder.getPanel().setBorder(BorderFactory.createEmptyBorder());
		CellConstraints cc = new CellConstraints();
		
		this.summaryPanel.setOpaque(false);
		builder.add(this.summaryPanel, cc.xy(2,2));
		this.progressPanel.setOpaque(false);
		builder.add(this.progressPanel, cc.xy(4,2));
		
		// add results
		Iterator<SourceResultPanel> it = panelMap.values().iterator();
		int i=4;
		while (it.hasNext())
		{
			SourceResultPanel sourcePanel = it.next();
			// Each result spans columns 2 to 4, the full width under both top panels.
			builder.add(sourcePanel, cc.xyw(2,i,3));
			i += 2;
		}
		
		JScrollPane scrollPane = new JScrollPane(builder.getPanel());
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		this.add(scrollPane, BorderLayout.CENTER);
		this.updateUI();
	}

	public void addResult(SourceResult sourceResult)
	{
		SourceResultPanel panel = new SourceResultPanel(sourceResult, this);
		panelMap.put(sourceResult, panel);
		// Marks the source complete; if it already shows the error icon, that icon stays.
		progressPanel.setSourceComplete(sourceResult.getDataSourceRef());
		
		this.updatePanel();
	}
	
	public void removeResult(SourceResult sourceResult)
	{
		// Only the panel is removed; the source's progress icon is left unchanged.
		panelMap.remove(sourceResult);
		this.updatePanel();
	}

	public void setSourceError(SourceResult errorResult)
	{
		// An error result still gets its own panel, listed like any other result.
		SourceResultPanel panel = new SourceResultPanel(errorResult, this);
		panelMap.put(errorResult, panel);
		progressPanel.setSourceError(errorResult.getDataSourceRef());
		
		this.updatePanel();
	}
	
	public void removeCartListeners()
	{
		Collection<SourceResultPanel> collection = panelMap.values();
        for (SourceResultPanel sourceResultPanel : collection)
        {
            for (SubResultPanel subResultPanel : sourceResultPanel.getSubResultPanels())
            {
            	// Each sub-result panel is unregistered from the shared cart instance; the panels
            	// themselves stay in panelMap.
            	JManagerCart.getInstance().removeCartListener(subResultPanel);
            }
        }
	}
	
	public void enableWorkerThreads(boolean bVal){
		for (SourceResultPanel sourceResultPanel : panelMap.values())
        {
			// The flag is forwarded to every current result panel.
			sourceResultPanel.setLoadThumbnails(bVal);
        }
	}
}
