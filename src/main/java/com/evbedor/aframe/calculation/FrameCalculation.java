/*
 * Solves a plane frame by the stiffness method and turns the result into reactions, displacements,
 * member end forces and sampled shear, moment and deflection values per member. doCalculation
 * builds each member's stiffness in global axes and adds it into a matrix indexed by degree of
 * freedom (node n owns DOFs 3n-2, 3n-1 and 3n). It keeps only the flagged DOFs, solves for their
 * displacements and works back to end forces and reactions, then calls prepareData and
 * fillShearMomentDeflection, which in turn rely on getFrameDataAt and getDataAt. Most results are
 * also saved through the DatabaseManager. frameFunction is only set by doCalculation, so
 * equilibrium, prepareData and getDataAt need it to have run first.
 */
package com.evbedor.aframe.calculation;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.evbedor.aframe.FrameData;
import com.evbedor.aframe.Load;
import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.obj.Element;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.obj.Material;
import com.evbedor.aframe.obj.Node;
import com.evbedor.aframe.pdf.Pdf;
import com.evbedor.aframe.util.FrameFunction;
import com.evbedor.aframe.util.FrameFunction.ARFrameDOF;
import com.evbedor.aframe.util.FrameFunction.ARFrameFEM;
import com.evbedor.aframe.util.FrameFunction.ARFrameGlobalFEM;
import com.evbedor.aframe.util.FrameFunction.ElementInfoType;

import java.io.File;
import java.util.ArrayList;

public class FrameCalculation {

    /**
     * One entry per member, in the order of curFrame.members: six rows, each holding a DOF number
     * and then that row of the member's stiffness in global axes. The end-force step reads these
     * back from index 0, so it pairs with the first doCalculation run on this instance.
     */
    public ArrayList<ArrayList<ArrayList<Float>>> localMatrix;

    /**
     * Gets one entry per doCalculation run: the assembled global stiffness matrix as Nn*3 rows,
     * each starting with its DOF number as a float.
     */
    public ArrayList<ArrayList<ArrayList<Float>>> globalMatrix;

    /**
     * The reduced system in solve order: headerKr holds the kept DOF numbers, globalKr the
     * stiffness rows copied before elimination, globalQr the node loads, globalQFr the fixed-end
     * forces and globalDr the solved displacements.
     */
    public ArrayList<String> headerKr;
    public ArrayList<ArrayList<Float>> globalKr;
    public ArrayList<Float> globalQr;
    public ArrayList<Float> globalQFr;
    public ArrayList<Float> globalDr;

    /**
     * Stays null until doCalculation has run; it then holds one entry per node, in the order of
     * curFrame.nodes.
     */
    public ArrayList<NodeReaction> nodeReaction;

    private DatabaseManager db;
    public Frame curFrame;

    /**
     * Null until doCalculation creates it; equilibrium, prepareData and getDataAt all dereference
     * it.
     */
    private FrameFunction frameFunction;

    /**
     * Running largest absolute shear and moment, and smallest absolute shear, over every point
     * that fillShearMomentDeflection handles. Nothing in this class resets them.
     */
    private float maxSF;
    private float maxBM;
    private float minSF;
    /**
     * The sample list of the member prepareData is working on; getFrameDataAt inserts into
     * whichever list is held here.
     */
    private ArrayList<FrameData> resultArray;


    /**
     * All result lists start empty. nodeReaction and frameFunction are not set until doCalculation
     * runs.
     */
    public FrameCalculation(DatabaseManager db, Frame frame) {

        localMatrix = new ArrayList<>();
        globalMatrix = new ArrayList<>();
        headerKr = new ArrayList<>();
        globalKr = new ArrayList<>();
        globalQr = new ArrayList<>();
        globalQFr = new ArrayList<>();
        globalDr = new ArrayList<>();

        this.db = db;
        curFrame = frame;
    }


    /** Without a frame: for the calculations over the frames stored in the database. */
    public FrameCalculation(DatabaseManager db) {
        this(db, null);
    }

    private String result = "";

    /**
     * Checks the frame (numbering, members, loads) and solves it. getResult() then gives the
     * reason it could not be solved, or the reactions and displacements of its nodes.
     *
     * @return true when the frame was solved
     */
    public boolean calculate() {
        // An empty message from checkFrame means the frame passed; any other text is returned
        // through getResult.
        result = db.checkFrame(curFrame);
        if (result.length() > 0) {
            return false;
        }
        // Runs db.checkLoad on each stored load before the solve.
        checkFrame();
        if (!doCalculation()) {
            result = "The frame is unstable: its stiffness matrix is singular.";
            return false;
        }
        // A separate FrameFunction, used here only to format the numbers.
        FrameFunction ff = new FrameFunction(db);
        StringBuilder text = new StringBuilder();
        for (NodeReaction r : nodeReaction) {
            text.append("Node ").append(r.nodeNo).append("\n");
            // Forces are divided by kReaction, moments by kMoment and displacements by kDeflection
            // to give the display units, each rounded to its own decimal count.
            text.append("  Rx = ").append(ff.arNumber(r.rX / curFrame.kReaction, curFrame.decReaction, true)).append(" ").append(curFrame.unitReaction);
            text.append(", Ry = ").append(ff.arNumber(r.rY / curFrame.kReaction, curFrame.decReaction, true)).append(" ").append(curFrame.unitReaction);
            text.append(", Mz = ").append(ff.arNumber(r.rZ / curFrame.kMoment, curFrame.decMoment, true)).append(" ").append(curFrame.unitMoment).append("\n");
            text.append("  dX = ").append(ff.arNumber(r.dX / curFrame.kDeflection, curFrame.decDeflection, true)).append(" ").append(curFrame.unitDeflection);
            text.append(", dY = ").append(ff.arNumber(r.dY / curFrame.kDeflection, curFrame.decDeflection, true)).append(" ").append(curFrame.unitDeflection);
            // The rotation is printed in radians and is not divided by a unit factor.
            text.append(", rotation = ").append(ff.arNumber(r.dZ, curFrame.decDeflection, true)).append(" rad\n");
        }
        result = text.toString();
        return true;
    }

    /** The text of the last calculation. */
    public String getResult() {
        return result;
    }

    /**
     * Solves each stored frame and gives, per frame, the sums of its reactions and loads: ΣFx,
     * ΣFy and ΣM about the origin, near zero for a frame in equilibrium.
     */
    public void differentFrameCalculate() {
        StringBuilder text = new StringBuilder();
        // Each row is wrapped in a new Frame and solved by a FrameCalculation of its own, so no
        // results carry over from one frame to the next.
        Cursor frames = db.getAllFrames();
        while (frames.moveToNext()) {
            FrameCalculation fc = new FrameCalculation(db, new Frame(frames, db.getContext()));
            text.append("Frame ").append(fc.curFrame.frameName).append("\n");
            // calculate runs before equilibrium in this expression, and that order matters:
            // equilibrium uses the frameFunction that doCalculation creates.
            text.append(fc.calculate() ? fc.equilibrium() : fc.getResult() + "\n");
        }
        frames.close();
        result = text.toString();
    }

    /**
     * The sums of the reactions and the loads after a solve. Loads on members count as their
     * fixed-end forces reversed, loads at nodes as getQMatrix gives them.
     */
    private String equilibrium() {
        // A force (x, y) acting at point (X, Y) adds X·y − Y·x to the moment about the origin. For
        // example, a vertical force of 5 at (2, 0) adds 10.
        float fx = 0, fy = 0, m = 0;
        for (Node n : curFrame.nodes) {
            ARFrameFEM q = frameFunction.getQMatrix(curFrame, n);
            // Each node contributes its computed reaction plus the load getQMatrix gives for it.
            float x = n.nodeRx + q.x;
            float y = n.nodeRy + q.y;
            fx += x;
            fy += y;
            m += n.nodeRz + q.z + n.nodeX * y - n.nodeY * x;
        }
        for (Element e : curFrame.members) {
            ARFrameGlobalFEM fe = frameFunction.getGlobalFEM(curFrame, e);
            Node a = e.getNodeFrom();
            Node b = e.getNodeTo();
            // Fixed-end forces are the member's reaction to its own loads, so they are subtracted
            // to count the loads themselves. Each end's force acts at that end's node.
            fx -= fe.leftFEM.x + fe.rightFEM.x;
            fy -= fe.leftFEM.y + fe.rightFEM.y;
            m -= fe.leftFEM.z + a.nodeX * fe.leftFEM.y - a.nodeY * fe.leftFEM.x
                    + fe.rightFEM.z + b.nodeX * fe.rightFEM.y - b.nodeY * fe.rightFEM.x;
        }
        return "  ΣFx = " + frameFunction.arNumber(fx / curFrame.kReaction, curFrame.decReaction, true) + " " + curFrame.unitReaction
                + ", ΣFy = " + frameFunction.arNumber(fy / curFrame.kReaction, curFrame.decReaction, true) + " " + curFrame.unitReaction
                + ", ΣM = " + frameFunction.arNumber(m / curFrame.kMoment, curFrame.decMoment, true) + " " + curFrame.unitMoment + "\n";
    }

    /**
     * Solves each stored frame once for each of its loads, as a load case of its own, and gives
     * the reactions and displacements per frame and case. Each case runs in a database
     * transaction that is undone, so the frame keeps all its loads.
     */
    public void differentFrameMultipleCaseCalculate() {
        StringBuilder text = new StringBuilder();
        // Frames that fail db.checkFrame report their message once and are not split into cases.
        Cursor frames = db.getAllFrames();
        while (frames.moveToNext()) {
            Frame frame = new Frame(frames, db.getContext());
            String msg = db.checkFrame(frame);
            if (msg.length() > 0) {
                text.append("Frame ").append(frame.frameName).append("\n").append(msg).append("\n");
                continue;
            }
            // Each load in turn becomes the only load of the frame, so a frame with three loads is
            // solved three times.
            ArrayList<Load> cases = frame.loads;
            for (Load caseLoad : cases) {
                // The deletions below take place inside this transaction and are rolled back in
                // the finally block, whether or not the solve throws.
                db.beginTransaction();
                try {
                    for (Load other : cases) {
                        // Loads are compared by reference, so only the caseLoad object itself is
                        // kept.
                        if (other != caseLoad) {
                            db.deleteLoad(frame, other).close();
                        }
                    }
                    // Reloads the frame from the database so that it no longer holds the deleted
                    // loads.
                    frame.refreshData();
                    FrameCalculation fc = new FrameCalculation(db, frame);
                    // The boolean result is not checked; getResult holds either the failure
                    // message or the reactions text, and either one is appended.
                    fc.calculate();
                    text.append("Frame ").append(frame.frameName).append(", load ").append(caseLoad.loadNo).append("\n").append(fc.getResult());
                } finally {
                    db.undoTransaction();
                }
            }
        }
        frames.close();
        result = text.toString();
    }

    /** Writes the frame's report PDF into the app's external files folder and opens it in a viewer. */
    public void getPDF(boolean mail) {
        // Pdf builds the report file from curFrame. The viewer is started with curFrame.context.
        File file = new Pdf(curFrame.context, curFrame).createPdf();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file is passed as a file URI, typed as a PDF, to an ACTION_VIEW intent.
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        curFrame.context.startActivity(intent);
    }

    public boolean doCalculation() {

        // Created fresh on each run and kept in the field for the methods that run after the
        // solve.
        frameFunction = new FrameFunction(db);

        float A, E, I;
        int j1, j2, j3, k1, k2, k3;
        int i, j;
        int a, b, c;

        float λ, m, L, k;

        // Node numbers are used as 1-based indices below, so they must run from 1 to Nn. Otherwise
        // the DOF arrays of size Nn*3+1 are indexed out of range.
        int Nn = curFrame.nodes.size();

        // Row 0 and column 0 hold flags, not stiffness. Stiffness terms start at index 1 so that
        // each index equals its DOF number.
        float[][] Kg = new float[Nn * 3 + 1][Nn * 3 + 1];

        float[][] K;
        float[][] Ki;
        float[][] T;
        float[][] Tt;

        float Ai, Bi, Ci, Di, Ei, Fi;

        // calculate local matrix
        for (Element anElement : curFrame.members) {

            Node nodeFrom = anElement.getNodeFrom();
            Node nodeTo = anElement.getNodeTo();
            ElementInfoType elemInfo = frameFunction.getElementInfo(curFrame, anElement);
            // Each member's length, direction cosines, section properties and DOF numbers are
            // worked out here.
            L = elemInfo.length;

            // λ and m are the cosine and sine of the member's angle. For example, a member from
            // (0,0) to (3,4) has L = 5, λ = 0.6 and m = 0.8.
            λ = (nodeTo.nodeX - nodeFrom.nodeX) / L;
            m = (nodeTo.nodeY - nodeFrom.nodeY) / L;

            Material anMat = anElement.material();
            // A member with no material gets the frame's first material, and that choice is saved
            // to the database. This path needs the frame to have at least one material.
            if (anMat == null) {
                anMat = curFrame.materials.get(0);
                anElement.materialNo = anMat.matNo;
                db.updateElement(anElement);
            }
            A = anMat.matA;
            E = anMat.matE;
            I = anMat.matI;

            // For example, a member from node 2 to node 3 has from-DOFs 4, 5, 6 and to-DOFs 7, 8,
            // 9.
            j1 = anElement.fromNode * 3 - 2;  // fromNode at i
            j2 = j1 + 1;
            j3 = j2 + 1;

            k1 = anElement.toNode * 3 - 2; // toNode at j
            k2 = k1 + 1;
            k3 = k2 + 1;

            // T rotates global displacements into member axes, with row 0 and column 0 holding DOF
            // labels. For a horizontal member (λ = 1, m = 0) it is the identity, so Ki equals K.
            T = new float[][]{
                    {0, j1, j2, j3, k1, k2, k3},
                    {j1, λ, m, 0, 0, 0, 0},
                    {j2, -m, λ, 0, 0, 0, 0},
                    {j3, 0, 0, 1, 0, 0, 0},
                    {k1, 0, 0, 0, λ, m, 0},
                    {k2, 0, 0, 0, -m, λ, 0},
                    {k3, 0, 0, 0, 0, 0, 1}
            };

            // Tt is the transpose of T, and it rotates member-axis forces back into global axes.
            Tt = new float[][]{
                    {0, j1, j2, j3, k1, k2, k3},
                    {j1, λ, -m, 0, 0, 0, 0},
                    {j2, m, λ, 0, 0, 0, 0},
                    {j3, 0, 0, 1, 0, 0, 0},
                    {k1, 0, 0, 0, λ, -m, 0},
                    {k2, 0, 0, 0, m, λ, 0},
                    {k3, 0, 0, 0, 0, 0, 1}
            };


            // These are the terms of the standard 2D frame element stiffness matrix: AE/L for
            // axial, and 12EI/L³, 6EI/L², 4EI/L and 2EI/L for bending. Row 0 and column 0 carry
            // the DOF labels.
            k = A * E / L;
            Ai = 12 * E * I / (L * L * L);
            Bi = 6 * E * I / (L * L);
            Ci = 4 * E * I / L;
            Di = 2 * E * I / L;
            Ei = -A * E / L;
            Fi = -12 * E * I / (L * L * L);
            K = new float[][]{
                    {0, j1, j2, j3, k1, k2, k3},   // fromNode left
                    {j1, k, 0, 0, Ei, 0, 0},
                    {j2, 0, Ai, Bi, 0, Fi, Bi},
                    {j3, 0, Bi, Ci, 0, -Bi, Di},
                    {k1, Ei, 0, 0, k, 0, 0},
                    {k2, 0, Fi, -Bi, 0, Ai, -Bi},   // toNode Right
                    {k3, 0, Bi, Di, 0, -Bi, Ci}
            };


            // TtK = Tt·K, then Ki = TtK·T. The result is the member stiffness in global
            // axes.
            int dim = 7;
            int dofRow = 0, dofCol = 0;
            float[][] TtK = new float[7][7];
            for (a = 1; a <= dim - 1; a++) {
                for (b = 1; b <= dim - 1; b++) {
                    for (c = 1; c <= dim - 1; c++) {
                        TtK[a][b] += Tt[a][c] * K[c][b];
                    }
                }

            }

            // matrix KI
            Ki = new float[7][7];
            for (a = 1; a <= dim - 1; a++) {
                for (b = 1; b <= dim - 1; b++) {
                    for (c = 1; c <= dim - 1; c++) {
                        Ki[a][b] += TtK[a][c] * T[c][b];
                    }
                }
            }


            // Each stored row starts with its DOF label taken from T. Ki's own row 0 and column 0
            // stay zero, because the products above skip index 0.
            ArrayList<ArrayList<Float>> data = new ArrayList<>();
            for (i = 1; i <= dim - 1; i++) {
                ArrayList<Float> arDataTmp = new ArrayList<>();
                arDataTmp.add(T[i][0]);
                for (j = 1; j <= dim - 1; j++) {
                    arDataTmp.add(Ki[i][j]);
                }
                data.add(arDataTmp);
            }

            this.localMatrix.add(data);

            // Entry (a, b) of the member matrix is added at its DOF pair in Kg. For example, with
            // members 1–2 and 2–3, rows 4 to 6 of Kg, which belong to node 2, collect terms from
            // both members.
            for (a = 1; a <= dim - 1; a++) {
                for (b = 1; b <= dim - 1; b++) {
                    dofRow = (int) T[a][0];
                    dofCol = (int) T[0][b];
                    Kg[dofRow][dofCol] += Ki[a][b];
                }
            }

        }

        // store global matrix
        ArrayList<ArrayList<Float>> GData = new ArrayList<>();
        // The assembled matrix is stored before the flags are written into row 0 and column 0.
        for (i = 1; i <= Nn * 3; i++) {
            ArrayList<Float> arDataTmp = new ArrayList<>();
            arDataTmp.add((float) i);
            for (j = 1; j <= Nn * 3; j++) {
                arDataTmp.add(Kg[i][j]);
            }
            GData.add(arDataTmp);
        }

        this.globalMatrix.add(GData);


        // calculate Q-vector
        int dim = Nn * 3 + 1;
        // Column 1 holds the applied node loads. Column 0 holds the node's three nodeRes flags,
        // and a flag above zero keeps that DOF in the reduced system.
        float[][] Q = new float[dim][2];
        ARFrameFEM ans;
        for (Node anNode : curFrame.nodes) {

            // Reactions are cleared and saved before the loads are read in. Later steps build the
            // reactions by adding to these fields.
            anNode.nodeRx = 0;
            anNode.nodeRy = 0;
            anNode.nodeRz = 0;
            db.updateNode(anNode);

            ans = frameFunction.getQMatrix(curFrame, anNode);
            i = anNode.nodeNo * 3 - 2;
            Q[i][1] += ans.x;
            Q[i + 1][1] += ans.y;
            Q[i + 2][1] += ans.z;
            Q[i][0] = anNode.nodeResX;
            Q[i + 1][0] = anNode.nodeResY;
            Q[i + 2][0] = anNode.nodeResZ;


            // The same flags are copied into Kg's row 0 and column 0, so the reduction below can
            // pick rows and columns straight from Kg.
            Kg[i][0] = anNode.nodeResX;
            Kg[i + 1][0] = anNode.nodeResY;
            Kg[i + 2][0] = anNode.nodeResZ;

            Kg[0][i] = anNode.nodeResX;
            Kg[0][i + 1] = anNode.nodeResY;
            Kg[0][i + 2] = anNode.nodeResZ;

        }


        // Qf gathers each member's fixed-end forces in global axes at its two end nodes. A node
        // shared by several members sums them.
        float[][] Qf = new float[dim][2];
        ARFrameGlobalFEM newFE;
        for (Element e : curFrame.members) {
            newFE = frameFunction.getGlobalFEM(curFrame, e);
            // The end nodes are fetched from the database here, not through the member's own node
            // accessors.
            Node fn = db.getNode(curFrame, e.fromNode);
            Node tn = db.getNode(curFrame, e.toNode);
            i = fn.nodeNo * 3 - 2;
            j = tn.nodeNo * 3 - 2;
            // from node
            Qf[i][1] += newFE.leftFEM.x;
            Qf[i + 1][1] += newFE.leftFEM.y;
            Qf[i + 2][1] += newFE.leftFEM.z;

            // to node
            Qf[j][1] += newFE.rightFEM.x;
            Qf[j + 1][1] += newFE.rightFEM.y;
            Qf[j + 2][1] += newFE.rightFEM.z;
        }


        dim = Nn * 3 + 1;
        int countDOF = 0;
        // Counts the DOFs to keep from the Q flags. The loop below selects them by the same values
        // copied into Kg, so the row count matches the array size.
        for (i = 1; i < dim; i++) {
            if (Q[i][0] > 0) {
                countDOF++;
            }
        }


        // Kr is countDOF × countDOF, with DOF labels in row 0 and column 0. For example, with node
        // 1 fixed and node 2 free in every direction, it holds Kg's rows and columns 4 to 6.
        float[][] Kr = new float[countDOF + 1][countDOF + 1];
        float[][] Qr = new float[countDOF + 1][2];
        float[][] Qfr = new float[countDOF + 1][2];
        float[][] Dr = new float[countDOF + 1][2];
        int s = 0, r;

        // Kg[0][0] is never set, so i = 0 is never kept. Every row writes the same column labels
        // into Kr[0].
        for (i = 0; i < dim; i++) {

            if (Kg[i][0] > 0) {
                s++;
                r = 0;
                Kr[s][0] = i;
                Qr[s][1] = Q[i][1];
                Qfr[s][1] = Qf[i][1];

                for (j = 0; j < dim; j++) {
                    if (Kg[0][j] > 0) {
                        r++;
                        Kr[0][r] = j;
                        Kr[s][r] = Kg[i][j];
                    }
                }
            }

        }

        // Copies the reduced system into the public lists before elimination changes Kr in place.
        for (i = 1; i <= countDOF; i++) {
            headerKr.add(String.valueOf((int) Kr[i][0]));
            globalQr.add(Qr[i][1]);
            globalQFr.add(Qfr[i][1]);

            ArrayList<Float> tmpKr = new ArrayList<>();
            for (j = 1; j <= countDOF; j++) {
                tmpKr.add(Kr[i][j]);
            }
            globalKr.add(tmpKr);

        }

        // Solve
        for (i = 1; i <= countDOF; i++) {
            // Dr column 0 carries the DOF number of the unknown in that column. Column 1 starts as
            // the right-hand side Q - Qf.
            Dr[i][0] = Kr[i][0];
            // Fixed-end forces are the member's reaction to its loads, so the equivalent node load
            // is Q − Qf.
            Dr[i][1] = Qr[i][1] - Qfr[i][1];
        }

        boolean isError = false;
        int ii;

        // Gauss–Jordan elimination: each pivot row is divided by its pivot and its column is
        // cleared from every other row. When it finishes, column 1 of Dr holds the displacements.
        // For example, a 1×1 system with K = 2 and right-hand side 6 gives 3.
        for (ii = 1; ii <= countDOF; ii++) {

            // A zero pivot is swapped with the first row below it that has a non-zero entry in
            // this column. If there is none, the matrix is singular and the loop stops, leaving
            // isError set.
            if (Kr[ii][ii] == 0) {
                // find non-zero to swap
                i = ii;

                while (Kr[i][ii] == 0) {
                    i++;
                    if (i > countDOF) {
                        break;
                    }
                }

                if (i > countDOF) {
                    // no non-zero pivot found
                    isError = true;
                } else if (Kr[i][ii] == 0) {
                    // no non-zero pivot found
                    isError = true;
                } else {
                    isError = false;
                }

                if (isError) {
                    break;
                }


                // swap the rows; Dr column 0 stays, since the unknowns keep their columns
                float temp;
                for (j = 0; j <= countDOF; j++) {
                    temp = Kr[ii][j];
                    Kr[ii][j] = Kr[i][j];
                    Kr[i][j] = temp;
                }
                temp = Dr[ii][1];
                Dr[ii][1] = Dr[i][1];
                Dr[i][1] = temp;
            }

            // Normalising starts at column 1, so the DOF label in column 0 is left as it is.
            float aii = Kr[ii][ii];

            Dr[ii][1] /= aii;
            for (j = 1; j <= countDOF; j++) {
                Kr[ii][j] /= aii;
            }

            // The multiplier aji is worked out from row i before that row changes, which clears
            // column ii in every row except the pivot row.
            for (i = 1; i <= countDOF; i++) {
                if (i != ii) {
                    float aji = -Kr[i][ii];
                    Dr[i][1] = Dr[i][1] + aji * Dr[ii][1];
                    for (j = 1; j <= countDOF; j++) {
                        Kr[i][j] += aji * Kr[ii][j];
                    }
                }
            }
        }


        // reset all node displacements and reactions
        for (Node anNode : curFrame.nodes) {
            // Every displacement and reaction is zeroed, so DOFs that were not kept, which are
            // restrained, end at zero. These steps still run after a failed solve; only the return
            // value reports the failure.
            anNode.dispX = 0;
            anNode.dispY = 0;
            anNode.dispZ = 0;
            anNode.nodeRx = 0;
            anNode.nodeRy = 0;
            anNode.nodeRz = 0;
            db.updateNode(anNode);
        }

        // A DOF number maps back to its node and direction. For example, DOF 8 gives 8 % 3 = 2, so
        // atNode = (8 − 2 + 3) / 3 = 3, and 8 = 3·3 − 1 makes it node 3's Y.
        for (i = 1; i <= countDOF; i++) {
            globalDr.add(Dr[i][1]);

            int dof = (int) Dr[i][0];
            int atNode;
            if (dof % 3 == 0) {
                atNode = dof / 3;
            } else {
                // round dof/3 up to integer
                atNode = (dof - (dof % 3) + 3) / 3;
            }
            Node anNode = curFrame.getNode(atNode);
            if (anNode != null) {
                if (dof == atNode * 3 - 2) {
                    anNode.dispX = Dr[i][1];
                } else if (dof == atNode * 3 - 1) {
                    anNode.dispY = Dr[i][1];
                } else if (dof == atNode * 3) {
                    anNode.dispZ = Dr[i][1];
                }
                Log.e("FrameCalc", String.format("Dr(%d) = %g", i, Dr[i][1]));
                db.updateNode(anNode);
            }
        }


        // qe has one column per member, indexed by the member counter i. Its rows 1 to 6 are the
        // global end forces at the from-end and the to-end.
        int nm = curFrame.members.size() + 1;
        float[][] qe = new float[7][nm];
        float[][] Ke;
        float[][] de;  // delta is member's displacement
        float[][] FE;  // member end forces in local coordinates

        float[][] qfe;


        i = 0;
        for (Element anElement : curFrame.members) {

            Ke = new float[7][7];
            // Rebuilds the member's global stiffness matrix. Column 0 gets the DOF labels back,
            // and row 0 stays zero.
            ArrayList<ArrayList<Float>> K1 = localMatrix.get(i);
            int m1 = 1;
            for (ArrayList<Float> arDataTmp : K1) {
                int n1 = 0;
                for (Float s1 : arDataTmp) {
                    Ke[m1][n1] = s1;
                    n1++;
                }
                m1++;
            }


            de = new float[7][2];
            dim = 7;
            // A DOF that was solved takes its displacement from Dr. A restrained DOF, and row 0
            // whose label is 0, finds no match and stays at zero.
            for (a = 0; a <= dim - 1; a++) {
                int dof = (int) Ke[a][0];
                for (b = 1; b <= countDOF; b++) {
                    c = (int) Dr[b][0];

                    if (dof == c) {
                        de[a][1] = Dr[b][1];
                        Log.e("FrameCalc", String.format("de[%d] = %f", a, de[a][1]));
                        break;
                    }
                }
            }


            dim = 7;
            qfe = new float[dim][2];
            // End force equals member stiffness times end displacement, plus the fixed-end forces
            // of the member's own loads, all in global axes.
            ARFrameGlobalFEM memberFE = frameFunction.getGlobalFEM(curFrame, anElement);
            qfe[1][1] = memberFE.leftFEM.x;
            qfe[2][1] = memberFE.leftFEM.y;
            qfe[3][1] = memberFE.leftFEM.z;

            qfe[4][1] = memberFE.rightFEM.x;
            qfe[5][1] = memberFE.rightFEM.y;
            qfe[6][1] = memberFE.rightFEM.z;


            for (a = 1; a <= dim - 1; a++) {
                for (b = 1; b <= dim - 1; b++) {
                    qe[a][i] += Ke[a][b] * de[b][1];
                }

                // The loop over b is complete at this point, so adding the fixed-end force here
                // adds it exactly once.
                qe[a][i] += qfe[a][1];
                switch (a) {
                    case 1:
                        anElement.fromX = qe[a][i];
                        break;

                    case 2:
                        anElement.fromY = qe[a][i];
                        break;

                    case 3:
                        anElement.fromZ = qe[a][i];
                        break;

                    case 4:
                        anElement.toX = qe[a][i];
                        break;

                    case 5:
                        anElement.toY = qe[a][i];
                        break;

                    case 6:
                        anElement.toZ = qe[a][i];
                        break;
                }
            }
            db.updateElement(anElement);

            Node fn = db.getNode(curFrame, anElement.fromNode);
            Node tn = db.getNode(curFrame, anElement.toNode);
            ElementInfoType elemInfo = frameFunction.getElementInfo(curFrame, anElement);
            L = elemInfo.length;

            λ = (tn.nodeX - fn.nodeX) / L;
            m = (tn.nodeY - fn.nodeY) / L;

            j1 = anElement.fromNode * 3 - 2;  // fromNode at i
            j2 = j1 + 1;
            j3 = j2 + 1;

            k1 = anElement.toNode * 3 - 2; // toNode at j
            k2 = k1 + 1;
            k3 = k2 + 1;

            // This is T again, built from the end nodes as they are now stored. Applying it to qe
            // gives axial force, shear and moment in member axes.
            T = new float[][]{
                    {0, j1, j2, j3, k1, k2, k3},
                    {j1, λ, m, 0, 0, 0, 0},
                    {j2, -m, λ, 0, 0, 0, 0},
                    {j3, 0, 0, 1, 0, 0, 0},
                    {k1, 0, 0, 0, λ, m, 0},
                    {k2, 0, 0, 0, -m, λ, 0},
                    {k3, 0, 0, 0, 0, 0, 1}
            };


            FE = new float[7][2];
            dim = 7;
            for (a = 1; a <= dim - 1; a++) {
                for (b = 1; b <= dim - 1; b++) {
                    FE[a][1] += T[a][b] * qe[b][i];
                }
            }

            // Rows 1 to 3 belong to the from-end and rows 4 to 6 to the to-end.
            anElement.axialFrom = FE[1][1];
            anElement.shearFrom = FE[2][1];
            anElement.momentFrom = FE[3][1];

            anElement.axialTo = FE[4][1];
            anElement.shearTo = FE[5][1];
            anElement.momentTo = FE[6][1];

            db.updateElement(anElement);

            i++;
        }

        // accumulate node reactions from member end forces
        for (Element anE : curFrame.members) {
            Node fn = anE.getNodeFrom();
            Node tn = anE.getNodeTo();


            ARFrameDOF fDof = frameFunction.getDOF(fn);
            ARFrameDOF tDof = frameFunction.getDOF(tn);


            // Only a DOF for which getDOF reports false collects member end forces. The other DOFs
            // keep the zero set above.
            fn.nodeRx += fDof.x ? 0 : anE.fromX;
            fn.nodeRy += fDof.y ? 0 : anE.fromY;
            fn.nodeRz += fDof.z ? 0 : anE.fromZ;

            tn.nodeRx += tDof.x ? 0 : anE.toX;
            tn.nodeRy += tDof.y ? 0 : anE.toY;
            tn.nodeRz += tDof.z ? 0 : anE.toZ;

            db.updateNode(tn);
            db.updateNode(fn);
        }

        // less the loads applied right at a restrained DOF, which the member end forces leave out
        for (Node anNode : curFrame.nodes) {
            ARFrameDOF dof = frameFunction.getDOF(anNode);
            i = anNode.nodeNo * 3 - 2;
            // Subtracting the applied node load at such a DOF gives reaction = Σ member end forces
            // − applied load.
            anNode.nodeRx -= dof.x ? 0 : Q[i][1];
            anNode.nodeRy -= dof.y ? 0 : Q[i + 1][1];
            anNode.nodeRz -= dof.z ? 0 : Q[i + 2][1];
            db.updateNode(anNode);
        }

        // The reactions and displacements are captured as plain values for calculate and any other
        // caller.
        nodeReaction = new ArrayList<>();
        for (Node anNode : curFrame.nodes) {
            NodeReaction anNodeR = new NodeReaction(
                    anNode.nodeNo,
                    anNode.nodeType,

                    anNode.nodeRx,
                    anNode.nodeRy,
                    anNode.nodeRz,

                    anNode.dispX,
                    anNode.dispY,
                    anNode.dispZ
            );
            nodeReaction.add(anNodeR);
        }

        // The diagram data is built from the end forces and displacements just computed. This step
        // runs even when the solve failed.
        prepareData();

        // True only if every pivot was found.
        return !isError;
    }


    /**
     * curCount counts the points fillShearMomentDeflection has handled. After all members it
     * equals totalData, the number of points prepareData produced.
     */
    public int curCount;
    public int totalData;
    /**
     * One sorted list of sample points per member, in the order of curFrame.members.
     */
    public ArrayList<ArrayList<FrameData>> memberShearMoment;

    /**
     * For each member, builds a list of sample points sorted by distance from the from-node, adds
     * the points where its loads act and adds the end point. Then it fills in shear, moment and
     * deflection for every point.
     */
    public void prepareData() {


        float xTick;
        float currentX;
        totalData = 0;
        curCount = 0;

        memberShearMoment = new ArrayList<>();

        for (Element elem : curFrame.members) {

            ElementInfoType elemInfo = frameFunction.getElementInfo(curFrame, elem);

            // set sections
            currentX = 0.0f;
            // A section count of zero or less is replaced by 5, and that value is written back
            // into the frame.
            int sec = curFrame.sections;
            if (sec <= 0) {
                curFrame.sections = 5;
                sec = 5;
            }

            // Sampling points are spaced xTick apart from x = 0. For example, length 6 with 5
            // sections gives 0, 1.2, 2.4, 3.6 and 4.8. The loop stops once currentX reaches the
            // length, within 0.0001.
            xTick = elemInfo.length / sec;

            // A new list for each member. getFrameDataAt works on this field.
            resultArray = new ArrayList<>();

            while (true) {

                if (currentX < elemInfo.length) {
                    FrameData tmp = new FrameData(currentX);

                    tmp.supportType = 0;
                    tmp.atSpan = elem.elementNo;
                    resultArray.add(tmp);
                }
                currentX += xTick;

                if (currentX > elemInfo.length - 0.0001f) {
                    break;
                }
            }

            // summarize all load at this member
            for (Load eachLoad : curFrame.loads) {
                int loadType = eachLoad.loadType;
                int atMem = eachLoad.atElement;
                float xA = eachLoad.atLeft;
                float xB = eachLoad.atRight;


                if (atMem == elem.elementNo) {

                    FrameData tmp;

                    switch (loadType) {
                        case 1:
                            // load along Y
                            if (elemInfo.delY > 0) {
                                // A load along Y is placed along the member at atLeft / |sin θ|.
                                // For example, atLeft = 1 on a member at 30° gives 2. A member
                                // with delY ≤ 0 gets no marker.
                                float xx = (float) (xA / Math.abs(Math.sin(elemInfo.radian)));
                                tmp = getFrameDataAt(xx);
                                tmp.isLoad = true;
                                tmp.atSpan = atMem;
                                tmp.adjShear = (float) (-Math.sin(elemInfo.radian) * eachLoad.loadValue);
                            }
                            break;

                        case 0:
                            // load along X
                            if (elemInfo.delX > 0) {
                                // A load along X is placed at atLeft / cos θ, and only when delX
                                // is above zero.
                                float xx = (float) (xA / Math.cos(elemInfo.radian));
                                tmp = getFrameDataAt(xx);
                                tmp.isLoad = true;
                                tmp.atSpan = atMem;

                                tmp.adjShear = (float) (-Math.cos(elemInfo.radian) * eachLoad.loadValue);
                            }
                            break;

                        case 5:
                            // moment
                            tmp = getFrameDataAt(xA);
                            // A moment load gets a marker at atLeft only.
                            tmp.isMoment = true;
                            tmp.atSpan = atMem;
                            tmp.adjMoment = eachLoad.loadValue;
                            break;

                        default:
                            // other loads: mark both limits
                            tmp = getFrameDataAt(xA);
                            tmp.isLoad = true;
                            tmp.atSpan = atMem;

                            tmp = getFrameDataAt(xB);
                            tmp.isLoad = true;
                            tmp.atSpan = atMem;
                            break;
                    }

                }

            }

            // The sampling loop stops before the member length. For example, length 6 with 5
            // sections ends at 4.8, so a point at 6 is appended unless a load marker already put
            // one there.
            FrameData tmpD = resultArray.get(resultArray.size() - 1);
            if (Math.abs(tmpD.x - elemInfo.length) > 0.0001f) {
                // added the last member data at element.length
                tmpD = getFrameDataAt(elemInfo.length);

                tmpD.atSpan = elem.elementNo;
                tmpD.shear = elem.shearTo;
                tmpD.moment = elem.momentTo;

                tmpD.deflectionX = elem.getNodeTo().dispX;
                tmpD.deflectionY = elem.getNodeTo().dispY;
                tmpD.isReaction = true;
            }

            memberShearMoment.add(resultArray);


            totalData += resultArray.size();
        }


        // After the loop this holds the last member's list only.
        curFrame.frameData = resultArray;

        int memberIndex = 0;
        for (Element elem : curFrame.members) {
            fillShearMomentDeflection(memberShearMoment.get(memberIndex), elem);
            memberIndex++;
        }

        // Shear, moment and deflection of each list are filled in before the lists are handed to
        // the frame.
        curFrame.memberShearMoment = memberShearMoment;
    }

    /**
     * Returns the point at xx, to within 0.0001, or inserts a new point there so that resultArray
     * stays sorted by x. For example, with points 0, 1.2 and 2.4, xx = 2 is inserted before 2.4.
     * An empty list makes the final check throw.
     */
    private FrameData getFrameDataAt(float xx) {

        FrameData tmp = null;
        for (FrameData eachData : resultArray) {
            if (Math.abs(eachData.x - xx) <= 0.0001f) {
                return eachData;
            }

            // The method returns right after inserting, so the loop never goes on over the changed
            // list.
            if (eachData.x > xx) {
                tmp = new FrameData(xx);
                resultArray.add(resultArray.indexOf(eachData), tmp);
                return tmp;
            }
        }

        if (resultArray.get(resultArray.size() - 1).x < xx) {
            tmp = new FrameData(xx);
            resultArray.add(tmp);
        }

        return tmp;
    }


    /**
     * @param xFrom : point on member to calculation
     *
     * @return : FrameData contain all value @ xFrom
     */
    private FrameData getDataAt(float xFrom, Element e) {

        // Finds the shear and moment at xFrom by statics on the part of the member from the
        // from-node up to xFrom. It starts from the end forces and adds each load on this member
        // that lies left of xFrom.
        FrameData tmpD = new FrameData(xFrom);

        ElementInfoType elemInfo = frameFunction.getElementInfo(curFrame, e);

        float xA;      // left limit
        float xB;      // right limit

        // At the from-node the value is simply the stored end shear, with the end moment negated.
        if (Math.abs(xFrom) <= 0.0001f) {
            // calculate at fromNode
            tmpD.shear = e.shearFrom;
            tmpD.moment = -e.momentFrom;

        } else {

            Cursor loadCursor;
            Load eachLoad;
            float loadValue;

            float shearTotal = 0;
            float momentTotal = 0;

            // The end moment plus the end shear acting over the distance xFrom.
            momentTotal += e.momentFrom;
            shearTotal += -e.shearFrom;

            momentTotal += xFrom * shearTotal;

            // summarize all load at this member
            loadCursor = db.getLoadsSorted(curFrame.frameID, "load_at");
            while (loadCursor.moveToNext()) {
                eachLoad = new Load(curFrame, loadCursor);
                xA = eachLoad.atLeft;
                // xB is measured from the from-node, while atRight is stored as a distance from
                // the to-end.
                xB = elemInfo.length - eachLoad.atRight;
                loadValue = eachLoad.loadValue;

                if (eachLoad.atElement == e.elementNo) {
                    switch (eachLoad.loadType) {
                        case 1:
                            // load along Y
                            float xx2 = (float) (xA / Math.abs(Math.sin(elemInfo.radian)));
                            if (elemInfo.delY > 0) {
                                // A point load along Y counts only when both atLeft and atRight
                                // are non-zero. It acts at xx2, scaled by |sin θ| and signed by
                                // the sign of the angle.
                                if (Math.abs(eachLoad.atLeft) > 0.0001f && Math.abs(eachLoad.atRight) > 0.0001f) {
                                    if (xFrom >= xx2 || Math.abs(xFrom - xx2) <= 0.0001f) {
                                        int sign = (elemInfo.radian >= 0) ? 1 : -1;
                                        loadValue = (float) (Math.abs(Math.sin(elemInfo.radian)) * loadValue * sign);

                                        momentTotal += (xFrom - xx2) * loadValue;
                                        shearTotal += loadValue;
                                    }
                                }
                            }
                            break;

                        case 0:
                            // load along X
                            float xx1 = (float) (xA / Math.cos(elemInfo.radian));
                            // A point load along X needs delX above zero and both limits non-zero.
                            // It acts at xx1, scaled by |cos θ|.
                            if (elemInfo.delX > 0 && eachLoad.atLeft != 0 && eachLoad.atRight != 0) {
                                if (xFrom >= xx1 || Math.abs(xFrom - xx1) <= 0.0001f) {
                                    loadValue = (float) (loadValue * Math.abs(Math.cos(elemInfo.radian)));
                                    momentTotal += (xFrom - xx1) * loadValue;
                                    shearTotal += loadValue;
                                }
                            }
                            break;

                        case 2:
                            // uniform load
                            if (xFrom > xA && (xFrom <= xB || Math.abs(xFrom - xB) < 0.0001f)) {
                                momentTotal += loadValue * (xFrom - xA) * (xFrom - xA) / 2;
                                shearTotal += loadValue * (xFrom - xA);
                            } else if (xFrom > xB) {
                                momentTotal +=
                                        loadValue * (xB - xA) * (xFrom - xB + (xB - xA) / 2);
                                shearTotal += loadValue * (xB - xA);
                            }
                            break;

                        case 4:
                            // trapezoid load
                            if (xFrom > xA && (xFrom <= xB || Math.abs(xFrom - xB) < 0.0001f)) {
                                momentTotal += (xFrom - xA) * loadValue * (xFrom - xA) * (xFrom - xA) / (3 * (xB - xA))
                                        + 0.5 * loadValue * (xFrom - xA) * (xFrom - xA) * (xB - xFrom) / (xB - xA);
                                shearTotal += 0.5 * loadValue * (2 * xB - xFrom - xA) * (xFrom - xA) / (xB - xA);
                            } else if (xFrom > xB) {
                                momentTotal += 0.5 * loadValue * (xB - xA) * (xFrom - xB + (2 * (xB - xA) / 3));
                                shearTotal += 0.5 * loadValue * (xB - xA);
                            }
                            break;

                        case 3:
                            // triangle load
                            if (xFrom > xA && (xFrom <= xB || Math.abs(xFrom - xB) < 0.0001f)) {
                                // A load rising from zero at xA to w at xB. Over a covered length
                                // d, the shear adds 0.5·d²·w / (xB − xA) and the moment adds that
                                // amount times d/3.
                                float refDX = (xFrom - xA);
                                float loadLength = (xB - xA);

                                momentTotal += 0.5 * refDX * refDX * loadValue / loadLength * refDX / 3.0;
                                shearTotal += 0.5 * refDX * refDX * loadValue / loadLength;
                            } else if (xFrom > xB) {
                                float refDX = (xFrom - xB);
                                float loadLength = (xB - xA);

                                // Past xB the whole triangle 0.5·w·(xB − xA) acts at a third of
                                // its length back from xB.
                                momentTotal += 0.5 * loadLength * loadValue * (refDX + (loadLength / 3));
                                shearTotal += 0.5 * loadLength * loadValue;
                            }

                            break;

                        case 5:
                            // moment
                            if (Math.abs(eachLoad.atLeft) > 0.0001f && Math.abs(eachLoad.atRight) > 0.0001f) {
                                if (xFrom >= xA || Math.abs(xFrom - xA) <= 0.0001f) {
                                    loadValue = -loadValue;
                                    momentTotal += loadValue;
                                }
                            }
                            break;
                    }
                }
            }
            loadCursor.close();

            // Both totals are negated, which matches the sign used at xFrom ≈ 0.
            tmpD.shear = -shearTotal;
            tmpD.moment = -momentTotal;
        }

        return tmpD;
    }


    /**
     * Each load goes through db.checkLoad. The method always returns true, whatever checkLoad
     * finds.
     */
    public boolean checkFrame() {
        Cursor loadCursor = db.getLoads(curFrame.frameID);
        while (loadCursor.moveToNext()) {
            db.checkLoad(curFrame, new Load(curFrame, loadCursor));
        }

        loadCursor.close();
        return true;
    }


    /**
     * Overwrites the shear and moment of every point in memberData with getDataAt, including the
     * end point prepareData filled in, and sets the deflection of each point.
     */
    public void fillShearMomentDeflection(ArrayList<FrameData> memberData, Element anElement) {

        FrameData temp;
        DeflectionCalculation defCal;

        Frame aFrame;
        for (FrameData eachData : memberData) {
            temp = getDataAt(eachData.x, anElement);

            eachData.shear = temp.shear;
            eachData.moment = temp.moment;

            maxSF = Math.max(maxSF, Math.abs(temp.shear));
            maxBM = Math.max(maxBM, Math.abs(temp.moment));

            // Zero stands for "not yet set" in minSF, so once minSF reaches zero the next point's
            // value replaces it.
            if (minSF == 0) {
                minSF = Math.abs(temp.shear);
            } else {
                minSF = Math.min(minSF, Math.abs(temp.shear));
            }

            // Each interior point gets its own frame clone and its own DeflectionCalculation.
            aFrame = curFrame.getClone();

            defCal = new DeflectionCalculation(db, aFrame);

            // Interior points take the deflection computed along the member. The first point, at x
            // = 0, takes the from-node's displacements, and the last point in the list takes the
            // to-node's.
            if (eachData.x > 0 && memberData.indexOf(eachData) != memberData.size() - 1) {
                DeflectionCalculation.FrameDef deflect = defCal.getElementDeflectionAt(anElement, eachData.x);

                eachData.deflectionX =  deflect.x;
                eachData.deflectionY =  deflect.y;
                eachData.deflectionZ =  deflect.z;
            } else if (eachData.x == 0) {
                Node anNode = db.getNode(curFrame, anElement.fromNode);
                eachData.deflectionX = anNode.dispX;
                eachData.deflectionY = anNode.dispY;
                eachData.deflectionZ = anNode.dispZ;
            } else if (memberData.indexOf(eachData) == memberData.size() - 1) {
                Node anNode = db.getNode(curFrame, anElement.toNode);
                eachData.deflectionX = anNode.dispX;
                eachData.deflectionY = anNode.dispY;
                eachData.deflectionZ = anNode.dispZ;
            }

            // Counts every point, whichever branch set its deflection.
            curCount++;
        }


    }


    /** Reaction and displacement of one node after doCalculation. */
    public class NodeReaction {
        /**
         * Package-private fields, read directly by calculate. Forces and displacements are in
         * internal units; calculate divides by the frame's unit factors.
         */
        int nodeNo;
        int nodeType;
        float rX;
        float rY;
        float rZ;
        float dX;
        float dY;
        float dZ;

        public NodeReaction(int nodeNo, int nodeType, float rX, float rY, float rZ, float dX, float dY, float dZ) {
            this.nodeNo = nodeNo;
            this.nodeType = nodeType;
            this.rX = rX;
            this.rY = rY;
            this.rZ = rZ;
            this.dX = dX;
            this.dY = dY;
            this.dZ = dZ;
        }
    }

}
