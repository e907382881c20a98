/*
 * Carries one anchor entry: its SysID, the anchor name and a play id and name, all as strings.
 * getNodes lists these four names in field order, and getXML returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

public class XmlAnchorList extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2212588762725501002L;

    public String SysID;
    public String AnchorName;
    public String PlayID;
    public String PlayName;

    @Override
    public String[] getNodes() {
        String[] arr = { "SysID", "AnchorName", "PlayID", "PlayName"};

        return arr;
    }

    @Override
    public String getXML() {
        return null;
    }

}
