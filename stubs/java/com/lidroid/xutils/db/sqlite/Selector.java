/*
 * Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.Selector (not served by any registry),
 * written from the app's calls alone: a query on one entity class with one WHERE condition and an
 * ORDER BY. The value of the condition is passed to SQLite as a ? argument.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private String whereColumn;
	private String whereOp;
	private Object whereValue;
	private String orderColumn;
	private boolean orderDesc;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		this.whereColumn = columnName;
		this.whereOp = op;
		this.whereValue = value;
		return this;
	}

	/**
	 * A second call replaces the earlier order here, while xUtils adds it as a further ORDER BY
	 * term.
	 */
	public Selector orderBy(String columnName, boolean desc) {
		this.orderColumn = columnName;
		this.orderDesc = desc;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The SELECT statement on the given table; its ? argument comes from {@link #getArgs()}. */
	public String toSql(String tableName, int limit) {
		StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(tableName).append('"');
		if (whereColumn != null) {
			sql.append(" WHERE \"").append(whereColumn).append("\" ").append(whereOp);
			sql.append(whereValue == null ? " NULL" : " ?");
		}
		if (orderColumn != null) {
			sql.append(" ORDER BY \"").append(orderColumn).append(orderDesc ? "\" DESC" : "\" ASC");
		}
		if (limit > 0) {
			sql.append(" LIMIT ").append(limit);
		}
		return sql.toString();
	}

	public String[] getArgs() {
		if (whereColumn == null || whereValue == null) {
			return null;
		}
		return new String[] { String.valueOf(whereValue) };
	}
}
