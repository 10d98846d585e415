/*
 * Opens the app's SQLite database through Room at schema version 6 and hands out one data access
 * object per table. createOpenHelper wires a RoomOpenHelper delegate that creates, drops,
 * validates and opens the task, form and visit tables, and gives that delegate to the configured
 * SQLite helper factory. The invalidation tracker watches the same three tables, so a write
 * through any DAO notifies observers of that table. The three DAO getters build their objects on
 * first use and share them afterwards, all over this one database instance.
 */
package es.meldatra.geogestion.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room implementation of AppDatabase, found by Room.databaseBuilder under this name. It creates
 * the task, form and visit tables of version 6 and checks, on every open, that the tables match
 * them. The identity hash is the MD5 of the three CREATE TABLE statements joined by newlines, so a
 * schema change without a new version fails the identity check.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Built on the first taskDao call and reused after that. It is volatile so that a thread which
  // reads it as non-null also sees the fully constructed object, as with the two fields below.
  private volatile TaskDataDao _taskDataDao;

  private volatile FormDataDao _formDataDao;

  private volatile VisitDataDao _visitDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version 6 and the hash string passed at the end of this constructor must match the row
    // that createAllTables writes. On open, RoomOpenHelper compares the stored hash with this one
    // and refuses a database whose hash differs.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `task` (`id` TEXT NOT NULL, `ref` TEXT, `state` INTEGER NOT NULL, `ts` INTEGER NOT NULL, `hour` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `form` (`id` TEXT NOT NULL, `state` INTEGER NOT NULL, `ts` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `visit` (`id` TEXT NOT NULL, `client` TEXT, `date` INTEGER NOT NULL, `hour` TEXT, `present` INTEGER NOT NULL, `state` INTEGER NOT NULL, `ts` INTEGER NOT NULL, `isVisit` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table holds the single row whose identity_hash Room reads back on every
        // open. INSERT OR REPLACE keeps it to one row, even if this runs again after the tables
        // were dropped.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '64a0acda03665e95c74722a9a6031eb2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped. room_master_table stays and is rewritten when
        // the tables are created again.
        _db.execSQL("DROP TABLE IF EXISTS `task`");
        _db.execSQL("DROP TABLE IF EXISTS `form`");
        _db.execSQL("DROP TABLE IF EXISTS `visit`");
        // mCallbacks is null when the builder registered no callbacks, which is why every loop
        // over it is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables, so callbacks that seed data find the tables already there.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the invalidation tracker is initialised, because the
        // tracker prepares itself on this same connection. The callbacks run last, so they see a
        // fully ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's full-text sync triggers before any migration runs. This schema has no
        // full-text tables, so there are none of its own to remove.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // No extra step follows a migration here.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      /**
       * Compares each table, as created or as the migrations left it, with the entity's columns.
       * For example, a version 5 task table that no migration gave the hour column fails here.
       */
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives the name, the SQL type, the NOT NULL flag and the position in the
        // primary key (0 for none), with no default value. id is the only key column, at position
        // 1.
        final HashMap<String, TableInfo.Column> _columnsTask = new HashMap<String, TableInfo.Column>(5);
        _columnsTask.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("ref", new TableInfo.Column("ref", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("hour", new TableInfo.Column("hour", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTask = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTask = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTask = new TableInfo("task", _columnsTask, _foreignKeysTask, _indicesTask);
        // TableInfo.read takes the table's real columns, foreign keys and indices from the
        // database. Equality with the expected info decides the check, so an extra, missing or
        // retyped column fails it.
        final TableInfo _existingTask = TableInfo.read(_db, "task");
        if (! _infoTask.equals(_existingTask)) {
          // Only the first mismatching table is reported. Once task fails, form and visit are not
          // checked.
          return new RoomOpenHelper.ValidationResult(false, "task(es.meldatra.geogestion.dao.TaskData).\n"
                  + " Expected:\n" + _infoTask + "\n"
                  + " Found:\n" + _existingTask);
        }
        final HashMap<String, TableInfo.Column> _columnsForm = new HashMap<String, TableInfo.Column>(3);
        _columnsForm.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForm.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForm.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysForm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesForm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoForm = new TableInfo("form", _columnsForm, _foreignKeysForm, _indicesForm);
        final TableInfo _existingForm = TableInfo.read(_db, "form");
        if (! _infoForm.equals(_existingForm)) {
          return new RoomOpenHelper.ValidationResult(false, "form(es.meldatra.geogestion.entity.FormData).\n"
                  + " Expected:\n" + _infoForm + "\n"
                  + " Found:\n" + _existingForm);
        }
        final HashMap<String, TableInfo.Column> _columnsVisit = new HashMap<String, TableInfo.Column>(8);
        _columnsVisit.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisit.put("client", new TableInfo.Column("client", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisit.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisit.put("hour", new TableInfo.Column("hour", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisit.put("present", new TableInfo.Column("present", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisit.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisit.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisit.put("isVisit", new TableInfo.Column("isVisit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVisit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVisit = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVisit = new TableInfo("visit", _columnsVisit, _foreignKeysVisit, _indicesVisit);
        final TableInfo _existingVisit = TableInfo.read(_db, "visit");
        if (! _infoVisit.equals(_existingVisit)) {
          return new RoomOpenHelper.ValidationResult(false, "visit(es.meldatra.geogestion.dao.VisitData).\n"
                  + " Expected:\n" + _infoVisit + "\n"
                  + " Found:\n" + _existingVisit);
        }
        // A valid result lets the open go on. An invalid one makes Room stop the migration with
        // the message built above.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "64a0acda03665e95c74722a9a6031eb2");
    // configuration.name chooses the database file. The factory builds the real SQLite helper,
    // which calls _openCallback when the database is created, upgraded and opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so only the three named tables are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "task","form","visit");
  }

  /**
   * Empties the three tables in one transaction. Room forbids calling it on the main thread.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes commit or roll back together. If one throws, endTransaction in the
      // finally block undoes the others.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `task`");
      _db.execSQL("DELETE FROM `form`");
      _db.execSQL("DELETE FROM `visit`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A FULL checkpoint moves pages from the write-ahead log into the main file before VACUUM,
      // so the freed space can be returned. The cursor is closed at once because only the side
      // effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller already had a
      // transaction open around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TaskDataDao taskDao() {
    // Double-checked locking: the read without a lock serves the usual case, and the second check
    // under the lock stops two threads from building two instances.
    if (_taskDataDao != null) {
      return _taskDataDao;
    } else {
      synchronized(this) {
        if(_taskDataDao == null) {
          _taskDataDao = new TaskDataDao_Impl(this);
        }
        return _taskDataDao;
      }
    }
  }

  @Override
  public FormDataDao formDao() {
    // Same pattern as taskDao: one FormDataDao_Impl per database, built under the lock on first
    // use.
    if (_formDataDao != null) {
      return _formDataDao;
    } else {
      synchronized(this) {
        if(_formDataDao == null) {
          _formDataDao = new FormDataDao_Impl(this);
        }
        return _formDataDao;
      }
    }
  }

  @Override
  public VisitDataDao visitDao() {
    // Same pattern as taskDao: one VisitDataDao_Impl per database, built under the lock on first
    // use.
    if (_visitDataDao != null) {
      return _visitDataDao;
    } else {
      synchronized(this) {
        if(_visitDataDao == null) {
          _visitDataDao = new VisitDataDao_Impl(this);
        }
        return _visitDataDao;
      }
    }
  }
}
