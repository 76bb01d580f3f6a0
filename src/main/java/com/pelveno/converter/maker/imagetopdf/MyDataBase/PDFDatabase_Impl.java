/*
 * Supplies the Room machinery behind PDFDatabase: it creates and validates the MyPDFModel and
 * MyPDFModelBookmark tables, registers them with the invalidation tracker, clears them on request
 * and hands out one DAO of each kind. createOpenHelper packs the schema callbacks into a
 * RoomOpenHelper at schema version 2. Room calls createAllTables on a new file and
 * onValidateSchema on an existing one. When destructive migration applies, it calls dropAllTables
 * and then recreates the tables. Both tables share one column layout, and the validation
 * descriptions must stay in step with the CREATE statements and the DAO SQL.
 */
package com.pelveno.converter.maker.imagetopdf.MyDataBase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PDFDatabase_Impl extends PDFDatabase {
  /**
   * volatile so that the double-checked lazy creation in pdfDao and bookmarkDao publishes fully
   * built DAOs to other threads.
   */
  private volatile PdfDao _pdfDao;

  private volatile BookmarkDao _bookmarkDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _configuration) {
    // The version given to Delegate is compared with the one stored in the file; a mismatch with
    // no migration takes the destructive path set in PDFDatabase.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(_configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MyPDFModel` (`pdfid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `page` INTEGER NOT NULL, `isLook` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MyPDFModelBookmark` (`pdfid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `page` INTEGER NOT NULL, `isLook` INTEGER NOT NULL)");
        // room_master_table holds the schema identity hash that RoomOpenHelper checks on open; the
        // value written here must equal the first hash string passed to RoomOpenHelper below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '28abacdac6bc81829a93df7e82912b8e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops both tables first, then hands the handle to every entry in mCallbacks when it is set.
        _db.execSQL("DROP TABLE IF EXISTS `MyPDFModel`");
        _db.execSQL("DROP TABLE IF EXISTS `MyPDFModelBookmark`");
        if (PDFDatabase_Impl.this.mCallbacks != null) {
          int _size = PDFDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            PDFDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (PDFDatabase_Impl.this.mCallbacks != null) {
          int _size = PDFDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            PDFDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before user callbacks run, so any queries
        // those callbacks make see an initialised database.
        PDFDatabase_Impl.this.mDatabase = _db;
        PDFDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (PDFDatabase_Impl.this.mCallbacks != null) {
          int _size = PDFDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            PDFDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // After a migration, DBUtil.dropFtsSyncTriggers removes Room's full-text-search
        // synchronisation triggers from the database.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives name, SQL type, NOT NULL flag, primary-key position, default value and
        // source; pdfid is the only key column at position 1, path is the one nullable column, and
        // none has a default.
        final HashMap<String, TableInfo.Column> _columnsMyPDFModel = new HashMap<String, TableInfo.Column>(4);
        _columnsMyPDFModel.put("pdfid", new TableInfo.Column("pdfid", "INTEGER", true, 1, null, 1));
        _columnsMyPDFModel.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsMyPDFModel.put("page", new TableInfo.Column("page", "INTEGER", true, 0, null, 1));
        _columnsMyPDFModel.put("isLook", new TableInfo.Column("isLook", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyPDFModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyPDFModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyPDFModel = new TableInfo("MyPDFModel", _columnsMyPDFModel, _foreignKeysMyPDFModel, _indicesMyPDFModel);
        // TableInfo.read inspects the live table, and equals compares columns, foreign keys and
        // indices, so any drift from the CREATE statement fails validation.
        final TableInfo _existingMyPDFModel = TableInfo.read(_db, "MyPDFModel");
        if (!_infoMyPDFModel.equals(_existingMyPDFModel)) {
          // A failed result carries both the expected and the found description; RoomOpenHelper
          // reports it as an error with this text.
          return new RoomOpenHelper.ValidationResult(false, "MyPDFModel(com.pelveno.converter.maker.imagetopdf.model.PdfFile).\n"
                  + " Expected:\n" + _infoMyPDFModel + "\n"
                  + " Found:\n" + _existingMyPDFModel);
        }
        final HashMap<String, TableInfo.Column> _columnsMyPDFModelBookmark = new HashMap<String, TableInfo.Column>(4);
        _columnsMyPDFModelBookmark.put("pdfid", new TableInfo.Column("pdfid", "INTEGER", true, 1, null, 1));
        _columnsMyPDFModelBookmark.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsMyPDFModelBookmark.put("page", new TableInfo.Column("page", "INTEGER", true, 0, null, 1));
        _columnsMyPDFModelBookmark.put("isLook", new TableInfo.Column("isLook", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyPDFModelBookmark = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyPDFModelBookmark = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyPDFModelBookmark = new TableInfo("MyPDFModelBookmark", _columnsMyPDFModelBookmark, _foreignKeysMyPDFModelBookmark, _indicesMyPDFModelBookmark);
        final TableInfo _existingMyPDFModelBookmark = TableInfo.read(_db, "MyPDFModelBookmark");
        if (!_infoMyPDFModelBookmark.equals(_existingMyPDFModelBookmark)) {
          return new RoomOpenHelper.ValidationResult(false, "MyPDFModelBookmark(com.pelveno.converter.maker.imagetopdf.model.Bookmark).\n"
                  + " Expected:\n" + _infoMyPDFModelBookmark + "\n"
                  + " Found:\n" + _existingMyPDFModelBookmark);
        }
        // Success is reached only when both tables match; the first mismatch returns early, so the
        // bookmark table is not checked once MyPDFModel has failed.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "28abacdac6bc81829a93df7e82912b8e", "0051166426b1e72370cb470d6c96eb7e");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(_configuration.context);
    _sqliteConfigBuilder.name(_configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory from the configuration builds the actual SQLite helper, with the RoomOpenHelper
    // as its callback so the schema steps above run when the file is opened.
    final SupportSQLiteOpenHelper _helper = _configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs share one transaction, so a failure part-way leaves both tables as they were.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MyPDFModel`");
      _db.execSQL("DELETE FROM `MyPDFModelBookmark`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint and VACUUM come after endTransaction because SQLite rejects VACUUM
      // inside a transaction; the inTransaction check skips VACUUM while an outer transaction is
      // still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both table names are registered so that observers hear of changes to either table; there are
    // no full-text-search shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MyPDFModel","MyPDFModelBookmark");
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are declared, so schema version changes fall to destructive
    // migration.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO interface maps to the converter classes its implementation needs; both lists are
    // empty.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PdfDao.class, PdfDaoImpl.getDependencies());
    _typeConvertersMap.put(BookmarkDao.class, BookmarkDaoImpl.getDependencies());
    return _typeConvertersMap;
  }

  @Override
  public BookmarkDao bookmarkDao() {
    // The fast path reads the volatile field without locking, and the synchronized block checks
    // again so that two threads cannot each build a BookmarkDaoImpl.
    if (_bookmarkDao != null) {
      return _bookmarkDao;
    } else {
      synchronized(this) {
        if(_bookmarkDao == null) {
          _bookmarkDao = new BookmarkDaoImpl(this);
        }
        return _bookmarkDao;
      }
    }
  }

  @Override
  public PdfDao pdfDao() {
    // Same double-checked pattern as bookmarkDao, giving one PdfDaoImpl per database instance.
    if (_pdfDao != null) {
      return _pdfDao;
    } else {
      synchronized(this) {
        if(_pdfDao == null) {
          _pdfDao = new PdfDaoImpl(this);
        }
        return _pdfDao;
      }
    }
  }
}
