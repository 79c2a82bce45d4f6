/*
 * Loads one saved frame from the database and keeps it in memory: name, description and date from
 * the given row, unit names and decimal counts per quantity, a scale factor per unit, and lists of
 * nodes, members, loads and materials. The constructor fills units and factors before it calls
 * refreshData, which needs kA, kE and kI when it creates a default material. Nodes, elements,
 * loads and materials each hold a reference back to this frame and find one another through its
 * lists. Replacing those lists in refreshData therefore changes what their lookups return.
 */
package com.evbedor.aframelite.obj;

import android.content.Context;
import android.database.Cursor;

import com.evbedor.aframelite.FrameData;
import com.evbedor.aframelite.Load;
import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.util.FrameFunction;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Frame implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public int sections;
    public int frameID;
    public String frameName, frameDescription;
    public Date createdDate;
    public ArrayList<Node> nodes;
    public ArrayList<Element> members;
    public ArrayList<Load> loads;
    public ArrayList<Material> materials;
    /**
     * Decimal counts are read from the decimals table, which uses the same column names as the
     * units table.
     */
    public int decX, decShear, decA, decDeflection, decI, decE, decReaction, decMoment, decLoadPoint, decLoadDistributed, decLoadMoment;
    public String unitX, unitShear, unitReaction, unitLoadPoint, unitLoadDistributed, unitLoadMoment, unitMoment, unitA, unitI, unitE, unitDeflection;
    /**
     * Each factor comes from FrameFunction.getK on the matching unit string. They are computed
     * once in the constructor, so later changes to a unit field don't update them.
     */
    public float kX, kShear, kA, kDeflection, kI, kE, kReaction, kMoment, kLoadPoint, kLoadDistributed, kLoadMoment;

    // Run frame data
    public ArrayList<FrameData> frameData;
    public ArrayList<ArrayList<FrameData>> memberShearMoment;

    public Context context ;

    /**
     * curFrame must already sit on this frame's row; units and decimals are then queried by its
     * frameID.
     */
    public Frame(Cursor curFrame, Context context){
        this.context = context;
        DatabaseManager db = DatabaseManager.getInstance(context);
        // Load saved data
        frameID = curFrame.getInt((curFrame.getColumnIndex("_id")));
        frameName = curFrame.getString(curFrame.getColumnIndex("frame_name"));
        frameDescription = curFrame.getString(curFrame.getColumnIndex("frame_description"));
        String frameDate = curFrame.getString(curFrame.getColumnIndex("frame_date"));
        // Dates are stored as text in this pattern, and Locale.US keeps parsing independent of the
        // device locale. If parsing fails, the stack trace is printed and createdDate stays null.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            createdDate = dateFormat.parse(frameDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sections = curFrame.getInt((curFrame.getColumnIndex("frame_sections")));
        // Units setting
        Cursor cUnits = db.getUnits(frameID);
        // Only the first units row is read. With no row, every unit string stays null and is still
        // passed to getK below.
        if(cUnits.moveToFirst()){
            unitA = cUnits.getString(cUnits.getColumnIndex("unit_a"));
            unitDeflection = cUnits.getString(cUnits.getColumnIndex("unit_deflection"));
            unitE = cUnits.getString(cUnits.getColumnIndex("unit_e"));
            unitI = cUnits.getString(cUnits.getColumnIndex("unit_i"));
            unitLoadDistributed = cUnits.getString(cUnits.getColumnIndex("unit_load_distributed"));
            unitLoadMoment = cUnits.getString(cUnits.getColumnIndex("unit_load_moment"));
            unitLoadPoint = cUnits.getString(cUnits.getColumnIndex("unit_load_point"));
            unitMoment = cUnits.getString(cUnits.getColumnIndex("unit_moment"));
            unitReaction = cUnits.getString(cUnits.getColumnIndex("unit_reaction"));
            unitShear = cUnits.getString(cUnits.getColumnIndex("unit_shear"));
            unitX = cUnits.getString(cUnits.getColumnIndex("unit_x"));
        }
        cUnits.close();
        // Unit decimals settings
        Cursor cDecimals = db.getDecimals(frameID);
        // With no decimals row, every decimal count stays 0.
        if(cDecimals.moveToFirst()){
            decA = cDecimals.getInt(cDecimals.getColumnIndex("unit_a"));
            decDeflection = cDecimals.getInt(cDecimals.getColumnIndex("unit_deflection"));
            decE = cDecimals.getInt(cDecimals.getColumnIndex("unit_e"));
            decI = cDecimals.getInt(cDecimals.getColumnIndex("unit_i"));
            decLoadDistributed = cDecimals.getInt(cDecimals.getColumnIndex("unit_load_distributed"));
            decLoadMoment = cDecimals.getInt(cDecimals.getColumnIndex("unit_load_moment"));
            decLoadPoint = cDecimals.getInt(cDecimals.getColumnIndex("unit_load_point"));
            decMoment = cDecimals.getInt(cDecimals.getColumnIndex("unit_moment"));
            decReaction = cDecimals.getInt(cDecimals.getColumnIndex("unit_reaction"));
            decShear = cDecimals.getInt(cDecimals.getColumnIndex("unit_shear"));
            decX = cDecimals.getInt(cDecimals.getColumnIndex("unit_x"));
        }
        cDecimals.close();
        // Variables constant for currently selected unit
        FrameFunction ff = new FrameFunction(db);
        kA = ff.getK(unitA);
        kDeflection = ff.getK(unitDeflection);
        kE = ff.getK(unitE);
        kI = ff.getK(unitI);
        kLoadDistributed = ff.getK(unitLoadDistributed);
        kLoadMoment = ff.getK(unitLoadMoment);
        kLoadPoint = ff.getK(unitLoadPoint);
        kMoment = ff.getK(unitMoment);
        kReaction = ff.getK(unitReaction);
        kShear = ff.getK(unitShear);
        kX = ff.getK(unitX);
        refreshData();
    }

    /**
     * Linear search by node number that returns null when nothing matches, unlike Element's node
     * lookups, which fall back to the first node.
     */
    public Node getNode(int nodeNo) {
        Node selectedNode = null;
        for (Node n : nodes) {
            if (n.nodeNo == nodeNo) {
                selectedNode = n;
                break;
            }
        }
        return selectedNode;
    }

    /**
     * Linear search by member number; returns null when nothing matches.
     */
    public Element getMember(int memberNo) {
        Element selectedElement = null;
        for (Element member : members) {
            if (member.elementNo == memberNo) {
                selectedElement = member;
                break;
            }
        }
        return selectedElement;
    }

    /**
     * Replaces every list with fresh objects built from new queries, so objects held from an
     * earlier call are no longer in the frame. Elements are built only after the node list is
     * complete.
     */
    public void refreshData(){
        DatabaseManager db = DatabaseManager.getInstance(context);
        // Load nodes
        Cursor cNodes = db.getNodes(frameID);
        nodes = new ArrayList<>();
        // The count check stops the do-while from reading an unpositioned cursor when the result
        // is empty.
        if (cNodes.getCount() > 0){
            cNodes.moveToFirst();
            do{
                Node curNode = new Node(this, cNodes);
                nodes.add(curNode);
            } while (cNodes.moveToNext());
        }
        cNodes.close();

        // Load members
        Cursor cMembers = db.getElements(frameID);
        members = new ArrayList<>();
        if (cMembers.getCount() > 0){
            cMembers.moveToFirst();
            do {
                Element curMember = new Element(this, cMembers);
                members.add(curMember);
            } while (cMembers.moveToNext());
        }
        cMembers.close();

        // Load loads
        Cursor cLoads = db.getLoads(frameID);
        loads = new ArrayList<>();
        // moveToFirst returns false on an empty result, so this form needs no count check.
        if (cLoads.moveToFirst()){
            do{
                Load curLoad = new Load(this, cLoads);
                loads.add(curLoad);
            }while (cLoads.moveToNext());
        }
        cLoads.close();

        // Load materials. Material can be shared with other frame so it is not filter by the frameID
        materials = new ArrayList<>();
        Cursor cMat = db.getMaterials();
        if(cMat.moveToFirst()) {
            do{
                Material curMat = new Material(this, cMat);
                materials.add(curMat);
            } while (cMat.moveToNext());
        }else {
            // Load default material
            Material newMat = new Material();
            // When the materials table is empty, a material numbered 1 is created from this
            // frame's unit factors and stored through addMaterial. Members with material number 1
            // then resolve to it, though its matID stays 0 in memory.
            newMat.frame = this;
            newMat.frameId = frameID;
            newMat.matA = kA;
            newMat.matE = kE;
            newMat.matI = kI;
            newMat.matNo = 1;
            newMat.matName = "Mat-1";
            db.addMaterial(newMat);
            materials.add(newMat);
        }
        cMat.close();
    }

    /**
     * Shallow copy through Object.clone: the copy shares the same lists, list entries and context
     * with this frame. The result is null only if clone throws.
     */
    public Frame getClone(){
        Frame cl = null;
        try {
            cl = (Frame) this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cl;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
