/*
 * Feeds a ListView with node results in two sections, support reactions and displacements, each
 * opened by a header row. Every add appends one entry to mData, headers and mIndex in step, so one
 * position indexes all three; header positions also go into mSeperaterSet, which picks the view
 * type. getView takes the section and row from the Index at a position: section 0 shows reactions,
 * section 1 displacements. The row is a 1-based node number turned into an index into
 * curFrame.nodes, and values are divided by the frame's unit factors before formatting.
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
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.obj.Node;
import com.evbedor.aframelite.util.FrameFunction;

import java.util.ArrayList;
import java.util.TreeSet;

public class TableResultNodeAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPERATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPERATOR + 1;

    /**
     * Labels returned by getItem; getView reads mIndex rather than these strings.
     */
    private final ArrayList<String> mData = new ArrayList<>();
    private TreeSet<Integer> mSeperaterSet = new TreeSet<>();
    /**
     * Header id per position, 0 for item rows.
     */
    private ArrayList<Integer> headers = new ArrayList<>();
    /**
     * Section and row for each position, in step with mData.
     */
    private ArrayList<Index> mIndex = new ArrayList<>();

    public Context context;
    private LayoutInflater mInflater;

    private Frame curFrame;
    private FrameFunction ff;


    public TableResultNodeAdapter(Context context, Frame curFrame) {
        this.context = context;
        this.curFrame = curFrame;

        ff = new FrameFunction(DatabaseManager.getInstance(context));
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSeperaterSet.clear();
        mData.clear();
    }

    public void addItem(final String item, final Index index) {
        mData.add(item);
        headers.add(0);
        mIndex.add(index);

        notifyDataSetChanged();
    }

    /**
     * Appends a header entry and records its position, the last index after the add, so
     * getItemViewType reports it as a header.
     */
    public void addSeperaterItem(final String item, final int headerId, Index index) {
        mData.add(item);
        mSeperaterSet.add(mData.size() - 1);
        headers.add(headerId);
        mIndex.add(index);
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
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final int rowType = getItemViewType(position);

        if (convertView == null) {
            Typeface.createFromAsset(context.getAssets(), "fonts/SegoeWP.ttf");
            holder = new ViewHolder();

            // Both view types start from the header layout; an item row gets its own row layout
            // later in getView.
            switch (rowType) {
                case TYPE_SEPERATOR:
                    convertView = inflateSection0Header(holder);
                    break;
                case TYPE_ITEM:
                    convertView = inflateSection0Header(holder);
                    break;
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Section 0 labels the columns with reaction and moment units, section 1 with deflection
        // units and radians; any other section leaves the header text unchanged.
        if (rowType == TYPE_SEPERATOR) {
            if (mIndex.get(position).section == 0) {
                holder.textView.setText("Reactions");
                holder.headrRx.setText("Rx (" + curFrame.unitReaction + ")");
                holder.headrRy.setText("Ry (" + curFrame.unitReaction + ")");
                holder.headrRz.setText("Rz (" + curFrame.unitMoment + ")");
            } else if (mIndex.get(position).section == 1)  {
                holder.textView.setText("Displacement");

                holder.headrRx.setText("Dx (" + curFrame.unitDeflection + ")");
                holder.headrRy.setText("Dy (" + curFrame.unitDeflection + ")");
                holder.headrRz.setText("Dz (rad)");
            }
        } else { // rowType == TYPE_ITEM
            if (mIndex.get(position).section == 0) {

                // A holder filled from the header layout has no node fields, so the reaction row
                // layout is inflated and replaces convertView; it reuses the same holder and tag,
                // so a recycled item view skips this step.
                if (holder.txtNode == null) {
                   convertView = inflateSection0(holder);
                }

                // Index rows count from 1, so row 1 maps to nodes.get(0); row 0, used by headers,
                // gives -1 and fails the range check.
                int row = mIndex.get(position).row-1;

                if (row >= 0 && row < curFrame.nodes.size()) {
                    Node node = curFrame.nodes.get(row);

                    holder.txtNode.setText(String.valueOf(node.nodeNo));

                    // nodeType 0 shows an empty cell; any other value indexes the support_type
                    // array directly, so the array needs an entry for every type number in use.
                    String[] nodeType = context.getResources().getStringArray(R.array.support_type);
                    if (node.nodeType == 0) {
                        holder.txtNodeType.setText("");
                    } else {
                        holder.txtNodeType.setText(nodeType[node.nodeType]);
                    }

                    // Rx and Ry divide by kReaction and use decReaction; Rz is a moment and uses
                    // kMoment and decMoment.
                    holder.txtRx.setText(ff.arNumber(node.nodeRx / curFrame.kReaction, curFrame.decReaction, true));
                    holder.txtRy.setText(ff.arNumber(node.nodeRy / curFrame.kReaction, curFrame.decReaction, true));
                    holder.txtRz.setText(ff.arNumber(node.nodeRz / curFrame.kMoment, curFrame.decMoment, true));
                }
            } else if (mIndex.get(position).section == 1) {

                if (holder.txtNode == null) {
                    convertView = inflateSection0(holder);
                }

                int row = mIndex.get(position).row-1;
                if (row >= 0 && row < curFrame.nodes.size()) {
                    Node node = curFrame.nodes.get(row);
                    // With decDeflection 3 this builds %.3f; String.format uses the default
                    // locale's decimal separator.
                    String ndFormat = "%." + curFrame.decDeflection + "f";

                    holder.txtNode.setText(String.valueOf(node.nodeNo));

                    String[] nodeType = context.getResources().getStringArray(R.array.support_type);
                    if (node.nodeType == 0) {
                        holder.txtNodeType.setText("");
                    } else {
                        holder.txtNodeType.setText(nodeType[node.nodeType]);
                    }

                    holder.txtRx.setText(String.format(ndFormat, node.dispX / curFrame.kDeflection));
                    holder.txtRy.setText(String.format(ndFormat, node.dispY / curFrame.kDeflection));
                    // Rotation is printed without a unit factor, matching the rad column header.
                    holder.txtRz.setText(String.format(ndFormat, node.dispZ));
                }
            }
        }

        return convertView;
    }

    /**
     * Inflates the header layout, binds its title and three column fields into the holder and tags
     * the view with it; the title size is applied in pixels because getDimension has already
     * scaled it.
     */
    private View inflateSection0Header(ViewHolder holder) {
        View convertView;
        convertView = mInflater.inflate(R.layout.reaction_headers, null);
        holder.textView = (TextView) convertView.findViewById(R.id.txtHeader);
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.title_text_size));
        holder.headrRx = (TextView) convertView.findViewById(R.id.txtRx);
        holder.headrRy = (TextView) convertView.findViewById(R.id.txtRy);
        holder.headrRz = (TextView) convertView.findViewById(R.id.txtRz);

        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Inflates the reaction row layout, binds the node, type and three value fields into the given
     * holder and tags the view with it; the displacement section fills the same fields.
     */
    private View inflateSection0(ViewHolder holder) {
        View convertView;
        convertView = mInflater.inflate(R.layout.reaction, null);
        holder.txtNode = (TextView) convertView.findViewById(R.id.txtMem);
        holder.txtNodeType = (TextView) convertView.findViewById(R.id.txtNodeType);
        holder.txtRx = (TextView) convertView.findViewById(R.id.txtRx);
        holder.txtRy = (TextView) convertView.findViewById(R.id.txtRy);
        holder.txtRz = (TextView) convertView.findViewById(R.id.txtRz);

        convertView.setTag(holder);

        return convertView;
    }


    public static class ViewHolder {
        public TextView textView;

        public TextView txtNode;
        public TextView txtNodeType;
        public TextView txtRx;
        public TextView txtRy;
        public TextView txtRz;

        public TextView headrRx, headrRy, headrRz;
    }

    /**
     * Locates a list position: section 0 for reactions, 1 for displacements, and a row counting
     * nodes from 1, with 0 marking the section's header.
     */
    public static class Index {
        public int section, row;

        public Index(int section, int row) {
            this.section = section;
            this.row = row;
        }
    }
}
