/*
 * Playback settings menu: a top list of titles opens one of three option lists, for speed, ratio
 * and decode, while two more entries report at once. The constructor stores the current values.
 * onCreate finds the views, attaches one shared focus listener and one shared click listener, and
 * colours each option whose tag equals its current value. Clicking an option parses its String tag
 * as a float, passes it with a category number to the result listener and dismisses the dialog.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.hqyc.ai.R;
import com.zalvetor.DetailActivity;

public final class PlaybackSettingsDialog extends Dialog {

    public LinearLayout speedRoot;
    public LinearLayout setRoot;
    public LinearLayout ratioRoot;
    public LinearLayout decodeRoot;

    public TextView speedTitle;
    public TextView ratioTitle;
    public TextView decodeTitle;

    public TextView ratio4x3;
    public TextView ratio16x9;
    public TextView ratio21x9;
    public TextView softDecode;
    public TextView hardDecode;
    public TextView subTitle;
    public TextView subSet;

    /**
     * Current values, compared with each option's tag in onCreate to pick its text colour; nothing
     * else reads them.
     */
    public float speed;
    public float ratio;
    public float decode;

    public Context context;
    /**
     * Speed options in the order onCreate fills them; index 0 is focused when the speed list
     * opens.
     */
    public TextView[] speedViews = new TextView[5];
    public SettingsFocusListener focusListener;
    public SettingsClickListener clickListener;

    /**
     * Stored as SettingsListener, but every report casts it to
     * DetailActivity.SettingResultListener, so a listener of any other class throws
     * ClassCastException on the first reporting click.
     */
    public SettingsListener resultListener;

    /**
     * Has no methods; results reach the listener only through
     * DetailActivity.SettingResultListener.
     */
    public interface SettingsListener {
    }

    public void setOnResultListener(final SettingsListener listener) {
        resultListener = listener;
    }

    /**
     * Takes the current values before any view exists; the matching options are coloured when
     * onCreate runs.
     */
    public PlaybackSettingsDialog(Context context, float speed, float ratio, float decode) {
        super(context, R.style.KeyBoardDialog);

        this.context = context;
        this.speed = speed;
        this.ratio = ratio;
        this.decode = decode;
    }

    /**
     * An inner class, so it can read the dialog's context. Each listed id, titles and options
     * alike, gets the focus colour as its background while focused and a transparent background
     * otherwise; other ids are left unchanged.
     */
    public final class SettingsFocusListener implements View.OnFocusChangeListener {
        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.decode_title_text_v:
                case R.id.ds_title_text_v:
                case R.id.hard_decode_text_v:
                case R.id.rp_16_9:
                case R.id.rp_21_9:
                case R.id.rp_4_3:
                case R.id.rp_title_text_v:
                case R.id.soft_decode_text_v:
                case R.id.sub_set_text_v:
                case R.id.sub_title_text_v:
                case R.id.text0_75x:
                case R.id.text1_25x:
                case R.id.text1_5x:
                case R.id.text1x:
                case R.id.text2x:
                    if (hasFocus) {
                        v.setBackgroundColor(context.getColor(R.color.main_line_color));
                    } else {
                        v.setBackgroundColor(context.getColor(android.R.color.transparent));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static, and holds the dialog passed in; a null dialog turns every click into a no-op.
     */
    public static final class SettingsClickListener implements View.OnClickListener {
        public PlaybackSettingsDialog dialog;

        public SettingsClickListener(PlaybackSettingsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View view) {
            if (dialog == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.text2x:
                case R.id.text1_5x:
                case R.id.text1_25x:
                case R.id.text1x:
                case R.id.text0_75x:
                    // Speed options report their tag with category 0; e.g. a tag of "1.5" reports
                    // 1.5f. Without a listener or a tag nothing is reported, but the dialog still
                    // dismisses.
                    if ((dialog.resultListener != null) && (view.getTag() != null)) {
                        float selectValue = Float.parseFloat((String) view.getTag());
                        ((DetailActivity.SettingResultListener) dialog.resultListener).onSettingSelected(selectValue, 0);

                    }
                    dialog.dismiss();
                    break;


                // Title clicks hide the top list, show one option list and focus an entry in it,
                // so key navigation starts there; they never dismiss.
                case R.id.ds_title_text_v:
                    dialog.setRoot.setVisibility(View.GONE);
                    dialog.speedRoot.setVisibility(View.VISIBLE);
                    dialog.speedViews[0].requestFocus();
                    break;

                case R.id.decode_title_text_v:
                    dialog.setRoot.setVisibility(View.GONE);
                    dialog.decodeRoot.setVisibility(View.VISIBLE);
                    dialog.hardDecode.requestFocus();
                    break;

                case R.id.rp_title_text_v:
                    dialog.setRoot.setVisibility(View.GONE);
                    dialog.ratioRoot.setVisibility(View.VISIBLE);
                    dialog.ratio16x9.requestFocus();
                    break;

                case R.id.rp_4_3:
                case R.id.rp_16_9:
                case R.id.rp_21_9:
                    // Ratio options report their tag with category 1, and decode options with
                    // category 3. A tag that is not a float string throws from the String cast or
                    // parseFloat.
                    if ((dialog.resultListener != null) && (view.getTag() != null)) {
                        float selectValue = Float.parseFloat((String) view.getTag());
                        ((DetailActivity.SettingResultListener) dialog.resultListener).onSettingSelected(selectValue, 1);
                    }
                    dialog.dismiss();
                    break;

                case R.id.soft_decode_text_v:
                case R.id.hard_decode_text_v:
                    if ((dialog.resultListener != null) && (view.getTag() != null)) {
                        float selectValue = Float.parseFloat((String) view.getTag());
                        ((DetailActivity.SettingResultListener) dialog.resultListener).onSettingSelected(selectValue, 3);
                    }
                    dialog.dismiss();
                    break;

                // These two entries carry no value: they report -1 with category 4 or 5 and need
                // no tag.
                case R.id.sub_title_text_v:
                    if (dialog.resultListener != null) {
                        ((DetailActivity.SettingResultListener) dialog.resultListener).onSettingSelected(-1, 4);
                    }
                    dialog.dismiss();
                    break;

                case R.id.sub_set_text_v:
                    if (dialog.resultListener != null) {
                        ((DetailActivity.SettingResultListener) dialog.resultListener).onSettingSelected(-1, 5);
                    }
                    dialog.dismiss();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_dspeedlayout);

        // Both listeners are built before any view is wired, and each is shared by every view it
        // is attached to.
        focusListener = new SettingsFocusListener();
        clickListener = new SettingsClickListener(this);

        speedTitle = (TextView) findViewById(R.id.ds_title_text_v);
        ratioTitle = (TextView) findViewById(R.id.rp_title_text_v);
        decodeTitle = (TextView) findViewById(R.id.decode_title_text_v);

        speedRoot = (LinearLayout) findViewById(R.id.speed_root_v);
        setRoot = (LinearLayout) findViewById(R.id.set_root_v);
        ratioRoot = (LinearLayout) findViewById(R.id.rp_root_v);

        ratio16x9 = (TextView) findViewById(R.id.rp_16_9);
        ratio4x3 = (TextView) findViewById(R.id.rp_4_3);
        ratio21x9 = (TextView) findViewById(R.id.rp_21_9);

        decodeRoot = (LinearLayout) findViewById(R.id.decode_root_v);
        softDecode = (TextView) findViewById(R.id.soft_decode_text_v);
        hardDecode = (TextView) findViewById(R.id.hard_decode_text_v);

        subTitle = (TextView) findViewById(R.id.sub_title_text_v);
        subSet = (TextView) findViewById(R.id.sub_set_text_v);

        // This fill order fixes index 0 as text2x, which the speed title click focuses.
        speedViews[0] = (TextView) findViewById(R.id.text2x);
        speedViews[1] = (TextView) findViewById(R.id.text1_5x);
        speedViews[2] = (TextView) findViewById(R.id.text1_25x);
        speedViews[3] = (TextView) findViewById(R.id.text1x);
        speedViews[4] = (TextView) findViewById(R.id.text0_75x);

        speedTitle.setOnFocusChangeListener(focusListener);
        ratioTitle.setOnFocusChangeListener(focusListener);
        decodeTitle.setOnFocusChangeListener(focusListener);
        ratio4x3.setOnFocusChangeListener(focusListener);
        ratio16x9.setOnFocusChangeListener(focusListener);
        ratio21x9.setOnFocusChangeListener(focusListener);
        softDecode.setOnFocusChangeListener(focusListener);
        hardDecode.setOnFocusChangeListener(focusListener);
        subTitle.setOnFocusChangeListener(focusListener);
        subSet.setOnFocusChangeListener(focusListener);

        // Each title and option gets the click listener; the click switch decides by view id what
        // each one does.
        speedTitle.setOnClickListener(clickListener);
        ratioTitle.setOnClickListener(clickListener);
        decodeTitle.setOnClickListener(clickListener);

        ratio16x9.setOnClickListener(clickListener);
        ratio4x3.setOnClickListener(clickListener);
        ratio21x9.setOnClickListener(clickListener);

        softDecode.setOnClickListener(clickListener);
        hardDecode.setOnClickListener(clickListener);

        subTitle.setOnClickListener(clickListener);
        subSet.setOnClickListener(clickListener);

        // Each speed view must carry a String tag that parses as a float, or onCreate throws. The
        // comparison is exact: speed 1.25f equals parseFloat("1.25"), and a speed that equals no
        // tag leaves all five white.
        for (int i = 0; i < speedViews.length; i++) {
            speedViews[i].setOnClickListener(clickListener);
            speedViews[i].setOnFocusChangeListener(focusListener);

            if (speed == Float.parseFloat((String) speedViews[i].getTag())) {
                speedViews[i].setTextColor(context.getColor(R.color.detail_cardView_select));
            } else {
                speedViews[i].setTextColor(context.getColor(android.R.color.white));
            }
        }

        // Ratio and decode options are coloured by the same exact tag comparison, each against its
        // own current value; the two subtitle entries are not coloured.
        if (ratio == Float.parseFloat((String) ratio16x9.getTag())) {
            ratio16x9.setTextColor(context.getColor(R.color.detail_cardView_select));
        } else {
            ratio16x9.setTextColor(context.getColor(android.R.color.white));
        }

        if (ratio == Float.parseFloat((String) ratio4x3.getTag())) {
            ratio4x3.setTextColor(context.getColor(R.color.detail_cardView_select));
        } else {
            ratio4x3.setTextColor(context.getColor(android.R.color.white));
        }

        if (ratio == Float.parseFloat((String) ratio21x9.getTag())) {
            ratio21x9.setTextColor(context.getColor(R.color.detail_cardView_select));
        } else {
            ratio21x9.setTextColor(context.getColor(android.R.color.white));
        }

        if (decode == Float.parseFloat((String) hardDecode.getTag())) {
            hardDecode.setTextColor(context.getColor(R.color.detail_cardView_select));
        } else {
            hardDecode.setTextColor(context.getColor(android.R.color.white));
        }
        if (decode == Float.parseFloat((String) softDecode.getTag())) {
            softDecode.setTextColor(context.getColor(R.color.detail_cardView_select));
        } else {
            softDecode.setTextColor(context.getColor(android.R.color.white));
        }

    }

    @Override
    public final void show() {
        // The window changes come after super.show(), which runs onCreate on the first call, and
        // setAttributes applies them at the end.
        super.show();

        final Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Bottom and right gravity with full height pins the window to the right edge from top to
        // bottom; the width is not changed here.
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;


        // Zero decor padding lets the content reach the window edges. The flags hide the status
        // and navigation bars, and immersive sticky shows them only briefly after a swipe.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.setAttributes(params);

    }
}
