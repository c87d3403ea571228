// Stand-in for com.google.android.gms.maps.SupportMapFragment (play-services-maps, which needs the
// Google Play services app). A real androidx Fragment whose view is a plain, empty View; it owns one
// GoogleMap. getMapAsync hands that map to the callback on the main thread, always later (posted),
// never inside the call, as the real fragment does: at once if the fragment's view already exists,
// otherwise once it has been created. It can be added in code or from a layout's
// <fragment android:name="com.google.android.gms.maps.SupportMapFragment">.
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

public class SupportMapFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waitingCallbacks = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (map == null) {
            map = new GoogleMap();
        }
        List<OnMapReadyCallback> callbacks = new ArrayList<>(waitingCallbacks);
        waitingCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks) {
            deliver(callback);
        }
        // Posted after the ready callbacks, so an OnMapLoadedCallback they set is run too.
        final GoogleMap rendered = map;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                rendered.onRendered();
            }
        });
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync must be called on the main thread.");
        }
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        if (getView() != null && map != null) {
            deliver(callback);
        } else {
            waitingCallbacks.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap readyMap = map;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(readyMap);
            }
        });
    }
}
