/*
 * Lists the stored templates and lets the user open one for editing, add a copy of the first one,
 * or delete one. The adapter and the listeners share the activity's templates list, list view and
 * database handle. A row click hands the template at that position to ActivitiesBridge and starts
 * TemplateEditActivity. Add and delete write to the database, reload the list and install a new
 * TemplateAdapter. onResume only redraws the rows, so it shows in-memory changes made to the
 * template objects by the edit screen.
 */
package com.evbedor.aframe.template;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbedor.aframe.Template;
import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.util.ActivitiesBridge;
import com.evbedor.aframelite.R;

import java.util.ArrayList;

public class TemplateActivity extends Activity {

    ArrayList<Template> templates;
    ListView lvTemplate;
    DatabaseManager db;

    /**
     * Each row shows a template's name and description and has preview and delete buttons. Their
     * listeners capture that row's template and position.
     */
    class TemplateAdapter extends BaseAdapter {

        Activity activity;
        ArrayList<Template> templates;

        TemplateAdapter(Activity activity, ArrayList<Template> templates) {
            this.activity = activity;
            this.templates = templates;
        }

        @Override
        public int getCount() {
            // Counts the list this adapter was built with. After an add or a delete that list is
            // replaced, together with the adapter, rather than changed.
            return templates.size();
        }

        @Override
        public Object getItem(int position) {
            return templates.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Template template = templates.get(position);

            // A recycled row is reused when one is given. Both listeners are set again on every
            // call, so a reused row's buttons act on its new template.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.template_row, parent, false);
            }

            TextView txt1 = (TextView) convertView.findViewById(android.R.id.text1);
            TextView txt2 = (TextView) convertView.findViewById(android.R.id.text2);

            txt1.setText(template.tempName);
            txt2.setText(template.tempDescription);

            // The position is copied to a final local so the anonymous listener can capture it.
            final int row = position;

            ImageButton btnPreview = (ImageButton) convertView.findViewById(R.id.imgBtnPreview);
            btnPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Preview shows a short toast naming the row index.
                    Toast.makeText(TemplateActivity.this, "preview " + row, Toast.LENGTH_SHORT).show();
                }
            });

            ImageButton btnDelete = (ImageButton) convertView.findViewById(R.id.imgBtnDelete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last template stays, since the add action copies the first one.
                    if (templates.size() < 2) {
                        Toast.makeText(TemplateActivity.this, "Cannot delete template!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // After the delete, the activity's list is reloaded, which its row clicks read,
                    // and a fresh adapter is set, rather than notifying the current one.
                    db.deleteTemplate(template);
                    TemplateActivity.this.templates = db.getTemplates();

                    TemplateAdapter aa = new TemplateAdapter(TemplateActivity.this, TemplateActivity.this.templates);
                    lvTemplate.setAdapter(aa);
                }
            });

            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_template);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        db = DatabaseManager.getInstance(this);

        // The list is read once here. Later, the add and delete handlers replace it with a fresh
        // list from the database.
        templates = db.getTemplates();

        TemplateAdapter aa = new TemplateAdapter(this, templates);

        lvTemplate = (ListView) findViewById(R.id.lvTemplate);
        lvTemplate.setAdapter(aa);

        lvTemplate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // This reads the activity's current templates field, so after an add or a delete
                // the click resolves against the reloaded list.
                ActivitiesBridge.setCurTemplate(templates.get(position));

                // launch edit template activity
                Intent templateEditIntent;
                templateEditIntent = new Intent(TemplateActivity.this, TemplateEditActivity.class);

                startActivity(templateEditIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // invalidateViews rebuilds the visible rows from the current adapter without querying the
        // database. It reflects edits to the in-memory template objects, but not rows added or
        // removed elsewhere.
        lvTemplate.invalidateViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_template){
            // A local handle from getInstance shadows the db field within this method.
            DatabaseManager db = DatabaseManager.getInstance(this);
            // The new template is a copy of the first stored one; a row's delete keeps the last.
            Template t = db.getTemplates().get(0);
            db.copyNewTemplate(t);

            // The list is re-read so the new copy appears. Assigning the field keeps row clicks
            // and the delete handler's reload in step with the database.
            templates = db.getTemplates();
            TemplateAdapter aa = new TemplateAdapter(this, templates);
            lvTemplate.setAdapter(aa);

        } else if (item.getItemId() == android.R.id.home) {
            // Up returns to the main screen, which opened this one.
            finish();
        }
        // Returns true for every item, so items not handled above are also reported as consumed.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.templates, menu);
        // Returning true shows the inflated templates menu.
        return true;
    }
}
