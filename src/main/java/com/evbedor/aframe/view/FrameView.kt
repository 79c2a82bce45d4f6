/*
 * Draws a frame model on one canvas: members, nodes, supports, loads and dimension chains, plus
 * optional overlays for DOF numbers, member end forces, reactions and the deflected shape. It also
 * pans and pinch-zooms. Model coordinates are y-up: each routine flips the canvas with scale(1,
 * -1) for geometry and draws text unflipped at negated y, with scale.scale turning model lengths
 * into pixels. onDraw builds a FrameScale, centres the model with xt and yt, then calls the
 * routines in a fixed order so later layers paint over earlier ones. The selection setters and
 * setDrawMemberDof redraw at once; the other layer setters wait for the next invalidate.
 */
package com.evbedor.aframe.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import com.evbedor.aframe.FrameData
import com.evbedor.aframe.FrameScale
import com.evbedor.aframe.KValue
import com.evbedor.aframe.Load
import com.evbedor.aframelite.R
import com.evbedor.aframe.data.DatabaseManager
import com.evbedor.aframe.obj.Element
import com.evbedor.aframe.obj.Frame
import com.evbedor.aframe.obj.Material
import com.evbedor.aframe.obj.Node
import com.evbedor.aframe.util.FrameFunction

/**
 * Single view that draws the whole frame
 */
class FrameView : View {

    /**
     * The model origin in view pixels before pan and zoom are applied. It is only meaningful after
     * onDraw has computed xt and yt.
     */
    val origin: PointF
        get() = PointF(xt, yt)

    // FrameView size
    var viewHeight: Int = 0
    /**
     * Set in onSizeChanged; onDraw uses half of each to centre the model.
     */
    var viewWidth: Int = 0

    // frame view translation
    private var xt: Float = 0f    // x translation
    /**
     * Recomputed on every onDraw from the current scale, and applied after zoom and pan.
     */
    private var yt: Float = 0f    // y translation

    // variables assists in drawing
    private var curMember: Element? = null    // current element selected
    /**
     * Must be set by the host before a draw. onDraw draws nothing while it, or db, is null.
     */
    var curFrame: Frame? = null          // current frame
    private var curLoad: Load? = null          // current load (for highlighting)
    private var curNode: Node? = null // current node (for highlighting)
    /**
     * Assigned at the start of each onDraw. The helpers that read it run only from onDraw, after
     * that assignment.
     */
    lateinit var scale: FrameScale
    /**
     * The public draw flags are read on the next onDraw; changing them does not redraw on its own.
     */
    var isDrawNode = true           // boolean to indicate if nodes should be drawn
    var isDrawElement = true        // boolean to indicate if elements should be drawn
    var isDrawSupport = true        // boolean to indicate if support condition should be drawn
    private var isDrawLoad = true           // boolean to indicate if loads should be drawn
    /**
     * Also turns touch on and off: when false, onTouchEvent ignores all touches.
     */
    var isDrawDimension = true      // boolean to indicate if dimensions should be drawn
    private var isDrawMemberDof = false  // boolean to indicate if member degree of freedom is drawn
    private var isDrawReaction = false   // boolean to indicate if reactions are drawn
    private var isDrawDeformation = false
    private var isDrawDof = false
    private var isDrawMemberForce = false
    /**
     * Divisors that turn reaction forces and moments into display units. They are only set through
     * setDrawReaction.
     */
    private var kR: Float = 0f
    private var kM: Float = 0f
    /**
     * One inner list of FrameData per member for the deflected shape. The first entry's atSpan
     * names the member.
     */
    private var data: ArrayList<ArrayList<FrameData>>? = null
    /**
     * Magnification applied to every deflection before it is plotted.
     */
    private var scaleDF: Float = 0f

    /**
     * Shared by every shape routine. Each routine sets the colour, style and stroke width it
     * needs, and whatever it leaves behind carries over to the next routine.
     */
    private val paint = Paint()
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * A square of side min(width, height) − 15, built in onSizeChanged and handed to FrameScale.
     */
    private var rect: Rect? = null   // rect in pixels from view

    /**
     * Created in onSizeChanged, so the load, dimension and force routines that use it with !! need
     * a layout to have happened first.
     */
    private var ff: FrameFunction? = null
    var db: DatabaseManager? = null
    private var mScaleDetector: ScaleGestureDetector? = null
    /**
     * The pinch zoom. ScaleListener keeps it between 1 and 15; zoomWith multiplies it without that
     * limit.
     */
    private var mScaleFactor = 1.0f
    private var mLastTouchX: Float = 0f
    private var mLastTouchY: Float = 0f
    /**
     * The accumulated pan, in zoomed units, because it is applied after canvas.scale.
     */
    private var mPosX: Float = 0f
    private var mPosY: Float = 0f
    private var scalePointX: Float = 0f
    /**
     * The focus of the last pinch. Zoom is applied about this point on every draw.
     */
    private var scalePointY: Float = 0f

    /**
     * All three constructors do the same setup, so the view works both when built in code and when
     * inflated from XML.
     */
    constructor(context: Context) : super(context) {
        db = DatabaseManager.getInstance(context)
        if (mScaleDetector == null)
            mScaleDetector = ScaleGestureDetector(context, ScaleListener())
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        db = DatabaseManager.getInstance(context)
        if (mScaleDetector == null)
            mScaleDetector = ScaleGestureDetector(context, ScaleListener())
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        db = DatabaseManager.getInstance(context)
        if (mScaleDetector == null)
            mScaleDetector = ScaleGestureDetector(context, ScaleListener())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        viewWidth = w
        viewHeight = h

        // For example, a 1080 × 1500 view gives a square rect of 1065 × 1065.
        rect = Rect(0, 0, Math.min(viewWidth, viewHeight) - 15, Math.min(viewWidth, viewHeight) - 15)
        // Rebuilt on every size change with the current db.
        ff = FrameFunction(db)

        // If the font asset cannot be loaded, the exception is swallowed and the paint keeps its
        // default typeface.
        try {
            val typeface = Typeface.createFromAsset(context.assets, "fonts/SegoeWP.ttf")
            mTextPaint.typeface = typeface
        } catch (e: Exception) {
        }

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // initialize scale factor
        scale = FrameScale(db, curFrame, rect)

        // A new FrameScale is built on every draw, so edits to the model show up without any extra
        // call.
        if (db == null || curFrame == null) return
        canvas.save()

        // The order matters: zoom about the pinch focus, then pan in zoomed units, then centre.
        // Each transform applies on top of the ones before it.
        canvas.scale(mScaleFactor, mScaleFactor, scalePointX, scalePointY)
        canvas.translate(mPosX, mPosY)
        // translation to center the whole frame
        xt = (viewWidth/2).toFloat() - scale.scale * (scale.xMin + (scale.xMax - scale.xMin) / 2) + 8
        // The x centre subtracts the model's mid-x times the scale and adds 8 px. The y centre
        // adds, because model y is flipped later. For example, with viewWidth 1000, scale 50, xMin
        // 0 and xMax 10, xt = 500 − 250 + 8 = 258.
        yt = (viewHeight/2).toFloat() + scale.scale * (scale.yMin + (scale.yMax - scale.yMin) / 2)
        canvas.translate(xt, yt)

        // Members are drawn first so that node circles and supports cover the member ends.
        if (isDrawElement) {
            for (member in curFrame!!.members)
                drawElement(canvas, member)
        }

        if (isDrawNode) {
            for (node in curFrame!!.nodes) {
                drawNode(canvas, node)
                drawSupport(canvas, node, isDrawSupport)
            }
        }

        // drawLoad returns straight away when isDrawLoad is false, so this loop always runs but
        // may draw nothing.
        for (load in curFrame!!.loads)
            drawLoad(canvas, load, isDrawLoad)

        drawDimension(canvas, isDrawDimension)

        drawMemberDof(canvas, isDrawMemberDof)

        if (isDrawDof)
            drawDof(canvas)

        if (isDrawMemberForce)
            drawLocalForce(canvas)

        if (isDrawReaction)
            drawReaction(canvas)

        if (isDrawDeformation)
            drawDeformation(canvas)

        // Undoes the zoom, pan and centring, leaving the canvas as the system passed it in.
        canvas.restore()
    }

    /**
     * *********************** NODE DRAWING PROCESS ***********************
     */
    private fun drawNode(c: Canvas, n: Node) {
        // Draws the circle in the flipped system, then writes the number upright after restore at
        // negated y, shifted by half the digit's height so it centres on the node.
        val bounds = Rect()
        c.save()
        c.scale(1f, -1f)

        // Matched by reference. The selected node is filled yellow with a red outline; other nodes
        // are light grey with a grey outline.
        if (n === curNode) {
            paint.color = Color.YELLOW
            paint.strokeWidth = 2f
            paint.style = Paint.Style.FILL
            c.drawCircle(scale.scale * n.nodeX, scale.scale * n.nodeY, scale.nodeSize, paint)
            paint.color = Color.RED
            paint.style = Paint.Style.STROKE
            c.drawCircle(scale.scale * n.nodeX, scale.scale * n.nodeY, scale.nodeSize, paint)
        } else {
            paint.color = Color.LTGRAY
            paint.strokeWidth = 2f
            paint.style = Paint.Style.FILL
            c.drawCircle(scale.scale * n.nodeX, scale.scale * n.nodeY, scale.nodeSize, paint)
            paint.color = Color.GRAY
            paint.style = Paint.Style.STROKE
            c.drawCircle(scale.scale * n.nodeX, scale.scale * n.nodeY, scale.nodeSize, paint)
        }

        c.restore()

        val nodeNo = n.nodeNo.toString()
        mTextPaint.getTextBounds(nodeNo, 0, 1, bounds)
        mTextPaint.textAlign = Paint.Align.CENTER
        mTextPaint.textSize = resources.getDimension(R.dimen.font_node_size)
        mTextPaint.color = Color.BLACK
        c.drawText(nodeNo, scale.scale * n.nodeX, -(scale.scale * n.nodeY - bounds.height() / 2), mTextPaint)
    }

    /**
     * ************************* ELEMENT DRAWING PROCESS *****************************
     */
    private fun drawElement(canvas: Canvas, member: Element) {
        var x1: Float
        var y1: Float
        var x2: Float
        var y2: Float

        canvas.save()
        canvas.scale(1f, -1f)

        val nodeFrom = member.nodeFrom
        val nodeTo = member.nodeTo

        if (nodeFrom == null || nodeTo == null) return
        paint.color = Color.LTGRAY
        // Colour priority: the selected member is grey in member-DOF mode, or otherwise the
        // highlight colour. Another member also gets the highlight when its material number equals
        // curMaterial's. All others are light grey.
        if (member === curMember) {
            if (isDrawMemberDof)
                paint.color = Color.GRAY
            else
                paint.color = ResourcesCompat.getColor(resources, R.color.member_highlight, null)
        } else if (curMaterial != null) {
            val matNo = member.materialNo
            if (matNo == curMaterial!!.matNo) {
                paint.color = ResourcesCompat.getColor(resources, R.color.member_highlight, null)
            }
        }

        // get starting and ending point to draw line
        x1 = nodeFrom.nodeX * scale.scale
        y1 = nodeFrom.nodeY * scale.scale
        x2 = nodeTo.nodeX * scale.scale
        y2 = nodeTo.nodeY * scale.scale

        paint.strokeWidth = 5f
        paint.strokeJoin = Paint.Join.MITER
        paint.style = Paint.Style.STROKE

        val path = Path()
        path.moveTo(x1, y1)
        path.lineTo(x2, y2)
        canvas.drawPath(path, paint)

        canvas.restore()

        // start drawing text
        val elemNo = "#" + member.elementNo.toString()
        // The member number is written along the member from nodeFrom to nodeTo, 20 px off the
        // line, in the unflipped system with negated y.
        mTextPaint.color = ResourcesCompat.getColor(resources, R.color.light_orange, null)
        mTextPaint.textAlign = Paint.Align.CENTER
        val path2 = Path()
        path2.moveTo(x1, -y1)
        path2.lineTo(x2, -y2)
        canvas.drawTextOnPath(elemNo, path2, 0f, 20f, mTextPaint)
    }

    /**
     * ************************** SUPPORT DRAWING PROCESS *******************************
     */

    private fun drawSupport(canvas: Canvas, node: Node, isDraw: Boolean) {
        // Draws a support glyph chosen by type and direction: a roller is a triangle, a base bar
        // and two wheels; a hinge is a triangle and a bar; a fixed support is a bar alone. Any
        // other type draws nothing.
        if (!isDraw) return

        canvas.save()
        canvas.scale(1f, -1f)

        // center point calculation
        val x = scale.scale * node.nodeX
        // The glyph's anchor is half a node size below the node centre, in model-up terms.
        val y = scale.scale * node.nodeY - scale.nodeSize / 2

        // finding width
        val w = Math.max(15f, 0.65f * scale.nodeSize)

        // For example, nodeSize 20 gives w = max(15, 13) = 15, and nodeSize 40 gives w = 26.
        when (node.nodeType) {
            KValue.NODE_ROLLER // roller type
            -> when (node.nodeDirection) {
                KValue.NODE_TOP
                -> {
                    val engPath = Path()
                    engPath.moveTo(x, y)
                    // Since the canvas is flipped, positive offsets go up in model terms. For
                    // NODE_TOP the triangle's apex is at the node and its base is w above it.
                    engPath.lineTo(x + w, y + w)
                    engPath.lineTo(x - w, y + w)
                    engPath.close()
                    engPath.addRect(x - 1.5f * w, y + 1.5f * w, x + 1.5f * w, y + 2 * w, Path.Direction.CW)
                    engPath.addCircle(x - 0.75f * w, y + 1.25f * w, w / 4, Path.Direction.CW)
                    engPath.addCircle(x + 0.75f * w, y + 1.25f * w, w / 4, Path.Direction.CW)

                    // Every glyph is stroked at alpha 200 and then filled at alpha 125 in the same
                    // khaki colour.
                    paint.color = Color.argb(200, 189, 183, 107)
                    paint.style = Paint.Style.STROKE
                    canvas.drawPath(engPath, paint)
                    paint.color = Color.argb(125, 189, 183, 107)
                    paint.style = Paint.Style.FILL
                    canvas.drawPath(engPath, paint)
                }
                KValue.NODE_BOTTOM
                -> {
                    val engPath = Path()
                    engPath.moveTo(x, y)
                    // NODE_BOTTOM mirrors NODE_TOP downward. The base bar is 1.5w to 2w below the
                    // node and the wheels are centred 1.25w below it.
                    engPath.lineTo(x + w, y - w)
                    engPath.lineTo(x - w, y - w)
                    engPath.close()
                    engPath.addRect(x - 1.5f * w, y - 1.5f * w, x + 1.5f * w, y - 2 * w, Path.Direction.CW)
                    engPath.addCircle(x - 0.75f * w, y - 1.25f * w, w / 4, Path.Direction.CW)
                    engPath.addCircle(x + 0.75f * w, y - 1.25f * w, w / 4, Path.Direction.CW)

                    paint.color = Color.argb(200, 189, 183, 107)
                    paint.style = Paint.Style.STROKE
                    canvas.drawPath(engPath, paint)
                    paint.color = Color.argb(125, 189, 183, 107)
                    paint.style = Paint.Style.FILL
                    canvas.drawPath(engPath, paint)
                }
                KValue.NODE_LEFT // left arrow type
                -> {
                    val engPath = Path()
                    // The left and right cases turn the same shape sideways: the triangle opens
                    // toward −x or +x, with a vertical bar 1.5w to 2w out.
                    engPath.moveTo(x, y)
                    engPath.lineTo(x - w, y + w)
                    engPath.lineTo(x - w, y - w)
                    engPath.close()
                    engPath.addRect(x - 1.5f * w, y + 1.5f * w, x - 2 * w, y - 1.5f * w, Path.Direction.CW)
                    engPath.addCircle(x - 1.25f * w, y + 0.75f * w, w / 4, Path.Direction.CW)
                    engPath.addCircle(x - 1.25f * w, y - 0.75f * w, w / 4, Path.Direction.CW)

                    paint.color = Color.argb(200, 189, 183, 107)
                    paint.style = Paint.Style.STROKE
                    canvas.drawPath(engPath, paint)
                    paint.color = Color.argb(125, 189, 183, 107)
                    paint.style = Paint.Style.FILL
                    canvas.drawPath(engPath, paint)
                }
                KValue.NODE_RIGHT // right arrow type
                -> {
                    val engPath = Path()
                    engPath.moveTo(x, y)
                    engPath.lineTo(x + w, y + w)
                    engPath.lineTo(x + w, y - w)
                    engPath.close()
                    engPath.addRect(x + 1.5f * w, y + 1.5f * w, x + 2 * w, y - 1.5f * w, Path.Direction.CW)
                    engPath.addCircle(x + 1.25f * w, y + 0.75f * w, w / 4, Path.Direction.CW)
                    engPath.addCircle(x + 1.25f * w, y - 0.75f * w, w / 4, Path.Direction.CW)

                    paint.color = Color.argb(200, 189, 183, 107)
                    paint.style = Paint.Style.STROKE
                    canvas.drawPath(engPath, paint)
                    paint.color = Color.argb(125, 189, 183, 107)
                    paint.style = Paint.Style.FILL
                    canvas.drawPath(engPath, paint)
                }
            }
            KValue.NODE_HINGE // pin roller type
            -> when (node.nodeDirection) {
                KValue.NODE_TOP
                -> {
                    val engPath = Path()
                    engPath.moveTo(x, y)
                    engPath.lineTo(x + w, y + w)
                    engPath.lineTo(x - w, y + w)
                    engPath.close()
                    // Unlike the roller, a hinge has no wheels, and its bar sits closer to the
                    // node, at 1.25w to 1.75w.
                    engPath.addRect(x - 1.5f * w, y + 1.25f * w, x + 1.5f * w, y + 1.75f * w, Path.Direction.CW)

                    paint.color = Color.argb(200, 189, 183, 107)
                    paint.style = Paint.Style.STROKE
                    canvas.drawPath(engPath, paint)
                    paint.color = Color.argb(125, 189, 183, 107)
                    paint.style = Paint.Style.FILL
                    canvas.drawPath(engPath, paint)

                }
                KValue.NODE_BOTTOM
                -> {
                    val engPath = Path()
                    engPath.moveTo(x, y)
                    engPath.lineTo(x + w, y - w)
                    engPath.lineTo(x - w, y - w)
                    engPath.close()
                    engPath.addRect(x - 1.5f * w, y - 1.25f * w, x + 1.5f * w, y - 1.75f * w, Path.Direction.CW)

                    paint.color = Color.argb(200, 189, 183, 107)
                    paint.style = Paint.Style.STROKE
                    canvas.drawPath(engPath, paint)
                    paint.color = Color.argb(125, 189, 183, 107)
                    paint.style = Paint.Style.FILL
                    canvas.drawPath(engPath, paint)
                }
                KValue.NODE_LEFT // left arrow type
                -> {
                    val engPath = Path()
                    engPath.moveTo(x, y)
                    engPath.lineTo(x - w, y - w)
                    engPath.lineTo(x - w, y + w)
                    engPath.close()
                    engPath.addRect(x - 1.25f * w, y + 1.5f * w, x - 1.75f * w, y - 1.5f * w, Path.Direction.CW)

                    paint.color = Color.argb(200, 189, 183, 107)
                    paint.style = Paint.Style.STROKE
                    canvas.drawPath(engPath, paint)
                    paint.color = Color.argb(125, 189, 183, 107)
                    paint.style = Paint.Style.FILL
                    canvas.drawPath(engPath, paint)
                }
                KValue.NODE_RIGHT // right arrow type
                -> {
                    val engPath = Path()
                    engPath.moveTo(x, y)
                    engPath.lineTo(x + w, y - w)
                    engPath.lineTo(x + w, y + w)
                    engPath.close()
                    engPath.addRect(x + 1.25f * w, y + 1.5f * w, x + 1.75f * w, y - 1.5f * w, Path.Direction.CW)

                    paint.color = Color.argb(200, 189, 183, 107)
                    paint.style = Paint.Style.STROKE
                    canvas.drawPath(engPath, paint)
                    paint.color = Color.argb(125, 189, 183, 107)
                    paint.style = Paint.Style.FILL
                    canvas.drawPath(engPath, paint)
                }
            }
            KValue.NODE_FIXED // fixed type
            -> when (node.nodeDirection) {
                KValue.NODE_TOP // from North
                -> {
                    val engPath = Path()
                    // moveTo followed at once by close leaves an empty subpath, so only the
                    // rectangle appears.
                    engPath.moveTo(x, y)
                    engPath.close()
                    engPath.addRect(x - 1.5f * w, y + 0.5f * w, x + 1.5f * w, y + 1.25f * w, Path.Direction.CW)

                    paint.color = Color.argb(200, 189, 183, 107)
                    paint.style = Paint.Style.STROKE
                    canvas.drawPath(engPath, paint)
                    paint.color = Color.argb(125, 189, 183, 107)
                    paint.style = Paint.Style.FILL
                    canvas.drawPath(engPath, paint)

                }
                KValue.NODE_BOTTOM // from South
                -> {
                    val engPath = Path()
                    engPath.moveTo(x, y)
                    engPath.close()
                    engPath.addRect(x - 1.5f * w, y - 0.5f * w, x + 1.5f * w, y - 1.25f * w, Path.Direction.CW)

                    paint.color = Color.argb(200, 189, 183, 107)
                    paint.style = Paint.Style.STROKE
                    canvas.drawPath(engPath, paint)
                    paint.color = Color.argb(125, 189, 183, 107)
                    paint.style = Paint.Style.FILL
                    canvas.drawPath(engPath, paint)
                }
                KValue.NODE_LEFT // from East
                -> {
                    val engPath = Path()
                    engPath.moveTo(x, y)
                    engPath.close()
                    // The left fixed bar runs 0.5w to 1.25w toward −x and is 3w tall. The right
                    // case mirrors it toward +x.
                    engPath.addRect(x - 0.5f * w, y - 1.5f * w, x - 1.25f * w, y + 1.5f * w, Path.Direction.CW)

                    paint.color = Color.argb(200, 189, 183, 107)
                    paint.style = Paint.Style.STROKE
                    canvas.drawPath(engPath, paint)
                    paint.color = Color.argb(125, 189, 183, 107)
                    paint.style = Paint.Style.FILL
                    canvas.drawPath(engPath, paint)
                }
                KValue.NODE_RIGHT // from West
                -> {
                    val engPath = Path()
                    engPath.moveTo(x, y)
                    engPath.close()
                    engPath.addRect(x + 0.5f * w, y - 1.5f * w, x + 1.25f * w, y + 1.5f * w, Path.Direction.CW)

                    paint.color = Color.argb(200, 189, 183, 107)
                    paint.style = Paint.Style.STROKE
                    canvas.drawPath(engPath, paint)
                    paint.color = Color.argb(125, 189, 183, 107)
                    paint.style = Paint.Style.FILL
                    canvas.drawPath(engPath, paint)
                }
            }
            else -> {
            }
        }

        canvas.restore()

    }

    /**
     * ************************************* LOAD DRAWING PROCESS **************************************
     */
    private fun drawLoad(c: Canvas, load: Load, isDraw: Boolean) {
        // The draw order depends on this flag being checked before any lookups, so hidden loads
        // cost no database access.
        if (!isDraw) return
        mTextPaint.color = Color.WHITE
        mTextPaint.textSize = KValue.font_size_FrameView

        c.save()
        c.scale(1f, -1f)

        // The element and its angle and length come from db and ff for every load on every draw.
        // Each routine below then sets its own text colour.
        val theElement = db!!.getElement(curFrame, load.atElement)
        val loadLocation = ff!!.getLoadInfo(curFrame, load)
        val theElementInfo = ff!!.getElementInfo(curFrame, theElement)

        paint.color = ResourcesCompat.getColor(resources, R.color.load_color, null)
        // Compared by loadID, so a selected load stays highlighted even when it is a different
        // object from the one in curFrame.loads.
        if (curLoad?.loadID == load.loadID)
            paint.color = ResourcesCompat.getColor(resources, R.color.load_selected, null)

        // Load types other than these six draw nothing.
        when (load.loadType) {
            KValue.kLoadTypePointVertical // vertical load
            -> drawVerticalLoad(c, load, theElementInfo, loadLocation)
            KValue.kLoadTypePointHorizontal // horizontal load
            -> drawHorizontalLoad(c, load, theElementInfo, loadLocation)
            KValue.kLoadTypeUniform // uniform load
            -> drawUniformLoad(c, load, theElementInfo, loadLocation)
            KValue.kLoadTypeTriangleRight // right triangle load
            -> drawRightTriangleLoad(c, load, theElementInfo, loadLocation)
            KValue.kLoadTypeTriangleLeft // left triangle load
            -> drawLeftTriangleLoad(c, load, theElementInfo, loadLocation)
            KValue.kLoadTypeMoment // moment load
            -> drawMomentLoad(c, load, theElementInfo, loadLocation)
        }
        c.restore()
    }

    /**
     * ******************************************* DIMENSION DRAWING PROCESS ***************************************************
     */
    private fun drawDimension(canvas: Canvas, isDraw: Boolean) {
        // Draws two dimension chains. Below the model, at y = −0.8·loadH, is the chain of distinct
        // node x values. To the left, at xDim, is the chain of distinct node y values. Each is
        // labelled with the gaps in display units.
        if (!isDraw) return

        var x1 = 0f
        var y1 = 0f
        var x2: Float
        var y2 = 0f
        var dist: Float
        var text: String
        var p1: PointF
        var p2 = PointF()

        // from East to West
        canvas.save()
        canvas.scale(1f, -1f)
        paint.strokeWidth = 1f
        paint.color = Color.DKGRAY

        // Nodes come from db sorted by coordinate, so each step compares one coordinate with the
        // previous distinct one.
        var cursor = db!!.getNodesSorted(curFrame!!.frameID, "node_x")

        var count = 0
        p1 = PointF()
        y1 = -scale.loadH * 0.8f
        val yDim = y1
        val arrowSize = scale.nodeSize
        val kX = curFrame!!.kX

        // Repeated coordinates are skipped because x2 > x1 fails. For example, node x values 0, 0,
        // 3 and 7 with kX 1 give ticks at 0, 3 and 7 and labels 3 and 4.
        while (cursor.moveToNext()) {
            x2 = cursor.getFloat(cursor.getColumnIndex("node_x"))
            if (count == 0) {
                x1 = x2
                p1 = PointF(x2 * scale.scale, yDim)
                // draw distance claim
                canvas.drawLine(p1.x, p1.y - scale.nodeSize,
                        p1.x, p1.y + scale.nodeSize, paint)
            } else {
                if (x2 > x1) {
                    // The gap is divided by kX to give display units. Gaps at or below arEpsilon
                    // get no arrow or tick.
                    dist = (x2 - x1) / kX
                    if (dist > KValue.arEpsilon) {
                        text = ff!!.arNumber(dist, curFrame!!.decX, false) + " " + curFrame!!.unitX
                        p2 = PointF(x2 * scale.scale, yDim)
                        drawArrow(canvas, p1, p2, arrowSize, arrowSize, 1f, text, Color.GRAY)
                        // draw distance claim
                        canvas.drawLine(p2.x, p2.y - scale.nodeSize,
                                p2.x, p2.y + scale.nodeSize, paint)
                    }
                    p1 = p2
                    x1 = x2
                }

            }

            count++
        }
        cursor.close()

        // draw at West side
        cursor = db!!.getNodesSorted(curFrame!!.frameID, "node_y")
        count = 0
        y1 = 0f
        // Places the left chain 4·loadH left of the model origin, or less when the origin is close
        // to the view's left edge. For example, loadH 40 and xt 258 give −min(160, 218) = −160.
        val xDim = -Math.min(2f * scale.loadH * 2f, xt - scale.loadH)

        while (cursor.moveToNext()) {
            y2 = cursor.getFloat(cursor.getColumnIndex("node_y"))
            if (count == 0) {
                y1 = y2
                p1 = PointF(xDim, y2 * scale.scale)
                // draw distance claim
                canvas.drawLine(p1.x - scale.nodeSize, p1.y,
                        p1.x + scale.nodeSize, p1.y, paint)
            } else {
                // Same rule as the horizontal chain: only strictly increasing y values add a
                // segment.
                if (y2 > y1) {
                    dist = Math.abs(y2 - y1) / kX
                    if (dist > KValue.arEpsilon) {
                        text = ff!!.arNumber(dist, curFrame!!.decX, false) + " " + curFrame!!.unitX
                        p2 = PointF(xDim, y2 * scale.scale)
                        drawArrow(canvas, p1, p2, arrowSize, arrowSize, 1f, text, Color.GRAY)
                        // draw distance claim
                        canvas.drawLine(p2.x - scale.nodeSize, p2.y,
                                p2.x + scale.nodeSize, p2.y, paint)
                    }
                    p1 = p2
                    y1 = y2
                }

            }

            count++
        }

        // Each cursor is closed after its loop. A new one is opened for the second chain.
        cursor.close()
        canvas.restore()
    }

    /*
     **************************************************** DRAW DEGREES OF FREEDOM ****************************************************
     */

    // draw degrees of freedom at an element
    private fun drawMemberDof(c: Canvas, isDraw: Boolean) {
        // Shows the DOF numbers for only the selected member's two end nodes. For example, node 2
        // is labelled 4 for x, 5 for y and 6 for rotation.
        if (!isDraw) return
        if (curMember == null) return
        val member = curMember
        c.save()
        c.scale(1f, -1f)

        val nodeA = member!!.nodeFrom
        val nodeB = member.nodeTo
        // The first number of each node's DOF block: x for dofA, then y at dofA + 1 and rotation
        // at dofA + 2.
        val dofA = (nodeA!!.nodeNo - 1) * 3 + 1
        val dofB = (nodeB!!.nodeNo - 1) * 3 + 1
        var x1 = 0.0f
        var y1 = 0.0f
        var x2: Float
        var y2: Float

        // degree of freedom at point A
        var p = PointF(0.0f, 0.0f)      // starting point

        // Y direction DOF
        x1 = nodeA.nodeX * scale.scale
        // Each arrow is loadH long from the node, with a 7 px head at its tip only. Red marks a
        // direction restrained with flag 0; brown marks a free one.
        y1 = nodeA.nodeY * scale.scale
        x2 = x1
        y2 = y1 + scale.loadH
        p = PointF(x1, y1)
        var pt2 = PointF(x2, y2)
        drawArrow(c, p, pt2, 0.0f, 7.0f, 2.5f, (dofA + 1).toString(),
                if (nodeA.nodeResY == 0) Color.argb(200, 255, 0, 0) else Color.argb(200, 160, 82, 45))

        // X direction DOF
        pt2.x = x1 + scale.loadH
        // pt2 is reused by moving it to the x-arrow tip after the y arrow has been drawn.
        pt2.y = y1
        drawArrow(c, p, pt2, 0.0f, 7.0f, 2.5f, dofA.toString(),
                if (nodeA.nodeResX == 0) Color.argb(200, 255, 0, 0) else Color.argb(200, 160, 82, 45))

        // Z direction DOF
        drawZdof(c, p, scale.loadH / 2.75f, (dofA + 2).toString(),
                if (nodeA.nodeResZ == 0) Color.argb(200, 255, 0, 0) else Color.argb(200, 160, 82, 45), true)

        // degree of freedom at point B
        // Y direction DOF
        x1 = nodeB.nodeX * scale.scale
        // The same three symbols are drawn at the end node, using dofB.
        y1 = nodeB.nodeY * scale.scale
        x2 = x1
        y2 = y1 + scale.loadH
        p = PointF(x1, y1)
        pt2 = PointF(x2, y2)
        drawArrow(c, p, pt2, 0.0f, 7.0f, 2.5f, (dofB + 1).toString(),
                if (nodeB.nodeResY == 0) Color.argb(200, 255, 0, 0) else Color.argb(200, 160, 82, 45))

        // X direction DOF
        pt2.x = x1 + scale.loadH
        pt2.y = y1
        drawArrow(c, p, pt2, 0.0f, 7.0f, 2.5f, dofB.toString(),
                if (nodeB.nodeResX == 0) Color.argb(200, 255, 0, 0) else Color.argb(200, 160, 82, 45))

        // Z direction DOF
        drawZdof(c, p, scale.loadH / 2.75f, (dofB + 2).toString(),
                if (nodeB.nodeResZ == 0) Color.argb(200, 255, 0, 0) else Color.argb(200, 160, 82, 45), true)

        c.restore()
    }

    /**
     * Draws the same arrows and rotation arcs as drawMemberDof, but for every node in the frame.
     */
    private fun drawDof(c: Canvas) {
        var x1: Float
        var y1: Float
        var x2: Float
        var y2: Float

        c.save()
        c.scale(1f, -1f)

        var p = PointF(0.0f, 0.0f)      // starting point
        var pt2 = PointF()

        for (node in curFrame!!.nodes) {
            // Y direction DOF; node n is labelled with its DOF numbers 3n-2, 3n-1 and 3n
            val dof = (node.nodeNo - 1) * 3 + 1
            x1 = node.nodeX * scale.scale
            y1 = node.nodeY * scale.scale
            x2 = x1
            y2 = y1 + scale.loadH
            p = PointF(x1, y1)
            pt2 = PointF(x2, y2)
            drawArrow(c, p, pt2, 0.0f, 7.0f, 2.5f, (dof + 1).toString(),
                    if (node.nodeResY == 0) Color.argb(200, 255, 0, 0) else Color.argb(200, 160, 82, 45))

            // X direction DOF
            pt2.x = x1 + scale.loadH
            pt2.y = y1
            drawArrow(c, p, pt2, 0.0f, 7.0f, 2.5f, dof.toString(),
                    if (node.nodeResX == 0) Color.argb(200, 255, 0, 0) else Color.argb(200, 160, 82, 45))

            // Z direction DOF
            drawZdof(c, p, scale.loadH / 2.75f, (dof + 2).toString(),
                    if (node.nodeResZ == 0) Color.argb(200, 255, 0, 0) else Color.argb(200, 160, 82, 45), true)
        }

        c.restore()

    }

    /*
     *************** ARROW DRAWING PROCESS *****************
     */
    private fun drawArrow(c: Canvas, p1: PointF, p2: PointF, size1: Float, size2: Float, w: Float, txt: String, cl: Int) {
        // Draws a line from p1 to p2, with a head at p2 sized by size2 and one at p1 sized by
        // size1; a size of 0 gives no visible head. Vertical and horizontal lines also get txt
        // written along them; slanted lines get no text.
        paint.strokeCap = Paint.Cap.BUTT
        paint.strokeJoin = Paint.Join.MITER
        paint.color = cl
        paint.strokeWidth = w
        paint.style = Paint.Style.FILL_AND_STROKE
        mTextPaint.color = cl
        mTextPaint.textSize = resources.getDimension(R.dimen.dimension_font_size)
        val path = Path()
        if (Math.abs(p1.x - p2.x) < KValue.arEpsilon) {
            c.drawLine(p1.x, p1.y, p2.x, p2.y, paint)
            // The sign makes the head point toward p2. Each head is s long and s/2 wide.
            val s2 = if (p2.y > p1.y) size2 else -size2
            path.moveTo(p2.x, p2.y)
            path.lineTo(p2.x + s2 / 4, p2.y - s2)
            path.lineTo(p2.x - s2 / 4, p2.y - s2)
            path.close()
            c.drawPath(path, paint)

            val s1 = if (p1.y < p2.y) size1 else -size1
            path.moveTo(p1.x, p1.y)
            path.lineTo(p1.x + s1 / 4, p1.y + s1)
            path.lineTo(p1.x - s1 / 4, p1.y + s1)
            path.close()
            c.drawPath(path, paint)

            // draw text on vertical line
            c.save()
            // The text is flipped back upright and written 5 px above the line. This branch keeps
            // whatever text alignment mTextPaint had from an earlier call.
            c.scale(1f, -1f)
            path.reset()
            path.moveTo(p1.x, -p1.y)
            path.lineTo(p2.x, -p2.y)
            c.drawTextOnPath(txt, path, 0f, -5f, mTextPaint)
            c.restore()
        } else if (Math.abs(p1.y - p2.y) < KValue.arEpsilon) {
            c.drawLine(p1.x, p1.y, p2.x, p2.y, paint)

            path.moveTo(p2.x, p2.y)
            val s2 = size2
            // The head at each end points away from the other end, so it sits toward that end's
            // outside.
            if (p2.x > p1.x) {
                path.lineTo(p2.x - s2, p2.y - s2 / 4)
                path.lineTo(p2.x - s2, p2.y + s2 / 4)
            } else {
                path.lineTo(p2.x + s2, p2.y - s2 / 4)
                path.lineTo(p2.x + s2, p2.y + s2 / 4)
            }
            path.close()
            c.drawPath(path, paint)

            val s1 = size1
            path.moveTo(p1.x, p1.y)
            if (p1.x > p2.x) {
                path.lineTo(p1.x - s1, p1.y - s1 / 4)
                path.lineTo(p1.x - s1, p1.y + s1 / 4)
            } else {
                path.lineTo(p1.x + s1, p1.y - s1 / 4)
                path.lineTo(p1.x + s1, p1.y + s1 / 4)
            }
            path.close()
            c.drawPath(path, paint)

            // draw text on horizontal line
            c.save()
            c.scale(1f, -1f)
            // Only the horizontal case forces centred text.
            mTextPaint.textAlign = Paint.Align.CENTER
            path.reset()
            path.moveTo(p1.x, -p1.y)
            path.lineTo(p2.x, -p2.y)
            c.drawTextOnPath(txt, path, 0f, -5f, mTextPaint)
            c.restore()

        } else {
            // For slanted lines, the head is h = max(size1, size2) long and w = h/2 wide. slope is
            // the line's angle folded into 0 to π/2. diag is the distance from the tip to a back
            // corner, and delX and delY locate the two back corners. For example, size 8 gives
            // headAngle = atan(0.25) ≈ 0.245 rad and diag = √(64 + 4) ≈ 8.25.
            val h = Math.max(size1, size2)
            val w = 0.5f * Math.max(size1, size2)
            val slope = Math.atan((Math.abs(p1.y - p2.y) / Math.abs(p1.x - p2.x)).toDouble()).toFloat()
            val diag = Math.sqrt((h * h + w / 2 * (w / 2)).toDouble()).toFloat()
            val headAngle = Math.atan(0.5 * w / h).toFloat()
            val angle1 = (Math.PI / 2 - slope - headAngle).toFloat()
            val angle2 = headAngle + angle1

            path.moveTo(p1.x, p1.y)
            path.lineTo(p2.x, p2.y)
            c.drawPath(path, paint)
            val delX1 = (diag * Math.abs(Math.sin(angle1.toDouble()))).toFloat()
            val delY1 = (diag * Math.abs(Math.cos(angle1.toDouble()))).toFloat()
            val delX2 = (w * Math.abs(Math.cos(angle2.toDouble()))).toFloat()
            val delY2 = (w * Math.abs(Math.sin(angle2.toDouble()))).toFloat()

            // These flags record where each end lies relative to the other, so the corner offsets
            // are added or subtracted in the right direction. At most one flag per end is true,
            // and none when that end's size is 0.
            val rt1 = size1 > 0 && p1.x > p2.x && p1.y < p2.y
            val lt1 = size1 > 0 && p1.x < p2.x && p1.y < p2.y
            val rb1 = size1 > 0 && p1.x > p2.x && p1.y > p2.y
            val lb1 = size1 > 0 && p1.x < p2.x && p1.y > p2.y
            val rt2 = size2 > 0 && p2.x > p1.x && p2.y < p1.y
            val lt2 = size2 > 0 && p2.x < p1.x && p2.y < p1.y
            val rb2 = size2 > 0 && p2.x > p1.x && p2.y > p1.y
            val lb2 = size2 > 0 && p2.x < p1.x && p2.y > p1.y

            if (rt1) {
                path.moveTo(p1.x, p1.y)
                path.lineTo(p1.x - delX1, p1.y + delY1)
                path.lineTo(p1.x - delX1 - delX2, p1.y + delY1 - delY2)
                path.close()
                c.drawPath(path, paint)
            } else if (lt1) {
                path.moveTo(p1.x, p1.y)
                path.lineTo(p1.x + delX1, p1.y + delY1)
                path.lineTo(p1.x + delX1 + delX2, p1.y + delY1 - delY2)
                path.close()
                c.drawPath(path, paint)
            } else if (lb1) {
                path.moveTo(p1.x, p1.y)
                path.lineTo(p1.x + delX1, p1.y - delY1)
                path.lineTo(p1.x + delX1 + delX2, p1.y - delY1 + delY2)
                path.close()
                c.drawPath(path, paint)
            } else if (rb1) {
                path.moveTo(p1.x, p1.y)
                path.lineTo(p1.x - delX1, p1.y - delY1)
                path.lineTo(p1.x - delX1 - delX2, p1.y - delY1 + delY2)
                path.close()
                c.drawPath(path, paint)
            }

            if (rt2) {
                path.moveTo(p2.x, p2.y)
                path.lineTo(p2.x - delX1, p2.y + delY1)
                path.lineTo(p2.x - delX1 - delX2, p2.y + delY1 - delY2)
                path.close()
                c.drawPath(path, paint)
            } else if (lt2) {
                path.moveTo(p2.x, p2.y)
                path.lineTo(p2.x + delX1, p2.y + delY1)
                path.lineTo(p2.x + delX1 + delX2, p2.y + delY1 - delY2)
                path.close()
                c.drawPath(path, paint)
            } else if (lb2) {
                path.moveTo(p2.x, p2.y)
                path.lineTo(p2.x + delX1, p2.y - delY1)
                path.lineTo(p2.x + delX1 + delX2, p2.y - delY1 + delY2)
                path.close()
                c.drawPath(path, paint)
            } else if (rb2) {
                path.moveTo(p2.x, p2.y)
                path.lineTo(p2.x - delX1, p2.y - delY1)
                path.lineTo(p2.x - delX1 - delX2, p2.y - delY1 + delY2)
                path.close()
                c.drawPath(path, paint)
            }
        }
    }

    private fun drawVerticalLoad(c: Canvas, load: Load, theElementInfo: FrameFunction.ElementInfoType?, loadLocation: FrameFunction.LoadInfo) {
        // Draws a shaft from loadH above the point down to the point, with two head strokes
        // loadH/6 long. The value is written at the top of the shaft.
        val x = scale.scale * loadLocation.startPoint.x
        val y = scale.scale * loadLocation.startPoint.y
        val del = scale.loadH / 6

        paint.strokeWidth = 2f
        if (curLoad?.loadID == load.loadID) paint.strokeWidth = 3f

        // The value is loadValue / k with decLoadPoint decimals, followed by the point-load unit.
        val valueLoad = ff!!.arNumber(load.loadValue / load.k, curFrame!!.decLoadPoint, false) + " " + curFrame!!.unitLoadPoint

        paint.style = Paint.Style.STROKE
        val path = Path()
        path.moveTo(x, y + scale.loadH)
        path.lineTo(x, y)
        path.lineTo(x - del, y + del)

        path.moveTo(x, y)
        path.lineTo(x + del, y + del)

        c.drawPath(path, paint)
        val txtY = y + scale.loadH

        // draw text value
        c.save()
        c.scale(1f, -1f)
        mTextPaint.textAlign = Paint.Align.CENTER
        mTextPaint.color = ResourcesCompat.getColor(resources, R.color.orange, null)
        // Written in the unflipped system at negated y, so the label is upright at the shaft's
        // upper end.
        c.drawText(valueLoad, x, -txtY, mTextPaint)
        c.restore()
    }

    private fun drawHorizontalLoad(c: Canvas, load: Load, theElementInfo: FrameFunction.ElementInfoType?, loadLocation: FrameFunction.LoadInfo) {
        val x = scale.scale * loadLocation.startPoint.x
        val y = scale.scale * loadLocation.startPoint.y
        val del = scale.loadH / 6

        paint.strokeWidth = 2f
        if (curLoad?.loadID == load.loadID) paint.strokeWidth = 3f

        val valueLoad = ff!!.arNumber(load.loadValue / load.k, curFrame!!.decLoadPoint, false) + " " + curFrame!!.unitLoadPoint

        val bound = Rect()
        // Only the first character is measured, to get a text height for placing the label.
        mTextPaint.getTextBounds(valueLoad, 0, 1, bound)

        paint.style = Paint.Style.STROKE
        val path = Path()
        val txtX: Float
        val txtY: Float
        // Arrows left of xMax on a member angled 0 or more sit on the left of the point; the rest
        // sit on the right. In both cases a positive value points toward +x and a negative one
        // toward −x.
        if (loadLocation.startPoint.x < scale.xMax && theElementInfo!!.radian >= 0) {
            if (load.loadValue > 0) {
                path.moveTo(x - scale.loadH, y)
                path.lineTo(x, y)
                path.lineTo(x - del, y + del)

                path.moveTo(x, y)
                path.lineTo(x - del, y - del)
            } else {
                path.moveTo(x, y)
                path.lineTo(x - scale.loadH, y)
                path.lineTo(x - scale.loadH + del, y + del)

                path.moveTo(x - scale.loadH, y)
                path.lineTo(x - scale.loadH + del, y - del)
            }
            // The label sits above the middle of the shaft, two text heights up.
            txtX = x - scale.loadH / 2
            txtY = y + bound.height() * 2
        } else {
            if (load.loadValue > 0) {
                path.moveTo(x, y)
                path.lineTo(x + scale.loadH, y)
                path.lineTo(x + scale.loadH - del, y + del)

                path.moveTo(x + scale.loadH, y)
                path.lineTo(x + scale.loadH - del, y - del)
            } else {
                path.moveTo(x + scale.loadH, y)
                path.lineTo(x, y)
                path.lineTo(x + del, y + del)

                path.moveTo(x, y)
                path.lineTo(x + del, y - del)
            }
            txtX = x + scale.loadH / 2
            txtY = y + bound.height() * 2
        }

        c.drawPath(path, paint)

        // draw text value
        c.save()
        c.scale(1f, -1f)
        mTextPaint.textAlign = Paint.Align.CENTER
        mTextPaint.color = ResourcesCompat.getColor(resources, R.color.light_orange, null)
        c.drawText(valueLoad, txtX, -txtY, mTextPaint)
        c.restore()
    }

    private fun drawUniformLoad(c: Canvas, load: Load, theElementInfo: FrameFunction.ElementInfoType?, loadLocation: FrameFunction.LoadInfo) {
        var x = 0f
        var y = 0f
        var deltaX = 0f
        var deltaY = 0f

        when (load.loadDirection) {
            // The offset from the member to the band's outer edge is loadH/2 long: across the
            // member for perpendicular loads, straight up for vertical ones, and to −x (or to +x
            // when the angle is negative) for horizontal ones.
            KValue.kLoadDirectionPerpendicular -> {
                deltaX = (Math.sin(loadLocation.radian.toDouble()) * scale.loadH / 2).toFloat()
                deltaY = (Math.cos(loadLocation.radian.toDouble()) * scale.loadH / 2).toFloat()
            }
            KValue.kLoadDirectionVertical -> {
                deltaX = 0f
                deltaY = scale.loadH / 2
            }
            KValue.kLoadDirectionHorizontal -> {
                deltaX = scale.loadH / 2 * if (loadLocation.radian >= 0f) 1 else -1
                deltaY = 0f
            }
        }

        paint.color = ResourcesCompat.getColor(resources, R.color.load_color, null)
        // Alpha must be set after the colour, because setting the colour replaces the alpha.
        paint.alpha = 100
        if (curLoad?.loadID == load.loadID) {
            paint.color = ResourcesCompat.getColor(resources, R.color.load_selected, null)
            paint.alpha = 200
        }

        val valueLoad = ff!!.arNumber(load.loadValue / load.k, curFrame!!.decLoadDistributed, false) + " " + curFrame!!.unitLoadDistributed

        x = loadLocation.startPoint.x * scale.scale
        y = loadLocation.startPoint.y * scale.scale
        var x2 = loadLocation.endPoint.x * scale.scale
        var y2 = loadLocation.endPoint.y * scale.scale

        val txtPath = Path()
        // The label's path follows the band's outer edge in unflipped coordinates, so the text
        // runs along the load.
        txtPath.moveTo(x - deltaX, -(y + deltaY))
        txtPath.lineTo(x2 - deltaX, -(y2 + deltaY))
        // draw shading part
        val path = Path()
        path.moveTo(x, y)
        path.lineTo(x2, y2)
        path.lineTo(x2 - deltaX, y2 + deltaY)
        path.lineTo(x - deltaX, y + deltaY)
        path.close()

        paint.style = Paint.Style.FILL_AND_STROKE
        c.drawPath(path, paint)

        // draw line arrow
        val theta = theElementInfo!!.radian
        // The loaded length is the element length minus the unloaded parts at each end.
        var length = theElementInfo.length - load.atLeft - load.atRight

        var divided = 2     //number of pieces
        // The smallest number of pieces, at least 2, that keeps each piece at 15 px or less. For
        // example, 80 px gives 6 pieces of 13.3 px and 7 arrows, since i runs from 0 through
        // divided. A loaded length of 0 or less keeps 2.
        while (scale.scale * length / divided > 15) divided++
        val singleLen = scale.scale * length / divided    //find points on the line

        paint.color = Color.DKGRAY
        for (i in 0..divided) {
            x = (loadLocation.startPoint.x * scale.scale + Math.cos(theta.toDouble()) * i * singleLen).toFloat()
            y = (loadLocation.startPoint.y * scale.scale + Math.sin(theta.toDouble()) * i * singleLen).toFloat()
            when (load.loadDirection) {
                KValue.kLoadDirectionPerpendicular -> {
                    x2 = (x - Math.sin(theta.toDouble()) * scale.loadH / 2).toFloat()
                    y2 = (y + Math.cos(theta.toDouble()) * scale.loadH / 2).toFloat()
                }
                KValue.kLoadDirectionVertical -> {
                    x2 = x
                    y2 = y + scale.loadH / 2
                }
                KValue.kLoadDirectionHorizontal -> {
                    x2 = x - scale.loadH / 2 * if (loadLocation.radian >= 0f) 1 else -1
                    y2 = y
                }
            }

            // A positive value puts an 8 px head at the member end, pointing onto the member. A
            // negative value puts it at the outer end.
            if (load.loadValue > 0)
                drawArrow(c, PointF(x, y), PointF(x2, y2), 8f, 0f, 1f, "", Color.DKGRAY)
            else
                drawArrow(c, PointF(x, y), PointF(x2, y2), 0f, 8f, 1f, "", Color.DKGRAY)
        }

        // draw text value
        c.save()
        c.scale(1f, -1f)
        mTextPaint.color = ResourcesCompat.getColor(resources, R.color.light_orange, null)
        mTextPaint.textSize = resources.getDimension(R.dimen.small_text)
        c.drawTextOnPath(valueLoad, txtPath, 0f, -15f, mTextPaint)
        c.restore()
    }

    /**
     * The shading is a triangle that is zero at the start point and full height at the end. The
     * arrow heights grow in step with it.
     */
    private fun drawRightTriangleLoad(c: Canvas, load: Load, theElementInfo: FrameFunction.ElementInfoType?, loadLocation: FrameFunction.LoadInfo) {
        var x = 0f
        var y = 0f
        var deltaX = 0f
        var deltaY = 0f

        when (load.loadDirection) {
            KValue.kLoadDirectionPerpendicular -> {
                deltaX = (Math.sin(loadLocation.radian.toDouble()) * scale.loadH / 2).toFloat()
                deltaY = (Math.cos(loadLocation.radian.toDouble()) * scale.loadH / 2).toFloat()
            }
            KValue.kLoadDirectionVertical -> {
                deltaX = 0f
                deltaY = scale.loadH / 2
            }
            KValue.kLoadDirectionHorizontal -> {
                deltaX = scale.loadH / 2 * if (loadLocation.radian >= 0f) 1 else -1
                deltaY = 0f
            }
        }

        paint.color = ResourcesCompat.getColor(resources, R.color.load_color, null)
        paint.alpha = 100
        if (curLoad?.loadID == load.loadID) {
            paint.color = ResourcesCompat.getColor(resources, R.color.load_selected, null)
            paint.alpha = 200
        }

        val valueLoad = ff!!.arNumber(load.loadValue / load.k, curFrame!!.decLoadDistributed, false) + " " + curFrame!!.unitLoadDistributed

        x = loadLocation.startPoint.x * scale.scale
        y = loadLocation.startPoint.y * scale.scale
        var x2 = loadLocation.endPoint.x * scale.scale
        var y2 = loadLocation.endPoint.y * scale.scale

        val txtPath = Path()
        txtPath.moveTo(x - deltaX, -(y + deltaY))
        txtPath.lineTo(x2 - deltaX, -(y2 + deltaY))

        // draw shading part
        val path = Path()
        path.moveTo(x, y)
        path.lineTo(x2, y2)
        path.lineTo(x2 - deltaX, y2 + deltaY)
        path.close()

        paint.style = Paint.Style.FILL_AND_STROKE
        c.drawPath(path, paint)

        // draw line arrow
        val theta = theElementInfo!!.radian
        var length = theElementInfo.length - load.atLeft - load.atRight

        var divided = 2     //number of pieces
        // The spacing limit is 10 px here, closer than for uniform loads.
        while (scale.scale * length / divided > 10) divided++
        val singleLen = scale.scale * length / divided

        // Starting at i = 1 skips the zero-height arrow at the start point.
        for (i in 1..divided) {
            x = (loadLocation.startPoint.x * scale.scale + Math.cos(theta.toDouble()) * i * singleLen).toFloat()
            y = (loadLocation.startPoint.y * scale.scale + Math.sin(theta.toDouble()) * i * singleLen).toFloat()
            // This simplifies to loadH/2 · i/divided. For example, with divided 4 and loadH 40 the
            // heights are 5, 10, 15 and 20.
            var h = scale.loadH / 2 * (i * singleLen / (scale.scale * length))
            when (load.loadDirection) {
                KValue.kLoadDirectionPerpendicular -> {
                    x2 = (x - Math.sin(theta.toDouble()) * h).toFloat()
                    y2 = (y + Math.cos(theta.toDouble()) * h).toFloat()
                }
                KValue.kLoadDirectionVertical -> {
                    x2 = x
                    y2 = y + h
                }
                KValue.kLoadDirectionHorizontal -> {
                    x2 = x - h * if (loadLocation.radian >= 0f) 1 else -1
                    y2 = y
                }
            }
            if (load.loadValue > 0)
                // Arrows shorter than 8 px get no head, so short ones near the zero end are plain
                // lines.
                drawArrow(c, PointF(x, y), PointF(x2, y2), if (h < 8) 0f else 8f, 0f, 1f, "", Color.DKGRAY)
            else
                drawArrow(c, PointF(x, y), PointF(x2, y2), 0f, if (h < 8) 0f else 8f, 1f, "", Color.DKGRAY)
        }

        // draw text value
        c.save()
        c.scale(1f, -1f)
        // Right alignment puts the label at the tall end of the triangle.
        mTextPaint.textAlign = Paint.Align.RIGHT
        mTextPaint.color = ResourcesCompat.getColor(resources, R.color.light_orange, null)
        mTextPaint.textSize = resources.getDimension(R.dimen.small_text)
        c.drawTextOnPath(valueLoad, txtPath, 0f, -15f, mTextPaint)
        c.restore()
    }

    /**
     * The mirror of drawRightTriangleLoad: full height at the start point, shrinking to zero at
     * the end.
     */
    private fun drawLeftTriangleLoad(c: Canvas, load: Load, theElementInfo: FrameFunction.ElementInfoType?, loadLocation: FrameFunction.LoadInfo) {
        var x = 0f
        var y = 0f
        var deltaX = 0f
        var deltaY = 0f

        when (load.loadDirection) {
            KValue.kLoadDirectionPerpendicular -> {
                deltaX = (Math.sin(loadLocation.radian.toDouble()) * scale.loadH / 2).toFloat()
                deltaY = (Math.cos(loadLocation.radian.toDouble()) * scale.loadH / 2).toFloat()
            }
            KValue.kLoadDirectionVertical -> {
                deltaX = 0f
                deltaY = scale.loadH / 2
            }
            KValue.kLoadDirectionHorizontal -> {
                deltaX = scale.loadH / 2 * if (loadLocation.radian >= 0f) 1 else -1
                deltaY = 0f
            }
        }

        paint.color = ResourcesCompat.getColor(resources, R.color.load_color, null)
        paint.alpha = 100
        if (curLoad?.loadID == load.loadID) {
            paint.color = ResourcesCompat.getColor(resources, R.color.load_selected, null)
            paint.alpha = 200
        }

        val valueLoad = ff!!.arNumber(load.loadValue / load.k, curFrame!!.decLoadDistributed, false) + " " + curFrame!!.unitLoadDistributed

        x = loadLocation.startPoint.x * scale.scale
        y = loadLocation.startPoint.y * scale.scale
        var x2 = loadLocation.endPoint.x * scale.scale
        var y2 = loadLocation.endPoint.y * scale.scale

        val txtPath = Path()
        txtPath.moveTo(x - deltaX, -(y + deltaY))
        txtPath.lineTo(x2 - deltaX, -(y2 + deltaY))

        // draw shading part
        val path = Path()
        path.moveTo(x, y)
        path.lineTo(x2, y2)
        path.lineTo(x - deltaX, y + deltaY)
        path.close()

        paint.style = Paint.Style.FILL_AND_STROKE
        c.drawPath(path, paint)

        // draw line arrow
        val theta = theElementInfo!!.radian
        var length = theElementInfo.length - load.atLeft - load.atRight

        var divided = 2     //number of pieces
        while (scale.scale * length / divided > 10) divided++
        val singleLen = scale.scale * length / divided
        //find points on the line

        for (i in 0..divided) {
            x = (loadLocation.startPoint.x * scale.scale + Math.cos(theta.toDouble()) * i * singleLen).toFloat()
            y = (loadLocation.startPoint.y * scale.scale + Math.sin(theta.toDouble()) * i * singleLen).toFloat()
            // Equals loadH/2 · (1 − i/divided). The last arrow has height 0 and, being under 8 px,
            // no head.
            val h = scale.loadH / 2 - scale.loadH / 2 * (i * singleLen / (scale.scale * length))
            when (load.loadDirection) {
                KValue.kLoadDirectionPerpendicular -> {
                    x2 = (x - Math.sin(theta.toDouble()) * h).toFloat()
                    y2 = (y + Math.cos(theta.toDouble()) * h).toFloat()
                }
                KValue.kLoadDirectionVertical -> {
                    x2 = x
                    y2 = y + h
                }
                KValue.kLoadDirectionHorizontal -> {
                    x2 = x - h * if (loadLocation.radian >= 0f) 1 else -1
                    y2 = y
                }
            }
            if (load.loadValue > 0)
                drawArrow(c, PointF(x, y), PointF(x2, y2), if (h < 8) 0f else 8f, 0f, 1f, "", Color.DKGRAY)
            else
                drawArrow(c, PointF(x, y), PointF(x2, y2), 0f, if (h < 8) 0f else 8f, 1f, "", Color.DKGRAY)
        }

        // draw text value
        c.save()
        c.scale(1f, -1f)
        // Left alignment puts the label at the tall start end.
        mTextPaint.textAlign = Paint.Align.LEFT
        mTextPaint.color = ResourcesCompat.getColor(resources, R.color.light_orange, null)
        mTextPaint.textSize = resources.getDimension(R.dimen.small_text)
        c.drawTextOnPath(valueLoad, txtPath, 0f, -15f, mTextPaint)
        c.restore()
    }

    private fun drawMomentLoad(c: Canvas, load: Load, theElementInfo: FrameFunction.ElementInfoType?, loadLocation: FrameFunction.LoadInfo) {
        // Passes model coordinates; drawMoment does the scaling itself.
        val x = loadLocation.startPoint.x
        val y = loadLocation.startPoint.y

        val radius = scale.loadH / 2

        paint.strokeWidth = 2.5f
        if (curLoad?.loadID == load.loadID) paint.strokeWidth = 3f

        // The sign of the value picks which end of the arc gets the arrowhead.
        var isClockwise: Boolean = load.loadValue > 0

        drawMoment(c, PointF(x, y), radius, load, isClockwise)
    }

    /**
     * Draws a 270° arc starting at 90°, leaving a quarter-circle gap, then puts a triangle of size
     * loadH/8 at the end that isClockwise chooses, and writes the value near it.
     */
    private fun drawMoment(c: Canvas, p: PointF, radius: Float, load: Load, isClockwise: Boolean) {
        var x = p.x * scale.scale
        var y = p.y * scale.scale
        val arrowSize = scale.loadH / 8


        paint.style = Paint.Style.STROKE
        var oval = RectF(x - radius, y + radius, x + radius, y - radius)
        // Replaces the constructor's bounds with a square from top-left to bottom-right around the
        // centre.
        oval.set(x - radius, y - radius, x + radius, y + radius)
        c.drawArc(oval, 90f, 270f, false, paint)

        val path = Path()
        paint.style = Paint.Style.FILL_AND_STROKE
        if (isClockwise) {
            y += radius
            x += arrowSize
            path.moveTo(x, y)
            path.lineTo(x - arrowSize, y + arrowSize)
            path.lineTo(x - arrowSize, y - arrowSize)
            path.close()
            c.drawPath(path, paint)
        } else {
            y += arrowSize
            x += radius
            path.moveTo(x, y)
            path.lineTo(x + arrowSize, y - arrowSize)
            path.lineTo(x - arrowSize, y - arrowSize)
            path.close()
            c.drawPath(path, paint)
        }

        // draw text value
        c.save()
        c.scale(1f, -1f)
        val bounds = Rect()
        // Moment values use the distributed-load decimals and unit.
        val valueLoad = ff!!.arNumber(load.loadValue / load.k, curFrame!!.decLoadDistributed, false) + " " + curFrame!!.unitLoadDistributed
        mTextPaint.getTextBounds(valueLoad, 0, 1, bounds)
        mTextPaint.textAlign = Paint.Align.CENTER
        mTextPaint.color = ResourcesCompat.getColor(resources, R.color.light_orange, null)
        mTextPaint.textSize = resources.getDimension(R.dimen.small_text)
        c.drawText(valueLoad, x, -y + bounds.height(), mTextPaint)
        c.restore()
    }

    /**
     * Draws a rotation symbol: a 270° arc starting at 0°, with a small head at (x + radius, y)
     * when clockwise or at (x, y − radius) otherwise. When text is not empty, it writes text to
     * the left of the circle.
     */
    private fun drawZdof(c: Canvas, p: PointF,
                         radius: Float, text: String,
                         cl: Int, isClockwise: Boolean) {
        paint.color = cl

        var x = p.x
        var y = p.y
        val arrowSize = scale.loadH / 8

        paint.style = Paint.Style.STROKE
        var oval = RectF(x - radius, y + radius, x + radius, y - radius)
        oval.set(x - radius, y - radius, x + radius, y + radius)
        c.drawArc(oval, 0f, 270f, false, paint)

        val path = Path()
        paint.style = Paint.Style.FILL_AND_STROKE
        if (isClockwise) {
            x += radius
            path.moveTo(x, y)
            path.lineTo(x + arrowSize / 2.75f, y + arrowSize)
            path.lineTo(x - arrowSize / 2, y + arrowSize)
            path.close()

        } else {
            y -= radius
            path.moveTo(x, y)
            path.lineTo(x - arrowSize, y + arrowSize / 2)
            path.lineTo(x - arrowSize, y - arrowSize / 2)
            path.close()
        }

        c.drawPath(path, paint)

        // make text
        if (text.length > 0) {
            // The label sits 1.2 radii plus one character's width left of the centre, vertically
            // centred on it.
            c.save()
            c.scale(1f, -1f)
            val bounds = Rect()
            mTextPaint.getTextBounds(text, 0, 1, bounds)
            mTextPaint.textAlign = Paint.Align.CENTER
            mTextPaint.color = cl
            c.drawText(text, p.x - 1.2f * radius - bounds.width(), -p.y + bounds.height() / 2, mTextPaint)
            c.restore()
        }
    }

    /**
     * Does not call invalidate; the change shows on the next redraw.
     */
    fun setDrawLoad(isDraw: Boolean) {
        isDrawLoad = isDraw
    }

    /**
     * Selects the member and redraws in one step. Passing false keeps the member selected but
     * hides the DOF arrows.
     */
    fun setDrawMemberDof(d: Boolean, curMember: Element) {
        isDrawMemberDof = d
        this.curMember = curMember
        invalidate()
    }

    /**
     * Like setDrawLoad, this only sets the flag and does not redraw.
     */
    fun setDrawDof(isDraw: Boolean) {
        isDrawDof = isDraw
    }

    fun setDrawMemberForce(isDraw: Boolean) {
        isDrawMemberForce = isDraw
    }

    private fun drawLocalForce(c: Canvas) {
        // Uses curMember with !!, so member forces may only be turned on after a member is
        // selected.
        val memInfo = ff!!.getElementInfo(curFrame, curMember)
        c.save()
        c.scale(1f, -1f)

        val color = Color.argb(255, 51, 153, 255)
        paint.color = color

        val nodeFrom = curMember!!.nodeFrom
        val nodeTo = curMember!!.nodeTo
        // Labels use the global DOF numbers of the member's end nodes, the same scheme as drawDof.
        val dofA = 3 * (nodeFrom.nodeNo - 1) + 1
        val dofB = 3 * (nodeTo.nodeNo - 1) + 1
        var l = if (scale.loadH < 40) 40f else scale.loadH
        // arrow length
        l *= 0.8f
        // Arrows are at least 32 px long (40 × 0.8). Their x component flips sign when the member
        // runs from right to left.
        val xLength = if (nodeFrom.nodeX < nodeTo.nodeX) l else -l

        // text color
        mTextPaint.color = color

        // left node
        // X, Y arrow
        val s1 = PointF(nodeFrom.nodeX * scale.scale, nodeFrom.nodeY * scale.scale)
        // e1 points along the member and e2 across it, rotated +90°. The same pair is drawn at the
        // end node as e3 and e4.
        val e1 = PointF((nodeFrom.nodeX * scale.scale + xLength * Math.cos(memInfo!!.radian.toDouble())).toFloat(),
                (nodeFrom.nodeY * scale.scale + l * Math.sin(memInfo.radian.toDouble())).toFloat())
        drawArrow(c, s1, e1, 0f, 9f, 3f, "", color)

        val s2 = PointF(nodeFrom.nodeX * scale.scale, nodeFrom.nodeY * scale.scale)
        val e2 = PointF((nodeFrom.nodeX * scale.scale - xLength * Math.sin(memInfo.radian.toDouble())).toFloat(),
                (nodeFrom.nodeY * scale.scale + l * Math.cos(memInfo.radian.toDouble())).toFloat())
        drawArrow(c, s2, e2, 0f, 9f, 3f, "", color)

        // Z arrow
        drawZdof(c, s1, scale.loadH / 2.5f, "", color, true)

        // right node
        // X,Y arrow
        val s3 = PointF(nodeTo.nodeX * scale.scale, nodeTo.nodeY * scale.scale)
        val e3 = PointF((nodeTo.nodeX * scale.scale + xLength * Math.cos(memInfo.radian.toDouble())).toFloat(),
                (nodeTo.nodeY * scale.scale + l * Math.sin(memInfo.radian.toDouble())).toFloat())
        drawArrow(c, s3, e3, 0f, 9f, 3f, "", color)

        val s4 = PointF(nodeTo.nodeX * scale.scale, nodeTo.nodeY * scale.scale)
        val e4 = PointF((nodeTo.nodeX * scale.scale - xLength * Math.sin(memInfo.radian.toDouble())).toFloat(),
                (nodeTo.nodeY * scale.scale + l * Math.cos(memInfo.radian.toDouble())).toFloat())
        drawArrow(c, s4, e4, 0f, 9f, 3f, "", color)

        // Z arrow
        drawZdof(c, s3, scale.loadH / 2.5f, "", color, true)


        c.restore()
        // text for starting node
        val textHeight = Rect()
        // The height of "99" is used as one text height for placing the labels.
        mTextPaint.getTextBounds("99", 0, 2, textHeight)
        // The canvas is unflipped again here, so every label y is negated.
        ff!!.drawText(c, e1.x, -e1.y, mTextPaint, dofA.toString(), Paint.Align.LEFT)

        ff!!.drawText(c, e2.x, -e2.y - textHeight.height() / 2, mTextPaint, (dofA + 1).toString(), Paint.Align.RIGHT)
        ff!!.drawText(c, s1.x + scale.loadH / 2, -s1.y - textHeight.height(),
                mTextPaint, (dofA + 2).toString(), Paint.Align.RIGHT)

        // text for ending node
        ff!!.drawText(c, e3.x, -e3.y, mTextPaint, dofB.toString(), Paint.Align.LEFT)
        ff!!.drawText(c, e4.x, -e4.y - textHeight.height() / 2, mTextPaint, (dofB + 1).toString(), Paint.Align.RIGHT)
        ff!!.drawText(c, s3.x + scale.loadH / 2, -s3.y - textHeight.height(), mTextPaint, (dofB + 2).toString(), Paint.Align.RIGHT)

    }

    /**
     * Stores the unit divisors for the reaction labels. It does not redraw.
     */
    fun setDrawReaction(d: Boolean, kR: Float, kM: Float) {
        isDrawReaction = d
        this.kR = kR
        this.kM = kM
    }

    /**
     * For each node, draws only the reaction components whose restraint flag is 0: an x arrow, a y
     * arrow and a rotation arc, each with its value.
     */
    private fun drawReaction(c: Canvas) {
        val sc = scale.scale
        val color = Color.argb(255, 51, 153, 255)
        mTextPaint.color = color

        var p1: PointF
        var p2: PointF

        c.save()
        c.scale(1f, -1f)
        // Start traversing through all nodes in frame
        for (nd in curFrame!!.nodes) {
            // for drawing horizontal displacement, id = 1
            if (nd.nodeResX == 0) {
                // The x-reaction arrow goes left of the node for nodes at xMin and right of it
                // otherwise.
                p1 = PointF(nd.nodeX * sc, nd.nodeY * sc)
                p2 = PointF(p1.x, p1.y)
                if (nd.nodeX <= scale.xMin)
                    p1.x = p1.x - scale.loadH
                else
                    p2.x = p2.x + scale.loadH

                // A positive Rx puts the head at p2 and a negative one at p1, so the arrow always
                // points along the reaction's sign in x.
                if (nd.nodeRx > 0)
                    drawArrow(c, p1, p2, 0f, 9f, 2.5f, "", color)
                else
                    drawArrow(c, p1, p2, 9f, 0f, 2.5f, "", color)

                // The second flip cancels the outer one, so the text is upright and placed at
                // negated y.
                c.save()
                c.scale(1f, -1f)

                // Reaction values always use 2 decimals, after division by kR.
                val strRx = ff!!.arNumber(nd.nodeRx / kR, 2, true) + " " + curFrame!!.unitReaction
                val bound = Rect()
                mTextPaint.getTextBounds(strRx, 0, strRx.length, bound)
                if (nd.nodeX <= scale.xMin)
                    ff!!.drawText(c, p1.x - bound.width() / 2, -p1.y - bound.height() / 2,
                            mTextPaint, strRx, Paint.Align.CENTER)
                else
                    ff!!.drawText(c, p2.x + bound.width() / 2, -p2.y - bound.height() / 2,
                            mTextPaint, strRx, Paint.Align.CENTER)

                c.restore()
            }

            // for drawing vertical displacement, id = 2
            if (nd.nodeResY == 0) {
                // for vertical vector
                p1 = PointF(nd.nodeX * sc, nd.nodeY * sc)
                p2 = PointF(p1.x, p1.y)
                // The tail sits 0.8·loadH below nodes on the lowest level and loadH below all
                // others. A positive Ry puts the head at the node, pointing up.
                if (nd.nodeY <= scale.yMin)
                    p1.y = p1.y - scale.loadH * 0.8f
                else
                    p1.y = p1.y - scale.loadH

                if (nd.nodeRy > 0)
                    drawArrow(c, p1, p2, 0f, 9f, 2.5f, "", color)
                else
                    drawArrow(c, p1, p2, 9f, 0f, 2.5f, "", color)

                c.save()
                c.scale(1f, -1f)

                // The label is written under the arrow's tail.
                val strRy = ff!!.arNumber(nd.nodeRy / kR, 2, true) + " " + curFrame!!.unitReaction
                val bound = Rect()
                mTextPaint.getTextBounds(strRy, 0, strRy.length, bound)
                ff!!.drawText(c, p1.x, -p1.y + bound.height(), mTextPaint, strRy, Paint.Align.CENTER)

                c.restore()
            }

            // for drawing rotational reaction, id=0
            if (nd.nodeResZ == 0) {
                // A negative Rz is drawn as clockwise; the label goes left of the node, below the
                // arc.
                val bound = Rect()
                val strRz = ff!!.arNumber(nd.nodeRz / kM, 2, true) + " " + curFrame!!.unitMoment
                p1 = PointF(nd.nodeX * sc, nd.nodeY * sc)
                // radius and start angle

                drawZdof(c, p1, scale.loadH / 2.6f, "", color, nd.nodeRz < 0)
                // draw text
                c.save()
                c.scale(1f, -1f)

                mTextPaint.getTextBounds(strRz, 0, strRz.length, bound)

                ff!!.drawText(c, p1.x - 4, -p1.y + scale.loadH / 2.6f + bound.height(),
                        mTextPaint, strRz, Paint.Align.RIGHT)

                c.restore()
            }
        }
        c.restore()
    }

    /**
     * Stores the deflection data and magnification. It does not redraw.
     */
    fun setDrawDeformation(d: Boolean, dat: ArrayList<ArrayList<FrameData>>, sF: Float) {
        isDrawDeformation = d
        data = dat
        scaleDF = sF
    }

    private fun drawDeformation(c: Canvas) {
        val sc = scale.scale
        val color = Color.argb(255, 51, 153, 255)
        mTextPaint.color = color

        c.save()
        c.scale(1f, -1f)

        paint.color = color
        paint.strokeWidth = 2.5f

        // Each inner list must be non-empty, because its first entry names the member.
        for (memData in data!!) {
            val mem = db!!.getElement(curFrame, memData[0].atSpan)
            val memInfo = ff!!.getElementInfo(curFrame, mem)
            val nd1 = mem!!.nodeFrom
            val path = Path()

            for (fd in memData) {
                // Each point is nodeFrom, plus fd.x along the member's direction, plus the
                // deflection times scaleDF, all multiplied by the pixel scale.
                var x = sc * (nd1.nodeX + Math.cos(memInfo!!.radian.toDouble()).toFloat() * fd.x + fd.deflectionX * scaleDF)
                var y = sc * (nd1.nodeY + Math.sin(memInfo.radian.toDouble()).toFloat() * fd.x + fd.deflectionY * scaleDF)
                // Chosen by position in the list: the first point starts the path and each later
                // one extends it.
                if (memData.indexOf(fd) == 0) path.moveTo(x, y)
                else path.lineTo(x, y)
                path.lineTo(x, y)
            }
            paint.style = Paint.Style.STROKE
            c.drawPath(path, paint)

        }
        c.restore()

    }

    /**
     * The selection setters below all redraw at once.
     */
    fun setCurNode(node: Node) {
        this.curNode = node
        invalidate()
    }

    fun setCurMember(curMember: Element?) {
        this.curMember = curMember
        invalidate()
    }

    fun setCurLoad(load: Load?) {
        this.curLoad = load
        invalidate()
    }

    /**
     * drawElement highlights every member whose material number equals this material's.
     */
    private var curMaterial: Material? = null
    fun setCurMaterial(curMat: Material) {
        this.curMaterial = curMat
        invalidate()
    }

    /**
     * Overridden only so the view keeps the standard click handling.
     */
    override fun performClick(): Boolean {
        return super.performClick()
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returning false means the view does not claim the touch at all while dimensions are
        // hidden.
        if (!isDrawDimension) return false

        // The pinch detector sees every event first. Its progress flag then decides whether a move
        // is treated as a pan.
        mScaleDetector!!.onTouchEvent(ev)

        val action = ev.action
        when (action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // Touch points are turned into unzoomed units relative to the zoom focus. For
                // example, at zoom 2 a 40 px drag adds 20 to mPosX, which canvas.scale draws as 40
                // px again.
                val x = (ev.x - scalePointX) / mScaleFactor
                val y = (ev.y - scalePointY) / mScaleFactor

                mLastTouchX = x
                mLastTouchY = y
            }

            MotionEvent.ACTION_UP -> {
                mLastTouchX = 0f
                mLastTouchY = 0f
                invalidate()
            }

            MotionEvent.ACTION_MOVE -> {
                val x = (ev.x - scalePointX) / mScaleFactor
                val y = (ev.y - scalePointY) / mScaleFactor

                // No pan while a pinch is in progress, but the last touch point is still updated.
                // This keeps the view from jumping when the pinch ends.
                if (!mScaleDetector!!.isInProgress) {
                    var dx = x - mLastTouchX
                    var dy = y - mLastTouchY

                    mPosX += dx
                    mPosY += dy

                    invalidate()
                }
                mLastTouchX = x
                mLastTouchY = y
            }
            else -> {
            }
        }

        // Claims the whole gesture so that MOVE and UP events keep arriving.
        return true
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Zoom accumulates across pinches and is then held between 1 and 15. For example, 14 ×
            // 1.2 = 16.8 becomes 15.
            mScaleFactor *= detector.scaleFactor
            scalePointX = detector.focusX
            scalePointY = detector.focusY

            mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, 15.0f))

            invalidate()
            return true
        }
    }

    /**
     * Zooms about the last pinch focus without the 1–15 limit; the next pinch brings the value
     * back into range.
     */
    fun zoomWith(k: Float) {
        mScaleFactor *= k
        invalidate()
    }

    /**
     * Clears both zoom and pan, so the model is drawn centred at its fitted scale again.
     */
    fun zoomReset() {
        mScaleFactor = 1f
        mPosX = 0f
        mPosY = 0f
        invalidate()
    }

}
