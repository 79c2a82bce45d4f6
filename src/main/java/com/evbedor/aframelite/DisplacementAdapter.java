/*
 * Feeds a list of per-node displacement results for one frame. Rows are appended with addItem or
 * addSeperaterItem, and separator positions go into a sorted set that getItemViewType consults.
 * Each row is therefore either a header showing Dx and Dy in the frame's deflection unit and Dz in
 * radians, or a node row. A node row at position p shows node p-1 of curFrame, so node rows line
 * up only when exactly one row comes before them.
 */
package com.evbedor.aframelite;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.obj.Node;
import com.evbedor.aframelite.util.FrameFunction;

import java.util.ArrayList;
import java.util.TreeSet;

public class DisplacementAdapter extends BaseAdapter{


	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPERATOR = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SEPERATOR + 1;
	private final ArrayList<String> mData = new ArrayList<String>();
	/**
	 * Positions in mData that are separators; addSeperaterItem records each one as it is appended.
	 */
	private TreeSet<Integer> mSeperaterSet = new TreeSet<Integer>();
	private LayoutInflater mInflater;
	public Context context;
	private Frame curFrame;
	private FrameFunction frameFunction;

	public DisplacementAdapter(Context _context,Frame _curFrame) {
		context=_context;
		curFrame=_curFrame;
		frameFunction = new FrameFunction(DatabaseManager.getInstance(context));
		mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSeperaterSet.clear();
		mData.clear();
	}

	public void addItem(final String item){
		mData.add(item);
		notifyDataSetChanged();		
	}

	public void addSeperaterItem(final String item){
		mData.add(item);
		// The new item's index is size minus one, so a separator added to an empty adapter records
		// position 0.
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
        // Two view types mean the list only hands back a recycled view built for the same type, so
        // a header view is never rebound as a node row.
        return TYPE_MAX_COUNT;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		ViewHolder holder=null;
		int type=getItemViewType(position);     
		
    	if (convertView == null) {  
    		Typeface myTypeFace = Typeface.createFromAsset(context.getAssets(),"fonts/SegoeWP.ttf");

    		holder=new ViewHolder(); 
    		switch (type)
    		{
    		// Both types start from the header layout; an item row is replaced by the node layout
    		// further down the first time it is bound.
    		case TYPE_ITEM: 
    			convertView = inflateSection0Header(holder);
    			break;
    		case TYPE_SEPERATOR: 
    			convertView = inflateSection0Header(holder);			    
    			break;        		
    		}
    		
    		convertView.setTag(holder);
    	}else{
    		holder = (ViewHolder) convertView.getTag();
    	}
    	if (type == TYPE_SEPERATOR){
			holder.imgV.setImageResource(R.drawable.beam_tag );
			holder.textView.setText("Displacement");
			holder.headrRx.setText("Dx ("+curFrame.unitDeflection +")" );
			holder.headrRy.setText("Dy ("+curFrame.unitDeflection +")" );
			holder.headrRz.setText("Dz (rad)" );
	    	
	    	return convertView;    			    			    		
	    }
    	// item rows use the node layout; swap it in the first time
    	if (holder.txtNode == null ){
    		// The node layout refills the same holder and tags it onto the new view, so when that
    		// view is recycled txtNode is already set and no second inflation happens.
    		convertView=inflateSection0(holder);    		
    	}
    	
	    int n = position -1; // position 1..n maps to node index 0..n-1
    	// Position 0 gives n = -1 and is returned as inflated; positions past the last node are
    	// returned without new text.
    	if (n>=0){    		
	    	if ( n < curFrame.nodes.size()){
	    		Node node = curFrame.nodes.get(n);
	    		    		
	    		//Format to Decimal    	    	
	    		String formatTxt="%."+ curFrame.decDeflection + "f";
	    		
	    		holder.txtNode.setText(String.valueOf(node.nodeNo ));	
	    		String[] supportType = context.getResources().getStringArray(R.array.support_type);
	    		// Type 0 shows a blank; any other type indexes the support_type string array
	    		// directly, so that array needs an entry for every nodeType in use.
	    		if (node.nodeType == 0) 
	    			holder.txtNodeType.setText("");
	    		else
	    			holder.txtNodeType.setText(supportType[node.nodeType]);  
	    		
	    		// formatTxt is "%.<decDeflection>f", so with 3 decimals a value of 0.01254 prints
	    		// as 0.013. Dx and Dy are divided by kDeflection to match the unit named in the
	    		// header, while Dz is printed unscaled to match its rad column.
	    		holder.txtRx.setText(String.format(formatTxt,node.dispX/curFrame.kDeflection));
	    		holder.txtRy.setText(String.format(formatTxt,node.dispY/curFrame.kDeflection));	    		
	    		holder.txtRz.setText(String.format(formatTxt,node.dispZ));		    		   			    
    		}
    	}
		return convertView;
	}
	
	/**
	 * Fills the header fields of the holder; the title size is set in raw pixels from a dimension
	 * resource, which getDimension has already scaled for the screen density.
	 */
	private View inflateSection0Header(ViewHolder holder){
		View convertView = mInflater.inflate(R.layout.reaction_headers, null);
		holder.textView=(TextView)convertView.findViewById(R.id.txtHeader);		
    	holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.title_text_size));
    	holder.imgV=(ImageView)convertView.findViewById(R.id.imgV);
    	holder.headrRx=(TextView)convertView.findViewById(R.id.txtRx);
    	holder.headrRy=(TextView)convertView.findViewById(R.id.txtRy);
    	holder.headrRz=(TextView)convertView.findViewById(R.id.txtRz);
    	convertView.setTag(holder);
    	
    	return convertView;
	}
	
	/**
	 * The node number goes into the view with id txtMem, and the txtRx, txtRy and txtRz ids are
	 * reused for the three displacement columns.
	 */
	private View inflateSection0(ViewHolder holder){
		View convertView = mInflater.inflate(R.layout.reaction, null);		
    	holder.txtNode=(TextView)convertView.findViewById(R.id.txtMem);
    	holder.txtNodeType=(TextView)convertView.findViewById(R.id.txtNodeType);
    	holder.txtRx=(TextView)convertView.findViewById(R.id.txtRx);
    	holder.txtRy=(TextView)convertView.findViewById(R.id.txtRy);
    	holder.txtRz=(TextView)convertView.findViewById(R.id.txtRz);
    	
    	convertView.setTag(holder);
    	return convertView;
	}
	
	/**
	 * One holder carries fields for both layouts; a node row's holder also keeps the header
	 * references from the view it replaced.
	 */
	public static class ViewHolder{		
		public TextView textView;
		public ImageView imgV;
		
		public TextView headrRx;
		public TextView headrRy;		
		public TextView headrRz;
		
		public TextView txtNode;
		public TextView txtNodeType;
		public TextView txtRx;
		public TextView txtRy;
		public TextView txtRz;
		
	}

	
}
