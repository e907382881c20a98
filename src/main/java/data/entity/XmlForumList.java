/*
 * Holds one forum post record with sound details, text, creator data and counters, in nineteen
 * public string fields. getNodes returns all nineteen names in declaration order, and getXML
 * returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

public class XmlForumList extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2212588762725501008L;

    public String SysID;
    public String ForumID;
    public String SoundID;
    public String SoundFile;
    public String SoundTime;
    public String SoundTitle;
    public String MContext;
    public String PrizeSum;
    public String Creater;
    public String CreateID;
    public String ShowCreate;
    public String CreateTime;
    /**
     * Counts such as ReadNum, CommNum and PraiseNum are strings like every other field, so callers
     * must parse them before doing arithmetic.
     */
    public String ReadNum;
    public String CommNum;
    public String PraiseNum;
    public String HeadImgUrl;
    public String Sex;
    public String UserRank;
    public String Remark;


    @Override
    public String[] getNodes() {
        String[] arr = { "SysID", "ForumID", "SoundID", "SoundFile", "SoundTime", "SoundTitle", "MContext", "PrizeSum", "Creater", "CreateID", "ShowCreate", "CreateTime", "ReadNum", "CommNum", "PraiseNum", "HeadImgUrl", "Sex", "UserRank", "Remark" };

        return arr;
    }

    @Override
    public String getXML() {
        return null;
    }

}
