/*
 * Finds the displacement of one point along a frame member by inserting a temporary node there and
 * splitting the member in two. The member's loads are moved onto the two halves, and a
 * direct-stiffness analysis is then run on in-memory copies. getElementDeflectionAt reads the
 * frame's nodes, elements and loads from DatabaseManager into the nodesTemp, elementsTemp and
 * loadsTemp fields, builds the split, and then calls doCalculation. doCalculation, getGlobalFEM,
 * getQMatrix, elementInfo, getNode and getElement all read those fields, so they work only after
 * getElementDeflectionAt has filled them. The solve writes displacements, end forces, internal
 * forces and reactions onto the copied node and element objects. It logs any force-balance
 * mismatch and returns the inserted node's displacements as a FrameDef.
 */
package com.evbedor.aframe.calculation;

import android.database.Cursor;
import android.graphics.PointF;
import android.util.Log;

import com.evbedor.aframe.Load;
import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.obj.Element;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.obj.Material;
import com.evbedor.aframe.obj.Node;
import com.evbedor.aframe.util.FrameFunction;
import com.evbedor.aframe.util.FrameFunction.ARFrameDOF;
import com.evbedor.aframe.util.FrameFunction.ARFrameFEM;
import com.evbedor.aframe.util.FrameFunction.ARFrameGlobalFEM;
import com.evbedor.aframe.util.FrameFunction.ElementInfoType;

import java.util.ArrayList;

/**
 * Holds the working state of one deflection evaluation between the public entry point and its
 * private helpers. Each call to getElementDeflectionAt replaces that state.
 */
public class DeflectionCalculation {

    private DatabaseManager db;
    /**
     * Frame whose nodes, elements and loads are copied. It is also passed to the Node, Element and
     * Load constructors and to elementInfo.
     */
    private Frame curFrame;
    /**
     * Recreated on every getElementDeflectionAt call. It serves as the outer instance for
     * ARFrameGlobalFEM, ARFrameFEM, ARFrameDOF and ElementInfoType objects, so the helpers need it
     * set before they run.
     */
    private FrameFunction ff;
    /**
     * The member being split and the distance along it. In doCalculation they are read only to
     * label the equilibrium log messages.
     */
    private Element curElement;
    private float position;
    /**
     * The inserted node. doCalculation returns the displacements of the node whose nodeID matches
     * this one.
     */
    private Node newNode;
    /**
     * Working copies of the frame after the split, filled by getElementDeflectionAt. The database
     * rows themselves are not changed by this class.
     */
    private ArrayList<Load> loadsTemp;
    private ArrayList<Node> nodesTemp;
    private ArrayList<Element> elementsTemp;

    /**
     * Only stores its arguments; nothing is read from the database until getElementDeflectionAt
     * runs.
     */
    public DeflectionCalculation(DatabaseManager db, Frame curFrame) {
        this.db = db;
        this.curFrame = curFrame;
    }

    /**
     * The distance at is measured along the member from its fromNode. The method places a new node
     * there and gives it the next free node number. It replaces the member with two elements
     * meeting at that node, rewrites the loads on that member for the two halves, copies every
     * other node, element and load, and then solves.
     */
    public FrameDef getElementDeflectionAt(Element element, float at) {
        FrameFunction.ElementInfoType elemInfo;

        ff = new FrameFunction(db);

        curElement = element;
        position = at;
        // get element info
        elemInfo = ff.getElementInfo(curFrame, element);

        Node fromNode = db.getNode(curFrame, element.fromNode);
        Node toNode = db.getNode(curFrame, element.toNode);

        float newX, newY;
        // create new node
        if (Math.abs(elemInfo.delX) <= 0.0001f) {
            newX = fromNode.nodeX;
            // The sign is chosen by comparing the end coordinates, so the point always moves from
            // fromNode toward toNode.
            newY = fromNode.nodeY + (fromNode.nodeY > toNode.nodeY ? -at : at);
        } else if (Math.abs(elemInfo.delY) <= 0.0001f) {
            newX = fromNode.nodeX + (fromNode.nodeX < toNode.nodeX ? at : -at);
            newY = fromNode.nodeY;
        } else {
            // On a sloped member the distance is split by the ratios delX/length and delY/length.
            // Example: delX 3, delY 4, length 5 and at 2.5 give an offset of 1.5 in x and 2 in y,
            // each signed toward toNode.
            newX = fromNode.nodeX + (fromNode.nodeX < toNode.nodeX ? 1 : -1) * (elemInfo.delX * at / elemInfo.length);
            newY = fromNode.nodeY + (fromNode.nodeY < toNode.nodeY ? 1 : -1) * (elemInfo.delY * at / elemInfo.length);
        }

        nodesTemp = new ArrayList<Node>();
        // Sorting by node_no makes the last copied node the one with the highest number.
        Cursor cNodes = db.getNodesSorted(curFrame.frameID, "node_no");
        while (cNodes.moveToNext()) {
            nodesTemp.add(new Node(curFrame, cNodes));
        }
        // The new node takes the highest number plus one. If the frame has no nodes, get(-1)
        // throws IndexOutOfBoundsException.
        int nodeNo = nodesTemp.get(nodesTemp.size() - 1).nodeNo + 1;
        newNode = new Node(nodeNo, 0, newX, newY);
        // The new node is appended, so getNode and the DOF numbering in doCalculation include it.
        nodesTemp.add(newNode);

        // get new element no
        Cursor cElements = db.getElements(curFrame.frameID);
        // The new element number is the element_no of the last row this cursor returns, plus one.
        // It becomes the number of the first half.
        cElements.moveToLast();
        int elementNo = cElements.getInt(cElements.getColumnIndex("element_no")) + 1;
        // copy elements, splitting the selected one in two at the new node
        elementsTemp = new ArrayList<Element>();
        // The do/while reads the first row before testing, so the loop expects at least one
        // element row.
        cElements.moveToFirst();
        do {
            Element element1 = new Element(curFrame, cElements);
            // The split member is found by elementID, not by element number.
            if (element.elementID == element1.elementID) {
                // The first half gets the new number and runs fromNode to the new node. The second
                // half keeps the original number and runs from the new node to toNode. Any load
                // still carrying the old element number therefore lands on the second half.
                Element firstElement = new Element(curFrame, elementNo, fromNode.nodeNo, newNode.nodeNo, element.materialNo);
                Element secondElement = new Element(curFrame, element.elementNo, newNode.nodeNo, toNode.nodeNo, element.materialNo);
                elementsTemp.add(firstElement);
                elementsTemp.add(secondElement);
            } else {
                elementsTemp.add(new Element(curFrame, cElements));
            }
        } while (cElements.moveToNext());

        // get loads
        Cursor cLoads = db.getLoadsSorted(curFrame.frameID, "load_no");
        loadsTemp = new ArrayList<Load>();
        cLoads.moveToLast();
        // New load numbers for split pieces are loadNo and loadNo + 1, taken from the highest
        // existing load_no.
        int loadNo = cLoads.getInt(cLoads.getColumnIndex("load_no")) + 1;
        cLoads.moveToFirst();
        do {
            Load load = new Load(curFrame, cLoads);
            // Only loads on the split member are rewritten; loads on other members pass through
            // unchanged.
            if (load.atElement == element.elementNo) {
                // affected loads

                // distributed load starting beyond the split point
                boolean isAtBeyondDist = false;
                // For load types 2, 3 and 4, atLeft is used as a clear distance along the member.
                // A load that starts past the split point lies wholly on the second half.
                if (load.loadType == 2 || load.loadType == 4 || load.loadType == 3) {
                    isAtBeyondDist = load.atLeft > at;
                }

                // vertical point load beyond the split point
                boolean isAxisAtBeyondDist = false;
                if (load.loadType == 0) {
                    // For type 0, atLeft divided by cos(radian) is compared with at, which treats
                    // atLeft as a horizontal projection. Example: cos 0.6 and atLeft 1.2 give 2
                    // along the member.
                    isAxisAtBeyondDist = load.atLeft / Math.cos(elemInfo.radian) > at;
                }

                // horizontal point load beyond the split point
                boolean isTransAtBeyondDist = false;
                if (load.loadType == 1) {
                    // For type 1, atLeft is divided by the absolute sine, which treats it as a
                    // vertical projection of the distance along the member.
                    isTransAtBeyondDist = load.atLeft / Math.abs(Math.sin(elemInfo.radian)) > at;
                }

                // moment beyond the split point
                boolean isMomAtBeyondDist = false;
                if (load.loadType == 5) {
                    isMomAtBeyondDist = load.atLeft > at;
                }

                // Each flag is set only for its own load types, so at most one of these branches
                // applies to a given load.
                if (isAtBeyondDist) {
                    // load stays on the second part, shift its left offset
                    float atLeft = load.atLeft - at;
                    loadsTemp.add(new Load(load.loadNo, load.atElement, load.loadType, load.loadDirection, atLeft, load.atRight, load.loadValue));

                } else if (isAxisAtBeyondDist) {
                    // vertical load
                    float atLeft = (float) (load.atLeft - at * Math.cos(elemInfo.radian));
                    loadsTemp.add(new Load(load.loadNo, load.atElement, load.loadType, load.loadDirection, atLeft, load.atRight, load.loadValue));

                } else if (isTransAtBeyondDist) {
                    // horizontal load
                    float atLeft = (float) (load.atLeft - at * Math.abs(Math.sin(elemInfo.radian)));
                    loadsTemp.add(new Load(load.loadNo, load.atElement, load.loadType, load.loadDirection, atLeft, load.atRight, load.loadValue));

                } else if (isMomAtBeyondDist) {
                    // moment load
                    float atLeft = load.atLeft - at;
                    loadsTemp.add(new Load(load.loadNo, load.atElement, load.loadType, load.loadDirection, atLeft, load.atRight, load.loadValue));
                } else {
                    // load lies on the first part or spans the split point
                    switch (load.loadType) {
                        case 0: {
                            // On the first half the right offset is the projected split distance
                            // minus atLeft. Example: at 2, cos 0.6 and atLeft 0.6 give atRight
                            // 0.6.
                            float atRight = (float) (at * Math.cos(elemInfo.radian) - load.atLeft);
                            loadsTemp.add(new Load(load.loadNo, elementNo, load.loadType, load.loadDirection, load.atLeft, atRight, load.loadValue));
                            break;
                        }
                        case 1: {
                            float atRight = (float) (at * Math.abs(Math.sin(elemInfo.radian)) - load.atLeft);
                            loadsTemp.add(new Load(load.loadNo, elementNo, load.loadType, load.loadDirection, load.atLeft, atRight, load.loadValue));
                            break;
                        }
                        case 3: {
                            float clearLeft = load.atLeft;
                            float clearRight = load.atRight;
                            // loaded length
                            float loadedLength = elemInfo.length - clearLeft - clearRight;
                            // load ends before the split point
                            if (clearLeft + loadedLength <= at) {
                                loadsTemp.add(new Load(load.loadNo, elementNo, load.loadType, load.loadDirection, clearLeft, at - clearLeft - loadedLength, load.loadValue));
                                break;
                            }
                            // Intensity taken at the split point, relative to the loaded length.
                            // Example: loadValue 6, clearLeft 0, loaded length 6, at 2 gives 2.
                            float newLoadValue = load.loadValue * (at - clearLeft) / loadedLength;
                            // This split treats type 3 as rising linearly from zero at its left
                            // end to loadValue at its right end. The first half keeps a type 3
                            // load that ends at the split with the split-point intensity as its
                            // peak. The second half gets a uniform type 2 load at that intensity
                            // plus a type 3 load for the remaining rise, both starting at the new
                            // node.
                            loadsTemp.add(new Load(loadNo, elementNo, 3, load.loadDirection, load.atLeft, 0, newLoadValue));
                            loadsTemp.add(new Load(load.loadNo, load.atElement, 2, load.loadDirection, 0, load.atRight, newLoadValue));
                            loadsTemp.add(new Load(loadNo + 1, load.atElement, 3, load.loadDirection, 0, load.atRight, load.loadValue - newLoadValue));
                            break;
                        }
                        case 4: {
                            float clearLeft = load.atLeft;
                            float clearRight = load.atRight;
                            // loaded length
                            float loadedLength = elemInfo.length - clearLeft - clearRight;
                            // load ends before the split point
                            if (clearLeft + loadedLength <= at) {
                                loadsTemp.add(new Load(load.loadNo, elementNo, load.loadType, load.loadDirection, clearLeft, at - clearLeft - loadedLength, load.loadValue));
                                break;
                            }
                            // This split treats type 4 as falling linearly from loadValue at its
                            // left end to zero at its right end. Example: loadValue 6, clearLeft
                            // 0, loaded length 6 and at 2 give 4. The first half then carries a
                            // uniform 4 plus a type 4 of 2, and the second half a type 4 of 4.
                            float newLoadValue = load.loadValue * (clearLeft + loadedLength - at) / loadedLength;
                            loadsTemp.add(new Load(loadNo, elementNo, 2, load.loadDirection, clearLeft, 0, newLoadValue));
                            loadsTemp.add(new Load(loadNo + 1, elementNo, 4, load.loadDirection, clearLeft, 0, load.loadValue - newLoadValue));
                            loadsTemp.add(new Load(load.loadNo, load.atElement, 4, load.loadDirection, 0, load.atRight, newLoadValue));
                            break;
                        }
                        case 5: {
                            // For a moment on the first half, the right offset is the distance
                            // from the moment to the split point.
                            float atRight = at - load.atLeft;
                            loadsTemp.add(new Load(load.loadNo, elementNo, load.loadType, load.loadDirection, load.atLeft, atRight, load.loadValue));
                            break;
                        }
                        default: {
                            float clearLeft = load.atLeft;
                            float clearRight = load.atRight;
                            // loaded length
                            float loadedLength = elemInfo.length - clearLeft - clearRight;

                            // load ends before the split point
                            if (clearLeft + loadedLength <= at) {
                                // The default branch covers type 2, which has a constant
                                // intensity. A load that ends before the split keeps its intensity
                                // and only gets a new right clearance.
                                float newAtLeft = clearLeft;
                                float newAtRight = at - clearLeft - loadedLength;
                                loadsTemp.add(new Load(load.loadNo, elementNo, load.loadType, load.loadDirection, newAtLeft, newAtRight, load.loadValue));
                                break;
                            }

                            // load spans the split point, one part on each element
                            loadsTemp.add(new Load(loadNo, elementNo, load.loadType, load.loadDirection, clearLeft, 0, load.loadValue));
                            loadsTemp.add(new Load(load.loadNo, element.elementNo, load.loadType, load.loadDirection, 0, clearRight, load.loadValue));
                            break;
                        }
                    }
                }
            } else {
                // not affected loads
                loadsTemp.add(new Load(curFrame, cLoads));
            }
        } while (cLoads.moveToNext());

        return doCalculation();
    }

    /**
     * Runs the whole analysis on the temporary lists. DOFs are numbered 3k-2, 3k-1 and 3k for node
     * number k (x, y, rotation). Index 0 of the global arrays carries labels or free-DOF flags,
     * never values. This numbering needs every nodeNo to be between 1 and nodesTemp.size(), or the
     * array indexing throws.
     */
    private FrameDef doCalculation() {
        // Stays (0, 0, 0) for any component of the new node that is not a free DOF, or if the
        // solve stops early.
        FrameDef retValue = new FrameDef(0, 0, 0);

        // [ K ]
        float[][] K = new float[nodesTemp.size()*3 + 1][nodesTemp.size()*3 + 1];

        // |T] [ k ] [T]T
        ArrayList<ArrayList<ArrayList<Float>>> elementK = new ArrayList<ArrayList<ArrayList<Float>>>();

        for (Element eachElement : elementsTemp) {
            // local to global k
            Node np1 = getNode(eachElement.fromNode);
            Node np2 = getNode(eachElement.toNode);

            float dx = np2.nodeX - np1.nodeX;
            float dy = np2.nodeY - np1.nodeY;
            // A zero-length element gives L = 0, and the float divisions that follow produce
            // Infinity or NaN rather than an exception.
            float L = (float) Math.sqrt(dx * dx + dy * dy);
            // l and m are the direction cosines from fromNode to toNode. They fix the member
            // orientation for the rotation matrix.
            float l = (np2.nodeX - np1.nodeX) / L;
            float m = (np2.nodeY - np1.nodeY) / L;
            Material material = eachElement.material();
            float A = material.matA;
            float E = material.matE;
            float I = material.matI;

            // Row 0 and column 0 of these 7x7 arrays hold global DOF labels, so the products below
            // run over indices 1 to 6 only.
            float T[][] = new float[7][];
            float T_transpose[][] = new float[7][];
            float kx[][] = new float[7][];

            // static j index
            int ux = eachElement.fromNode * 3 - 2;
            int uy = ux + 1;
            int rz = uy + 1;
            // static k index
            int vx = eachElement.toNode * 3 - 2;
            int vy = vx + 1;
            int rv = vy + 1;

            // Standard plane-frame rotation from global to local axes; rotations are unchanged.
            T[0] = new float[]{0, ux, uy, rz, vx, vy, rv};
            T[1] = new float[]{ux, l, m, 0, 0, 0, 0};
            T[2] = new float[]{uy, -m, l, 0, 0, 0, 0};
            T[3] = new float[]{rz, 0, 0, 1, 0, 0, 0};
            T[4] = new float[]{vx, 0, 0, 0, l, m, 0};
            T[5] = new float[]{vy, 0, 0, 0, -m, l, 0};
            T[6] = new float[]{rv, 0, 0, 0, 0, 0, 1};

            // T Transposed
            T_transpose[0] = new float[]{0, ux, uy, rz, vx, vy, rv};
            T_transpose[1] = new float[]{ux, l, -m, 0, 0, 0, 0};
            T_transpose[2] = new float[]{uy, m, l, 0, 0, 0, 0};
            T_transpose[3] = new float[]{rz, 0, 0, 1, 0, 0, 0};
            T_transpose[4] = new float[]{vx, 0, 0, 0, l, -m, 0};
            T_transpose[5] = new float[]{vy, 0, 0, 0, m, l, 0};
            T_transpose[6] = new float[]{rv, 0, 0, 0, 0, 0, 1};

            // local k
            kx[0] = new float[]{0, ux, uy, rz, vx, vy, rv};
            // Local stiffness of a 2D beam-column: AE/L for axial terms and 12EI/L³, 6EI/L², 4EI/L
            // and 2EI/L for bending.
            kx[1] = new float[]{ux, A * E / L, 0, 0, -A * E / L, 0, 0};
            kx[2] = new float[]{uy, 0, 12 * E * I / (L * L * L), 6 * E * I / (L * L), 0, -12 * E * I / (L * L * L), 6 * E * I / (L * L)};
            kx[3] = new float[]{rz, 0, 6 * E * I / (L * L), 4 * E * I / L, 0, -6 * E * I / (L * L), 2 * E * I / L};
            kx[4] = new float[]{vx, -A * E / L, 0, 0, A * E / L, 0, 0};
            kx[5] = new float[]{vy, 0, -12 * E * I / (L * L * L), -6 * E * I / (L * L), 0, 12 * E * I / (L * L * L), -6 * E * I / (L * L)};
            kx[6] = new float[]{rv, 0, 6 * E * I / (L * L), 2 * E * I / L, 0, -6 * E * I / (L * L), 4 * E * I / L};

            // (T)T  [ k ]
            float kk[][] = new float[7][7];
            // First product, T^T times k, kept in kk.
            for (int i = 1; i <= 6; i++) {
                for (int j = 1; j <= 6; j++) {
                    for (int b = 1; b <= 6; b++) {
                        kk[i][j] += T_transpose[i][b] * kx[b][j];
                    }
                }
            }
            // bring to global
            // |(T)T  [ k ] [T]
            float tkt[][] = new float[7][7];
            // Second product, (T^T k) times T, which gives the element stiffness in global axes.
            for (int i = 1; i <= 6; i++) {
                for (int j = 1; j <= 6; j++) {
                    for (int b = 1; b <= 6; b++) {
                        tkt[i][j] += kk[i][b] * T[b][j];
                    }
                }
            }
            ArrayList<ArrayList<Float>> temp = new ArrayList<ArrayList<Float>>();
            for (int i = 1; i <= 6; i++) {
                ArrayList<Float> row = new ArrayList<Float>();
                row.add(T[i][0]);
                for (int j = 1; j <= 6; j++) {
                    row.add(tkt[i][j]);
                }
                temp.add(row);
            }
            elementK.add(temp);

            // Scatter-add into the global matrix using the row and column labels. Example: an
            // element from node 2 to node 3 adds into rows and columns 4 to 9, and members sharing
            // a node sum at that node's DOFs.
            for (int i = 1; i <= 6; i++) {
                for (int j = 1; j <= 6; j++) {
                    // for each element, add k value to corresponding [ K ]
                    int I_index = (int) T[i][0];
                    int J_index = (int) T[0][j];

                    K[I_index][J_index] += tkt[i][j];
                }
            }
        }

        // [Q]
        float[][] Q = new float[nodesTemp.size()*3 + 1][2];

        for (Node n : nodesTemp) {
            // for global nodes, add Q value to corresponding [Q]

            // Find Qx, Qy, Mz for nodes
            ARFrameFEM p = getQMatrix(n);

            // global
            int ux = n.nodeNo * 3 - 2;
            int uy = ux + 1;
            int rz = uy + 1;

            Q[ux][1] = Q[ux][1] + p.x;
            Q[uy][1] = Q[uy][1] + p.y;
            Q[rz][1] = Q[rz][1] + p.z;

            // restraint flags mark the free degrees of freedom
            Q[ux][0] = n.nodeResX;
            Q[uy][0] = n.nodeResY;
            Q[rz][0] = n.nodeResZ;
            K[ux][0] = n.nodeResX;
            K[uy][0] = n.nodeResY;
            K[rz][0] = n.nodeResZ;
            K[0][ux] = n.nodeResX;
            K[0][uy] = n.nodeResY;
            K[0][rz] = n.nodeResZ;
        }

        // [Qf]
        float[][] Qfg = new float[nodesTemp.size()*3 + 1][2];
        // fixed-end forces in global coordinates
        for (Element e1 : elementsTemp) {
            ARFrameGlobalFEM fe = getGlobalFEM(e1);

            Node n1 = getNode(e1.fromNode);
            Node n2 = getNode(e1.toNode);

            int n1i = n1.nodeNo * 3 - 2;
            int n2i = n2.nodeNo * 3 - 2;

            Qfg[n1i][1] = Qfg[n1i][1] + fe.leftFEM.x;
            Qfg[n1i + 1][1] = Qfg[n1i + 1][1] + fe.leftFEM.y;
            Qfg[n1i + 2][1] = Qfg[n1i + 2][1] + fe.leftFEM.z;

            Qfg[n2i][1] = Qfg[n2i][1] + fe.rightFEM.x;
            Qfg[n2i + 1][1] = Qfg[n2i + 1][1] + fe.rightFEM.y;
            Qfg[n2i + 2][1] = Qfg[n2i + 2][1] + fe.rightFEM.z;
        }

        // [KR][D] = [QR] - [QRf]
        int countDOF = 0;
        for (int dof = 1; dof < (nodesTemp.size()*3 + 1); dof++) {
            if (Q[dof][0] > 0) {
                countDOF++;
            }
        }

        // Reduced system, also 1-based. Column 0 of Kr keeps each row's original DOF number and
        // row 0 keeps each column's, so results can be mapped back to nodes.
        float[][] Kr = new float[countDOF+1][countDOF+1];
        float[][] Qr = new float[countDOF+1][2];
        float[][] Qfr = new float[countDOF+1][2];
        float[][] Dr = new float[countDOF+1][2];
        int rdof = 0;
        for (int dof = 0; dof < (nodesTemp.size()*3 + 1); dof++) {
            // K[0][0] is never set, so the loop starting at 0 skips the label row without a
            // special case.
            if (K[dof][0] > 0) {
                rdof++;
                int cdof = 0;

                // [KR]
                Kr[rdof][0] = dof;

                // [QR]
                Qr[rdof][1] = Q[dof][1];

                // [QRf]
                Qfr[rdof][1] = Qfg[dof][1];

                for (int dof2 = 0; dof2 < (nodesTemp.size()*3 + 1); dof2++) {
                    if (K[0][dof2] > 0) {
                        cdof++;
                        Kr[0][cdof] = dof2;
                        Kr[rdof][cdof] = K[dof][dof2];
                    }
                }
            }
        }

        // [D]
        for (int i = 1; i <= countDOF; i++) {
            Dr[i][0] = Kr[i][0];
            // The right-hand side is nodal loads minus fixed-end forces. Dr column 0 keeps the DOF
            // number used later to place each result.
            Dr[i][1] = Qr[i][1] - Qfr[i][1];
        }

        // solve [KR][D] = [QR] - [QRf]
        // step 1
        for (int diag = 1; diag <= countDOF; diag++) {
            // if any diag value = 0, swap element of that diag to make them non-zero
            boolean isError = false;
            if (Kr[diag][diag] == 0) {
                // find non-zero diag
                int diagIndex = diag;
                // A zero pivot is replaced by searching down the same column for the first nonzero
                // entry below it.
                while (Kr[diagIndex][diag] == 0) {
                    if (++diagIndex > countDOF) {
                        break;
                    }
                }
                // No nonzero entry exists, so elimination stops. The displacements already written
                // stay as partly reduced values.
                if (diagIndex > countDOF) {
                    // could not fix, stop solving
                    isError = true;
                    break;
                }
                if (Kr[diagIndex][diag] == 0) {
                    isError = true;
                    break;
                }
                // swap element
                for (int i2 = 0; i2 <= countDOF; i2++) {
                    float tempFloat = Kr[diag][i2];
                    Kr[diag][i2] = Kr[diagIndex][i2];
                    Kr[diagIndex][i2] = tempFloat;
                }
                float tempFloat = Dr[diag][1];
                Dr[diag][1] = Dr[diagIndex][1];
                Dr[diagIndex][1] = tempFloat;
            }

            // [QR]
            float pivot = Kr[diag][diag];
            // The pivot is read before the row is scaled, because dividing the row also changes
            // Kr[diag][diag].
            Dr[diag][1] /= pivot;

            for (int j = 1; j <= countDOF; j++) {
                // [KR]
                Kr[diag][j] /= pivot;
            }

            // step 2
            for (int row = 1; row <= countDOF; row++) {
                if (row != diag) {
                    float tempR = -Kr[row][diag];
                    // [QR]
                    Dr[row][1] += Dr[diag][1] * tempR;

                    for (int col = 1; col <= countDOF; col++) {
                        // [KR]
                        Kr[row][col] += Kr[diag][col] * tempR;
                    }
                }
            }
        }

        // clear all node displacements and Rx, Ry, Rz
        for (Node n : nodesTemp) {
            n.dispX = 0;
            n.dispY = 0;
            n.dispZ = 0;
            n.nodeRx = 0;
            n.nodeRy = 0;
            n.nodeRz = 0;
        }

        // assign d value
        for (int i = 1; i <= countDOF; i++) {
            // find node from DOF
            int dofNo = (int) Dr[i][0];
            int nNo = -1;
            if (dofNo % 3 == 0)
                nNo = dofNo / 3;
            else
                nNo = (3 - dofNo % 3 + dofNo) / 3;
            // get node
            Node n = getNode(nNo);

            // x ?
            if (dofNo == nNo * 3 - 2)
                n.dispX = Dr[i][1];
                // y ?
            else if (dofNo == nNo * 3 - 1)
                n.dispY = Dr[i][1];
                // rz ?
            else if (dofNo == nNo * 3)
                n.dispZ = Dr[i][1];

            // This is copied after every DOF of the new node. Its DOFs come in increasing order,
            // so the last copy carries all of its solved components.
            if (n.nodeID == newNode.nodeID) {
                retValue.x = n.dispX;
                retValue.y = n.dispY;
                retValue.z = n.dispZ;
            }
        }

        // final [q]
        float[][] q = new float[7][elementsTemp.size() + 1];

        int eNo = 0;
        ArrayList<ArrayList<Float>> errors = new ArrayList<ArrayList<Float>>();
        for (Element e : elementsTemp) {
            // |T] [ k ] [T]T for each element, kx
            ArrayList<ArrayList<Float>> elementKs = elementK.get(eNo++);

            // convert ArrList to array
            float kx[][] = new float[7][7];
            int row = 1;
            for (ArrayList<Float> r : elementKs) {
                int column = 0;
                for (Float c : r) {
                    kx[row][column] = c;
                    column++;
                }
                row++;
            }

            float dr[][] = new float[7][2];
            // find element DOF
            for (int i = 0; i <= 6; i++) {
                int dofI = (int) kx[i][0];
                for (int j = 1; j <= countDOF; j++) {
                    int dofJ = (int) Dr[j][0];
                    if (dofI == dofJ) {
                        dr[i][1] = Dr[j][1];
                        break;
                    }
                }
            }
            ARFrameGlobalFEM globalFEM = getGlobalFEM(e);
            float qf[][] = new float[7][2];

            qf[1][1] = globalFEM.leftFEM.x;
            qf[2][1] = globalFEM.leftFEM.y;
            qf[3][1] = globalFEM.leftFEM.z;
            qf[4][1] = globalFEM.rightFEM.x;
            qf[5][1] = globalFEM.rightFEM.y;
            qf[6][1] = globalFEM.rightFEM.z;

            // calculate q
            ArrayList<Float> errorRow = new ArrayList<Float>();
            errorRow.add((float)(eNo));
            for (int j = 1; j <= 6; j++) {
                for (int b = 1; b <= 6; b++) {
                    // Global end forces are the element stiffness times end displacements plus the
                    // fixed-end forces.
                    q[j][eNo-1] += kx[j][b] * dr[b][1];
                }
                q[j][eNo-1] += qf[j][1];
                errorRow.add(q[j][eNo-1]);

                // assign element end value
                switch (j) {
                    case 1: {
                        e.fromX = q[j][eNo-1];
                        break;
                    }
                    case 2: {
                        e.fromY = q[j][eNo-1];
                        break;
                    }
                    case 3: {
                        e.fromZ = q[j][eNo-1];
                        break;
                    }
                    case 4: {
                        e.toX = q[j][eNo-1];
                        break;
                    }
                    case 5: {
                        e.toY = q[j][eNo-1];
                        break;
                    }
                    case 6: {
                        e.toZ = q[j][eNo-1];
                        break;
                    }
                }
            }
            errors.add(errorRow);

            // calculate internal forces, [T][q] = f
            Node np1 = getNode(e.fromNode);
            Node np2 = getNode(e.toNode);

            float dx = np2.nodeX - np1.nodeX;
            float dy = np2.nodeY - np1.nodeY;
            float L = (float) Math.sqrt(dx * dx + dy * dy);
            float l = (np2.nodeX - np1.nodeX) / L;
            float m = (np2.nodeY - np1.nodeY) / L;

            // static i index
            int i_ux = e.fromNode * 3 - 2;
            int i_uy = i_ux + 1;
            int i_rz = i_uy + 1;
            // static j index
            int j_vx = e.toNode * 3 - 2;
            int j_vy = j_vx + 1;
            int j_rv = j_vy + 1;

            float T[][] = new float[7][];

            T[0] = new float[]{0, i_ux, i_uy, i_rz, j_vx, j_vy, j_rv};
            T[1] = new float[]{i_ux, l, m, 0, 0, 0, 0};
            T[2] = new float[]{i_uy, -m, l, 0, 0, 0, 0};
            T[3] = new float[]{i_rz, 0, 0, 1, 0, 0, 0};
            T[4] = new float[]{j_vx, 0, 0, 0, l, m, 0};
            T[5] = new float[]{j_vy, 0, 0, 0, -m, l, 0};
            T[6] = new float[]{j_rv, 0, 0, 0, 0, 0, 1};

            float FE[][] = new float[7][2];

            for (int i = 1; i < 7; i++) {
                for (int j = 1; j < 7; j++) {
                    FE[i][1] += T[i][j] * q[j][eNo-1];
                }
            }
            // axis, shear, internal moment
            // element: from[1-3], to[4-6]
            e.axialFrom = FE[1][1];
            e.shearFrom = FE[2][1];
            e.momentFrom = FE[3][1];
            e.axialTo = FE[4][1];
            e.shearTo = FE[5][1];
            e.momentTo = FE[6][1];
        }

        // calculate reaction on supports
        for (Element eachE : elementsTemp) {
            Node np1 = getNode(eachE.fromNode);
            Node np2 = getNode(eachE.toNode);
            ARFrameDOF fromDOF = nodeDOF(np1);
            ARFrameDOF toDOF = nodeDOF(np2);

            np1.nodeRx = np1.nodeRx + (fromDOF.x ? 0 : eachE.fromX);
            np1.nodeRy = np1.nodeRy + (fromDOF.y ? 0 : eachE.fromY);
            np1.nodeRz = np1.nodeRz + (fromDOF.z ? 0 : eachE.fromZ);
            np2.nodeRx = np2.nodeRx + (toDOF.x ? 0 : eachE.toX);
            np2.nodeRy = np2.nodeRy + (toDOF.y ? 0 : eachE.toY);
            np2.nodeRz = np2.nodeRz + (toDOF.z ? 0 : eachE.toZ);
        }

        // equilibrium check
        float Fx = 0;
        float Fy = 0;
        float Rx = 0;
        float Ry = 0;

        for (Load eachLoad : loadsTemp) {
            Element e = getElement(eachLoad.atElement);
            Node n1 = getNode(e.fromNode);
            Node n2 = getNode(e.toNode);

            float delX = n2.nodeX - n1.nodeX;
            float delY = n2.nodeY - n1.nodeY;
            // On a vertical member delY / delX is infinite and atan gives ±π/2. The distributed
            // cases below test verticality separately with the 0.0001 tolerance.
            float radian = (float) Math.atan(delY / delX);
            float length = (float) Math.sqrt(delX * delX + delY * delY);
            switch (eachLoad.loadType) {
                case 0: {
                    // A type 0 load of positive value acts in negative y, and type 1 in positive
                    // x, the same signs getQMatrix uses for nodal loads.
                    Fy -= eachLoad.loadValue;
                    break;
                }
                case 1: {
                    Fx += eachLoad.loadValue;
                    break;
                }
                case 2: {
                    // Total of a uniform load is loaded length times intensity. Example: length 6,
                    // clearances 1 and 1 and value 2 give 8.
                    float totalW = (length - eachLoad.atLeft - eachLoad.atRight) * eachLoad.loadValue;
                    // vertical load
                    if (eachLoad.loadDirection == 1)
                        Fy -= totalW;

                    // horizontal load
                    else if (eachLoad.loadDirection == 2)
                        Fx -= totalW;

                    else {
                        // calculate projection total w
                        if (Math.abs(n1.nodeX - n2.nodeX) < 0.0001f)
                            Fx += totalW;
                        else {
                            if (radian >= 0) {
                                Fx += totalW * Math.abs(Math.sin(radian));
                                Fy -= totalW * Math.abs(Math.cos(radian));
                            } else {
                                Fx -= totalW * Math.abs(Math.sin(radian));
                                Fy -= totalW * Math.abs(Math.cos(radian));
                            }
                        }
                    }
                    break;
                }
                case 3: {
                    // A triangular load totals half of loaded length times peak intensity.
                    float totalW = (length - eachLoad.atLeft - eachLoad.atRight) * eachLoad.loadValue / 2;
                    // vertical load
                    if (eachLoad.loadDirection == 1)
                        Fy -= totalW;

                        // horizontal load
                    else if (eachLoad.loadDirection == 2)
                        Fx -= totalW;

                    else {
                        // calculate projection total w
                        if (Math.abs(n1.nodeX - n2.nodeX) < 0.0001f)
                            Fx += totalW;
                        else {
                            if (radian >= 0) {
                                Fx += totalW * Math.abs(Math.sin(radian));
                                Fy -= totalW * Math.abs(Math.cos(radian));
                            } else {
                                Fx -= totalW * Math.abs(Math.sin(radian));
                                Fy -= totalW * Math.abs(Math.cos(radian));
                            }
                        }
                    }
                    break;
                }
                case 4: {
                    // Same handling as type 3, since the mirrored triangle has the same total.
                    float totalW = (length - eachLoad.atLeft - eachLoad.atRight) * eachLoad.loadValue / 2;
                    // vertical load
                    if (eachLoad.loadDirection == 1)
                        Fy -= totalW;

                        // horizontal load
                    else if (eachLoad.loadDirection == 2)
                        Fx -= totalW;

                    else {
                        // calculate projection total w
                        if (Math.abs(n1.nodeX - n2.nodeX) < 0.0001f)
                            Fx += totalW;
                        else {
                            if (radian >= 0) {
                                Fx += totalW * Math.abs(Math.sin(radian));
                                Fy -= totalW * Math.abs(Math.cos(radian));
                            } else {
                                Fx -= totalW * Math.abs(Math.sin(radian));
                                Fy -= totalW * Math.abs(Math.cos(radian));
                            }
                        }
                    }
                    break;
                }
            }
        }
        for (Node n : nodesTemp) {
            Rx += n.nodeRx;
            Ry += n.nodeRy;
        }
        if (Math.abs(Fx + Rx) > 0.01f)
            Log.e("AFrame", String.format("Elem: %d, %f,  Rx = %f, Fx = %f, diff = %f", curElement.elementNo, position, Rx, Fx, Rx + Fx));
        if (Math.abs(Fy + Ry) > 0.01f)
            Log.e("AFrame", String.format("Elem: %d, %f,  Ry = %f, Fy = %f, diff = %f", curElement.elementNo, position, Ry, Fy, Ry + Fy));

        return retValue;
    }

    /**
     * Sums the local fixed-end forces of every load on this element, then rotates them to global
     * axes. Geometry comes from elementInfo over the temporary lists, so split halves use their
     * own length and slope. Loads at an element end give no fixed-end forces here; getQMatrix
     * handles them.
     */
    private ARFrameGlobalFEM getGlobalFEM(Element elem) {
        ARFrameGlobalFEM retValue = ff.new ARFrameGlobalFEM();
        ElementInfoType elemInfo = elementInfo(curFrame, elem);
        // If either end node is missing, elementInfo returns null and this line throws
        // NullPointerException.
        float L = elemInfo.length;
        float r = elemInfo.radian;

        Node node1 = getNode(elem.fromNode);
        Node node2 = getNode(elem.toNode);

        for (Load ld : loadsTemp) {
            int ldType = ld.loadType;
            int ldElementNo = ld.atElement;

            if (ldElementNo != elem.elementNo) {
                // load is not on this element
                continue;
            }

            switch (ldType) {
                case 0: {
                    // A type 0 load is split into an axial part fA·|sin r| and a transverse part
                    // fA·|cos r|. The position a is converted from the projected atLeft to a
                    // distance along the member unless the member is vertical.
                    float fA = ld.loadValue;
                    float fFx = (float) (fA * Math.abs(Math.sin(r)));
                    float fFy = (float) (fA * Math.abs(Math.cos(r)));

                    float a = (float) (Math.abs(elemInfo.delX) < 0.0001f ? ld.atLeft : ld.atLeft / Math.cos(r));
                    float b = L - a;

                    // A load within 0.0001 of either end adds no fixed-end force here. getQMatrix
                    // applies it as a nodal load when its atLeft or atRight is that small.
                    if (Math.abs(a) <= 0.0001f || Math.abs(b) <= 0.0001f) {
                        break;
                    }

                    // radian >= 0
                    if (elemInfo.radian >= 0) {
                        // Fixed-end forces of a point load: half the axial part to each end,
                        // shears Pb²(3a+b)/L³ and Pa²(3b+a)/L³, moments Pab²/L² and -Pa²b/L².
                        // Example: P 10, L 4, a 1, b 3 give shears 8.4375 and 1.5625 and moments
                        // 5.625 and -1.875.
                        retValue.leftFEM.x += fFx / 2;
                        retValue.leftFEM.y += fFy * b * b * (3 * a + b) / (L * L * L);
                        retValue.leftFEM.z += fFy * a * b * b / (L * L);
                        retValue.rightFEM.x += fFx / 2;
                        retValue.rightFEM.y += fFy * a * a * (3 * b + a) / (L * L * L);
                        retValue.rightFEM.z += -fFy * b * a * a / (L * L);
                    }
                    // radian < 0
                    else {
                        // On a member with negative slope only the axial share changes sign; the
                        // transverse terms match the branch above.
                        retValue.leftFEM.x += -fFx / 2;
                        retValue.leftFEM.y += fFy * b * b * (3 * a + b) / (L * L * L);
                        retValue.leftFEM.z += fFy * a * b * b / (L * L);
                        retValue.rightFEM.x += -fFx / 2;
                        retValue.rightFEM.y += fFy * a * a * (3 * b + a) / (L * L * L);
                        retValue.rightFEM.z += -fFy * b * a * a / (L * L);
                    }
                    break;
                }
                case 1: {
                    float fA = ld.loadValue;

                    // On a vertical member a type 1 load is fully transverse and atLeft and
                    // atRight are used as the two segment lengths directly.
                    if (Math.abs(elemInfo.delX) < 0.0001f) {
                        // vertical element
                        float fFx = 0;
                        float fFy = fA;
                        float a = ld.atLeft;
                        float b = ld.atRight;

                        if (Math.abs(a) <= 0.0001f || Math.abs(b) <= 0.0001f) {
                            break;
                        }

                        retValue.leftFEM.x += fFx / 2;
                        retValue.leftFEM.y += fFy * b * b * (3 * a + b) / (L * L * L);
                        retValue.leftFEM.z += fFy * a * b * b / (L * L);
                        retValue.rightFEM.x += fFx / 2;
                        retValue.rightFEM.y += fFy * a * a * (3 * b + a) / (L * L * L);
                        retValue.rightFEM.z += -fFy * b * a * a / (L * L);
                    } else {
                        // On a sloped member a type 1 load has an axial part fA·|cos r| and a
                        // transverse part fA·|sin r|. Its position a is atLeft divided by |sin r|,
                        // turning a vertical projection into a distance along the member.
                        float fFxOri = (float) (fA * Math.abs(Math.cos(r)));
                        float fFyOri = (float) (fA * Math.abs(Math.sin(r)));
                        float a = (float) (ld.atLeft / Math.abs(Math.sin(r)));
                        float b = L - a;

                        if (Math.abs(a) <= 0.0001f || Math.abs(b) <= 0.0001f) {
                            break;
                        }

                        // radian >= 0
                        if (elemInfo.radian >= 0) {
                            retValue.leftFEM.x += -fFxOri / 2;
                            retValue.leftFEM.y += fFyOri * b * b * (3 * a + b) / (L * L * L);
                            retValue.leftFEM.z += fFyOri * a * b * b / (L * L);
                            retValue.rightFEM.x += -fFxOri / 2;
                            retValue.rightFEM.y += fFyOri * a * a * (3 * b + a) / (L * L * L);
                            retValue.rightFEM.z += -fFyOri * b * a * a / (L * L);
                        }
                        // radian < 0
                        else {
                            // For negative slope the transverse part is negated before the same
                            // point-load formulas are applied.
                            fFyOri *= -1;
                            retValue.leftFEM.x += -fFxOri / 2;
                            retValue.leftFEM.y += fFyOri * b * b * (3 * a + b) / (L * L * L);
                            retValue.leftFEM.z += fFyOri * a * b * b / (L * L);
                            retValue.rightFEM.x += -fFxOri / 2;
                            retValue.rightFEM.y += fFyOri * a * a * (3 * b + a) / (L * L * L);
                            retValue.rightFEM.z += -fFyOri * b * a * a / (L * L);
                        }
                    }
                    break;
                }
                case 2: {
                    // w +/- if dx or dy > 0 or < 0
                    boolean wSignNegative = (elemInfo.radian < 0 && node1.nodeY < node2.nodeY) || (elemInfo.radian > 0 && node1.nodeY > node2.nodeY);
                    float fW = ld.loadValue * (wSignNegative ? -1 : 1);
                    float fFy;
                    if (ld.loadDirection == 1) {
                        // vertical direction
                        float fFx = (float) (Math.sin(elemInfo.radian) * fW);
                        fFy = (float) (Math.cos(elemInfo.radian) * fW);

                        // axial component
                        retValue.leftFEM.x += (L - ld.atLeft - ld.atRight) * fFx / 2;
                        retValue.rightFEM.x += (L - ld.atLeft - ld.atRight) * fFx / 2;
                    } else if (ld.loadDirection == 2) {
                        // horizontal direction
                        float fFx = (float) (fW * Math.cos(elemInfo.radian));
                        // A direction 2 load uses cos for the axial part and |sin| for the
                        // transverse part. The axial end shares change sign with the sign of
                        // radian.
                        fFy = (float) (fW * Math.abs(Math.sin(elemInfo.radian)));

                        retValue.leftFEM.x += (elemInfo.radian >= 0 ? 1 : -1) * (-fFx * (L - ld.atLeft - ld.atRight) / 2);
                        retValue.rightFEM.x += (elemInfo.radian >= 0 ? 1 : -1) * (-fFx * (L - ld.atLeft - ld.atRight) / 2);
                    } else {
                        // normal to the element
                        fFy = fW;
                    }

                    // a and c are the clear lengths at the left and right ends and b the loaded
                    // length. dl and dr are the distances from each end to the middle of the
                    // loaded part.
                    float a = ld.atLeft;
                    float c = ld.atRight;
                    float b = L - a - c;
                    // dl = a + (b/2)
                    float dl = a + (b / 2);
                    // dr = c + (b/2)
                    float dr = L - dl;

                    // end shear r1
                    float phai = (4 * (2 * dl + L) * dr * dr) - (b * b * (c - a));
                    // Check with a full-span load, where a = c = 0 and b = L: phai = 2L³, so fFy1 =
                    // wL/2 and fM = -wL²/12. Example: w 2 and L 6 give end shears 6 and 6, and
                    // end moments 6 and -6.
                    float fFy1 = (fFy * b / (4 * L * L * L)) * phai;

                    // moment m1
                    float yota = b * b * (3 * (c - a) + L) - 24 * dr * dr * dl;
                    // yota gives the left end moment through fM. The right end values then follow
                    // from statics rather than a second formula.
                    float fM = (fFy * b / (24 * L * L)) * yota;

                    // force y
                    retValue.leftFEM.y += fFy1;
                    retValue.leftFEM.z += -fM;
                    retValue.rightFEM.y += (fFy * b - fFy1);
                    retValue.rightFEM.z += (fFy1 * L) - (fFy * b * dr) + fM;
                    break;
                }
                case 3: {
                    float fW = ld.loadValue;

                    float fFy;
                    if (ld.loadDirection == 1) {
                        // vertical direction
                        float fFx = (float) (Math.sin(elemInfo.radian) * fW);
                        fFy = (float) (Math.cos(elemInfo.radian) * fW);

                        // axial component
                        retValue.leftFEM.x += 0.5 * fFx * (L - ld.atLeft - ld.atRight) / 2;
                        retValue.rightFEM.x += 0.5 * fFx * (L - ld.atLeft - ld.atRight) / 2;
                    } else if (ld.loadDirection == 2) {
                        // horizontal direction
                        float fFx = (float) (fW * Math.cos(elemInfo.radian));
                        fFy = (float) (fW * Math.abs(Math.sin(elemInfo.radian)));

                        retValue.leftFEM.x += 0.5 * -fFx * (L - ld.atLeft - ld.atRight) / 2 * (elemInfo.radian >= 0 ? 1 : -1);
                        retValue.rightFEM.x += 0.5 * -fFx * (L - ld.atLeft - ld.atRight) / 2 * (elemInfo.radian >= 0 ? 1 : -1);
                    } else {
                        // normal to the element
                        fFy = fW;
                    }

                    // For a triangle rising to its right end: a and e are the clear lengths, c the
                    // loaded length, and b the distance from the left end to the load's end. d is
                    // the distance from the right end to the triangle's centroid, a + 2c/3 from
                    // the left.
                    float a = ld.atLeft;
                    float e = ld.atRight;
                    // loaded length
                    float c = L - a - e;
                    float b = a + c;
                    float d = L - a / 3.0f - 2.0f * b / 3.0f;

                    // Full-span check (a = e = 0, c = L): shears 3wL/20 and 7wL/20, moments wL²/30
                    // and -wL²/20. Example: w 2 and L 6 give 1.8, 4.2, 2.4 and -3.6.
                    float fFy1 = 0.5f * fFy * c * (3 * d * d - c * c / 6 + b * c * c / (3 * L) - 17 * c * c * c / (135 * L) - 2 * d * d * d / L) / (L * L);
                    float fM1 = -0.5f * fFy * c * (d * d * d / L + c * c / 9 + 51 * c * c * c / (810 * L) - c * c * b / (6 * L) - d * d) / L;
                    float fM2 = 0.5f * fFy * c * (d * d * d / L + c * c / 18 + 51 * c * c * c / (810 * L) - c * c * b / (6 * L) - 2 * d * d + d * L) / L;

                    retValue.leftFEM.y += fFy1;
                    retValue.leftFEM.z += fM1;
                    // The right shear is the triangle's total, half of fFy times c, minus the left
                    // shear.
                    retValue.rightFEM.y += 0.5 * fFy * c - fFy1;
                    retValue.rightFEM.z += -fM2;
                    break;
                }
                case 4: {
                    float fW = ld.loadValue;

                    float fFy;
                    if (ld.loadDirection == 1) {
                        // vertical direction
                        float fFx = (float) (Math.sin(elemInfo.radian) * fW);
                        fFy = (float) (Math.cos(elemInfo.radian) * fW);

                        // axial component
                        retValue.leftFEM.x += 0.5 * fFx * (L - ld.atLeft - ld.atRight) / 2;
                        retValue.rightFEM.x += 0.5 * fFx * (L - ld.atLeft - ld.atRight) / 2;
                    } else if (ld.loadDirection == 2) {
                        // horizontal direction
                        float fFx = (float) (fW * Math.cos(elemInfo.radian));
                        fFy = (float) (fW * Math.abs(Math.sin(elemInfo.radian)));

                        retValue.leftFEM.x += 0.5 * -fFx * (L - ld.atLeft - ld.atRight) / 2 * (r >= 0 ? 1 : -1);
                        retValue.rightFEM.x += 0.5 * -fFx * (L - ld.atLeft - ld.atRight) / 2 * (r >= 0 ? 1 : -1);
                    } else {
                        // normal to the element
                        fFy = fW;
                    }

                    // mirrored form of case 3
                    float a = ld.atRight;
                    float e = ld.atLeft;
                    // loaded length
                    float c = L - a - e;
                    float b = a + c;
                    float d = L - a / 3.0f - 2.0f * b / 3.0f;

                    float fFy2 = 0.5f * fFy * c * (3 * d * d - c * c / 6 + b * c * c / (3 * L) - 17 * c * c * c / (135 * L) - 2 * d * d * d / L) / (L * L);
                    float fM2 = -0.5f * fFy * c * (d * d * d / L + c * c / 9 + 51 * c * c * c / (810 * L) - c * c * b / (6 * L) - d * d) / L;
                    float fM1 = 0.5f * fFy * c * (d * d * d / L + c * c / 18 + 51 * c * c * c / (810 * L) - c * c * b / (6 * L) - 2 * d * d + d * L) / L;

                    retValue.leftFEM.y += 0.5 * fFy * c - fFy2;
                    retValue.leftFEM.z += fM1;
                    retValue.rightFEM.y += fFy2;
                    retValue.rightFEM.z += -fM2;
                    break;
                }
                case 5: {
                    float fA = ld.loadValue;
                    // For a point moment, a is its distance from the left end and b the remainder.
                    // A moment within 0.0001 of either end is left to getQMatrix as a nodal
                    // moment.
                    float a = ld.atLeft;
                    float b = L - a;

                    if (Math.abs(a) <= 0.0001f || Math.abs(b) <= 0.0001f) {
                        break;
                    }

                    // a·L - a² equals ab, so the end shears are ±6Mab/L³. Example: M 10, L 4, a 1
                    // give 2.8125, with end moment terms 10·3·(2-3)/16 and 10·1·(6-1)/16.
                    float fy = fA * 6 * (a * L - a * a) / (L*L*L);
                    retValue.leftFEM.y += -fy;

                    float mz = fA * b * (2 * a - b) / (L*L);
                    retValue.leftFEM.z += -mz;

                    retValue.rightFEM.y += fy;
                    float mz2 = fA * a * (2 * b - a) / (L*L);
                    retValue.rightFEM.z += -mz2;

                    break;
                }
                default:
                    break;
            }
        }
        // transform local fixed-end forces to global coordinates
        float l = (node2.nodeX - node1.nodeX) / L;
        float m = (node2.nodeY - node1.nodeY) / L;

        float fFE[][] = new float[7][1];

        fFE[1][0] = retValue.leftFEM.x;
        fFE[2][0] = retValue.leftFEM.y;
        fFE[3][0] = retValue.leftFEM.z;
        fFE[4][0] = retValue.rightFEM.x;
        fFE[5][0] = retValue.rightFEM.y;
        fFE[6][0] = retValue.rightFEM.z;

        // TT is the transpose of the element rotation, so multiplying by it takes local fixed-end
        // forces to global axes. Row and column 0 are labels only and the loops skip them.
        float TT[][] = new float[7][];
        TT[0] = new float[]{0, 1, 2, 3, 4, 5, 6};
        TT[1] = new float[]{1, l, -m, 0, 0, 0, 0};
        TT[2] = new float[]{2, m, l, 0, 0, 0, 0};
        TT[3] = new float[]{3, 0, 0, 1, 0, 0, 0};
        TT[4] = new float[]{4, 0, 0, 0, l, -m, 0};
        TT[5] = new float[]{5, 0, 0, 0, m, l, 0};
        TT[6] = new float[]{6, 0, 0, 0, 0, 0, 1};

        float FE[][] = new float[7][1];

        for (int i = 1; i < 7; i++) {
            for (int j = 1; j < 7; j++) {
                FE[i][0] += TT[i][j] * fFE[j][0];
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
     * Sums loads of types 0, 1 and 5 that act at this node. A load counts at the fromNode when
     * atLeft is within 0.0001, and at the toNode when atRight is within 0.0001 and atLeft is not.
     * A load with both offsets near zero is therefore counted only at the fromNode.
     */
    private ARFrameFEM getQMatrix(Node node) {
        ARFrameFEM retVal = ff.new ARFrameFEM(0, 0, 0);
        for (Load ld : loadsTemp) {
            // If a load names an element number not in elementsTemp, getElement returns null and
            // the next line throws NullPointerException.
            Element e = getElement(ld.atElement);
            Node n1 = getNode(e.fromNode);
            Node n2 = getNode(e.toNode);

            if (ld.loadType > 1 && ld.loadType != 5) {
                // not a point load or moment
                continue;
            }

            // The fromNode is matched with equals, the toNode by nodeID.
            if (n1.equals(node)) {
                if (Math.abs(ld.atLeft) <= 0.0001f) {

                    // capture node load
                    retVal.x += ld.loadType == 1 ? ld.loadValue : 0;
                    retVal.y += ld.loadType == 0 ? -ld.loadValue : 0;
                    retVal.z += ld.loadType == 5 ? -ld.loadValue : 0;
                }
            }
            if (n2.nodeID == node.nodeID) {
                if (Math.abs(ld.atRight) <= 0.0001f && Math.abs(ld.atLeft) > 0.0001f) {

                    // capture node load
                    retVal.x += ld.loadType == 1 ? ld.loadValue : 0;
                    retVal.y += ld.loadType == 0 ? -ld.loadValue : 0;
                    retVal.z += ld.loadType == 5 ? -ld.loadValue : 0;
                }
            }
        }

        return retVal;
    }

    /**
     * Each flag is true when the node is free in that direction. doCalculation adds an element end
     * force to a reaction only where the flag is false. nodeType 0 is free in x and y; nodeType 1
     * is free in x for directions 0 and 1 and in y for directions 2 and 3; every nodeType except 3
     * is free in rotation.
     */
    private ARFrameDOF nodeDOF(Node node) {
        ARFrameDOF retVal = ff.new ARFrameDOF(false, false, false);
        retVal.x = node.nodeType == 0 || (node.nodeType == 1 && (node.nodeDirection == 1 || node.nodeDirection == 0));
        retVal.y = node.nodeType == 0 || (node.nodeType == 1 && (node.nodeDirection == 2 || node.nodeDirection == 3));
        retVal.z = node.nodeType != 3;
        return retVal;
    }

    /**
     * Computes member geometry from the temporary node list, so the new node's coordinates are
     * used. Returns null if either end node is not found.
     */
    private ElementInfoType elementInfo(Frame curFrame, Element curElement) {
        ElementInfoType retValue = null;
        Node fromNode = getNode(curElement.fromNode);
        Node toNode = getNode(curElement.toNode);
        if ((fromNode != null) && (toNode != null)) {
            float nx = toNode.nodeX - fromNode.nodeX;
            float ny = toNode.nodeY - fromNode.nodeY;
            retValue = ff.new ElementInfoType();
            retValue.length = (float) Math.sqrt(nx * nx + ny * ny);
            // delX and delY are magnitudes. radian from atan lies between -π/2 and π/2, so a
            // member and its reverse get the same angle.
            retValue.delX = Math.abs(nx);
            retValue.delY = Math.abs(ny);
            retValue.radian = (float) Math.atan(ny / nx);
            if (retValue.radian >= 0)
                retValue.midPoint = new PointF(fromNode.nodeX + retValue.delX / 2, fromNode.nodeY + retValue.delY / 2);
            else
                retValue.midPoint = new PointF(fromNode.nodeX + retValue.delX / 2, fromNode.nodeY - retValue.delY / 2);
        }

        return retValue;
    }

    /**
     * Linear search by node number. The first match is returned, or null if none.
     */
    private Node getNode(int nodeNo) {
        for (Node n : nodesTemp) {
            if (n.nodeNo == nodeNo) {
                return n;
            }
        }
        return null;
    }
    /**
     * Linear search by element number. After the split, the original number matches the second
     * half.
     */
    private Element getElement(int elementNo) {
        for (Element e : elementsTemp) {
            if (e.elementNo == elementNo) {
                return e;
            }
        }
        return null;
    }


    /** Solved x, y and z displacements at a point of a member (getElementDeflectionAt). */
    public class FrameDef {
        /**
         * x and y are the solved translations of the inserted node and z its rotation, each 0 when
         * that DOF was not free.
         */
        public float x;
        public float y;
        public float z;

        public FrameDef(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

}
