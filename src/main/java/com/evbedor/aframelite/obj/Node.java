/*
 * Represents a joint of a frame: its number, type, direction, position, restraint flags and
 * displacements. A node can be copied from a cursor row, re-read from the database by node number,
 * or built from numbers. In the last case setNodeRestrained derives the restraint flags from the
 * type. members() finds the elements that end at this node through the owning frame's member list.
 */
package com.evbedor.aframelite.obj;

import android.database.Cursor;

import com.evbedor.aframelite.KValue;
import com.evbedor.aframelite.data.DatabaseManager;

import java.util.ArrayList;

public class Node {
    public int nodeID;
    public int frameID;
    public int nodeNo;
    public int nodeType;
    public int nodeDirection;
    public int nodeResX;
    public int nodeResY;
    public int nodeResZ;

    public float nodeX;
    public float nodeY;
    public float nodeRx;
    public float nodeRy;
    public float nodeRz;
    public float dispX, dispY, dispZ;
    public Frame frame;

    /**
     * Copies every column of the current row, including the stored restraint flags, so
     * setNodeRestrained is not called here.
     */
    public Node(Frame curFrame, Cursor curNode) {
        frame = curFrame;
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
     * Queries the frame's nodes again and copies the first row with a matching node number.
     * Rotations and displacements are not set here. If nothing matches, every field but frame and
     * frameID stays 0.
     */
    public Node(DatabaseManager db, Frame curFrame, int nodeNo) {
        frame = curFrame;
        frameID = curFrame.frameID;
        // Reads the frame's node rows from the database again instead of using the in-memory
        // frame.nodes list.
        Cursor nodes = db.getNodes(curFrame.frameID);
        // The count check keeps the do-while from reading an empty cursor.
        if (nodes.getCount() > 0){
            nodes.moveToFirst();
            do {
                // Only the first row with this node number fills the fields; break ends the scan
                // there.
                if(nodes.getInt(nodes.getColumnIndex("node_no")) == nodeNo){
                    nodeID = nodes.getInt(nodes.getColumnIndex("_id"));
                    this.nodeNo = nodes.getInt(nodes.getColumnIndex("node_no"));
                    nodeType = nodes.getInt(nodes.getColumnIndex("node_type"));
                    nodeDirection = nodes.getInt(nodes.getColumnIndex("node_direction"));
                    nodeX = nodes.getFloat(nodes.getColumnIndex("node_x"));
                    nodeY = nodes.getFloat(nodes.getColumnIndex("node_y"));
                    nodeResX = nodes.getInt(nodes.getColumnIndex("x_res"));
                    nodeResY = nodes.getInt(nodes.getColumnIndex("y_res"));
                    nodeResZ = nodes.getInt(nodes.getColumnIndex("z_res"));
                    break;
                }
            }while (nodes.moveToNext());
        }
        nodes.close();
    }

    /**
     * frame and nodeDirection are still unset here, so a roller is given restraints for direction
     * 0. frame must also be assigned before members() can be used.
     */
    public Node(int nodeNo, int nodeType, float nodeX, float nodeY) {
        this.nodeNo = nodeNo;
        this.nodeType = nodeType;
        this.nodeX = nodeX;
        this.nodeY = nodeY;
        setNodeRestrained();
    }

    // Set the restraint flags from the node type and, for type 1, its direction
    public void setNodeRestrained() {
        switch (nodeType) {
            // A roller gets X 0 only for left or right direction and Y 0 only for top or bottom,
            // and always Z 1. For example, a bottom roller ends with X 1, Y 0, Z 1.
            case KValue.NODE_ROLLER:
            {
                switch (nodeDirection) {
                    case KValue.NODE_LEFT:
                    case KValue.NODE_RIGHT: {
                        nodeResX = 0;
                        break;
                    }
                    default: {
                        nodeResX = 1;
                        break;
                    }
                }
                switch (nodeDirection) {
                    case KValue.NODE_TOP:
                    case KValue.NODE_BOTTOM: {
                        nodeResY = 0;
                        break;
                    }
                    default: {
                        nodeResY = 1;
                        break;
                    }
                }
                nodeResZ = 1;
                break;
            }
            // A hinge gets X 0 and Y 0 but keeps Z 1.
            case KValue.NODE_HINGE:
            {
                nodeResX = 0;
                nodeResY = 0;
                nodeResZ = 1;
                break;
            }
            // A fixed node gets 0 on all three flags.
            case KValue.NODE_FIXED:
            {
                nodeResX = 0;
                nodeResY = 0;
                nodeResZ = 0;
                break;
            }
            // Any type not matched above gets 1 on all three flags.
            default: {
                nodeResX = 1;
                nodeResY = 1;
                nodeResZ = 1;
                break;
            }
        }
    }

    // Helper functions
    public ArrayList<Element> members(){
        // Collects each frame member with this node at either end, in member order. A member whose
        // two ends both equal this node is added only once.
        ArrayList<Element> members = new ArrayList<>();
        for(Element m : frame.members){
            if(m.fromNode == this.nodeNo || m.toNode == this.nodeNo){
                members.add(m);
            }
        }
        return members;
    }
}
