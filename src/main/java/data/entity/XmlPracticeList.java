/*
 * Carries one practice entry whose nine string fields have the same names as the Practicelist
 * columns that PracticelistDBUtil reads and writes, with AnchorList stored as a single string.
 * getNodes returns the nine names in field order, and getXML returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

public class XmlPracticeList extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2212588762725501003L;

    public String SysID;
    public String StudyID;
    public String Title;
    public String Context;
    public String MuiscID;
    public String MuiscName;
    public String SpeedValue;
    public String ReadType;
    public String AnchorList;



    @Override
    public String[] getNodes() {
        String[] arr = { "SysID", "StudyID", "Title", "Context", "MuiscID", "MuiscName", "SpeedValue", "ReadType","AnchorList" };

        return arr;
    }

    @Override
    public String getXML() {
        return null;
    }

}
