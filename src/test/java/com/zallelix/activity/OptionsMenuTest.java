/*
 * Exercises the search screen's options menu. The preferences screen opens for result, checks the
 * values entered, and leaves the form cleared on return. The antenna unit and antenna length
 * preferences convert marks both ways. The e-mail item exports every mark as CSV through a content
 * provider, and restore brings back the default marks while keeping personal ones. Preference
 * edits go through the real dialog by way of enter, while the conversion tests write the shared
 * preferences directly.
 */
package com.zallelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.zallelix.R;
import com.zallelix.entity.ResultEntity;
import com.zallelix.service.SendEmailService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

    private MainActivity main;

    @Before
    public void start() {
        main = Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void preferencesRefuseInvalidValuesKeepAcceptedOnesAndClearTheFormOnReturn() {
        ((EditText) main.findViewById(R.id.editTextSearchTxT)).setText("gold");
        // clickMenuItem returns true only when the screen handled the item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menuPreferences));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request code 2 is the preferences screen, whose result clears the search form even when
        // cancelled.
        assertEquals(2, started.requestCode);
        assertEquals(PreferencesActivity.class.getName(), started.intent.getComponent().getClassName());
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, started.intent).setup().get();
        SharedPreferences values = PreferenceManager.getDefaultSharedPreferences(prefs);

        // Each pair must be refused with an ERROR alert and must leave the stored value as it was:
        // a negative gap, a non-integer gap, a label length of 7 and an antenna length of 4.9.
        String[][] refused = {{"searchGap", "-1"}, {"searchGap", "2.5"}, {"visibleLabelLength", "7"},
                {"antennaLength", "4.9"}};
        for (String[] entry : refused) {
            // Read before the entry, so the check also holds for a key with no stored value yet:
            // null before and after.
            String before = values.getString(entry[0], null);
            enter(prefs, entry[0], entry[1]);
            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("ERROR", shadowOf(error).getTitle().toString());
            assertEquals(before, values.getString(entry[0], null));
            error.dismiss();
        }
        // Accepted values are stored as the typed strings.
        enter(prefs, "searchGap", "3");
        enter(prefs, "antennaLength", "35.5");
        assertEquals("3", values.getString("searchGap", null));
        assertEquals("35.5", values.getString("antennaLength", null));

        // A cancelled result still clears the label typed before the menu was opened.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", ((TextView) main.findViewById(R.id.editTextSearchTxT)).getText().toString());
    }

    @Test
    public void unitPreferenceConvertsTheSearchedAndShownMarks() {
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("antennaUnit", "ft").commit();
        // 0.25 ft is 7.62 cm: gap 1 finds Water vein at 7.5 cm
        ((EditText) main.findViewById(R.id.editTextSearchMark)).setText("0.25");
        main.findViewById(R.id.buttonSearch).performClick();
        ListView list = main.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Water vein", ((ResultEntity) list.getAdapter().getItem(0)).getLabel());
        TextView mark = list.getAdapter().getView(0, null, list).findViewById(R.id.tvMark);
        // The shown mark is converted back: 7.5 cm / 30.48 = 0.24606 ft, shown with four decimals
        // as 0.2461.
        assertEquals("0.2461", mark.getText().toString());
    }

    @Test
    public void antennaPreferenceConvertsTheSavedAndShownMarks() {
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("antennaLength", "30").commit();
        // Add starts the edit screen; here the started intent is taken without its request code.
        main.findViewById(R.id.buttonAdd).performClick();
        ViewResult view = Robolectric.buildActivity(ViewResult.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        ((EditText) view.findViewById(R.id.editTextLabel)).setText("Converted");
        ((EditText) view.findViewById(R.id.editTextMark)).setText("10");
        view.findViewById(R.id.buttonSave).performClick();
        // 10 on a 30 cm antenna is 40 - (30 - 10) = 20 on the 40 cm reference
        ResultEntity saved = main.getDao().select("converted", 20f, "other", true);

        Intent edit = new Intent(main, ViewResult.class).putExtra("Info", saved);
        view = Robolectric.buildActivity(ViewResult.class, edit).setup().get();
        // The stored 20 is shown back by the reverse step: 20 - (40 - 30) = 10 for a 30 cm
        // antenna.
        assertEquals("10.0", ((EditText) view.findViewById(R.id.editTextMark)).getText().toString());
    }

    @Test
    public void emailHandsAllMarksAsCsvToTheChooser() throws Exception {
        assertTrue(shadowOf(main).clickMenuItem(R.id.menuSendEmail));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Sending is started for result with SEND_EMAIL, the code the base screen's
        // onActivityResult logs.
        assertEquals(SendEmailService.SEND_EMAIL, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        // The chooser wraps the SEND intent in EXTRA_INTENT, and the CSV file travels as an
        // EXTRA_STREAM content URI under the app's provider authority.
        Intent email = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        Uri attachment = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zallelix.provider", attachment.getAuthority());

        String csv;
        // The attachment is read through the content resolver, as an app receiving the URI would
        // read it.
        try (InputStream in = main.getContentResolver().openInputStream(attachment)) {
            csv = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String[] lines = csv.split("\n");
        assertEquals("Mark;Category;Label;Description;Personal", lines[0]);
        // One header line plus the six default marks, with Water vein as the third data row in
        // lines[3].
        assertEquals(7, lines.length);
        assertEquals("7.5;geobiology;Water vein;Underground running water.;FALSE", lines[3]);
    }

    @Test
    public void restoreBringsDefaultsBackAndKeepsPersonalMarks() {
        // Deleting a default mark and adding a personal one sets up both halves of the restore
        // check.
        ResultEntity heart = main.getDao().select("heart", 11.25f, "medicin", false);
        main.getDao().delete(heart);
        ResultEntity own = new ResultEntity("Own", 1f);
        own.setPersonal(Boolean.TRUE);
        main.getDao().insert(own);

        assertTrue(shadowOf(main).clickMenuItem(R.id.menuReset));

        assertNotNull(main.getDao().select("heart", 11.25f, "medicin", false));
        assertNotNull(main.getDao().select("own", 1f, null, true));
        // Seven records: the six defaults, with Heart back, plus the personal mark that was kept.
        assertEquals(7, main.getDao().selectAll().size());
    }

    /** Types a value in the preference's dialog and presses OK, as a user does */
    private static void enter(PreferencesActivity prefs, String key, String value) {
        // The row clicked is the preference's order value, so the rows on the screen must sit at
        // their order positions.
        EditTextPreference preference = (EditTextPreference) prefs.getPreferenceScreen().findPreference(key);
        ListView list = prefs.getListView();
        // The list shadow needs its rows populated before it can click one.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(preference.getOrder());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text is set after the dialog opens, because opening the dialog loads the stored
        // value into the edit text.
        preference.getEditText().setText(value);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work, such as the error alert, before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
