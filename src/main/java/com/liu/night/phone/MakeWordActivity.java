/*
 * Reads the trimmed text field when the confirm button is pressed, then either stores it in
 * NightModeService's static word or reports that nothing was chosen, and closes. The service reads
 * word only on its next start command, so the overlay text changes only once the service is
 * started again.
 */
package com.liu.night.phone;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.liu.filterlight.R;

/**
 * Lets the user make a short text for the overlay. Confirming a text hands it to NightModeService
 * and returns RESULT_OK; confirming an empty field returns RESULT_CANCELED.
 */
public class MakeWordActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText wordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_word);
        wordEt = (EditText) findViewById(R.id.word_et);
        findViewById(R.id.word_confirm_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String word = wordEt.getText().toString().trim();
        // A field of only spaces trims to empty and counts as no text, and the word already set is
        // left as it was.
        if (word.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            NightModeService.word = word;
            setResult(RESULT_OK);
        }
        finish();
    }
}
