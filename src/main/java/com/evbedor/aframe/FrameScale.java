/*
 * Computes the drawing scale and symbol sizes for a Frame on a canvas rectangle. The constructor
 * first reads the frame's elements to find the shortest member length. It then reads the nodes to
 * find the coordinate bounds and fits those bounds into the canvas to get scale. Last, it derives
 * loadH and nodeSize from the scale, the shortest member and the canvas height. Results are public
 * fields; if curFrame is null, every float stays zero.
 */
package com.evbedor.aframe;

import android.database.Cursor;
import android.graphics.Rect;

import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.obj.Element;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.obj.Node;
import com.evbedor.aframe.util.FrameFunction;
import com.evbedor.aframe.util.FrameFunction.ElementInfoType;

public class FrameScale {

	public float scaleDF, scaleSF, scaleBM, pdfFontSize,
		dofFontSize, xMin, xMax, 
		yMin, yMax, scale, margin, loadH,  
		nodeSize, nodeFontSize;
	
	private DatabaseManager db;
	
	public FrameScale(DatabaseManager aDb, Frame curFrame, Rect canvasRect) {
		if (curFrame == null)
			return;
		
		db = aDb;
		
		// Seven percent of canvas width, e.g. a width of 1000 px gives 70.
		margin = 0.07f * canvasRect.width();
		
		FrameFunction ff = new FrameFunction(db); 
		Cursor elements = db.getElements(curFrame.frameID);
		//find min length
		float minMemberLength = 0;
		if (elements.getCount() > 0){
			elements.moveToFirst();
			do {
				Element e = new Element(curFrame, elements);
				ElementInfoType eInfo = ff.getElementInfo(curFrame, e);				
        		if (eInfo != null) {
        			// Zero means not yet set, so the first non-null length is taken as it is.
        			if (minMemberLength == 0)
        				minMemberLength = eInfo.length;
        			else
        				minMemberLength = Math.min(minMemberLength, eInfo.length);	
        		}
			} while (elements.moveToNext());
		}
		elements.close();
			
		float w = canvasRect.width();
		float h = canvasRect.height();
		
		Cursor nodes = db.getNodes(curFrame.frameID);
        if (nodes.getCount() > 0) {
        	nodes.moveToFirst();		        	
    		// A single node has no extent to fit, so scale is fixed at 1.
    		if (nodes.getCount() == 1) {
    			Node node = new Node(curFrame, nodes);
        		xMin = node.nodeX;
        		xMax = node.nodeX;
        		yMin = node.nodeY;
        		yMax = node.nodeY;
        		
            	scale = 1;		            	
    		}
    		else {		            	            	
            	int nt = 0;
    			do {
    				float nodeX = nodes.getFloat(nodes.getColumnIndex("node_x"));
    				float nodeY = nodes.getFloat(nodes.getColumnIndex("node_y"));
    				
    		       if (nt == 0) {
    		    	   xMin = nodeX;
    			       xMax = nodeX;
    			       yMin = nodeY;
    			       yMax = nodeY;
   			       	}
    		       else {
    			       xMin = Math.min(xMin, nodeX);
    			       xMax = Math.max(xMax, nodeX);
    			       yMin = Math.min(yMin, nodeY);
    			       yMax = Math.max(yMax, nodeY);
    		       }		
    		       
    		       nt++;   		       
    			}while (nodes.moveToNext());   			  			

            	float scX = 1, scY = 1;
            	if (xMax == xMin)
            		scX = 1;
            	else {		            		
            		// Usable width, after 60 px and 2.55 margins, per unit of x span; e.g. w 1000,
            		// margin 70 and span 10 give (1000 - 60 - 178.5) / 10 = 76.15.
            		scX = (w - 60 - (margin * 2.55f)) / (xMax - xMin);
            	}
                
            	if (yMax == yMin)
            		scY = 1;
            	else {		            		
            		scY = (h - 60 - (margin * 2.55f)) / (yMax - yMin);
            	}
            	// An axis with zero span yields 1, so the other axis decides; otherwise the
            	// smaller factor is taken so the frame fits both ways.
            	if (scX == 1)
            		scale = scY;
            	else if (scY == 1)
            		scale = scX;
            	else
            		scale = Math.min(scX, scY);		                	
    		}
        } 
        nodes.close();
        // With no elements or no nodes the product is 0, so loadH falls back to h/6. The result is
        // then clamped to 30..80; e.g. h 700 with 0.5 x 76.15 x 5 = 190 gives min 100, which
        // clamps to 80.
        loadH = Math.min(h/7, 0.5f * scale * minMemberLength);
        loadH = loadH == 0 ? h/6 : loadH;
        
        loadH = loadH < 30 ? 30 : loadH;
        loadH = loadH > 80 ? 80 : loadH;
                
        // A third of loadH, capped at 12, e.g. 80 gives 12 and 30 gives 10.
        nodeSize =  loadH/3;
        nodeSize = nodeSize > 12 ? 12 : nodeSize;
        nodeFontSize = 12;
		
	}
	

}
