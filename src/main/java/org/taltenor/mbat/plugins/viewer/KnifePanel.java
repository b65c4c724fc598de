package org.taltenor.mbat.plugins.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 *
 * Knife Control Panel
 *
 */
@SuppressWarnings("serial")
public class KnifePanel extends JPanel {
	/* The knife panel displays a wire frame outline showing the bounding box
	 * of the data while supporting user manipulation of the knife.
	 */
	public final static int OFFSET=0;
	public final static int X_AXIS=1;
	public final static int Y_AXIS=2;
	public final static int Z_AXIS=3;

	// The wire grid is the groundwork for the knife.
	// The grid corners are managed in order of X-Y rotation.
	// Lines will connect front to back.
	protected static int topLeft = 0;
	protected static int topRight = 1;
	protected static int botRight = 2;
	protected static int botLeft = 3;

	// The corners array is used to transform the wireframe and knife separately
	protected NTPoint3D rotate = new NTPoint3D(.3,.3,-.05);
	protected NTPoint3D[] frontBase = new NTPoint3D[4];	// base rectangle grid for front surface
	protected NTPoint3D[] backBase = new NTPoint3D[4];	// base rectangle grid for back surface
	protected NTPoint3D[] knifeBase = new NTPoint3D[4];	// base rectangle grid for knife
	protected NTPoint3D[] front = new NTPoint3D[4];		// displayed rectangle grid for front surface
	protected NTPoint3D[] back = new NTPoint3D[4];		// displayed rectangle grid for back surface
	protected NTPoint3D[] knife = new NTPoint3D[4];		// displayed rectangle grid for knife
	protected NTPoint3D knifeAngle = new NTPoint3D(0,0,0);	// rotation of knife relative to slicer
	protected double knifeOffset = 0;						// distance of knife from slicer
	protected int knifeAxis;								// knife slice axis: default=z
	protected int knifeMove = 0;							// move direction for slicing blade
	protected TransformMatrix wireTrans = null;				// transform chain for wireframe display
	protected TransformMatrix knifeTrans = null;			// transform chain for blade display

	protected Color sideGray = new Color((float).8,(float).8,(float).8);
	protected Color edgeGray = new Color((float).5,(float).5,(float).5);
	protected Color knifeBlade = new Color((float)1,(float)0,(float)0,(float).7);
	protected Color knifeEdge = new Color((float)1,(float)0,(float)0);


	protected int wireScale = 20;
	protected NTPoint3D eyePoint = new NTPoint3D(0,0,-100);
	protected int frameRadius = 10;

	protected int lastMoveAction = 0;
	protected int lastAxisAction = 0;

	/**
	 * Constructor sets up the view transform and starts with unit dimensions
	 */
	public KnifePanel(int axis) {
		setOpaque(false);
		knifeAxis = axis;
		// Rotations are chained X, then Y, then Z; the same order is used for the knife, so
		// changing it here would misalign blade and wireframe.
		TransformMatrix xt = TransformMatrix.CreateRotateTransform(X_AXIS, rotate.x);
		TransformMatrix yt = TransformMatrix.CreateRotateTransform(Y_AXIS, rotate.y);
		TransformMatrix zt = TransformMatrix.CreateRotateTransform(Z_AXIS, rotate.z);
		wireTrans = yt.premultiply(xt);
		wireTrans = zt.premultiply(wireTrans);
		// Both fields share one matrix object until a knife change builds a new chain.
		knifeTrans = wireTrans;			// knife and wireframe are initially identical

		// A unit cube gives every corner array a value before the first paint, which reads front,
		// back and knife.
		setDimensions(1,1,1);
	}

	public void setViewRotation(NTPoint3D angle) {
		rotate = angle;
	}

	public void setViewRotation(double x, double y, double z) {
		rotate = new NTPoint3D(x,y,z);
	}

	public NTPoint3D getViewRotation() {
		return rotate;
	}

	public void setCorners(NTPoint3D[] frontC, NTPoint3D[] backC){
		frontBase=frontC;
		backBase=backC;
		// Half-extents come from the top-right corners: front gives +X and +Y, back gives +Z.
		double X=frontBase[topRight].x, Y=frontBase[topRight].y, Z=backBase[topRight].z;
		// Each case builds a plane through the origin perpendicular to the slice axis, spanning
		// the full box in the other two directions.
		switch(knifeAxis){
			case X_AXIS:
				knifeBase[topLeft]= new NTPoint3D(0,Y,-Z);
				knifeBase[topRight]= new NTPoint3D(0,Y,Z);
				knifeBase[botRight]= new NTPoint3D(0,-Y,Z);
				knifeBase[botLeft]= new NTPoint3D(0,-Y,-Z);
				break;
			case Y_AXIS:
				knifeBase[topLeft]= new NTPoint3D(-X,0,-Z);
				knifeBase[topRight]= new NTPoint3D(-X,0,Z);
				knifeBase[botRight]= new NTPoint3D(X,0,Z);
				knifeBase[botLeft]= new NTPoint3D(X,0,-Z);
				break;
			default:
				knifeBase[topLeft]= new NTPoint3D(-X,Y,0);
				knifeBase[topRight]= new NTPoint3D(X,Y,0);
				knifeBase[botRight]= new NTPoint3D(X,-Y,0);
				knifeBase[botLeft]= new NTPoint3D(-X,-Y,0);
				break;
		}
		transformCorners();
		transformKnife();
		// Repaint is requested within 20 ms rather than painting at once.
		this.repaint(20);
	}

	/** the dimensions are normalized here - see also the setNormalizedDimensions method */
	public void setDimensions(int x, int y, int z){
		double X = x, Y = y, Z = z;
		// A zero width is skipped entirely, leaving the old box, so there is no division by zero.
		if(X!=0){
			Y /= X;
			Z /= X;
			// Example: 200,100,50 becomes 1, 0.5, 0.25.
			X /= X;			// done last because it's used above
			setNormalizedDimensions(X,Y,Z);
		}
	}

	/**
	 * For already normalized dimensions, just create the wire frame bounding box
	 * for the slice direction.     */
	public void setNormalizedDimensions(double X, double Y, double Z){
		// make sure the dimensions are non-zero
		if(X!=0 && Y!=0 && Z!=0){
			frontBase[topLeft]= new NTPoint3D(-X,Y,-Z);
			frontBase[topRight]= new NTPoint3D(X,Y,-Z);
			frontBase[botRight]= new NTPoint3D(X,-Y,-Z);
			frontBase[botLeft]= new NTPoint3D(-X,-Y,-Z);

			backBase[topLeft]= new NTPoint3D(-X,Y,Z);
			backBase[topRight]= new NTPoint3D(X,Y,Z);
			backBase[botRight]= new NTPoint3D(X,-Y,Z);
			backBase[botLeft]= new NTPoint3D(-X,-Y,Z);

			switch(knifeAxis){
				case X_AXIS:
					knifeBase[topLeft]= new NTPoint3D(0,Y,-Z);
					knifeBase[topRight]= new NTPoint3D(0,Y,Z);
					knifeBase[botRight]= new NTPoint3D(0,-Y,Z);
					knifeBase[botLeft]= new NTPoint3D(0,-Y,-Z);
					break;
				case Y_AXIS:
					knifeBase[topLeft]= new NTPoint3D(-X,0,-Z);
					knifeBase[topRight]= new NTPoint3D(-X,0,Z);
					knifeBase[botRight]= new NTPoint3D(X,0,Z);
					knifeBase[botLeft]= new NTPoint3D(X,0,-Z);
					break;
				default:
					knifeBase[topLeft]= new NTPoint3D(-X,Y,0);
					knifeBase[topRight]= new NTPoint3D(X,Y,0);
					knifeBase[botRight]= new NTPoint3D(X,-Y,0);
					knifeBase[botLeft]= new NTPoint3D(-X,-Y,0);
					break;
			}
			transformCorners();
			transformKnife();
			this.repaint(20);
		}
	}

	/**
	 * Returns the live back top-right corner (+X,+Y,+Z), not a copy; editing it changes the box.
	 */
	public NTPoint3D getNormalizedDimensions(){
		return backBase[topRight];
	}

	public void setAxis(int axis){
		knifeAxis=axis;
		// Out-of-range axes are clamped to 1..3, so 0 becomes X and 7 becomes Z.
		if(knifeAxis<1){
			knifeAxis=1;
		}
		if(knifeAxis>3) {
			knifeAxis=3;
		}
		double X=frontBase[topRight].x, Y=frontBase[topRight].y, Z=backBase[topRight].z;
		switch(knifeAxis){
			case X_AXIS:
				knifeBase[topLeft]= new NTPoint3D(0,Y,-Z);
				knifeBase[topRight]= new NTPoint3D(0,Y,Z);
				knifeBase[botRight]= new NTPoint3D(0,-Y,Z);
				knifeBase[botLeft]= new NTPoint3D(0,-Y,-Z);
				break;
			case Y_AXIS:
				knifeBase[topLeft]= new NTPoint3D(-X,0,-Z);
				knifeBase[topRight]= new NTPoint3D(-X,0,Z);
				knifeBase[botRight]= new NTPoint3D(X,0,Z);
				knifeBase[botLeft]= new NTPoint3D(X,0,-Z);
				break;
			default:
				knifeBase[topLeft]= new NTPoint3D(-X,Y,0);
				knifeBase[topRight]= new NTPoint3D(X,Y,0);
				knifeBase[botRight]= new NTPoint3D(X,-Y,0);
				knifeBase[botLeft]= new NTPoint3D(-X,-Y,0);
				break;
		}
		// Changing axis discards any angle and offset, because they only make sense for the old
		// plane.
		resetKnife();
	}

	public int getAxis(){
		return knifeAxis;
	}

	public int getLastAxisAction(){
		return lastAxisAction;
	}
	public int getLastMoveAction(){
		return lastMoveAction;
	}

	public NTPoint3D getKnifeAngle() {
		// A copy is returned so callers cannot alter the stored angle.
		return (NTPoint3D)knifeAngle.clone();

	}

	public double getKnifeOffset() {
		return knifeOffset;
	}


	protected void transformCorners()
	{
		// Base points stay untouched; only the displayed arrays are rewritten, so repeated
		// transforms do not accumulate.
		for( int i=0; i < 4; i++ )
		{
			front[i] = wireTrans.transform(frontBase[i]);
			back[i] = wireTrans.transform(backBase[i]);
		}
	}

	protected void transformKnife()
	{
		for( int i=0; i < 4; i++ )
			knife[i] = knifeTrans.transform( knifeBase[i]);
	}


	@Override
	public void paint(Graphics g)
	{
		// Only the clip area is cleared, so a partial repaint fills just that region.
		Rectangle r = g.getClipBounds();
		// paint background
		Color s = g.getColor();
		g.setColor(Color.WHITE);
		g.fillRoundRect(r.x,r.y,r.width,r.height,frameRadius,frameRadius);
		g.setColor(s);

		int[] fx = new int[5];
		int[] fy = new int[5];
		int[] bx = new int[5];
		int[] by = new int[5];
		int[] kx = new int[5];
		int[] ky = new int[5];
		Dimension itsSize = this.getSize();
		// Points are projected, scaled by wireScale and centred, e.g. x=1 in a 200-wide panel
		// gives 100+20=120 before perspective.
		for( int i=topLeft; i < botLeft+1; i++ ){
			NTPoint3D perspect = front[i].perspective(eyePoint);
			fx[i] = (itsSize.width/2)+(int)(perspect.x*wireScale);
			fy[i] = (itsSize.height/2)+(int)(perspect.y*wireScale);

			perspect = back[i].perspective(eyePoint);
			bx[i] = (itsSize.width/2)+(int)(perspect.x*wireScale);
			by[i] = (itsSize.height/2)+(int)(perspect.y*wireScale);

			perspect = knife[i].perspective(eyePoint);
			kx[i] = (itsSize.width/2)+(int)(perspect.x*wireScale);
			ky[i] = (itsSize.height/2)+(int)(perspect.y*wireScale);
		}
		// The fifth slot repeats the first corner, so the edge loops can draw i to i+1 for all
		// four sides.
		fx[botLeft+1]=fx[topLeft];
		fy[botLeft+1]=fy[topLeft];
		bx[botLeft+1]=bx[topLeft];
		by[botLeft+1]=by[topLeft];
		kx[botLeft+1]=kx[topLeft];
		ky[botLeft+1]=ky[topLeft];

		// the solid side
		Polygon side = new Polygon(bx,by,4);
		g.setColor(sideGray);
		g.fillPolygon(side);

		// the sides connecting front to back
		side = new Polygon();
		side.addPoint (bx[topLeft], by[topLeft]);
		side.addPoint (bx[botLeft], by[botLeft]);
		side.addPoint (fx[botLeft], fy[botLeft]);
		side.addPoint (fx[topLeft], fy[topLeft]);
		g.fillPolygon(side);
		side = new Polygon();
		side.addPoint (bx[topLeft], by[topLeft]);
		side.addPoint (bx[topRight], by[topRight]);
		side.addPoint (fx[topRight], fy[topRight]);
		side.addPoint (fx[topLeft], fy[topLeft]);
		g.fillPolygon(side);

		// then the back edge & the matching side edge in gray
		g.setColor(edgeGray);
		for( int i=topLeft; i < botLeft+1; i++ ){
			g.drawLine(bx[i],by[i],bx[i+1],by[i+1]);
		}
		g.drawLine(bx[topLeft],by[topLeft],fx[topLeft],fy[topLeft]);

		// the solid knife - place here so lines aren't covered by the solid side
		Polygon knifePoly = new Polygon(kx, ky, 4);
		g.setColor(knifeBlade);
		g.fillPolygon(knifePoly);
		// knife edges in red
		g.setColor(knifeEdge);
		for( int i=topLeft; i < botLeft+1; i++ ){
			g.drawLine(kx[i],ky[i],kx[i+1],ky[i+1]);
		}

		// then the front edges and the remaining edges connecting front to back
		g.setColor(edgeGray);
		for( int i=topLeft; i < botLeft+1; i++ ){
			g.drawLine(fx[i],fy[i],fx[i+1],fy[i+1]);
			if(i>topLeft) {
				g.drawLine(fx[i],fy[i],bx[i],by[i]);
			}
		}
	}

	// rotates the knife (axis > 0, amount in degrees) or moves it (axis == 0),
	// keeping the offset within the bounding box
	public void changePosition(int axis, double amount)
	{
		TransformMatrix action = null;
		NTPoint3D shift = new NTPoint3D(0,0,0);
		if(axis>0){
			// Degrees are converted to radians; X and Y are negated while Z is not, so on-screen
			// turning matches the slider direction.
			amount *= Math.PI/180;
			if(axis == X_AXIS) {
				knifeAngle.x=-amount;
			}
			else if(axis == Y_AXIS) {
				knifeAngle.y=-amount;
			}
			else if(axis == Z_AXIS) {
				knifeAngle.z=amount;
			}
		}
		else if(knifeMove==0) {
			knifeOffset=amount;
		}

		// The shift is rebuilt on every call, so a rotation keeps the current translation in the chain.
		{
			switch(getAxis()){
				case X_AXIS:
					if(knifeOffset<frontBase[topLeft].x) {
						knifeOffset=frontBase[topLeft].x;
					}
					else if(knifeOffset>frontBase[topRight].x){
						knifeOffset=frontBase[topRight].x;
					}
					shift.x=knifeOffset;
					break;
				case Y_AXIS:
					// Y is clamped with reversed comparisons because the top corners hold +Y and
					// the bottom ones -Y.
					if(knifeOffset>frontBase[topLeft].y) {
						knifeOffset=frontBase[topLeft].y;
					}
					else if(knifeOffset<frontBase[botLeft].y){
						knifeOffset=frontBase[botLeft].y;
					}
					shift.y=knifeOffset;
					break;
				default:
					if(knifeOffset<frontBase[topLeft].z) {
						knifeOffset=frontBase[topLeft].z;
					}
					else if(knifeOffset>backBase[topLeft].z){
						knifeOffset=backBase[topLeft].z;
					}
					// Z shift is negated, so a positive offset moves the blade toward the front
					// face at -Z.
					shift.z=-knifeOffset;
					break;
			}
		}

		TransformMatrix xt = TransformMatrix.CreateRotateTransform(X_AXIS, knifeAngle.x);
		TransformMatrix yt = TransformMatrix.CreateRotateTransform(Y_AXIS, knifeAngle.y);
		TransformMatrix zt = TransformMatrix.CreateRotateTransform(Z_AXIS, knifeAngle.z);
		TransformMatrix st = TransformMatrix.CreateTranslateTransform(shift.x,shift.y,shift.z);
		action = yt.premultiply(xt);
		action = zt.premultiply(action);
		action = st.premultiply(action);
		// Knife motion is applied in box coordinates and then the view rotation, so the blade
		// turns with the wireframe.
		knifeTrans = wireTrans.premultiply( action );

		transformKnife();
		this.repaint(20);
	}

	public void zoomKnife(boolean enlarge) {
	}

	public void resetKnife()
	{
		knifeOffset = 0.0;
		knifeAngle = new NTPoint3D(0,0,0);
		// Shares the view matrix again so the blade sits back at the centre plane.
		knifeTrans = wireTrans;
		transformKnife();
		this.repaint(20);
		lastMoveAction=0;
		lastAxisAction=0;
	}

	public void setKnifeAngle(NTPoint3D angle)
	{
		// The stored object is the caller's, so later edits to it change the angle until the next
		// rebuild.
		knifeAngle=angle;
		TransformMatrix action = null;
		NTPoint3D shift = new NTPoint3D(0,0,0);
		// The offset is used here without clamping; setKnifeOffset and changePosition clamp it.
		switch(getAxis()){
			case X_AXIS:
				shift.x=knifeOffset;
				break;
			case Y_AXIS:
				shift.y=knifeOffset;
				break;
			default:
				shift.z=-knifeOffset;
				break;
		}

		TransformMatrix xt = TransformMatrix.CreateRotateTransform(X_AXIS, knifeAngle.x);
		TransformMatrix yt = TransformMatrix.CreateRotateTransform(Y_AXIS, knifeAngle.y);
		TransformMatrix zt = TransformMatrix.CreateRotateTransform(Z_AXIS, knifeAngle.z);
		TransformMatrix st = TransformMatrix.CreateTranslateTransform(shift.x,shift.y,shift.z);
		action = yt.premultiply(xt);
		action = zt.premultiply(action);
		action = st.premultiply(action);
		knifeTrans = wireTrans.premultiply( action );

		transformKnife();
		this.repaint(20);
	}

	public void setKnifeOffset(double offset)
	{
		// The offset is clamped to the box along the current axis, for example 3 on a unit X box
		// becomes 1.
		knifeOffset = offset;
		TransformMatrix action = null;
		NTPoint3D shift = new NTPoint3D(0,0,0);
		switch(getAxis()){
			case X_AXIS:
				if(knifeOffset<frontBase[topLeft].x) {
					knifeOffset=frontBase[topLeft].x;
				}
				else if(knifeOffset>frontBase[topRight].x){
					knifeOffset=frontBase[topRight].x;
				}
				shift.x=knifeOffset;
				break;
			case Y_AXIS:
				if(knifeOffset>frontBase[topLeft].y) {
					knifeOffset=frontBase[topLeft].y;
				}
				else if(knifeOffset<frontBase[botLeft].y){
					knifeOffset=frontBase[botLeft].y;
				}
				shift.y=knifeOffset;
				break;
			default:
				if(knifeOffset<frontBase[topLeft].z) {
					knifeOffset=frontBase[topLeft].z;
				}
				else if(knifeOffset>backBase[topLeft].z){
					knifeOffset=backBase[topLeft].z;
				}
				shift.z=-knifeOffset;
				break;
		}


		TransformMatrix xt = TransformMatrix.CreateRotateTransform(X_AXIS, knifeAngle.x);
		TransformMatrix yt = TransformMatrix.CreateRotateTransform(Y_AXIS, knifeAngle.y);
		TransformMatrix zt = TransformMatrix.CreateRotateTransform(Z_AXIS, knifeAngle.z);
		TransformMatrix st = TransformMatrix.CreateTranslateTransform(shift.x,shift.y,shift.z);
		action = yt.premultiply(xt);
		action = zt.premultiply(action);
		action = st.premultiply(action);
		knifeTrans = wireTrans.premultiply( action );

		transformKnife();
		this.repaint(20);
	}


	public double getBaseMovement(){
		// Fixed step size for knife motion, independent of box size.
		return .02;
	}

	public void pointerMoved(Point loc){
	}

	// not used in the knife panel
	public void enableCrosshair(boolean turnItOn){
	}
	public void setCrosshair(boolean setIt){
	}

}
