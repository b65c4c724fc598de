/*
 * Builds the welcome workspace's panel from a WallpaperConfig and reacts to its buttons. init must
 * run first: it creates the panel, the dashboard and the shared title label and text area that
 * every button writes into. getMainPanel returns null and show fails before that. A button's
 * action calls switchTo, which asks the workspace manager to switch and, only when that succeeds,
 * selects the matching Workspaces menu item. show resets every button each time the workspace is
 * shown again; the menu bar, configuration, hide and event hooks do nothing.
 */
package net.belvetor.mbat.applicationNEW;

import talraRix.util.dluCursor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.belvetor.common.constants.mbFont;
import net.belvetor.mbat.pluginmanager.mbManagerPlugin;
import net.belvetor.mbat.preference.Workspace;
import net.belvetor.mbat.workspace.mbManagerWorkspace;
import net.belvetor.mbat.workspace.mbWorkspaceBase;
import net.belvetor.mbat.workspace.mbWorkspaceEvent;
import net.belvetor.swing.PanelWallpaper;

import org.java.plugin.registry.Extension;

/**
 * The welcome screen: a wallpaper with the animation, its caption, and one round button per
 * workspace of the Workspaces menu on the dashboard. Pointing at a button shows the workspace's
 * name and description; pressing it switches to that workspace.
 */
public class mbWorkspaceWelcome extends mbWorkspaceBase
{
	private PanelWallpaper m_panelMain;
	/**
	 * Holds each workspace button twice: as a child component for display, and in getButtonList,
	 * which show walks to reset them.
	 */
	private DashBoardCanvas m_dashBoard;
	private JLabel m_labelTitle;
	private JTextArea m_textDesc;

	/**
	 * Class path resources of the background image and the animation, and the caption shown under
	 * them.
	 */
	public class WallpaperConfig
	{
		private String m_sBackground;
		private String m_sCaption;
		private String m_sAnimation;

		public WallpaperConfig(String sBackground, String sCaption, String sAnimation)
		{
			m_sBackground = sBackground;
			m_sCaption = sCaption;
			m_sAnimation = sAnimation;
		}

		public String getBackground()
		{
			return m_sBackground;
		}

		public String getCaption()
		{
			return m_sCaption;
		}

		public String getAnimation()
		{
			return m_sAnimation;
		}
	}

	/**
	 * Takes a WallpaperConfig. The buttons are made for the workspaces mapped at this time, so the
	 * workspace plugins must be loaded before.
	 */
	public void init(Object oConfig)
	{
		WallpaperConfig config = (WallpaperConfig) oConfig;
		setDisplayName(mbMain.WORKSPACE_WELCOME_DISPLAYNAME);

		m_panelMain = new PanelWallpaper();
		m_panelMain.setLayout(new BorderLayout());
		// Class.getResource resolves a name without a leading slash against this class's package;
		// a missing resource gives null, and the panel then has no background image and only a
		// message on standard error.
		URL urlBackground = getClass().getResource(config.getBackground());
		if (urlBackground != null)
		{
			try
			{
				// An image that cannot be read throws IOException here; the trace is printed and
				// the panel carries on without a wallpaper.
				m_panelMain.setBackground(urlBackground);
				m_panelMain.setWallpaperType(PanelWallpaper.STRETCHED);
			} catch (IOException ex)
			{
				ex.printStackTrace();
			}
		} else
		{
			System.err.println("mbWorkspaceWelcome: invalid url= " + config.getBackground());
		}

		// name and description of the workspace under the pointer
		m_labelTitle = new JLabel(" ");
		m_labelTitle.setFont(mbFont.FONT_WELCOME_LABEL_BOLD);
		m_labelTitle.setForeground(mbFont.FONT_WELCOME_PANEL_COLOR);
		// 6 rows by 24 columns sets the preferred size; non-opaque lets the wallpaper show
		// through, and non-focusable keeps keyboard focus off the read-only text.
		m_textDesc = new JTextArea(6, 24);
		m_textDesc.setFont(mbFont.FONT_WELCOME_LABEL);
		m_textDesc.setForeground(mbFont.FONT_WELCOME_PANEL_COLOR);
		m_textDesc.setEditable(false);
		m_textDesc.setLineWrap(true);
		m_textDesc.setWrapStyleWord(true);
		m_textDesc.setOpaque(false);
		m_textDesc.setFocusable(false);

		JPanel panelInfo = new JPanel();
		panelInfo.setOpaque(false);
		panelInfo.setLayout(new BoxLayout(panelInfo, BoxLayout.PAGE_AXIS));
		panelInfo.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		URL urlAnimation = getClass().getResource(config.getAnimation());
		if (urlAnimation != null)
		{
			JLabel labelAnimation = new JLabel(new ImageIcon(urlAnimation));
			labelAnimation.setAlignmentX(Component.CENTER_ALIGNMENT);
			panelInfo.add(labelAnimation);
		}
		m_labelTitle.setAlignmentX(Component.CENTER_ALIGNMENT);
		panelInfo.add(m_labelTitle);
		m_textDesc.setAlignmentX(Component.CENTER_ALIGNMENT);
		// BoxLayout would otherwise stretch the text area to the panel's full height, so its size
		// is capped at 300 by 200 pixels.
		m_textDesc.setMaximumSize(new Dimension(300, 200));
		panelInfo.add(m_textDesc);

		m_dashBoard = new DashBoardCanvas();
		// One button per key of the workspace-to-plugin-id map, in that map's iteration order.
		for (final Workspace workspace : mbManagerWorkspace.getInstance().getWorkspacesPluginID().keySet())
		{
			ArcButton button = new ArcButton(workspace.displayname);
			button.setToolTipText(workspace.displayname);
			button.setTitle(m_labelTitle);
			button.setTextDesc(m_textDesc);
			// The description is set only when the plugin manager finds the extension and it has a
			// pluginDesc parameter; otherwise the button has no description.
			Extension extension = mbManagerPlugin.getInstance().getExtension(
					mbManagerWorkspace.getInstance().getWorkspacesPluginID().get(workspace));
			if (extension != null && extension.getParameter("pluginDesc") != null)
			{
				button.setDesc(extension.getParameter("pluginDesc").valueAsString());
			}
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// workspace is final, so each anonymous listener captures its own workspace.
					switchTo(workspace);
				}
			});
			m_dashBoard.getButtonList().add(button);
			m_dashBoard.add(button);
		}

		JLabel labelCaption = new JLabel(config.getCaption());
		labelCaption.setFont(mbFont.FONT_WELCOME_LABEL);
		labelCaption.setForeground(mbFont.FONT_WELCOME_PANEL_COLOR);
		labelCaption.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 20));

		// BorderLayout gives the dashboard all space left over after the info panel on the east
		// and the caption on the south.
		m_panelMain.add(m_dashBoard, BorderLayout.CENTER);
		m_panelMain.add(panelInfo, BorderLayout.EAST);
		m_panelMain.add(labelCaption, BorderLayout.SOUTH);
	}

	/**
	 * Switches as the Workspaces menu does, and selects that workspace's menu item.
	 */
	private void switchTo(Workspace workspace)
	{
		// The pushed cursor is popped in the finally block, so an exception from switchWorkspace
		// still restores the previous cursor.
		dluCursor.getInstance().pushCursor(m_panelMain, Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			if (mbManagerWorkspace.getInstance().switchWorkspace(workspace.id))
			{
				// Menu items are matched by their text against the display name, the same string
				// the button shows as its label.
				for (Component component : mbWorkspaceBase.getMenuWorkspaces().getMenuComponents())
				{
					if (component instanceof JMenuItem
						&& ((JMenuItem) component).getText().equals(workspace.displayname))
					{
						((JMenuItem) component).setSelected(true);
					}
				}
			}
		} finally
		{
			dluCursor.getInstance().popCursor(m_panelMain);
		}
	}

	public void initMenuBar()
	{
	}

	/** The welcome screen keeps no files. */
	public void createConfigurationPath()
	{
	}

	public JPanel getMainPanel()
	{
		return m_panelMain;
	}

	public void hide()
	{
	}

	public void show()
	{
		// Each cast to ArcButton holds because init adds only ArcButtons to this list.
		for (Component button : m_dashBoard.getButtonList())
		{
			((ArcButton) button).resetButton();
		}
	}

	public void onEvent(mbWorkspaceEvent event)
	{
	}
}
