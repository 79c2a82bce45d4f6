/*
 * Loads one structural frame from the database. The constructor reads the frame row, then the unit
 * names and decimal counts, then conversion factors for those units, and finally refreshData fills
 * the node, member, load and material lists. Node, Element, Load and Material objects keep a
 * reference back to this Frame and search its lists, so they see the lists refreshData last built.
 * saveAll writes units, decimals and loads back, getNode and getMember look items up by number,
 * and getClone gives a shallow copy that shares those lists.
 */
package com.evbedor.aframe.obj;

import android.content.Context;
import android.database.Cursor;

import com.evbedor.aframe.FrameData;
import com.evbedor.aframe.Load;
import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.util.FrameFunction;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Frame implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * refreshData uses this to reach the database, so it must be set before that call.
     */
    public Context context;
    public int frameID;
    public String frameName;
    public String frameDescription;
    public Date createdDate;
    public int sections;

    // units
    public String unitA, unitDeflection, unitE, unitI, unitLoadDistributed, unitLoadMoment, unitLoadPoint, unitMoment, unitReaction, unitShear, unitX;

    // decimals
    public int decA, decDeflection, decE, decI, decLoadDistributed, decLoadMoment, decLoadPoint, decMoment, decReaction, decShear, decX;

    // factors of each unit
    public float kA, kDeflection, kE, kI, kLoadDistributed, kLoadMoment, kLoadPoint, kMoment, kReaction, kShear, kX;

    /**
     * Each list is replaced by a new one on every refreshData call.
     */
    public ArrayList<Material> materials;
    public ArrayList<Node> nodes;
    public ArrayList<Element> members;
    public ArrayList<Load> loads;

    public ArrayList<FrameData> frameData;
    public ArrayList<ArrayList<FrameData>> memberShearMoment;

    /**
     * Reads the frame fields from the cursor's current row; the later queries are keyed by the
     * frameID read here.
     */
    public Frame(Cursor curFrame, Context context) {
        this.context = context;

        //--- open database
        DatabaseManager db = DatabaseManager.getInstance(context);

        // acquire frame data
        frameID = curFrame.getInt(curFrame.getColumnIndex("_id"));
        frameName = curFrame.getString(curFrame.getColumnIndex("frame_name"));
        frameDescription = curFrame.getString(curFrame.getColumnIndex("frame_description"));
        String frameDate = curFrame.getString(curFrame.getColumnIndex("frame_date"));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            // If the text does not match the pattern, the stack trace is printed and createdDate
            // stays null.
            createdDate = dateFormat.parse(frameDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sections = curFrame.getInt(curFrame.getColumnIndex("frame_sections"));

        //--- process unit data
        Cursor cUnits = db.getUnits(frameID);
        // Only the first units row is used; with none, every unit string stays null and
        // readFactors then passes null to getK.
        if (cUnits.moveToFirst()) {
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

        //--- process decimal data
        Cursor cDecimals = db.getDecimals(frameID);
        // The decimal counts come from columns with the same names as the unit strings, but from
        // the decimals query; with no row they stay 0.
        if (cDecimals.moveToFirst()) {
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

        //--- process unit factors
        // Runs only after the unit strings above are loaded.
        readFactors(db);

        refreshData();
    }

    /** Looks up the conversion factor of each unit. */
    private void readFactors(DatabaseManager db) {
        // Each factor is found from its unit string alone, so a changed unit string needs this to
        // run again, as saveAll does.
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
    }

    /**
     * Saves the units and decimals, and takes the factors of the saved units. The loads, whose
     * offsets are stored multiplied by kX, are saved again under the new factor.
     */
    public void saveAll(DatabaseManager db) {
        db.updateUnits_Decimals(this);
        // Runs after the units are saved and before the loads are written, so each load is saved
        // while the new factors are in place.
        readFactors(db);
        for (Load load : loads) {
            db.updateLoad(load);
        }
    }

    /** Saves the name, description and sections. */
    public static void saveFrame(DatabaseManager db, Frame frame) {
        db.updateFrame(frame);
    }

    /**
     * Linear search for the first node with this number; returns null when there is none, unlike
     * Element.getNodeFrom.
     */
    public Node getNode(int nodeNo) {
        for (Node node : nodes) {
            if (node.nodeNo == nodeNo) {
                return node;
            }
        }
        return null;
    }

    /**
     * Same search over members by elementNo, returning null when none match.
     */
    public Element getMember(int memberNo) {
        for (Element member : members) {
            if (member.elementNo == memberNo) {
                return member;
            }
        }
        return null;
    }

    /**
     * Rebuilds every list from fresh queries; Node, Element and Load objects obtained earlier are
     * not updated and are no longer in these lists.
     */
    public void refreshData() {
        //--- open database
        DatabaseManager db = DatabaseManager.getInstance(context);

        //--- acquire nodes
        Cursor cNodes = db.getNodes(frameID);
        nodes = new ArrayList<>();
        if (cNodes.getCount() > 0) {
            cNodes.moveToFirst();
            do {
                nodes.add(new Node(this, cNodes));
            } while (cNodes.moveToNext());
        }
        cNodes.close();

        //--- acquire members
        Cursor cMembers = db.getElements(frameID);
        members = new ArrayList<>();
        if (cMembers.getCount() > 0) {
            cMembers.moveToFirst();
            do {
                members.add(new Element(this, cMembers));
            } while (cMembers.moveToNext());
        }
        cMembers.close();

        //--- acquire loads
        Cursor cLoads = db.getLoads(frameID);
        loads = new ArrayList<>();
        if (cLoads.moveToFirst()) {
            do {
                loads.add(new Load(this, cLoads));
            } while (cLoads.moveToNext());
        }
        cLoads.close();

        //--- acquire materials
        materials = new ArrayList<>();
        // Materials are queried without frameID, so the list holds every material the query
        // returns, each given this frame as owner.
        Cursor cMat = db.getMaterials();
        if (cMat.moveToFirst()) {
            do {
                materials.add(new Material(this, cMat));
            } while (cMat.moveToNext());
        } else {
            // if no material exist in database, add the first one
            Material newMat = new Material();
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
     * Object.clone copies fields shallowly, so the clone shares context and the same list objects,
     * and changing a node through one frame changes it for both.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Frame getClone() {
        Frame frame = null;
        try {
            // Frame implements Cloneable, so Object.clone does not throw here and the result is
            // not null.
            frame = (Frame) clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return frame;
    }

}
