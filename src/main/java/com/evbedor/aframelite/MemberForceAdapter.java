/*
 * Feeds a list with two row kinds: separator rows, shown as a "Member End Forces" header with unit
 * labels, and item rows, each showing one member's axial, shear and moment at both ends. The
 * strings added through addItem and addSeperaterItem only set the row count and which positions
 * are headers. Item text comes from curFrame.members at position − 1, which assumes one header at
 * position 0. A ViewHolder caches the TextViews, and getView inflates a fresh layout when a reused
 * holder lacks the fields its row type needs.
 */
package com.evbedor.aframelite;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.obj.Element;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.util.FrameFunction;

import java.util.ArrayList;
import java.util.TreeSet;

public class MemberForceAdapter extends BaseAdapter {
    public Context context;
    private LayoutInflater mInflater;

    /**
     * Counted by getCount and returned by getItem, but getView never displays these strings.
     */
    private final ArrayList<String> mData = new ArrayList<>();
    /**
     * Indices into mData recorded when separators are added; getItemViewType tests membership
     * here.
     */
    private TreeSet<Integer> mSeperaterSet = new TreeSet<>();
    private FrameFunction ff;
    private Frame curFrame;

    //MAX TYPE 2 Header and Item
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPERATOR = 1;
    private static final int TYPE_MAX_COUNT = 2;

    public MemberForceAdapter(Context context, Frame frm) {
        this.context = context;
        this.curFrame = frm;
        this.ff = new FrameFunction(DatabaseManager.getInstance(context));
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSeperaterSet.clear();
        mData.clear();
    }

    public void addItem(final String item) {
        mData.add(item);
        // Each add triggers a refresh, so adding many rows refreshes once per row.
        notifyDataSetChanged();
    }

    public void addSeperaterItem(final String item) {
        mData.add(item);

        //save seperator position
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
        // Example: one separator then two items gives position 0 as a header and positions 1 and 2
        // as items.
        return mSeperaterSet.contains(position) ? TYPE_SEPERATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        int rowIndex;
        Element mem;
        int type = getItemViewType(position);
        ViewHolder holder;

        if(convertView == null) {
            Typeface.createFromAsset(context.getAssets(), "fonts/SegoeWP.ttf");
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = inflateMemberEndForce(holder);
                    break;
                case TYPE_SEPERATOR:
                    convertView = inflateMemberEndForceHeader(holder);
                    break;
            }

            convertView.setTag(holder);
        }
        else holder = (ViewHolder)convertView.getTag();

        // update
        // header update on update
        if(type == TYPE_SEPERATOR) {
            // A holder with null header fields came from an item layout, so the header layout is
            // inflated into the same holder before its text is set.
            if (holder.hd_axial1 == null) convertView = inflateMemberEndForceHeader(holder);
            holder.textView.setText("Member End Forces");
            // Axial columns show unitShear because axial values are divided by kShear below.
            holder.hd_axial1.setText("Axial\n(" + curFrame.unitShear + ")");
            holder.hd_shear1.setText("Shear\n(" + curFrame.unitShear + ")");
            holder.hd_moment1.setText("Moment\n(" + curFrame.unitMoment + ")");
            holder.hd_axial2.setText("Axial\n(" + curFrame.unitShear + ")");
            holder.hd_shear2.setText("Shear\n(" + curFrame.unitShear + ")");
            holder.hd_moment2.setText("Moment\n(" + curFrame.unitMoment + ")");

        } else {
            // replace with new layout
            if (holder.txtAxial1 == null) convertView = inflateMemberEndForce(holder);

            // Position 1 maps to members.get(0). Positions with no matching member leave the row's
            // text unchanged.
            rowIndex = position - 1;  // remove header row
            if(rowIndex >= 0 && rowIndex < curFrame.members.size()) {
                mem = curFrame.members.get(rowIndex);
                // set data
                holder.txtMem.setText(String.valueOf(mem.elementNo));
                // Each force is divided by the frame's shear or moment factor and always shown in
                // exponent form with two decimals.
                holder.txtAxial1.setText(ff.arNumber(mem.axialFrom / curFrame.kShear, 2, true));
                holder.txtShear1.setText(ff.arNumber(mem.shearFrom / curFrame.kShear, 2, true));
                holder.txtMoment1.setText(ff.arNumber(mem.momentFrom / curFrame.kMoment, 2, true));
                holder.txtAxial2.setText(ff.arNumber(mem.axialTo / curFrame.kShear, 2, true));
                holder.txtShear2.setText(ff.arNumber(mem.shearTo / curFrame.kShear, 2, true));
                holder.txtMoment2.setText(ff.arNumber(mem.momentTo / curFrame.kMoment, 2, true));
            }
        }

        return convertView;
    }

    private View inflateMemberEndForceHeader(ViewHolder holder) {
        View convertView = mInflater.inflate(R.layout.member_forces_header, null);
        holder.textView = (TextView)convertView.findViewById(R.id.txtHeader);
        // The title size is read as a pixel dimension from resources and applied in pixel units,
        // so no further density scaling is done.
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.title_text_size));

        // replace with new layout
        holder.hd_axial1 = (TextView) convertView.findViewById(R.id.txtUnitAxial1);
        holder.hd_shear1 = (TextView) convertView.findViewById(R.id.txtUnitShear1);
        holder.hd_moment1 = (TextView) convertView.findViewById(R.id.txtUnitMoment1);
        holder.hd_axial2 = (TextView) convertView.findViewById(R.id.txtUnitAxial2);
        holder.hd_shear2 = (TextView) convertView.findViewById(R.id.txtUnitShear2);
        holder.hd_moment2 = (TextView) convertView.findViewById(R.id.txtUnitMoment2);

        convertView.setTag(holder);
        return convertView;
    }

    private View inflateMemberEndForce(ViewHolder holder) {
        View convertView = mInflater.inflate(R.layout.member_force, null);

        // replace with new layout
        holder.txtMem = (TextView) convertView.findViewById(R.id.txtMem);
        holder.txtAxial1 = (TextView) convertView.findViewById(R.id.txtAxial1);
        holder.txtShear1 = (TextView) convertView.findViewById(R.id.txtShear1);
        holder.txtMoment1 = (TextView) convertView.findViewById(R.id.txtMoment1);
        holder.txtAxial2 = (TextView) convertView.findViewById(R.id.txtAxial2);
        holder.txtShear2 = (TextView) convertView.findViewById(R.id.txtShear2);
        holder.txtMoment2 = (TextView) convertView.findViewById(R.id.txtMoment2);

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * One holder type serves both layouts; only the fields of the layout inflated into it are
     * non-null, and getView tests them for that reason.
     */
    public static class ViewHolder {
        public TextView textView;
        public TextView txtMem, txtAxial1, txtShear1, txtMoment1, txtAxial2, txtShear2, txtMoment2;

        public TextView hd_axial1, hd_shear1, hd_moment1, hd_axial2, hd_shear2, hd_moment2;
    }
}
