/*
 * Represents one frame node: its number, position, support type and direction, restraint flags,
 * and reaction and displacement values. It is built from a cursor row, by searching a frame's node
 * query for a number, or from plain values, in which case setNodeRestrained derives the restraint
 * flags from nodeType. members() finds the elements touching the node by scanning the owning
 * frame's member list.
 */
package com.evbedor.aframe.obj;

import android.database.Cursor;

import com.evbedor.aframe.KValue;
import com.evbedor.aframe.data.DatabaseManager;

import java.util.ArrayList;

/**
 * Node Class
 */
public class Node {

    public Frame frame;

    public int frameID;
    public int nodeID;
    public int nodeNo;
    public int nodeType;
    public int nodeDirection;
    public float nodeX;
    public float nodeY;
    /**
     * setNodeRestrained writes these three flags, and nodeResZ is 0 there only for NODE_FIXED.
     */
    public int nodeResX;  // restraint: fixed = 0, released = 1
    public int nodeResY;
    public int nodeResZ;
    public float nodeRx;
    public float nodeRy;
    public float nodeRz;

    public float dispX;
    public float dispY;
    public float dispZ;

    /**
     * Create a new Node & assign from particular info from the specific node
     *
     * @param db database manager
     * @param curFrame frame
     * @param nodeNo node number
     */
    public Node(DatabaseManager db, Frame curFrame, int nodeNo) {
        this.frame = curFrame;
        frameID = curFrame.frameID;
        // Scans the frame's node rows and copies the first with a matching node_no. With no match
        // every field but frame and frameID stays at its default, and reactions and displacements
        // are never read here.
        Cursor nodes = db.getNodes(curFrame.frameID);
        if (nodes.getCount() > 0){
            nodes.moveToFirst();
            do {
                // process particular nodeNo
                if (nodes.getInt(nodes.getColumnIndex("node_no")) == nodeNo) {
                    nodeID = nodes.getInt(nodes.getColumnIndex("_id"));
                    this.nodeNo = nodes.getInt(nodes.getColumnIndex("node_no"));
                    this.nodeType = nodes.getInt(nodes.getColumnIndex("node_type"));
                    nodeDirection = nodes.getInt(nodes.getColumnIndex("node_direction"));
                    this.nodeX = nodes.getFloat(nodes.getColumnIndex("node_x"));
                    this.nodeY = nodes.getFloat(nodes.getColumnIndex("node_y"));
                    nodeResX = nodes.getInt(nodes.getColumnIndex("x_res"));
                    nodeResY = nodes.getInt(nodes.getColumnIndex("y_res"));
                    nodeResZ = nodes.getInt(nodes.getColumnIndex("z_res"));
                    // Stops at the first match, so a later row with the same number cannot
                    // overwrite it.
                    break;
                }
            } while(nodes.moveToNext());
        }
        nodes.close();
    }

    public Node(Frame curFrame, Cursor curNode) {
        this.frame = curFrame;
        // frameID comes from the row's frame_id column, not from curFrame.
        frameID = curNode.getInt(curNode.getColumnIndex("frame_id"));
        nodeID = curNode.getInt(curNode.getColumnIndex("_id"));
        nodeNo = curNode.getInt(curNode.getColumnIndex("node_no"));
        nodeType = curNode.getInt(curNode.getColumnIndex("node_type"));
        nodeDirection = curNode.getInt(curNode.getColumnIndex("node_direction"));
        nodeX = curNode.getFloat(curNode.getColumnIndex("node_x"));
        nodeY = curNode.getFloat(curNode.getColumnIndex("node_y"));
        nodeRx = curNode.getFloat(curNode.getColumnIndex("node_rx"));
        nodeRy = curNode.getFloat(curNode.getColumnIndex("node_ry"));
        nodeRz = curNode.getFloat(curNode.getColumnIndex("node_rz"));

        dispX = curNode.getFloat(curNode.getColumnIndex("disp_x"));
        dispY = curNode.getFloat(curNode.getColumnIndex("disp_y"));
        dispZ = curNode.getFloat(curNode.getColumnIndex("disp_z"));

        nodeResX = curNode.getInt(curNode.getColumnIndex("x_res"));
        nodeResY = curNode.getInt(curNode.getColumnIndex("y_res"));
        nodeResZ = curNode.getInt(curNode.getColumnIndex("z_res"));
    }

    /**
     * Create a new Node & assign a nodal restraint from its NodeType and Direction
     */
    public Node(int nodeNo, int nodeType, float nodeX, float nodeY) {
        // frame stays null here, so members() needs frame assigned first. nodeDirection is not set
        // either, so setNodeRestrained sees its initial value.
        this.nodeNo = nodeNo;
        this.nodeType = nodeType;
        this.nodeX = nodeX;
        this.nodeY = nodeY;

        //--- assign restraint
        this.setNodeRestrained();
    }

    public void setNodeRestrained() {
        switch (nodeType) {
            // A direction of NODE_LEFT or NODE_RIGHT fixes X and releases Y, NODE_TOP or
            // NODE_BOTTOM fixes Y and releases X, and any other direction releases both. For
            // example, NODE_TOP gives nodeResX 1, nodeResY 0 and nodeResZ 1.
            case KValue.NODE_ROLLER:
                // roller
                nodeResX = (nodeDirection == KValue.NODE_LEFT) || nodeDirection == KValue.NODE_RIGHT ? 0 : 1;
                nodeResY = (nodeDirection == KValue.NODE_TOP) || nodeDirection == KValue.NODE_BOTTOM ? 0 : 1;
                nodeResZ = 1;
                break;

            case KValue.NODE_HINGE:
                // hinge
                nodeResX = 0;
                nodeResY = 0;
                nodeResZ = 1;
                break;

            case KValue.NODE_FIXED:
                // fixed
                nodeResX = 0;
                nodeResY = 0;
                nodeResZ = 0;
                break;

            // Any nodeType other than the three constants above is treated as free, releasing all
            // three flags.
            default:
                // free
                nodeResX = 1;
                nodeResY = 1;
                nodeResZ = 1;
                break;
        }
    }

    /**
     * Retrieve all members contain this node
     */
    public ArrayList<Element> members() {
        // Returns a new list; an element with both ends at this node appears once, because both
        // ends are tested in one condition.
        ArrayList<Element> members = new ArrayList<>();
        for (Element m : frame.members) {
            if (m.fromNode == this.nodeNo || m.toNode == this.nodeNo) {
                members.add(m);
            }
        }
        return members;
    }
}
