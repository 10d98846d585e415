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
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TaskData> __insertionAdapterOfTaskData;

  private final EntityDeletionOrUpdateAdapter<TaskData> __deletionAdapterOfTaskData;

  private final EntityDeletionOrUpdateAdapter<TaskData> __updateAdapterOfTaskData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TaskDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaskData = new EntityInsertionAdapter<TaskData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `task` (`id`,`ref`,`state`,`ts`,`hour`) VALUES (?,?,?,?,?)";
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
      }
    };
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
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM task";
        return _query;
      }
    };
  }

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
    final String _sql = "SELECT * FROM task";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRef = CursorUtil.getColumnIndexOrThrow(_cursor, "ref");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
      final List<TaskData> _result = new ArrayList<TaskData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TaskData _item;
        _item = new TaskData();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpRef;
        if (_cursor.isNull(_cursorIndexOfRef)) {
          _tmpRef = null;
        } else {
          _tmpRef = _cursor.getString(_cursorIndexOfRef);
        }
        _item.setRef(_tmpRef);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.setState(_tmpState);
        final long _tmpTs;
        _tmpTs = _cursor.getLong(_cursorIndexOfTs);
        _item.setTs(_tmpTs);
        final String _tmpHour;
        if (_cursor.isNull(_cursorIndexOfHour)) {
          _tmpHour = null;
        } else {
          _tmpHour = _cursor.getString(_cursorIndexOfHour);
        }
        _item.setHour(_tmpHour);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TaskData> loadAllByIds(final int[] taskIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM task WHERE id IN (");
    final int _inputSize = taskIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : taskIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRef = CursorUtil.getColumnIndexOrThrow(_cursor, "ref");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
      final List<TaskData> _result = new ArrayList<TaskData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TaskData _item_1;
        _item_1 = new TaskData();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item_1.setId(_tmpId);
        final String _tmpRef;
        if (_cursor.isNull(_cursorIndexOfRef)) {
          _tmpRef = null;
        } else {
          _tmpRef = _cursor.getString(_cursorIndexOfRef);
        }
        _item_1.setRef(_tmpRef);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item_1.setState(_tmpState);
        final long _tmpTs;
        _tmpTs = _cursor.getLong(_cursorIndexOfTs);
        _item_1.setTs(_tmpTs);
        final String _tmpHour;
        if (_cursor.isNull(_cursorIndexOfHour)) {
          _tmpHour = null;
        } else {
          _tmpHour = _cursor.getString(_cursorIndexOfHour);
        }
        _item_1.setHour(_tmpHour);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TaskData findById(final String id) {
    final String _sql = "SELECT * FROM task WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRef = CursorUtil.getColumnIndexOrThrow(_cursor, "ref");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
      final TaskData _result;
      if(_cursor.moveToFirst()) {
        _result = new TaskData();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpRef;
        if (_cursor.isNull(_cursorIndexOfRef)) {
          _tmpRef = null;
        } else {
          _tmpRef = _cursor.getString(_cursorIndexOfRef);
        }
        _result.setRef(_tmpRef);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _result.setState(_tmpState);
        final long _tmpTs;
        _tmpTs = _cursor.getLong(_cursorIndexOfTs);
        _result.setTs(_tmpTs);
        final String _tmpHour;
        if (_cursor.isNull(_cursorIndexOfHour)) {
          _tmpHour = null;
        } else {
          _tmpHour = _cursor.getString(_cursorIndexOfHour);
        }
        _result.setHour(_tmpHour);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TaskData> getByState(final int state) {
    final String _sql = "SELECT * FROM task WHERE state = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, state);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRef = CursorUtil.getColumnIndexOrThrow(_cursor, "ref");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
      final List<TaskData> _result = new ArrayList<TaskData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TaskData _item;
        _item = new TaskData();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpRef;
        if (_cursor.isNull(_cursorIndexOfRef)) {
          _tmpRef = null;
        } else {
          _tmpRef = _cursor.getString(_cursorIndexOfRef);
        }
        _item.setRef(_tmpRef);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.setState(_tmpState);
        final long _tmpTs;
        _tmpTs = _cursor.getLong(_cursorIndexOfTs);
        _item.setTs(_tmpTs);
        final String _tmpHour;
        if (_cursor.isNull(_cursorIndexOfHour)) {
          _tmpHour = null;
        } else {
          _tmpHour = _cursor.getString(_cursorIndexOfHour);
        }
        _item.setHour(_tmpHour);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
