/*
 * Builds the deformation screen: it reads the current frame and its calculation from
 * ActivitiesBridge, hands them with the database to a FrameView set to draw deformation instead of
 * loads, and lets two buttons change the drawing scale. The scale lives only in the txtScale text,
 * which each click parses, changes by 0.5, writes back and passes to setDrawDeformation before
 * redrawing.
 */
package com.evbedor.aframelite.result

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.evbedor.aframelite.R
import com.evbedor.aframelite.data.DatabaseManager
import com.evbedor.aframelite.util.ActivitiesBridge
import com.evbedor.aframelite.view.FrameView
import java.util.Locale
import kotlin.math.abs

/**
 * Shows the deformed shape of the current frame with an adjustable scale.
 */
class DeformationFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val mView = inflater!!.inflate(R.layout.fragment_deformation, container, false)

        // get global variable
        val curFrame = ActivitiesBridge.getCurrentFrame()
        val db = DatabaseManager.getInstance(activity)
        val fc = ActivitiesBridge.getFrameCalculation()

        // initiate frameView
        val frameView = mView.findViewById(R.id.frameView) as FrameView
        frameView.db = db
        frameView.curFrame = curFrame
        frameView.setDrawLoad(false)

        val memberShearMoment = fc.memberShearMoment
        // The first draw uses scale 1.0 whatever txtScale shows; the click listeners below re-read
        // fc.memberShearMoment on each press rather than reusing this value.
        frameView.setDrawDeformation(true, memberShearMoment, 1.0f)

        val txtScale = mView.findViewById(R.id.txtScale) as TextView
        val btnUp = mView.findViewById(R.id.btnUp) as Button
        val btnDown = mView.findViewById(R.id.btnDown) as Button

        btnUp.setOnClickListener {
            var scale = txtScale.text.toString().toFloat()
            scale += 0.5f
            // Fixed locale so the text can be parsed back as a float
            txtScale.text = String.format(Locale.US, "%.2f", scale)
            frameView.setDrawDeformation(true, fc.memberShearMoment, scale)
            frameView.invalidate()
        }

        btnDown.setOnClickListener {
            var scale = txtScale.text.toString().toFloat()
            // Floats are compared with a tolerance, so 1.5 minus 0.5 is written as 1.00, parses
            // back as 1.0, and the next press of the down button shows a toast instead of lowering
            // the scale.
            if (abs(scale - 1) <= 0.0001f) {
                Toast.makeText(context, "Minimum scale = 1.0.",Toast.LENGTH_LONG).show()
            }else {
                scale -= 0.5f
                txtScale.text = String.format(Locale.US, "%.2f", scale)
                frameView.setDrawDeformation(true, fc.memberShearMoment, scale)
                frameView.invalidate()
            }
        }



        return mView
    }

}
