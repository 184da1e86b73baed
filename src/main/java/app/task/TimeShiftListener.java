package app.task;

import android.text.TextUtils;
import android.view.View;

import app.ui.list.EpgAdapter;

import com.zalvolio.iptvgo.activity.TimeShiftPlayActivity;

public final class TimeShiftListener implements EpgAdapter.OnEpgFocusListener {

    public final TimeShiftPlayActivity activity;

    @Override
    public void onEpgFocus(boolean epgVisible, boolean channelLabelMarquee) {
        // GONE, unlike INVISIBLE, also frees the layout space.
        this.activity.binding.epgLayout.setVisibility(epgVisible ? View.VISIBLE : View.GONE);
        // A marquee scrolls only while the view is selected, so ellipsize and setSelected must
        // change together.
        this.activity.binding.channelNameText.setEllipsize(channelLabelMarquee ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        this.activity.binding.channelNameText.setSelected(channelLabelMarquee);
    }

    public TimeShiftListener(TimeShiftPlayActivity activity) {
        this.activity = activity;
    }
}
