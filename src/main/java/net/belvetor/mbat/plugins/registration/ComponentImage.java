/*
 * Displays one plane of an ImageJ image, or a plain BufferedImage, as an AWT component with zoom,
 * a mouse crosshair and landmark markers drawn on top. init(ImagePlus) builds one unscaled buffer
 * per viewing axis. setAxis picks which buffer becomes origImage, and
 * updateBufferedImageFromImagePlus copies the current slice's pixels into it. Every zoom or pixel
 * change rebuilds scaledImage from origImage through one affine transform that combines zoom and
 * voxel aspect ratio. paint maps landmark coordinates with the same factors, so markers stay on
 * their pixels; set the axis and slice before updating pixels.
 */
package net.belvetor.mbat.plugins.registration;

import ij.ImagePlus;
import ij.measure.Calibration;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.awt.image.IndexColorModel;
import java.util.Vector;

import net.belvetor.io.util.ImagePlusHelper;
import net.belvetor.mbat.plugins.registration.landmark.io.LandmarkDetails;

class ComponentImage extends Component {
    /**
     * Unscaled pixels of the plane on show; after init(ImagePlus) it is one of the three per-axis
     * buffers, so copying pixels into it writes that buffer.
     */
    protected BufferedImage origImage;
    /**
     * Derived from origImage by applyTransform and replaced on each zoom or pixel update; paint
     * draws nothing until it exists.
     */
    protected BufferedImage scaledImage;

    /**
     * Holds zoom in x and zoom times aspect ratio in y; updateImageTransform rebuilds it from
     * scratch.
     */
    protected AffineTransform m_affineTransform = new AffineTransform();


    /**
     * Static, so every instance shares it.
     */
    protected static int POINT_SIZE = 4;
    protected static double ZOOM_STEP = 0.2;
    protected double zoomScale = 1.0;

    private ImagePlus m_imagePlus;
    private Vector<LandmarkDetails> m_vLandmarkPoints = new Vector<>();
    private int m_nAxis = 0;
    /**
     * One-based slice index along the current axis; it is made zero-based when pixels are fetched.
     */
    private int m_nSlice = 1;
    /**
     * Scratch pixel array sized by the helper for this image and passed back to it on each slice
     * fetch.
     */
    private Object m_pUserPixels = null;
    /**
     * One buffer per axis: transverse is width by height, coronal width by depth, sagittal height
     * by depth; the last two exist only for stacks.
     */
    private BufferedImage m_biTransverse = null;
    private BufferedImage m_biCoronal = null;
    private BufferedImage m_biSagittal = null;

    private boolean m_bShowPairIDs = true;

    ComponentImage() {
    }

    ComponentImage(int pointSize) {
        this();
        // Assigns the static size, so markers in every ComponentImage change too.
        POINT_SIZE = pointSize;
    }

    public void setShowPairIDs( boolean showPairIDs ) {
        this.m_bShowPairIDs = showPairIDs;
    }

    public boolean getShowPairIDs() {
        return this.m_bShowPairIDs;
    }

    // overrides Component.paint
    @Override
    public void paint(Graphics g) {
        if (scaledImage == null)
            return;

        int w = scaledImage.getWidth();
        int h = scaledImage.getHeight();
        g.drawImage(scaledImage, 0, 0, null);
        // getMousePosition is null when the pointer is outside; positions past the image are
        // clamped to its last row and column so the crosshair stays on the image.
        Point ptMouse = getMousePosition();
        if (ptMouse != null) {
            if (ptMouse.x >= w)
                ptMouse.x = w - 1;
            if (ptMouse.y >= h)
                ptMouse.y = h - 1;
            g.setColor(Color.blue);
            g.drawLine(0, ptMouse.y, w - 1, ptMouse.y);
            g.drawLine(ptMouse.x, 0, ptMouse.x, h - 1);
        }
        if (getLandmarkPoints() != null) {

            // Each element must be a RegistrationLandmarkDetails or the cast throws. Active wins
            // over selected, and any other landmark is green; the box has side 2*POINT_SIZE around
            // the zoomed, aspect-scaled point, e.g. POINT_SIZE 4, x 10 and zoom 1.5 give x 15 and
            // a box spanning 12 to 19.
            for (LandmarkDetails landmarkDetail : getLandmarkPoints()) {
                RegistrationLandmarkDetails detail = (RegistrationLandmarkDetails) landmarkDetail;
                if (detail.isActive()) {
                    g.setColor(Color.red);
                    g.fill3DRect(scaleCoord(landmarkDetail.getX()) - POINT_SIZE + 1,
                            scaleCoordY(landmarkDetail.getY()) - POINT_SIZE + 1,
                            POINT_SIZE * 2, POINT_SIZE * 2, true);
                } else if (detail.isSelected()) {
                    g.setColor(Color.red.darker());
                    g.fill3DRect(scaleCoord(landmarkDetail.getX()) - POINT_SIZE + 1,
                            scaleCoordY(landmarkDetail.getY()) - POINT_SIZE + 1,
                            POINT_SIZE * 2, POINT_SIZE * 2, true);
                } else {
                    g.setColor(Color.green);
                    g.fill3DRect(scaleCoord(landmarkDetail.getX()) - POINT_SIZE + 1,
                            scaleCoordY(landmarkDetail.getY()) - POINT_SIZE + 1,
                            POINT_SIZE * 2, POINT_SIZE * 2, true);
                }
                // Only coupled landmarks get a label, centred horizontally on the point with its
                // baseline one pixel above the box.
                if (detail.getCoupledLandmark() != null) {
                    String sText = detail.getPairID();
                    if (sText != null) {
                        FontMetrics fm = g.getFontMetrics();
                        int nDisplayLength = (fm.stringWidth(sText) / 2);
                        g.setColor(Color.yellow);
                        g.drawString(sText, scaleCoord(landmarkDetail.getX()) - nDisplayLength,
                                scaleCoordY(landmarkDetail.getY()) - POINT_SIZE);
                    }
                }
            }
        }
        g.dispose();
    }

    /**
     * Keeps the image, allocates the helper's pixel array and builds empty per-axis buffers; an
     * indexed-color image reuses its processor's IndexColorModel so palette indices keep their
     * colors. An unsupported type yields -1, which the BufferedImage constructor rejects with an
     * exception; otherwise it returns true.
     */
    public boolean init(ImagePlus imagePlus) {
        m_imagePlus = imagePlus;
        m_pUserPixels = ImagePlusHelper.allocatePixelArray(imagePlus);
        int nWidth = imagePlus.getWidth();
        int nHeight = imagePlus.getHeight();
        int nDepth = imagePlus.getNSlices();
        int nImageType = getBufferedImageTypeFromImagePlus(imagePlus);
        m_biTransverse = nImageType != BufferedImage.TYPE_BYTE_INDEXED ? new BufferedImage(nWidth, nHeight, nImageType) :
                new BufferedImage(nWidth, nHeight, nImageType, (IndexColorModel) imagePlus.getProcessor().getColorModel());

        if (nDepth > 1) {
            m_biCoronal = nImageType != BufferedImage.TYPE_BYTE_INDEXED ? new BufferedImage(nWidth, nDepth, nImageType) :
                    new BufferedImage(nWidth, nDepth, nImageType, (IndexColorModel) imagePlus.getProcessor().getColorModel());

            m_biSagittal = nImageType != BufferedImage.TYPE_BYTE_INDEXED ? new BufferedImage(nHeight, nDepth, nImageType) :
                    new BufferedImage(nHeight, nDepth, nImageType, (IndexColorModel) imagePlus.getProcessor().getColorModel());
        }
        init();
        return true;
    }

    /**
     * Shows a ready-made image instead; returns false only for null.
     */
    public boolean init(BufferedImage image) {
        if (!setOrigImage(image))
            return false;
        init();
        return true;
    }

    /**
     * Order matters: the axis picks origImage before pixels are copied into it. The pixel copy
     * already applied the old zoom, so zoom is reset afterwards and the transform is rebuilt and
     * applied again.
     */
    protected void init() {
        setAxis(2);
        setSlice(1);
        updateBufferedImageFromImagePlus();
        zoomScale = 1.0;
        updateImageTransform();
        applyImageTransform();
        repaint();
    }

    /**
     * Counts positions along the axis normal to the plane: coronal images are width by depth, so
     * their slices step through the height, and sagittal slices step through the width. Returns 0
     * without an image and 1 for a single-slice image.
     */
    public int getActivePlaneNSlices() {
        if (m_imagePlus == null)
            return 0;
        if (m_imagePlus.getNSlices() == 1)
            return 1;

        switch (m_nAxis) {
            case 0: // coronal
                return m_imagePlus.getHeight();
            case 1: // sagittal
                return m_imagePlus.getWidth();
            case 2: // transverse
                return m_imagePlus.getNSlices();
            default:
                return 0;
        }
    }

    /**
     * Maps the ImagePlus type to the buffer type used for display; 32-bit images also go into a
     * 16-bit unsigned gray buffer, and unknown types give -1.
     */
    public int getBufferedImageTypeFromImagePlus(ImagePlus imagePlus) {
        switch (imagePlus.getType()) {
            case ImagePlus.GRAY8:
                return BufferedImage.TYPE_BYTE_GRAY;
            case ImagePlus.GRAY16: // falls through
            case ImagePlus.GRAY32:
                return BufferedImage.TYPE_USHORT_GRAY;
            case ImagePlus.COLOR_256:
                return BufferedImage.TYPE_BYTE_INDEXED;
            case ImagePlus.COLOR_RGB:
                return BufferedImage.TYPE_INT_RGB;
            default:
                return -1;
        }
    }

    public ImagePlus getImagePlus() {
        return m_imagePlus;
    }

    /**
     * Ignored before init(ImagePlus). A single-slice image is forced to the transverse axis
     * whatever is asked; an axis value other than 0, 1 or 2 is stored but leaves origImage
     * unchanged.
     */
    public void setAxis(int nAxis) {
        if (m_imagePlus == null)
            return;
        if (m_imagePlus.getNSlices() == 1) {
            // 2D image, default axis is transverse
            m_nAxis = 2;
            origImage = m_biTransverse;
            return;
        }
        m_nAxis = nAxis;
        switch (m_nAxis) {
            case 0:
                origImage = m_biCoronal;
                break;
            case 1:
                origImage = m_biSagittal;
                break;
            case 2:
                origImage = m_biTransverse;
                break;
        }
        // The aspect ratio depends on the axis, so the transform is rebuilt; scaledImage itself is
        // not refreshed here.
        updateImageTransform();
    }

    public int getAxis() {
        return m_nAxis;
    }

    /**
     * Only stores the index; updateBufferedImageFromImagePlus must run for the pixels to change.
     */
    public void setSlice(int nSlice) {
        m_nSlice = nSlice;
    }

    public int getSlice() {
        return m_nSlice;
    }

    public void setLandmarkPoints(Vector<LandmarkDetails> vLandmarkPoints) {
        m_vLandmarkPoints = vLandmarkPoints;
    }

    public Vector<LandmarkDetails> getLandmarkPoints() {
        return m_vLandmarkPoints;
    }

    public void zoomIn() {
        zoomScale += ZOOM_STEP;
        updateImageTransform();
        applyImageTransform();
    }

    public void zoomOut() {
        // From 1.0, four steps reach about 0.2, which is below 1.5 steps (0.3), so no further step
        // is taken and the scale stays above zero.
        if (zoomScale > 1.5 * ZOOM_STEP)
            zoomScale -= ZOOM_STEP;
        updateImageTransform();
        applyImageTransform();
    }

    public void resetZoom() {
        zoomScale = 1.0;
        updateImageTransform();
        applyImageTransform();
    }

    /**
     * Appends a y stretch to the current transform, so it multiplies whatever scale is already
     * there.
     */
    protected void scaleAspectRatio() {
        m_affineTransform.scale(1, getAspectRatio());
    }

    /**
     * Voxel height over width of the displayed plane; 1 without a calibrated image.
     */
    protected float getAspectRatio() {
        float fAspectRatio = 1.0f;
        if (m_imagePlus == null)
            return fAspectRatio;
        // Coronal and sagittal planes have slices as rows, so depth spacing sets their height;
        // e.g. pixelWidth 0.5 and pixelDepth 2 give a coronal ratio of 4, drawing each slice row
        // four pixels tall at zoom 1.
        Calibration cal = m_imagePlus.getCalibration();
        if (cal != null) {
            switch (getAxis()) {
                case 0:
                    fAspectRatio = (float) (cal.pixelDepth / cal.pixelWidth);
                    break;
                case 1:
                    fAspectRatio = (float) (cal.pixelDepth / cal.pixelHeight);
                    break;
                case 2:
                    fAspectRatio = (float) (cal.pixelHeight / cal.pixelWidth);
                    break;
            }
        }
        return fAspectRatio;
    }

    /**
     * Fetches the current slice along the current axis through the helper, copies it into
     * origImage, then rescales. Nothing changes when there is no ImagePlus or the helper returns
     * null for an out-of-range slice.
     */
    public void updateBufferedImageFromImagePlus() {
        if (m_imagePlus == null) {
            return;
        }
        int rowOffset = 0;
        int colOffset = 0;
        int nSlice = getSlice() - 1;
        switch (getAxis()) {
            case 0:
                rowOffset = 1;
                colOffset = 3;
                break;
            case 1:
                rowOffset = -2;
                colOffset = 3;
                break;
            case 2:
                rowOffset = 1;
                colOffset = -2;
                break;
        }

        Object pPixels = null;
        // When the bias property is present, the scale property must also be set, and both must be
        // Float, or the cast and unboxing throw.
        if (m_imagePlus.getProperty("integer_type_pixel_bias_unnormalized") != null) { // null if not set
            float fScale = (Float) m_imagePlus.getProperty("integer_type_pixel_scale_normalized");
            float fBias = (Float) m_imagePlus.getProperty("integer_type_pixel_bias_unnormalized");
            pPixels = ImagePlusHelper.getOrthogonalSliceNativeScaleBias(m_pUserPixels, m_imagePlus,
                    getAxis(), rowOffset, colOffset, nSlice, fScale, fBias);
        } else {
            pPixels = ImagePlusHelper.getOrthogonalSliceNative(m_pUserPixels, m_imagePlus, getAxis(),
                    rowOffset, colOffset, nSlice);
        }

        if (pPixels == null) {
            // Debug output appears only when the DEBUG_MBAT system property is set.
            if (System.getProperty("DEBUG_MBAT") != null) {
                System.err.println("ComponentImage::updateOrigImageFromImagePlus(): out of bounds: " +
                        "axis= " + getAxis() + " nSlice= " + getSlice());
            }
            return;
        }
        // copy the raw slice data straight into the raster's data buffer
        switch (m_imagePlus.getType()) {
            case ImagePlus.GRAY8:
            case ImagePlus.COLOR_256:
                byte[] pPixelsByte = (byte[]) pPixels;
                byte[] pDataByte = ((DataBufferByte) origImage.getRaster().getDataBuffer()).getData();
                // Copies exactly the buffer's length, so the fetched slice must hold at least as
                // many elements as the plane has pixels.
                System.arraycopy(pPixelsByte, 0, pDataByte, 0, pDataByte.length);
                break;
            case ImagePlus.GRAY16:
            case ImagePlus.GRAY32:
                short[] pPixelsShort = (short[]) pPixels;
                short[] pDataShort = null;
                DataBuffer dataBuffer = origImage.getRaster().getDataBuffer();
                // Either short buffer kind is accepted; with any other buffer the pixels stay as
                // they were.
                if (dataBuffer instanceof DataBufferShort) {
                    pDataShort = ((DataBufferShort) origImage.getRaster().getDataBuffer()).getData();
                    System.arraycopy(pPixelsShort, 0, pDataShort, 0, pDataShort.length);
                } else if (dataBuffer instanceof DataBufferUShort) {
                    pDataShort = ((DataBufferUShort) origImage.getRaster().getDataBuffer()).getData();
                    System.arraycopy(pPixelsShort, 0, pDataShort, 0, pDataShort.length);
                }
                break;
            case ImagePlus.COLOR_RGB:
                int[] pPixelsInt = (int[]) pPixels;
                int[] pDataInt = ((DataBufferInt) origImage.getRaster().getDataBuffer()).getData();
                System.arraycopy(pPixelsInt, 0, pDataInt, 0, pDataInt.length);
                break;
        }
        // Rebuilds scaledImage so the new pixels show; this method does not repaint.
        applyImageTransform();
    }

    private boolean setOrigImage(BufferedImage image) {
        if (image == null)
            return false;
        origImage = image;
        return true;
    }

    private BufferedImage createLandmarkImage(int rgb) {
        int dim = 2 * POINT_SIZE - 1;
        BufferedImage img = new BufferedImage(dim, dim, BufferedImage.TYPE_INT_RGB);
        for (int i = -(POINT_SIZE - 1); i < POINT_SIZE; i++) {
            for (int j = -(POINT_SIZE - 1); j < POINT_SIZE; j++) {
                if (Math.abs(i) == Math.abs(j) || Math.abs(i) == POINT_SIZE - 1 || Math.abs(j) == POINT_SIZE - 1) {
                    img.setRGB(i + POINT_SIZE - 1, j + POINT_SIZE - 1, rgb);
                } else
                    img.setRGB(i + POINT_SIZE - 1, j + POINT_SIZE - 1, convertRGB(255, 255, 255));
            }
        }
        return img;
    }

    private int convertRGB(int r, int g, int b) {
        return 0xff000000 | ((r << 16) | (g << 8) | b);
    }

    /**
     * setToScale discards the old transform, so zoom and aspect never accumulate; e.g. zoom 1.2
     * and ratio 2 give scales of 1.2 in x and 2.4 in y.
     */
    private void updateImageTransform() {
        m_affineTransform.setToScale(zoomScale, zoomScale);
        scaleAspectRatio();
    }

    /**
     * Also sets the preferred size to the scaled image so layout follows the zoom.
     */
    private void applyImageTransform() {
        scaledImage = applyTransform(origImage);
        setPreferredSize(new Dimension(scaledImage.getWidth(), scaledImage.getHeight()));
    }


    /**
     * The casts truncate toward zero, so a screen position can be up to one pixel short of the
     * exact product.
     */
    protected int scaleCoord(int x) {
        return (int) (x * zoomScale);
    }

    protected int scaleCoord(float x) {
        return (int) (x * zoomScale);
    }

    /** A y coordinate is also stretched by the aspect ratio, as the displayed image is. */
    protected int scaleCoordY(float y) {
        return (int) (y * zoomScale * getAspectRatio());
    }

    /**
     * x uses zoom only, y uses zoom and aspect ratio, matching the drawn image.
     */
    protected Point scalePoint(Point p) {
        return new Point((int) (p.x * zoomScale), scaleCoordY(p.y));
    }

    /**
     * Inverse of scalePoint, mapping a screen point back to image coordinates; e.g. zoom 1.5 and
     * ratio 2 turn (15, 30) into (10, 10).
     */
    protected Point reversePointScaling(Point p) {
        return new Point((int) (p.x / zoomScale), (int) (p.y / (zoomScale * getAspectRatio())));
    }

    /**
     * filter with a null destination creates a new image sized to the transformed bounds; bicubic
     * interpolation smooths the enlarged pixels.
     */
    protected BufferedImage applyTransform(BufferedImage bi) {
        AffineTransformOp op = new AffineTransformOp(m_affineTransform, AffineTransformOp.TYPE_BICUBIC);
        return op.filter(bi, null);
    }

    public int origImageGetHeight() {
        return origImage.getHeight();
    }

    public int origImageGetWidth() {
        return origImage.getWidth();
    }

    public BufferedImage getOrigImage() {
        return this.origImage;
    }

    public BufferedImage getScaledImage() {
        return this.scaledImage;
    }
}
