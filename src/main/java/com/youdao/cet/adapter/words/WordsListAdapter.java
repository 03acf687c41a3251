/*
 * Lists words with sticky first-letter headers and fills in each word's translation lazily by
 * parsing its stored JSON on a background HandlerThread. The constructor starts that thread and
 * queues a first message that begins a background pass through the list in chunks of PARSE_NUM.
 * Each background message re-queues the next until the end is reached. Scroll events push a PARSE
 * message to the front of the queue so the visible chunk is parsed ahead of the pass. After every
 * chunk the handler posts notifyDataSetChanged to the main thread so new translations appear, and
 * quit stops the thread.
 */
package com.youdao.cet.adapter.words;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.model.words.WordItem;
import com.youdao.cet.model.words.WordTransItem;
import com.youdao.cet.model.words.WordsJson;
import com.youdao.cet.view.stickylistheaders.StickyListHeadersAdapter;
import com.youdao.yjson.YJson;

import java.util.List;

public class WordsListAdapter extends BaseAdapter implements StickyListHeadersAdapter, AbsListView.OnScrollListener {

    /**
     * Message code for a scroll-driven parse of the visible range; any other code runs a
     * background chunk.
     */
    private static final int PARSE = 1024;
    private List<WordItem> items;
    private Context mContext;
    private boolean showTag = true;
    private final static int PARSE_NUM = 20;
    /**
     * Start of the next background chunk; only the background branch advances it.
     */
    private int mCurrentParsePosition = 0;
    private HandlerThread mThread;
    private ParseHandler mParseHandler;

    public WordsListAdapter(Context context, List<WordItem> items, boolean showTag) {
        this.items = items;
        this.mContext = context;
        this.showTag = showTag;

        mThread = new HandlerThread("parse json");
        mThread.start();
        mParseHandler = new ParseHandler(mThread.getLooper());
        mParseHandler.sendMessage(Message.obtain());
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public void setItems(List<WordItem> items) {
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view without a tag is re-inflated, so only views carrying a ViewHolder are
        // reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_word_list, null);
            viewHolder = new ViewHolder();
            viewHolder.wordExplain = (TextView) convertView.findViewById(R.id.tv_explain);
            viewHolder.wordName = (TextView) convertView.findViewById(R.id.tv_words_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.wordName.setText(items.get(position).getWord());
        // Until the parse thread fills it, the translation is null and the row shows empty
        // explanation text.
        viewHolder.wordExplain.setText(items.get(position).getTranslation());
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (!showTag) {
            // With tags off, a fresh empty View is returned for every header, matching getHeaderId
            // returning 0 for all rows.
            convertView = new View(parent.getContext());
        } else {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.section_header_word_list, parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.tv_header_index);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            char header = items.get(position).getWord().subSequence(0, 1).charAt(0);
            holder.text.setText((header + "").toUpperCase());
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        long id = 0;
        if (!showTag) {
            id = 0;
        } else {
            char header = items.get(position).getWord().subSequence(0, 1).charAt(0);
            // The id is the code of the upper-cased first character, so "apple" and "Art" both get
            // 65 and share one A header.
            id = (header + "").toUpperCase().charAt(0);
        }
        return id;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Message message = Message.obtain();
        message.what = PARSE;
        message.arg1 = firstVisibleItem;
        // Placed at the front of the queue so visible items are parsed before pending background
        // chunks; this does not move the background position.
        mParseHandler.sendMessageAtFrontOfQueue(message);
    }

    class ViewHolder {
        TextView wordName;
        TextView wordExplain;
    }

    class HeaderViewHolder {
        TextView text;
    }

    /**
     * Stops the parse thread's looper, after which queued and later parse messages are no longer
     * handled.
     */
    public void quit() {
        mThread.quit();
    }

    class ParseHandler extends Handler {
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        public ParseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Background messages parse from the current position before advancing it. With 45
            // items they parse 0 to 19, 20 to 39, then 40 to 44, where the position passes 45, is
            // clamped to 44 and no further message is sent.
            int start = mCurrentParsePosition;
            switch (msg.what) {
                case PARSE:
                    // parse the visible range first
                    start = msg.arg1;
                    break;
                default:
                    // background pass: advance chunk by chunk until the end of the list
                    mCurrentParsePosition += PARSE_NUM;
                    if (mCurrentParsePosition >= items.size()) {
                        mCurrentParsePosition = items.size() - 1;
                    } else {
                        sendMessage(Message.obtain());
                    }
                    break;
            }
            int end;
            // The chunk is cut at the list end, and an empty list yields an empty range.
            if (start + PARSE_NUM >= items.size()) {
                end = items.size();
            } else {
                end = start + PARSE_NUM;
            }
            for (int i = start; i < end; i++) {
                // Items that already have a translation are skipped, so chunks that overlap a
                // scroll parse do no extra work.
                if (items.get(i).getTranslation() == null) {
                    try {
                        WordsJson wordsJson = YJson.getObj(items.get(i).getJson(), WordsJson.class);
                        // Only the first translation entry is kept; any parse failure stores an
                        // empty string so that item is not retried.
                        items.get(i).setTranslation(wordsJson.getTranslation().get(0).getTran());
                    } catch (Exception e) {
                        e.printStackTrace();
                        items.get(i).setTranslation("");
                    }
                }
            }
            // Views may only be refreshed on the main thread, so the notification is posted there.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }
}
