/*
 * Edits the name, description and section count of the frame taken from ActivitiesBridge, and
 * shows that same frame in a FrameView. Each of the three text fields commits its text to curFrame
 * when Enter or the keyboard's Next action is pressed. A field also commits when another field is
 * touched, because the touch handler first saves the field touched before it. Every commit runs
 * through updateFrame, which writes the frame to the database and then reloads all three fields
 * from curFrame. db is assigned only in onViewCreated, so none of the listeners can run before
 * that method has finished.
 */
package com.evbedor.aframe.edit

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.evbedor.aframelite.R
import com.evbedor.aframe.data.DatabaseManager
import com.evbedor.aframe.obj.Frame
import com.evbedor.aframe.util.ActivitiesBridge
import com.evbedor.aframe.view.FrameView

class PropertyFragment: Fragment() {
    /**
     * Assigned in onViewCreated; if a listener fires earlier, reading it throws because the
     * lateinit property is not yet initialized.
     */
    private lateinit var db: DatabaseManager

    /**
     * Read once, when the fragment object is built. onViewCreated hands this same object to the
     * FrameView, so edits made here change what that view draws.
     */
    private var curFrame: Frame = ActivitiesBridge.getCurrentFrame()
    /**
     * The field touched most recently. The next touch on any field commits this field's text
     * before the new field takes over. It stays null until the first touch.
     */
    private var curEditText: EditText? = null

    /**
     * Shared by all three fields. Which frame property to change is worked out by comparing the
     * event's view with each field in the layout.
     */
    internal var txtChanged: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            // Handle keyboard event on txt Changed
            // The keyboard's Next action reaches this key listener as an Enter flagged as an
            // editor action, so it commits once, on ACTION_DOWN, like Enter.
            val isNextKey = (event.action == KeyEvent.ACTION_DOWN && (event.flags and KeyEvent.FLAG_EDITOR_ACTION) != 0)
            if ((event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) || isNextKey) {
                val editText = v as EditText
                // Empty text is never written. The key is still consumed below, so an empty field
                // keeps showing its hint and nothing else happens.
                if (editText.text.length > 0) {
                    val strText = editText.text.toString()
                    if (editText == view.findViewById<EditText>(R.id.txtFrameNo)) {
                        curFrame.frameName = strText
                    } else if (editText == view.findViewById<EditText>(R.id.txtFrameDescription)) {
                        curFrame.frameDescription = strText
                    } else if (editText == view.findViewById<EditText>(R.id.txtSections)) {
                        // Text that does not parse as an integer keeps the old count. For example,
                        // "3a" gives null, so sections is unchanged, and the refresh inside
                        // updateFrame puts the old number back in the field.
                        curFrame.sections = strText.toIntOrNull() ?: curFrame.sections
                    }
                    updateFrame()
                }
                // Consuming both Enter and the editor action keeps the EditText from inserting a
                // line break or moving focus on its own.
                return true
            }
            // Other keys, and the ACTION_UP half of Enter, go to the EditText's default handling.
            return false
        }
    }

    /**
     * Runs on every touch event a field receives, not only the first press. So the hint swap below
     * happens again for each event in the gesture.
     */
    internal var txtTouch: View.OnTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // Handle touch event on txt
            if (curEditText != null) {
                // Saves the previously touched field first. If that is the field now being
                // touched, its new text is committed before being moved into the hint.
                if (curEditText!!.text.isNotEmpty()) {
                    val text = curEditText
                    val strText = text!!.text.toString()
                    if (text == view.findViewById<EditText>(R.id.txtFrameNo)) {
                        curFrame.frameName = strText
                    } else if (text == view.findViewById<EditText>(R.id.txtFrameDescription)) {
                        curFrame.frameDescription = strText
                    } else if (text == view.findViewById<EditText>(R.id.txtSections)) {
                        curFrame.sections = strText.toIntOrNull() ?: curFrame.sections
                    }
                    updateFrame()
                } else {
                    // An emptied field is not saved. Refreshing from curFrame refills it, and the
                    // other fields too, with the stored values.
                    refreshView()
                }
            }

            // With no nodes, the touch is consumed and the field is left as it is. No hint swap
            // happens and no field is recorded.
            if (curFrame.nodes.size == 0) {
                Toast.makeText(activity, "No current element to edit.\nPlease add new element first.", Toast.LENGTH_SHORT).show()
                return true
            }

            val txt = v as EditText
            // The old value moves into the hint so it stays visible while the user types a new
            // one. The empty field then becomes the one committed on the next touch or Enter.
            txt.hint = txt.text
            txt.setText("")
            curEditText = txt
            // Returning false lets the EditText still take focus and place the cursor as normal.
            return false
        }
    }

    /**
     * Asks for confirmation first. Cancel only dismisses the dialog; Delete removes the frame by
     * its ID and closes the host activity.
     */
    internal var btnDeleteClick: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(it: View?) {
            // Delete current frame
            val alert = AlertDialog.Builder(activity)

            alert.setTitle("Delete Frame: " + curFrame.frameName)

            alert.setPositiveButton("Delete",  object: DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                    // delete & exit canvas
                    db.deleteFrame(curFrame.frameID)
                    // The host activity is closed because the frame it was showing has just been
                    // deleted from the database.
                    activity.finish()
                }

            })

            alert.setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                    dialogInterface.dismiss()
                }

            })

            val dialog = alert.create()
            dialog.show()
        }

    }

    internal var btnCopyClick: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(it: View?) {
            // The copy, with its nodes, members, loads, units and decimals, is listed when the
            // frame list shows again.
            val copy = db.copyFrame(curFrame)
            // The name shown is the one on the Frame object returned by copyFrame, not the current
            // frame's name.
            Toast.makeText(activity, "Copied to " + copy.frameName, Toast.LENGTH_SHORT).show()
        }

    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Works through the fragment's own view, which is set by the time onViewCreated runs,
        // rather than through the nullable parameter.
        val frmCanDraw = this.view.findViewById<FrameView>(R.id.frameView)
        frmCanDraw.curFrame = curFrame
        // This is the only place db is assigned. The key, touch and button listeners below all
        // depend on it.
        db = DatabaseManager.getInstance(activity)

        val txtNo = this.view.findViewById<EditText>(R.id.txtFrameNo)
        val txtDes = this.view.findViewById<EditText>(R.id.txtFrameDescription)
        val txtSec = this.view.findViewById<EditText>(R.id.txtSections)

        txtNo.setOnKeyListener(txtChanged)
        txtDes.setOnKeyListener(txtChanged)
        txtSec.setOnKeyListener(txtChanged)

        txtNo.setOnTouchListener(txtTouch)
        txtDes.setOnTouchListener(txtTouch)
        txtSec.setOnTouchListener(txtTouch)

        val btnDelete = this.view.findViewById<Button>(R.id.btnDelete)
        btnDelete.setOnClickListener(btnDeleteClick)

        val btnCopy = this.view.findViewById<Button>(R.id.btnCopy)
        btnCopy.setOnClickListener(btnCopyClick)

        val btnSetting = this.view.findViewById<Button>(R.id.btnUnitSettings)
        btnSetting.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // Opens FrameSetting for the unit settings. onResume refreshes the fields when
                // this fragment comes back to the front.
                val intent = Intent(activity, FrameSetting::class.java)
                startActivity(intent)
            }

        })

        // Fills the fields for the first time, after all listeners are in place.
        refreshView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Keeps the soft keyboard hidden when the window first appears; it only shows once a field
        // is touched.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // attachToRoot is false because the fragment manager adds the inflated view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_property, container, false)
    }

    /**
     * Overwrites all three fields from curFrame, including any text being typed in a field that
     * was not committed. sections is written as a base-10 integer.
     */
    private fun refreshView() {
        val txtNo = view.findViewById<EditText>(R.id.txtFrameNo)
        val txtDes = view.findViewById<EditText>(R.id.txtFrameDescription)
        val txtSec = view.findViewById<EditText>(R.id.txtSections)
        txtNo.setText(curFrame.frameName)
        txtDes.setText(curFrame.frameDescription)
        txtSec.setText(curFrame.sections.toString(10))
    }

    /**
     * Reloads the fields each time the fragment resumes, so a return from FrameSetting shows
     * curFrame as it stands then.
     */
    override fun onResume() {
        super.onResume()
        refreshView()
    }

    /**
     * Saves before refreshing, so the fields show what was actually stored. For example, a
     * rejected section count reappears as the old value.
     */
    private fun updateFrame() {
        db.updateFrame(curFrame)
        refreshView()
    }
}
