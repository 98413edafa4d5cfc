package app.catalog;

import com.google.android.material.card.MaterialCardView;

import app.binding.ActivitySettingsBinding;
import app.lists.ItemHolder;

/** Layout cache for a single package card. */
public final class AppCardViewHolder extends  ItemHolder {
    public final ActivitySettingsBinding binding;

    public AppCardViewHolder(ActivitySettingsBinding binding) {
        // The card view from the binding becomes the holder's item view. It must be a
        // MaterialCardView or the cast throws.
        super((MaterialCardView) binding.card);
        this.binding = binding;
    }
}
