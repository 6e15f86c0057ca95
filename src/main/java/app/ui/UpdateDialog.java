/*
 * A dialog in the app's Dialog style that shows the tips text and an install button, whose clicks
 * go to a SearchClickListener.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.dream.hqyc.ai.R;

import java.io.File;

import app.handlers.SearchClickListener;

/**
 * Shows the tips of a downloaded update; its button installs the checked APK.
 */
public final class UpdateDialog extends Dialog {
    public Context context;
    /** The downloaded APK; the install button reads it. */
    public File apkFile;
    public String tips;
    public TextView tipsText;
    public Button installButton;

    public UpdateDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_layout);
        // Views exist only after setContentView, so the text, listener and focus can be set here
        // and no earlier.
        tipsText = (TextView) findViewById(R.id.update_tips_text);
        installButton = (Button) findViewById(R.id.update_install_btn);
        // tips is copied into the view only here, so it must be set before the dialog is first
        // shown.
        tipsText.setText(tips);
        installButton.setOnClickListener(new SearchClickListener(this, 1));
        // Focus starts on the install button, so a key press acts on it at once.
        installButton.requestFocus();
    }
}
