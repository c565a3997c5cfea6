/*
 * Lists Property items as mall choices, one name per row. The constructor shares the list with
 * ArrayAdapter. getView reuses a recycled row's holder from its tag, records the bound Property in
 * it and writes the property name.
 */
package com.obrefen.iops.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrefen.iops.R;
import com.obrefen.iops.entity.Property;

import java.util.List;

public class MallSelectionAdapter extends ArrayAdapter<Property> {

    List<Property> properties;

    public MallSelectionAdapter(Context context, List<Property> properties){
        super(context, R.layout.row_mall_selection, properties);
        this.properties = properties;
    }

    @Override
    public Property getItem(int i){
        // Returns null for a null or empty list or a negative index; any other index is passed to
        // List.get.
        return properties != null && properties.size() > 0 && i >= 0 ? properties.get(i) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View row = convertView;
        Property property = properties.get(position);

        // Fetched on every call, but only needed when a new row is inflated.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        MallChecklistViewHolder mallChecklistViewHolder;
        if(row == null){
            row = inflater.inflate(R.layout.row_mall_selection, null);
            mallChecklistViewHolder = new MallChecklistViewHolder();

            mallChecklistViewHolder.tvMall = (TextView) row.findViewById(R.id.tvMall);

            row.setTag(mallChecklistViewHolder);
        } else{
            mallChecklistViewHolder = (MallChecklistViewHolder) row.getTag();
        }

        mallChecklistViewHolder.property = property;
        // Guards a layout without tvMall, in which case the row shows no name.
        if(mallChecklistViewHolder.tvMall != null){
            mallChecklistViewHolder.tvMall.setText(property.getName());
        }

        return row;
    }

    /**
     * Holder kept in the row tag; property records which Property the row currently shows.
     */
    private class MallChecklistViewHolder{
        Property property;
        TextView tvMall;
    }
}
