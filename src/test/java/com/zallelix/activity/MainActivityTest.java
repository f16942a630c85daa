package com.zallelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zallelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheSearchScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertTrue(activity.findViewById(R.id.editTextSearchTxT) instanceof EditText);
        assertTrue(activity.findViewById(R.id.editTextSearchMark) instanceof EditText);
        Spinner categories = activity.findViewById(R.id.spinnerSearchGroup);
        assertEquals(5, categories.getCount());
        assertEquals("All", categories.getSelectedItem());
        assertTrue(activity.findViewById(android.R.id.list) instanceof ListView);
        assertEquals("Search", ((Button) activity.findViewById(R.id.buttonSearch)).getText().toString());
        assertEquals("Clear", ((Button) activity.findViewById(R.id.buttonClear)).getText().toString());
        assertEquals("Add", ((Button) activity.findViewById(R.id.buttonAdd)).getText().toString());
    }
}
