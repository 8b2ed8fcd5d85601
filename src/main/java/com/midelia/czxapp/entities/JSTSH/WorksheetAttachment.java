/*
 * One attachment on a Foreign work order, carrying the file content inline as text in FileData.
 */
package com.midelia.czxapp.entities.JSTSH;

public class WorksheetAttachment {
    public String AttachName="";//附件名称
    public double FileSize=0;	//附件大小
    public String FileType="";	//附件类型
    public String FileData="";//附件ASCII
}
