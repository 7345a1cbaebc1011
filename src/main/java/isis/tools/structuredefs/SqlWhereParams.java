/*
 * Holds one where-parameter of a report definition as plain bean fields: the settings parsed from
 * its definition line, plus the value given to it when the report is run.
 */
package isis.tools.structuredefs;

import java.io.Serializable;

/**
 * One where parameter of a report definition, read from
 * sqlParamN=name|changeable|searchable|size|send|date|searchParams
 */
public class SqlWhereParams implements Serializable {
	private String name;
	private boolean changeable;
	private boolean searchable;
	/**
	 * The size is kept as an int, so the text taken from the definition line must already have
	 * been converted to a number.
	 */
	private int size;
	private boolean send;
	private boolean date;
	/**
	 * The last field of the pipe-separated format, stored as raw text and not split further here.
	 */
	private String searchParams;
	/**
	 * The run-time value, kept apart from the definition fields; it stays null until setValue is
	 * called.
	 */
	private String value;

	public void setName(String name) { this.name = name; }
	public void setChangeable(boolean changeable) { this.changeable = changeable; }
	public void setSearchable(boolean searchable) { this.searchable = searchable; }
	public void setSize(int size) { this.size = size; }
	public void setSend(boolean send) { this.send = send; }
	public void setDate(boolean date) { this.date = date; }
	public void setSearchParams(String searchParams) { this.searchParams = searchParams; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
