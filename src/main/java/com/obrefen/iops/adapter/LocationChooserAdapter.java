/*
 * Binds Location items to chooser rows showing property name, location name and location type. The
 * constructor shares its list with ArrayAdapter, and getView fills a recycled or new row through a
 * holder kept in the row's tag. Each bind also records the shown Location and its position in that
 * holder.
 */
package com.obrefen.iops.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrefen.iops.R;
import com.obrefen.iops.entity.Location;

import java.util.List;

public class LocationChooserAdapter extends ArrayAdapter<Location> {

    public List<Location> items = null;

    public LocationChooserAdapter(Context context, List<Location> items) {
            super(context, R.layout.row_location_chooser, items);
            this.items = items;
    }

    @Override
    public Location getItem(int i) {
            // Returns null for a null or empty list or a negative index; any other index is passed
            // to List.get.
            return items != null && items.size() > 0 && i >= 0 ? items.get(i) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            Location item = items.get(position);
            // Copied into the holder so the row knows which list position it currently shows.
            final int ref = position;
            LocationViewHolder holder = null;

            if (row == null) {
                    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.row_location_chooser, null);

                    // Views are looked up once per inflated row and reached afterwards through the
                    // tag.
                    holder = new LocationViewHolder();
                    holder.tvProperty = (TextView) row.findViewById(R.id.tvProperty);
                    holder.tvLocationName = (TextView) row.findViewById(R.id.tvLocationName);
                    holder.tvType = (TextView) row.findViewById(R.id.tvType);

                    row.setTag(holder);
            } else {
                    holder = (LocationViewHolder) row.getTag();
            }

            holder.setLocation(item);
            holder.ref = ref;

            if(item.getProperty() != null){
                holder.tvProperty.setText(item.getProperty().getName());
            }
            holder.tvLocationName.setText(item.getName());
            holder.tvType.setText(item.getLocationType());

            return row;
    }

    /**
     * Holder stored as the row's tag; ref and item record the position and Location last bound to
     * the row.
     */
    private class LocationViewHolder{
            int ref;
            TextView tvProperty;
            TextView tvLocationName;
            TextView tvType;
            Location item;

            void setLocation(Location item){
                    this.item = item;
            }
    }
}
