/*
 * Drives the search screen through its widgets as a user would. Each test sets the fields and the
 * category spinner, clicks Search and reads the labels back from the list adapter. The tests pin
 * down the six default marks and filtering by label, mark and category, alone and together. They
 * also check the toasts and the alert for empty, unmatched and non-numeric input, Clear resetting
 * the form, row formatting driven by preferences, and the DAO's single-record lookup.
 */
package com.zallelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.zallelix.R;
import com.zallelix.entity.ResultEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        // setupActivity runs the full lifecycle, so the DAO is open and the default marks are
        // already stored when each test body starts.
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void startsOnTheSearchScreen() {
        assertTrue(activity.findViewById(R.id.editTextSearchTxT) instanceof EditText);
        assertTrue(activity.findViewById(R.id.editTextSearchMark) instanceof EditText);
        Spinner categories = activity.findViewById(R.id.spinnerSearchGroup);
        // Five entries, with "All" at position 0; search() takes these positions as its category
        // argument.
        assertEquals(5, categories.getCount());
        assertEquals("All", categories.getSelectedItem());
        assertTrue(activity.findViewById(android.R.id.list) instanceof ListView);
        assertEquals("Search", ((Button) activity.findViewById(R.id.buttonSearch)).getText().toString());
        assertEquals("Clear", ((Button) activity.findViewById(R.id.buttonClear)).getText().toString());
        assertEquals("Add", ((Button) activity.findViewById(R.id.buttonAdd)).getText().toString());
    }

    @Test
    public void firstRunInsertsTheDefaultMarksWithKeysResolved() {
        List<String> labels = new ArrayList<>();
        for (ResultEntity e : activity.getDao().selectAll()) {
            labels.add(e.getLabel());
        }
        assertEquals(6, labels.size());
        assertTrue(labels.contains("Heart"));
        // The stored description key comes back resolved to its text, while getLabelKey still
        // returns the raw key.
        ResultEntity water = activity.getDao().select("Water vein", 7.5f, "geobiology", false);
        assertEquals("Underground running water.", water.getDescription());
        assertEquals("water", water.getLabelKey());
        assertFalse(water.isPersonal());
        // label and description with a value and no key
        ResultEntity gold = activity.getDao().select("Gold", 5.5f, "other", false);
        assertEquals("Metal", gold.getDescription());
        assertEquals("Copper", activity.getDao().select("Copper", 22.5f, "other", false).getLabel());
    }

    @Test
    public void searchesByLabelMarkCategoryAndTogether() {
        // With all three criteria empty no search is made, and the result is an empty list. The
        // toast goes through the messenger's handler, so the main looper must be idled before the
        // toast can be read.
        assertTrue(search("", "", 0).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter a label, a mark or a category to search.", ShadowToast.getTextOfLatestToast());
        // Label matching ignores case and matches a part of the label: "VEIN" finds "Water vein".
        assertEquals(List.of("Water vein"), search("VEIN", "", 0));
        // gap 1 around 12: 11 to 13
        assertEquals(List.of("Heart"), search("", "12", 0));
        assertEquals(List.of("Heart", "Liver"), search("", "", 4));
        assertEquals(List.of("Global grid line", "Water vein"), search("e", "", 3));
        // Criteria combine: mark 2 with the default gap of 1 covers 1 to 3, which includes Global
        // grid line's 2.5 cm.
        assertEquals(List.of("Global grid line"), search("l", "2", 3));
    }

    @Test
    public void enterInTheLabelFieldSearches() {
        EditText label = activity.findViewById(R.id.editTextSearchTxT);
        label.setText("gold");
        // A full Enter press in the label field, key down then key up, runs the search without a
        // click on the button.
        label.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        label.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(List.of("Gold"), shown());
    }

    @Test
    public void rowsShowCutLabelConvertedMarkAndCategoryColours() {
        // commit() writes at once, so the adapter reads the new length and unit when it builds the
        // row; the values are strings, the form preference screens store.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("visibleLabelLength", "10").putString("antennaUnit", "inches").commit();
        search("", "", 3);
        ListView list = activity.findViewById(android.R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        TextView label = row.findViewById(R.id.tvLabel);
        // A visible length of 10 keeps 7 characters and adds "...": "Global " plus "..." gives
        // "Global ...", 10 characters in all.
        assertEquals("Global ...", label.getText().toString());
        // 2.5 cm shown in inches
        assertEquals("0.9843", ((TextView) row.findViewById(R.id.tvMark)).getText().toString());
        // The row colours follow the mark's category: the category at spinner position 3 gives
        // this background and black text.
        assertEquals(Color.rgb(0x7F, 0xFF, 0xFF), ((ColorDrawable) label.getBackground()).getColor());
        assertEquals(Color.BLACK, label.getCurrentTextColor());
    }

    @Test
    public void noResultToastsAndClearsTheForm() {
        // An unmatched search shows a toast and also resets the label field and the spinner.
        assertTrue(search("nothing like this", "", 2).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No mark found.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.editTextSearchTxT));
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinnerSearchGroup)).getSelectedItemPosition());
    }

    @Test
    public void markThatIsNotANumberAlertsAndKeepsTheForm() {
        // A mark that cannot be parsed shows an alert rather than a toast, and both fields keep
        // what was typed.
        search("gold", "1.2.3", 0);
        assertEquals("The mark must be a number.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("gold", text(R.id.editTextSearchTxT));
        assertEquals("1.2.3", text(R.id.editTextSearchMark));
    }

    @Test
    public void clearEmptiesFieldsSpinnerAndList() {
        // A search with results comes first, so Clear is shown emptying a filled list.
        search("e", "7", 3);
        activity.findViewById(R.id.buttonClear).performClick();
        assertEquals("", text(R.id.editTextSearchTxT));
        assertEquals("", text(R.id.editTextSearchMark));
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinnerSearchGroup)).getSelectedItemPosition());
        assertTrue(shown().isEmpty());
    }

    @Test
    public void singleLookupMatchesLabelMarkCategoryAndPersonalFlag() {
        // The label lookup trims spaces and ignores case. The category and the personal flag must
        // both match, and the mark must match exactly: 13.6 misses Liver's 13.5.
        assertEquals("Liver", activity.getDao().select(" liver ", 13.5f, "medicin", false).getLabel());
        assertNull(activity.getDao().select("liver", 13.5f, "other", false));
        assertNull(activity.getDao().select("liver", 13.5f, "medicin", true));
        assertNull(activity.getDao().select("liver", 13.6f, null, false));
        // With label, mark and category all null, nothing is filtered, so a record is still
        // returned.
        assertEquals("Global grid line", activity.getDao().select(null, null, null, false).getLabel());
        assertEquals("Gold", activity.getDao().select("gold", null, "metal", false).getLabel());
    }

    /**
     * Fills the form, clicks Search and returns the labels the list adapter then holds, in adapter
     * order.
     */
    private List<String> search(String label, String mark, int category) {
        ((EditText) activity.findViewById(R.id.editTextSearchTxT)).setText(label);
        ((EditText) activity.findViewById(R.id.editTextSearchMark)).setText(mark);
        ((Spinner) activity.findViewById(R.id.spinnerSearchGroup)).setSelection(category);
        activity.findViewById(R.id.buttonSearch).performClick();
        return shown();
    }

    /**
     * Reads from the adapter, so the rows need not be laid out on screen.
     */
    private List<String> shown() {
        ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(((ResultEntity) adapter.getItem(i)).getLabel());
        }
        return labels;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
