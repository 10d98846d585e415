/*
 * Shows a screen built from the activity_gv_position_maps layout and, each time it is created,
 * displays a long toast with the text GvPositionMapsActivity.
 */
package es.meldatra.geogestion.localizaciones;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import es.talbetro.mycompany.R;

public class GvPositionMapsActivity extends AppCompatActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gv_position_maps);
        Toast.makeText(GvPositionMapsActivity.this,"GvPositionMapsActivity",Toast.LENGTH_LONG).show();
    }
}
