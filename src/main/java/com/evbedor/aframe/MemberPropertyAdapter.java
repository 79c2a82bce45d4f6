/*
 * Feeds a ListView with a member-properties table made of two row types: separator rows show the
 * frame's unit labels, and item rows show a member's number, end nodes, length, E, A and I. Rows
 * are appended with addItem or addSeperaterItem. mSeperaterSet records which positions are
 * separators, and getItemViewType uses it so recycled views match their type. Item rows read
 * curFrame.members at position − 1 rather than the stored strings, so a separator is expected at
 * position 0, followed by one item per member in list order.
 */
package com.evbedor.aframe;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.obj.Element;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.obj.Material;
import com.evbedor.aframe.util.FrameFunction;
import com.evbedor.aframelite.MemberPropertyAdapter.ViewHolder;
import com.evbedor.aframelite.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class MemberPropertyAdapter extends BaseAdapter {

    public Context context;
    private LayoutInflater mInflater;
    private Frame curFrame;
    private FrameFunction ff;

    private TreeSet<Integer> mSeperaterSet = new TreeSet<>();
    /**
     * mSeperaterSet holds indices into this adapter's own mData.
     */
    private final ArrayList<String> mData = new ArrayList<>();

    /**
     * Two view types let ListView keep separator and item views in separate recycling pools;
     * getViewTypeCount reports TYPE_MAX_COUNT, which equals 2.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPERATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPERATOR + 1;

    public MemberPropertyAdapter(Context context, Frame curFrame) {
        this.context = context;
        this.curFrame = curFrame;
        this.ff = new FrameFunction(DatabaseManager.getInstance(context));
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSeperaterSet.clear();
        mData.clear();
    }

    public void addItem(String item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * The new string's index is size − 1 after adding, so the first call on an empty adapter
     * records position 0.
     */
    public void addSeperaterItem(String item) {
        mData.add(item);
        // save separator position
        mSeperaterSet.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mData.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the positions recorded by addSeperaterItem get the header layout; every other
        // position is an item row.
        return mSeperaterSet.contains(position) ? TYPE_SEPERATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView arrives from the pool for this type, so its tag already holds the
        // matching ViewHolder fields.
        int type = getItemViewType(position);

        ViewHolder holder;
        if (convertView == null) {
            Typeface.createFromAsset(context.getAssets(),
                    "fonts/SegoeWP.ttf");
            holder = new ViewHolder();

            switch (type) {
                case TYPE_ITEM:
                    convertView = inflateMemberData(holder);
                    break;
                case TYPE_SEPERATOR:
                    convertView = inflateMemberDataHeader(holder);
                    break;
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // data
        switch (type) {
            case TYPE_ITEM:
                // If the holder lacks item fields, a fresh item layout is inflated and its fields
                // are filled into the same holder.
                if (holder.txtMember == null)
                    convertView = inflateMemberData(holder);
                // load data
                int itemId = position - 1;
                // Row 0 maps to index −1 and is skipped. Positions with no matching member return
                // the row without setting its text.
                if (itemId < 0 || itemId >= curFrame.members.size()) break;

                Element mem = curFrame.members.get(itemId);
                Material mat = mem.material();

                // Stored values are divided by the frame's k factors so they display in the
                // frame's own units.
                float memLength = mem.memLength/curFrame.kX;
                float mE = mat.matE/curFrame.kE;
                float mA = mat.matA/curFrame.kA;
                float mI = mat.matI/curFrame.kI;
                holder.txtMember.setText(String.valueOf(mem.elementNo));
                holder.txtFrom.setText(String.valueOf(mem.fromNode));
                holder.txtTo.setText(String.valueOf(mem.toNode));

                holder.txtLength.setText(String.format("%.2f", memLength));
                // Values above 1e6 or below 1e-6, including zero and negatives, print in
                // scientific form. For example, 2e8 gives "2.000e+08" and 0.25 gives "0.25".
                if (mE > 1000000 || mE < 0.000001)
                    holder.txtE.setText(String.format("%6.3e", mE));
                else
                    holder.txtE.setText(String.format("%.2f", mE));
                if (mA > 1000000 || mA < 0.000001)
                    holder.txtA.setText(String.format("%6.3e", mA));
                else
                    holder.txtA.setText(String.format("%.2f", mA));
                if (mI > 1000000 || mI < 0.000001)
                    holder.txtI.setText(String.format("%6.3e", mI));
                else
                    holder.txtI.setText(String.format("%.2f", mI));
                break;

            case TYPE_SEPERATOR:
                if (holder.hd_length == null)
                    convertView = inflateMemberDataHeader(holder);
                holder.textView.setText("Member Properties");

                // Each header cell puts its unit string from curFrame on a second line under the
                // property name.
                holder.hd_length.setText("Length\n(" + curFrame.unitX + ")");
                holder.hd_E.setText("E\n(" + curFrame.unitE + ")");
                holder.hd_A.setText("A\n(" + curFrame.unitA + ")");
                holder.hd_I.setText("I\n(" + curFrame.unitI + ")");
                break;
        }
        return convertView;
    }

    /**
     * Inflates the separator layout without a parent, stores its text views in the holder, and
     * tags the view so recycling can find the holder again.
     */
    private View inflateMemberDataHeader(ViewHolder holder) {
        //create a new "Holder" with subviews

        View convertView = mInflater.inflate(R.layout.member_properties_header, null);
        holder.textView = (TextView) convertView.findViewById(R.id.txtHeader);
        // The title size is read in pixels from a dimension resource, so it follows the resource's
        // density scaling.
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.title_text_size));
        holder.hd_length = (TextView) convertView.findViewById(R.id.txtLength);
        holder.hd_E = (TextView)convertView.findViewById(R.id.txtE);
        holder.hd_A = (TextView)convertView.findViewById(R.id.txtA);
        holder.hd_I = (TextView)convertView.findViewById(R.id.txtI);

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Same pattern as the header, but binds the seven item cells that getView fills.
     */
    private View inflateMemberData(ViewHolder holder) {
        //create a new "Holder" with subviews
        View convertView = mInflater.inflate(R.layout.member_data, null);
        holder.txtMember = (TextView) convertView.findViewById(R.id.txtMem);
        holder.txtFrom = (TextView) convertView.findViewById(R.id.txtFrom);
        holder.txtTo = (TextView) convertView.findViewById(R.id.txtTo);
        holder.txtLength = (TextView) convertView.findViewById(R.id.txtLength);
        holder.txtE = (TextView)convertView.findViewById(R.id.txtE);
        holder.txtA = (TextView)convertView.findViewById(R.id.txtA);
        holder.txtI = (TextView)convertView.findViewById(R.id.txtI);

        convertView.setTag(holder);
        return convertView;
    }
}
