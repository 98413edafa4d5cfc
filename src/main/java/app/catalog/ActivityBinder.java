/*
 * Connects the tab bar to the main activity: each selected tab is turned into an InstallTab by its
 * position and shown.
 */
package app.catalog;

import com.google.android.material.tabs.TabLayout;

import de.garratec.zenrerel.MainActivity;

public final class ActivityBinder implements TabLayout.OnTabSelectedListener {
    public final MainActivity activity;

    public ActivityBinder(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /** A selected tab shows its list. */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions index InstallTab.values(), so tabs must be added in the enum's declaration
        // order, and a position past its last value throws.
        this.activity.showTab(InstallTab.values()[tab.getPosition()]);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
