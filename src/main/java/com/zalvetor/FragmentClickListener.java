/*
 * Click listener whose onClick is empty, so a click on the view it is set on does nothing.
 */
package com.zalvetor;

import android.view.View;

public final class FragmentClickListener implements View.OnClickListener {
    public FragmentClickListener() {

    }
    @Override
    public final void onClick(View v) {

    }
}
