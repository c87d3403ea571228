package app.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.Toast;

import com.seltavik.cg.utils.SoundexEncoder;

import app.model.Category;
import app.model.Contribution;
import app.model.CrossPromotion;
import app.model.RecipeItem;
import app.model.Entity;
import app.model.Fact;
import app.model.FactGif;
import app.model.FactRecord;
import app.model.WordOfTheDay;
import app.model.CountryDetails;
import app.model.RoutePoint;
import app.model.Word;
import app.model.Event;
import app.model.InAppPackage;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DataProvider {
	/**
	 * Handle to user.db for this object only. Only the one-flag constructor sets it, so objects
	 * from getInstance() or the no-argument constructor hold null here, and methods that read
	 * favorites, feedback, cross-app or translation tables must be called on a DataProvider(true)
	 * object instead.
	 */
	private SQLiteDatabase userDatabase;
	/**
	 * Content database handle shared by every object through the static field. Both openDatabase
	 * and the two-flag constructor assign it, so creating a two-flag object swaps the handle under
	 * all existing objects, including the getInstance() singleton.
	 */
	private static SQLiteDatabase database;
	/**
	 * Cached object returned by getInstance(). It is built with the no-argument constructor, so it
	 * carries no user database.
	 */
	public static DataProvider instance;
    /**
     * Location of the content database, built from the configured content directory. openDatabase
     * opens this file, and the two-flag constructor builds the same path again by itself.
     */
    public static String databasePath = AppConfig.contentDir+"country_guide/country_guide.db";
	/**
	 * Synchronized so that two threads cannot both see a null instance and open the file twice. A
	 * fresh object is built and the file opened only when instance or the static handle is null.
	 * Once both are set, later calls return the cached object straight away and do not check
	 * whether the handle is still open.
	 */
	public static synchronized DataProvider getInstance() {
		if (instance == null || database == null) {
			instance = new DataProvider();
			// Reached only on the rebuild path. If the open fails, the exception is printed and
			// database stays null, so the next call takes this path again.
			if (database == null || !database.isOpen()) {
				try {
					System.out
							.println("DataProvider : getInstance : Database was not already open : call to openDatabase ");
					openDatabase();
				} catch (SQLiteCantOpenDatabaseException e) {
					e.printStackTrace();
				}
			} else {
				System.out
						.println("DataProvider : getInstance : Database was already open ");

			}
		}
		return instance;
	}

	/**
	 * Opens or creates user.db in the user data directory for this object only. If opening fails,
	 * the exception is printed and userDatabase stays null, so later calls on this object that
	 * touch user tables throw inside their own try blocks or out to the caller.
	 */
	public DataProvider(boolean bubble) {
		try {
             userDatabase = SQLiteDatabase.openOrCreateDatabase(new File(AppConfig.userDataDir+"user.db"), null);
            
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorts the list in place by new-item count, largest first, by comparing second against first;
	 * counts 12, 30 and 15 become 30, 15, 12. Collections.sort is stable, so entries with equal
	 * counts keep their query order.
	 */
	private void sortEntities(List<Entity> result) {
		Collections.sort(result, new Comparator<Entity>() {
			public int compare(Entity first, Entity second) {
				return new Integer(second.getNewCount()).compareTo(new Integer(first.getNewCount()));
			}
		});

	}

	/**
	 * openOrCreateDatabase creates an empty file when none exists, so a missing content file
	 * usually shows up later as "no such table" errors in each query rather than here. Only
	 * SQLiteCantOpenDatabaseException is caught; other SQLException types reach getInstance, which
	 * catches only that same subtype.
	 */
	private static void openDatabase() throws SQLException {
		try {
            database=SQLiteDatabase.openOrCreateDatabase(new File(databasePath), null);

		} catch (SQLiteCantOpenDatabaseException e) {
			System.out
					.println("DataProvider : openDatabase : Exception occurred : "
							+ e);
			e.printStackTrace();
		}
	}

	/**
	 * Removes one favorite by entity id and table name, lowercasing the table name on both sides
	 * so "Museums" and "museums" match. The table name is bound as a parameter, while the integer
	 * id is concatenated into the SQL.
	 */
	public void deleteFavorite(final Activity activity, int id,
			String tableName) {
		final String lowerTableName = tableName.toLowerCase();
		final String sql = "delete from [Favorites] where entity_id = " + id
				+ " AND lower(entity_tableName) = ?";
		try {
			userDatabase.execSQL(sql, new Object[] { lowerTableName });

		} catch (Exception ex) {
			// When the delete fails, user.db is closed and reopened, every row in Favorites is
			// deleted rather than just the requested one, and a long toast is shown. The toast is
			// posted through runOnUiThread so that this method can be called from a background
			// thread.
			String msg = sql + " : " + ex;
			if (userDatabase.isOpen())
				userDatabase.close();

			try {
                userDatabase = SQLiteDatabase.openOrCreateDatabase(new File(AppConfig.userDataDir + "user.db"), null);
				msg = "delete from [Favorites]";
                userDatabase.execSQL(msg);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity,
								"Upgraded Favorites to Edubank. You may lose saved info!", Toast.LENGTH_LONG).show();
					}
				});
														
			} catch (SQLException ee) {
				ee.printStackTrace();
			}
			
			ex.printStackTrace();
			System.out.println("" + msg);
			// Returns early, so the success log line after the block is printed only when the
			// first delete worked.
			return;
		}
		System.out.println("" + sql);
	}

	/**
	 * Deletes the feedback rows that one user left on one entity. The user id is bound and the
	 * entity id is concatenated. Failures are printed and ignored.
	 */
	public void deleteUserFeedbackByEntity(int id,String userId) {
		System.out.println("Review check : deleteUserFeedbackByEntity");
		final String sql = "delete from [user_feedback] where entity_id = " + id + " AND user_id = ?";
		try {
			userDatabase.execSQL(sql, new Object[] { userId });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads every word in one category for the picker, matching the category case-insensitively
	 * and returning rows in set_order. favKeyIds says which set ids are already favorites. Column
	 * 2 is the chosen language and column 3 the French column, and each cell is read as
	 * pipe-separated key=value pairs.
	 */
	public List<Word> getWordsByCategory(String category,String selectedLangauage, ArrayList<Integer> favKeyIds) {
		List<Word> words = new ArrayList<Word>();
			final String categoryArg = category.toLowerCase();
			final String sql = "select a.set_id,a.[is_sample],a.[" + selectedLangauage + "] , a.[french] ,a.[image]  from ld_word a where lower(a.category) = ?"
                    + " order by a.set_order";
			try {
				// These variables keep the parsed parts across loop turns. A row whose cell has no
				// "|" reuses the values parsed from the row before it, and leading rows keep null
				// until a cell with a pipe is seen.
				String transliteration =null;
				String content=null;
				String translation =null;
				String romanized_hint =null;
				Cursor cursor = database.rawQuery(sql, new String[] { categoryArg });
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// From the selected language's cell, only the value of the first pair is kept,
					// as the translation; for "w=hello|x=a|y=b" that is "hello". Cells must have
					// at least three pipe-separated parts, each with an "=". A shorter cell
					// throws, and the catch returns the words built so far.
					if(cursor.getString(2).contains("|")) {
						String[] langArray = cursor.getString(2).split("\\|");
						if (langArray[0] != null) {
							translation = langArray[0].split("=")[1];
						}
						if (langArray[2] != null) {
							String script = langArray[2].split("\\=")[1];

						}
					}
					// From the French cell, the first three pairs give content, transliteration
					// and romanized hint; "a=bonjour|b=bon-zhoor|c=bonjoor" yields "bonjour",
					// "bon-zhoor" and "bonjoor". split on "=" keeps only the text between the
					// first and second "=" of each part.
					if(cursor.getString(3).contains("|")) {
						String[] langArray = cursor.getString(3).split("\\|");
						if (langArray[0] != null) {
							content = langArray[0].split("\\=")[1];
						}

						if (langArray[1] != null) {
							transliteration = langArray[1].split("\\=")[1];
						}
						if (langArray[2] != null) {
							romanized_hint = langArray[2].split("\\=")[1];
						}
					}

					// favKeyIds holds Integer objects, so contains() boxes the int set id and
					// compares by value.
					boolean isFavorite = favKeyIds.contains(cursor.getInt(0));
					// Column 1, is_sample, is passed through as the word's sample flag.
					Word word=new Word(cursor.getInt(0), translation,content ,transliteration ,romanized_hint, cursor.getInt(1), cursor.getString(4), isFavorite);
					words.add(word);
					cursor.moveToNext();
				}
				if (cursor != null)
					cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

		return words;
	}

	/**
	 * Deletes every feedback row; an empty where clause makes SQLiteDatabase.delete leave out
	 * WHERE entirely. VACUUM then rebuilds the file to hand back the freed pages. SQLite refuses
	 * VACUUM inside an open transaction, so this must not be called from within one.
	 */
	public void clearUserFeedback() {
		try {
            userDatabase.delete("user_feedback", "", null);
            userDatabase.execSQL("VACUUM;");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same cell parsing as getWordsByCategory, but selects by a caller-built id list
	 * spliced into IN (...) as given, for example "3,8,12". The list must be a non-empty,
	 * comma-separated list of numbers. Only SQLiteException is caught here, so a cell that breaks
	 * the pipe parsing throws to the caller instead of returning a partial list.
	 */
	public List<Word> getWordsBySetIds( String langauage,String setIds) {
		List<Word> words = new ArrayList<Word>();

			final String sql = "select a.set_id,a.[is_sample],a.[" + langauage + "] , a.[french] ,a.[image]  from ld_word a where a.set_id in ("+setIds+")" +" order by a.set_order";
			try {
				// Parsed values carry over from one row to the next here as well, exactly as in
				// getWordsByCategory.
				String transliteration =null;
				String content=null;
				String translation =null;
				String romanized_hint =null;
				Cursor cursor = database.rawQuery(sql, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					if(cursor.getString(2).contains("|")) {
						String[] langArray = cursor.getString(2).split("\\|");
						if (langArray[0] != null) {
							translation = langArray[0].split("=")[1];
						}
						if (langArray[2] != null) {
							String script = langArray[2].split("\\=")[1];

						}
					}
					if(cursor.getString(3).contains("|")) {
						String[] langArray = cursor.getString(3).split("\\|");
						if (langArray[0] != null) {
							content = langArray[0].split("\\=")[1];
						}

						if (langArray[1] != null) {
							transliteration = langArray[1].split("\\=")[1];
						}
						if (langArray[2] != null) {
							romanized_hint = langArray[2].split("\\=")[1];
						}
					}
					// Words fetched by id are all treated as favorites and samples: isFavorite is
					// fixed at true, and 1 is passed where getWordsByCategory passes is_sample.
					boolean isFavorite = true;

					Word word=new Word(cursor.getInt(0), translation,content ,transliteration ,romanized_hint, 1, cursor.getString(4), isFavorite);
					words.add(word);
					cursor.moveToNext();
				}
				if (cursor != null)
					cursor.close();

			} catch (SQLiteException e) {
				e.printStackTrace();
			}

		return words;
	}

	/**
	 * Lists the languages the word table offers by reading the column list stored for ld_word in
	 * category, not the table's real schema. Backticks are stripped, names are split on commas and
	 * turned into titles, and French is appended last; "`english`,`hindi`" gives "English",
	 * "Hindi", "French". With no category row the list is empty and French is not added.
	 */
	public List<Word> getWordLanguages() {
		List<Word> languages = new ArrayList<Word>();
		String wordLanguages = null;
		final String sql = "select columns from [category] where lower(table_name) = '"

		+ "ld_word".toLowerCase() + "'";
		try {
			Cursor cursor = database.rawQuery(sql, null);
			// Only the first matching category row is used.
			if (cursor != null && cursor.moveToFirst()) {
				if (cursor.getString(0) != null)
                    wordLanguages = cursor.getString(0).toLowerCase();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (wordLanguages != null) {
			wordLanguages = wordLanguages.replaceAll("`", "");
			String[] arrLanguages = wordLanguages.split(",");
			for (int i = 0; i < arrLanguages.length; i++) {
				languages.add(new Word(formatColumnName(arrLanguages[i])));
			}
			languages.add(new Word(formatColumnName("french")));
		}
		return languages;
	}

	/**
	 * Adds an INTEGER column holding 0 to a user.db table when that column is missing, so code
	 * that expects newer layouts can run on an older file.
	 */
	public void addColumnIfMissing(String tableName, String colName) {

		try {
            // LIMIT 0 returns no rows, but the cursor still knows the result's column names.
            // getColumnIndex can therefore test for the column without reading data, and it
            // returns -1 when the name is absent.
            String sql = "SELECT * FROM " + tableName + " LIMIT 0";
			Cursor cursor = userDatabase.rawQuery(sql, null);
			int value = cursor.getColumnIndex(colName);
			if (value == -1) {
				try {
					// SQLite only accepts ADD COLUMN with NOT NULL when a non-null default is
					// given, so DEFAULT 0 is required. Existing rows receive 0.
					sql = "ALTER TABLE " + tableName + " ADD COLUMN "
							+ colName + " INTEGER "
							+ "NOT NULL DEFAULT 0";
                    userDatabase.execSQL(sql);
				} catch (SQLException e) {

					e.printStackTrace();
				}
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();

			Log.d("existsColumnInTable", "When checking whether a column exists in the table, : " + ex.getMessage());

		}
	}

	/**
	 * Looks up a word's category by key_id. If several rows match, the last one read wins; null
	 * comes back when none matches.
	 */
	public String getWordCategory(int wordId) {
		String category = null;
		final String sql = "select category from ld_word where key_id = "
                + wordId;
		System.out.println(sql);
		try {
			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				category = cursor.getString(0);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return category;
	}

	/**
	 * Deletes content rows whose key is in a comma-separated id list such as "4,9". ld_word rows
	 * are keyed by key_id and every other table by id. The list is spliced in as text, so it must
	 * be non-empty and numeric.
	 */
	public void deleteEntities(String tableName, String ids) {
		String key = "id";
		String deleteQuery = " " + key + " in ( " + ids
				+ " )";
		// Only ld_word changes the key column. The clause is rebuilt because deleteQuery was
		// already built with "id".
		if ("ld_word".equalsIgnoreCase(tableName)) {
			key = "key_id";
			deleteQuery = " " + key + " in ( " + ids
					+ " )";
		}
		try {
			database.delete(tableName, deleteQuery, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects the language columns used by any category. A ctrl_language row matches when its
	 * key_type_name occurs anywhere in a category's columns text, through LIKE with % on both
	 * sides. French is then dropped, compared case-insensitively after trimming.
	 */
	public ArrayList<String> getLanguageNames() {
		ArrayList<String> languageNames = new ArrayList<String>();
		ArrayList<String> languages = new ArrayList<String>();

		final String sql = "select key_type_name from [category]a,[ctrl_language]b where a.columns like '%'||b.key_type_name||'%' order by key_type_name";
		try {
			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				languages.add(cursor.getString(0));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i=0;i<languages.size();i++) {
			if(!languages.get(i).trim().equalsIgnoreCase("french")){
				languageNames.add(new String(languages.get(i)));
			}
		}

		return languageNames;
	}


	/**
	 * Reads the image column for the given ids from one content table, using key_id for ld_word
	 * and id elsewhere. ids is spliced in as a comma-separated list, the same form
	 * getFavoriteGroups produces.
	 */
	public ArrayList<String> getImages(String tableName, String ids) {
		ArrayList<String> images = new ArrayList<String>();
		String key = "id";
		String imageSql = " select image from "
				+ tableName + " where " + key
				+ " in ( " + ids + " )";
		if ("ld_word".equalsIgnoreCase(tableName)) {
			key = "key_id";
			imageSql = " select image from " + tableName
					+ " where " + key + " in ( " + ids + " )";
		}
		try {
			Cursor cursor = database.rawQuery(imageSql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				images.add(cursor.getString(0));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return images;
	}

	/**
	 * Returns one Entity per distinct category in ld_word, sorted by name. Each has an icon name
	 * of the form key_cat_<category>.png, so "food" uses "key_cat_food.png".
	 */
	public ArrayList<Entity> getWordCategories() {
		ArrayList<Entity> wordCategories = new ArrayList<Entity>();
		final String sql = "select distinct category from ld_word order by category";
		try {
			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				wordCategories.add(new Entity(cursor.getString(0), "key_cat_"
						+ cursor.getString(0) + ".png"));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wordCategories;
	}

	/**
	 * Sets one column of one content row to the trimmed value. ld_word rows are found by key_id
	 * and others by id. A null value throws on trim; the error is printed and the row is left
	 * unchanged.
	 */
	public void updateEntityField(String tableName, String entityId,
			String columName, String value) {
		String idCol = "id";
		ContentValues fieldValue = new ContentValues();
		String updateQuery = " " + idCol + " = " + entityId;
		if ("ld_word".equalsIgnoreCase(tableName)) {
			idCol = "key_id";
			updateQuery = " " + idCol + " = " + entityId;
		}

		try {
			fieldValue.put(columName, value.trim());
			database.update(tableName, fieldValue, updateQuery, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Finds map coordinates for capital cities: a city matches when its name appears inside the
	 * lowercased capital text of a country_detail row. If that finds nothing, the coordinates of
	 * the one city with the highest status are used instead. Each result is an Entity holding
	 * latitude and longitude strings, with its two other fields empty.
	 */
	public ArrayList<Entity> getCityCoordinates() {
		ArrayList<Entity> userCityCoordinates = new ArrayList<Entity>();
		Cursor cursor = null;
		String sqlString;
		try {
			sqlString = "select latitude, longitude from [ed_city_master]a,[country_detail]b where lower(b.capital) like '%'||a.name||'%'";

			cursor = database.rawQuery(sqlString, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					userCityCoordinates.add(new Entity(cursor.getString(0),
							cursor.getString(1), "", ""));
					cursor.moveToNext();
				}
			} else {

				sqlString = "select latitude, longitude from ed_city_master order by status desc limit(1)";
				cursor = database.rawQuery(sqlString, null);
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						userCityCoordinates.add(new Entity(cursor.getString(0),
								cursor.getString(1), "", ""));
						cursor.moveToNext();
					}
				}

			}

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Fallback for when the capital match found no city: the top city by status is taken,
		// limited to one row. This step is skipped if the first query threw before any cursor was
		// assigned.
		if (cursor != null && userCityCoordinates.size() == 0) {
			try {
				sqlString = "select latitude, longitude from ed_city_master order by status desc limit(1)";
				cursor = database.rawQuery(sqlString, null);
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						userCityCoordinates.add(new Entity(cursor.getString(0),
								cursor.getString(1), "", ""));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (cursor != null)
			cursor.close();
		return userCityCoordinates;
	}

	/**
	 * Upper-cases only the first character and leaves the rest as is, so "new york" becomes "New
	 * york". An empty string throws StringIndexOutOfBoundsException, and null throws
	 * NullPointerException.
	 */
	public String capitalize(String input) {
		return Character.toUpperCase(input.charAt(0)) + input.substring(1);
	}


	/**
	 * Reads every message key with its text in one language, where languageCode names the column
	 * to select. All pairs go into one map, wrapped in a one-element list, which is the shape
	 * replaceTranslations takes. If the query fails, the list is empty rather than holding an
	 * empty map.
	 */
	public ArrayList<HashMap<String, String>> getLocalizedMessages( String languageCode) {
		HashMap<String, String> messagesMap = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> messages = new ArrayList<HashMap<String, String>>();
		String sqlString = "select key_name, " + languageCode + " from `message_localization`";
		try {
			Cursor cursor = database.rawQuery(sqlString, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				messagesMap.put(cursor.getString(0), cursor.getString(1));
				cursor.moveToNext();
			}
			messages.add(messagesMap);
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messages;
	}

	/**
	 * Returns categories for the home grid: only rows shown on home, with no flagged detail view,
	 * and not built on ed_city_master. GROUP BY table_name keeps one row per table, with SQLite
	 * taking the other columns from one row of each group; rows with no table name form a single
	 * group. Each Category gets a fresh random dim color on every call.
	 */
	public ArrayList<Category> getHomeCategories() {
		ArrayList<Category> categories = new ArrayList<Category>();
		String query = "select cat_id, name_to_show, image, flag_detail_view,table_name, columns,is_free, data_line from category where [show_on_home]=1 and "
                + "flag_detail_view IS NULL and (table_name not like '%"
                + "ed_city_master"
                + "%' or table_name is null) group by table_name order by [sequence_id]";

		try {
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				categories.add(new Category(cursor.getInt(0), cursor
						.getString(1), cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getInt(6), cursor.getString(7), AppHelper
								.randomDimColor()));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return categories;
	}

	/**
	 * Translates a word category name into the language column named by languageCode, matching the
	 * English name with LIKE. The match therefore ignores ASCII case, and % or _ inside category
	 * act as wildcards. No try block surrounds the query, so an unknown language column throws to
	 * the caller. Returns null when nothing matches or the cell is null.
	 */
	public String getWordCategoryTranslation(String languageCode, String category) {
		String translatedCategory = null;
        String sql = "select `" + languageCode + "` from `ld_word_category` where lower(`type`) = lower('category') and `english` like ?";
        // String.valueOf turns a null category into the text "null", which is what gets bound.
        Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(category) });
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getString(0) != null) {
                translatedCategory = cursor.getString(0);
            }

        }
        if (cursor != null)
            cursor.close();
        return translatedCategory;
	}

	/**
	 * Returns display titles for the columns a user may contribute to in one table. They are read
	 * from the contribution text of the category row, with name and image dropped;
	 * "`opening_hours`,`name`" gives ["Opening Hours"]. The last matching category row wins.
	 */
	public ArrayList<String> getContributionColumns(String table_name) {
		ArrayList<String> lsColumnName = new ArrayList<String>();
		final String sql = "select contribution from category where lower(table_name) = lower(?)";
		String columns = "";

		try {
			Cursor cursor = database.rawQuery(sql, new String[] { table_name });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				columns = cursor.getString(0);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuilder sbColumnValue = new StringBuilder();
		if (columns != null) {
			String[] arrColumns = columns.split(",");
			for (int i = 0; i < arrColumns.length; i++) {
				String columnName = arrColumns[i].replaceAll("`", "");
				if (columnName.equalsIgnoreCase("name")
						|| columnName.equalsIgnoreCase("image"))
					continue;
				sbColumnValue.append("," + columnName);
				lsColumnName.add(formatColumnName(columnName));
			}
		}
		return lsColumnName;

	}

	/**
	 * Works like getLanguageNames but returns each language's key_type_translation, lowercased.
	 * French is left out in SQL: NOT LIKE without wildcards drops only that exact name, ignoring
	 * ASCII case.
	 */
	public ArrayList<String> getKeyTypeTranslations() {
		ArrayList<String> keyTypeTranslations = new ArrayList<String>();

		final String sql = "select key_type_translation from [category]a,[ctrl_language]b where a.columns like '%'||b.key_type_name||'%' and b.key_type_name not like 'french' order by key_type_name";
		try {
			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				keyTypeTranslations.add(cursor.getString(0).toLowerCase());
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keyTypeTranslations;
	}

	public ArrayList<String> getDistinctValues(String tableName, String column) {
		ArrayList<String> distinctValues = new ArrayList<String>();
		String columnName = column.replaceAll("`", "");
		final String sql = "select Distinct replace(replace(replace(["
				+ columnName + "], '@#@', ', '), '~~', '  '), '  ',' ') COLLATE NOCASE  from [" + tableName
				+ "] where [" + columnName + "] IS NOT NULL order by [" + columnName+"]";
		try {
			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				distinctValues.add(cursor.getString(0));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return distinctValues;
	}




	/**
	 * Returns word category names in one language column, ordered by the English name so that
	 * positions line up across languages. Each icon name is built from the translated text as
	 * key_cat_<name>.png.
	 */
	public ArrayList<Entity> getWordCategoryEntities(String languageValue) {
		ArrayList<Entity> wordCategories = new ArrayList<Entity>();
		String sql = "select `" + languageValue + "` from" + " ld_word_category where"
						+ " type like " + "'category'" + " order by english";
		try {
			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				wordCategories.add(new Entity(cursor.getString(0), "key_cat_"
						+ cursor.getString(0) + ".png"));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wordCategories;
	}

	/**
	 * Returns the distinct values of one column, optionally limited to rows where another column
	 * equals a value. Without the filter, the raw column text is returned with no separator
	 * cleanup. With it, "@#@" becomes ", " and "~~" a single space before double spaces collapse,
	 * and quotes in the value are doubled, so "l'Isle" is sent as "l''Isle".
	 */
	public ArrayList<String> getDistinctColumnValues(String tableName,
			String column, String selectedEntity, String selectedEntityValue) {
		ArrayList<String> distinctValues = new ArrayList<String>();
		String sql;
		if (selectedEntityValue == null
				|| selectedEntityValue.equalsIgnoreCase("")) {
			sql = "select Distinct " + column + " COLLATE NOCASE from "
                    + tableName + " where " + column + " IS NOT NULL order by "
                    + column;
		} else {
			sql = "select Distinct replace(replace(replace(["+column+"], '@#@', ', '), '~~', ' '), '  ',' ') COLLATE NOCASE  from ["
                    + tableName
					+ "] where ["
					+ column
					+ "] IS NOT NULL and ["
					+ selectedEntity
					+ "] = '"
                    + selectedEntityValue.replaceAll("'", "''")
					+ "' order by [" + column + "]";

		}
		try {
			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				distinctValues.add(cursor.getString(0));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return distinctValues;
	}

	/**
	 * Returns the categories whose data line is places, matched case-insensitively, in sequence
	 * order. Each carries only its display name and table name.
	 */
	public ArrayList<Category> getPlaceCategories() {
		ArrayList<Category> exploreCategories = new ArrayList<Category>();
		try {
			String sql = "select name_to_show,table_name from category "
                    + " where [show_on_home]=1 and lower(data_line) = lower('"
                    + "places" + "') order by [sequence_id]";
			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				exploreCategories.add(new Category(cursor.getString(0), cursor
						.getString(1)));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exploreCategories;
	}

	/**
	 * Uses the same columns and coloring as getHomeCategories, but keeps flagged detail views and
	 * does not group, so every matching category row is returned.
	 */
	public ArrayList<Category> getAllHomeCategories() {
		ArrayList<Category> categories = new ArrayList<Category>();
		String query = "select cat_id, name_to_show, image, flag_detail_view,table_name, columns,is_free, data_line  from category where [show_on_home]=1 and"
                + " (table_name not like '%"
                + "ed_city_master"
                + "%' or table_name is null)"
                + " order by [sequence_id]";
		try {
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				categories.add(new Category(cursor.getInt(0), cursor
						.getString(1), cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getInt(6), cursor.getString(7), AppHelper
								.randomDimColor()));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categories;
	}

	/**
	 * Picks one random active message template. The key is fixed, kount must be positive, and one
	 * fixed template text is excluded. If a product line is given, product_line must also equal
	 * it, ignoring case. Returns null when nothing matches; getNotificationEntity fills in the
	 * chosen template.
	 */
	public WordOfTheDay getWordOfTheDay(String productLine) {
		String key = "msgEduMsgOfDay";
		WordOfTheDay wordOfTheDay = null;
		String sql = "select id,`key`,`type`, message, product_line, col_name, separator_key  from [word_of_the_day]  " +
				"where lower(`key`) = lower('" + key.replaceAll("'", "''")
				+ "')"
				+ " and kount > 0"
                + " and lower(`Message`) not like \"%If you're a @subcat, you'll love @name.%\"";
		
		if (productLine != null && !productLine.equalsIgnoreCase("")) {
			sql = sql + " and lower(product_line) = '"
                    + productLine.toLowerCase().replaceAll("'", "''") + "'";

		}
		// random() with LIMIT 1 makes SQLite choose one row at random on every call.
		sql = sql + " order by random() limit 1";
		System.out.println("Notification query offline : " + sql);
		try {
			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				wordOfTheDay = new WordOfTheDay(cursor.getInt(0),
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(6));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wordOfTheDay;
	}

	/**
	 * Lists active cities, meaning status is neither empty nor 0, limited to the given countries
	 * when any are passed. Country names are lowercased and quote-doubled into an IN list, so
	 * "France" and "Cote d'Ivoire" become 'france', 'cote d''ivoire'. The fifth Category field is
	 * the lowercased country plus ".jpg", for example "italy.jpg".
	 */
	public ArrayList<Category> getCitiesByCountries(
			ArrayList<Category> countries, int sortType) {
		StringBuilder sbCountryValues = new StringBuilder();
		boolean hasCountries = false;
		if (countries != null && countries.size() > 0) {
			hasCountries = true;
			for (int i = 0; i < countries.size(); i++) {
				if (i > 0)
					sbCountryValues.append(", ");
				String value = "'"
						+ countries.get(i).getCountry()
								.replaceAll("'", "''").toLowerCase() + "'";
				sbCountryValues.append(value);
			}
		}
		ArrayList<Category> cities = new ArrayList<Category>();
		String sqlString = "select id, name,image, country from ed_city_master where status != \"\" and status != 0";
		if (hasCountries)
			sqlString = "select id, name,image, country from ed_city_master where status != \"\" and status != 0 and lower(country) in ("
					+ sbCountryValues.toString() + ")";
		// Sort types 0, 1 and any unknown value order by status, highest first; only 2 orders by
		// name.
		switch (sortType) {
		case 0:
			sqlString = sqlString + " order by status desc";
			break;
		case 1:
			sqlString = sqlString + " order by status desc";
			break;
		case 2:
			sqlString = sqlString + " order by name";
			break;

		default:
			sqlString = sqlString + " order by status desc";
			break;
		}
		try {
			Cursor cursor = database.rawQuery(sqlString, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Category dTO = new Category(cursor.getInt(0),
						cursor.getString(1),
						cursor.getString(2) == null ? null : cursor.getString(2)
								.toLowerCase(),
						cursor.getString(3),
						cursor.getString(3) == null ? null : cursor.getString(3)
								.toLowerCase() + ".jpg");
				cities.add(dTO);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cities;
	}

	/**
	 * Returns distinct country names from country_detail, ordered by name. collate nocase on the
	 * selected value makes DISTINCT ignore ASCII case.
	 */
	public ArrayList<String> getCountryNames() {
		ArrayList<String> countryNames = new ArrayList<String>();
		final String sql = "select distinct Country_Name collate nocase from "
				+ "country_detail" + " order by " + "Country_Name";
		try {
			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				countryNames.add(cursor.getString(0));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return countryNames;
	}

	/**
	 * Returns home categories that have a detail view flag other than route_view; LIKE without
	 * wildcards makes that exclusion ignore ASCII case. The flag is copied onto each Category.
	 */
	public ArrayList<Category> getFlaggedCategories() {
		ArrayList<Category> exploreCategories = new ArrayList<Category>();
		try {
			String query = "select name_to_show,table_name,flag_detail_view from category "
                    + " where [show_on_home]=1 and flag_detail_view IS NOT NULL "
                    + "and  flag_detail_view Not Like 'route_view'"
                    + " order by [sequence_id]";
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Category dTO = new Category(cursor.getString(0), cursor
						.getString(1));
				dTO.setFlagDetailView(cursor.getString(2));
				exploreCategories.add(dTO);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exploreCategories;
	}

	/**
	 * Builds the country fact sheet from whatever columns the category row for country_detail
	 * lists, so a column added there appears without code changes. Country_Name is dropped from
	 * the select. The three returned lists stay parallel: entry i of titles, details and colors
	 * all describe the same field.
	 */
	public CountryDetails getCountryDetail(String countryName) {
		CountryDetails countryDetail = new CountryDetails();
		StringBuilder sbColumnNames = new StringBuilder("");
		String columnName = "";
		String query = "select columns from [category] where lower(table_name) = '"
                + "country_detail".toLowerCase() + "'";
		String columns = "";

		try {
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				columns = cursor.getString(0);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no category row, columns stays "". The built select then has no column list, the
		// second query fails, and the CountryDetails comes back with none of its lists set.
		if (columns != null) {
			String[] arrColumns = columns.split(",");
			List<String> lsColumnName = new ArrayList<String>();
			for (int i = 0; i < arrColumns.length; i++) {

				if (arrColumns[i] != null
						&& !arrColumns[i].replace("`", "").equalsIgnoreCase("Country_Name")) {
					if (i != 0) {
						sbColumnNames.append(",");
					}
					sbColumnNames.append("" + arrColumns[i]);
					lsColumnName.add(arrColumns[i]);
				}
			}
			// The country name is matched with lower() on both sides and bound as a parameter.
			final String sql = "select " + sbColumnNames.toString()
                    + " from country_detail where lower("
                    + "Country_Name" + ") = lower(?)";

			try {
				Cursor cursor = database.rawQuery(sql, new String[] { countryName });
				ArrayList<String> countryDetails = new ArrayList<String>();
				ArrayList<String> title = new ArrayList<String>();
				ArrayList<Integer> colors = new ArrayList<Integer>();

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// The loop starts at index 1, so the first selected column is not shown. For
					// each later non-blank value, the column name becomes a title and the text is
					// cleaned: "~~" becomes a line break, "@#@" becomes ", ", and double spaces
					// become single.
					for (int i = 1; i < lsColumnName.size(); i++) {
						String detailValue = cursor.getString(i);
						if (detailValue != null
								&& !detailValue.trim().equalsIgnoreCase("")) {
                            columnName = formatColumnName(lsColumnName.get(i)
									.replaceAll("`", ""));
							title.add(columnName);
							String text = detailValue.replaceAll("~~", "\n")
									.replaceAll("@#@", ", ").replaceAll("  ", " ").trim();
							countryDetails.add(text);
							colors.add(AppHelper.randomColor());

						}
					}
					cursor.moveToNext();
				}
				countryDetail.setTitles(title);
				countryDetail.setDetails(countryDetails);
				countryDetail.setColors(colors);
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return countryDetail;
	}

	/**
	 * Returns the home categories whose tables are among the given favorite table names, in
	 * sequence order. Each name is quoted with inner quotes doubled, and the whole list is
	 * lowercased to compare against lower(table_name). A null or empty list returns an empty list
	 * without running a query.
	 */
	public ArrayList<Category> getCategoriesForFavorites(
			ArrayList<String> tableNames) {

		ArrayList<Category> groupedfavCategories = new ArrayList<Category>();

		if (tableNames == null || tableNames.size() <= 0) {
			System.out.println("getCategoriesForFav : list size : "
					+ groupedfavCategories.size());
			return groupedfavCategories;
		}

		StringBuilder sbTables = new StringBuilder("");
		for (int i = 0; i < tableNames.size(); i++) {
			if (i > 0)
				sbTables.append(",");
			if (tableNames.get(i) != null)
				sbTables.append("'" + tableNames.get(i).replaceAll("'", "''")
						+ "'");

		}

		String query = "select cat_id, name_to_show, image, flag_detail_view,table_name, columns,is_free, data_line  from category where lower(table_name)"
				+ " in (" + sbTables.toString().toLowerCase() + ") and [show_on_home]=1 order by [sequence_id]";

		System.out.println("getCategoriesForFav : sql : " + query);

		try {
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Category dTO = new Category(cursor.getInt(0), cursor
						.getString(1), cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getInt(6), cursor.getString(7), AppHelper
								.randomDimColor());
				groupedfavCategories.add(dTO);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("getCategoriesForFav : list size : "
				+ groupedfavCategories.size());
		return groupedfavCategories;
	}

	// User Data Specific Methods

	public List<Contribution> getFirebaseContributions() {
		// Creating the table first lets the select work on a fresh user.db where no contribution
		// has ever been stored. Only SQLException is caught.
		createFirebaseContributionTable();
		List<Contribution> imagePost = new ArrayList<Contribution>();

		try {
			String sql = "select c_id, entity_id, category, post_details, timestamp, table_name, imagePath, audioPath, videoPath from firebase_contribution";
			Cursor cursor = userDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				imagePost.add(new Contribution(cursor.getInt(0), cursor
						.getInt(1), cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5), cursor
								.getString(6), cursor.getString(7), cursor
								.getString(8)));
				cursor.moveToNext();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return imagePost;
	}

	/**
	 * Returns home categories with a detail view other than map_view. Comparisons with NULL are
	 * never true in SQL, so rows with no flag are left out along with empty ones. GROUP BY keeps
	 * one row per table.
	 */
	public ArrayList<Category> getDetailViewCategories() {
		ArrayList<Category> exploreCategories = new ArrayList<Category>();
		try {
			String sql = "select cat_id, name_to_show, image, flag_detail_view,table_name, columns,is_free, data_line  from category "
                    + " where [show_on_home]=1 and flag_detail_view != \"\" and flag_detail_view != \"map_view\" group by table_name order by [sequence_id]";
			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				exploreCategories.add(new Category(cursor.getInt(0), cursor
						.getString(1), cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getInt(6), cursor.getString(7), AppHelper
								.randomDimColor()));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exploreCategories;
	}


	/**
	 * Counterpart of getDetailViewCategories: only map_view categories, one per table. "==" is
	 * SQLite's alternate spelling of "=".
	 */
	public ArrayList<Category> getMapViewCategories() {
		ArrayList<Category> exploreCategories = new ArrayList<Category>();
		try {
			String sql = "select cat_id, name_to_show, image, flag_detail_view,table_name, columns,is_free, data_line  from category "
					+ " where [show_on_home]=1 and flag_detail_view == \"map_view\" group by table_name order by [sequence_id]";
			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				exploreCategories.add(new Category(cursor.getInt(0), cursor
						.getString(1), cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getInt(6), cursor.getString(7), AppHelper
						.randomDimColor()));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exploreCategories;
	}

	/**
	 * Returns the icon name of the category for a table, or "" when none matches. LIKE makes the
	 * match ignore ASCII case and treats "_" in the name as a single-character wildcard. The last
	 * matching row wins.
	 */
	public String getCategoryImage(String table_name) {
		String image = "";
		final String sql = "select image from category where [table_name] like ?";
		try {
			Cursor cursor = database.rawQuery(sql, new String[] { table_name });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				image = cursor.getString(0);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;

	}

	/**
	 * Returns the stored added_date of a table's rewarded video. Null comes back when the name is
	 * null or empty, no row exists, or the stored value is blank. The name is matched lowercased,
	 * with quotes doubled.
	 */
	public String getRewardedVideoDate(String tableName) {
		String addedDate = null;
       if(tableName==null|| tableName.equalsIgnoreCase(""))
           return addedDate;
		String sql = "select added_date from rewarded_video where lower(table_name) = '"
                + tableName.toLowerCase().replaceAll("'", "''") + "'";
		String value = null;
		try {
			Cursor cursor = userDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				value = cursor.getString(0);
				cursor.moveToNext();
			}
			// Blank stored text counts as no date.
			if (value != null && !value.trim().equalsIgnoreCase(""))
				addedDate = value;

			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			// keep the value read before the failure
			addedDate = value;
			e.printStackTrace();
		}
		return addedDate;

	}

	public String getCategoryName(String table_name) {
		String name = "";
		final String sql = "select name_to_show from category where [table_name] like ?";
		try {
			Cursor cursor = database.rawQuery(sql, new String[] { table_name });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				name = cursor.getString(0);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;

	}

	/**
	 * Lists the saved rewarded videos and marks each one active when its added_date, a millisecond
	 * timestamp stored as text, is no more than an hour old. Rows without a date are inactive.
	 */
	public ArrayList<Category> getRewardedVideos() {
		ArrayList<Category> rewardedVideos = new ArrayList<Category>();
		long current = System.currentTimeMillis();
		String sql = "select name_to_show, flag_detail_view, data_line, table_name, added_date from rewarded_video";
		try {
			Cursor cursor = userDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String added_date = cursor.getString(4);
				boolean is_added_date = false;
				if (added_date != null && !added_date.equalsIgnoreCase("")) {
					// A video added at 1,000,000 ms counts as active until 4,600,000 ms. A date
					// that is not a plain number throws NumberFormatException; the outer catch
					// takes it, and the list ends at the rows read so far.
					long element_added_date = Long.parseLong(added_date);
					// still within one hour of being added
					if (current <= element_added_date + 60 * 60 * 1000)
						is_added_date = true;
				}

				rewardedVideos.add(new Category(cursor.getString(0), cursor
						.getString(1), cursor.getString(2), cursor.getString(3),
						added_date, is_added_date));
				cursor.moveToNext();

			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rewardedVideos;
	}

	/**
	 * Returns the detail view flag of one table, or "" when none matches. "= ? collate nocase"
	 * ignores ASCII case but, unlike LIKE, treats every character literally.
	 */
	public String getFlagDetailView(String tableName) {
		String flagDetailView = "";
       String sql = "select flag_detail_view from category where table_name = ? collate nocase ";
		try {
			Cursor cursor = database.rawQuery(sql, new String[] { tableName });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				flagDetailView = cursor.getString(0);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flagDetailView;
	}

	/**
	 * Returns up to eight points of one route, matched by lowercased route name. Columns are read
	 * by name, so their order in the table does not matter. Both coordinates are parsed with
	 * Double.parseDouble.
	 */
	public List<RoutePoint> getRoutePoints(String routeName) {
		List<RoutePoint> routePoints = new ArrayList<RoutePoint>();
		try {
          
			String sql = "SELECT * from [routepoint] where lower([rte_name]) = '"
                    + routeName.toLowerCase().replaceAll("'", "''")
                    + "' LIMIT 8";
			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				routePoints.add(new RoutePoint(cursor.getString(cursor
						.getColumnIndex("rte_name")), cursor.getInt(cursor
						.getColumnIndex("rtept_id")), cursor.getString(cursor
						.getColumnIndex("rtept_name")), cursor.getString(cursor
						.getColumnIndex("rtept_longdesc")), cursor
						.getString(cursor.getColumnIndex("rtept_shortdesc")),
						Double.parseDouble(cursor.getString(cursor
								.getColumnIndex("rtept_coord_1"))), Double
								.parseDouble(cursor.getString(cursor
										.getColumnIndex("rtept_coord_2"))),
						cursor.getString(cursor.getColumnIndex("rtept_region")),
						cursor.getString(cursor.getColumnIndex("rtept_country")),
						cursor.getString(cursor.getColumnIndex("rtept_city")),
						cursor.getString(cursor.getColumnIndex("wikipedia")),
						cursor.getString(cursor.getColumnIndex("youtube")),
						cursor.getString(cursor.getColumnIndex("picasa")), false));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return routePoints;
	}



	/**
	 * Returns contributions still waiting, stored with status 1 by insertContribution. Columns are
	 * read by positions 1 to 7 from select *. In the layout made by
	 * createCrossPromotionAndContributionTables these are title, imagePath, audioPath,
	 * post_details, c_date, product_line and cat_name.
	 */
	public ArrayList<Contribution> getPendingContributions() {
		ArrayList<Contribution> contributions = new ArrayList<Contribution>();
		try {
			String sql = "select * from contribution where status=1";
			Cursor cursor = userDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				contributions.add(new Contribution(cursor.getString(1), cursor
						.getString(2), cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(6), cursor
								.getString(7)));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contributions;
	}

	/**
	 * Returns categories shown on home whose detail view is a map, list, route or food view,
	 * optionally limited to an exact data line; "=" here compares with case. Each Category gets an
	 * empty third field. searchEntities, getAllUserFeedback and getNewEntityCounts pass null to
	 * get all of them.
	 */
	public ArrayList<Category> getMapListCategories(String productLine) {
		ArrayList<Category> exploreCategories = new ArrayList<Category>();
		String sql = "Select name_to_show,table_name,flag_detail_view from category "
                + " where flag_detail_view in ('"
                + "map_view','list_view','route_view','food_view"
                + "') and show_on_home=1";

		if (productLine != null && !productLine.equalsIgnoreCase("")) {
			sql = "Select name_to_show,table_name,flag_detail_view from category "
                    + " where flag_detail_view in ('"
                    + "map_view','list_view','route_view','food_view"
					+ "') and show_on_home=1 and data_line= '"
                    + productLine.replaceAll("'", "''") + "'";
		}
		try {

			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				exploreCategories.add(new Category(cursor.getString(0), cursor
						.getString(1), "", cursor.getString(2)));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exploreCategories;
	}

	/**
	 * Returns countries that have at least one city with nonzero status. Each is a Category
	 * holding the name and "<lowercased name>.jpg", so "Japan" gives "japan.jpg".
	 */
	public ArrayList<Category> getCountriesWithCities() {
		ArrayList<Category> countries = new ArrayList<Category>();
        String sqlString = "select distinct country collate nocase from ed_city_master where status != 0 order by lower(country) ";
		try {
			Cursor cursor = database.rawQuery(sqlString, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Category dTO = new Category(0, null, null, cursor.getString(0),
						cursor.getString(0).toLowerCase() + ".jpg");
				countries.add(dTO);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return countries;
	}

	/**
	 * Finds entities placed exactly at the given point. It builds one select per category table
	 * and joins them with UNION, which also drops duplicate rows. Coordinates are cast to float
	 * and compared for equality with the text form of the point's latitude and longitude.
	 */
	public ArrayList<Entity> getNearbyEntities(Entity point,
			ArrayList<Category> exploreCategories) {
		ArrayList<Entity> entities = new ArrayList<Entity>();
		String entityName;
		int isFree;
		int entityId;
		String latitude;
		String longitude;
		String table_name;
		StringBuilder query = new StringBuilder("");
		for (int i = 0; i < exploreCategories.size(); i++) {
			if (i > 0)
				query.append(" union ");
			// Each branch selects id, name, is_free, the coordinates and the table name as a
			// constant, so the columns line up across the UNION and each result knows its source
			// table.
			query.append(" SELECT id,name, is_free, latitude, longitude, '"
					+ exploreCategories.get(i).getTableName()
					+ "' as tableName from  "
					+ exploreCategories.get(i).getTableName()
					+ " WHERE CAST (latitude as FLOAT)="
                    + point.getLatitude() + " and CAST (longitude as FLOAT)="
                    + point.getLongitude());
		}
		try {
			Cursor cursor = database.rawQuery(query.toString(), null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				entityId = cursor.getInt(0);
				entityName = cursor.getString(1);
				isFree = cursor.getInt(2);
				latitude = cursor.getString(3);
				longitude = cursor.getString(4);
				table_name = cursor.getString(5);
				entities.add(new Entity(entityId, entityName, isFree, latitude,
						longitude, table_name, 0));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entities;
	}

	/**
	 * Returns all cross-app rows. Positions follow the cross_app layout from createCrossAppTables:
	 * appId, then six text columns ending with appStoreUrl, then the three flags at 7 to 9, turned
	 * into booleans by "> 0", then the three intervals at 10 to 12.
	 */
	public ArrayList<FactGif> getCrossApps() {
		ArrayList<FactGif> crossAppDetails = new ArrayList<FactGif>();
		try {
			String sql = "select * from cross_app ";
			Cursor cursor = userDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				crossAppDetails.add(new FactGif(cursor.getInt(0), cursor
						.getString(1), cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5), cursor
								.getString(6), cursor.getInt(7) > 0,
						cursor.getInt(8) > 0, cursor.getInt(9) > 0, cursor
								.getInt(10), cursor.getInt(11), cursor
								.getInt(12)));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return crossAppDetails;
	}

	/**
	 * Returns one random fact. When includeCatName is set and the fact's volatile column is 1, an
	 * asterisk is appended, so "X is Y" becomes "X is Y*". The favorite value is fixed at 0, and
	 * null comes back when the table is empty.
	 */
	public Fact getRandomFact(boolean includeCatName) {
		Fact fact = null;
		String query = "select id, country, facts, volatile "
                + "from fact order by random() limit 1";
		System.out.println("getSingleFactRandom : " + query);
		try {
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				StringBuilder sbFactTxt = new StringBuilder(cursor.getString(2));
				int fav = 0;
				if (includeCatName && cursor.getInt(3) == 1) {
					sbFactTxt.append("*");
				}
				fact = new Fact(cursor.getInt(0), sbFactTxt.toString(),
						cursor.getString(1), fav);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			System.out.println("Dataprovider getAllFacts null exception");
			e.printStackTrace();
		}
		return fact;
	}

	/**
	 * Returns cross apps still flagged as fact files. Rows with a null or empty factfileUrl
	 * (column 3) are skipped, so every returned item has an image address.
	 */
	public ArrayList<FactGif> getFactfileCrossApps() {
		ArrayList<FactGif> crossAppDetails = new ArrayList<FactGif>();
		try {
			String sql = "select * from cross_app where isFactfile = 1";
			Cursor cursor = userDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if (cursor.getString(3) != null
						&& cursor.getString(3).length() > 0) {
					crossAppDetails
							.add(new FactGif(cursor.getInt(0), cursor
									.getString(1), cursor.getString(2), cursor
									.getString(3), cursor.getString(4), cursor
									.getString(5), cursor.getString(6), cursor
									.getInt(7) > 0, cursor.getInt(8) > 0, cursor
									.getInt(9) > 0, cursor.getInt(10), cursor
									.getInt(11), cursor.getInt(12)));

				}
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return crossAppDetails;
	}

	// The next fact to show: the first cross-app row still flagged as a fact file (isFactfile = 1,
	// with an image url). A shown fact is disabled by disableCrossApp, so the next call moves on.
	// cross_app lives in user.db, which the shared getInstance() object does not open.
	public FactGif getFactGif() {
		// Uses this object when it has user.db open; otherwise a separate one-flag object is built
		// just for this read.
		DataProvider userProvider = userDatabase != null ? this : new DataProvider(true);
		ArrayList<FactGif> factGifs = userProvider.getFactfileCrossApps();
		// Takes the first row in the order SQLite returns them, or null when there is none.
		return factGifs.isEmpty() ? null : factGifs.get(0);
	}

	/**
	 * Returns the category of one entity in a content table, found by id; null when no row
	 * matches.
	 */
	public String getEntityCategory(int id, String table_name) {
		String entityCat = null;
		String sqlString = "select category from " + table_name + " where id = "
				+ id;
		try {
			Cursor cursor = database.rawQuery(sqlString, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				entityCat = cursor.getString(0);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entityCat;
	}

	/**
	 * Returns the records of cross apps marked as used: appId, appName and appStoreUrl, read by
	 * position.
	 */
	public List<FactRecord> getCrossAppsUsed() {
		List<FactRecord> crossAppUsedDetails = new ArrayList<FactRecord>();
		try {
			String sql = "select * from cross_app_used ";
			Cursor cursor = userDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				crossAppUsedDetails
						.add(new FactRecord(cursor.getInt(0), cursor
								.getString(1), cursor.getString(2)));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return crossAppUsedDetails;
	}

	/**
	 * Returns the display name of one table's category. "=" without collate compares with case, so
	 * "Museums" does not find "museums". Returns "" when nothing matches.
	 */
	public String getCategoryDisplayName(String tableName) {
		String displayName = "";
		String query = "select distinct name_to_show from category where table_name  = ? ";
		try {
			Cursor cursor = database.rawQuery(query, new String[] { tableName });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				displayName = cursor.getString(0);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return displayName;

	}

	/**
	 * Stores a user contribution with status 1, the value getPendingContributions selects.
	 * SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing.
	 */
	public void insertContribution(Contribution con) {
		ContentValues cval = new ContentValues();

		cval.put("title", con.getTitle());
		cval.put("imagePath", con.getImagePath());
		cval.put("audioPath", con.getAudioPath());
		cval.put("post_details", con.getPostDetails());
		cval.put("c_date", con.getDate());
		cval.put("status", 1);
		userDatabase.insert("contribution", null, cval);

	}

	/**
	 * Returns cross promotions filtered by the featured flag and, when one is given, by product
	 * line through a bound LIKE; that match ignores ASCII case and may contain wildcards. Values
	 * are read by positions 0 to 9, from appName to appCategory.
	 */
	public ArrayList<CrossPromotion> getCrossPromotions(int isFeaturedApp,
			String productLine) {
		ArrayList<CrossPromotion> crosspromotions = new ArrayList<CrossPromotion>();
		String sql = "select appName, imageUrl, storeUrl, description, featuredApp, downloads, ratings,  productLine, status, appCategory, kidsFlag from cross_promotion where featuredApp = "
				+ isFeaturedApp;

		String[] selectionArgs = null;
		if (productLine != null && !productLine.equalsIgnoreCase("")) {
			sql = sql + " and productLine like ?";
			selectionArgs = new String[] { productLine };
		}
		try{
		Cursor cursor = userDatabase.rawQuery(sql, selectionArgs);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			CrossPromotion crossPromotion = new CrossPromotion(cursor.getString(0),
					cursor.getString(1), cursor.getString(2), cursor.getString(3),
					cursor.getInt(4), cursor.getString(5), cursor.getString(6),
					cursor.getString(7), cursor.getString(8), cursor.getInt(9));
			crosspromotions.add(crossPromotion);
			cursor.moveToNext();
		}
		if (cursor != null)
			cursor.close();
	} catch (Exception e) {
		e.printStackTrace();
	}
	return crosspromotions;
	}

    /**
     * Builds the text for a local notification. It picks a random template with getWordOfTheDay
     * and one random category with getRandomCategories. It then picks one random free entity from
     * that category whose template column is not empty, and fills the template's placeholders with
     * that entity's data. Returns null if any step finds nothing or the query fails.
     */
    public Entity getNotificationEntity(Context context, String productLine) {

        String sql = "";
        WordOfTheDay wordOfTheDay = getWordOfTheDay(productLine);
        Entity notificationEntity = null;
        if (wordOfTheDay != null) {
            String separator = wordOfTheDay.getSeparator();

            // getRandomCategories returns at most one category, so the UNION below has at most one
            // branch. With none, the inner select is empty, the query fails inside the try, and
            // null is returned.
            ArrayList<Category> categories = getRandomCategories(context, wordOfTheDay.getProductLine());

            StringBuilder entityQuery = new StringBuilder("");
            // trim(X, Y) removes every character found in Y from both ends of X. A separator at
            // the start or end of the column text therefore does not produce an empty first or
            // last piece.
            if (separator != null) {
                entityQuery
                        .append("select id, category, name, image, is_free, table_name, name_show, detail_view,  trim(entity_desc, '"
                                + separator + "') from (");
            } else {
                entityQuery
                        .append("select id, category, name, image, is_free, table_name, name_show, detail_view, entity_desc from (");
            }
            for (int i = 0; i < categories.size(); i++) {
                if (i > 0) {
                    entityQuery.append(" union ");
                }
                // Each branch tags its rows with the category's table, display name and detail
                // view as constant columns, and exposes the template's column, in backticks, as
                // entity_desc. Only free rows whose column has text qualify.
                entityQuery
                        .append("select id, category, name, image, is_free, '"
                                + categories.get(i).getTableName()
                                .replaceAll("'", "''")
                                + "' as table_name, '"
                                + categories.get(i).getDisplayName()
                                .replaceAll("'", "''")
                                + "' as name_show, '"
                                + categories.get(i).getDetailView()
                                .replaceAll("'", "''")
                                + "' as detail_view, `"
                                + wordOfTheDay.getColumnName()
                                .replaceAll("'", "''")
                                + "` as entity_desc"
                                + "  from "
                                + categories.get(i).getTableName()
                                + " where is_free = 1 and length(`"
                                + wordOfTheDay.getColumnName()
                                .replaceAll("'", "''")
                                + "`) > 0 ");
            }
            // The outer query picks one row at random across all branches.
            entityQuery.append(" ) aa ORDER BY RANDOM () LIMIT 1");

            sql = entityQuery.toString();
            System.out.println("Notification Query : " + sql);
            try {
                System.out.println(entityQuery.toString());

                Cursor cursor = database.rawQuery(entityQuery.toString(), null);
                if (cursor != null) {

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        String message = cursor.getString(8);
                        String entityColValue;
                        // With a separator, the column holds a list and one element is chosen with
                        // Random.nextInt; for "a;b;c" and separator ";", the result is one of "a",
                        // "b" or "c". "|" is escaped because String.split takes a regular
                        // expression; other separators are used as a pattern as they stand.
                        if (separator != null) {
                            String[] colValue;
                            if (separator.equalsIgnoreCase("|")) {
                                colValue = message.split("\\|");
                            } else {
                                colValue = message.split(wordOfTheDay.getSeparator());
                            }
                            message = colValue[(new Random()).nextInt(colValue.length)];
                            // For ingredients, the chosen element is itself split on "|" and its
                            // third part is used, so each element must have at least three
                            // pipe-separated parts.
                            if (wordOfTheDay.getColumnName().equalsIgnoreCase("ingredients")) {
                                String[] meal = message.split("\\|");
                                message = meal[2];
                            }
                        }

                        String displayMessage = wordOfTheDay.getMessage();
                        if (displayMessage != null) {
                            // Placeholders are replaced case-insensitively through (?i). @name is
                            // replaced with the entity name passed through
                            // AppHelper.capitalizeFirstLetter, the @ plus column name with the
                            // chosen text likewise, and @THEME with a fixed word. The entity is
                            // created only when the template text is not null.
                            entityColValue = "(?i)\\@" + wordOfTheDay.getColumnName();
                            displayMessage = displayMessage.replaceAll("(?i)\\@name", AppHelper.capitalizeFirstLetter(cursor.getString(2))).replaceAll(entityColValue, AppHelper.capitalizeFirstLetter(message)).replaceAll("(?i)\\@THEME", "Carcassonne");
                            notificationEntity = new Entity(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                                    cursor.getInt(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), displayMessage);
                        }

                        cursor.moveToNext();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return notificationEntity;
    }


    /**
     * Creates firebase_contribution if it is missing. IF NOT EXISTS turns repeated calls into
     * no-ops, which is why getFirebaseContributions and insertFirebaseContribution call this every
     * time.
     */
    public void createFirebaseContributionTable(){
        try{
        userDatabase
            .execSQL("CREATE TABLE IF NOT EXISTS `firebase_contribution` ( `c_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `entity_id` INTEGER NOT NULL, `category` varchar(255), `imagePath` VARCHAR(255), `videoPath` VARCHAR(255), `audioPath` VARCHAR(255), `post_details` VARCHAR(255), `timestamp` VARCHAR(255), `table_name` VARCHAR(255), `status` INTEGER)");
        } catch (SQLException e) {
        e.printStackTrace();
        }
        }

	/**
	 * Returns the product lines of non-featured cross promotions, for either the POWER app
	 * category or all others, matched with LIKE so case is ignored. Rows are grouped
	 * case-insensitively and ordered by how many promotions each line has, most first. Rows with a
	 * null appCategory fall in neither list, since LIKE and NOT LIKE on NULL are not true.
	 */
	public ArrayList<String> getCrossPromotionProductLines(boolean getPowerApps) {
		ArrayList<String> productLines = new ArrayList<String>();
		String categories = "select productLine from cross_promotion where featuredApp = 0 and productLine NOT NULL and appCategory ";
        String sql = categories
                + (getPowerApps ? "like '" + "POWER".replaceAll("'", "''") + "'"
                : "not like '" + "POWER".replaceAll("'", "''") + "'")
                + " group by lower(productLine) order by count(*) desc ";

		try {
			Cursor cursor = userDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				productLines.add(cursor.getString(0));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return productLines;
	}




	/**
	 * Reads stored translations from user.db: all of them when keys is null or empty, otherwise
	 * only the listed keys. The quoted key list is lowercased and compared against lower(key), so
	 * the lookup ignores case while the returned map keeps keys as stored.
	 */
	public HashMap<String, String> getTranslations(ArrayList<String> keys) {
		HashMap<String, String> translations = new HashMap<String, String>();
		String sql = "select key, value from translatedValues";

		if (keys != null && keys.size() > 0) {
			StringBuilder sbKeys = new StringBuilder("");
			for (int i = 0; i < keys.size(); i++) {
				if (i > 0)
					sbKeys.append(", ");
				sbKeys.append("'" + keys.get(i).replaceAll("'", "''") + "'");
			}
			sql = "select key, value from translatedValues where lower(key) in ("
					+ sbKeys.toString().toLowerCase() + ")";
		}
		Cursor cursor = null;
		try {
			cursor = userDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				translations.put(cursor.getString(0), cursor.getString(1));
				cursor.moveToNext();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null)
			cursor.close();
		return translations;
	}

	/**
	 * Creates Country_Guide_favorites when missing. _id is an INTEGER PRIMARY KEY, so it takes a
	 * new rowid when no id is given.
	 */
	public void createCountryGuideFavoritesTable() {
		try {
            userDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS `Country_Guide_favorites` ( `_id` INTEGER PRIMARY KEY, `category` INTEGER, `title` varchar(255), `description` VARCHAR(255), `description_type` VARCHAR(255))");

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the dataset code for a detail view flag, matched with LIKE after trimming the
	 * argument. The last matching row wins, and "" is returned when none matches. The trim runs
	 * before the try, so a null flag throws to the caller.
	 */
	public String getDatasetCode(String flagDataView) {
		String datasetCode = "";
		final String flagDetailView = flagDataView.trim();
		final String sql = "select distinct dataset_code from category where flag_detail_view like ?";
		try {
			Cursor cursor = database.rawQuery(sql, new String[] { flagDetailView });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				datasetCode = cursor.getString(0);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datasetCode;
	}

	/**
	 * Returns the feedback one user gave, across all entities or, when entityId is not 0, for that
	 * entity only. The time text is parsed as "yyyy-MM-dd HH:mm:ss" in the device's default time
	 * zone into epoch milliseconds.
	 */
	public ArrayList<RecipeItem> getUserFeedback(String userId, int entityId) {
		ArrayList<RecipeItem> userFeedbacks = new ArrayList<RecipeItem>();

		String sql = "select entity_id, user_id, user_name, rating, feedback, time, status from user_feedback where user_id = ?";
		System.out.println(sql);
		if (entityId != 0)
			sql = sql + " and entity_id = " + entityId;
		System.out.println(sql);
			try {
				Cursor cursor = userDatabase.rawQuery(sql, new String[] { userId });
				// carries over to the next row when its time is missing
				long timestamp = 0;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					try {
						if (cursor.getString(5) != null)
							timestamp = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss").parse(
									cursor.getString(5)).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Each item gets an empty name and 1 as its last argument, the slot
					// getAllUserFeedback fills with is_free.
					RecipeItem userFeedback = new RecipeItem(cursor.getInt(0),
							"", cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getString(4),
                            cursor.getString(5),timestamp, cursor.getInt(6), 1);
					System.out.println(userFeedback);
					userFeedbacks.add(userFeedback);
					cursor.moveToNext();
				}

				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		System.out.println(userFeedbacks.size());
		return userFeedbacks;
	}

	/**
	 * Creates cross_app and cross_app_used when missing. Each statement has its own try, so a
	 * failure creating the first table still lets the second run. The column names match the ones
	 * insertCrossApp and disableCrossApp write to.
	 */
	public void createCrossAppTables() {
		try {
            userDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS `cross_app` ("
                            + " `appId` INTEGER NOT NULL, "
                            + " `appName` TEXT, "
                            + " `appLogoUrl` TEXT, "
                            + " `factfileUrl` TEXT, "
                            + " `featuredUrl` TEXT, "
                            + "`flyerUrl` TEXT, "
                            + "`appStoreUrl` TEXT, "
                            + "`isFactfile` INTEGER NOT NULL, "
                            + "`isFeatured` INTEGER NOT NULL, "
                            + "`isFlyer` INTEGER NOT NULL, "
                            + "`factfileInverval` INTEGER NOT NULL, "
                            + "`featuredInterval` INTEGER NOT NULL, "
                            + "`flyerInterval` INTEGER NOT NULL, "
                            + " PRIMARY KEY(`appId`)" + ")");
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
            userDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS `cross_app_used` ("
                            + " `appId` INTEGER NOT NULL, "
                            + " `appName` TEXT, "
                            + " `appStoreUrl` TEXT, "
                            + " PRIMARY KEY(`appId`)" + ")");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns category filter values for one table: "All" first, then each distinct non-null
	 * category passed through AppHelper.capitalizeWords. COLLATE NOCASE makes DISTINCT treat
	 * "museum" and "Museum" as one.
	 */
	public ArrayList<String> getDistinctCategories(String tableName) {
		ArrayList<String> distinctValues = new ArrayList<String>();
		distinctValues.add("All");
		String columnName = "category";
		final String sql = "select Distinct [" + columnName + "] COLLATE NOCASE from ["
				+ tableName + "] where " + columnName + " is not null";
		try {
			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				distinctValues.add(AppHelper.capitalizeWords(cursor.getString(0)));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return distinctValues;
	}

	/**
	 * Returns feedback from every user on one entity, parsed the same way as in getUserFeedback.
	 */
	public ArrayList<RecipeItem> getFeedbackForEntity(int id) {
		ArrayList<RecipeItem> userFeedbacks = new ArrayList<RecipeItem>();

		String sql = "select entity_id, user_id, user_name, rating, feedback, time, status from user_feedback where entity_id = "
				+ id;
		try {
			Cursor cursor = userDatabase.rawQuery(sql, null);
			// carries over to the next row when its time is missing
			long timestamp = 0;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				try {
					if (cursor.getString(5) != null)
						timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.parse(cursor.getString(5)).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				RecipeItem userFeedback = new RecipeItem(cursor.getInt(0), "",
						cursor.getString(1), cursor.getString(2), cursor
								.getString(3), cursor.getString(4), cursor
								.getString(5),timestamp, cursor.getInt(6), 1);
				userFeedbacks.add(userFeedback);
				cursor.moveToNext();
			}

			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userFeedbacks;
	}

	/**
	 * Writes cross promotions with multi-row INSERT statements of the form values (...),(...).
	 * Each statement starts with the row at index j and appends the rows after it up to index end;
	 * on the last pass, end becomes the list size, so the remaining rows go into that statement.
	 * With 50 items, numberOfCommits is 50/100 + 1 = 1, and all 50 rows go in one statement.
	 */
	public void insertCrossPromotions(ArrayList<CrossPromotion> ltCrossP) {
		if (ltCrossP != null && ltCrossP.size() > 0) {
            StringBuilder query = new StringBuilder("");


			int recordsPerCommit = 100;

			int numberOfCommits = ltCrossP.size() / recordsPerCommit + 1;

			System.out.println("crousalEntities.size()=" + ltCrossP.size()
					+ " portions=" + numberOfCommits);

			int end = recordsPerCommit;

			int j = 0;// index of the next element to add
			for (int i = 0; i < numberOfCommits; i++) {
				// We are here to process the last insert transaction which has
				// lesser records than the
				// records perCommit.
				if (i == numberOfCommits - 1)
					end = ltCrossP.size();

				if (j >= ltCrossP.size())
					break;

				try {

					// Text fields are single-quoted with inner quotes doubled. featuredApp and
					// kidsFlag are written unquoted, and status is always 1. A null field throws
					// here, and the catch prints the error.
					query = new StringBuilder("('" + ltCrossP.get(j).getAppName().replaceAll("'", "''")
							+ "','"
							+ ltCrossP.get(j).getImageUrl().replaceAll("'", "''")
							+ "','"
							+ ltCrossP.get(j).getStoreUrl().replaceAll("'", "''")

                            + "','"
							+ ltCrossP.get(j).getDescription().replaceAll("'", "''")

                            + "',"
							+ ltCrossP.get(j).getFeaturedApp()

                            + ",'"
							+ ltCrossP.get(j).getDownloads().replaceAll("'", "''")

                            + "','"
							+ ltCrossP.get(j).getRatings().replaceAll("'", "''")
							+ "','"
							+ ltCrossP.get(j).getProductLine().replaceAll("'", "''")

                            + "',1"
							+ ",'"
							+ ltCrossP.get(j).getAppCategory().replaceAll("'", "''")

                            + "'," + ltCrossP.get(j).getKidsFlag() + ")");

				} catch (Exception e) {
					e.printStackTrace();
				}

				// The inner loop advances the shared index j, so the next pass starts after the
				// last row this one added.
				for (j = j + 1; j < end; j++) {

					try {

						CrossPromotion crossP = ltCrossP.get(j);

                        query.append(",('"
								+ crossP.getAppName().replaceAll("'", "''")
								+ "','"
								+ crossP.getImageUrl().replaceAll("'", "''")
								+ "','"
								+ crossP.getStoreUrl().replaceAll("'", "''")

                                + "','"
								+ crossP.getDescription().replaceAll("'", "''")

                                + "',"
								+ crossP.getFeaturedApp()

                                + ",'"
								+ crossP.getDownloads().replaceAll("'", "''")

                                + "','"
								+ crossP.getRatings().replaceAll("'", "''")

                                + "','"
								+ crossP.getProductLine().replaceAll("'", "''")

                                + "',1" + ",'"
								+ crossP.getAppCategory().replaceAll("'", "''")
								+ "'," + crossP.getKidsFlag() + ")");

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The value tuples follow this column list, which matches the layout from
				// recreateCrossPromotionTable with its appCategory and kidsFlag columns.
				String insertQuery = "insert into cross_" + "promotion"
						+ " (appName,imageUrl,storeUrl,description,featuredApp,downloads,ratings, productLine,status, appCategory, kidsFlag) values"
						+ query;
				try {
					userDatabase.execSQL(insertQuery);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the category grid of one table, optionally limited to a city. It returns one Entity
	 * per category, grouped case-insensitively, with a preview image, a total count and a new
	 * count. The inner query puts rows with an image first, then orders by rank, highest first,
	 * then by name. group_concat joins each category's images with "##", and the code treats the
	 * first piece as the preferred image.
	 */
	public ArrayList<Entity> getCategoriesWithImages(String tableName,
			String city) {
		ArrayList<Entity> gridEntities = new ArrayList<Entity>();

        String sqlString = "select category,group_concat(image, '##')as image, count(*) as total_count, sum(is_new) as new_count from ( "
                + "select category, image, is_new from " + tableName
                + " where category !=" + "'' and category is not null ";

		if (city != null && !city.equalsIgnoreCase("")) {
            sqlString = sqlString + " and lower(city) = '" + city.toLowerCase().replaceAll("'", "''") + "'";
		}

        // The type name in cast(rank as interger) contains INT, so SQLite's affinity rules give it
        // integer affinity and rank sorts numerically.
        sqlString = sqlString
                + " order by case when image is null then 1 else 0 end, cast(rank as interger) desc, name "
                + " ) a group by lower(category) order by category ";

		try {
			Cursor cursor = database.rawQuery(sqlString, null);
			ArrayList<String> uImages = new ArrayList<String>();
			String arrImages = null;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String image = "";
				arrImages = cursor.getString(1);
                if (arrImages != null && arrImages.trim().length() > 0) {
					image = arrImages;
                    if (arrImages.contains("##"))
                        image = arrImages.substring(0, arrImages.indexOf("##"));
                    // Avoids showing the same picture on two tiles. If the preferred image is
                    // already used by an earlier category, the first unused piece is taken
                    // instead; if every piece is used, the first one stays. With "x.jpg##y.jpg"
                    // for one category and "x.jpg##z.jpg" for the next, the second gets "z.jpg".
                    if (uImages.contains(image)) {
                        String[] arrImages1 = arrImages.split("##");
                        for (int i = 0; i < arrImages1.length; i++) {
                            if (!uImages.contains(arrImages1[i])) {
								image = arrImages1[i];
                                break;
							}
						}
					}
					uImages.add(image);
				}
				Entity catCity = new Entity(cursor.getString(0), image);

				catCity.setTotalCount(cursor.getInt(2));
				catCity.setNewCount(cursor.getInt(3));
                // A category counts as new only when every one of its rows is new, that is when
                // the total equals the sum of is_new.
                if (cursor.getInt(2) == cursor.getInt(3)) {
                    catCity.setNew(true);
                }
				gridEntities.add(catCity);
				cursor.moveToNext();
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gridEntities;
	}

	/**
	 * Joins user feedback with the entities it refers to, across every map, list, route and food
	 * table. It reads user_db.user_feedback, so it works only on a content handle that has user.db
	 * attached as user_db; the two-flag constructor does this when withPinboard is true. The
	 * optional user id is bound.
	 */
	public ArrayList<RecipeItem> getAllUserFeedback(String userId) {
		ArrayList<RecipeItem> userFeedbacks = new ArrayList<RecipeItem>();

		ArrayList<Category> recipeCategories = getMapListCategories(null);
		StringBuilder dbNameUnion = new StringBuilder("");

		for (int i = 0; i < recipeCategories.size(); i++) {
			if (i > 0)
				dbNameUnion.append(" Union ");
			// Each branch tags its rows with the table, display name and detail view, and reports
			// is_free as '1'.
			dbNameUnion
					.append("select id, name, '1' as is_free, image, '"
                            + recipeCategories.get(i).getTableName()
                            .replaceAll("'", "''")
                            + "' as table_name, '"
                            + recipeCategories.get(i).getDisplayName()
                            .replaceAll("'", "''")
                            + "' as name_show, '"
                            + recipeCategories.get(i).getDetailView()
                            .replaceAll("'", "''")
                            + "' as detail_view"
                            + " from ");
			dbNameUnion.append(recipeCategories.get(i).getTableName());
		}

        // Rows are joined on id alone, so an id that exists in two tables matches both; DISTINCT
        // drops exact duplicates.
        String sql = "select DISTINCT a.entity_id, b.name, a.user_id, a.user_name,"
                + " a.rating, a.feedback, a.time, a.status, b.is_free, b.image, b.table_name, b.name_show, b.detail_view "
                + " from user_db.user_feedback a, (" + dbNameUnion.toString() + ") b "
                + " where a.entity_id = b.id ";
		String[] selectionArgs = null;
        if (userId != null && !userId.equalsIgnoreCase("")) {
			sql = sql + " and a.user_id = ?";
			selectionArgs = new String[] { userId };
		}
		try {
			Cursor cursor = database.rawQuery(sql, selectionArgs);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// The timestamp is reset for each row here, unlike the feedback readers that carry
				// the last parsed time forward.
				long timestamp = 0;
				try {
					if (cursor.getString(6) != null)
						timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.parse(cursor.getString(6)).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				RecipeItem userFeedback = new RecipeItem(cursor.getInt(0),
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(6),timestamp,
						cursor.getInt(7), cursor.getInt(8));

				userFeedback.setImage(cursor.getString(9));
				userFeedback.setTableName(cursor.getString(10));
				userFeedback.setDisplayName(cursor.getString(11));
				userFeedback.setDetailView(cursor.getString(12));
				userFeedbacks.add(userFeedback);
				cursor.moveToNext();
			}

			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userFeedbacks;
	}

	/**
	 * Creates entity_comments when missing.
	 */
	public void createEntityCommentsTable() {
		try {
            userDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS `entity_comments` ( `id` INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL, `entityId` INTEGER, `comments` VARCHAR, `feedback_request` VARCHAR, `like` INTEGER, `email` VARCHAR)");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns one preview tile per places category: its display name, its single best image and
	 * its table name. Each branch takes the row that has an image, the highest numeric rank, then
	 * the first name. It can be limited to a city and, only when a city is given, to a country.
	 */
	public ArrayList<Entity> getPlacesEntities(String city, String country) {
		ArrayList<String> placeCategories = new ArrayList<String>();
		ArrayList<String> placeDisplayCategories = new ArrayList<String>();
		ArrayList<String> placeImages = new ArrayList<String>();

		try {
            String query = "SELECT distinct name_to_show,table_name,image from category "
                    + " where show_on_home=1 and lower(data_line) like lower('places') ORDER BY name_to_show";
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				placeDisplayCategories.add(cursor.getString(0));
				placeCategories.add(cursor.getString(1));
				placeImages.add(cursor.getString(2));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

        StringBuilder query = new StringBuilder("");
		for (int i = 0; i < placeCategories.size(); i++) {
			if (i > 0)
				query.append(" union ");
            // Each branch returns the display name, in a column called data_line, plus one image
            // and the table name.
            query.append(" select '"
					+ placeDisplayCategories.get(i).replaceAll("'", "''")
                    + "' as data_line, image, '"
					+ placeCategories.get(i).replaceAll("'", "''")
                    + "' as table_name from ( select image from "
					+ placeCategories.get(i).replaceAll("'", "''"));
			if (city != null && !city.equalsIgnoreCase("")) {
				query.append(" where lower(city) = '"
                        + city.replaceAll("'", "''").toLowerCase() + "' ");
				if (country != null && !country.equalsIgnoreCase(""))
					query.append(" and lower(country) = '"
                            + country.replaceAll("'", "''").toLowerCase() + "' ");
			}
            // LIMIT 1 inside the parenthesised subquery keeps one image per table before the UNION
            // joins the branches.
            query.append(" order by case when image is null then 1 else 0 end, cast(rank as interger) desc, name limit 1) ");

		}

		ArrayList<Entity> categoryImages = new ArrayList<Entity>();
		try {
			Cursor cursor = database.rawQuery(query.toString(), null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
                Entity entity = new Entity(cursor.getString(0), cursor.getString(1));
				entity.setTableName(cursor.getString(2));
				categoryImages.add(entity);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categoryImages;
	}

	/**
	 * Picks one random category for notifications among map, list and food views shown on home.
	 * route_view is allowed only when AppHelper reports a network, and an optional data line
	 * narrows the choice case-insensitively. Returns an empty or one-element list.
	 */
	public ArrayList<Category> getRandomCategories(Context context, String productLine) {
		ArrayList<Category> exploreCategories = new ArrayList<Category>();
		StringBuilder sql = new StringBuilder(
                "Select name_to_show,table_name,flag_detail_view from category  where flag_detail_view in ('"
                        + "map_view','list_view','food_view'");
		Boolean isNetworkAvailable = AppHelper.checkNetworkWithToast(context, false, null);
		if (isNetworkAvailable)
			sql.append(",'" + "route_view" + "'");
		sql.append(") and show_on_home=1");

		if (productLine != null && !productLine.equalsIgnoreCase("")) {
            sql.append(" and lower(data_line) = lower('" + productLine.replaceAll("'", "''") + "')");
		}
        sql.append(" order by random() limit 1 ");

		String query = sql.toString();
		try {
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				exploreCategories.add(new Category(cursor.getString(0), cursor
						.getString(1), "", cursor.getString(2)));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exploreCategories;
	}

    /**
     * Saves a favorite into user.db. The sync column is added first so that older Favorites tables
     * accept the row. insertOrThrow reports a duplicate entity_id as SQLiteConstraintException,
     * and the existing row with that id is then overwritten with these values. Because entity_id
     * alone is the key in createFavoritesTable, a favorite with the same id from another table
     * replaces the stored one.
     */
    public void addFavorite(int id, String name, String imageName,
			String tableName, String category, String detailViewType,
			int status_firebase_sync) {
		addColumnIfMissing("Favorites", "status_firebase_sync");
		ContentValues favValues = new ContentValues();
		favValues.put("entity_id", id);
        favValues.put("entity_name", name);
		favValues.put("entity_image", imageName);
		favValues.put("entity_tableName", tableName);
		favValues.put("entity_category", category);
		favValues.put("detail_view_type", detailViewType);
		favValues.put("status", 1);
		favValues.put("status_firebase_sync", status_firebase_sync);
		String whereClause = " entity_id = '" + id + "'";

		try {
			userDatabase.insertOrThrow("Favorites", null, favValues);
			System.out.println("addEntityToFav : " + "Entities saved to user db");

		} catch (SQLiteConstraintException exception) {
			userDatabase.update("Favorites", favValues, whereClause, null);
			exception.printStackTrace();
			System.out.println("addEntityToFav : " + "Entities not saved to user db");
		} catch (SQLException exception) {
			userDatabase.update("Favorites", favValues, whereClause, null);
			exception.printStackTrace();
			System.out.println("addEntityToFav : " + "Entities not saved to user db");
		}
	}

	/**
	 * Returns active cities that have rows of the given category in a table. A city matches when
	 * lower(name-country) from ed_city_master equals lower(city-country) of some row, so "Rome" in
	 * "Italy" is compared as "rome-italy". Cities come out by status, highest first, with image
	 * names lowercased; a null image throws and ends the list at the rows read so far.
	 */
	public ArrayList<Entity> getCitiesForCategory(String tableName,
			String datasetCode) {
		ArrayList<Entity> categoryCities = new ArrayList<Entity>();
		String sqlString = "SELECT name, image from ed_city_master where status != 0 "
				+ " and lower(name||'-'||country) in "
				+ "(select lower(city||'-'||country) from "
				+ tableName
				+ " where lower(category) = '"
                + datasetCode.replaceAll("'", "''").toLowerCase() + "') ORDER BY status desc";
		try {
			Cursor cursor = database.rawQuery(sqlString, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Entity catCities = new Entity(cursor.getString(0), cursor
						.getString(1).toLowerCase());
				catCities.setTableName(tableName);
				categoryCities.add(catCities);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categoryCities;
	}

	/**
	 * Returns true when the in-app package table has any row not yet downloaded;
	 * markPackageDownloaded sets that flag.
	 */
	public boolean hasPackagesToDownload() {
		boolean result = false;
		String sql = "Select id from inapp_pkg where is_downloaded = 0";
		try {
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				System.out.println("haveInappPackageToDownload : true");
				result = true;
			} else
				System.out
						.println("haveInappPackageToDownload : false");
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("haveInappPackageToDownload : Result : " + result);
		return result;
	}

	/**
	 * Creates Favorites when missing, with entity_id as the primary key. getFavoritesByTable reads
	 * positions 0 to 2, so it depends on this column order.
	 */
	public void createFavoritesTable() {
		try {
            userDatabase.execSQL("CREATE TABLE IF NOT EXISTS `Favorites` ( `entity_id` INTEGER PRIMARY KEY, `entity_name` varchar(255), `entity_image` varchar(255), `entity_tableName` varchar(255), `entity_category` VARCHAR(255), `detail_view_type` VARCHAR(255), `status` INTEGER, `status_firebase_sync` INTEGER)");
				} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists the grid entities of one table, with optional filters for categories, a name prefix, a
	 * city and, only together with a city, a country. Each filter is joined with " where " if it
	 * is the first and " and " otherwise, so the order of the filters in this method decides the
	 * SQL text.
	 */
	public ArrayList<Entity> getEntities(String tableName,
			ArrayList<String> category, String city, String country,
			String locationName, int sortType) {

		ArrayList<Entity> gridEntities = new ArrayList<Entity>();
		try {
			int id;
			String name;
			String image;
			boolean is_new;

           String sql = "select id,name,image, is_free, is_new from " + tableName;

			if (category != null && category.size() > 0) {
               StringBuilder sbCategories = new StringBuilder("");
				for (int i = 0; i < category.size(); i++) {
					if (i > 0)
						sbCategories.append(",");
					sbCategories.append("lower('" + category.get(i).replaceAll("'", "''") + "')");
				}
                sql = sql + " where lower(category) in ("
						+ sbCategories.toString() + ")";
			}
			// A name matches when it starts with the text or a word inside it does, because the
			// second LIKE needs a space before the text: "san" finds "San Marco" and "Piazza San
			// Marco" but not "Pisan".
			if (locationName != null && !locationName.equalsIgnoreCase("")) {
				if (category != null && category.size() > 0) {
                    sql = sql + " and ";
				} else
                    sql = sql + " where ";
                sql = sql + " (lower(name) like lower('"
						+ locationName.replaceAll("'", "''") + "%') OR lower(name) like lower('% "
						+ locationName.replaceAll("'", "''") + "%'))";
			}

			if (city != null && !city.equalsIgnoreCase("")) {
				if ((category != null && category.size() > 0)
						|| (locationName != null && locationName.length() > 0)) {
                    sql = sql + " and ";
				} else
                    sql = sql + " where ";
                sql = sql + " lower(city) = lower('"
						+ city.replaceAll("'", "''") + "')";
				if (country != null && !country.equalsIgnoreCase("")){
                    sql = sql + " and lower(country) = lower('"
							+ country.replaceAll("'", "''") + "')";
				}

			}
			// 0 orders by rank then name, 1 by name, and 2 puts free rows first and then orders by
			// rank; any other value adds no ORDER BY.
			switch (sortType) {
			case 0:
				sql = sql + " order by cast(rank as INTEGER) desc, lower(name)";
				break;
			case 1:
				sql = sql + " order by lower(name) ";
				break;
			case 2:
				sql = sql + " order by is_free desc, cast(rank as INTEGER) desc";
				break;
			}
            System.out.println("sql: " + sql);

            Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				id = cursor.getInt(0);
				// Names go through capitalize, so a null or empty name throws, and the catch
				// returns the entities built so far.
				name = capitalize(cursor.getString(1));
				image = cursor.getString(2);

               Entity entity = new Entity(id, name, image, cursor.getInt(3));
				is_new = cursor.getInt(4) == 1;
				entity.setNew(is_new);
				gridEntities.add(entity);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gridEntities;
	}

	/**
	 * Stores one cross app. Boolean values in ContentValues are written as 1 or 0, which
	 * getCrossApps reads back with "> 0". A second row with the same appId breaks the primary key;
	 * insert then returns -1 and the existing row stays.
	 */
	public void insertCrossApp(FactGif factgif) {

		ContentValues fgifSval = new ContentValues();
		fgifSval.put("`appId`", factgif.getAppId());
		fgifSval.put("`appName`", factgif.getAppName());
		fgifSval.put("`appLogoUrl`", factgif.getAppLogoUrl());
		fgifSval.put("`factfileUrl`", factgif.getFactfileUrl());
		fgifSval.put("`featuredUrl`", factgif.getFeaturedUrl());
		fgifSval.put("`flyerUrl`", factgif.getFlyerUrl());
		fgifSval.put("`appStoreUrl`", factgif.getAppStoreUrl());
		fgifSval.put("`isFactfile`", factgif.isFactfile());
		fgifSval.put("`isFeatured`", factgif.isFeatured());
		fgifSval.put("`isFlyer`", factgif.isFlyer());
		fgifSval.put("`factfileInverval`", factgif.getFactfileInterval());
		fgifSval.put("`featuredInterval`", factgif.getFeaturedInterval());
		fgifSval.put("`flyerInterval`", factgif.getFlyerInterval());
		try {
			userDatabase.insert("`cross_app`", null, fgifSval);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * Creates installed_audio_package when missing.
	 */
	public void createInstalledAudioTable() {
		try {
            userDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS `installed_audio_package` ( "
                            + "`product_id` VARCHAR, "
                            + "`type` VARCHAR, "
                            + "`name` VARCHAR, "
                            + "`description` VARCHAR, "
                            + "`icon_image` VARCHAR, "
                            + "`version` VARCHAR, "
                            + " `zip_name` VARCHAR, "
                            + "`installed` BOOLEAN, "
                            + "`latest_version` VARCHAR, "
                            + "`is_package` BOOLEAN)");

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Searches places entities across every places category whose detail view matches
	 * selectedDisplayCat, or in just one table when tableName is given. The first query collects
	 * the categories. The second unions one select per category, each starting with "where 1=1" so
	 * that every filter can be appended with " and ".
	 */
	public ArrayList<Entity> getFilteredEntities(String city, String country,
			String tableName, String locationName, String selectedSubCat,
			String selectedDisplayCat, int sortType) {
		boolean isLocationName = false;
		if (locationName != null && !locationName.equalsIgnoreCase(""))
			isLocationName = true;
		ArrayList<Entity> gridList = new ArrayList<Entity>();
		try {
            String sql = "select [name_to_show], table_name,columns,flag_detail_view "
                    + " from [category] "
                    + " where lower(data_line) like lower('places') and lower(flag_detail_view) like lower(?)";

            ArrayList<Category> exploreCategories = new ArrayList<Category>();
            if (tableName != null && !tableName.equalsIgnoreCase(""))
                sql = sql + " and lower([table_name]) = '" + tableName.replaceAll("'", "''").toLowerCase() + "' ";

            // selectedDisplayCat is bound into LIKE, so it may contain wildcards and the match
            // ignores ASCII case.
            Cursor cursor = database.rawQuery(sql, new String[] { selectedDisplayCat });
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String display_name = cursor.getString(0);
                String table_name = cursor.getString(1);
                String columns = cursor.getString(2);
                String flag_detail_view = cursor.getString(3);
                exploreCategories.add(new Category(display_name, table_name, columns, flag_detail_view));
                cursor.moveToNext();
            }
            if (cursor != null) {
                cursor.close();
            }

            StringBuilder query = new StringBuilder("");
            for (int i = 0; i < exploreCategories.size(); i++) {
                if (i > 0) {
                    query.append(" union ");
                }
                // Each branch adds the table name, the category's column list and its detail view
                // as constant columns 3, 4 and 5.
                query.append("select id,name,image,'"
                        + exploreCategories.get(i).getTableName().replaceAll("'", "''")
                        + "' as table_name,'"
                        + exploreCategories.get(i).getColumns().replaceAll("'", "''")
                        + "' as table_col,'"
                        + exploreCategories.get(i).getDetailView().replaceAll("'", "''")
                        + "' as detailtype,is_free from "
                        + exploreCategories.get(i).getTableName() + " where 1=1");

                if (city != null && !city.equalsIgnoreCase("")) {
                    query.append(" and lower(city)='"
                            + city.replaceAll("'", "''").toLowerCase() + "'");
                    if (country != null && !country.equalsIgnoreCase("")) {
                        query.append(" and lower(country)='"
                                + country.replaceAll("'", "''").toLowerCase() + "'");
                    }
                }
                if (isLocationName) {
                    query.append(" and (lower(name) like lower('" + locationName.replaceAll("'", "''")
                            + "%') OR lower(name) like lower('% "
                            + locationName.replaceAll("'", "''") + "%'))");
                }
                // The sub-category must equal category exactly, including case.
                if (selectedSubCat != null && selectedSubCat.length() > 0) {
                    query.append(" and category = '"
                            + selectedSubCat.replaceAll("'", "''") + "'");
                }
            }
            // ORDER BY applies to the whole UNION result.
            switch (sortType) {
                case 0:
                    query.append(" order by cast(rank as INTEGER) desc, lower(name)");
                    break;
                case 1:
                    query.append(" order by lower(name) ");
                    break;
                case 2:
                    query.append(" order by is_free desc,lower(name)");
                    break;
            }

            System.out.println("Sql : " + query.toString());
            Cursor cursor1 = database.rawQuery(query.toString(), null);
            cursor1.moveToFirst();
            while (!cursor1.isAfterLast()) {
                // Positions follow the select: column 4 is the category's column list and column 5
                // is its detail view, passed to Entity as its fifth and sixth arguments.
                int entityId = cursor1.getInt(0);
                String entityName = cursor1.getString(1);
                String entityImage = cursor1.getString(2);
                String entityTable = cursor1.getString(3);
                String entityDetailView = cursor1.getString(4);
                String entityCategory = cursor1.getString(5);
                int entityIsFree = cursor1.getInt(6);
                Entity currItem = new Entity(entityId, entityName, entityImage, entityTable, entityDetailView, entityCategory, entityIsFree);

                gridList.add(currItem);
                cursor1.moveToNext();
            }
            if (cursor1 != null)
                cursor1.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
		return gridList;
	}

	/**
	 * Records that an app was used. A repeated appId breaks the primary key; insert then returns
	 * -1 and the first record is kept.
	 */
	public void insertCrossAppUsed(FactRecord fcr) {
		ContentValues fcrUsedval = new ContentValues();
		fcrUsedval.put("`appId`", fcr.getAppId());
		fcrUsedval.put("`appName`", fcr.getAppName());
		fcrUsedval.put("`appStoreUrl`", fcr.getAppStoreUrl());
		try {
			userDatabase.insert("`cross_app_used`", null, fcrUsedval);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers each language package name once. A bound LIKE counts rows with that name, ignoring
	 * ASCII case, and a row is inserted only if there is none. French is stored as not installed
	 * and every other language as installed.
	 */
	public void insertInstalledAudioPackages(List<Word> endPkgs) {

		for (int i = 0; i < endPkgs.size(); i++) {
			Word pkg = endPkgs.get(i);
			int count = 0;
			try {
				Cursor cursor = userDatabase
                        .rawQuery(
                                "select count(*) from installed_audio_package where name like ?",
                                new String[] { pkg.getName() });
				cursor.moveToFirst();
				count = cursor.getInt(0);
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (count <= 0) {
				ContentValues fcrUsedval = new ContentValues();
                fcrUsedval.put("name", pkg.getName());
				if (pkg.getName().equalsIgnoreCase("french"))
					fcrUsedval.put("installed", false);
				else
					fcrUsedval.put("installed", true);
				try {
					userDatabase.insert("installed_audio_package", null,
							fcrUsedval);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the country of one entity by id, or "" when table_name is null or nothing matches.
	 */
	public String getCountryName(int id, String table_name) {
		String countryName = "";
       if (table_name != null) {
           final String sql = "select country from "
                   + table_name + " where id = " + id;
			try {
				Cursor cursor = database.rawQuery(sql, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					countryName = cursor.getString(0);
					cursor.moveToNext();
				}
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return countryName;
	}

	/**
	 * Saves one feedback item: it updates when user_feedback already has a row for the entity id
	 * and inserts otherwise. The existence check and the update both use entity_id alone, so the
	 * update applies to every stored row for that entity. Each branch falls back to the other
	 * operation if its own throws.
	 */
	public void saveUserFeedback(RecipeItem item) {
       String sql = "select * from user_feedback where entity_id = "
                + item.getEntityId();
		boolean isDataExists = false;

		try {
			Cursor cursor = userDatabase.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				isDataExists = true;
			}
			if (cursor != null)
				cursor.close();

		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Review check : Favourite table : Data Exists : exception");
		}

		System.out.println("Review check : Favourite table : Data Exists : " + isDataExists);

		ContentValues cval = new ContentValues();
		cval.put("entity_id", item.getEntityId());
		cval.put("user_id", item.getUserId());
		cval.put("user_name", item.getUserName());
		cval.put("rating", item.getRating());
		// A null feedback is stored as "", so this method never writes null into the text column.
		cval.put("feedback", item.getFeedback() != null ? item.getFeedback() : "");
		cval.put("status", item.getStatus());
		cval.put("time", item.getTime());

		if (!isDataExists) {
			try {
                userDatabase.insert("user_feedback", null, cval);

				System.out.println("Review check : insert : success");

			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Review check : insert : exception");
				String whereClause = "entity_id = " + item.getEntityId();
				try {
                    userDatabase.update("user_feedback", cval, whereClause, null);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		} else {
			String whereClause = "entity_id = " + item.getEntityId();
			try {
                userDatabase.update("user_feedback", cval, whereClause, null);
				System.out.println("Review check : update : success");

			} catch (SQLException e) {
				e.printStackTrace();
				System.out.println("Review check : update : exception");
				try {
                    userDatabase.insert("user_feedback", null, cval);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}



    /**
     * Replaces all stored translations: existing rows are deleted, then each key and value from
     * every map is inserted. One ContentValues object is reused, because each put overwrites the
     * previous key and value. key is UNIQUE, so when a key appears twice the second insert returns
     * -1 and the first value is kept.
     */
    public void replaceTranslations(ArrayList<HashMap<String, String>> translations) {
		Cursor cursor = null;
		String sql = "SELECT * FROM translatedValues";
		try {
			cursor = userDatabase.rawQuery(sql, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		ContentValues messagesLocale = new ContentValues();
		if (cursor.getCount() > 0)
			try {
                userDatabase
							.delete("translatedValues", null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
		for (HashMap<String, String> map : translations) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				messagesLocale.put("key", entry.getKey());
				messagesLocale.put("value", entry.getValue());
				try {
                    userDatabase.insert("translatedValues", null, messagesLocale);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the basic data of one entity plus its category's detail view flag, fetched by a
	 * subquery that matches table names ignoring case. The table name is bound for the subquery
	 * and spliced in for FROM. Returns null when no row has that id.
	 */
	public Entity getEntityDetail(int entityId, String table_name) {
		Entity category = null;
		String sql = "select id, name, image, category, ( select flag_detail_view from category where lower(table_name) = lower("
				+ "? )) from " + table_name + " where id = "
				+ entityId;

		System.out.println("getEntityDetail : " + sql);
		try {
			Cursor cursor = database.rawQuery(sql, new String[] { table_name });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				category = new Entity(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return category;
	}

	/**
	 * Bulk-writes feedback rows with multi-row INSERT statements. Each statement starts at index j
	 * and appends rows up to end; on the last pass, end becomes the list size. With 30 items,
	 * numberOfCommits is 30/100 + 1 = 1, and all 30 rows go in one statement. user_name is not
	 * written.
	 */
	public void insertUserFeedbacks(ArrayList<RecipeItem> ltEntities) {

		// index of the next entity to insert
		int j = 0;

        int recordsPerCommit = 100;

		int numberOfCommits = ltEntities.size() / recordsPerCommit + 1;

		System.out.println("crousalEntities.size()=" + ltEntities.size()
                + " portions = " + numberOfCommits);

		// The first pass stops at index 50, half of recordsPerCommit.
		int end = recordsPerCommit / 2;

		for (int i = 0; i < numberOfCommits; i++) {
			// We are here to process the last insert transaction which has
			// lesser records than the
			// records perCommit.
			if (i == numberOfCommits - 1)
				end = ltEntities.size();

			if (j >= ltEntities.size())
				break;

			// Every value, entity_id and status included, is written quoted. INTEGER affinity
			// turns text such as '12' back into a number when it is stored.
			StringBuilder query = new StringBuilder(
					"('"
							+ ltEntities.get(j).getEntityId()
                            + "','"
							+ String.valueOf(ltEntities.get(j).getUserId())
                            .replaceAll("'", "''")
                            + "','"
							+ ltEntities.get(j).getRating()
                            .replaceAll("'", "''")
							+ "','"
							+ ltEntities.get(j).getFeedback()
                            .replaceAll("'", "''")
							+ "','"
							+ ltEntities.get(j).getStatus()
							+ "','"
                            + ltEntities.get(j).getTime()
                            .replaceAll("'", "''") + "')");

			// This inner loop advances j in the same way, so the next pass continues after the
			// last row added.
			for (j = j + 1; j < end; j++) {

				RecipeItem cEntity = ltEntities.get(j);

				query.append(",('"
						+ cEntity.getEntityId()
                        + "','"
						+ String.valueOf(cEntity.getUserId())
                        .replaceAll("'", "''")
                        + "','"
						+ cEntity.getRating()
                        .replaceAll("'", "''")
						+ "','"
						+ cEntity.getFeedback()
                        .replaceAll("'", "''")
						+ "','"
						+ cEntity.getStatus()
						+ "','"
						+ cEntity.getTime()
                        .replaceAll("'", "''")
						+ "')");
			}

			String insertQuery = "insert into user_"
					+ "feedback"
					+ "( entity_id, user_id, rating, feedback, status, time) values"
					+ query;
			try {
                userDatabase.execSQL(insertQuery);
					} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns a column name into a title: the name is trimmed and split on "_", each part that
	 * starts with an ASCII letter or digit gets an upper-case first character, and the parts are
	 * joined with spaces. "born_on" gives "Born On" and "date_of_birth" gives "Date Of Birth";
	 * null returns null. Every part must be non-empty, because a leading or doubled underscore
	 * makes substring(0, 1) throw.
	 */
	public String formatColumnName(String str) {
		if (str != null) {
			String sentence = "";
			String[] arrColName = str.trim().split("_");
			if (arrColName.length > 0) {
				for (int i=0;i<arrColName.length;i++) {
					String chk = arrColName[i].substring(0, 1);
					if (chk.matches("[0-9]") || chk.matches(".*[a-zA-Z]+.*")) {
						sentence = sentence + " "
								+ Character.toUpperCase(arrColName[i].charAt(0))
								+ arrColName[i].substring(1);
					} else {
						sentence = sentence + " "
								+ arrColName[i].charAt(0)
								+ arrColName[i].substring(1);
					}
				}
			}
			return sentence.trim();
		}
		return null;
	}

	/**
	 * Loads one entity with labelled details. The category row lists the table's columns; name and
	 * image are skipped, and the rest are selected in backticks after id, name, image and is_free.
	 * Detail value i therefore sits at cursor index 4 + i and matches title i.
	 */
	public Entity getEntityDetails(int entityId, String table_name) {
		Entity entity = null;
		ArrayList<String> subCatColumnName = new ArrayList<String>();
		StringBuilder sbColumnName = new StringBuilder();
       String columnSql = "select columns from category where table_name = ?";
		String columnName = "";

		try {
			Cursor cursor = database.rawQuery(columnSql, new String[] { table_name });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				columnName = cursor.getString(0);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] columns = columnName.split(",");
		for (int i = 0; i < columns.length; i++) {
			String title = columns[i].replaceAll("`", "");
			if (title.equalsIgnoreCase("name")
					|| title.equalsIgnoreCase("image"))
				continue;
			sbColumnName.append(",`" + title + "`");
			subCatColumnName.add(formatColumnName(title));
		}
		String query = "select id,name,image,is_free" + sbColumnName
				+ " from " + table_name + " where id=" + entityId;
		try {
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				entity = new Entity(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2), cursor.getInt(3));
				int j = 4;
				ArrayList<String> arrContent = new ArrayList<String>();
				ArrayList<String> arrTitle = new ArrayList<String>();
                for (int i = 0; i < subCatColumnName.size(); i++) {
					String value = cursor.getString(j);
					if (cursor.getString(j) != null
							&& !cursor.getString(j).trim()
									.equalsIgnoreCase("")) {
						String detailValue = "";
						String val = cursor.getString(j);
						// Birth, death and release dates, found by their formatted titles, go
						// through AppHelper.formatDateString. Other text gets the same "~~", "@#@"
						// and double-space cleanup used elsewhere. Blank values are left out
						// together with their titles, which keeps both lists parallel.
						if (subCatColumnName.get(i).trim()
								.equalsIgnoreCase("born on")
								|| subCatColumnName.get(i).trim()
										.equalsIgnoreCase("died on")
								|| subCatColumnName.get(i).trim()
										.equalsIgnoreCase("released on")) {
							detailValue = AppHelper.formatDateString(value);
						} else {
							detailValue = val.replaceAll("~~", "\n")
									.replaceAll("@#@", ", ")
									.replaceAll("  ", " ").trim();
						}
						arrContent.add(detailValue);
						arrTitle.add(subCatColumnName.get(i).trim());
					}
					j++;
				}
				entity.setTitles(arrTitle);
				entity.setDetails(arrContent);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * Returns true when ld_word has a column with this name and at least one row; the column's
	 * values are not checked. A missing column makes the query fail, and false is returned.
	 */
	public boolean hasLanguageData(String language) {
		boolean wlanges = false;

		final String sql = "select [" + language + "]  from ld_word";
		try {
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				wlanges = true;
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wlanges;
	}

	/**
	 * Clears both the fact file and flyer flags of one app; isFeatured is left as it is.
	 */
	public void disableCrossApp(int appId) {
		ContentValues uCross = new ContentValues();
		uCross.put("`isFactfile`", 0);
		uCross.put("`isFlyer`", 0);
		try {
			userDatabase.update("`cross_app`", uCross,
					"`appId` = " + appId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads one place with labelled details for its screen. The columns listed in its category
	 * row, minus latitude, longitude and image, follow id, name, image, latitude, longitude,
	 * is_free and city. City is then added again unless AppConfig.hideCity is set, and category
	 * comes last. Titles are built in the same order, so title i matches cursor index 7 + i.
	 */
	public ArrayList<Entity> getPlaceDetails(int entityId, String table_name) {
		ArrayList<Entity> entity = new ArrayList<Entity>();
        StringBuilder names = new StringBuilder();
		ArrayList<String> titles = new ArrayList<String>();

		String query = "select columns from category where table_name = ? collate nocase";
		String columns = "";
		try {
			Cursor cursor = database.rawQuery(query, new String[] { table_name });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				columns = cursor.getString(0);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuilder sbColumnValue = new StringBuilder();
		if (columns != null) {
			columns = columns.replaceAll("`", "");
			String[] arrColumns = columns.split(",");
			for (int i = 0; i < arrColumns.length; i++) {
				if (!arrColumns[i].equalsIgnoreCase("latitude")
						&& !arrColumns[i].equalsIgnoreCase("longitude")
						&& !arrColumns[i].equalsIgnoreCase("image")) {
					sbColumnValue.append(",`" + arrColumns[i] + "`");
					titles.add(formatColumnName(arrColumns[i]));
				} else {
					continue;
				}
			}
		}
        names.append("select id, name, image,"
			+ "latitude,longitude,is_free ,city" + sbColumnValue);
		if (!app.data.AppConfig.hideCity) {

			titles.add(formatColumnName("city"));
            names.append(",city");
		}
		titles.add(formatColumnName("category"));
        names.append(",category");
		names.append(" from " + table_name + " where id = " + entityId);
		try {
			Cursor cursor = database.rawQuery(names.toString(), null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Entity content = new Entity(cursor.getInt(0),
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4),
						cursor.getInt(5), cursor.getString(6));
				int j = 7;
				ArrayList<String> content1 = new ArrayList<String>();
				ArrayList<String> columnName = new ArrayList<String>();
				ArrayList<Integer> colors = new ArrayList<Integer>();
				// Blank values are skipped together with their title and color, so the three lists
				// stay parallel.
				for (int i = 0; i < titles.size(); i++) {
					String detail = cursor.getString(j);
					if (cursor.getString(j) != null
							&& !detail.trim().equalsIgnoreCase("")) {
						detail = detail.replaceAll("~~", "\n")
								.replaceAll("@#@", ", ").replaceAll("  ", " ")
								.trim();
						content1.add(detail);
						columnName.add(titles.get(i).trim());
						colors.add(AppHelper.randomDimColor());

					}
					j++;
				}
				content.setTitles(columnName);
				content.setDetails(content1);
				content.setColors(colors);
				content.setTableName(table_name);
				entity.add(content);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;

	}

	/**
	 * Returns true when Favorites has a row with this entity id and a table name matched through a
	 * bound LIKE, so case is ignored.
	 */
	public Boolean isFavorite(int entityId, String table_name) {
		Boolean check = false;
       String sql = "SELECT entity_id,"
               + "entity_tableName from [Favorites] where entity_id="
               + entityId + " and entity_tableName like ?";
		try {
			Cursor cursor = userDatabase.rawQuery(sql, new String[] { table_name });
			if (cursor != null) {
				if (cursor.getCount() > 0)
					check = true;
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return check;
	}

	/**
	 * Returns entities whose coordinates lie strictly inside the given box, from every category
	 * table at once. Rows at identical coordinates are grouped into one, and count(*) tells how
	 * many entities share that spot, with SQLite taking the other columns from one row of the
	 * group. Results are ordered by rank, highest first.
	 */
	public ArrayList<Entity> getEntitiesInBounds(
			ArrayList<Category> exploreCategories, float maxLat,
			float minLat, float maxLon, float minLon) {
		ArrayList<Entity> placemarks = new ArrayList<Entity>();
       String sql = "Select *, count(*) from (";

       StringBuilder query = new StringBuilder("");

		for (int i = 0; i < exploreCategories.size(); i++) {
			String tableCol = exploreCategories.get(i).getTableName();
			if (i > 0)
				query.append(" union ");
			query.append(" SELECT id,name, is_free, latitude, longitude, description, '"
					+ tableCol
                    + "' as tableName, cast(rank as INTEGER) as rank" + " from  "
					+ tableCol
					+ " WHERE CAST (latitude as FLOAT) < "
                    + maxLat
                    + " AND CAST (latitude as FLOAT) >"
                    + minLat + " AND CAST (longitude as FLOAT) < " + maxLon
                    + " AND CAST (longitude as FLOAT) > " + minLon);
		}

        // Column positions after grouping: 0 id, 1 name, 2 is_free, 3 latitude, 4 longitude, 5
        // description, 6 tableName, 7 rank, 8 the count.
        sql = sql + query.toString()
				+ ") GROUP BY latitude,longitude ORDER BY cast(rank as INTEGER) desc";
        System.out.println("Sql Query " + sql);
		try {
			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				placemarks.add(new Entity(cursor.getInt(0), cursor.getString(1),
						cursor.getInt(2), cursor.getString(3), cursor
								.getString(4), cursor.getString(5), cursor
								.getString(6), cursor.getInt(7), cursor
								.getInt(8)));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return placemarks;
	}

	/**
	 * Drops and recreates cross_promotion with the appCategory and kidsFlag columns that
	 * insertCrossPromotions and getCrossPromotions use; the layout from
	 * createCrossPromotionAndContributionTables lacks them. Dropping first discards every stored
	 * promotion.
	 */
	public void recreateCrossPromotionTable() {
		try {
			userDatabase.execSQL("drop table if exists [cross_" + "promotion"
					+ "] ");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
            userDatabase.execSQL("CREATE TABLE if not exists " + "cross_"
                    + "promotion"
                    + " ([id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                    + "[appName] varchar(255),[imageUrl] VARCHAR(255),"
                    + "[storeUrl] VARCHAR(255),[description] VARCHAR(255),"
                    + "[featuredApp] INTEGER,[downloads] VARCHAR(255),"
                    + "[ratings] VARCHAR(255), [productLine] VARCHAR(255), "
                    + "[status] INTEGER,[appCategory] VARCHAR(255),"
                    + " [kidsFlag] INTEGER)");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the entity's free flag is 1: is_sample keyed by set_id for ld_word, and
	 * is_free keyed by id for other tables. A missing row or a failed query gives false.
	 */
	public boolean isEntityFree(int entityId, String table_name) {
		boolean isFree = false;
		String sqlString = "";
		if ("ld_word".equalsIgnoreCase(table_name)) {
            sqlString = "select is_sample from " + table_name
					+ " where set_id = " + entityId;
		} else
           sqlString = "select is_free from " + table_name + " where id = "
            		+ entityId;
		try {
			Cursor cursor = database.rawQuery(sqlString, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					if (cursor.getInt(0) == 1)
						isFree = true;
					cursor.moveToNext();
				}
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFree;
	}

	/**
	 * Returns the distinct event types, compared case-insensitively, for one month, or for all
	 * months when month is 0.
	 */
	public ArrayList<String> getEventTypes(int month) {
		ArrayList<String> eventTpes = new ArrayList<String>();
		String sql = "select DISTINCT type collate nocase from [event]";
		if (month != 0)
			sql = sql + " where cast(month as INTEGER) = " + month;

		sql = sql + " order by type";
		try {
			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				eventTpes.add(cursor.getString(0));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return eventTpes;
	}

	/**
	 * Stores a contribution with status 0 after making sure the table exists; videoPath is left
	 * null.
	 */
	public void insertFirebaseContribution(String content, int entityId,
			String category, String timestamp, String tableName,
			String imagePath, String audioPath) {
		createFirebaseContributionTable();
		ContentValues conval = new ContentValues();
		conval.put("entity_id", entityId);
		conval.put("category", category);
		conval.put("imagePath", imagePath);
		conval.put("audioPath", audioPath);
		conval.put("post_details", content);
		conval.put("timestamp", timestamp);
		conval.put("table_name", tableName);
		conval.put("status", 0);
		try {
            userDatabase.insert("firebase_contribution", null, conval);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decides whether an entity is locked. It starts locked and unlocks when the row's free flag
	 * is 1, or when a stored purchase flag covers it: all content, recipes for food_view, places
	 * for map_view, or languages for ld_word. An entity with no row stays locked.
	 */
	public boolean isLocked(Context context, int entityId, String table_name,
			String detailViewType) {
		boolean isLocked = true;
		String sql = "";
		SharedPreferences storedPref;
        storedPref = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
		if ("ld_word".equalsIgnoreCase(table_name)) {
			sql = "select is_sample from " + table_name
					+ " where set_id = " + entityId;
		} else
			sql = "select is_free from " + table_name + " where id = "
					+ entityId;
		try {
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// The checks run in order and the first one that applies unlocks, so a row
					// with free flag 1 needs no stored flag.
					if (cursor.getInt(0) == 1) {
						isLocked = false;
					}
					else if(storedPref.getBoolean("is_premium_all",false))
                        isLocked = false;
                    else if("food_view".equalsIgnoreCase(detailViewType)
                            &&storedPref.getBoolean("is_premium_recipe", false))
                        isLocked = false;
                    else if("map_view".equalsIgnoreCase(detailViewType)
                            &&storedPref.getBoolean("is_premium_place", false))
                        isLocked = false;
                    else {
                        if ("ld_word".equalsIgnoreCase(table_name)
                                && storedPref.getBoolean("is_premium_language", false))
                            isLocked = false;
                    }


					cursor.moveToNext();
				}
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLocked;
	}

	/**
	 * Returns events of one type, optionally for one month, newest year first and then by day
	 * number. select * is read at positions 1 to 5, so the table's column order must put those
	 * five fields right after its first column.
	 */
	public ArrayList<Event> getEvents(String eventType, int month) {
		ArrayList<Event> events = new ArrayList<Event>();
       String sql = "select * from [event] where [type]=?";
		if (month != 0)
			sql = sql + " and cast(month as INTEGER)=" + month;
		sql = sql + " order by cast(year as INTEGER) desc, cast(day as INTEGER)";
		try {
			Cursor cursor = database.rawQuery(sql, new String[] { eventType });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				events.add(new Event(cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4), cursor
								.getString(5)));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return events;
	}

	/**
	 * Searches entity names, or their soundex codes when isCheckedPhonetic is set. It searches
	 * across every map or list category when searchDataline is "All", or in the one category whose
	 * display name equals searchDataline. A term matches at the start of any word, because '
	 * '||name must contain a space followed by the term. A selected entry in rdbFilterValue for a
	 * table makes that table's rows report is_free as '1'.
	 */
	public ArrayList<Entity> searchEntities(String searchTerm,
			String searchDataline, String searchCategory, boolean isCheckedPhonetic,
			ArrayList<Category> rdbFilterValue) {
        String sql = "";
		String imageTableValue = "";
		ArrayList<Entity> entity = new ArrayList<Entity>();
        StringBuilder sbQuery = new StringBuilder();
		ArrayList<Category> exploreCategories = getMapListCategories(null);

		if (searchDataline != null) {
			if (searchDataline.equalsIgnoreCase("All")) {
				for (int i = 0; i < exploreCategories.size(); i++) {
					if (i > 0)
						sbQuery.append(" union ");
					sbQuery.append("select id,category,name,image");
					boolean isParticularCategorySelected = false;
					// The first filter entry with this table name decides, whether it is selected
					// or not.
					if (rdbFilterValue != null) {
						for (int j = 0; j < rdbFilterValue.size(); j++) {
							if (exploreCategories.get(i).getTableName()
									.equalsIgnoreCase(
											rdbFilterValue.get(j).getTableName())) {
								if (rdbFilterValue.get(j).isSelected()) {
									isParticularCategorySelected = true;
									break;
								} else {
									isParticularCategorySelected = false;
									break;
								}
							}
						}
					}
					if (isParticularCategorySelected) {
						sbQuery.append(", '1' as is_free");
					} else {
						sbQuery.append(", is_free");
					}
                    sbQuery.append(", '"
							+ exploreCategories.get(i).getTableName()
									.replaceAll("'", "''") + "' as table_name ,"
                            + "'" + exploreCategories.get(i).getDisplayName().replaceAll("'", "''")
                            + "' as name_show ,'"
							+ exploreCategories.get(i).getDetailView()
									.replaceAll("'", "''") + "' as detail_view from "
							+ exploreCategories.get(i).getTableName()
							+ " where ");
					// The phonetic path compares against the stored soundex column, using the term
					// encoded by SoundexEncoder.
					if (isCheckedPhonetic)
						sbQuery.append(" ' '||soundex Like '% "
                                + SoundexEncoder.encode(searchTerm.replaceAll("'", "''")) + "%'");
					else
						sbQuery.append(" ' '||name Like '% "
                                + searchTerm.replaceAll("'", "''") + "%'");
				}
                sql = sbQuery.toString() + " order by name";
				System.out.println("Search LoadDataAsync : SQL : " + sql);
			} else {
				boolean isValidCategory = false;
				for (int k = 0; k < exploreCategories.size(); k++) {
					if (exploreCategories.get(k).getDisplayName().equalsIgnoreCase(
							searchDataline)) {
                        sbQuery.append("select id,category,name,image");
						boolean isParticularCategorySelected = false;
						if (rdbFilterValue != null) {
							for (int j = 0; j < rdbFilterValue.size(); j++) {
								if (exploreCategories.get(k).getTableName()
										.equalsIgnoreCase(
												rdbFilterValue.get(j).getTableName())) {
									if (rdbFilterValue.get(j).isSelected()) {
										isParticularCategorySelected = true;
										break;
									} else {
										isParticularCategorySelected = false;
										break;
									}
								}
							}
						}
						if (isParticularCategorySelected) {
							sbQuery.append(", '1' as is_free");
						} else {
							sbQuery.append(", is_free");
						}
                        sbQuery.append(", '"
								+ exploreCategories.get(k).getTableName()
										.replaceAll("'", "''")
                                + "' as table_name ," + "'"
								+ exploreCategories.get(k).getDisplayName()
										.replaceAll("'", "''")
                                + "' as name_show ,'"
								+ exploreCategories.get(k).getDetailView()
										.replaceAll("'", "''")
                                + "' as detail_view from "
								+ exploreCategories.get(k).getTableName()
								+ " where ");
						if (isCheckedPhonetic)
							sbQuery.append(" ' '||soundex Like '% "
                                    + SoundexEncoder.encode(searchTerm.replaceAll("'", "''")) + "%'");
						else
							sbQuery.append(" ' '||name Like '% "
                                    + searchTerm.replaceAll("'", "''") + "%'");
						// Only the single-category path narrows by sub-category; "All" or null
						// leaves that filter out.
						if (searchCategory != null) {
							if (!searchCategory.equalsIgnoreCase("All")) {
								sbQuery.append(" and lower(category) = '"
                                        + searchCategory.toLowerCase().replaceAll("'", "''") + "'");
							}
						}
						isValidCategory = true;
						sql = sbQuery.toString() + " order by name ";
						break;
					}
				}
				// An unknown data line, like a null one, leaves sql empty, and the list comes back
				// empty.
				if (!isValidCategory)
					sql = "";
			}
		}
		try {
			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Rows with a null category are skipped.
				if (cursor.getString(1) != null)
					entity.add(new Entity(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3), cursor
									.getInt(4), cursor.getString(5), cursor
									.getString(6), cursor.getString(7),
							imageTableValue));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;

	}

	/**
	 * Creates translatedValues if it is missing and, when a language is given, refills it from the
	 * content database. Two objects are needed: getInstance() reads the localized messages from
	 * the shared content handle, and a one-flag object writes them to user.db.
	 */
	public void createTranslatedValuesTable(String language) {
		try {
            userDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS `translatedValues`("
                            + "   `key` VARCHAR NOT NULL UNIQUE,"
                            + "   `value` VARCHAR)");
		} catch (Exception e) {
			e.printStackTrace();
		}
			if (language != null) {
				ArrayList<HashMap<String, String>> messagesLists = new ArrayList<HashMap<String, String>>();
				messagesLists = getInstance()
						.getLocalizedMessages(language);
				new DataProvider(true)
						.replaceTranslations(messagesLists);
			}
	}

	/**
	 * Returns the countries that have facts, most facts first, then by name.
	 */
	public ArrayList<String> getFactCountries() {
		ArrayList<String> factCountries = new ArrayList<String>();
        String query = "select country from fact where country is not null "
                + " group by country order by count(*) desc, country";
		System.out.println("getFactCountryList : " + query);

		try {
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				factCountries.add(cursor.getString(0));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			System.out.println("Dataprovider getAllFacts null exception");
			e.printStackTrace();
		}
		return factCountries;
	}

	/**
	 * Renames the table recorded on favorites, matching the old name ignoring case.
	 */
	public void updateFavoriteTableName(String oldTableName, String newTableName) {
		ContentValues fiedValue = new ContentValues();
		fiedValue.put("entity_tableName", newTableName);
		try {
            userDatabase.update("[Favorites]", fiedValue, " lower("
					+ "entity_tableName" + ")= ?",
					new String[] { oldTableName.toLowerCase() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates user_feedback when missing. id is the key, so several rows can share entity_id and
	 * user_id.
	 */
	public void createUserFeedbackTable() {
		try {
            userDatabase
                    .execSQL("CREATE TABLE if not exists [user_feedback] ("
                            + "[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                            + "[entity_id] INTEGER NOT NULL,  "
                            + "[user_id] INTEGER, "
                            + "[user_name] varchar(250), "
                            + "[rating] varchar(10), "
                            + "[feedback] text, "
                            + "[time] varchar(20), "
                            + "[status] INTEGER);");
            System.out.println("Table Exists Exception : " + "Try");

		} catch (SQLException e) {
            System.out.println("Table Exists Exception : " + "Catch");

			e.printStackTrace();
		}

	}

	/**
	 * Returns the facts for one country, ignoring case, or all facts when country is null.
	 * Volatile facts get an asterisk when includeCatName is set, as in getRandomFact. Each Fact
	 * gets a random dim color in the slot where getRandomFact passes 0.
	 */
	public ArrayList<Fact> getFacts(String country, boolean includeCatName) {
		ArrayList<Fact> factLists = new ArrayList<Fact>();
        String query = "select id,country,facts,volatile from fact ";
		if (country != null) {
            query = "select id,country,facts,volatile from fact "
					+ " where country = '" + country.replaceAll("'", "''")
                    + "' collate nocase";
			System.out.println("getFactsList : " + query);
		}
		
		try {
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				StringBuilder sbFactTxt= new StringBuilder(cursor.getString(2));
				if (includeCatName && cursor.getInt(3) == 1) {
					sbFactTxt.append("*");
				}
				factLists.add(new Fact(cursor.getInt(0), sbFactTxt.toString(),
						cursor.getString(1), AppHelper.randomDimColor()));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			System.out.println("Dataprovider getAllFacts null exception");
			e.printStackTrace();
		}
		return factLists;
	}

	/**
	 * Marks one favorite as synced by setting status_firebase_sync to 1, which removes it from
	 * getUnsyncedFavorites. The table name must match with case here, unlike the delete methods
	 * that lowercase both sides.
	 */
	public void markFavoriteSynced(int entityId, String tableName) {
		ContentValues markFavSync = new ContentValues();
		markFavSync.put("status_firebase_sync",1);
		try {
            userDatabase.update("[Favorites]", markFavSync, " entity_id = "
					+ entityId + " AND entity_tableName = ?",
					new String[] { tableName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the contributions whose c_date matches the text through LIKE, so % and _ in it act
	 * as wildcards. There is no try block, so errors reach the caller.
	 */
	public void deleteContributionsByDate(String localDate) {
		userDatabase.delete("contribution", "c_date like ?",
				new String[] { String.valueOf(localDate) });
	}

	/**
	 * Returns the favorites of one table, matched through a bound LIKE. Columns are read by
	 * position as entity_id, entity_name and entity_image, following the createFavoritesTable
	 * layout, and the detail view type is read by name.
	 */
	public ArrayList<Entity> getFavoritesByTable(String tableName) {
		ArrayList<Entity> imageEntities = new ArrayList<Entity>();
		String query = "select * from [Favorites] where entity_tableName like ?";
		try {
			Cursor cursor = userDatabase.rawQuery(query, new String[] { tableName });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Entity image = new Entity(cursor.getInt(0),
						cursor.getString(1), cursor.getString(2), 1);
				image.setDetailViewType(cursor.getString(cursor.getColumnIndex("detail_view_type")));
				imageEntities.add(image);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return imageEntities;
	}

	/**
	 * Sets is_downloaded to 1 on the package whose zip name matches, ignoring case; a null name
	 * does nothing.
	 */
	public void markPackageDownloaded(String zipName) {
		if (zipName != null) {
			ContentValues markDown = new ContentValues();
			markDown.put("is_downloaded", "1");
			try {
                database.update("inapp_pkg", markDown, " lower(zip_name) = '"
						+ zipName.replaceAll("'", "''").toLowerCase() + "' ",
						null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes one stored contribution. The argument is compared with c_id, the row key that
	 * getFirebaseContributions returns as the first field.
	 */
	public void deleteFirebaseContribution(int entityId) {
		String sql = "DELETE from firebase_contribution where c_id = "
				+ entityId;
		try {
            userDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns all favorites with their table and detail view type. If the first query fails, for
	 * example on a table without detail_view_type, it retries with only id and table and uses ""
	 * for the type.
	 */
	public ArrayList<Entity> getAllFavorites() {
		ArrayList<Entity> entityList = new ArrayList<Entity>();
       String sql = "select entity_id, entity_tableName, detail_view_type from [Favorites] ";
		try {
			Cursor cursor = userDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				entityList.add(new Entity(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2)));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
                String query = "select entity_id, entity_tableName from [Favorites] ";

				Cursor cursor = userDatabase.rawQuery(query, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					entityList.add(new Entity(cursor.getInt(0), cursor
							.getString(1), ""));
					cursor.moveToNext();
				}
				if (cursor != null)
					cursor.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		return entityList;
	}

	/**
	 * Marks the listed ids as free: is_sample keyed by set_id for ld_word, and is_free keyed by id
	 * elsewhere. imageIds is spliced into IN (...) and must be a comma-separated list.
	 */
	public void markEntitiesFree(String imageIds, String table_name) {

		try {
			ContentValues freeFiled = new ContentValues();
            String fieldName = "is_free";
            String column = "id";
            if (table_name.equalsIgnoreCase("ld_word")) {
                fieldName = "is_sample";
                column = "set_id";
            }
            freeFiled.put(fieldName, 1);
            try {
                database.update("`" + table_name + "`", freeFiled,
                        " " + column + " in (" + imageIds + ")", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every stored contribution; if the table does not exist, the error is printed.
	 */
	public void clearFirebaseContributions() {
		try {
            userDatabase.execSQL("DELETE from firebase_contribution");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns one Entity per favorite table, holding its ids joined by commas, such as "3,7". This
	 * is the form that deleteEntities, getImages and deleteFavorites splice into IN (...).
	 */
	public ArrayList<Entity> getFavoriteGroups() {
		ArrayList<Entity> entityList = new ArrayList<Entity>();
       String sql = "select group_concat(entity_id) as ids, entity_tableName  from [Favorites] group by [entity_tableName] ";
		try {
			Cursor cursor = userDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				entityList.add(new Entity(cursor.getString(0), cursor
						.getString(1), ""));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entityList;
	}

	/**
	 * Clears the new flag of one content row, found by id.
	 */
	public void markEntityNotNew(String tableName, int entityId) {
		ContentValues fiedValue = new ContentValues();
		fiedValue.put("is_new", 0);
		try {
            database.update(tableName, fiedValue, " id = " + entityId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every cross-app row.
	 */
	public void clearCrossApps() {
		try {
            userDatabase.execSQL("delete from cross_app");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the distinct table names that have favorites; DISTINCT compares with case here.
	 */
	public ArrayList<String> getFavoriteTableNames() {
		String sql = "select distinct entity_tableName from [Favorites]";
		ArrayList<String> datalineArray = new ArrayList<String>();
		System.out.println("getFavoriteTable : sql :" + sql);
		try {
			Cursor cursor = userDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				datalineArray.add(cursor.getString(0));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("getFavoriteTable : categories size : "
				+ datalineArray.size());
		return datalineArray;
	}

	/**
	 * Replaces the rewarded video list: it creates the table if needed, deletes every row, then
	 * inserts one row per category. added_date is left null, so getRewardedVideos reports none
	 * active until updateRewardedVideoDate sets a time.
	 */
	public void saveRewardedVideos(ArrayList<Category> categories) {

		try {
            String rewardedVideos = " CREATE TABLE if not exists [rewarded_video] ("
                    + "  [id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                    + "  [table_name] NVARCHAR(100),  "
                    + " [data_line] NVARCHAR(100), "
                    + "  [name_to_show] NVARCHAR(100), "
                    + "  [flag_detail_view] VARCHAR(200),  "
                    + " [added_date] varchar(50)" + ");";
            userDatabase.execSQL(rewardedVideos);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
            userDatabase.execSQL("delete from [rewarded_video]");
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (categories != null) {
			for (int i = 0; i < categories.size(); i++) {
				ContentValues rewardedValues = new ContentValues();
                rewardedValues.put("table_name", categories.get(i).getTableName());
                rewardedValues.put("data_line", categories.get(i).getDataLine());
                rewardedValues.put("name_to_show", categories.get(i).getDisplayName());
                rewardedValues.put("flag_detail_view", categories.get(i).getFlagDetailView());

				try {
                    userDatabase.insert("rewarded_video", null, rewardedValues);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes every cross promotion.
	 */
	public void clearCrossPromotions() {
		try {
            userDatabase.execSQL("DELETE from cross_" + "promotion");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns favorites not yet synced, those with status_firebase_sync = 0. Rows stored before
	 * the column existed received 0 from addColumnIfMissing, so they are included.
	 */
	public ArrayList<Entity> getUnsyncedFavorites() {
		ArrayList<Entity> entityList = new ArrayList<Entity>();
       String sql = "select entity_id, entity_name, entity_tableName, detail_view_type, status_firebase_sync from [Favorites] where status_firebase_sync = 0";
		try {
			Cursor cursor = userDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				entityList.add(new Entity(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3), cursor
								.getInt(4)));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entityList;
	}

	/**
	 * Sets the added_date of a table's rewarded video, matched lowercased. getRewardedVideos
	 * parses this value with Long.parseLong, so it must be milliseconds written as decimal text.
	 * Nothing is caught here, and a null or empty name does nothing.
	 */
	public void updateRewardedVideoDate(String tableName, String addedDate) {

		if (tableName != null && !tableName.equalsIgnoreCase("")) {
			ContentValues rewarded = new ContentValues();
            rewarded.put("added_date", addedDate);
            String whereClause = " lower(table_name) = '"
                    + tableName.toLowerCase().replaceAll("'", "''") + "'";
            userDatabase.update("rewarded_video", rewarded, whereClause,
                    null);
		}
	}

	/**
	 * Deletes every favorite.
	 */
	public void clearFavorites() {
		try {
            userDatabase.execSQL("delete from Favorites");
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Counts new entities per map, list, route and food table, keeps only tables with more than 10
	 * new rows, and sorts them by that count, highest first. With new counts of 12, 5 and 30, the
	 * result holds the 30 table and then the 12 table. sum(is_new) on an empty table is NULL,
	 * which getInt reads as 0.
	 */
	public ArrayList<Entity> getNewEntityCounts() {
		ArrayList<Entity> counts = new ArrayList<Entity>();

		ArrayList<Category> recipeCategories = getMapListCategories(null);
		StringBuilder dbNameUnion = new StringBuilder("");

		for (int i = 0; i < recipeCategories.size(); i++) {
			if (i > 0)
				dbNameUnion.append(" union ");
			dbNameUnion
					.append("SELECT '"
							+ recipeCategories.get(i).getDisplayName()
                            .replaceAll("'", "''")
							+ "' as name, sum(is_new), count(*), '"
							+ recipeCategories.get(i).getTableName()
                            .replaceAll("'", "''") + "' tableName"
                            + " from "
							+ recipeCategories.get(i).getTableName());
		}
		try {
			Cursor cursor = database.rawQuery(dbNameUnion.toString(), null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if (cursor.getInt(1) > 10) {
					Entity entity = new Entity(cursor.getString(0), "");
					entity.setNewCount(cursor.getInt(1));
					entity.setTotalCount(cursor.getInt(2));
					entity.setTableName(cursor.getString(3));
					counts.add(entity);
				}
				cursor.moveToNext();
			}
			if (counts.size() > 0)
				sortEntities(counts);
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return counts;

	}

	/**
	 * Creates cross_promotion and contribution without IF NOT EXISTS, so a second call fails on
	 * each statement with "table already exists". Each failure is printed, and the other statement
	 * still runs. This cross_promotion layout has no appCategory or kidsFlag columns;
	 * recreateCrossPromotionTable replaces it with one that does.
	 */
	public void createCrossPromotionAndContributionTables() {

		try {
            userDatabase
                    .execSQL("CREATE TABLE [cross_promotion] "
                            + "([id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                            + "[appName] varchar(255),"
                            + "[imageUrl] VARCHAR(255),"
                            + "[storeUrl] VARCHAR(255),"
                            + "[description] VARCHAR(255),"
                            + "[featuredApp] INTEGER,"
                            + "[downloads] VARCHAR(255),"
                            + "[ratings] VARCHAR(255), "
                            + "[productLine] VARCHAR(255),"
                            + "[status] INTEGER);");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
            userDatabase
                    .execSQL("CREATE TABLE [contribution] "
                            + "([c_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                            + "[title] varchar(255),"
                            + "[imagePath] VARCHAR(255),"
                            + "[audioPath] VARCHAR(255),"
                            + "[post_details] VARCHAR(255),"
                            + "[c_date] VARCHAR(255),"
                            + "[product_line] VARCHAR(255),"
                            + "[cat_name] VARCHAR(255),"
                            + "[status] INTEGER);");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deletes the favorites of one table whose ids are in a comma-separated list. The table name
	 * is lowercased, bound, and compared against the lowercased stored name.
	 */
	public void deleteFavorites(String dataline, String imagesIds) {
		final String sql = "delete from [Favorites] where entity_id in ( "
				+ imagesIds + " ) AND lower(entity_tableName) = ?";
		try {
            userDatabase.execSQL(sql, new Object[] { dataline.toLowerCase() });
				} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns display titles for a table's listed columns, with name, image, latitude and
	 * longitude dropped; "`opening_hours`,`name`" gives ["Opening Hours"].
	 */
	public ArrayList<String> getColumnNames(String tableName) {
		ArrayList<String> columnNames = new ArrayList<String>();
       String columnSql = "select columns from category where lower(table_name) = lower(?)";

		String columnName = "";
		try {
			Cursor cursor = database.rawQuery(columnSql, new String[] { tableName });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				columnName = cursor.getString(0);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuilder sbColumnNames = new StringBuilder();
		String[] columns = columnName.split(",");

		for (int i = 0; i < columns.length; i++) {

			String title = columns[i].replaceAll("`", "");
			if (title.equalsIgnoreCase("name")
					|| title.equalsIgnoreCase("image")
					|| title.equalsIgnoreCase("latitude")
					|| title.equalsIgnoreCase("longitude"))
				continue;
			sbColumnNames.append("," + title);
			columnNames.add(formatColumnName(title));
		}
		return columnNames;
	}

	/**
	 * Updates the rating, text, status and time of one user's feedback on one entity; the user id
	 * is compared ignoring case.
	 */
	public void updateUserFeedback(RecipeItem item) {
		ContentValues updateFeedback = new ContentValues();
		updateFeedback.put("rating", item.getRating());
		updateFeedback.put("feedback",
				item.getFeedback() != null ? item.getFeedback()
						: "");
		updateFeedback.put("status", item.getStatus());
		updateFeedback.put("time", item.getTime());
        String whereClause = " entity_id = " + item.getEntityId()
				+ " and lower(user_id) = lower(?)";
		try {
            userDatabase.update("user_feedback", updateFeedback, whereClause,
					new String[] { String.valueOf(item.getUserId()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes one favorite, comparing table names lowercased. Unlike deleteFavorite, a failure
	 * here is only printed.
	 */
	public void deleteFavoriteEntity(int entityId, String tableName) {
        final String deleteQuery = "delete from [Favorites]"
                + " where entity_id = " + entityId + " AND lower(entity_tableName) = ?";
		final String lowerTableName = tableName.toLowerCase();
		try {
            userDatabase.execSQL(deleteQuery, new Object[] { lowerTableName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns all in-app packages in id order, with is_downloaded read as an int.
	 */
	public ArrayList<InAppPackage> getInAppPackages() {
		ArrayList<InAppPackage> inappPkgs = new ArrayList<InAppPackage>();
       String sql = "Select id, name, description, zip_name, type, dataset, size, is_downloaded" +
				" from inapp_pkg " +
				" order by id";
		try {
			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				inappPkgs.add(new InAppPackage(cursor.getInt(0),
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(6), cursor.getInt(7)));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inappPkgs;
    }

    /**
     * Renames a user on every feedback row with that user id.
     */
    public void updateUserName(String userId, String userName) {
		ContentValues updateFeedback = new ContentValues();
		updateFeedback.put("user_name", userName);
		try {
            userDatabase.update("user_feedback", updateFeedback, " user_id = ?",
					new String[] { userId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reopens the content database and, when withPinboard is set, attaches user.db under the
	 * schema name user_db, so SQL on this handle can read user_db.user_feedback as
	 * getAllUserFeedback does. The handle is stored in the static field, so every object,
	 * including the singleton, then uses it. This object's own userDatabase stays null.
	 */
	public DataProvider(boolean readonly, boolean withPinboard) {
		try {
            database = SQLiteDatabase.openOrCreateDatabase(new File(AppConfig.contentDir+"country_guide/country_guide.db"),
                    null);
            if (withPinboard)
                database.execSQL("ATTACH '" + AppConfig.userDataDir
                        + "user.db" + "' AS user_db");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens nothing; getInstance relies on openDatabase for the shared handle.
	 */
	public DataProvider() {}

}
