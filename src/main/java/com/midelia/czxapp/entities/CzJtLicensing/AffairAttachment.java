/*
 * An attachment of an Affair, listed in its Attachment field and pointing back through AffairId.
 */
package com.midelia.czxapp.entities.CzJtLicensing;

public class AffairAttachment {
    public String Id="";//文件内码
    public String FormName="";//	附件名称
    public String FilePath="";//	文件地址
    public String AffairId="";//事项代码
}
