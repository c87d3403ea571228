/*
 * Shows a Street View panorama inside a dialog and moves it to locations pushed in through
 * updateLocation. onActivityCreated adds a panorama child fragment and asks it for the panorama
 * asynchronously. Until onStreetViewPanoramaReady arrives, updateLocation only records the
 * position, and the ready callback then applies it. An optional StreetViewListener is told when
 * the panorama is ready and when the dialog is dismissed, and it is dropped in onDestroy.
 */
package e.c.a.streetview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.seltavik.cg.carcassonne.R;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

public class StreetViewDialogFragment extends DialogFragment
		implements OnStreetViewPanoramaReadyCallback {



	/**
	 * Null until onStreetViewPanoramaReady runs; updateLocation skips every panorama call while it
	 * is null.
	 */
	StreetViewPanorama panorama;
	/**
	 * Last accepted location. It changes only on the first call, or when a new point is more than
	 * 15 meters away.
	 */
	LatLng position;
	StreetViewListener callback;
	private float lastDistance;
	private SharedPreferences prefs;


	/**
	 * Accepts a point only if it lies more than 15 meters from the last accepted one, measured in
	 * meters by Location.distanceBetween. For example, a point 10 m away returns at once and
	 * leaves both position and camera unchanged. When the panorama exists, setPosition is posted
	 * to the UI thread, and the camera turns to bearing head over a 1000 ms animation with street
	 * names and user navigation turned off.
	 */
	public void updateLocation(LatLng latLng, float head, float pitch, Boolean isCompletlyDarkView) {

		if(position == null){
			position = latLng;
		}else{
			float[] distance = new float[1];
			Location.distanceBetween(latLng.latitude, latLng.longitude,
					position.latitude, position.longitude, distance);

			lastDistance = distance[0];
			if(lastDistance <= 15)return; //Do not change if new position is too close to the last one

			position = latLng;
		}

		if(panorama!= null) {

			// Without an attached activity the position move is skipped, but the camera animation
			// below still runs.
			if(getActivity()!=null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						panorama.setPosition(position);
						System.out.println("st view paramStreetViewPanorama.setPosition"+position);
					}
				});
			}
			StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera.Builder().bearing(head).build();

			panorama.animateTo(camera, 1000);
			panorama.setStreetNamesEnabled(false);
			panorama.setUserNavigationEnabled(false);


		}



	}

	public void setCallback(StreetViewListener callback){
		this.callback = callback;
	}

	/** Lambda form of setCallback: onReady runs when the panorama is ready; dismissal is not reported. */
	public void setStreetViewListener(final Runnable onReady){
		setCallback(new StreetViewListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}

			@Override
			public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
				onReady.run();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The panorama fragment goes into streetview_container, which exists once onCreateView has
		// inflated the layout. The async request reports back to this class's
		// onStreetViewPanoramaReady.
		SupportStreetViewPanoramaFragment fragment = SupportStreetViewPanoramaFragment.newInstance();
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.add(R.id.streetview_container, fragment);
		transaction.commit();
		fragment.getStreetViewPanoramaAsync(this);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams layout = dialog.getWindow().getAttributes();
		// screenBrightness 1F sets the window to full brightness while the dialog is shown.
		layout.screenBrightness = 1F;
		dialog.getWindow().setAttributes(layout);
		return dialog;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.streetview_fragment, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		callback = null;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The nested ifs guard only the callback call. super.onDismiss on the next line runs every
		// time, whatever the indentation suggests.
		if(dialog != null)
			if(callback != null)callback.onDismiss(dialog);
			super.onDismiss(dialog);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);

		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();

		// A stored screenWidth under 600, including the default 0 when unset, makes the dialog 95%
		// of the display width, e.g. 1080 px gives 1026. Otherwise the window wraps its content.
		// Either way it is centred.
		if (prefs.getInt("screenWidth", 0) < 600) {

			this.getDialog().getWindow().setLayout((int) (width * 0.95), WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			this.getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		this.getDialog().getWindow().setGravity(Gravity.CENTER);

	}

	@Override
	public void onStreetViewPanoramaReady(StreetViewPanorama paramStreetViewPanorama) {
		// callback is null when neither setter was called, or after onDestroy cleared it.
		if(callback != null)callback.onStreetViewPanoramaReady(paramStreetViewPanorama);
		// Stored after the callback runs, so a position the callback sets through updateLocation
		// is only recorded at first. The next line then applies it, along with any earlier one.
		panorama = paramStreetViewPanorama;
		if(position != null)panorama.setPosition(position);
	}

}
