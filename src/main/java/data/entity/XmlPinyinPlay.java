/*
 * Holds one pinyin entry: a SysID, the pinyin, its text in Context and a remark. getNodes returns
 * these four names in field order, and getXML returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

public class XmlPinyinPlay extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2212588762725501009L;

    public String SysID;
    public String Pinyin;
    public String Context;
    public String Remark;

    @Override
    public String[] getNodes() {
        String[] arr = { "SysID", "Pinyin", "Context", "Remark" };

        return arr;
    }

    @Override
    public String getXML() {
        return null;
    }

}
