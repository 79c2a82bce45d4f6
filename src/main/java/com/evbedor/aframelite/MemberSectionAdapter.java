/*
 * Feeds a ListView with one member's results: a header row naming the member, with unit-labelled
 * column titles, then one row per result point showing position, deflections, shear and moment.
 * Each row is stored as an integer in mData, and the positions of header rows are kept in
 * mSeperaterSet, which decides the view type at each position. setFrameData must be called before
 * item rows are drawn, because getView reads an item's integer as an index into that list.
 */
package com.evbedor.aframelite;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.util.FrameFunction;

import java.util.ArrayList;
import java.util.TreeSet;

public class MemberSectionAdapter extends BaseAdapter {

    /**
     * Result points of the member; item entries in mData index into this list.
     */
    private ArrayList<FrameData> data;
    private Frame curFrame;

    /**
     * One entry per list row: the member number for a header row, or the index into data for an
     * item row.
     */
    private final ArrayList<Integer> mData = new ArrayList<Integer>();

    private TreeSet<Integer> mSeperaterSet = new TreeSet<Integer>();

    public Context context;
    private LayoutInflater mInflater;
    private FrameFunction ff;

    private final static int TYPE_ITEM = 0;
    private static final int TYPE_SEPERATOR = 1;
    private final static int TYPE_MAX_COUNT = 2;

    public MemberSectionAdapter(Context context, Frame frame) {
        this.context = context;
        this.curFrame = frame;
        ff = new FrameFunction(DatabaseManager.getInstance(context));

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSeperaterSet.clear();
        mData.clear();
    }

    /**
     * Keeps the caller's list by reference; getView looks item rows up in it, so it must be set
     * before any item row is drawn.
     */
    public void setFrameData(ArrayList<FrameData> data) {

        this.data = data;
    }

    public void addItem(final Integer value) {
        mData.add(value);
        notifyDataSetChanged();
    }

    /**
     * Appends a header entry and records its position, which is the last index after the add; on
     * an empty adapter that is position 0.
     */
    public void addSeperaterItem(final Integer item) {
        mData.add(item);
        mSeperaterSet.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Header and item rows use different layouts, so reporting two view types makes the
        // ListView pass back a recycled view of the same type, and the tag cast then gives a
        // holder with the right fields set.
        return mSeperaterSet.contains(position) ? TYPE_SEPERATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    /**
     * Inflates a layout and binds its TextViews into a ViewHolder only when no recycled view is
     * given, then fills the text on every call, so a recycled row shows this position's values,
     * except an item row whose index is outside data.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int rowType = getItemViewType(position);

        if (convertView == null) {
            holder = new ViewHolder();

            switch (rowType) {
                case TYPE_SEPERATOR:
                    convertView = mInflater.inflate(R.layout.member_sections_header, null);
                    holder.textView = (TextView) convertView.findViewById(R.id.txtHeader);
                    // getDimension returns a size already scaled to pixels, so it is applied in
                    // raw pixels to avoid a second scaling.
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.title_text_size));
                    holder.textView = (TextView) convertView.findViewById(R.id.txtHeader);
                    holder.hd_x = (TextView) convertView.findViewById(R.id.hd_position);
                    holder.hd_dx = (TextView) convertView.findViewById(R.id.hd_dX);
                    holder.hd_dy = (TextView) convertView.findViewById(R.id.hd_dY);
                    holder.hd_shear = (TextView) convertView.findViewById(R.id.hd_shear);
                    holder.hd_moment = (TextView) convertView.findViewById(R.id.hd_moment);

                    break;
                case TYPE_ITEM:
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.member_section, null);

                    holder.txtSect = (TextView) convertView.findViewById(R.id.txtSect);
                    holder.txtPos = (TextView) convertView.findViewById(R.id.txtPos);
                    holder.txtDx = (TextView) convertView.findViewById(R.id.txtDx);
                    holder.txtDy = (TextView) convertView.findViewById(R.id.txtDy);
                    holder.txtShear = (TextView) convertView.findViewById(R.id.txtShear);
                    holder.txtMoment = (TextView) convertView.findViewById(R.id.txtMoment);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (rowType == TYPE_SEPERATOR) {
            // The header's mData entry is the member number, so member 3 shows Member-3.
            holder.textView.setText("Member-" +  String.valueOf(mData.get(position)));
            holder.hd_x.setText("x\n(" + curFrame.unitX + ")");
            holder.hd_dx.setText("dX\n(" + curFrame.unitDeflection + ")");
            holder.hd_dy.setText("dY\n(" + curFrame.unitDeflection + ")");
            holder.hd_shear.setText("Shear\n(" + curFrame.unitShear + ")");
            holder.hd_moment.setText("Moment\n(" + curFrame.unitMoment + ")");
        } else {
            int row = mData.get(position);

            // An index outside data skips the update, leaving a recycled row's previous text in
            // place.
            if (row >= 0 && row < data.size()) {
                FrameData curData = data.get(row);

                // The section number shown is the list position, so with the header at position 0
                // the first result row reads 1.
                holder.txtSect.setText(String.valueOf(position));
                // Each value is divided by the frame's factor for its unit; position uses a fixed
                // two decimals and the false flag, while the other columns use the frame's decimal
                // counts and true.
                holder.txtPos.setText(ff.arNumber(curData.x / curFrame.kX, 2, false));
                holder.txtDx.setText(ff.arNumber(curData.deflectionX / curFrame.kDeflection, curFrame.decDeflection, true));
                holder.txtDy.setText(ff.arNumber(curData.deflectionY / curFrame.kDeflection, curFrame.decDeflection, true));

                holder.txtShear.setText(ff.arNumber(curData.shear / curFrame.kShear, curFrame.decShear, true));
                holder.txtMoment.setText(ff.arNumber(curData.moment / curFrame.kMoment, curFrame.decMoment, true));
            }
        }

        return convertView;
    }


    /**
     * A holder filled from the header layout sets textView and the hd_ fields, one from the item
     * layout sets the txt fields; the other set stays null.
     */
    public static class ViewHolder {

        public TextView textView;

        public TextView txtSect;
        public TextView txtPos, hd_x;
        public TextView txtDx, hd_dx;
        public TextView txtDy, hd_dy;
        public TextView txtShear, hd_shear;
        public TextView txtMoment, hd_moment;

    }
}
