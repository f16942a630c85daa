package com.zallelix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.zallelix.R;
import com.zallelix.entity.ResultEntity;

/**
 * view and perform action with one selected result
 */
public class ViewResult extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_layout);
        Spinner sp = getSpinnerGroup();
        // Nav de la list
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.categories,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);
        ImageButton del = getButtonDelete();
        // feed form
        ResultEntity result = getResult();
        // Delete stays hidden for new forms and read-only results. Only personal results show it.
        del.setVisibility(View.INVISIBLE);
        if (result != null) {
            // edit mode
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            getEditTextMark().setBackgroundColor(Color.LTGRAY);
            if (result.isPersonal()) {
                getEditTextMark().setEnabled(true);
                // User created so user may delete
                del.setVisibility(View.VISIBLE);
            } else {
                // not editable and not creted with this app
                getEditTextMark().setEnabled(false);
                getEditTextMark().setBackgroundColor(Color.WHITE);
                getEditTextMark().setTextColor(Color.BLACK);
            }
            getEditTextLabel().setText(result.getLabel());
            // The stored mark is in standard form. It is converted back to the user's antenna and
            // then to the chosen unit for display.
            Float mark = result.getMark();
            // Conversion au format antenne de la personne
            mark = MainActivity.convertFromStandard(this, mark);

            // Conversion au format d'unité choisi
            mark = MainActivity.convertFromUnit(this, mark);


            getEditTextMark().setText(String.valueOf(mark));
            getEditTextDescription().setText(result.getDescription());
            String category = result.getCategory();
            // These strings and positions must match the switch in populate and the order of
            // R.array.categories. An unknown category leaves the spinner at its default.
            if ("other".equals(category)) {
                sp.setSelection(0);
            } else if ("geobiology".equals(category)) {
                sp.setSelection(1);
            } else if ("medicin".equals(category)) {
                sp.setSelection(2);
            }
            adapter.notifyDataSetChanged();
        } else {
            // new form
            clear();
        }
    }

    private ResultEntity getResult() {
        ResultEntity result = null;
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // edit form
            result = (ResultEntity) intent.getExtras().get("Info");
        }
        return result;
    }

    /**
     * Buton delete clicked
     *
     * @param view My Button
     */
    public final void actionDelete(final View view) {
        final ResultEntity result = getResult();
        // Only personal results that have a primary key can be deleted; otherwise the click does
        // nothing.
        if (result != null && result.getPrimaryKey() != null
                && result.isPersonal()) {

            AlertDialog.Builder dialogbox = new AlertDialog.Builder(
                    ViewResult.this);
            AlertDialog myDialog = dialogbox.create();
            myDialog.setIcon(android.R.drawable.ic_dialog_alert);
            myDialog.setTitle(R.string.title_confirm_delete);
            myDialog.setMessage(getString(R.string.text_confirm_delete));
            myDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.btn_yes),
                    (dialog, whichButton) -> {


			 // delete from DB
			 if (getDao().delete(result) == 1) {

			     setResult(Activity.RESULT_OK, null);

			 } else {
			     // error cause return another code
			     setResult(Activity.RESULT_FIRST_USER, null);
			 }
			 finish();
		     });
            myDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                    getString(R.string.btn_no), (DialogInterface.OnClickListener) null);

            myDialog.setCancelable(false);
            myDialog.show();
        }

    }

    /**
     * Button save clicked
     *
     * @param view My Button
     */
    public final void actionSave(View view) {
        // Annonce du résultat pour le retour
        ResultEntity e = getResult();

        boolean ok = false;
        if (e == null) {
            // insert
            e = new ResultEntity();
            if (populate(e)) {
                e.setPersonal(Boolean.TRUE);
                e.setTime(System.currentTimeMillis());
                // -1 from insert is treated as failure.
                if (getDao().insert(e) != -1) {
                    // save in DB
                    setResult(Activity.RESULT_OK, null);

                } else {
                    setResult(Activity.RESULT_FIRST_USER, null);
                }
                // Set even when the write failed, so the screen closes and the error code reaches
                // the caller. Only a failed populate keeps the form open.
                ok = true;
            }
        } else {
            // update
            if (populate(e)) {
                if (getDao().update(e) == 1) {
                    // save in DB
                    setResult(Activity.RESULT_OK, null);

                } else {
                    // error cause return another code
                    setResult(Activity.RESULT_FIRST_USER, null);
                }
                ok = true;

            }
        }
        if (ok)
            finish();
    }

    /**
     * Take value of mark on field
     *
     * @return value if possible else return null
     */
    private Float getMarkValue() {
        Editable e = getEditTextMark().getText();
        // Blank text returns null. Unparsable text is logged and also returns null, so populate
        // shows check_save.
        if (e == null || e.toString().trim().length() == 0)
            return null;
        Float value = null;
        try {
            value = Float.valueOf(getEditTextMark().getText().toString());
        } catch (Exception e2) {
            log(Log.WARN, e2.getMessage(), e2);
        }
        return value;

    }

    /**
     * Take value of label on field
     *
     * @return value if possible else return null
     */
    private String getLabelValue() {
        Editable e = getEditTextLabel().getText();
        if (e == null || e.toString().trim().length() == 0)
            return null;
        return e.toString().trim();
    }

    /**
     * @param e Entity to populate with fields
     * @return true if entity is populated
     */
    private boolean populate(ResultEntity e) {

        // Positions 1 and 2 map to named categories. Position 0 and INVALID_POSITION both become
        // "other".
        int group = getSpinnerGroup().getSelectedItemPosition();
        String label = getLabelValue();
        Float mark = getMarkValue();
        if (mark == null || label == null) {
            sendMessage(getString(R.string.check_save));
            return false;
        }
        // Conversion au format unifié avant save
        mark = MainActivity.convertToStandard(this, mark);
        // Conversion au format d'unité choisi
        mark = MainActivity.convertToUnit(this, mark);

        // The description is stored untrimmed and may be empty.
        e.setDescription(getEditTextDescription().getText().toString());
        e.setLabel(label);
        e.setMark(mark);

        switch (group) {
            case 1:
                e.setCategory("geobiology");
                break;
            case 2:
                e.setCategory("medicin");
                break;
            default:
                e.setCategory("other");
                break;
        }

        return true;
    }

    private void clear() {
        // Clear fields
        getEditTextLabel().setText("");
        getEditTextMark().setText("");
        // clear spinner group
        getSpinnerGroup().setSelection(0);
        getEditTextDescription().setText("");

    }

    private EditText getEditTextLabel() {
        return (EditText) findViewById(R.id.editTextLabel);
    }

    private EditText getEditTextMark() {
        return (EditText) findViewById(R.id.editTextMark);
    }

    private EditText getEditTextDescription() {
        return (EditText) findViewById(R.id.editTextDescription);
    }

    private ImageButton getButtonDelete() {
        return (ImageButton) findViewById(R.id.buttonDelete);
    }

    private Spinner getSpinnerGroup() {
        return (Spinner) findViewById(R.id.spinnerGroup);
    }


}
