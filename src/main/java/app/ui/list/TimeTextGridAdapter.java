/*
 * Shows rows of columns strings joined by two spaces and colours each row by its start time: white
 * once the time has been reached, grey while it is still ahead.
 */
package app.ui.list;

import android.graphics.Color;

import app.data.AppConfig;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class TimeTextGridAdapter extends TextAdapter {
    public String datePrefix;

    public TimeTextGridAdapter(List<String> items, int columns) {
        super(items, columns);
    }

    @Override
    public void onBindViewHolder(TextViewHolder viewHolder, int position) {

        String content;
        if (columns > 1) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < columns - 1; ++i) {
                builder.append(items.get(position * columns + i));
                builder.append("  ");
            }
            builder.append(items.get(position * columns + columns - 1));
            content = builder.toString();
        } else {
            content = items.get(position);
        }

        viewHolder.contentView.setText(content);

        viewHolder.contentView.setSelected(selectedPosition == position);

        try {
            // datePrefix plus the first five characters of the item at position*3 is parsed with
            // AppConfig's format. The row turns white if that time is at or before now plus
            // playbackOffset. A parse failure is only logged, and the row keeps its previous
            // colour.
            Date date = AppConfig.dateTimeFormat.parse(datePrefix + items.get(position * 3).substring(0, 5));
            Objects.requireNonNull(date);
            if (date.getTime() <= System.currentTimeMillis() + AppConfig.playbackOffset) {
                viewHolder.contentView.setTextColor(Color.WHITE);
            } else {
                viewHolder.contentView.setTextColor(0xFF6F6F6F);
            }
        } catch (ParseException exception) {
            exception.printStackTrace();
        }
    }
}
