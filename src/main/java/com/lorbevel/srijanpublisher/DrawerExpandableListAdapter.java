/*
 * Drives an expandable navigation list. Each group row shows its name from one list and an icon
 * from a second, parallel list at the same position. Each child row shows a plain string. Group
 * rows also get an expand arrow and a counter badge. ConfigApp keys decide where these go, and
 * they are read again on every bind, so a changed key shows up the next time the list redraws its
 * rows.
 */
package com.lorbevel.srijanpublisher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.Group;

import java.util.ArrayList;

public class DrawerExpandableListAdapter extends BaseExpandableListAdapter 

{
	TextView im;
	
	
	
	 // init variables used in this adapter
    private Context mContext; //this will be used when creating Views
    /**
     * Group names and children live here, and this list alone sets the group and child counts.
     */
    private ArrayList<Group> mGroups;
    /**
     * Only read by position to find each group's icon resource name. The read sits inside a try,
     * so if this list is shorter than mGroups the icon is just left unset.
     */
    private ArrayList<Group> mGroups1;
    
    private LayoutInflater mInflater;
    
    
    /**
     * Keeps the two lists by reference, so later changes to them are seen by the adapter.
     */
    public DrawerExpandableListAdapter(Context iContext, ArrayList<Group> mGroup,ArrayList<Group> mGroup1)
    {
   	 mContext = iContext;
        mGroups = mGroup;
        mGroups1 = mGroup1;
       
        mInflater = ( LayoutInflater )iContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }
    
        @Override
        public int getGroupCount()
        {
            return mGroups.size();
        }
 
        @Override
        public int getChildrenCount(int groupPosition)
        {
            // Each group's children are cast to String in getChildView, so they must hold Strings.
            return mGroups.get(groupPosition).children.size();
        }
         
        @Override
        public Object getGroup(int groupPosition)
        {
            return mGroups.get(groupPosition);
        }
 
        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return mGroups.get(groupPosition).children.get(childPosition);
        }
 
        @Override
        public long getGroupId(int groupPosition)
        {
            // Every group and child id is 0, and hasStableIds returns false, so the list cannot
            // track rows by id.
            return 0;
        }
 
        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return 0;
        }
 
        @Override
        public boolean hasStableIds()
        {
            return false;
        }
 
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded,
                View convertView, ViewGroup parent)
        {
        	// A recycled view keeps the icon, arrow and badge state of the row it last showed,
        	// unless the code below overwrites them.
        	if ( convertView == null ) {
                convertView = mInflater.inflate(R.layout.courses_group, null);
            }
        	
        	 // drawable for group item indicator
            ImageView im = ( ImageView )convertView.findViewById(R.id.imageView2);
            
            ImageView im1 = ( ImageView )convertView.findViewById(R.id.imageView1);
            
            TextView counter = (TextView) convertView.findViewById(R.id.textView2);
            
            
            
    		try {
    			
    			// The stored name is looked up as a drawable resource name in this app's package,
    			// so it must match a drawable file name without its extension.
    			String path = mGroups1.get(groupPosition).mName;
    			// getIdentifier returns 0 when no such drawable exists. getDrawable(0) then
    			// throws, the catch below logs it, and the view keeps whatever image it had
    			// before.
    			int res = mContext.getResources().getIdentifier(path , "drawable", mContext.getPackageName());
    			
    			System.out.println("Get DrawerExpandable 1 : "+mGroups1.get(groupPosition).mName);
    			System.out.println("Get DrawerExpandable 2 : "+mContext.getPackageName());
    			System.out.println("Get DrawerExpandable 3 : "+res);
    			
    			
    			Drawable drawable = mContext.getResources().getDrawable(res);
				
				System.out.println("Get DrawerExpandable 4 : "+drawable);
				
				im1.setImageDrawable(drawable);
				      
			} catch (Exception e) {	
				e.printStackTrace();
			}
    		
    		
    		// STATUS "true" (any case) puts the arrow only on group 3; any other value puts it
    		// only on group 1. Every other group hides it.
    		if(ConfigApp.getKey(mContext, ConfigApp.STATUS).equalsIgnoreCase("true"))
    		{
    			if(groupPosition==3)
                {
                   
                    im.setVisibility(View.VISIBLE);
                    
                   
                }
                else
                {
                    im.setVisibility(View.GONE);
                   
                }
    		}else{
    			if(groupPosition==1)
                {
                   
                    im.setVisibility(View.VISIBLE);
                    
                   
                }
                else
                {
                    im.setVisibility(View.GONE);
                   
                }
    			
    		}
            // The same rule picks the arrow's image. For example, with STATUS "true" and group 3
            // expanded, the arrow shows white_up; when that group is collapsed it shows
            // white_down.
            if(ConfigApp.getKey(mContext, ConfigApp.STATUS).equalsIgnoreCase("true"))
    		{
            
                if(groupPosition==3)
                {
                    if(isExpanded)
                        im.setImageResource(R.drawable.white_up);
                    else
                        im.setImageResource(R.drawable.white_down);
                }
                
    		}else{
    			if(groupPosition==1)
                {
                    if(isExpanded)
                        im.setImageResource(R.drawable.white_up);
                    else
                        im.setImageResource(R.drawable.white_down);
                }
    			
    		}
    		
       
            // The counter badge shows only when STATUS and COUNTER_STATUS are both "true". When
            // ADD_ACCOUNT and SIBLING_ACCOUNT are both "N" it goes on Offline Videos: group 5 for
            // roles F and M (Child Manager comes first), group 4 for the others. It goes on group
            // 4 when either is "Y". Any other value of those two keys leaves the badge's
            // visibility as the recycled view had it.
            if(ConfigApp.getKey(mContext, ConfigApp.STATUS).equalsIgnoreCase("true"))
    		{
            	 if(ConfigApp.getKey(mContext, ConfigApp.ADD_ACCOUNT).equalsIgnoreCase("N"))
             	{
             		 if(ConfigApp.getKey(mContext, ConfigApp.SIBLING_ACCOUNT).equalsIgnoreCase("N"))
             		 {
             			// Roles match in any case, so a stored "m" also picks group 5.
             			if(groupPosition==(ConfigApp.getKey(mContext, ConfigApp.USER_ROLE).equalsIgnoreCase("F") || ConfigApp.getKey(mContext, ConfigApp.USER_ROLE).equalsIgnoreCase("M") ? 5 : 4))
         	            {
             				if(ConfigApp.getKey(mContext, ConfigApp.COUNTER_STATUS).equalsIgnoreCase("true")){
         	        		
         	        		
         	        		// The value is padded with a space on each side, so a COUNTER_VALUE of
         	        		// "7" shows as " 7 ".
         	        		counter.setText(" "+ConfigApp.getKey(mContext, ConfigApp.COUNTER_VALUE)+" ");
         	        		counter.setVisibility(View.VISIBLE);
         	        	}else{
         	        		counter.setVisibility(View.GONE);
         	        		
         	        	}
         	            }
         	            else
         	            {
         	            	counter.setVisibility(View.GONE);
         	               
         	            }
             			 
             		 }
             		 else if(ConfigApp.getKey(mContext, ConfigApp.SIBLING_ACCOUNT).equalsIgnoreCase("Y")){ 
             			 
             			 
             			 if(groupPosition==4)
             	            {
             				if(ConfigApp.getKey(mContext, ConfigApp.COUNTER_STATUS).equalsIgnoreCase("true")){
             	        		
             	        		
             	        		counter.setText(" "+ConfigApp.getKey(mContext, ConfigApp.COUNTER_VALUE)+" ");
             	        		counter.setVisibility(View.VISIBLE);
             	        	}else{
             	        		counter.setVisibility(View.GONE);
             	        		
             	        	}
             	            }
             	            else
             	            {
             	            	counter.setVisibility(View.GONE);
             	               
             	            }
             			 
             		 }
             		 
             	}else if(ConfigApp.getKey(mContext, ConfigApp.ADD_ACCOUNT).equalsIgnoreCase("Y")){
             		if(groupPosition==4)
     	            {
     	        	if(ConfigApp.getKey(mContext, ConfigApp.COUNTER_STATUS).equalsIgnoreCase("true")){
     	        		
     	        		
     	        		counter.setText(" "+ConfigApp.getKey(mContext, ConfigApp.COUNTER_VALUE)+" ");
     	        		counter.setVisibility(View.VISIBLE);
     	        	}else{
     	        		counter.setVisibility(View.GONE);
     	        		
     	        	}
     	            }
     	            else
     	            {
     	            	counter.setVisibility(View.GONE);
     	               
     	            }
             	}
        
    		}else{
    			counter.setVisibility(View.GONE);
               
    		}
             
    		
        	
        	 // If the name cannot be set, the error is logged and the row is still returned.
        	 try {

     			
     			TextView textGroup = ( TextView )convertView.findViewById(R.id.textView1);
     				textGroup.setText(mGroups.get(groupPosition).mName);
       
     			} catch (Exception e) {
     				e.printStackTrace();
     			}
            
            return convertView;
        }
 
        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent)
        {
        	// Children are Strings, so this cast throws a ClassCastException if a group holds any
        	// other type.
        	final String children = (String) getChild(groupPosition, childPosition);

            TextView text = null;
    
            if ( convertView == null ) {
                convertView = mInflater.inflate(R.layout.courses_item, null);
            }
     
            text = ( TextView )convertView.findViewById(R.id.textView1);
            text.setText(children);
             
            return convertView;

        }
        
        
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            // Every child row can be selected, so the list's child click handling applies to all
            // of them.
            return true;
        }
}
