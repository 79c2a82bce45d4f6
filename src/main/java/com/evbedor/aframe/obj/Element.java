/*
 * Holds one frame member, read from a database row or built from plain numbers. It finds its end
 * nodes, loads and material by scanning the owning Frame's lists, so each lookup reflects whatever
 * those lists hold at call time. Matching is by number fields (node number, element number,
 * material number), not by database IDs.
 */
package com.evbedor.aframe.obj;

import android.database.Cursor;

import com.evbedor.aframe.Load;

import java.util.ArrayList;

public class Element {

    public Frame frame;
    public int elementID;
    public int elementNo;
    public int fromNode;
    public int toNode;
    public int materialNo;
    public float fromX;
    public float fromY;
    public float fromZ;
    public float toX;
    public float toY;
    public float toZ;
    public float axialFrom;           // show normal force
    public float shearFrom;
    public float momentFrom;
    public float axialTo;
    public float shearTo;
    public float momentTo;

    public float memLength;  // member length

    /**
     * Reads only the cursor's current row; the caller positions it, as Frame.refreshData does
     * while stepping through the members.
     */
    public Element(Frame curFrame, Cursor element) {
        frame = curFrame;
        elementID = element.getInt(element.getColumnIndex("_id"));
        elementNo = element.getInt(element.getColumnIndex("element_no"));
        fromNode = element.getInt(element.getColumnIndex("from_node"));
        toNode = element.getInt(element.getColumnIndex("to_node"));
        materialNo = element.getInt(element.getColumnIndex("material_no"));
        fromX = element.getFloat(element.getColumnIndex("from_x"));
        fromY = element.getFloat(element.getColumnIndex("from_y"));
        fromZ = element.getFloat(element.getColumnIndex("from_z"));
        toX = element.getFloat(element.getColumnIndex("to_x"));
        toY = element.getFloat(element.getColumnIndex("to_y"));
        toZ = element.getFloat(element.getColumnIndex("to_z"));

        axialFrom = element.getFloat(element.getColumnIndex("axial_from"));
        shearFrom = element.getFloat(element.getColumnIndex("shear_from"));
        momentFrom = element.getFloat(element.getColumnIndex("moment_from"));
        axialTo = element.getFloat(element.getColumnIndex("axial_to"));
        shearTo = element.getFloat(element.getColumnIndex("shear_to"));
        momentTo = element.getFloat(element.getColumnIndex("moment_to"));
    }

    /**
     * Coordinates and end forces stay at zero until something else sets them.
     */
    public Element(Frame curFrame, int elemNo, int fromNode, int toNode, int matNo) {
        frame = curFrame;
        this.elementNo = elemNo;
        this.fromNode = fromNode;
        this.toNode = toNode;
        this.materialNo = matNo;
    }

    /**
     * Returns the first node whose nodeNo equals fromNode. With no match it falls back to the
     * frame's first node rather than null, and an empty node list makes get(0) throw.
     */
    public Node getNodeFrom() {
        for (Node node : frame.nodes) {
            if (node.nodeNo == fromNode) {
                return node;
            }
        }
        return frame.nodes.get(0);
    }

    public Node getNodeTo() {
        for (Node node : frame.nodes) {
            if (node.nodeNo == toNode) {
                return node;
            }
        }
        return frame.nodes.get(0);
    }

    /**
     * Builds a new list on each call, holding the frame.loads entries whose atElement equals this
     * elementNo, in frame order; it is empty when none match.
     */
    public ArrayList<Load> loads() {
        ArrayList<Load> loads = new ArrayList<>();
        for (Load ld : frame.loads) {
            if (ld.atElement == elementNo) {
                loads.add(ld);
            }
        }
        return loads;
    }

    /**
     * Unlike the node lookups, this returns null when no material number matches.
     */
    public Material material() {
        for (Material mat : frame.materials) {
            if (mat.matNo == materialNo) {
                return mat;
            }
        }
        return null;
    }

}
