/*
 * Click handler for the show-rows button. It asks navListener to hide the detail and does nothing
 * when navListener is null.
 */
package app.detail;

import android.view.View;

public final class ShowRowsClickListener implements View.OnClickListener {
    public final RowsFragment owner;

    public ShowRowsClickListener(RowsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner.navListener != null)
            owner.navListener.hideDetail();
    }
}
