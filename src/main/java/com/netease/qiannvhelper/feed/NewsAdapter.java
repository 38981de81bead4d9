/*
 * Feeds the news RecyclerView from the fragment's shared lists: a banner header at position 0 when
 * bannerItems is non-empty, one row per news item, then one load-more footer. Binding the footer
 * starts a fetch of the next page when the footer reports more pages. refreshFooter maps the
 * fragment's refresh, error, loading and paging state onto the footer. The first bound news row
 * registers a layout listener that measures the title width, and rows then hide their introduction
 * when the title is wider than that.
 */
package com.netease.qiannvhelper.feed;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.NewsItem;
import com.netease.qiannvhelper.fetch.NewsFetchTask;
import com.netease.qiannvhelper.view.LoadMoreViewHolder;

public class NewsAdapter extends RecyclerView.Adapter {

    /**
     * Created once and returned for every header request, so refreshHeader can reach its banner
     * pager.
     */
    public BannerViewHolder headerHolder;
    /**
     * Kept as a single instance, created lazily in onCreateViewHolder, so refreshFooter can update
     * it outside a bind.
     */
    public LoadMoreViewHolder footerView;
    final NewsFragment fragment;
    // 0: not measured yet, 1: measuring, otherwise the measured title width
    public int titleWidth = 0;

    public NewsAdapter(NewsFragment fragment) {
        this.fragment = fragment;
    }

    // 0: banner header, 1: news item, 2: load-more footer
    @Override
    public int getItemViewType(int position) {
        // Before both lists exist only the footer can be shown, matching getItemCount's count of
        // 1.
        if (this.fragment.bannerItems == null || this.fragment.newsItems == null) {
            return 2;
        }
        // Without a banner, 3 news items give news at positions 0..2 and the footer at 3. With a
        // banner they shift by one: header at 0, news at 1..3, footer at 4.
        if (this.fragment.bannerItems.size() <= 0) {
            return this.fragment.newsItems.size() > position ? 1 : 2;
        } else {
            if (position == 0) {
                return 0;
            }
            return this.fragment.newsItems.size() + 1 > position ? 1 : 2;
        }
    }

    @Override
    public int getItemCount() {
        if (!this.fragment.hasError) {
            // Counts the banner row if any, one row per news item and the footer, e.g. banner plus
            // 5 news gives 7. bannerItems is read whenever newsItems is set, which parseNews keeps
            // valid by assigning both together.
            return this.fragment.newsItems != null ? (this.fragment.bannerItems.size() > 0 ? 1 : 0) + (this.fragment.newsItems.size() + 1) : 1;
        } else {
            return this.fragment.newsItems != null ? (this.fragment.bannerItems.size() > 0 ? 1 : 0) + this.fragment.newsItems.size() + 1 : 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            // Header and footer views are inflated only once and reused for every later request of
            // that type.
            if (this.headerHolder == null) {
                this.headerHolder = new BannerViewHolder(this.fragment, inflater.inflate(R.layout.item_news_head, parent, false));
            }
            return this.headerHolder;
        } else if (viewType == 2) {
            if (this.footerView == null) {
                this.footerView = new LoadMoreViewHolder(inflater, parent, this.fragment);
                // Applies the current fragment state at once, so a new footer does not start in a
                // stale state.
                refreshFooter();
            }
            return this.footerView;
        } else {
            return new NewsViewHolder(this.fragment, inflater.inflate(R.layout.item_news, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Scrolling the footer into view is what loads page currentPage + 1; a task is started on
        // each such bind while the footer reports more pages.
        if (getItemViewType(position) == 2) {
            if (this.footerView.isHasMore()) {
                new NewsFetchTask(this.fragment, this.fragment.currentPage + 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if (getItemViewType(position) == 1) {
            int newsPos;
            if (this.fragment.bannerItems.size() > 0) {
                // Removes the header row, so with a banner, position 1 maps to newsItems[0].
                newsPos = position - 1;
            } else {
                newsPos = position;
            }
            NewsItem newsItem = (NewsItem) this.fragment.newsItems.get(newsPos);
            if (holder instanceof NewsViewHolder) {
                NewsViewHolder newsHolder = (NewsViewHolder) holder;
                newsHolder.newsItem = newsItem;
                // CENTER_INSIDE suits the loading placeholder, and NewsImageListener switches to
                // CENTER_CROP when the image arrives. It is reset on every bind because a reused
                // holder may still have the previous row's crop mode.
                newsHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                newsHolder.dateView.setText(newsItem.date);
                newsHolder.introView.setText(newsItem.description);
                newsHolder.titleView.setText(newsItem.title);
                if (this.titleWidth == 0) {
                    // Setting 1 before registering means only the first row bound while unmeasured
                    // adds a listener. Rows bound before the width is stored skip the visibility
                    // check until TitleLayoutListener rebinds them all.
                    this.titleWidth = 1;
                    newsHolder.titleView.getViewTreeObserver().addOnGlobalLayoutListener(new TitleLayoutListener(this, newsHolder));
                }
                if (this.titleWidth > 1) {
                    updateIntroVisibility(newsHolder, newsItem.title);
                }
                // Rows without an image url show the cropped default drawable and return before
                // any Glide request is made.
                if (TextUtils.isEmpty(newsItem.imageUrl)) {
                    newsHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    newsHolder.imageView.setImageResource(R.drawable.status_image_news_default);
                    return;
                }
                // The request is tied to the fragment's lifecycle; the loading drawable shows
                // first and the error drawable replaces it on failure.
                Glide.with(this.fragment).load(newsItem.imageUrl).error(R.drawable.status_image_load_error).placeholder(R.drawable.status_image_loading).listener(new NewsImageListener(this, newsHolder)).into(newsHolder.imageView);
            }
        }
    }

    /**
     * The first matching check wins, so a refresh in progress hides the footer even if an error is
     * set, and an error outranks a running loader. It reads refreshLayout, so it only works while
     * the fragment's view exists.
     */
    public void refreshFooter() {
        if (this.footerView != null) {
            if (this.fragment.refreshLayout.isRefreshing()) {
                this.footerView.setStateNoShow();
            } else if (this.fragment.hasError) {
                this.footerView.setStateError();
            } else if (this.fragment.newsLoader != null) {
                this.footerView.setStateLoading();
            } else if (this.fragment.newsItems == null) {
                this.footerView.setStatePullDownToReload();
            } else if (this.fragment.newsItems.size() == 0) {
                this.footerView.setStateNothing();
            } else if (this.fragment.currentPage < this.fragment.pageCount) {
                this.footerView.setStateHasMore();
            } else {
                this.footerView.setStateNoMore();
            }
        }
    }

    /**
     * Called after itemCount news items were appended. The first new row sits at the old news
     * count, plus one for a banner row: e.g. 10 news now, 4 of them new, with a banner, inserts 4
     * rows at position 7.
     */
    public void notifyTailChanged(int itemCount) {
        int newsIndex = this.fragment.newsItems.size() - itemCount;
        if (this.fragment.bannerItems.size() > 0) {
            newsIndex++;
        }
        notifyItemRangeInserted(newsIndex, itemCount);
    }

    // Hides the introduction when the title does not fit on one line
    private void updateIntroVisibility(NewsViewHolder holder, String title) {
        // measureText gives the title's width in pixels as one unbroken line, which is compared
        // against the measured width of the title area.
        if (holder.titleView.getPaint().measureText(title) > this.titleWidth) {
            // INVISIBLE keeps the row height. Both are set because holders are reused.
            holder.introView.setVisibility(View.INVISIBLE);
        } else {
            holder.introView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the banner pager's adapter so it picks up a replaced bannerItems list; this does
     * nothing before a header exists.
     */
    public void refreshHeader() {
        if (this.headerHolder != null && this.headerHolder.bannerAdapter != null) {
            this.headerHolder.reloadBanner();
        }
    }
}
