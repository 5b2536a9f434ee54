/*
 * Checks the secondary screens reached from the phone main screen, plus two things that screen
 * does on its own. The feedback and privacy screens are opened by building the target activity
 * from the intent the main screen started. Feedback must refuse an empty message and otherwise
 * hand over a mail intent wrapped in another intent. The light sensor test adds a sensor before
 * launch, sends readings in batches and reads the label. The boat test inspects the frame
 * animation that is set on launch.
 */
package com.liu.night.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.liu.filterlight.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class PhoneLightExtrasTest extends LauncherTestBase {

    @Test
    public void feedbackGoesToAnEmailAppAndAnEmptyOneIsRefused() {
        PhoneLightMainActivity phone = launch(PhoneLightMainActivity.class).get();
        click(phone, R.id.user_feedback_tv);
        Intent open = shadowOf(phone).getNextStartedActivity();
        UserFeedbackActivity feedback = Robolectric.buildActivity(UserFeedbackActivity.class, open).setup().get();
        // Pressing send with nothing typed shows a toast and starts nothing.
        feedback.findViewById(R.id.feedback_send_btn).performClick();
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());

        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("Too dark");
        feedback.findViewById(R.id.feedback_send_btn).performClick();
        // The mail intent travels inside the started intent's EXTRA_INTENT extra, not as the
        // started intent itself.
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:feedback@example.com"), mail.getData());
        // The typed text becomes the mail body.
        assertEquals("Too dark", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void thePrivacyRowShowsThePolicy() {
        PhoneLightMainActivity phone = launch(PhoneLightMainActivity.class).get();
        click(phone, R.id.privacy_tv);
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                shadowOf(phone).getNextStartedActivity()).setup().get();
        // The policy page is a ScrollView at the root of the content view, with the text as its
        // first child; a change to that layout breaks these casts.
        ScrollView page = (ScrollView) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(policy.getString(R.string.privacy_policy), ((TextView) page.getChildAt(0)).getText().toString());
    }

    @Test
    public void theLabelShowsEveryThirdLuxReadingWhileInFront() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before launch so the screen can find it when it starts.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);
        ActivityController<PhoneLightMainActivity> controller = launch(PhoneLightMainActivity.class);
        PhoneLightMainActivity phone = controller.get();
        // The readings 3, 5 and 12.9 leave "12" on the label: only the third reading is shown, and
        // its fraction is dropped rather than rounded.
        for (float lux : new float[] {3f, 5f, 12.9f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {lux}).build());
        }
        assertEquals("12", text(phone, R.id.light_value_tv));

        // Once the screen is paused, three more readings leave the label unchanged, so readings
        // reach it only while the screen is in front.
        controller.pause();
        for (float lux : new float[] {40f, 50f, 60f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {lux}).build());
        }
        assertEquals("12", text(phone, R.id.light_value_tv));
    }

    @Test
    public void launchPlaysTheBoatAnimation() {
        PhoneLightMainActivity phone = launch(PhoneLightMainActivity.class).get();
        ImageView boat = (ImageView) phone.findViewById(R.id.boat_iv);
        AnimationDrawable frames = (AnimationDrawable) boat.getDrawable();
        // There are two frames, from boat_one and boat_two in that order.
        assertEquals(2, frames.getNumberOfFrames());
        assertEquals(R.drawable.boat_one, shadowOf(frames.getFrame(0)).getCreatedFromResId());
        assertEquals(R.drawable.boat_two, shadowOf(frames.getFrame(1)).getCreatedFromResId());
        // The view animation on the boat repeats without end.
        assertEquals(Animation.INFINITE, boat.getAnimation().getRepeatCount());
    }
}
