package isis.tools.structuredefs;

import javax.swing.table.AbstractTableModel;

/**
 * class that implements the model of a table used with a JTable Swing.
 */
public class IsisTableModel extends AbstractTableModel
{
    /**
     * Every method dereferences this field, so after the empty constructor setResultSet must be
     * called before the table uses the model.
     */
    private IsisResultSet resultSet;

    /** creates a IsisTableModel without IsisResultSet */
    public IsisTableModel() {
    }

    /**
     * creates a IsisTableModel linked to a IsisResultSet
     * @param irs
     */
    public IsisTableModel(IsisResultSet irs) {
        resultSet = irs;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
        return resultSet.getRowCount();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        return resultSet.getColumnCount();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int rowIndex,int columnIndex) {
        // JTable counts rows and columns from 0, and the result set from 1. Reading a cell moves
        // the shared cursor, which stays on the last row read.
        resultSet.moveTo(rowIndex+1);
        return resultSet.getString(columnIndex+1);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)  {
        resultSet.moveTo(rowIndex+1);
        // The value is cast to String, so only text can be written through the table.
        resultSet.setString(columnIndex+1, (String)value);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int column) {
        // The column name vector is indexed from 0, so no +1 is applied here.
        return (String)resultSet.columnName.elementAt(column);
    }

    /**
     * define the associated IsisResultSet
     * @param irs
     */
    public void setResultSet(IsisResultSet irs) {
        resultSet=irs;
    }
}
