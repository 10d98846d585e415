/*
 * Room database holding the task, form and visit tables, shared as one lazily built process-wide
 * instance. getAppDatabase builds it on the first call, with the migration from version 5 to 6 and
 * main-thread queries allowed. destroyInstance drops the reference so that the next call builds a
 * fresh instance.
 */
package es.meldatra.geogestion.dao;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import es.meldatra.geogestion.entity.FormData;

@Database(entities = {TaskData.class, FormData.class, VisitData.class}, version = 6)
public abstract class AppDatabase extends RoomDatabase {

    public abstract TaskDataDao taskDao();
    public abstract FormDataDao formDao();
    public abstract VisitDataDao visitDao();

    private static AppDatabase INSTANCE;

    public static AppDatabase getAppDatabase(Context context) {
        // Created on every call, but only used when the instance is first built.
        Migration MIGRATION_5_6 = new Migration(5, 6) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                // Without this step, a database still on version 5 could not be opened at version
                // 6.
                database.execSQL("ALTER TABLE task  ADD COLUMN hour TEXT");
            }
        };
        if (INSTANCE == null) {
            INSTANCE =
                    Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "database-name")
                            .addMigrations(MIGRATION_5_6).allowMainThreadQueries().build();
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }
}
