/*
 * Implements FormDataDao over a RoomDatabase, mapping FormData to the id, state and ts columns of
 * form. The constructor prepares one statement adapter each for insert, delete and update, all
 * keyed on id. The write methods run their adapter inside a transaction. The read methods bind
 * their arguments, run a query and copy each cursor row into a new FormData. Cursors and acquired
 * statements are released in finally blocks, so a failing read does not leak them.
 */
package es.meldatra.geogestion.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import es.meldatra.geogestion.entity.FormData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class FormDataDao_Impl implements FormDataDao {
  /**
   * Shared database handle; each method asserts it is not inside a suspending transaction before
   * using it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FormData> __insertionAdapterOfFormData;

  private final EntityDeletionOrUpdateAdapter<FormData> __deletionAdapterOfFormData;

  private final EntityDeletionOrUpdateAdapter<FormData> __updateAdapterOfFormData;

  public FormDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFormData = new EntityInsertionAdapter<FormData>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes an insert with an existing id fail the statement, and the exception
        // leaves insert without committing.
        return "INSERT OR ABORT INTO `form` (`id`,`state`,`ts`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FormData value) {
        // A null id is bound as SQL NULL rather than throwing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // state and ts are bound as longs at positions 2 and 3, after id at position 1.
        stmt.bindLong(2, value.getState());
        stmt.bindLong(3, value.getTs());
      }
    };
    this.__deletionAdapterOfFormData = new EntityDeletionOrUpdateAdapter<FormData>(__db) {
      @Override
      public String createQuery() {
        // Deletes match on id only; the other fields of the object passed in are ignored.
        return "DELETE FROM `form` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FormData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfFormData = new EntityDeletionOrUpdateAdapter<FormData>(__db) {
      @Override
      public String createQuery() {
        // Parameter 4 is the WHERE key, bound from the same getId as parameter 1, so an update
        // changes state and ts but never moves a row to another id.
        return "UPDATE OR ABORT `form` SET `id` = ?,`state` = ?,`ts` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FormData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getState());
        stmt.bindLong(3, value.getTs());
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getId());
        }
      }
    };
  }

  @Override
  public void insert(final FormData... form) {
    // One transaction wraps every entity in the varargs, so either all rows are inserted or none
    // are.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFormData.insert(form);
      // Marked successful only after insert returns; otherwise endTransaction in the finally block
      // rolls the transaction back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final FormData form) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes the row whose id matches; if none matches, nothing changes and no error is raised.
      __deletionAdapterOfFormData.handle(form);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final FormData form) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If no row has the id, the update changes nothing.
      __updateAdapterOfFormData.handle(form);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FormData> getAll() {
    final String _sql = "SELECT * FROM form";
    // Takes a pooled statement with zero arguments, which release returns to the pool in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name, so the mapping does not depend on column order;
      // a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      // Capacity is sized to the row count; an empty table gives an empty list, never null.
      final List<FormData> _result = new ArrayList<FormData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FormData _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item = new FormData();
        _item.setId(_tmpId);
        final int _tmpState;
        // state and ts are read as primitives with no null check, unlike id.
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.setState(_tmpState);
        final long _tmpTs;
        _tmpTs = _cursor.getLong(_cursorIndexOfTs);
        _item.setTs(_tmpTs);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FormData> loadAllByIds(final int[] formIds) {
    // The IN list is built at call time with one placeholder per id; for ids {3, 7} the SQL
    // becomes SELECT * FROM form WHERE id IN (?,?), with 3 bound at index 1 and 7 at index 2.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM form WHERE id IN (");
    final int _inputSize = formIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the array length, since the query has no other parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : formIds) {
      // Binding starts at index 1, matching SQLite's one-based parameter numbering.
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final List<FormData> _result = new ArrayList<FormData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FormData _item_1;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item_1 = new FormData();
        _item_1.setId(_tmpId);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item_1.setState(_tmpState);
        final long _tmpTs;
        _tmpTs = _cursor.getLong(_cursorIndexOfTs);
        _item_1.setTs(_tmpTs);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FormData findById(final String id) {
    final String _sql = "SELECT * FROM form WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and since id = NULL is never true in SQL, that lookup finds no row and
    // returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final FormData _result;
      // Only the first row is read; with no match, the result is null.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result = new FormData();
        _result.setId(_tmpId);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _result.setState(_tmpState);
        final long _tmpTs;
        _tmpTs = _cursor.getLong(_cursorIndexOfTs);
        _result.setTs(_tmpTs);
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
  public List<FormData> getByState(final int state) {
    final String _sql = "SELECT * FROM form WHERE state = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // state is the only bound parameter.
    _statement.bindLong(_argIndex, state);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      // Same row mapping as getAll, with the state filter applied in SQL.
      final List<FormData> _result = new ArrayList<FormData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FormData _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item = new FormData();
        _item.setId(_tmpId);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.setState(_tmpState);
        final long _tmpTs;
        _tmpTs = _cursor.getLong(_cursorIndexOfTs);
        _item.setTs(_tmpTs);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The form mapping needs no type converters, so this list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
