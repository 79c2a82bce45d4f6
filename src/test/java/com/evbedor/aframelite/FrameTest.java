package com.evbedor.aframelite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.evbedor.EditorSteps;
import com.evbedor.aframelite.edit.FrameEditActivity;
import com.evbedor.aframelite.main.MainActivity;
import com.evbedor.aframelite.obj.Element;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.obj.Material;
import com.evbedor.aframelite.obj.Node;
import com.evbedor.aframelite.util.ActivitiesBridge;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the calculation, result and PDF tests: opens the app's one frame in the editor, builds
 * it through the database calls the editor's fragments make, and runs drawer entries.
 */
public abstract class FrameTest extends AppTest {
    protected FrameEditActivity editor;
    protected Frame frame;

    /** Starts the app, adds the frame (SI units: m, kN) and opens it in the editor. */
    protected void openFrame() {
        MainActivity main = startApp();
        addFrameFromMenu(main);
        editor = next(main, FrameEditActivity.class);
        frame = ActivitiesBridge.getCurrentFrame();
        // The material set as the material screen does: E 200 GPa, A 100 cm², I 10000 cm⁴
        // (EI = 20000 kN-m²).
        Material mat = frame.materials.get(0);
        mat.matE = 200 * frame.kE;
        mat.matA = 100 * frame.kA;
        mat.matI = 10000 * frame.kI;
        db.updateMaterial(mat);
    }

    /** Adds a node as the node screen does, with its support type (KValue.NODE_*), direction bottom. */
    protected Node node(int no, double x, double y, int type) {
        Node node = db.addNode(frame, no, x, y);
        node.nodeType = type;
        node.setNodeRestrained();
        db.updateNode(node);
        frame.nodes.add(node);
        return node;
    }

    /** Adds a member as the member screen does. */
    protected void member(int no, int from, int to) {
        db.addElement(frame, no, from, to);
        Cursor c = db.getElements(frame.frameID);
        c.moveToLast();
        frame.members.add(new Element(frame, c));
        c.close();
    }

    /** Adds a load as the load screen does, then sets its type, place and value. */
    protected void load(int member, int type, float left, float right, float value) {
        db.addLoad(frame, frame.loads.size() + 1);
        Cursor c = db.getLoads(frame.frameID);
        c.moveToLast();
        Load load = new Load(frame, c);
        c.close();
        frame.loads.add(load);
        load.atElement = member;
        load.loadType = type;
        db.loadUpdateLeftLocation(frame, load, left);
        db.loadUpdateRightLocation(frame, load, right);
        load.loadValue = value * load.getK();
        db.checkLoad(frame, load);
    }

    /** A 4 m cantilever in two 2 m members, fixed at node 1, with 10 kN down at its free tip, node 3. */
    protected void cantilever() {
        openFrame();
        node(1, 0, 0, KValue.NODE_FIXED);
        node(2, 2, 0, KValue.NODE_FREE);
        node(3, 4, 0, KValue.NODE_FREE);
        member(1, 1, 2);
        member(2, 2, 3);
        load(2, KValue.kLoadTypePointVertical, 2, 0, 10);
    }

    /** A cantilever with no load, which the check before calculating refuses. */
    protected void unloadedCantilever() {
        openFrame();
        node(1, 0, 0, KValue.NODE_FIXED);
        node(2, 4, 0, KValue.NODE_FREE);
        member(1, 1, 2);
    }

    /** Picks a drawer entry, waits for the thread it starts, and returns the activity it started or null. */
    protected Intent runEntry(int position) throws InterruptedException {
        EditorSteps.pickAndWait(editor, position);
        return shadowOf(editor).getNextStartedActivity();
    }

    /** Draws a view into a canvas that keeps the text drawn on it. */
    protected static List<String> textDrawn(View view) {
        final List<String> texts = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
                texts.add(text);
            }
        };
        view.draw(canvas);
        return texts;
    }

    /** Builds the activity that a drawer entry started, checking that it is the expected one. */
    protected <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
