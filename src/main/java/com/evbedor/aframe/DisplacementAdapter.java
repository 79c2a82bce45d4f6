/*
 * List adapter that shows a node displacement table for one Frame: a header row, then one row per
 * node read from curFrame.nodes by position. Callers append strings with addItem or
 * addSeperaterItem. Those strings only set the row count and type, because getView fills text from
 * the frame and never from mData. Header positions are kept in mSeperaterSet, and getItemViewType
 * maps each position to header or item so the list recycles views per type. Position minus one
 * selects the node, so the header must be the first entry added.
 */
package com.evbedor.aframe;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.obj.Node;
import com.evbedor.aframe.util.FrameFunction;
import com.evbedor.aframelite.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class DisplacementAdapter extends BaseAdapter {
    
//	1 header
//	N row
	
	 	private static final int TYPE_ITEM = 0;
	    private static final int TYPE_SEPERATOR = 1;//header
	    private static final int TYPE_MAX_COUNT = TYPE_SEPERATOR + 1;

	    /**
	     * One entry per list position; headers and items share this list, so its indices line up
	     * with ListView positions.
	     */
	    private final ArrayList<String> mData = new ArrayList<String>();
	    /**
	     * Indices into mData that are headers, each recorded when it is added.
	     */
	    private TreeSet<Integer> mSeperaterSet = new TreeSet<Integer>();

	    private LayoutInflater mInflater;
	    public Context context;
	    private Frame curFrame;
	    private FrameFunction ff;
	    
	    public DisplacementAdapter(Context context, Frame aFrame) {
	    	this.context = context;
	    	this.curFrame = aFrame;
	    	
	    	ff = new FrameFunction(DatabaseManager.getInstance(context));		
	    	
	        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        mSeperaterSet.clear();
	        mData.clear();
	    }

	    public void addItem(final String item) {
	        mData.add(item);
	        notifyDataSetChanged();
	    }

	    public void addSeperaterItem(final String item) {
	        mData.add(item);
	        // The index is the new size minus one, e.g. the first call on an empty adapter records
	        // 0.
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
	        return mSeperaterSet.contains(position) ? TYPE_SEPERATOR :  TYPE_ITEM;
	    }

	    @Override
	    public int getViewTypeCount() {
	        // With two view types, the list passes getView only a convertView built for the same
	        // type.
	        return TYPE_MAX_COUNT;
	    }
	    
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        final ViewHolder holder;
	        int type = getItemViewType(position);
	        if (convertView == null) {
	        	
	        	Typeface mTypeFace = Typeface
	        			.createFromAsset(context.getAssets(),
	        					"fonts/SegoeWP.ttf");	        	
	        	
	            holder = new ViewHolder();	            
	            
	            // Both types first get the header layout; item rows are switched to the row layout
	            // further down.
	            switch (type) {
	                case TYPE_ITEM:
                          convertView = inflateSection0Header(holder);
	                    break;
	                case TYPE_SEPERATOR:
                        convertView = inflateSection0Header(holder);
	                    break;
	            }

	        	convertView.setTag(holder);	            
	        } else {
	        	holder = (ViewHolder) convertView.getTag();
	        }

	        if (type == TYPE_SEPERATOR) {
	        	holder.imgV.setImageResource(R.drawable.beam_tag);	
				holder.textView.setText("Displacement");	        	
				holder.headrRx.setText("Dx (" + curFrame.unitDeflection + ")");
				holder.headrRy.setText("Dy (" + curFrame.unitDeflection + ")");				
				holder.headrRz.setText("Dz (rad)");
        	} else 
            {//section0				
	            	// row views are inflated on first use of a recycled header view
	            	if (holder.txtNode == null)
	            	{
	                    convertView = inflateSection0(holder);
	            	}
	            	
	            	// The single header takes position 0, so position 1 shows nodes.get(0);
	            	// positions past the end of the node list leave the row's text as it was.
	            	int nodeID = position - 1;
	            	if (nodeID >= 0 && nodeID < curFrame.nodes.size())
	            	{
		  				Node n = curFrame.nodes.get(nodeID);
		  				
		  				// decDeflection sets the decimal places, e.g. 3 gives %.3f and 0.0123456
		  				// prints as 0.012.
		  				String ndFormat = "%." + curFrame.decDeflection + "f";
		  				
		  				holder.txtNode.setText(String.valueOf(n.nodeNo));
		  				
		  				final String[] nodeType = context.getResources()
		  						.getStringArray(R.array.support_type);
		  				// Type 0 shows blank; any other value indexes the support_type string
		  				// array directly, so it must be a valid index into that array.
		  				if (n.nodeType == 0)
		  				{
		  					holder.txtNodeType.setText("");
		  				}
		  				else {
		  					holder.txtNodeType.setText(nodeType[n.nodeType]);
		  				}
		  				
		  				// Translations are divided by kDeflection so they match unitDeflection in
		  				// the header; the rotation dispZ is printed unscaled, matching the rad
		  				// heading.
		  				holder.txtRx.setText(String.format(ndFormat, n.dispX / curFrame.kDeflection));
		  				holder.txtRy.setText(String.format(ndFormat, n.dispY / curFrame.kDeflection));
		  				holder.txtRz.setText(String.format(ndFormat, n.dispZ));
		  				
	            	}
      
            }
	        return convertView;
	    }
		
		private View inflateSection0Header(ViewHolder holder) {
			// Header layout. The holder keeps the title, icon and three column headings, and
			// txtNode stays null, which tells the item path that the row layout is not yet in
			// place.
			View convertView = mInflater.inflate(R.layout.reaction_headers, null);
	    	holder.textView = (TextView) convertView.findViewById(R.id.txtHeader);
	    	holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.title_text_size));
	    	holder.imgV = (ImageView) convertView.findViewById(R.id.imgV);
	    	holder.headrRx = (TextView) convertView.findViewById(R.id.txtRx);
	    	holder.headrRy = (TextView) convertView.findViewById(R.id.txtRy);
	    	holder.headrRz = (TextView) convertView.findViewById(R.id.txtRz);
	    	
	        convertView.setTag(holder);
	        
	        return convertView;			
		}

		private View inflateSection0(ViewHolder holder) {
			// Row layout. It fills the row fields of the same holder and tags the new view, so
			// when that view comes back recycled txtNode is set and no second inflation happens.
			View convertView = mInflater.inflate(R.layout.reaction, null);
	        holder.txtNode = (TextView) convertView.findViewById(R.id.txtMem);
	        holder.txtNodeType = (TextView) convertView.findViewById(R.id.txtNodeType);
	        holder.txtRx = (TextView) convertView.findViewById(R.id.txtRx);
	        holder.txtRy = (TextView) convertView.findViewById(R.id.txtRy);
	        holder.txtRz = (TextView) convertView.findViewById(R.id.txtRz);//node/type/x/y/z
	        
	        convertView.setTag(holder);
	        
	        return convertView;			
		}		

	    /**
	     * One holder serves both layouts; the fields of the layout that was not inflated stay
	     * null.
	     */
	    public static class ViewHolder {

	        public TextView textView, tvValue, txtNode, txtNodeType, txtRx, txtRy, 
	        headrRx, headrRy, headrRz,
	        txtRz;
	        public ImageView imgV;
	    }
}
