/*
 * Describes one course entry with an id, title, image name, URL to open and remark, all as
 * strings. getNodes returns these five names in declaration order, and getXML returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

public class XmlCourse extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2212588762725501009L;

    public String SysID;
    public String Title;
    public String ImgName;
    public String OpenUrl;
    public String Remark;

    @Override
    public String[] getNodes() {
        String[] arr = { "SysID", "Title", "ImgName", "OpenUrl", "Remark" };

        return arr;
    }

    @Override
    public String getXML() {
        return null;
    }

}
