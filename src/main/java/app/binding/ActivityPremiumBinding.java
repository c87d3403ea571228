package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of the premium screen layout (activity_premium_new), held for RecyclerBinding and read by
 * PremiumActivity.
 */
public abstract class ActivityPremiumBinding extends ViewDataBinding {

    /** custom_toolbar */
    public final Toolbar toolbar;
    /** iv_transparent: the overlay shown, with the progress bar, while the packs load. */
    public final ImageView loadingText;
    /** my_recycler_view: the pack list. */
    public final RecyclerView recyclerView;
    /**
     * Shown together with loadingText while the packs load.
     */
    public final ProgressBar progressBar;
    public final TextView toolbarTitle;

    /**
     * All five parameter types differ, so passing the views out of order fails to compile rather
     * than binding the wrong view.
     */
    protected ActivityPremiumBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            Toolbar toolbar, ImageView loadingText, RecyclerView recyclerView, ProgressBar progressBar,
            TextView toolbarTitle) {
        super(bindingComponent, root, localFieldCount);
        this.toolbar = toolbar;
        this.loadingText = loadingText;
        this.recyclerView = recyclerView;
        this.progressBar = progressBar;
        this.toolbarTitle = toolbarTitle;
    }
}
