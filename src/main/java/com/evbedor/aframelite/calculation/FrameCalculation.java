/*
 * Solves a plane frame by the direct stiffness method and then samples shear, moment and
 * deflection along every member. doCalculation builds each member's stiffness in global axes and
 * assembles them by DOF number, where node n owns DOFs 3n-2, 3n-1 and 3n. It keeps only the DOFs
 * whose nodeResX/Y/Z flag is positive, solves them by Gauss-Jordan elimination, and turns the
 * displacements into member end forces and node reactions, writing each result back through
 * DatabaseManager. It finishes with prepareData, which lays out stations per member and has
 * fillShearMomentDeflection fill them through getDataAt and DeflectionCalculation. doCalculation
 * must run first, because it creates the FrameFunction the later methods use.
 */
package com.evbedor.aframelite.calculation;

import android.database.Cursor;
import android.util.Log;

import com.evbedor.aframelite.FrameData;
import com.evbedor.aframelite.Load;
import com.evbedor.aframelite.calculation.DeflectionCalculation.FrameDef;
import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.obj.Element;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.obj.Material;
import com.evbedor.aframelite.obj.Node;
import com.evbedor.aframelite.util.FrameFunction;
import com.evbedor.aframelite.util.FrameFunction.ARFrameDOF;
import com.evbedor.aframelite.util.FrameFunction.ARFrameFEM;
import com.evbedor.aframelite.util.FrameFunction.ARFrameGlobalFEM;
import com.evbedor.aframelite.util.FrameFunction.ElementInfoType;

import java.util.ArrayList;

public class FrameCalculation {
    public Frame curFrame;
    /**
     * One entry per member, in curFrame.members order: six rows, each a DOF label followed by the
     * six stiffness terms in global axes. doCalculation reads entry n back for the nth member, so
     * the list must be empty when a run starts.
     */
    public ArrayList<ArrayList<ArrayList<Float>>> localMatrix =new ArrayList<>();
    /**
     * Gets one full 3N x 3N matrix per doCalculation call; each row starts with its DOF number.
     */
    public ArrayList<ArrayList<ArrayList<Float>>> globalMatrix =new ArrayList<>();
    /**
     * DOF labels of the active DOFs, as strings, in the same order as globalKr, globalQr,
     * globalQFr and globalDr.
     */
    public ArrayList<String> headerKr = new ArrayList<>();
    /**
     * Reduced stiffness matrix copied before elimination, because solving overwrites Kr in place.
     */
    public ArrayList<ArrayList<Float>> globalKr=new ArrayList<>();
    public ArrayList<Float> globalQr=new ArrayList<>();
    public ArrayList<Float> globalQFr=new ArrayList<>();
    public ArrayList<Float> globalDr=new ArrayList<>();

    /**
     * Station list of the member being prepared; getFrameDataAt inserts into this list, so it must
     * point at the current member's list.
     */
    private ArrayList<FrameData> resultArray;
    public int totalData;
    /**
     * One sorted station list per member, in member order; fillShearMomentDeflection is paired
     * with members by this index.
     */
    public ArrayList<ArrayList<FrameData>> memberShearMoment;
    /**
     * Incremented once per station filled; after prepareData it equals totalData.
     */
    public int curCount;

    private DatabaseManager db;
    private FrameFunction ff;

    /**
     * Running extremes of absolute shear and moment. Nothing in this class resets them, so they
     * span every member and every call; minSF uses zero as "not yet set".
     */
    private float maxSF,maxBM,minSF;

    public ArrayList<NodeReaction> nodeReaction;

    /**
     * Only stores the references; nothing is computed until doCalculation.
     */
    public FrameCalculation(DatabaseManager _db, Frame _curFrame) {
        db=_db;
        curFrame=_curFrame;
    }

    /**
     * Returns false when the elimination meets a column with no nonzero pivot. The remaining steps
     * still run on that partly reduced vector.
     */
    public boolean doCalculation() {
        ff = new FrameFunction(db);
        int totalNodes=curFrame.nodes.size();
        // Index 0 of each dimension is a border: row 0 and column 0 later hold the active-DOF
        // flags, and 1..3N are DOF numbers.
        float[][] kGlobal = new float[totalNodes*3+1][totalNodes*3+1];
        float[][] T,k,kk,ki,TT;
        int i,j,ii,jj,no,ni,nj,s1,s2,n;
        float Lij,l,m;

        float A,E,I;
        float d1,k1,Da;
        int i1,i2,i3,j1,j2,j3;
        Node nodeFrom,nodeTo;
        Material mat;
        ElementInfoType elementInfo;

        //calculate K
        for (Element eachElement : curFrame.members) {
            //get element
            nodeFrom=eachElement.getNodeFrom();
            nodeTo=eachElement.getNodeTo();
            elementInfo=ff.getElementInfo(curFrame,eachElement);
            Lij = elementInfo.length;
            // Direction cosines of the member. For a member from (0,0) to (3,4) with Lij 5, l is
            // 0.6 and m is 0.8.
            l = (nodeTo.nodeX - nodeFrom.nodeX) / Lij;
            m = (nodeTo.nodeY - nodeFrom.nodeY) / Lij;
            mat = eachElement.material();
            if (mat == null) {
                // The fallback to the first material is persisted, so the element keeps it on
                // later runs.
                mat = curFrame.materials.get(0);//get 1st material
                eachElement.materialNo = mat.matNo;
                db.updateElement(eachElement);
            }
            A = mat.matA;
            E = mat.matE;
            I = mat.matI;
            // Node 2 gives DOFs 4, 5 and 6. Node numbers must lie in 1..totalNodes, or the labels
            // fall outside kGlobal.
            i1 = 3 * eachElement.fromNode - 2;
            i2 = i1 + 1;
            i3 = i2 + 1;
            j1 = 3 * eachElement.toNode - 2;
            j2 = j1 + 1;
            j3 = j2 + 1;

            //transformation matrix
            T = new float[7][];
            // Row 0 and column 0 carry DOF labels, so the products below run from 1 to 6. The
            // labels travel into localMatrix and drive assembly.
            T[0] = new float[]{0, i1, i2, i3, j1, j2, j3};
            T[1] = new float[]{i1, l, m, 0, 0, 0, 0};
            T[2] = new float[]{i2, -m, l, 0, 0, 0, 0};
            T[3] = new float[]{i3, 0, 0, 1, 0, 0, 0};
            T[4] = new float[]{j1, 0, 0, 0, l, m, 0};
            T[5] = new float[]{j2, 0, 0, 0, -m, l, 0};
            T[6] = new float[]{j3, 0, 0, 0, 0, 0, 1};

            TT = new float[7][];
            TT[0] = new float[]{0, i1, i2, i3, j1, j2, j3};
            TT[1] = new float[]{i1, l, -m, 0, 0, 0, 0};
            TT[2] = new float[]{i2, m, l, 0, 0, 0, 0};
            TT[3] = new float[]{i3, 0, 0, 1, 0, 0, 0};
            TT[4] = new float[]{j1, 0, 0, 0, l, -m, 0};
            TT[5] = new float[]{j2, 0, 0, 0, m, l, 0};
            TT[6] = new float[]{j3, 0, 0, 0, 0, 0, 1};

            k = new float[7][];
            // Member-axis stiffness: axial terms AE/L on rows 1 and 4, bending terms 12EI/L³,
            // 6EI/L², 4EI/L and 2EI/L on rows 2, 3, 5 and 6.
            k[0] = new float[]{0, i1, i2, i3, j1, j2, j3};
            k[1] = new float[]{i1, A * E / Lij, 0, 0, -A * E / Lij, 0, 0};
            k[2] = new float[]{i2, 0, 12 * E * I / (Lij * Lij * Lij), 6 * E * I / (Lij * Lij), 0, -12 * E * I / (Lij * Lij * Lij), 6 * E * I / (Lij * Lij)};
            k[3] = new float[]{i3, 0, 6 * E * I / (Lij * Lij), 4 * E * I / (Lij), 0, -6 * E * I / (Lij * Lij), 2 * E * I / (Lij)};
            k[4] = new float[]{j1, -A * E / Lij, 0, 0, A * E / Lij, 0, 0};
            k[5] = new float[]{j2, 0, -12 * E * I / (Lij * Lij * Lij), -6 * E * I / (Lij * Lij), 0, 12 * E * I / (Lij * Lij * Lij), -6 * E * I / (Lij * Lij)};
            k[6] = new float[]{j3, 0, 6 * E * I / (Lij * Lij), 2 * E * I / (Lij), 0, -6 * E * I / (Lij * Lij), 4 * E * I / (Lij)};

            // Java zeroes new arrays, which the += accumulation below relies on.
            kk = new float[7][7];
            // kk = TT * k (Multiplication of Arrays)
            for (ni = 1; ni <= 6; ni++)
                for (nj = 1; nj <= 6; nj++)
                    for (no = 1; no <= 6; no++)
                        kk[ni][nj] += TT[ni][no] * k[no][nj];

            ki = new float[7][7];
            // ki = kk * T
            for (ni = 1; ni <= 6; ni++)
                for (nj = 1; nj <= 6; nj++)
                    for (no = 1; no <= 6; no++)
                        ki[ni][nj] += kk[ni][no] * T[no][nj];

            ArrayList<ArrayList<Float>> tmpK=new ArrayList<>();
            for (ni=1;ni<=6;ni++) {
                ArrayList<Float> tmpRow=new ArrayList<>();
                tmpRow.add(T[ni][0]);
                for (nj=1;nj<=6;nj++)
                    tmpRow.add(ki[ni][nj]);
                tmpK.add(tmpRow);
            }
            localMatrix.add(tmpK);

            // assemble K[i,j] to Global K

            for (ni=1;ni<=6;ni++)
                for (nj=1;nj<=6;nj++) {
                    // The border labels map local to global. For a member from node 1 to node 2,
                    // ki[1][4] adds into kGlobal[1][4].
                    ii = (int) T[ni][0];
                    jj = (int) T[0][nj];
                    kGlobal[ii][jj] += ki[ni][nj];
                }


        }

        //keep global k to array
        ArrayList<ArrayList<Float>> tmpK=new ArrayList<>();
        for (ni=1;ni<=3*totalNodes;ni++) {
            ArrayList<Float> rowK=new ArrayList<>();
            rowK.add((float) ni);
            for (nj = 1; nj <= 3 * totalNodes; nj++)
                rowK.add(kGlobal[ni][nj]);
            tmpK.add(rowK);
        }
        globalMatrix.add(tmpK);

        // Column 0 holds the DOF's active flag, and column 1 the summed nodal load from
        // getQMatrix.
        float[][] Q =new float[3*totalNodes+1][2];

        for(Node eachNode : curFrame.nodes) {
            //reset node reaction
            eachNode.nodeRx=0;
            eachNode.nodeRy=0;
            eachNode.nodeRz=0;
            db.updateNode(eachNode);
            //assign node load and restraint
            ARFrameFEM q=ff.getQMatrix(curFrame,eachNode);
            n = 3 * eachNode.nodeNo - 2;
            Q[n][1]=Q[n][1]+q.x;
            Q[n + 1][1]=Q[n + 1][1]+q.y;
            Q[n + 2][1]=Q[n + 2][1]+q.z;

            Q[n][0]=eachNode.nodeResX;
            Q[n + 1][0]=eachNode.nodeResY;
            Q[n + 2][0]=eachNode.nodeResZ;

            // The same flags go onto kGlobal's border row and column, so the reduction loop can
            // pick rows and columns by flag alone.
            kGlobal[n][0]=eachNode.nodeResX;
            kGlobal[n+1][0]=eachNode.nodeResY;
            kGlobal[n+2][0]=eachNode.nodeResZ;

            kGlobal[0][n]=eachNode.nodeResX;
            kGlobal[0][n+1]=eachNode.nodeResY;
            kGlobal[0][n+2]=eachNode.nodeResZ;

        }

        //Q fixed
        float[][] Qf=new float[3*totalNodes+1][2];
        for (Element eachElement : curFrame.members)
        {
            ARFrameGlobalFEM  gFEM=ff.getGlobalFEM(curFrame,eachElement);

            // End nodes are read from the database here, whereas the stiffness loop used
            // getNodeFrom/getNodeTo.
            nodeFrom =db.getNode(curFrame,eachElement.fromNode);
            nodeTo=db.getNode(curFrame,eachElement.toNode);
            i=nodeFrom.nodeNo*3-2;
            j=nodeTo.nodeNo*3-2;

            Qf[i][1]=Qf[i][1]+gFEM.leftFEM.x;
            Qf[i+1][1]=Qf[i+1][1]+gFEM.leftFEM.y;
            Qf[i+2][1]=Qf[i+2][1]+gFEM.leftFEM.z;//moment

            Qf[j][1]=Qf[j][1]+gFEM.rightFEM.x;
            Qf[j+1][1]=Qf[j+1][1]+gFEM.rightFEM.y;
            Qf[j+2][1]=Qf[j+2][1]+gFEM.rightFEM.z;//moment
        }

        int ns=0;

        // count active DOF (start from 1)
        for (ni=1;ni<3*totalNodes+1;ni++)
        { if (Q[ni][0]>0) { ns++;
        }
        }

        float[][] Kr=new float[ns+1][ns+1];
        float[][] Qr=new float[ns+1][2];
        float[][] Qfr=new float[ns+1][2];
        float[][] Dr=new float[ns+1][2];

        int ni_r, ni_c;
        ni_r=0;ni_c=0;
        // The loop starts at the border index, but kGlobal[0][0] is never set and stays 0, so row
        // 0 is skipped. Kr[0] is rewritten with the same column labels for every kept row.
        for (ni=0;ni<3*totalNodes+1;ni++) {
            if (kGlobal[ni][0]>0) {
                ni_r++;
                ni_c=0;

                Kr[ni_r][0] = ni;
                Qr[ni_r][1]=Q[ni][1];
                Qfr[ni_r][1]=Qf[ni][1];
                for (nj=0;nj<3*totalNodes+1;nj++)
                {
                    if (kGlobal[0][nj]>0) {
                        ni_c++;
                        Kr[0][ni_c] = nj;

                        Kr[ni_r][ni_c] = kGlobal[ni][nj];
                    }
                }
            }

        }

        //keep DOF and K header to list
        for (ni=1; ni<=ns; ni++)
        {
            // Copied now, because the elimination below overwrites Kr.
            headerKr.add(String.valueOf((int) Kr[ni][0]));
            globalQr.add(Qr[ni][1]);
            globalQFr.add(Qfr[ni][1]);
            ArrayList<Float> tmpKr=new ArrayList<>();
            for (nj=1;nj<=ns;nj++) {
                tmpKr.add(Kr[ni][nj]);
            }
            //keep
            globalKr.add(tmpKr);
        }

        // transfer Q. Reaction to D vector
        for (ni=1; ni<=ns; ni++) {
            // Column 0 carries the DOF number of the unknown in that column; pivoting swaps only
            // the right-hand sides with the rows.
            Dr[ni][0]=Kr[ni][0];
            Dr[ni][1]=Qr[ni][1]-Qfr[ni][1];
        }

        //solve Kr by Gauss-Jordan elimination
        boolean isError=false;
        // Gauss-Jordan with a row swap only when the diagonal is zero. Example: Kr [[0,2],[3,1]]
        // and D [4,5] swap to [[3,1],[0,2]] and [5,4]. Row 1 divides to [1,1/3] and 5/3, row 2 to
        // [0,1] and 2, then row 1 loses 1/3·2, leaving D [1,2].
        for (ni=1; ni<=ns; ni++)
        { if (Kr[ni][ni]==0)
        {
            // Searches downward for the first row with a nonzero entry in column ni. If none
            // exists, i0 passes ns and the solve stops.
            int i0=ni;
            do {
                i0++;
                if (i0 > ns) {
                    break;
                }else  if (Kr[i0][ni] == 0) {
                }else{
                    break;
                }
            }while (true) ;
            if (i0>ns)
                isError=true;
            else if (Kr[i0][ni]==0)
                isError=true;
                else isError=false;

            if (isError) break;

            // Column 0 is swapped too, so each Kr row keeps the DOF label of its equation.
            for (nj=0; nj<=ns; nj++)
            { k1=Kr[ni][nj]; Kr[ni][nj]=Kr[i0][nj]; Kr[i0][nj]=k1;
            }
            d1=Dr[ni][1]; Dr[ni][1]=Dr[i0][1]; Dr[i0][1]=d1;
        }
            // Divides the pivot row so its diagonal becomes 1. It then clears column ni from every
            // other row, leaving Dr as the solution when the loop ends.
            Da=Kr[ni][ni];
            Dr[ni][1]=Dr[ni][1]/Da;
            for (nj=1; nj<=ns; nj++)
                Kr[ni][nj]=Kr[ni][nj]/Da;

            for (nj=1; nj<=ns; nj++)
                if (nj!=ni) {Da=-Kr[nj][ni];
                    Dr[nj][1]=Dr[nj][1]+Da*Dr[ni][1];
                    for (no=1; no<=ns; no++)
                        Kr[nj][no]=Kr[nj][no]+Da*Kr[ni][no];
                }

        }

        //reset node
        for (Node eachNode:curFrame.nodes) {
            // Only active DOFs are written below, so restrained DOFs keep the zero set here.
            eachNode.dispX=0;
            eachNode.dispY=0;
            eachNode.dispZ=0;

            eachNode.nodeRx=0;
            eachNode.nodeRy=0;
            eachNode.nodeRz=0;
            db.updateNode(eachNode);
        }


        for (ni=1; ni<=ns; ni++)
        {   //turn DOF: 1 2 3 to node no and direction
            globalDr.add(Dr[ni][1]);
            ni_r=(int)Dr[ni][0];

            // Converts a DOF label to its node number by rounding label/3 up. Label 5 gives 5%3 =
            // 2, then (1+5)/3 = 2; label 6 gives 6/3 = 2.
            if (ni_r%3==0) no=ni_r/3; else no=((3-ni_r%3)+ni_r)/3;

            Node assignNode=curFrame.getNode(no);
            if (assignNode!=null) {
                if (ni_r==3*no-2) assignNode.dispX = Dr[ni][1];
                else if (ni_r==3*no-1) assignNode.dispY=Dr[ni][1];
                else if (ni_r==3*no) assignNode.dispZ=Dr[ni][1];

                Log.e("Pat",String.format("Dr(%d) = %g",ni, Dr[ni][1]));

                db.updateNode(assignNode);
            }
        }

        // Column n holds member n's six end forces in global axes, rows 1 to 6 in the order
        // i1..j3.
        float[][] Qe=new float[7][curFrame.members.size()+1];
        float[][] Ke,FE,de,qfe;
        n=0;

        for (Element eachElement : curFrame.members) {
            ArrayList<ArrayList<Float>> elemK=localMatrix.get(n);

            Ke=new float[7][7];
            // Rows fill from 1 and columns from 0, so column 0 holds the DOF label again and row 0
            // stays zero.
            ni_r=1;
            for (ArrayList<Float> row: elemK) {
                ni_c=0;
                for (Float val: row) {
                    Ke[ni_r][ni_c]=val;
                    ni_c++;
                }
                ni_r++;
            }

            de=new float[7][2];
            // A label with no match in Dr is a restrained DOF and keeps displacement 0. Row 0 has
            // label 0, which no active DOF uses.
            for (ni=0;ni<=6;ni++) { s1 = (int) Ke[ni][0];
                for (ii = 1; ii <= ns; ii++) { s2 = (int) Dr[ii][0];
                    if (s1 == s2) {
                        de[ni][1] = Dr[ii][1];
                        Log.e("Pat",String.format("de[%d] = %f",ni, de[ni][1]));
                        break;
                    }
                }
            }

            ARFrameGlobalFEM  q=ff.getGlobalFEM(curFrame,eachElement);
            //save FEM to array
            qfe = new float[7][2];
            qfe[1][1] = q.leftFEM.x;
            qfe[2][1] = q.leftFEM.y;
            qfe[3][1] = q.leftFEM.z;
            qfe[4][1] = q.rightFEM.x;
            qfe[5][1] = q.rightFEM.y;
            qfe[6][1] = q.rightFEM.z;

            // Qe = Ke * de + qfe
            //qe contains load
            for (ii=1;ii<=6;ii++)
            {
                // End force equals element stiffness times end displacements, plus the member's
                // fixed-end forces.
                for (jj=1;jj<=6;jj++)
                    Qe[ii][n]=Qe[ii][n]+Ke[ii][jj]*de[jj][1];

                Qe[ii][n]=Qe[ii][n]+qfe[ii][1];

                //store data
                switch(ii) {
                    case 1:
                        eachElement.fromX=Qe[ii][n];
                        break;
                    case 2:
                        eachElement.fromY=Qe[ii][n];
                        break;
                    case 3:
                        eachElement.fromZ=Qe[ii][n];
                        break;
                    case 4:
                        eachElement.toX=Qe[ii][n];
                        break;
                    case 5:
                        eachElement.toY=Qe[ii][n];
                        break;
                    case 6:
                        eachElement.toZ=Qe[ii][n];
                        break;
                }
            }

            db.updateElement(eachElement);

            //calculate member force
            nodeFrom =db.getNode(curFrame,eachElement.fromNode);
            nodeTo=db.getNode(curFrame,eachElement.toNode);

            elementInfo=ff.getElementInfo(curFrame,eachElement);

            Lij = elementInfo.length;
            l = (nodeTo.nodeX - nodeFrom.nodeX) / Lij;
            m = (nodeTo.nodeY - nodeFrom.nodeY) / Lij;

            i1 = 3 * eachElement.fromNode - 2;
            i2 = i1 + 1;
            i3 = i2 + 1;
            j1 = 3 * eachElement.toNode - 2;
            j2 = j1 + 1;
            j3 = j2 + 1;

            //transformation matrix
            T = new float[7][];
            T[0] = new float[]{0, i1, i2, i3, j1, j2, j3};
            T[1] = new float[]{i1, l, m, 0, 0, 0, 0};
            T[2] = new float[]{i2, -m, l, 0, 0, 0, 0};
            T[3] = new float[]{i3, 0, 0, 1, 0, 0, 0};
            T[4] = new float[]{j1, 0, 0, 0, l, m, 0};
            T[5] = new float[]{j2, 0, 0, 0, -m, l, 0};
            T[6] = new float[]{j3, 0, 0, 0, 0, 0, 1};

            // FE = T·Qe rotates the end forces into member axes: rows 1 and 4 axial, 2 and 5
            // shear, 3 and 6 moment.
            FE=new float[7][2];

            // FE = T * Qe (Multiplication of Arrays)
            for (i=1;i<7;i++)
                for (j=1;j<7;j++)
                    FE[i][1]=FE[i][1]+T[i][j]*Qe[j][n];

            eachElement.axialFrom=FE[1][1];
            eachElement.shearFrom=FE[2][1];
            eachElement.momentFrom=FE[3][1];

            eachElement.axialTo=FE[4][1];
            eachElement.shearTo=FE[5][1];
            eachElement.momentTo=FE[6][1];

            db.updateElement(eachElement);

            n++;
        }

        //set to node
        for (Element eachElement : curFrame.members) {
            nodeFrom = eachElement.getNodeFrom();
            nodeTo = eachElement.getNodeTo();

            ARFrameDOF dofFrom=ff.getDOF(nodeFrom);
            ARFrameDOF dofTo=ff.getDOF(nodeTo);

            // An end force counts toward the reaction only when getDOF reports false for that
            // direction. Reactions start from the zero set earlier in this method.
            nodeFrom.nodeRx+=(dofFrom.x? 0:eachElement.fromX);
            nodeFrom.nodeRy+=(dofFrom.y? 0:eachElement.fromY);
            nodeFrom.nodeRz+=(dofFrom.z? 0:eachElement.fromZ);

            nodeTo.nodeRx+=(dofTo.x? 0:eachElement.toX);
            nodeTo.nodeRy+=(dofTo.y? 0:eachElement.toY);
            nodeTo.nodeRz+=(dofTo.z? 0:eachElement.toZ);

            db.updateNode(nodeTo);
            db.updateNode(nodeFrom);
        }

        // less the loads applied right at a restrained DOF, which the member end forces leave out
        for (Node eachNode : curFrame.nodes) {
            ARFrameDOF dof=ff.getDOF(eachNode);
            n = 3 * eachNode.nodeNo - 2;
            eachNode.nodeRx-=(dof.x? 0:Q[n][1]);
            eachNode.nodeRy-=(dof.y? 0:Q[n + 1][1]);
            eachNode.nodeRz-=(dof.z? 0:Q[n + 2][1]);
            db.updateNode(eachNode);
        }

        // Snapshots each node's reactions and displacements after the corrections above.
        nodeReaction=new ArrayList<>();
        for (Node e : curFrame.nodes) {
            NodeReaction r=new NodeReaction(e.nodeNo,e.nodeType,e.nodeRx,e.nodeRy,e.nodeRz,e.dispX,e.dispY,e.dispZ);
            nodeReaction.add(r);
        }

        //create data
        prepareData();

        return !isError;
    }

    /**
     * Builds the station lists, then fills them. It calls ff, so doCalculation must have run
     * first.
     */
    public void prepareData() {
        float xInterval;
        ElementInfoType elementInfo;
        FrameData fillData;

        totalData = 0;
        curCount=0;
        memberShearMoment = new ArrayList<>();
        for (Element eachE : curFrame.members) {

            elementInfo = ff.getElementInfo(curFrame, eachE);
            float currentX = 0;

            // A non-positive section count is replaced by 5 on curFrame itself.
            if (curFrame.sections<=0) curFrame.sections=5;
            xInterval=elementInfo.length/curFrame.sections;

            // Stations are multiples of L/sections below L. L 10 with 5 sections gives 0, 2, 4, 6
            // and 8. The loop ends once currentX reaches L, within 0.0001.
            resultArray = new ArrayList<>();

            // do the first iteration: always exist!

            do {
                // The first station at x = 0 is added only when the length is positive. Otherwise
                // the list stays empty, and resultArray.get below fails.
                if (currentX < elementInfo.length) {
                    fillData = new FrameData(currentX);
                    fillData.supportType=0;
                    fillData.atSpan=eachE.elementNo;
                    resultArray.add(fillData);
                }
                currentX += xInterval;
            } while (currentX < elementInfo.length-0.0001F);

            //get the load & add as break point
            for (Load eachLoad : curFrame.loads) {
                int loadType=eachLoad.loadType;
                int atElement=eachLoad.atElement;
                float xA=eachLoad.atLeft;
                float xB=eachLoad.atRight;

                if (atElement==eachE.elementNo) {
                    switch (loadType) {
                        case 0:
                            // The position xA is taken along the member by dividing by cos of the
                            // member angle; this applies only when delX is positive.
                            if (elementInfo.delX>0) {
                                float xx = (float)(xA / Math.cos(elementInfo.radian));
                                    fillData = getFrameDataAt(xx);
                                    fillData.isLoad=true;
                                    fillData.atSpan=atElement;
                                    fillData.adjShear = (float)(-Math.cos(elementInfo.radian)*eachLoad.loadValue);
                            }
                            break;
                        case 1:
                            if (elementInfo.delY>0) {
                                // The same approach as case 0, projecting along the member with
                                // |sin| when delY is positive.
                                float xx = (float)(xA / (Math.abs(Math.sin(elementInfo.radian))));
                                    fillData = getFrameDataAt(xx);
                                    fillData.isLoad=true;
                                    fillData.atSpan=atElement;
                                    fillData.adjShear = (float)(-Math.sin(elementInfo.radian)*eachLoad.loadValue);
                            }
                        break;
                        case 5:
                            fillData=getFrameDataAt(eachLoad.atLeft);
                            fillData.isMoment=true;
                            fillData.atSpan=atElement;
                            fillData.adjMoment=eachLoad.loadValue;
                            break;
                        default:
                            // Distributed loads add a station at atLeft and at atRight, both used
                            // as given.
                            fillData=getFrameDataAt(xA);
                            fillData.isLoad=true;
                            fillData.atSpan=atElement;

                            fillData=getFrameDataAt(xB);
                            fillData.isLoad=true;
                            fillData.atSpan=atElement;
                    }
                }
            }

            //if x is less than length, add it
            FrameData lastData=resultArray.get(resultArray.size()-1);
            // Adds a station at the full length unless one already lies there within 0.0001. Its
            // shear, moment and deflections are overwritten later by fillShearMomentDeflection.
            if (Math.abs(lastData.x-elementInfo.length)>0.0001F) {
                fillData=getFrameDataAt(elementInfo.length);
                fillData.atSpan=eachE.elementNo;
                fillData.shear=eachE.shearTo;
                fillData.moment=eachE.momentTo;
                fillData.deflectionX=eachE.getNodeTo().dispX;
                fillData.deflectionY=eachE.getNodeTo().dispY;
                fillData.isReaction=true;
            }

            memberShearMoment.add(resultArray);
            totalData += resultArray.size();
        }// end of each member;

        // After the loop this is the list of the last member processed.
        curFrame.frameData=resultArray;

        //here do shear moment deflection
        int i = 0;
        for (Element eachM : curFrame.members) {
            fillShearMomentDeflection(memberShearMoment.get(i), eachM);
            i++;
        }

        curFrame.memberShearMoment=memberShearMoment;
    }

    /**
     * Finds or inserts a station at fx, keeping the list sorted by x. Stations 0,2,4,6,8: fx
     * 2.00005 returns the existing 2, fx 3 is inserted before 4, fx 9 is appended. It returns null
     * only for an empty list.
     */
    private FrameData getFrameDataAt(float fx) {
        FrameData fillData = null;
        boolean found = false;

        for (FrameData eachData : resultArray) {
            if (Math.abs(eachData.x - fx)<=0.0001F) {
                fillData = eachData;
                found = true;

                break;
            }else if (eachData.x > fx) {
                fillData = new FrameData(fx);
                resultArray.add(resultArray.indexOf(eachData), fillData);
                found = true;
                break;
            }
        }

        if (!found) {
            if (resultArray.get(resultArray.size()-1).x < fx) {
                fillData=new FrameData(fx);
                resultArray.add(fillData);
            }
        }

        return fillData;
    }

    /**
     * Re-reads every load of the frame and passes each to db.checkLoad. It always returns true.
     */
    public boolean checkFrame() {
        Load temp;
        Cursor c = db.getLoads(curFrame.frameID);
        while (c.moveToNext()) {
            temp = new Load(curFrame,c);
            db.checkLoad(curFrame,temp);
        }
        c.close();

        return true;
    }

    /**
     * Returns shear and moment at distance fx from the from-end, summed from that end plus the
     * loads on this element that lie to the left of fx. With no loads, shearFrom 10, momentFrom 5
     * and fx 2 give shear 10 and moment 10·2−5 = 15.
     */
    private FrameData getDataAt(float fx, Element eachElement) {
        Load eachLoad=null;
        Cursor c;

        float xA, xB;//load data
        float lV = 0;
        float tu = 0;
        FrameData toData = new FrameData(fx);
        ElementInfoType elementInfo = ff.getElementInfo(curFrame,eachElement);

        if (Math.abs(fx)<=0.0001F) {
            toData.shear=eachElement.shearFrom;
            toData.moment=-eachElement.momentFrom;
        } else{

            float f1 = 0;
            float t1 = -eachElement.shearFrom;
            float m1 = eachElement.momentFrom;
            tu += m1 + t1 * fx;
            f1 += t1;

            //get all load (ascending by load position)
            c = db.getLoadsSorted(curFrame.frameID,"load_at");
            while (c.moveToNext()) {
                eachLoad = new Load(curFrame, c);
                xA = eachLoad.atLeft;
                // atRight is measured back from the to-end. With length 10 and atRight 3, the load
                // ends at 7.
                xB = elementInfo.length-eachLoad.atRight;
                lV = eachLoad.loadValue;

                if (eachLoad.atElement==eachElement.elementNo) {

                    switch (eachLoad.loadType) {
                        case 2:
                            // Uniform load: inside the span it adds w·a²/2 with a = fx−xA. Past xB
                            // the resultant acts at its midpoint; xA 0, xB 4, w 2 and fx 6 give
                            // force 8 and moment 8·4 = 32.
                            if (fx > xA && (fx <= xB||Math.abs(fx-xB)<0.0001F)) {
                                tu += lV * (fx - xA) * (fx - xA) / 2;
                                f1 += lV * (fx - xA);
                            } else if (fx > xB) {
                                tu += lV * (xB - xA) * (fx - xB + (xB - xA) / 2);
                                f1 += lV * (xB - xA);
                            }
                            break;
                        case 0:
                            //project load by member angle
                            if (elementInfo.delX>0&&eachLoad.atLeft!=0&&eachLoad.atRight!=0) {
                                float xx = (float)(xA / Math.cos(elementInfo.radian));
                                if (fx>=xx||Math.abs(fx-xx)<=0.0001F) {

                                    lV=(float)(lV*Math.abs(Math.cos(elementInfo.radian)));
                                    tu += lV * (fx - xx);
                                    f1 += lV;
                                }
                            }
                            break;
                        case 1:
                            //project load by member angle
                            if (elementInfo.delY>0&&Math.abs(eachLoad.atLeft)>0.0001F&&Math.abs(eachLoad.atRight)>0.0001F) {
                                float xx = (float)(xA / (Math.abs(Math.sin(elementInfo.radian))));
                                if (fx>=xx||Math.abs(fx-xx)<=0.0001F) {
                                    // The load is scaled by |sin| and takes the sign of the member
                                    // angle.
                                    lV=(float)((Math.abs(Math.sin(elementInfo.radian))*(elementInfo.radian>=0? 1:-1))*lV);
                                    tu += lV * (fx - xx);
                                    f1 += lV;
                                }
                            }
                            break;
                        case 3:
                            // Triangle rising from 0 at xA to lV at xB. Past xB the resultant
                            // 0.5·lV·(xB−xA) acts (xB−xA)/3 before xB.
                            if (fx > xA && (fx <= xB||Math.abs(fx-xB)<0.0001F)) {
                                tu = (float)(tu + 0.5*(fx - xA)*(fx - xA)*lV/(xB - xA)*(fx - xA)/3);
                                f1 = (float)(f1 + 0.5*(fx - xA)*(fx - xA)*lV/(xB - xA));
                            } else if (fx > xB) {
                                tu = (float)(tu + 0.5*(xB - xA)*lV*(fx - xB + (xB - xA)/3));
                                f1 = (float)(f1 + 0.5*(xB - xA)*lV);
                            }
                            break;
                        case 4:
                            // Triangle falling from lV at xA to 0 at xB. Inside the span the force
                            // is the trapezoid area up to fx; past xB the resultant sits (xB−xA)/3
                            // after xA.
                            if (fx > xA && (fx <= xB||Math.abs(fx-xB)<0.0001F)) {
                                tu += (fx - xA)*lV*(fx - xA)*(fx - xA)/(3*(xB - xA)) + 0.5*lV*(fx - xA)*(fx - xA)*(xB - fx)/(xB - xA);
                                f1 += 0.5*lV*(2*xB - fx - xA)*(fx - xA)/(xB - xA);
                            } else if (fx > xB) {
                                tu += 0.5*lV*(xB - xA)*(fx - xB + 2*(xB - xA)/3);
                                f1 += 0.5*lV*(xB - xA);
                            }
                            break;
                        case 5:
                            //moment applies at left position
                            if (Math.abs(eachLoad.atLeft)>0.0001F&&Math.abs(eachLoad.atRight)>0.0001F) {
                                if (fx>=xA||Math.abs(fx-xA)<=0.0001F) {
                                    tu+= -lV;
                                }
                            }
                            break;
                    } //eachload

                }

            }//each load
            c.close();


            // end
            toData.shear=-f1;
            toData.moment=-tu;
        }

        return toData;
    }

    /**
     * Fills shear and moment for every station, and also deflection. Interior stations come from
     * DeflectionCalculation; the first and last come from the end nodes' stored displacements.
     */
    public void fillShearMomentDeflection(ArrayList<FrameData> eachMember, Element eachE) {
        for (FrameData eachData : eachMember) {
            FrameData tmpData = getDataAt(eachData.x, eachE);
            eachData.shear = tmpData.shear;
            eachData.moment = tmpData.moment;

            //check maximum
            maxSF=Math.max(maxSF,Math.abs(tmpData.shear));
            maxBM=Math.max(maxBM,Math.abs(tmpData.moment));

            if (minSF==0) minSF=Math.abs(tmpData.shear);
            else minSF=Math.min(minSF,Math.abs(tmpData.shear));

            // A clone and a new DeflectionCalculation are made for every station, but used only on
            // interior ones.
            Frame aFrame = curFrame.getClone();

            DeflectionCalculation defCal = new DeflectionCalculation(db, aFrame);

            // An interior station has x > 0 and is not the last entry. x = 0 takes the from-node
            // values, and the last entry takes the to-node values.
            if (eachData.x>0&&eachMember.indexOf(eachData)!=eachMember.size()-1) {
                FrameDef aDef = defCal.getElementDeflectionAt(eachE, eachData.x);
                eachData.deflectionX = aDef.x;
                eachData.deflectionY = aDef.y;
                eachData.deflectionZ = aDef.z;
            } else if (eachData.x==0) {
                Node nf = db.getNode(curFrame,eachE.fromNode);
                eachData.deflectionX=nf.dispX;
                eachData.deflectionY=nf.dispY;
                eachData.deflectionZ=nf.dispZ;
            }else if (eachMember.indexOf(eachData)==eachMember.size()-1) {
                Node nt = db.getNode(curFrame,eachE.toNode);
                eachData.deflectionX=nt.dispX;
                eachData.deflectionY=nt.dispY;
                eachData.deflectionZ=nt.dispZ;
            }

            curCount++;
        }
    }

    /**
     * Per-node snapshot of reactions rX, rY, rZ and displacements dX, dY, dZ. As an inner class,
     * each instance also refers to its FrameCalculation.
     */
    public class NodeReaction {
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
