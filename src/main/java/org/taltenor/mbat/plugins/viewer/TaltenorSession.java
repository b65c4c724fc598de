/*
 * Holds the state of a viewer session as bean properties. It stores the server name and port, the
 * atlas name, the axis, a knife offset and three knife angles. It also stores flags for showing
 * channels and labels, plus lists of channel and label beans. Each field is public, and its setter
 * and getter store or return the value unchanged.
 */
package org.taltenor.mbat.plugins.viewer;

import java.util.ArrayList;
import java.util.Vector;

import net.belvetor.mbat.core.datatypes.mbObject;

public class TaltenorSession implements mbObject {

	public String serverName;
	public int serverPort;
	public String atlasName;
	public int axis;
	public double knifeOffset;
	public double knifeXAngle;
	public double knifeYAngle;
	public double knifeZAngle;
	public boolean channelsOn;
	public boolean labelsOn;
	public ArrayList<ChannelBean> channelData;
	public ArrayList<LabelBean> labelData;
	
	/**
	 * Leaves every field at its Java default: null references, zero numbers and false flags.
	 */
	public TaltenorSession() {
	}
	
	public void setServerName(String name) { serverName = name; }
	public String getServerName() { return serverName; }
	public void setServerPort(int port) { serverPort = port; }
	public int getServerPort() { return serverPort; }
	public void setAtlasName(String name) { atlasName = name; }
	public String getAtlasName() { return atlasName; }
	public void setAxis(int value) { axis = value; }
	public int getAxis() { return axis; }
	public void setKnifeOffset(double value) { knifeOffset = value; }
	public double getKnifeOffset() { return knifeOffset; }
	public void setKnifeXAngle(double value) { knifeXAngle = value; }
	public double getKnifeXAngle() { return knifeXAngle; }
	public void setKnifeYAngle(double value) { knifeYAngle = value; }
	public double getKnifeYAngle() { return knifeYAngle; }
	public void setKnifeZAngle(double value) { knifeZAngle = value; }
	public double getKnifeZAngle() { return knifeZAngle; }
	public void setChannelsOn(boolean value) { channelsOn = value; }
	public boolean isChannelsOn() { return channelsOn; }
	public void setLabelsOn(boolean value) { labelsOn = value; }
	public boolean isLabelsOn() { return labelsOn; }
    public void setChannelData(ArrayList<ChannelBean> value) { channelData = value; }
    public ArrayList<ChannelBean> getChannelData() { return channelData; }
    public void setLabelData(ArrayList<LabelBean> value) { labelData = value; }
    /**
     * The argument is ignored, and the method returns the stored label list, which may be null.
     */
    public ArrayList <LabelBean> getLabelData(ArrayList<LabelBean> value) {return labelData;};
    
    /**
     * Each of these mbObject methods returns null, so callers get no name, descriptions or source
     * files.
     */
    public String getName() { return null; }
    public String getSourceDescription() { return null; }
    public String getTypeDescription() { return null; }
    public Vector<String> getSourceFiles() { return null; }
}
