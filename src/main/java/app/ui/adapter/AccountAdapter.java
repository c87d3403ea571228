/*
 * Feeds a list widget with one row per email string, each row showing the address and a radio
 * icon. Only the row whose position equals the stored selected index gets the selected icon.
 * Callers change the selection through setSelectedPosition, which stores the index and redraws
 * every visible row.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.cg.carcassonne.R;

import java.util.ArrayList;

public class AccountAdapter extends BaseAdapter
{
	private  ArrayList<String> emails;
	private LayoutInflater inflater;
	/**
	 * Starts at 0, so the first row is selected until setSelectedPosition is called. An index outside
	 * the list selects no row.
	 */
	private int selectedIndex=0;

	public AccountAdapter(Context context, ArrayList<String> emails) {
		this.inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.emails = emails;
	}

	public void setSelectedPosition(int index){
		this.selectedIndex= index;
		// Redrawing is what turns the old row's icon back to unselected and marks the new one.
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return emails.size();
	}

	@Override
	public Object getItem(int position) {
		return emails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused when given, and its icon is set again on every call, so a
		// reused row never keeps a stale selected icon.
		if (view == null)
			view = inflater.inflate(R.layout.email_selection_item, null);
		TextView name = (TextView) view.findViewById(R.id.tv_name);
		final ImageView radioButton = (ImageView) view.findViewById(R.id.radioBtn);
		name.setText(emails.get(position));
		if(position==selectedIndex) {
			radioButton.setImageResource(R.drawable.ic_radio_btn_selected);
		} else {
			radioButton.setImageResource(R.drawable.ic_radio_btn_unselected);
		}
		return view;
	}
}
