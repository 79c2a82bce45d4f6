/*
 * Supplies the numeric and drawing helpers of a plane frame analysis that reads units, elements,
 * nodes and loads through one DatabaseManager. getElementInfo turns an element's two nodes into
 * length, absolute projections, an atan slope and a midpoint. getLoadInfo builds on it to place a
 * load's start and end points, and getGlobalFEM builds on it to sum each load's fixed-end forces
 * in element axes and then rotate them into global axes. getQMatrix gathers loads sitting exactly
 * on a node, getDOF reads node restraints, and the draw methods lay out matrices, text and
 * fractions on a Canvas through drawText.
 */
package com.evbedor.aframelite.util;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evbedor.aframelite.Load;
import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.obj.Element;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.obj.Node;

import java.util.ArrayList;

public class FrameFunction {
    /**
     * Codes compared with the stored node and load types; load type 5 has no named constant and
     * appears as the literal 5 in getLoadInfo, getQMatrix and getGlobalFEM.
     */
    public final int kNodeFree = 0;
    public final int kNodeRoller = 1;
    public final int kNodeHinge = 2;
    public final int kNodeFixedEnd = 3;
    public final int kLoadPointVertical = 0;
    public final int kLoadPointHorizontal = 1;
    public final int kLoadUniform = 2;
    public final int kLoadTriangleRight = 3;
    public final int kLoadTriangleLeft = 4;
    /**
     * Every unit, element, node and load lookup below goes through this manager, which the
     * constructor sets once.
     */
    private DatabaseManager db;

    public FrameFunction(DatabaseManager db) {
        this.db = db;
    }


    /**
     * Returns the unit_k column of the cursor db.getUnit gives for the unit name and closes that
     * cursor afterwards; a null cursor yields the factor 1.
     */
    public float getK(String unit) {
        float unit_k = 1f;
        Cursor c = db.getUnit(unit);
        if (c == null)
            unit_k = 1f;
        else {
            unit_k = c.getFloat(c.getColumnIndex("unit_k"));
            c.close();
        }
        return unit_k;
    }

    /**
     * Geometry of one element: length is the true distance between its nodes, delX and delY are
     * absolute projections and so carry no direction, radian is the atan slope and midPoint lies
     * halfway between the nodes.
     */
    public class ElementInfoType {
        public float length;
        public float delX;
        public float delY;
        public float radian;
        public PointF midPoint;
    }


    /**
     * Returns null when either node reference on the element is missing; callers in this class
     * dereference the result directly, so their elements need both nodes.
     */
    public ElementInfoType getElementInfo(Frame curFrame, Element curElement) {
        Node fromNode = curElement.getNodeFrom();
        Node toNode = curElement.getNodeTo();
        ElementInfoType retVal = null;
        if (fromNode != null && toNode != null) {
            float delX = toNode.nodeX - fromNode.nodeX;
            float delY = toNode.nodeY - fromNode.nodeY;

            retVal = new ElementInfoType();
            retVal.length = (float) Math.sqrt(delX * delX + delY * delY);
            retVal.delX = Math.abs(delX);
            retVal.delY = Math.abs(delY);
            // atan keeps the angle within -90 to 90 degrees, so an element and its reverse get the
            // same value: (0,0) to (2,2) and (2,2) to (0,0) both give 0.785. With delX zero the
            // float division gives an infinity and atan returns plus or minus 90 degrees; with
            // both differences zero it gives NaN.
            retVal.radian = (float) Math.atan((delY / delX));

            // Halfway between the nodes, by the signed differences, whichever way the element runs.
            retVal.midPoint = new PointF(fromNode.nodeX + delX / 2, fromNode.nodeY + delY / 2);
        }
        return retVal;
    }

    /**
     * Where a load is drawn: start and end points in node coordinates plus the element's slope
     * angle.
     */
    public class LoadInfo {
        public PointF startPoint;
        public PointF endPoint;
        public float radian;
    }


    /**
     * Places a load on its element: atLeft is an offset from the from node toward the to node,
     * atRight an offset back from the to node. Vertical and horizontal elements take the offset
     * along their single axis. Sloped elements interpret it by load type: point loads measure it
     * along one axis, and every other type measures it along the element itself.
     */
    public LoadInfo getLoadInfo (Frame curFrame, Load curLoad) {
        LoadInfo loadLocation = new LoadInfo();

        // The element is fetched by atElement and its nodes by number from the database, while
        // getElementInfo reads the node references the element itself holds.
        Element element = db.getElement(curFrame, curLoad.atElement);
        Node fromNode = db.getNode(curFrame, element.fromNode);
        Node toNode = db.getNode(curFrame, element.toNode);

        ElementInfoType elemInfo = getElementInfo(curFrame, element);
        loadLocation.radian = elemInfo.radian;

        float startX;
        float startY;


        //Start Point
        if (elemInfo.delX == 0) {
            // Vertical Line
            startX = fromNode.nodeX;
            // The sign follows the element's direction: from (0,5) to (0,0), atLeft 2 puts the
            // start at (0,3).
            startY = fromNode.nodeY + (fromNode.nodeY < toNode.nodeY ? 1 : -1) * curLoad.atLeft;
        } else if (elemInfo.delY == 0) {
            // Horizontal Line
            startX = fromNode.nodeX + (fromNode.nodeX < toNode.nodeX ? 1 : -1) * curLoad.atLeft;
            startY = fromNode.nodeY;

        } else {
            // On a sloped element delX and delY are absolute and radian carries only the slope
            // sign, so the point and type 5 cases take their direction from comparing node
            // coordinates.
            switch (curLoad.loadType) {
                case kLoadPointVertical:
                    // For a vertical point load atLeft is measured along X and Y follows from the slope;
                    // for a horizontal point load below it is measured along Y. At 45 degrees, atLeft = 2
                    // moves the start 2 along each axis.
                    startX = fromNode.nodeX + (fromNode.nodeX < toNode.nodeX ? 1 : -1) *  curLoad.atLeft;
                    startY = (float) (fromNode.nodeY + Math.abs(Math.tan(elemInfo.radian)) * curLoad.atLeft * (fromNode.nodeY < toNode.nodeY ? 1 : -1));
                    break;
                case kLoadPointHorizontal:
                    // Example on an element from (0,0) to (4,2): tan is 0.5, so atLeft 1 gives a
                    // start at (2,1), on the element.
                    startX = (float) (fromNode.nodeX + Math.abs(curLoad.atLeft / (Math.tan(elemInfo.radian))) * (fromNode.nodeX < toNode.nodeX ? 1 : -1));
                    startY = fromNode.nodeY + (fromNode.nodeY < toNode.nodeY ? 1 : -1) * curLoad.atLeft;
                    break;
                // Type 5 measures atLeft along the element through |cos| and |sin| with node-based
                // signs: on (0,0) to (3,4), cos is 0.6 and sin 0.8, so atLeft 2.5 gives (1.5,2).
                case 5:
                    // A delX up to 0.0001 that passed the exact-zero test is treated as vertical,
                    // with atLeft added to Y without a direction sign.
                    if (Math.abs(elemInfo.delX) <= 0.0001f) {
                        startX = fromNode.nodeX;
                        startY = fromNode.nodeY + curLoad.atLeft;
                    } else {
                        startX = (float) (fromNode.nodeX + Math.abs(Math.cos(elemInfo.radian)) * (fromNode.nodeX < toNode.nodeX ? 1 : -1) * curLoad.atLeft);
                        startY = (float) (fromNode.nodeY + Math.abs(Math.sin(elemInfo.radian)) * curLoad.atLeft * (fromNode.nodeY < toNode.nodeY ? 1 : -1));
                    }
                    break;
                default:
                    // Uniform and triangular loads use the signed cos and sin of radian, which
                    // always step toward increasing X: from (0,0) to (3,4), atLeft 5 reaches
                    // (3,4).
                    startX = (float) (fromNode.nodeX + Math.cos(elemInfo.radian) * curLoad.atLeft);
                    startY = (float) (fromNode.nodeY + Math.sin(elemInfo.radian) * curLoad.atLeft);
                    break;
            }
        }
        loadLocation.startPoint = new PointF(startX, startY);


        // The end point repeats the start logic from the to node, stepping back by atRight.
        float endX;
        float endY;
        //End Point
        if (elemInfo.delX == 0) {
            // Vertical Line
            endX = toNode.nodeX;
            // The end offset moves from the to node toward the from node, as the start offset does
            // the other way.
            endY = toNode.nodeY - (fromNode.nodeY < toNode.nodeY ? 1 : -1) * curLoad.atRight;
        } else if (elemInfo.delY == 0) {
            // Horizontal Line
            endX = toNode.nodeX - (fromNode.nodeX < toNode.nodeX ? 1 : -1) * curLoad.atRight;
            endY = toNode.nodeY;

        } else {
            switch (curLoad.loadType) {
                case kLoadPointVertical:
                    // Steps back along X by atRight and along Y by the signed tan: from (0,0) to
                    // (4,4) with atRight 1 this gives (3,3); from (0,4) to (4,0) tan is -1, giving
                    // (3,1).
                    endX = toNode.nodeX - curLoad.atRight;
                    endY = (float) (toNode.nodeY - Math.tan(elemInfo.radian) * curLoad.atRight);

                    break;
                case kLoadPointHorizontal:
                    // X steps back by atRight/|tan| and Y by atRight, downward when the slope is
                    // positive: from (0,0) to (4,2) with atRight 1 the end is (2,1).
                    endX = (float) (toNode.nodeX - curLoad.atRight / Math.abs(Math.tan(elemInfo.radian)));
                    if (elemInfo.radian > 0) endY = toNode.nodeY - curLoad.atRight;
                    else endY = toNode.nodeY + curLoad.atRight;

                    break;
                case 5:
                    if (Math.abs(elemInfo.delX) <= 0.0001f) {
                        endX = toNode.nodeX;
                        endY = toNode.nodeY - curLoad.atRight;
                    } else {
                        // Steps back by atRight along the element using |cos| and |sin|, always
                        // toward smaller X and Y: from (0,0) to (3,4), atRight 5 ends at (0,0).
                        endX = (float) (toNode.nodeX - curLoad.atRight * Math.abs(Math.cos(elemInfo.radian)));
                        endY = (float) (toNode.nodeY - curLoad.atRight * Math.abs(Math.sin(elemInfo.radian)));
                    }
                    break;
                default:
                    // Since cos is never negative here, the end always steps back toward smaller
                    // X, mirroring the default start case.
                    endX = (float) (toNode.nodeX - Math.cos(elemInfo.radian) * curLoad.atRight);
                    endY = (float) (toNode.nodeY - Math.sin(elemInfo.radian) * curLoad.atRight);

                    break;
            }
        }
        loadLocation.endPoint = new PointF(endX, endY);

        return loadLocation;
    }

    /**
     * Formats val with dec digits after the point and locale grouping; for example, 1234.5f with
     * dec 1 gives 1,234.5 in an English locale. With isSci set, magnitudes above 10000 or below
     * 0.0001, zero included, switch to the %g conversion, where dec acts as a precision instead of
     * a fixed count of decimals.
     */
    public String arNumber(float val, int dec, boolean isSci) {
        return isSci ? ((Math.abs(val) > 10000) || ( Math.abs(val) < 0.0001f) ? String.format("%,." + dec + "g", val) : String.format("%,." + dec + "f", val)) : String.format("%,." + dec + "f", val);
    }

    /**
     * Triple of x, y and z values; getQMatrix and getGlobalFEM fill x and y with forces along the
     * axes, and getGlobalFEM fills z with end moments.
     */
    public class ARFrameFEM {
        public float x;
        public float y;
        public float z;
        public ARFrameFEM(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }


    /**
     * Sums the loads applied directly at one node by scanning every load of the frame and fetching
     * each load's element and end nodes. An end offset within 0.0001 of zero attaches the load to
     * that end; loads between the ends are left to getGlobalFEM, which skips exactly these end
     * cases.
     */
    public ARFrameFEM getQMatrix(Frame curFrame, Node node) {
        ARFrameFEM retVal = new ARFrameFEM(0,0,0);
        Cursor loads = db.getLoads(curFrame.frameID);
        while (loads.moveToNext()) {
            // The Load is built from the row that moveToNext has just positioned.
            Load curLoad = new Load(curFrame, loads);

            Element curElement = db.getElement(curFrame, curLoad.atElement);
            Node fromNode = db.getNode(curFrame, curElement.fromNode);
            Node toNode = db.getNode(curFrame, curElement.toNode);
            // Only point and type 5 loads become nodal loads: a horizontal one adds to x, a vertical one
            // subtracts from y, type 5 subtracts from z.
            if ((curLoad.loadType <= kLoadPointHorizontal) || (curLoad.loadType == 5)) {
                // Example: a vertical point load of 10 with atLeft 0 on an element starting at
                // this node adds -10 to y. The from end is matched with equals, the to end by
                // nodeID.
                if (fromNode.equals(node) && Math.abs(curLoad.atLeft) <= 0.0001f) {
                    retVal.x += curLoad.loadType == kLoadPointHorizontal ? curLoad.loadValue : 0;
                    retVal.y += curLoad.loadType == kLoadPointVertical ? -curLoad.loadValue : 0;
                    retVal.z += curLoad.loadType == 5 ? -curLoad.loadValue : 0;
                }
                // A load with both offsets 0 (across a member of no projection) counts at the from end only.
                if (toNode.nodeID == node.nodeID && Math.abs(curLoad.atRight) <= 0.0001f && Math.abs(curLoad.atLeft) > 0.0001f) {
                    retVal.x += curLoad.loadType == kLoadPointHorizontal ? curLoad.loadValue : 0;
                    retVal.y += curLoad.loadType == kLoadPointVertical ? -curLoad.loadValue : 0;
                    retVal.z += curLoad.loadType == 5 ? -curLoad.loadValue : 0;
                }
            }
        }
        loads.close();

        return retVal;
    }

    /**
     * Fixed-end forces of one element: leftFEM at the from node and rightFEM at the to node, both
     * starting at zero so that loads can be accumulated.
     */
    public class ARFrameGlobalFEM {
        public ARFrameFEM leftFEM;
        public ARFrameFEM rightFEM;
        public ARFrameGlobalFEM() {
            this.leftFEM = new ARFrameFEM(0, 0,0);
            this.rightFEM = new ARFrameFEM(0, 0,0);
        }
    }

    /**
     * Accumulates the fixed-end forces of every load on one element in element axes, with x along
     * the element, y across it and z the end moment. It then rotates both end triples into global
     * axes with the element's direction cosines. Each load type adds its own closed-form
     * contributions with +=, so several loads on one element superpose.
     */
    public ARFrameGlobalFEM getGlobalFEM(Frame curFrame, Element elem) {
        ARFrameGlobalFEM retValue = new ARFrameGlobalFEM();
        Cursor loads = db.getLoadsSorted(curFrame.frameID, "load_at");
        ElementInfoType elemLength = getElementInfo(curFrame, elem);
        float L = elemLength.length;
        float P, Px, Py;
        float RAm,RAv,RBm,RBv;
        float a,b,c,d,e;
        float WL;

        float radians = elemLength.radian;

        Node fromNode = db.getNode(curFrame, elem.fromNode);
        Node toNode = db.getNode(curFrame, elem.toNode);
        while(loads.moveToNext()) {
            Load eachLoad = new Load(curFrame, loads);
            int curLoadType = eachLoad.loadType;
            int atElement = eachLoad.atElement;
            if (atElement == elem.elementNo) {
                switch (curLoadType) {
                    case kLoadPointVertical:
                        P = eachLoad.loadValue;
                        // A vertical load splits into P|sin| along the element and P|cos| across
                        // it; at 30 degrees, P = 10 gives Px 5 and Py 8.66.
                        Px = (float) (P * Math.abs(Math.sin(radians)));
                        Py = (float) (P * Math.abs(Math.cos(radians)));

                        // atLeft is a horizontal offset, so it is stretched to a distance along
                        // the element; cos is never negative here because atan gives an angle
                        // between -90 and 90 degrees. At 60 degrees, atLeft = 1 gives a = 2. On a
                        // vertical element, where cos is about 0, atLeft is already along it.
                        a = (float) (Math.abs(elemLength.delX) < 0.0001f ? eachLoad.atLeft : eachLoad.atLeft / Math.cos(radians));
                        b = elemLength.length - a;
                        // A load at either end (a or b near zero) adds nothing here; getQMatrix
                        // instead adds point and type 5 loads with zero atLeft or atRight
                        // to the node itself.
                        if ((Math.abs(a) > 0.0001f ) && (Math.abs(b) > 0.0001f)) {
                            // Fixed-end results for a point load at a from the left and b from the
                            // right: with Py 10, L 4, a 1 and b 3, the left end gets y 8.4375 and
                            // moment 5.625, and the right end gets y 1.5625 and moment -1.875. The
                            // two shears add up to 10. The branch only flips the sign of the axial
                            // halves by slope sign.
                            if (elemLength.radian >= 0) {
                                retValue.leftFEM.x += Px / 2;
                                retValue.leftFEM.y += ( 3*a + b ) * Py * b * b / (L*L*L);
                                retValue.leftFEM.z += Py * a * b * b / (L*L);
                                retValue.rightFEM.x += Px / 2;
                                retValue.rightFEM.y += (3*b + a) * Py * a * a / (L*L*L);
                                retValue.rightFEM.z += -Py * b * a * a / (L*L);
                            } else {
                                retValue.leftFEM.x += -Px / 2;
                                retValue.leftFEM.y += ( 3*a + b ) * Py * b * b / (L*L*L);
                                retValue.leftFEM.z += Py * a * b * b / (L*L);
                                retValue.rightFEM.x += -Px / 2;
                                retValue.rightFEM.y += ( 3*b + a ) * Py * a * a / (L*L*L);
                                retValue.rightFEM.z += -Py * b * a * a / (L*L);
                            }
                        }
                        break;
                    case kLoadPointHorizontal:
                        // On a vertical element a horizontal load lies wholly across it, and
                        // atLeft and atRight are used directly as a and b, so the two offsets are
                        // expected to add up to L.
                        if (Math.abs(elemLength.delX) < 0.0001f) {
                            Px = 0;
                            Py = eachLoad.loadValue;
                            a = eachLoad.atLeft;
                            b = eachLoad.atRight;
                            if ((Math.abs(a) > 0.0001f ) && (Math.abs(b) > 0.0001f)) {
                                retValue.leftFEM.x += Px / 2;
                                retValue.leftFEM.y += ( 3*a + b ) * Py * b * b / (L*L*L);
                                retValue.leftFEM.z += Py * a * b * b / (L*L);
                                retValue.rightFEM.x += Px / 2;
                                retValue.rightFEM.y += (3*b + a) * Py * a * a / (L*L*L);
                                retValue.rightFEM.z += -Py * b * a * a / (L*L);
                            }
                        } else {
                            P = eachLoad.loadValue;
                            Px = (float) (P * Math.abs(Math.cos(radians)));
                            Py = (float) (P * Math.abs(Math.sin(radians)));

                            // atLeft is a vertical offset here, so dividing by |sin| gives the
                            // distance along the element: at 30 degrees, atLeft 1 gives a = 2.
                            a = (float) (eachLoad.atLeft / Math.abs(Math.sin(radians)));
                            b = elemLength.length - a;
                            if ((Math.abs(a) > 0.0001f ) && (Math.abs(b) > 0.0001f)) {
                                if (elemLength.radian >= 0) {
                                    retValue.leftFEM.x += -Px / 2;
                                    retValue.leftFEM.y += ( 3*a + b ) * Py * b * b / (L*L*L);
                                    retValue.leftFEM.z += Py * a * b * b / (L*L);
                                    retValue.rightFEM.x += -Px / 2;
                                    retValue.rightFEM.y += ( 3*b + a ) * Py * a * a / (L*L*L);
                                    retValue.rightFEM.z += -Py * b * a * a / (L*L);
                                } else {
                                    // For a negative slope the across component is negated before
                                    // the same point-load formulas are applied.
                                    Py *= -1;
                                    retValue.leftFEM.x += -Px / 2;
                                    retValue.leftFEM.y += ( 3*a + b ) * Py * b * b / (L*L*L);
                                    retValue.leftFEM.z += Py * a * b * b / (L*L);
                                    retValue.rightFEM.x += -Px / 2;
                                    retValue.rightFEM.y += (3*b + a) * Py * a * a / (L*L*L);
                                    retValue.rightFEM.z += -Py * b * a * a / (L*L);
                                }
                            }
                        }
                        break;
                    case kLoadUniform:
                        // rotDirection holds only for a sloped element whose to node has the
                        // smaller X: a negative slope with Y rising, or a positive slope with Y
                        // falling. It negates the load value. Horizontal and vertical elements,
                        // where atan gives zero or plus or minus 90 degrees, never set it.
                        boolean rotDirection = ((elemLength.radian < 0) && (fromNode.nodeY < toNode.nodeY)) || ((elemLength.radian > 0) && (fromNode.nodeY > toNode.nodeY));

                        WL = eachLoad.loadValue * (rotDirection ? -1 : 1);
                        Py = WL;
                        // loadDirection 1 splits WL into sin along and cos across the element, and
                        // 2 uses cos and |sin|. Any other value keeps the whole WL across the
                        // element with no axial part. The axial share is Px times the loaded
                        // length, half to each end.
                        if (eachLoad.loadDirection == 1) {
                            Px = (float) (Math.sin(elemLength.radian) * WL);
                            Py = (float) (Math.cos(elemLength.radian) * WL);
                            retValue.leftFEM.x += Px * (L-eachLoad.atLeft-eachLoad.atRight) / 2;
                            retValue.rightFEM.x += Px * (L-eachLoad.atLeft-eachLoad.atRight) / 2;
                        } else if (eachLoad.loadDirection == 2) {
                            Px = (float) (WL * Math.cos(elemLength.radian));
                            Py = (float) (WL * Math.abs(Math.sin(elemLength.radian)));
                            retValue.leftFEM.x += (-Px * (L-eachLoad.atLeft-eachLoad.atRight) / 2) * (elemLength.radian >= 0 ? 1 : -1);
                            retValue.rightFEM.x += (-Px * (L-eachLoad.atLeft-eachLoad.atRight) / 2)  * (elemLength.radian >= 0 ? 1 : -1);
                        }
                        // a and c are the unloaded lengths at the left and right, b is the loaded
                        // length, d is the distance from the left end to the middle of the load
                        // and e is the distance from there to the right end.
                        a = eachLoad.atLeft;
                        c = eachLoad.atRight;
                        b = (L - a - c);
                        d = a + b/2;
                        e = (L-d);


                        // Full-span check: with a = c = 0 and d = e = L/2, RAm is -Py L²/12 and
                        // RAv is Py L/2, so w = 2 over L = 6 gives end shears 6 and 6 and end
                        // moments 6 and -6. The right end values follow from force and moment
                        // equilibrium of the loaded length.
                        RAm = Py * b / ( 24 * L * L ) * (b*b * (3*(c - a) + L) - 24*e*e*d);
                        RAv = Py * b / (4 * L * L * L) * ((4*e*e * (2*d + L)) - b*b*(c - a));

                        retValue.leftFEM.y += RAv;
                        retValue.leftFEM.z += -RAm;

                        retValue.rightFEM.y += (Py * b - RAv);
                        retValue.rightFEM.z += (RAv * L - Py * b * e + RAm);

                        break;
                    case kLoadTriangleRight:
                        WL = eachLoad.loadValue;
                        Py = WL;
                        if (eachLoad.loadDirection == 1) {
                            Px = (float) (Math.sin(elemLength.radian) * WL);
                            Py = (float) (Math.cos(elemLength.radian) * WL);
                            // A triangle's resultant is half of WL times the loaded length, so
                            // each end takes half of that axial share.
                            retValue.leftFEM.x += 0.5 * Px * (L-eachLoad.atLeft-eachLoad.atRight) / 2;
                            retValue.rightFEM.x += 0.5 * Px * (L-eachLoad.atLeft-eachLoad.atRight) / 2;
                        } else if (eachLoad.loadDirection == 2) {
                            Px = (float) (WL * Math.cos(elemLength.radian));
                            Py = (float) (WL * Math.abs(Math.sin(elemLength.radian)));
                            retValue.leftFEM.x += -0.5 * Px * (L-eachLoad.atLeft-eachLoad.atRight) / 2  * ((elemLength.radian >= 0) ? 1 : -1);
                            retValue.rightFEM.x += -0.5 * Px * (L-eachLoad.atLeft-eachLoad.atRight) / 2  * ((elemLength.radian >= 0) ? 1 : -1);
                        }
                        // a and e are the unloaded lengths at the left and right, c is the loaded
                        // length, b is where the load ends measured from the left, and d = L - a -
                        // 2c/3 is the distance from the right end to the point two thirds into the
                        // load.
                        a = eachLoad.atLeft;
                        e = eachLoad.atRight;
                        c = (L - a - e);
                        b = a + c;
                        d = L - a/3 - 2*b/3;

                        // Full-span check (a = e = 0, c = L, d = L/3): RAv is 0.15 Py L, RAm is Py
                        // L²/30 and RBm is Py L²/20. So Py = 10 over L = 6 gives left y 9, right y
                        // 21, left moment 12 and right moment -18; the shears add up to the
                        // resultant 0.5 Py c = 30.
                        RAv = 0.5f * Py * c * (3*d*d - c*c/6 + b*c*c/(3*L) - 17*c*c*c/(135*L) - 2*d*d*d/L) / (L*L);
                        RAm = -0.5f * Py * c * (d*d*d/L + c*c/9 + 51*c*c*c/(810*L) - c*c*b/(6*L) - d*d) / L;
                        RBm = 0.5f * Py * c * (d*d*d/L + c*c/18 + 51*c*c*c/(810*L) - c*c*b/(6*L) - 2*d*d + d*L) / L;

                        retValue.leftFEM.y += RAv;
                        retValue.leftFEM.z += RAm;
                        retValue.rightFEM.y += 0.5 * Py * c - RAv;
                        retValue.rightFEM.z += -RBm ;

                        break;
                    case kLoadTriangleLeft:
                        // Same triangular load as above, mirrored along the element
                        WL = eachLoad.loadValue;
                        Py = WL;
                        if (eachLoad.loadDirection == 1) {
                            Px = (float) (Math.sin(elemLength.radian) * WL);
                            Py = (float) (Math.cos(elemLength.radian) * WL);
                            retValue.leftFEM.x += 0.5 * Px * (L-eachLoad.atLeft-eachLoad.atRight) / 2;
                            retValue.rightFEM.x += 0.5 * Px * (L-eachLoad.atLeft-eachLoad.atRight) / 2;
                        } else if (eachLoad.loadDirection == 2) {
                            Px = (float) (WL * Math.cos(elemLength.radian));
                            Py = (float) (WL * Math.abs(Math.sin(elemLength.radian)));
                            retValue.leftFEM.x += -0.5 * Px * (L-eachLoad.atLeft-eachLoad.atRight) / 2  * ((radians >= 0) ? 1 : -1);
                            retValue.rightFEM.x += -0.5 * Px * (L-eachLoad.atLeft-eachLoad.atRight) / 2  * ((radians >= 0) ? 1 : -1);
                        }
                        // The offsets are swapped so that the same formulas measure from the right
                        // end. Over the full span with Py 10 and L 6 this gives left y 21, right y
                        // 9, left moment 18 and right moment -12.
                        a = eachLoad.atRight;
                        e = eachLoad.atLeft;
                        c = (L - a - e);
                        b = a + c;
                        d = L - a/3 - 2*b/3;

                        RBv = 0.5f * Py * c * (3*d*d - c*c/6 + b*c*c/(3*L) - 17*c*c*c/(135*L) - 2*d*d*d/L) / (L*L);
                        RBm = -0.5f * Py * c * (d*d*d/L + c*c/9 + 51*c*c*c/(810*L) - c*c*b/(6*L) - d*d) / L;
                        RAm = 0.5f * Py * c * (d*d*d/L + c*c/18 + 51*c*c*c/(810*L) - c*c*b/(6*L) - 2*d*d + d*L) / L;

                        retValue.leftFEM.y += 0.5 * Py * c - RBv;
                        retValue.leftFEM.z += RAm;
                        retValue.rightFEM.y += RBv;
                        retValue.rightFEM.z += -RBm ;

                        break;
                    case 5:
                        WL = eachLoad.loadValue;

                        a = eachLoad.atLeft;
                        b = L - a;
                        // Type 5 adds equal and opposite end y forces and two end z terms, and
                        // adds nothing when it sits at an end, where getQMatrix takes it. Example:
                        // WL 12, L 4, a 1 and b 3 give left y -3.375 and z 2.25, right y 3.375 and
                        // z -3.75.
                        if ((Math.abs(a) > 0.0001f) && (Math.abs(b) > 0.0001f)) {
                            retValue.leftFEM.y += -6 * WL * (a*L- (a*a)) / (L*L*L);
                            retValue.leftFEM.z += -WL * b * ((2*a)-b) / (L*L);

                            retValue.rightFEM.y += 6 * WL * (a*L - a*a) / (L*L*L);
                            retValue.rightFEM.z += - WL * a * (2*b - a) / (L*L);

                        }
                        break;
                }
            }
        }
        loads.close();

        // Direction cosines come from the signed node differences, so unlike radian they keep the
        // element's direction: (0,0) to (0,3) gives l 0 and m 1.
        float l = (toNode.nodeX - fromNode.nodeX) / L;
        float m = (toNode.nodeY - fromNode.nodeY) / L;

        // Arrays are 1-based: index 0 stays empty and the loops below start at 1.
        float[][] fe = new float[7][1];
        fe[1][0] = retValue.leftFEM.x;
        fe[2][0] = retValue.leftFEM.y;
        fe[3][0] = retValue.leftFEM.z;
        fe[4][0] = retValue.rightFEM.x;
        fe[5][0] = retValue.rightFEM.y;
        fe[6][0] = retValue.rightFEM.z;

        // Row 0 and column 0 only label indices and never enter the product. Each node's force
        // pair is rotated by [l -m; m l], while the z term passes through unchanged.
        float[][] TT = new float[][] {
                {0,	1,	2,	3,	4,	5,	6},
                {1,	l,	-m,	0,	0,	0,	0},
                {2,	m,	l,	0,	0,	0,	0},
                {3,	0,	0,	1,	0,	0,	0},
                {4,	0,	0,	0,	l,	-m,	0},
                {5,	0,	0,	0,	m,	l,	0},
                {6,	0,	0,	0,	0,	0,	1}
        };
        float[][] FE = new float[7][1];
        // FE = TT·fe. For an element along +Y (l 0, m 1), a local x force becomes global y and a
        // local y force becomes global -x.
        for (int r= 1; r < 7; r++)
            for (int col = 1; col < 7; col++)
                FE[r][0] += (TT[r][col] * fe[col][0]);

        // The global values replace the element-axis sums, so the returned object holds global
        // forces only.
        retValue.leftFEM.x = FE[1][0];
        retValue.leftFEM.y = FE[2][0];
        retValue.leftFEM.z = FE[3][0];
        retValue.rightFEM.x = FE[4][0];
        retValue.rightFEM.y = FE[5][0];
        retValue.rightFEM.z = FE[6][0];



        return retValue;
    }


    public class ARFrameDOF {
        public boolean x;
        public boolean y;
        public boolean z;

        public ARFrameDOF(boolean x, boolean y, boolean z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Each flag is true only when the matching restraint field equals 1; any other stored value
     * reads as false.
     */
    public ARFrameDOF getDOF(Node node) {
        ARFrameDOF retVal = new ARFrameDOF(false, false, false);

        retVal.x = node.nodeResX == 1;
        retVal.y = node.nodeResY == 1;
        retVal.z = node.nodeResZ == 1;

        return retVal;
    }

    /**
     * Draws a matrix of strings at (x, y), right-aligning each entry in columns as wide as the
     * widest entry plus pad. Optional column headers are drawn above the columns and again as a
     * column on the right, and optional row headers sit to the right. Square brackets enclose the
     * entries, and the rectangle they span is returned. Rows are 2h apart.
     */
    public RectF drawMatrix(Canvas c, Paint mPaint, ArrayList<ArrayList<String>> matrix, ArrayList<String> colHeader, ArrayList<String> rowHeader, ArrayList<Integer> dof, float x, float y, Paint.Align txtAlign) {

        // Only One line support
        int txtColor = mPaint.getColor();
        Paint paint = new Paint();

        Rect rect = new Rect();
        // Only the first character is measured, so h is the height of a single capital letter and
        // sets all row spacing.
        mPaint.getTextBounds("Axyzq", 0, 1, rect);
        int h = rect.height();
        int col = 0;
        // The column count comes from the first row, so matrix must hold at least one row, and
        // rows are expected to be equally long.
        col = matrix.get(0).size();

        float maxW = 0;
        float pad = 6;
        float boxPad = 25;
        float x0 = x;
        float y0 = y;

        for (ArrayList<String> eachRow : matrix) {
            for (String s : eachRow) {
                mPaint.getTextBounds(s, 0, s.length(), rect);
                maxW = Math.max(maxW, rect.width());
            }
        }

        float totalW = col * (pad + maxW) + boxPad*2;

        // With Align.RIGHT, x acts as the right edge: x0 moves left by the columns' width plus
        // both box pads.
        if (txtAlign == Paint.Align.RIGHT) {
            x0 -= totalW;

        }

        // Draw Row Header
        if (rowHeader != null) {
            // Row headers start at the first data row's baseline and step by 2h, left-aligned past
            // the last column.
            float yy = y + h * 2;
            for (String txt : rowHeader) {
                drawText(c, x0 + col * (pad + maxW) + boxPad, yy, mPaint, txt, Paint.Align.LEFT);
                yy += h*2;
            }
        }

        if (colHeader != null) {
            // DOF Column
            boolean useDof = false;
            // Header colour per entry: with dof null every header is red, with an empty dof every
            // header is brown, and otherwise an entry is red when its dof value is 0. A non-empty
            // dof needs at least as many entries as colHeader.
            if (colHeader.size() > 0) {
                float yy = y + h * 2;
                useDof = true;

                int n = colHeader.size();
                for (int i = 0; i < colHeader.size(); i++) {
                    String txt = colHeader.get(i);
                    if (dof != null) {
                        if (dof.size() > 0) useDof = dof.get(i) == 0;
                        else useDof = false;
                    }

                    if (useDof)
                        mPaint.setColor(Color.argb(200, 255, 0,0));
                    else
                        mPaint.setColor(Color.argb(200, 160,82,45));

                    // The first call puts header i at baseline y over column i, whose right edge
                    // is x0 + (pad + maxW)(i + 1); with maxW 40, column 0 ends at x0 + 46. The
                    // second call stacks the same text down the right side, one per row.
                    drawText(c, x0 + ((pad + maxW) * (i+1)), y, mPaint, txt, Paint.Align.RIGHT);
                    drawText(c, x0 + (pad + maxW)*n + (boxPad + 5), yy, mPaint, txt, Paint.Align.RIGHT);
                    yy += (h*2);
                }
            }
        }
        // Restores the caller's colour; the text alignment on mPaint stays as the last drawText
        // set it.
        mPaint.setColor(txtColor);

        // Data rows start one row below the header baseline.
        float y00 = y + h*2;
        for (int i = 0; i < matrix.size(); i++) {
            int cc = 0;
            ArrayList<String> eachRow = matrix.get(i);
            for (String txt : eachRow) {
                drawText(c, x0 + ((pad + maxW) * (cc+1)), y00, mPaint, txt, Paint.Align.RIGHT);
                cc++;
            }
            y00 += 2*h;
        }
        // y00 is already one step past the last row, so the bracket bottom lies 1.2h below the
        // last baseline; x01 is the right edge of the last column.
        float y01 = y00 - h*0.8f;
        float x01 = x0 + (pad + maxW) * col;

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        Path p1 = new Path();
        // Each bracket is a vertical line with 5-pixel ticks at top and bottom: the left one at x0
        // opens rightward, and the right one at x01 + 10 opens leftward.
        p1.moveTo(x0+5, y0);
        p1.lineTo(x0, y0);
        p1.lineTo(x0, y01);
        p1.lineTo(x0+5, y01);

        p1.moveTo(x01+5, y0);
        p1.lineTo(x01+10, y0);
        p1.lineTo(x01+10, y01);
        p1.lineTo(x01+5, y01);


        c.drawPath(p1, paint);


        // The returned box runs between the two brackets and from y down to the bracket bottom;
        // header text above y and the right-hand header and row-header columns can lie outside it.
        RectF retVal = new RectF(x0, y0, x01 + 10, y01);
        return retVal;
    }


    /**
     * Draws text with its baseline at y and the given alignment, which stays set on mTextPaint.
     * The returned Rect holds only the text's measured width and height at the origin, not where
     * it was drawn.
     */
    public Rect drawText(Canvas c, float x, float y, Paint mTextPaint, String text, Paint.Align txtAlign) {
        Rect bounds = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), bounds);
        mTextPaint.setTextAlign(txtAlign);
        c.drawText(text, x, y, mTextPaint);
        return new Rect(0,0,bounds.width(), bounds.height());
    }

    /**
     * Draws text1 over text2, each centred on the wider of the two, with a rule 4 pixels below
     * text1's baseline. It returns the box from (x, y) spanning that width and both text heights.
     */
    public RectF drawFractions(Canvas c, float x, float y, Paint mTextPaint, String text1, String text2) {
        Rect b1 = new Rect();
        Rect b2 = new Rect();

        mTextPaint.getTextBounds(text1, 0, text1.length(), b1);
        mTextPaint.getTextBounds(text2, 0, text2.length(), b2);

        int w = Math.max(b1.width(), b2.width());
        // Integer division halves the spare width and rounds down: w 30 and a width of 21 give an
        // offset of 4.
        float x1 = x + (w - b1.width()) / 2;
        float x2 = x + (w - b2.width()) / 2;

        float y1 = y;
        // text2's baseline sits text1's height plus 4 below text1's baseline.
        float y2 = b1.height() + y + 4;

        drawText(c, x1, y1, mTextPaint, text1, Paint.Align.LEFT);
        drawText(c, x2, y2, mTextPaint, text2, Paint.Align.LEFT);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);

        c.drawLine(x, y+4, x + w, y+4, paint);

        return new RectF(x,y,w+x,b1.height() + y + b2.height());

    }
}
