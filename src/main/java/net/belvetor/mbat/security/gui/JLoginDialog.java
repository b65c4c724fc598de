/*
 * Hosts the login panel in an application-modal dialog centred on the given frame. After
 * createLoginList returns, callers read the panel's cancel flag.
 */
package net.belvetor.mbat.security.gui;

import java.awt.Dialog;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

import net.belvetor.mbat.security.BasicSourceInfo;

public class JLoginDialog extends JDialog {

	private int width = 550;
	private int height = 400;
	private JLoginPanel m_loginPanel = null;	
	public JLoginDialog(JFrame f)
	{		
		setTitle("Login");
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		m_loginPanel = new JLoginPanel(this);		
		add(m_loginPanel);
		setSize(width,height);
		setLocationRelativeTo(f);
	}
	
	/**
	 * Null or empty input disposes the dialog without showing it. Otherwise the rows are rebuilt
	 * while the dialog is hidden, and the modal setVisible(true) blocks until a button or the
	 * close box disposes the dialog.
	 */
	public void createLoginList(Vector<BasicSourceInfo>  aliasList)
	{
		if(aliasList == null) {
			dispose();
			return;
		}
		if(aliasList.size() == 0 ){
			dispose();
			return;
		}
				
		setVisible(false);
		m_loginPanel.createLoginList(aliasList);
		pack();
		setVisible(true);
	}


	
	public boolean isCancelledSearch()
	{
		return m_loginPanel.isCancelledSearch();
	}

	public void setCancelSearch(boolean search) {
		m_loginPanel.setCancelSearch(search);
	}	
	
}
