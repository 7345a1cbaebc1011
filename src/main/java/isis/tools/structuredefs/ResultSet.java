package isis.tools.structuredefs;

import isis.common.BasicFuncs;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * In-memory result of an sql statement.
 * Columns and rows are indexed starting from 1.
 * The class is serializable so that results can be transferred.<BR>
 */
public class ResultSet implements Serializable{
    
    /**
     * Fixed so serialized results still read back after the class is recompiled.
     */
    private final static long serialVersionUID = 2007L;

    /**
     * Data
     */
    public Vector data=new Vector();

    /**
     * Vector containing type names.
     * <B>To use this, please use does add functions in this class only</b>
     */
    public Vector typeName=new Vector();

    /**
     * Vector containing column names.
     * <B>To use this, please use does add functions in this class only</b>
     */
    public Vector columnName = new Vector();

    /**
     * Vector containing column sizes.
     * <B>To use this, please use does add functions in this class only</b>
     */
    public Vector columnSize = new Vector();

    /**
     * Number of columns.
     * <B>To use this, please use does setColumnNames function in this class only</b>
     */
    public int columnCount=0;

    /**
     * Current row (starting from 1 not from 0!)
     */
    public int currentRow=0;

    /**
     * Row count.
     * <B>To use this, please use does add and remove functions in this class only</b>
     */
    public int rowCount=0;

    /**
     * Fecth next line.
     * @return true if successful, false if at end of result set.
     */
    public boolean next() {
        if( currentRow >= rowCount ) return false;
        currentRow++;
        return true;
    }

    /**
     * Move to _line line.
     * @param _line absolute line number.
     * @return true is sucessful, else false.
     */
    public boolean moveTo(int _line) {
        if( _line > rowCount| _line < 0 ) return false;
        currentRow = _line;
        return true;
    }

    /**
     * Get string value of a column of current line.
     * Useful in iteration.
     * @param column column index starting from 1
     * @return String
     */
    public String getString(int column) {
      // Reading before any next() or moveTo() moves the cursor to row 1 as a side effect, so a
      // following next() goes to row 2.
      if (currentRow == 0 && rowCount > 0) currentRow = 1;
      if (columnCount == 0)       return null;
      if (rowCount == 0)          return null;

      String value;
      Vector row=(Vector) data.elementAt(currentRow-1);
      // A null cell reads as "" for columns whose name starts with "ID_", as "0" for "numeric"
      // columns and as "" otherwise. The name test wins over the type.
      if (row.elementAt(column-1) == null)
          if (getColumnName(column).startsWith("ID_")) value= "";
          else
          if ( "numeric".equals(getColumnTypeName(column))) value= "0";
          else
              value= "";
      else
          value=row.elementAt(column-1).toString();
      return BasicFuncs.rTrim (value);
    }

    /**
     * Get string value of a column of current line and trim space.
     * Useful in iteration.
     * @param column column index starting from 1
     * @param defaultValue default value if not found
     * @return String
     */
    public String getString(int column, String defaultValue) {
      if (columnCount == 0)       return defaultValue;
      if (rowCount == 0)          return defaultValue;

      // This overload checks the counts before defaulting the cursor, so on an empty result
      // currentRow stays 0.
      if (currentRow == 0) currentRow = 1;
      String value;
      //we may find null value
      Vector row=(Vector) data.elementAt(currentRow-1);
      // Cells read here must be null or a String; any other object set through setObject fails the
      // cast.
      if (row.elementAt(column-1) == null)
        value= defaultValue;
      else
        value=(String) row.elementAt(column-1);
      return BasicFuncs.rTrim (value);
    }
    
    /**
     * Get string value of a column of current line.
     * Useful in iteration.
     * @param columnName column name
     * @return String
     */
    public String getString( String columnName ) {
        int found = getColumnIndex( columnName );
        if( found != -1 ) 
            return getString( found );
        return null;
    }
    
    /**
     * Get string value of a column of current line.
     * Useful in iteration (and to access ID_BASICOBJECT fields).
     * @param columnName column name
     * @param defaultValue default value if not found
     * @return String
     */
    public String getString( String columnName, String defaultValue ) {
        int found = getColumnIndex( columnName );
        if( found != - 1 ) 
            return getString( found, defaultValue );
        else return defaultValue;
    }

    /**
     * Get an int for a given column of current line.
     * @param columnName column name
     * @return int
     */
    public int getInt(String columnName) {
      int value=0;
      try {
        String valStr= getString( columnName );
        
        //for retrieving ID_BASICOBJECT field id
        int decimalPoint = valStr.indexOf(".");
        // Everything after the first '.' is dropped, so "12.9" gives 12, not 13.
        if (decimalPoint != -1) valStr = valStr.substring(0, decimalPoint); 

        // An unknown column gives a null string, which fails here and ends in the catch, as do
        // empty or non-numeric values.
        value=Integer.parseInt(valStr);
      }catch(Exception ex) {
          // The value is read a second time only for the log text; the result is always 0.
          BasicFuncs.logDebug("Column " + columnName + " is not parsable as an int, returning 0 : " + getString(columnName));
          value=0;
      }
      return value;
    }
    
    /**
     * Get an float for a given column of current line.
     * @param columnName column name
     * @return float
     */
    public float getFloat(String columnName) {
      float value=0;
      try {
          // A null (unknown column), empty or non-numeric value returns 0.
          value=Float.parseFloat( getString( columnName ) );
      }catch(Exception ex) {
          BasicFuncs.logDebug("Column " + columnName + " is not parsable as a float, returning 0.0 : '" + getString(columnName) + "'");
          value= 0;
      }
      return value;
    }

  /**
   * Set string value of a column of current line.
   * Useful in iteration.
   * @param column column index starting from 1
   * @param value value to be set
   * @return true if successful
   */
  public boolean setString(int column, String value) {
    if (columnCount == 0)       return false;
    if (rowCount == 0)          return false;

    // currentRow must be at least 1 here. Unlike getString, this does not move the cursor to row
    // 1.
    Vector row=(Vector) data.elementAt(currentRow-1);
    row.setElementAt(value, column-1);
    return true;
  }


    /**
     * Set string value of a column of current line.
     * Useful in iteration.
     * @param columnName column name
     * @param value value to be set
     * @return true if successful
     */
    public boolean setString(String columnName, String value) {
      int found = getColumnIndex( columnName );
      if( found != -1 ) { 
        return setString( found ,value);
      }
      return false;
    }

    /**
     * Find column index by column name.
     * @param searchedColumnName ColumnName searched.
     * @return index column index starting from 1 if successful and error code < 0 if column name not found or empty string supplied.
     */
    public int getColumnIndex( String searchedColumnName ) {
        int i;
        int found = - 1;

        // The returned index is 1-based so it can be passed straight to the index getters; -1
        // means not found.
        if (columnName.isEmpty() == true) return - 1;
        
        for( i = 0; i < columnName.size(); i++ ){
            // Matching ignores case and the first match wins.
            if( columnName.elementAt( i ).toString().equalsIgnoreCase(searchedColumnName) ) {
                found = i;
                break;
            }
        }
        if( found >= 0 ) found++;
        return found;
    }

    /**
     * Set Columns types from a list of types separated by ";"
     * @param list list of types columns t be set
     * @return true is successful
     */
     public boolean setColumnTypes( String list ) {
         // StringTokenizer skips empty tokens, so "a;;b" yields two types, not three.
         StringTokenizer st = new StringTokenizer( list, ";" );
         Vector temp = new Vector();
         String token;
         while( st.hasMoreTokens() ){
             token = st.nextToken();
             temp.addElement( token );
         }
         // Only the first call that finds no columns fixes columnCount; typeName is replaced whole
         // either way.
         if( columnCount == 0 ) columnCount = temp.size();
         typeName = temp;
         return true;
     }

  /**
   * Set Columns names from a list of names separated by ";"
   * @param list list of columns to be set
   * @return true is successful
   */
  public boolean setColumnNames( String list ){
    StringTokenizer st = new StringTokenizer( list, ";" );
    Vector temp = new Vector();

    String token;
    while( st.hasMoreTokens() ){
      token = st.nextToken();
      temp.addElement( token );
    }
    // With no columns yet, the number of names sets columnCount.
    if( columnCount == 0 ) columnCount = temp.size();
    else {
        // Fewer or equal names rename the first positions in place and keep the existing names
        // after them. columnName must already hold that many entries.
        if( temp.size() <= columnCount ){
            for( int i = 1; i <= temp.size(); i++ ){
                this.setColumnName(i, (String) temp.elementAt( i - 1 ) );
            }
            temp=columnName;
        } else temp.setSize(columnCount);
    }
    columnName = temp;
    //default type and length for newly added columns
    for (int i=1;i<=columnCount;i++) {
        if (typeName.size()<columnCount) 
            typeName.addElement("string");
        if (columnSize.size()<columnCount) 
            columnSize.addElement(new Integer(10));
    }
    return true;
  }

    /**
     * Set a column name.
     * @param _index column index.
     * @param _columnName column name.
     * @return true is successful.
     */
    public boolean setColumnName(int _index, String _columnName) {
        columnName.setElementAt(_columnName, _index - 1);

        return true;
    }
  
  /**
   * Set a column name.
   * Useful for AliasNames such as :
   * "SELECT ID_TIPTRS AS ID_POSTE FROM PSTTIS"
   * @param oldColumnName old column name.
   * @param newColumnName new column name.
   * @return true is successful.
   */
  public boolean setColumnName(String oldColumnName, String newColumnName) {
    // oldColumnName must exist; a missing name turns into index -2 here.
    columnName.setElementAt(newColumnName, getColumnIndex(oldColumnName)-1);

    return true;
  }

  /**
   * Set the number of columns for result
   * after a SELECT sql statement, the columns count
   * is the number of elements in the selection.
   * @param _colCount the number of columns
   * @return true is successful.
   */
  public boolean setColumnCount(int _colCount) {
    // The count cannot exceed the number of column names.
    if( _colCount > columnName.size() | _colCount < 0 ) return false;
    columnCount = _colCount;
    return true;
    
  }

  /**
   * Set the number of columns for result
   * after a SELECT sql statement.
   * @return true is successful.
   */
  public boolean setColumnCount() {
    columnCount = columnName.size() ;
    return true;
  }

  /**
   * Search for a row provided that columnName contains value.
   * @param columnName name of column to be scanned.
   * @param value value to find.
   * @return line number (starting 1) if valueToBeFound is found in columnName or -1 if not.
   */
  public int search( String columnName, String value ) {
      int i;
      int found = - 1;

      int columnIndex = getColumnIndex( columnName );

      if( columnIndex < 0 ) { 
          BasicFuncs.logDebug("Column " + columnName + " not found");
          return - 1;
      }

      //we use trim to force equality
      for( i = 0; i < rowCount; i++ ){
          Vector rowData = (Vector) data.elementAt( i );
          String columnValue = (String) rowData.elementAt( columnIndex - 1 );
          // Both sides are trimmed, so " A " matches "A". Cells in this column and value must not
          // be null.
          if( columnValue.trim().equals( value.trim() ) ) {
              // The first matching row wins; the result is 1-based.
              return i + 1;
          }
      }
      return found;
  }

  /**
   * Fill a row in data ResultSet.
   * @param rowData row data as a Vector of Strings (starts with zero index).
   * @return true if successful.
   */
    public boolean addRow( Vector rowData ) {
        // The first row fixes columnCount.
        if( columnCount == 0 ) {
            columnCount = rowData.size();
        } else {            //Attention l'ajout se fait normalement en fin de tableau!
            // Later rows are padded with nulls or cut to columnCount. This changes the caller's
            // vector, which is stored as is and not copied.
            rowData.setSize( columnCount );
        }
        data.addElement( rowData );
        rowCount = data.size();

        // Missing metadata gets defaults: type "string", name "column" plus index, size 10.
        if( typeName.size() < columnCount || columnName.size() < columnCount || columnSize.size() < columnCount ) {
            for( int i = 1; i <= columnCount; i++ ){
                if( typeName.size() < columnCount ) typeName.addElement( "string" );
                if( columnName.size() < columnCount ) columnName.addElement( "column" + i );
                if( columnSize.size() < columnCount ) columnSize.addElement( new Integer( 10 ) );
            }
        }
        // The cursor moves to the row just added.
        currentRow = rowCount;
        return true;
    }

    /**
     * Fill a row in data ResultSet.
     * @param rowData row data as a array of Strings (starts with zero index).
     * @return true if successful.
     */
    public boolean addRow( String rowData[] ) {
        Vector newRow = new Vector();
        for( int i = 0; i < rowData.length; i++ )
            newRow.addElement( rowData[ i ] );
        this.addRow( newRow );
        return true;
    }

    /**
     * Inserts a row in data ResultSet.
     * @param rowData row data as a Vector of Strings (starts with zero index).
     * @return true if successful.
     */
    public boolean insertRow( Vector rowData ) {
        // The row goes to 0-based index currentRow, which is just after the current row, or first
        // when currentRow is 0. It is not padded to columnCount.
        data.insertElementAt( rowData, currentRow );
        rowCount = data.size();

        if( columnCount == 0 ) {
            columnCount = rowData.size();
            for( int i = 1; i <= columnCount; i++ ){
                if( typeName.size() < columnCount ) typeName.addElement( "string" );
                if( columnName.size() < columnCount ) columnName.addElement( "column" + i );
                if( columnSize.size() < columnCount ) columnSize.addElement( new Integer( 10 ) );
            }
        }

        // The cursor moves to the last row, not to the inserted one.
        currentRow = rowCount;
        return true;
    }

    /**
     * Inserts a row in data ResultSet.
     * @param rowData row data as a array of Strings (starts with zero index).
     * @return true if successful.
     */
    public boolean insertRow( String rowData[] ) {
        Vector newRow = new Vector();
        for( int i = 0; i < rowData.length; i++ )
            newRow.addElement( rowData[ i ] );
        return this.insertRow( newRow );
    }

    /**
     * Fill a row in data ResultSet.
     * This version is more usefull for string reading.
     * @param rowData row data as a String separated by ';' eg "azs;sdfs;xcv;dsf".
     * @return true if successful.
     */
    public boolean addRow( String rowData ) {
        // split keeps empty middle cells but drops trailing ones: "a;;b;;" gives three cells, and
        // addRow then pads the rest with nulls.
        String[] newRow = rowData.split( ";" );
        this.addRow( newRow );
        return true;
    }
    /**
     * Fill an empty row in data ResultSet with the columns count.
     * @return true if successful.
     */
    public boolean addRow(){
        // With no columns yet, this adds an empty row and columnCount stays 0.
        this.addRow( new String[columnCount] );
        return true;
    }

    /**
     * Remove row in data ResultSet.
     * @param rowNumber row number to be removed (first row is indexed by 1).
     * @return true if successful.
     */
    public boolean removeRow(int rowNumber ) {
        if( rowNumber > rowCount | rowNumber < 1 ) return false;
        data.removeElementAt(rowNumber - 1);
        rowCount = data.size();
        if( ( currentRow >= rowNumber ) || ( currentRow > rowCount ) ) currentRow--;
        return true;
    }

  /**
   * Get type of column.
   * @param column column index starting from 1
   * @return the column type string.
   */
  public String getColumnTypeName(int column){
    return (String) typeName.get( column - 1 );
  }

  /**
   * Get size of column.
   * @param column column index starting from 1
   * @return the column size
   */
  public int getColumnSize(int column){
      return (Integer) columnSize.get(column - 1);
  }
  
  /**
   * Get name of column
   * @param column column index starting from 1
   * @return the column name
   */
  public String getColumnName(int column){
    return (String) columnName.get( column - 1 );
  }

  /**
   * Get rowCount
   * @return rowCount number of row.
   */
  public int getRowCount() {
    return rowCount;
  }

  /**
   * Get currentRow
   * @return currentRow number of current row.
   */
  public int getCurrentRow() {
    return currentRow;
  }

  /**
   * Get columnCount
   * @return columnCount number of columns.
   */
  public int getColumnCount(){
    return columnCount;
  }

  /**
   * Get the line number (starting 1) of first maximum found.
   * No sort algorythm is used, a sequential scan is performed.
   * Column will be treated as a String or a float according to the
   * typeMeta data.
   * @param columnName the column name to find the maximum.
   * @return first line, where maximum is found.
   */
  public int getMaxRow( String columnName ){
      int columnIndex = getColumnIndex( columnName );
      int found = - 1;
      String stringValue, stringValueMax = "";
      float floatValue, floatValueMax = -Float.MAX_VALUE;

      if( columnIndex < 0 ) return - 1;

      for( int i = 0; i < rowCount; i++ ){
          Vector rowData = (Vector) data.elementAt( i );
          stringValue = (String) rowData.elementAt( columnIndex - 1 );
          if( getColumnTypeName( columnIndex ).equals( "numeric" ) ) {
              // Every cell of a numeric column must parse as a float, or the exception reaches the
              // caller.
              floatValue = Float.parseFloat( stringValue );
              // Strict comparison keeps the first row of a tie.
              if( floatValue > floatValueMax ){
                  found = i + 1;
                  floatValueMax = floatValue;
              }
          } else {
              // Text starts from "", so the first non-empty value is taken. The comparison ignores
              // case.
              if( stringValue.compareToIgnoreCase( stringValueMax ) > 0 ){
                  found = i + 1;
                  stringValueMax = stringValue;
              }
          }
      }
      return found;
  }

  /**
   * Returns a Vector object that represent a clone of
   * a data line. If the line requested does not exist then it
   * returns null.
   * @param rowNumber the line (starts with 1) to clone.
   * @return Vector the clone line.
   */
  public Vector cloneRow( int rowNumber ) {
      Vector dataLine = null;
      if( rowNumber > rowCount | rowNumber < 1 ) return dataLine;
      dataLine = (Vector) data.elementAt( rowNumber - 1 );
      // The row vector is copied; its cell objects are shared.
      dataLine = (Vector) dataLine.clone();
      return dataLine;
  }

  /**
   * Clone the object without data.
   * Useful for creating a new object from
   * an existing one.
   * @return ResultSet the whithout data clone.
   */
  public ResultSet cloneWhithoutLine(){
    ResultSet newIrs = new ResultSet();
    // Metadata vectors are copied so the new set can rename or retype columns without touching
    // this one. Names are copied before setColumnCount, which checks against them.
    newIrs.columnName       = (Vector) columnName.clone();
	newIrs.columnSize       = (Vector) columnSize.clone();
	newIrs.typeName         = (Vector) typeName.clone();
	newIrs.setColumnCount( columnCount );
    return newIrs;
  }

  /**
   * Clone the object.
   * @return ResultSet the clone.
   */
  public ResultSet cloneIt(){
    ResultSet newIrs = cloneWhithoutLine();

    newIrs.currentRow       = currentRow;
    newIrs.rowCount         = rowCount;
    // Each row vector is cloned too, so setString on the copy leaves this set unchanged. Cell
    // objects are shared.
    newIrs.data             = (Vector) data.clone();
    for( int i = 0; i < newIrs.data.size(); i++ ){
        Vector dataLine = (Vector) newIrs.data.elementAt(i);
        newIrs.data.setElementAt( dataLine.clone(), i );
    }
    
    return newIrs;
  }

  /**
   * Sorts the collection by columnName.
   * @param columnName String
   * @param order int. if order > 0 sorts in ascending order else sorts in descending order.
   */
  public void sort( String columnName, int order )
  {
      quickSort( columnName, order );
  }

  public void sort( String columnName, int order, int offset, int length )
  {
      // offset is a 1-based row: offset 3 with length 4 sorts rows 3 to 6.
      quickSort( columnName, order, offset, offset + length - 1 );
  }

  /**
   * Sub method of the sort algorythm.
   * @param indexOne int.
   * @param indexTwo int.
   */
  public void exchange( int indexOne, int indexTwo )
  {
      Vector v1;
      Vector v2;
      // Both indexes are 1-based rows.
      v1 = (Vector) data.elementAt( indexOne - 1 );
      v2 = (Vector) data.elementAt( indexTwo - 1 );
      data.setElementAt( v2, indexOne - 1 );
      data.setElementAt( v1, indexTwo - 1 );
  }

  /***** private Compare **********
   * Function to compare two data lines.
   * @param  columnName String. The column to be compared.
   * @param  value String. The associated value to be compared.
   * @return int
   *         0 if elements are equals.
   *         < 0 if this is less than object
   *         > 0 if this is greater than object
   */
  private int compare(String columnName, String value )
  {
      int compare = 0;
      // This compares the current row's cell, so the caller must place the cursor first.
      // Upper-casing makes the comparison ignore case.
      String valueToCompare = this.getString(columnName).toUpperCase();
      value = value.toUpperCase();

      // Only the "string" type compares as text. Other types compare as BigDecimal, so "10" sorts
      // after "9". Values that do not parse fall back to text.
      if ( this.getColumnTypeName(this.getColumnIndex(columnName)).equals("string") ) {
          return valueToCompare.compareTo(value);
      } else {
          try {
              BigDecimal bdValue = new BigDecimal( value );
              BigDecimal bdValueToCompare = new BigDecimal( valueToCompare );
              compare = bdValueToCompare.compareTo(bdValue);
          } catch( RuntimeException e ) {
              compare = valueToCompare.compareTo( value );
          }
      }
      
      return compare;
  }
  /*------------------------------------------------------------------------*/

  /**
   * Sets number of returned rows (line).
   * @param _rowCount the number of lines to be set.
   * @return true is successful.
   */
  public boolean setRowCount(int _rowCount) {
    // This only hides rows at the end: data keeps them, and the next addRow or removeRow resets
    // rowCount to data.size().
    if( _rowCount > data.size() | _rowCount < 0 ) return false;
    rowCount = _rowCount;
    return true;
  }
  
  /**
   * Get object value of a column of current line.
   * Useful in iteration.
   * @param column column index starting from 1
   * @return Object
   */
  public Object getObject(int column) {
    // As in getString, reading moves an unset cursor to row 1.
    if (currentRow == 0 && rowCount > 0) currentRow = 1;
    if (columnCount == 0)       return null;
    if (rowCount == 0)          return null;

    Vector row=(Vector) data.elementAt(currentRow-1);
    return row.elementAt(column-1);
  }

  /**
   * Get object value of a column of current line.
   * Useful in iteration.
   * @param columnName column name
   * @return Object
   */
  public Object getObject(String columnName) {
      int found = getColumnIndex( columnName );
       if( found != -1 ) 
           return getObject( found );
       return null;
  }

  /**
   * Set object value of a column of current line.
   * Useful in iteration.
   * @param column column index starting from 1
   * @param value value to be set
   * @return boolean true if successfull
   */
  public boolean setObject(int column, Object value) {
    if (columnCount == 0)       return false;
    if (rowCount == 0)          return false;

    // currentRow must be at least 1 here.
    Vector row=(Vector) data.elementAt(currentRow-1);
    row.setElementAt(value, column-1);
    return true;
  }

  /**
   * Set object value of a column of current line.
   * Useful in iteration.
   * @param columnName column name
   * @param value value to be set
   * @return boolean true if successfull
   */
  public boolean setObject(String columnName, Object value) {
      int found = getColumnIndex( columnName );
      if( found != -1 ) { 
          return setObject( found ,value);
      }
      return false;
  }

    //--------------Tri rapide---------------
    public void quickSort(String columnName, int order) {
        quickSort( columnName, order, 1, this.getRowCount() );
    }

    private int partition( String columnName, int order, int deb, int fin ) {
        int compt = deb;
        // The first row of the range is the pivot; its value is read once as text. Moving the
        // cursor here means each sort leaves currentRow changed.
        this.moveTo(deb);
        String pivot = this.getString(columnName);

        for( int i = deb + 1; i <= fin; i++ ){
            this.moveTo(i);
            //si l'élément courant est inférieur au pivot
            if( order > 0 ) {
                // order > 0 gathers smaller values before the pivot; otherwise larger ones.
                if( this.compare( columnName, pivot ) < 0 ) {
                    //on incrémente le compteur
                    compt++;
                    //on permute l'élément courant avec l'élément à la position compt
                    this.exchange( compt, i );
                }
            } else if( this.compare( columnName, pivot ) > 0 ) {
                //on incrémente le compteur
                compt++;
                //on permute l'élément courant avec l'élément à la position compt
                this.exchange( compt, i );
            }
        }
        //on permute l'élément correspondant au pivot avec l'élément à la position compt
        this.exchange( deb, compt );
        //on retourne sa position
        return compt;
    }
    /**
     * Sorts the collection by columnName starting by index deb and ending by index fin.
     * @param columnName String
     * @param order int. if order > 0 sorts in ascending order else sorts in descending order.
     * @param deb int. index used to define start of sorting
     * @param fin int. index used to define end of sorting
     */
    private void quickSort( String columnName, int order, int deb, int fin ) {
        int positionPivot;

        //s'il y a plus d'un élément dans le vector
        if( deb < fin ){
            //j'appelle la méthode qui me retourne la position du pivot après
            //permutation avec les valeurs à sa droite et à sa gauche
            positionPivot = partition( columnName, order, deb, fin );
            //appels de manière récursive à gauche et à droite
            quickSort( columnName, order, deb, positionPivot - 1 );
            // Each call excludes the pivot's final position, so ranges shrink until deb >= fin.
            quickSort( columnName, order, positionPivot + 1, fin );
        }
    }
    //--------------Fin Tri rapide---------------
    /**
     * 
     * Search for a row provided that columnName contains value.
     * Vector must be ordered by this parameter
     * @param columnName name of column to be scanned.
     * @param valueToSearch value to find.
     * @return line number if valueToBeFound is found in columnName or -1 if not.
     */
    public int searchDicho( String columnName, String valueToSearch )
    {
        // This local shadows the rowCount field.
        int rowCount;
        int gauche;
        int droite;
        int milieu;

        int columnIndex = this.getColumnIndex( columnName );

        if( columnIndex < 0 ) { 
            BasicFuncs.logWarning("Column " + columnName + " not found");
            return - 1;
        }

        rowCount = this.getRowCount();
        gauche = 1;
        droite = rowCount;
        // Rows must already be sorted ascending under the same compare rules that sort uses with
        // order > 0. The cursor is left on the last row probed.
        while( gauche <= droite ){
            milieu = ( gauche + droite ) / 2;
            this.moveTo(milieu);
            //si la valeur recherchée est au milieu & c'est la bonne
            if( ( compare( columnName, valueToSearch ) > 0 ) ) {
                droite = milieu - 1;
            } else if( compare( columnName, valueToSearch ) < 0 ) {
                gauche = milieu + 1;
            } else {
                return milieu;
            }
        }
        return - 1;
    }
    
}
