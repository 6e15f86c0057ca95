/*
 * Back listener that opens MainActivity's navigation menu when showNavMenu is called.
 */
package app.handlers;

import com.zalvetor.MainActivity;

import listeners.BackListener;

public final class MainNavToggleTask implements BackListener {
    public final int action;
    public final MainActivity activity;

    public MainNavToggleTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final void showNavMenu() {
        // Every action value reaches the default case and opens the menu with true.
        switch (this.action) {
            default:
                this.activity.navMenuToggle(true);
                return;
        }
    }
}
