/*
 * Stores structural frame models in SQLite: each frames row has child rows in units, decimals,
 * nodes, elements, loads and materials linked by frame_id, alongside the shared unit_list and
 * template tables. One shared instance keeps a single writable database. Most methods turn
 * in-memory Frame, Node, Element, Load, Material or Template objects into ContentValues and then
 * insert, update or delete rows by _id, or return Cursors for reads. Some methods first adjust the
 * objects before saving them: member ends are reoriented and load positions are clamped to element
 * geometry taken from FrameFunction. Preferences supply defaults such as the section count,
 * decimal places, node increments and the default template name.
 */
package com.evbedor.aframelite.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;

import com.evbedor.aframelite.KValue;
import com.evbedor.aframelite.Load;
import com.evbedor.aframelite.Template;
import com.evbedor.aframelite.obj.Element;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.obj.Material;
import com.evbedor.aframelite.obj.Node;
import com.evbedor.aframelite.util.FrameFunction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Use getInstance rather than new; every method shares the one database handle that the
 * constructor opens.
 */
public class DatabaseManager {

    /**
     * Created lazily by the first getInstance call and then reused for the rest of the process.
     */
    private static DatabaseManager INSTANCE;
    private Context context;
    /**
     * Opened once in the constructor. closeDatabase closes it and nothing here reopens it, so any
     * call after that goes to a closed handle.
     */
    private SQLiteDatabase db;
    //get/update preference data
    public SharedPreferences appSettings;

    /**
     * Private so that instances come only from getInstance. getWritableDatabase lets SchemaHelper
     * create or upgrade the schema before the first query runs.
     */
    private DatabaseManager(Context context) {
        this.context = context;
        SchemaHelper dbHelper = new SchemaHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * The context of the first caller builds the database. Later callers only replace the stored
     * context, which getDefaultTemplate, addNode and updateTemplate use for preferences and
     * copyFrame passes to Frame.
     */
    public static DatabaseManager getInstance(Context context) {
        if (INSTANCE == null) INSTANCE = new DatabaseManager(context);

        INSTANCE.context = context;

        return INSTANCE;
    }

    public void closeDatabase() {
        db.close();
    }

    /**
     * The caller must assign appSettings first, because this method and addDecimal read it.
     * Inserts the frames row, then the units row from temp and the decimals row from preferences,
     * then increments nextFrameNo. Returns the new row id, or -1 if the insert fails; the child
     * inserts still run with that id.
     */
    public long addFrame(String name, String description, Template temp) {

        // The fixed pattern and US locale make frame_date sort correctly as text, which the
        // frame_date DESC order in getAllFrames depends on.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = new Date();

        ContentValues cv = new ContentValues();
        cv.put("frame_name", name);
        cv.put("frame_description", description);
        cv.put("frame_date", dateFormat.format(date));
        // Uses 5 sections when the preference has never been set.
        cv.put("frame_sections", appSettings.getInt("sections", 5));

        long result = db.insert("frames", "frame_name", cv);

        //the new frame ID, as insert returns it (frames added within one second share their frame_date)
        int frameID = (int) result;

        // Both child rows need the new id, so they can only be written after the frames insert.
        addUnit(frameID, temp);
        addDecimal(frameID);

        //increase the next proposed frame name by 1
        SharedPreferences.Editor prefEditor = appSettings.edit();

        Cursor cFrames = getAllFrames();
        cFrames.moveToFirst();
        // The frame count is only the fallback used when nextFrameNo is missing. For example, with
        // three frames stored (the new one included) and no preference yet, count becomes 3 and
        // then 4 is saved.
        int count = appSettings.getInt("nextFrameNo", cFrames.getCount());

        count++;
        prefEditor.putInt("nextFrameNo", count);
        // commit writes synchronously, so the next proposed number is stored before the method
        // returns.
        prefEditor.commit();

        return result;
    }

    /**
     * Writes only name, description and sections. frame_date and all child rows keep their stored
     * values.
     */
    public void updateFrame(Frame curFrame){

        ContentValues cv = new ContentValues();
        cv.put("frame_name", curFrame.frameName);
        cv.put("frame_description", curFrame.frameDescription);
        cv.put("frame_sections", curFrame.sections);
        db.update("frames", cv,
                "_id = ?", new String[]{String.valueOf(curFrame.frameID)});
    }

    /**
     * Inserts a new frames row with a fresh date, reads it back as a Frame, then writes the child
     * rows from curFrame's fields and lists under the new id. Returns null when the insert fails
     * or the new row cannot be read back.
     */
    public Frame copyFrame(Frame curFrame){
        //create new frame as a copy
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = new Date();
        ContentValues cv = new ContentValues();
        // No space is added, so a frame named "Beam" is copied as "Beam(Copy)".
        cv.put("frame_name", curFrame.frameName + "(Copy)");
        cv.put("frame_description",
                curFrame.frameDescription);
        cv.put("frame_date", dateFormat.format(date));
        cv.put("frame_sections",
                curFrame.sections);

        long frameId = db.insert("frames",
                "frame_name", cv);

        if (frameId > 0) {
            String[] selectionArgs = {String.valueOf(frameId)};

            Cursor c = db.query("frames", null, "_id= ?",
                    selectionArgs, null, null, null);

            if (c.moveToFirst()) {
                // The Frame object is built from the new row before any child row has been
                // inserted.
                Frame frame = new Frame(c, this.context);

                //units
                ContentValues cvUnit = new ContentValues();
                cvUnit.put("frame_id", frameId);
                // Values come from curFrame's fields, not from its stored units row, so unsaved
                // edits in curFrame are copied too.
                cvUnit.put("unit_a", curFrame.unitA);
                cvUnit.put("unit_deflection", curFrame.unitDeflection);
                cvUnit.put("unit_e", curFrame.unitE);
                cvUnit.put("unit_i", curFrame.unitI);
                cvUnit.put("unit_load_distributed", curFrame.unitLoadDistributed);
                cvUnit.put("unit_load_moment", curFrame.unitLoadMoment);
                cvUnit.put("unit_load_point", curFrame.unitLoadPoint);
                cvUnit.put("unit_moment", curFrame.unitMoment);
                cvUnit.put("unit_reaction", curFrame.unitReaction);
                cvUnit.put("unit_shear", curFrame.unitShear);
                cvUnit.put("unit_x", curFrame.unitX);

                db.insert("units", null, cvUnit);

                //decimals
                ContentValues cvDecimal = new ContentValues();
                cvDecimal.put("frame_id", frameId);
                // The decimals table reuses the unit_* column names, but here they hold decimal
                // place counts.
                cvDecimal.put("unit_a", curFrame.decA);
                cvDecimal.put("unit_deflection", curFrame.decDeflection);
                cvDecimal.put("unit_e", curFrame.decE);
                cvDecimal.put("unit_i", curFrame.decI);
                cvDecimal.put("unit_load_distributed", curFrame.decLoadDistributed);
                cvDecimal.put("unit_load_moment", curFrame.decLoadMoment);
                cvDecimal.put("unit_load_point", curFrame.decLoadPoint);
                cvDecimal.put("unit_moment", curFrame.decMoment);
                cvDecimal.put("unit_reaction", curFrame.decReaction);
                cvDecimal.put("unit_shear", curFrame.decShear);
                cvDecimal.put("unit_x", curFrame.decX);

                db.insert("decimals", null, cvDecimal);

                //copy all nodes
                for (Node nd : curFrame.nodes) {
                    ContentValues cvNode = new ContentValues();
                    cvNode.put("frame_id", frameId);
                    // Only numbers, coordinates, type, direction and restraint flags are copied.
                    // Result columns that updateNode writes, such as disp_x and node_rx, start
                    // empty in the copy.
                    cvNode.put("node_no", nd.nodeNo);
                    cvNode.put("node_x", nd.nodeX);
                    cvNode.put("node_y", nd.nodeY);
                    cvNode.put("node_type", nd.nodeType);
                    cvNode.put("node_direction", nd.nodeDirection);
                    cvNode.put("x_res", nd.nodeResX);
                    cvNode.put("y_res", nd.nodeResY);
                    cvNode.put("z_res", nd.nodeResZ);

                    db.insert("nodes", null, cvNode);
                }

                //copy all elements
                for (Element m : curFrame.members) {
                    ContentValues cvElement = new ContentValues();
                    cvElement.put("frame_id", frameId);
                    cvElement.put("element_no", m.elementNo);
                    // from_node and to_node hold node numbers, not row ids, and node numbers are
                    // kept unchanged, so the connections stay valid in the copy.
                    cvElement.put("from_node", m.fromNode);
                    cvElement.put("to_node", m.toNode);
                    cvElement.put("material_no", m.materialNo);

                    db.insert("elements", null, cvElement);
                }

                //copy all loads
                for (Load ld : curFrame.loads) {
                    ContentValues cvLoad = new ContentValues();
                    cvLoad.put("frame_id", frameId);
                    cvLoad.put("load_no", ld.loadNo);
                    // load_at holds an element number, which the element copies keep, so each load
                    // points at the matching copied element.
                    cvLoad.put("load_at", ld.atElement);
                    cvLoad.put("load_direction", ld.loadDirection);
                    cvLoad.put("load_type", ld.loadType);
                    cvLoad.put("load_left", ld.atLeft);
                    cvLoad.put("load_right", ld.atRight);
                    cvLoad.put("load_value", ld.loadValue);

                    db.insert("loads", null, cvLoad);
                }

                for (Material mat : curFrame.materials) {
                    ContentValues cvMat = new ContentValues();
                    cvMat.put("frame_id", frameId);
                    // Keeping mat_no unchanged lets the material_no values on the copied elements
                    // find their copied materials.
                    cvMat.put("mat_no", mat.matNo);
                    cvMat.put("mat_name", mat.matName);
                    cvMat.put("mat_a", mat.matA);
                    cvMat.put("mat_e", mat.matE);
                    cvMat.put("mat_i", mat.matI);

                    db.insert("materials", null, cvMat);
                }

                return frame;
            }
        }

        return null;
    }

    /**
     * Child rows are removed by frame_id before the frames row is removed by _id. The deletes do
     * not run in a transaction.
     */
    public void deleteFrame(int frameID) {
        //delete units and loads for this frame
        String[] selectionArgs = {String.valueOf(frameID)};
        //delete units, and decimals
        db.delete("units", "frame_id = ?", selectionArgs);
        db.delete("decimals", "frame_id = ?", selectionArgs);
        //delete loads, elements, nodes and materials from this frame as well
        db.delete("loads", "frame_id = ?", selectionArgs);
        db.delete("elements", "frame_id = ?", selectionArgs);
        db.delete("nodes", "frame_id = ?", selectionArgs);
        db.delete("materials", "frame_id = ?", selectionArgs);

        //delete frame
        db.delete("frames", "_id = ?", selectionArgs);
    }

    /**
     * Newest first by the text date. Frames that share a timestamp come back in whatever order
     * SQLite gives them.
     */
    public Cursor getAllFrames() {
        Cursor c = db.query("frames", null, null, null, null,
                null, "frame_date DESC");
        return c;
    }

    /**
     * Returns the cursor already positioned on the row, or null when no frame has this id.
     */
    public Cursor getFrame(int frameID) {
        String[] selectionArgs = {String.valueOf(frameID)};

        Cursor c = db.query("frames", null, "_id= ?",
                selectionArgs, null, null, null);

        if (!c.moveToFirst()) {
            c = null;
        }

        return c;
    }

    /**
     * Spreads the template's seven values over eleven unit columns. tempForce fills point load,
     * reaction and shear. tempMoment fills both moment columns. tempX fills both x and deflection.
     */
    public void addUnit(int frameID, Template temp) {
        ContentValues cvUnit = new ContentValues();
        cvUnit.put("frame_id", frameID);
        cvUnit.put("unit_a", temp.tempA);
        cvUnit.put("unit_deflection", temp.tempX);
        cvUnit.put("unit_e", temp.tempE);
        cvUnit.put("unit_i", temp.tempI);
        cvUnit.put("unit_load_distributed", temp.tempDistLoad);
        cvUnit.put("unit_load_moment", temp.tempMoment);
        cvUnit.put("unit_load_point", temp.tempForce);
        cvUnit.put("unit_moment", temp.tempMoment);
        cvUnit.put("unit_reaction", temp.tempForce);
        cvUnit.put("unit_shear", temp.tempForce);
        cvUnit.put("unit_x", temp.tempX);

        db.insert("units", null, cvUnit);
    }

    /**
     * Each decimal count comes from its own preference key and defaults to 2 places.
     */
    public void addDecimal(int frameID) {
        ContentValues cvDecimal = new ContentValues();
        cvDecimal.put("frame_id", frameID);
        cvDecimal.put("unit_a", appSettings.getInt("decA", 2));
        cvDecimal.put("unit_deflection", appSettings.getInt("decDeflection", 2));
        cvDecimal.put("unit_e", appSettings.getInt("decE", 2));
        cvDecimal.put("unit_i", appSettings.getInt("decI", 2));
        cvDecimal.put("unit_load_distributed", appSettings.getInt("decLoadDistributed", 2));
        cvDecimal.put("unit_load_moment", appSettings.getInt("decLoadMoment", 2));
        cvDecimal.put("unit_load_point", appSettings.getInt("decLoadPoint", 2));
        cvDecimal.put("unit_moment", appSettings.getInt("decMoment", 2));
        cvDecimal.put("unit_reaction", appSettings.getInt("decReaction", 2));
        cvDecimal.put("unit_shear", appSettings.getInt("decShear", 2));
        cvDecimal.put("unit_x", appSettings.getInt("decX", 2));

        db.insert("decimals", null, cvDecimal);

    }

    public Cursor getNodes(int frameID) {
        String[] selectionArgs = {String.valueOf(frameID)};
        Cursor c = db.query("nodes", null, "frame_id= ?",
                selectionArgs, null, null, "node_no");
        return c;
    }

    /**
     * sortKey is passed straight to ORDER BY, so the caller must give a valid column expression
     * such as "node_x".
     */
    public Cursor getNodesSorted(int frameID, String sortKey) {
        String[] selectionArgs = {String.valueOf(frameID)};
        Cursor c = db.query("nodes", null, "frame_id= ?",
                selectionArgs, null, null, sortKey);
        return c;
    }

    public Cursor getElements(int frameID) {
        String[] selectionArgs = {String.valueOf(frameID)};
        Cursor c = db.query("elements", null, "frame_id= ?",
                selectionArgs, null, null, "element_no");
        return c;
    }

    public Cursor getLoads(int frameID) {
        String[] selectionArgs = {String.valueOf(frameID)};
        Cursor c = db.query("loads", null, "frame_id= ?",
                selectionArgs, null, null, "load_no");

        return c;

    }

    /**
     * sortedKey becomes the ORDER BY text as given, the same as in getNodesSorted.
     */
    public Cursor getLoadsSorted(int frameID, String sortedKey) {
        String[] selectionArgs = {String.valueOf(frameID)};
        Cursor c = db.query("loads", null, "frame_id= ?",
                selectionArgs, null, null, sortedKey);

        return c;
    }

    /**
     * If the frame has no units row, one is built from the default template and the query runs
     * again. The fallback needs getDefaultTemplate to return a template, because addUnit reads its
     * fields.
     */
    public Cursor getUnits(int frameID) {
        String[] selectionArgs = {String.valueOf(frameID)};
        Cursor c = db.query("units", null, "frame_id= ?",
                selectionArgs, null, null, null);

        if (c.getCount() == 0) {
            addUnit(frameID, getDefaultTemplate());

            c = db.query("units", null, "frame_id= ?",
                    selectionArgs, null, null, null);
        }

        return c;

    }

    /**
     * There is no frame_id filter, so this returns the materials of every frame, ordered by _id.
     */
    public Cursor getMaterials() {
        Cursor cMat = db.query("materials", null, null,
                null, null, null, "_id");

        return cMat;
    }

    /**
     * Writes the new row id back into mat.matID; the id is -1 if the insert fails. mat.frame must
     * be set, because the frame id comes from it.
     */
    public void addMaterial(Material mat) {
        ContentValues cvMat = new ContentValues();
        cvMat.put("frame_id", mat.frame.frameID);
        cvMat.put("mat_no", mat.matNo);
        cvMat.put("mat_name", mat.matName);
        cvMat.put("mat_a", mat.matA);
        cvMat.put("mat_e", mat.matE);
        cvMat.put("mat_i", mat.matI);

        mat.matID = (int) db.insert("materials", null, cvMat);
    }

    public Material addNewMaterial(Frame curFrame) {
        Material material = null;
        //get list of materials of the current frame
        int n = curFrame.materials.size();
        Material lastMat = curFrame.materials.get(n - 1);

        ContentValues cvMat = new ContentValues();
        cvMat.put("frame_id", curFrame.frameID);
        cvMat.put("mat_no", lastMat.matNo + 1);
        cvMat.put("mat_name", "Mat#" + String.valueOf(lastMat.matNo + 1));
        cvMat.put("mat_a", curFrame.kA);
        cvMat.put("mat_e", curFrame.kE);
        cvMat.put("mat_i", curFrame.kI);

        long matId = db.insert("materials", null, cvMat);

        if (matId > 0) {
            String[] selectionArgs = {String.valueOf(matId)};

            Cursor c = db.query("materials", null, "_id= ?",
                    selectionArgs, null, null, null);

            c.moveToFirst();

            material = new Material(curFrame, c);

        }

        return material;
    }

    /**
     * Deletes by row id only. Elements whose material_no points at this material are left as they
     * are.
     */
    public void deleteMaterial(Material mat) {
        String[] selectionArgs = {String.valueOf(mat.matID)};
        db.delete("materials", "_id = ?", selectionArgs);

    }

    /**
     * frame_id is not written, so the material stays with its frame.
     */
    public void updateMaterial(Material mat) {
        ContentValues cvMat = new ContentValues();
        cvMat.put("mat_no", mat.matNo);
        cvMat.put("mat_name", mat.matName);
        cvMat.put("mat_a", mat.matA);
        cvMat.put("mat_e", mat.matE);
        cvMat.put("mat_i", mat.matI);

        db.update("materials", cvMat, "_id= ?",
                new String[]{String.valueOf(mat.matID)});
    }

    /**
     * Unlike getUnits, no default row is added, so the cursor can be empty.
     */
    public Cursor getDecimals(int frameID) {
        String[] selectionArgs = {String.valueOf(frameID)};
        Cursor c = db.query("decimals", null, "frame_id= ?",
                selectionArgs, null, null, null);
        return c;
    }

    /**
     * x and y are multiplied by curFrame.kX before they are stored; for example, x 2 with kX 1000
     * stores 2000. The new node is free, faces bottom and has all three restraint flags set to 1.
     * Returns the node read back, or null if the insert fails.
     */
    public Node addNode(Frame curFrame, int nodeNo, double x, double y) {
        Node node = null;
        ContentValues cvNode = new ContentValues();
        cvNode.put("frame_id", curFrame.frameID);
        cvNode.put("node_no", nodeNo);
        cvNode.put("node_x", curFrame.kX * x);
        cvNode.put("node_y", curFrame.kX * y);
        cvNode.put("node_type", KValue.NODE_FREE);
        cvNode.put("node_direction", KValue.NODE_BOTTOM);
        cvNode.put("x_res", 1);
        cvNode.put("y_res", 1);
        cvNode.put("z_res", 1);

        long ndId = db.insert("nodes", null, cvNode);

        if (ndId > 0) {
            String[] selectionArgs = {String.valueOf(ndId)};

            Cursor c = db.query("nodes", null, "_id= ?",
                    selectionArgs, null, null, null);

            c.moveToFirst();

            node = new Node(curFrame, c);

        }

        return node;
    }

    /**
     * Places a node one preference increment away from curNode and gives it the number after the
     * frame's highest node number. curFrame.nodes must not be empty. Returns null if the insert
     * fails.
     */
    public Node addNode(Frame curFrame, Node curNode) {
        // This local replaces the public field, so this method works even when appSettings was
        // never assigned.
        SharedPreferences appSettings = this.context.getSharedPreferences(
                "AframeLite", Context.MODE_PRIVATE);

        //get last node number
        ArrayList<Node> nodes = curFrame.nodes;

        // Sorts curFrame.nodes in place, so the frame's own list stays in node-number order
        // afterwards.
        Collections.sort(nodes, new Comparator<Node>() {
            @Override
            public int compare(Node nd1, Node nd2) {
                return Integer.compare(nd1.nodeNo, nd2.nodeNo);
            }
        });


        // Node numbers 1, 2 and 5 give 6; gaps in the numbering are not reused.
        int nodeNo = nodes.get(nodes.size() - 1).nodeNo + 1;
        // Both increments default to 1 and are scaled by kX. With kX 1 and curNode at (2, 3), the
        // new node goes to (3, 4).
        float xInc = appSettings.getFloat("x_increment", 1) * curFrame.kX;
        float yInc = appSettings.getFloat("y_increment", 1) * curFrame.kX;


        Node node = null;
        ContentValues cvNode = new ContentValues();
        // The frame id comes from curNode, not curFrame.
        cvNode.put("frame_id", curNode.frameID);
        cvNode.put("node_no", nodeNo);
        cvNode.put("node_x", curNode.nodeX + xInc);
        cvNode.put("node_y", curNode.nodeY + yInc);
        cvNode.put("node_type", KValue.NODE_FREE);
        cvNode.put("node_direction", KValue.NODE_BOTTOM);
        cvNode.put("x_res", 1);
        cvNode.put("y_res", 1);
        cvNode.put("z_res", 1);

        long ndId = db.insert("nodes", null, cvNode);

        if (ndId > 0) {
            String[] selectionArgs = {String.valueOf(ndId)};

            Cursor c = db.query("nodes", null, "_id= ?",
                    selectionArgs, null, null, null);

            c.moveToFirst();

            node = new Node(curFrame, c);

        }

        return node;
    }

    /**
     * Writes coordinates, support settings, restraints and the analysis results (node_r*, disp_*)
     * to the row that matches both the frame and the row id.
     */
    public void updateNode(Node node) {
        ContentValues cv = new ContentValues();
        cv.put("node_no", node.nodeNo);
        cv.put("node_type", node.nodeType);
        cv.put("node_direction", node.nodeDirection);
        cv.put("node_x", node.nodeX);
        cv.put("node_y", node.nodeY);
        cv.put("node_rx", node.nodeRx);
        cv.put("node_ry", node.nodeRy);
        cv.put("node_rz", node.nodeRz);
        cv.put("disp_x", node.dispX);
        cv.put("disp_y", node.dispY);
        cv.put("disp_z", node.dispZ);
        cv.put("x_res", node.nodeResX);
        cv.put("y_res", node.nodeResY);
        cv.put("z_res", node.nodeResZ);

        String whereClause = "frame_id = " + node.frameID +
                " AND _id = " + node.nodeID;
        db.update("nodes", cv,
                whereClause, null);
    }

    /**
     * Deletes each element returned by node.members() first; deleteElement also removes that
     * element's loads. Only then does it delete the node row, and refreshData reloads the
     * in-memory frame from the new table state.
     */
    public void deleteNode(Frame curFrame, Node node) {
        ArrayList<Element> members = node.members();

        for (Element m : members) {
            deleteElement(curFrame, m);
        }

        String[] selectionArgs = {String.valueOf(node.nodeID)};
        db.delete("nodes", "_id = ?", selectionArgs);

        curFrame.refreshData();

    }

    /**
     * Finds elements by node number at either end, within curNode's frame. curFrame is only passed
     * to the Element constructor. Returns an empty list when no element uses the node.
     */
    public ArrayList<Element> associatedMembers(Frame curFrame, Node curNode) {

        String[] selectionArgs = {String.valueOf(curNode.frameID), String.valueOf(curNode.nodeNo),
                String.valueOf(curNode.nodeNo)};

        Cursor c = db.query("elements", null,
                "frame_id = ? AND (from_node = ? OR to_node = ?)",
                selectionArgs, null, null, null);

        ArrayList<Element> members = new ArrayList<>();

        if (c.moveToFirst()) {
            do {
                members.add(new Element(curFrame, c));
            } while (c.moveToNext());
        }

        return members;
    }

    /**
     * Looks only in the in-memory curFrame.nodes and returns the first node with this number, or
     * null if there is none.
     */
    public Node getNode(Frame curFrame, int nodeNo) {
        //search the list of nodes
        for (Node node : curFrame.nodes) {
            if (node.nodeNo == nodeNo) return node;
        }

        getNodes(curFrame.frameID);

        return null;
    }

    /**
     * The new number is the last list entry's elementNo plus one, or 1 when the list is empty. The
     * element joins the first and last nodes in list order and uses the first material. Nothing is
     * inserted when the frame has fewer than two nodes.
     */
    public void addElement(Frame curFrame) {
        ArrayList<Element> members = curFrame.members;
        int n = members.size();

        int elemNo;

        if (n == 0) {
            elemNo = 1;
        } else {
            elemNo = members.get(n - 1).elementNo + 1;
        }

        int fromNode;
        int toNode;

        if (curFrame.nodes.size() > 1) {
            fromNode = curFrame.nodes.get(0).nodeNo;
            toNode = curFrame.nodes.get(curFrame.nodes.size() - 1).nodeNo;

            ContentValues cvElement = new ContentValues();
            cvElement.put("frame_id", curFrame.frameID);
            cvElement.put("element_no", elemNo);
            cvElement.put("from_node", fromNode);
            cvElement.put("to_node", toNode);
            cvElement.put("material_no", curFrame.materials.get(0).matNo);

            db.insert("elements", null, cvElement);
        }
    }

    /**
     * Node numbers not found in the list are replaced by the first or last node in the list.
     * memberNo is stored as given, without checking for duplicates. The node and material lists
     * must not be empty.
     */
    public void addElement(Frame curFrame, int memberNo, int fromNode, int toNode) {

        if (getNode(curFrame, fromNode) == null) {
            fromNode = curFrame.nodes.get(0).nodeNo;
        }
        if (getNode(curFrame, toNode) == null) {
            toNode = curFrame.nodes.get(curFrame.nodes.size() - 1).nodeNo;
        }

        ContentValues cvElement = new ContentValues();
        cvElement.put("frame_id", curFrame.frameID);
        cvElement.put("element_no", memberNo);
        cvElement.put("from_node", fromNode);
        cvElement.put("to_node", toNode);
        cvElement.put("material_no", curFrame.materials.get(0).matNo);

        db.insert("elements", null, cvElement);

    }

    /**
     * Writes connectivity, material, end coordinates and end forces. The frame id comes from
     * element.frame, which must be set.
     */
    public void updateElement(Element element) {
        Frame curFrame = element.frame;

        ContentValues cv = new ContentValues();
        cv.put("element_no", element.elementNo);
        cv.put("from_node", element.fromNode);
        cv.put("to_node", element.toNode);
        cv.put("material_no", element.materialNo);
        cv.put("from_x", element.fromX);
        cv.put("from_y", element.fromY);
        cv.put("from_z", element.fromZ);
        cv.put("to_x", element.toX);
        cv.put("to_y", element.toY);
        cv.put("to_z", element.toZ);
        cv.put("axial_from", element.axialFrom);
        cv.put("axial_to", element.axialTo);
        cv.put("shear_from", element.shearFrom);
        cv.put("shear_to", element.shearTo);
        cv.put("moment_from", element.momentFrom);
        cv.put("moment_to", element.momentTo);

        String whereClause = "frame_id = " + curFrame.frameID +
                " AND _id = " + element.elementID;

        db.update("elements", cv, whereClause, null);

    }

    /**
     * member.elementNo must already hold the new number. For example, renumbering 3 to 7 changes
     * every load with atElement 3 to 7 and saves it, and then the element is saved.
     */
    public void changeElementNo(Element member, int oldNo) {
        //update element references
        for (Load ld : member.frame.loads) {
            if (ld.atElement == oldNo) {
                ld.atElement = member.elementNo;
                updateLoad(ld);
            }
        }

        updateElement(member);
    }

    /**
     * Deletes the loads returned by element.loads() before the element row. Returns a cursor over
     * the frame's remaining elements, already moved to the first row.
     */
    public Cursor deleteElement(Frame curFrame, Element element) {
        ArrayList<Load> loads = element.loads();
        for (Load ld : loads) {
            deleteLoad(curFrame, ld);
        }

        String[] selectionArgs = {String.valueOf(element.elementID)};
        db.delete("elements", "_id = ?", selectionArgs);

        Cursor c = getElements(curFrame.frameID);
        c.moveToFirst();

        //return the remaining elements of the frame
        return c;
    }

    public Element getElement(Frame curFrame, int elemNo) {
        for (Element element : curFrame.members) {
            if (element.elementNo == elemNo) return element;
        }
        return null;
    }

    /**
     * min plus half of the absolute difference is the average of the two ends; x values 2 and 6
     * give 2 + 2 = 4. Both end nodes must be in curFrame.nodes, otherwise nd1 or nd2 is null.
     */
    public PointF getMemberMidPoint(Frame curFrame, Element curMember) {
        Node nd1 = getNode(curFrame, curMember.fromNode);
        Node nd2 = getNode(curFrame, curMember.toNode);

        float dX = Math.abs(nd1.nodeX - nd2.nodeX) / 2;
        float dY = Math.abs(nd1.nodeY - nd2.nodeY) / 2;

        return new PointF(Math.min(nd1.nodeX, nd2.nodeX) + dX, Math.min(nd1.nodeY, nd2.nodeY) + dY);
    }

    /**
     * Swaps member ends so that a vertical member runs upward and a member never runs left while
     * rising. From (0,5) to (0,0) becomes (0,0) to (0,5); from (4,0) to (0,3) becomes (0,3) to
     * (4,0). Only fromNode and toNode change before the member is saved.
     */
    public void checkMembers(Frame curFrame) {

        for (Element mem : curFrame.members) {
            Node nd1 = mem.getNodeFrom();
            Node nd2 = mem.getNodeTo();

            // A 0.0001 tolerance counts nearly equal x values as a vertical member.
            boolean case1 = (Math.abs(nd1.nodeX - nd2.nodeX) <= 0.0001f) && nd1.nodeY > nd2.nodeY;
            boolean case2 = nd1.nodeX > nd2.nodeX && nd1.nodeY < nd2.nodeY;

            if (case1 || case2) {
                int tmp = mem.fromNode;
                mem.fromNode = mem.toNode;
                mem.toNode = tmp;
                updateElement(mem);
            }
        }

    }

    /**
     * Adds a load only when the frame has elements. The load is attached to the first element row
     * ordered by element_no, and its position comes from that element. It sits at mid-span:
     * with delX 6 and kX 1, left and right are 3. A vertical element switches to type 1 and uses
     * delY.
     */
    public void addLoad(Frame curFrame, int loadNo) {
        Cursor cElements = getElements(curFrame.frameID);

        if (cElements.getCount() > 0) {
            cElements.moveToFirst();
            FrameFunction ff = new FrameFunction(this);

            // The Element is built from the first cursor row, so its geometry belongs to the
            // lowest element_no.
            FrameFunction.ElementInfoType elemInfo = ff.getElementInfo(curFrame, new Element(curFrame, cElements));

            int loadType = KValue.kLoadTypePointVertical;
            float dist = curFrame.kX * elemInfo.delX / 2;

            // The same 0.0001 tolerance as checkMembers decides that the member is vertical.
            if (Math.abs(elemInfo.delX) < 0.0001f) {
                loadType = KValue.kLoadTypePointHorizontal;
                dist = curFrame.kX * elemInfo.delY / 2;
            }

            ContentValues cvLoad = new ContentValues();
            cvLoad.put("frame_id", curFrame.frameID);
            cvLoad.put("load_no", loadNo);
            // The stored target is the element number, not the row id, which matches how
            // Load.atElement is compared elsewhere in this code.
            cvLoad.put("load_at", cElements.getInt(cElements.getColumnIndex("element_no")));
            cvLoad.put("load_direction", KValue.kLoadDirectionPerpendicular);
            cvLoad.put("load_type", loadType);
            cvLoad.put("load_left", dist);
            cvLoad.put("load_right", dist);
            // The load's magnitude is one unit multiplied by the frame's kLoadPoint.
            cvLoad.put("load_value", curFrame.kLoadPoint * 1.0);

            db.insert("loads", null, cvLoad);
        }
        // The cursor is closed whether or not a load was inserted.
        cElements.close();
    }

    /**
     * atLeft and atRight are multiplied by kX on the way in, and the other fields are stored as
     * they are. For example, atLeft 1.5 with kX 1000 is stored as 1500. checkLoad and both
     * loadUpdate methods end by calling this method.
     */
    public void updateLoad(Load load) {
        Frame curFrame = load.curFrame;

        ContentValues cv = new ContentValues();
        cv.put("load_no", load.loadNo);
        cv.put("load_type", load.loadType);
        cv.put("load_direction", load.loadDirection);
        cv.put("load_at", load.atElement);
        cv.put("load_left", curFrame.kX * load.atLeft);
        cv.put("load_right", curFrame.kX * load.atRight);
        cv.put("load_value", load.loadValue);

        String whereClause = "frame_id = " + curFrame.frameID +
                " AND _id = " + load.loadID;
        db.update("loads", cv, whereClause, null);
    }

    /**
     * Makes a load fit its element and then saves it. A vertical direction on a vertical member,
     * or a horizontal direction on a horizontal member, becomes perpendicular. atLeft and atRight
     * are then adjusted to the span measure that matches the load type. An element with the load's
     * atElement number must exist in curFrame.members.
     */
    public void checkLoad(Frame curFrame, Load load) {
        Element element = getElement(curFrame, load.atElement);
        FrameFunction ff = new FrameFunction(this);

        FrameFunction.ElementInfoType elemInfo = ff.getElementInfo(curFrame, element);

        if (Math.abs(elemInfo.delX) < 0.0001f && load.loadDirection == KValue.kLoadDirectionVertical) {
            load.loadDirection = KValue.kLoadDirectionPerpendicular;
        }

        if (Math.abs(elemInfo.delY) < 0.0001f && load.loadDirection == KValue.kLoadDirectionHorizontal) {
            load.loadDirection = KValue.kLoadDirectionPerpendicular;
        }

        switch (load.loadType) {
            case KValue.kLoadTypePointVertical:  //measured along the horizontal projection
                if (elemInfo.delX == 0) //vertical
                {
                    // On a vertical member the load is centred only when the two distances
                    // together exceed delY. For example, delY 4 with 3 and 3 becomes 2 and 2.
                    if (load.atLeft + load.atRight > elemInfo.delY) {
                        load.atLeft = elemInfo.delY / 2;
                        load.atRight = elemInfo.delY - load.atLeft;
                    }
                } else {
                    // For example, with delX 6, atLeft 8 and atRight 1, the sum of 9 is not 6, so
                    // atLeft becomes 3 and atRight 3. With atLeft 2 and atRight 1, atLeft stays 2
                    // and atRight becomes 4.
                    if ((Math.abs(load.atLeft + load.atRight - elemInfo.delX)) > 0.0001f) {
                        load.atLeft = (load.atLeft > elemInfo.delX) ? elemInfo.delX / 2 : load.atLeft;
                        load.atRight = elemInfo.delX - load.atLeft;
                    }
                }
                break;
            case KValue.kLoadTypePointHorizontal:  //measured along the vertical projection
                if ((Math.abs(load.atLeft + load.atRight - elemInfo.delY)) > 0.0001f) {
                    // atLeft is capped at delY rather than halved. With delY 4 and atLeft 5, the
                    // result is 4 and 0.
                    load.atLeft = (load.atLeft > elemInfo.delY) ? elemInfo.delY : load.atLeft;
                    load.atRight = elemInfo.delY - load.atLeft;
                }
                break;
            case KValue.kLoadTypeMoment:  //measured along the member length
                if ((Math.abs(load.atLeft + load.atRight - elemInfo.length)) > 0.0001f) {
                    // Same rule as the horizontal case, measured along the full length. With
                    // length 5 and atLeft 7, the result is 5 and 0.
                    load.atLeft = (load.atLeft > elemInfo.length) ? elemInfo.length : load.atLeft;
                    load.atRight = elemInfo.length - load.atLeft;
                }
                break;
            default:
                // For the other types, the two values that overrun the length, or that fill it
                // exactly, are both reset to 0. With length 5, values of 2 and 3 become 0 and 0,
                // while 1 and 1 are kept.
                if (load.atLeft + load.atRight > elemInfo.length) {
                    load.atLeft = 0;
                    load.atRight = 0;
                } else {
                    if (Math.abs(elemInfo.length - load.atLeft - load.atRight) <= 0.0001f) {
                        load.atLeft = 0;
                        load.atRight = 0;
                    }
                }
                break;
        }

        updateLoad(load);
    }

    /**
     * Sets the left distance to x, capped at the span measure for the load type. For point and
     * moment loads, the right distance becomes the remainder; for example, delX 6 and x 8 give 6
     * and 0. For other types, atRight is kept and atLeft is capped so the two fit the length, so
     * length 5, right 2 and x 4 give left 3.
     */
    public void loadUpdateLeftLocation(Frame curFrame, Load load, float x) {
        Element element = getElement(curFrame, load.atElement);
        FrameFunction ff = new FrameFunction(this);

        FrameFunction.ElementInfoType elemInfo = ff.getElementInfo(curFrame, element);

        switch (load.loadType) {
            case KValue.kLoadTypePointVertical:
                load.atLeft = Math.min(x, elemInfo.delX);
                load.atRight = elemInfo.delX - load.atLeft;
                break;
            case KValue.kLoadTypePointHorizontal:
                load.atLeft = Math.min(x, elemInfo.delY);
                load.atRight = elemInfo.delY - load.atLeft;
                break;
            case KValue.kLoadTypeMoment:
                load.atLeft = Math.min(x, elemInfo.length);
                load.atRight = elemInfo.length - load.atLeft;
                break;
            default:
                load.atLeft = Math.min(x, elemInfo.length - load.atRight);
                break;
        }
        updateLoad(load);
    }

    /**
     * Mirrors loadUpdateLeftLocation with the two sides swapped. For example, delX 6 and x 2 give
     * atRight 2 and atLeft 4.
     */
    public void loadUpdateRightLocation(Frame curFrame, Load load, float x) {
        Element element = getElement(curFrame, load.atElement);
        FrameFunction ff = new FrameFunction(this);

        FrameFunction.ElementInfoType elemInfo = ff.getElementInfo(curFrame, element);

        switch (load.loadType) {
            case KValue.kLoadTypePointVertical:
                load.atRight = Math.min(x, elemInfo.delX);
                load.atLeft = elemInfo.delX - load.atRight;
                break;
            case KValue.kLoadTypePointHorizontal:
                load.atRight = Math.min(x, elemInfo.delY);
                load.atLeft = elemInfo.delY - load.atRight;
                break;
            case KValue.kLoadTypeMoment:
                load.atRight = Math.min(x, elemInfo.length);
                load.atLeft = elemInfo.length - load.atRight;
                break;
            default:
                load.atRight = Math.min(x, elemInfo.length - load.atLeft);
                break;
        }
        updateLoad(load);
    }

    /**
     * Returns a cursor over the frame's remaining loads, moved to the first row.
     */
    public Cursor deleteLoad(Frame curFrame, Load load) {
        String[] selectionArgs = {String.valueOf(load.loadID)};
        db.delete("loads", "_id = ?", selectionArgs);

        Cursor c = getLoads(curFrame.frameID);
        c.moveToFirst();

        return c;
    }

    /**
     * Updates the existing rows by frame_id and inserts nothing. If a frame has no units or
     * decimals row, this call changes nothing.
     */
    public void updateUnits_Decimals(Frame curFrame) {
        //update unit table
        ContentValues cv = new ContentValues();
        cv.put("unit_a", curFrame.unitA);
        cv.put("unit_deflection", curFrame.unitDeflection);
        cv.put("unit_e", curFrame.unitE);
        cv.put("unit_i", curFrame.unitI);
        cv.put("unit_load_distributed", curFrame.unitLoadDistributed);
        cv.put("unit_load_moment", curFrame.unitLoadMoment);
        cv.put("unit_load_point", curFrame.unitLoadPoint);
        cv.put("unit_moment", curFrame.unitMoment);
        cv.put("unit_reaction", curFrame.unitReaction);
        cv.put("unit_shear", curFrame.unitShear);
        cv.put("unit_x", curFrame.unitX);

        String whereClause = "frame_id = " + curFrame.frameID;
        db.update("units", cv, whereClause, null);

        //update decimals table
        ContentValues cvD = new ContentValues();
        cvD.put("unit_a", curFrame.decA);
        cvD.put("unit_deflection", curFrame.decDeflection);
        cvD.put("unit_e", curFrame.decE);
        cvD.put("unit_i", curFrame.decI);
        cvD.put("unit_load_distributed", curFrame.decLoadDistributed);
        cvD.put("unit_load_moment", curFrame.decLoadMoment);
        cvD.put("unit_load_point", curFrame.decLoadPoint);
        cvD.put("unit_moment", curFrame.decMoment);
        cvD.put("unit_reaction", curFrame.decReaction);
        cvD.put("unit_shear", curFrame.decShear);
        cvD.put("unit_x", curFrame.decX);

        whereClause = "frame_id = " + curFrame.frameID;
        db.update("decimals", cvD, whereClause, null);
    }

    /**
     * Returns every unit_list row in the named group. The cursor is not positioned.
     */
    public Cursor getUnitGroup(String unitGroup) {
        String[] selectionArgs = {unitGroup};

        Cursor c = db.query("unit_list", null,
                "unit_group_name= ?",
                selectionArgs, null, null, null);
        return c;
    }

    /**
     * unit_k stores the unit's factor as a float. No check is made for a name that already exists.
     */
    public void addNewUnit(String group, String name, String unitType, String ref, float k) {
        ContentValues cvUnit = new ContentValues();
        cvUnit.put("unit_group_name", group);
        cvUnit.put("unit_type", unitType);
        cvUnit.put("unit_name", name);
        cvUnit.put("unit_k", k);
        cvUnit.put("unit_ref", ref);

        db.insert("unit_list", null, cvUnit);

    }

    /**
     * Matches by unit_name and returns the cursor on the first matching row, or null when no unit
     * has that name.
     */
    public Cursor getUnit(String unit) {

        String[] selectionArgs = {unit};
        Cursor c = db.query("unit_list", null,
                "unit_name= ?", selectionArgs, null, null, null);

        if (c.getCount() > 0) {
            c.moveToFirst();
        } else c = null;

        return c;

    }

    /**
     * Returns the first problem message, or "" when every check passes. Only a frame that passes
     * reaches the last loop, which reorients members the same way checkMembers does.
     */
    public String checkFrame(Frame curFrame) {
        //check node numbering
        int i = 1;
        for (Node nd : curFrame.nodes) {
            // Nodes must be numbered 1, 2, 3 and so on in list order. The numbers 1, 2, 4 fail at
            // 4, and a list ordered 2, 1 fails at once.
            if (nd.nodeNo == i) {
                i++;
            } else return "Invalis node numbering.";
        }

        //check all nodes are connected
        for (Element m : curFrame.members) {
            // A member whose from or to node cannot be resolved fails this check.
            if (m.getNodeFrom() == null || m.getNodeTo() == null) {
                return "Some nodes not assigned to any members.";
            }
        }

        //any loadings?
        if (curFrame.loads.size() == 0) {
            return "No loads applied to the frame.";
        }

        for (Element mem : curFrame.members) {
            Node nd1 = mem.getNodeFrom();
            Node nd2 = mem.getNodeTo();

            boolean case1 = (Math.abs(nd1.nodeX - nd2.nodeX) <= 0.0001f) && nd1.nodeY > nd2.nodeY;
            boolean case2 = nd1.nodeX > nd2.nodeX && nd1.nodeY < nd2.nodeY;

            if (case1 || case2) {
                int tmp = mem.fromNode;
                mem.fromNode = mem.toNode;
                mem.toNode = tmp;
                updateElement(mem);
            }
        }

        return "";
    }

    /**
     * Reads every template in _id order and closes the cursor. Returns an empty list when the
     * table has no rows.
     */
    public ArrayList<Template> getTemplates() {
        Cursor c = db.query("template", null, null,
                null, null, null, "_id");

        ArrayList<Template> temps = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                temps.add(new Template(c));
            } while (c.moveToNext());
        }

        c.close();

        return temps;
    }

    /**
     * If no default name is stored yet, the first template by _id becomes the default, which
     * requires at least one template to exist. The stored name is then matched case-insensitively,
     * and the method returns null if no template has that name.
     */
    public Template getDefaultTemplate() {
        SharedPreferences appSettings = this.context.getSharedPreferences(
                "AframeLite", Context.MODE_PRIVATE);

        if (appSettings.getString("defaultTemplate", null) == null) {
            //get the first template
            Template temp = getTemplates().get(0);
            SharedPreferences.Editor prefEditor = appSettings.edit();
            prefEditor.putString("defaultTemplate", temp.tempName);
            prefEditor.commit();
        }

        String tempName = appSettings.getString("defaultTemplate", null);

        ArrayList<Template> templates = getTemplates();
        for (Template template : templates) {
            if (tempName.equalsIgnoreCase(template.tempName)) return template;
        }
        return null;
    }

    public void addTemplate(Template temp) {
        ContentValues cvTemp = new ContentValues();
        cvTemp.put("template_name", temp.tempName);
        cvTemp.put("temp_a", temp.tempA);
        cvTemp.put("temp_dist_load", temp.tempDistLoad);
        cvTemp.put("temp_e", temp.tempE);
        cvTemp.put("temp_force", temp.tempForce);
        cvTemp.put("temp_i", temp.tempI);
        cvTemp.put("temp_moment", temp.tempMoment);
        cvTemp.put("temp_x", temp.tempX);

        db.insert("template", null, cvTemp);
    }

    public void updateTemplate(Template temp) {
        // Read before the update, while the stored default name still matches the unchanged row.
        Template defTemp = getDefaultTemplate();
        ContentValues cvTemp = new ContentValues();
        cvTemp.put("template_name", temp.tempName);
        cvTemp.put("temp_a", temp.tempA);
        cvTemp.put("temp_dist_load", temp.tempDistLoad);
        cvTemp.put("temp_e", temp.tempE);
        cvTemp.put("temp_force", temp.tempForce);
        cvTemp.put("temp_i", temp.tempI);
        cvTemp.put("temp_moment", temp.tempMoment);
        cvTemp.put("temp_x", temp.tempX);

        // The row is chosen by tempID, so the name itself can be changed.
        db.update("template", cvTemp, "_id = " + String.valueOf(temp.tempID), null);

        // The default is stored by name, so it follows the default template when it is renamed.
        if (defTemp != null && defTemp.tempID == temp.tempID) {
            SharedPreferences.Editor prefEditor = context.getSharedPreferences("AframeLite", Context.MODE_PRIVATE).edit();
            prefEditor.putString("defaultTemplate", temp.tempName);
            prefEditor.commit();
        }
    }

    /**
     * Every copy is named "New Template", so repeated copies share one name. addTemplate does not
     * write the new row id back into newT.
     */
    public void copyNewTemplate(Template t) {
        Template newT = new Template();
        newT.tempName = "New Template";
        newT.tempA = t.tempA;
        newT.tempDistLoad = t.tempDistLoad;
        newT.tempE = t.tempE;
        newT.tempForce = t.tempForce;
        newT.tempI = t.tempI;
        newT.tempMoment = t.tempMoment;
        newT.tempX = t.tempX;

        addTemplate(newT);
    }
}
