package com.seltavik.cg.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import app.data.DataProvider;
import app.model.FactGif;

/**
 * Loads the next fact (a cross-promoted app's fact file image) and shows it in the fact layout of
 * the screen that started it, as MapViewDetailActivity.FactTask does for the place screen. The
 * fact is read in the background; a ready fact is first recorded as used by the screen's own
 * method, then its layout is shown and the image loaded into it. Without a ready fact the layout
 * stays hidden.
 */
public class FactLoaderTask extends AsyncTask<Void, Void, FactGif> {

    /** What the task needs of the screen: its record step and its fact views. */
    private interface FactScreen {
        void recordFact(FactGif fact);

        RelativeLayout factLayout();

        ImageView factImage();
    }

    private final Activity activity;
    private final FactScreen screen;

    private FactLoaderTask(Activity activity, FactScreen screen) {
        super();
        this.activity = activity;
        this.screen = screen;
    }

    public FactLoaderTask(final LanguagesDetailViewActivity activity) {
        this(activity, new FactScreen() {
            @Override
            public void recordFact(FactGif fact) {
                activity.markFactUsed(fact);
            }

            @Override
            public RelativeLayout factLayout() {
                return activity.factLayout;
            }

            @Override
            public ImageView factImage() {
                return activity.factImage;
            }
        });
    }

    public FactLoaderTask(final ListViewDetailActivity activity) {
        this(activity, new FactScreen() {
            @Override
            public void recordFact(FactGif fact) {
                activity.saveFact(fact);
            }

            @Override
            public RelativeLayout factLayout() {
                return activity.factLayout;
            }

            @Override
            public ImageView factImage() {
                return activity.factImage;
            }
        });
    }

    public FactLoaderTask(final FactsActivity activity) {
        this(activity, new FactScreen() {
            @Override
            public void recordFact(FactGif fact) {
                activity.updateFactGif(fact);
            }

            @Override
            public RelativeLayout factLayout() {
                return activity.factLayout;
            }

            @Override
            public ImageView factImage() {
                return activity.factImage;
            }
        });
    }

    public FactLoaderTask(final OutlookActivity activity) {
        this(activity, new FactScreen() {
            @Override
            public void recordFact(FactGif fact) {
                activity.recordFactUsage(fact);
            }

            @Override
            public RelativeLayout factLayout() {
                return activity.factLayout;
            }

            @Override
            public ImageView factImage() {
                return activity.factImage;
            }
        });
    }

    @Override
    protected FactGif doInBackground(Void... params) {
        // Only the database is read here; the views are touched in onPostExecute, on the main thread.
        try {
            return DataProvider.getInstance().getFactGif();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(FactGif factGif) {
        super.onPostExecute(factGif);
        RelativeLayout layout = screen.factLayout();
        ImageView image = screen.factImage();
        // The screen may have closed while the fact was read; Glide refuses a destroyed activity.
        if (layout == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (factGif != null && factGif.isReady()) {
            // The fact is recorded as used before its image loads, so it is not offered again.
            screen.recordFact(factGif);
            layout.setVisibility(View.VISIBLE);
            if (image != null) {
                image.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(factGif.getImageUrl())
                        .into(image);
            }
        } else {
            layout.setVisibility(View.GONE);
        }
    }
}
