/*
 * Shows a card-number and password form with submit and cancel buttons, and hands the entry to the
 * payment code when the dialog stops. The touch and click listeners for each control share two
 * fields with this dialog. touchGuard makes each tap act once, and submitted records whether
 * submit closed the dialog. Every close goes through dismiss and then onStop, which reads the
 * trimmed fields only if submitted, shows a paying toast, calls pay on MainActivity's ExActer and
 * clears both fields. Nothing is paid unless setOnResultListener was called before the dialog
 * stops.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dream.hqyc.ai.R;
import com.zalvetor.MainActivity;

import utils.EXUtils;

public final class CardInputDialog extends Dialog implements View.OnFocusChangeListener {
    public Context context;
    public InputMethodManager inputMethodManager;
    /**
     * Set by a touch listener once it has acted on a tap, so the click fired by that same tap does
     * nothing; the field click listeners set it back to false.
     */
    public boolean touchGuard = false;

    public EditText cardIdInput;
    public EditText cardPsInput;
    public Button submitButton;
    public Button cancelButton;

    /**
     * True only when submit closed the dialog; onStop reads it to decide whether the typed card is
     * used.
     */
    public boolean submitted = false;

    public ResultListener resultListener;

    public interface ResultListener {
        /** The handler of the activity that pays the card and shows the result. */
        Handler getHandler();
    }

    public void setOnResultListener(final ResultListener listener) {
        resultListener = listener;
    }

    public CardInputDialog(Context context) {
        super(context, R.style.DialogMenu);
        final Window window = getWindow();
        window.setSoftInputMode(3);
        setContentView(R.layout.register_card_layout);

        this.context = context;
        cardIdInput = ((EditText) findViewById(R.id.card_id_input));
        cardPsInput = ((EditText) findViewById(R.id.card_ps_input));
        submitButton = ((Button) findViewById(R.id.card_input_submit));
        cancelButton = ((Button) findViewById(R.id.card_input_cancel));

        // The size span covers only the hint, so typed text keeps the field's own size.
        // getDimension returns pixels and the cast truncates them, e.g. 18.6 becomes 18.
        SpannableString ss = new SpannableString(this.context.getResources().getString(R.string.input_card_num_tips));
        final int textsize = (int) (this.context.getResources().getDimension(R.dimen.card_id_input_hint_textsize));
        AbsoluteSizeSpan textsizeSpan = new AbsoluteSizeSpan(textsize, true);
        ss.setSpan(textsizeSpan, 0, ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cardIdInput.setHint(new SpannedString(ss));

        SpannableString ss2 = new SpannableString(this.context.getResources().getString(R.string.input_card_ps_tips));
        ss2.setSpan(textsizeSpan, 0, ss2.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cardPsInput.setHint(new SpannedString(ss2));
        inputMethodManager = ((InputMethodManager) context.getSystemService("input_method"));
        cardIdInput.setOnFocusChangeListener(this);
        cardPsInput.setOnFocusChangeListener(this);
        submitButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);
        // For a tap, the touch listener runs before the click. The two share touchGuard, so each
        // tap clears a field and toggles the keyboard once: touch down acts and sets the guard,
        // and the click then skips and clears it.
        cardIdInput.setOnTouchListener(new CardIdTouchListener(this));
        cardPsInput.setOnTouchListener(new CardPsTouchListener(this));

        cardIdInput.setOnClickListener(new CardIdClickListener(this));
        cardPsInput.setOnClickListener(new CardPsClickListener(this));
        submitButton.setOnClickListener(new SubmitClickListener(this));
        submitButton.setOnTouchListener(new SubmitTouchListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        cancelButton.setOnTouchListener(new CancelTouchListener(this));
    }

    @Override
    public final void onFocusChange(View view, boolean flag) {
        // Buttons show the highlight colour while focused and white otherwise. Focus gained or
        // lost on either field hides the keyboard; e.g. moving from the card-number field to
        // submit hides it and highlights submit.
        switch (view.getId()) {
            default:
                break;
            case R.id.card_input_cancel:
                if (flag) {
                    cancelButton.setTextColor(Color.parseColor("#fef4a4"));
                    return;
                }
                cancelButton.setTextColor(Color.parseColor("#ffffff"));
                break;

            case R.id.card_input_submit:
                if (flag) {
                    submitButton.setTextColor(Color.parseColor("#fef4a4"));
                    return;
                }
                submitButton.setTextColor(Color.parseColor("#ffffff"));
                break;

            case R.id.card_id_input:
                inputMethodManager.hideSoftInputFromWindow(cardPsInput.getWindowToken(), 0);
                break;

            case R.id.card_ps_input:
                inputMethodManager.hideSoftInputFromWindow(cardPsInput.getWindowToken(), 0);
                break;
        }
    }

    @Override
    public final void onBackPressed() {
        // Runs before the superclass handles back, which may dismiss and so run onStop, so
        // submitted is false before onStop reads it.
        submitted = false;
        super.onBackPressed();
    }

    @Override
    public final void onStop() {
        // Runs after dismiss, so submit, cancel and back all end here.
        super.onStop();
        // Read before the fields are cleared at the end of this method. A cancel reads them as
        // empty, so the card typed is paid only on submit.
        final String cardId = this.submitted ? this.cardIdInput.getText().toString().trim() : "";
        final String cardPsw = this.submitted ? this.cardPsInput.getText().toString().trim() : "";

        ResultListener listener = this.resultListener;
        if (listener != null) {
            boolean submitted = this.submitted;
            // The listener's handler must be MainActivity's, or this cast throws.
            MainActivity.MessageHandler handler = (MainActivity.MessageHandler) listener.getHandler();
            // The paying toast shows only for submit; on cancel pay below runs only as for empty
            // fields.
            if (submitted) {
                Context activity = handler.activity;
                EXUtils.showToast(activity, activity.getString(R.string.paying), 17, 0, 0,
                        (int) handler.activity.getResources().getDimension(R.dimen.pay_tips_text_size));
            }
            // Pay runs when both fields are filled, which they are only on submit.
            if (!TextUtils.isEmpty(cardId) && !TextUtils.isEmpty(cardPsw)) {
                MainActivity.getExActer(handler.activity).pay(handler.activity, cardId, cardPsw);
            } else if (!MainActivity.getExActer(handler.activity).isLoginOK()) {
                // Reached with an empty field only when isLoginOK is false; e.g. after cancel
                // before login, pay gets two empty strings, while a logged-in cancel calls
                // nothing.
                MainActivity.getExActer(handler.activity).pay(handler.activity, cardId, cardPsw);
            }
        }

        // Clearing here means the next show starts with empty fields, whichever way this one
        // closed.
        this.cardIdInput.setText("");
        this.cardPsInput.setText("");
    }
}
