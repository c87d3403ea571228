package app.model;

/**
 * A notification message template of the word_of_the_day table. The message is filled from a
 * random entity of the product line: columnName names the column to read and separator splits
 * its value.
 */
public class WordOfTheDay {
    private int id;
    private String key;
    private String type;
    private String message;
    private String productLine;
    private String columnName;
    private String separator;

    /**
     * All fields are fixed after construction. The separator is kept as given, with no check for
     * null or empty text.
     */
    public WordOfTheDay(int id, String key, String type, String message, String productLine,
                        String columnName, String separator) {
        this.id = id;
        this.key = key;
        this.type = type;
        this.message = message;
        this.productLine = productLine;
        this.columnName = columnName;
        this.separator = separator;
    }

    public String getMessage() {
        return message;
    }

    public String getProductLine() {
        return productLine;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getSeparator() {
        return separator;
    }
}
