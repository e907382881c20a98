/*
 * Holds one library entry: a SysID, the LibraryID it belongs to, a title and the text in Context.
 * getNodes returns these four names in field order, and getXML returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

public class XmlLibraryList extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2212588762725501006L;

    public String SysID;
    public String LibraryID;
    public String Title;
    public String Context;

    @Override
    public String[] getNodes() {
        String[] arr = { "SysID", "LibraryID", "Title", "Context"};

        return arr;
    }

    @Override
    public String getXML() {
        return null;
    }

}
