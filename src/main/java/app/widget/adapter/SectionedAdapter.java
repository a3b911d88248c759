/*
 * Lays out grouped ListAdapters one after another in the LinkedHashMap's key insertion order, and
 * can wrap a single View as a group of its own. Position calls walk the groups, subtracting each
 * group's count until the position falls inside one, then ask that group with the local index.
 * View types are shifted past the slots of earlier groups. getGroupForPosition and getGroupOffset
 * use the same walk to convert between a list position and a group key, and SectionObserver relays
 * each group's notices as this adapter's own.
 */
package app.widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 *
 * 分组ViewAdapter
 * 用以List、Grid等ViewAdapter中插入自定义View
 * 包装成Adapter后再通过ViewType来区分显示（多样式标准）
 * 这样既能显示自定义View，且可通过Adapter机制简单刷新
 * */
@Deprecated
public class SectionedAdapter extends BaseAdapter{

	/**
	 * Putting an existing key replaces its adapter but keeps the key's place in the order.
	 */
	public LinkedHashMap<Integer, ListAdapter> adapters = new LinkedHashMap<Integer, ListAdapter>();

	public SectionObserver observer = new SectionObserver();
	
	/**
	 * No change notice is sent here, even though the count changes at once.
	 */
	public void addAdapter(int group, ListAdapter adapter){
		adapters.put(group, adapter);
		adapter.registerDataSetObserver(observer);
	}
	
	/**
	 * The view becomes a one-row group whose type is 0.
	 */
	public void addView(int group, View view){
		List<View> views = new ArrayList<View>();
		views.add(view);
		addAdapter(group, new ViewListAdapter(views));
	}
	
	public void clear(){
		if(adapters != null){
			for (ListAdapter adapter : adapters.values())
				adapter.unregisterDataSetObserver(observer);
			adapters.clear();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Example: with group A of 2 rows and group B of 3, position 3 is not below 2, so distance
	 * becomes 1, which falls in B. A position past the end gives -1.
	 */
	public int getGroupForPosition(int position){
		if(adapters == null) return -1;
		int distance = position;
		for (Integer key : adapters.keySet()) {
			ListAdapter adapter = adapters.get(key);
			if(distance < adapter.getCount())
				return key;
			distance -= adapter.getCount();
		}
		
		return -1;
	}
	
	/**
	 * Counts the rows of all groups before the given key. For a key that is not present, it
	 * returns the total row count.
	 */
	public int getGroupOffset(int group){
		if(adapters == null) return 0;
		int offset = 0;
		
		for (Integer key : adapters.keySet()) {
			ListAdapter adapter = adapters.get(key);
			// The Integer key is unboxed here, so keys are compared by value.
			if(key == group)
				break;
			offset += adapter.getCount();
		}
		
		return offset;
	}
	
	@Override
	public int getCount() {
		if(adapters == null) return 0;

		int total = 0;

		for (Integer key : adapters.keySet())
			total += adapters.get(key).getCount();

		return total;
	}

	@Override
	public Object getItem(int position) {
		if(adapters == null) return null;

		int distance = position;

		for (Integer key : adapters.keySet()) {
			ListAdapter adapter = adapters.get(key);
			if(distance < adapter.getCount())
				return adapter.getItem(distance);
			distance -= adapter.getCount();
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		if(adapters == null) return 0;

		int distance = position;

		for (Integer key : adapters.keySet()) {
			ListAdapter adapter = adapters.get(key);
			if(distance < adapter.getCount())
				return adapter.getItemId(distance);
			distance -= adapter.getCount();
		}

		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		if(adapters == null)
			return super.getItemViewType(position);

		int distance = position;
		// A group's types come after the type slots of the groups before it, so no two groups
		// share a type. An ignored (negative) type stays as it is.
		int typeOffset = 0;

		Iterator<Integer> iterator = adapters.keySet().iterator();
		while (iterator.hasNext()) {
			Integer key = iterator.next();
			ListAdapter adapter = adapters.get(key);
			if(distance < adapter.getCount()) {
				int viewType = adapter.getItemViewType(distance);
				// Example: A has 2 rows and 1 type, so B's first row is position 2, and B's type 0
				// becomes 1.
				return viewType < 0 ? viewType : typeOffset + viewType;
			}
			distance -= adapter.getCount();
			typeOffset += Math.max(adapter.getViewTypeCount(), 1);
		}

		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(adapters == null) return null;
		
		int distance = position;
		
		for (Integer key : adapters.keySet()) {
			ListAdapter adapter = adapters.get(key);
			if(distance < adapter.getCount())
				return adapter.getView(distance, convertView, parent);
			distance -= adapter.getCount();
		}
			
		return null;
	}
	
	@Override
	public int getViewTypeCount() {
		if(adapters == null || adapters.size() == 0) return 1;
		
		int count = 0;
		
		for (Integer key : adapters.keySet()) {
			ListAdapter adapter = adapters.get(key);
			// At least one slot per group, matching the offsets that getItemViewType adds.
			count += Math.max(adapter.getViewTypeCount(), 1);
		}
		
		return count;
	}
	
	@Override
	public boolean isEnabled(int position) {  
		if(adapters == null)
			return super.isEnabled(position);
		
        int distance = position;
        
    	for (Integer key : adapters.keySet()) {
			ListAdapter adapter = adapters.get(key);
			if(distance < adapter.getCount())
				return adapter.isEnabled(distance);
			distance -= adapter.getCount();
		}
            
        return super.isEnabled(position);  
    }  
	
	/**
	 * Returns the stored views themselves and ignores convertView.
	 */
	public class ViewListAdapter extends BaseAdapter{
		public List<View> views;

		public ViewListAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object getItem(int position) {
			return views.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// The row index doubles as the row's type.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return views.get(position);
		}
	}
	
	/**
	 * Registered on each group as it is added, and forwards that group's changes and
	 * invalidations.
	 */
	public class SectionObserver extends DataSetObserver{
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	}
}
