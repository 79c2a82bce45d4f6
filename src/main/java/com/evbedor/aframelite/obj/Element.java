/*
 * Holds one frame member: its number, node and material numbers, end coordinates and end forces,
 * read from a database row or set from numbers. The lookup methods resolve those numbers through
 * the owning Frame's lists each time they are called. Their results therefore follow whatever
 * those lists hold at that moment.
 */
package com.evbedor.aframelite.obj;

import android.database.Cursor;

import com.evbedor.aframelite.Load;

import java.util.ArrayList;

public class Element {
    public int elementID;
    public int elementNo;
    public int fromNode;
    public int toNode;
    public int materialNo;
    public Frame frame;
    /**
     * End coordinates are copied from the row and are never recomputed from the nodes.
     */
    public float fromX, fromY, fromZ, toX, toY, toZ;
    public float axialFrom, shearFrom, momentFrom, axialTo, shearTo, momentTo;
    /**
     * Not assigned anywhere in this class, so it stays 0 unless something else sets it.
     */
    public float memLength;

    /**
     * The caller must position the cursor on the element's row first; every column is read by name
     * from that row.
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
     * Coordinates, forces and elementID keep their default 0 here.
     */
    public Element(Frame curFrame, int elemNo, int fromNode, int toNode, int matNo) {
        frame = curFrame;
        this.elementNo = elemNo;
        this.fromNode = fromNode;
        this.toNode = toNode;
        this.materialNo = matNo;
    }

    /**
     * Returns the first node whose nodeNo equals fromNode. If none matches, it returns the frame's
     * first node instead of null, and it throws if the frame has no nodes.
     */
    public Node getNodeFrom() {
        Node selectedNode = frame.nodes.get(0);
        for (Node n : frame.nodes) {
            if (n.nodeNo == fromNode) {
                selectedNode = n;
                break;
            }
        }
        return selectedNode;
    }

    /**
     * Same search as getNodeFrom but on toNode, with the same fallback to the first node.
     */
    public Node getNodeTo() {
        Node selectedNode = frame.nodes.get(0);
        for (Node n : frame.nodes) {
            if (n.nodeNo == toNode) {
                selectedNode = n;
                break;
            }
        }
        return selectedNode;
    }

    /**
     * Builds a new list of the frame's loads aimed at this element number, in frame order; it is
     * empty when none match.
     */
    public ArrayList<Load> loads(){
        ArrayList<Load> loads = new ArrayList<>();
        for(Load load : frame.loads){
            if(load.atElement == elementNo){
                loads.add(load);
            }
        }
        return loads;
    }

    /**
     * First material whose matNo equals materialNo, or null when none matches.
     */
    public Material material(){
        Material material = null;
        for(Material m : frame.materials){
            if(m.matNo == materialNo){
                material = m;
                break;
            }
        }
        return material;
    }
}
