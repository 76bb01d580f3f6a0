package com.pelveno.converter.maker.imagetopdf.MyDataBase;

import androidx.room.c0;
import androidx.room.k0;
import androidx.room.u0;

import c.u.a.g_2;
import c.u.a.h_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PDFDatabase_Impl extends PDFDatabase {
  /**
   * Volatile so the unlocked first read in pdfDao() never sees a half-built DAO.
   */
  private volatile PdfDao _pdfDao;

  private volatile BookmarkDao _bookmarkDao;

  @Override
  protected h_2 f(c0 _configuration) {
    final u0 _openCallback = new u0(_configuration, new u0.a(2) {
      @Override
      public void a(g_2 _db) {
        // Both tables have the same four columns; pdfid is filled by AUTOINCREMENT when a row is
        // inserted with it NULL.
        _db.o("CREATE TABLE IF NOT EXISTS `MyPDFModel` (`pdfid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `page` INTEGER NOT NULL, `isLook` INTEGER NOT NULL)");
        _db.o("CREATE TABLE IF NOT EXISTS `MyPDFModelBookmark` (`pdfid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `page` INTEGER NOT NULL, `isLook` INTEGER NOT NULL)");
        _db.o("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This is the same string passed first with this callback below; change both together.
        _db.o("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '28abacdac6bc81829a93df7e82912b8e')");
      }

      @Override
      public void b(g_2 _db) {
        // Drops both tables first, then hands the handle to every entry in f when f is set.
        _db.o("DROP TABLE IF EXISTS `MyPDFModel`");
        _db.o("DROP TABLE IF EXISTS `MyPDFModelBookmark`");
        if (PDFDatabase_Impl.this.f != null) {
          int _size = PDFDatabase_Impl.this.f.size();
          for (int _i = 0; _i < _size; _i++) {
            PDFDatabase_Impl.this.f.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(g_2 _db) {
        if (PDFDatabase_Impl.this.f != null) {
          int _size = PDFDatabase_Impl.this.f.size();
          for (int _i = 0; _i < _size; _i++) {
            PDFDatabase_Impl.this.f.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(g_2 _db) {
        PDFDatabase_Impl.this.a_4 = _db;
        PDFDatabase_Impl.this.r(_db);
        if (PDFDatabase_Impl.this.f != null) {
          int _size = PDFDatabase_Impl.this.f.size();
          for (int _i = 0; _i < _size; _i++) {
            PDFDatabase_Impl.this.f.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(g_2 _db) {
      }

      @Override
      public void f(g_2 _db) {
        androidx.room.b1.c_2.a(_db);
      }

      @Override
      protected u0.b_2 g(g_2 _db) {
        // Must mirror the CREATE TABLE text above; a column change has to be made in both places
        // or this check fails.
        final HashMap<String, androidx.room.b1.g_2.a> _columnsMyPDFModel = new HashMap<String, androidx.room.b1.g_2.a>(4);
        _columnsMyPDFModel.put("pdfid", new androidx.room.b1.g_2.a("pdfid", "INTEGER", true, 1, null, 1));
        _columnsMyPDFModel.put("path", new androidx.room.b1.g_2.a("path", "TEXT", false, 0, null, 1));
        _columnsMyPDFModel.put("page", new androidx.room.b1.g_2.a("page", "INTEGER", true, 0, null, 1));
        _columnsMyPDFModel.put("isLook", new androidx.room.b1.g_2.a("isLook", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.b1.g_2.b_2> _foreignKeysMyPDFModel = new HashSet<androidx.room.b1.g_2.b_2>(0);
        final HashSet<androidx.room.b1.g_2.d_2> _indicesMyPDFModel = new HashSet<androidx.room.b1.g_2.d_2>(0);
        final androidx.room.b1.g_2 _infoMyPDFModel = new androidx.room.b1.g_2("MyPDFModel", _columnsMyPDFModel, _foreignKeysMyPDFModel, _indicesMyPDFModel);
        final androidx.room.b1.g_2 _existingMyPDFModel = androidx.room.b1.g_2.a(_db, "MyPDFModel");
        // On mismatch the check stops here and reports both layouts, so the bookmark table is not
        // compared.
        if (!_infoMyPDFModel.equals(_existingMyPDFModel)) {
          return new u0.b_2(false, "MyPDFModel(com.pelveno.converter.maker.imagetopdf.MyModel.PDFModel).\n"
                  + " Expected:\n" + _infoMyPDFModel + "\n"
                  + " Found:\n" + _existingMyPDFModel);
        }
        final HashMap<String, androidx.room.b1.g_2.a> _columnsMyPDFModelBookmark = new HashMap<String, androidx.room.b1.g_2.a>(4);
        _columnsMyPDFModelBookmark.put("pdfid", new androidx.room.b1.g_2.a("pdfid", "INTEGER", true, 1, null, 1));
        _columnsMyPDFModelBookmark.put("path", new androidx.room.b1.g_2.a("path", "TEXT", false, 0, null, 1));
        _columnsMyPDFModelBookmark.put("page", new androidx.room.b1.g_2.a("page", "INTEGER", true, 0, null, 1));
        _columnsMyPDFModelBookmark.put("isLook", new androidx.room.b1.g_2.a("isLook", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.b1.g_2.b_2> _foreignKeysMyPDFModelBookmark = new HashSet<androidx.room.b1.g_2.b_2>(0);
        final HashSet<androidx.room.b1.g_2.d_2> _indicesMyPDFModelBookmark = new HashSet<androidx.room.b1.g_2.d_2>(0);
        final androidx.room.b1.g_2 _infoMyPDFModelBookmark = new androidx.room.b1.g_2("MyPDFModelBookmark", _columnsMyPDFModelBookmark, _foreignKeysMyPDFModelBookmark, _indicesMyPDFModelBookmark);
        final androidx.room.b1.g_2 _existingMyPDFModelBookmark = androidx.room.b1.g_2.a(_db, "MyPDFModelBookmark");
        if (!_infoMyPDFModelBookmark.equals(_existingMyPDFModelBookmark)) {
          return new u0.b_2(false, "MyPDFModelBookmark(com.pelveno.converter.maker.imagetopdf.MyModel.PDFModelBookmark).\n"
                  + " Expected:\n" + _infoMyPDFModelBookmark + "\n"
                  + " Found:\n" + _existingMyPDFModelBookmark);
        }
        // Reached only when both tables match their expected layout.
        return new u0.b_2(true, null);
      }
    }, "28abacdac6bc81829a93df7e82912b8e", "0051166426b1e72370cb470d6c96eb7e");
    final h_2.b_2.a _sqliteConfigBuilder = h_2.b_2.a(_configuration.b);
    _sqliteConfigBuilder.c(_configuration.c);
    _sqliteConfigBuilder.b(_openCallback);
    final h_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final h_2 _helper = _configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected k0 e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Names both tables created above; there are no shadow tables or views.
    return new k0(this, _shadowTablesMap, _viewTables, "MyPDFModel","MyPDFModelBookmark");
  }

  @Override
  public List<androidx.room.a1.b_2> h(
      final Map<Class<? extends androidx.room.a1.a>, androidx.room.a1.a> autoMigrationSpecs) {
    // No automatic migrations, matching the empty spec set below.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends androidx.room.a1.a>> l() {
    final Set<Class<? extends androidx.room.a1.a>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.a1.a>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> m() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Neither DAO declares dependencies, so both lists are empty.
    _typeConvertersMap.put(PdfDao.class, PdfDaoImpl.getDependencies());
    _typeConvertersMap.put(BookmarkDao.class, BookmarkDaoImpl.getDependencies());
    return _typeConvertersMap;
  }

  @Override
  public BookmarkDao bookmarkDao() {
    if (_bookmarkDao != null) {
      return _bookmarkDao;
    } else {
      // Lock only on first use; the recheck inside stops two threads from each building a DAO.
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
