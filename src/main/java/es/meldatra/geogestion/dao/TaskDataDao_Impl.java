/*
 * Runs the task table's SQL for TaskDataDao. Three adapters turn a TaskData into bound INSERT,
 * DELETE and UPDATE statements, a shared compiled statement empties the table, and every SELECT
 * goes through the private query method, which maps rows back into objects. All methods share one
 * RoomDatabase and open and close its transaction around each write. Every call blocks the calling
 * thread until its SQL completes.
 */
package es.meldatra.geogestion.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of TaskDataDao over the task table, with columns id, ref, state, ts and
 * hour. Writes run in their own transaction; reads map every column, NULL numbers giving 0.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TaskDataDao_Impl implements TaskDataDao {
  // Supplies the transactions, the compiled statements and the query cursor for every method here.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TaskData> __insertionAdapterOfTaskData;

  private final EntityDeletionOrUpdateAdapter<TaskData> __deletionAdapterOfTaskData;

  private final EntityDeletionOrUpdateAdapter<TaskData> __updateAdapterOfTaskData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TaskDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR ABORT means a row whose id already exists raises a constraint error instead of
    // replacing the stored row.
    this.__insertionAdapterOfTaskData = new EntityInsertionAdapter<TaskData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `task` (`id`,`ref`,`state`,`ts`,`hour`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskData value) {
        // Bind positions follow the column list in createQuery: 1 id, 2 ref, 3 state, 4 ts, 5
        // hour. A null string is bound as NULL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getRef() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRef());
        }
        stmt.bindLong(3, value.getState());
        stmt.bindLong(4, value.getTs());
        if (value.getHour() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHour());
        }
      }
    };
    // Deletes by primary key only. The other fields of the passed object are ignored, and an id
    // that is not stored deletes nothing.
    this.__deletionAdapterOfTaskData = new EntityDeletionOrUpdateAdapter<TaskData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `task` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Rewrites every column of the row whose id equals the object's id. If no row matches, nothing
    // changes and no error is raised.
    this.__updateAdapterOfTaskData = new EntityDeletionOrUpdateAdapter<TaskData>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `task` SET `id` = ?,`ref` = ?,`state` = ?,`ts` = ?,`hour` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getRef() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRef());
        }
        stmt.bindLong(3, value.getState());
        stmt.bindLong(4, value.getTs());
        if (value.getHour() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHour());
        }
        // id is bound twice. Position 1 sets the column and position 6 selects the row, so the key
        // itself never changes through an update.
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getId());
        }
      }
    };
    // Compiled once, then reused by deleteAll through acquire and release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM task";
        return _query;
      }
    };
  }

  // All the varargs rows go in one transaction. If any insert aborts, endTransaction runs without
  // success and rolls back the rows before it, so either all rows are stored or none are.
  @Override
  public void insert(final TaskData... task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaskData.insert(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final TaskData task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTaskData.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final TaskData task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTaskData.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally block after the
    // transaction ends, so it goes back to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<TaskData> getAll() {
    return query(RoomSQLiteQuery.acquire("SELECT * FROM task", 0));
  }

  @Override
  public List<TaskData> loadAllByIds(final int[] taskIds) {
    // The query gets one placeholder per id. For example, three ids give "SELECT * FROM task WHERE
    // id IN (?,?,?)", with the ids bound at positions 1 to 3.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM task WHERE id IN (");
    StringUtil.appendPlaceholders(_stringBuilder, taskIds.length);
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), taskIds.length);
    int _argIndex = 1;
    for (int _item : taskIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    return query(_statement);
  }

  @Override
  public TaskData findById(final String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM task WHERE id = ?", 1);
    // A null id is bound as NULL, and "id = NULL" is never true in SQL, so findById(null) returns
    // null.
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    final List<TaskData> _result = query(_statement);
    // id is the primary key, so the list holds at most one row.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<TaskData> getByState(final int state) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM task WHERE state = ?", 1);
    _statement.bindLong(1, state);
    return query(_statement);
  }

  /** Runs a bound SELECT on the task table and reads every row. */
  private List<TaskData> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop. A missing column throws here rather
      // than letting the loop read a wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRef = CursorUtil.getColumnIndexOrThrow(_cursor, "ref");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
      // Sized to the row count so the list never has to grow.
      final List<TaskData> _result = new ArrayList<TaskData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TaskData _item = new TaskData();
        _item.setId(_cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId));
        _item.setRef(_cursor.isNull(_cursorIndexOfRef) ? null : _cursor.getString(_cursorIndexOfRef));
        _item.setState(_cursor.getInt(_cursorIndexOfState));
        _item.setTs(_cursor.getLong(_cursorIndexOfTs));
        _item.setHour(_cursor.isNull(_cursorIndexOfHour) ? null : _cursor.getString(_cursorIndexOfHour));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when mapping throws. The released
      // query goes back to Room's pool and must not be used again.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty, because no column of this table needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
