package com.zallelix.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zallelix.entity.ResultEntity;
import com.zallelix.service.LecherDBOpenHelper;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Column positions come from LecherDBOpenHelper.COLUMNS: 0 primary key, 1 label, 3 mark, 7
 * personal flag, 8 category.
 */
public class LecherDAO extends AbstractDAO<ResultEntity, LecherDBOpenHelper> {
  public LecherDAO(final Context context, final LecherDBOpenHelper dbHelper) {
    super(context, dbHelper);
  }

  @Override
  protected String getPkName() {
    // The primary key must be the first column, as AbstractDAO requires.
    return getColumnNames()[0];
  }

  @Override
  protected String[] getColumnNames() {
    return LecherDBOpenHelper.COLUMNS;
  }

  @Override
  protected ResultEntity cursorToResultEntity(final Cursor cursor) {
    // Reads by position, so the query must list columns in COLUMNS order.
    final ResultEntity res = new ResultEntity();
    res.setPrimaryKey(cursor.getLong(0));
    res.setLabel(cursor.getString(1));
    res.setLabelKey(cursor.getString(2));
    res.setMark(cursor.getFloat(3));
    res.setDescription(cursor.getString(4));
    res.setDescriptionKey(cursor.getString(5));
    res.setTime(cursor.getLong(6));
    res.setPersonal(cursor.getInt(7));
    res.setCategory(cursor.getString(8));

    return res;
  }

  public void reset() {
    if (!super.isOpen()) {
      log(Log.ERROR, "you forgot to call open ...");
      return;
    }

    // Default rows are written through this DAO's own connection.
    getDbHelper().defaultInsert(getDatabase());
  }

  public int deleteAllNonePersonal() {
    if (!super.isOpen()) {
      log(Log.ERROR, "you forgot to call open ...");
      return 0;
    }

    // Rows flagged personal (1) are kept; rows with 0 or a null flag are removed.
    return getDatabase().delete(getTableName(), getColumnNames()[7] + "=0 or " + getColumnNames()[7] + " is null", null);
  }

  /**
   * @return a collection of data filled with the elements of the table.
   */
  public Collection<ResultEntity> selectAll() {
    final Collection<ResultEntity> result = new Vector<ResultEntity>();

    if (!super.isOpen()) {
      log(Log.ERROR, "you forgot to call open ...");
      return result;
    }

    final Cursor c = getDatabase().query(getTableName(), getColumnNames(), null, null, null, null, "mark ASC,label ASC");

    // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop adds nothing.
    c.moveToFirst();
    while (!c.isAfterLast()) {
      result.add(cursorToResultEntity(c));
      c.moveToNext();
    }

    // Assurez-vous de fermer le curseur
    c.close();

    return result;
  }

  /**
   * Selects entry.
   * 
   * @param label
   *          of result
   * @param mark
   *          of result (with 0.000001 significance)
   * @param category
   *          of record
   * @param personalOnly
   *          gets only personal records
   * @return ResultEntity if found, otherwise NULL
   */
  public ResultEntity select(final String label, final Float mark, final String category, final boolean personalOnly) {
    if (!super.isOpen()) {
      log(Log.ERROR, "you forgot to call open ...");
      return null;
    }

    // WHERE condition
    boolean hasCondition = false;
    final StringBuilder statement = new StringBuilder();
    final List<String> args = new Vector<String>(2);

    // Personal rows have the flag set to 1; all other rows have 0 or null.
    if (personalOnly) {
      // where condition to get all personal labels
      statement.append(getColumnNames()[7].concat("=1"));
    } else {
      statement.append("(").append(getColumnNames()[7].concat("=0 or ")).append(getColumnNames()[7]).append(" is null)");
    }

    // start other conditions
    statement.append(" and ");

    if (label != null) {
      hasCondition = true;
      statement.append("lower(").append(getColumnNames()[1]).append(")=lower(?) ");
      // Column and argument are both lowered by SQLite, so the match ignores case and
      // surrounding spaces.
      args.add(label.trim());
    }

    if (mark != null) {
      if (hasCondition) {
        statement.append(" and ");
      }

      // Floats are stored inexactly, so a window of 1E-6 is used: a mark of 2.5 matches stored
      // values from 2.499999 to 2.500001.
      statement.append(getColumnNames()[3]).append("<=").append(mark.doubleValue() + 1E-6).append(" and ").append(getColumnNames()[3]).append(">=")
          .append(mark.doubleValue() - 1E-6);
      hasCondition = true;
    }

    if (category != null) {
      if (hasCondition) {
        statement.append(" and ");
      }

      // Only these three category names add a condition; any other name adds none.
      if ("other".equalsIgnoreCase(category)) {
        statement.append(getColumnNames()[8]).append("='other'");
      } else if ("geobiology".equalsIgnoreCase(category)) {
        statement.append(getColumnNames()[8]).append("='geobiology'");
      } else if ("medicin".equalsIgnoreCase(category)) {
        statement.append(getColumnNames()[8]).append("='medicin'");
      }
    }

    // No condition after the personal flag, or an unknown category, leaves a trailing " and ":
    // drop it
    if (statement.toString().endsWith(" and ")) {
      statement.delete(statement.length() - 5, statement.length());
    }

    // this request should get now matching results
    final Cursor cursor = getDatabase().query(getTableName(), getColumnNames(), statement.toString(), args.toArray(new String[args.size()]),
        null, null, "mark ASC,label ASC");

    // fill result
    final List<ResultEntity> res = new Vector<ResultEntity>();
    // start form first position
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      res.add(cursorToResultEntity(cursor));
      cursor.moveToNext();
    }
    // Assurez-vous de fermer le curseur
    cursor.close();

    // When several rows match, the one with the lowest mark and then label is returned.
    if (res.size() > 1) {
      Log.e("LecherDAO", "more than one result for " + label + " found " + res.size() + " values");
    }

    if (!res.isEmpty()) {
      return res.get(0);
    }

    return null;
  }

  /**
   * Category -1 adds no filter, 0 matches all, 1 personal rows, 2 other, 3 geobiology, 4 medicin.
   * Returns null rather than an empty collection when not open.
   */
  public Collection<ResultEntity> select(final String label, final Float min, final Float max, final int category) {
    final Collection<ResultEntity> res = new Vector<ResultEntity>();

    if (!super.isOpen()) {
      log(Log.ERROR, "you forgot to call open ...");
      return null;
    }

    // WHERE condition
    boolean hasCondition = false;
    final StringBuilder statement = new StringBuilder();
    final List<String> args = new Vector<String>(2);

    if (label != null) {
      hasCondition = true;
      statement.append("lower(").append(getColumnNames()[1]).append(") like lower(?)");
      // Substring match: "ant" becomes "%ant%".
      args.add("%" + label.trim() + "%");
    }

    // The mark range applies only when both bounds are given; SQL between includes both ends.
    if (min != null && max != null) {
      if (hasCondition) {
        statement.append(" and ");
      }

      statement.append('(');
      statement.append(getColumnNames()[3]);

      statement.append(" between ").append(min).append(" and ").append(max).append(')');
      hasCondition = true;
    }

    if (category != -1) {
      if (hasCondition) {
        statement.append(" and ");
      }

      switch (category) {
        case 0: {
          // all categories, drop the trailing " and "
          final int index = statement.length();

          // Category 0 adds no condition, so the five characters of the " and " just appended are
          // removed again.
          if (statement.length() >= 5) {
            statement.delete(index - 5, index);
          }
        }
          break;
        case 1: {
          // personal
          statement.append(getColumnNames()[7]).append("=1");
        }
          break;
        case 2: {
          // other
          statement.append(getColumnNames()[8]).append("='other'");
        }
          break;
        case 3: {
          // geobiology
          statement.append(getColumnNames()[8]).append("='geobiology'");
        }
          break;
        case 4: {
          statement.append(getColumnNames()[8]).append("='medicin'");
        }
      }
    }

    // this request should get now matching results
    final Cursor cursor = getDatabase().query(getTableName(), getColumnNames(), statement.toString(), args.toArray(new String[args.size()]),
        null, null, "mark ASC,label ASC");

    // start form first position
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      res.add(cursorToResultEntity(cursor));
      cursor.moveToNext();
    }
    // Assurez-vous de fermer le curseur
    cursor.close();

    return res;
  }

  @Override
  protected String getTableName() {
    return LecherDBOpenHelper.DB_TABLE;
  }
}
