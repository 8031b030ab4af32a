package com.brarefen.sslib.database;

public class SSDatabaseColumn {
	public static final String TEXT = "TEXT";
	public static final String INTEGER = "INTEGER";
	
	/**
	 * The name of the column.
	 */
	public String name;
	
	/**
	 * The type of the column. TEXT or INTEGER.
	 */
	public String type;
	
	/**
	 * The default value of the column.
	 */
	public Object defaultValue;
	
	/**
	 * Whether the column is the primary key.
	 */
	public boolean primaryKey;
	
	public SSDatabaseColumn() {
	}
	
	public SSDatabaseColumn(String name, String type) {
		this(name, type, false);
	}
	
	public SSDatabaseColumn(String name, String type, boolean primaryKey) {
		this(name, type, null, primaryKey);
	}
	
	public SSDatabaseColumn(String name, String type, Object defaultValue) {
		this(name, type, defaultValue, false);
	}
	
	public SSDatabaseColumn(String name, String type, Object defaultValue, boolean primaryKey) {
		this.name = name;
		this.type = type;
		this.defaultValue = defaultValue;
		this.primaryKey = primaryKey;
	}
}
