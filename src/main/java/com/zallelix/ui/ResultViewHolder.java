/*
 * Holds the label and mark text views of one result row, so the adapter can set text and colours
 * without looking the views up again, and is kept as the row view's tag.
 */
package com.zallelix.ui;

import android.widget.TextView;

import java.io.Serializable;

public class ResultViewHolder implements Serializable {

    private static final long serialVersionUID = 1;

    /**
     * TextView for the label
     */
    private TextView tvLabel;
    /**
     * TextView for the mark
     */
    private TextView tvMark;

    public TextView getTvLabel() {
        return tvLabel;
    }

    public void setTvLabel(TextView tvLabel) {
        this.tvLabel = tvLabel;
    }

    public TextView getTvMark() {
        return tvMark;
    }

    public void setTvMark(TextView tvMark) {
        this.tvMark = tvMark;
    }

    public void setBackgroundColor(int color) {
        // Colours are applied only once both views are set, and otherwise the call does nothing.
        if (tvMark != null && tvLabel != null) {
            tvMark.setBackgroundColor(color);
            tvLabel.setBackgroundColor(color);
        }
    }

    public void setTextColor(int color) {
        if (tvMark != null && tvLabel != null) {
            tvMark.setTextColor(color);
            tvLabel.setTextColor(color);
        }
    }

    @Override
    public String toString() {
        // Joins the label text and the mark text with a single space.
        return getTvLabel().getText() + " " + getTvMark().getText();
    }
}
