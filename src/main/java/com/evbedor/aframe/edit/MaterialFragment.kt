package com.evbedor.aframe.edit

import android.app.AlertDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import com.evbedor.aframelite.R
import com.evbedor.aframe.data.DatabaseManager
import com.evbedor.aframe.obj.Frame
import com.evbedor.aframe.obj.Material
import com.evbedor.aframe.util.ActivitiesBridge
import com.evbedor.aframelite.util.FF
import com.evbedor.aframe.view.FrameView

import kotlinx.android.synthetic.full.fragment_material.*

class MaterialFragment : Fragment() {
    private var curEditText: EditText? = null
    private var db: DatabaseManager = DatabaseManager.getInstance(activity)
    private var curFrame: Frame = ActivitiesBridge.getCurrentFrame()
    // Read from index 0 when the fragment is constructed, so the frame must already hold a
    // material.
    private var curMaterial: Material = curFrame.materials[0]
    private var curIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_material, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setFrameView()
        setTextView()
        setNavigation()
        setZooming()

        setCurMaterial(curIndex)
    }

    fun setCurMaterial(index: Int){
        // Wrap around at both ends of the material list
        curIndex = if(index < 0) curFrame.materials.lastIndex else index
        curIndex = if(curIndex > curFrame.materials.lastIndex) 0 else curIndex

        curMaterial = curFrame.materials[curIndex]
        refreshView()
    }

    // Stored values are divided by the frame's kE, kA and kI for display, the reverse of the
    // multiplication done when a field is committed.
    fun refreshView(){
        txtMatNo.setText(curMaterial.matNo.toString())
        txtMatName.setText(curMaterial.matName)
        txtE.setText(FF.arNumber(curMaterial.matE / curFrame.kE,"","",2))
        txtA.setText(FF.arNumber(curMaterial.matA  / curFrame.kA,"","",2))
        txtI.setText(FF.arNumber(curMaterial.matI  / curFrame.kI,"","",2))

        // The count of members using this material is the same count btnDelete checks before a
        // delete.
        txt_total_members.text = "Total members used: ${curMaterial.members().size}"
        frameView.setCurMaterial(curMaterial)
    }

    fun setFrameView() {
        frameView.db = db
        frameView.curFrame = curFrame
    }

    fun setTextView(){
        lblE.text = curFrame.unitE
        lblA.text = curFrame.unitA
        lblI.text = curFrame.unitI

        txtMatNo.setOnKeyListener(onEditTextChanged)
        txtMatName.setOnKeyListener(onEditTextChanged)
        txtE.setOnKeyListener(onEditTextChanged)
        txtA.setOnKeyListener(onEditTextChanged)
        txtI.setOnKeyListener(onEditTextChanged)

        txtMatNo.setOnTouchListener(txtTouch)
        txtMatName.setOnTouchListener(txtTouch)
        txtE.setOnTouchListener(txtTouch)
        txtA.setOnTouchListener(txtTouch)
        txtI.setOnTouchListener(txtTouch)
    }

    fun setNavigation(){
        btnNext.setOnClickListener {
            curIndex++
            setCurMaterial(curIndex)
        }

        btnAdd.setOnClickListener {
            // addNewMaterial returns the new material, which is appended to the list and selected
            // at the last index.
            curFrame.materials.add(db.addNewMaterial(curFrame))
            setCurMaterial(curFrame.materials.lastIndex)
        }

        btnDelete.setOnClickListener {
            // Only an unused material may be deleted, and at least one must remain
            if(curFrame.materials.size <= 1 || curMaterial.members().size > 0){
                Toast.makeText(activity, "Cannot delete material!", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            val builder = AlertDialog.Builder(activity)
            builder.setMessage("Delete Material ${curMaterial.matNo}?")
                .setCancelable(false)
                .setPositiveButton("Yes"){
                        _,_ ->
                    confirmDelete()
                }
                .setNegativeButton("No"){
                        dialog,_ -> dialog.cancel()
                }
                .show()
        }

        btnPrevious.setOnClickListener {
            curIndex--
            setCurMaterial(curIndex)
        }
    }

    // curIndex is kept, so the next material takes the deleted one's place; deleting index 2 of 3
    // leaves lastIndex 1, and setCurMaterial wraps 2 to 0.
    fun confirmDelete(){
        curFrame.materials.remove(curMaterial)
        db.deleteMaterial(curMaterial)

        setCurMaterial(curIndex)
    }

    fun setZooming(){
        btnZoomOut.setOnClickListener {
            frameView.zoomWith(0.9f)
        }

        btnReset.setOnClickListener {
            frameView.zoomReset()
        }

        btnZoomIn.setOnClickListener {
            frameView.zoomWith(1.1f)
        }
    }

    val onEditTextChanged: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            // If the event is a key-down event on the "enter" button
            // The keyboard's Next action reaches this key listener as an Enter flagged as an
            // editor action, so it commits once, on ACTION_DOWN, like Enter.
            val isNextKey = (event.action == KeyEvent.ACTION_DOWN && (event.flags and KeyEvent.FLAG_EDITOR_ACTION) != 0)
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER || isNextKey) {
                val editText = v as EditText

                // An empty field, such as a touched field left blank, writes nothing, and
                // refreshView then fills it again from the model.
                if(editText.text.isNotEmpty()) {
                    val txtStr = editText.text.toString()

                    when (editText) {
                        txtMatNo -> curMaterial.matNo = txtStr.toIntOrNull() ?: curMaterial.matNo
                        txtMatName -> curMaterial.matName = txtStr
                        // Typed values are multiplied by the unit factor; 210 with kE 1000 is
                        // stored as 210000, and text that does not parse keeps the old value.
                        txtE -> curMaterial.matE = (txtStr.toFloatOrNull() ?: (curMaterial.matE / curFrame.kE)) * curFrame.kE
                        txtA -> curMaterial.matA = (txtStr.toFloatOrNull() ?: (curMaterial.matA / curFrame.kA)) * curFrame.kA
                        txtI -> curMaterial.matI = (txtStr.toFloatOrNull() ?: (curMaterial.matI / curFrame.kI)) * curFrame.kI
                    }

                    db.updateMaterial(curMaterial)
                }

                // The fields are refilled after each commit, which also clears a blank field's
                // hint state.
                refreshView()
            }
            // Returning false lets the EditText still process the key after the commit.
            return false
        }
    }

    internal var txtTouch: View.OnTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Commit the previously edited field before switching to the touched one
            if (curEditText != null) {
                if(curEditText!!.text.isNotEmpty()) {
                    val txtStr = curEditText!!.text.toString()

                    when (curEditText) {
                        txtMatNo -> curMaterial.matNo = txtStr.toIntOrNull() ?: curMaterial.matNo
                        txtMatName -> curMaterial.matName = txtStr
                        txtE -> curMaterial.matE = (txtStr.toFloatOrNull() ?: (curMaterial.matE / curFrame.kE)) * curFrame.kE
                        txtA -> curMaterial.matA = (txtStr.toFloatOrNull() ?: (curMaterial.matA / curFrame.kA)) * curFrame.kA
                        txtI -> curMaterial.matI = (txtStr.toFloatOrNull() ?: (curMaterial.matI / curFrame.kI)) * curFrame.kI
                    }

                    db.updateMaterial(curMaterial)
                }

                refreshView()
            }

            // The old value stays as a hint while the field is cleared for typing, and the field
            // is remembered so the next touch elsewhere commits it.
            val txt = v as EditText
            txt.hint = txt.text
            txt.setText("")
            curEditText = txt

            // Returning false lets the EditText take focus and open the keyboard.
            return false
        }
    }
}
