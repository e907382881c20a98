/*
 * Holds one forum comment record: its SysID, the ForumID it belongs to, the text in MContext, the
 * creator's id, name, head image, sex and rank, and the time, prize sum and remark. getNodes
 * returns all eleven field names in declaration order, and getXML returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

public class XmlForumComm extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2212588762725501009L;

    public String SysID;
    public String ForumID;
    public String MContext;
    public String CreateID;
    public String Creater;
    public String HeadImgUrl;
    public String Sex;
    public String UserRank;
    public String CreateTime;
    public String PrizeSum;
    public String Remark;


    @Override
    public String[] getNodes() {
        String[] arr = { "SysID", "ForumID", "MContext", "CreateID", "Creater", "HeadImgUrl", "Sex", "UserRank", "CreateTime", "PrizeSum", "Remark"};

        return arr;
    }

    @Override
    public String getXML() {
        return null;
    }

}
