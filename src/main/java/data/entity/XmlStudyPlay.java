/*
 * Plain serializable holder of five fields, three of them int; unlike the other entities it does
 * not extend BaseEntity.
 */
package data.entity;

import java.io.Serializable;

public class XmlStudyPlay implements Serializable {
    private static final long serialVersionUID = 2212588762725501005L;

    public int SysID;
    public String PlayID;
    public String Context;
    public int Sleep;
    public int IsChe;


}
