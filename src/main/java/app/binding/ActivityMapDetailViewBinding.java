/*
 * Declares the abstract holder for the entity detail screen's views. A concrete subclass passes
 * every view to the protected constructor. The constructor first sets up ViewDataBinding with the
 * component, root and local field count, then stores each view in a public final field. The class
 * binds no data and has no methods of its own, so callers only read these fields.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.AdView;
import com.seltavik.cg.widgets.CircleButton;

/**
 * Views of the entity detail layout (activity_map_detail_view), held for EntityDetailBinding.
 * The constructor takes them in the order of the field names.
 */
public abstract class ActivityMapDetailViewBinding extends ViewDataBinding {

    /**
     * Every field is final and assigned only in the constructor, so a reference cannot be replaced
     * later. Nothing here checks for null, so a null passed in stays null.
     */
    public final AdView adView;
    public final LinearLayout adViewLayout;
    public final Button btnGotoMap;
    public final CardView cardEntityNameImage;
    public final ImageView createEt;
    public final Toolbar customToolbar;
    public final RelativeLayout detailLayout;
    public final ImageView factImage;
    public final RelativeLayout factLayout;
    public final CircleButton gotoGoogleMap;
    public final ImageView ivEduBank;
    public final ImageView ivEntityImage;
    /** The layout's root view. */
    public final RelativeLayout rootLayout;
    public final RelativeLayout mapLayout;
    public final RelativeLayout rrCardEntityNameImage;
    public final RelativeLayout rrEntityName;
    public final RelativeLayout rrEntityNameImage;
    public final RelativeLayout rrShareEdubank;
    public final ImageView shareImageView;
    public final LinearLayout shareLayout;
    public final TextView shareText;
    public final ExpandableListView termDetaillist;
    public final TextView toolbarTitle;
    public final TextView tvEntityName;
    public final ImageView writeReview;

    /**
     * Twenty-five views follow the three ViewDataBinding arguments. Eight are RelativeLayout and
     * six are ImageView, so swapping two of the same type still compiles but puts each view in the
     * other's field. Adding a view means adding a field, a parameter and an assignment at matching
     * places.
     */
    protected ActivityMapDetailViewBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            AdView adView, LinearLayout adViewLayout, Button btnGotoMap, CardView cardEntityNameImage,
            ImageView createEt, Toolbar customToolbar, RelativeLayout detailLayout, ImageView factImage,
            RelativeLayout factLayout, CircleButton gotoGoogleMap, ImageView ivEduBank, ImageView ivEntityImage,
            RelativeLayout rootLayout, RelativeLayout mapLayout, RelativeLayout rrCardEntityNameImage,
            RelativeLayout rrEntityName, RelativeLayout rrEntityNameImage, RelativeLayout rrShareEdubank,
            ImageView shareImageView, LinearLayout shareLayout, TextView shareText,
            ExpandableListView termDetaillist, TextView toolbarTitle, TextView tvEntityName, ImageView writeReview) {
        // Java requires the superclass call to come first in a constructor. The views themselves
        // are never given to ViewDataBinding.
        super(bindingComponent, root, localFieldCount);
        // If an assignment is left out, the class fails to compile, because a final field must be
        // assigned once in each constructor.
        this.adView = adView;
        this.adViewLayout = adViewLayout;
        this.btnGotoMap = btnGotoMap;
        this.cardEntityNameImage = cardEntityNameImage;
        this.createEt = createEt;
        this.customToolbar = customToolbar;
        this.detailLayout = detailLayout;
        this.factImage = factImage;
        this.factLayout = factLayout;
        this.gotoGoogleMap = gotoGoogleMap;
        this.ivEduBank = ivEduBank;
        this.ivEntityImage = ivEntityImage;
        // rootLayout sits between ivEntityImage and mapLayout in the fields, the parameters and
        // these assignments alike. The shared order is therefore declaration order, not
        // alphabetical.
        this.rootLayout = rootLayout;
        this.mapLayout = mapLayout;
        this.rrCardEntityNameImage = rrCardEntityNameImage;
        this.rrEntityName = rrEntityName;
        this.rrEntityNameImage = rrEntityNameImage;
        this.rrShareEdubank = rrShareEdubank;
        this.shareImageView = shareImageView;
        this.shareLayout = shareLayout;
        this.shareText = shareText;
        this.termDetaillist = termDetaillist;
        this.toolbarTitle = toolbarTitle;
        this.tvEntityName = tvEntityName;
        this.writeReview = writeReview;
    }
}
