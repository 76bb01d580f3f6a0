/*
 * Maps Bookmark objects to rows of the MyPDFModelBookmark table through Room. The constructor
 * builds three statement adapters, and their SQL and bind order decide which entity value goes
 * into each placeholder. insert, delete and update each wrap one adapter call in a transaction on
 * the shared database. getAll and findByPath run a pooled query and copy each cursor row into a
 * new Bookmark. Every public method first calls assertNotMainThread, and each ends its transaction
 * or releases its cursor and query in a finally block.
 */
package com.pelveno.converter.maker.imagetopdf.MyDataBase;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelveno.converter.maker.imagetopdf.model.Bookmark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BookmarkDaoImpl implements BookmarkDao {
  /**
   * The database that every adapter and query here runs against, so the transactions opened in the
   * write methods cover the adapter statements.
   */
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Bookmark> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<Bookmark> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<Bookmark> updateAdapter;

  public BookmarkDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Bookmark>(database) {
      @Override
      public String createQuery() {
        // nullif turns a pdfId of 0 into NULL, so SQLite's AUTOINCREMENT picks the key: a new
        // Bookmark with pdfId 0 in an empty table gets pdfid 1, while a Bookmark with pdfId 7 is
        // stored as 7 and aborts if 7 already exists.
        return "INSERT OR ABORT INTO `MyPDFModelBookmark` (`pdfid`,`path`,`page`,`isLook`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Bookmark entity) {
        stmt.bindLong(1, entity.pdfId);
        // A null path is bound as SQL NULL, which the nullable TEXT column accepts.
        if (entity.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getPath());
        }
        stmt.bindLong(3, entity.getPage());
        final int _tmp;
        // The boolean is stored as 1 or 0 in the isLook column, and getAll and findByPath read any
        // non-zero value back as true.
        _tmp = entity.isLocked() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Bookmark>(database) {
      @Override
      public String createQuery() {
        // Deletion matches on pdfid alone, so only the key of the passed Bookmark matters and its
        // path, page and flag are not compared.
        return "DELETE FROM `MyPDFModelBookmark` WHERE `pdfid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Bookmark entity) {
        stmt.bindLong(1, entity.pdfId);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Bookmark>(database) {
      @Override
      public String createQuery() {
        // The key is bound twice, in SET at position 1 and in WHERE at position 5, so the row
        // keeps its id; a Bookmark whose pdfId has no row changes nothing and raises no error.
        return "UPDATE OR ABORT `MyPDFModelBookmark` SET `pdfid` = ?,`path` = ?,`page` = ?,`isLook` = ? WHERE `pdfid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Bookmark entity) {
        stmt.bindLong(1, entity.pdfId);
        if (entity.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.getPath());
        }
        stmt.bindLong(3, entity.getPage());
        final int _tmp;
        _tmp = entity.isLocked() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, entity.pdfId);
      }
    };
  }

  /**
   * Room reads this list when checking type converters; the empty list means Bookmark needs none.
   */
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }

  @Override
  public void update(final Bookmark model) {
    this.database.assertNotMainThread();
    this.database.beginTransaction();
    // setTransactionSuccessful runs only if the adapter call did not throw; endTransaction runs
    // either way.
    try {
      // A constraint failure from UPDATE OR ABORT propagates to the caller, and the unfinished
      // transaction is rolled back.
      this.updateAdapter.handle(model);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public int delete(final Bookmark model) {
    int _total = 0;
    this.database.assertNotMainThread();
    this.database.beginTransaction();
    try {
      // handle returns how many rows the DELETE removed; pdfid is the primary key, so the result
      // is 1 when a row with that key existed and 0 otherwise.
      _total += this.deletionAdapter.handle(model);
      this.database.setTransactionSuccessful();
      // Returning inside try still runs endTransaction in finally before the count reaches the
      // caller.
      return _total;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public List<Bookmark> getAll() {
    final String _sql = "SELECT * FROM MyPDFModelBookmark";
    // acquire hands out a pooled query object with zero bind arguments; it is released in finally
    // so the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfPdfId = CursorUtil.getColumnIndexOrThrow(_cursor, "pdfid");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfPage = CursorUtil.getColumnIndexOrThrow(_cursor, "page");
      final int _cursorIndexOfIsLook = CursorUtil.getColumnIndexOrThrow(_cursor, "isLook");
      // An empty table yields an empty list, not null; rows come back in whatever order SQLite
      // returns, since the query has no ORDER BY.
      final List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Bookmark _item;
        _item = new Bookmark();
        final int _tmpPdfId;
        _tmpPdfId = _cursor.getInt(_cursorIndexOfPdfId);
        _item.pdfId = _tmpPdfId;
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        _item.setPath(_tmpPath);
        final int _tmpPage;
        _tmpPage = _cursor.getInt(_cursorIndexOfPage);
        _item.setPage(_tmpPage);
        final boolean _tmpIsLook;
        _tmpIsLook = _cursor.getInt(_cursorIndexOfIsLook) != 0;
        _item.setLocked(_tmpIsLook);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Bookmark findByPath(final String path) {
    final String _sql = "SELECT * FROM MyPDFModelBookmark WHERE path = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (path == null) {
      // A null path is bound as NULL, and because path = NULL is never true in SQL, a null
      // argument matches no row and the method returns null.
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    this.database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfPdfId = CursorUtil.getColumnIndexOrThrow(_cursor, "pdfid");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfPage = CursorUtil.getColumnIndexOrThrow(_cursor, "page");
      final int _cursorIndexOfIsLook = CursorUtil.getColumnIndexOrThrow(_cursor, "isLook");
      final Bookmark _result;
      // Only the first matching row is mapped; path has no unique index, so other bookmarks with
      // the same path are ignored, and the query does not fix which one comes first.
      if(_cursor.moveToFirst()) {
        _result = new Bookmark();
        final int _tmpPdfId;
        _tmpPdfId = _cursor.getInt(_cursorIndexOfPdfId);
        _result.pdfId = _tmpPdfId;
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        _result.setPath(_tmpPath);
        final int _tmpPage;
        _tmpPage = _cursor.getInt(_cursorIndexOfPage);
        _result.setPage(_tmpPage);
        final boolean _tmpIsLook;
        _tmpIsLook = _cursor.getInt(_cursorIndexOfIsLook) != 0;
        _result.setLocked(_tmpIsLook);
      }  else  {
        // No match gives null rather than an empty Bookmark, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final Bookmark model) {
    this.database.assertNotMainThread();
    this.database.beginTransaction();
    try {
      // The key SQLite generates is not written back into model, so a Bookmark inserted with pdfId
      // 0 still holds 0 afterwards; read it again through findByPath or getAll to learn its key.
      this.insertionAdapter.insert(model);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }
}
