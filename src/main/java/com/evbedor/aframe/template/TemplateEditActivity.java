/*
 * Each unit list is loaded from a string-array resource and bound to its spinner. The spinner is
 * then preselected at the entry equal to the template's stored unit text, so stored values must
 * match the resource strings exactly. The template object is the same instance the list screen
 * handed over through ActivitiesBridge. Any field changed on it here is seen by that list once its
 * rows are redrawn.
 */
package com.evbedor.aframe.template;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.evbedor.aframe.Template;
import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.util.ActivitiesBridge;
import com.evbedor.aframelite.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Edits the template held by ActivitiesBridge through seven unit spinners and a name field. OK
 * writes everything to the database. Cancel closes without calling updateTemplate, and puts back
 * on curTemplate in memory a name already committed with Enter.
 */
public class TemplateEditActivity extends Activity {

    /**
     * The template handed over by the list screen, edited in place.
     */
    private Template curTemplate;
    private DatabaseManager db = DatabaseManager.getInstance(this);

    Spinner spX;
    Spinner spF;
    Spinner spM;
    Spinner spL;
    Spinner spE;
    Spinner spA;
    Spinner spI;
    EditText txtName;
    /**
     * Each array holds one resource's entries in order, so a spinner position equals an index into
     * its array.
     */
    String[] unitsX;
    String [] unitsF;
    String [] unitsM;
    String [] unitsL;
    String [] unitsE;
    String [] unitsA;
    String [] unitsI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_template_edit);
        getActionBar().setDisplayHomeAsUpEnabled(true);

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

        ArrayAdapter<String> aaX = new ArrayAdapter<String>(this, R.layout.spinner_item, unitsX);
        spX.setAdapter(aaX);

        ArrayAdapter<String> aaF = new ArrayAdapter<String>(this, R.layout.spinner_item, unitsF);
        spF.setAdapter(aaF);

        ArrayAdapter<String> aaM = new ArrayAdapter<String>(this, R.layout.spinner_item, unitsM);
        spM.setAdapter(aaM);

        ArrayAdapter<String> aaL = new ArrayAdapter<String>(this, R.layout.spinner_item, unitsL);
        spL.setAdapter(aaL);

        ArrayAdapter<String> aaE = new ArrayAdapter<String>(this, R.layout.spinner_item, unitsE);
        spE.setAdapter(aaE);

        ArrayAdapter<String> aaA = new ArrayAdapter<String>(this, R.layout.spinner_item, unitsA);
        spA.setAdapter(aaA);

        ArrayAdapter<String> aaI = new ArrayAdapter<String>(this, R.layout.spinner_item, unitsI);
        spI.setAdapter(aaI);

        // Each stored unit string is looked up in a list copy of its array, and the spinner moves
        // to that index. For example, a stored value equal to the third entry selects position 2.
        spX.setSelection(new ArrayList<String>(Arrays.asList(unitsX)).indexOf(curTemplate.tempX));
        spF.setSelection(new ArrayList<String>(Arrays.asList(unitsF)).indexOf(curTemplate.tempForce));
        spM.setSelection(new ArrayList<String>(Arrays.asList(unitsM)).indexOf(curTemplate.tempMoment));
        spL.setSelection(new ArrayList<String>(Arrays.asList(unitsL)).indexOf(curTemplate.tempDistLoad));
        spE.setSelection(new ArrayList<String>(Arrays.asList(unitsE)).indexOf(curTemplate.tempE));
        spA.setSelection(new ArrayList<String>(Arrays.asList(unitsA)).indexOf(curTemplate.tempA));
        spI.setSelection(new ArrayList<String>(Arrays.asList(unitsI)).indexOf(curTemplate.tempI));


        txtName = (EditText) findViewById(R.id.txtTemplateName);
        txtName.setText(curTemplate.tempName);
        // The name is captured before the key listener can change curTemplate.tempName, so it
        // holds the name the screen opened with.
        final String oldName = curTemplate.tempName;
        txtName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key code is checked, not the action, so both the press and the release
                // of Enter copy the text. Returning false leaves the event to the EditText's own
                // handling.
                if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    // This writes only to the shared template in memory. Nothing reaches the
                    // database until OK.
                    curTemplate.tempName = txtName.getText().toString();
                }
                return false;
            }
        });


        Button btnCancel = (Button) findViewById(R.id.btnCancel);

        // set onclick listener of cancel button
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text typed without Enter was never copied, so only a name committed with Enter
                // needs undoing here.
                curTemplate.tempName = oldName;
                finish();
            }
        });

        Button btnOk = (Button) findViewById(R.id.btnOk);

        // set onclick listener of ok button
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field is read again, so typed text is kept even if Enter was never pressed.
                curTemplate.tempName = txtName.getText().toString();
                curTemplate.tempDescription = txtName.getText().toString();
                // Each unit is stored as the selected item's display text, the same form that the
                // preselection lookup matches against.
                curTemplate.tempX = spX.getSelectedItem().toString();
                curTemplate.tempForce = spF.getSelectedItem().toString();
                curTemplate.tempMoment = spM.getSelectedItem().toString();
                curTemplate.tempDistLoad = spL.getSelectedItem().toString();
                curTemplate.tempE = spE.getSelectedItem().toString();
                curTemplate.tempA = spA.getSelectedItem().toString();
                curTemplate.tempI = spI.getSelectedItem().toString();

                // The changed shared object is written to the database. finish then returns to the
                // list screen, whose onResume redraws the rows.
                DatabaseManager.getInstance(TemplateEditActivity.this).updateTemplate(curTemplate);
                finish();
            }
        });

    }


}
