/*
 * Shows purchasable in-app packages as cards in a RecyclerView, each with a name, description,
 * price and an icon chosen from the package's product id. The caller supplies the package list,
 * one card height applied to every bound card, and a click listener that receives the tapped view
 * and its adapter position. One product id hides the icon and shows a separate premium layout
 * instead, while each of the other recognised ids shows its own drawable.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;

import app.model.InAppPackage;

import java.util.ArrayList;

public class PremiumAdapter extends RecyclerView.Adapter<PremiumAdapter.PremiumViewHolder> {
    private final ArrayList<InAppPackage> items;
    /**
     * Card height in pixels, written into each card's layout params on bind.
     */
    private int height;
    private Context context;
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    private OnItemClickListener listener;

    public class PremiumViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView descriptionView;
        public TextView priceView;
        public CardView cardLayout;
        public ImageView iconView;
        public LinearLayout premiumLayout;

        public PremiumViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.entity_name);
            descriptionView = view.findViewById(R.id.entity_description);
            priceView = view.findViewById(R.id.price);
            cardLayout = view.findViewById(R.id.cardLayout);
            iconView = view.findViewById(R.id.entity_icon_premium);
            premiumLayout = view.findViewById(R.id.fullPremium_layout);
            // Both measure specs are 0, which encodes UNSPECIFIED, so the card is measured at its
            // natural size when the holder is created.
            cardLayout.measure(0, 0);
        }
    }
    private LayoutInflater inflater;


    public PremiumAdapter(Context context, ArrayList<InAppPackage> items, OnItemClickListener listener, int height) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.height = height;
    }

    @Override
    public PremiumViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = inflater.inflate(R.layout.premium_card_item, parent, false);
        PremiumViewHolder holder = new PremiumViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final PremiumViewHolder holder, final int position) {
        // Overrides the inflated card height with the constructor value on every bind, so all
        // cards share one height whatever their content.
        holder.cardLayout.getLayoutParams().height = height;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound, and the listener is replaced
                // whenever the holder is rebound.
                listener.onItemClick(v, position);
            }
        });
        // Because getItemCount returns items.size(), bound positions normally pass this check; a
        // row that fails it keeps the text and icon from its previous binding.
        if (position < items.size()) {
            holder.nameView.setText(items.get(position).getName());
            holder.descriptionView.setText(items.get(position).getDescription());
            holder.priceView.setText(items.get(position).getPrice());
            // Map the product id to the icon shown on the card
            int type = -1;
            // An unmatched product id leaves type at -1, so no case in the second switch runs. The
            // icon then stays visible with whatever drawable and premium-layout visibility the
            // holder already had.
            switch (items.get(position).getProductId()) {
                case "com.ma.cg.premium":
                    type = 0;
                    break;
                case "com.seltavik.cg.premium.place":
                    type = 1;
                    break;
                case "com.seltavik.cg.premium.language":
                    type = 2;
                    break;
                case "com.seltavik.cg.premium.recipe":
                    type = 3;
                    break;
                case "com.seltavik.cg.premium.adfree":
                    type = 4;
                    break;
            }
            // The icon is made visible before the switch so that cases 1 to 4 need not repeat it,
            // and case 0 hides it again. For example, the ad-free id gives type 4, which sets the
            // no_ads drawable and hides the premium layout.
            holder.iconView.setVisibility(View.VISIBLE);
            switch (type) {
                case 0:
                    holder.iconView.setVisibility(View.GONE);
                    holder.premiumLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.place));
                    holder.premiumLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.word_and_languages));
                    holder.premiumLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.recipes));
                    holder.premiumLayout.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_ads));
                    holder.premiumLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Handles a null list passed to the constructor by reporting zero rows instead of
        // throwing.
        return (null != items ? items.size() : 0);
    }

}
