/*
 * Binds Equipment entries to chooser rows that show the owning property's name and the equipment
 * name. It reuses recycled rows through a holder kept in the view's tag, and getItem and getView
 * read the list passed to the constructor.
 */
package com.obrefen.iops.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrefen.iops.R;
import com.obrefen.iops.entity.Equipment;

import java.util.List;

/**
 * Adapter class to show equipment to choose from
 */
public class EquipmentChooserAdapter extends ArrayAdapter<Equipment> {

	public List<Equipment> items = null;
	
	public EquipmentChooserAdapter(Context context, List<Equipment> objects) {
		super(context, R.layout.row_equipment_chooser, objects);
		this.items = objects;
	}
	
	@Override
	public Equipment getItem(int i) {
		// Null for a null or empty list or a negative index; an index at or past the size still
		// throws.
		if(items != null && items.size() > 0 && i >= 0)
			return items.get(i);
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Equipment s = items.get(position);
		EquipmentViewHolder viewHolder;
		
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.row_equipment_chooser, null);
	        
	        // Create ViewHolder object to minimize number of findViewById needed to call
	        viewHolder = new EquipmentViewHolder();
	        viewHolder.tvProperty = (TextView) convertView.findViewById(R.id.tvProperty);
	        viewHolder.tvEquipmentName = (TextView) convertView.findViewById(R.id.tvEquipmentName);

	        convertView.setTag(viewHolder);
	        
		} else {
			viewHolder = (EquipmentViewHolder) convertView.getTag();
		}
		
		// The holder is shared by every item a recycled row displays, so the position and item are
		// refreshed on each bind.
		viewHolder.ref = position;
		viewHolder.setEquipment(s);
		
		// Property text is only written when a property exists; otherwise a recycled row keeps its
		// earlier property name.
		if(s.getProperty() != null) {
			viewHolder.tvProperty.setText(s.getProperty().getName());
		}
		
		viewHolder.tvEquipmentName.setText(s.getEquipment_name());
		
		return convertView;
	}
	
	/**
	 * Class EquipmentViewHolder to minimize number of findViewById needed to call in Adapter
	 */
	private class EquipmentViewHolder {
		TextView tvProperty;
		TextView tvLevel;
		TextView tvEquipmentName;
		
		int ref;
		Equipment item;
		
		void setEquipment(Equipment c) {
			item = c;
		}
	}
}
