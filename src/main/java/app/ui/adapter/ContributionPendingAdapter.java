/*
 * Lists the contributions that DataProvider reports as pending, and each row offers a send action
 * and a delete action. The list is loaded in the constructor and reloaded after every delete. Send
 * runs a ContributionSubmitTask for the row's contribution with the email stored in the myPref
 * preferences, and only after the network check passes. The Activity supplies the inflater and the
 * preferences and is passed to the task.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.utils.ContributionSubmitTask;

import app.data.AppHelper;
import app.data.DataProvider;
import app.model.Contribution;

import java.util.ArrayList;

public class ContributionPendingAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Contribution> pendingItems;
    private SharedPreferences prefs;

    public ContributionPendingAdapter(Activity activity) {
        this.activity = activity;
        pendingItems = new DataProvider(true).getPendingContributions();
        prefs = this.activity
                .getSharedPreferences("myPref", 0);

        try {
            inflater = activity.getLayoutInflater();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return pendingItems.size();
    }

    @Override
    public Object getItem(int position) {
        return pendingItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so nothing from a
        // recycled row carries over.
        View view = inflater.inflate(R.layout.contribution_pending_list_item, null, false);
        TextView rowId = (TextView) view.findViewById(R.id.rowId);
        TextView rowName = (TextView) view.findViewById(R.id.rowname);
        ImageView rowSend = (ImageView) view.findViewById(R.id.rowsend);
        ImageView rowDelete = (ImageView) view.findViewById(R.id.rowdelete);

        final Contribution contribution = pendingItems.get(position);
        // Row numbers start at 1, so position 0 shows "1.".
        rowId.setText(position + 1 + ".");
        rowName.setText(contribution.getName());
        rowSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppHelper.checkNetworkWithToast(activity, true, null)) {
                    // A fixed placeholder is used when no email has been stored.
                    String emailId = prefs.getString("userEmailId", "abcd");
                    ContributionSubmitTask task = new ContributionSubmitTask(activity, contribution, emailId, true, false);
                    task.execute();


                }
            }
        });
        rowDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes through the contribution's date, then reloads the whole pending list
                // from DataProvider and refreshes, so the rows match what is stored rather than a
                // local removal.
                new DataProvider(true).deleteContributionsByDate(contribution.getDate());
                pendingItems = new DataProvider(true).getPendingContributions();
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
