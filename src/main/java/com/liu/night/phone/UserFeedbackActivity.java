/*
 * When the send button is pressed, the trimmed feedback is packed into a mailto intent addressed
 * to the feedback_email string and offered through a chooser, and then the screen closes. Empty
 * text only shows a toast and keeps the screen open so the user can go on typing.
 */
package com.liu.night.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.liu.filterlight.R;

/**
 * Hands the user's feedback to an e-mail app.
 */
public class UserFeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText feedbackEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        feedbackEt = (EditText) findViewById(R.id.feedback_et);
        findViewById(R.id.feedback_send_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String text = feedbackEt.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, getString(R.string.feedback_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // Using ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle e-mail,
        // with the subject and body filled in from the extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.user_feedback));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.send)));
        finish();
    }
}
