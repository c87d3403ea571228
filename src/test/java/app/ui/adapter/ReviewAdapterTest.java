/*
 * Builds a ReviewAdapter over two reviews inside a Robolectric activity, then creates and binds a
 * row for each through bind and reads that row's views by id. The first review is checked for
 * author, time, text and rating. The second, with an empty author and no image, is expected to
 * show the guest label and an ellipsis in place of its text.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.model.RecipeItem;

/** The review list shows each review's author, time, rating and text; a guest's text is hidden. */
@RunWith(RobolectricTestRunner.class)
public class ReviewAdapterTest {

    @Test
    public void rowsShowTheReviewsAndHideGuestText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<RecipeItem> reviews = new ArrayList<>();
        reviews.add(new RecipeItem("Claire", Uri.parse("file:///none.png"), "4.5", "Worth the climb to the ramparts.", "2026-07-01 10:00:00"));
        reviews.add(new RecipeItem("", null, "3", "Nice.", "2026-07-02 11:30:00"));
        ReviewAdapter adapter = new ReviewAdapter(activity, reviews, activity);
        // The layout is only the parent passed to onCreateViewHolder for inflating rows; it is
        // never shown or attached.
        LinearLayout parent = new LinearLayout(activity);

        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder first = bind(adapter, parent, 0);
        assertEquals("Claire", text(first, R.id.user_name));
        assertEquals("2026-07-01 10:00:00", text(first, R.id.review_time));
        assertEquals("Worth the climb to the ramparts.", text(first, R.id.review_description));
        // The rating is passed in as the string "4.5" and expected back from the RatingBar as a
        // float, so the comparison allows a 0.01 tolerance.
        assertEquals(4.5f, ((RatingBar) first.itemView.findViewById(R.id.review_rateBar)).getRating(), 0.01f);

        RecyclerView.ViewHolder guest = bind(adapter, parent, 1);
        assertEquals("Guest", text(guest, R.id.user_name));
        assertEquals("...", text(guest, R.id.review_description));
    }

    /**
     * Each call creates a fresh holder with view type 0, so every bound row has its own views and
     * nothing from an earlier row is recycled into it.
     */
    private static RecyclerView.ViewHolder bind(ReviewAdapter adapter, LinearLayout parent, int position) {
        ReviewAdapter.ReviewViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /**
     * The cast assumes the id names a TextView in the row; any other view type fails with a
     * ClassCastException.
     */
    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
