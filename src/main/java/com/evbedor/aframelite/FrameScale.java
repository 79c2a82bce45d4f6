/*
 * Derives drawing sizes that fit a frame inside a target rectangle. It reads the frame's elements
 * to find the shortest member length, then reads its nodes to get their bounding box and a fit
 * scale. Load arrows and node symbols are sized from those two results. A null frame leaves every
 * field at zero.
 */
package com.evbedor.aframelite;

import android.database.Cursor;
import android.graphics.Rect;

import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.obj.Element;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.obj.Node;
import com.evbedor.aframelite.util.FrameFunction;

public class FrameScale {

    public float xMin, xMax, yMin, yMax;
    public float margin;
    public float scale;
    public float loadH, scaleBM;
    public float nodeSize, nodeFontSize;
    private DatabaseManager db;
    public float scaleSF;
    public float dofFontSize;
    public float scaleDF;
    public float pdfFontSize;

    public FrameScale(DatabaseManager db, Frame frame, Rect rect) {
        if (frame != null) {
            this.db = db;
            // The margin is 7% of the width, for example 70 px for a 1000 px rectangle.
            margin = 0.07f * rect.width();

            /*
            Find min length member
             */
            float minMemberLength = 0;
            FrameFunction ff = new FrameFunction(this.db);
            Cursor csrElements = this.db.getElements(frame.frameID);
            if (csrElements.getCount() > 0) {
                csrElements.moveToFirst();
                do {
                    FrameFunction.ElementInfoType elInfo = ff.getElementInfo(frame, new Element(frame, csrElements));
                    if (elInfo != null) {
                        // Zero marks that no length has been seen yet, so the first element with
                        // info seeds the minimum; elements whose info is null are skipped.
                        if (minMemberLength == 0) {
                            minMemberLength = elInfo.length;
                        } else {
                            minMemberLength =
                                    Math.min(minMemberLength, elInfo.length);
                        }
                    }
                } while (csrElements.moveToNext());
            }
            csrElements.close();

            /*
            Caclulate scale
             */
            float w = rect.width();
            float h = rect.height();
            Cursor csrNodes = db.getNodes(frame.frameID);
            if (csrNodes.getCount() > 0) {
                csrNodes.moveToFirst();
                int i = 0;
                // A single node collapses the box to that point and uses a scale of 1.
                if (csrNodes.getCount() == 1) {
                    Node node = new Node(frame, csrNodes);
                    xMin = node.nodeX;
                    xMax = node.nodeX;
                    yMin = node.nodeY;
                    yMax = node.nodeY;
                    scale = 1.0f;
                } else {
                    do {
                        // Coordinates come straight from the node_x and node_y columns; the first
                        // row seeds the box and later rows widen it.
                        float x = csrNodes.getFloat(csrNodes.getColumnIndex("node_x"));
                        float y = csrNodes.getFloat(csrNodes.getColumnIndex("node_y"));
                        if (i == 0) {
                            xMin = x;
                            xMax = x;
                            yMin = y;
                            yMax = y;
                        } else {
                            xMin = Math.min(xMin, x);
                            xMax = Math.max(xMax, x);
                            yMin = Math.min(yMin, y);
                            yMax = Math.max(yMax, y);
                        }
                        ++i;
                    } while (csrNodes.moveToNext());
                    // The usable span is the size minus 60 px and 2.55 margins, divided by the
                    // coordinate range. For example, w = 1000, margin = 70 and range = 10 give
                    // (1000 - 60 - 178.5) / 10 = 76.15. A zero range gives 1.
                    float scaleX = (xMax == xMin) ? 1.0f :
                            (w - 60.0f - 2.55f * margin) / (xMax - xMin);
                    float scaleY = (yMax == yMin) ? 1.0f :
                            (h - 60.0f - 2.55f * margin) / (yMax - yMin);
                    // A value of exactly 1 is read as a flat direction, so the other axis decides;
                    // otherwise the tighter axis wins so that both directions fit.
                    if (scaleX == 1.0f) {
                        scale = scaleY;
                    } else if (scaleY == 1.0f) {
                        scale = scaleX;
                    } else {
                        scale = Math.min(scaleX, scaleY);
                    }
                }
            }
            csrNodes.close();

            // Load height is the smaller of a seventh of the height and half the shortest member
            // at scale. With h = 700, scale = 76.15 and length = 3 that is min(100, 114.2) = 100,
            // which is then clamped to 80. With no nodes the scale stays 0, so the h/6 fallback
            // applies before the 30 to 80 clamp.
            loadH = Math.min(h / 7.0f, 0.5f * scale * minMemberLength);
            loadH = (loadH == 0) ? h / 6.0f : loadH;
            loadH = (loadH < 30.0f) ? 30.0f : loadH;
            loadH = (loadH > 80.0f) ? 80.0f : loadH;
            // Node size is a third of the load height, capped at 12, so a load height of 80 gives
            // 12 and 30 gives 10.
            nodeSize = loadH / 3.0f;
            nodeSize = (nodeSize > 12.0f) ? 12.0f : nodeSize;
            nodeFontSize = 12.0f;
        }
    }
}
