/*
 * Binds Contact records into staff-directory list rows, reusing inflated rows through a holder
 * kept in each view's tag. Each bind fills the name and a combined title and department line, and
 * when the contact's public flag reads "true" it shows the underlined email and mobile. Tapping
 * the mobile opens the dialer with that number, and tapping the email opens a chooser for a
 * plain-text message to that address. Both click handlers read the text the row shows at tap time,
 * so they act on the contact bound last.
 */
package com.obrefen.iops.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrefen.iops.R;
import com.obrefen.iops.entity.Contact;

import java.util.List;

public class StaffDirectoryAdapter extends ArrayAdapter<Contact> {

    public List<Contact> items = null;

    public StaffDirectoryAdapter(Context context, List<Contact> objects) {
        // The same list goes to ArrayAdapter and into items, so getView and getItem read the list
        // the adapter was created with.
        super(context, R.layout.row_staff_directory, objects);
        items = objects;
    }

    @Override
    public Contact getItem(int position) {
        // Returns null outside 0 to size-1 or for a null or empty list, instead of throwing.
        return items != null && items.size() > 0 && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getViewTypeCount() {
        // The list keeps one pool of recycled views per type; the type of each row comes from the
        // inherited getItemViewType.
        return 2;
    }

    @Override
    public View getView(int position, View newView, ViewGroup parent) {
        // Reads the list directly, so position must be within range.
        Contact p = items.get(position);
        View view = newView;
        final StaffDirectoryViewHolder holder;
        if (newView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout attributes on the row's root are not resolved
            // against the list.
            view = vi.inflate(R.layout.row_staff_directory, null);

            holder = new StaffDirectoryViewHolder();

            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.tvEmail = (TextView) view.findViewById(R.id.tvEmail);
            holder.tvTitleDepartment = (TextView) view.findViewById(R.id.tvTitleDepartment);
            holder.tvMobile = (TextView) view.findViewById(R.id.tvMobile);
            holder.ivProfile = (ImageView) view.findViewById(R.id.ivProfile);

            // The holder travels with the view in its tag, so a recycled view skips the
            // findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (StaffDirectoryViewHolder) view.getTag();
        }

        holder.item = p;

        // Listeners are replaced on every bind because the view may have been recycled from
        // another contact. ACTION_DIAL fills the number into the dialer without placing the call.
        holder.tvMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Creating intent with action type ACTION_DIAL to open the dialer
                Intent intent = new Intent(Intent.ACTION_DIAL);

                //Getting the phone number as String and parsing it to URI
                String uri = "tel:" + holder.tvMobile.getText().toString().trim();
                intent.setData(Uri.parse(uri));
                getContext().startActivity(intent);
            }
        });

        holder.tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setup intent
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                String dialogTitle = "Compose email";

                // EXTRA_EMAIL takes an array of addresses; the chooser lets the user pick a mail
                // app under the title "Compose email".
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{holder.tvEmail.getText().toString().trim()});
                getContext().startActivity(Intent.createChooser(emailIntent, dialogTitle));
            }
        });


        holder.tvName.setText(p.getName());

        // Example: title "Manager" and department "Finance" give "Manager - Finance"; an empty
        // title shows only the department; an empty department leaves the title alone.
        String title = p.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = p.getDepartment();
        } else if (!TextUtils.isEmpty(p.getDepartment())) {
            title = title + " - " + p.getDepartment();
        }
        holder.tvTitleDepartment.setText(title);


        // The flag must be non-null and is compared with "true" ignoring case. Visibility is set
        // in every branch so a recycled row never keeps a previous contact's email or mobile
        // visible; INVISIBLE keeps the space, so the row layout does not shift.
        if (p.getPublic_contact_info().equalsIgnoreCase("true")) {
            if (TextUtils.isEmpty(p.getEmail())) {
                holder.tvEmail.setVisibility(View.INVISIBLE);
            } else {
                SpannableString content = new SpannableString(p.getEmail());
                // The underline marks the text as tappable; the span covers the whole string.
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                holder.tvEmail.setText(content);
                holder.tvEmail.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(p.getMobile())) {
                holder.tvMobile.setVisibility(View.INVISIBLE);
            } else {
                SpannableString content = new SpannableString(p.getMobile());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                holder.tvMobile.setText(content);
                holder.tvMobile.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tvEmail.setVisibility(View.INVISIBLE);
            holder.tvMobile.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Caches the row's views and the bound contact; ivProfile is looked up but nothing is bound to
     * it here.
     */
    private class StaffDirectoryViewHolder {
        TextView tvName;
        TextView tvTitleDepartment;
        TextView tvEmail;
        TextView tvMobile;
        ImageView ivProfile;

        Contact item;
    }

}
