/*
 * Shows one status icon per data source, beside that source's description, under a "Database
 * Progress" title, in a rounded panel with a scroll pane. setDataSourceRefs must be called first:
 * it clears old rows, gives each source a label with the in-progress icon and rebuilds the layout.
 * setSourceComplete and setSourceError then swap the icon on that label and refresh the panel.
 * Once a source shows the error icon, a later completion leaves it in place.
 */
package net.belvetor.mbat.search.gui.result;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.net.URL;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.belvetor.mbat.search.Constants;
import net.belvetor.mbat.search.metadata.DataSourceRef;
import net.belvetor.swing.PanelRounded;

@SuppressWarnings("serial")
public class ProgressPanel extends PanelRounded
{
	private DataSourceRef[] dataSourceRefs;
	private ImageIcon searchCompleteIcon;
	private ImageIcon searchErrorIcon;
	private ImageIcon searchInProgressIcon;
	/**
	 * Keyed by the DataSourceRef's equals/hashCode and refilled on each setDataSourceRefs call, so
	 * the status setters find only sources from the latest call.
	 */
	private HashMap<DataSourceRef, JLabel> iconLabelMap;

	
	public ProgressPanel()
	{
		super(Constants.SEARCH_GROUP_BACKGROUND_COLOR, Constants.SEARCH_GROUP_BORDER_COLOR, 3, 30);

		this.setInsets(new Insets(10,10,10,10));
		this.setOpaque(false);
		
		this.setLayout(new BorderLayout());
		
		// load resource icons
		URL iconURL = getClass().getResource("/net/belvetor/mbat/search/resources/icons/data_ok.png");
		searchCompleteIcon = new ImageIcon(iconURL);
		iconURL = getClass().getResource("/net/belvetor/mbat/search/resources/icons/data_warning.png");
		searchErrorIcon = new ImageIcon(iconURL);
		iconURL = getClass().getResource("/net/belvetor/mbat/search/resources/icons/data_progress_blue.gif");
		searchInProgressIcon = new ImageIcon(iconURL);
		
		iconLabelMap = new HashMap<DataSourceRef, JLabel>();
	}
	
	public void setDataSourceRefs(DataSourceRef[] dataSourceRefs)
	{
		// Dropping old components and labels first keeps a second search from leaving rows from
		// the previous one.
		this.removeAll();
		this.iconLabelMap.clear();
		this.dataSourceRefs = dataSourceRefs;
		for (DataSourceRef sourceRef : dataSourceRefs)
		{
			JLabel label = new JLabel(searchInProgressIcon);
			iconLabelMap.put(sourceRef, label);
		}
		init();
	}
	
	private void init()
	{
		// now create the box listing the progress of different data sources
		String horizLayout = "3dlu, left:16dlu, 3dlu, 20dlu:grow, 80dlu:grow, 3dlu";
		// Rows are a gap and a 20dlu title row, then a gap plus a 10dlu row per source, then a
		// closing gap; two sources give 7 rows, with the title in row 2 and the sources in rows 4
		// and 6.
		String vertLayout = "3dlu, 20dlu";
		for (int i=0; i<dataSourceRefs.length; i++)
			vertLayout += ",3dlu, 10dlu";
		vertLayout += ",3dlu";
		
		FormLayout layout = new FormLayout(horizLayout, vertLayout);
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		
		JLabel titleLabel = new JLabel("Database Progress");
		titleLabel.setOpaque(false);
		titleLabel.setFont(Constants.FONT_PANEL_LABEL);
		titleLabel.setForeground(Constants.FONT_COLOR_BOLD);
		builder.add(titleLabel, cc.xyw(2,2,4));
		
		// The first source row sits at 4, and each step of 2 skips the 3dlu gap row in between.
		int row = 4;
		for (DataSourceRef dataSourceRef : dataSourceRefs)
		{
			JLabel label = iconLabelMap.get(dataSourceRef);
			// The status icon goes in column 4 and the source description in column 5 of the same
			// row.
			builder.add(label, cc.xy(4,row));
			label.setOpaque(false);
			
			JLabel sourceLabel = new JLabel(dataSourceRef.getDesc());
			sourceLabel.setFont(Constants.FONT_LABEL_BOLD);
			sourceLabel.setForeground(Constants.FONT_COLOR);
			builder.add(sourceLabel, cc.xy(5,row));
			sourceLabel.setOpaque(false);
			
			row += 2;
		}
		
		builder.getPanel().setOpaque(false);

		JScrollPane scrollPane = new JScrollPane(builder.getPanel());
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		
		this.add(scrollPane, BorderLayout.CENTER);
		this.setOpaque(false);
		
		// Rebuilding the contents at runtime needs a UI refresh before the new rows appear.
		this.updateUI();
	}
	
	public void setSourceComplete(DataSourceRef sourceRef)
	{
		JLabel label = iconLabelMap.get(sourceRef);
		
		// The label is null for a source that was not passed to the latest setDataSourceRefs; that
		// case only prints a console warning.
		if (label == null)
		{
			System.out.println("Warning: updated source not in ProgressPanel");
		}
		else
		{
			// check if that query has errors and if so don't override
			if (label.getIcon() != searchErrorIcon)
			{
				label.setIcon(searchCompleteIcon);
			}
			this.updateUI();
		}
	}
	
	public void setSourceError(DataSourceRef sourceRef)
	{
		JLabel label = iconLabelMap.get(sourceRef);
		if (label != null)
		{
			label.setOpaque(false);
			// The error icon is set whatever the current icon is, so an error reported after
			// completion still replaces the complete icon.
			label.setIcon(searchErrorIcon);
			
			this.updateUI();
		}
		else
		{
			System.out.println("Warning: updated source not in ProgressPanel");
		}
	}
}
