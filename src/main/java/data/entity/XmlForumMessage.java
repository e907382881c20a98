/*
 * Holds one forum message record with eight string fields, including the IfRead flag and a
 * MessageID separate from SysID. getNodes returns the eight names in declaration order, and getXML
 * returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

public class XmlForumMessage extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2212588762725501009L;

    public String SysID;
    public String ForumID;
    public String MContext;
    public String IfRead;
    public String MessageID;
    public String CreateID;
    public String Creater;
    public String CreateTime;

    @Override
    public String[] getNodes() {
        String[] arr = { "SysID", "ForumID", "MContext", "IfRead", "MessageID", "CreateID", "Creater", "CreateTime"};

        return arr;
    }

    @Override
    public String getXML() {
        return null;
    }

}
