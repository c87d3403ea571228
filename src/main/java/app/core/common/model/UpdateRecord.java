package app.core.common.model;

/**
 * One change pushed by an FCM database-update message: set (or delete, or change the image of)
 * the value of one column of one entity row.
 */
public class UpdateRecord {
    private String entityId;
    private String tableName;
    private String columnName;
    private String value;

    /**
     * Every field starts null and is filled by its setter, so a reader must allow any of them to
     * be missing.
     */
    public UpdateRecord() {
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getValue() {
        return value;
    }

    /**
     * The value is held as text whatever the type of the target column.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
