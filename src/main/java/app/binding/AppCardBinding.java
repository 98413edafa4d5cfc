/*
 * Holds the already-found views of one app card as final fields, so code that fills in a card
 * reaches its title, description, icon, status text, install progress and three buttons directly.
 */
package app.binding;

import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/** The views of one app card in the lists. */
public final class AppCardBinding {
    public final MaterialCardView rootView;
    public final MaterialButton installButton;
    public final MaterialButton launchButton;
    public final MaterialButton linkButton;
    public final TextView serviceDescription;
    public final ImageView serviceIcon;
    public final LinearProgressIndicator serviceInstallProgress;
    public final TextView serviceStatus;
    public final TextView serviceTitle;

    /**
     * Takes every view ready-made and looks nothing up; nothing is checked for null, so each
     * argument must be the matching view from the same card layout, in this order, because three
     * arguments share a type and two others share one too.
     */
    public AppCardBinding(MaterialCardView rootView, MaterialButton installButton, MaterialButton launchButton,
            MaterialButton linkButton, TextView serviceDescription, ImageView serviceIcon,
            LinearProgressIndicator serviceInstallProgress, TextView serviceStatus, TextView serviceTitle) {
        this.rootView = rootView;
        this.installButton = installButton;
        this.launchButton = launchButton;
        this.linkButton = linkButton;
        this.serviceDescription = serviceDescription;
        this.serviceIcon = serviceIcon;
        this.serviceInstallProgress = serviceInstallProgress;
        this.serviceStatus = serviceStatus;
        this.serviceTitle = serviceTitle;
    }
}
