/*
 * Binds a list of Contact entries to rows showing name, department, title and a profile picture,
 * reusing inflated rows through a holder kept in each row's tag. Pictures come through the shared
 * Volley image loader.
 */
package com.obrefen.iops.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.obrefen.iops.R;
import com.obrefen.iops.entity.Contact;
import com.obrefen.iops.util.VolleySingleton;

import java.util.List;

public class ContactChooserAdapter extends ArrayAdapter<Contact> {

    /**
     * The same list is handed to the superclass; getItem and getView index into it directly.
     */
    public List<Contact> items=null;


    public ContactChooserAdapter(Context context, List<Contact> objects )
    {
        super(context, R.layout.row_pic_chooser,objects);
        this.items=objects;
    }

    @Override
    public Contact getItem(int i) {
        // Returns null for a null or empty list or a negative index; an index at or past the end
        // still throws from List.get.
        return items==null || items.size()<=0||i<0? null:items.get(i);
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {

        Contact s = items.get(position);
        ContactViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; otherwise the holder stored in
        // its tag is reused, which avoids repeating the findViewById lookups.
        if(convertView==null)
        {
            LayoutInflater inflater= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView= inflater.inflate(R.layout.row_pic_chooser, null);
            viewHolder=new ContactViewHolder();
            viewHolder.tvName=(TextView)convertView.findViewById(R.id.tvName);
            viewHolder.tvDepartment=(TextView)convertView.findViewById(R.id.tvDepartment);
            viewHolder.tvTitle=(TextView)convertView.findViewById(R.id.tvTitle);
            viewHolder.ivProfile = (ImageView) convertView.findViewById(R.id.ivProfile);
            convertView.setTag(viewHolder);
        }else
        {
            viewHolder=(ContactViewHolder)convertView.getTag();
        }
        // ref and item are set again on every bind because a recycled holder still carries the
        // previous row's values.
        viewHolder.ref=position;
        viewHolder.item=s;


        viewHolder.tvName.setText(s.getName());
        viewHolder.tvDepartment.setText(s.getDepartment());
        viewHolder.tvTitle.setText(s.getTitle());
        // Fetches only when a URL is present. contact_b shows while loading, if the request
        // fails, and for a contact without a URL.
        if (!TextUtils.isEmpty(s.getProfilePictureUrl()))
            VolleySingleton.getInstance(getContext().getApplicationContext()).getImageLoader().
                    get(s.getProfilePictureUrl(),
                            ImageLoader.getImageListener(viewHolder.ivProfile, R.drawable.contact_b, R.drawable.contact_b));
        else
            viewHolder.ivProfile.setImageResource(R.drawable.contact_b);

        return convertView;
    }

    private class ContactViewHolder{
        int ref ;
        TextView tvName, tvDepartment, tvTitle;
        Contact item;
        ImageView ivProfile;

        void setContact(Contact c)
        {
            this.item=c;
        }
    }


}
