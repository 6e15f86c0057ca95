/*
 * Full-height confirm dialog. Cancel just dismisses, while confirm asks the listener for its
 * activity and runs that activity's markStopped and markDestroyed. The views are found in
 * onCreate, which runs on the first show, so the view fields stay null until then.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.base.BaseActivity;
import com.dream.hqyc.ai.R;

public final class ExitDialog extends Dialog {

    public CardView cancelCard;
    public CardView sureCard;
    public TextView exitText;

    public Context context;

    public ExitListener exitListener;

    public interface ExitListener {
        /** The activity whose stop and destroy clean-up runs when exit is confirmed. */
        BaseActivity getActivity();
    }

    public void setOnResultListener(final ExitListener listener) {
        exitListener = listener;
    }

    public ExitDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_layout);
        exitText = (TextView) findViewById(R.id.exit_text);
        sureCard = (CardView) findViewById(R.id.sure_card);
        cancelCard = (CardView) findViewById(R.id.cancel_card);

        exitText.setText(context.getString(R.string.exit_string));
        cancelCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });

        sureCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // With no listener set, confirm does nothing.
                ExitListener listener = exitListener;
                if (listener != null) {
                    BaseActivity activity = listener.getActivity();
                    // The stop clean-up runs before the destroy clean-up on the same activity.
                    activity.markStopped();
                    activity.markDestroyed();
                }
            }
        });
    }

    @Override
    public final void show() {
        // The attributes are changed after super.show() and pushed with setAttributes at the end,
        // so they apply to the window already on screen.
        super.show();

        final Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;


        window.getDecorView().setPadding(0, 0, 0, 0);
        // These flags hide the status and navigation bars and let the layout use the whole screen;
        // with immersive sticky, a swipe brings the bars back only briefly.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.setAttributes(params);

    }
}
