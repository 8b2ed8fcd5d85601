/*
 * Robolectric tests of the news screen (ArticleActivity) and the lost-and-found screen
 * (LostListActivity), checked against the articles and lost items in the test server's data. They
 * cover paging through a load-more footer, the news category filter, failed requests and the
 * detail screens. articles switches the pager to a tab and waits for that page's list. items reads
 * what the list adapter holds. loadMoreFailsOnce breaks one server setting for one footer tap and
 * then restores it.
 */
package com.midelia.czxapp;

import static com.midelia.czxapp.MainMapTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midelia.czxapp.control.widget.X5WebView;
import com.midelia.czxapp.entities.article.Article;
import com.midelia.czxapp.entities.lostfind.Lost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

public class NewsLostTest extends AppTest {

    /** The article list on a news tab, once its first page is in. */
    private static ListView articles(ArticleActivity a, int tab) {
        // Waits for the pager's adapter, switches to the tab, then waits until that tab's fragment
        // has a view and its list has an adapter. Only after that is the list returned.
        ViewPager pager = a.findViewById(R.id.vp_view);
        idleUntil(() -> pager.getAdapter() != null);
        pager.setCurrentItem(tab);
        idleUntil(() -> {
            View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
            return page != null && ((ListView) page.findViewById(R.id.articleListView)).getAdapter() != null;
        });
        return (ListView) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.articleListView);
    }

    /**
     * Skips positions whose item is null, so the count covers only the items and not the footer.
     */
    private static List<Object> items(ListView list) {
        List<Object> out = new ArrayList<Object>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                out.add(adapter.getItem(i));
            }
        }
        return out;
    }

    /** Taps the list's load-more footer. */
    private static void loadMore(ListView list) {
        // Builds the view at the last adapter position, the footer, and clicks it.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    /** Taps load-more while the server refuses the given setting, and dismisses the error it shows. */
    private void loadMoreFailsOnce(ListView list, String setting, String error) {
        // The setting is changed to "another" so the server refuses the request with the given
        // error. The old value is restored in the finally block even if the wait fails.
        String value = server.data.getAsJsonObject("settings").get(setting).getAsString();
        server.data.getAsJsonObject("settings").addProperty(setting, "another");
        try {
            loadMore(list);
            idleUntil(() -> dialogText().contains(error));
        } finally {
            server.data.getAsJsonObject("settings").addProperty(setting, value);
        }
        // After the error is dismissed, the footer must offer loading again rather than stay in
        // its loading state.
        ShadowDialog.getLatestDialog().dismiss();
        // The footer no longer says it is loading.
        assertEquals("加载更多", ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getText().toString());
    }

    @Test
    public void newsTabsListTheirArticlesAndLoadMore() {
        ArticleActivity a = fromMenu(R.id.ll_menu_article, ArticleActivity.class);
        ListView bus = articles(a, 0);
        // The first page holds 10 articles, and one load-more brings the total to 14. Another tap
        // leaves 14, so no further page is added.
        assertEquals(10, items(bus).size());
        assertEquals("公交资讯", ((Article) items(bus).get(0)).TypeName);
        loadMore(bus);
        idleUntil(() -> items(bus).size() == 14);
        loadMore(bus);
        assertEquals(14, items(bus).size());
        // The second tab pages separately and lists none of the 公交资讯 articles.
        ListView general = articles(a, 1);
        assertEquals(10, items(general).size());
        for (Object o : items(general)) {
            assertTrue(!((Article) o).TypeName.equals("公交资讯"));
        }
    }

    @Test
    public void aFailedLoadMoreOfNewsAsksForTheSamePageAgain() {
        ArticleActivity a = fromMenu(R.id.ll_menu_article, ArticleActivity.class);
        ListView general = articles(a, 1);
        // Collects the titles of the articles whose Typeid differs from the one compared, then
        // removes those already on the first page.
        List<String> rest = new ArrayList<String>();
        for (com.google.gson.JsonElement e : server.data.getAsJsonArray("articles")) {
            if (!e.getAsJsonObject().get("Typeid").getAsString().equals("C329C4EE-445C-449B-ADE0-810954AD921B")) {
                rest.add(e.getAsJsonObject().get("Title").getAsString());
            }
        }
        for (Object o : items(general)) {
            rest.remove(((Article) o).Title);
        }
        // After one refused load-more, the retry must bring exactly the 7 remaining titles as
        // items 10 to 16, giving 17 in all. So the failed page is asked for again, not skipped.
        loadMoreFailsOnce(general, "sourceId", "来源错误");
        loadMore(general);
        idleUntil(() -> items(general).size() == 17);
        List<String> shown = new ArrayList<String>();
        for (Object o : items(general).subList(10, 17)) {
            shown.add(((Article) o).Title);
        }
        assertTrue(shown.containsAll(rest) && rest.size() == 7);
    }

    @Test
    public void newsWithoutCategoriesOffersNoFilterAndARebuiltScreenListsAgain() {
        // The category-list request gets an error page, so the screen has no categories. Tapping
        // the filter button must then show no dialog.
        server.errorPages.put("/JTIM/V1.0/InfoPublish/GetTypeList", 200);
        ArticleActivity a;
        try {
            a = fromMenu(R.id.ll_menu_article, ArticleActivity.class);
            idleUntil(() -> dialogText().contains("远程服务器连接失败"));
        } finally {
            server.errorPages.clear();
        }
        ShadowDialog.getLatestDialog().dismiss();
        a.findViewById(R.id.tv_synthesize).performClick();
        a.findViewById(R.id.ll_Right_box).performClick();
        assertEquals("", dialogText());
        // A second screen is built, loaded and recreated, and the rebuilt screen must list its
        // first page of 10 again.
        org.robolectric.android.controller.ActivityController<ArticleActivity> screen = Robolectric.buildActivity(ArticleActivity.class).setup();
        articles(screen.get(), 0);
        screen.recreate();
        assertEquals(10, items(articles(screen.get(), 0)).size());
    }

    @Test
    public void generalNewsFilteredByCategory() {
        ArticleActivity a = fromMenu(R.id.ll_menu_article, ArticleActivity.class);
        ListView general = articles(a, 1);
        a.findViewById(R.id.ll_Right_box).performClick();
        ViewGroup grid = (ViewGroup) inDialog(R.id.gl_serach_item);
        // The filter grid holds 3 categories, each a TextView inside a cell.
        assertEquals(3, grid.getChildCount());
        // All three are chosen at first: leave only 通知公告.
        for (int i = 0; i < 3; i++) {
            TextView item = (TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
            if (!item.getText().toString().equals("通知公告")) {
                item.performClick();
            }
        }
        // With only 通知公告 left, the list reloads to 5 articles, all of that type.
        inDialog(R.id.ll_submit).performClick();
        idleUntil(() -> items(general).size() == 5);
        for (Object o : items(general)) {
            assertEquals("通知公告", ((Article) o).TypeName);
        }
        a.findViewById(R.id.ll_Right_box).performClick();
        // Tapping the second cell again deselects it. The submit then leaves an empty list and
        // shows the no-info view.
        TextView notice = (TextView) ((ViewGroup) ((ViewGroup) inDialog(R.id.gl_serach_item)).getChildAt(1)).getChildAt(0);
        notice.performClick();
        inDialog(R.id.ll_submit).performClick();
        View noInfo = ((View) general.getParent()).findViewById(R.id.ll_no_info);
        idleUntil(() -> noInfo.getVisibility() == View.VISIBLE);
        assertEquals(0, items(general).size());
    }

    @Test
    public void anArticleIsShown() {
        ArticleActivity a = fromMenu(R.id.ll_menu_article, ArticleActivity.class);
        ListView bus = articles(a, 0);
        Article first = (Article) items(bus).get(0);
        // The item click queues an intent, which starts the article screen; its web view must have
        // been loaded with the title and the content.
        bus.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        ArticleViewActivity view = start(ArticleViewActivity.class, next);
        X5WebView web = view.findViewById(R.id.webView);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) web.getView()).getLastLoadDataWithBaseURL();
        // The base URL passed with the loaded data is the article's title.
        assertEquals(first.Title, loaded.baseUrl);
        assertTrue(loaded.data.contains(first.Title));
        assertTrue(loaded.data.contains(first.Content));
    }

    @Test
    public void lostItemsWithCategoriesAndPaging() {
        LostListActivity a = fromMenu(R.id.ll_menu_lost, LostListActivity.class);
        ListView list = a.findViewById(R.id.lostListView);
        // Waits for both the list adapter and the category row, whose texts start with 全部.
        idleUntil(() -> list.getAdapter() != null && ((LinearLayout) a.findViewById(R.id.ll_type)).getChildCount() > 0);
        assertEquals("[全部, 证件, 钱包, 手机, 其他]", texts(a.findViewById(R.id.ll_type)).toString());
        // Pages hold 5 items: 5, then 10, then 12. A further tap adds nothing.
        assertEquals(5, items(list).size());
        loadMore(list);
        idleUntil(() -> items(list).size() == 10);
        loadMore(list);
        idleUntil(() -> items(list).size() == 12);
        loadMore(list);
        assertEquals(12, items(list).size());
    }

    @Test
    public void aLostItemsDetailsAndPhone() {
        LostListActivity a = fromMenu(R.id.ll_menu_lost, LostListActivity.class);
        ListView list = a.findViewById(R.id.lostListView);
        idleUntil(() -> list.getAdapter() != null);
        Lost first = (Lost) items(list).get(0);
        // The detail screen shows the item's name, pickup address and one picture. Tapping the
        // phone number dials it.
        list.performItemClick(null, 0, 0);
        LostViewActivity view = follow(a, LostViewActivity.class);
        assertEquals(first.obj_name, text(view, R.id.tv_obj_name));
        assertEquals(first.pickup_address, text(view, R.id.tv_pickup_address));
        assertEquals(1, ((GridLayout) view.findViewById(R.id.gl_picture_box)).getChildCount());
        view.findViewById(R.id.tv_contact_phone).performClick();
        Intent dial = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + first.contact_phone, dial.getDataString());
    }

    @Test
    public void aFailedRequestIsShownInADialogAndLoadMoreAsksAgain() {
        LostListActivity a = fromMenu(R.id.ll_menu_lost, LostListActivity.class);
        ListView list = a.findViewById(R.id.lostListView);
        idleUntil(() -> list.getAdapter() != null);
        // A refused second page (签名错误), followed by a retry, still loads that page, giving 10
        // items.
        loadMoreFailsOnce(list, "appid", "签名错误");
        loadMore(list);
        idleUntil(() -> items(list).size() == 10);
    }
}
