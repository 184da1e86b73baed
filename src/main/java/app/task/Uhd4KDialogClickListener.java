/*
 * Applies the choices from a two-group track dialog when any dialog button is pressed, since which
 * is ignored. Each group's current checked id is compared with the id captured when the dialog
 * opened. Only a changed group writes its entry, keyed by the current channel's channelId, into
 * AppConfig.channelNumbers or channelIndexes, using the id of the TrackInfo tagged on the checked
 * button. If either group changed, playback is updated in place or restarted, depending on
 * AppConfig.decoderIndex.
 */
package app.task;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.Uhd4KActivity;

import app.data.AppConfig;
import app.player.TrackInfo;

import java.util.Map;
import java.util.Objects;

public final class Uhd4KDialogClickListener implements DialogInterface.OnClickListener {
    public final Uhd4KActivity activity;
    /**
     * Checked id when the dialog opened; the baseline for detecting a change. RadioGroup reports
     * -1 when nothing is checked.
     */
    public final int initialFirstId;
    public final RadioGroup firstGroup;
    public final View rootView;
    public final int initialSecondId;
    public final RadioGroup secondGroup;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Uhd4KActivity activity = this.activity;
        int initialFirstId = this.initialFirstId;
        RadioGroup firstGroup = this.firstGroup;
        View rootView = this.rootView;
        int initialSecondId = this.initialSecondId;
        RadioGroup secondGroup = this.secondGroup;
        Objects.requireNonNull(activity);
        int saveIndex;
        if (initialFirstId != firstGroup.getCheckedRadioButtonId()) {
            saveIndex = ((TrackInfo) rootView.findViewById(firstGroup.getCheckedRadioButtonId()).getTag()).id;
            Map<String, Integer> channelNumbers = AppConfig.channelNumbers;
            Objects.requireNonNull(activity.currentChannel);
            channelNumbers.put(activity.currentChannel.channelId, saveIndex);
        }
        if (initialSecondId != secondGroup.getCheckedRadioButtonId()) {
            // Choosing rb_sid_none removes the channel's entry instead of storing an id, so no
            // saved choice remains for it.
            if (secondGroup.getCheckedRadioButtonId() == rootView.findViewById(R.id.rb_sid_none).getId()) {
                Map<String, Integer> channelIndexes = AppConfig.channelIndexes;
                Objects.requireNonNull(activity.currentChannel);
                channelIndexes.remove(activity.currentChannel.channelId);
            } else {
                saveIndex = ((TrackInfo) rootView.findViewById(secondGroup.getCheckedRadioButtonId()).getTag()).id;
                Map<String, Integer> channelIndexes = AppConfig.channelIndexes;
                Objects.requireNonNull(activity.currentChannel);
                channelIndexes.put(activity.currentChannel.channelId, saveIndex);
            }
        }
        // Nothing is reapplied when both groups still match their starting ids.
        if (initialFirstId != firstGroup.getCheckedRadioButtonId() || initialSecondId != secondGroup.getCheckedRadioButtonId()) {
            int pageSize = AppConfig.decoderIndex;
            // decoderIndex 1 or 2 uses applyTrackSelection; any other value, such as 0, restarts
            // playback fully.
            if (pageSize == 1 || pageSize == 2) {
                activity.applyTrackSelection();
            } else {
                activity.restartPlayback();
            }
        }
    }

    public Uhd4KDialogClickListener(Uhd4KActivity activity, int initialFirstId, RadioGroup firstGroup, View rootView, int initialSecondId, RadioGroup secondGroup) {
        this.activity = activity;
        this.initialFirstId = initialFirstId;
        this.firstGroup = firstGroup;
        this.rootView = rootView;
        this.initialSecondId = initialSecondId;
        this.secondGroup = secondGroup;
    }
}
