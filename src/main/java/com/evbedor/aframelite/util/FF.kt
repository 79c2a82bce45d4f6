/*
 * Formats numbers and builds the rows of the node, member and section report tables. arNumber
 * picks a fixed-point or scientific pattern from the value's magnitude, and each row builder
 * divides raw frame values by the frame's unit factors before formatting them with the frame's
 * decimal counts. Each builder seeds its list with an empty row, appends one list of string cells
 * per node, member or section point, then drops the seed, so an empty input yields an empty list.
 */
package com.evbedor.aframelite.util

import com.evbedor.aframelite.obj.Frame
import com.evbedor.aframelite.obj.Material

/**
 * Helper providing formatted report tables.
 */
object FF {

    fun arNumber(value: Float, preF: String, sufF: String, n: Int): String {
        // Smallest magnitude that fixed point can show at n decimals, e.g. n = 2 gives 0.01.
        val minVal = 1f / Math.pow(10.0, n.toDouble()).toFloat()
        var fm = "%,.${n}f"
        // Magnitudes above 100000 or below 1e-5 switch to scientific notation, e.g. 250000 with n
        // = 2 becomes 2.50E+05; values at or below 1e-10 stay fixed, so zero prints as 0.00.
        if ((Math.abs(value) > 100000 || Math.abs(value) < 1e-5) && Math.abs(value) > 1e-10) {
            fm = "%.${n}E"
        }
        // A nonzero value that would round to zero in fixed point, such as 0.004 with n = 2, also
        // goes scientific and prints as 4.00E-03.
        if (Math.abs(value) < minVal && Math.abs(value) > 0) {
            fm = "%.${n}E"
        }
        // String.format without a Locale uses the device's default locale, so the decimal and
        // grouping separators follow it.
        return preF + String.format(fm, value) + sufF
    }

    /**
     * Returns node report data (excluding header row).
     * Each entry is a list of string cells.
     */
    fun getNodeData(frame: Frame): List<List<String>> {
        val data = mutableListOf<MutableList<String>>(mutableListOf())
        val kM = frame.kMoment
        val kF = frame.kReaction
        val kDeflection = frame.kDeflection

        frame.nodes.forEach {
            val rowData = ArrayList<String>()
            rowData.add("${it.nodeNo}")
            rowData.add(arNumber(it.nodeX / frame.kX, "", "", 2))
            rowData.add(arNumber(it.nodeY / frame.kX, "", "", 2))
            // A restraint flag of 0 marks that direction as supported with a dot; only supported
            // directions get a reaction value, and the others show a dash.
            rowData.add(if (it.nodeResX == 0) "●" else "")
            rowData.add(if (it.nodeResY == 0) "●" else "")
            rowData.add(if (it.nodeResZ == 0) "●" else "")
            rowData.add(if (it.nodeResX == 0) arNumber(it.nodeRx / kF, "", "", 2) else "-")
            rowData.add(if (it.nodeResY == 0) arNumber(it.nodeRy / kF, "", "", 2) else "-")
            rowData.add(if (it.nodeResZ == 0) arNumber(it.nodeRz / kM, "", "", 2) else "-")
            rowData.add(arNumber(it.dispX / kDeflection, "", "", frame.decDeflection))
            rowData.add(arNumber(it.dispY / kDeflection, "", "", frame.decDeflection))
            rowData.add(arNumber(it.dispZ, "", "", frame.decDeflection))
            data.add(rowData)
        }

        // Remove the placeholder first row
        data.removeAt(0)
        return data
    }

    /**
     * Returns member report data.
     */
    fun getMemberData(frame: Frame): List<List<String>> {
        val data = mutableListOf<MutableList<String>>(mutableListOf())
        val kF = frame.kShear
        val kM = frame.kMoment
        val kE = frame.kE
        val kA = frame.kA
        val kI = frame.kI
        var mat: Material

        frame.members.forEach {
            mat = it.material()
            val rowData = ArrayList<String>()
            rowData.add("${it.elementNo}")
            rowData.add("${it.fromNode} - ${it.toNode}")
            rowData.add(arNumber(mat.matE / kE, "", "", frame.decE))
            rowData.add(arNumber(mat.matA / kA, "", "", frame.decA))
            rowData.add(arNumber(mat.matI / kI, "", "", frame.decI))
            // Axial forces use the same unit factor and decimal count as shear forces.
            rowData.add(arNumber(it.axialFrom / kF, "", "", frame.decShear))
            rowData.add(arNumber(it.shearFrom / kF, "", "", frame.decShear))
            rowData.add(arNumber(it.momentFrom / kM, "", "", frame.decMoment))
            rowData.add(arNumber(it.axialTo / kF, "", "", frame.decShear))
            rowData.add(arNumber(it.shearTo / kF, "", "", frame.decShear))
            rowData.add(arNumber(it.momentTo / kM, "", "", frame.decMoment))
            data.add(rowData)
        }

        data.removeAt(0)
        return data
    }

    /**
     * Returns section report data for a given member index.
     */
    fun getSectionData(frame: Frame, index: Int): List<List<String>> {
        // index selects one member's list of section points; each point becomes a row numbered
        // from 1.
        val memData = frame.memberShearMoment[index]
        val kX = frame.kX
        val kDef = frame.kDeflection
        val kF = frame.kShear
        val kM = frame.kMoment

        val data = mutableListOf<MutableList<String>>(mutableListOf())

        memData.forEachIndexed { i, m ->
            val rowData = ArrayList<String>()
            rowData.add("${i + 1}")
            rowData.add(arNumber(m.x / kX, "", "", frame.decX))
            rowData.add(arNumber(m.deflectionX / kDef, "", "", frame.decDeflection))
            rowData.add(arNumber(m.deflectionY / kDef, "", "", frame.decDeflection))
            rowData.add(arNumber(m.shear / kF, "", "", frame.decShear))
            rowData.add(arNumber(m.moment / kM, "", "", frame.decMoment))
            data.add(rowData)
        }

        data.removeAt(0)
        return data
    }
}
