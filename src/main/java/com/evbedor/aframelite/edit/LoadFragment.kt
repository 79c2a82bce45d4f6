/*
 * Edits the loads of the current frame one at a time: a load's number, value, position along a
 * member, type and direction can be changed, and loads can be added, deleted or stepped through.
 * onViewCreated wires the fields, buttons and spinners, then setCurLoad picks a load by index and
 * refreshView copies it into the widgets and the frame drawing. Edits come back through key and
 * touch listeners or spinner selections, which change curLoad or call dbManager, and then
 * updateLoad runs dbManager.checkLoad and redraws. Values are shown divided by a scale factor
 * (getK() for load values, kX for positions) and multiplied by it again on commit. curLoad,
 * curIndex and the spLoad selection form shared state that the navigation paths keep in step.
 */
package com.evbedor.aframelite.edit

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Toast

import com.evbedor.aframelite.Load
import com.evbedor.aframelite.R
import com.evbedor.aframelite.data.DatabaseManager
import com.evbedor.aframelite.obj.Element
import com.evbedor.aframelite.obj.Frame
import com.evbedor.aframelite.util.ActivitiesBridge

import kotlinx.android.synthetic.main.fragment_load.view.*

import java.util.ArrayList

class LoadFragment : Fragment() {
    internal lateinit var dbManager: DatabaseManager
    internal lateinit var memberList: ArrayList<String>
    /**
     * Taken from ActivitiesBridge when the fragment is constructed, not when its view is created.
     */
    private var curFrame: Frame = ActivitiesBridge.getCurrentFrame()
    /**
     * Position of curLoad in curFrame.loads, and the position that spLoad is kept showing.
     */
    private var curIndex: Int = 0
    /**
     * The field last opened by a touch, whose text is committed when another field is touched.
     */
    internal var curEditText: EditText? = null
    /**
     * Null whenever the frame has no loads; the field listeners and refreshView branch on this.
     */
    internal var curLoad: Load? = null


    /**
     * The order matters: the listeners and adapters must exist, and frameView must have its frame,
     * before setCurLoad(0) fills the widgets from the first load.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dbManager = DatabaseManager.getInstance(activity)
        dbManager.checkMembers(curFrame)
        setEditText()
        setNavigations()
        setSpinner()
        setZooming()
        setFrameView()
        setCurLoad(0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_load, container, false)
    }

    /**
     * Wraps the index at both ends. With 3 loads, index -1 selects 2 and index 3 selects 0, so the
     * next and previous buttons cycle through the list.
     */
    private fun setCurLoad(index: Int) {
        if (curFrame.loads.size > 0) {
            curIndex = if (index < 0) curFrame.loads.lastIndex else index
            curIndex = if (curIndex > curFrame.loads.lastIndex) 0 else curIndex
            curLoad = curFrame.loads[curIndex]
        } else {
            curLoad = null
        }
        refreshView()
    }

    /**
     * With no load, the text fields are blanked and the member spinner is hidden. The other
     * widgets keep their last state.
     */
    private fun refreshView() {
        if (curLoad != null) {
            val curLoad = this.curLoad!!
            // Positions are labelled relative to the two end nodes of the member that carries the
            // load.
            val atMember = dbManager.getElement(curFrame, curLoad.atElement)!!
            val fmX = "%." + curFrame.decX + "f"
            val fmL = "%." + curLoad.getDec() + "f"
            view!!.lblLoadValue.text = "Load value (${curLoad.getUnit()})"
            view!!.lblFromNode1.text = "from node ${atMember.fromNode} (${curFrame.unitX})"
            view!!.lblFromNode2.text = "from node ${atMember.toNode} (${curFrame.unitX})"
            view!!.txtLoadNo.setText(curLoad.loadNo.toString())
            // Stored values are divided by the scale for display. If getK() returns 1000 and
            // loadValue is 5000, the field shows 5 formatted to getDec() decimals.
            view!!.txtLoadValue.setText(fmL.format(curLoad.loadValue / curLoad.getK()))
            view!!.txtFromNode1.setText(fmX.format(curLoad.atLeft / curFrame.kX))
            view!!.txtFromNode2.setText(fmX.format(curLoad.atRight / curFrame.kX))
            view!!.spLoadType.setSelection(curLoad.loadType)
            view!!.spLoadDirection.setSelection(curLoad.loadDirection)
            val pos = memberList.indexOf("member-${curLoad.atElement}")
            view!!.spAtMember.setSelection(pos)
            view!!.frameView.invalidate()
        } else {
            view!!.txtLoadNo.setText("")
            view!!.txtLoadValue.setText("")
            view!!.txtFromNode1.setText("")
            view!!.txtFromNode2.setText("")
        }
        view!!.spAtMember.visibility = if (curLoad==null) View.INVISIBLE else View.VISIBLE
        view!!.frameView.setCurLoad(curLoad)
        // The selection is moved only when it differs. The spLoad listener calls setCurLoad only
        // when the position differs from curIndex, so this does not loop.
        if (view!!.spLoad.selectedItemPosition!=curIndex)
            view!!.spLoad.setSelection(curIndex, true)
    }

    /**
     * Shared by the field and spinner listeners after they change curLoad, so each change passes
     * through checkLoad before the widgets are refilled.
     */
    private fun updateLoad() {
        dbManager.checkLoad(curFrame, curLoad)
        refreshView()
    }

    internal var newLoad: View.OnClickListener = View.OnClickListener{
        // The new load number is one more than the last load's number in the list, or 1 when the
        // frame has none.
        var loadNo = 1
        if (curFrame.loads.size>0) {
            val lastLoad = curFrame.loads.last()
            loadNo = lastLoad.loadNo + 1
        }
        dbManager.addLoad(curFrame, loadNo)
        // The new load object is built from the last row of the frame's load cursor, which is
        // taken to be the row just added. The cursor is closed once the row has been read.
        val cLoad = dbManager.getLoads(curFrame.frameID)
        cLoad.moveToLast()
        val newLoad = Load(curFrame, cLoad)
        cLoad.close()
        curLoad = newLoad
        curFrame.loads.add(newLoad)
        curIndex = curFrame.loads.indexOf(newLoad)
        // The spinner list is rebuilt first so that it has an entry at curIndex before refreshView
        // selects it.
        refreshLoadSelection()
        refreshView()
    }
    /**
     * Deletion happens only after the user confirms in a dialog that cannot be cancelled by
     * tapping outside it. Choosing "No" just dismisses the dialog.
     */
    internal var deleteLoad: View.OnClickListener = View.OnClickListener{
        if (curLoad == null) {
            Toast.makeText(activity, "No current load to delete.", Toast.LENGTH_LONG).show()
        } else {
            val alertDlg = AlertDialog.Builder(activity)
            alertDlg.setMessage("Delete Load (${curLoad!!.loadNo})?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            confirmDelete()
                        }
                    })
                    .setNegativeButton("No", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            dialog!!.cancel()
                        }
                    }).show()
        }
    }
    /**
     * Commits the edited field on an Enter key-down or the keyboard's Next action. It returns true to
     * consume the key.
     */
    internal var txtChanged: View.OnKeyListener = View.OnKeyListener { v, keyCode, event ->
        val isNextKey = (event.action == KeyEvent.ACTION_DOWN && (event.flags and KeyEvent.FLAG_EDITOR_ACTION) != 0)
        // Commits in storage units. Unparsable or empty text keeps the current value. For example,
        // "2.5" typed in txtFromNode1 with kX 1000 is passed on as 2500. The load number and value
        // are set directly on curLoad, while the two positions go through dbManager.
        if ((event.action == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_ENTER)||isNextKey) {
            val txt = v as EditText
            val strText = txt.text.toString()
            if (txt == view!!.txtLoadNo) {
                curLoad!!.loadNo = strText.toIntOrNull()?:curLoad!!.loadNo
            } else if (txt == view!!.txtLoadValue) {
                val value = strText.toFloatOrNull()?:(curLoad!!.loadValue/curLoad!!.getK())
                curLoad!!.loadValue = value*curLoad!!.getK()
            } else if (txt == view!!.txtFromNode1) {
                val value = strText.toFloatOrNull()?:(curLoad!!.atLeft/curFrame.kX)
                dbManager.loadUpdateLeftLocation(curFrame, curLoad, value*curFrame.kX)
            } else if (txt == view!!.txtFromNode2) {
                val value = strText.toFloatOrNull()?:(curLoad!!.atRight/curFrame.kX)
                dbManager.loadUpdateRightLocation(curFrame, curLoad, value*curFrame.kX)
            }
            updateLoad()
            true
        } else {
            false
        }
    }

    // Commits the previously edited field, then clears the touched field and keeps its value as hint
    internal var txtTouch: View.OnTouchListener = View.OnTouchListener{ v, event ->
        if (curLoad==null) {
            // Returning true consumes the touch, so the field neither takes focus nor opens the
            // keyboard.
            Toast.makeText(activity, "No current load to edit.\nPlease add new load first.", Toast.LENGTH_SHORT).show()
            true
        } else {
            // Commits the field left open by the previous touch, with the same parsing and
            // fallbacks as the key listener.
            if (curEditText != null) {
                val txt = curEditText!!
                val strText = txt.text.toString()
                if (txt == view!!.txtLoadNo) {
                    curLoad!!.loadNo = strText.toIntOrNull()?:curLoad!!.loadNo
                } else if (txt == view!!.txtLoadValue) {
                    val value = strText.toFloatOrNull()?:(curLoad!!.loadValue/curLoad!!.getK())
                    curLoad!!.loadValue = value*curLoad!!.getK()
                } else if (txt == view!!.txtFromNode1) {
                    val value = strText.toFloatOrNull()?:(curLoad!!.atLeft/curFrame.kX)
                    dbManager.loadUpdateLeftLocation(curFrame, curLoad, value*curFrame.kX)
                } else if (txt == view!!.txtFromNode2) {
                    val value = strText.toFloatOrNull()?:(curLoad!!.atRight/curFrame.kX)
                    dbManager.loadUpdateRightLocation(curFrame, curLoad, value*curFrame.kX)
                }
                updateLoad()
            }
            // With no nodes, the touch is consumed as well, so no field can be opened for editing.
            if (curFrame.nodes.size == 0) {
                Toast.makeText(activity, "No current element to edit.\nPlease add new element first.", Toast.LENGTH_SHORT).show()
                true
            } else {
                val txt = v as EditText
                // The old value stays visible as a hint. If the field is left empty, the parse
                // falls back to the current value on commit.
                txt.hint = txt.text
                txt.setText("")
                curEditText = txt
                // Returning false lets the EditText handle the touch as usual and take focus.
                false
            }
        }
    }
    internal var atMemberSelected: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(adapterView: AdapterView<*>) {
        }
        override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
            if (curLoad != null) {
                // The spinner position indexes curFrame.members directly, which works because
                // memberList is built in that same order in setSpinner.
                val memNo = curFrame.members[i].elementNo
                // Only a real change is written, so the setSelection made in refreshView does not
                // trigger another update.
                if (curLoad!!.atElement != memNo) {
                    curLoad!!.atElement = memNo
                    updateLoad()
                }
            }
        }
    }
    internal var setLoadType: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(adapterView: AdapterView<*>) {
        }
        override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
            if (curLoad != null) {
                if (curLoad!!.loadType != i) {
                    curLoad!!.loadType = i
                    // The load spinner label includes the type symbol, so it is rebuilt when the
                    // type changes, before updateLoad selects the current load in it again.
                    refreshLoadSelection()
                    updateLoad()
                }
            }
        }
    }
    internal var setLoadDirection: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(adapterView: AdapterView<*>) {
        }
        override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
            if (curLoad != null) {
                // The spinner position is stored as the direction code, and refreshView selects it
                // back by the same index.
                if (curLoad!!.loadDirection != i) {
                    curLoad!!.loadDirection = i
                    updateLoad()
                }
            }
        }
    }

    /**
     * Each of the four fields gets both listeners: touch opens it for editing, and Enter or Next
     * commits it.
     */
    fun setEditText() {
        view!!.txtLoadNo.setOnKeyListener(txtChanged)
        view!!.txtLoadValue.setOnKeyListener(txtChanged)
        view!!.txtFromNode1.setOnKeyListener(txtChanged)
        view!!.txtFromNode2.setOnKeyListener(txtChanged)
        view!!.txtLoadNo.setOnTouchListener(txtTouch)
        view!!.txtLoadValue.setOnTouchListener(txtTouch)
        view!!.txtFromNode1.setOnTouchListener(txtTouch)
        view!!.txtFromNode2.setOnTouchListener(txtTouch)
    }
    fun setNavigations() {
        view!!.btnNextLoad.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // curIndex is allowed to go out of range here, and setCurLoad wraps it around.
                curIndex++
                setCurLoad(curIndex)
            }
        })
        view!!.btnPreviuosLoad.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                curIndex--
                setCurLoad(curIndex)
            }
        })
        view!!.btnAddLoad.setOnClickListener(newLoad)
        view!!.btnDeleteLoad.setOnClickListener(deleteLoad)
    }
    /**
     * The entries in memberList have the form "member-N", which refreshView looks up with indexOf
     * to select the carrying member.
     */
    fun setSpinner() {
        memberList = ArrayList()
        for (m: Element in curFrame.members) {
            memberList.add("member-${m.elementNo}")
        }
        val aa = ArrayAdapter(activity, R.layout.spinner_item, memberList)
        view!!.spAtMember.adapter = aa
        // The load type and direction are the spinner positions in these resource arrays, so their
        // order defines the stored codes.
        var loadTypes = resources.getStringArray(R.array.load_type)
        val aaLoadType = ArrayAdapter(activity, R.layout.spinner_item,loadTypes)
        view!!.spLoadType.adapter = aaLoadType
        val loadDirection = resources.getStringArray(R.array.load_direction)
        val aaLoadDirection = ArrayAdapter(activity, R.layout.spinner_item,loadDirection)
        view!!.spLoadDirection.adapter = aaLoadDirection
        view!!.spAtMember.onItemSelectedListener = atMemberSelected
        view!!.spLoadType.onItemSelectedListener = setLoadType
        view!!.spLoadDirection.onItemSelectedListener = setLoadDirection
        refreshLoadSelection()
    }
    /**
     * Replaces the adapter and listener on each call, so labels follow changes to load numbers,
     * types, additions and deletions.
     */
    fun refreshLoadSelection() {
        var loadList = ArrayList<String>()
        val symbols = arrayOf("↓","→","▭","◢","◣","↻")
        // The label symbol is chosen by loadType from a six-entry array. A load numbered 3 with
        // type 1 is shown as "#3 - →".
        for (ld: Load in curFrame.loads) { loadList.add("#"+ld.loadNo+" - "+symbols[ld.loadType]) }
        val aaLoad = ArrayAdapter(activity, R.layout.spinner_item, loadList)
        view!!.spLoad.adapter = aaLoad
        view!!.spLoad.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {

            }
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                if (curIndex!=p2) setCurLoad(p2)
            }
        }
    }
    /**
     * The load is removed from the list at curIndex, so curIndex must still point at curLoad here.
     * Afterwards the first remaining load becomes current.
     */
    private fun confirmDelete() {
        curFrame.loads.removeAt(curIndex)
        dbManager.deleteLoad(curFrame, curLoad)
        if (curFrame.loads.size > 0) {
            curIndex = 0
            curLoad = curFrame.loads[curIndex]
        } else curLoad = null
        refreshLoadSelection()
        refreshView()
    }
    /**
     * Gives the drawing view the database and the frame that refreshView later invalidates and
     * passes curLoad to.
     */
    fun setFrameView() {
        view!!.frameView.db = dbManager
        view!!.frameView.curFrame = curFrame
    }
    fun setZooming() {
        // Each tap scales the drawing by 0.9, and zoom-in scales it by 1.1, so one of each gives
        // 0.99 rather than exactly undoing it.
        view!!.btnZoomOut.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                view!!.frameView.zoomWith(0.9F)
            }
        })
        view!!.btnReset.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                view!!.frameView.zoomReset()
            }
        })
        view!!.btnZoomIn.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                view!!.frameView.zoomWith(1.1F)
            }
        })
    }
}
