package app.catalog;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.AppCardBinding;

/** Layout cache for a single package card. */
public final class AppCardViewHolder extends RecyclerView.ViewHolder {
    public final AppCardBinding binding;

    public AppCardViewHolder(AppCardBinding binding) {
        // The card view from the binding becomes the holder's item view.
        super(binding.rootView);
        this.binding = binding;
    }
}
