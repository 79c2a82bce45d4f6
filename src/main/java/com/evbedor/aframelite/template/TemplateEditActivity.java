/*
 * Edits the template held in ActivitiesBridge: its name and seven unit choices, each picked from a
 * spinner backed by a string-array resource. The spinners start on the template's stored units,
 * found by string match. OK copies the name and selected units into the template, saves it with
 * db.updateTemplate and closes. Cancel closes without saving. Pressing Enter only changes the
 * in-memory name, and Cancel puts the old name back.
 */
package com.evbedor.aframelite.template;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.evbedor.aframelite.R;
import com.evbedor.aframelite.Template;
import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.util.ActivitiesBridge;

import java.util.ArrayList;
import java.util.Arrays;

public class TemplateEditActivity extends Activity {

    private DatabaseManager db = DatabaseManager.getInstance(this);
    private Template curTemplate;
    /**
     * Unit choices loaded from resources. Each array is also the adapter data of its spinner, so a
     * spinner position indexes the matching array.
     */
    String[] unitsX;
    String[] unitsF;
    String[] unitsM;
    String[] unitsL;
    String[] unitsE;
    String[] unitsA;
    String[] unitsI;

    Spinner spX;
    Spinner spF;
    Spinner spM;
    Spinner spL;
    Spinner spE;
    Spinner spA;
    Spinner spI;
    EditText txtName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_template_edit);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // A template must already be placed in ActivitiesBridge before this screen starts, as
        // TemplateActivity does when a row is tapped; every later step reads curTemplate.
        curTemplate = ActivitiesBridge.getCurTemplate();


        spX = (Spinner) findViewById(R.id.spX);
        spF = (Spinner) findViewById(R.id.spForce);
        spM = (Spinner) findViewById(R.id.spMoment);
        spL = (Spinner) findViewById(R.id.spDistLoad);
        spE = (Spinner) findViewById(R.id.spE);
        spA = (Spinner) findViewById(R.id.spA);
        spI = (Spinner) findViewById(R.id.spI);

        unitsX = getResources().getStringArray(R.array.UnitX);
        unitsF = getResources().getStringArray(R.array.UnitForce);
        unitsM = getResources().getStringArray(R.array.UnitMoment);
        unitsL = getResources().getStringArray(R.array.UnitLoadDistributed);
        unitsE = getResources().getStringArray(R.array.UnitStress);
        unitsA = getResources().getStringArray(R.array.UnitA);
        unitsI = getResources().getStringArray(R.array.UnitI);

        ArrayAdapter<String> aaX = new ArrayAdapter<>(this, R.layout.spinner_item, unitsX);
        spX.setAdapter(aaX);
        ArrayAdapter<String> aaF = new ArrayAdapter<>(this, R.layout.spinner_item, unitsF);
        spF.setAdapter(aaF);
        ArrayAdapter<String> aaM = new ArrayAdapter<>(this, R.layout.spinner_item, unitsM);
        spM.setAdapter(aaM);
        ArrayAdapter<String> aaL = new ArrayAdapter<>(this, R.layout.spinner_item, unitsL);
        spL.setAdapter(aaL);
        ArrayAdapter<String> aaE = new ArrayAdapter<>(this, R.layout.spinner_item, unitsE);
        spE.setAdapter(aaE);
        ArrayAdapter<String> aaA = new ArrayAdapter<>(this, R.layout.spinner_item, unitsA);
        spA.setAdapter(aaA);
        ArrayAdapter<String> aaI = new ArrayAdapter<>(this, R.layout.spinner_item, unitsI);
        spI.setAdapter(aaI);

        // Each spinner starts at the index of the stored unit in its array; if the third entry
        // equals the stored unit, indexOf gives 2. A stored unit that is not in the array gives
        // -1.
        spX.setSelection(new ArrayList<String>(Arrays.asList(unitsX)).indexOf(curTemplate.tempX));
        spF.setSelection(new ArrayList<String>(Arrays.asList(unitsF)).indexOf(curTemplate.tempForce));
        spM.setSelection(new ArrayList<String>(Arrays.asList(unitsM)).indexOf(curTemplate.tempMoment));
        spL.setSelection(new ArrayList<String>(Arrays.asList(unitsL)).indexOf(curTemplate.tempDistLoad));
        spE.setSelection(new ArrayList<String>(Arrays.asList(unitsE)).indexOf(curTemplate.tempE));
        spA.setSelection(new ArrayList<String>(Arrays.asList(unitsA)).indexOf(curTemplate.tempA));
        spI.setSelection(new ArrayList<String>(Arrays.asList(unitsI)).indexOf(curTemplate.tempI));

        txtName = (EditText) findViewById(R.id.txtTemplateName);
        txtName.setText(curTemplate.tempName);
        // Captured before any edit, so Cancel can restore the name, including one set earlier with
        // Enter.
        final String oldName = curTemplate.tempName;
        txtName.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean handled = false;

                // Only the key-down of Enter is consumed. Key-up and all other keys return false
                // and pass on to the EditText's normal handling.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    EditText editText = (EditText) view;
                    // Changes the in-memory template only; nothing is written until OK.
                    curTemplate.tempName = editText.getText().toString();
                    handled = true;
                }

                return handled;
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is written to the database, and a name already set with Enter is put
                // back on the in-memory curTemplate.
                curTemplate.tempName = oldName;
                TemplateEditActivity.this.finish();
            }
        });

        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is read from the text field again, so an edit made without pressing
                // Enter is still saved.
                curTemplate.tempName = txtName.getText().toString();
                // Positions map straight into the arrays because each spinner's adapter was built
                // from the same array; position 2 in spX stores unitsX[2]. Until this point the
                // unit fields of curTemplate are untouched, which is why Cancel only has to
                // restore the name.
                curTemplate.tempX = unitsX[spX.getSelectedItemPosition()];
                curTemplate.tempForce = unitsF[spF.getSelectedItemPosition()];
                curTemplate.tempMoment = unitsM[spM.getSelectedItemPosition()];
                curTemplate.tempDistLoad = unitsL[spL.getSelectedItemPosition()];
                curTemplate.tempE = unitsE[spE.getSelectedItemPosition()];
                curTemplate.tempA = unitsA[spA.getSelectedItemPosition()];
                curTemplate.tempI = unitsI[spI.getSelectedItemPosition()];

                DatabaseManager db = DatabaseManager.getInstance(getApplicationContext());
                // updateTemplate receives the same Template object that
                // ActivitiesBridge.getCurTemplate returned, now carrying the new values.
                db.updateTemplate(curTemplate);

                // Closing returns to the screen underneath; when that is TemplateActivity, its
                // onResume redraws the rows.
                TemplateEditActivity.this.finish();
            }
        });

    }

}
