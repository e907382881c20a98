/*
 * Checks the Testlist cache, whose rows are keyed by both SysID and TestType. One TestlistDBUtil
 * writes a test and a second, separate instance reads it back, the way one screen hands a test to
 * the next. update replaces the row for an existing (id, type) pair and inserts a row for a new
 * pair. The row count is read straight from the table, so a duplicate would show even if getid hid
 * it.
 */
package data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import data.entity.XmlTestList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestlistDBUtilTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new InitDBUtil(app).initDB();
    }

    /**
     * ToUrl is always "", so that every column the tests don't care about still has a value.
     */
    private static XmlTestList test(String id, String type, String title, String context) {
        XmlTestList t = new XmlTestList();
        t.SysID = id;
        t.TestType = type;
        t.Title = title;
        t.Context = context;
        t.ToUrl = "";
        return t;
    }

    private int rows() {
        // Counts through a plain DBUtil with raw SQL, independent of TestlistDBUtil's own queries;
        // the cursor is closed after its single value is read.
        Cursor c = new DBUtil(app).getReadableDatabase().rawQuery("select count(*) from Testlist", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** A study screen stores the fetched test; the test screen opened next reads it by id and type. */
    @Test
    public void storedTestIsReadByNextScreen() {
        TestlistDBUtil studyScreen = new TestlistDBUtil(app);
        assertFalse(studyScreen.isExist("12", "2"));
        assertTrue(studyScreen.insert(test("12", "2", "词组一", "春天 花朵")) > 0);

        // A new instance shares nothing with studyScreen except the database, so this read proves
        // that the row was stored.
        TestlistDBUtil testScreen = new TestlistDBUtil(app);
        assertTrue(testScreen.isExist("12", "2"));
        XmlTestList read = testScreen.getid("12", "2");
        assertEquals("12", read.SysID);
        assertEquals("2", read.TestType);
        assertEquals("词组一", read.Title);
        assertEquals("春天 花朵", read.Context);
    }

    /** update replaces the row of the same id and type, adds one otherwise; the type is part of the key. */
    @Test
    public void updateIsKeyedByIdAndType() {
        TestlistDBUtil db = new TestlistDBUtil(app);
        assertTrue(db.update(test("7", "3", "文章", "第一段")));
        // Same id "7" and type "3": the row is replaced, so the count stays at 1 and the Context
        // holds both paragraphs.
        assertTrue(db.update(test("7", "3", "文章", "第一段\r\n第二段")));
        assertEquals(1, rows());
        assertEquals("第一段\r\n第二段", db.getid("7", "3").Context);

        assertFalse(db.isExist("7", "4"));
        // Same id but type "4" is a different key, so a second row is added and the type-3 row is
        // left as it was.
        assertTrue(db.update(test("7", "4", "绕口令", "四是四")));
        assertEquals(2, rows());
        assertEquals("第一段\r\n第二段", db.getid("7", "3").Context);
        assertEquals("四是四", db.getid("7", "4").Context);
    }
}
