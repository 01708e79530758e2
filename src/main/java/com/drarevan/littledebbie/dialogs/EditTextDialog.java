/*
 * A title-less dialog with a title, an optional message, a prefilled text field and two buttons.
 * The constructors only store the strings; the views are found and filled in onCreate, which runs
 * when the dialog is first shown. Either button reports to the listener with a flag for which one
 * was pressed and the field's text at that moment, and then the dialog dismisses itself. A null
 * message hides the message view entirely.
 */
package com.drarevan.littledebbie.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarevan.littledebbie.R;

public class EditTextDialog extends Dialog implements View.OnClickListener {
    private String title, message, editTextString, negativeLabel, positiveLabel;
    private TextView titleTextView, msgTextView;
    private EditText editText;
    private Button negativeBtn, positiveBtn;
    private EditTextDialogListener listener;

    /**
     * Receives the single result of the dialog; it is called before dismiss, so the dialog is
     * still showing during the callback.
     */
    public interface EditTextDialogListener {
        /** Dialog Callback */
        public void didClickDialogBtn(EditTextDialog dialog, View clickedBtn, boolean didClickPositiveBtn, String editTextString);
    }

    /**
     * Variant without a message: message is set to null, which makes onCreate hide the message
     * view.
     */
    public EditTextDialog(Context context, String title, String editTextString, String negativeLabel, String positiveLabel, EditTextDialogListener listener) {
        super(context);
        this.listener = listener;
        this.title = title;
        this.message = null;
        this.editTextString = editTextString;
        this.negativeLabel = negativeLabel;
        this.positiveLabel = positiveLabel;
    }

    /**
     * Variant with a message; passing null here behaves the same as the shorter constructor.
     */
    public EditTextDialog(Context context, String title, String message, String editTextString, String negativeLabel, String positiveLabel, EditTextDialogListener listener) {
        super(context);
        this.listener = listener;
        this.title = title;
        this.message = message;
        this.editTextString = editTextString;
        this.negativeLabel = negativeLabel;
        this.positiveLabel = positiveLabel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_text);

        negativeBtn = (Button) findViewById(R.id.dialog_edit_negativeBtn);
        positiveBtn = (Button) findViewById(R.id.dialog_edit_positiveBtn);
        titleTextView = (TextView) findViewById(R.id.dialog_edit_titleTextView);
        msgTextView = (TextView) findViewById(R.id.dialog_edit_msgTextView);
        editText = (EditText) findViewById(R.id.dialog_edit_editText);

        negativeBtn.setText(negativeLabel);
        positiveBtn.setText(positiveLabel);
        titleTextView.setText(title);
        editText.setText(editTextString);

        negativeBtn.setOnClickListener(this);
        positiveBtn.setOnClickListener(this);

        // GONE rather than INVISIBLE, so a missing message takes no space between the title and
        // the text field.
        if (message == null) {
            msgTextView.setVisibility(View.GONE);
        } else {
            msgTextView.setVisibility(View.VISIBLE);
            msgTextView.setText(message);
        }
    }

    @Override
    public void onClick(View v) {
        // Starts false, so any click that is not the positive button is reported as negative.
        boolean didClickPositiveBtn = false;
        switch (v.getId()) {
            case R.id.dialog_edit_negativeBtn:
                didClickPositiveBtn = false;
                break;
            case R.id.dialog_edit_positiveBtn:
                didClickPositiveBtn = true;
                break;
        }

        if (listener != null) {
            // The text is read at click time, so it includes the user's edits; the stored
            // editTextString keeps the initial value.
            listener.didClickDialogBtn(this, v, didClickPositiveBtn, editText.getText().toString());
        }

        // Dismissal happens whether or not a listener is set, and after it has been called.
        dismiss();
    }

}
