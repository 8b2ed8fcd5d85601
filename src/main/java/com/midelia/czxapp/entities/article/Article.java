/*
 * Article record; every field is a string that defaults to empty, PublishTime included.
 */
package com.midelia.czxapp.entities.article;

public class Article {
    public String Id="";
    public String Typeid="";
    public String Title="";
    public String TypeName="";
    public String Content="";
    public String PublishTime="";
}
