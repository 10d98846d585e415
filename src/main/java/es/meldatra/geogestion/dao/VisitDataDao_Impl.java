/*
 * Runs the visit table's SQL for VisitDataDao. Three adapters bind a VisitData into INSERT, DELETE
 * and UPDATE statements, a shared compiled statement empties the table, and every SELECT goes
 * through the private query method, which maps rows back into objects. Each write opens and closes
 * a transaction on the shared RoomDatabase around its statement, so a failure leaves the table
 * unchanged.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of VisitDataDao over the visit table, with columns id, client, date, hour,
 * present (0 or 1), state, ts and isVisit. Writes run in their own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VisitDataDao_Impl implements VisitDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VisitData> __insertionAdapterOfVisitData;

  private final EntityDeletionOrUpdateAdapter<VisitData> __deletionAdapterOfVisitData;

  private final EntityDeletionOrUpdateAdapter<VisitData> __updateAdapterOfVisitData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public VisitDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR ABORT on the id key: inserting an id that is already present fails, whatever the
    // isVisit values are.
    this.__insertionAdapterOfVisitData = new EntityInsertionAdapter<VisitData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `visit` (`id`,`client`,`date`,`hour`,`present`,`state`,`ts`,`isVisit`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VisitData value) {
        // Bind positions follow createQuery: 1 id, 2 client, 3 date, 4 hour, 5 present, 6 state, 7
        // ts, 8 isVisit.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getClient() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getClient());
        }
        stmt.bindLong(3, value.getDate());
        if (value.getHour() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getHour());
        }
        // SQLite has no boolean type, so present is stored as 1 or 0. query turns any non-zero
        // value back into true.
        final int _tmp;
        _tmp = value.isPresent() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.getState());
        stmt.bindLong(7, value.getTs());
        stmt.bindLong(8, value.getIsVisit());
      }
    };
    // Matches on id only, so two objects with the same id delete the same row.
    this.__deletionAdapterOfVisitData = new EntityDeletionOrUpdateAdapter<VisitData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `visit` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VisitData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Overwrites all eight columns of the row whose id matches. If no row matches, nothing changes
    // and no error is raised.
    this.__updateAdapterOfVisitData = new EntityDeletionOrUpdateAdapter<VisitData>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `visit` SET `id` = ?,`client` = ?,`date` = ?,`hour` = ?,`present` = ?,`state` = ?,`ts` = ?,`isVisit` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VisitData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getClient() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getClient());
        }
        stmt.bindLong(3, value.getDate());
        if (value.getHour() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getHour());
        }
        final int _tmp;
        _tmp = value.isPresent() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.getState());
        stmt.bindLong(7, value.getTs());
        stmt.bindLong(8, value.getIsVisit());
        // Position 9 is the WHERE id, and it always equals position 1, so an update never changes
        // the key.
        if (value.getId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getId());
        }
      }
    };
    // Compiled once, then reused by deleteAll through acquire and release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM visit";
        return _query;
      }
    };
  }

  // All the varargs rows share one transaction. If one insert aborts, the rows before it are
  // rolled back as well.
  @Override
  public void insert(final VisitData... visit) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVisitData.insert(visit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final VisitData visit) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfVisitData.handle(visit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final VisitData visit) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfVisitData.handle(visit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement is returned even when the delete throws.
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
  public List<VisitData> getAll() {
    return query(RoomSQLiteQuery.acquire("SELECT * FROM visit", 0));
  }

  @Override
  public VisitData findById(final String id, final int isVisit) {
    // Both conditions must hold. A stored visit with this id but a different isVisit gives null,
    // just as a missing id does. A null id is bound as NULL, which matches nothing.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM visit WHERE id = ? AND isVisit = ?", 2);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    _statement.bindLong(2, isVisit);
    final List<VisitData> _result = query(_statement);
    // id is the primary key, so at most one row can match.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<VisitData> getByState(final int state) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM visit WHERE state = ?", 1);
    _statement.bindLong(1, state);
    return query(_statement);
  }

  @Override
  public List<VisitData> getVisitByDate(final int date) {
    // Exact integer match on the stored date. There is no range, so only rows holding exactly this
    // value are returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM visit WHERE date = ?", 1);
    _statement.bindLong(1, date);
    return query(_statement);
  }

  /** Runs a bound SELECT on the visit table and reads every row. */
  private List<VisitData> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop. A missing column throws here rather
      // than letting the loop read a wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfClient = CursorUtil.getColumnIndexOrThrow(_cursor, "client");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
      final int _cursorIndexOfPresent = CursorUtil.getColumnIndexOrThrow(_cursor, "present");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      final int _cursorIndexOfIsVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisit");
      final List<VisitData> _result = new ArrayList<VisitData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VisitData _item = new VisitData();
        _item.setId(_cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId));
        _item.setClient(_cursor.isNull(_cursorIndexOfClient) ? null : _cursor.getString(_cursorIndexOfClient));
        _item.setDate(_cursor.getInt(_cursorIndexOfDate));
        _item.setHour(_cursor.isNull(_cursorIndexOfHour) ? null : _cursor.getString(_cursorIndexOfHour));
        // Any non-zero stored value reads as true.
        _item.setPresent(_cursor.getInt(_cursorIndexOfPresent) != 0);
        _item.setState(_cursor.getInt(_cursorIndexOfState));
        _item.setTs(_cursor.getLong(_cursorIndexOfTs));
        _item.setIsVisit(_cursor.getInt(_cursorIndexOfIsVisit));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws. The released query goes back to Room's pool and must not be
      // used after this.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty, because the boolean present column is converted inline and no column needs a type
  // converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
