/*
 * Binds a list of Account objects to chooser rows that show each account's name, type and country.
 * A row layout is inflated only when no recycled view is supplied, and its text views are cached
 * in a holder stored as the view's tag. getItem and getView read the same list that is handed to
 * the ArrayAdapter superclass.
 */
package com.obrefen.iops.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrefen.iops.R;
import com.obrefen.iops.entity.Account;

import java.util.List;

public class TenantChooserAdapter extends ArrayAdapter<Account>
{
	public List<Account> items = null;

	public TenantChooserAdapter(Context context, List<Account> items)
	{
		super(context, R.layout.row_tenant_chooser, items);
		this.items = items;
	}

	/**
	 * Only a null or empty list or a negative index gives null; an index at or past the size still
	 * throws from the list.
	 */
	@Override
	public Account getItem(int i)
	{
		if (items != null && items.size() > 0 && i >= 0) {
			return items.get(i);
		}

		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Account account = items.get(position);

		AccountViewHolder viewHolder;
		// Every view created here carries a holder in its tag, which the else branch depends on
		// when a recycled view comes back.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.row_tenant_chooser, null);

			viewHolder = new AccountViewHolder();

			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			viewHolder.tvCountry = (TextView) convertView.findViewById(R.id.tvTitle);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (AccountViewHolder) convertView.getTag();
		}

		// ref and item are overwritten on every bind, so a recycled holder always matches the row
		// it currently shows.
		viewHolder.ref = position;
		viewHolder.setAccount(account);

		viewHolder.tvName.setText(account.getAccount_name());
		viewHolder.tvCountry.setText(account.getCountry_of_origin());
		viewHolder.tvType.setText(account.getAccount_type());

		return convertView;
	}

	private class AccountViewHolder
	{
		int ref;
		Account item;

		TextView tvName;
		TextView tvCountry;
		TextView tvType;

		void setAccount(Account item)
		{
			this.item = item;
		}
	}
}
