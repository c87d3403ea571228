/*
 * Supplies the contents of Google Map marker info windows. A single view is inflated in the
 * constructor and refilled for each marker with the marker's title and snippet. When the markers
 * list holds entries, a list of entities is also shown, and taps on it are forwarded to
 * clickListener.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.cg.carcassonne.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import app.model.Entity;

import java.util.ArrayList;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Activity activity;
    /**
     * One view is shared by all markers, so each call to getInfoContents overwrites what the
     * previous marker displayed.
     */
    private final View infoView;
    private EntityCardAdapter.OnItemClickListener clickListener;
    private ArrayList<Entity> markers;

    public MapInfoWindowAdapter(Activity activity) {
        infoView = activity.getLayoutInflater().inflate(R.layout.custom_info_contents, null);
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame and makes the map call
        // getInfoContents for the inner content.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        ListView listView = infoView.findViewById(R.id.titleListView);
        // With a null or empty markers list, the entity list is hidden.
        if (markers != null && markers.size() > 0) {
            EntityListAdapter adapter = new EntityListAdapter(activity, markers);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Forwards only the tapped row view and its position to the listener.
                    clickListener.onItemClick(view, position);
                }
            });
        } else {
            listView.setVisibility(View.GONE);
        }
        TextView title = infoView.findViewById(R.id.title);
        title.setText(marker.getTitle());
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.print("");
            }
        });
        TextView snippet = infoView.findViewById(R.id.snippet);
        snippet.setText(marker.getSnippet());
        return infoView;
    }
}
