package in.alvonix.zoomdraw;

/**
 * Tuning values with defaults, all public and mutable. OnTouchMulti compares the times given to
 * setTimes with System.currentTimeMillis differences, so click times there are milliseconds.
 */
public class ZoomDrawViewOptions {

	// Use this to fix maximum dimension of drawing canvas
	// 0 means dynamic value based on image size
	public int maxWidth = 0;
	
	// Use this to fix minimum dimension of drawing canvas
	public int minWidth = 48;
	
	// Increase/decrease this to put more/less emphasis on quality
	/// i.e. drawing bitmap canvas size
	public float maxWidthMultiplier = 3;
	
	// Minimum distance between pinch gesture
	public float pinchToZoomMinDistance = 5;
	
	// Enable double tap to zoom
	public boolean isDoubleTapZoomEnabled = true;
	
	// Maximum number of zoom steps
	public int maxZoomSteps = 5;
	
	// Tolerance angle for a line to be considered straight
	// when pinch gesture is performed on one axis at a time.
	public int angleTolerant = 50; 
	
	// Maximum time to consider last event of this type as a click
	public long timeForClick = 300;
	
	// Maximum time to consider last event of this type as a double click
	public long timeForDoubleClick = 300;
	
	// This is the background calculation interval
	public long backgroundQualityUpdateMilis = 2000;

	// This decides how quickly zoom will be affected by pinch to zoom 
	public float distanceZoomMultiplier = 1.2f;

	// Higher number results in more penetrating touch events
	public float drawTolerance = 4;

}
