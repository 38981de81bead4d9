/*
 * Shows one TongRenItemBean article in a WebView by wrapping its escaped title and author and its
 * raw HTML description in a page that loads a shared stylesheet and scripts. The article comes
 * from the inherited item field. The previous and next buttons appear only when the matching link
 * is non-empty, and a click on either starts a SingleRenTask for that link. setArticle swaps in a
 * new item and redraws the counts, the buttons and the page. View references are dropped in
 * onDestroyView.
 */
package com.netease.qiannvhelper.feed;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.TongRenItemBean;
import com.netease.qiannvhelper.fetch.SingleRenTask;

public class ArticleFragment extends TongRenDetailFragment {

    private WebView webView;
    private Button preChapterButton;
    private Button nextChapterButton;
    public SingleRenTask loader;

    /**
     * With no item, both buttons are hidden; otherwise each button shows only for a non-empty
     * link. For example, preLink "" with a non-empty nextLink shows only the next button.
     * INVISIBLE keeps the layout space, and the links must not be null because length() is called
     * on them.
     */
    private void updateChapterButtons() {
        if (item == null) {
            preChapterButton.setVisibility(View.INVISIBLE);
            nextChapterButton.setVisibility(View.INVISIBLE);
        } else {
            if (item.preLink.length() > 0) {
                preChapterButton.setVisibility(View.VISIBLE);
            } else {
                preChapterButton.setVisibility(View.INVISIBLE);
            }
            if (item.nextLink.length() > 0) {
                nextChapterButton.setVisibility(View.VISIBLE);
            } else {
                nextChapterButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds a whole HTML document. Title and author are HTML-escaped, but description goes in as
     * raw markup. Requires a non-null item.
     */
    private void loadArticleHtml() {
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE HTML><html><head>")
                .append("<meta charset=\"UTF-8\">")
                .append("<link type=\"text/css\" rel=\"stylesheet\" href=\"").append("http://res.assets.example/qt/14/0926_tongrenapp/css/style.css").append("\" />")
                .append("<meta content=\"width=device-width,user-scalable=no\" name=\"viewport\">")
                .append("<script charset=\"gb2312\" src=\"http://res.common.example/comm/js/jquery.last.js\"></script>")
                .append("</head><body>")
                .append("<section id=\"main\">")
                .append("<div class=\"title\"><span>")
                .append(htmlText(item.title)).append("</span>").append(htmlText(item.author))
                .append("</div>")
                .append(item.description)
                .append("</section>")
                .append("<script type=\"text/javascript\" src=\"").append("http://res.assets.example/qt/14/0926_tongrenapp/js/common.js").append("\"></script>")
                .append("</body></html>");
        // With a null base URL only absolute resource links resolve, so the stylesheet and scripts
        // use full URLs. The "utf-8" encoding matches the page's meta charset.
        webView.loadDataWithBaseURL(null, builder.toString(), "text/html", "utf-8", null);
    }

    /**
     * Escapes characters such as <, > and & so that names show as text. Null passes through
     * unchanged, and StringBuilder then appends it as "null".
     */
    private static String htmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Stores the item as a Parcelable under "data" in the arguments, which are kept when the
     * fragment is recreated.
     */
    public static ArticleFragment newInstance(TongRenItemBean item) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tong_ren_article, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preChapterButton = (Button) view.findViewById(R.id.button_pre_chapter);
        preChapterButton.setOnClickListener(this);
        nextChapterButton = (Button) view.findViewById(R.id.button_next_chapter);
        nextChapterButton.setOnClickListener(this);
        webView = (WebView) view.findViewById(R.id.webview);

        webView.clearHistory();
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        // Scripts, DOM storage, the app cache and databases are enabled for the page's scripts;
        // the app cache sits in the activity's cache directory.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());

        webView.setWebChromeClient(new ArticleChromeClient(this));
        webView.setWebViewClient(new ArticleWebViewClient(this));

        // Runs only after the buttons and WebView are set up, because both methods write into
        // them.
        updateChapterButtons();
        loadArticleHtml();
    }

    /**
     * Call only while the view exists, since this touches the buttons and webView. refreshCounts
     * runs before the buttons and the page are redrawn from the new item.
     */
    public void setArticle(TongRenItemBean item) {
        this.item = item;
        refreshCounts();
        updateChapterButtons();
        loadArticleHtml();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops references to the destroyed views, because the fragment itself can outlive them.
        webView = null;
        preChapterButton = null;
        nextChapterButton = null;
    }

    @Override
    public void onClick(View view) {
        // The parent class handles its own clicks first. Each chapter button starts a
        // SingleRenTask for its link and is visible only when that link is non-empty.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.button_pre_chapter: {
                new SingleRenTask(this, item.preLink).execute();
                break;
            }
            case R.id.button_next_chapter: {
                new SingleRenTask(this, item.nextLink).execute();
                break;
            }
        }
    }
}
