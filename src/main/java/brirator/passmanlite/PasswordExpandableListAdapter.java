/*
 * Backs an expandable list where each record is one group with exactly one child showing its login
 * and password. Expanding a group collapses the previously selected one through the owner's
 * selectedGroup, so one group stays open at a time. A background HideThread advances the open
 * child's progress bar once per second; when the bar reaches its max of 10, it posts to a Handler
 * that collapses the selected group. Collapsing detaches the bar, so the thread idles until
 * another child is bound.
 */
package brirator.passmanlite;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Password expandable adapter extends BaseExpandableListAdapter 
 *
 */
public class PasswordExpandableListAdapter extends BaseExpandableListAdapter
{
	protected PassmanLite context; 
	
	protected ProgressBar progress = null;
	
	protected HideThread hidethread  = null;
	
	/**
	 * Bound to the looper of the thread that builds the adapter, so collapseGroup runs there
	 * rather than on HideThread. The message carries no data; it always collapses whatever group
	 * is selected when it is handled.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			parent.collapseGroup(context.selectedGroup);
		}
	};

	private ArrayList<PassmanRecord> items;
	
	protected ExpandableListView parent = null;
	
	/**
	 * A group's only child is its record, so childPosition is ignored.
	 */
	public Object getChild(int groupPosition, int childPosition) 
	{
		return items.get(groupPosition);
	}

	public long getChildId(int groupPosition, int childPosition) 
	{
		// Child ids are record rowIDs while group ids are positions, and hasStableIds reports true
		// for both.
		return items.get(groupPosition).rowID;
	}
	
	public int getChildrenCount(int groupPosition) 
	{
		return 1;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{		
		View v = convertView;
		
		PassmanRecord pe = items.get(groupPosition);
		
		if (v == null) {
		    LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    v = vi.inflate(R.layout.expandedpassworditem, null);
		    v.setId(R.layout.expandedpassworditem);
		    // The whole expanded row is a click target for the owner, told apart by the layout id
		    // set as the view id just above.
		    v.setOnClickListener(context);
	    }
			
		// Each time the child is bound, the bar is reset to 0 of 10 and handed to the thread,
		// which restarts the ten-second countdown.
		progress = (ProgressBar) v.findViewById(R.id.ExpandedPasswordItem$ProgressBar01);
		progress.setMax(10);
		progress.setProgress(0);
		
		// pass object to hidethread. Thread will hide this item later
		hidethread.setProgressBar(progress);
		
		TextView tv1 = (TextView) v.findViewById(R.id.ExpandedPasswordItem$TextViewLogin1);
		tv1.setText(pe.login);
		TextView tv2 = (TextView) v.findViewById(R.id.ExpandedPasswordItem$TextViewPassword1);			
		tv2.setText(pe.password);
					
		return v;
	}

	public Object getGroup(int groupPosition) 
	{
		return items.get(groupPosition);
	}

	public int getGroupCount() 
	{
		return items.size();
	}

	public long getGroupId(int groupPosition) 
	{
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		if (v == null) {
		    LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    v = vi.inflate(R.layout.passmanlistrow, null);
	    }
	        
		PassmanRecord pr = items.get(groupPosition);
    	
        if (pr != null) {
            ImageView img = (ImageView) v.findViewById(R.id.PassmanListRow$ImageViewIcon);
            TextView tt = (TextView) v.findViewById(R.id.PassmanListRow$TextViewLogin);
            TextView bt = (TextView) v.findViewById(R.id.PassmanListRow$TextViewDate);
            // pr.type is used directly as an index into IconResourceManager.icons, so it must be a
            // valid index there.
            img.setImageResource(IconResourceManager.icons[pr.type]);
            tt.setText(pr.toString());
            bt.setText(pr.timestamp);
        }
    	return v;
	}

	    public PasswordExpandableListAdapter(PassmanLite con, ExpandableListView a, ArrayList<PassmanRecord> pwds) {
	    	context = con;
	    	parent = a;
	    	items = pwds;
	    	// One thread is started per adapter, and it loops until interrupted.
	    	hidethread = new HideThread(handler);
	    	hidethread.start();
	    }
	
	public boolean areAllItemsEnabled() 
	{
		return true;
	}
	
	public void onGroupCollapsed(int groupPosition)
	{
		// Resets the selection to INVALID_RECORD (-1) so a later expand has nothing to collapse.
		context.selectedGroup = PassmanRecord.INVALID_RECORD;	
		
		// detach progress bar from hide thread
		hidethread.setProgressBar(null);
	}
	
	public void onGroupExpanded(int groupPosition)
	{		
		// If another group is open, it is collapsed first; re-expanding the same position skips
		// this.
		if (PassmanRecord.INVALID_RECORD != context.selectedGroup  && groupPosition != context.selectedGroup)
		{
				parent.collapseGroup(context.selectedGroup);
		}
		
		context.selectedGroup = groupPosition;
		PassmanRecord pr = items.get(groupPosition);
		context.selectedRecord = pr;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition)
	{			
		return true;
	}
	
	public boolean hasStableIds()
	{			
		return true;
	}
	
	
	/**
	 * HideThread class created for thread that hides previously opened password
	 *
	 */
	public class HideThread extends Thread {
		
		public int value = 0;
		public ProgressBar pb = null;
		protected Handler mHandler; // handle we get from owner
		
		public HideThread(Handler h) {
			mHandler = h;
		}
		
		/**
		 * Restarts the count at zero for the new bar; passing null pauses counting until a bar is
		 * set again.
		 */
		public void setProgressBar(ProgressBar bar){
			value = 0;
			pb = bar;
		} 
		
		public void run() 
		{   
			value = 0;
			
			while( true )
			{          
				try 
				{
				// update pb here
					Thread.sleep(1000);
					// Read once: a collapse on the UI thread may clear pb at any moment.
					ProgressBar bar = pb;
					// Takes one step per second while below the max. With max 10, the tenth step
					// sets progress to 10, and the check below fires in the same pass.
					if (bar != null && bar.getMax() > value){
						value ++;
						bar.setProgress(value);
					}
					
					if (bar != null && bar.getMax() <= value) 
					{
						// Clearing pb before posting sends exactly one collapse message per
						// countdown.
						pb = null;
		        		Message msg = mHandler.obtainMessage();    		        		
		        		mHandler.sendMessage(msg); // Message to hide previous selected group
					}
					
				}
				catch (InterruptedException e)
				{
					// An interrupt is the loop's only exit, and it leaves the thread with no bar
					// and a zero count.
					pb = null;
					value = 0;
					break;
				}
			}
		}
	}
	
}
