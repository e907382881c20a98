/*
 * Holds one character or phrase with its pinyin, plus the recognized text TContext and the string
 * flags that the adapters compare with "1". getNodes names the XML nodes to read, spelled the same
 * as the public fields.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

/**
 * 一个字或词组及其拼音，测试时存放识别出的内容（TContext）和比对结果。
 */
public class XmlPinyinList extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2212588762725501007L;

    public String SysID;
    public String Context;
    public String Pinyin;
    public String IsPinyin;
    public String IsHanzi;
    public String IsEqual;
    public String TContext;

    @Override
    public String[] getNodes() {
        String[] arr = { "SysID", "Context", "Pinyin", "IsPinyin", "IsHanzi", "IsEqual", "TContext" };

        return arr;
    }

    @Override
    public String getXML() {
        return null;
    }

}
