/*
 * Opens yinyuehui.db through OrmLite and hands out DAOs for the five model classes in TABLES.
 * getInstance keeps one helper and builds a new one only when a different application context is
 * passed. A new database gets every table. An upgrade first creates any missing tables, then walks
 * each class's @DatabaseField fields and adds columns through DbUtil.addColumn. Raising DB_VERSION
 * is what starts that upgrade pass.
 */
package com.zalnolin.yinyuehui.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalnolin.yinyuehui.model.Music;
import com.zalnolin.yinyuehui.model.db.AccompanyModel;
import com.zalnolin.yinyuehui.model.db.DownLoadModel;
import com.zalnolin.yinyuehui.model.db.RecordModel;
import com.zalnolin.yinyuehui.model.db.SearchItemModel;
import com.zalnolin.yinyuehui.util.DbUtil;

import java.lang.reflect.Field;
import java.sql.SQLException;

/**
 * The app's one SQLite database, shared by all DAOs.
 */
public class DbHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "yinyuehui.db";
    private static final int DB_VERSION = 1;
    /**
     * Both onCreate and onUpgrade build from this list, so a new stored model class must be added
     * here.
     */
    private static final Class<?>[] TABLES = {Music.class, AccompanyModel.class, DownLoadModel.class,
            RecordModel.class, SearchItemModel.class};

    private static DbHelper instance;

    private final Context appContext;

    /**
     * One helper per application instance.
     */
    public static synchronized DbHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compares application contexts by identity.
        if (instance == null || instance.appContext != appContext) {
            instance = new DbHelper(appContext);
        }
        return instance;
    }

    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        appContext = context;
    }

    /**
     * Turns the checked SQLException into an unchecked one, so DAO constructors need no handler;
     * the DAO type is inferred from the variable it is assigned to.
     */
    public <D extends Dao<T, ?>, T> D dao(Class<T> clazz) {
        try {
            return getDao(clazz);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    /**
     * Creates the tables an older database lacks and adds the columns its tables lack.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Tables are created before the column pass, so a class new in this version gets its
        // table.
        createTables(connectionSource);
        for (Class<?> clazz : TABLES) {
            for (Field field : clazz.getDeclaredFields()) {
                if (field.isAnnotationPresent(DatabaseField.class)) {
                    Class<?> fieldType = field.getType();
                    // Strings and enums become VARCHAR and every other field becomes INTEGER: in
                    // Music, "coverPath" and "type" map to VARCHAR, while "duration" and
                    // "isCollect" map to INTEGER. The column name is the Java field name.
                    String type = fieldType == String.class || fieldType.isEnum() ? "VARCHAR" : "INTEGER";
                    DbUtil.addColumn(database, clazz, field.getName(), type);
                }
            }
        }
    }

    private void createTables(ConnectionSource connectionSource) {
        try {
            for (Class<?> clazz : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, clazz);
            }
        } catch (SQLException e) {
            // A failed table creation is rethrown unchecked rather than leaving a half-built
            // schema unnoticed.
            throw new IllegalStateException(e);
        }
    }
}
