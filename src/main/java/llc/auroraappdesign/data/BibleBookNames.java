/*
 * Translates English Bible book names into the language of a given translation code, lists the
 * book names of a language, and converts between English book names and their row positions, all
 * from the BookNames.tsv asset. That asset is read as one header line followed by one
 * tab-separated row per book, with the English name in column 0 and other languages in columns 1
 * to 10. Results are kept in three lazily built static caches shared by every caller: a
 * per-language name map, a per-language name array, and an English name list. The two per-language
 * caches are thrown away and rebuilt only when a call asks for a language different from the one
 * they were last built for.
 */
package llc.auroraappdesign.data;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BibleBookNames {

    private static final String TAG = "BibleBookNames";

    // the map of all of the book names for the language
    private static Map<String, String> mBookNamesMap;

    // the list of all the book names in EN
    private static List<String> mBookNamesList_EN;

    /**
     * Filled only by buildBookList for the language in mLastBookListLanguage, and replaced as a
     * whole on each build.
     */
    private static String[] mBookList;

    /**
     * The language mBookNamesMap was last built for; getBookName compares against it to decide
     * whether the map must be rebuilt.
     */
    private static String mLastLanguage;

    // the language mBookList was built for
    private static String mLastBookListLanguage;

    // use debug to display to LogCat window
    public static String getBookName(Context context, String bookName, String translation, boolean debug) {
        if (debug) { Log.d(TAG, "getBookName: translation = " + translation); }

        if (debug) { Log.e(TAG, "getBookName: looking for translation = " + translation); }
        // The original English name is kept as the lookup key, because bookName may be replaced by
        // the translated value below.
        String bookNameOR = bookName;
        // Only the ten language codes that getLanguage can return get a lookup; a translation it
        // does not list yields "", takes the else branch, and the name comes back unchanged.
        String language = getLanguage(context, translation, debug);

        // if the language needs a book name translation
        if (language.equals("ES") || language.equals("FR") || language.equals("RU") || language.equals("DE") || language.equals("NO") || language.equals("PT") || language.equals("SV") || language.equals("KO") || language.equals("TL") || language.equals("IT")) {
            if (debug) { Log.i(TAG, "getBookName: looking for the book name for " + language); }

            // make sure we are looking at the language we want
            if (mLastLanguage == null || !mLastLanguage.equals(language)) { mBookNamesMap = null; }
            // Recording the language after the reset lets the next call with the same language
            // reuse the map, while alternating languages rebuilds it each time, e.g. ES, FR, ES
            // reads the asset three times.
            mLastLanguage = language;

            if (mBookNamesMap == null) {
                if (debug) { Log.e(TAG, "getBookName: need to build the list of book names for " + language); }
                // buildNamesList assigns a new map before reading, so mBookNamesMap is non-null
                // afterwards even if the asset could not be opened; lookups then return null and
                // the English name is kept.
                buildNamesList(context, language, debug);
            } else {
                if (debug) { Log.i(TAG, "getBookName: ALREADY have the list of book names for " + language); }
            }

            if (debug) { Log.v(TAG, "getBookName: looking for " + bookName); }
            String newBookName = mBookNamesMap.get(bookNameOR);
            // A missing key or an empty translation leaves bookName as the English name passed in.
            if (newBookName != null && !newBookName.equals("")) {
                bookName = newBookName;
            }
        // if the language does not need a book name translation
        } else {
            if (debug) { Log.e(TAG, "getBookName: DO NOT HAVE the list of book names for " + language); }
        }

        return bookName;
    }

    /**
     * Matches the translation against enum constant names, so it must be non-null and in the same
     * form as name(); any other value, including English translations, returns "".
     */
    public static String getLanguage(Context context, String translation, boolean debug) {
        if (debug) { Log.d(TAG, "getLanguage: translation = " + translation); }
        String language = "";

        if (translation.equals(BibleVersions.REI.name()) || translation.equals(BibleVersions.RVR.name()) || translation.equals(BibleVersions.CAS.name()) || translation.equals(BibleVersions.NVI.name())) {
            language = "ES";
        } else if (translation.equals(BibleVersions.OST.name()) || translation.equals(BibleVersions.DAR.name()) || translation.equals(BibleVersions.SEG.name()) || translation.equals(BibleVersions.MAR.name())) {
            language = "FR";
        } else if (translation.equals(BibleVersions.RUS.name())) {
            language = "RU";
        } else if (translation.equals(BibleVersions.LUT.name()) || translation.equals(BibleVersions.SCH.name())) {
            language = "DE";
        } else if (translation.equals(BibleVersions.DNB.name())) {
            language = "NO";
        } else if (translation.equals(BibleVersions.ALM.name()) || translation.equals(BibleVersions.VNI.name())) {
            language = "PT";
        } else if (translation.equals(BibleVersions.SWE.name())) {
            language = "SV";
        } else if (translation.equals(BibleVersions.KOR.name())) {
            language = "KO";
        } else if (translation.equals(BibleVersions.TAG.name())) {
            language = "TL";
        } else if (translation.equals(BibleVersions.GEO.name()) || translation.equals(BibleVersions.RIV.name())) {
            language = "IT";
        }

        if (debug) { Log.d(TAG, "getLanguage: returning language = " + language); }
        return language;
    }

    /**
     * Fills mBookNamesMap with English name to translated name for one language, reading the asset
     * from the start on every call.
     */
    private static void buildNamesList(Context context, String language, boolean debug) {
        if (debug) { Log.v(TAG, "buildNamesList: language = " + language); }

        // The map is replaced before the file is opened, so a failed open or read leaves an empty
        // map or one holding only the rows read so far.
        mBookNamesMap = new HashMap<>();

        BufferedReader buf = null;
        try {
            if (debug) { Log.w(TAG, "buildNamesList: trying to get file..."); }

            // reading the book names file from the asset directory.
            InputStream is = context.getAssets().open("BookNames.tsv");

            buf = new BufferedReader(new InputStreamReader(is), 8192);
        } catch (IOException e) {
            if (debug) { e.printStackTrace(); }
        }

        if (buf != null) {
            int count = 0;

            try {
                // The first readLine result is discarded as the header; the loop reuses the same
                // variable for the data rows.
                String line = buf.readLine(); // ignore the header line

                while ((line = buf.readLine()) != null) {
                    count = count + 1;

                    // split drops trailing empty strings, so a row whose last columns are empty
                    // gives a shorter array, and indexing a higher column throws
                    // ArrayIndexOutOfBoundsException, which the generic catch below takes, ending
                    // the load early.
                    String[] bookNamesArray = line.split("\t");

                    String key = bookNamesArray[0];
                    String val = "";

                    if (language.equals("ES")) {
                        val = bookNamesArray[1];
                    } else if (language.equals("FR")) {
                        val = bookNamesArray[2];
                    } else if (language.equals("RU")) {
                        val = bookNamesArray[3];
                    } else if (language.equals("DE")) {
                        val = bookNamesArray[4];
                    } else if (language.equals("NO")) {
                        val = bookNamesArray[5];
                    } else if (language.equals("PT")) {
                        val = bookNamesArray[6];
                    } else if (language.equals("SV")) {
                        val = bookNamesArray[7];
                    } else if (language.equals("KO")) {
                        // For Korean only the text before the first "(" is kept and trimmed, so a
                        // cell of the form "name (extra)" becomes "name".
                        String[] arr = (bookNamesArray[8]).split("\\(");
                        val = arr[0].trim();
                    } else if (language.equals("TL")) {
                        val = bookNamesArray[9];
                    } else if (language.equals("IT")) {
                        val = bookNamesArray[10];
                    }

                    // Empty cells are not stored, which is what makes getBookName fall back to the
                    // English name for that book.
                    if (!val.equals("")) { mBookNamesMap.put(key, val); }
                }

                if (debug) { Log.i(TAG, "buildNamesList: DONE! total book names read = " + count); }
            } catch (NullPointerException e) {
                if (debug) { Log.e(TAG, "buildNamesList: EXCEPTION! NullPointerException"); }
                if (debug) { e.printStackTrace(); }
            } catch (IOException e) {
                if (debug) { Log.e(TAG, "buildNamesList: EXCEPTION! IOException"); }
                if (debug) { e.printStackTrace(); }
            } catch (Exception e) {
                if (debug) { Log.e(TAG, "buildNamesList: EXCEPTION!"); }
                if (debug) { e.printStackTrace();}
            } finally {
                if (buf != null) {
                    try {
                        buf.close();
                    } catch (IOException e) {
                        if (debug) { e.printStackTrace(); }
                    }
                }
            }
        } else {
            if (debug) { Log.e(TAG, "buildNamesList: NOT READING FILE!"); }
        }
    }

    /**
     * Returns the cached array when the language matches the last one built, otherwise rebuilds
     * it; the result is never null because buildBookList always assigns mBookList.
     */
    public static String[] getBookList(Context context, String language, boolean debug) {
        if (debug) { Log.d(TAG, "getBookList: language = " + language); }

        // make sure we are looking at the language we want
        if (mLastBookListLanguage == null || !mLastBookListLanguage.equals(language)) { mBookList = null; }
        mLastBookListLanguage = language;

        if (mBookList == null) { buildBookList(context, language, debug); }

        return mBookList;
    }

    /**
     * Collects one column of the asset into mBookList, the column chosen by language in the same
     * order as buildNamesList.
     */
    private static void buildBookList(Context context, String language, boolean debug) {
        if (debug) { Log.d(TAG, "buildBookList: language = " + language); }

        List<String> bookList = new ArrayList<>();

        BufferedReader buf = null;
        try {
            if (debug) { Log.w(TAG, "buildBookList: trying to get file..."); }

            // reading the book names file from the asset directory.
            InputStream is = context.getAssets().open("BookNames.tsv");

            buf = new BufferedReader(new InputStreamReader(is), 8192);
        } catch (IOException e) {
            if (debug) { e.printStackTrace(); }
        }

        if (buf != null) {
            int count = 0;

            try {
                String line = buf.readLine(); // ignore the header line

                while ((line = buf.readLine()) != null) {
                    count = count + 1;

                    String[] bookNamesArray = line.split("\t");

                    String val = "";

                    // "" is what getLanguage returns for unlisted translations, so those get the
                    // English column as well.
                    if (language.equals("") || language.equals("EN")) {
                        val = bookNamesArray[0];
                    } else if (language.equals("ES")) {
                        val = bookNamesArray[1];
                    } else if (language.equals("FR")) {
                        val = bookNamesArray[2];
                    } else if (language.equals("RU")) {
                        val = bookNamesArray[3];
                    } else if (language.equals("DE")) {
                        val = bookNamesArray[4];
                    } else if (language.equals("NO")) {
                        val = bookNamesArray[5];
                    } else if (language.equals("PT")) {
                        val = bookNamesArray[6];
                    } else if (language.equals("SV")) {
                        val = bookNamesArray[7];
                    } else if (language.equals("KO")) {
                        String[] arr = (bookNamesArray[8]).split("\\(");
                        val = arr[0].trim();
                    } else if (language.equals("TL")) {
                        val = bookNamesArray[9];
                    } else if (language.equals("IT")) {
                        val = bookNamesArray[10];
                    }

                    // Skipping empty cells means array indexes can drift from row positions when a
                    // language has gaps, so they may not match getBookPosition.
                    if (!val.equals("")) { bookList.add(val); }
                }

                if (debug) { Log.i(TAG, "buildBookList: DONE! total book names read = " + count); }
            } catch (NullPointerException e) {
                if (debug) { Log.e(TAG, "buildBookList: EXCEPTION! NullPointerException"); }
                if (debug) { e.printStackTrace(); }
            } catch (IOException e) {
                if (debug) { Log.e(TAG, "buildBookList: EXCEPTION! IOException"); }
                if (debug) { e.printStackTrace(); }
            } catch (Exception e) {
                if (debug) { Log.e(TAG, "buildBookList: EXCEPTION!"); }
                if (debug) { e.printStackTrace(); }
            } finally {
                if (buf != null) {
                    try {
                        buf.close();
                    } catch (IOException e) {
                        if (debug) { e.printStackTrace(); }
                    }
                }
            }
        } else {
            if (debug) { Log.e(TAG, "buildBookList: NOT READING FILE!"); }
        }

        // Assigned even when reading failed, giving an empty array; a language code not handled
        // above also gives an empty array, since val stays "" for every row.
        mBookList = bookList.toArray(new String[bookList.size()]);
    }

    /**
     * Returns the zero-based row index of the English name, e.g. the third data row gives 2; a
     * name that is not found returns the list size; debug is a Boolean and is unboxed, so it must
     * be non-null.
     */
    public static int getBookPosition(Context context, String book, Boolean debug) {
        if (debug) { Log.d(TAG, "getBookPosition: book = " + book); }

        // "Psalm" is normalized to "Psalms" before the exact, case-sensitive comparison.
        if (book.equals("Psalm") ) { book = "Psalms"; }
        int count = 0;

        // The English list is built once and kept; if the asset failed to load it stays empty and
        // is not retried, so every lookup returns 0.
        if(mBookNamesList_EN == null) { buildNamesList_EN(context, debug); }

        for (String bookName : mBookNamesList_EN) {
            if (debug) { Log.v(TAG, "getBookPosition: bookName = " + bookName); }
            if (bookName.equals(book)) { break; }
            count++;
        }

        return count;
    }

    /**
     * Reads column 0 of every data row into mBookNamesList_EN, the list shared by getBookPosition
     * and getBookName_EN.
     */
    private static void buildNamesList_EN(Context context, boolean debug) {
        mBookNamesList_EN = new ArrayList<>();

        BufferedReader buf = null;
        try {
            if (debug) { Log.w(TAG, "buildNamesList_EN: trying to get file..."); }
            // reading the book names file from the asset directory.
            InputStream is = context.getAssets().open("BookNames.tsv");

            buf = new BufferedReader(new InputStreamReader(is), 8192);
        } catch (IOException e) {
            if (debug) { e.printStackTrace(); }
        }

        if (buf != null) {
            int count = 0;

            try {
                String line = buf.readLine();  // ignore the header line

                while ((line = buf.readLine()) != null) {
                    count = count + 1;

                    String[] bookNamesArray = line.split("\t");
                    String key = bookNamesArray[0];
                    // Unlike the other builders, every row is added, even one with an empty name,
                    // so list indexes match row positions exactly.
                    mBookNamesList_EN.add(key);
                }

                if (debug) { Log.i(TAG, "buildNamesList_EN: DONE! total book names read = " + count); }
            } catch (NullPointerException e) {
                if (debug) { Log.e(TAG, "buildNamesList_EN: EXCEPTION! NullPointerException"); }
                if (debug) { e.printStackTrace(); }
            } catch (IOException e) {
                if (debug) { Log.e(TAG, "buildNamesList_EN: EXCEPTION! IOException"); }
                if (debug) { e.printStackTrace(); }
            } catch (Exception e) {
                if (debug) { Log.e(TAG, "buildNamesList_EN: EXCEPTION!"); }
                if (debug) { e.printStackTrace(); }
            } finally {
                if (buf != null) {
                    try {
                        buf.close();
                    } catch (IOException e) {
                        if (debug) { e.printStackTrace(); }
                    }
                }
            }
        } else {
            if (debug) { Log.e(TAG, "buildNamesList_EN: NOT READING FILE!"); }
        }
    }

    /**
     * Inverse of getBookPosition; position must be between 0 and the list size minus 1, or
     * List.get throws IndexOutOfBoundsException.
     */
    public static String getBookName_EN(Context context, int position, Boolean debug) {
        if(mBookNamesList_EN == null) { buildNamesList_EN(context, debug); }

        return mBookNamesList_EN.get(position);
    }
}
