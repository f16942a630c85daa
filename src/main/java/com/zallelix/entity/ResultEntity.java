/*
 * Models one result row with a label, keys, a non-negative mark, a description, a time, a personal
 * flag and a category. Setters normalise input: text is trimmed and blank text becomes null, a
 * null or negative mark becomes 0, and a null personal flag becomes false. getContentValues maps
 * the fields onto the helper's column indexes, and getCsvTitle with asCsv writes the same data as
 * semicolon-separated text. Identity follows the primary key when one is set, otherwise the label
 * and mark.
 */
package com.zallelix.entity;

import android.content.ContentValues;
import android.content.Context;

import com.zallelix.R;
import com.zallelix.service.LecherDBOpenHelper;

public class ResultEntity extends AbstractEntity {

  /**
   * Serial version Id for Serializable Class.
   */
  private static final long serialVersionUID = 1L;

  /**
   * asCsv replaces this separator with a comma inside labels and descriptions, so each row keeps
   * exactly five fields.
   */
  public static final String CSV_SEPARATOR = ";";

  /**
   * label of result
   */
  private String label;

  /**
   * key of the label of result
   */
  private String labelKey;

  /**
   * lecher mark of result
   */
  private Float mark;

  /**
   * description of mark or label
   */
  private String description;

  /**
   * key of the description of mark or label
   */
  private String descriptionKey;

  /**
   * time in milliseconds
   */
  private Long time;

  /**
   * is modified or is added by user
   */
  private Boolean personal;

  /**
   * category of result, e.g. geobiology, medicin or other
   */
  private String category;

  public ResultEntity() {
    // Delegates with a null label and a mark of 0, so a new entity has no label, mark 0, the
    // current time and personal false.
    this(null, 0);
  }

  public ResultEntity(final String label, final float mark) {
    // Creation time in milliseconds since the epoch; the DAO's cursor mapping overwrites it with
    // the stored value.
    this.time = System.currentTimeMillis();
    this.personal = Boolean.FALSE;

    this.setLabel(label);
    this.setMark(mark);
  }

  /**
   * @return the category
   */
  public String getCategory() {
    return this.category;
  }

  /**
   * @param category
   *          the category to set
   */
  public void setCategory(final String category) {
    this.category = category;
  }

  /**
   * @return the label
   */
  public String getLabel() {
    return this.label;
  }

  /**
   * @param label
   *          the label to set
   */
  public void setLabel(final String label) {
    // For example "  Water " is stored as "Water", and "   " is stored as null.
    if (label == null || label.trim().length() == 0) {
      this.label = null;
    } else {
      this.label = label.trim();
    }
  }

  /**
   * @return the description
   */
  public String getDescription() {
    return this.description;
  }

  /**
   * @param description
   *          the description to set
   */
  public void setDescription(final String description) {
    if (description == null || description.trim().length() == 0) {
      this.description = null;
    } else {
      this.description = description.trim();
    }
  }

  /**
   * @return the mark
   */
  public Float getMark() {
    return this.mark;
  }

  /**
   * @param mark
   *          the mark to set
   */
  public void setMark(final Float mark) {
    // !(mark < 0) keeps 0 and any positive value, so 3.2 is kept and -2.5 becomes 0; the field is
    // never left null.
    if (mark != null && !(mark < 0)) {
      this.mark = mark;
    } else {
      this.mark = Float.valueOf(0);
    }
  }

  public Boolean getPersonal() {
    return this.personal;
  }

  /**
   * @param personal
   *          is set to true if modified or vice versa
   */
  public void setPersonal(final Boolean personal) {
    if (personal == null) {
      this.personal = Boolean.FALSE;
    } else {
      this.personal = personal;
    }
  }

  public boolean isPersonal() {
    // Unboxing here is always possible because the constructor and both setPersonal overloads
    // store TRUE or FALSE, never null.
    return this.personal.booleanValue();
  }

  /**
   * Reads the integer column used by the DAO's cursor mapping: only 1 gives true, while 0, any
   * other number or null gives false.
   */
  public void setPersonal(final Integer personal) {
    if (personal == null) {
      this.personal = Boolean.FALSE;
    } else {
      this.personal = personal == 1 ? Boolean.TRUE : Boolean.FALSE;
    }
  }

  /**
   * @return time in milliseconds
   */
  public Long getTime() {
    return this.time;
  }

  /**
   * @see #getTime()
   */
  public void setTime(final Long time) {
    this.time = time;
  }

  /**
   * @return the labelKey
   */
  public String getLabelKey() {
    return this.labelKey;
  }

  /**
   * @param labelKey
   *          the labelKey to set
   */
  public void setLabelKey(final String labelKey) {
    if (labelKey == null || labelKey.trim().length() == 0) {
      this.labelKey = null;
    } else {
      this.labelKey = labelKey.trim();
    }
  }

  /**
   * @return the descriptionKey
   */
  public String getDescriptionKey() {
    return this.descriptionKey;
  }

  /**
   * @param descriptionKey
   *          the descriptionKey to set
   */
  public void setDescriptionKey(final String descriptionKey) {
    if (descriptionKey == null || descriptionKey.trim().length() == 0) {
      this.descriptionKey = null;
    } else {
      this.descriptionKey = descriptionKey.trim();
    }
  }

  @Override
  public boolean equals(final Object anOther) {
    if (anOther == null) {
      return false;
    }

    // check reference identity
    if (anOther == this) {
      return true;
    } else if (anOther instanceof ResultEntity) {
      // Without a key, equality needs both labels null or equal and the marks equal by value; with
      // a key, only the keys are compared, first by reference and then with equals.
      final ResultEntity that = (ResultEntity) anOther;

      // first check its pk
      if (this.getPrimaryKey() == null) {
        // check matching attributes
        return (this.getLabel() == that.getLabel() || (this.getLabel() != null && this.getLabel().equals(that.getLabel())))
            && (this.getMark() == that.getMark() || this.getMark().equals(that.getMark()));
      } else {
        // check pk
        return (this.getPrimaryKey() == that.getPrimaryKey() || this.getPrimaryKey().equals(that.getPrimaryKey()));
      }
    }

    return false;
  }

  @Override
  public int hashCode() {
    // Without a key, the hash is built from the class name, label and mark; for example label
    // Water with mark 1.5 hashes "com.zallelix.entity.ResultEntity_Water_1.5", and a null label
    // with mark 1.5 hashes "com.zallelix.entity.ResultEntity_1.5".
    if (this.getPrimaryKey() == null) {
      if (this.getLabel() != null && this.getMark() == null) {
        return (this.getClass().getName() + "_" + this.getLabel()).hashCode();
      } else if (this.getLabel() == null && this.getMark() != null) {
        return (this.getClass().getName() + "_" + this.getMark().toString()).hashCode();
      } else {
        return (this.getClass().getName() + "_" + this.getLabel() + "_" + this.getMark()).hashCode();
      }
    } else {
      // With a key, this uses the base hash of the class name and key, which matches equals
      // comparing only keys in that case.
      return super.hashCode();
    }
  }

  @Override
  public ContentValues getContentValues(final boolean withNull) {
    // The columns after the key follow the helper's order: 1 label, 2 label key, 3 mark, 4
    // description, 5 description key, 6 time, 7 personal, 8 category. These are the same indexes
    // the DAO's cursor mapping reads back.
    final ContentValues values = super.getContentValues(withNull);

    if (this.getLabel() != null) {
      values.put(LecherDBOpenHelper.COLUMNS[1], this.getLabel());
    } else if (withNull) {
      values.put(LecherDBOpenHelper.COLUMNS[1], (String) null);
    }
    if (this.getLabelKey() != null) {
      values.put(LecherDBOpenHelper.COLUMNS[2], this.getLabelKey());
    } else if (withNull) {
      values.put(LecherDBOpenHelper.COLUMNS[2], (String) null);
    }
    if (this.getMark() != null) {
      values.put(LecherDBOpenHelper.COLUMNS[3], this.getMark());
    } else if (withNull) {
      values.put(LecherDBOpenHelper.COLUMNS[3], (Float) null);
    }
    if (this.getDescription() != null) {
      values.put(LecherDBOpenHelper.COLUMNS[4], this.getDescription());
    } else if (withNull) {
      values.put(LecherDBOpenHelper.COLUMNS[4], (String) null);
    }
    if (this.getDescriptionKey() != null) {
      values.put(LecherDBOpenHelper.COLUMNS[5], this.getDescriptionKey());
    } else if (withNull) {
      values.put(LecherDBOpenHelper.COLUMNS[5], (String) null);
    }
    if (this.getTime() != null) {
      values.put(LecherDBOpenHelper.COLUMNS[6], this.getTime());
    } else if (withNull) {
      values.put(LecherDBOpenHelper.COLUMNS[6], (Long) null);
    }
    if (this.getCategory() != null) {
      values.put(LecherDBOpenHelper.COLUMNS[8], this.getCategory());
    } else if (withNull) {
      values.put(LecherDBOpenHelper.COLUMNS[8], (String) null);
    }
    // Personal is put after category although its index is lower; ContentValues is keyed by column
    // name, so the order of the puts does not matter.
    if (this.getPersonal() != null) {
      values.put(LecherDBOpenHelper.COLUMNS[7], this.getPersonal());
    } else if (withNull) {
      values.put(LecherDBOpenHelper.COLUMNS[7], (Boolean) null);
    }

    return values;
  }

  /**
   * Builds the header in the same five-field order that asCsv writes: mark, category, label,
   * description and personal. Each caption comes from the string resources of the given context.
   */
  public static String getCsvTitle(final Context context) {
    final StringBuilder result = new StringBuilder();
    result.append(context.getString(R.string.csv_mark)).append(CSV_SEPARATOR);
    result.append(context.getString(R.string.csv_category)).append(CSV_SEPARATOR);
    result.append(context.getString(R.string.csv_label)).append(CSV_SEPARATOR);
    result.append(context.getString(R.string.csv_description)).append(CSV_SEPARATOR);
    result.append(context.getString(R.string.csv_personal));
    return result.toString();
  }

  /**
   * Returns one row without a line end. When result is given, it also appends the row with a
   * newline, so a caller can collect a whole export in one builder. For example, mark 1.5,
   * category other, label "a;b", no description and personal false give "1.5;other;a,b;;FALSE".
   */
  public String asCsv(final StringBuilder result) {
    final StringBuilder row = new StringBuilder();
    row.append(this.getMark()).append(CSV_SEPARATOR);
    row.append(this.getCategory()).append(CSV_SEPARATOR);
    // The label is dereferenced here, so the entity must have one; a null category is written as
    // the text "null".
    row.append(this.getLabel().replace(CSV_SEPARATOR, ",")).append(CSV_SEPARATOR);
    if (this.getDescription() != null) {
      // Newlines become spaces so that a multi-line description stays on one CSV row.
      row.append(this.getDescription().replace(CSV_SEPARATOR, ",").replace("\n", " ")).append(CSV_SEPARATOR);
    } else {
      row.append(CSV_SEPARATOR);
    }
    row.append((this.isPersonal()) ? "TRUE" : "FALSE");

    if (result != null) {
      result.append(row).append('\n');
    }

    return row.toString();
  }
}
