/*
 * Backs a ListView that shows one member's section results as a header row followed by data rows.
 * Callers pass the records with setFrameData, then append rows with addSeperaterItem and addItem.
 * Each of those calls stores one Integer in mData and refreshes the list. getView splits positions
 * into the two row kinds through the separator set. Header rows take the frame's unit labels, and
 * data rows take the indexed record converted by the frame's factors.
 */
package com.evbedor.aframe;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.util.FrameFunction;
import com.evbedor.aframelite.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class MemberSectionAdapter extends BaseAdapter {

    public Context context;
    /**
     * Records that item rows index into; they must be set before any item row is drawn, since
     * getView reads their size.
     */
    private ArrayList<FrameData> data;
    private Frame curFrame;
    private FrameFunction ff;

    /**
     * One entry per list position: for a separator it is the number shown after "Member-", for an
     * item it is an index into data.
     */
    private final ArrayList<Integer> mData = new ArrayList<>();
    /**
     * List positions that are separators; a TreeSet keeps each position once.
     */
    private TreeSet<Integer> mSeperaterSet = new TreeSet<>();

    private LayoutInflater mInflater;

    private static final int TYPE_ITEM = 0, TYPE_SEPERATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPERATOR + 1;

    public MemberSectionAdapter(Context context, Frame frame) {
        this.context = context;
        this.curFrame = frame;

        ff = new FrameFunction(DatabaseManager.getInstance(context));

        mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSeperaterSet.clear();
        mData.clear();
    }

    public void setFrameData(ArrayList<FrameData> data) {
        this.data = data;
    }

    public void addItem(final Integer item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * The new row's position is the last index of mData, taken after the add; with two rows
     * already present it is 2.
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
        return mSeperaterSet.contains(position) ? TYPE_SEPERATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make ListView recycle header and item views separately, so a reused
        // convertView already has the holder fields its type needs.
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        ViewHolder holder;

        // A new row inflates the layout for its type and keeps the looked-up TextViews in the tag,
        // so later reuse skips findViewById.
        if(convertView == null) {
            holder = new ViewHolder();

            switch (type) {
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

                case TYPE_SEPERATOR:
                    convertView = mInflater.inflate(R.layout.member_sections_header, null);
                    holder.textView = (TextView) convertView.findViewById(R.id.txtHeader);
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.title_text_size));
                    holder.textView = (TextView) convertView.findViewById(R.id.txtHeader);
                    holder.hd_x = (TextView) convertView.findViewById(R.id.hd_position);
                    holder.hd_dx = (TextView) convertView.findViewById(R.id.hd_dX);
                    holder.hd_dy = (TextView) convertView.findViewById(R.id.hd_dY);
                    holder.hd_shear = (TextView) convertView.findViewById(R.id.hd_shear);
                    holder.hd_moment = (TextView) convertView.findViewById(R.id.hd_moment);
                    break;
            }

            convertView.setTag(holder);

        } else  {
            holder = (ViewHolder) convertView.getTag();
        }

        // Header text is set on every call because a recycled header view may have shown another
        // member's labels.
        if(type == TYPE_SEPERATOR) {
            // for header
            holder.textView.setText("Member-" + String.valueOf(mData.get(position)));
            holder.hd_x.setText("x\n(" + curFrame.unitX + ")");
            holder.hd_dx.setText("dX\n(" + curFrame.unitDeflection + ")");
            holder.hd_dy.setText("dY\n(" + curFrame.unitDeflection + ")");
            holder.hd_shear.setText("Shear\n(" + curFrame.unitShear + ")");
            holder.hd_moment.setText("Moment\n(" + curFrame.unitMoment + ")");


        } else {
            //for data
            int dataIndex = mData.get(position);

            // An out-of-range index leaves the row as inflated or as last recycled, without
            // throwing.
            if (dataIndex >= 0 && dataIndex < data.size()) {

                FrameData record = data.get(dataIndex);

                // Shows the list position, so with one header at position 0 the data rows read 1,
                // 2, 3 and so on.
                holder.txtSect.setText(String.valueOf(position));
                // Each value is divided by its frame factor before formatting: x 2500 with kX 1000
                // becomes 2.5, formatted with two decimals and false as the third argument, while
                // the other columns use the frame's decimal counts and true.
                holder.txtPos.setText(ff.arNumber(record.x / curFrame.kX, 2, false));
                holder.txtDx.setText(ff.arNumber(record.deflectionX / curFrame.kDeflection, curFrame.decDeflection, true));
                holder.txtDy.setText(ff.arNumber(record.deflectionY / curFrame.kDeflection, curFrame.decDeflection, true));
                holder.txtShear.setText(ff.arNumber(record.shear / curFrame.kShear, curFrame.decShear, true));
                holder.txtMoment.setText(ff.arNumber(record.moment / curFrame.kMoment, curFrame.decMoment, true));
            }
        }

        return convertView;
    }

    /**
     * Holds both kinds of row's TextViews; header rows fill textView and the hd_ fields, item rows
     * fill the txt fields, and the rest stay null.
     */
    private class ViewHolder {
        private TextView textView;
        private TextView txtSect;
        private TextView txtPos;
        private TextView txtDx;
        private TextView txtDy;
        private TextView txtShear;
        private TextView txtMoment;

        private TextView hd_x;
        private TextView hd_dx;
        private TextView hd_dy;
        private TextView hd_shear;
        private TextView hd_moment;


    }



}
