/*
 * Edits the nodes of the frame returned by ActivitiesBridge, showing one node at a time in text
 * fields and spinners and saving each change through DatabaseManager. onViewCreated wires the
 * frame view, buttons, fields, spinners and zoom controls, and then calls setData to load the
 * first node. Every way of choosing a node (tapping the drawing, Next/Previous, the node spinner,
 * add or delete) ends in setCurNode. setCurNode wraps the index and calls refreshView, which
 * pushes the node into the widgets and the FrameView. curIndex, curNode and curFrame.nodes are
 * shared state that must stay in step, so each add or delete also updates the in-memory list and
 * rebuilds the node spinner.
 */
package com.evbedor.aframe.edit

import android.annotation.SuppressLint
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
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Toast

import com.evbedor.aframelite.R
import com.evbedor.aframe.data.DatabaseManager
import com.evbedor.aframe.obj.Frame
import com.evbedor.aframe.obj.Node
import com.evbedor.aframe.util.ActivitiesBridge
import com.evbedor.aframe.view.FrameView

import kotlinx.android.synthetic.full.fragment_node.*

class NodeFragment : Fragment() {
    // Read once when the fragment is constructed; add, delete and edit all change this frame's
    // nodes list in place.
    private var curFrame: Frame = ActivitiesBridge.getCurrentFrame()
    // Position of curNode in curFrame.nodes.
    private var curIndex = 0
    // Assigned only in setData and setCurNode; reading it before either has run throws
    // UninitializedPropertyAccessException.
    private lateinit var curNode: Node
    internal lateinit var dbManager: DatabaseManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        return inflater.inflate(R.layout.fragment_node, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be set before setFrameView, which hands it to the frame view.
        dbManager = DatabaseManager.getInstance(requireActivity())

        setFrameView()

        setNavigation()
        setEditText()
        setSpinner()
        setZooming()

        // Runs last because refreshView calls setSelection on spSupport, spDirection and spNode,
        // and those get their adapters in setSpinner.
        setData()
    }

    private fun refreshView() {
        lblUnitX.text = curFrame.unitX
        val formatX = "%,.2f"

        txtNodeNo.setText(curNode.nodeNo.toString())
        // Stored coordinates are divided by kX for display, and Y uses kX too; for example nodeX
        // 2000 with kX 1000 shows as 2.00.
        txtX.setText(String.format(formatX, (curNode.nodeX / curFrame.kX)))
        txtY.setText(String.format(formatX, (curNode.nodeY / curFrame.kX)))

        // Spinner positions are used directly as the nodeType and nodeDirection values.
        spSupport.setSelection(curNode.nodeType)
        spDirection.setSelection(curNode.nodeDirection)

        txtNodeNo.isEnabled = true
        txtX.isEnabled = true
        txtY.isEnabled = true

        // The node spinner listener skips positions equal to curIndex, so this programmatic
        // selection does not call setCurNode again.
        if (curIndex != spNode.selectedItemPosition) {
            spNode.setSelection(curIndex, true)
        }

        frameView.setCurNode(curNode)
        
    }

    // Wraps around in both directions: with 3 nodes, index -1 becomes 2 and index 3 becomes 0. The
    // list must not be empty, because an empty list would make nodes[curIndex] throw; setData and
    // the delete guard keep at least one node.
    fun setCurNode(index: Int){
        curIndex = if (index < 0) curFrame.nodes.lastIndex else index
        curIndex = if (curIndex > curFrame.nodes.lastIndex) 0 else curIndex

        curNode = curFrame.nodes[curIndex]
        refreshView()
    }

    fun setFrameView() {
        frameView.db = dbManager
        frameView.curFrame = curFrame

        frameView.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Converts the touch point into frame space: x is measured from the
                        // origin, and y is flipped so that up is positive.
                        val o = frameView.origin
                        val sc = frameView.scale

                        val x = event.x - o.x
                        val y = o.y - event.y
                        // A node is hit when the touch lies inside a square of side 8 times
                        // nodeSize centred on the node's scaled position.
                        val w = sc.nodeSize*4

                        // The loop does not stop at a hit, so when hit boxes overlap, the last
                        // matching node in list order becomes current.
                        for (nd in curFrame.nodes) {
                            val x1 = nd.nodeX * sc.scale / curFrame.kX
                            val y1 = nd.nodeY * sc.scale / curFrame.kX
                            if(x >= x1-w && x <= x1+w && y >= y1-w && y <= y1+w){
                                curIndex = curFrame.nodes.indexOf(nd)
                                setCurNode(curIndex)
                            }
                        }
                    }
                }

                // Returning false leaves the touch event free for the view's own handling.
                return false
            }
        })
    }

    fun setNavigation(){
        btnNextNode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                curIndex++
                setCurNode(curIndex)
            }
        })
        btnAddNode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // The new node is created from the current node. The spinner is rebuilt before
                // setCurNode so that the new position exists in it.
                val newNd =  dbManager.addNode(curFrame,curNode)
                newNd.frame = curFrame
                curFrame.nodes.add(newNd)
                refreshNodeSelection()
                setCurNode(curFrame.nodes.indexOf(newNd))
            }
        })
        btnDeleteNode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // Keeps at least one node, because setCurNode indexes into the list.
                if(curFrame.nodes.size <= 1){
                    Toast.makeText(requireActivity(),"Cannot delete node!",Toast.LENGTH_LONG).show()
                    return
                }
                // get all members of current node
                val members = curNode.members()
                // The member count only informs the confirmation dialog; nothing is removed unless
                // Yes is pressed.
                var strMembers = members.size.toString()+" members?"

                val builder = AlertDialog.Builder(requireActivity())
                builder.setMessage("Delete Node ("+curNode.nodeNo+") and "+strMembers)
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                        DialogInterface.OnClickListener { dialog, id -> confirmDelete() })
                    .setNegativeButton("No",
                        DialogInterface.OnClickListener { dialog, id ->
                            dialog.cancel()
                        })
                builder.show()
            }
        })
        btnPreviousNode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                curIndex--
                setCurNode(curIndex)
            }
        })
        btnNodeSetting.setOnClickListener(nodeSettings)
    }

    // After removeAt, curIndex points at the node that followed the deleted one. If the last node
    // was deleted, setCurNode wraps to 0: deleting index 2 of 3 leaves 2 nodes, and setCurNode(2)
    // selects index 0.
    internal fun confirmDelete(){
        curFrame.nodes.removeAt(curIndex)
        dbManager.deleteNode(curFrame,curNode)

        refreshNodeSelection()
        setCurNode(curIndex)
    }

    fun setData() {
        // A frame with no nodes gets node number 1 at (0, 0), so the editor always has a node to
        // show.
        if(curFrame.nodes.size == 0){
            curNode = dbManager.addNode(curFrame, 1, 0.0, 0.0)
            curFrame.nodes.add(curNode)
        }

        setCurNode(curIndex)
    }

    fun setEditText(){
        // All three fields share the same listeners, which tell the fields apart by comparing the
        // view with each field.
        txtNodeNo.setOnKeyListener(txtChanged)
        txtX.setOnKeyListener(txtChanged)
        txtY.setOnKeyListener(txtChanged)

        txtNodeNo.setOnTouchListener(txtTouch)
        txtX.setOnTouchListener(txtTouch)
        txtY.setOnTouchListener(txtTouch)
    }

    fun setSpinner() {
        val res = resources

        val supports = res.getStringArray(R.array.support_type)
        val aa = ArrayAdapter(requireActivity(), R.layout.spinner_item, supports)

        spSupport!!.adapter = aa
        spSupport.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, selectedItemView: View?, pos: Int, id: Long) {
                // refreshView's setSelection can fire this listener with the value the node
                // already has; the comparison prevents a database write and a repeated refresh in
                // that case.
                if (curNode.nodeType != pos) {
                    curNode.nodeType = pos
                    // setNodeRestrained runs after the new type is set and before updateNode saves
                    // the node.
                    curNode.setNodeRestrained()
                    dbManager.updateNode(curNode)
                    refreshView()
                }
            }

            override fun onNothingSelected(arg0: AdapterView<*>) {}
        }

        val directions = res.getStringArray(R.array.support_direction)
        val aaDir = ArrayAdapter(requireActivity(), R.layout.spinner_item, directions)

        spDirection!!.adapter = aaDir
        spDirection.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(adapterView: AdapterView<*>) {}
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                if (curNode.nodeDirection != i) {
                    curNode.nodeDirection = i
                    curNode.setNodeRestrained()
                    dbManager.updateNode(curNode)
                    refreshView()
                }
            }
        }

        // Builds the node spinner here so it has an adapter before setData selects a node.
        refreshNodeSelection()
    }

    // Builds a fresh adapter from the current node list, labelled " #n ". Add and delete call it
    // so positions match list indexes.
    fun refreshNodeSelection(){
        val items = java.util.ArrayList<String>()
        for (nd in curFrame.nodes) {
            items.add(" #" + nd.nodeNo + " ")
        }

        val aaNd = ArrayAdapter(requireActivity(), R.layout.spinner_item, items)
        // A new adapter can reset the spinner's position; the next refreshView sees the mismatch
        // with curIndex and restores it.
        spNode.adapter = aaNd
        spNode.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(
                parent: AdapterView<*>?,
                selectedItemView: View?,
                pos: Int,
                id: Long
            ) {
                if (curIndex != pos) {
                    setCurNode(pos)
                }
            }
        }
    }

    fun setZooming() {
        btnZoomOut.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // Each press scales by 10 percent, so one zoom out followed by one zoom in gives
                // 0.9 × 1.1 = 0.99, not 1; btnReset restores the scale.
                frameView.zoomWith(0.9f)
            }
        })
        btnReset.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                frameView!!.zoomReset()
            }
        })
        btnZoomIn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                frameView.zoomWith(1.1f)
            }
        })
    }

    // The field touched most recently. txtTouch saves its pending text before switching to another
    // field.
    internal var curEditText: EditText? = null

    internal var nodeSettings: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(it: View) {
            // Increments are stored in the "Aframe" preferences; each defaults to 1 when not yet
            // saved.
            val appSettings = requireActivity().getSharedPreferences("Aframe", Context.MODE_PRIVATE)
            val nodeInc = appSettings.getInt("node_increment", 1)
            val xInc = appSettings.getFloat("x_increment", 1f)
            val yInc = appSettings.getFloat("y_increment", 1f)

            val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.node_increment, null)

            val txtNodeInc = layout.findViewById<EditText>(R.id.txtNodeInc)
            val txtXInc = layout.findViewById<EditText>(R.id.txtXInc)
            val txtYInc = layout.findViewById<EditText>(R.id.txtYInc)

            txtNodeInc.setText("" + nodeInc)
            txtXInc.setText(String.format("%.2f", xInc))
            txtYInc.setText(String.format("%.2f", yInc))

            val alert = AlertDialog.Builder(requireActivity())

            alert.setTitle("New Node will be created by")
            alert.setView(layout)
            alert.setPositiveButton("OK") { dialog, which ->
                val prefEditor = appSettings.edit()
                // Empty or non-numeric input keeps that field's current increment.
                prefEditor.putInt("node_increment", txtNodeInc.text.toString().toIntOrNull() ?: nodeInc)
                prefEditor.putFloat("x_increment", txtXInc.text.toString().toFloatOrNull() ?: xInc)
                prefEditor.putFloat("y_increment", txtYInc.text.toString().toFloatOrNull() ?: yInc)

                // commit writes synchronously before the dialog closes.
                prefEditor.commit()
            }

            alert.setNegativeButton("Cancel") { dialog, which -> dialog.dismiss() }
            val dialog = alert.create()
            dialog.show()
        }
    }

    internal var txtChanged: View.OnKeyListener =
        object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {

                // Fields are saved on Enter or on the keyboard's Next action, which reaches this
                // key listener as an Enter flagged as an editor action.
                val isNextKey = (event.action == KeyEvent.ACTION_DOWN && (event.flags and KeyEvent.FLAG_EDITOR_ACTION) != 0)
                // && binds tighter than ||, so this means (key down and Enter) or isNextKey.
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER || isNextKey) {
                    // code for enter pressed
                    val editText = v as EditText
                    // Empty text saves nothing, but refreshView still runs and refills the field
                    // with the stored value.
                    if (editText.text.length > 0) {
                        var txtStr = editText.text.toString()
                        if (editText == txtNodeNo) {
                            curNode.nodeNo = txtStr.toIntOrNull() ?: curNode.nodeNo
                        } else if (editText == txtX) {
                            // The typed value is in display units and is multiplied by kX before
                            // storing, so 2.5 with kX 1000 stores 2500. Non-numeric text keeps the
                            // current value.
                            curNode.nodeX = (txtStr.toFloatOrNull() ?: curNode.nodeX/curFrame.kX)*curFrame.kX
                        } else if (editText == txtY) {
                            curNode.nodeY = (txtStr.toFloatOrNull() ?: curNode.nodeY/curFrame.kX)*curFrame.kX
                        }

                        dbManager.updateNode(curNode)
                    }

                    refreshView()
                }

                // Returning false lets the EditText process the key as well.
                return false
            }
        }

    internal var txtTouch: View.OnTouchListener =
        object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // No event action is checked, so this runs for each touch event the field
                // receives; a first touch commits whatever was typed in the previously touched
                // field.
                if (curEditText != null) {
                    if (curEditText!!.text.length > 0) {
                        var txtStr = curEditText!!.text.toString()
                        if (curEditText == txtNodeNo) {
                            curNode.nodeNo = txtStr.toIntOrNull() ?: curNode.nodeNo
                        } else if (curEditText == txtX) {
                            curNode.nodeX = (txtStr.toFloatOrNull() ?: curNode.nodeX/curFrame.kX)*curFrame.kX
                        } else if (curEditText == txtY) {
                            curNode.nodeY = (txtStr.toFloatOrNull() ?: curNode.nodeY/curFrame.kX)*curFrame.kX
                        }

                        dbManager.updateNode(curNode)
                    }

                    refreshView()
                }

                val txt = v as EditText
                // The old value is moved into the hint and the field is cleared, so the user types
                // a fresh value over a visible reminder.
                txt.hint = txt.text
                txt.setText("")
                curEditText = txt

                // Returning false lets the EditText take focus and place the cursor.
                return false
            }
        }
}
