/*
 * Keeps an ordered list of source and template point pairs plus the index of one selected pair,
 * with -1 meaning none. selectLandmark sets that index, and deleteSelectedLandmark and
 * updateSelectedLandmark act on it. getSourceLandmarks and getTemplateLandmarks flatten the list
 * into n-by-2 float arrays in list order, so row i of both refers to the same pair.
 */
package net.belvetor.mbat.plugins.registration;

import java.awt.Point;
import java.util.Vector;

/**
 * Landmark points with preserved order.
 */
public class LandmarkPoints {
    private Vector<PointPair> vLandmarkPoints;
    private int selected;

    LandmarkPoints() {
        vLandmarkPoints = new Vector<PointPair>();
        selected = -1;
    }

    /**
     * The pair is built with the same point for source and template.
     */
    public void addLandmark(Point p) {
        vLandmarkPoints.add(new PointPair(p, p));
    }

    public void addLandmark(PointPair p) {
        vLandmarkPoints.add(p);
    }

    /**
     * index must lie from 0 to the current size, or Vector throws ArrayIndexOutOfBoundsException.
     */
    public void addLandmark(PointPair p, int index) {
        vLandmarkPoints.add(index, p);
        System.out.println("Added point to vLandmarkPoints. Number of points: " + vLandmarkPoints.size());
    }

    public void deleteSelectedLandmark() {
        if (selected >= 0) {
            // Later pairs shift down one place, and the selection is cleared.
            vLandmarkPoints.removeElementAt(selected);
            selected = -1;
        }
    }

    /**
     * Needs a valid selection, since elementAt(-1) throws; a null argument leaves that side of the
     * pair unchanged.
     */
    public void updateSelectedLandmark(Point source, Point template) {
        if (source != null)
            vLandmarkPoints.elementAt(selected).setSourcePoint(source);
        if (template != null)
            vLandmarkPoints.elementAt(selected).setTemplatePoint(template);
    }

    public PointPair getLandmark(int index) {
        return vLandmarkPoints.get(index);
    }

    public int getSize() {
        return vLandmarkPoints.size();
    }

    /**
     * Any out-of-range index clears the selection, e.g. n equal to the size gives -1.
     */
    public void selectLandmark(int n) {
    	if(n >=0 && n < vLandmarkPoints.size()) selected = n;
    	else selected = -1;
    }

    public int getSelectedLandmark() {
        return selected;
    }

    /**
     * An empty list gives a 0-by-2 array.
     */
    public float[][] getSourceLandmarks() {
        int dim = vLandmarkPoints.size();
        float[][] sl = new float[dim][2];
        for (int i = 0; i < dim; i++) {
            sl[i][0] = vLandmarkPoints.get(i).getSourcePoint().x;
            sl[i][1] = vLandmarkPoints.get(i).getSourcePoint().y;
        }
        return sl;
    }

    public float[][] getTemplateLandmarks() {
        int dim = vLandmarkPoints.size();
        float[][] sl = new float[dim][2];
        for (int i = 0; i < dim; i++) {
            sl[i][0] = vLandmarkPoints.get(i).getTemplatePoint().x;
            sl[i][1] = vLandmarkPoints.get(i).getTemplatePoint().y;
        }
        return sl;
    }

    @Override
    public String toString() {
        String list = "";
        for (int i = 0; i < vLandmarkPoints.size(); i++) {
            list += vLandmarkPoints.elementAt(i).toString();
        }
        return list;
    }
}
