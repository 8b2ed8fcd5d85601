/*
 * Article category with a display name and an integer Sort order.
 */
package com.midelia.czxapp.entities.article;

public class ArticleType {
    public String Id="";
    public String TypeName="";
    public int Sort=0;
}
