/*
 * One-to-one chat screen that loads earlier messages on entry and on pull-down, polls for new ones
 * every eight seconds while visible, and sends typed messages. Two message ids mark the ends of
 * what is shown: hEid is the oldest loaded id and anchors history requests, and nEid is the newest
 * and anchors polling. The conversation id cid comes from each list reply, and a send uses
 * whatever cid was last received. initActions decides once whether the anonymous or the friend
 * endpoints are used, by checking whether fid is in the application's friend list.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.ChatAdapter;
import com.evrotia.app.gzrffc.bean.ChatRoom;
import com.evrotia.app.gzrffc.bean.Friend;
import com.evrotia.app.gzrffc.bean.Speech;
import com.evrotia.app.gzrffc.util.DateUtils;
import com.evrotia.app.gzrffc.util.JsonUtils;
import com.evrotia.app.gzrffc.util.PrefsUtils;
import com.evrotia.app.gzrffc.view.ActivityTitleView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

public class PrivateChatActivity extends BaseActivity {

    /**
     * Values for the od query parameter: DOWN_ORDER is used for pull-to-refresh history, and
     * UP_ORDER for the first load and for polling.
     */
    public static final int DOWN_ORDER = 1;
    public static final int UP_ORDER = 0;

    private long uid;
    private long fid;
    /**
     * Both start at 0, so the first history request, and any poll before the first reply, use
     * eid=0.
     */
    private long hEid = 0;
    private long nEid = 0;
    private long cid;
    private String name;
    private String head;
    /**
     * Stays true until the first non-empty history reply; that reply jumps straight to the last
     * message, and later loads use the scroll path instead.
     */
    private boolean isInit = true;

    public static final int CHAT_WITH_ANONYM = 0;
    public static final int CHAT_WITH_FRIEND = 1;
    private String fimg = "";
    private String fname = "";
    private ActivityTitleView mActivityTitleView;
    private EditText input;
    private Button send;

    private ArrayList<Speech> speeches = new ArrayList<Speech>();

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private ChatAdapter adapter;

    private ChatRoom room;
    private int chatType = CHAT_WITH_ANONYM;

    /**
     * Poll interval in milliseconds, giving eight seconds between requests.
     */
    private static final int DURATION = 8000;
    private ChatThread mChatThread = null;

    public PrivateChatActivity() {
        room = new ChatRoom();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_private_chat);

        mActivityTitleView = (ActivityTitleView) findViewById(R.id.private_chat_title);

        send = (Button) findViewById(R.id.chat_send);
        input = (EditText) findViewById(R.id.chat_input);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.private_chats);
        mListView = mPullToRefreshListView.getRefreshableView();
    }

    @Override
    protected void initListeners() {

        mActivityTitleView.setTopRightListener(this);

        send.setOnClickListener(this);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down asks for history older than hEid, the oldest message currently in
                // the list.
                requestQueue.add(newChatListRequest(uid, fid, hEid, DOWN_ORDER, ChatListListener.HISTORY));
            }
        });
    }

    @Override
    protected void initActions() {
        uid = getIntent().getLongExtra("uid", 0);
        fid = getIntent().getLongExtra("fid", 0);
        fimg = getIntent().getStringExtra("fimg");
        fname = getIntent().getStringExtra("fname");
        name = PrefsUtils.getString(this, "user_name", getResources().getString(R.string.anonymous_users));
        head = PrefsUtils.getString(this, "user_head", "");

        // A friend chat hides the top-right button, which opens the contact-adding screen, and
        // switches to the friend endpoints.
        if (isMyFriend(fid)) {
            mActivityTitleView.hideTopRight();
            chatType = CHAT_WITH_FRIEND;
        }

        adapter = new ChatAdapter(this, speeches, uid);
        mListView.setAdapter(adapter);

        // The first load uses UP_ORDER with HISTORY mode, so its messages are put at the top of
        // the list and isInit then selects the last row.
        requestQueue.add(newChatListRequest(uid, fid, hEid, UP_ORDER, ChatListListener.HISTORY));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_topright_button:

            Intent intent = new Intent(context, ContactsAddingActivity.class);
            intent.putExtra("fid", fid);
            intent.putExtra("fimg", fimg);
            intent.putExtra("fname", fname);
            context.startActivity(intent);
            break;
        case R.id.chat_send:
            try {
                String rawContent = input.getText().toString();
                // Blank or whitespace-only input is rejected with a toast. Otherwise the text is
                // URL-encoded for the query string, and the raw text is shown locally at once,
                // before the server answers.
                if (rawContent.trim().length() > 0) {
                    String content = URLEncoder.encode(rawContent, "utf-8");
                    requestQueue.add(newSendRequest(uid, cid, content, chatType, 0));
                    speeches.add(createSpeech(rawContent));
                    adapter.notifyDataSetChanged();
                    scrollListViewToBottom(speeches.size());
                } else {
                    Toast.makeText(this, R.string.can_not_send_empty_msg, Toast.LENGTH_SHORT).show();
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            input.setText("");
            input.requestFocus();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onPause() {
        // Polling stops on pause, and onResume starts a fresh thread, so no polls are sent while
        // the screen is hidden.
        stopChat();
        super.onPause();
    }

    @Override
    protected void onResume() {
        startChat();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        stopChat();
        super.onBackPressed();
    }

    /**
     * Each call creates a new thread. stopChat only clears the loop flag, so an old thread may
     * finish its current sleep and queue one more request before it exits.
     */
    private void startChat() {
        mChatThread = new ChatThread();
        mChatThread.start();
    }

    private void stopChat() {
        if (mChatThread != null) {
            mChatThread.setLoop(false);
            mChatThread = null;
        }
    }

    private Speech createSpeech(String content) {
        // The local copy gets id 0 and the current time; the server's id arrives later in
        // SendResultListener and becomes nEid.
        return new Speech(0, cid, uid, name, head, content, 0, DateUtils.getNow());
    }

    private boolean isMyFriend(long fid) {
        for (Friend friend : GzrffcApplication.mFriends) {
            if (friend.UserId == fid) {
                return true;
            }
        }
        return false;
    }

    private StringRequest newChatListRequest(long uid, long fid, long eid, int od, int mode) {
        String url = "";
        switch (chatType) {
        case CHAT_WITH_ANONYM:
            url = "http://server.example/fuli/index.php/Chats/LoadTempUserChats?c=16&";
            break;
        case CHAT_WITH_FRIEND:
            url = "http://server.example/fuli/index.php/Chats/LoadUserChats?c=16&";
            break;
        default:
            break;
        }
        // With uid 5, fid 9, eid 120 and od 0, this appends "uid=5&fid=9&eid=120&od=0" after
        // "c=16&".
        url += "uid=" + uid + "&fid=" + fid + "&eid=" + eid + "&od=" + od;
        Log.i(TAG, url);
        return new StringRequest(Request.Method.GET, url, new ChatListListener(mode), new ChatListErrorListener());
    }

    private class ChatListListener implements Response.Listener<String> {
        public static final int NEW = 0;
        public static final int HISTORY = 1;
        private int mode;

        public ChatListListener(int mode) {
            this.mode = mode;
        }

        @Override
        public void onResponse(String response) {
            // room is replaced on every reply, and cid is updated even when the reply holds no
            // messages.
            room = JsonUtils.parseObject(response, ChatRoom.class);
            if (room != null) {
                cid = room.cid;
                ArrayList<Speech> tempSpeeches = room.chats;
                if (tempSpeeches != null && tempSpeeches.size() > 0) {

                    switch (mode) {
                    case NEW:
                        // NEW messages are reversed and then appended at the end; a reply listing
                        // 30 then 29 ends the list with 29, 30.
                        Collections.reverse(tempSpeeches);
                        for (Speech speech : tempSpeeches) {
                            speeches.add(speech);
                        }

                        adapter.notifyDataSetChanged();
                        // After either mode, both anchors are re-read from the list ends: the
                        // first item's id for history and the last item's id for polling.
                        hEid = adapter.getItemId(0);
                        nEid = adapter.getItemId(adapter.getCount() - 1);

                        scrollListViewToBottom(adapter.getCount() - 1);
                        break;
                    case HISTORY:

                        // Each HISTORY message is inserted at index 0, so a reply listing 12, 11,
                        // 10 ends up at the top as 10, 11, 12.
                        for (Speech speech : tempSpeeches) {
                            speeches.add(0, speech);
                        }

                        adapter.notifyDataSetChanged();
                        hEid = adapter.getItemId(0);
                        nEid = adapter.getItemId(adapter.getCount() - 1);

                        if (isInit) {
                            mListView.setSelection(adapter.getCount() - 1);
                            isInit = false;
                        } else {
                            // Later history loads select the row at index tempSpeeches.size(),
                            // which is the row that was first before the load, so the reader stays
                            // where they were.
                            scrollListViewToBottom(tempSpeeches.size());
                        }
                        break;
                    default:
                        break;
                    }
                } else {
                    // An empty history reply tells the user there are no more messages; an empty
                    // poll reply is silent.
                    switch (mode) {
                    case HISTORY:
                        Toast.makeText(context, R.string.no_more_message, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                    }
                }
            }
            // Always ends the pull-to-refresh indicator, including for poll replies, where none is
            // running.
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    private class ChatListErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    private class ChatThread extends Thread {

        /**
         * volatile so that the write from the UI thread in setLoop is seen by this thread's loop
         * check.
         */
        private volatile boolean loop = true;

        @Override
        public void run() {
            while (loop) {
                try {
                    // The thread sleeps first, so the first poll goes out DURATION after
                    // startChat; Volley delivers each reply on the main thread.
                    Thread.sleep(DURATION);
                    requestQueue.add(newChatListRequest(uid, fid, nEid, UP_ORDER, ChatListListener.NEW));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void setLoop(boolean loop) {
            this.loop = loop;
        }
    }

    private void scrollListViewToBottom(final int position) {
        // Posted to the list's queue so the selection runs after the layout pass for rows just
        // added by notifyDataSetChanged.
        mListView.post(new Runnable() {

            @Override
            public void run() {
                mListView.requestFocusFromTouch();
                mListView.setSelection(position);
                mListView.requestFocus();
            }
        });
    }

    /**
     * content must already be URL-encoded. t carries chatType, and onClick always passes 0 for ty.
     */
    private StringRequest newSendRequest(long uid, long cid, String content, int t, int ty) {
        String url = "http://server.example/fuli/index.php/Chats/UserChat?uid=" + uid + "&cid=" + cid + "&con="
                + content + "&t=" + t + "&ty=" + ty;
        Log.i(TAG, url);
        return new StringRequest(Request.Method.GET, url, new SendResultListener(), new SendErrorListener());
    }

    private class SendResultListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            Log.i(TAG, response);
            // When the reply parses, the sent message's server id becomes nEid, so the next poll
            // asks from that id onward.
            Speech speech = JsonUtils.parseObject(response, Speech.class);
            if (speech != null) {
                Log.i(TAG, "\ufffd\ufffd\ufffd\u0373\u0279\ufffd\ufffd\ufffdnEid = " + speech.Id);
                nEid = speech.Id;
            }
        }
    }

    private class SendErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Shows Volley's error message; the message already added locally stays in the list.
            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
