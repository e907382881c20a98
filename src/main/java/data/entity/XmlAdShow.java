/*
 * Holds one ad display entry in six public string fields. getNodes returns the same six names in
 * declaration order, and getXML returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

public class XmlAdShow extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2212588762725501009L;

    public String showAdType;
    public String showAdID;
    public String showType;
    public String showTitle;
    public String showImage;
    public String showUpdate;

    @Override
    public String[] getNodes() {
        String[] arr = { "showAdType", "showAdID", "showType", "showTitle", "showImage", "showUpdate" };

        return arr;
    }

    @Override
    public String getXML() {
        return null;
    }

}
