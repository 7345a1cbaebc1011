/*
 * Adapts a ResultSet to a Swing JTable by forwarding row and column counts, cell reads and writes,
 * and column names to it. Each cell access first moves the result set's cursor, so reading or
 * editing a cell changes its current row.
 */
package isis.tools.structuredefs;

import javax.swing.table.AbstractTableModel;

/**
 * Adaptation of the table model for the jTable
 */
public class SimpleTableModel extends AbstractTableModel {

  private ResultSet resultSet;

  public SimpleTableModel() {
  }

  public SimpleTableModel(ResultSet irs){
    resultSet = irs;
  }

  public int getRowCount() {
    return resultSet.getRowCount();
  }

  public int getColumnCount() {
    return resultSet.getColumnCount();
  }

  /**
   * JTable indices start at 0 and the result set's at 1, so cell (0,0) becomes moveTo(1) then
   * getString(1).
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    resultSet.moveTo(rowIndex + 1);
    return resultSet.getString(columnIndex + 1);
  }

  public void setValueAt(Object value, int rowIndex, int columnIndex){
    resultSet.moveTo(rowIndex + 1);
    resultSet.setString(columnIndex + 1, (String)value);
  }

  public String getColumnName(int column) {
    // Unlike cell access, the zero-based index goes straight into the columnName vector.
    return (String)resultSet.columnName.elementAt(column);
  }

  public void setResultSet (ResultSet irs) {
    resultSet = irs;
  }


}
