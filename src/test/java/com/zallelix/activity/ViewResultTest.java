/*
 * Covers the mark edit screen opened from the search screen. The tests add a new mark and refuse
 * an empty label. They edit a tapped default mark whose mark field is locked, save a mark deleted
 * in the meantime, and delete a personal mark after confirmation. Each test builds ViewResult from
 * the intent the search screen started and clicks through it. returnTo then hands the finished
 * screen's result back, and the search screen reports the outcome as a toast.
 */
package com.zallelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zallelix.R;
import com.zallelix.entity.ResultEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewResultTest {

    private MainActivity main;

    @Before
    public void start() {
        main = Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void addedMarkIsSavedReportedAndFound() {
        main.findViewById(R.id.buttonAdd).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ViewResult view = Robolectric.buildActivity(ViewResult.class, started.intent).setup().get();
        // A new mark has nothing to delete, so Delete is hidden.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.buttonDelete).getVisibility());
        // Spinner position 2 is stored as category medicin, as the lookup below shows, and a mark
        // added here is saved as personal.
        fill(view, "Silver", "3.25", "Metal", 2);
        view.findViewById(R.id.buttonSave).performClick();

        assertTrue(view.isFinishing());
        // The toast is shown by the search screen when it receives the result, not by the edit
        // screen.
        returnTo(started, view);
        assertEquals("Changes saved.", ShadowToast.getTextOfLatestToast());
        ResultEntity silver = main.getDao().select("silver", 3.25f, "medicin", true);
        assertEquals("Metal", silver.getDescription());
    }

    @Test
    public void emptyLabelIsRefusedThroughTheCallersMessenger() {
        main.findViewById(R.id.buttonAdd).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ViewResult view = Robolectric.buildActivity(ViewResult.class, intent).setup().get();
        // The intent carries the search screen's messenger, so the edit screen sends its messages
        // through it instead of making its own.
        assertSame(main.messenger, view.messenger);
        // A label of only a space counts as empty even though the mark is filled.
        fill(view, " ", "3", "", 0);
        view.findViewById(R.id.buttonSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("A label and a mark are needed.", ShadowToast.getTextOfLatestToast());
        // The screen stays open after the refusal, so no result goes back.
        assertFalse(view.isFinishing());
    }

    @Test
    public void tappedDefaultMarkIsShownReadOnlyMarkAndSavedOnEdit() {
        ShadowActivity.IntentForResult started = tap("gold");
        ViewResult view = Robolectric.buildActivity(ViewResult.class, started.intent).setup().get();
        EditText mark = view.findViewById(R.id.editTextMark);
        assertEquals("Gold", ((EditText) view.findViewById(R.id.editTextLabel)).getText().toString());
        assertEquals("5.5", mark.getText().toString());
        // A default mark's value cannot be changed: its mark field is disabled, while its label
        // stays editable.
        assertFalse(mark.isEnabled());
        assertEquals(0, ((Spinner) view.findViewById(R.id.spinnerGroup)).getSelectedItemPosition());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.buttonDelete).getVisibility());

        ((EditText) view.findViewById(R.id.editTextLabel)).setText("Gold ring");
        view.findViewById(R.id.buttonSave).performClick();
        returnTo(started, view);

        assertEquals("Changes saved.", ShadowToast.getTextOfLatestToast());
        // The edited default is stored under its new label with the same mark and category, still
        // not personal.
        assertEquals("Gold ring", main.getDao().select("gold ring", 5.5f, "other", false).getLabel());
    }

    @Test
    public void savingAMarkDeletedMeanwhileIsReportedNotSaved() {
        ShadowActivity.IntentForResult started = tap("liver");
        ViewResult view = Robolectric.buildActivity(ViewResult.class, started.intent).setup().get();
        // Deleting the record behind the open screen makes the later save fail.
        main.getDao().delete((ResultEntity) started.intent.getSerializableExtra("Info"));
        view.findViewById(R.id.buttonSave).performClick();
        returnTo(started, view);

        // A failed save returns RESULT_FIRST_USER, which the search screen turns into the
        // could-not-be-saved toast.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(view).getResultCode());
        assertEquals("The changes could not be saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void personalMarkIsDeletedAfterConfirmation() {
        // Only personal marks show Delete, so one is inserted first and then found by searching
        // "own".
        ResultEntity own = new ResultEntity("Own mark", 9f);
        own.setPersonal(Boolean.TRUE);
        own.setCategory("other");
        main.getDao().insert(own);
        ShadowActivity.IntentForResult started = tap("own");
        ViewResult view = Robolectric.buildActivity(ViewResult.class, started.intent).setup().get();
        assertEquals(View.VISIBLE, view.findViewById(R.id.buttonDelete).getVisibility());

        view.findViewById(R.id.buttonDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this mark?", shadowOf(confirm).getMessage().toString());
        assertEquals("No", confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button confirms; idling runs the delete and the finish before the result is
        // handed back.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        returnTo(started, view);

        assertEquals("Changes saved.", ShadowToast.getTextOfLatestToast());
        assertNull(main.getDao().select("own mark", 9f, "other", true));
    }

    /** Searches a label and taps the first row */
    private ShadowActivity.IntentForResult tap(String label) {
        ((EditText) main.findViewById(R.id.editTextSearchTxT)).setText(label);
        main.findViewById(R.id.buttonSearch).performClick();
        // The toast and list update are posted, so the looper is idled and the rows populated
        // before the first row can be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request code 1 is the edit screen opened from a tapped row.
        assertEquals(1, started.requestCode);
        return started;
    }

    /**
     * Sets the label, mark, description and category position without saving.
     */
    private static void fill(ViewResult view, String label, String mark, String description, int category) {
        ((EditText) view.findViewById(R.id.editTextLabel)).setText(label);
        ((EditText) view.findViewById(R.id.editTextMark)).setText(mark);
        ((EditText) view.findViewById(R.id.editTextDescription)).setText(description);
        ((Spinner) view.findViewById(R.id.spinnerGroup)).setSelection(category);
    }

    /** Hands the finished screen's result back to the search screen */
    private void returnTo(ShadowActivity.IntentForResult started, ViewResult view) {
        // The result is only handed back once the screen has finished.
        assertTrue(view.isFinishing());
        // receiveResult calls the search screen's onActivityResult with the code and data the edit
        // screen set.
        shadowOf(main).receiveResult(started.intent, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
