/*
 * Reacts to the system download-complete broadcast for the download whose id is stored in shared
 * preferences under downloadId. On success it saves the file's absolute path and hands it to
 * PackageUnzipTask for extraction. When the download failed, its record is not found or the
 * success path throws, it shows a centered failure toast. The toast colours follow the app's theme
 * preference, falling back to the system night mode, and that colour choice is repeated in each of
 * the three failure branches.
 */
package com.seltavik.cg.downloadProcess;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.cg.carcassonne.R;

import java.io.File;

public class DownloadAudioCompleteReceiver extends BroadcastReceiver {

	/**
	 * Assigned at the start of each matching broadcast, before any read.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	private Bundle intentExtras;


	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other or no action are ignored, so preferences and the download
		// manager are not touched.
		if (intent.getAction() == null || !intent.getAction().equalsIgnoreCase("android.intent.action.DOWNLOAD_COMPLETE")) {
			return;
		}
		prefs = context.getSharedPreferences("myPref", 0);
		intentExtras = intent.getExtras();
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		// When no id was saved, the default 0 is used as the filter.
		query.setFilterById(prefs.getLong("downloadId", 0));
		Cursor c = dm.query(query);
		// Only the first row is read, since the filter names a single download id.
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			// Every other status goes to the failure toast in the else branch.
			if (DownloadManager.STATUS_SUCCESSFUL == status){
				try{	
					//Save the downloaded file path, then extract the package
					String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					Uri uri = Uri.parse(uriString);				
					prefsEditor = prefs.edit();
					// uri.getPath drops the file scheme, so File receives a plain filesystem path.
					prefsEditor.putString("downloadedFilePath", new File(uri.getPath()).getAbsolutePath());
					// apply writes to disk asynchronously, but the in-memory preferences already
					// hold the value, so the read on the next line sees it.
					prefsEditor.apply();

					// The path is read back from preferences rather than passed directly, with an
					// empty default if it were absent.
					PackageUnzipTask pkgFileToExtract = new PackageUnzipTask(context, prefs.getString("downloadedFilePath", ""));
					pkgFileToExtract.execute();
				}catch (Exception e) {
					e.printStackTrace();
					Toast toast = Toast.makeText(context,  context.getString(R.string.download_failed_msg), Toast.LENGTH_SHORT);
					int toastBackgroundColor;
					int toastTextColor;

					// A saved DARKMODE or LIGHTMODE choice wins; the default SYSTEMDEFAULT matches
					// neither, so the system night-mode bits decide.
					if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {
						toastBackgroundColor = context.getResources().getColor(R.color.black);
						toastTextColor = context.getResources().getColor(R.color.white);
					} else if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {
						toastBackgroundColor = context.getResources().getColor(R.color.white);
						toastTextColor = context.getResources().getColor(R.color.black);
					} else if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
							== Configuration.UI_MODE_NIGHT_YES) {
						toastBackgroundColor = context.getResources().getColor(R.color.black);
						toastTextColor = context.getResources().getColor(R.color.white);
					} else {
						toastBackgroundColor = context.getResources().getColor(R.color.white);
						toastTextColor = context.getResources().getColor(R.color.black);
					}

					// getView can return null for text toasts on newer Android versions; the catch
					// then skips the styling and the plain toast is still shown.
					View toastView = toast.getView();
					try{
						// SRC_IN keeps the background's shape but replaces its colour with the
						// chosen one.
						toastView.getBackground().setColorFilter(toastBackgroundColor, PorterDuff.Mode.SRC_IN);
						TextView text = (TextView) toastView.findViewById(android.R.id.message);
						text.setTextColor(toastTextColor);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					}catch (NullPointerException e1) {
						e1.printStackTrace();
					}
					toast.show();
				}
			} else {//DOWNLOAD NOT SUCCESSFUL
				// Same toast and theme choice as the exception path above, here for a download
				// that finished without success.
				Toast toast = Toast.makeText(context,  context.getString(R.string.download_failed_msg), Toast.LENGTH_SHORT);
				int toastBackgroundColor;
				int toastTextColor;

				if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {
					toastBackgroundColor = context.getResources().getColor(R.color.black);
					toastTextColor = context.getResources().getColor(R.color.white);
				} else if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {
					toastBackgroundColor = context.getResources().getColor(R.color.white);
					toastTextColor = context.getResources().getColor(R.color.black);
				} else if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
						== Configuration.UI_MODE_NIGHT_YES) {
					toastBackgroundColor = context.getResources().getColor(R.color.black);
					toastTextColor = context.getResources().getColor(R.color.white);
				} else {
					toastBackgroundColor = context.getResources().getColor(R.color.white);
					toastTextColor = context.getResources().getColor(R.color.black);
				}

				View toastView = toast.getView();
				try{
					toastView.getBackground().setColorFilter(toastBackgroundColor, PorterDuff.Mode.SRC_IN);
					TextView text = (TextView) toastView.findViewById(android.R.id.message);
					text.setTextColor(toastTextColor);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				}catch (NullPointerException e1) {
					e1.printStackTrace();
				}
				toast.show();
			}
		} else {//DOWNLOAD RECORD NOT FOUND
			// Reached when the query for the saved id returns no row; the same styled failure
			// toast is shown.
			Toast toast = Toast.makeText(context,  context.getString(R.string.download_failed_msg), Toast.LENGTH_SHORT);
			int toastBackgroundColor;
			int toastTextColor;

			if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {
				toastBackgroundColor = context.getResources().getColor(R.color.black);
				toastTextColor = context.getResources().getColor(R.color.white);
			} else if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {
				toastBackgroundColor = context.getResources().getColor(R.color.white);
				toastTextColor = context.getResources().getColor(R.color.black);
			} else if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
					== Configuration.UI_MODE_NIGHT_YES) {
				toastBackgroundColor = context.getResources().getColor(R.color.black);
				toastTextColor = context.getResources().getColor(R.color.white);
			} else {
				toastBackgroundColor = context.getResources().getColor(R.color.white);
				toastTextColor = context.getResources().getColor(R.color.black);
			}

			View toastView = toast.getView();
			try{
				toastView.getBackground().setColorFilter(toastBackgroundColor, PorterDuff.Mode.SRC_IN);
				TextView text = (TextView) toastView.findViewById(android.R.id.message);
				text.setTextColor(toastTextColor);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
			toast.show();
		}
	}
}
