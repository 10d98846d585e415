/*
 * Splash screen. It shows the layout, hides the action bar and posts a runnable on the main
 * looper. After SPLASH_MS the runnable starts the login screen and finishes this activity, so back
 * does not return to the splash.
 */
package es.meldatra.geogestion.location;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import es.meldatra.geogestion.login.APLLoginActivity;
import es.talbetro.mycompany.databinding.ActivitySplashBinding;

/**
 * Launcher. It shows the splash for SPLASH_MS and hands on to APLLoginActivity, which opens the
 * main screen only when a licence is stored and asks for one otherwise.
 */
public class MainActivity extends AppCompatActivity {

    private static final long SPLASH_MS = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so that onDestroy can remove the same runnable from the handler.
     */
    private final Runnable next = () -> {
        startActivity(new Intent(this, APLLoginActivity.class));
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivitySplashBinding.inflate(getLayoutInflater()).getRoot());
        // The action bar can be absent depending on the theme, hence the null check.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        handler.postDelayed(next, SPLASH_MS);
    }

    @Override
    protected void onDestroy() {
        // Leaving during the splash does not open the login screen afterwards.
        handler.removeCallbacks(next);
        super.onDestroy();
    }
}
