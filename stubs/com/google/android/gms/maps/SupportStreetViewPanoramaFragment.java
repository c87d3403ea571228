// Stand-in for com.google.android.gms.maps.SupportStreetViewPanoramaFragment (play-services-maps,
// which needs the Google Play services app). A real androidx Fragment whose view is a plain, empty
// View; it owns one StreetViewPanorama. getStreetViewPanoramaAsync hands that panorama to the
// callback on the main thread, always later (posted), as the real fragment does: at once if the
// fragment's view already exists, otherwise once it has been created.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportStreetViewPanoramaFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnStreetViewPanoramaReadyCallback> waitingCallbacks = new ArrayList<>();
    private StreetViewPanorama panorama;

    public SupportStreetViewPanoramaFragment() {
    }

    public static SupportStreetViewPanoramaFragment newInstance() {
        return new SupportStreetViewPanoramaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (panorama == null) {
            panorama = new StreetViewPanorama();
        }
        List<OnStreetViewPanoramaReadyCallback> callbacks = new ArrayList<>(waitingCallbacks);
        waitingCallbacks.clear();
        for (OnStreetViewPanoramaReadyCallback callback : callbacks) {
            deliver(callback);
        }
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getStreetViewPanoramaAsync() must be called on the main thread");
        }
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        if (getView() != null && panorama != null) {
            deliver(callback);
        } else {
            waitingCallbacks.add(callback);
        }
    }

    private void deliver(final OnStreetViewPanoramaReadyCallback callback) {
        final StreetViewPanorama readyPanorama = panorama;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStreetViewPanoramaReady(readyPanorama);
            }
        });
    }
}
