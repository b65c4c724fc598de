/*
 * Shows one credential row per source in a scrollable column above Cancel, Apply and OK buttons,
 * and writes the rows back into the BasicAuthentication singleton. createLoginList builds each row
 * as a SpringLayout panel named by its source alias, with children named txtUserName, txtPwd,
 * chkSavePwd and chkAnonymous. saveLoginList and the anonymous-box listener find controls only by
 * those names, so renaming one breaks both. Apply and OK save; OK and Cancel dispose the parent
 * dialog.
 */
package net.belvetor.mbat.security.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.belvetor.mbat.security.BasicAuthentication;
import net.belvetor.mbat.security.BasicLoginCredential;
import net.belvetor.mbat.security.BasicSourceInfo;
import net.belvetor.swing.SpringUtilities;

public class JLoginPanel extends JPanel implements  ActionListener {
	static final int GAP = 10;
	private JPanel m_loginPanel = null;
	
	private JDialog m_parent = null;
	private boolean m_cancelSearch = false;
	public JLoginPanel(JDialog parent)
	{
		
		m_parent = parent;
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		// BoxLayout stretches children up to their maximum size, so capping the height at the
		// preferred height lets the rows widen while spare vertical space goes to the glue below.
		m_loginPanel = new JPanel(){
			  public Dimension getMaximumSize() {
			        Dimension pref = getPreferredSize();
			        return new Dimension(Integer.MAX_VALUE, pref.height);
			    }
		};
		m_loginPanel.setLayout(new BoxLayout(m_loginPanel, BoxLayout.PAGE_AXIS));
		
		JScrollPane scrollPane = new JScrollPane(m_loginPanel)
		{
			  public Dimension getMaximumSize() {
			        Dimension pref = getPreferredSize();
			        return new Dimension(Integer.MAX_VALUE, pref.height);
			    }
		};
		
		scrollPane.setBorder(BorderFactory.createEmptyBorder(GAP,GAP,GAP,GAP));
		add(scrollPane);
		
	
		// Takes the leftover height so the button bar stays at the bottom.
		add(Box.createVerticalGlue());
		add(createButtons());	

	}
	protected JComponent createButtons() {
	    JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING)){
	    	 public Dimension getMaximumSize() {
	    	        Dimension pref = getPreferredSize();
	    	        return new Dimension(Integer.MAX_VALUE, pref.height);
	    	    }
	    };
	    // All three buttons share one fixed 95 by 23 size so they line up evenly in the trailing
	    // flow.
	    int width = 95;
	    int height = 23;
	    JButton button = new JButton("Cancel");        
	    button.addActionListener(this);
	    button.setMaximumSize(new Dimension(width, height));
	    button.setMinimumSize(new Dimension(width, height));
	    button.setActionCommand("cancel");
	    button.setPreferredSize(new Dimension(width, height));
	    panel.add(button);
	    
	    button = new JButton("Apply");
	    button.setMaximumSize(new Dimension(width, height));
	    button.setMinimumSize(new Dimension(width, height));
	    button.setPreferredSize(new Dimension(width, height));
	    button.setActionCommand("apply");
	    button.addActionListener(this);
	    panel.add(button);
	    

	    button = new JButton("OK");
	    button.setMaximumSize(new Dimension(width, height));
	    button.setMinimumSize(new Dimension(width, height));
	    button.setPreferredSize(new Dimension(width, height));
	    button.setActionCommand("ok");
	    button.addActionListener(this);
	    panel.add(button);
	    panel.setBorder(BorderFactory.createEmptyBorder(0,0,GAP/2,GAP/2));
	
	    return panel;
	  }
	
	/**
	 * Cancel only sets the flag. Apply and OK clear it, copy every row into BasicAuthentication
	 * and call saveCredential. Every command except apply then disposes the parent, so Apply saves
	 * and keeps the dialog open, while OK saves and closes it.
	 */
	public void actionPerformed( ActionEvent e )
	{
	    if("cancel".equals(e.getActionCommand())){
			m_cancelSearch = true;			
	    } else{
	    	m_cancelSearch = false;
			saveLoginList();
			
			BasicAuthentication auth = BasicAuthentication.getInstance();
			auth.saveCredential();
	    }
	    if(!"apply".equals(e.getActionCommand())){
			m_parent.dispose();
	    }
	}
	
	
	/**
	 * Requires a non-null list. removeAll makes each call replace the earlier rows rather than
	 * append to them. The saved user name and password come from BasicAuthentication for each
	 * alias, and stay null when no user is saved.
	 */
	public void createLoginList(Vector<BasicSourceInfo>  aliasList)
	{
		m_loginPanel.removeAll();
		int size = aliasList.size();		
		for(int j=0;j<size;j++) {
			BasicSourceInfo sourceInfo =  aliasList.get(j);
			String alias = sourceInfo.get_id();
			
			BasicAuthentication auth = BasicAuthentication.getInstance();
			BasicLoginCredential user = auth.getSavedUser(alias);
			String pwd = null;
			String userName = null;
			if(user != null)
			{
				pwd = auth.getPassword(user);
				userName = user.get_username();
			}
			
			JPanel panel = new JPanel(	new SpringLayout());
			// The alias stored as the panel name is the key saveLoginList passes back to
			// BasicAuthentication.
			panel.setName(alias);
			panel.setBorder(BorderFactory.createTitledBorder(sourceInfo.get_sourceDesc()));
			
			JLabel lblUserName = new JLabel("User Name");
			lblUserName.setOpaque(false);
			JTextField txtUserName = new JTextField();
			txtUserName.setName("txtUserName");
			txtUserName.setColumns(20);
			if(userName != null)
			{
				txtUserName.setText(userName);
				txtUserName.setEnabled(true);
			}
			
			
			JLabel lblPassword = new JLabel("Password");
			lblPassword.setOpaque(false);
			JPasswordField txtPwd = new JPasswordField();
			txtPwd.setName("txtPwd");
			txtPwd.setEchoChar('*');
			txtPwd.setColumns(20);
			
			// The password is filled in only when a saved user name exists too.
			if(userName != null && pwd != null)
			{
				txtPwd.setText(pwd);
				txtPwd.setEnabled(true);
			}
			
			
			JCheckBox chkSavePwd = new JCheckBox();
			chkSavePwd.setText("save password");
			chkSavePwd.setName("chkSavePwd");
			chkSavePwd.setOpaque(false);
			chkSavePwd.setSelected(false);
			
			// Any password returned for the user starts the save box checked.
			if(pwd != null)
				chkSavePwd.setSelected(true);

			
			JCheckBox chkAnonymous = new JCheckBox();
			chkAnonymous.setText("anonymous login");
			chkAnonymous.setName("chkAnonymous");
			chkAnonymous.setOpaque(false);
			chkAnonymous.setSelected(false);
			chkAnonymous.setVisible(true);
			chkAnonymous.addActionListener(chkAnonymousListener);
						
			// No saved user means a source that allows it starts as anonymous, with both fields
			// disabled.
			if(userName == null && !"private".equals(sourceInfo.get_accessType()))
			{
				chkAnonymous.setSelected(true);
				txtPwd.setEnabled(false);
				txtUserName.setEnabled(false);
			}
			
			// Private sources offer no anonymous option.
			if("private".equals(sourceInfo.get_accessType()))
				chkAnonymous.setVisible(false);

		    // The six children are added row by row to fill the 2 by 3 grid: user label, user
		    // field and anonymous box, then password label, password field and save box. Changing
		    // the order moves the cells.
		    panel.add(lblUserName);
			panel.add(txtUserName);
			panel.add(chkAnonymous);
			
			
		    panel.add(lblPassword);
			panel.add(txtPwd);
			panel.add(chkSavePwd);
			
	       
	        SpringUtilities.makeCompactGrid(panel, 2, 3, //rows, cols
	                                        GAP, GAP,        //initX, initY
	                                        GAP, GAP/2);       //xPad, yPad
			

	        m_loginPanel.add(panel);
		}
		
		// Sets the size the dialog's pack() works from, whatever the number of rows.
		setPreferredSize(new Dimension(550, 400));
		m_loginPanel.updateUI();
		m_loginPanel.repaint();
	}
	
	/**
	 * Walks every child of the row column, casts each to JPanel and gathers the four named
	 * controls of each row. An anonymous row is stored with a null user name and password, and the
	 * save flag forced on. An alias with no entry is added before updateUser. The try wraps the
	 * whole loop, so an exception in one row prints its trace and skips the rows after it.
	 */
	private void saveLoginList()
	{
		try {

			Component[] panels = m_loginPanel.getComponents();
		
			
			BasicAuthentication auth = BasicAuthentication.getInstance();
			
			for(int j = 0;j<panels.length;j++) {
				JPanel panel = (JPanel)panels[j];
				String alias = panel.getName();
				Component[] cList = panel.getComponents();
				
				String userName = null;
				String password = null;
				
				boolean bSavePwd = false;
				boolean bAnonymous = false;
				for (int i = 0; i < cList.length; i++)
				{
					
					if("txtUserName".equals(cList[i].getName())){
						JTextField textField = (JTextField)cList[i];
						userName = textField.getText();
					}
					else if ("txtPwd".equals(cList[i].getName())){
						// JPasswordField extends JTextField, so this cast holds and getText
						// returns the typed password.
						JTextField textField = (JTextField)cList[i];
						password = textField.getText();
					}
					else if ("chkSavePwd".equals(cList[i].getName())){
						JCheckBox chkButton = ((JCheckBox)cList[i]);
						if (chkButton.isSelected()) 
							bSavePwd = true;
					}
					else if ("chkAnonymous".equals(cList[i].getName())){
						JCheckBox chkButton = ((JCheckBox)cList[i]);
						if (chkButton.isSelected()) 
							bAnonymous = true;
					}
	
				}

				// anonymous logins are stored without user name or password
				if(bAnonymous){
					userName = null;
					password = null;
					bSavePwd = true;
				}
			
				
				if(!auth.isUserExist(alias))
					auth.addNewSource(alias);

				auth.updateUser(alias, userName, password, bSavePwd );


			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Initialised with the field declarations, which run before the constructor body, so it is
	 * ready when createLoginList attaches it. It reaches the other controls through the clicked
	 * box's parent row. Checking the box disables both text fields and clears the save box;
	 * unchecking it re-enables the fields and leaves the save box as it is.
	 */
	ActionListener chkAnonymousListener = new ActionListener() {
		public void actionPerformed(ActionEvent actionEvent) {
			AbstractButton abstractButton = (AbstractButton) actionEvent
					.getSource();
			
			Component[] cList = abstractButton.getParent().getComponents();
			for (int i = 0; i < cList.length; i++){
				if ("txtUserName".equals(cList[i].getName()) || "txtPwd".equals(cList[i].getName())) 
				{
					if(abstractButton.getModel().isSelected())
						cList[i].setEnabled(false);
					else
						cList[i].setEnabled(true);
				}
				else if ("chkSavePwd".equals(cList[i].getName()))
				{
					if(abstractButton.getModel().isSelected()){
						((JCheckBox)cList[i]).setSelected(false);
					}
				}
				
			}
			
		}
	};
	
	/**
	 * Read after the dialog closes. Closing it with the window's close box leaves the flag at its
	 * last value.
	 */
	protected boolean isCancelledSearch() {
		return m_cancelSearch;
	}
	
    
    /**
     * Standalone demo with no rows; Apply or OK still call saveCredential with nothing updated.
     */
    private static void createAndShowGUI() {
        JDialog frame = new JDialog();
        frame.setTitle("Login Dialog");
        frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
     
    
        frame.add(new JLoginPanel(frame));
        frame.pack();
        frame.setVisible(true);
    }
	
	 public static void main(String[] args) {
	        //Schedule a job for the event-dispatching thread:
	        //creating and showing this application's GUI.
	        SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	                // Turns off bold fonts in the Metal look and feel before any component is
	                // created.
	                UIManager.put("swing.boldMetal", java.lang.Boolean.FALSE);
	                createAndShowGUI();
	            }
	        });
	    }
	 
	 
	 public void setCancelSearch(boolean search) {
			m_cancelSearch = search;
	}
	 
	 
}
