/*
 * Lists the unit templates stored in the database and lets the user open one for editing, copy the
 * first one into a new template, or pick the default. Tapping a row puts that Template into
 * ActivitiesBridge and starts TemplateEditActivity, which reads it from there. Each row shows a
 * template's name, its units for length, force, moment, distributed load, E, A and I, and a toggle
 * marking the default. The default is saved by name in shared preferences, while each row is
 * compared with db.getDefaultTemplate() by tempID.
 */
package com.evbedor.aframelite.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evbedor.aframelite.R;
import com.evbedor.aframelite.Template;
import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.util.ActivitiesBridge;

import java.util.ArrayList;

public class TemplateActivity extends Activity {


    DatabaseManager db;
    /**
     * Loaded in onCreate and reloaded after a copy. Row positions in lvTemplate index into this
     * list, so it must be the same list the current adapter holds.
     */
    ArrayList<Template> templates;
    ListView lvTemplate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window; the flag is set before the content view is
        // inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_template);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        db = DatabaseManager.getInstance(this);
        templates = db.getTemplates();
        TemplateAdapter aa = new TemplateAdapter(this, templates);

        lvTemplate = (ListView) findViewById(R.id.lvTemplate);
        lvTemplate.setAdapter(aa);

        lvTemplate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is looked up in templates, which matches the adapter's list because
                // both are replaced together.
                Template t = templates.get(position);
                ActivitiesBridge.setCurTemplate(t);

                Intent intent = new Intent(TemplateActivity.this, TemplateEditActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the visible rows from the Template objects already held, without reloading from
        // the database. Changes that reach those objects while the edit screen is open therefore
        // show on return.
        lvTemplate.invalidateViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Adds a template by copying the first stored one. This needs at least one template, since
        // get(0) on an empty list throws IndexOutOfBoundsException.
        if (item.getItemId() == R.id.action_add_template) {
            DatabaseManager db = DatabaseManager.getInstance(this);
            ArrayList<Template> tl = db.getTemplates();

            Template t = tl.get(0);
            db.copyNewTemplate(t);

            // Replaces templates as well as the adapter, so click positions keep matching the rows
            // shown, including the new copy.
            templates = db.getTemplates();
            TemplateAdapter aa = new TemplateAdapter(this, templates);
            lvTemplate.setAdapter(aa);
        } else if (item.getItemId() == android.R.id.home) {
            // Up returns to the main screen, which opened this one.
            finish();
        }

        // Returns true for every item, including ids it does not handle.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.templates, menu);
        return true;
    }

    /**
     * Turns a template list into rows of the template_list layout and reuses row views through a
     * ViewHolder kept in each view's tag.
     */
    public class TemplateAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Template> templates;
        DatabaseManager db;

        public TemplateAdapter(Context context, ArrayList<Template> templates) {
            this.context = context;
            this.templates = templates;
            db = DatabaseManager.getInstance(context);
        }

        @Override
        public int getCount() {
            return templates.size();
        }

        @Override
        public Template getItem(int i) {
            return templates.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is simply the row position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered. The holder and the
            // toggle's click listener are created once per inflated row and stay with it when it
            // is reused.
            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.template_list, null);

                holder.btnDefault = (ToggleButton) view.findViewById(R.id.toggleDefaultTemplate);
                holder.txtName = (TextView) view.findViewById(R.id.txtTemplateName);
                holder.txtX = (TextView) view.findViewById(R.id.txtX);
                holder.txtForce = (TextView) view.findViewById(R.id.txtF);
                holder.txtMoment = (TextView) view.findViewById(R.id.txtM);
                holder.txtDistLoad = (TextView) view.findViewById(R.id.txtDistributedLoad);
                holder.txtE = (TextView) view.findViewById(R.id.txtE);
                holder.txtA = (TextView) view.findViewById(R.id.txtA);
                holder.txtI = (TextView) view.findViewById(R.id.txtI);

                holder.btnDefault.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener reads the template name from its own row at click time, not
                        // from a captured position, so it stays correct after the row is reused
                        // for another template. This depends on the toggle's direct parent being
                        // the ConstraintLayout that holds txtTemplateName.
                        ConstraintLayout rl = (ConstraintLayout) v.getParent();
                        TextView tv = (TextView) rl.findViewById(R.id.txtTemplateName);

                        String tempName = tv.getText().toString();
                        SharedPreferences appSettings = context.getSharedPreferences("AframeLite", Context.MODE_PRIVATE);
                        SharedPreferences.Editor pref = appSettings.edit();
                        pref.putString("defaultTemplate", tempName);
                        // commit writes synchronously, so the preference is stored before the rows
                        // are redrawn.
                        pref.commit();

                        // Rebinds every visible row, so each toggle is set again from the
                        // database's default template.
                        notifyDataSetChanged();
                    }
                });


                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Template temp = templates.get(i);
            holder.txtName.setText(temp.tempName);
            holder.txtX.setText(temp.tempX);
            holder.txtForce.setText(temp.tempForce);
            holder.txtMoment.setText(temp.tempMoment);
            holder.txtDistLoad.setText(temp.tempDistLoad);
            holder.txtE.setText(temp.tempE);
            holder.txtA.setText(temp.tempA);
            holder.txtI.setText(temp.tempI);

            // Queried once for each row bound. The toggle is checked only when the IDs are equal.
            // When no default template is returned, the toggle's checked state is left as it was.
            Template defTemp =  db.getDefaultTemplate();
            if (defTemp != null) {
                holder.btnDefault.setChecked((temp.tempID == defTemp.tempID));
            }


            return view;
        }

        /**
         * Leaves context, templates and db unset, so only the two-argument constructor gives an
         * adapter that can produce rows.
         */
        public TemplateAdapter() {

        }

        /**
         * Holds a row's views so a recycled row can be refilled without repeating the findViewById
         * lookups.
         */
        public class ViewHolder {
            public ToggleButton btnDefault;
            public TextView txtName;
            public TextView txtX;
            public TextView txtForce;
            public TextView txtMoment;
            public TextView txtDistLoad;
            public TextView txtE;
            public TextView txtA;
            public TextView txtI;
        }

    }


}
