/*
 * Gives every entity a nullable Long primary key that decides its identity. equals and hashCode
 * use the key when it is set and fall back to Object identity when it is not. getContentValues
 * writes the key under the first name of the helper's column list, and subclasses extend it with
 * their own columns.
 */
package com.zallelix.entity;

import android.content.ContentValues;

import com.zallelix.service.LecherDBOpenHelper;

import java.io.Serializable;

/**
 * Base Entity, provides primary key
 */
public abstract class AbstractEntity implements Serializable {

	/**
	 * Serial version id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primary key identifier.
	 */
	private Long primaryKey;

	/**
	 * @return the primary key
	 */
	public Long getPrimaryKey() {
		return this.primaryKey;
	}

	/**
	 * @param primaryKey
	 *            the primaryKey to set
	 */
	public void setPrimaryKey(final Long primaryKey) {
		this.primaryKey = primaryKey;
	}

	@Override
	public boolean equals(final Object anOther) {
		if (anOther == null) {
			return false;
		} else if (anOther == this) {
			return true;
		} else if (anOther instanceof AbstractEntity) {
			final AbstractEntity that = (AbstractEntity) anOther;

			if (this.getPrimaryKey() != null) {
				// A keyed entity equals another only if that one has the same key; a keyless other
				// never matches because Long.equals(null) is false.
				return this.getPrimaryKey().equals(that.getPrimaryKey());
			} else {
				return super.equals(anOther);
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		if (this.getPrimaryKey() != null) {
			// A ResultEntity with key 5 hashes the string "com.zallelix.entity.ResultEntity_5".
			return (this.getClass().getName() + "_" + this.getPrimaryKey().toString()).hashCode();
		} else {
			return super.hashCode();
		}
	}

	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder("{");
		result.append(this.getClass().getSimpleName()).append(", Id=");
		result.append(this.getPrimaryKey()).append('}');
		return result.toString();
	}

	/**
	 * The DAO's insert asks for withNull true and its update for false, so an update only writes
	 * columns that hold values and leaves the others unchanged.
	 */
	public ContentValues getContentValues(final boolean withNull) {
		final ContentValues values = new ContentValues();
		if (this.getPrimaryKey() != null) {
			values.put(LecherDBOpenHelper.COLUMNS[0], this.getPrimaryKey());
		} else if (withNull) {
			values.put(LecherDBOpenHelper.COLUMNS[0], (Integer) null);
		}

		return values;
	}
}
