/*
 * Feeds a list view with result entries: it keeps its own list of the entries, inflates or reuses
 * row views, and fills each row's label and mark. The label is cut to a length read from default
 * shared preferences. The mark is written as text, parsed back to a float and passed through two
 * MainActivity conversions before it is shown. Row colours come from the entry's category and from
 * whether it is personal, and each row keeps its two text views in a ResultViewHolder stored as
 * the view tag.
 */
package com.zallelix.ui;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.zallelix.R;
import com.zallelix.activity.MainActivity;
import com.zallelix.entity.ResultEntity;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * List adapter that shows the result entries.
 */
public class ResultAdapter extends BaseAdapter {

    /**
     * Entries.
     */
    private final List<ResultEntity> elements = new Vector<>();

    /**
     * Inflater.
     */
    private final LayoutInflater inflater;

    /**
     * Constructor.
     *
     * @param inflater Layout inflater
     * @param list     List of result element, which is added immediately
     */
    public ResultAdapter(LayoutInflater inflater, List<ResultEntity> list) {
        this.inflater = inflater;
        // Copies the given entries into the adapter's own list, so later changes to the caller's
        // list do not reach the adapter.
        addAllResult(list);
    }

    @Override
    public int getCount() {
        return elements != null ? elements.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || elements == null) {
            return null;
        } else {
            // Positions outside 0 to size minus one give null rather than throwing.
            return elements.isEmpty() || position >= elements.size() ? null : elements.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever the entries are replaced.
        return position;
    }

    /**
     * Clears the list
     */
    public void clear() {
        // Notifies only when something was removed, so clearing an empty list triggers no redraw.
        if (!elements.isEmpty()) {
            elements.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * The given list of elements will replace the current ones.
     *
     * @param list List of elements.
     */
    @SuppressWarnings("WeakerAccess")
    public void addAllResult(Collection<ResultEntity> list) {
        // Old entries are always dropped first, so this replaces rather than appends, and a null
        // or empty argument leaves the adapter empty.
        clear();
        if (list != null && !list.isEmpty()) {
            elements.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int idx, View convertView, ViewGroup parent) {
        ResultViewHolder holder;
        View view;
        // A fresh row is inflated without attaching it to the parent, and its text views are
        // looked up once and kept in the holder tag, which recycled rows then reuse.
        if (convertView == null) {
            holder = new ResultViewHolder();
            view = inflater.inflate(R.layout.result_layout, parent, false);
            TextView tvLabel = (TextView) view.findViewById(R.id.tvLabel);
            TextView tvMark = (TextView) view.findViewById(R.id.tvMark);
            holder.setTvLabel(tvLabel);
            holder.setTvMark(tvMark);
            view.setTag(holder);
        } else {
            holder = (ResultViewHolder) convertView.getTag();
            view = convertView;
        }
        ResultEntity result = elements.get(idx);
        if (result != null) {
            String label = result.getLabel();
            if (label != null) {
                // The preference is stored as a string and parsed here, and the string resource is
                // the fallback when the key is unset.
                int len = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(inflater.getContext())
                        .getString("visibleLabelLength", inflater.getContext().getString(R.string.pref_gui_visible_length_d)));
                // Long labels keep room for the ellipsis: with a limit of 10 and a 15-character
                // label, len becomes 7, so the shown text is 7 characters plus "...", 10 in total.
                if (label.length() > len) {
                    len = len - "...".length();
                    label = label.substring(0, Math.min(len, label.length() - "...".length())) + "...";
                }
                holder.getTvLabel().setText(label);
                holder.getTvMark().setText(String.valueOf(result.getMark()));
                // Each of these three category strings maps to a fixed background: white, light
                // green or light cyan.
                if ("other".equals(result.getCategory())) {
                    //white background
                    holder.setBackgroundColor(Color.WHITE);
                } else if ("medicin".equals(result.getCategory())) {
                    //green background
                    holder.setBackgroundColor(Color.rgb(0xA5, 0xFF, 0x7F));
                } else if ("geobiology".equals(result.getCategory())) {
                    //blue background
                    holder.setBackgroundColor(Color.rgb(0x7F, 0xFF, 0xFF));
                }
                // Personal entries get dark red text, and all others get black.
                if (result.isPersonal()) {
                    holder.setTextColor(Color.rgb(127, 0, 0));
                } else {
                    holder.setTextColor(Color.BLACK);
                }
            }
        }
        float mark;
        try {
            // The mark is read back from the view's text, not from the entity, and text that is
            // not a number is logged and treated as 0.
            mark = Float.parseFloat(holder.getTvMark().getText().toString());
        } catch (NumberFormatException ex) {
            Log.e("e", "Value is :" + holder.getTvMark().getText().toString(), ex);
            mark = 0;
        }
        // The standard conversion runs before the unit conversion, and the converted value
        // replaces the raw mark on screen.
        mark = MainActivity.convertFromStandard(inflater.getContext(), mark);
        mark = MainActivity.convertFromUnit(inflater.getContext(), mark);
        holder.getTvMark().setText(String.valueOf(mark));
        return view;
    }

}
