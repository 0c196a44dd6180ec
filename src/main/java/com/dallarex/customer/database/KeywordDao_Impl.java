/*
 * Room implementation of KeywordDao over the keyword table. Inserts go through an insertion
 * adapter, deleteAll through a reusable shared statement and getAll through a pooled query.
 * Inserts and deleteAll run inside a transaction, and each acquired statement or cursor is
 * released in a finally block.
 */
package com.dallarex.customer.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class KeywordDao_Impl implements KeywordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfKeyword;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfKeyword;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public KeywordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKeyword = new EntityInsertionAdapter<Keyword>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL, so SQLite assigns the next id. A Keyword with
        // uid 0 gets a new row id, a uid of 7 is stored as 7, and OR ABORT makes a uid already in
        // use throw.
        return "INSERT OR ABORT INTO `keyword`(`uid`,`keyword`,`json_object`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Keyword value) {
        stmt.bindLong(1, value.getUid());
        // A null string is bound as SQL NULL, which both text columns accept.
        if (value.getKeyword() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKeyword());
        }
        if (value.getJsonObject() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getJsonObject());
        }
      }
    };
    this.__deletionAdapterOfKeyword = new EntityDeletionOrUpdateAdapter<Keyword>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `keyword` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Keyword value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM keyword";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(Keyword... keyword) {
    // One transaction covers the whole varargs batch. If any row fails, setTransactionSuccessful
    // is skipped and endTransaction rolls back the rows already inserted.
    __db.beginTransaction();
    try {
      __insertionAdapterOfKeyword.insert(keyword);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is acquired before the transaction and released after it, so later
    // calls can reuse it.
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
  public List<Keyword> getAll() {
    final String _sql = "SELECT * FROM keyword";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name, so getColumnIndexOrThrow throws IllegalArgumentException if
      // the table lacks one.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfKeyword = _cursor.getColumnIndexOrThrow("keyword");
      final int _cursorIndexOfJsonObject = _cursor.getColumnIndexOrThrow("json_object");
      final List<Keyword> _result = new ArrayList<Keyword>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Keyword _item;
        _item = new Keyword();
        // uid is read with getInt, and NULL text columns come back as null strings.
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setKeyword(_cursor.getString(_cursorIndexOfKeyword));
        _item.setJsonObject(_cursor.getString(_cursorIndexOfJsonObject));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
