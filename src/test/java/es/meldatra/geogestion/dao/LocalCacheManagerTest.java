/*
 * Tests LocalCacheManager against the app's Room database, which AppDatabase keeps as a single
 * instance. Before each test the instance is destroyed so the database opens afresh, and after
 * each test it is closed and destroyed again. The helpers task, visit and form build entities with
 * only the fields each test looks up. The last test writes a version 5 database file by hand and
 * lets the manager open it, which upgrades it.
 */
package es.meldatra.geogestion.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import es.meldatra.geogestion.entity.FormData;
import es.meldatra.geogestion.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The local cache (tasks, visits, forms) on the app's Room database, and its upgrade from version 5. */
@RunWith(RobolectricTestRunner.class)
public class LocalCacheManagerTest {
    /**
     * The Robolectric application, used as the database's context.
     */
    private Context app;

    @Before
    public void freshInstance() {
        app = RuntimeEnvironment.getApplication();
        // Drops any instance left by an earlier test; the upgrade test depends on this to find its
        // hand-written version 5 file instead of an open database.
        AppDatabase.destroyInstance();
    }

    @After
    public void forgetInstance() {
        // Closed before being destroyed, so the next test's instance doesn't run alongside an open
        // connection.
        AppDatabase.getAppDatabase(app).close();
        AppDatabase.destroyInstance();
    }

    @Test
    public void tasksAreFoundByStateForTodayAndPendingOnesWhateverTheDay() {
        LocalCacheManager cache = new LocalCacheManager(app);
        // Timestamps are in seconds.
        long now = System.currentTimeMillis() / 1000;
        // t1 is state 0 today, t2 state 0 three days earlier, t3 state 1 and t4 state 4, both
        // today.
        for (TaskData task : new TaskData[]{task("t1", 0, now), task("t2", 0, now - 3 * 86400), task("t3", 1, now), task("t4", 4, now)})
            cache.addTask(task);
        // Only t1 is found: the state lookup keeps today's tasks, so t2 drops out even though its
        // state is 0.
        assertEquals(1, cache.findTaskByState(0).size());
        assertEquals("t1", cache.findTaskByState(0).get(0).getId());
        // The pending count is 3 even though t2 is three days old, so this lookup ignores the day.
        assertEquals(3, cache.findPendingTasks().size());
        TaskData closed = task("t3", 4, now);
        cache.updateTask(closed);
        // After the update both t3 and t4 are in state 4 today.
        assertEquals(2, cache.findTaskByState(4).size());
        assertTrue(cache.existTask("t2"));
        cache.deleteTaskAll();
        // getAllTasks returns a count, not a list.
        assertEquals(0, cache.getAllTasks());
        assertFalse(cache.existTask("t2"));
    }

    @Test
    public void visitsAreFoundByStateDateAndKind() {
        LocalCacheManager cache = new LocalCacheManager(app);
        // Dates are yyyymmdd integers, as 20200101 below; today's comes from Utils.getFormatDate.
        int today = Utils.getFormatDate(Calendar.getInstance());
        cache.addVisit(visit("v1", today, 0, 1));
        cache.addVisit(visit("v2", 20200101, 0, 1));
        cache.addVisit(visit("v3", 20200101, 2, 0));
        assertEquals("state 0: today's only", 1, cache.findVisitByState(0).size());
        assertEquals(1, cache.findVisitByState(2).size());
        // Of the two visits that day, only v2 is in state 0.
        assertEquals("state 0 of that day", 1, cache.getVisitByDate(20200101).size());
        // A day without visits gives null, not an empty list.
        assertNull("no visit that day", cache.getVisitByDate(20200102));
        // The second argument must match the visit's isVisit, which is 0 for v3.
        assertTrue(cache.findVisitById("v3", 0));
        assertFalse(cache.findVisitById("v3", 1));
        cache.deleteVisitAll();
        assertEquals(0, cache.getAllVisit());
    }

    @Test
    public void formsAreKeptByIdAndState() {
        LocalCacheManager cache = new LocalCacheManager(app);
        cache.addForm(form("f1", 0));
        cache.addForm(form("f2", 0));
        // updateForm replaces f2's state 0 with 1.
        cache.updateForm(form("f2", 1));
        // Both counts are plain numbers: two forms in all, one of them in state 0.
        assertEquals(2, cache.getAllForms());
        assertEquals(1, cache.findFormByState(0));
        assertTrue(cache.existForm("f2"));
        assertFalse(cache.existForm("f3"));
    }

    @Test
    public void aVersion5DatabaseIsUpgradedKeepingItsRows() {
        // "database-name" is the file the manager opens.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("database-name"), null);
        // The version 5 task table has no hour column.
        old.execSQL("CREATE TABLE `task` (`id` TEXT NOT NULL, `ref` TEXT, `state` INTEGER NOT NULL, `ts` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `form` (`id` TEXT NOT NULL, `state` INTEGER NOT NULL, `ts` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `visit` (`id` TEXT NOT NULL, `client` TEXT, `date` INTEGER NOT NULL, `hour` TEXT, `present` INTEGER NOT NULL, "
                + "`state` INTEGER NOT NULL, `ts` INTEGER NOT NULL, `isVisit` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        old.execSQL("INSERT INTO task (id, ref, state, ts) VALUES ('old', 'R-1', 1, 0)");
        // Marking the file as version 5 makes Room upgrade it when it opens.
        old.setVersion(5);
        old.close();
        // Constructing the manager opens the database and runs the upgrade.
        LocalCacheManager cache = new LocalCacheManager(app);
        assertTrue(cache.existTask("old"));
        // The old row keeps its state 1 and counts as pending.
        assertEquals(1, cache.findPendingTasks().size());
        TaskData task = task("new", 0, 0);
        task.setHour("0930");
        cache.addTask(task);
        // A raw query shows the upgraded task table has an hour column that keeps the value.
        try (Cursor hours = AppDatabase.getAppDatabase(app).query("SELECT hour FROM task WHERE id = 'new'", null)) {
            assertTrue(hours.moveToFirst());
            assertEquals("0930", hours.getString(0));
        }
    }

    private static TaskData task(String id, int state, long ts) {
        TaskData task = new TaskData();
        task.setId(id);
        task.setState(state);
        task.setTs(ts);
        return task;
    }

    private static VisitData visit(String id, int date, int state, int isVisit) {
        VisitData visit = new VisitData();
        visit.setId(id);
        visit.setDate(date);
        visit.setState(state);
        visit.setIsVisit(isVisit);
        return visit;
    }

    private static FormData form(String id, int state) {
        FormData form = new FormData();
        form.setId(id);
        form.setState(state);
        return form;
    }
}
