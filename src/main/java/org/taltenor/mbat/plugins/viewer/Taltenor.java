package org.taltenor.mbat.plugins.viewer;

import com.sun.opengl.util.j2d.TextRenderer;
import com.sun.opengl.util.texture.TextureData;

import talraRix.core.dlGLTexture2D;
import talraRix.core.dlGLTexture3DParameters;
import talraRix.core.dlGLViewport;
import talraRix.core.dlLayer;
import talraRix.core.dlLayerFeatures;
import talraRix.core.dlLayerImage2D;
import talraRix.core.dlLayerImage2DFeatures;
import talraRix.util.dlGLUManagerTextRenderer;

import zenlaLix.JLayerGUI;
import zenlaLix.JViewportManager;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.media.opengl.GL;
import javax.media.opengl.GLException;
import javax.swing.JOptionPane;

import net.belvetor.mbat.core.datatypes.mbObject;
import net.belvetor.mbat.plugins.viewer.JLayerImage2D;
import net.belvetor.mbat.plugins.viewer.JLayerImage3D;

public class Taltenor extends JLayerImage3D implements NtNavigator {
        
    /**
     * Set by successfulConnectACP and cleared by socketClosed and logout; display draws the parent
     * image and getName shows the layer title only while it is true.
     */
    protected boolean connectStatus = false;
    protected boolean verbose = false;
    /**
     * Set by logout so that the next display call draws nothing and clears it again.
     */
    protected boolean wasConnected = false;
    /**
     * These track whether the server currently draws channels and labels; each toggle call flips
     * the flag together with the server's own setting, so the two must stay in step. Channels
     * start on, labels off.
     */
    protected boolean channelState = true;
    protected boolean labelState = false;
    protected TaltenorUI theUI = null;
    
    // Infrastructure
    protected ServerConnectionACP bin =  null;
    protected ServerConnectionXML xml = null;
    protected ArrayList<LabelBean> labels = new ArrayList<LabelBean>();
    protected ArrayList<ChannelBean> channels = new ArrayList<ChannelBean>();
    /**
     * Every navigator that receives axis and knife changes from this one; the constructor and
     * unlinkAll keep this layer itself in the list, so the broadcasts also update it.
     */
    protected Vector<NtNavigator> linkedPlugins = new Vector<NtNavigator>();
       
    // Taltenor geometry
    protected int itsAxis = 3;
    protected int xDim = 0;
    protected int yDim = 0;
    protected int zDim = 0;
    protected float xScale = 1.0f;
    protected float yScale = 1.0f;
    protected float zScale = 1.0f;
    /**
     * Knife angles are kept in radians; the UI and the status bar show degrees.
     */
    protected double knifeXAngle = 0.0;
    protected double knifeYAngle = 0.0;
    protected double knifeZAngle = 0.0;
    protected double knifeOffset = 0.0;
    
    // Slice image buffers
    protected ByteBuffer xBuffer = null;
    protected ByteBuffer yBuffer = null;
    protected ByteBuffer zBuffer = null;
    protected ByteBuffer activeBuff = null;
    protected JLayerImage2D.GLPixelFormat pixelFormat = null;
    /**
     * Raised by dataGeometry on a connection thread and consumed by display, so texture creation
     * runs on the thread that draws.
     */
    protected boolean needTexInit = false;
    protected boolean didTexInit = false;
    protected String setName = "";
    /**
     * One permit: load holds it while it waits for a second acquire, which only succeeds once
     * dataGeometry or socketClosed releases it.
     */
    protected Semaphore loadSemaphore = new Semaphore(1);
    protected Semaphore initLock = new Semaphore(1);
    
    /**
     * Named transforms from the server; mapping uses element 0 of each array, and currentTransform
     * selects which one the status bar shows.
     */
    protected Hashtable<String, TransformMatrix[]> transforms = null;
    protected String currentTransform = "";
    
    protected dlGLTexture3DParameters texP = new dlGLTexture3DParameters();

    public Taltenor() {
        transforms = new Hashtable<String, TransformMatrix[]>();
        linkedPlugins.add(this);
    }
    
    public boolean isConnected() {
    	return connectStatus;
    }
    
    /**
     * Restores a saved session: it connects, waits for the server's geometry, then replays the
     * saved axis, labels, channels and knife onto this layer and the server.
     */
    public void load(GL gl,  mbObject obj) {
    	
    	// The UI must exist before any connection callback runs, since they all update it.
    	if ( theUI == null) {
    		createLayerGUIFactory();
    	}
        if ( obj instanceof  TaltenorSession){
            try {
                // Takes the only permit, so the second acquire below has to wait for a release.
                loadSemaphore.acquire();
                TaltenorSession n = (TaltenorSession)obj;
                TaltenorServerID server = new TaltenorServerID(n.serverName, n.serverPort);
                login(server, n.atlasName);
                // Waits at most 30 seconds for dataGeometry or socketClosed to release a permit;
                // the boolean result is not used, and connectStatus alone decides whether the
                // session is replayed.
                loadSemaphore.tryAcquire(30, TimeUnit.SECONDS);
                if ( connectStatus ) {
                    // Textures are built here as well as in display, under the same buffer lock.
                    if ( activeBuff != null) {
                        synchronized(activeBuff) {
                            initTextures();
                        }
                    }
                    theUI.setServerName(n.serverName);
                    theUI.setServerPort(n.serverPort);
                    // Setting itsAxis to 0 first makes doSetAxis treat any saved axis other than 0
                    // as a change, so it resets the knife, picks the buffer and informs the
                    // server.
                    itsAxis = 0;
                    doSetAxis(n.axis);
                    theUI.setAxisButton(itsAxis);

                    // The restored labels go to the server; voiDrawToggle flips the server's
                    // drawing, so it is sent only when the saved session had labels on, matching
                    // labelState, which starts false.
                    labels = n.labelData;
                    labelDataChanged(new Vector<LabelBean>(labels));
                    if ( n.isLabelsOn() ) {
                        theUI.setDrawLabelsButton(true);
                        labelState = true;
                        bin.voiDrawToggle();
                    }

                    // As for labels, the channel draw toggle is sent only when the session had
                    // channels on.
                    channels = n.channelData;
                    channelDataChanged(new Vector<ChannelBean>(channels));
                    if ( n.isChannelsOn() ) {
                        theUI.setDrawChannelsButton(true);
                        channelState = true;
                        bin.channelDrawToggle();
                    }

                    knifeOffset = n.knifeOffset;
                    knifeXAngle = n.knifeXAngle;
                    knifeYAngle = n.knifeYAngle;
                    knifeZAngle = n.knifeZAngle;
                    // The knife is set last, after a one-second pause, through the broadcasting
                    // overload so linked navigators follow it.
                    Thread.sleep(1000);
                    setKnifePosition(knifeOffset, new NTPoint3D(knifeXAngle, knifeYAngle, knifeZAngle));
                }
                // The permit is released whether or not the connection succeeded, so the next
                // load can go ahead.
                loadSemaphore.release();
            }
            catch (InterruptedException e) {
                String message;
                message = "Connection attempt timed out";
                JOptionPane.showMessageDialog(null, message);
            }
        } else {
            // Any other object is refused with a dialog and nothing is connected.
            String message;
            message = "To use this plugin, you need to load the Taltenor\n" +
                    " plugin and login to a Taltenor server";
            JOptionPane.showMessageDialog(null, message);
        }
    }
    
    /**
     * Creates the UI once and fills it with the current lists, or their placeholders when empty;
     * later calls return the same instance.
     */
    public JLayerGUI createLayerGUIFactory() {
        if (theUI == null){
            theUI = new TaltenorUI( this );
            theUI.updateLabels(getLabels());
            theUI.updateChannels(getChannels());
            theUI.updateTransforms(getTransforms());
        }
        return theUI;
    }
    
    @Override
    public String getName() {
    	String result;
    	// Before a connection, or after logout or a closed socket, the fixed plugin name shows
    	// instead of the title set through setTitle.
    	if ( !isConnected() ) {
    		result = "Taltenor";
    	} else {
    		result = super.getName();
    	}
    	return result;
    }
    
    @Override
    public String getPluginName() {
    	return getName();
    }
    
    /**
     * Detaches itsTarget from the whole linked group: each member drops the target and the target
     * drops each member. A snapshot array is used because removeLink on this layer edits
     * linkedPlugins during the loop.
     */
    public void unlinkTarget(NtNavigator itsTarget) {
        NtNavigator [] nta = new NtNavigator[linkedPlugins.size()];
        nta = linkedPlugins.toArray(nta);
        for (int i = 0; i < nta.length; i++) {
            nta[i].removeLink(itsTarget);
            itsTarget.removeLink(nta[i]);
        }
    }
    
    @Override
    public void removeLink(NtNavigator itsTarget) {
        // Null and self are ignored, so this layer never leaves its own list; the UI is refreshed
        // either way.
        if ( ( itsTarget != null ) && ( itsTarget != this) ) {
            linkedPlugins.remove(itsTarget);
        }
        theUI.updateValues(false);
    }
    
    /**
     * Merges itsTarget into this group by linking it with every current member in both directions,
     * this layer included; addLink skips duplicates, so repeating a link adds nothing.
     */
    public void linkToTarget(NtNavigator itsTarget) {
        NtNavigator [] nta = new NtNavigator[linkedPlugins.size()];
        nta = linkedPlugins.toArray(nta);
        for (int i = 0; i < nta.length; i++) {
            nta[i].addLink(itsTarget);
            itsTarget.addLink(nta[i]);
        }
    }
    
    @Override
    public void addLink(NtNavigator itsTarget) {
        // Null, self and entries already present are skipped.
        if ( ( itsTarget != null ) && ( itsTarget != this) && !linkedPlugins.contains(itsTarget)) {
            linkedPlugins.add(itsTarget);
        }
        theUI.updateValues(false);
    }
    
    /**
     * Asks for confirmation only when other navigators are linked; a dialog result of 0 is
     * YES_OPTION. Every member then drops this layer, and the list is reset to hold only this
     * layer.
     */
    public void unlinkAll() {
        boolean doWork = true;
        if ( linkedPlugins.size() > 1 ) {
            doWork = JOptionPane.showConfirmDialog(theUI, "Really unlink this session from all the others?", null, JOptionPane.YES_NO_OPTION) == 0;
        }
        if ( doWork ) {
            NtNavigator [] nta = new NtNavigator[linkedPlugins.size()];
            nta = linkedPlugins.toArray(nta);
            for (int i = 0; i < nta.length; i++) {
                nta[i].removeLink(this);
            }
            linkedPlugins.clear();
            linkedPlugins.add(this);
        }
    }
    
    /**
     * Builds the choice list for linking: this layer first, then a record with a null navigator,
     * then every NtNavigator layer in any viewport other than this one, each flagged with whether
     * it is linked now.
     */
    public ArrayList<PluginRecord> getLinkablePlugins() {
        ArrayList<PluginRecord> result = new ArrayList<PluginRecord>();
        result.add(new PluginRecord(this, false));
        result.add(new PluginRecord(null, false));
        Vector<dlLayer> vLayersAll = new Vector<dlLayer>();
        // get viewports:
        for ( dlGLViewport viewport : JLayerGUI.getViewportManager().getViewports() ) {
            // get all layers from current viewport and save to vector
            vLayersAll.addAll(viewport.getLayers());
        }
        
        for (Iterator<dlLayer> iter = vLayersAll.iterator(); iter.hasNext();) {
            dlLayer obj = iter.next();
            
            // if a Taltenor navigator, then add the plugin
            if ( (obj instanceof NtNavigator) && (obj != this) ) {
                result.add(new PluginRecord((NtNavigator) obj, linkedPlugins.contains(obj)));
            }
        }
        
        return result;
    }
    
    /**
     * With no transforms it returns the single entry "none available"; otherwise the key names in
     * Hashtable order, which is unspecified. On a non-empty set toArray returns an array sized
     * exactly to the set.
     */
    public String [] getTransforms() {
        String [] result = null;
        if ( transforms.isEmpty()) {
            result = new String[1];
            result[0] = "none available";
        } else {
            Set<String> s = transforms.keySet();
            result = s.toArray(new String[1]);
        }
        return result;
    }
    
    /**
     * Returns the live list, not a copy, when it has entries; when empty, a fresh one-entry
     * placeholder with id -1 and black colour stands in for the UI.
     */
    public ArrayList<ChannelBean> getChannels() {
        ArrayList<ChannelBean> result = channels;
        if (channels.size() <= 0) {
            result = new ArrayList<ChannelBean>();
            result.add(new ChannelBean(-1, "No channels: must log in", true, Color.BLACK));
        }
        return result;
    }
    
    /**
     * Sends one changed channel to the server and, while channels are drawn, resends the unchanged
     * knife position; without a connection nothing happens.
     */
    public void channelDataChanged(ChannelBean c) {
        if ( bin != null ) {
            Vector<ChannelBean> channelVec = new Vector<ChannelBean>();
            channelVec.add(c);
            bin.channelUpdate(channelVec);
            if (channelState) {
                bin.positionKnife(new NTPoint3D(knifeXAngle, knifeYAngle, knifeZAngle), knifeOffset);
            }
        }
    }
    
    /**
     * Same as the single-channel form, for a whole list at once.
     */
    public void channelDataChanged(Vector<ChannelBean> c) {
        if ( bin != null ) {
            bin.channelUpdate(c);
            if (channelState) {
                bin.positionKnife(new NTPoint3D(knifeXAngle, knifeYAngle, knifeZAngle), knifeOffset);
            }
        }
    }
    
    /**
     * Flips the local flag and the server's channel drawing together, then resends the knife; bin
     * must be non-null here.
     */
    public void showChannels() {
        if ( verbose ) {
            System.out.println("Show Channels");
        }
        channelState = !channelState;
        bin.channelDrawToggle();
        bin.positionKnife(new NTPoint3D(knifeXAngle, knifeYAngle, knifeZAngle), knifeOffset);
    }
    
    /**
     * As getChannels: the live list, or a placeholder with id -1 when empty.
     */
    public ArrayList<LabelBean> getLabels() {
        ArrayList<LabelBean> result = labels;
        if (labels.size() <= 0) {
            result = new ArrayList<LabelBean>();
            result.add(new LabelBean(-1, "none available", "No labels", true, true, Color.BLACK));
        }
        return result;
    }
    
    /**
     * Label counterparts of channelDataChanged; the knife is resent only while labels are drawn,
     * and nothing is sent without a connection.
     */
    public void labelDataChanged(LabelBean l) {
        if ( bin != null ) {
            Vector<LabelBean> labelVec = new Vector<LabelBean>();
            labelVec.add(l);
            bin.labelUpdate(labelVec);
            if ( labelState ) {
                bin.positionKnife(new NTPoint3D(knifeXAngle, knifeYAngle, knifeZAngle), knifeOffset);
            }
        }
    }
    
    public void labelDataChanged(Vector<LabelBean> l) {
        if ( bin != null ) {
            bin.labelUpdate(l);
            if ( labelState ) {
                bin.positionKnife(new NTPoint3D(knifeXAngle, knifeYAngle, knifeZAngle), knifeOffset);
            }
        }
    }
    
    /**
     * Flips label drawing locally and on the server, then resends the knife; requires a
     * connection.
     */
    public void showLabels() {
        labelState = !labelState;
        bin.voiDrawToggle();
        bin.positionKnife(new NTPoint3D(knifeXAngle, knifeYAngle, knifeZAngle), knifeOffset);
    }

    /**
     * Broadcasts an axis change to every linked navigator, this one included. Holding the Vector's
     * own lock keeps its synchronized add and remove calls from other threads waiting until the
     * loop ends.
     */
    public void setAxis(int axis) {
        synchronized( linkedPlugins) {
            for( Iterator<NtNavigator> iter = linkedPlugins.iterator(); iter.hasNext();) {
                iter.next().doSetAxis(axis);
            }
        }
    }

    @Override
    public void doSetAxis(int axis) {
        // A repeated axis does nothing, so the knife is not reset.
        if ( itsAxis != axis ) {
            knifeOffset = 0.0;
            knifeXAngle = 0.0;
            knifeYAngle = 0.0;
            knifeZAngle = 0.0;
            itsAxis = axis;
            double span = 1.0;
            // incr is 1/xDim (0.005 for xDim 200) and span is the dimension along the slicing axis
            // divided by xDim, e.g. 0.5 for axis 2 with yDim 100 and xDim 200; both go to the
            // knife dialog.
            double incr = 1.0 / xDim;
            int h = 0;
            int v = 0;
            
            // Each case picks the slice's pixel width and height, the buffer that will receive
            // pixels and the parent's active axis; axes 0 and 3 both fall to default and use the z
            // buffer.
            switch ( axis ) {
                case 1:
                    h = zDim;
                    v = yDim;
                    activeBuff = xBuffer;
                    setActiveAxis(1);
                    break;
                case 2:
                    h = zDim;
                    v = xDim;
                    activeBuff = yBuffer;
                    setActiveAxis(2);
                    span = (double)yDim / (double)xDim;
                    break;
                default:
                    h = xDim;
                    v = yDim;
                    activeBuff = zBuffer;
                    setActiveAxis(0);
                    span = (double)zDim / (double)xDim;
            }

            if (!getIsActive()) {
                theUI.setAxisButton(axis);
            }
            // Zero h or v means no geometry has arrived yet, so the server is not told.
            if ( ( h != 0 ) && ( v != 0 ) ) {

                // Set knife dialog parameters
                theUI.setKnifePositionParams(span, incr);

                // The server axis index is one less than the mbat axis;
                // axis 0 wraps around to 2
                int sAxis = axis - 1;
                // So mbat axis 1 reaches the server as 0, and axes 0 and 3 both as 2.
                if ( sAxis < 0 ) {
                    sAxis = 2;
                    
                }
                bin.changeAxis(sAxis);

                // Update the server
                bin.positionKnife(new NTPoint3D(knifeXAngle, knifeYAngle, knifeZAngle), knifeOffset);
            }
        }
    }
    
    public int getAxis() {
        return itsAxis;
    }
    
    /**
     * Maps the stored axis to the parent's texture index: 3 becomes 0, the others pass through, so
     * 0 and 3 address the same z texture.
     */
    public int getMbatAxis() {
        int result = 0;
        if ( itsAxis != 3 ) {
            result = itsAxis;
        }
        return result;
    }
    
    /**
     * Entry point for a single knife control: the value (the offset, or an angle in degrees) goes
     * to this layer's UI first, then to every linked navigator.
     */
    public void setKnifePosition(int axis, double value) {
        theUI.setKnifePosition(axis, value);
        synchronized(linkedPlugins) {
            for ( Iterator<NtNavigator> iter = linkedPlugins.iterator(); iter.hasNext(); ) {
                iter.next().doSetKnifePosition(axis, value);
            }
        }
    }
    
    @Override
    public void doSetKnifePosition(int axis, double value) {
        
        // Axis 0 is the offset and is stored as given; axes 1 to 3 are angles converted from
        // degrees, e.g. 90 becomes about 1.5708. An axis outside 0 to 3 changes nothing but still
        // resends the knife.
        double grad = Math.PI / 180;
        if ( axis != 0 ) {
            value *= grad;
        }
        
        switch ( axis ) {
            case 0:
                knifeOffset = value;
                break;
            case 1:
                knifeXAngle = value;
                break;
            case 2:
                knifeYAngle = value;
                break;
            case 3:
                knifeZAngle = value;
                break;
        }
        // Only layers that are not active echo the change into their UI, passing the converted
        // value.
        if (!getIsActive()) {
            theUI.setKnifePosition(axis, value);
        }
        if (bin != null) {
            bin.positionKnife(new NTPoint3D(knifeXAngle, knifeYAngle, knifeZAngle), knifeOffset);
        }
    }
    
    public double getKnifeOffset() {
        return knifeOffset;
    }
    
    /**
     * Sets the offset and all three angles, in radians, on every linked navigator at once; load
     * uses it to restore a saved knife.
     */
    public void setKnifePosition(double offset, NTPoint3D angle) {
        synchronized(linkedPlugins) {
            for ( Iterator<NtNavigator> iter = linkedPlugins.iterator(); iter.hasNext(); ) {
                iter.next().doSetKnifePosition(offset, angle);
            }
        }
    }
    
    @Override
    public void doSetKnifePosition(double offset, NTPoint3D angle) {
        
        knifeOffset = offset;
        knifeXAngle = angle.x;
        knifeYAngle = angle.y;
        knifeZAngle = angle.z;
        if ( ! getIsActive() ) {
            // Converts the stored radians back to degrees for the UI, e.g. 0.5236 shows as 30.
            double rad = 180 / Math.PI;
            theUI.setKnifePosition(0, offset);
            theUI.setKnifePosition(1, angle.x * rad);
            theUI.setKnifePosition(2, angle.y * rad);
            theUI.setKnifePosition(3, angle.z * rad);
            theUI.repaint(40);
        }
        // As in the single axis overload, the server is only told when there is a connection.
        if (bin != null) {
            bin.positionKnife(new NTPoint3D(knifeXAngle, knifeYAngle, knifeZAngle), knifeOffset);
        }
    }
    
    /**
     * Zoom is sent only while connected; positive amounts pass as they are, e.g. 3 gives 3.0.
     */
    public void setZoom(int amount) {
        if (bin != null){
            float zoom = amount;
            // Negative amounts zoom out by their reciprocal, so -2 gives a zoom of 0.5; 0 is
            // passed on as 0.
            if (amount < 0) {
                zoom = (float)1.0/(float)-amount;
            }
            bin.zoomView(zoom);
        }
    }
    
    /**
     * Walks .mbat, plugins, mbViewer and Taltenor under the user's home directory, creating and
     * reporting only the first missing level; the final mkdirs then creates whatever is still
     * missing. Returns the full path with a trailing separator, e.g.
     * <home>/.mbat/plugins/mbViewer/Taltenor/ where the separator is '/'.
     */
    public String getConfigurationPath() {
        String rootPath = System.getProperty("user.home");
        char separator = File.separatorChar;
        String tpath = "" + rootPath + separator + ".mbat";

        File tFile = new File(tpath);

        if( tFile.exists() && tFile.isDirectory() ) {

            tpath += separator + "plugins";

            tFile = new File(tpath);

            if( tFile.exists() && tFile.isDirectory() ) {

                tpath += separator + "mbViewer";

                tFile = new File(tpath);

                if( tFile.exists() && tFile.isDirectory() ) {

                    tpath += separator + "Taltenor";

                    tFile = new File(tpath);

                    if( tFile.exists() && tFile.isDirectory() ) {
                    } else {
                        System.err.println("No Taltenor directory, attempting to create");

                        if(!tFile.mkdir()) {
                            System.err.println("Could not make Taltenor directory");
                        }
                    }
                } else {
                    System.err.println("No mbViewer directory, attempting to create");

                    if(!tFile.mkdir()) {
                        System.err.println("Could not make mbViewer directory");
                    }
                }
            } else {
                System.err.println("No plugins directory, attempting to create");

                if(!tFile.mkdir()) {
                    System.err.println("Could not make plugins directory");
                }
            }
        } else {
            System.err.println("No .mbat directory, attempting to create");

            if(!tFile.mkdir()) {
                System.err.println("-->Could not make .mbat directory");
            }
        }

        // The returned path is built from the names again, independent of the checks above.
        rootPath += separator + ".mbat" + separator + "plugins" + separator +
                "mbViewer" + separator + "Taltenor" + separator;
        new File(rootPath).mkdirs();
        return rootPath;
    }
    
    /**
     * Starts the binary connection, with no atlas, and the XML connection, each on its own thread
     * against the same host; this layer is passed to both so they can call back. Returns at once,
     * before either has connected.
     */
    public void login(TaltenorServerID target) {
        InetSocketAddress addr = new InetSocketAddress(target.serverName, target.binaryPort);
        bin = new ServerConnectionACP(addr, this, null);
        new Thread(bin).start();

        addr = new InetSocketAddress(target.serverName, target.xmlPort);
        xml = new ServerConnectionXML(addr, this);
        new Thread(xml).start();
    }
    
    /**
     * Same as above, but the ACP connection is given the atlas name to open.
     */
    public void login(TaltenorServerID target, String atlas) {
        InetSocketAddress addr = new InetSocketAddress(target.serverName, target.binaryPort);
        bin = new ServerConnectionACP(addr, this, atlas);
        new Thread(bin).start();
        
        addr = new InetSocketAddress(target.serverName, target.xmlPort);
        xml = new ServerConnectionXML(addr, this);
        new Thread(xml).start();        
    }
    
    /**
     * Unlinks first, which may ask for confirmation, then ends the session: wasConnected makes the
     * next display draw nothing, the UI gets the placeholder lists, and the knife and the three
     * pixel buffers are reset. bin must be non-null here.
     */
    public void logout() {
        unlinkAll();
        connectStatus = false;
        wasConnected = true;
        bin.sendLogout();
        bin = null;

        theUI.serverDisconnected();
        labels.clear();
        channels.clear();
        transforms.clear();
        theUI.updateLabels(getLabels());
        theUI.updateChannels(getChannels());
        theUI.updateTransforms(getTransforms());

        knifeOffset = 0.0;
        knifeXAngle = 0.0;
        knifeYAngle = 0.0;
        knifeZAngle = 0.0;
        xBuffer = null;
        yBuffer = null;
        zBuffer = null;
        
        JViewportManager.repaint();
    }
    
    @Override
    public void display( GL gl, int w, int h ) {
        
        // Textures are created here when dataGeometry has asked for it, holding the buffer lock so
        // putPixels cannot write meanwhile.
        if ( needTexInit && activeBuff != null) {
            synchronized(activeBuff) {
                initTextures();
            }
        }
        
        // The parent image is drawn only while connected; the first frame after logout draws
        // nothing and clears wasConnected.
        if ( !connectStatus && wasConnected ) {
            wasConnected = false;
        } else if ( connectStatus ) {
            super.display(gl, w, h);
        }
    }
    
    /*
     Check whether the mouse position lies inside the current image
     */
    protected boolean getMouseInImage(int h, int v) {
        
        int hmax = 0;
        int vmax = 0;
        
        // Limits follow the slice orientation and are inclusive, so h equal to hmax still counts.
        // For axis 0, or any other value, both limits stay 0 and only (0,0) counts as inside.
        switch(getAxis()) {
            case 1:
                hmax = zDim;
                vmax = yDim;
                break;
            case 2:
                hmax = xDim;
                vmax = zDim;
                break;
            case 3:
                hmax = xDim;
                vmax = yDim;
                break;
            default:
                break;
        }
        if ( h >= 0 && v >= 0 && h <= hmax && v <= vmax ) {
            return true;
        }
        return false;
    }
    
    /*
     Get coordinates in Taltenor atlas space. The image position is
     scaled by the x dimension, and the knife rotation is applied about
     the knife offset to get the atlas space coordinates.
     */
    protected NTPoint3D getAtlasSpaceCoord(int h, int v) {
        double x = 0.0;
        double y = 0.0;
        double z = 0.0;
        
        NTPoint3D knifeTrans = new NTPoint3D(); // Move the knife plane to the origin
        NTPoint3D iKnifeTrans = new NTPoint3D(); // Invert knifeTrans
        // Pixel positions are scaled by xDim into a centred space: x = 2h/xDim - 1 runs from -1 to
        // 1, and the other axes run over plus or minus their dimension over xDim. With xDim 200,
        // yDim 100, h 150 and v 25 on axis 3, x is 0.5 and y is -0.25; the knife offset gives the
        // third coordinate.
        switch(getAxis()) {
            case 1:
                x = knifeOffset;
                knifeTrans.x = -x;
                iKnifeTrans.x = x;
                y = 2 * v / (double)xDim - (double)yDim / (double)xDim;
                z = 2 * h / (double)xDim - (double)zDim / (double)xDim;
                break;
            case 2:
                x = 2 * h / (double)xDim - 1;
                y = knifeOffset;
                knifeTrans.y = -y;
                iKnifeTrans.y = y;
                z = 2 * v / (double)xDim - (double)zDim / (double)xDim;
                break;
            case 3:
                x = 2 * h / (double)xDim - 1;
                y = 2 * v / (double)xDim - (double)yDim / (double)xDim;
                z = knifeOffset;
                knifeTrans.z = -z;
                iKnifeTrans.z = z;;
                break;
            default:
                break;
        }
        
        
        // Calculate the transform for the knife. We need to drop the
        // angle on the point in the Taltenor image.
        TransformMatrix t1 = TransformMatrix.CreateTranslateTransform(knifeTrans);
        // The matrices are combined in call order: move the knife plane to the origin, rotate
        // about x, y and z by the knife angles, then move back, so with all angles 0 the point is
        // unchanged.
        TransformMatrix t2 = TransformMatrix.CreateTranslateTransform(iKnifeTrans);
        TransformMatrix tX = TransformMatrix.CreateRotateTransform(1, knifeXAngle);
        TransformMatrix tY = TransformMatrix.CreateRotateTransform(2, knifeYAngle);
        TransformMatrix tZ = TransformMatrix.CreateRotateTransform(3, knifeZAngle);
        TransformMatrix a = tX.premultiply(t1);
        a = tY.premultiply(a);
        a = tZ.premultiply(a);
        a = t2.premultiply(a);
        
        NTPoint3D r = new NTPoint3D(x, y, z);
        r = a.transform(r);
        return r;
    }
    
    /**
     * Stores or replaces a transform under its name and makes it current, so the status bar starts
     * showing mapped coordinates for it, and refreshes the UI list.
     */
    public void addTransformation(String itsName, TransformMatrix[] newTransform) {
        if (transforms.containsKey(itsName)) {
            transforms.remove(itsName);
        }
        transforms.put(itsName, newTransform);
        currentTransform = itsName;
        theUI.updateTransforms(getTransforms());
        
    }
    
    /**
     * Accepts any name; getMappedCoord shows nothing for a name with no stored transform.
     */
    public void setTransformName(String transName) {
        currentTransform = transName;
    }
    
    /**
     * Applies only the first matrix of the named array to the atlas point; with no transform under
     * currentTransform the atlas point is returned as is.
     */
    protected NTPoint3D getMappedSpaceCoord(int h, int v) {
        NTPoint3D result = getAtlasSpaceCoord(h, v);
        TransformMatrix[] trans = transforms.get(currentTransform);
        if (trans != null) {
            result = trans[0].transform(result);
        }
        return result;
    }
    
    /*
     The following functions construct some readable strings that reflect the
     mouse position in the image.
     */
    protected String getAtlasCoord(int h, int v) {
        
        String result = "";
        // Empty when the pressed point is outside the slice, so the status line stays blank.
        if (getMouseInImage(h, v)) {
            NTPoint3D ap = getAtlasSpaceCoord(h, v);
            // The space flag and width 7 keep the columns aligned, e.g. 0.5 prints as "  0.500"
            // and -0.25 as " -0.250".
            result = String.format("Atlas space: (%1$ 7.3f,%2$ 7.3f,%3$ 7.3f)",ap.x,ap.y,ap.z);
        }
        return result;
    }
    
    protected String getMappedCoord(int h, int v) {
        String result = "";
        
        // Hashtable.get throws on a null key, so the name is checked for null first.
        if (currentTransform != null) {
            if (transforms.get(currentTransform) != null) {
                if(getMouseInImage(h, v)) {
                    NTPoint3D ap = getMappedSpaceCoord(h, v);
                    result = String.format("%4$s: (%1$ 7.3f,%2$ 7.3f,%3$ 7.3f)",ap.x,ap.y,ap.z,currentTransform);
                }
            }
        }
        return result;
    }
    
    protected  String getOffsetString() {
        return String.format("Knife offset: %1$ 6.3f",knifeOffset);
    }
    
    protected String getAngleString() {
        // Converts the stored radians to degrees, e.g. pi/2 prints as 90.000.
        double radConv = 180/Math.PI;
        double xDeg = knifeXAngle * radConv;
        double yDeg = knifeYAngle * radConv;
        double zDeg = knifeZAngle * radConv;
        return String.format("Rotation: %1$ 7.3f, %2$ 7.3f, %3$ 7.3f", xDeg, yDeg, zDeg);
    }
    
    /*
     This function draws info to the screen.
     */
    public void drawStatusBarText( GL gl, final int w, final int h ) {
        
        // Draws three yellow lines on each side of the status bar: the name and the mapped and
        // atlas coordinates on the left, slice size, knife offset and angles on the right. Nothing
        // is drawn without an active texture or the font.
        dlGLTexture2D	texture2D = getActiveTexture();
        
        if( texture2D == null ) {
            return;
        }
        
        String sFont = "SansSerif-Bold-12";
        TextRenderer tr = dlGLUManagerTextRenderer.getInstance().getTextRenderer(sFont);
        
        if( tr == null ) {
            System.err.println("Taltenor::drawStatusBarText (): could not find font " + sFont );
            return;
        }
        
        // TextRenderer measures from the bottom left, so the first line sits 20 pixels under the
        // bar's top and each following line moves down by lineHeight.
        int hMargin = getStatusBarPosition().x + 10;
        int vMargin = getStatusBarPosition().y + getStatusBarDimension().y - 20;
        int lineHeight = 18;
        // The coordinates shown are those of the point where the mouse was pressed, not its
        // current position.
        Point mouseLoc = convertWorldToLocalSpace(gl, getAbsMousePressed(), w, h);
        
        // for coronal views we flip the mouse y-coord to be top-relative
        if ( getActiveAxis() == 2 ) {
            mouseLoc.y = texture2D.getHeight() - mouseLoc.y;
        }
        
        //	start to render text here
        tr.beginRendering(w, h);
        
        //	set color
        tr.setColor(Color.YELLOW);
        
        int base;
        
        // Text on left side of window
        base = vMargin;
        tr.draw(getName(), hMargin, base);
        base -= lineHeight;
        tr.draw(getMappedCoord(mouseLoc.x, mouseLoc.y), hMargin, base);
        base -= lineHeight;
        tr.draw(getAtlasCoord(mouseLoc.x, mouseLoc.y), hMargin, base);
        
        // Text on right side of window
        base = vMargin;
        String text = String.format("Size: %1$d x %2$d", texture2D.getWidth(), texture2D.getHeight());
        Rectangle2D textBounds = tr.getBounds(text);
        // Subtracting the text width right-aligns each line with the same margin as the left side.
        tr.draw(text, w - (hMargin + (int)textBounds.getWidth()), base);
        base -= lineHeight;
        text = getOffsetString();
        textBounds = tr.getBounds(text);
        tr.draw(text, w - (hMargin + (int)textBounds.getWidth()), base);
        
        base -= lineHeight;
        text = getAngleString();
        textBounds = tr.getBounds(text);
        tr.draw(text, w - (hMargin + (int)textBounds.getWidth()), base);
        
        
        //	flush everything; that is, render everything
        tr.flush();
        
        //	finish rendering
        tr.endRendering();
    }
    
    /**
     * Builds one single-slice texture per axis from its buffer: the x buffer into mbat index 1, y
     * into 2 and z into 0, uploaded as BGRA unsigned bytes into an RGBA texture. display and load
     * call it while holding the activeBuff lock.
     */
    protected void initTextures() {
        
        // Cleared first, so a dataGeometry arriving during this call raises it again and causes
        // another pass.
        needTexInit = false;
        setPixelTransferScale(1.0f);
        setPixelTransferBias(0.0f);
        
        pixelFormat = new JLayerImage2D.GLPixelFormat();
        pixelFormat.nInternalFormat = GL.GL_RGBA;
        pixelFormat.nPixelFormat = GL.GL_BGRA;
        pixelFormat.nPixelType = GL.GL_UNSIGNED_BYTE;
        
        TextureData texD = new TextureData(0, 0, 0, 0, 0, 0, false, false, false, null, null);
        texD.setHaveGL12(true);
        texD.setInternalFormat(pixelFormat.nInternalFormat);
        texD.setBorder(pixelFormat.nBorder);
        texD.setPixelFormat(pixelFormat.nPixelFormat);
        texD.setPixelType(pixelFormat.nPixelType);
        texD.setMipmap(pixelFormat.bMipMap);
        texD.setIsDataCompressed(false);
        texD.setMustFlipVertically(false);
        
        synchronized(activeBuff) {
            // Add the xAxis texture
            xBuffer.flip();
            // Width is rounded up past the next multiple of 4: zDim 10 gives 12, zDim 12 gives 16;
            // this matches the row width the buffer was allocated with.
            texD.setWidth(4 * (1 + zDim / 4));
            texD.setHeight(yDim);
            texD.setBuffer(xBuffer);
            addTexture(1, texD, texP);
            setVirtualSliceCount(1, 1);
            setTextureIndex(1, 1);

            // Add the yAxis texture
            yBuffer.flip();
            texD.setWidth(4 * (1 + xDim / 4));
            texD.setHeight(zDim);
            texD.setBuffer(yBuffer);
            addTexture(2, texD, texP);
            setVirtualSliceCount(2, 1);
            setTextureIndex(2, 1);

            // Add the zAxis texture
            zBuffer.flip();
            texD.setWidth(4 * (1 + xDim / 4));
            texD.setHeight(yDim);
            texD.setBuffer(zBuffer);
            addTexture(0, texD, texP);
            setVirtualSliceCount(0, 1);
            setTextureIndex(0, 1);
        }
        
        texD = null;
        bin.positionKnife(new NTPoint3D(knifeXAngle, knifeYAngle, knifeZAngle), knifeOffset);
        
        didTexInit = true;
    }
    
    /**
     * When the current axis is dirty, uploads the whole active buffer into slice 0 of that axis'
     * texture, using the pixel format and padded widths of initTextures; on a normal return the
     * dirty flag is cleared whatever happened.
     */
    protected void updateTextureData(GL gl) {
        
        getMbatAxis();
        int width = 0;
        int height = 0;
        TextureData tex = null;
        
        if(getIsDirty(getMbatAxis()) && activeBuff !=null) {
            switch(getAxis()) {
                case 0:
                case 3:
                    width = 4 * (1 + xDim / 4);
                    height = yDim;
                    break;
                case 1:
                    width = 4 * (1 + zDim / 4);
                    height = yDim;
                    break;
                case 2:
                    width = 4 * (1 + xDim / 4);
                    height = zDim;
                    break;
                default:
                    break;
            }
            gl.glPushClientAttrib(GL.GL_CLIENT_PIXEL_STORE_BIT);
            // Alignment 1 lets rows be read without padding; the client pixel-store and pixel-mode
            // state are pushed so they can be restored after the upload.
            gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT,  1);
            
            gl.glPushAttrib(GL.GL_PIXEL_MODE_BIT);
            setGLPixelTransferScaleBias(gl, getPixelTransferScale(), getPixelTransferBias());
            
            if (pixelFormat != null) {
                tex = new TextureData(0, 0, 0, 0, 0, 0, false, false, false, null, null);
                tex.setHaveGL12(true);
                tex.setInternalFormat(pixelFormat.nInternalFormat);
                tex.setBorder(pixelFormat.nBorder);
                tex.setPixelFormat(pixelFormat.nPixelFormat);
                tex.setPixelType(pixelFormat.nPixelType);
                tex.setMipmap(pixelFormat.bMipMap);
                tex.setIsDataCompressed(false);
                tex.setMustFlipVertically(false);
                // Full capacity in case limit is out of whack
                activeBuff.limit(activeBuff.capacity());
                tex.setBuffer(activeBuff);
                tex.setWidth(width);
                tex.setHeight(height);
                synchronized(activeBuff) {
                    // Rewind the buffer
                    activeBuff.position(0);
                    if (tex != null) {
                        dlLayerImage2D.TextureSlice slice = getTexture(getMbatAxis(), 0);
                        try {
                            if ( slice != null && slice.getTexture2D() != null ) {
                                slice.getTexture2D().updateImage(tex, texP);
                            }
                            slice = null;
                        } catch (GLException e) {
                            System.err.println(e.getStackTrace());
                        } catch (IndexOutOfBoundsException e) {
                            System.err.println("Taltenor.updateTextureData(): IndexOutOfBoundsException");
                            System.out.println("Buffer position: " + activeBuff.position());
                            System.out.println("   Buffer limit: " + activeBuff.limit());
                            System.out.println("Buffer capacity: " + activeBuff.capacity());
                        }
                    } else {
                        System.err.println("             null TextureData");
                    }
                }
                gl.glPopAttrib();
                gl.glPopClientAttrib();
                tex.flush();
                tex=null;
            } else {
                System.err.println("             null GLPixelFormat");
            }
        } else if (activeBuff == null) {
            System.err.println("             activeBuff is null");
        }
        setIsDirty(getMbatAxis(), false);
    }
    
    /**
     * Called when the server reports the atlas dimensions: it stores them, allocates the three
     * padded slice buffers, makes the z buffer active, asks display to create textures and, if
     * load is waiting, lets it continue. theUI must already exist.
     */
    public void dataGeometry(int xDim, int yDim, int zDim, float xScale, float yScale, float zScale) {
        theUI.setVirtualKnifeDisplaySize(xDim, yDim, zDim);
        this.xDim = xDim;
        this.yDim = yDim;
        this.zDim = zDim;
        this.xScale = xScale;
        this.yScale = yScale;
        this.zScale = zScale;
        // We want an int-aligned buffer, so the texture width is rounded up
        // with 4 * (1 + dim / 4) and the larger records are allocated.
        xBuffer = ByteBuffer.allocate(4 * ((1 + zDim / 4) * 4) * yDim);
        // allocate already zeroes the buffer; writing zeros leaves the position at capacity, which
        // the flip in initTextures relies on to keep the full size.
        for (int i = 0; i < xBuffer.capacity() / 4; i++) {
            xBuffer.putInt(0);
        }
        yBuffer = ByteBuffer.allocate(4 * zDim * ((1 + xDim / 4) * 4));
        for (int i = 0; i < yBuffer.capacity() / 4; i++) {
            yBuffer.putInt(0);
        }
        zBuffer = ByteBuffer.allocate(4 * yDim * ((1 + xDim / 4) * 4));
        for (int i = 0; i < zBuffer.capacity() / 4; i++) {
            zBuffer.putInt(0);
        }
        // Matches the initial axis 3, which uses the z buffer.
        activeBuff = zBuffer;
        
        JViewportManager.repaint();
        needTexInit = true;
        // Releasing only when a thread is queued keeps the semaphore at one permit when no load is
        // waiting.
        if (loadSemaphore.hasQueuedThreads()) {
            loadSemaphore.release();
        }
    }
    
    public void viewDimensions(int xFrame, int yFrame) {
        // do nothing
    }
    
    public void setTitle(String theTitle) {
        // Sets the layer title that getName returns while connected.
        setName(theTitle);
    }
    
    // Get the transform names
    public void setSetName(String theSet) {
        // The set name is also saved by getLayerObject as the atlas name; the transform request is
        // skipped before login.
        setName = theSet;
        if ( xml != null ) {
            xml.requestTransforms(theSet);
        }
    }
    
    // The next couple of functions are called by the ATLAS client protocol
    // server connection threads.
    public void putPixels(byte[] rgb, int size, int offset) {
        // Writes the server's pixel bytes into the active buffer at a byte offset, four at a time
        // with each group reversed, so bytes a b c d land as d c b a.
        if (activeBuff == null) {
            if ( verbose ) {
                System.err.println("Taltenor.putPixels(): active buffer is null");
            }
        } else {
            synchronized(activeBuff) {
                // An offset outside the buffer writes nothing, but the axis is still marked dirty
                // and a repaint requested.
                if (offset >= 0 && offset  < activeBuff.capacity()) {
                    int capacityLimit = activeBuff.capacity() - 4;
                    activeBuff.limit(activeBuff.capacity()); // initTextures' flip may have left it short
                    activeBuff.position(offset);
                    byte [] np = new byte[4];
                    // A trailing group of fewer than 4 bytes is dropped, and a pixel is written
                    // only while all 4 bytes fit: with capacity 960 and offset 952, the first two
                    // pixels are written and the rest skipped.
                    int count = Math.min(size, rgb.length);
                    for(int i = 0; i + 3 < count; i += 4 ) {
                        byte c0 = rgb[i + 0];
                        byte c1 = rgb[i + 1];
                        byte c2 = rgb[i + 2];
                        byte c3 = rgb[i + 3];
                        // Swap the byte order on endian change
                        if ((i + offset) <= capacityLimit) {
                            activeBuff.put(c3);
                            activeBuff.put(c2);
                            activeBuff.put(c1);
                            activeBuff.put(c0);
                        }
                    }
                }
                // The dirty flag will be cleared when updateTextureData() runs.
                setIsDirty(getMbatAxis(), true);
                JViewportManager.repaint();
            }
        }
    }
    
    /**
     * Called when the connection closes: the UI hears of it once, only while still connected, and
     * a load waiting for geometry is woken so it sees connectStatus false and skips the replay.
     */
    public void socketClosed() {
        if (connectStatus) {
            theUI.serverDisconnected();
            connectStatus = false;
        }
        // The release happens only while a load() is waiting, so no extra permit builds up.
        if (loadSemaphore.hasQueuedThreads()) {
            System.out.println("releasing semaphore in socketClosed()");
            loadSemaphore.release();
        }
        // Later sends guarded by a null check then do nothing.
        bin = null;
    }
    
    public void successfulConnectACP(InetSocketAddress address) {
        // Records the server with its binary port and 0 for the XML port; of the two connect
        // callbacks, only this one sets connectStatus.
        connectStatus = true;
        TaltenorServerID ns = new TaltenorServerID(address.getHostName(), address.getPort(), 0);
        theUI.addKnownServer(ns);
        theUI.serverConnected();
    }
    
    public void successfulConnectXML(InetSocketAddress address) {
        // The XML connection only adds a server entry with 0 for the binary port.
        theUI.addKnownServer(new TaltenorServerID(address.getHostName(), 0, address.getPort()));
    }
    
    public void pushLabelUpdate() {
        // Passes the live list, so the UI sees later additions.
        theUI.updateLabels(labels);
    }
    
    public void addLabel(LabelBean theBean) {
        // null beans are ignored; the UI is refreshed only through pushLabelUpdate.
        if ( theBean != null) {
            labels.add(theBean);
        }
    }
    
    public void pushChannelUpdate() {
        theUI.updateChannels(channels);
    }
    
    public void addChannel(ChannelBean theBean) {
        // The UI is updated only when pushChannelUpdate is called.
        channels.add(theBean);
    }
    
    @Override
    public void dispose(GL gl) {
        // Logs out of the server only while connected, before the parent releases its resources.
        if ( connectStatus ) {
            bin.sendLogout();
            
            if ( verbose ) {
                System.out.println("Taltenor.dispose(): logout");
            }
        }
        super.dispose(gl);
    }
    
    @Override
    public void serialize(dlLayerFeatures layerFeatures){
        super.serialize(layerFeatures);
    }
    
    public dlLayerFeatures createLayerFeatures()
    {
        dlLayerImage2DFeatures layerFeatures= new dlLayerImage2DFeatures();
        return layerFeatures;
    }
    
    /**
     * Captures the session that load restores: server name and port from the UI, the atlas set
     * name, axis, knife offset and angles in radians, the label and channel lists as the same
     * objects, and both draw flags.
     */
    public mbObject getLayerObject() {
        TaltenorSession layerObject = new TaltenorSession();
        layerObject.setServerName(theUI.getServerName());
        layerObject.setServerPort(theUI.getServerPort());
        layerObject.setAtlasName(setName);
        layerObject.setAxis(itsAxis);
        layerObject.setKnifeOffset(knifeOffset);
        layerObject.setKnifeXAngle(knifeXAngle);
        layerObject.setKnifeYAngle(knifeYAngle);
        layerObject.setKnifeZAngle(knifeZAngle);
        layerObject.setChannelData(channels);
        layerObject.setChannelsOn(channelState);
        layerObject.setLabelData(labels);
        layerObject.setLabelsOn(labelState);
        return layerObject;
    }
}
