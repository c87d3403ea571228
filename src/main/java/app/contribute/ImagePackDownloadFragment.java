/*
 * Shows a non-cancelable dialog that lists purchasable image packs, lets the user pick packs, and
 * starts a download service for the first pack picked. onActivityCreated loads the packs from
 * DataProvider, removes the free ones, binds the rest to a DownloadPackAdapter, and wires the list
 * and both buttons. Every view is looked up through getView(), so onCreateView must already have
 * inflated the layout. List clicks and the redownload dialog keep each pack's selected flag, its
 * adapter row and the static selectedItems list in step. Download with a selection, Later, and the
 * empty-list case close the dialog, and onDismiss forwards the close to the optional
 * DismissListener.
 */
package app.contribute;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.downloadProcess.DownloadService;

import app.ui.adapter.DownloadPackAdapter;
import app.data.AppConfig;
import app.data.AppHelper;
import app.data.DataProvider;
import app.listener.DismissListener;
import app.model.InAppPackage;

import java.io.File;
import java.util.ArrayList;

public class ImagePackDownloadFragment extends DialogFragment {

    /**
     * Static, so it is shared by every instance and is visible to other classes. onActivityCreated
     * replaces it with a new empty list only when there are packs to show; otherwise it keeps
     * whatever an earlier dialog left, or stays null.
     */
    public static ArrayList<InAppPackage> selectedItems;
    private DismissListener dismissListener;
    /**
     * Packs from DataProvider with the free ones removed. ListView positions index straight into
     * this list, so the adapter must be built over this same list.
     */
    private ArrayList<InAppPackage> items;
    private DownloadPackAdapter adapter;
    private TextView titleView;
    private ListView listView;
    private Button downloadButton, laterButton;
    private Bundle arguments;
    private SharedPreferences prefs;

    public ImagePackDownloadFragment() {
    }

    /**
     * Optional. When set, it is told once the dialog is dismissed, always with a null argument.
     */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Asks whether an already downloaded pack at position should be fetched again. The dialog
     * cannot be cancelled, so the user must press one of its buttons. The positive one marks the
     * pack selected and appends it to selectedItems; the negative one clears the flag and removes
     * it; both refresh the adapter row. ArrayList.add does not check for duplicates, so answering
     * yes twice for the same pack lists it twice, while one no removes only one occurrence.
     */
    public void showRedownloadDialog(final int position) {

        TextView title = new TextView(getActivity());
        title.setText(getString(R.string.favItemEmptyTitle));
        title.setBackgroundColor(getResources().getColor(R.color.title_bg));
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false).setCustomTitle(title).setMessage(getString(R.string.download_image_pack_again_msg)).setPositiveButton(getResources().getString(R.string.download_again),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        items.get(position).setSelected(true);
                        selectedItems.add(items.get(position));
                        adapter.setPackSelected(position, items.get(position).isSelected());
                        dialog.dismiss();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel_title_case),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        items.get(position).setSelected(false);
                        selectedItems.remove(items.get(position));
                        adapter.setPackSelected(position, items.get(position).isSelected());
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.show();
        // android.R.id.button1 is the positive button and button2 the negative one. Clearing the
        // transformation method keeps the theme from upper-casing their labels, so the strings
        // show in their own case.
        Button nbutton = alert.findViewById(android.R.id.button1);
        nbutton.setTransformationMethod(null);
        Button pbutton = alert.findViewById(android.R.id.button2);
        pbutton.setTransformationMethod(null);

        // These views exist only once show() has built the dialog's layout, so this lookup must
        // come after builder.show().
        TextView textView = alert.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        alert.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Width fills the screen and height comes from the inapp_package_download_main_size
        // dimension.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) getActivity().getResources().getDimension(R.dimen.inapp_package_download_main_size));
        // prefs must be assigned here, before any branch below, because all three toast paths read
        // the SYSTEMDEFAULT theme choice from it.
        prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefs.edit();

        downloadButton = getView().findViewById(R.id.btn_download);
        laterButton = getView().findViewById(R.id.btn_later);

        arguments = getArguments();
        // Download and Later are shown only when AppConfig.enabled is false and DataProvider
        // reports packages to download. Otherwise they are hidden, although their click listeners
        // are still attached below.
        boolean mayDownLoad = (!AppConfig.enabled) && (DataProvider.getInstance().hasPackagesToDownload());

        if (mayDownLoad) {
            downloadButton.setVisibility(View.VISIBLE);
            laterButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
            laterButton.setVisibility(View.GONE);
        }

        items = DataProvider.getInstance().getInAppPackages();
        System.out.print(items);

        if (items != null && items.size() > 0) {

            // Drops every pack whose type is free, ignoring case, in place. Example with [free,
            // free, paid]: at i = 0 the first free is removed and i-- makes i -1. The loop raises
            // it back to 0, and the second free is removed the same way. Paid is then checked at
            // index 0 and kept.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getType().equalsIgnoreCase("free")) {
                    items.remove(i);
                    // The next item has moved into this index
                    i--;
                }
            }

            selectedItems = new ArrayList<>();
            titleView = getView().findViewById(R.id.tv_title);
            listView = getView().findViewById(R.id.list_view);

            titleView.setText(getResources().getString(R.string.title_image_pack_download_fragment));

            // The adapter gets the same list object, so the toggles below and setPackSelected use
            // the same indices the adapter displays.
            adapter = new DownloadPackAdapter(getActivity(), items);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // A pack not yet downloaded toggles between selected and not selected, keeping
                    // its flag, selectedItems and the adapter row in step. A downloaded pack
                    // instead opens the redownload dialog, which settles the same three things.
                    if (!items.get(position).isDownloaded()) {
                        if (items.get(position).isSelected()) {
                            items.get(position).setSelected(false);
                            selectedItems.remove(items.get(position));
                        } else {
                            items.get(position).setSelected(true);
                            selectedItems.add(items.get(position));
                        }
                        adapter.setPackSelected(position, items.get(position).isSelected());
                    } else if (items.get(position).isDownloaded()) {
                        //Download it again
                        showRedownloadDialog(position);
                    }
                }

            });

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Before a new download, the file at the path stored under downloadedFilePath
                    // in preferences is deleted if it exists.
                    String downloadedFilePath = prefs.getString("downloadedFilePath", "");
                    if (downloadedFilePath != null) {
                        File zipFile = new File(downloadedFilePath);
                        if (zipFile.exists()) {
                            System.out.println("ZipFile:-" + zipFile);
                            zipFile.delete();
                        }
                    }

                    // With at least one pack selected, the dialog closes at the end whether or not
                    // the network check passed or a download started. With none, only a toast is
                    // shown and the dialog stays open.
                    if (selectedItems != null && selectedItems.size() > 0) {

                        // No download starts unless the network check passes and neither a
                        // download nor an extraction is already running; if one is running, a
                        // toast says so instead.
                        if (AppHelper.checkNetworkWithToast(getActivity(), true, null)) {

                            if (!AppHelper.isDownloadRunning(getActivity()) && !AppHelper.isExtractionRunning(getActivity())) {
                                // Only the first pack in selectedItems is handed to
                                // DownloadService, by db name and id, with isPackage false and
                                // isImage true. Any other selected packs are not part of this
                                // intent.
                                Intent intent = new Intent(getActivity().getBaseContext(), DownloadService.class);
                                intent.putExtra("downloadingItemDbName", selectedItems.get(0).getDbName());
                                intent.putExtra("downloadingItemId", selectedItems.get(0).getId());
                                intent.putExtra("isPackage", false);
                                intent.putExtra("isImage", true);
                                getActivity().startService(intent);
                            } else {
                                Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.download_in_progress_msg), Toast.LENGTH_SHORT);
                                //add for set Toast background color start
                                int backgroundColor, textColor;
                                // Toast colours follow the SYSTEMDEFAULT preference. DARKMODE
                                // gives white text on black and LIGHTMODE black text on white. Any
                                // other value, including the default when unset, follows the
                                // system night-mode bits in uiMode. The same choice is repeated
                                // for the two other toasts below.
                                if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {
                                    backgroundColor = getActivity().getResources().getColor(R.color.black);
                                    textColor = getActivity().getResources().getColor(R.color.white);
                                } else if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {
                                    backgroundColor = getActivity().getResources().getColor(R.color.white);
                                    textColor = getActivity().getResources().getColor(R.color.black);
                                } else {
                                    if ((getActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                                        backgroundColor = getActivity().getResources().getColor(R.color.black);
                                        textColor = getActivity().getResources().getColor(R.color.white);
                                    } else {
                                        backgroundColor = getActivity().getResources().getColor(R.color.white);
                                        textColor = getActivity().getResources().getColor(R.color.black);
                                    }
                                }
                                View view = toast.getView();
                                // Colouring needs the toast's own view. Where getView(), its
                                // background or its message view is null, the NullPointerException
                                // is caught and the toast still shows, with whatever look and
                                // position it had reached.
                                try {
                                    view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);

                                    //Gets the actual TextView
                                    TextView message = view.findViewById(android.R.id.message);
                                    message.setTextColor(textColor);

                                    //Change Toast to any position you want
                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                                //add for set Toast background color end
                                toast.show();

                            }
                        }
                        dismiss();
                    } else {
                        // Nothing is selected: the hint toast is shown and the dialog is left open
                        // so the user can pick packs.
                        Toast toast = Toast.makeText(getActivity(), "Select item(s) to download.", Toast.LENGTH_SHORT);

                        //add for set Toast background color start
                        int backgroundColor, textColor;
                        if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {
                            backgroundColor = getActivity().getResources().getColor(R.color.black);
                            textColor = getActivity().getResources().getColor(R.color.white);
                        } else if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {
                            backgroundColor = getActivity().getResources().getColor(R.color.white);
                            textColor = getActivity().getResources().getColor(R.color.black);
                        } else {
                            if ((getActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                                backgroundColor = getActivity().getResources().getColor(R.color.black);
                                textColor = getActivity().getResources().getColor(R.color.white);
                            } else {
                                backgroundColor = getActivity().getResources().getColor(R.color.white);
                                textColor = getActivity().getResources().getColor(R.color.black);
                            }
                        }
                        View view = toast.getView();
                        try {
                            view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);

                            //Gets the actual TextView
                            TextView message = view.findViewById(android.R.id.message);
                            message.setTextColor(textColor);

                            //Change Toast to any position you want
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        //add for set Toast background color end
                        toast.show();
                    }
                }
            });

            // Later closes the dialog without starting anything. Selections stay in the static
            // selectedItems until the list is next rebuilt.
            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            // Reached only when DataProvider returned null or an empty list. If every pack is
            // free, the filter above empties the list inside the other branch, and the dialog
            // shows an empty list instead of this toast.
            Toast toast = Toast.makeText(getActivity(), "Nothing to download!! You might already downloaded all packages.", Toast.LENGTH_SHORT);

            //add for set Toast background color start
            int backgroundColor, textColor;
            if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {
                backgroundColor = getActivity().getResources().getColor(R.color.black);
                textColor = getActivity().getResources().getColor(R.color.white);
            } else if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {
                backgroundColor = getActivity().getResources().getColor(R.color.white);
                textColor = getActivity().getResources().getColor(R.color.black);
            } else {
                if ((getActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    backgroundColor = getActivity().getResources().getColor(R.color.black);
                    textColor = getActivity().getResources().getColor(R.color.white);
                } else {
                    backgroundColor = getActivity().getResources().getColor(R.color.white);
                    textColor = getActivity().getResources().getColor(R.color.black);
                }
            }
            View view = toast.getView();
            try {
                view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);

                //Gets the actual TextView
                TextView message = view.findViewById(android.R.id.message);
                message.setTextColor(textColor);

                //Change Toast to any position you want
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            //add for set Toast background color end
            toast.show();
            // Closes right after the toast, so the listener is notified without the user ever
            // seeing a list.
            dismiss();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the content is set, so it is done here.
        // setCancelable(false) stops back presses and outside touches from closing the dialog,
        // leaving that to the buttons and the empty-list case.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        return inflater.inflate(R.layout.fragment_pack_download_list, null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs the framework's own dismissal first, then calls the listener. A null listener is
        // simply skipped.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
    }
}
