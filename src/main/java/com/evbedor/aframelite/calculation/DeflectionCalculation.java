/*
 * Finds how far one point part way along a member of a plane frame moves under the frame's loads,
 * by splitting that member at the point and running a stiffness analysis on the changed model.
 * getElementDeflectionAt reads the frame's nodes, elements and loads through the DatabaseManager.
 * It adds a node at the cut, replaces the chosen element by two segments and shares that element's
 * loads between them, filling the working lists nodesTemp, elementsTemp and loadsTemp.
 * doCalculation then assembles the global stiffness matrix, takes the fixed-end forces from
 * getGlobalFEM off the nodal loads from getQMatrix, and solves for the free degrees of freedom. It
 * writes displacements, member end forces and reactions onto the working copies, returns the new
 * node's displacements as a FrameDef, and only logs the result of an equilibrium check.
 */
package com.evbedor.aframelite.calculation;

import android.database.Cursor;
import android.graphics.PointF;
import android.util.Log;

import com.evbedor.aframelite.Load;
import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.obj.Element;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.obj.Material;
import com.evbedor.aframelite.obj.Node;
import com.evbedor.aframelite.util.FrameFunction;

import java.util.ArrayList;

/**
 * Each instance is bound to one frame, and the working lists are instance fields, so one call must
 * finish before another starts on the same instance.
 */
public class DeflectionCalculation {

    private DatabaseManager db;
    private Frame curFrame;

    /**
     * position and curElement are read in doCalculation only for the equilibrium log message.
     */
    private float position;
    private Element curElement;

    /**
     * Working copies of the frame with the split applied, rebuilt on each getElementDeflectionAt
     * call; doCalculation, getGlobalFEM, getQMatrix, getNode and getElement all read them and must
     * not run before they are filled.
     */
    private ArrayList<Node> nodesTemp;
    private ArrayList<Element> elementsTemp;
    private ArrayList<Load> loadsTemp;
    private FrameFunction ff;

    /**
     * The node added at the cut; doCalculation matches its nodeID to pick out the displacements it
     * returns.
     */
    private Node newNode;

    /**
     * Only stores the database and frame; nothing is read until getElementDeflectionAt runs.
     */
    public DeflectionCalculation(DatabaseManager db, Frame curFrame){
        this.db = db;
        this.curFrame = curFrame;
    }

    /**
     * position is a distance along the element measured from its fromNode. Each call builds fresh
     * lists, so results from an earlier call don't carry over, and then hands over to
     * doCalculation for the solve.
     */
    public FrameDef getElementDeflectionAt(Element element, float position){
        ff = new FrameFunction(this.db);
        this.curElement = element;
        this.position = position;
        FrameFunction.ElementInfoType elemInfo = ff.getElementInfo(this.curFrame, element);
        Node fromNode = db.getNode(this.curFrame, element.fromNode);
        Node toNode = db.getNode(this.curFrame, element.toNode);

        // Create new node
        float nnx = 0f, nny = 0f;
        // A member counts as vertical or horizontal when its other extent is within 0.0001; the
        // point then moves straight along one axis toward toNode, and position needs no scaling.
        if(Math.abs(elemInfo.delX) <= 0.0001f){
            // Vertical Element
            nnx = fromNode.nodeX;
            nny = fromNode.nodeY + (fromNode.nodeY > toNode.nodeY ? -position : position);
        } else if(Math.abs(elemInfo.delY) <= 0.0001f){
            // Horizontal Element
            nnx = fromNode.nodeX + (fromNode.nodeX < toNode.nodeX ? position : -position);
            nny = fromNode.nodeY;
        } else {
            // Angled Members
            nnx = fromNode.nodeX + (fromNode.nodeX < toNode.nodeX ? 1 : -1) * (elemInfo.delX * position / elemInfo.length);
            // On sloped members each offset is the matching extent scaled by position / length,
            // with its sign set by the side of fromNode that toNode lies on. For an element from
            // (0,0) to (3,4), length 5 and position 2.5, the new node is at (1.5, 2).
            nny = fromNode.nodeY + (fromNode.nodeY < toNode.nodeY ? 1 : -1) * (elemInfo.delY * position / elemInfo.length);
        }
        int newNodeNo;
        nodesTemp = new ArrayList<Node>();
        Cursor nodes = db.getNodesSorted(this.curFrame.frameID, "node_no");
        while (nodes.moveToNext()){
            nodesTemp.add(new Node(this.curFrame, nodes));
        }
        // The cursor is sorted by node_no, so the new number is one past the highest, and at least
        // one node must exist for get(size - 1). Later, node n owns the matrix indices 3n − 2 to
        // 3n, so node numbers must not exceed the node count for those indices to fit the
        // matrices.
        newNodeNo = nodesTemp.get(nodesTemp.size() - 1).nodeNo + 1;
        newNode = new Node(newNodeNo, 0, nnx, nny);
        nodesTemp.add(newNode);

        // Copy Elements
        int newElemNo;
        Cursor elements = db.getElements(this.curFrame.frameID);
        elements.moveToLast();
        // getElements is called without a sort column, so the new element number is one past the
        // element_no of whatever row the cursor returns last.
        newElemNo = elements.getInt(elements.getColumnIndex("element_no"))
                    + 1;
        elementsTemp = new ArrayList<Element>();
        elements.moveToFirst();
        do {
            Element elem = new Element(this.curFrame, elements);
            // The element is matched by elementID, and two segments take its place: newElemNo runs
            // from fromNode to the new node, and the original elementNo is reused for the new node
            // to toNode. Loads that keep the original number therefore belong to the far segment,
            // with positions measured from the cut.
            if(element.elementID == elem.elementID){
                // Include the new Node
                Element newElement = new Element(
                        this.curFrame, newElemNo, fromNode.nodeNo,
                        newNode.nodeNo, element.materialNo);
                Element secondElement = new Element(
                        this.curFrame, element.elementNo, newNode.nodeNo,
                        toNode.nodeNo, element.materialNo);
                elementsTemp.add(newElement);
                elementsTemp.add(secondElement);
            } else {
                elementsTemp.add(new Element(this.curFrame, elements));
            }
        } while (elements.moveToNext());

        // Copy Loads
        int newLoadNo;
        // newLoadNo and newLoadNo + 1 are fixed before the loop, so every load split in two below
        // takes the same two numbers. The analysis finds loads by atElement and not by load
        // number.
        Cursor loads = db.getLoadsSorted(this.curFrame.frameID, "load_no");
        loadsTemp = new ArrayList<Load>();
        loads.moveToLast();
        newLoadNo = loads.getInt(loads.getColumnIndex("load_no"))
                    + 1;
        loads.moveToFirst();
        do{
            Load newLoad;
            Load load = new Load(this.curFrame, loads);
            // Only loads on the split element are redistributed. The four flags below pick out
            // loads that begin past the cut; these stay on the original element number, now the
            // far segment, with atLeft moved back by the cut distance.
            if(load.atElement == element.elementNo) {
                boolean isDistributedLoad = ((load.loadType == 2 ||
                        load.loadType == 4 ||
                        load.loadType == 3) && load.atLeft > position);
                // For type 0 loads atLeft is divided by cos(radian) before the comparison, which
                // turns it into a distance along the member, the same conversion getGlobalFEM
                // uses. On a 3-4-5 slope (cos 0.8), atLeft 3 is 3.75 along the member, which is
                // past a cut at 2.5, and the new atLeft is 3 − 2.5 × 0.8 = 1, still in the load's
                // own measure.
                boolean isVerticalLoad =
                        (load.loadType == 0 &&
                                load.atLeft / Math.cos(elemInfo.radian) > position);
                // Type 1 loads do the same with |sin(radian)|, so their atLeft is treated as a
                // share of the member's vertical extent.
                boolean isHorizontalLoad =
                        (load.loadType == 1 &&
                                load.atLeft / Math.abs(Math.sin(elemInfo.radian)) > position);
                boolean isMomentLoad = (load.loadType == 5 &&
                        load.atLeft > position);
                if(isDistributedLoad){
                    // Load on the first element
                    float newAtLeft = load.atLeft - position;
                    newLoad = new Load(load.loadNo, load.atElement, load.loadType,
                            load.loadDirection, newAtLeft, load.atRight,
                            load.loadValue);
                    loadsTemp.add(newLoad);
                }else if(isVerticalLoad){
                    // Vertical
                    float newAtLeft = (float) (load.atLeft - position * Math.cos(elemInfo.radian));
                    newLoad = new Load(load.loadNo, load.atElement, load.loadType,
                            load.loadDirection, newAtLeft, load.atRight,
                            load.loadValue);
                    loadsTemp.add(newLoad);
                }else if(isHorizontalLoad){
                    // Horizontal
                    float newAtLeft = (float) (load.atLeft - position * Math.abs(Math.sin(elemInfo.radian)));
                    newLoad = new Load(load.loadNo, load.atElement, load.loadType,
                            load.loadDirection, newAtLeft, load.atRight,
                            load.loadValue);
                    loadsTemp.add(newLoad);
                }else if(isMomentLoad){
                    // Moment
                    float newAtLeft = load.atLeft - position;
                    newLoad = new Load(load.loadNo, load.atElement, load.loadType,
                            load.loadDirection, newAtLeft, load.atRight, load.loadValue);
                    loadsTemp.add(newLoad);
                } else {
                    // Load on the second element
                    switch (load.loadType){
                        // From here on the load starts at or before the cut. A point load moves to
                        // newElemNo, the near segment, keeping atLeft, and atRight becomes the
                        // distance left to the cut in the same measure, position × cos(radian) −
                        // atLeft.
                        case 0:
                            // Vertical Load
                            float newAtRight = (float)(position * Math.cos(elemInfo.radian) - load.atLeft);
                            newLoad = new Load(load.loadNo, newElemNo, load.loadType,
                                    load.loadDirection, load.atLeft, newAtRight,
                                    load.loadValue);
                            loadsTemp.add(newLoad);
                            break;
                        // Same as type 0, with |sin(radian)| as the conversion.
                        case 1:
                            // Horizontal Load
                            float newAtRight2 = (float)(position * Math.abs(Math.sin(elemInfo.radian))
                                    - load.atLeft);
                            newLoad = new Load(load.loadNo, newElemNo, load.loadType,
                                    load.loadDirection, load.atLeft, newAtRight2,
                                    load.loadValue);
                            loadsTemp.add(newLoad);
                            break;
                        // The moment stays at atLeft on the near segment, and atRight becomes the
                        // rest of that segment, position − atLeft.
                        case 5:
                            // Moment
                            float newAtRight3 = position - load.atLeft;
                            newLoad = new Load(load.loadNo, newElemNo, load.loadType,
                                    load.loadDirection, load.atLeft, newAtRight3,
                                    load.loadValue);
                            loadsTemp.add(newLoad);
                            break;
                        case 4:
                            // Triangle Load
                            Load newLoad1, newLoad2;
                            // c is the loaded length between the clear distances atLeft and
                            // atRight. A load that ends at or before the cut (a + c <= position)
                            // moves whole to the near segment, with atRight measured again to the
                            // cut.
                            float a = load.atLeft, b = load.atRight, c = elemInfo.length - a - b;
                            if (a + c <= position) {
                                // Within Element#1
                                loadsTemp.add(new Load(load.loadNo, newElemNo, load.loadType,
                                        load.loadDirection, a, position - a - c, load.loadValue));
                                break;
                            }
                            // newValue is the load value scaled by the share of the loaded length
                            // that lies past the cut: a 0, c 10, value 10 and position 4 give 6.
                            // The near segment gets a type 2 load of newValue plus a type 4 load
                            // of value − newValue, both running up to the cut, and the far segment
                            // gets a type 4 load of newValue from the cut to the original atRight.
                            float newValue = (load.loadValue) * (a + c - position) / c;
                            newLoad1 = new Load(newLoadNo, newElemNo, 2,
                                    load.loadDirection, a, 0, newValue);
                            loadsTemp.add(newLoad1);
                            newLoad2 = new Load(newLoadNo + 1, newElemNo, 4,
                                    load.loadDirection, a, 0, load.loadValue - newValue);
                            loadsTemp.add(newLoad2);
                            Load newLoad3 = new Load(load.loadNo, load.atElement,
                                    4, load.loadDirection,
                                    0, b, newValue);
                            loadsTemp.add(newLoad3);
                            break;
                        case 3:
                            // Triangle Load
                            Load newLoad4, newLoad5;
                            float d = load.atLeft, e = load.atRight, f = elemInfo.length - d - e;
                            // Same test as type 4 for a load that ends before the cut, but here
                            // the value at the cut grows with the distance from the load's start.
                            if (d + f <= position) {
                                // Within Element#1
                                loadsTemp.add(new Load(load.loadNo, newElemNo, load.loadType,
                                        load.loadDirection, d, position - d - f, load.loadValue));
                                break;
                            }
                            // Intensity of the triangle load at the cut, measured over the loaded
                            // length f. For d 0, f 10, value 10 and position 4 this is 4. The near
                            // segment gets a triangle rising to it, the far segment a uniform load
                            // of it plus a type 3 load of the value minus it.
                            float valueAtCut = (load.loadValue) * (position - d)/f;
                            newLoad4 = new Load(newLoadNo, newElemNo, 3,
                                    load.loadDirection, d, 0, valueAtCut);
                            loadsTemp.add(newLoad4);
                            newLoad5 = new Load(load.loadNo, load.atElement,
                                    2, load.loadDirection,
                                    0, e, valueAtCut);
                            loadsTemp.add(newLoad5);
                            newLoad5 = new Load(newLoadNo + 1, load.atElement,
                                    3, load.loadDirection,
                                    0, e, load.loadValue - valueAtCut);
                            loadsTemp.add(newLoad5);
                            break;
                        default:
                            // Other Loads
                            float g = load.atLeft, h = load.atRight, i = elemInfo.length - g - h;
                            if(i + g <= position){
                                // Within Element#1
                                Load newLoad6;
                                newLoad6 = new Load(load.loadNo, newElemNo, load.loadType,
                                        load.loadDirection, g, position - g - i, load.loadValue);
                                loadsTemp.add(newLoad6);
                            } else {
                                // Within Element#2
                                Load newLoad6, newLoad7;
                                newLoad6 = new Load(newLoadNo, newElemNo, load
                                        .loadType, load.loadDirection, g, 0, load.loadValue);
                                loadsTemp.add(newLoad6);

                                newLoad7 = new Load(load.loadNo, element.elementNo, load
                                        .loadType, load.loadDirection, 0, load.atRight, load
                                        .loadValue);
                                loadsTemp.add(newLoad7);
                            }
                            break;
                    }
                }
            } else {
                // Loads on other elements are copied unchanged.
                loadsTemp.add(new Load(this.curFrame, loads));
            }
        } while (loads.moveToNext());

        // doCalculation reads only the instance lists filled above.
        return doCalculation();
    }

    /**
     * Direct stiffness solve on the working lists. Arrays are 1-based: row or column 0 holds DOF
     * labels or free/restrained flags instead of equation terms, which is why sizes are m + 1 and
     * most loops start at 1. Node n owns DOFs 3n − 2, 3n − 1 and 3n; judging by the stiffness
     * terms, the third is rotation.
     */
    private FrameDef doCalculation(){
        // Any component of the new node that is not solved for stays zero here.
        FrameDef retValue = new FrameDef(0, 0, 0);
        int m = nodesTemp.size() * 3;
        float[][] K = new float[m + 1][m + 1];
        ArrayList<ArrayList<ArrayList<Float>>> arrayOfLocalK = new ArrayList<ArrayList<ArrayList<Float>>>();
        for (Element eachElement : elementsTemp) {
            Node fromNode = getNode(eachElement.fromNode);
            Node toNode = getNode(eachElement.toNode);
            float dx = toNode.nodeX - fromNode.nodeX;
            float dy = toNode.nodeY - fromNode.nodeY;
            float L = (float) Math.sqrt(dx * dx + dy * dy);
            float l = (toNode.nodeX - fromNode.nodeX) / L;
            float mm = (toNode.nodeY - fromNode.nodeY) / L;
            Material material = eachElement.material();
            float A = material.matA;
            float E = material.matE;
            float I = material.matI;
            // Global DOFs of the two ends: a member from node 2 to node 3 gets 4, 5, 6 and 7, 8,
            // 9.
            int j1 = eachElement.fromNode * 3 - 2;
            int j2 = j1 + 1;
            int j3 = j2 + 1;
            int k1 = eachElement.toNode * 3 - 2;
            int k2 = k1 + 1;
            int k3 = k2 + 1;
            // l and mm are the direction cosines. T turns global end values into member axes, TT
            // is its transpose, and k is the member stiffness in its own axes with axial term AE/L
            // and bending terms in EI. Row 0 and column 0 of each carry the labels j1..k3, so
            // products and scattering know which DOF each entry belongs to.
            float[][] T = new float[][]{{0, j1, j2, j3, k1, k2, k3},
                    {j1, l, mm, 0, 0, 0, 0},
                    {j2, -mm, l, 0, 0, 0, 0},
                    {j3, 0, 0, 1, 0, 0, 0},
                    {k1, 0, 0, 0, l, mm, 0},
                    {k2, 0, 0, 0, -mm, l, 0},
                    {k3, 0, 0, 0, 0, 0, 1}};
            float[][] TT = new float[][]{{0, j1, j2, j3, k1, k2, k3},
                    {j1, l, -mm, 0, 0, 0, 0},
                    {j2, mm, l, 0, 0, 0, 0},
                    {j3, 0, 0, 1, 0, 0, 0},
                    {k1, 0, 0, 0, l, -mm, 0},
                    {k2, 0, 0, 0, mm, l, 0},
                    {k3, 0, 0, 0, 0, 0, 1}};
            float[][] k = new float[][]{{0, j1, j2, j3, k1, k2, k3},
                    {j1, A * E / L, 0, 0, -A * E / L, 0, 0},
                    {j2, 0, 12 * E * I / (L * L * L), 6 * E * I / (L * L), 0, -12 * E * I / (L * L * L), 6 * E * I / (L * L)},
                    {j3, 0, 6 * E * I / (L * L), 4 * E * I / L, 0, -6 * E * I / (L * L), 2 * E * I / L},
                    {k1, -A * E / L, 0, 0, A * E / L, 0, 0},
                    {k2, 0, -12 * E * I / (L * L * L), -6 * E * I / (L * L), 0, 12 * E * I / (L * L * L), -6 * E * I / (L * L)},
                    {k3, 0, 6 * E * I / (L * L), 2 * E * I / L, 0, -6 * E * I / (L * L), 4 * E * I / L}};

            // ki = TT · k · T, the member stiffness in global axes; index 0 is skipped so the
            // labels stay out of the product.
            float[][] TTk = new float[7][7];
            for (int r = 1; r <= 6; r++) {
                for (int c = 1; c <= 6; c++) {
                    for (int i = 1; i <= 6; i++) {
                        TTk[r][c] += TT[r][i] * k[i][c];
                    }
                }
            }
            float[][] ki = new float[7][7];
            for (int r = 1; r <= 6; r++) {
                for (int c = 1; c <= 6; c++) {
                    for (int i = 1; i <= 6; i++) {
                        ki[r][c] += TTk[r][i] * T[i][c];
                    }
                }
            }
            // Each stored row begins with that row's DOF label followed by its six stiffness
            // values; the end-force step rebuilds Ke from these copies, relying on the same
            // element order.
            ArrayList<ArrayList<Float>> tmpK = new ArrayList<ArrayList<Float>>();
            for (int r = 1; r <= 6; r++) {
                ArrayList<Float> tmpRow = new ArrayList<Float>();
                tmpRow.add(T[r][0]);
                for (int c = 1; c <= 6; c++) {
                    tmpRow.add(ki[r][c]);
                }
                tmpK.add(tmpRow);
            }
            arrayOfLocalK.add(tmpK);

            // Scatter by label: entry (r, c) of ki is added into K at (T[r][0], T[0][c]), so
            // members that share a node sum at that node's DOFs. A member from node 1 to node 2
            // touches K rows and columns 1 to 6.
            for (int r = 1; r <= 6; r++) {
                for (int c = 1; c <= 6; c++) {
                    int ii = (int) T[r][0];
                    int jj = (int) T[0][c];
                    K[ii][jj] = K[ii][jj] + ki[r][c];
                }
            }
        }

        // Q column 1 holds the nodal loads from getQMatrix and column 0 the node's nodeResX,
        // nodeResY and nodeResZ; the same values go into row 0 and column 0 of K. A value above
        // zero marks a DOF that is solved for, and the reduction below keeps only those.
        float[][] Q = new float[m + 1][2];
        for (Node eachNode : nodesTemp) {
            ARFrameFEM q = getQMatrix(eachNode);
            int n = eachNode.nodeNo * 3 - 2;
            Q[n][1] += q.x;
            Q[n + 1][1] += q.y;
            Q[n + 2][1] += q.z;
            Q[n][0] = eachNode.nodeResX;
            Q[n + 1][0] = eachNode.nodeResY;
            Q[n + 2][0] = eachNode.nodeResZ;
            K[n][0] = eachNode.nodeResX;
            K[n + 1][0] = eachNode.nodeResY;
            K[n + 2][0] = eachNode.nodeResZ;
            K[0][n] = eachNode.nodeResX;
            K[0][n + 1] = eachNode.nodeResY;
            K[0][n + 2] = eachNode.nodeResZ;
        }

        // Fixed-end forces of every member in global axes, summed at each end node so they can be
        // taken off the nodal loads.
        float[][] Qf = new float[m + 1][2];
        for (Element eachElement : elementsTemp) {
            ARFrameGlobalFEM gFEM = getGlobalFEM(eachElement);
            Node fromNode = getNode(eachElement.fromNode);
            Node toNode = getNode(eachElement.toNode);
            int i = fromNode.nodeNo * 3 - 2;
            int j = toNode.nodeNo * 3 - 2;
            Qf[i][1] += gFEM.leftFEM.x;
            Qf[i + 1][1] += gFEM.leftFEM.y;
            Qf[i + 2][1] += gFEM.leftFEM.z;
            Qf[j][1] += gFEM.rightFEM.x;
            Qf[j + 1][1] += gFEM.rightFEM.y;
            Qf[j + 2][1] += gFEM.rightFEM.z;
        }

        int dof = m + 1;
        int countDOF = 0;
        // The count uses Q column 0 while the reduction tests K row and column 0; both were filled
        // from the same restraint values, so they agree.
        for (int r = 1; r < dof; r++) {
            if (Q[r][0] > 0) {
                countDOF++;
            }
        }
        float[][] Kr = new float[countDOF + 1][countDOF + 1];
        float[][] Qr = new float[countDOF + 1][2];
        float[][] Qfr = new float[countDOF + 1][2];
        float[][] Dr = new float[countDOF + 1][2];
        // Kr keeps the flagged rows and columns in ascending DOF order, with Kr[jj][0] and
        // Kr[0][kk] recording the global DOF each came from. The same flags choose rows and
        // columns, so Kr is square with countDOF equations.
        int jj = 0;
        for (int i = 0; i < dof; i++) {
            if (K[i][0] > 0) {
                jj++;
                int kk = 0;
                Kr[jj][0] = i;
                Qr[jj][1] = Q[i][1];
                Qfr[jj][1] = Qf[i][1];
                for (int k = 0; k < dof; k++) {
                    if (K[0][k] > 0) {
                        kk++;
                        Kr[0][kk] = k;
                        Kr[jj][kk] = K[i][k];
                    }
                }
            }
        }
        // Dr column 0 keeps the DOF label of the unknown in that column and column 1 the right side.
        for (int i = 1; i <= countDOF; i++) {
            Dr[i][0] = Kr[i][0];
            Dr[i][1] = Qr[i][1] - Qfr[i][1];
        }
        // Gauss-Jordan elimination: each row is divided by its pivot and that column is cleared
        // from every other row, which turns Kr into the identity and leaves the displacements in
        // Dr column 1.
        for (int ii = 1; ii <= countDOF; ii++) {
            boolean isError = false;
            // A zero pivot is handled by swapping in the first lower row that has a nonzero entry
            // in that column. The swap moves Kr's label column and the right side, but not Dr's
            // labels, which follow columns. If no such row exists, elimination stops and Dr stays
            // partly reduced.
            if (Kr[ii][ii] == 0) {
                jj = ii;
                while (Kr[jj][ii] == 0) {
                    jj = jj + 1;
                    if (jj > countDOF) {
                        break;
                    }
                }
                isError = (jj > countDOF) || (Kr[jj][ii] == 0);
                if (isError) {
                    break;
                } else {
                    for (int kk = 0; kk <= countDOF; kk++) {
                        float temp = Kr[ii][kk];
                        Kr[ii][kk] = Kr[jj][kk];
                        Kr[jj][kk] = temp;
                    }
                    float temp = Dr[ii][1];
                    Dr[ii][1] = Dr[jj][1];
                    Dr[jj][1] = temp;
                }
            }
            float pivot = Kr[ii][ii];
            Dr[ii][1] = Dr[ii][1] / pivot;
            for (int c = 1; c <= countDOF; c++) {
                Kr[ii][c] = Kr[ii][c] / pivot;
            }
            for (int i = 1; i <= countDOF; i++) {
                if (i != ii) {
                    float wi = -Kr[i][ii];
                    Dr[i][1] = Dr[i][1] + Dr[ii][1] * wi;
                    for (int j = 1; j <= countDOF; j++) {
                        Kr[i][j] = Kr[i][j] + Kr[ii][j] * wi;
                    }
                }
            }
        }
        // Everything is zeroed so restrained DOFs read as zero and reactions can be summed from
        // scratch.
        for (Node each : nodesTemp) {
            each.dispX = 0;
            each.dispY = 0;
            each.dispZ = 0;
            each.nodeRx = 0;
            each.nodeRy = 0;
            each.nodeRz = 0;
        }
        for (int i = 1; i <= countDOF; i++) {
            int dofNo = (int) Dr[i][0];
            int nodeNumber;
            // The node number is dofNo / 3 rounded up. For dofNo 7, (3 − 1 + 7) / 3 = 3, and 7 = 3
            // × 3 − 2 makes it node 3's x displacement; dofNo 9 divides exactly to node 3 and is
            // its third component.
            if (dofNo % 3 == 0) {
                nodeNumber = dofNo / 3;
            } else {
                nodeNumber = ((3 - dofNo % 3) + dofNo)/3;
            }
            Node node = getNode(nodeNumber);
            if (dofNo == (nodeNumber * 3 - 2)) {
                node.dispX = Dr[i][1];
            } else if(dofNo == (nodeNumber * 3 - 1)){
                node.dispY = Dr[i][1];
            } else  if (dofNo == (nodeNumber * 3)) {
                node.dispZ = Dr[i][1];
            }
            // The new node is recognised by nodeID. retValue is copied again after each of its
            // components is set, so the last copy carries all three.
            if(node.nodeID == this.newNode.nodeID) {
                retValue.x = node.dispX;
                retValue.y = node.dispY;
                retValue.z = node.dispZ;
            }
        }
        // qe has one column per element, indexed by n in list order, the same order as
        // arrayOfLocalK.
        float[][] qe = new float[7][elementsTemp.size() + 1];
        int n = 0;
        ArrayList<ArrayList<Float>> results = new ArrayList<ArrayList<Float>>();
        for (Element each : elementsTemp) {
            ArrayList<ArrayList<Float>> elemK = arrayOfLocalK.get(n);
            float[][] Ke = new float[7][7];
            int i = 1;
            // Row i of Ke gets the stored label in column 0 and the six values in columns 1 to 6;
            // row 0 stays zero.
            for (ArrayList<Float> r : elemK) {
                int j = 0;
                for (Float rr : r) {
                    Ke[i][j] = rr;
                    j++;
                }
                i++;
            }
            float[][] de = new float[7][2];
            // de takes each end DOF's displacement from Dr by matching labels. A DOF that is not
            // in Dr, such as a restrained one, stays zero, and row 0 carries label 0, which no Dr
            // entry has.
            for (i = 0; i <= 6; i++) {
                int index = (int) Ke[i][0];
                for (int d = 1; d <= countDOF; d++) {
                    int dat = (int) Dr[d][0];
                    if (index == dat) {
                        de[i][1] = Dr[d][1];
                        break;
                    }
                }
            }
            ARFrameGlobalFEM q = getGlobalFEM(each);
            float[][] qfe = new float[7][2];
            qfe[1][1] = q.leftFEM.x;
            qfe[2][1] = q.leftFEM.y;
            qfe[3][1] = q.leftFEM.z;
            qfe[4][1] = q.rightFEM.x;
            qfe[5][1] = q.rightFEM.y;
            qfe[6][1] = q.rightFEM.z;

            ArrayList<Float> rowResult = new ArrayList<Float>();
            rowResult.add((float) n + 1);

            // End forces in global axes are Ke · de plus the member's global fixed-end forces;
            // they are also stored on the element as fromX to toZ.
            for (i = 1; i <= 6; i++) {
                for (int j = 1; j <= 6; j++) {
                    qe[i][n] += Ke[i][j] * de[j][1];
                }
                qe[i][n] += qfe[i][1];

                rowResult.add(qe[i][n]);
                switch (i){
                    case 1:
                        // x
                        each.fromX = qe[i][n];
                        break;
                    case 2:
                        // y
                        each.fromY = qe[i][n];
                        break;
                    case 3:
                        // z
                        each.fromZ = qe[i][n];
                        break;
                    case 4:
                        // x
                        each.toX = qe[i][n];
                        break;
                    case 5:
                        // y
                        each.toY = qe[i][n];
                        break;
                    case 6:
                        // z
                        each.toZ = qe[i][n];
                        break;
                }
            }
            results.add(rowResult);

            Node fromNode = getNode(each.fromNode);
            Node toNode = getNode(each.toNode);
            float dx = toNode.nodeX - fromNode.nodeX;
            float dy = toNode.nodeY - fromNode.nodeY;
            float L = (float) Math.sqrt(dx * dx + dy * dy);
            float l = (toNode.nodeX - fromNode.nodeX) / L;
            float mm = (toNode.nodeY - fromNode.nodeY) / L;

            int j1 = each.fromNode * 3 - 2;
            int j2 = j1 + 1;
            int j3 = j2 + 1;
            int k1 = each.toNode * 3 - 2;
            int k2 = k1 + 1;
            int k3 = k2 + 1;

            float[][] T = new float[][]{{0, j1, j2, j3, k1, k2, k3},
                    {j1, l, mm, 0, 0, 0, 0},
                    {j2, -mm, l, 0, 0, 0, 0},
                    {j3, 0, 0, 1, 0, 0, 0},
                    {k1, 0, 0, 0, l, mm, 0},
                    {k2, 0, 0, 0, -mm, l, 0},
                    {k3, 0, 0, 0, 0, 0, 1}};
            // The same rotation as in assembly turns the global end forces into member axes,
            // giving the axial force, shear and moment at each end.
            float[][] FE = new float[7][2];
            for (int r = 1; r < 7; r++) {
                for (int c = 1; c < 7; c++) {
                    FE[r][1] += T[r][c] * qe[c][n];
                }
            }
            each.axialFrom = FE[1][1];
            each.shearFrom = FE[2][1];
            each.momentFrom = FE[3][1];
            each.axialTo = FE[4][1];
            each.shearTo = FE[5][1];
            each.momentTo = FE[6][1];
            n++;
        }

        // An end force adds to a node's reaction only for components that nodeDOF reports as not
        // free, so free components keep a zero reaction.
        for (Element eachElem : elementsTemp) {
            Node fromNode = getNode(eachElem.fromNode);
            Node toNode = getNode(eachElem.toNode);
            ARFrameDOF dofFrom = nodeDOF(fromNode);
            ARFrameDOF dofTo = nodeDOF(toNode);
            fromNode.nodeRx += (dofFrom.x ? 0 : eachElem.fromX);
            fromNode.nodeRy += (dofFrom.y ? 0 : eachElem.fromY);
            fromNode.nodeRz += (dofFrom.z ? 0 : eachElem.fromZ);
            toNode.nodeRx += (dofTo.x ? 0 : eachElem.toX);
            toNode.nodeRy += (dofTo.y ? 0 : eachElem.toY);
            toNode.nodeRz += (dofTo.z ? 0 : eachElem.toZ);
        }

        // Totals of the applied x and y forces, to check against the summed reactions; type 5
        // moments are left out.
        float fX = 0f, fY = 0f, rX = 0f, rY = 0f;
        for (Load eachLoad : loadsTemp){
            Element elem = getElement(eachLoad.atElement);
            Node fromNode = getNode(elem.fromNode);
            Node toNode = getNode(elem.toNode);
            float deltaX = toNode.nodeX - fromNode.nodeX;
            float deltaY = toNode.nodeY - fromNode.nodeY;
            float angle = (float) Math.atan(deltaY / deltaX);
            float lengthElem = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            switch (eachLoad.loadType){
                case 0:
                    // Vertical Load
                    fY -= eachLoad.loadValue;
                    break;
                case 1:
                    // Horizontal Load
                    fX += eachLoad.loadValue;
                    break;
                case 2:
                    // Linear Load
                    float a = eachLoad.atLeft, b = eachLoad.atRight;
                    // A partial uniform load totals its loaded length times its value: length 6,
                    // atLeft 1, atRight 2 and value 2 give 6. Direction 1 adds it to y, direction
                    // 2 to x, and any other direction splits it by the member's angle.
                    float Wtotal = (lengthElem - a - b) * eachLoad.loadValue;
                    if(eachLoad.loadDirection == 1){
                        // Vertically
                        fY -= Wtotal;
                    } else if(eachLoad.loadDirection == 2){
                        fX -= Wtotal;
                    } else { // members
                        if(Math.abs(fromNode.nodeX - toNode.nodeX) < 0.0001f){
                            fX += Wtotal;
                        } else {
                            if(angle >= 0f){
                                fX += Wtotal * Math.abs(Math.sin(angle));
                                fY = (float) (fY - Wtotal * Math.abs(Math.cos(angle)));
                            } else {
                                fX = (float) (fX - Wtotal * Math.abs(Math.sin(angle)));
                                fY = (float) (fY - Wtotal * Math.abs(Math.cos(angle)));
                            }
                        }
                    }
                    break;
                case 3:
                case 4:
                    // Triangle Load
                    float Wt = (lengthElem - eachLoad.atLeft - eachLoad.atRight)
                                * eachLoad.loadValue / 2;
                    // A triangle load totals half of loaded length times value, so the same
                    // numbers give 3.
                    if(eachLoad.loadDirection == 1){
                        // Vertically
                        fY -= Wt;
                    } else if(eachLoad.loadDirection == 2){
                        fX -= Wt;
                    } else { // members
                        if(Math.abs(fromNode.nodeX - toNode.nodeX) < 0.0001f){
                            fX += Wt;
                        } else {
                            if(angle >= 0f){
                                fX += Wt * Math.abs(Math.sin(angle));
                                fY = (float) (fY - Wt * Math.abs(Math.cos(angle)));
                            } else {
                                fX = (float) (fX - Wt * Math.abs(Math.sin(angle)));
                                fY = (float) (fY - Wt * Math.abs(Math.cos(angle)));
                            }
                        }
                    }
                    break;
                case 5:
                    // Moment
                    break;
            }
        }
        for (Node eachNode : nodesTemp){
            rX += eachNode.nodeRx;
            rY += eachNode.nodeRy;
        }
        // Reactions and applied forces are expected to cancel; a sum above 0.01 is logged, and
        // retValue is returned unchanged either way.
        if(Math.abs(fX + rX) > 0.01f){
            Log.e("Anan", String.format("Elem: %d, %f, " +
                    " Rx = %f, Fx = %f, diff = %f", curElement.elementNo, position, rX, fX, rX + fX));
        }
        if(Math.abs(fY + rY) > 0.01f){
            Log.e("Anan", String.format("Elem: %d, %f, " +
                    " Ry = %f, Fy = %f, diff = %f", curElement.elementNo, position, rY, fY, rY + fY));
        }
        return retValue;
    }

    /**
     * Fixed-end forces at the two ends of one member; both start at zero so getGlobalFEM can add
     * one load after another.
     */
    private class ARFrameGlobalFEM {
        ARFrameFEM leftFEM;
        ARFrameFEM rightFEM;

        ARFrameGlobalFEM(){
            leftFEM = new ARFrameFEM(0, 0, 0);
            rightFEM = new ARFrameFEM(0, 0, 0);
        }
    }

    /**
     * Sums, in member axes, the fixed-end forces of every load in loadsTemp whose atElement equals
     * this element number, then rotates them to global axes. x is the axial part, y the transverse
     * part and z the moment. Length and angle come from the working node coordinates, so each
     * split segment uses its own geometry.
     */
    private ARFrameGlobalFEM getGlobalFEM(Element element) {
        ARFrameGlobalFEM retValue = new ARFrameGlobalFEM();
        ElementInfo elemInfo = elementInfo(curFrame, element);
        float L = elemInfo.length;
        float angle = elemInfo.radian;
        Node fromNode = getNode(element.fromNode);
        Node toNode = getNode(element.toNode);
        for (Load eachLoad : loadsTemp) {
            int loadType = eachLoad.loadType;
            int elementNo = eachLoad.atElement;
            if (elementNo == element.elementNo) {
                switch (loadType) {
                    // The load value is split by the member angle into an axial part Px and a
                    // transverse part Py.
                    case 0: {
                        // Vertical Load
                        float P = eachLoad.loadValue;
                        float Px = (float) (P * Math.abs(Math.sin(angle)));
                        float Py = (float) (P * Math.abs(Math.cos(angle)));
                        // atLeft is converted to a distance along the member by dividing by
                        // cos(angle); on a vertical member it already is one.
                        float a = (float) (Math.abs(elemInfo.delX) < 0.0001f ? eachLoad.atLeft : eachLoad.atLeft / Math.cos(angle));
                        float b = elemInfo.length - a;
                        // A load at either end is left out here; getQMatrix puts end point loads
                        // of types 0, 1 and 5 straight onto the node.
                        if (Math.abs(a) <= 0.0001f || Math.abs(b) <= 0.0001f) {
                            break;
                        }
                        // The transverse terms are the fixed-end shears and moments of a point
                        // load at a from the left. Py 10, L 4, a 1 and b 3 give shears 8.4375 and
                        // 1.5625, which sum to 10, and moments 5.625 and −1.875. The axial part is
                        // split equally between the ends, with its sign set by the sign of the
                        // angle.
                        if (elemInfo.radian >= 0) {
                            retValue.leftFEM.x += Px / 2;
                            retValue.leftFEM.y += (3 * a + b) * Py * b * b / (L * L * L);
                            retValue.leftFEM.z += Py * a * b * b / (L * L);
                            retValue.rightFEM.x += Px / 2;
                            retValue.rightFEM.y += (3 * b + a) * Py * a * a / (L * L * L);
                            retValue.rightFEM.z += -Py * b * a * a / (L * L);
                        } else {
                            retValue.leftFEM.x += -Px / 2;
                            retValue.leftFEM.y += (3 * a + b) * Py * b * b / (L * L * L);
                            retValue.leftFEM.z += Py * a * b * b / (L * L);
                            retValue.rightFEM.x += -Px / 2;
                            retValue.rightFEM.y += (3 * b + a) * Py * a * a / (L * L * L);
                            retValue.rightFEM.z += -Py * b * a * a / (L * L);
                        }
                        break;
                    }
                    case 1: {
                        // Horizontal Load
                        float P, Px, Py, a, b;
                        // On a vertical member the whole horizontal load acts across it, and a and
                        // b are atLeft and atRight as given.
                        if (Math.abs(elemInfo.delX) < 0.0001f) {
                            // Vertical Members
                            P = eachLoad.loadValue;
                            Px = 0;
                            Py = P;
                            a = eachLoad.atLeft;
                            b = eachLoad.atRight;
                            if (Math.abs(a) <= 0.0001f || Math.abs(b) <= 0.0001f) {
                                break;
                            }
                            retValue.leftFEM.x += Px / 2;
                            retValue.leftFEM.y += (3 * a + b) * Py * b * b / (L * L * L);
                            retValue.leftFEM.z += Py * a * b * b / (L * L);
                            retValue.rightFEM.x += Px / 2;
                            retValue.rightFEM.y += (3 * b + a) * Py * a * a / (L * L * L);
                            retValue.rightFEM.z += -Py * b * a * a / (L * L);
                            break;
                        } else {
                            // Other Members
                            P = eachLoad.loadValue;
                            // On other members a is atLeft divided by |sin(angle)|, a distance
                            // along the member, and the load splits into an axial part by |cos|
                            // and a transverse part by |sin|.
                            Px = (float) (P * Math.abs(Math.cos(angle)));
                            Py = (float) (P * Math.abs(Math.sin(angle)));
                            a = (float) (eachLoad.atLeft / Math.abs(Math.sin(angle)));
                            b = elemInfo.length - a;
                            if (Math.abs(a) <= 0.0001f || Math.abs(b) <= 0.0001f) {
                                break;
                            }
                        }
                        if (elemInfo.radian >= 0) {
                            retValue.leftFEM.x += -Px / 2;
                            retValue.leftFEM.y += (3 * a + b) * Py * b * b / (L * L * L);
                            retValue.leftFEM.z += Py * a * b * b / (L * L);
                            retValue.rightFEM.x += -Px / 2;
                            retValue.rightFEM.y += (3 * b + a) * Py * a * a / (L * L * L);
                            retValue.rightFEM.z += -Py * b * a * a / (L * L);
                        } else {
                            // For a negative angle the transverse part is negated before the same
                            // formulas are used.
                            Py = -Py;
                            retValue.leftFEM.x += -Px / 2;
                            retValue.leftFEM.y += (3 * a + b) * Py * b * b / (L * L * L);
                            retValue.leftFEM.z += Py * a * b * b / (L * L);
                            retValue.rightFEM.x += -Px / 2;
                            retValue.rightFEM.y += (3 * b + a) * Py * a * a / (L * L * L);
                            retValue.rightFEM.z += -Py * b * a * a / (L * L);
                        }
                        break;
                    }
                    case 2: {
                        // Linear Load
                        float Wnormal;
                        // The two tests hold only when toNode lies left of fromNode on a sloped
                        // member, and then W is negated; horizontal and vertical members keep W as
                        // given.
                        boolean lowerThanZero = ((elemInfo.radian < 0 && fromNode.nodeY < toNode.nodeY)
                                || (elemInfo.radian > 0 && fromNode.nodeY > toNode.nodeY));
                        float W = eachLoad.loadValue * (lowerThanZero ? -1 : 1);
                        // Direction 1 and 2 loads are resolved with the member angle into an axial
                        // share, given half to each end, and a normal intensity Wnormal; any other
                        // direction is taken as already normal to the member.
                        if (eachLoad.loadDirection == 1) {
                            float Onex = (float) (Math.sin(elemInfo.radian) * W);
                            float Oney = (float) (Math.cos(elemInfo.radian) * W);
                            retValue.leftFEM.x += ((L - eachLoad.atLeft - eachLoad.atRight) * Onex / 2);
                            retValue.rightFEM.x += ((L - eachLoad.atLeft - eachLoad.atRight) * Onex / 2);
                            Wnormal = Oney;
                        } else if (eachLoad.loadDirection == 2) {
                            float Oney = (float) (W * Math.cos(elemInfo.radian));
                            float Onex = (float) (W * Math.abs(Math.sin(elemInfo.radian)));
                            retValue.leftFEM.x += ((-(Oney) * (L - eachLoad.atLeft - eachLoad.atRight)
                                    / 2) * (elemInfo.radian >= 0 ? 1 : -1));
                            retValue.rightFEM.x += ((-(Oney) * (L - eachLoad.atLeft - eachLoad.atRight)
                                    / 2) * (elemInfo.radian >= 0 ? 1 : -1));
                            Wnormal = Onex;
                        } else {
                            Wnormal = W;
                        }

                        // a and c are the clear end distances and b the loaded length, whose
                        // centroid lies dist from the left end and d from the right. A full-span
                        // load with W 2 and L 6 gives shears 6 and 6 and end moments 6 and −6,
                        // that is ±W·L²/12.
                        float a = eachLoad.atLeft, c = eachLoad.atRight;
                        float b = L - a - c;
                        float dist = a + b / 2 ;
                        float d = L - dist;
                        float moment = Wnormal * b / (24 * L * L) *
                                (b * b * (3 * (c - a) + L) - 24 * d * d * dist);
                        float fLeft = Wnormal * b / (4 * L * L * L) *
                                (4 * d * d * (2 * dist + L) - b * b * (c - a));
                        // The right shear is the part of the total W·b that the left shear does
                        // not take, and the right moment follows from moment balance about the
                        // right end.
                        float fRight = (Wnormal * b - fLeft);
                        retValue.leftFEM.y += fLeft;
                        retValue.leftFEM.z += -moment;
                        retValue.rightFEM.y += fRight;
                        retValue.rightFEM.z += fLeft * L - Wnormal * b * d + moment;
                        break;
                    }
                    // Resolved as in type 2 but without the sign flip for leftward members, and
                    // the axial share is halved because a triangle carries half of intensity times
                    // loaded length.
                    case 3: {
                        // Triangle Load
                        float Wt = eachLoad.loadValue;
                        float Onex = 0, Oney = 0;
                        if (eachLoad.loadDirection == 1) {
                            Onex = (float) (Math.sin(elemInfo.radian) * Wt);
                            Oney = (float) (Math.cos(elemInfo.radian) * Wt);
                            retValue.leftFEM.x += (0.5 * Onex * (L - eachLoad.atLeft - eachLoad.atRight)
                                    / 2);
                            retValue.rightFEM.x += (0.5 * Onex * (L - eachLoad.atLeft -
                                    eachLoad.atRight) / 2);
                        } else if (eachLoad.loadDirection == 2) {
                            Onex = (float) (Wt * Math.cos(elemInfo.radian));
                            Oney = (float) (Wt * Math.abs(Math.sin(elemInfo.radian)));
                            retValue.leftFEM.x += (-0.5 * Onex * (L - eachLoad.atLeft - eachLoad.atRight)
                                    / 2 * (elemInfo.radian >= 0 ? 1 : -1));
                            retValue.rightFEM.x += (-0.5 * Onex * (L - eachLoad.atLeft - eachLoad.atRight)
                                    / 2 * (elemInfo.radian >= 0 ? 1 : -1));
                        } else {
                            Oney = Wt;
                        }

                        // c is the loaded length, b the distance from the left end to where the
                        // load stops, and y a length formed from a and b for the closed-form shear
                        // RA and end moments; the right shear is the triangle's total 0.5·Oney·c
                        // minus RA.
                        float a = eachLoad.atLeft, e = eachLoad.atRight;
                        float c = L - a - e;
                        float b = a + c;
                        float y = L - a/3 - 2*b/3;
                        float RA = 0.5f*Oney*c*(3*y*y - c*c/6 + b*c*c/(3*L)
                                - 17*c*c*c/(135*L) - 2*y*y*y/L)
                                / (L*L);
                        float MC = 0.5f*Oney*c*(y*y*y/(L) + c*c/18
                                + 51*c*c*c/(810*L) - c*c*b/(6*L) - 2*y*y + y*L) / L;
                        float MD = -0.5f*Oney*c*(y*y*y/(L) + c*c/9
                                + 51*c*c*c/(810*L) - c*c*b/(6*L) - y*y) / L;

                        retValue.leftFEM.y += RA;
                        retValue.leftFEM.z += MD;
                        retValue.rightFEM.y += (0.5*Oney*c - RA);
                        retValue.rightFEM.z += -MC;
                        break;
                    }
                    // Uses the type 3 expressions with atLeft and atRight swapped and the two ends
                    // exchanged, so the load is treated as a type 3 load seen from the other end.
                    case 4: {
                        // Triangle Load
                        float Wt = eachLoad.loadValue;
                        float Onex, Oney;
                        if (eachLoad.loadDirection == 1) {
                            Onex = (float) (Math.sin(elemInfo.radian) * Wt);
                            Oney = (float) (Math.cos(elemInfo.radian) * Wt);
                            retValue.leftFEM.x += (0.5 * Onex * (L - eachLoad.atLeft - eachLoad.atRight)
                                    / 2);
                            retValue.rightFEM.x += (0.5 * Onex * (L - eachLoad.atLeft -
                                    eachLoad.atRight) / 2);
                        } else if (eachLoad.loadDirection == 2) {
                            Onex = (float) (Wt * Math.cos(elemInfo.radian));
                            Oney = (float) (Wt * Math.abs(Math.sin(elemInfo.radian)));
                            retValue.leftFEM.x += (-0.5 * Onex * (L - eachLoad.atLeft - eachLoad.atRight)
                                    / 2 * (angle >= 0 ? 1 : -1));
                            retValue.rightFEM.x += (-0.5 * Onex * (L - eachLoad.atLeft - eachLoad.atRight)
                                    / 2 * (angle >= 0 ? 1 : -1));
                        } else {
                            Oney = Wt;
                        }

                        float a = eachLoad.atRight, e = eachLoad.atLeft;
                        float c = L - a - e;
                        float b = a + c;
                        float y = L - a/3 - 2*b/3;
                        float RB = 0.5f*Oney*c*(3*y*y - c*c/6 + b*c*c/(3*L)
                                - 17*c*c*c/(135*L) - 2*y*y*y/L)
                                / (L*L);
                        float MD = -0.5f*Oney*c*(y*y*y/(L) + c*c/9
                                + 51*c*c*c/(810*L) - c*c*b/(6*L) - y*y) / L;
                        float MC = 0.5f*Oney*c*(y*y*y/(L) + c*c/18
                                + 51*c*c*c/(810*L) - c*c*b/(6*L) - 2*y*y + y*L) / L;

                        retValue.leftFEM.y += (0.5*Oney*c - RB);
                        retValue.leftFEM.z += MC;
                        retValue.rightFEM.y += RB;
                        retValue.rightFEM.z += -MD;
                        break;
                    }
                    // Fixed-end values of a concentrated moment M at a: M 8, L 4, a 1 and b 3 give
                    // shears −2.25 and 2.25 and end moments 1.5 and −2.5. A moment at either end
                    // is skipped because getQMatrix applies it at the node.
                    case 5:
                        // Moment Load
                        float M = eachLoad.loadValue;
                        float a = eachLoad.atLeft, b = L - a;
                        if (Math.abs(a) <= 0.0001f || Math.abs(b) <= 0.0001f) {
                            break;
                        }
                        retValue.leftFEM.y += (-M * 6 * (a * L - a * a) / (L * L * L));
                        retValue.leftFEM.z += (-M * b * (2 * a - b) / (L * L));
                        retValue.rightFEM.y += (M * 6 * (a * L - a * a) / (L * L * L));
                        retValue.rightFEM.z += (-M * a * (2 * b - a) / (L * L));
                        break;
                }
            }
        }
        // TT is the transpose of T, so it turns end forces in member axes into global ones; its
        // row and column 0 hold labels only, and the loops skip them.
        float l = (toNode.nodeX - fromNode.nodeX) / L;
        float mm = (toNode.nodeY - fromNode.nodeY) / L;
        float[][] fe = new float[7][1];
        fe[1][0] = retValue.leftFEM.x;
        fe[2][0] = retValue.leftFEM.y;
        fe[3][0] = retValue.leftFEM.z;
        fe[4][0] = retValue.rightFEM.x;
        fe[5][0] = retValue.rightFEM.y;
        fe[6][0] = retValue.rightFEM.z;
        float[][] TT = new float[][]{{0, 1, 2, 3, 4, 5, 6},
                {1, l, -mm, 0, 0, 0, 0},
                {2, mm, l, 0, 0, 0, 0},
                {3, 0, 0, 1, 0, 0, 0},
                {4, 0, 0, 0, l, -mm, 0},
                {5, 0, 0, 0, mm, l, 0},
                {6, 0, 0, 0, 0, 0, 1}};
        float[][] FE = new float[7][1];
        for (int r = 1; r < 7; r++) {
            for (int c = 1; c < 7; c++) {
                FE[r][0] += TT[r][c] * fe[c][0];
            }
        }
        retValue.leftFEM.x = FE[1][0];
        retValue.leftFEM.y = FE[2][0];
        retValue.leftFEM.z = FE[3][0];
        retValue.rightFEM.x = FE[4][0];
        retValue.rightFEM.y = FE[5][0];
        retValue.rightFEM.z = FE[6][0];
        return retValue;
    }

    /**
     * Three components at one member end or node: x, y and the third, rotational one.
     */
    private class ARFrameFEM {
        public float x;
        public float y;
        public float z;

        private ARFrameFEM(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Puts point loads and moments (types 0, 1 and 5) that sit exactly at an end of their element
     * straight onto that node: a horizontal load adds to x, a vertical one subtracts from y, and a
     * moment is negated into z. A load with atLeft 0 counts at fromNode. It counts at toNode only
     * when atRight is 0 and atLeft is not, so a load with both 0 is not added twice.
     */
    private ARFrameFEM getQMatrix(Node node) {
        ARFrameFEM retVal = new ARFrameFEM(0, 0, 0);
        for (Load each : loadsTemp) {
            Element elem = getElement(each.atElement);
            Node fromNode = getNode(elem.fromNode);
            Node toNode = getNode(elem.toNode);
            if (each.loadType <= 1 || each.loadType == 5) {
                if (fromNode.equals(node) && Math.abs(each.atLeft) <= 0.0001f) {
                    retVal.x += (each.loadType == 1 ? each.loadValue : 0);
                    retVal.y -= (each.loadType == 0 ? each.loadValue : 0);
                    retVal.z += (each.loadType == 5 ? -each.loadValue : 0);
                }
                if (toNode.nodeID == node.nodeID && Math.abs(each.atRight) <= 0.0001f && Math.abs(each.atLeft) > 0.0001f) {
                    retVal.x += (each.loadType == 1 ? each.loadValue : 0);
                    retVal.y -= (each.loadType == 0 ? each.loadValue : 0);
                    retVal.z += (each.loadType == 5 ? -each.loadValue : 0);
                }
            }
        }
        return retVal;
    }

    /**
     * true marks a component that is free to move at a node.
     */
    private class ARFrameDOF {
        public boolean x;
        public boolean y;
        public boolean z;

        private ARFrameDOF(boolean x, boolean y, boolean z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Type 0 leaves every component free. Type 1 frees x for direction 0 or 1 and y for direction
     * 2 or 3. Type 3 frees nothing, and any other type frees only rotation.
     */
    private ARFrameDOF nodeDOF(Node node) {
        ARFrameDOF retVal = new ARFrameDOF(false, false, false);
        retVal.x = (node.nodeType == 0 ||
                (node.nodeType == 1 &&
                        (node.nodeDirection == 1 ||
                                node.nodeDirection == 0)));
        retVal.y = (node.nodeType == 0 ||
                (node.nodeType == 1 &&
                        (node.nodeDirection == 2 ||
                                node.nodeDirection == 3)));
        retVal.z = (node.nodeType != 3);
        return retVal;
    }

    /**
     * Geometry of one member taken from the working nodes: length, absolute x and y extents, the
     * angle from atan(dy/dx), which lies between −π/2 and π/2, and a midpoint.
     */
    private class ElementInfo{
        public float length;
        public float delX;
        public float delY;
        public float radian;
        public PointF midPoint;
    }

    /**
     * Returns null when either node number is missing from nodesTemp. On a vertical member dx is 0
     * and atan gives ±π/2 from the infinite ratio. The midpoint adds half the x extent and moves
     * half the y extent up for a non-negative angle, or down otherwise.
     */
    private ElementInfo elementInfo(Frame curFrame, Element curElement){
        ElementInfo retVal = null;
        Node fromNode = getNode(curElement.fromNode);
        Node toNode = getNode(curElement.toNode);
        if(fromNode != null && toNode != null){
            float deltaX = toNode.nodeX - fromNode.nodeX;
            float deltaY = toNode.nodeY - fromNode.nodeY;
            retVal = new ElementInfo();
            retVal.length = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            retVal.delX = Math.abs(deltaX);
            retVal.delY = Math.abs(deltaY);
            retVal.radian = (float) Math.atan(deltaY / deltaX);
            if(retVal.radian >= 0){
                retVal.midPoint = new PointF(fromNode.nodeX + retVal.delX / 2,
                        fromNode.nodeY + retVal.delY / 2);
            } else {
                retVal.midPoint = new PointF(fromNode.nodeX + retVal.delX / 2,
                        fromNode.nodeY - retVal.delY / 2);
            }
        }
        return retVal;
    }

    /**
     * Linear search by node number that returns the working object itself, so displacements and
     * reactions written through it land in nodesTemp; returns null when no node matches.
     */
    private Node getNode(int nodeNo) {
        for (Node eachNode : nodesTemp) {
            if (eachNode.nodeNo == nodeNo) {
                return eachNode;
            }
        }
        return null;
    }

    /**
     * The same lookup for elements by number; each load's atElement is resolved through it.
     */
    private Element getElement(int elementNo) {
        for (Element e : elementsTemp) {
            if (e.elementNo == elementNo) {
                return e;
            }
        }
        return null;
    }

    /**
     * Result holder for the new node's x and y displacements and its third, rotational component;
     * any restrained component stays zero.
     */
    public class FrameDef{

        public float x;
        public float y;
        public float z;

        public FrameDef(float x, float y, float z){
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
