package com.ObdaNor;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Path that records the points it is built from, so that it can be stored and rebuilt.
 * Each entry is {x, y} for moveTo and lineTo, {x1, y1, x2, y2} for quadTo.
 */
public class SerializablePath extends Path implements Serializable {

    private static final long serialVersionUID = -5974912367682897467L;

    /**
     * Path's own state is not serialised; after reading, only these points remain, and the path
     * must be rebuilt from them.
     */
    public ArrayList<float[]> pathPoints = new ArrayList<float[]>();

    @Override
    public void moveTo(float x, float y) {
        pathPoints.add(new float[] { x, y });
        super.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        pathPoints.add(new float[] { x, y });
        super.lineTo(x, y);
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        pathPoints.add(new float[] { x1, y1, x2, y2 });
        super.quadTo(x1, y1, x2, y2);
    }

    @Override
    public void reset() {
        // A new list rather than clear(), so a list handed out earlier keeps its points.
        pathPoints = new ArrayList<float[]>();
        super.reset();
    }

    /**
     * Rebuilds the path from the recorded points; a path that recorded none stays as it is.
     */
    public void loadPathPointsAsQuadTo() {
        if (pathPoints == null || pathPoints.isEmpty()) return;
        // super calls, so rebuilding does not record the points a second time.
        super.reset();
        float[] first = pathPoints.get(0);
        // Only the first entry becomes a moveTo; later two-value entries are drawn as lineTo.
        super.moveTo(first[0], first[1]);
        for (int i = 1; i < pathPoints.size(); i++) {
            float[] p = pathPoints.get(i);
            if (p.length == 4) super.quadTo(p[0], p[1], p[2], p[3]);
            else super.lineTo(p[0], p[1]);
        }
    }
}
