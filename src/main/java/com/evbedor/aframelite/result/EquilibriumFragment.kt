/*
 * Builds a static equilibrium check for the current frame and shows it beside a drawing of the
 * frame. It writes out three sums, horizontal forces, vertical forces and moments, as strings of
 * signed terms that end in "= total". Reactions come from nodes with a nonzero nodeType, and
 * applied loads come from each member load. Every value is divided by a unit factor from
 * FrameFunction.getK. Moments are taken about the first reaction node found in the node loop,
 * which the load loop and the distributed-load helpers then use. onCreateView reads the
 * equilibriumCheck getter first, because that getter also sets the unit labels and factors the
 * view code reads afterward.
 */
package com.evbedor.aframelite.result

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evbedor.aframelite.KValue
import com.evbedor.aframelite.Load
import com.evbedor.aframelite.R
import com.evbedor.aframelite.data.DatabaseManager
import com.evbedor.aframelite.obj.Frame
import com.evbedor.aframelite.obj.Node
import com.evbedor.aframelite.util.ActivitiesBridge
import com.evbedor.aframelite.util.FrameFunction
import com.evbedor.aframelite.view.FrameView

/**
 * The k fields stay zero and the u fields stay empty until equilibriumCheck runs. Anything that
 * reads them must come after that getter.
 */
class EquilibriumFragment : Fragment() {
    /**
     * Unit factors. Stored lengths, areas, moduli, inertias, forces, moments and load intensities
     * are divided by the matching factor before they are summed or shown.
     */
    internal var kX: Float = 0.toFloat()
    internal var kA: Float = 0.toFloat()
    internal var kE: Float = 0.toFloat()
    internal var kI: Float = 0.toFloat()
    internal var kF: Float = 0.toFloat()
    internal var kM: Float = 0.toFloat()
    internal var kW: Float = 0.toFloat()
    /**
     * The same database object is handed to FrameView in onCreateView, so the drawing and the sums
     * read from one source.
     */
    internal var db = DatabaseManager.getInstance(context)
    /**
     * The distributed-load helpers use this instance. The equilibriumCheck getter declares its own
     * local ff, which hides this field inside that getter.
     */
    internal var ff = FrameFunction(db)
    /**
     * Display unit labels. The getter chooses them by unit system, and onCreateView prints them in
     * the unit line.
     */
    internal var uX = ""
    internal var uA = ""
    internal var uE = ""
    internal var uI = ""
    internal var uF = ""
    internal var uM = ""
    internal var uW = ""
    /**
     * The frame is read once, when the fragment is built. Every sum and the drawing use this same
     * object.
     */
    internal var curFrame: Frame = ActivitiesBridge.getCurrentFrame()


    /**
     * A computed property: each read reassigns the unit fields and builds a new Equilibrium from
     * scratch. onCreateView reads it once.
     */
    private val equilibriumCheck: Equilibrium
        get() {
            val ff = FrameFunction(db)
            // A unitX of "m", "cm" or "mm" selects kN and metre labels, and any other value
            // selects kip and foot labels. For example, a frame entered in "cm" still shows its
            // results in metres.
            when (curFrame.unitX) {
                "m", "cm", "mm" -> {
                    uX = "m"
                    uA = "m\u00B2"
                    uE = "kN/m\u00B2"
                    uI = "m\u2074"
                    uF = "kN"
                    uW = "kN/m"
                    uM = "kN-m"
                }
                else -> {
                    uX = "ft"
                    uA = "ft\u00B2"
                    uE = "lb/ft\u00B2"
                    uI = "ft\u2074"
                    uF = "kip"
                    uW = "kip/ft"
                    uM = "kip-ft"
                }
            }
            // Each factor is looked up by the label just chosen, so the factors always match the
            // unit system of the labels.
            kX = ff.getK(uX)
            kA = ff.getK(uA)
            kE = ff.getK(uE)
            kI = ff.getK(uI)
            kF = ff.getK(uF)
            kM = ff.getK(uM)
            kW = ff.getK(uW)

            // 00. declare variable
            val eq = Equilibrium()
            // Components of the current node or load. They are cleared after each item, so nothing
            // carries into the next one.
            var fx = 0f
            var fy = 0f
            var fz = 0f
            var sumX = 0f
            var sumY = 0f
            var sumZ = 0f
            // Stays null until the first reaction node is seen. The load loop dereferences it with
            // !!, so at least one node with a nonzero nodeType is required.
            var refNode: Node? = null
            var strF: String
            var strX: String
            var strM: String? = ""

            // 01. sum node load
            for (node in curFrame.nodes) {
                // Nodes with type 0 add nothing. Every other node adds its three reaction
                // components to the sums.
                if (node.nodeType == 0) {
                    //do nothing
                } else {
                    // update force in node
                    fx = node.nodeRx / kF
                    fy = node.nodeRy / kF
                    fz = node.nodeRz / kM

                    // update ft to string
                    if (fx > 0) {
                        // Any positive value is added with " + ". A negative value is added with "
                        // - " only if its size exceeds 0.0001, so zero and tiny negatives leave no
                        // term. The size is formatted by arNumber with 2 as its second argument.
                        eq.sumFx = eq.sumFx + " + " + ff.arNumber(Math.abs(fx), 2, false)
                    } else if (Math.abs(fx) > 0.0001f) {
                        eq.sumFx = eq.sumFx + " - " + ff.arNumber(Math.abs(fx), 2, false)
                    }
                    if (fy > 0) {
                        eq.sumFy = eq.sumFy + " + " + ff.arNumber(Math.abs(fy), 2, false)
                    } else if (Math.abs(fy) > 0.0001f) {
                        eq.sumFy = eq.sumFy + " - " + ff.arNumber(Math.abs(fy), 2, false)
                    }
                    if (fz > 0) {
                        eq.sumFz = eq.sumFz + " + " + ff.arNumber(Math.abs(fz), 2, false)
                    } else if (Math.abs(fz) > 0.0001f) {
                        eq.sumFz = eq.sumFz + " - " + ff.arNumber(Math.abs(fz), 2, false)
                    }

                    // update sum force
                    sumX += fx
                    sumY += fy
                    sumZ += fz

                    // find first node
                    if (refNode == null) {
                        refNode = node
                    } else {
                        //do nothing
                    }

                    // update moment of x node
                    if (node != refNode && Math.abs(fx) > 0.0001f) {
                        if (Math.abs(refNode!!.nodeY - node.nodeY) > 0.0001f) {
                            val armM = (node.nodeY - refNode.nodeY) / kX
                            fz = -armM * fx
                            if (fz > 0) {
                                strM = " + (" + ff.arNumber(Math.abs(fx), 2, false) + ")(" +
                                    ff.arNumber(Math.abs(armM), 2, false) + ")"
                            } else {
                                strM = " - (" + ff.arNumber(Math.abs(fx), 2, false) + ")(" +
                                    ff.arNumber(Math.abs(armM), 2, false) + ")"
                            }
                            eq.sumFz = eq.sumFz + strM

                            // update sum Moment
                            sumZ += fz
                        }
                    } else {
                        //do nothing
                    }

                    // update moment of y node
                    if (node != refNode && Math.abs(fy) > 0.0001f) {
                        // A vertical reaction gives a moment equal to its horizontal offset times
                        // fy. Example: reference at x=0, node at x=4, fy=5, kX=1. Then fz=20 and "
                        // + (5)(4)" is added.
                        if (Math.abs(refNode!!.nodeX - node.nodeX) > 0.0001f) {
                            val armM = (node.nodeX - refNode.nodeX) / kX
                            fz = armM * fy
                            if (fz > 0) {
                                strM = " + (" + ff.arNumber(Math.abs(fy), 2, false) + ")(" +
                                    ff.arNumber(Math.abs(armM), 2, false) + ")"
                            } else {
                                strM = " - (" + ff.arNumber(Math.abs(fy), 2, false) + ")(" +
                                    ff.arNumber(Math.abs(armM), 2, false) + ")"
                            }
                            eq.sumFz = eq.sumFz + strM

                            // update sum Moment
                            sumZ += fz
                        }
                    } else {
                        //do nothing
                    }

                    // strM is cleared here so the next node does not start with this node's moment
                    // text.
                    strM = ""
                    fx = 0f
                    fy = 0f
                    fz = 0f
                }
            }

            // 02. sum member load
            for (load in curFrame.loads) {
                // For point loads, only ml.startPoint is used, as the position where the load
                // acts.
                val ml = ff.getLoadInfo(curFrame, load)
                when (load.loadType) {
                    // A positive loadValue is counted as a downward force, and its moment is arm
                    // times fy. Example: 10 at x=4, reference at x=0, kF=kX=1. Then fy=-10, fz=-40
                    // and " - (10)(4)". When the arm is 0.0001 or less, fz stays 0 from the reset
                    // and no moment term is written.
                    KValue.kLoadTypePointVertical -> {
                        // update force from point load
                        fx = 0f
                        fy = -load.loadValue / kF

                        // find distance from reference point

                        val x = ml.startPoint.x
                        val armM = (x - refNode!!.nodeX) / kX
                        if (Math.abs(armM) > 0.0001f) {
                            fz = -armM * load.loadValue / kF
                            if (fz > 0) {
                                strM = " + (" + ff.arNumber(Math.abs(load.loadValue / kF), 2, false) + ")(" +
                                    ff.arNumber(Math.abs(armM), 2, false) + ")"
                            } else {
                                strM = " - (" + ff.arNumber(Math.abs(load.loadValue / kF), 2, false) + ")(" +
                                    ff.arNumber(Math.abs(armM), 2, false) + ")"
                            }
                        } else {
                            strM = ""
                        }
                    }

                    // A horizontal point load adds +loadValue/kF to fx. Its moment is minus its
                    // vertical offset times the force, the same rule used for horizontal
                    // reactions.
                    KValue.kLoadTypePointHorizontal -> {
                        // update force from point load
                        fx = load.loadValue / kF
                        fy = 0f
                        fz = 0f

                        // find distance from reference point
                        val y = ml.startPoint.y
                        val armM = (y - refNode!!.nodeY) / kX

                        strF = ff.arNumber(Math.abs(load.loadValue / kF), 2, false)
                        strX = ff.arNumber(Math.abs(armM), 2, false)
                        if (Math.abs(armM) > 0.0001f) {
                            fz = -armM * load.loadValue / kF
                            if (fz > 0) {
                                strM = " + ($strF)($strX)"
                            } else {
                                strM = " - ($strF)($strX)"
                            }
                        } else {
                            strM = ""
                        }
                    }

                    // Uniform and triangular loads are delegated to helpers. Each helper returns
                    // signed x and y resultants, their moment about refNode, and the ready-made
                    // moment text.
                    KValue.kLoadTypeUniform -> {

                        // set moment info
                        val loadInfo = getMomentUniformLoad(load, refNode)

                        fx = loadInfo.xValue
                        fy = loadInfo.yValue

                        fz = loadInfo.momentValue
                        strM = loadInfo.momentString
                    }

                    KValue.kLoadTypeTriangleRight -> {

                        val loadInfo = getMomentRightTriangleLoad(load, refNode)

                        fx = loadInfo.xValue
                        fy = loadInfo.yValue
                        fz = loadInfo.momentValue
                        strM = loadInfo.momentString
                    }

                    KValue.kLoadTypeTriangleLeft -> {
                        // update load value
                        val loadInfo = getMomentLeftTriangleLoad(load, refNode)
                        fx = loadInfo.xValue
                        fy = loadInfo.yValue
                        fz = loadInfo.momentValue
                        strM = loadInfo.momentString
                    }
                    // The stored value of an applied moment enters the sum with its sign reversed.
                    // A term with a sign is always written, even when the value is small.
                    KValue.kLoadTypeMoment -> {
                        // update moment from applied moment
                        fx = 0f
                        fy = 0f
                        fz = -load.loadValue / kM
                        strM = ff.arNumber(Math.abs(load.loadValue / kM), 2, false)
                        if (fz > 0) {
                            strM = " + ${strM!!}"
                        } else {
                            strM = " - ${strM!!}"
                        }
                    }
                }

                // update ft to string
                if (Math.abs(fx) > 0.0001f && fx > 0) {
                    eq.sumFx = eq.sumFx + " + " + ff.arNumber(Math.abs(fx), 2, false)
                } else if (Math.abs(fx) > 0.0001f && fx < 0) {
                    eq.sumFx = eq.sumFx + " - " + ff.arNumber(Math.abs(fx), 2, false)
                }
                if (Math.abs(fy) > 0.0001f && fy > 0) {
                    eq.sumFy = eq.sumFy + " + " + ff.arNumber(Math.abs(fy), 2, false)
                } else if (Math.abs(fy) > 0.0001f && fy < 0) {
                    eq.sumFy = eq.sumFy + " - " + ff.arNumber(Math.abs(fy), 2, false)
                }
                // A moment term is added only when the branch produced some text. An empty string
                // means the arm was too small to matter.
                if (strM!!.length > 0) {
                    eq.sumFz = eq.sumFz + strM
                }

                // update sum force
                sumX += fx
                sumY += fy
                sumZ += fz

                // update variable
                fx = 0f
                fy = 0f
                fz = 0f

            }

            // Each equation is closed with " = " and its total, formatted by arNumber with 4 as
            // its second argument. If nothing contributed, the string is just " = " followed by
            // the formatted zero.
            eq.sumFx = eq.sumFx + " = " + ff.arNumber(sumX, 4, false)
            eq.sumFy = eq.sumFy + " = " + ff.arNumber(sumY, 4, false)
            eq.sumFz = eq.sumFz + " = " + ff.arNumber(sumZ, 4, false)

            return eq
        }

    /**
     * Holds the three finished equation strings that onCreateView puts into txtFx, txtFy and
     * txtFz.
     */
    inner class Equilibrium internal constructor() {
        internal var sumFx: String = ""
        internal var sumFy: String = ""
        internal var sumFz: String = ""
    }

    /**
     * Result of one distributed load: its force components already divided by kW, its moment about
     * the reference node, and the moment text, which is empty when both moment parts are
     * negligible.
     */
    inner class MomentDistributedLoad internal constructor() {
        internal var xValue: Float = 0.toFloat()
        internal var yValue: Float = 0.toFloat()
        internal var momentValue: Float = 0.toFloat()
        internal var momentString: String? = null
    }

    /**
     * The equilibriumCheck getter must run before setDrawReaction and the unit line. Until it
     * runs, kF and kM are zero and the unit labels are empty.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mView = inflater!!.inflate(R.layout.fragment_equilibrium, container, false)
        val txtFx = mView.findViewById(R.id.txtFx) as TextView
        val txtFy = mView.findViewById(R.id.txtFy) as TextView
        val txtFz = mView.findViewById(R.id.txtFz) as TextView

        val eq = equilibriumCheck
        txtFx.text = eq.sumFx
        txtFy.text = eq.sumFy
        txtFz.text = eq.sumFz

        val frameView = mView.findViewById(R.id.frameView) as FrameView

        // set database to draw frame
        frameView.db = db
        frameView.curFrame = curFrame

        // view property
        frameView.setDrawLoad(true)
        // The force and moment factors are passed on, so the drawn reactions can be scaled the
        // same way as the sums.
        frameView.setDrawReaction(true, kF, kM)

        // txt show unit information

        val txtUnit = mView.findViewById(R.id.txtUnit) as TextView
        val strUnit = "Base Units:  $uX,  $uF,  $uM,  $uE,  $uA,  $uI"
        txtUnit.text = strUnit


        return mView
    }

    /**
     * The load covers the part of the member between offset a from the start node and offset b
     * from the end node, a length c = L - a - b. The resultant is intensity times c divided by kW,
     * and it acts at the middle of that part. Example: L=6, a=1, b=1 gives c=4. With intensity 5
     * and kW=1, the resultant is 20, acting 3 along the member from fromNode.
     */
    private fun getMomentUniformLoad(load: Load, refNode: Node?): MomentDistributedLoad {
        // declare varible in function
        var Mx: Float
        var My: Float
        var armX: Float
        var armY: Float
        var strM: String? = ""
        var str1: String
        var str2: String

        // set moment info
        val momentInfo = MomentDistributedLoad()
        var wX = 0f // udl magnitude in x direction
        var wY = 0f // udl magnitude in y direction
        var cgX = 0f // x of load c.g.
        var cgY = 0f // y of load c.g.

        // find element info
        val atElem = curFrame.getMember(load.atElement)
        val fromNode = atElem!!.nodeFrom
        val toNode = atElem.nodeTo
        val elemInfo = ff.getElementInfo(curFrame, atElem)
        val sinVal = Math.abs(Math.sin(elemInfo!!.radian.toDouble()).toFloat())
        val cosVal = Math.abs(Math.cos(elemInfo.radian.toDouble()).toFloat())

        // find load information
        val L = elemInfo.length
        val a = load.atLeft
        val b = load.atRight
        val c = L - a - b

        // find unform load magnitude
        if (load.loadDirection == 1) {
            wX = 0f
            wY = load.loadValue * c / kW

            // find c.g. location
            cgX = fromNode.nodeX + (if (fromNode.nodeX < toNode.nodeX) 1 else -1) * (c / 2 + a) * Math.cos(elemInfo.radian.toDouble()).toFloat()
            cgY = fromNode.nodeY + (if (fromNode.nodeY < toNode.nodeY) 1 else -1) * (c / 2 + a) * Math.sin(elemInfo.radian.toDouble()).toFloat()

        } else if (load.loadDirection == 2) {
            wX = load.loadValue * c / kW
            wY = 0f

            // find c.g. location
            if (elemInfo.radian < 0) {
                cgX = fromNode.nodeX + (if (fromNode.nodeX < toNode.nodeX) 1 else -1) * (c / 2 + a) * Math.cos(elemInfo.radian.toDouble()).toFloat()
                cgY = toNode.nodeY + (if (fromNode.nodeY < toNode.nodeY) 1 else -1) * (c / 2 + b) * Math.sin(elemInfo.radian.toDouble()).toFloat()
            } else {
                cgX = fromNode.nodeX + (if (fromNode.nodeX < toNode.nodeX) 1 else -1) * (c / 2 + a) * Math.cos(elemInfo.radian.toDouble()).toFloat()
                cgY = fromNode.nodeY + (if (fromNode.nodeY < toNode.nodeY) 1 else -1) * (c / 2 + a) * Math.sin(elemInfo.radian.toDouble()).toFloat()
            }
        } else {

            // Here the horizontal part uses |sin| and the vertical part uses |cos| of the member
            // angle. Both are sizes only, and the signs are applied when the result is returned.
            wX = load.loadValue * c * sinVal / kW
            wY = load.loadValue * c * cosVal / kW

            cgX = fromNode.nodeX + (if (fromNode.nodeX < toNode.nodeX) 1 else -1) * (c / 2 + a) * cosVal
            cgY = fromNode.nodeY + (if (fromNode.nodeY < toNode.nodeY) 1 else -1) * (c / 2 + a) * sinVal

        }

        // update moment in x direction
        armX = (refNode!!.nodeX - cgX) / kX
        armY = (refNode.nodeY - cgY) / kX
        // The horizontal moment changes sign with the sign of the member angle, the same factor
        // that sets the sign of xValue below. Example: wY=20, cgX=3, reference at x=0. Then
        // armX=-3 and My=-60, written as " - (20)(3)".
        Mx = wX * armY * if (elemInfo.radian > 0) 1 else -1
        My = wY * armX

        // moment string
        if (Math.abs(Mx) > 0.0001f) {
            str1 = ff.arNumber(Math.abs(wX), 2, false)
            str2 = ff.arNumber(Math.abs(armY), 2, false)
            strM = if (Mx > 0) strM + " + " else strM!! + " - "
            strM += "(" + str1 + ")(" + str2 + ")"
        }

        if (Math.abs(My) > 0.0001f) {
            str1 = ff.arNumber(Math.abs(wY), 2, false)
            str2 = ff.arNumber(Math.abs(armX), 2, false)
            strM = if (My > 0) strM + " + " else strM!! + " - "
            strM += "(" + str1 + ")(" + str2 + ")"
        }

        // yValue is negated so that a positive intensity counts as a downward force. This matches
        // the sign used in the moment above.
        momentInfo.xValue = (if (elemInfo.radian > 0) 1 else -1) * wX
        momentInfo.yValue = -wY
        momentInfo.momentString = strM
        momentInfo.momentValue = Mx + My

        return momentInfo
    }

    /**
     * Load rising from zero at offset a to its peak at the far end of the loaded part. The
     * resultant is half of intensity times c, and it acts a + 2c/3 from fromNode. Example: a=0 and
     * c=6 put it 4 along the member.
     */
    private fun getMomentRightTriangleLoad(load: Load, refNode: Node?): MomentDistributedLoad {

        // declare varible in function
        var Mx: Float
        var My: Float
        var armX: Float
        var armY: Float
        var strM: String? = ""
        var str1: String
        var str2: String

        // set moment info
        val momentInfo = MomentDistributedLoad()
        var wX = 0f // load resultant in x direction
        var wY = 0f // load resultant in y direction
        var cgX = 0f // x of load c.g.
        var cgY = 0f // y of load c.g.

        // find element info
        val atElem = curFrame.getMember(load.atElement)
        val fromNode = atElem!!.nodeFrom
        val toNode = atElem.nodeTo
        val elemInfo = ff.getElementInfo(curFrame, atElem)

        // find load information
        val a = load.atLeft
        val b = load.atRight
        val c = elemInfo!!.length - a - b
        val sinVal = Math.abs(Math.sin(elemInfo.radian.toDouble()).toFloat())
        val cosVal = Math.abs(Math.cos(elemInfo.radian.toDouble()).toFloat())

        // find unform load magnitude
        if (load.loadDirection == 1) {
            wX = 0f
            // Half of intensity times length is the area of the triangular load.
            wY = 0.5f * load.loadValue * c / kW
        } else if (load.loadDirection == 2) {
            wX = 0.5f * load.loadValue * c / kW
            wY = 0f
        } else {

            wX = 0.5f * c * load.loadValue * sinVal / kW
            wY = 0.5f * c * load.loadValue * cosVal / kW
        }

        // centroid from start point
        cgX = fromNode.nodeX + (if (fromNode.nodeX < toNode.nodeX) 1 else -1) * (2 * c / 3 + a) * cosVal
        cgY = fromNode.nodeY + (if (fromNode.nodeY < toNode.nodeY) 1 else -1) * (2 * c / 3 + a) * sinVal

        // update moment in x direction
        armX = (refNode!!.nodeX - cgX) / kX
        armY = (refNode.nodeY - cgY) / kX
        Mx = wX * armY * if (elemInfo.radian > 0) 1 else -1
        My = wY * armX

        // moment string
        if (Math.abs(Mx) > 0.0001f) {
            str1 = ff.arNumber(Math.abs(wX), 2, false)
            str2 = ff.arNumber(Math.abs(armY), 2, false)
            strM = if (Mx > 0) strM + " + " else strM!! + " - "
            strM += "(" + str1 + ")(" + str2 + ")"
        }
        if (Math.abs(My) > 0.0001f) {
            str1 = ff.arNumber(Math.abs(wY), 2, false)
            str2 = ff.arNumber(Math.abs(armX), 2, false)
            strM = if (My > 0) strM + " + " else strM!! + " - "
            strM += "(" + str1 + ")(" + str2 + ")"
        }

        // The signs follow the same rules as the uniform load, so all three helpers return
        // components that the load loop handles alike.
        momentInfo.xValue = (if (elemInfo.radian > 0) 1 else -1) * wX
        momentInfo.yValue = -wY
        momentInfo.momentString = strM
        momentInfo.momentValue = Mx + My

        return momentInfo
    }

    /**
     * Load at its peak at the near end of the loaded part. The resultant is again half of
     * intensity times c, but it acts a + c/3 from fromNode. Example: a=0 and c=6 put it 2 along
     * the member.
     */
    private fun getMomentLeftTriangleLoad(load: Load, refNode: Node?): MomentDistributedLoad {

        // delcare varible in function
        var Mx: Float
        var My: Float
        var armX: Float
        var armY: Float
        var strM: String? = ""
        var str1: String
        var str2: String

        // set moment info
        val momentInfo = MomentDistributedLoad()
        var wX = 0f // load resultant in x direction
        var wY = 0f // load resultant in y direction
        var cgX = 0f // x of load c.g.
        var cgY = 0f // y of load c.g.

        // find element info
        val atElem = curFrame.getMember(load.atElement)
        val fromNode = atElem!!.nodeFrom
        val toNode = atElem.nodeTo
        val memInfo = ff.getElementInfo(curFrame, atElem)

        // find load information
        val a = load.atLeft
        val b = load.atRight
        val c = memInfo!!.length - a - b
        val sinVal = Math.abs(Math.sin(memInfo.radian.toDouble()).toFloat())
        val cosVal = Math.abs(Math.cos(memInfo.radian.toDouble()).toFloat())

        // find unform load magnitude
        if (load.loadDirection == 1) {
            wX = 0f
            wY = 0.5f * load.loadValue * c / kW
        } else if (load.loadDirection == 2) {
            wX = 0.5f * load.loadValue * c / kW
            wY = 0f
        } else {

            wX = 0.5f * c * load.loadValue * sinVal / kW
            wY = 0.5f * c * load.loadValue * cosVal / kW
        }

        // find c.g. location
        cgX = fromNode.nodeX + (if (fromNode.nodeX < toNode.nodeX) 1 else -1) * (c / 3 + a) * cosVal
        cgY = fromNode.nodeY + (if (fromNode.nodeY < toNode.nodeY) 1 else -1) * (c / 3 + a) * sinVal

        // update moment in x direction
        armX = (refNode!!.nodeX - cgX) / kX
        armY = (refNode.nodeY - cgY) / kX
        Mx = wX * armY * if (memInfo.radian > 0) 1 else -1
        My = wY * armX

        // moment string
        if (Math.abs(Mx) > 0.0001f) {
            str1 = ff.arNumber(Math.abs(wX), 2, false)
            str2 = ff.arNumber(Math.abs(armY), 2, false)
            strM = if (Mx > 0) strM + " + " else strM!! + " - "
            strM += "(" + str1 + ")(" + str2 + ")"
        }

        if (Math.abs(My) > 0.0001f) {
            str1 = ff.arNumber(Math.abs(wY), 2, false)
            str2 = ff.arNumber(Math.abs(armX), 2, false)
            strM = if (My > 0) strM + " + " else strM!! + " - "
            strM += "(" + str1 + ")(" + str2 + ")"
        }

        // These values are returned in the same form as the other two helpers, so the load loop
        // adds them without special handling.
        momentInfo.xValue = (if (memInfo.radian > 0) 1 else -1) * wX
        momentInfo.yValue = -wY
        momentInfo.momentString = strM
        momentInfo.momentValue = Mx + My

        return momentInfo
    }
}
