/*
 * Holds one test item as parsed from XML and as cached in the Testlist table. TestType selects the
 * kind of item, and SysID is the item ID that the table stores as TestID. getNodes lists node
 * names identical to the field names.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

/**
 * 测试题目（词组、文章、绕口令、每日阅读、诗词），本地缓存在 Testlist 表。
 */
public class XmlTestList extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2212588762725501004L;

    //题目ID
    public String SysID;
    //类型（2:词组，3:测试文章，4:绕口令，7:每日阅读，8:诗词）
    public String TestType;
    public String Title;
    public String Context;
    public String ToUrl;

    @Override
    public String[] getNodes() {
        String[] arr = { "SysID", "TestType", "Title", "Context", "ToUrl" };

        return arr;
    }

    @Override
    public String getXML() {
        return null;
    }

}
