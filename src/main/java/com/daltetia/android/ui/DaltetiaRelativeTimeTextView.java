/*
 * Every path to the screen goes through the setText override: the parent's own updates, and
 * refresh, which each of the three setters calls after storing its value. The override swaps any
 * non-empty text for relativeText, which picks the seconds label, a plain duration or the
 * platform's relative span and fits it into formatString.
 */
package com.daltetia.android.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.daltetia.android.R;

/**
 * The "last seen" / "connected since" line of a tag: a RelativeTimeTextView (which refreshes itself
 * every minute) whose text is put in the given format string (its %s takes the time, e.g.
 * "Last seen %s" gives "Last seen 5 minutes ago"). Under a minute the seconds label is shown
 * instead. With removeSince the time is a plain duration without "ago" ("Connected for %s" gives
 * "Connected for 5 minutes").
 */
public class DaltetiaRelativeTimeTextView extends RelativeTimeTextView {

    private long referenceTime;
    private String formatString;
    private String secondsLabel;
    private boolean removeSince;

    public DaltetiaRelativeTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DaltetiaRelativeTimeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setReferenceTime(long referenceTime) {
        // Stored before the parent call so that any text the parent sets during it is rebuilt from
        // the new time.
        this.referenceTime = referenceTime;
        super.setReferenceTime(referenceTime);
    }

    public void setFormatString(String formatString) {
        this.formatString = formatString;
        refresh();
    }

    public void setSecondsLabel(String secondsLabel) {
        this.secondsLabel = secondsLabel;
        refresh();
    }

    public void setRemoveSince(boolean removeSince) {
        this.removeSince = removeSince;
        refresh();
    }

    private void refresh() {
        // Nothing is shown until a positive reference time and a format are both set, so the
        // setters may be called in any order.
        if (referenceTime > 0 && formatString != null) {
            setText(relativeText());
        }
    }

    /**
     * The parent's own relative text (set on each minute's refresh) is replaced by the formatted
     * one; any other text, such as "", is shown as given.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (referenceTime > 0 && formatString != null && text != null && text.length() > 0) {
            text = relativeText();
        }
        super.setText(text, type);
    }

    private String relativeText() {
        long now = System.currentTimeMillis();
        // A reference time in the future counts as 0 elapsed.
        long elapsed = Math.max(0, now - referenceTime);
        if (elapsed < DateUtils.MINUTE_IN_MILLIS && secondsLabel != null) {
            return secondsLabel;
        }
        CharSequence time = removeSince ? duration(elapsed)
                : DateUtils.getRelativeTimeSpanString(referenceTime, now, DateUtils.MINUTE_IN_MILLIS);
        // A format without % gets the time appended after a space, e.g. "Last seen" gives "Last
        // seen 5 minutes ago".
        return formatString.contains("%") ? String.format(formatString, time) : formatString + " " + time;
    }

    private String duration(long elapsed) {
        // Only whole units are shown: 119 minutes gives 1 hour and 50 hours gives 2 days, and
        // under a minute without a seconds label gives the 0 minutes form.
        long minutes = elapsed / DateUtils.MINUTE_IN_MILLIS;
        if (minutes < 60) {
            return getResources().getQuantityString(R.plurals.tools_duration_minutes, (int) minutes, (int) minutes);
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return getResources().getQuantityString(R.plurals.tools_duration_hours, (int) hours, (int) hours);
        }
        int days = (int) (hours / 24);
        return getResources().getQuantityString(R.plurals.tools_duration_days, days, days);
    }
}
