/*
 * Reuses MarkMapActivity as it is, except for Up, which finishes this screen so that the back
 * stack decides where the user lands.
 */
package es.meldatra.geogestion.tasks;

import android.view.MenuItem;

import es.meldatra.geogestion.localizaciones.MarkMapActivity;

/**
 * The marker map of MarkMapActivity, opened by TaskActivity with the same "mark_*" extras for the
 * task's place. Up returns to the task that opened it instead of MarkMapActivity's parent.
 */
public class TaskMapActivity extends MarkMapActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
