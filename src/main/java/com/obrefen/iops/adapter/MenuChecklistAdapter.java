/*
 * Shows mobile modules as menu rows with a network icon, title and completion status, and draws
 * modules named "blank" as spacer rows. getItemViewType chooses the layout from the module name.
 * getView then either binds a default row through its tag holder or inflates the blank layout.
 * Icons load through Volley's ImageLoader from the shared VolleySingleton.
 */
package com.obrefen.iops.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obrefen.iops.R;
import com.obrefen.iops.entity.MobileModule;
import com.obrefen.iops.util.VolleySingleton;

import java.util.List;

public class MenuChecklistAdapter extends ArrayAdapter<MobileModule> {

    public List<MobileModule> menuModule = null;

    public static final int TYPE_BLANK = 0;
    public static final int TYPE_DEFAULT = 1;

    public MenuChecklistAdapter(Context context, List<MobileModule> items) {
        super(context, R.layout.row_menu_checklist, items);
        this.menuModule = items;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        String type = menuModule.get(position).getModuleName();

        // The name match ignores case, so "Blank" and "BLANK" give TYPE_BLANK, while a null or any
        // other name gives TYPE_DEFAULT.
        return type != null ? type.equalsIgnoreCase("blank") ? TYPE_BLANK : TYPE_DEFAULT : TYPE_DEFAULT;
    }

    @Override
    public MobileModule getItem(int i) {
        // Returns null for a null or empty list or a negative index; any other index goes to
        // List.get.
        return menuModule != null && menuModule.size() > 0 && i >= 0 ? menuModule.get(i) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        MobileModule mobileModule = menuModule.get(position);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        MenuChecklistViewHolder viewHolder = null;
        // Recycling happens per view type, so a reused row in the default case always carries a
        // MenuChecklistViewHolder tag.
        switch (getItemViewType(position)) {
            case TYPE_DEFAULT:
                if(row == null){
                    row = inflater.inflate(R.layout.row_menu_checklist, null);
                    viewHolder = new MenuChecklistViewHolder();

                    viewHolder.ivIcon = (NetworkImageView) row.findViewById(R.id.ivIcon);
                    viewHolder.tvTitle = (TextView) row.findViewById(R.id.tvTitle);
                    viewHolder.tvStatus = (TextView) row.findViewById(R.id.tvStatus);

                    row.setTag(viewHolder);
                } else{
                    viewHolder = (MenuChecklistViewHolder) row.getTag();
                }

                viewHolder.mobileModule = mobileModule;
                viewHolder.tvTitle.setText(mobileModule.getModuleName());

                // The takeover drawable is the default image while the icon URL loads; setImageUrl
                // is called on every bind, so a recycled row loads this module's icon.
                viewHolder.ivIcon.setDefaultImageResId(R.drawable.takeover);
                viewHolder.ivIcon.setImageUrl(mobileModule.getIconImg(), VolleySingleton.getInstance(getContext()).getImageLoader());
                viewHolder.tvStatus.setText(mobileModule.getStatusCompleted());

                break;

            case TYPE_BLANK:
                // Blank rows ignore convertView and are inflated fresh each time, with no holder
                // or tag.
                row = inflater.inflate(R.layout.row_menu_checklist_blank, null);
                break;
        }

        return row;
    }

    private class MenuChecklistViewHolder{
        MobileModule mobileModule;
        NetworkImageView ivIcon;
        TextView tvTitle;
        TextView tvStatus;
    }
}
