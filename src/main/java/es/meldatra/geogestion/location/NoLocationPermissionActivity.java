/*
 * A dead-end screen with one button; the tap hands control to MainActivity and finishes this
 * screen, so Back from the main screen does not lead here again.
 */
package es.meldatra.geogestion.location;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import es.talbetro.mycompany.databinding.ActivityNoLocationPermissionBinding;

/**
 * Opened by the location service when the location permission is missing. Its button starts the
 * app from the launcher, whose main screen asks for the permission again.
 */
public class NoLocationPermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityNoLocationPermissionBinding binding = ActivityNoLocationPermissionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.initApp.setOnClickListener(v -> {
            // FLAG_ACTIVITY_CLEAR_TOP closes the screens above MainActivity when it is already in
            // the task, instead of stacking another copy on top of them.
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        });
    }
}
