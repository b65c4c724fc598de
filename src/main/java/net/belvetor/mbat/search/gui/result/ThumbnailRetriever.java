package net.belvetor.mbat.search.gui.result;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JToolTip;

import net.belvetor.mbat.core.datatypes.Image2D;
import net.belvetor.mbat.core.datatypes.Image2DSeries;
import net.belvetor.mbat.core.datatypes.Volume3D;
import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;

/**
 * Loads thumbnail images for a fixed result list on whichever thread runs it, one index at a time.
 * Indices queued through prefLoadThumbnail are served before the next unvisited index. Progress,
 * errors and completion are reported to the registered listeners.
 */
public class ThumbnailRetriever implements Runnable {

    private Vector<ThumbnailRetrieveListener> listeners;
    
    private Vector<SelectableAnnotatedObject> resultList;

    /**
     * Highest index reached by the sequential scan, or -1 before any load. A later run() resumes
     * at lastIndex+1, so stopping and restarting never rescans.
     */
    private int lastIndex = -1;
    
    private JToolTip tipArray[];
    
    private boolean continueLoading;
    
    /** Indices of thumbnails to load before the remaining unloaded ones */
    private Stack<Integer> preLoadStack;
    
    /**
     * The check is "size > PRELOAD_MAX", so up to PRELOAD_MAX+1 indices can be queued before the
     * oldest entry is dropped.
     */
    private final static int PRELOAD_MAX = 3;
    
    public ThumbnailRetriever(Vector<SelectableAnnotatedObject> resultList) {
        this.resultList = resultList;
        // One tooltip per result, built up front. The array length is fixed here, so results added
        // to the vector later get no tooltip.
        this.tipArray = new JToolTip[resultList.size()];
        this.continueLoading = false;
        this.preLoadStack = new Stack<Integer>();
        
        for (int i = 0; i < resultList.size(); i++) {
            final mbAnnotatedObject obj = resultList.get(i).getAnnotatedObject();
            // Each tooltip holds exactly one ThumbnailPanel as component 0. run() and
            // prefLoadThumbnail rely on that position when they cast.
            this.tipArray[i] = new JToolTip() {
                ThumbnailPanel pane = new ThumbnailPanel(obj.getName());
                {
                    setLayout(new BorderLayout());
                    add(pane);
                }

                // The tooltip takes the size of its panel, so it grows once the image is set.
                @Override
                public Dimension getPreferredSize() {
                    return pane.getPreferredSize();
                }
            };
        }
        this.listeners= new Vector<ThumbnailRetrieveListener>();
    }
    
    public void addRetrieveListener(ThumbnailRetrieveListener listener) {
        listeners.add(listener);
    }

    public JToolTip getToolTip(int index) {
        // Only the upper bound is checked. A negative index throws ArrayIndexOutOfBoundsException.
        if (index < tipArray.length) {
            return tipArray[index];

        } else {
            return null;
        }
    }
    
    
    /**
     * Retrieves thumbnail images from the URL for each object in the result list.
     */
    public void run() {

        continueLoading = true;
        
        // The loop counter moves only when the stack is empty. Popped preload indices are served
        // without advancing i, and the loop exits once i reaches the end even if preloads remain.
        for (int i = lastIndex+1; (i < resultList.size()) && continueLoading; ) {
            
            int loadIndex;
            if (preLoadStack.size() > 0) {
                // there is an object on the stack to preload
                loadIndex = preLoadStack.pop();
                
            } else {
                // no preload is pending, retrieve the next object
                loadIndex = i++;
                // lastIndex follows the sequential scan only, never a preload index.
                lastIndex = loadIndex;
            }
            
            // Indices already loaded, through a preload or a repeated push, are skipped without
            // firing an event.
            ThumbnailPanel panel = (ThumbnailPanel)tipArray[loadIndex].getComponent(0);
            
            // if the thumbnail object has already been loaded skip 
            if (! panel.hasImageIcon()) {
                loadImageIcon(panel, loadIndex);
                
                // Notify any listeners that the thumbnail was retrieved and
                // ready for display                
                fireThumbnailRetrieve(loadIndex);
           }
            
            // The last image has been loaded 
            if (lastIndex == (resultList.size()-1)) {
                // This runs on every pass after the last index is reached, not just once. In
                // practice that is a single pass, because i is then at the end and the loop exits.
                fireRetrieveComplete(lastIndex);
            }
        }
    }
    
    /**
     * A null URL string leaves the panel without an icon and fires neither a retrieve nor an error
     * event.
     */
    private void loadImageIcon(ThumbnailPanel panel, int i) {
                
        mbAnnotatedObject obj = resultList.get(i).getAnnotatedObject();
        String urlStr = getThumbnailURLStr(obj);
        URL url;
        
        if (urlStr != null) {
            try {
                url = new URL(urlStr);
                // ImageIcon does not throw on an unreachable URL; a failed fetch yields an icon
                // with no image instead of an error event.
                panel.setImageIcon(new ImageIcon(url));
                
            } catch (MalformedURLException ex) {
                // Notify any listeners that a thumbnail error occurred
                fireThumbnailError(i, ex);
                
            } catch (IOException ex) {
                // Notify any listeners that a thumbnail error occurred
                fireThumbnailError(i, ex);
                   
            }
        }
    }
    
    /** Indicates whether images are still being loaded */
    public boolean isLoading() {
        // Stays true after the loop finishes; only stopLoading clears it.
        return this.continueLoading;
    }
    
    /**
     * Stops the loading of thumbnail images that are in progress
     */
    public void stopLoading() {
        continueLoading = false;
    }
    
    /*
     * Queues the thumbnail at position 'index' for loading. This has precedence over
     * any unloaded thumbnails.
     */
    public void prefLoadThumbnail(int index) {
        
        // Preloads are accepted only while the sequential scan is unfinished, because run()
        // ignores the stack after the scan ends. A negative index is not rejected here.
        if (index < resultList.size() && lastIndex < resultList.size()-1) {
            
            ThumbnailPanel thumbPanel = (ThumbnailPanel)tipArray[index].getComponents()[0];
            
            if (! thumbPanel.hasImageIcon()) {
                // there are too many images in the preload stack, delete last entry
                if (preLoadStack.size() > PRELOAD_MAX) {
                    // Removes the bottom of the stack, so the oldest request is dropped and the
                    // newest is served first.
                    preLoadStack.remove(preLoadStack.size()-1);
                }
                
                // place this image at the top of the stack to preview
                preLoadStack.push(index);
            }
        }
        
    }
    
    /**
     * Returns the URL string for the thumbnail image of an mb annotated
     * object.
     * @param mbObj mbAnnotatedObject the annotated object containing image URLs
     * @return String containing the URL of th thumbnail, or null if it is not
     *  available.
     */
    private String getThumbnailURLStr(mbAnnotatedObject mbObj) {
        
        if (mbObj instanceof Image2D) {
            
            return getImage2DThumbnailURLStr((Image2D)mbObj);
        
        } else if (mbObj instanceof Image2DSeries) {
            
            // use the first cell image for the thumbnail
            Image2DSeries image2DSeries = (Image2DSeries)mbObj;
            Vector<HashMap<Image2DSeries.IMAGE_TYPE,Image2D>> vImage2DMaps = image2DSeries.getImg2DTypeMap();
            
            // grab the first image in the series containing a thumbnail url
            for (HashMap<Image2DSeries.IMAGE_TYPE,Image2D> hashMap : vImage2DMaps) {
                // A series map without a CELL entry is skipped.
                Image2D img2D = hashMap.get(Image2DSeries.IMAGE_TYPE.CELL);
                String urlStr = (img2D == null) ? null : getImage2DThumbnailURLStr(img2D);
                
                if (urlStr != null) return urlStr;
            }
            
            return null;
            
        } else if (mbObj instanceof Volume3D) {
            Volume3D volume3D = (Volume3D)mbObj;
            HashMap<Volume3D.URL_TYPES, Vector<String>> hmURLs = volume3D.getHashmapURLs();
            
            Vector<String> vURLs = hmURLs.get(Volume3D.URL_TYPES.THUMBNAIL);
            
            if (vURLs == null || vURLs.size() == 0) {
                return null;
            } else {
                // Only the first thumbnail URL of a volume is used.
                return vURLs.get(0);
            }
            
        } else return null;
    }
    
    private String getImage2DThumbnailURLStr(Image2D image2D) {
        HashMap<Image2D.URL_TYPES, String> map = image2D.getImageURLList();
        return map.get(Image2D.URL_TYPES.THUMBNAILURL);
    }
    
    /* LISTENER NOTIFICATION METHODS */
    private void fireThumbnailRetrieve(int resultIndex) {
        ThumbnailRetrieveEvent event
         = new ThumbnailRetrieveEvent(this, resultIndex, ThumbnailRetrieveEvent.THUMBNAIL_RECEIVED);
        
        Iterator<ThumbnailRetrieveListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {          
            iterator.next().thumbnailReceived(event);
        }
    }
    
    private void fireRetrieveComplete(int resultIndex) {
        ThumbnailRetrieveEvent event
         = new ThumbnailRetrieveEvent(this, resultIndex, ThumbnailRetrieveEvent.THUMBNAIL_COMPLETE);

        Iterator<ThumbnailRetrieveListener> iterator = listeners.iterator();      
        while (iterator.hasNext()) {
            iterator.next().retrieveComplete(event);
        }
    }
    
    private void fireThumbnailError(int resultIndex, Exception ex) {
        ThumbnailRetrieveEvent event
         = new ThumbnailRetrieveEvent(this, resultIndex, ThumbnailRetrieveEvent.THUMBNAIL_ERROR);
        
        // The message may be null for exceptions created without one.
        event.setMessage(ex.getMessage());
        
        Iterator<ThumbnailRetrieveListener> iterator = listeners.iterator();      
        while (iterator.hasNext()) {
            iterator.next().thumbnailError(event);
        }
    }
}
