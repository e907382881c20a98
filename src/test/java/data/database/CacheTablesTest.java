/*
 * Checks the local SQLite caches behind the list screens. The library cache is written with
 * update, keyed on LibraryID, so fetching a list again replaces rows instead of adding them.
 * Practices are inserted under a generated id that is then used to read, check and delete the row.
 */
package data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import data.entity.XmlLibraryList;
import data.entity.XmlPracticeList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheTablesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Builds the tables before each test; later checks for empty lists assume that no rows are
        // left from other tests.
        new InitDBUtil(app).initDB();
    }

    private static XmlLibraryList library(String id, String title, String context) {
        XmlLibraryList l = new XmlLibraryList();
        l.LibraryID = id;
        l.Title = title;
        l.Context = context;
        return l;
    }

    /** The library list is refetched into the cache by LibraryID: no duplicates, the text filled later is kept, deleteAll empties it. */
    @Test
    public void libraryCacheUpsertsByLibraryId() {
        LibrarylistDBUtil db = new LibrarylistDBUtil(app);
        db.update(library("5", "春", ""));
        db.update(library("6", "夏", ""));
        // The same LibraryID again: the row is replaced, so there are still two rows, and the
        // Context now holds the text.
        db.update(library("5", "春", "盼望着，盼望着"));
        assertEquals(2, db.getlist().size());
        assertEquals("盼望着，盼望着", db.getid("5").Context);
        // The replaced row keeps its place at the front, ahead of "6".
        assertEquals("5", db.getlist().get(0).LibraryID);

        db.deleteAll();
        assertEquals(0, db.getlist().size());
        assertFalse(db.isExist("5"));
    }

    /** A created practice gets a local id that reads it back; delete removes it. */
    @Test
    public void practiceInsertReadDelete() {
        PracticelistDBUtil db = new PracticelistDBUtil(app);
        XmlPracticeList p = new XmlPracticeList();
        p.StudyID = "0";
        p.Title = "练习";
        p.Context = "大家好";
        p.MuiscID = "0";
        p.SpeedValue = "5";
        p.ReadType = "1";
        // insert returns the generated row id; the other calls take it back as a string.
        int id = db.insert(p);
        assertTrue(id > 0);
        assertEquals("大家好", db.getid(id + "").Context);
        assertTrue(db.isExist(id + ""));

        db.delete(id + "");
        assertFalse(db.isExist(id + ""));
        // Only this one row was ever added, so after it is deleted the list is empty.
        assertEquals(0, db.getlist().size());
    }
}
