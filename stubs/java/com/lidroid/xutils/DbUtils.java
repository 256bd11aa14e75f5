/*
 * Stand-in for xUtils 2's com.lidroid.xutils.DbUtils (not served by any registry), written from the
 * app's calls alone. Entities are stored in SQLite, one table per class, by reflection:
 * - table name: the class's full name with '.' replaced by '_';
 * - columns: the non-static, non-transient fields of simple types (String, int/long/short/byte/
 *   boolean/double/float and their boxes, java.util.Date stored as milliseconds), by field name;
 * - primary key: the field marked @Id, else a field named "id"; an int/long key is
 *   INTEGER PRIMARY KEY AUTOINCREMENT, and a key of 0 gets a new id on insert (set back on the
 *   object). saveOrUpdate replaces the row that has the same key.
 * Values always go to SQLite as ? arguments.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Opens (or creates) the database file name in dir, or in the context's database folder when
	 * dir is null. When the stored version differs from version, listener.onUpgrade is called first.
	 */
	public static DbUtils create(Context context, String dir, String name, int version,
			DbUpgradeListener listener) {
		// Each call opens a new connection here, while xUtils keeps one DbUtils per database name
		// and hands back that same instance on later calls.
		File file;
		if (dir != null) {
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			file = new File(folder, name);
		} else {
			file = context.getDatabasePath(name);
			file.getParentFile().mkdirs();
		}
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
		DbUtils db = new DbUtils(database);
		int oldVersion = database.getVersion();
		if (oldVersion != version) {
			// With no listener, the stored tables are kept and only the version number changes
			// here, while xUtils drops every table in that case.
			if (oldVersion != 0 && listener != null) {
				listener.onUpgrade(db, oldVersion, version);
			}
			database.setVersion(version);
		}
		return db;
	}

	public boolean tableIsExist(Class<?> entityType) throws DbException {
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { tableName(entityType) });
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		List<Field> fields = columns(entityType);
		if (fields.isEmpty()) {
			throw new DbException("no column in " + entityType.getName());
		}
		Field key = key(entityType, fields);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
				.append(tableName(entityType)).append("\" (");
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
			if (f == key) {
				sql.append(isAutoIncrement(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(')');
		exec(sql.toString());
	}

	public void dropTable(Class<?> entityType) throws DbException {
		exec("DROP TABLE IF EXISTS \"" + tableName(entityType) + "\"");
	}

	/** Removes every row of the entity's table (nothing to do when the table was never made). */
	public void deleteAll(Class<?> entityType) throws DbException {
		if (tableIsExist(entityType)) {
			exec("DELETE FROM \"" + tableName(entityType) + "\"");
		}
	}

	/** Removes the rows of the given entities, by their key. */
	public void deleteAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				delete(entity);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/** Removes the row of the entity, by its key. */
	public void delete(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		// If the entity's table does not exist, the DELETE fails and DbException is thrown here,
		// while xUtils returns without doing anything.
		Field key = key(type, columns(type));
		if (key == null) {
			throw new DbException("no id in " + type.getName());
		}
		Object value = get(key, entity);
		List<Object> args = new ArrayList<Object>();
		args.add(value);
		SQLiteStatement statement = null;
		try {
			statement = database.compileStatement("DELETE FROM " + quote(tableName(type)) + " WHERE "
					+ quote(key.getName()) + (value == null ? " IS ?" : " = ?"));
			bind(statement, args);
			statement.executeUpdateDelete();
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) query(selector, 0);
	}

	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<Object> list = query(selector, 1);
		return list.isEmpty() ? null : (T) list.get(0);
	}

	/** Inserts the entity, or replaces the row with the same key; creates the table when missing. */
	public void saveOrUpdate(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		List<Field> fields = columns(type);
		Field key = key(type, fields);
		boolean newId = false;
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field f : fields) {
			Object value = get(f, entity);
			if (f == key && isAutoIncrement(f) && (value == null || ((Number) value).longValue() == 0)) {
				newId = true;
				continue;
			}
			if (names.length() > 0) {
				names.append(", ");
				marks.append(", ");
			}
			names.append(quote(f.getName()));
			marks.append('?');
			args.add(value);
		}
		String sql = (newId ? "INSERT INTO " : "INSERT OR REPLACE INTO ") + quote(tableName(type))
				+ (args.isEmpty() ? " DEFAULT VALUES" : " (" + names + ") VALUES (" + marks + ")");
		SQLiteStatement statement = null;
		try {
			statement = database.compileStatement(sql);
			bind(statement, args);
			long rowId = statement.executeInsert();
			if (newId) {
				Class<?> t = key.getType();
				if (t == int.class || t == Integer.class) {
					key.set(entity, (int) rowId);
				} else {
					key.set(entity, rowId);
				}
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				saveOrUpdate(entity);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	// ---- mapping ----

	private List<Object> query(Selector selector, int limit) throws DbException {
		// If the entity's table does not exist, the SELECT fails and DbException is thrown here,
		// while xUtils findAll and findFirst return null.
		Class<?> type = selector.getEntityType();
		List<Field> fields = columns(type);
		List<Object> result = new ArrayList<Object>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(selector.toSql(tableName(type), limit), selector.getArgs());
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				Object entity = constructor.newInstance();
				for (Field f : fields) {
					int index = cursor.getColumnIndex(f.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						f.set(entity, read(cursor, index, f.getType()));
					}
				}
				result.add(entity);
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	private static String quote(String name) {
		return '"' + name + '"';
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				// Fields of any other type, such as byte[], char or java.sql.Date, are silently
				// left out here, while xUtils maps them through its column converters.
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
						|| sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private static Field key(Class<?> type, List<Field> fields) {
		for (Field f : fields) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
		}
		// Only "id" is tried here, while xUtils also takes a field named "_id" as the key.
		for (Field f : fields) {
			if (f.getName().equals("id")) {
				return f;
			}
		}
		return null;
	}

	private static boolean isAutoIncrement(Field f) {
		Class<?> t = f.getType();
		return t == int.class || t == long.class || t == Integer.class || t == Long.class;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
				|| t == Integer.class || t == Long.class || t == Short.class || t == Byte.class
				|| t == Boolean.class || t == Date.class) {
			return "INTEGER";
		}
		if (t == double.class || t == float.class || t == Double.class || t == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static Object get(Field f, Object entity) throws DbException {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static void bind(SQLiteStatement statement, List<Object> args) {
		for (int i = 0; i < args.size(); i++) {
			Object value = args.get(i);
			int index = i + 1;
			if (value == null) {
				statement.bindNull(index);
			} else if (value instanceof String) {
				statement.bindString(index, (String) value);
			} else if (value instanceof Boolean) {
				statement.bindLong(index, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Date) {
				statement.bindLong(index, ((Date) value).getTime());
			} else if (value instanceof Double || value instanceof Float) {
				statement.bindDouble(index, ((Number) value).doubleValue());
			} else {
				statement.bindLong(index, ((Number) value).longValue());
			}
		}
	}

	private static Object read(Cursor cursor, int index, Class<?> t) {
		if (t == String.class) {
			return cursor.getString(index);
		}
		if (t == int.class || t == Integer.class) {
			return cursor.getInt(index);
		}
		if (t == long.class || t == Long.class) {
			return cursor.getLong(index);
		}
		if (t == short.class || t == Short.class) {
			return cursor.getShort(index);
		}
		if (t == byte.class || t == Byte.class) {
			return (byte) cursor.getInt(index);
		}
		if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(index) != 0;
		}
		if (t == double.class || t == Double.class) {
			return cursor.getDouble(index);
		}
		if (t == float.class || t == Float.class) {
			return cursor.getFloat(index);
		}
		return new Date(cursor.getLong(index));
	}

	private void exec(String sql) throws DbException {
		try {
			database.execSQL(sql);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}
}
