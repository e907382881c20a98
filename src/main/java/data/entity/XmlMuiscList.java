/*
 * Pairs a music SysID with its name. getNodes returns these two field names in order, and getXML
 * returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

public class XmlMuiscList extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2212588762725501001L;

    public String SysID;
    public String MuiscName;

    @Override
    public String[] getNodes() {
        String[] arr = { "SysID", "MuiscName" };

        return arr;
    }

    @Override
    public String getXML() {
        return null;
    }

}
