/*
 * Stores structural frame models in SQLite. Each frame row owns units, decimals, nodes, elements
 * and loads rows that are keyed by frame_id, while materials and templates are read back as whole
 * tables. One shared instance, reached through getInstance, holds a single writable connection and
 * the Context of the most recent caller. The node, element and load methods take the in-memory
 * Frame and its lists, write rows, and often return an object rebuilt from the stored row or a
 * fresh cursor. Lengths are multiplied by the frame's kX on the way in, and the check methods
 * correct member direction and load offsets before writing them back.
 */
package com.evbedor.aframe.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;

import com.evbedor.aframe.KValue;
import com.evbedor.aframe.Load;
import com.evbedor.aframe.Template;
import com.evbedor.aframe.obj.Element;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.obj.Material;
import com.evbedor.aframe.obj.Node;
import com.evbedor.aframe.util.FrameFunction;
import com.evbedor.aframe.util.FrameFunction.ElementInfoType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class DatabaseManager {
	
	/**
	 * The single writable connection opened in the constructor. Every query and write in this
	 * class goes through it.
	 */
	private SQLiteDatabase db;
    /**
     * Replaced on every getInstance call, so it holds the latest caller's Context. copyFrame
     * passes it to the new Frame, and the template and node methods read the "Aframe" preferences
     * through it.
     */
    private Context context;
    /**
     * Created by the first getInstance call and kept afterwards. closeDatabase does not clear it.
     */
    private static DatabaseManager INSTANCE;
    /**
     * Read by addFrame, addNewFrame and addDecimal but not assigned here. A caller must set it
     * before those calls, or reading from it throws a NullPointerException.
     */
    public SharedPreferences appSettings;
    
    /**
     * Opens the database once through SchemaHelper. Later getInstance calls reuse this connection
     * instead of opening another.
     */
    private DatabaseManager(Context context) {
	    this.context = context;
	    SchemaHelper dbHelper = new SchemaHelper(context);
	    db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * The first call builds the instance. Every call, the first included, then stores the given
	 * context, so methods that read preferences use the caller's Context.
	 */
	public static DatabaseManager getInstance(Context context){
		if (INSTANCE == null) {
			INSTANCE = new DatabaseManager(context);
		}
		INSTANCE.context = context;
		return INSTANCE; 
	}
	
	public void closeDatabase(){
		db.close();
	}

	public Context getContext(){
		return context;
	}

	/** Starts a transaction; undoTransaction ends it and undoes every change made in it. */
	public void beginTransaction(){
		db.beginTransaction();
	}

	public void undoTransaction(){
		db.endTransaction();
	}
	
	//
	//Frame Management
	//
	public long addFrame(String name, String description, Template temp){		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date date = new Date();
		
		ContentValues cv = new ContentValues();
		cv.put("frame_name", name);
		cv.put("frame_description", description);
		cv.put("frame_date", dateFormat.format(date));
		cv.put("frame_sections", appSettings.getInt("sections", 5));
		long result = db.insert("frames", "frame_name", cv);
		
		// id of the frame just inserted (frames added within one second share their frame_date)
		int frameID = (int) result;
		
		//add unit and decimal
		addUnit(frameID, temp);
		addDecimal(frameID);
		
		//increase unused frame number
		SharedPreferences.Editor prefEditor = appSettings.edit();
		Cursor cFrames = getAllFrames();
		cFrames.moveToFirst();
		// The frame count is used only when nextFrameNo was never stored, and the count already
		// includes the row just inserted. With two older frames the cursor holds 3 rows, so 4 is
		// stored.
		int count = this.appSettings.getInt("nextFrameNo", cFrames.getCount()) + 1;
		
		prefEditor.putInt("nextFrameNo", count);
        prefEditor.commit();
		
		return result;		
	}
	
	/** Adds a frame named from the preferences framePrefix and nextFrameNo, e.g. "F1". */
	public long addNewFrame(Template temp){
		// addFrame advances nextFrameNo, so the next call builds the following number as long as
		// framePrefix stays the same.
		String name = appSettings.getString("framePrefix", "F") + appSettings.getInt("nextFrameNo", 1);
		return addFrame(name, "Frame No. " + name, temp);
	}

	/**
	 * Rewrites only the name, description and sections. frame_date keeps its creation time, so the
	 * frame's place in getAllFrames does not change.
	 */
	public void updateFrame(Frame curFrame){
		ContentValues cv = new ContentValues();
		cv.put("frame_name", curFrame.frameName);
		cv.put("frame_description", curFrame.frameDescription);
		cv.put("frame_sections", curFrame.sections);
		db.update("frames", cv, "_id = ?", new String[] { String.valueOf(curFrame.frameID) });
	}
	
	/**
	 * Inserts a new frame row named with the suffix "(Copy)", then duplicates the source's
	 * in-memory units, decimals, nodes, elements and loads under the new id. It returns null if
	 * the insert fails or the new row cannot be read back.
	 */
	public Frame copyFrame(Frame curFrame){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date date = new Date();
		//insert into frame table
		ContentValues cv = new ContentValues();
		cv.put("frame_name", curFrame.frameName + "(Copy)");
		cv.put("frame_description", curFrame.frameDescription);
		cv.put("frame_date", dateFormat.format(date));
		cv.put("frame_sections", curFrame.sections);
		long frameId = db.insert("frames", "frame_name", cv);
		
		// SQLiteDatabase.insert returns -1 on failure, so this test skips every child insert when
		// the frame row was not written.
		if (frameId > 0) {//get new frame
			String[] selectionArgs = { String.valueOf(frameId) };
			Cursor c = db.query("frames", null, "_id= ?", selectionArgs, null, null, null);
			if (c.moveToFirst()) {
				//insert into units table = get curFrame units
				ContentValues cvUnit = new ContentValues();
				cvUnit.put("frame_id", frameId);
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
				
				//insert into decimals table
				ContentValues cvDecimal = new ContentValues();
				cvDecimal.put("frame_id", frameId);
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
				
				//insert into nodes table
				for (Node nd : curFrame.nodes) {
					ContentValues cvNode = new ContentValues();
					cvNode.put("frame_id", frameId);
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
				
				//insert into elements table
				for (Element m : curFrame.members) {
					ContentValues cvElement = new ContentValues();
					cvElement.put("frame_id", frameId);
					// Element rows refer to nodes by node_no, not by row id (associatedMembers
					// matches from_node and to_node against nodeNo). Copying the numbers unchanged
					// therefore makes them point at the copied nodes.
					cvElement.put("element_no", m.elementNo);
					cvElement.put("from_node", m.fromNode);
					cvElement.put("to_node", m.toNode);
					cvElement.put("material_no", m.materialNo);
					db.insert("elements", null, cvElement);					
				}
				
				//insert into loads table
				for (Load ld : curFrame.loads) {
					ContentValues cvLoad = new ContentValues();
					cvLoad.put("frame_id", frameId);
					cvLoad.put("load_no", ld.loadNo);
					// load_at holds an element number, so it points at the copied elements in the
					// same way.
					cvLoad.put("load_at", ld.atElement);
					cvLoad.put("load_direction", ld.loadDirection);
					cvLoad.put("load_type", ld.loadType);
					// stored as updateLoad stores them: the frame's kX times the offsets
					cvLoad.put("load_left", curFrame.kX * ld.atLeft);
					cvLoad.put("load_right", curFrame.kX * ld.atRight);
					cvLoad.put("load_value", ld.loadValue);
					db.insert("loads", null, cvLoad);					
				}
				
				// Materials are shared by every frame (getMaterials), so none is copied. The Frame is
				// built once its rows are in: built before, it would add a units row of the default
				// template ahead of the copied one.
				return new Frame(c, context);
			}
		}
		return null;
	}
	
	/**
	 * Removes the rows keyed by frame_id from units, decimals, loads, elements and nodes, then the
	 * frame row itself. Material rows are not touched.
	 */
	public void deleteFrame(int frameID){
		String[] selectionArgs = { String.valueOf(frameID) };
		db.delete("units", "frame_id = ?", selectionArgs);
		db.delete("decimals", "frame_id = ?", selectionArgs);		
		db.delete("loads", "frame_id = ?", selectionArgs);
		db.delete("elements", "frame_id = ?", selectionArgs);
		db.delete("nodes", "frame_id = ?", selectionArgs);
		db.delete("frames", "_id = ?", selectionArgs);
	}
	
	public Cursor getAllFrames(){
		// frame_date is stored as text in yyyy-MM-dd HH:mm:ss form, where comparing the strings
		// character by character gives the same order as comparing the times. DESC therefore lists
		// the newest frame first.
		Cursor c = db.query("frames", null, null, null, null, null, "frame_date DESC");
		return c;		
	}
	
	public Cursor getFrame(int frameID){
		Cursor c = null;
		String[] selectionArgs = { String.valueOf(frameID) };
		c = db.query("frames", null, "_id= ?", selectionArgs, null, null, null);
		// The caller gets a cursor already on its only row, or null when no frame has that id.
		if(!c.moveToFirst()){
			c = null;
		}
		return c;
	}
	
	//
	//Frame Measurements (Unit & Decimal) Management
	//		
	public void addUnit(int frameID, Template temp){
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
	 * Each decimal count comes from its own preference key and defaults to 2. The decimals table
	 * reuses the unit_* column names, and updateUnits_Decimals and copyFrame write the counts
	 * under those same names.
	 */
	public void addDecimal(int frameID){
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
	
	public Cursor getNodes(int frameID){
		String[] selectionArgs = { String.valueOf(frameID) };
		Cursor c = db.query("nodes", null, "frame_id= ?", selectionArgs, null, null, "node_no");
		return c;
	}
	
	/**
	 * sortKey is passed as the ORDER BY text, so it must be a column expression of the nodes
	 * table, such as "node_x".
	 */
	public Cursor getNodesSorted(int frameID, String sortKey){
		String[] selectionArgs = { String.valueOf(frameID) };
		Cursor c = db.query("nodes", null, "frame_id= ?", selectionArgs, null, null, sortKey);
		return c;
	}
	
	public Cursor getElements(int frameID){
		String[] selectionArgs = { String.valueOf(frameID) };
		Cursor c = db.query("elements", null, "frame_id= ?", selectionArgs, null, null, "element_no");
		return c;
	}
	
	public Cursor getLoads(int frameID){
		String[] selectionArgs = { String.valueOf(frameID) };
		Cursor c = db.query("loads", null, "frame_id= ?", selectionArgs, null, null, "load_no");
		return c;
	}
	
	public Cursor getLoadsSorted(int frameID, String sortedKey) {
		String[] selectionArgs = { String.valueOf(frameID) };
		Cursor c = db.query("loads", null, "frame_id= ?", selectionArgs, null, null, sortedKey);
		return c;
	}
	
	/**
	 * Returns this frame's units rows. When none exists yet, it first inserts one built from
	 * getDefaultTemplate, so the cursor it returns always has at least one row.
	 */
	public Cursor getUnits(int frameID){
		String[] selectionArgs = { String.valueOf(frameID) };
		Cursor c = db.query("units", null, "frame_id= ?", selectionArgs, null, null, null);
		
		//no unit row yet, add one from the default template
		if (c.getCount()==0){
			this.addUnit(frameID,getDefaultTemplate());
			c = db.query("units", null, "frame_id= ?", selectionArgs, null, null, null);
		}
		return c;
	}
		
	public Cursor getMaterials(){
		// Returns every material row ordered by _id, whatever its frame_id is.
		Cursor cMat = db.query("materials", null, null, null, null, null, "_id");
		return cMat;
	}
	
	/**
	 * Stores the new row id in mat.matID, which updateMaterial and deleteMaterial later match on.
	 * The id is -1 if the insert fails.
	 */
	public void addMaterial(Material mat){
		ContentValues cvMat = new ContentValues();
		cvMat.put("frame_id", mat.frame.frameID);
		cvMat.put("mat_no", mat.matNo);
		cvMat.put("mat_name", mat.matName);
		cvMat.put("mat_a", mat.matA);
		cvMat.put("mat_e", mat.matE);
		cvMat.put("mat_i", mat.matI);
		mat.matID = (int) db.insert("materials", null, cvMat);
	}
	
	/**
	 * Builds a material numbered one past the last entry of curFrame.materials. It uses the
	 * frame's kA, kE and kI as starting section values and returns it read back from its row, or
	 * null if the insert fails.
	 */
	public Material addNewMaterial(Frame curFrame){
		Material material = null;
		//get last material no
		int size = curFrame.materials.size();
		// The last list entry is taken to hold the highest number. An empty list makes get(-1)
		// throw.
		Material lastMat = curFrame.materials.get(size-1);
		
		//insert new material with the frame's default values
		ContentValues cvMat = new ContentValues();
		cvMat.put("frame_id", curFrame.frameID);
		// With a last matNo of 3, the new row gets mat_no 4 and the name "Mat#4".
		cvMat.put("mat_no", lastMat.matNo + 1);
		cvMat.put("mat_name", "Mat#" + String.valueOf(lastMat.matNo + 1));
		cvMat.put("mat_a", curFrame.kA);
		cvMat.put("mat_e", curFrame.kE);
		cvMat.put("mat_i", curFrame.kI);
		long matId = db.insert("materials", null, cvMat);

		//get new material
		if (matId > 0) {
				String[] selectionArgs = { String.valueOf(matId) };
				Cursor c = db.query("materials", null, "_id= ?", selectionArgs, null, null, null);
				c.moveToFirst();
				material = new Material(curFrame, c);
		}
		return material;
	}
	
	/**
	 * Deletes by row id only. Elements whose material_no names this material keep that number.
	 */
	public void deleteMaterial(Material mat) {
		String[] selectionArgs = { String.valueOf(mat.matID) };
		//delete material
		db.delete("materials", "_id = ?", selectionArgs);
	}
	
	/**
	 * frame_id is not in the update, so a material stays with the frame it was created for.
	 */
	public void updateMaterial(Material mat) {
		ContentValues cvMat = new ContentValues();
		cvMat.put("mat_no", mat.matNo);
		cvMat.put("mat_name", mat.matName);
		cvMat.put("mat_a", mat.matA);
		cvMat.put("mat_e", mat.matE);
		cvMat.put("mat_i", mat.matI);
		db.update("materials", cvMat, "_id= ?", new String[] { String.valueOf(mat.matID) });	
	}
	
	public Cursor getDecimals(int frameID){
		String[] selectionArgs = { String.valueOf(frameID) };
		Cursor c = db.query("decimals", null, "frame_id= ?", selectionArgs, null, null, null);
		return c;		
	}
	
	
	//
	//Node Management
	//	
	public Node addNode(Frame curFrame, int nodeNo, double x, double y){
		Node node = null;
		ContentValues cvNode = new ContentValues();
		cvNode.put("frame_id", curFrame.frameID);
		cvNode.put("node_no", nodeNo);
		// Coordinates are multiplied by kX before storing. With kX 1000, x 2.5 becomes 2500.
		cvNode.put("node_x", x * curFrame.kX);
		cvNode.put("node_y", y * curFrame.kX);
		cvNode.put("node_type", KValue.NODE_FREE);
		cvNode.put("node_direction", KValue.NODE_BOTTOM);
		cvNode.put("x_res", 1);
		cvNode.put("y_res", 1);
		cvNode.put("z_res", 1);
		long ndId = db.insert("nodes", null, cvNode);
		
		if (ndId > 0) {
			String[] selectionArgs = { String.valueOf(ndId) };
			Cursor nodeCursor = db.query("nodes", null, "_id= ?", selectionArgs, null, null, null);
			nodeCursor.moveToFirst();
			node = new Node(curFrame, nodeCursor);
		}
		return node;
	}

	/**
	 * Places a new node at curNode's position plus the x_increment and y_increment preferences,
	 * and numbers it one past the highest node number in the frame.
	 */
	public Node addNode(Frame curFrame, Node curNode){
		Node node = null;
		int nodeNo = 1;
		float xInc,yInc;
		float frameX = curFrame.kX;
		// Reads the "Aframe" preferences through context. This local variable hides the
		// appSettings field.
		SharedPreferences appSettings = context.getSharedPreferences("Aframe", Context.MODE_PRIVATE);
		
        //get node no
        ArrayList<Node> nodes = curFrame.nodes;
	    // This sorts curFrame.nodes in place by ascending number, so the last node has the highest
	    // number. The list must not be empty.
	    Collections.sort(nodes, new Comparator<Node>(){
	    	@Override
	    	public int compare(Node nd1, Node nd2)
	    	{
	    		if (nd1.nodeNo > nd2.nodeNo){
	    			return 1;
	    		}else if (nd1.nodeNo < nd2.nodeNo){
	    			return -1;	    			
	    		}
	    		return 0;
	    	}
	    });
	    //get last node
	    Node lastNode = nodes.get(nodes.size()-1);
	    // With nodes numbered 1, 2 and 5, the sorted list ends at 5, so the new node is 6 even
	    // though 3 and 4 are free.
	    nodeNo = lastNode.nodeNo + 1;       
		
        //increment
        xInc = appSettings.getFloat("x_increment", 1);
        //convert to unit
        xInc = xInc * frameX;
        
        yInc = appSettings.getFloat("y_increment", 1);
        yInc = yInc * frameX;
        
		//create new node
		ContentValues cvNode = new ContentValues();
		// The frame id is taken from curNode, so curNode must belong to curFrame.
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
		//get the node
		if (ndId > 0) {
			String[] selectionArgs = { String.valueOf(ndId) };
			Cursor c = db.query("nodes", null, "_id= ?", selectionArgs, null, null, null);
			c.moveToFirst();
			node = new Node(curFrame, c);
		}		
		return node;		
	}
	
	/**
	 * Writes the node's position, type, direction, restraint flags and the stored reaction and
	 * displacement values. The row is matched on both frame_id and its own _id.
	 */
	public void updateNode(Node node){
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
		String whereClause = "frame_id"
				+ " = " + node.frameID + " AND " + "_id" + " = "
				+ node.nodeID;
		db.update("nodes", cv, whereClause, null);
	}

	/**
	 * First deletes every element that node.members() reports, each with its loads, then the node
	 * row. refreshData then reloads curFrame so its lists stop holding the deleted objects.
	 */
	public void deleteNode(Frame curFrame, Node node){
		ArrayList<Element> members = node.members();
		for (Element m : members) {
			deleteElement(curFrame, m);
		}
		String[] selectionArgs = { String.valueOf(node.nodeID) };
		db.delete("nodes", "_id = ?", selectionArgs);
		curFrame.refreshData();
	}
	
	/**
	 * Finds elements of the node's frame that start or end at its number. Each becomes a new
	 * Element object built from the row, not one of the frame's existing members.
	 */
	public ArrayList<Element> associatedMembers(Frame curFrame,Node curNode) {
		String whereClause = "frame_id"
				+ " = ? AND ("
				+ "from_node" + " = ? OR "
				+ "to_node" + " = ?)";
		String[] selectionArgs = { String.valueOf(curNode.frameID),
				String.valueOf(curNode.nodeNo),
				String.valueOf(curNode.nodeNo) };
		Cursor c = db.query("elements", null, whereClause,
				selectionArgs, null, null, null);

		ArrayList<Element> members = new ArrayList<Element>();
		if (c.moveToFirst()) {
			do {
				members.add(new Element(curFrame, c));
			} while (c.moveToNext());
		}
		return members;
	}
	
	/**
	 * Searches only the in-memory list and returns the first node with that number, or null.
	 */
	public Node getNode(Frame curFrame, int nodeNo){
		Node node = null;
		for (Node nd : curFrame.nodes) {
			if (nd.nodeNo == nodeNo){
				node = nd;
				break;
			}
		}
		if (node == null) {
			getNodes(curFrame.frameID);
		}	
		return node;
	}
	
	//
	//Element Management
	//
	public void addElement(Frame curFrame){
		int fromNode, toNode;
		int newNo;
		
		ArrayList<Element> members = curFrame.members;
		int size = members.size();
		if(size==0)
			newNo = 1;
		else
			newNo = members.get(size-1).elementNo + 1;
		
		// With fewer than two nodes there is no pair to join, and nothing is inserted.
		if (curFrame.nodes.size()>1){
			fromNode = curFrame.nodes.get(0).nodeNo;
			toNode = curFrame.nodes.get(curFrame.nodes.size()-1).nodeNo;

			ContentValues cvElement = new ContentValues();
			cvElement.put("frame_id", curFrame.frameID);
			cvElement.put("element_no", newNo);
			cvElement.put("from_node", fromNode);
			cvElement.put("to_node", toNode);
			cvElement.put("material_no", curFrame.materials.get(0).matNo);
			db.insert("elements", null, cvElement);			
		}
	}		

	/**
	 * Inserts an element with the caller's number. A node number not found in curFrame.nodes is
	 * replaced by the first node's number (for the start) or the last node's number (for the end).
	 */
	public void addElement(Frame curFrame, int memberNo, int fromNode,
			int toNode) {
		int fromNo, toNo;

		fromNo = getNode(curFrame, fromNode) == null ? curFrame.nodes.get(0).nodeNo
				: fromNode;
		toNo = getNode(curFrame, toNode) == null ? curFrame.nodes.get(curFrame.nodes.size() - 1).nodeNo
				: toNode;

		ContentValues cvElement = new ContentValues();
		cvElement.put("frame_id", curFrame.frameID);
		cvElement.put("element_no", memberNo);
		cvElement.put("from_node", fromNo);
		cvElement.put("to_node", toNo);
		cvElement.put("material_no", curFrame.materials
				.get(0).matNo);
		db.insert("elements", null, cvElement);
	}
	
	/**
	 * Writes the element's numbering, nodes, material and the stored end values. The row is
	 * matched on frame_id and _id, using the frame the element holds.
	 */
	public void updateElement(Element element){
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
		String whereClause = "frame_id"
				+ " = " + curFrame.frameID + " AND " + "_id" + " = "
				+ element.elementID;
		db.update("elements", cv, whereClause, null);		
	}	

	/**
	 * Loads refer to elements by number, so they are moved before the element row changes.
	 * Renumbering element 3 to 5 rewrites every load at 3 to point at 5, then saves the element.
	 */
	public void changeElementNo(Element member, int oldNo){
		for (Load ld : member.frame.loads) {
			if (ld.atElement == oldNo){
				ld.atElement = member.elementNo;
				updateLoad(ld);
			}
		}
		updateElement(member);
	}

	/**
	 * Deletes the element's loads first so none is left pointing at a missing element number. It
	 * then deletes the element row and returns a cursor over the remaining elements, positioned on
	 * the first one.
	 */
	public Cursor deleteElement(Frame curFrame, Element element){
		ArrayList<Load> loads = element.loads();
		for (Load ld : loads) {
			deleteLoad(curFrame, ld);
		}
		String[] selectionArgs = { String.valueOf(element.elementID) };
		db.delete("elements", "_id = ?", selectionArgs);
		Cursor c = getElements(curFrame.frameID);
		c.moveToFirst();
		return c;
	}
	
	/**
	 * Searches the in-memory members only and returns the first match or null. checkLoad and the
	 * location methods pass its result straight to getElementInfo.
	 */
	public Element getElement(Frame curFrame, int elemNo){
		Element element = null;
		for (Element elem : curFrame.members) {
			if (elem.elementNo == elemNo){
				element = elem;
				break;
			}
		}
		return element;
	}

	//
	//Load Management
	//	
	public PointF getMemberMidPoint(Frame curFrame,Element curMember){
	    Node nd1 = getNode(curFrame,curMember.fromNode);
	    Node nd2 = getNode(curFrame,curMember.toNode);
	    float delX = Math.abs(nd1.nodeX - nd2.nodeX)/2;
	    float delY = Math.abs(nd1.nodeY - nd2.nodeY)/2;
	    return new PointF(Math.min(nd1.nodeX, nd2.nodeX)+delX, Math.min(nd1.nodeY, nd2.nodeY)+delY);
	}
	
	/**
	 * Makes member direction consistent by swapping a member's end nodes and saving it. This
	 * happens when a vertical member starts above its end, or when a member starts to the right of
	 * its end and lower than it.
	 */
	public void checkMembers(Frame curFrame){
		for (Element mem : curFrame.members) {
			Node nd1 = mem.getNodeFrom();
			Node nd2 = mem.getNodeTo();
			// fix1 treats x values within 0.0001 as equal. For example, from (0, 4) to (0, 0) is
			// swapped. fix2 swaps from (3, 0) to (0, 4), but leaves from (3, 4) to (0, 0)
			// unchanged.
			boolean fix1 = (Math.abs(nd1.nodeX - nd2.nodeX)<=0.0001f && nd1.nodeY > nd2.nodeY);
			boolean fix2 = ((nd1.nodeX > nd2.nodeX) && (nd1.nodeY < nd2.nodeY));
			if (fix1 || fix2){
				int tmp = mem.fromNode;
				mem.fromNode = mem.toNode;
				mem.toNode = tmp;
				updateElement(mem);
			}
		}
	}
		
	/**
	 * Places a default point load of 1.0 times kLoadPoint at the middle of the lowest-numbered
	 * element. It is perpendicular to the element, and the number is the caller's.
	 */
	public void addLoad(Frame curFrame, int loadNo){
		Cursor cElements = getElements(curFrame.frameID);
		// A load is added only when the frame has elements. It is placed on the first element by
		// element_no and uses that element's geometry.
		if (cElements.getCount()>0){
			//get first element and its attributes - create default load for it.
			cElements.moveToFirst();
			FrameFunction ff = new FrameFunction(this);
			ElementInfoType elemInfo = ff.getElementInfo(curFrame, new Element(curFrame, cElements));
			int loadType = KValue.kLoadTypePointVertical;
			// With delX 6 and kX 1, both offsets are 3. For a column (delX below 0.0001) the load
			// becomes a horizontal point load at half of delY.
			float dist = curFrame.kX * elemInfo.delX/2;
			//check column
			if (Math.abs(elemInfo.delX)<0.0001f){
				loadType = KValue.kLoadTypePointHorizontal;
				dist = curFrame.kX * elemInfo.delY/2;
			}
			
			ContentValues cvLoad = new ContentValues();
			cvLoad.put("frame_id", curFrame.frameID);
			cvLoad.put("load_no", loadNo);
			cvLoad.put("load_at", cElements.getInt(cElements.getColumnIndex("element_no")));
			cvLoad.put("load_direction", KValue.kLoadDirectionPerpendicular);
			cvLoad.put("load_type", loadType);
			cvLoad.put("load_left", dist);
			cvLoad.put("load_right", dist);
			cvLoad.put("load_value", 1.0*curFrame.kLoadPoint);
			db.insert("loads", null, cvLoad);		
		}
		cElements.close();
	}		
	
	/**
	 * Offsets are multiplied by kX when written, like node coordinates in addNode. The load value
	 * is written unchanged.
	 */
	public void updateLoad(Load load){
		Frame curFrame = load.curFrame;
		ContentValues cv = new ContentValues();
		cv.put("load_no", load.loadNo);
		cv.put("load_type", load.loadType);
		cv.put("load_direction", load.loadDirection);
		cv.put("load_at", load.atElement);
		cv.put("load_left", curFrame.kX * load.atLeft);
		cv.put("load_right", curFrame.kX * load.atRight);
		cv.put("load_value", load.loadValue);
		String whereClause = "frame_id"
				+ " = " + curFrame.frameID + " AND " + "_id" + " = "
				+ load.loadID;
		db.update("loads", cv, whereClause, null);		
	}	
	
	/**
	 * Makes a load fit its element, then saves it. Vertical loads on columns and horizontal loads
	 * on beams become perpendicular, and the offsets are adjusted by load type.
	 */
	public void checkLoad(Frame curFrame, Load load){
		//check every load against element attached, ie. check loadType with element direction
		Element element = getElement(curFrame, load.atElement);
		
		//get element attributes
		FrameFunction ff = new FrameFunction(this);
		ElementInfoType elemInfo = ff.getElementInfo(curFrame, element);
		
		//check / correct loadDirection
		if (Math.abs(elemInfo.delX)<0.0001f && load.loadDirection == KValue.kLoadDirectionVertical)
			load.loadDirection = KValue.kLoadDirectionPerpendicular;
		if (Math.abs(elemInfo.delY)<0.0001f && load.loadDirection == KValue.kLoadDirectionHorizontal)
			load.loadDirection = KValue.kLoadDirectionPerpendicular;
		
		//check / correct loadType, atLeft, atRight
		switch (load.loadType) {
		default:
			// Offsets that overrun the length, or that leave no span between them, are both reset
			// to 0. With length 5, offsets of 2 and 4 (sum 6) become 0 and 0.
			if (load.atLeft + load.atRight > elemInfo.length){
				load.atLeft = 0;
				load.atRight = 0;
			}else if(Math.abs(elemInfo.length - load.atLeft - load.atRight)<=0.0001f){
				load.atLeft = 0;
				load.atRight = 0;
			}
			break;
		// A moment sits at one point, so its offsets must add up to the length. With length 5 and
		// atLeft 7, atLeft is capped to 5 and atRight becomes 0.
		case KValue.kLoadTypeMoment:
			if (Math.abs(load.atLeft + load.atRight - elemInfo.length) > 0.0001f){
				load.atLeft = (load.atLeft > elemInfo.length) ? elemInfo.length : load.atLeft;
				load.atRight = elemInfo.length - load.atLeft;
			}
			break;
		case KValue.kLoadTypePointHorizontal://column
			if (Math.abs(load.atLeft + load.atRight - elemInfo.delY) > 0.0001f){
				load.atLeft = (load.atLeft > elemInfo.delY) ? elemInfo.delY : load.atLeft;
				load.atRight = elemInfo.delY - load.atLeft;
			}
			break;
		// An exact delX of 0 measures along delY and only re-centres when the offsets overrun it.
		// Otherwise an atLeft past delX moves the load to mid-span: with delX 6 and atLeft 8, the
		// offsets become 3 and 3.
		case KValue.kLoadTypePointVertical://beam
			if (elemInfo.delX == 0){
				if (load.atLeft + load.atRight > elemInfo.delY){
					load.atLeft = elemInfo.delY/2;
					load.atRight = elemInfo.delY - load.atLeft;
				}			
			}else if (Math.abs(load.atLeft + load.atRight - elemInfo.delX)>0.0001f){
				load.atLeft = (load.atLeft > elemInfo.delX) ? elemInfo.delX/2 : load.atLeft;
				load.atRight = elemInfo.delX - load.atLeft;
			}
			break;
		}
		
		updateLoad(load);		
	}	
	
	/**
	 * Sets atLeft from the new position x, capped so the load stays on the element, then saves the
	 * load.
	 */
	public void loadUpdateLeftLocation(Frame curFrame, Load load, float x){
		//get element
		Element element = getElement(curFrame, load.atElement);
		
		//get element attributes
		FrameFunction ff = new FrameFunction(this);
		ElementInfoType elemInfo = ff.getElementInfo(curFrame, element);
		
		//check / correct loadType, atLeft, atRight
		switch (load.loadType) {
		default:
			// For loads with two free offsets, atRight is kept and atLeft stops where it would
			// overlap it. With length 5, atRight 2 and x 4, atLeft becomes 3.
			load.atLeft = Math.min(x, elemInfo.length-load.atRight);
			break;
		case KValue.kLoadTypeMoment:
			load.atLeft = Math.min(x, elemInfo.length);			
			load.atRight = elemInfo.length - load.atLeft;
			break;
		case KValue.kLoadTypePointHorizontal://column
			load.atLeft = Math.min(x, elemInfo.delY);			
			load.atRight = elemInfo.delY - load.atLeft;
			break;
		case KValue.kLoadTypePointVertical://beam
			load.atLeft = Math.min(x, elemInfo.delX);			
			load.atRight = elemInfo.delX - load.atLeft;
			break;
		}		
		//update load
		updateLoad(load);		
	}
	
	/**
	 * Mirrors loadUpdateLeftLocation. x becomes atRight, capped the same way, and for single-point
	 * loads atLeft takes the remainder.
	 */
	public void loadUpdateRightLocation(Frame curFrame, Load load, float x){
		//get element
		Element element = getElement(curFrame, load.atElement);
		
		//get element attributes
		FrameFunction ff = new FrameFunction(this);
		ElementInfoType elemInfo = ff.getElementInfo(curFrame, element);
		
		//check / correct loadType, atLeft, atRight
		switch (load.loadType) {
		default:
			load.atRight = Math.min(x, elemInfo.length - load.atLeft);
			break;
		case KValue.kLoadTypeMoment:
			load.atRight = Math.min(x, elemInfo.length);			
			load.atLeft = elemInfo.length - load.atRight;
			break;
		case KValue.kLoadTypePointHorizontal://column
			load.atRight = Math.min(x, elemInfo.delY);			
			load.atLeft = elemInfo.delY - load.atRight;
			break;
		case KValue.kLoadTypePointVertical://beam
			load.atRight = Math.min(x, elemInfo.delX);			
			// With delX 6 and x 4, atRight is 4 and atLeft is 2.
			load.atLeft = elemInfo.delX - load.atRight;
			break;
		}		
		//update load
		updateLoad(load);		
	}
	
	/**
	 * Deletes by row id and returns this frame's remaining loads ordered by load_no, positioned on
	 * the first row.
	 */
	public Cursor deleteLoad(Frame curFrame, Load load){
		String[] selectionArgs = { String.valueOf(load.loadID) };
		db.delete("loads","_id = ?", selectionArgs);
		Cursor c = getLoads(curFrame.frameID);
		c.moveToFirst();
		return c;
	}
	
	/**
	 * Copies the frame's unit names and decimal counts onto every units and decimals row with this
	 * frame_id. It updates rows only and inserts none.
	 */
	public void updateUnits_Decimals(Frame curFrame){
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
		String whereClause = "frame_id" + " = " + curFrame.frameID;
		db.update("units", cv, whereClause, null);
		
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
		whereClause = "frame_id" + " = " + curFrame.frameID;
		db.update("decimals", cvD, whereClause, null);		
	}
	
	//
	//Unit List
	//
	public Cursor getUnitGroup(String unitGroup){
		String[] selectionArgs = { unitGroup };
		Cursor c = db.query("unit_list", null, "unit_group_name= ?", selectionArgs, null, null, null);
		return c;
	}
	
	public void addNewUnit(String group, String name,String unitType, String ref, float k){
		ContentValues cvUnit = new ContentValues();
		cvUnit.put("unit_group_name", group);
		cvUnit.put("unit_type", unitType);
		cvUnit.put("unit_name", name);
		cvUnit.put("unit_k", k);
		cvUnit.put("unit_ref", ref);
		db.insert("unit_list", null, cvUnit);			
	}
	
	/**
	 * Returns a cursor on the first unit_list row with that name, or null when none exists.
	 */
	public Cursor getUnit(String unit){
		Cursor c = null;
		String[] selectionArgs = { unit };
		c = db.query("unit_list", null, "unit_name= ?", selectionArgs, null, null, null);		
		if(c.getCount() > 0){
			c.moveToFirst();
		}else{
			c = null;
		}
		return c;
	}
	
	/**
	 * Returns the first problem found as a message, or an empty string when the frame passes. Only
	 * then does it normalise member direction and save the changes.
	 */
	public String checkFrame(Frame curFrame){
		int i = 1;
		// Numbers are checked in list order. Nodes 1, 2, 3 pass, while 1, 3 fails at the second
		// node, and so does an unsorted list like 2, 1.
		for (Node nd : curFrame.nodes) {
			if(nd.nodeNo != i){
				return "Invalis node numbering.";
			}
			i++;
		}
		for (Element m : curFrame.members) {
			if(m.getNodeFrom()==null || m.getNodeTo()==null){
				return "Some nodes not assigned to any members.";
			}			
		}
		if(curFrame.loads.size()==0){
			return "No loads applied to the frame.";			
		}

		// Applies the same direction swap as checkMembers, so a passing check can still change
		// element rows.
		for (Element mem : curFrame.members) {
			Node nd1 = mem.getNodeFrom();
			Node nd2 = mem.getNodeTo();
			boolean fix1 = (Math.abs(nd1.nodeX - nd2.nodeX)<=0.0001f && nd1.nodeY > nd2.nodeY);
			boolean fix2 = ((nd1.nodeX > nd2.nodeX) && (nd1.nodeY < nd2.nodeY));
			if (fix1 || fix2){
				int tmp = mem.fromNode;
				mem.fromNode = mem.toNode;
				mem.toNode = tmp;
				updateElement(mem);
			}
		}
		
		return "";
	}
	
	//
	//Templates
	//
	public ArrayList<Template> getTemplates(){
		Cursor c = db.query("template", null, null, null, null, null, "_id");
		ArrayList<Template> temps = new ArrayList<Template>();
		if (c.moveToFirst()) {
			do {
				temps.add(new Template(c));
			} while (c.moveToNext());
		}
		c.close();
		return temps;
	}
	
	/**
	 * Returns the template whose name matches the defaultTemplate preference, ignoring case, or
	 * the fallback described below.
	 */
	public Template getDefaultTemplate(){
		Template temp = null;

		SharedPreferences appSettings = this.context.getSharedPreferences("Aframe", Context.MODE_PRIVATE);
		//get default template name
		String tempName = appSettings.getString("defaultTemplate",null);
		//search it in template list, ignoring case
		ArrayList<Template> templates = getTemplates();
		for (Template t : templates) {
			// equalsIgnoreCase returns false for a null argument, so when no default is stored, no
			// template matches.
			if(t.tempName.equalsIgnoreCase(tempName)){
				temp = t;
				break;
			}
		}
		// With no default yet, or after the default was renamed or deleted, the first template
		// by _id becomes the default, so at least one template must exist.
		if (temp == null){
			temp = templates.get(0);
			SharedPreferences.Editor prefEditor = appSettings.edit();
	        prefEditor.putString("defaultTemplate", temp.tempName);		
	        prefEditor.commit();
		}
		return temp;		
	}
		
	/**
	 * tempID is not written, so the new row gets its _id from the database.
	 */
	public void addTemplate(Template temp){
		ContentValues cvTemp = new ContentValues();
		cvTemp.put("template_name", temp.tempName);
		cvTemp.put("temp_a", temp.tempA);
		cvTemp.put("temp_dist_load", temp.tempDistLoad);
		cvTemp.put("temp_e", temp.tempE);
		cvTemp.put("temp_force", temp.tempForce);
		cvTemp.put("temp_i", temp.tempI);
		cvTemp.put("temp_moment", temp.tempMoment);
		cvTemp.put("temp_x", temp.tempX);
		cvTemp.put("temp_description", temp.tempDescription);
		db.insert("template", null, cvTemp);		
	}
	
	/**
	 * Matches the row on tempID and rewrites every other field, the name included.
	 */
	public void updateTemplate(Template temp){
		ContentValues cvTemp = new ContentValues();
		cvTemp.put("template_name", temp.tempName);
		cvTemp.put("temp_a", temp.tempA);
		cvTemp.put("temp_dist_load", temp.tempDistLoad);
		cvTemp.put("temp_e", temp.tempE);
		cvTemp.put("temp_force", temp.tempForce);
		cvTemp.put("temp_i", temp.tempI);
		cvTemp.put("temp_moment", temp.tempMoment);
		cvTemp.put("temp_x", temp.tempX);
		cvTemp.put("temp_description", temp.tempDescription);
		db.update("template", cvTemp, "_id" + " = " + String.valueOf(temp.tempID), null);
	}
	
	/**
	 * Every copy is named "New Template". Repeated copies share that name, and getDefaultTemplate
	 * would pick the lowest _id among them.
	 */
	public void copyNewTemplate(Template t){
		Template newT = new Template();
		newT.tempName = "New Template";
		newT.tempA = t.tempA;
		newT.tempDistLoad = t.tempDistLoad;
		newT.tempE = t.tempE;
		newT.tempForce = t.tempForce;
		newT.tempI = t.tempI;
		newT.tempMoment = t.tempMoment;
		newT.tempX = t.tempX;
		newT.tempDescription = t.tempDescription;
		addTemplate(newT);
	}

	/**
	 * Deletes by tempID only. Frames keep their units rows, which were copied from the template
	 * when the frame was created.
	 */
	public void deleteTemplate(Template temp){
		db.delete("template", "_id = ?", new String[] { String.valueOf(temp.tempID) });
	}
	
}
