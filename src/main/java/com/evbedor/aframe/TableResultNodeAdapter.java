/*
 * Backs the node results ListView, which holds a reactions section and a displacements section,
 * each a header row then one row per node. addItem and addSeperaterItem append to three parallel
 * lists, mData, headers and mIndex, so one position indexes all three, and separators also record
 * their position in mSeperaterSet. getView starts every new row from the header layout. Item rows
 * then switch to the reaction layout the first time their holder lacks node fields. Both kinds
 * fill their text from the position's Index, reading nodes and unit labels from the frame.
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
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.obj.Node;
import com.evbedor.aframe.util.FrameFunction;
import com.evbedor.aframelite.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class TableResultNodeAdapter extends BaseAdapter {

    public Context context;
    private Frame curFrame;
    private FrameFunction ff;

    /**
     * Row labels; getItem returns them, but getView draws from mIndex and the frame, not from
     * these strings.
     */
    private final ArrayList<String> mData = new ArrayList<>();
    /**
     * Per position, the layout id passed to addSeperaterItem, or 0 for item rows.
     */
    private ArrayList<Integer> headers;
    /**
     * Per position, the section and row that getView uses to choose the header text or the node to
     * show.
     */
    private ArrayList<Index> mIndex;
    private TreeSet<Integer> mSeperaterSet = new TreeSet<>();

    private LayoutInflater mInflater;

    private static final int TYPE_ITEM = 0, TYPE_SEPERATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPERATOR + 1;

    public TableResultNodeAdapter(Context context, Frame frame) {
        this.context = context;
        this.curFrame = frame;

        headers = new ArrayList<>();
        mIndex = new ArrayList<>();

        ff = new FrameFunction(DatabaseManager.getInstance(context));

        mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSeperaterSet.clear();
        mData.clear();
    }

    public void addItem(final String item, Index index) {
        mData.add(item);
        headers.add(0);
        mIndex.add(index);
        notifyDataSetChanged();
    }

    /**
     * The separator's position is mData's last index after the add, so it matches the entries just
     * appended to headers and mIndex.
     */
    public void addSeperaterItem(final String item, int headerId ,Index index) {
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
    public View getView(int position, View convertView, ViewGroup parent) {

        final int type = getItemViewType(position);

        ViewHolder holder;

        // Both view types start from the header layout here; item rows replace it below.
        if(convertView == null) {

            Typeface.createFromAsset(context.getAssets(), "fonts/SegoeWP.ttf");

            holder = new ViewHolder();

            switch (type) {
                case TYPE_ITEM:
                    convertView = inflateSection0Header(holder);

                    break;

                case TYPE_SEPERATOR:

                    convertView = inflateSection0Header(holder);

                    break;
            }

            convertView.setTag(holder);

        } else  {
            holder = (ViewHolder) convertView.getTag();
        }


        if(type == TYPE_SEPERATOR) {
            // for header
            //Section0
            if (mIndex.get(position).section == 0) {
                holder.textView.setText("Reactions");
                holder.headrRx.setText("Rx (" + curFrame.unitReaction + ")");
                holder.headrRy.setText("Ry (" + curFrame.unitReaction + ")");
                holder.headrRz.setText("Rz (" + curFrame.unitMoment + ")");
                //Section1
            } else if (mIndex.get(position).section == 1) {
                holder.textView.setText("Displacement");
                holder.headrRx.setText("Dx (" + curFrame.unitDeflection + ")");
                holder.headrRy.setText("Dy (" + curFrame.unitDeflection + ")");
                holder.headrRz.setText("Dz (rad)");
            }

        } else {
            //for data
            //Section0 - Reactions
            if (mIndex.get(position).section == 0) {
                // A holder without txtNode still carries the header layout, so the row is inflated
                // with the reaction layout, whose new view is returned in place of convertView and
                // tagged with the same holder; later reuse of that view finds txtNode set.
                if (holder.txtNode == null) {
                    convertView = inflateSection0(holder);
                }
                // Rows in mIndex start at 1 after the header at row 0, so Index(0,3) shows
                // curFrame.nodes.get(2).
                int nodeIndex = mIndex.get(position).row - 1;

                if (nodeIndex >= 0 && nodeIndex < curFrame.nodes.size()) {
                    Node node = curFrame.nodes.get(nodeIndex);

                    holder.txtNode.setText(String.valueOf(node.nodeNo));
                    String[] nodeType = context.getResources().getStringArray(R.array.support_type);
                    // Type 0 shows an empty cell; any other value indexes the support_type string
                    // array directly.
                    if (node.nodeType == 0)
                        holder.txtNodeType.setText("");
                    else
                        holder.txtNodeType.setText(nodeType[node.nodeType]);
                    // Reactions are divided by kReaction and moments by kMoment, then formatted
                    // with the frame's decimal counts.
                    holder.txtRx.setText(ff.arNumber(node.nodeRx / curFrame.kReaction, curFrame.decReaction, true));
                    holder.txtRy.setText(ff.arNumber(node.nodeRy / curFrame.kReaction, curFrame.decReaction, true));
                    holder.txtRz.setText(ff.arNumber(node.nodeRz / curFrame.kMoment, curFrame.decMoment, true));
                }
            } else if (mIndex.get(position).section == 1) {
                if (holder.txtNode == null) {
                    convertView = inflateSection0(holder);
                }

                int nodeIndex = mIndex.get(position).row - 1;

                if (nodeIndex >= 0 && nodeIndex < curFrame.nodes.size()) {
                    Node node = curFrame.nodes.get(nodeIndex);

                    // With decDeflection 3 the pattern is "%.3f", so 0.0123456 prints as 0.012 in
                    // a locale that uses a dot for decimals.
                    String ndFormat = "%." + curFrame.decDeflection + "f";

                    holder.txtNode.setText(String.valueOf(node.nodeNo));
                    String[] nodeType = context.getResources().getStringArray(R.array.support_type);
                    if (node.nodeType == 0)
                        holder.txtNodeType.setText("");
                    else
                        holder.txtNodeType.setText(nodeType[node.nodeType]);
                    holder.txtRx.setText(String.format(ndFormat, node.dispX / curFrame.kDeflection));
                    holder.txtRy.setText(String.format(ndFormat, node.dispY / curFrame.kDeflection));
                    // Rotation is formatted without a factor, matching the header's "(rad)" label.
                    holder.txtRz.setText(String.format(ndFormat, node.dispZ));
                }
            }

        }

        return convertView;
    }

    /**
     * Inflates the header layout, stores its title and three column TextViews in the holder, sets
     * the title to the title_text_size dimension in pixels, and tags the view with the holder.
     */
    private View inflateSection0Header(ViewHolder holder) {
        View convertView = mInflater.inflate(R.layout.reaction_headers, null);
        holder.textView = (TextView) convertView.findViewById(R.id.txtHeader);
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.title_text_size));
        holder.headrRx = (TextView) convertView.findViewById(R.id.txtRx);
        holder.headrRy = (TextView) convertView.findViewById(R.id.txtRy);
        holder.headrRz = (TextView) convertView.findViewById(R.id.txtRz);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Inflates the reaction row layout and fills the holder's node fields; the layout's txtMem
     * view becomes txtNode.
     */
    private View inflateSection0(ViewHolder holder) {
        View convertView = mInflater.inflate(R.layout.reaction, null);
        holder.txtNode = (TextView) convertView.findViewById(R.id.txtMem);
        holder.txtNodeType = (TextView) convertView.findViewById(R.id.txtNodeType);
        holder.txtRx = (TextView) convertView.findViewById(R.id.txtRx);
        holder.txtRy = (TextView) convertView.findViewById(R.id.txtRy);
        holder.txtRz = (TextView) convertView.findViewById(R.id.txtRz);
        convertView.setTag(holder);
        return convertView;
    }

    private class ViewHolder {
        private TextView textView;
        private TextView headrRx, headrRy, headrRz;
        private TextView txtNode, txtNodeType, txtRx, txtRy, txtRz;

    }

    // Position of a list row: section 0 = reactions, 1 = displacements; row 0 is the header
    static class Index {
        int section;
        int row;

        Index(int section, int row) {
            this.section = section;
            this.row = row;
        }
    }



}
