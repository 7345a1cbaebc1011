package isis.tools.structuredefs;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is the base class for data access to all structure definitions.
 * It is a lightweight, serializable result set holding rows of string data.
 * 
 */
public class SimpleResultSet implements Serializable {
	
	// The modification of this class require the increment of the uid
	private static final long serialVersionUID = 2007L;
		
	/**
	 * Each element is one row Vector whose cells are Strings or null. Rows and columns are
	 * numbered from 1 in every public method, so row n is data element n-1.
	 */
	public Vector data = new Vector();
	public Vector typeName = new Vector();
	public Vector columnName = new Vector();
	public Vector columnSize = new Vector();
	/**
	 * Only the first of setColumnTypes, setColumnNames or addRow to run while this is 0 sets the
	 * count. Later calls leave it as it is.
	 */
	public int columnCount = 0 ;
	/**
	 * 0 means before the first row. The getters and setString read data element currentRow-1, so
	 * they need a cursor between 1 and rowCount.
	 */
	public int currentRow = 0;
	public int rowCount = 0;
	
	public SimpleResultSet() {
	}
	   
	/**
	 * Moves the cursor down one row from its current position. The cursor is
	 * initially positioned before the first row; the first call to the
	 * method next makes the first row the current row; the second call makes the
	 * second row the current row, and so on.
	 * @return true if the new current row is valid; false if there are no more
	 * rows
	 */
	public boolean next(){
		// The cursor stops at rowCount. With 3 rows the fourth call returns false and the cursor
		// stays on row 3.
		if (currentRow  >= rowCount ) {
			return false;
		}
		currentRow++;
		return true;
	}
	
	/**
	 * Moves the cursor to the given row number in this result set.
	 * The first row is row 1; row 0 places the cursor before the first row.
	 * 
	 * @param line - the number of the row to which the cursor should move,
	 * between 0 and the row count
	 * @return true if the cursor has been moved; false if the row number is
	 * out of range
	 */
	public boolean moveTo( int line ){
		// 0 is accepted and puts the cursor before the first row, like a fresh result set.
		if (( line > rowCount) || (line <0)){
			return false;
		}
		currentRow = line;
		return true;
	}
	
	/**
	 * Retrieves the value of the designated column in the current row
	 * of this ResultSet object as a String in the Java programming language.
	 * The column is designated by column number
	 * @param columnIndex - the first column is 1, the second is 2, and so on
	 */
	public String getString(int columnIndex) {
		// Check if it is a empty result set
		 if (columnCount == 0){
			 return null;
		 } else if (rowCount == 0 ) {
			 return null;
		 }  
		 String rawData = "";
		 Vector dataLine = (Vector)data.elementAt(currentRow - 1);
		 // A null cell becomes "0" only for a column typed "numeric" whose name does not start
		 // with "ID_". The name test runs first, so a numeric ID_ column still gives "". This lets
		 // getInt and getFloat read a null numeric cell as zero.
		 if ( dataLine.elementAt(columnIndex -1 ) == null) {
			 // Check if it is an Id or a numeric if null    
			  if ( getColumnName(columnIndex).startsWith("ID_") == true ) {
				  rawData = "";
			  } else if ("numeric".equals(getColumnTypeName(columnIndex))) {
				  rawData = "0";
			  } else {
			 	rawData = "";
			  }
		 } else {
			rawData = (String)dataLine.elementAt(columnIndex -1 );
		 }
		 return rawData;
	}

	/**
	 * Retrieves the value of the designated column in the current row
	 * of this ResultSet object as a String in the Java programming language.
	 * The column is designated by column number
	 * @param columnIndex - the first column is 1, the second is 2, and so on
	 * @param defaultValue - the default value if the specified value is null
	 */
	public String getString(int columnIndex, String defaultValue) {
		// Check if it is a empty result set
		 if (columnCount == 0){
			 return defaultValue;
		 } else if (rowCount == 0 ) {
			 return defaultValue;
		 }  
		String rawData = "";
		Vector dataLine = (Vector)data.elementAt(currentRow - 1);
		// Only a null cell gets the default. An empty string is returned as it is.
		if ( dataLine.elementAt(columnIndex -1 ) == null) {
			rawData = defaultValue;
		} else {
		   rawData = (String)dataLine.elementAt(columnIndex -1 );
		}
		return rawData;
	}
	
	/**
	 * Retrieves the value of the designated column in the current row
	 * of this ResultSet object as a String in the Java programming language.
	 * @param columnName the SQL name of the column
	 */
	public String getString(String columnName) {
		// The name lookup ignores case. An unknown name gives null, not an exception.
		int columnIndex = getColumnIndex( columnName);
		if (columnIndex != -1) {
			return getString(columnIndex);
		} else {
			return null;
		}
	}
  
	/**
	 * Retrieves the value of the designated column in the current row
	 * of this ResultSet object as a String in the Java programming language.
	 * @param columnName the SQL name of the column
	 * @param defaultValue the default value of the column
	 */
	public String getString(String columnName, String defaultValue) {
		int columnIndex = getColumnIndex( columnName);
		if (columnIndex != -1) {
			return getString(columnIndex, defaultValue);
		} else {
			return defaultValue;
		}
	}
 
	/**
	 * Retrieves the value of the designated column in the current row
	 * of this ResultSet object as a int in the Java programming language.
	 * @param columnName the SQL name of the column
	 */
	public int getInt(String columnName) {
		int tempInt = 0;
		String rawData;
		try {
			rawData = getString(columnName);
			// An unknown column or a null value makes parseInt throw. Every failure is logged and
			// yields 0, so callers cannot tell a stored 0 from a failure.
			tempInt = Integer.parseInt(rawData);
		} catch ( Exception e) {
			System.out.println("Column " + columnName + " is not parsable as an " +
			"int, returning 0 : " + getString(columnName) );
			tempInt = 0;
		} 
		return tempInt;
	}

	/**
	 * Retrieves the value of the designated column in the current row
	 * of this ResultSet object as a float in the Java programming language.
	 * @param columnName - the SQL name of the column
	 */
	public float getFloat(String columnName) {
		float floatValue = (float)0.0;	
		try {
			// Float.parseFloat(null) throws NullPointerException, which is also caught here, so
			// the result is 0.0.
			floatValue = Float.parseFloat( getString(columnName) );
		} catch ( Exception e) {
			System.out.println("Column " + columnName + " is not parsable as a " +
			"float, returning 0.0 : '" + getString(columnName) + "'");
			floatValue = (float)0.0;
		}
		return  floatValue;

	}
  
	/**
	 * Update the designated column of this ResultSet object as a String in
	 * the Java programming language. 
	 * The column is designated  by column number 
	 * @param columnIndex the first column is 1, the second is 2
	 * @param value - the new string column value
	 */	
	public boolean setString(int columnIndex, String value) {
		// Check if it is a empty result set
		 if (columnCount == 0){
			 return false;
		 } else if (rowCount == 0 ) {
			 return false;
		 }  
		 Vector dataLine = (Vector)data.elementAt(currentRow -1 ) ;
		 // Rows built from a short token list may hold fewer cells than columnCount. A column past
		 // the row's end throws ArrayIndexOutOfBoundsException.
		 dataLine.setElementAt(value, (columnIndex-1));
		 return true;
	}

	/**
	 * Update the designated column of this ResultSet object as a String in
	 * the Java programming language.
	 * The column is designated  by column Name
	 * @param columnName the SQL name of the column
	 * @param value - the new string column value
	 */
	public boolean setString(String columnName, String value) {
		int columnIndex = getColumnIndex( columnName);
		if (columnIndex != -1) {
			 return setString(columnIndex, value);
		} else {
			return false;
		}
	}
 	
	/**
	 * Retrieves the column number of the provided column name
	 * 
	 * @param searchedColumnName the name of the column number to find
	 * @returns -1 if the column is not found, otherwise the column number
	 * (first is 1, 2nd is 2...)
	 */
	public int getColumnIndex(String searchedColumnName) {
		int columnNumber = -1;
		// The result is 1-based, and -1 means not found. Matching ignores case, and the first
		// match wins when names repeat.
		if ( columnName.isEmpty() ) {
			return -1;
		}
		for ( int i=0; i < columnName.size() ; i++ ) {
			if ( columnName.elementAt(i).toString().equalsIgnoreCase(searchedColumnName) ) {
				columnNumber = i;
				break;
			}
		}
		if (columnNumber >= 0 ) {
			columnNumber = columnNumber + 1 ;
		}
		return columnNumber;
	}
	
	/**
	 * Update the typeName Vector with a String containing all data.
	 * @param columnTypes, the String containing all the data, with data separated by ';'
	 */	
	public boolean setColumnTypes(String columnTypes) {
		// StringTokenizer skips empty tokens, so "a;;b" gives two types, not three. An empty type
		// cannot be expressed.
		StringTokenizer st = new StringTokenizer(columnTypes,";");
		Vector newTypes = new Vector();
		while (st.hasMoreTokens()) {
			newTypes.addElement(st.nextToken());
		}
		// Change the column count only if it has never been set
		if (columnCount == 0 ) {
			columnCount = newTypes.size();
		}
		typeName = newTypes;
		return true;
	}
	
	/**
	 * Update the columnName Vector with a String containing all data.
	 * @param columnNames the String containing all the data, with data separated by ';'
	 */	
	public boolean setColumnNames(String columnNames) {
		StringTokenizer st = new StringTokenizer(columnNames,";");
		Vector newNames = new Vector();
		while (st.hasMoreTokens()) {
			newNames.addElement(st.nextToken());
		}
		// Change the column count only if it has never been set
		if (columnCount == 0 ) {
			columnCount = newNames.size();
		}
		columnName = newNames;
		return true;
	}
	
	/**
	 * Set a column name
	 * @param index, the column Number
	 * @param columnName, the column new name
	 */	 
	public boolean setColumnName(int index, String columnName) {
		this.columnName.setElementAt(columnName,index - 1);
		return true;
	}
	
	/**
	 * Set a column name
	 * @param oldColumnName, the column old name
	 * @param newColumnName, the column new name
	 */	 
	public boolean setColumnName( String oldColumnName, String newColumnName ) {
		int index = getColumnIndex( oldColumnName);
		// The old name must exist. Otherwise index is -1 and setElementAt(-2) throws.
		this.columnName.setElementAt(newColumnName,index - 1);
		return true;
	}
	
	
	/**
	 * Assign the amount of column of this recordset
	 */	
	public boolean setColumnCount(int colCount) {
		// The count can never exceed the number of names, and 0 is allowed.
		if (colCount > columnName.size() || (colCount <0)){
			return false;
		}
		columnCount = colCount;
		return true;
	}
	/**
	 * set the number of column to the number of initialized names
	 */	
	public boolean setColumnCount() {
		columnCount = columnName.size();
		return true;
	}
	
	/**
	 * Search the first row that has a value : provided by the arguments
	 * in a columnName column 
	 * @param columnName, the column name in which to do the search
	 * @param value, the search value
	 * @return the found row number ( index start from 1, return -1 if not 
	 * found or an error
	 */	
	public int search( String columnName, String value ){
		int recordFound = -1 ;
		Vector rowData;
		String columnValue;
		int columnIndex = getColumnIndex(columnName); 
		if ( columnIndex  < 0 ) {
			System.out.println("Column " + columnName + " not found" );
			return -1;
		} 
		// The result is a 1-based row number. Values are compared after trimming and are
		// case-sensitive. A null cell in the column throws NullPointerException.
		for ( int i=0 ; i < rowCount ; i++ ) {
			// gets the row data
			rowData = (Vector)data.elementAt(i);
			// gets the value in the search column
			columnValue = ((String) rowData.elementAt(columnIndex -1 ));
			//compare with the searched value
			if ( columnValue.trim().equals(value.trim()) ){
				recordFound = i + 1;
				break;
			}
		}
		return recordFound;
		
	}
	
	/**
	 * Add a new row at the end of the DataSet
	 * @param rowData the vector containing row data
	 */	
	public boolean addRow( Vector rowData ){
		data.addElement(rowData);
		// rowCount is kept equal to data.size() after each change to data.
		rowCount = data.size();
		// Add column data to missing record fields
		
		if (columnCount == 0 ) {
			 // When no count is set, the first row defines it. Missing metadata is padded with
			 // "String", "columnN" and size 10, so a 3-cell row adds column1 to column3. Existing
			 // entries are kept.
			 columnCount = rowData.size();
			 for (int i=1 ; i <= columnCount ; i++ ) {
				if (typeName.size() < columnCount ) {
					typeName.addElement("String");
				}
				if (columnName.size() < columnCount ) {
					columnName.addElement("column" + i);
				}
				if (columnSize.size() < columnCount ) {
					columnSize.addElement(new Integer(10));
				}
			}
		}
		// Places the cursor on the last record
		currentRow = rowCount;
		return true;
	}
	
	/**
	 * Add a new row at the end of the DataSet
	 * @param rowData the vector containing row data
	 */	
	public boolean addRow( String[] rowData ){
		Vector newRow = new Vector();
		for (int i=0; i < rowData.length; i++) {
			newRow.addElement(rowData[i]);
		}
		addRow(newRow);
		return true;
	}
	
	/**
	 * Insert a new row after the current row position of the DataSet
	 * @param rowData the vector containing row data
	 */	
	public boolean insertRow( Vector rowData ){
		// Vector slot currentRow lies just after the 1-based current row. With the cursor on row 2
		// the new row becomes row 3, and with the cursor at 0 it becomes row 1. Afterwards the
		// cursor moves to the last row, not to the inserted one.
		data.insertElementAt(rowData, currentRow);
		rowCount = data.size();
		// Add column data to missing record fields
		
		if (columnCount == 0 ) {
			 columnCount = rowData.size();
			 for (int i=1 ; i <= columnCount ; i++ ) {
				if (typeName.size() < columnCount ) {
					typeName.addElement("String");
				}
				if (columnName.size() < columnCount ) {
					columnName.addElement("column" + i);
				}
				if (columnSize.size() < columnCount ) {
					columnSize.addElement(new Integer(10));
				}
			}
		}
		// Places the cursor on the last record
		currentRow = rowCount;
		return true;
	}
	
	/**
	 * Insert a new row after the current row position of the DataSet
	 * @param rowData the vector containing row data
	 */	
	public boolean insertRow( String[] rowData ){
		Vector newRow = new Vector();
		for (int i=0; i < rowData.length; i++) {
			newRow.addElement(rowData[i]);
		}
		return insertRow(newRow);
	}
	
	/**
	 * Add a new row at the end of the DataSet
	 * @param rowData the String containing the row data with Data separated
	 * by ';'
	 */	
	public boolean addRow( String rowData ){
		// Empty fields are dropped, so "a;;c" gives a 2-cell row.
		StringTokenizer st = new StringTokenizer(rowData, ";");
		Vector newRow = new Vector();
		while ( st.hasMoreTokens() ) {
			newRow.addElement(st.nextToken());
		}
		addRow( newRow );
		return true;
	}
	
	/**
	 * Add a new empty row at the end of the DataSet
	 */	
	public boolean addRow() {
		// Every cell starts as null, so getString returns the null defaults described above.
		String row[] = new String[columnCount];
		addRow(row);
		return true;
	}
	
	/**
	 * Remove a row of the DataSet
	 * @param rowToRemove the row number to remove
	 */	
	public boolean removeRow( int rowToRemove ) {
		// Check if the row to remove exists
		if ( (rowToRemove > rowCount) || (rowToRemove<1) ) {
			return false;
		}
		// Every row after the removed one moves up by one number.
		data.removeElementAt(rowToRemove-1);
		rowCount = data.size();
		if ((currentRow >= rowToRemove ) ||  (currentRow > rowCount) ) {
			currentRow--;
		}
		return true;
	}
	/**
	 * Gives the column Type Name
	 * @param column the column id to get the info
	 */	
	public String getColumnTypeName( int column) {
		return (String)typeName.get(column - 1);
	}
	
	/**
	 * Gives the column size
	 * @param column the column id to get the info
	 */	
	public int getColumnSize( int column) {
		return (Integer)columnSize.get(column -1);
	}
	
	/**
	 * Gives the column name
	 * @param column the column id to get the info
	 */	
	public String getColumnName( int column) {
		return (String)columnName.get(column -1);
	}
	
	/**
	 * Gives the row Count
	 */	
	public int getRowCount() {
		return rowCount;
	}
	
	/**
	 * Gives the current row
	 */	
	public int getCurrentRow() {
		return currentRow;
	}
	
	/**
	 * Gives the column Count
	 */	
	public int getColumnCount() {
		return columnCount;
	}
	
	/**
	 * gives the row Number which column as the maximum value
	 * @param columnName the column to search the max for
	 */	
	public int getMaxRow( String columnName ){
		int maxRow = -1;
		Vector rowData;
		String stringValue = "", stringValueMax = "";
		float floatValue;
		float numericValueMax = -Float.MAX_VALUE;
		int columnIndex = getColumnIndex(columnName); 
		if ( columnIndex  < 0 ) {
			return -1;
		}
		for ( int i=0 ; i < rowCount ; i++ ) {
			// gets the row data
			rowData = (Vector)data.elementAt(i);
			// gets the value in the search column
			stringValue = ((String) rowData.elementAt(columnIndex -1 ));
			// Numeric columns compare as floats and throw on an empty or non-numeric cell. Other
			// columns compare as strings, ignoring case. A strict greater-than keeps the earliest
			// row on ties.
			if ( getColumnTypeName(columnIndex).equals("numeric") ){
		        floatValue = Float.parseFloat(stringValue);
		        if ( floatValue > numericValueMax ) {
		          maxRow = i + 1;
		          numericValueMax = floatValue;
		        }
			} else {
				if ( stringValue.compareToIgnoreCase(stringValueMax) > 0 ) {
					maxRow = i + 1;
					stringValueMax = stringValue;
				}
			}
		}
		return maxRow;
	}
	
	/**
	 * Each row Vector is copied, so setString on the clone does not change this set. The cell
	 * Strings themselves are shared.
	 */
	public SimpleResultSet cloneIt() {
		SimpleResultSet newIrs = new SimpleResultSet();
		// Clone the column name vector
		newIrs.columnName = (Vector)columnName.clone();
		// Clone the column count
		newIrs.setColumnCount(columnCount);
		// Clone the column size vector
		newIrs.columnSize = (Vector)columnSize.clone();
		// Fill the datapart
		newIrs.currentRow = currentRow;
		newIrs.rowCount = rowCount;
		newIrs.typeName = (Vector)typeName.clone();
		newIrs.data = (Vector)data.clone();
		for ( int i = 0; i < newIrs.data.size() ; i++ ){
			Vector dataLine = (Vector)newIrs.data.elementAt(i);
			newIrs.data.setElementAt(dataLine.clone(),i);
		}
		return newIrs;
	}
	
	/**
	 * Sort the recordSet on a column following a particular order
	 * @params columnName the name of the column to sort on
	 * @params order Ascending is >0 and descending <0 
	 */
	public void sort(String columnName, int order ){
		// This is a bubble sort over adjacent rows, repeated until a pass makes no swap. It keeps
		// equal rows in their order, and its cost grows with the square of rowCount. It moves the
		// cursor and leaves it on the last row visited.
		int     i, n;
		String  currentValue = null;	
		
		boolean bPermut = true;
		
		// Selon que le tri est croissant ou décroissant
		if (order >  0) {
			while (bPermut) {
				bPermut = false;
				for (i = 1,n = getRowCount(); i < n; i++) {
					moveTo(i);
					currentValue = getString(columnName);
					moveTo(i+1);
					if ( compare (columnName, currentValue)<0) {
						exchange (i, i+1);
						bPermut = true;
					}
				}
			}
		}
		else {
			while (bPermut)
			{
				bPermut = false;
				for (i = getRowCount(); i > 1; i--) {
					moveTo(i);
					currentValue = getString(columnName);
					moveTo(i-1);
					if ( compare (columnName, currentValue)<0) {
						exchange (i, i-1);
						bPermut = true;
					}
				}
			}
		}
	}

	public void exchange(int indexOne, int indexTwo ){
		// The first row is copied before the swap, and the two slots then exchange row Vectors.
		// The cursor is not moved.
		Vector v1 = new Vector((Vector)data.elementAt(indexOne - 1));
		Vector v2 = (Vector)data.elementAt(indexTwo - 1);
		data.setElementAt(v2,indexOne- 1);
		data.setElementAt(v1,indexTwo - 1);
	}
	
	/**
	 * The result is 1, 0 or -1 for the current row's value against the given value. The comparison
	 * is lexical String.compareTo, and trimming applies only to columns typed "numeric".
	 */
	private int compare(String columnName, String value) {
		int compare = 0;
		String valueToCompare = null;	
		// Value of the column in the current row
		valueToCompare = getString(columnName);
		// Trim spaces if the field is numeric
		if ( getColumnTypeName(getColumnIndex(columnName)).equals("numeric") ){
			value = value.trim();
			valueToCompare = valueToCompare.trim();
		}
		if (valueToCompare.compareTo(value) > 0) {
			compare=1;
		} else if ( valueToCompare.compareTo(value) < 0 ){
			compare = -1;
		}
		return compare;
	}


}
