/*
 * A list adapter that shows a table of member properties. Separator rows show a "Member
 * Properties" header whose column titles carry the frame's units, and item rows show one member's
 * number, end nodes, length, E, A and I. Rows are appended through addItem and addSeperaterItem;
 * separator positions go into a sorted set so getItemViewType can tell the two row kinds apart. An
 * item row at list position p shows curFrame.members at index p-1, so it assumes one header at
 * position 0. The stored strings only set the row count and are never displayed. A ViewHolder is
 * cached in each row view's tag.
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
import com.evbedor.aframelite.obj.Material;
import com.evbedor.aframelite.util.FrameFunction;

import java.util.ArrayList;
import java.util.TreeSet;

public class MemberPropertyAdapter extends BaseAdapter {
    public Context context;
    private final ArrayList<String> mData = new ArrayList<String>();
    
    /**
     * List positions of separator rows; getItemViewType checks membership here.
     */
    private TreeSet<Integer> mSeperaterSet = new TreeSet<Integer>();
    
    private LayoutInflater mInflater;
    
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPERATOR = 1;
    /**
     * Two view types, so the list recycles a convertView only into a row of the same kind.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SEPERATOR + 1;
    private Frame curFrame;
    private FrameFunction ff;

	public static class ViewHolder {
		public TextView textView;
		public TextView hd_length;
		public TextView hd_E;
		public TextView hd_A;
		public TextView hd_I;
		public TextView txtMember;
		public TextView txtFrom;
		public TextView txtTo;
		public TextView txtLength;
		public TextView txtE;
		public TextView txtA;
		public TextView txtI;
		public TextView txtNodeType;
		public TextView txtNode;
	}



    public MemberPropertyAdapter(Context context, Frame curFrame) {
    	this.context = context;
    	this.curFrame = curFrame;
    	DatabaseManager db = DatabaseManager.getInstance(context);
    	this.ff = new FrameFunction(db);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSeperaterSet.clear();
        mData.clear();
    }
    
    public void addItem(final String item) {
        mData.add(item);
        notifyDataSetChanged();
    }
    
    /**
     * Records the new row's own position, which is size-1 after adding; e.g. after two addItem
     * calls the separator is at position 2.
     */
    public void addSeperaterItem(final String item) {
        mData.add(item);
        mSeperaterSet.add(mData.size()-1);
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
        return mSeperaterSet.contains(position) ? TYPE_SEPERATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	int type = getItemViewType(position);

        ViewHolder holder = null;
        
    	// A fresh row is inflated for its type and tagged with a new holder; a recycled row reuses
    	// the holder stored in its tag.
    	if (convertView == null) {
    		View view = null;
			Typeface.createFromAsset(context.getAssets(), "fonts/SegoeWP.ttf");
			holder = new ViewHolder();
			
    		switch (type) {
            case TYPE_ITEM:
            	view = inflateMemberData(holder);
                break;
            case TYPE_SEPERATOR:
            	view = inflateMemberDataHeader(holder);
                break;
    		}
    		
    		view.setTag(holder);
    		convertView = view;
    	} else
    		holder = (ViewHolder) convertView.getTag();

    	// If seperator, just create Member Properties header
    	if (type == TYPE_SEPERATOR) {

    		// If the header views are missing, recreate view
            if (holder.hd_length == null)
            	convertView = inflateMemberDataHeader(holder);

            // Title & Units
            holder.textView.setText("Member Properties");
            // Column titles show the frame's input units, since the item rows convert values into
            // those units.
            holder.hd_length.setText("Length\n(" + curFrame.unitX + ")");
            holder.hd_E.setText("E\n(" + curFrame.unitE + ")");
            holder.hd_A.setText("A\n(" + curFrame.unitA + ")");
            holder.hd_I.setText("I\n(" + curFrame.unitI + ")");
        } else {
        	// A holder without item fields is filled in by inflating an item layout into it.
        	if (holder.txtMember == null)
            	convertView = inflateMemberData(holder);
        	
        	// Offset by the single header row; e.g. position 1 shows members[0]. An out-of-range
        	// position returns the view unchanged, keeping whatever text it already held.
        	int n = position - 1;
        	if (n < 0 || n >= curFrame.members.size())
        		return convertView;
        	
        	Element mem = curFrame.members.get(n);
			Material mat = mem.material();
			
			// Stored values are divided by the frame's k factors to show them in the frame's
			// units.
			float memLength = (mem.memLength / curFrame.kX);
			float mE = (mat.matE / curFrame.kE);     // Modulus
			float mA = (mat.matA / curFrame.kA);     // Area
			float mI = (mat.matI / curFrame.kI);     // Inertia
			
			// Set value
			holder.txtMember.setText(String.valueOf(mem.elementNo));
            holder.txtFrom.setText(String.valueOf(mem.fromNode));
            holder.txtTo.setText(String.valueOf(mem.toNode));

            // Length
            holder.txtLength.setText(String.format("%.2f", memLength));
            
            // E (Modulus)
            if (mE > 1E6 || mE < 1E-6)
                holder.txtE.setText(String.format("%6.3e", mE));
            else
                holder.txtE.setText(String.format("%.2f", mE));
            
            // A (Area)
            if (mA > 1E6 || mA < 1E-6)
            	holder.txtA.setText(String.format("%6.3e", mA));
            else
            	holder.txtA.setText(String.format("%.2f", mA));
            
            // I (Inertia)
            if (mI > 1E6 || mI < 1E-6)
            	holder.txtI.setText(String.format("%6.3e", mI));
            else
            	holder.txtI.setText(String.format("%.2f", mI));
		}
    	
    	return convertView;

	}
	
	/**
	 * Inflates the header layout, fills the holder's header fields, sets the title size in pixels
	 * from a dimension resource, and tags the view with the holder.
	 */
	private View inflateMemberDataHeader(ViewHolder holder) {
		View view;
		view = mInflater.inflate(R.layout.member_properties_header, null);

		holder.textView = (TextView)view.findViewById(R.id.txtHeader);
		holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.title_text_size));

		holder.hd_length = (TextView)view.findViewById(R.id.txtLength);

		holder.hd_E = (TextView)view.findViewById(R.id.txtE);
		holder.hd_A = (TextView)view.findViewById(R.id.txtA);
		holder.hd_I = (TextView)view.findViewById(R.id.txtI);
		
		view.setTag(holder);

		return view;
	}
	
	/**
	 * Inflates one member row and binds its seven text fields into the holder, so getView can set
	 * them without further lookups.
	 */
	private View inflateMemberData(ViewHolder holder) {
		View view;
		view = mInflater.inflate(R.layout.member_data, null);
		
		// Member and end nodes
		holder.txtMember = (TextView)view.findViewById(R.id.txtMem);
		holder.txtFrom = (TextView)view.findViewById(R.id.txtFrom);
		holder.txtTo = (TextView)view.findViewById(R.id.txtTo);

		// Length
		holder.txtLength = (TextView)view.findViewById(R.id.txtLength);
		
    	// E (Modulus)
		holder.txtE = (TextView)view.findViewById(R.id.txtE);
    	
    	// A (Area)
		holder.txtA = (TextView)view.findViewById(R.id.txtA);
    	
    	// I (Inertia)
		holder.txtI = (TextView)view.findViewById(R.id.txtI);
    	
		view.setTag(holder);
		
		return view;
	}

}
