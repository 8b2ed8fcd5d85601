/*
 * Displays the article stored in KXUtil.SelectedArticle as a locally built HTML page in an
 * X5WebView. onCreate configures the web view, builds a header from the escaped title and publish
 * time, wraps it with inline CSS and the article body, and loads the result; the left box closes
 * the screen. KXUtil.SelectedArticle must be set before this activity starts, because onCreate
 * reads its fields directly.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.control.dialog.ICommonDialog;
import com.midelia.czxapp.control.widget.X5WebView;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;

public class ArticleViewActivity  extends Activity {
	private Context        context                        ;
	private int            ArticleId                  = 0 ;
	private LinearLayout   ll_Left_Box,ll_Right_box       ;
	private ICommonDialog  waitdialog                     ;
	private X5WebView      webView                        ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_view);
		//获取视图
		ll_Left_Box    = (LinearLayout)findViewById(R.id.ll_Left_Box)   ;
		ll_Right_box   = (LinearLayout)findViewById(R.id.ll_Right_box)  ;
		webView        = (X5WebView)findViewById(R.id.webView)          ;
		context        = this                                           ;
		//设置
    	WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        // Overridden further down by SINGLE_COLUMN, which is the value the page actually gets.
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        // Wide viewport support lets the page's viewport meta tag decide the layout width.
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // No explicit upper bound is set on the application cache size.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir with mode 0 returns an app-private directory, creating it if it is absent.
        webSetting.setAppCachePath(this.getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(this.getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", 0)
                .getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // createInstance must come before getInstance, which returns the instance created here.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    	// Fully transparent, so the activity's background shows wherever the page paints nothing.
    	webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
       
        //标题
    	String Title="<div class=\"head\">";
		// The title and publish time are HTML-escaped; String.valueOf turns a null field into the
		// text null rather than failing.
		Title+="<h2 class=\"title\">"+TextUtils.htmlEncode(String.valueOf(KXUtil.SelectedArticle.Title))+"</h2>";
		Title+="<div class=\"info\"><span class=\"yi\"> "+TextUtils.htmlEncode(String.valueOf(KXUtil.SelectedArticle.PublishTime))+" </span></div>";
		Title+="</div>";
		//内容
		String Context="<html><head>";
			Context+="<meta http-equiv=\"Content-Type\" content=\"application/vnd.wap.xhtml+xml; charset=UTF-8\"/>";
			Context+="<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>";
			Context+="<meta content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" name=\"viewport\"/>";

			Context+="	<style>";
			Context+="	img{";
			Context+="	 max-width:100%;";
			Context+="	 height:auto;";
			Context+="	}";
			Context+=".cnt{font-size:12px;word-break: break-all; background:#fff;}";
			Context+="*+html .cnt{font-size:12px; margin:0px;word-break: break-all; background:#fff;}";

			Context+="	.head{margin:0px 25px 0px 10px;}";
			Context+=".head .title{font-weight: bold;font-size: 16px;line-height: 35px;border-bottom: #d3d3d3 1px solid;text-align: center;color:#000000; padding-top:8px; padding-bottom:5px;}";
			Context+=".head .info{text-align:center; line-height:18px; font-size:12px;}";

			Context+=".main{margin:15px;margin-top:5px;}";
			Context+=".main .paragraph1{text-indent:20px; line-height:28px;/* height:200px;overflow-y: scroll; margin-bottom:15px;*/}";
			Context+=".main .cnt_m{font-size:14px;padding:5px;text-indent:0px;height: 120px;";
			Context+="overflow-y: scroll;}";
			
			Context+="	.main .list_b{overflow:hidden; padding-bottom:10px; margin-bottom:10px; border-bottom:1px solid #d6d6d6; }";
			Context+=".main .name1{float:left; margin-top:12px;color:#666; font-weight:bold; font-size:13px;}";
			Context+="	.main .end{text-align:right; line-height:28px; margin-bottom:10px;}";
			Context+="	.main p{ line-height:28px;}";
			
			Context+=".head_a{background:#f6f6f4;padding-bottom:10px; padding-top:10px; padding-left:15px;}";
			Context+=".head_a .paragraph1{}";
			Context+=".head_a a.tit{color:#333; margin-right:10px; font-size:12px; border-right:1px solid #333; padding-right:10px;}";
			Context+=".head_a a.tit:hover{color:#333; margin-right:10px; text-decoration: underline;}";
			Context+=".head_a  a.none{border:0;}";
			Context+="	</style>";
			
			// Content is inserted as markup without escaping, so the article's own tags render
			// inside the paragraph.
			Context+="</head><body><div class=\"cnt\">"+Title+"<div class=\"main\"><p class=\"paragraph1\">"+KXUtil.SelectedArticle.Content+"</p></div></div></body></html>";
			
		
		// The title serves as the base URL for resolving relative links and images; the page is
		// passed as UTF-8 text/html with no history URL.
		webView.loadDataWithBaseURL(KXUtil.SelectedArticle.Title,Context,"text/html","utf-8",null);
		
		//添加关闭事件
		ll_Left_Box.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();//返回
				
			}});

	}	
	
	
	
}
