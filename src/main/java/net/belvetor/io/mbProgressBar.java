/*
 * Shows progress in one shared non-modal dialog that holds a label above a progress bar.
 * getInstance builds the dialog on first use with the frame given to setOwnerFrame as its owner,
 * so that frame must be set before the first call. Setting the frame later only changes where show
 * centres the dialog. Progress events arrive through stateChanged, which turns each event type
 * into a call to one of the setters, show or hide.
 */
package net.belvetor.io;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

public class mbProgressBar implements mbProgressBarListener 
{
    private static JFrame m_frameOwner;
    private static mbProgressBar m_mbProgressBar;
    private JDialog m_dialog;
    private JPanel m_panelMain;
    private JLabel m_labelMain;
    private JProgressBar m_progressBar;
    
    /**
     * Starting size, and the smallest the dialog gets when setText resizes it; setText always
     * keeps this height.
     */
    private Dimension m_dimensionDefault = new Dimension(100, 100);
    
    protected mbProgressBar()
    {
        boolean bModal = false;
        m_dialog = m_frameOwner != null ? new JDialog(m_frameOwner, bModal) : new JDialog();

        m_dialog.setSize(m_dimensionDefault);
        m_dialog.setLocationRelativeTo(m_frameOwner);
        // The close button does nothing, so only hide, or a HIDE event, removes the dialog.
        m_dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        
        
        if(m_frameOwner == null)
            System.err.println("m_frameOwner == null");
        
        m_panelMain = new JPanel(new BorderLayout());
        
        m_labelMain = new JLabel("Progress Bar");
        m_progressBar = new JProgressBar();
        m_progressBar.setIndeterminate(false);

        m_panelMain.add(m_labelMain, BorderLayout.NORTH);
        m_panelMain.add(m_progressBar, BorderLayout.SOUTH);
        m_panelMain.setBorder(BorderFactory.createEmptyBorder( 10, 10, 10, 10 ));
        
        m_dialog.getContentPane().add(m_panelMain);
        
        m_dialog.setVisible(false);
    }

    public static synchronized mbProgressBar getInstance()
    {
        if(m_mbProgressBar == null)
        	m_mbProgressBar = new mbProgressBar();
        
        return m_mbProgressBar;
    }

    public static synchronized void setOwnerFrame(JFrame frame)
    {
    	m_frameOwner = frame;    	
    }
    
    /**
     * invalidate and validate make the dialog lay itself out again after the range changes.
     */
    public void setBounds(int nMin, int nMax)
    {
        m_progressBar.setMinimum(nMin);
        m_progressBar.setMaximum(nMax);
        m_progressBar.invalidate();
        m_dialog.validate();
    }
    
    public void setIndeterminate(boolean bVal)
	{
        m_progressBar.setIndeterminate(bVal);
        m_progressBar.invalidate();
	}

    public void setValue(int nValue)
    {
        m_progressBar.setValue(nValue);
        m_progressBar.setEnabled(true);
        m_dialog.validate();
    }

    public void show()
    {
        m_dialog.setLocationRelativeTo(m_frameOwner);
        
        m_progressBar.setEnabled(true);
        m_dialog.setVisible(true);
    }

    public void hide()
    {
        m_dialog.setVisible(false);
    }

    public void setText(String sText)
    {
        m_labelMain.setText(sText);
        
        // Width follows the text: a label 250 pixels wide gives 290, while text of 60 pixels or
        // less keeps the default width of 100.
        int nWidth = m_labelMain.getFontMetrics(m_labelMain.getFont()).stringWidth(sText) + 40;
        m_dialog.setSize(nWidth > m_dimensionDefault.width ? nWidth : m_dimensionDefault.width, m_dimensionDefault.height);

        m_panelMain.paintImmediately(m_panelMain.getBounds());		// for correct text width
        m_dialog.validate(); 
    }

    public void setTitle(String sTitle)
    {
        m_dialog.setTitle(sTitle);
        m_dialog.validate();
    }

	/**
	 * Each event acts on the singleton instance, not necessarily on this object. SETBOUNDS also
	 * resets the value to 0 and shows the dialog. SETTEXT and SETTITLE both read the event's text,
	 * and the two determinant types ignore any payload.
	 */
	@Override
	public void stateChanged(mbProgressBarEvent progressBarEvent) 
	{
		if(progressBarEvent.getEventType() == mbProgressBarEvent.EVENT_TYPE.SETBOUNDS)
		{
            // Index 0 is the minimum and index 1 the maximum.
            int[] pBounds = progressBarEvent.getBounds();

            m_mbProgressBar.setBounds(pBounds[0], pBounds[1]);
            m_mbProgressBar.setValue(0);
            m_mbProgressBar.show();
		}
		else if(progressBarEvent.getEventType() == mbProgressBarEvent.EVENT_TYPE.SETVALUE)
        {
            m_mbProgressBar.setValue(progressBarEvent.getValue());
        }
        else if(progressBarEvent.getEventType() == mbProgressBarEvent.EVENT_TYPE.SETTEXT)
        {
            m_mbProgressBar.setText(progressBarEvent.getText());
        }
        else if(progressBarEvent.getEventType() == mbProgressBarEvent.EVENT_TYPE.SETTITLE)
        {
            m_mbProgressBar.setTitle(progressBarEvent.getText());
        }
		else if(progressBarEvent.getEventType() == mbProgressBarEvent.EVENT_TYPE.SETINDETERMINANT)
		{
			m_mbProgressBar.setIndeterminate(true);
		}
		else if(progressBarEvent.getEventType() == mbProgressBarEvent.EVENT_TYPE.SETDETERMINANT)
		{
			m_mbProgressBar.setIndeterminate(false);
		}
        else if(progressBarEvent.getEventType() == mbProgressBarEvent.EVENT_TYPE.HIDE)
        {
            m_mbProgressBar.hide();
        }
        else if(progressBarEvent.getEventType() == mbProgressBarEvent.EVENT_TYPE.SHOW)
        {
            m_mbProgressBar.show();
        }
	}
}
