/*
 * Shows a five-second countdown in which a TextView counts down each second while an
 * ObjectAnimator moves a ProgressBar from 0 to 100. When the CountDownTimer finishes, the activity
 * sets RESULT_OK and closes. Tapping the number or the cancel button stops both the animation and
 * the timer and closes without setting a result, so the caller receives the default cancelled
 * result.
 */
package es.meldatra.geogestion.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import es.talbetro.mycompany.R;

public class CountDown extends AppCompatActivity {
	
	private final static String TAG = "CountDown";
	
	private ProgressBar progressBarAnimator;
    private ObjectAnimator progressAnimator;
    private int progressStatus = 0;
    /**
     * Total countdown in milliseconds; divided by countDownInterval it gives the first number
     * shown, 5000/1000 = 5.
     */
    private long millisInFuture = 5000;
	private long countDownInterval = 1000;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_count_down);

		
		  init();
	      
	      //duration for progress bar animation: 5 sec
	      progressAnimator.setDuration(5000);
	      
	      progressAnimator.addListener(new AnimatorListenerAdapter(){
	
	          @Override
	          public void onAnimationEnd(Animator animation) {
	              super.onAnimationEnd(animation);
	          }
	          
	      });
	      final TextView tv_circular = (TextView) findViewById(R.id.tv_circular);
	      Button button = (Button) findViewById(R.id.btn_cancelar);

			tv_circular.setText(String.valueOf((int) (millisInFuture/countDownInterval)));
	      CountDownTimer yourCountDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {



				  public void onTick(long millisUntilFinished) {
					       // Adding 1000 before dividing rounds the seconds left upward: with
					       // 4,990 ms remaining it shows 5990/1000 = 5, and with 3,990 ms it shows
					       // 4.
					       tv_circular.setText(String.valueOf((millisUntilFinished + 1000)/1000));
					              progressStatus++;
					   }

					   public void onFinish() {
						   progressStatus++;
					       tv_circular.setText("0");
						   // An empty Intent with RESULT_OK tells the calling activity that the
						   // countdown ran to the end.
						   Intent intent = new Intent();
						   setResult(Activity.RESULT_OK, intent);
						   finish();
					   }
				}.start();
	      
			tv_circular.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
				
					// The timer is cancelled as well so its onFinish cannot fire after the user
					// leaves and report RESULT_OK.
					progressAnimator.cancel();
					yourCountDownTimer.cancel();
					finish();
				}
			});
			
			//cancel the countdown and close
			button.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
				
					progressAnimator.cancel();
					yourCountDownTimer.cancel();
					finish();
				}
			});
	}

	private void init(){
        progressBarAnimator = (ProgressBar) findViewById(R.id.pb_2);
        // Animates the bar's progress property from 0 to 100 and starts it straight away.
        progressAnimator = ObjectAnimator.ofInt(progressBarAnimator, "progress", new int[] { 0, 100 });
        progressAnimator.start();
    }
}
