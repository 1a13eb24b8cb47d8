/*
 * Stores partner categories and partners in a local SQLite database with two tables,
 * category_partner and partner, and maps their rows to and from ContactInfo and ArticleInfo
 * objects. The connection lives in one static field, so an instance must call open() to create or
 * reopen it before the static insert, query, count, delete and close methods can use it. While
 * that connection is null or closed, the count methods return 0, the page readers return null and
 * the deletes do nothing. Readers fetch pages ordered by priority, using an offset and a limit,
 * and read columns by position. Their indices therefore depend on the column order in the CREATE
 * TABLE statements in open().
 */
package com.ixlanex.partner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlanex.model.ArticleInfo;
import com.ixlanex.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public final class PartnerDatabase {

    /**
     * Shared by every instance and every static method; it stays null until some instance calls
     * open(), and a later open() replaces it for all callers.
     */
    private static SQLiteDatabase database;
    // Context used to open the database
    private Context context;

    /** Table columns */

    // Category table
    private final String categoryIdColumn      = "categoryId";
    private final String nameColumn            = "name";
    private final String shortDescriptionColumn= "shortDescription";
    private final String logoUrlColumn         = "logoUrl";
    private final String priorityColumn        = "priority";


    // Partner table
    private final String partnerIdColumn       = "PartnerId";
    private final String descriptionColumn     = "description";
    private final String websiteColumn         = "website";
    private final String emailColumn           = "email";
    private final String phoneColumn           = "phone";
    private final String logoColumn            = "logo";
    private final String imageUrlColumn        = "imageUrl";
    private final String skypeNameColumn       = "skypeName";


    /**
     * Constructor with <code>Context</code> as parameter.
     *
     * This constructor stores the context; call {@link #open()} to open the database
     * and create its tables.
     *
     * @param context {@link android.content.Context} object
     * @see #open()
     */
    public PartnerDatabase(Context context) {
        // Only open() reads the context, to reach the app's private database storage.
        this.context = context;
    }

    /**
     * Count total partners of a category.
     *
     * This method returns the number of partners of the given category in <code>partner</code> table.
     *
     * @param categoryId {@link java.lang.String} category id
     * @return number of partners in the category, or 0.
     */
    public static int countPartnersByCategory( String categoryId) {
        int total = 0;
        // Returns 0 both when the database is not open and when the query or read fails, so
        // callers cannot tell those cases from an empty category.
        if (database != null && database.isOpen() ) {
            String selectQuery = "select count(*) from partner where categoryId=?";
            // The id is bound as a query argument; String.valueOf turns a null id into the text
            // "null", which the query is then run with.
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(categoryId)});
            if (cursor != null && cursor.getCount() > 0) {
                try {
                    // A count(*) query always yields exactly one row, so the getCount check passes
                    // whenever the query runs.
                    cursor.moveToFirst();
                    total = cursor.getInt(0);
                } catch (Exception ex) {
                }
                finally {
                    if(!cursor.isClosed()){
                        cursor.close();
                    }
                }
            }
        }
        return total;
    }

    /**
     * Get partner categories in <code>category_partner</code> table.
     * <p>
     * This method returns a set of partner categories, into an {@link java.util.ArrayList}, that exist
     * in <code>category_partner</code> table, ordered by priority.
     *
     * @param offset {@link java.lang.Integer} current row position
     * @param limit  {@link java.lang.Integer} total rows
     * @return {@link java.util.ArrayList} of {@link com.ixlanex.model.ContactInfo}
     *         otherwise <code>null</code>.
     */
    public static List<ContactInfo> getPartnerCategories(int offset, int limit) {
        if (database != null && database.isOpen() ) {
            // Offset and limit are formatted into SQLite's "limit offset,count" form; for example
            // offset 20 and limit 10 skip the first 20 rows by priority and return at most the
            // next 10.
            String selectQuery = String.format("select * from category_partner order by priority asc limit %s,%s"
                    , offset + "",
                    limit + "");

            // No bind arguments are needed because the only variable parts are the two formatted
            // integers.
            Cursor cursor = database.rawQuery(selectQuery, null);

            if (cursor != null && cursor.getCount() > 0) {
                List<ContactInfo> categories = null;
                try {
                    // The cursor's row count sizes the list, so a full page never resizes it.
                    categories = new ArrayList<ContactInfo>(cursor.getCount());
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ContactInfo partnerCategory = new ContactInfo();
                        // Positions follow category_partner's column order: 0 categoryId, 1 name,
                        // 2 logoUrl, 3 shortDescription, 4 priority. The integer id is turned into
                        // a string for ContactInfo.
                        partnerCategory.setCategoryId(cursor.getInt(0) + "");
                        partnerCategory.setName(cursor.getString(1));
                        partnerCategory.setLogoUrl(cursor.getString(2));
                        partnerCategory.setShortDescription(cursor.getString(3));
                        partnerCategory.setPriority(cursor.getInt(4));
                        categories.add(partnerCategory);

                        cursor.moveToNext();
                    }
                } catch (Exception ex) {
                }
                finally {
                    if(!cursor.isClosed() ){
                        cursor.close();
                    }

                }
                // If reading a row throws, the catch keeps the rows already added, so the list can
                // be shorter than the cursor. A page with no rows falls through and returns null
                // rather than an empty list.
                return categories;
            }
            // An empty page's cursor is closed too.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static List<ArticleInfo> getPartners(int offset, int limit, String category) {
        if (database != null && database.isOpen() ) {
            // The category is bound as an argument, while offset and limit are formatted in the
            // same way as in getPartnerCategories.
            String selectQuery = String.format("select * from partner where categoryId=? order by priority asc limit %s,%s"
                     ,offset + ""
                     ,limit + ""
            );

            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(category)});

            if (cursor != null && cursor.getCount() > 0) {
                List<ArticleInfo> partners = null;
                try {
                    partners = new ArrayList<ArticleInfo>(cursor.getCount());
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast())
                    {
                        ArticleInfo partner = new ArticleInfo();
                        // Positions 0 to 11 follow the partner table's column order listed in the
                        // schema comment in open().
                        partner.setPartnerId(cursor.getInt(0) + ""); //id
                        partner.setName(cursor.getString(1)); //name
                        partner.setDescription(cursor.getString(2));  //description
                        partner.setShortDescription(cursor.getString(3));     //shortDescription
                        partner.setWebsite(cursor.getString(4));   //website
                        partner.setEmail(cursor.getString(5));   //email
                        partner.setPhone(cursor.getString(6));    //phone
                        partner.setLogo(cursor.getString(7));     //logo
                        partner.setImageUrl(cursor.getString(8));  //imageUrl
                        partner.setCategoryId(cursor.getInt(9));    //categoryId
                        partner.setSkypeName(cursor.getString(10));     //skypeName
                        partner.setPriority(cursor.getInt(11));      //priority

                        partners.add(partner);

                        cursor.moveToNext();
                    }
                } catch (Exception ex) {
                }
                finally {
                    if(!cursor.isClosed() ){
                        cursor.close();
                    }

                }
                // As with categories, a failure mid-read returns the rows read so far, and an
                // empty page returns null.
                return partners;
            }
            // An empty page's cursor is closed too.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static void close() {
        // Unlike the readers, this dereferences the field directly, so open() must have been
        // called at least once before.
        if(database.isOpen()) {
            database.close();
        }
    }

    public static void insertPartnerCategory(ContactInfo partnerCategory) {
        // Needs an open database. categoryId is the table's primary key, so inserting an id that
        // is already stored fails and leaves the old row; call deletePartnerCategories first to
        // reload the table.
        ContentValues initialValues = new ContentValues();
        initialValues.put("categoryId"            , partnerCategory.getCategoryId());
        initialValues.put("name"                  , partnerCategory.getName());
        initialValues.put("shortDescription"      , partnerCategory.getShortDescription());
        initialValues.put("logoUrl"               , partnerCategory.getLogoUrl());
        initialValues.put("priority"              , partnerCategory.getPriority());

        // Insert it into the database.
        database.insert("category_partner", null, initialValues);
    }

    public static void insertPartner(ArticleInfo partner) {
        ContentValues initialValues = new ContentValues();
        // SQLite matches column names without regard to case, so "PartnerId" fills the partnerId
        // primary key; a duplicate id makes this insert fail in the same way.
        initialValues.put("PartnerId"             , partner.getPartnerId());
        initialValues.put("name"                  , partner.getName());
        initialValues.put("description"           , partner.getDescription());
        initialValues.put("shortDescription"      , partner.getShortDescription());
        initialValues.put("website"               , partner.getWebsite());
        initialValues.put("email"                 , partner.getEmail());
        initialValues.put("phone"                 , partner.getPhone());
        initialValues.put("logo"                  , partner.getLogo());
        initialValues.put("imageUrl"              , partner.getImageUrl());
        initialValues.put("categoryId"            , partner.getCategoryId());
        initialValues.put("skypeName"             , partner.getSkypeName());
        initialValues.put("priority"              , partner.getPriority());

        // Insert it into the database.
        database.insert("partner", null, initialValues);
    }

    public static int countPartnerCategories() {
        // Same one-row count(*) pattern as countPartnersByCategory, over the whole category table.
        int total = 0;
        if (database != null && database.isOpen() ) {
            String selectQuery = "select count(*) from category_partner";
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor != null && cursor.getCount() > 0) {
                try {
                    cursor.moveToFirst();
                    total = cursor.getInt(0);
                } catch (Exception ex) {
                }
                finally {
                    if(!cursor.isClosed()){
                        cursor.close();
                    }
                }
            }
        }
        return total;
    }

    public static int countPartners() {
        // Same pattern again, counting all partners across categories.
        int total = 0;
        if (database != null && database.isOpen() ) {
            String selectQuery = "select count(*) from partner";
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor != null && cursor.getCount() > 0) {
                try {
                    cursor.moveToFirst();
                    total = cursor.getInt(0);
                } catch (Exception ex) {
                }
                finally {
                    if(!cursor.isClosed()){
                        cursor.close();
                    }
                }
            }
        }
        return total;
    }


    public static void deletePartners(){
        if (database != null && database.isOpen() ){
            // Removes every row but keeps the table, so inserts work straight after without
            // another open().
            database.execSQL("DELETE FROM partner");
        }
    }

    public static void deletePartnerCategories(){
        if (database != null && database.isOpen() ){
            // Pairs with deletePartners when both tables are refilled; category rows are not
            // linked to partner rows by any constraint, so either can be cleared alone.
            database.execSQL("DELETE FROM category_partner");
        }
    }


    public void open() {
        // An already open database is closed and opened again
        if(database != null && database.isOpen() ){
            // After this close the check below is always true, so every call to open() ends with a
            // fresh connection.
            database.close();
        }
        if (database == null || !database.isOpen() ) {
            // Opens the "telemedicine" database in the app's private storage, creating the file on
            // first use.
            database = context.openOrCreateDatabase("telemedicine",Context.MODE_PRIVATE,null);
            /*
             Partner table schema
             ---------------------------------------------
             | Index | Column Name      | Column Type    |
             |-------+------------------+----------------|
             |  0    | partnerId        | INTEGER        |
             |  1    | name             | TEXT           |
             |  2    | description      | TEXT           |
             |  3    | shortDescription | TEXT           |
             |  4    | website          | TEXT           |
             |  5    | email            | TEXT           |
             |  6    | phone            | TEXT           |
             |  7    | logo             | TEXT           |
             |  8    | imageUrl         | TEXT           |
             |  9    | categoryId       | INTEGER        |
             |  10   | skypeName        | TEXT           |
             |  11   | priority         | INTEGER        |
             ---------------------------------------------
            */

            database.execSQL("CREATE TABLE IF NOT EXISTS partner ( partnerId INTEGER PRIMARY KEY, name TEXT, description TEXT, shortDescription TEXT, website TEXT, email TEXT, phone TEXT, logo TEXT, imageUrl TEXT,categoryId INTEGER, skypeName TEXT, priority INTEGER )");
            // IF NOT EXISTS keeps stored rows across reopening. An INTEGER PRIMARY KEY column also
            // serves as SQLite's rowid.
            database.execSQL("CREATE TABLE IF NOT EXISTS category_partner ( categoryId INTEGER PRIMARY KEY, name TEXT, logoUrl TEXT, shortDescription TEXT,priority INTEGER )");

        }
    }
}
