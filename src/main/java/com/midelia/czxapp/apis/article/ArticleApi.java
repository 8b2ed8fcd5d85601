/*
 * Fetches article lists and article type lists from the remote info-publish service without
 * blocking the caller. Each public method stores the caller's listener, then starts a new thread
 * whose Runnable builds a query string, performs an HTTP GET and posts the raw reply to
 * MessageHandler tagged with arg1 (0 for articles, 1 for types). The handler runs on the Looper of
 * the thread that created this instance, parses the JSON with Gson and calls OnSuccess or OnError.
 * One listener field is shared by both requests, so results go to whichever listener was set last.
 */
package com.midelia.czxapp.apis.article;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.CzJtLicensing.CarApi;
import com.midelia.czxapp.apis.RequestUtility;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.article.Article;
import com.midelia.czxapp.entities.article.ArticleType;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleApi {
	private String ApiUrl = "http://api.busapp.example/JTIM/V1.0/";
	/**
	 * Set by every public call before its thread starts and read later by the handler; it must be
	 * non-null when a reply arrives, because the handler calls it without a check.
	 */
	private KXListener.OnListener OnListener = null;
	
	/**
	 * 
	 * @param Page 当前页码
	 * @param TypeIds 文章类型编号
	 * @param Title 标题
	 * @param iBack
	 */
	public void getArticleList(int Page,String[] TypeIds,String Title,KXListener.OnListener iBack) {
		this.OnListener = iBack;
		new Thread(new getArticleListRunnable(Page,TypeIds,Title)).start();
	}
	
	/**
	 * 获取文章类型列表
	 * @param TypeName 类型名称
	 * @param iBack
	 */
	public void getArticleTypeList(String TypeName,KXListener.OnListener iBack){
		this.OnListener = iBack;
		new Thread(new getArticleTypeListRunnable(TypeName)).start();
	}

	/**
	 * Carries one article-list query; Rows stays at 10, so each page holds up to ten articles and
	 * Page selects which block of ten.
	 */
	private class getArticleListRunnable implements Runnable{
		private String SourceId = "YOUR_SOURCE_ID";
		private int Page = 1;
		private int Rows = 10;
		private String[] TypeIds = null;
		private String Title = "";

		public getArticleListRunnable(int Page,String[] TypeIds,String Title){
			this.Page = Page;
			this.TypeIds = TypeIds;
			this.Title = Title;
		}
		
		public void run() {
			String PostUrl = ApiUrl + "InfoPublish/GetInfoPublishList";
			Map<String,String> RequestPropertys = new HashMap<String,String>();
			RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
			RequestPropertys.put("Connection", "Keep-Alive");
			RequestPropertys.put("Charset", "UTF-8");
			System.currentTimeMillis();
			String param = "SourceId="+SourceId;
			// Title must not be null here; an empty title leaves the Title parameter out, and any
			// other title is URL-encoded first.
			if(!this.Title.equals(""))
				param += "&Title="+CarApi.toURLEncoded(this.Title);
			if(TypeIds!=null && TypeIds.length > 0){
				param += "&TypeIds=";
				for (String item : TypeIds) {
					param += item+",";
				}
				// Drops the trailing comma left by the loop, so TypeIds {"3","5"} become
				// TypeIds=3,5; an empty array skips the whole parameter because of the length
				// check above.
				param = param.substring(0,param.length()-1);
			}
			// Example: Page 2, no title and types {"3","5"} give a query ending in
			// &TypeIds=3,5&Page=2&Rows=10.
			param += "&Page="+this.Page+"&Rows="+this.Rows;
			RequestUtility _RequestUtility = new RequestUtility();
			// The parameter string goes separately from the URL; an empty returned string is what
			// the handler treats as a failed connection.
			String returnText = _RequestUtility.httpGet(PostUrl, param);
			
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("result", returnText);
			// arg1 0 tells the handler to decode a list of Article.
			msg.arg1 = 0;
			msg.setData(data);
			MessageHandler.sendMessage(msg);
		}
	}
	
	private class getArticleTypeListRunnable implements Runnable{
		private String TypeName = "";
		
		public getArticleTypeListRunnable(String TypeName){
			this.TypeName = TypeName;
		}
		
		public void run() {
			String PostUrl = ApiUrl + "InfoPublish/GetTypeList";
			Map<String,String> RequestPropertys = new HashMap<String,String>();
			RequestPropertys.put("Content-Type", "application/json; charset=utf-8");
			RequestPropertys.put("Connection", "Keep-Alive");
			RequestPropertys.put("Charset", "UTF-8");
			System.currentTimeMillis();
			// The type name is appended as given, so an empty name sends TypeName= with no value.
			String param = "TypeName="+ this.TypeName;
			RequestUtility _RequestUtility = new RequestUtility();
			String returnText = _RequestUtility.HttpGet(PostUrl, param);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("result", returnText);
			// arg1 1 selects the ArticleType decoding branch in the handler.
			msg.arg1 = 1;
			msg.setData(data);
			MessageHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs ArticleApi; listener callbacks run on that thread, not on the worker.
	 */
	private Handler MessageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String result = data.getString("result");
			// An empty reply is reported with a fixed connection-failure message and never parsed.
			if(result.equals("")){
				OnListener.OnError("\u8fdc\u7a0b\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25");
			}
			else{
				try {
				Gson gson = new Gson();
				switch (msg.arg1) {
				case 0:
					BaseResponse<List<Article>> _BaseResponse = gson.fromJson(result,new TypeToken<BaseResponse<List<Article>>>(){}.getType());
					// Only resCode 10000 counts as success; any other code passes the server's
					// resMsg to OnError.
					if(_BaseResponse.resCode == 10000)
						OnListener.OnSuccess(_BaseResponse);
					else
						OnListener.OnError(_BaseResponse.resMsg);
					break;
				case 1:
					BaseResponse<List<ArticleType>> _BaseResponse2 = gson.fromJson(result,new TypeToken<BaseResponse<List<ArticleType>>>(){}.getType());
					if(_BaseResponse2.resCode == 10000)
						OnListener.OnSuccess(_BaseResponse2);
					else
						OnListener.OnError(_BaseResponse2.resMsg);
					break;
				// An unknown arg1 ends here without calling the listener at all.
				default:
					break;
				}
				} catch (JsonSyntaxException e) { //返回的不是JSON，如错误页
					OnListener.OnError("\u8fdc\u7a0b\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25");
				}
			}
		}
		
	};

}
