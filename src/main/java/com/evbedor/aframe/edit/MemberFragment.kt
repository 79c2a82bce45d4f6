package com.evbedor.aframe.edit

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.evbedor.aframelite.R
import com.evbedor.aframe.data.DatabaseManager
import com.evbedor.aframe.obj.Element
import com.evbedor.aframe.obj.Frame
import com.evbedor.aframe.util.ActivitiesBridge
import com.evbedor.aframelite.util.FF
import com.evbedor.aframe.view.FrameView

class MemberFragment : Fragment() {
    private var curFrame: Frame = ActivitiesBridge.getCurrentFrame()
    internal lateinit var dbManager: DatabaseManager
    private var curIndex: Int = 0
    /**
     * Null when the frame has no members; the spinners and the number field then show nothing to
     * edit.
     */
    private var curMember: Element? = null
    /**
     * Node numbers as text in curFrame.nodes order, parallel to the "node-N" labels in both node
     * spinners, so position i maps to nodeList[i].
     */
    internal lateinit var nodeList: ArrayList<String>

    /**
     * A negative index wraps to the last member and any index past the end wraps to 0; with 4
     * members, previous from 0 gives -1, which becomes 3.
     */
    fun setCurMember(index: Int) {
        if (curFrame.members.size > 0) {
            curIndex = if (index < 0) { curFrame.members.lastIndex } else { index }
            curIndex = if (curIndex > curFrame.members.lastIndex) { 0 } else { curIndex }
            curMember = curFrame.members[curIndex]
        } else {
            curMember = null
        }
        refreshView()
    }

    private fun refreshView() {
        if (this.curMember != null) {
            requireView().findViewById<EditText>(R.id.txtMemberNo).setText(this.curMember!!.elementNo.toString())
            // Each end node is found by its number in nodeList, and that position is what the node
            // spinners select.
            val intFrom = nodeList.indexOf(this.curMember!!.fromNode.toString())
            val intTo = nodeList.indexOf(this.curMember!!.toNode.toString())
            requireView().findViewById<Spinner>(R.id.spFromNode).setSelection(intFrom)
            requireView().findViewById<Spinner>(R.id.spToNode).setSelection(intTo)

            // A member whose material() is null is given the frame's first material, and that
            // change is saved, so showing a member can write to the database.
            var mat = curMember!!.material()
            if (mat == null) {
                mat = curFrame.materials[0]
                curMember!!.materialNo = mat.matNo
                dbManager.updateElement(curMember)
            }
            requireView().findViewById<Spinner>(R.id.spMaterial).setSelection(curFrame.materials.indexOf(mat))

            // The three labels show the member's material values divided by the frame's unit
            // factors.
            requireView().findViewById<TextView>(R.id.lblE).text = FF.arNumber(mat.matE / curFrame.kE, "", "", 2)
            requireView().findViewById<TextView>(R.id.lblA).text = FF.arNumber(mat.matA / curFrame.kA, "", "", 2)
            requireView().findViewById<TextView>(R.id.lblI).text = FF.arNumber(mat.matI / curFrame.kI, "", "", 2)
        } else {
            requireView().findViewById<EditText>(R.id.txtMemberNo).setText("")
        }

        // Both node spinners are hidden when there is no member, and shown otherwise.
        requireView().findViewById<Spinner>(R.id.spFromNode).visibility = if (this.curMember == null) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<Spinner>(R.id.spToNode).visibility = if (this.curMember != null) View.VISIBLE else View.INVISIBLE

        // The member spinner's listener acts only when the position differs from curIndex, so this
        // selection does not reload the member.
        requireView().findViewById<Spinner>(R.id.spMember).setSelection(curIndex)
        requireView().findViewById<FrameView>(R.id.frameView).setCurMember(this.curMember)
    }

    /**
     * The new number is the last member's number plus member_increment; last 10 with increment 2
     * gives 12, and an empty list gives 1.
     */
    internal var newMember = View.OnClickListener {
        val appSettings = activity!!.getSharedPreferences("Aframe", Context.MODE_PRIVATE)
        var memNo = 1
        if (curFrame.members.size > 0) {
            val memInc = appSettings.getInt("member_increment", 1)
            val lastMember = curFrame.members[curFrame.members.size - 1]
            memNo = lastMember.elementNo + memInc
        }
        // With no current member the first two nodes are used, so the frame needs at least two
        // nodes. Otherwise each end of the current member moves by its increment, so 3→4 with
        // increments 1 gives 4→5.
        if (this.curMember == null) {
            val fromNode = curFrame.nodes[0].nodeNo
            val toNode = curFrame.nodes[1].nodeNo
            dbManager.addElement(curFrame, memNo, fromNode, toNode)
        } else {
            val fromNode = this.curMember!!.fromNode + appSettings.getInt("from_noce_increment", 1)
            val toNode = this.curMember!!.toNode + appSettings.getInt("to_noce_increment", 1)
            dbManager.addElement(curFrame, memNo, fromNode, toNode)
        }

        // The added member is read back as the last row of the frame's element cursor, and the
        // cursor is closed once the screen is refreshed.
        val cElement = dbManager.getElements(curFrame.frameID)
        cElement.moveToLast()
        val member = Element(curFrame, cElement)
        this.curMember = member
        curFrame.members.add(member)
        curIndex = curFrame.members.indexOf(member)
        // The member spinner is rebuilt to hold the new member before refreshView selects it at
        // the end.
        refreshMemberSelection()
        refreshView()
        cElement.close()
    }

    /**
     * Nothing is removed until Yes calls confirmDelete; the dialog cannot be cancelled by Back or
     * an outside touch.
     */
    internal var deleteMember = View.OnClickListener {
        if (this.curMember == null) {
            Toast.makeText(activity!!, "No current member to delete.", Toast.LENGTH_LONG).show()
        } else {
            val builder = AlertDialog.Builder(activity!!)
            builder.setMessage("Delete Member (" + this.curMember!!.elementNo.toString() + ") ?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",{ _: DialogInterface, _: Int -> confirmDelete() })
                    .setNegativeButton("No", { dialog: DialogInterface, id: Int -> dialog.cancel() })
                    .show()
        }
    }

    /**
     * Removes the member at curIndex from the list and the database, then selects the first
     * remaining member, or none.
     */
    private fun confirmDelete() {
        curFrame.members.removeAt(curIndex)
        dbManager.deleteElement(curFrame, this.curMember)
        if (curFrame.members.size > 0) {
            curIndex = 0
            this.curMember = curFrame.members[curIndex]
        } else {
            this.curMember = null
        }
        refreshMemberSelection()
        refreshView()
    }

    /**
     * Shows the three increments that newMember uses and saves them on OK. A field that holds no
     * whole number keeps its current increment, and commit writes the values at once.
     */
    internal var memberSettings = View.OnClickListener {
        val appSettings = activity!!.getSharedPreferences("Aframe", Context.MODE_PRIVATE)
        val memberInc = appSettings.getInt("member_increment", 1)
        val fromNodeInc = appSettings.getInt("from_noce_increment", 1)
        val toNodeInc = appSettings.getInt("to_noce_increment", 1)

        val li = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = li.inflate(R.layout.member_increment, null)
        val txtMemberInc = layout.findViewById<EditText>(R.id.txtMemberInc)
        val txtFromNode = layout.findViewById<EditText>(R.id.txtFromNode)
        val txtToNode = layout.findViewById<EditText>(R.id.txtToNode)
        txtMemberInc.setText(memberInc.toString())
        txtFromNode.setText(fromNodeInc.toString())
        txtToNode.setText(toNodeInc.toString())

        val alert = AlertDialog.Builder(activity!!)
        alert.setTitle("New Node will be created by")
        alert.setView(layout)
        alert.setPositiveButton("OK") { _, _ ->
            val prefEditor = appSettings.edit()
            prefEditor.putInt("member_increment", txtMemberInc.text.toString().toIntOrNull() ?: memberInc)
            prefEditor.putInt("from_noce_increment", txtFromNode.text.toString().toIntOrNull() ?: fromNodeInc)
            prefEditor.putInt("to_noce_increment", txtToNode.text.toString().toIntOrNull() ?: toNodeInc)
            prefEditor.commit()
        }
        alert.setNegativeButton("Cancel") { dialogInterface, _ -> dialogInterface.dismiss() }
        val dialog = alert.create()
        dialog.show()
    }

    /**
     * Hit-tests a touch against member midpoints. The touch is taken relative to origin with y
     * pointing up, each midpoint is scaled by scale / kX, and the box reaches 4 × nodeSize each
     * way, so nodeSize 5 accepts 20 units around it. The first match in list order wins and
     * consumes the touch.
     */
    internal var memberTouch = View.OnTouchListener {view, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val o = requireView().findViewById<FrameView>(R.id.frameView).origin
                val sc = requireView().findViewById<FrameView>(R.id.frameView).scale
                val x = event.x - o.x
                val y = o.y - event.y
                val w = 4 * sc.nodeSize
                for (m in curFrame.members) {
                    val midP = dbManager.getMemberMidPoint(curFrame, m)
                    val x1 = midP.x * sc.scale / curFrame.kX
                    val y1 = midP.y * sc.scale / curFrame.kX
                    if (x >= x1 - w && x <= x1 + w && y >= y1 - w && y <= y1 + w) {
                        curIndex = curFrame.members.indexOf(m)
                        refreshView()
                        return@OnTouchListener true
                    }
                }
            }
        }
        false
    }

    internal var txtChanged = View.OnKeyListener {v, keyCode, event ->
        // The keyboard's Next action reaches this key listener as an Enter flagged as an editor
        // action, so it commits once, on ACTION_DOWN, like Enter.
        val isNextKey = (event!!.action == KeyEvent.ACTION_DOWN && (event.flags and KeyEvent.FLAG_EDITOR_ACTION) != 0)
        // Only the member number is edited as text; an empty field commits nothing and is refilled
        // by refreshView.
        if (event!!.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER || isNextKey) {
            val editText = v as EditText
            if (editText.text.length > 0) {
                val text = editText.text.toString()
                when (editText.id) {
                    R.id.txtMemberNo -> {
                        // changeElementNo receives the old number only when the number actually
                        // changes, and updateElement then saves the member.
                        val oldNo = this.curMember!!.elementNo
                        this.curMember!!.elementNo = text.toIntOrNull() ?: this.curMember!!.elementNo
                        if (this.curMember!!.elementNo != oldNo) {
                            dbManager.changeElementNo(this.curMember, oldNo)
                        }
                    }
                }
                dbManager.updateElement(this.curMember)
            }
            refreshView()
        }
        false
    }

    internal var curEditText: EditText? = null
    internal var txtTouch = View.OnTouchListener {v, event ->
        // The touch is consumed only when there is no member to edit
        var consumed = false
        if (this.curEditText != null) {
            if (this.curEditText!!.text.length > 0) {
                val editText = v as EditText
                val text = editText.text.toString()
                when (editText.id) {
                    R.id.txtMemberNo -> {
                        val oldNo = this.curMember!!.elementNo
                        this.curMember!!.elementNo = text.toIntOrNull() ?: this.curMember!!.elementNo
                        if (this.curMember!!.elementNo != oldNo) {
                            dbManager.changeElementNo(this.curMember, oldNo)
                        }
                    }
                }
                dbManager.updateElement(this.curMember)
            }
            this.refreshView()
        }

        // Without a member the touch is consumed and a message shown; otherwise the old value
        // becomes the hint and this field is remembered for the next commit.
        if (this.curMember == null) {
            consumed = true
            Toast.makeText(activity!!, "No current element to edit.\nPlease add new element first.", Toast.LENGTH_SHORT).show()
        } else {
            val txt = v as EditText
            txt.setHint(txt.text)
            txt.setText("")
            curEditText = txt
        }
        consumed
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_member, container, false)
    }

    /**
     * setSpinner must build nodeList and the member spinner before setCurMember(0), because
     * refreshView reads both.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dbManager = DatabaseManager.getInstance(activity!!)

        setTextView()
        setSpinner()
        setNavigation()
        setFrameView()
        setZooming()
        setCurMember(0)
    }

    /**
     * Both node spinners share one adapter of "node-N" labels. The material spinner lists "Mat#N "
     * in curFrame.materials order, so its position indexes that list.
     */
    fun setSpinner() {
        nodeList = ArrayList<String>()
        val items = ArrayList<String>()
        for (nd in curFrame.nodes) {
            items.add("node-" + nd.nodeNo)
            nodeList.add(nd.nodeNo.toString())
        }

        var materialList = ArrayList<String>()
        for (mat in curFrame.materials) {
            materialList.add("Mat#" + mat.matNo + " ")
        }

        val aaNode = ArrayAdapter<String>(activity!!, R.layout.spinner_item, items)
        val aaMaterial = ArrayAdapter<String>(activity!!, R.layout.spinner_item, materialList)

        refreshMemberSelection()

        requireView().findViewById<Spinner>(R.id.spFromNode).adapter = aaNode
        requireView().findViewById<Spinner>(R.id.spToNode).adapter = aaNode
        requireView().findViewById<Spinner>(R.id.spMaterial).adapter = aaMaterial

        requireView().findViewById<Spinner>(R.id.spFromNode).onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) { }

            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                // The chosen position is turned back into a node number through nodeList.
                val n = nodeList[i].toInt()
                if (curMember != null) {
                    // Writing only on a change keeps the setSelection calls in refreshView from
                    // saving the member again.
                    if (curMember!!.fromNode != n) {
                        curMember!!.fromNode = n
                        dbManager.updateElement(curMember)
                        refreshView()
                    }
                }
            }
        }

        requireView().findViewById<Spinner>(R.id.spToNode).onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                val n = nodeList[i].toInt()
                if (curMember != null) {
                    if (curMember!!.toNode != n) {
                        curMember!!.toNode = n
                        dbManager.updateElement(curMember)
                        refreshView()
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) { }
        }

        requireView().findViewById<Spinner>(R.id.spMaterial).onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) { }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                if (curMember != null) {
                    if (curFrame.materials[p2].matNo != curMember!!.materialNo) {
                        curMember!!.materialNo = curFrame.materials[p2].matNo
                        dbManager.updateElement(curMember)
                        setCurMember(curIndex)
                    }
                }
            }
        }

    }

    /**
     * Installs a new adapter of " #N " labels and a new listener each time it is called;
     * selections are ignored while there is no current member.
     */
    fun refreshMemberSelection () {
        val memberList = ArrayList<String>()
        for (m in curFrame.members) {
            memberList.add(" #" + m.elementNo + " ")
        }
        var aaMember = ArrayAdapter<String>(activity!!, R.layout.spinner_item, memberList)
        requireView().findViewById<Spinner>(R.id.spMember).adapter = aaMember

        requireView().findViewById<Spinner>(R.id.spMember).onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) { }

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                if (curMember != null) {
                    if (p2 != curIndex) {
                        setCurMember(p2)
                    }
                }
            }
        }

    }

    /**
     * Next and previous move curIndex by one and leave the wrapping to setCurMember; the increment
     * button opens memberSettings.
     */
    fun setNavigation() {
        requireView().findViewById<ImageButton>(R.id.btnNextMember).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                curIndex += 1
                setCurMember(curIndex)
            }
        })

        requireView().findViewById<ImageButton>(R.id.btnAddMember).setOnClickListener(newMember)

        requireView().findViewById<ImageButton>(R.id.btnDeleteMember).setOnClickListener(deleteMember)

        requireView().findViewById<ImageButton>(R.id.btnPreviuosMember).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                curIndex -= 1
                setCurMember(curIndex)
            }
        })

        requireView().findViewById<ImageButton>(R.id.btnmemberIncrement).setOnClickListener(memberSettings)

    }

    /**
     * The drawing view gets the database and frame, plus a touch listener with the same hit test
     * as memberTouch. It keeps scanning after a match, so when boxes overlap the last match in
     * list order stays selected, and it returns false so the drawing view still receives the
     * touch.
     */
    fun setFrameView() {
        requireView().findViewById<FrameView>(R.id.frameView).db = dbManager
        requireView().findViewById<FrameView>(R.id.frameView).curFrame = curFrame
        requireView().findViewById<FrameView>(R.id.frameView).setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        val o = requireView().findViewById<FrameView>(R.id.frameView).origin
                        val sc = requireView().findViewById<FrameView>(R.id.frameView).scale
                        val x = event.x - o.x
                        val y = o.y - event.y
                        val w = 4 * sc.nodeSize
                        for (m in curFrame.members) {
                            val midP = dbManager.getMemberMidPoint(curFrame, m)
                            val x1 = midP.x * sc.scale / curFrame.kX
                            val y1 = midP.y * sc.scale / curFrame.kX
                            if (x >= x1 - w && x <= x1 + w && y >= y1 - w && y <= y1 + w) {
                                curIndex = curFrame.members.indexOf(m)
                                setCurMember(curIndex)
                            }
                        }
                    }
                }
                return false
            }
        })
    }

    /**
     * Sets the unit labels from the frame and attaches the key and touch listeners to the member
     * number field, the only editable text field here.
     */
    fun setTextView() {
        requireView().findViewById<TextView>(R.id.unitE).text = curFrame.unitE
        requireView().findViewById<TextView>(R.id.unitI).text = curFrame.unitI
        requireView().findViewById<TextView>(R.id.unitA).text = curFrame.unitA
        requireView().findViewById<EditText>(R.id.txtMemberNo).setOnKeyListener(txtChanged)
        requireView().findViewById<EditText>(R.id.txtMemberNo).setOnTouchListener(txtTouch)
    }

    /**
     * Zoom out and in pass factors 0.9 and 1.1 to the drawing view, and reset calls zoomReset.
     */
    fun setZooming() {
        requireView().findViewById<ImageButton>(R.id.btnZoomOut).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                requireView().findViewById<FrameView>(R.id.frameView).zoomWith(0.9f)
            }
        })

        requireView().findViewById<ImageButton>(R.id.btnReset).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                requireView().findViewById<FrameView>(R.id.frameView).zoomReset()
            }
        })

        requireView().findViewById<ImageButton>(R.id.btnZoomIn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                requireView().findViewById<FrameView>(R.id.frameView).zoomWith(1.1f)
            }
        })
    }

}

/** Support 28 has no Fragment.requireView(); this gives the view or fails as that call does. */
private fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")
