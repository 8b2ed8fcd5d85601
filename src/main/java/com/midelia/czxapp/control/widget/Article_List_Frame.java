/*
 * Shows a paged list of articles filtered by type ids and a title, fetched through ArticleApi.
 * Page, Total and the article list are shared between the list view's refresh and load callbacks
 * and the response handler in getData. A refresh or a filter change sets Page to 1 and the reply
 * replaces the list, while loading more raises Page and appends the reply. Tapping a row opens
 * ArticleViewActivity after storing the article in a static field.
 */
package com.midelia.czxapp.control.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.midelia.czxapp.ArticleViewActivity;
import com.midelia.czxapp.R;
import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.article.ArticleApi;
import com.midelia.czxapp.control.Adapter.ArticleListViewAdapter;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.article.Article;

import java.util.ArrayList;
import java.util.List;

public class Article_List_Frame extends Fragment {

    private Context context;

    /**
     * Total is the count reported by the last successful reply; Page is the last page requested,
     * counted from 1.
     */
    private int Total = 0;
    private int Page = 1;
    /**
     * Rows is used only to decide whether more pages remain; it is not sent with the request.
     */
    private int Rows = 10;

    private String[] TypeIds;
    private String Title;

    //listview
    private CustomListView articleListView;
    private LinearLayout ll_no_info;
    private ArticleListViewAdapter mAdapter;

    private int width = 0;
    /**
     * A page-1 reply replaces this reference, so the adapter is rebuilt then; later pages are
     * appended and the adapter is only notified.
     */
    private List<Article> _ArticleList = new ArrayList<Article>();

    /**
     * Optional observer, told of each reply after the list is updated and of each error.
     */
    private KXListener.OnListener OnListener = null;
    public Article_List_Frame(Context context,int width,String Title,String[] TypeIds){
        this.context = context;
        this.TypeIds = TypeIds;
        this.Title = Title;
        this.width = width;
    }

    public void SetOnListener(KXListener.OnListener OnListener) {
        this.OnListener = OnListener;
    }

    /**
     * Restarts from page 1 with the new filter; the view must already be created, because the
     * reply handler uses the list view.
     */
    public void SetTypeIds(String[] TypeIds) {
        this.TypeIds = TypeIds;
        this.Page = 1;
        getData();
    }

    public void SetTitle(String Title) {
        this.Title = Title;
        this.Page = 1;
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.article_view_pager, container, false);

        articleListView = view.findViewById(R.id.articleListView);

        ll_no_info = view.findViewById(R.id.ll_no_info);
        ll_no_info.setVisibility(View.GONE);


        articleListView.setEnables(true, true);

        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen article reaches the next screen through this static field, since the
                // intent carries no extras.
                KXUtil.SelectedArticle = mAdapter.getItem(i);
                Intent intent = new Intent(context,ArticleViewActivity.class);
                startActivity(intent);
            }
        });
        articleListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                Page = 1;
                getData();
            }

            @Override
            public void onLoading() {
                // More pages exist only while Total exceeds the rows already covered: with Total
                // 25 and Rows 10, page 2 covers 20 so page 3 is loaded, and on page 3, 30 is not
                // below 25 so loading just ends.
                if (Total > Page * Rows) {
                    Page++;
                    getData();

                } else {
                    articleListView.onRefreshComplete();
                }
            }
        });
        getData();
        return view;
    }

    //获取数据
    private void getData() {
        // Page at request time is kept so a late reply can be matched against the current Page.
        final int page = Page;
        ArticleApi _ArticleApi = new ArticleApi();
        _ArticleApi.getArticleList(Page, TypeIds, Title, new KXListener.OnListener() {
            @Override
            public void OnSuccess(Object obj) {
                // A page asked for before the filter or a refresh set Page back is dropped.
                if (page != Page) return;

                BaseResponse<List<Article>> _BaseResponse = (BaseResponse<List<Article>>) obj;
                Total = _BaseResponse.Total;
                // Page 1 starts a fresh list, and the empty-state panel is shown only when it has
                // no rows.
                if (Page == 1) {
                    _ArticleList = _BaseResponse.value;
                    if (_ArticleList.size() == 0) {
                        ll_no_info.setVisibility(View.VISIBLE);
                    } else {
                        ll_no_info.setVisibility(View.GONE);
                    }
                    mAdapter = new ArticleListViewAdapter(context, width, _ArticleList, articleListView);
                    articleListView.setAdapter(mAdapter);
                    articleListView.onRefreshComplete();
                } else {
                    // A later page adds its rows to the end of the list the adapter already holds.
                    _ArticleList.addAll(_BaseResponse.value);
                    mAdapter.notifyDataSetChanged();
                    articleListView.onRefreshComplete();
                }
                // The observer gets the raw response object, after the list has been updated.
                if(OnListener!=null)OnListener.OnSuccess(obj);
            }

            @Override
            public void OnError(String Message) {
                // The list is left unchanged and its loading indicator ends; a failed later page
                // takes Page back to the last page received.
                if (Page > 1) Page--;
                articleListView.onRefreshComplete();
                if(OnListener!=null)OnListener.OnError(Message);
            }
        });
    }
}
