/*
 * Combines one home-screen record's ad display data, the same six fields as XmlAdShow, with four
 * Daystudy fields for a daily study item. getNodes returns all ten names in declaration order, and
 * getXML returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

public class XmlHomeData extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2212588762725501011L;

    public String showAdType;
    public String showAdID;
    public String showType;
    public String showTitle;
    public String showImage;
    public String showUpdate;

    public String DaystudyId;
    public String DaystudyTitle;
    public String DaystudySubTitle;
    public String DaystudyTestType;

    @Override
    public String[] getNodes() {
        String[] arr = { "showAdType", "showAdID", "showType", "showTitle", "showImage", "showUpdate", "DaystudyId", "DaystudyTitle","DaystudySubTitle","DaystudyTestType" };

        return arr;
    }

    @Override
    public String getXML() {
        return null;
    }

}
