/*
 * Modal message dialog with up to two buttons whose text comes from public fields that the caller
 * must set before the first show, because onCreate reads them once. The left button acts only when
 * the user needs payment: it sends message 22 to the caller's handler and closes. The right button
 * closes the dialog and ends the process. When leftButtonText is empty, the left button is hidden
 * and the right button loses its margins so it sits alone. onStop detaches the shared click
 * listener so late clicks do nothing.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.hqyc.ai.R;
import com.rendara.data.UsrInfo;
import com.rendara.utils.Utils;

import tasks.PostTask;

public final class LoginMsgDialog extends Dialog {

    public TextView messageText = null;
    public Button leftButton = null;
    public Button rightButton= null;
    public String message;
    public String leftButtonText;
    public String rightButtonText;
    /**
     * Receives message 22 from the left button; the caller supplies it.
     */
    public Handler handler;
    public LoginMsgClickListener clickListener;

    public LoginMsgDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * One instance serves both buttons and tells them apart by view ID.
     */
    public static final class LoginMsgClickListener implements View.OnClickListener {

        public LoginMsgDialog dialog;
        public LoginMsgClickListener(LoginMsgDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View v) {
            // dialog is set to null in onStop, so clicks that arrive after the stop are ignored.
            if(dialog == null) {
                return;
            }
            switch (v.getId()) {
                // 左边按钮
                case R.id.login_msg_left_btn_v:
                    // If payment is not needed, the left button does nothing and the dialog stays
                    // open.
                    if(UsrInfo.Ins().isNeedPay()) {
                        Utils.sendMsg(dialog.handler, 22);
                        dialog.dismiss();
                    }
                    break;
                case R.id.login_msg_right_btn_v:
                    dialog.dismiss();
                    // dismiss runs first; System.exit then terminates the whole process with
                    // status -1, so nothing after this line runs.
                    System.exit(-1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_msg_layout);
        // The back key and outside touches cannot close the dialog; the only ways out are the two
        // buttons.
        setCancelable(false);
        messageText = (TextView) findViewById(R.id.login_msg_text);
        leftButton = (Button) findViewById(R.id.login_msg_left_btn_v);
        rightButton = (Button) findViewById(R.id.login_msg_right_btn_v);
        // The background goes on the message text's parent, which is taken as the dialog's root
        // container.
        ViewGroup rootV = (ViewGroup) messageText.getParent();
        rootV.setBackgroundResource(R.drawable.login_msg_root_bg);
        messageText.setText(message);
        leftButton.setText(leftButtonText);
        rightButton.setText(rightButtonText);
        clickListener = new LoginMsgClickListener(this);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        if(TextUtils.isEmpty(leftButtonText)) {
            // The cast assumes the right button sits in a LinearLayout; zeroing its margins after
            // hiding the left button keeps it from being offset by spacing meant for the pair.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightButton.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            rightButton.setLayoutParams(layoutParams);
            rightButton.invalidate();
            leftButton.setVisibility(View.GONE);
        } else {
            // Runs later on the UI thread, after onCreate has returned and the views are attached.
            leftButton.post(new PostTask(this, 2));
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Clearing the back-reference makes the listener's null check turn any later button
        // callbacks into no-ops.
        if(clickListener != null) {
            clickListener.dialog = null;
            clickListener = null;
        }
    }
}
