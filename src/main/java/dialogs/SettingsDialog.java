/*
 * The dialog inflates the subtitle settings layout without a title bar and hands its stored
 * listener to the SubtitleStylePanel inside it.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dream.hqyc.ai.R;

import ui.SubtitleStylePanel;

/**
 * Subtitle style settings (size, colour, position) over the player; each choice is applied at
 * once through the listener.
 */
public class SettingsDialog extends DialogFragment {
    private SubtitleStylePanel.OnStyleChangedListener listener;

    /**
     * Must be called before the view is created; onCreateView passes the field to the panel only
     * once.
     */
    public void setOnSettingListener(SubtitleStylePanel.OnStyleChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme and only drops the title.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subtitle_settings_dialog, container, false);
        SubtitleStylePanel panel = view.findViewById(R.id.subtitle_style_panel);
        // A null listener is passed on as it is.
        panel.setOnStyleChangedListener(listener);
        return view;
    }
}
