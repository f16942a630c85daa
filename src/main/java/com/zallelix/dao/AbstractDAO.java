package com.zallelix.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zallelix.activity.AbstractActivity;
import com.zallelix.entity.AbstractEntity;

import java.util.Locale;

/**
 * Abstract data access object, that allows data manipulation with a given
 * database
 * 
 * @param <T>
 *          is a type derived from AbstractEntity
 * @param <V>
 *          is a type of a database helper
 */
public abstract class AbstractDAO<T extends AbstractEntity, V extends SQLiteOpenHelper> {
	/**
	 * Context of a DAO needed for cross activities and language support
	 */
	private final Context context;

	/**
	 * Table columns (index 0 must be primary key)
	 */
	protected abstract String[] getColumnNames();

	/**
	 * Primary key name
	 */
	protected abstract String getPkName();

	/**
	 * Name of table this DAO operates
	 */
	protected abstract String getTableName();

	/**
	 * Creates a new T with the Pk set and the value.
	 */
	protected abstract T cursorToResultEntity(Cursor cursor);

	/**
	 * Data base.
	 */
	private V dbHelper;

	/**
	 * Connection with the database.
	 */
	private SQLiteDatabase database;

	/**
	 * The context is kept only to look up the current locale; the helper is closed again by
	 * close().
	 */
	public AbstractDAO(final Context context, final V dbHelper) {
		this.dbHelper = dbHelper;
		this.context = context;
	}

	/**
	 * Open the database. The database should be opened in a try / catch
	 * flow.<br/>
	 * After that the database should be closed.<br/>
	 * <b>The database helper used should not be modified</b>
	 * 
	 * @throws SQLException
	 */
	public final synchronized void open() throws SQLException {
		// Replaces any connection held before; every query method checks isOpen() against this
		// field.
		database = getDbHelper().getWritableDatabase();
	}

	protected final Locale getDefaultLocale() {
		// The first configured locale is the user's preferred one.
		return context.getResources().getConfiguration().getLocales().get(0);
	}

	/**
	 * Returns database values
	 */
	protected final synchronized SQLiteDatabase getDatabase() {
		return database;
	}

	protected final synchronized boolean isOpen() {
		// False until open() has run, and again after close().
		return getDatabase() != null && getDatabase().isOpen();
	}

	/**
	 * Close the current database if it is opened, then close the database
	 * helper.
	 */
	public final synchronized void close() {
		// The connection is closed before its helper.
		if (isOpen()) {
			getDatabase().close();
		}

		if (getDbHelper() != null) {
			getDbHelper().close();
		}
	}

	/**
	 * Inserts entry if T is not null.
	 * 
	 * @param entry
	 *          with no primary key
	 * @return inserted primary key or -1 if failed or entry was null or the
	 *         primary key was set
	 */
	public long insert(final T entry) {
		if (!isOpen()) {
			log(Log.ERROR, "You forgot to call open ...");
			return -1;
		}

		if (entry != null && entry.getPrimaryKey() == null) {
			// The values include a null primary key column, and SQLiteDatabase.insert returns -1
			// when the row cannot be written.
			return getDatabase().insert(getTableName(), null, entry.getContentValues(true));
		} else {
			log(Log.ERROR, "Cannot upate empty entity or entity with a PK.");
			return -1;
		}
	}

	/**
	 * Updates entry with matching primary key.
	 * 
	 * @param entry
	 *          with a primary key
	 * @return number of affected rows
	 */
	public int update(final T entry) {
		if (!isOpen()) {
			log(Log.ERROR, "you forgot to call open ...");
			return 0;
		}

		if (entry != null && entry.getPrimaryKey() != null) {
			// Values are built without nulls, so fields that are null on the entity keep their
			// stored value.
			return getDatabase().update(getTableName(), entry.getContentValues(false), getPkName() + "=?",
					new String[] { String.valueOf(entry.getPrimaryKey()) });
		} else {
			log(Log.ERROR, "Cannot upate empty entity or entity with no PK.");
			return 0;
		}
	}

	/**
	 * Deletes entry.
	 * 
	 * @param entry
	 *          to be deleted
	 * @return number of affected rows
	 */
	public int delete(final T entry) {
		if (!isOpen()) {
			log(Log.ERROR, "you forgot to call open ...");
			return 0;
		}

		if (entry != null && entry.getPrimaryKey() != null) {
			return getDatabase().delete(getTableName(), getPkName() + "=?", new String[] { String.valueOf(entry.getPrimaryKey()) });
		} else {
			log(Log.ERROR, "Cannot delete empty entity or entity with no PK.");
			return 0;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Releases the connection and helper when the DAO is collected without close() having been
		// called.
		close();
		dbHelper = null;
		database = null;
		super.finalize();
	}

	protected final void log(final int priority, final String message, final Exception exc) {
		// Nothing is logged unless DEV_MOD is set.
		if (AbstractActivity.DEV_MOD) {
			String tag = getClass().getSimpleName();
			// android limits the length of log tags
			if (tag.length() >= 23) {
				// A 30 character class name keeps only its first 22 characters.
				tag = tag.substring(0, 22);
			}

			// Written to standard output even when the tag is not loggable.
			System.out.println(tag + "\t " + message + "\t " + (exc != null ? exc : ""));
			if (exc != null) {
				exc.printStackTrace();
			}

			if (Log.isLoggable(tag, priority)) {
				// DEBUG and any unknown priority fall to the default case; VERBOSE still reaches
				// its own case although it comes after default.
				switch (priority) {
					case Log.ERROR:
						Log.e(tag, message, exc);
					break;
					case Log.WARN:
						Log.w(tag, message, exc);
					break;
					case Log.INFO:
						Log.i(tag, message, exc);
					break;
					default:
						Log.d(tag, message, exc);
					break;
					case Log.VERBOSE:
						Log.v(tag, message, exc);
					break;
				}
			}
		}
	}

	protected final void log(final int priority, final String message) {
		log(priority, message, null);
	}

	protected final V getDbHelper() {
		return dbHelper;
	}
}
