/*
 * Creates and seeds the SQLite database lecherantenna.db for Lecher values. When the database is
 * first created, onCreate builds the Lecher table and three indexes, then calls defaultInsert.
 * defaultInsert walks the R.xml.lechervalues resource, calling load once per child tag of each
 * entry to fill a ResultEntity. It then resolves label and description keys to string resources by
 * reflection and inserts each entity as a row. Upgrades leave the data untouched, and logging only
 * happens when DEV_MOD is on.
 */
package com.zallelix.service;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zallelix.R;
import com.zallelix.activity.AbstractActivity;
import com.zallelix.entity.ResultEntity;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Vector;

/**
 * Database helper for Lecher values.
 *
 *
 */
public class LecherDBOpenHelper extends SQLiteOpenHelper {

	/* Database attributes */
	public static final String DB_NAME = "lecherantenna.db";
	/**
	 * Raising this version makes SQLiteOpenHelper call onUpgrade, which is empty, so the old table
	 * is kept and no default rows are inserted again.
	 */
	public static final int DB_VERSION = 2;
	public static final String DB_TABLE = "Lecher";
	/**
	 * The SQL strings below pick columns by position (0 pk, 1 label, 3 mark, 8 category), so
	 * reordering this array changes the schema and the indexes.
	 */
	public static final String[] COLUMNS = new String[] { "pk", "label", "labelKey", "mark", "description",
			"descriptionKey", "time", "personal", "category" };
	/* Creation SQL queries */
	private static final String CREATE_TABLE = "create table if not exists " + DB_TABLE + "(" + COLUMNS[0]
			+ " integer primary key autoincrement, " + COLUMNS[1] + " text, " + COLUMNS[2] + " text, " + COLUMNS[3] + " real, "
			+ COLUMNS[4] + " text, " + COLUMNS[5] + " text, " + COLUMNS[6] + " numeric, " + COLUMNS[7] + " boolean, "
			+ COLUMNS[8] + " text);";
	/* Index creation queries */
	private static final String CREATE_INDEX_LABEL = "create index if not exists " + "indxLabel" + " on " + DB_TABLE + " ("
			+ COLUMNS[1] + ");";
	private static final String CREATE_INDEX_MARK = "create index if not exists " + "indxMark" + " on " + DB_TABLE + " ("
			+ COLUMNS[3] + ");";
	private static final String CREATE_INDEX_CATEGORY = "create index if not exists " + "indxCateg" + " on " + DB_TABLE + " ("
			+ COLUMNS[8] + ");";
	/**
	 * Used for the XML resource, the locale for time parsing and the string lookups in
	 * defaultInsert.
	 */
	private final Context defaultContext;

	/**
	 * @param context
	 *            the activity launching this helper
	 */
	public LecherDBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		defaultContext = context;
	}

	@Override
	public void onUpgrade(SQLiteDatabase dataBase, int oldVersion, int newVersion) {
		// nothing (empty)
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase dataBase) {

		// The table must exist before defaultInsert runs its inserts; "if not exists" makes a
		// repeated statement harmless.
		log(Log.INFO, "Start create data base Lecher");
		/* Table creation */
		dataBase.execSQL(CREATE_TABLE);
		/* Index on label */
		dataBase.execSQL(CREATE_INDEX_LABEL);
		/* Index on mark */
		dataBase.execSQL(CREATE_INDEX_MARK);
		/* Index on category */
		dataBase.execSQL(CREATE_INDEX_CATEGORY);
		log(Log.INFO, "End create data baseLecher");

		/* Insert defaults values */
		log(Log.INFO, "Start default insert ... ");
		defaultInsert(dataBase);
		log(Log.INFO, "End default insert ... ");
	}

	/**
	 * Loads the current tag into the specified Lecher entity.
	 *
	 * @param xrp
	 *            the parser positioned on the tag
	 * @param entity
	 *            the entity to fill
	 * @return the next parser event
	 */
	private int load(XmlResourceParser xrp, ResultEntity entity) {
		// Precondition: the parser is on the START_TAG of one child of an entry. Exactly one child
		// is handled, and the event that follows it is returned. The caller keeps calling until
		// that event is the entry's END_TAG.
		String name = xrp.getName();
		log(Log.DEBUG, "Parsing tag " + name);
		if (name.equals("category")) {
			try {
				entity.setCategory(xrp.nextText());
			} catch (Throwable e) {
				log(Log.WARN, "Error in parsing category tag (line" + xrp.getLineNumber() + ")", e);
			}
		} else if (name.equals("mark")) {
			try {
				// Non-numeric text throws NumberFormatException, which is logged, and the mark
				// stays unset.
				entity.setMark(Float.valueOf(xrp.nextText()));
			} catch (Throwable e) {
				log(Log.WARN, "Error in parsing mark tag (line" + xrp.getLineNumber() + ")", e);
			}
		} else if (name.equals("personal")) {
			try {
				// Only the exact text "true" gives true; "TRUE" or "yes" give false.
				entity.setPersonal("true".equals(xrp.nextText()));
			} catch (Throwable e) {
				log(Log.WARN, "Error in parsing personal tag (line" + xrp.getLineNumber() + ")", e);
			}
		} else if (name.equals("time")) {
			/* Get the pattern */
			String pattern = xrp.getAttributeValue(null, "pattern");
			// A pattern attribute on the time tag overrides this default format.
			if (pattern == null) {
				pattern = "dd/MM/yyyy HH:mm:ss";
			}
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, defaultContext.getResources().getConfiguration().getLocales()
					.get(0));
			try {
				entity.setTime(sdf.parse(xrp.nextText()).getTime());
			} catch (Throwable e) {
				/* Default time is current time */
				log(Log.WARN, "Error in parsing time tag (line" + xrp.getLineNumber() + ")", e);
				// Unparsable or missing time text falls back to the current time, so every parsed
				// time tag yields a time.
				entity.setTime(System.currentTimeMillis());
			}
		} else if (name.equals("label")) {
			try {
				// Accepts up to two children, key and value, in either order. After nextText the
				// parser sits on the first child's END_TAG, and nextTag moves either to a second
				// child or to label's END_TAG. Both paths leave the parser on label's END_TAG
				// before the shared next() below.
				if (xrp.nextTag() == XmlPullParser.START_TAG) {
					String labelName = xrp.getName();
					if (labelName.equals("key")) {
						log(Log.DEBUG, "Parsing tag label." + labelName);
						entity.setLabelKey(xrp.nextText());
					} else if (labelName.equals("value")) {
						log(Log.DEBUG, "Parsing tag label." + labelName);
						entity.setLabel(xrp.nextText());
					}
					if (xrp.nextTag() == XmlPullParser.START_TAG) {
						labelName = xrp.getName();
						if (labelName.equals("key")) {
							log(Log.DEBUG, "Parsing tag label." + labelName);
							entity.setLabelKey(xrp.nextText());
						} else if (labelName.equals("value")) {
							log(Log.DEBUG, "Parsing tag label." + labelName);
							entity.setLabel(xrp.nextText());
						}
						// From the second child's end to the label's end
						xrp.next();
					}
				}
			} catch (Throwable e) {
				log(Log.WARN, "Error in parsing label tag (line" + xrp.getLineNumber() + ")", e);
			}
		} else if (name.equals("description")) {
			try {
				// Same two-child handling as label, leaving the parser on description's END_TAG.
				if (xrp.nextTag() == XmlPullParser.START_TAG) {
					String descriptionName = xrp.getName();
					if (descriptionName.equals("key")) {
						log(Log.DEBUG, "Parsing tag description." + descriptionName);
						entity.setDescriptionKey(xrp.nextText());
					} else if (descriptionName.equals("value")) {
						log(Log.DEBUG, "Parsing tag description." + descriptionName);
						entity.setDescription(xrp.nextText());
					}
					if (xrp.nextTag() == XmlPullParser.START_TAG) {
						descriptionName = xrp.getName();
						if (descriptionName.equals("key")) {
							log(Log.DEBUG, "Parsing tag description." + descriptionName);
							entity.setDescriptionKey(xrp.nextText());
						} else if (descriptionName.equals("value")) {
							log(Log.DEBUG, "Parsing tag description." + descriptionName);
							entity.setDescription(xrp.nextText());
						}
						// From the second child's end to the description's end
						xrp.next();
					}
				}
			} catch (Throwable e) {
				log(Log.WARN, "Error in parsing Description tag (line" + xrp.getLineNumber() + ")", e);
			}
		}
		try {
			// Moves past the handled child's END_TAG, to the next child's START_TAG or the entry's
			// END_TAG. On failure END_TAG is returned so the caller's loop stops instead of
			// repeating.
			return xrp.next();
		} catch (Throwable e) {
			log(Log.WARN, "Error in parsing (line" + xrp.getLineNumber() + ")", e);
		}
		return XmlPullParser.END_TAG;
	}

	/**
	 * Inserts the different default values for Lecher values.
	 *
	 * @param dataBase
	 *            the database to fill
	 */
	public final void defaultInsert(SQLiteDatabase dataBase) {
		/* Insertion of default Lecher values from an XML ressource */
		XmlResourceParser xrp = defaultContext.getResources().getXml(R.xml.lechervalues);
		// Every entity is collected before any insert. A parse error stops collecting but keeps
		// the finished entries, which are still inserted below.
		List<ResultEntity> entities = new Vector<ResultEntity>();
		try {
			// Moves off START_DOCUMENT onto the first real event.
			xrp.next();
			int eventType = xrp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Only the entry tag name is matched case-insensitively; child tag names in load
				// are case-sensitive.
				if ((eventType == XmlPullParser.START_TAG) && (xrp.getName().equalsIgnoreCase("entry"))) {
					/* Create a new entity */
					ResultEntity entity = new ResultEntity();
					// An empty entry returns END_TAG at once, so an entity with default fields is
					// still added.
					int token = xrp.next();
					while (token != XmlPullParser.END_TAG) {
						token = load(xrp, entity);
					}
					entities.add(entity);
				}
				eventType = xrp.next();
			}
		} catch (Throwable e) {
			log(Log.ERROR, "Error in reading XML default Lecher value!", e);
		} finally {
			// The resource parser is closed whether parsing succeeds or fails.
			xrp.close();
		}
		if (!entities.isEmpty()) {
			/* Will persist these entities */
			log(Log.DEBUG, "Will insert " + entities.size() + " default value into DB");
			for (ResultEntity entity : entities) {
				/* Resolve label */
				if (entity.getLabelKey() != null) {
					try {
						// A labelKey "x" maps to the static field R.string.label_x; getInt(null)
						// reads the static resource id. If that field is missing, the error is
						// logged and any literal label from the XML is kept.
						Field field = R.string.class.getField("label_" + entity.getLabelKey());
						int resId = field.getInt(null);
						entity.setLabel(defaultContext.getString(resId));
					} catch (Throwable e) {
						log(Log.ERROR, "Cannot find label value for key " + entity.getLabelKey(), e);
					}
				}
				/* Resolve description */
				if (entity.getDescriptionKey() != null) {
					try {
						// Same lookup with the "desc_" prefix for descriptions.
						Field field = R.string.class.getField("desc_" + entity.getDescriptionKey());
						int resId = field.getInt(null);
						entity.setDescription(defaultContext.getString(resId));
					} catch (Throwable e) {
						log(Log.ERROR, "Cannot find description value for key " + entity.getDescriptionKey(), e);
					}
				}
				log(Log.DEBUG, "Will insert " + entity.getMark() + " into DB");
				/* Insertion persistence */
				if (dataBase.insert(DB_TABLE, null, entity.getContentValues(false)) == -1) {
					/* Insertion error */
					log(Log.WARN, "Could not insert " + entity.getMark() + " into DB");
				} else {
					log(Log.DEBUG, "Insertion of " + entity.getMark() + " into DB is OK");
				}
			}
		}
	}

	/**
	 * Works like AbstractService.log but also prints the tag, message and throwable to standard
	 * output, not a stack trace. It is not final, so subclasses can replace it.
	 */
	protected void log(final int loggingLevel, final String message, final Throwable throwable) {
		if (AbstractActivity.DEV_MOD) {
			/* Keeps TAG shorter than 23 chars */
			String TAG = getClass().getSimpleName();
			if (TAG.length() >= 23)
				TAG = TAG.substring(0, 22);
			/* DEBUG only */
			System.out.println(TAG + "\t " + message + "\t " + (throwable != null ? throwable : ""));
			if (Log.isLoggable(TAG, loggingLevel)) {
				switch (loggingLevel) {
					case Log.VERBOSE:
						Log.v(TAG, message, throwable);
						break;
					case Log.INFO:
						Log.i(TAG, message, throwable);
						break;
					case Log.WARN:
						Log.w(TAG, message, throwable);
						break;
					case Log.ERROR:
						Log.e(TAG, message, throwable);
						break;
					case Log.DEBUG:
					default:
						Log.d(TAG, message, throwable);
						break;
				}
			}
		}
	}

	/**
	 * Shortcut for messages with no throwable.
	 */
	protected final void log(final int loggingLevel, final String message) {
		log(loggingLevel, message, null);
	}
}
