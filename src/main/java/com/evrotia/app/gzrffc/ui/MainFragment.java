/*
 * Main screen of the app: it shows the next match with a countdown, a cover flow of the team's
 * players, a rotating news notice and a small MP3 player. It queues four Volley string requests,
 * and each response listener fills its own field (nextMatch, players, notices, musics) and then
 * updates the views that depend on it. Music state (musicIndex, isPlayingMusic, musicIsSet,
 * musicPosition) is shared by the click handler, the MediaPlayer callbacks and the MoveProgressBar
 * background task. That task reads the player under the fragment's monitor, the same lock
 * onDestroy holds while it releases the player.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.BriefPlayerAdapter;
import com.evrotia.app.gzrffc.bean.BriefPlayer;
import com.evrotia.app.gzrffc.bean.MP3;
import com.evrotia.app.gzrffc.bean.MatchSchedule;
import com.evrotia.app.gzrffc.bean.NewsItem;
import com.evrotia.app.gzrffc.util.DateUtils;
import com.evrotia.app.gzrffc.util.JsonUtils;
import com.evrotia.app.gzrffc.util.MatchTimer;
import com.evrotia.app.gzrffc.util.OnMatchCountDownFinishedListener;
import com.evrotia.app.gzrffc.view.FancyCoverFlow;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, MediaPlayer and countdown callbacks itself, so one instance is the
 * listener for its buttons, its MediaPlayer and its MatchTimer.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener,
        OnMatchCountDownFinishedListener {
    private TextView hostText, guestText;
    private TextView hostTeamName, guestTeamName;
    private ImageView hostLogo, guestLogo;
    private Button current, previous, next;

    private ImageView counterHint;
    private View counterView;
    private TextView live;
    private TextView second, minute, hour, day;

    /**
     * Created only once the next match has been parsed, so it stays null if that request never
     * succeeds.
     */
    private MatchTimer timer;
    /**
     * Milliseconds from now until kick-off, as computed from the match's StartTime.
     */
    private long matchCountTime = 0;

    private ImageView logo;
    private TextView currentPosTxt;
    private TextView playerAmount;
    private TextView mainTagText;
    private FancyCoverFlow playerCovers;
    private BriefPlayerAdapter playerAdapter;

    private TextView notice;
    private Timer noticeTimer;
    private Animation fadeIn, fadeOut;
    /**
     * Starts as an empty array so that toArray in NewsListener has a typed template to copy into.
     */
    private NewsItem[] notices = new NewsItem[] {};
    private TimerTask task;

    /**
     * Counts the notices shown so far and is never reset; reads always take it modulo
     * notices.length.
     */
    private int index = 0;

    /**
     * isPlayingMusic is polled by the MoveProgressBar background thread. musicIsSet becomes true
     * after the first onPrepared. isKitkatPlay marks a resume done by re-preparing the track, so
     * that onPrepared seeks before it starts.
     */
    private boolean isPlayingMusic = false, musicIsSet = false,
            isKitkatPlay = false;
    /**
     * Can step one past either end for a moment; prepareMusic moves it back into range.
     */
    private int musicIndex = 0;
    /**
     * Raw adapter position of the selected cover, not reduced modulo the player count.
     */
    private int currentPosition;
    private TextView musicName, musicTime;
    private ProgressBar musicProgressBar;
    private MediaPlayer mediaPlayer;
    private ArrayList<BriefPlayer> players = new ArrayList<BriefPlayer>();
    private MP3[] musics = new MP3[] {};
    private MatchSchedule nextMatch = null;
    private int duration;
    private MoveProgressBar moveBarTask;
    /**
     * Playback position in milliseconds saved on pause, used by onPrepared when it resumes.
     */
    private int musicPosition;
    private MainHandler handler;
    protected static final int UPDATE_NOTICE = 0;

    /**
     * Team whose players are requested in initActions.
     */
    private long teamId = 1;

    @Override
    protected void initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Every view lookup below must run before adjustUI, which styles these fields.
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        hostText = (TextView) rootView.findViewById(R.id.host_text);
        guestText = (TextView) rootView.findViewById(R.id.guest_text);
        hostTeamName = (TextView) rootView.findViewById(R.id.host_team_name);
        guestTeamName = (TextView) rootView.findViewById(R.id.guest_team_name);
        hostLogo = (ImageView) rootView.findViewById(R.id.host_logo);
        guestLogo = (ImageView) rootView.findViewById(R.id.guest_logo);

        counterHint = (ImageView) rootView.findViewById(R.id.counter_hint);
        counterView = rootView.findViewById(R.id.match_time_counter);
        live = (TextView) rootView.findViewById(R.id.click_to_live);
        day = (TextView) rootView.findViewById(R.id.day_counter);
        hour = (TextView) rootView.findViewById(R.id.hour_counter);
        minute = (TextView) rootView.findViewById(R.id.minute_counter);
        second = (TextView) rootView.findViewById(R.id.second_counter);

        logo = (ImageView) rootView.findViewById(R.id.players_container_bg_logo);
        currentPosTxt = (TextView) rootView
                .findViewById(R.id.current_player_position);
        playerAmount = (TextView) rootView.findViewById(R.id.player_amount);
        mainTagText = (TextView) rootView.findViewById(R.id.main_tag_text);
        playerCovers = (FancyCoverFlow) rootView
                .findViewById(R.id.player_covers);

        // The adapter holds this same players list, so GetPlayerListener refills it in place and
        // notifies instead of replacing it.
        playerAdapter = new BriefPlayerAdapter(getActivity(), players);
        playerCovers.setAdapter(playerAdapter);
        playerCovers.setActionDistance(Integer.MAX_VALUE);
        playerCovers.setType(256);

        notice = (TextView) rootView.findViewById(R.id.main_notice);

        musicName = (TextView) rootView.findViewById(R.id.music_name);
        musicTime = (TextView) rootView.findViewById(R.id.music_time);
        previous = (Button) rootView.findViewById(R.id.previous_music);
        current = (Button) rootView.findViewById(R.id.current_music);
        next = (Button) rootView.findViewById(R.id.next_music);
        musicProgressBar = (ProgressBar) rootView
                .findViewById(R.id.music_progress_bar);

        adjustUI();
    }

    @Override
    protected void initListeners() {
        live.setOnClickListener(this);
        notice.setOnClickListener(this);
        previous.setOnClickListener(this);
        current.setOnClickListener(this);
        next.setOnClickListener(this);

        // The player is created here and onDestroy releases it without a null check, so this
        // method has to have run before the fragment is destroyed.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);

        playerCovers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Only a tap on the already-selected cover opens the detail screen; taps on other
                // covers do nothing here.
                if (position == currentPosition) {
                    Intent intent = new Intent(getActivity(),
                            PlayerActivity.class);
                    StringBuilder builder = new StringBuilder();
                    for (BriefPlayer player : players) {
                        // Each id is followed by '#', e.g. ids 3 and 7 give "3#7#".
                        builder.append(player._id + "#");
                    }
                    intent.putExtra("players", builder.toString());
                    // Adapter positions can exceed the list size, so the index is reduced: with 5
                    // players, position 12 gives index 2.
                    intent.putExtra("position", position % players.size());
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
            }
        });
        playerCovers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                currentPosition = position;
                // Guards the modulo below against division by zero before players have loaded.
                if (players.size() > 0) {
                    // Shown 1-based: position 12 with 5 players displays "3".
                    currentPosTxt
                            .setText(position % players.size() + 1 + "");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void initActions() {
        // All four requests go out together and their responses can arrive in any order; each
        // listener touches only its own data.
        requestQueue.add(newComingGameRequest());
        requestQueue.add(newPlayersRequest(teamId));
        requestQueue.add(newNewsRequest());
        requestQueue.add(newMusicRequest());
    }

    private void adjustUI() {
        // Fake bold and a negative skew fake bold italics on the default font.
        hostText.getPaint().setFakeBoldText(true);
        guestText.getPaint().setFakeBoldText(true);
        hostTeamName.getPaint().setFakeBoldText(true);
        guestTeamName.getPaint().setFakeBoldText(true);
        setTimerLCDFont();
        live.getPaint().setFakeBoldText(true);
        live.getPaint().setTextSkewX(-0.25f);
        // ImageView's int alpha runs from 0 to 255, so 80 leaves the logo about 31% opaque.
        logo.setAlpha(80);
        mainTagText.getPaint().setTextSkewX(-0.25f);
    }

    private void setTimerLCDFont() {
        // Loads the LCD-style font from the app's assets each time it is called and applies it to
        // the four countdown fields.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/lcd.ttf");
        day.setTypeface(typeface);
        hour.setTypeface(typeface);
        minute.setTypeface(typeface);
        second.setTypeface(typeface);
    }

    private StringRequest newPlayersRequest(long teamId) {
        // This constructor takes no method argument, so Volley sends it as a GET; the team id is
        // appended as the tid query parameter.
        return new StringRequest("http://api.example/fuli/Index.php/Fuli/GetPlayerByTeamId?pt=0&ss=0&tid=" + teamId,
                new GetPlayerListener(), null);
    }

    private StringRequest newComingGameRequest() {
        return new StringRequest(Request.Method.GET, "http://api.example/fuli/Index.php/Fuli/GetMatchByMonth?tid=1&type=1",
                new ComingGameListener(), null);
    }

    private StringRequest newMusicRequest() {
        return new StringRequest(Request.Method.GET, "http://api.example/fuli/Index.php/Fuli/Getmp3",
                new MusicListener(), null);
    }

    private StringRequest newNewsRequest() {
        return new StringRequest(Request.Method.GET, "http://api.example/fuli/Index.php/Fuli/GetNewsList?num=15&page=1",
                new NewsListener(), null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.click_to_live:
            // The live link does nothing until ComingGameListener has set nextMatch.
            if (nextMatch != null) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "http://live.example/1/?lid="
                        + nextMatch._id);
                startActivity(intent);
            }
            break;
        case R.id.main_notice:
            // The tag holds the NewsItem whose title is on screen; it is null until news has
            // loaded.
            NewsItem news = (NewsItem) notice.getTag();
            if (news == null) {
                break;
            }
            Intent intent = new Intent(getActivity(), NewsActivity.class);
            intent.putExtra("newsId", news._id.new_key);
            intent.putExtra("isVideo", news.isVideo);
            startActivity(intent);
            break;
        case R.id.previous_music:
            if (musics.length > 0) {
                // The index is stepped first; if that leaves the range, prepareMusic undoes it.
                // From index 0 this goes to -1, back to 0, and shows a toast.
                prepareMusic(--musicIndex);
            } else {
                Toast.makeText(getActivity(), R.string.no_music, Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.current_music:
            if (musics.length > 0) {
                if (isPlayingMusic) {
                    // Pause branch: saves the position, pauses, and stops the progress task.
                    // Clearing the flag ends its loop, and cancel(true) interrupts its sleep.
                    current.setBackgroundResource(R.drawable.music_play_play);
                    musicPosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.pause();
                    isPlayingMusic = false;
                    moveBarTask.cancel(true);
                } else {
                    current.setBackgroundResource(R.drawable.music_play_stop);
                    // musicIsSet means a track has been prepared before; otherwise playback starts
                    // fresh from musicIndex.
                    if (musicIsSet) {
                        // On API 16+ resume by preparing the track again and seeking to the saved position
                        if (Build.VERSION.SDK_INT >= 16) {
                            isKitkatPlay = true;
                            prepareMusic(musicIndex);
                        } else {
                            // Below API 16 the paused player is started in place and a new
                            // progress task is begun.
                            mediaPlayer.start();
                            isPlayingMusic = true;
                            moveBarTask = new MoveProgressBar();
                            moveBarTask.execute();
                        }
                    } else {
                        prepareMusic(musicIndex);
                    }
                }
            } else {
                Toast.makeText(getActivity(), R.string.no_music, Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.next_music:
            if (musics.length > 0) {
                prepareMusic(++musicIndex);
            } else {
                Toast.makeText(getActivity(), R.string.no_music, Toast.LENGTH_LONG).show();
            }
            break;
        }
    }

    /**
     * Playback does not start here: prepareAsync returns at once and onPrepared starts the track.
     * Any exception is only printed, which leaves the player without a prepared source.
     */
    private void prepareMusic(int pos) {
        if (pos >= 0 && pos < musics.length) {
            try {
                // Reset returns the player to its idle state, the only state in which
                // setDataSource may be called again.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(musics[pos].url);
                musicName.setText(musics[pos].title);
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Undoes the caller's pre-increment or pre-decrement, so musicIndex always ends up on
            // a valid track.
            if (pos < 0) {
                musicIndex++;
                Toast.makeText(getActivity(), R.string.no_previous_music, Toast.LENGTH_SHORT)
                        .show();
            } else {
                musicIndex--;
                Toast.makeText(getActivity(), R.string.no_next_music, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Formats seconds as mm:ss, e.g. 125 gives "02:05". Minutes are not capped, so 3725 gives
     * "62:05".
     */
    private String getTimeBySeconds(int seconds) {
        int minute = seconds / 60;
        int secondPart = seconds % 60;
        String minuteString = "", secondString = "";
        if (minute < 10) {
            minuteString = "0" + minute;
        } else {
            minuteString = "" + minute;
        }
        if (secondPart < 10) {
            secondString = "0" + secondPart;
        } else {
            secondString = "" + secondPart;
        }
        return minuteString + ":" + secondString;
    }

    /**
     * Every 10 seconds the timer thread posts UPDATE_NOTICE. MainHandler then starts fadeOut, and
     * when fadeOut ends the next title and tag are set and faded in. Callers must ensure notices
     * is non-empty, since the listener takes a modulo by its length.
     */
    private void setUpNoticeThings() {
        fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1200);
        // fillAfter keeps each animation's final alpha until the next animation starts.
        fadeIn.setFillAfter(true);
        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(1200);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reads and tag use the same index before it advances, so the tag always matches
                // the visible title.
                notice.setText(notices[index % notices.length].title);
                notice.startAnimation(fadeIn);
                notice.setTag(notices[index % notices.length]);
                index++;
            }
        });

        noticeTimer = new Timer();
        // Handler() binds to the looper of the thread running this method. Volley delivers
        // responses on the main thread, so the animations start there.
        handler = new MainHandler(this);
        task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, which may not touch views, so it only
                // posts a message.
                handler.obtainMessage(UPDATE_NOTICE).sendToTarget();
            }
        };
        // The first tick comes at once: the notice shown by NewsListener fades out about 1.2
        // seconds later and the second notice replaces it.
        noticeTimer.scheduleAtFixedRate(task, 0, 10000);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.v(TAG, "onPrepared");
        musicIsSet = true;
        if (isKitkatPlay) {
            mediaPlayer.seekTo(musicPosition);
            // Cleared after one use, so the next track prepared starts from the beginning.
            isKitkatPlay = false;
        }
        mediaPlayer.start();
        duration = mediaPlayer.getDuration();
        musicProgressBar.setMax(duration);
        isPlayingMusic = true;
        moveBarTask = new MoveProgressBar();
        moveBarTask.execute();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.v(TAG, "onBufferingUpdate " + percent + "%");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.v(TAG, "onCompletion");
        if (musicIndex + 1 >= musics.length) {
            isPlayingMusic = false;
            current.setBackgroundResource(R.drawable.music_play_play);
        }
        prepareMusic(++musicIndex);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v(TAG, "onError");
        // Reset is the way out of the error state; the player stays usable for the next track.
        mediaPlayer.reset();
        current.setBackgroundResource(R.drawable.music_play_play);
        isPlayingMusic = false;
        Toast.makeText(getActivity(), R.string.music_play_error,
                Toast.LENGTH_SHORT).show();
        // Only logs; the extra value is the implementation-specific detail code.
        switch (what) {
        case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
            Log.v(TAG, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK " + extra);
            break;
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            Log.v(TAG, "MEDIA_ERROR_SERVER_DIED " + extra);
            break;
        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            Log.v(TAG, "MEDIA_ERROR_UNKNOWN " + extra);
            break;
        }
        // Returning false reports the error as unhandled, and MediaPlayer then calls onCompletion
        // as well.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress task reads the player under the same lock, so it never does so once the
        // player is released.
        synchronized (this) {
            isPlayingMusic = false;
            mediaPlayer.release();
        }
        // Both timers are null if their data never loaded, hence the checks.
        if (timer != null) {
            timer.cancel();
        }
        if (noticeTimer != null) {
            noticeTimer.cancel();
            noticeTimer = null;
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the fragment alive;
     * messages that arrive after the fragment is collected are dropped.
     */
    private static class MainHandler extends Handler {
        private WeakReference<MainFragment> mFragement;

        public MainHandler(MainFragment fragement) {
            mFragement = new WeakReference<MainFragment>(fragement);
        }

        @Override
        public void handleMessage(Message msg) {
            MainFragment fragement = mFragement.get();
            if (fragement != null) {
                switch (msg.what) {
                case UPDATE_NOTICE:
                    // Only starts the fade-out; the content swap happens in fadeOut's end
                    // listener.
                    fragement.notice.startAnimation(fragement.fadeOut);
                    break;
                }
            }
        }
    }

    private class NewsListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject object = new JSONObject(response);
                // The list sits under "articles". It is turned back into a JSON string because
                // JsonUtils.parseList takes a string.
                JSONArray array = object.getJSONArray("articles");
                String articles = array.toString();
                ArrayList<NewsItem> temNews = JsonUtils.parseList(articles,
                        new TypeToken<ArrayList<NewsItem>>() {
                        }.getType());
                notices = temNews.toArray(notices);
                // Shows the first notice right away and starts the rotation. An empty list leaves
                // the notice untagged, so clicks on it do nothing.
                if (notices.length > 0) {
                    notice.setText(notices[index % notices.length].title);
                    notice.setTag(notices[index % notices.length]);
                    index++;
                    setUpNoticeThings();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class ComingGameListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            // The response must name at least one host and one guest team, because get(0) is read
            // from both lists.
            nextMatch = JsonUtils.parseObject(response, MatchSchedule.class);
            if (nextMatch != null) {
                hostTeamName.setText(nextMatch.HostTeam.get(0).ChineseName);
                guestTeamName.setText(nextMatch.GuestTeam.get(0).ChineseName);
                // StartTime must match the "yyyy-MM-dd HH:mm:ss" pattern. MatchTimer then counts
                // down in 1000 ms steps into the four fields and reports back through
                // onCountDownFinished.
                matchCountTime = DateUtils.getMillisFromNow(nextMatch.StartTime, "yyyy-MM-dd HH:mm:ss");
                timer = new MatchTimer(matchCountTime, 1000, day, hour,
                        minute, second, MainFragment.this);
                timer.start();
                try {
                    // Each logo URL is built from the URL-encoded team name, so non-ASCII
                    // characters become %XX escapes. Java requires UTF-8 support, so the catch
                    // below is never reached in practice.
                    Picasso.with(getActivity())
                            .load("http://cdn.example/now/logo/soccer_team_round/"
                                    + URLEncoder.encode(
                                            nextMatch.HostTeam.get(0).ChineseName, "utf-8"
                                            ) + ".png").into(hostLogo);
                    Picasso.with(getActivity())
                            .load("http://cdn.example/now/logo/soccer_team_round/"
                                    + URLEncoder.encode(
                                            nextMatch.GuestTeam.get(0).ChineseName, "utf-8"
                                            ) + ".png").into(guestLogo);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    private class GetPlayerListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            ArrayList<BriefPlayer> temPlayers = JsonUtils.parseList(response,
                    new TypeToken<ArrayList<BriefPlayer>>() {
                    }.getType());
            // An empty response keeps whatever players are already shown.
            if (temPlayers.size() > 0) {
                players.clear();
                for (BriefPlayer player : temPlayers) {
                    players.add(player);
                }
                playerAdapter.notifyDataSetChanged();
                // Selects the middle of the adapter: if getCount() is 10 with 5 players, the
                // selection is position 5, and the label reads 5 % 5 + 1 = 1.
                playerCovers.setSelection(playerAdapter.getCount() / 2);
                currentPosTxt
                        .setText(playerAdapter.getCount() / 2 % players.size() + 1
                                + "");
                playerAmount.setText(" | " + players.size());
            }
        }
    }

    private class MusicListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            ArrayList<MP3> temMusics = JsonUtils.parseList(response,
                    new TypeToken<ArrayList<MP3>>() {
                    }.getType());
            // Replaces the track list without resetting musicIndex.
            musics = temMusics.toArray(musics);
        }
    }

    /**
     * Every 25 ms while music plays, it publishes the player's position in milliseconds to the
     * progress bar and time label.
     */
    private class MoveProgressBar extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            while (isPlayingMusic) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                synchronized (MainFragment.this) {
                    if (isPlayingMusic) {
                        // Checked again under the lock because onDestroy may have cleared the flag
                        // and released the player during the sleep.
                        publishProgress(mediaPlayer.getCurrentPosition());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            musicProgressBar.setProgress(values[0]);
            // Milliseconds are turned into whole seconds for display: 65400 ms shows "01:05".
            musicTime.setText(getTimeBySeconds(values[0] / 1000));
        }
    };

    @Override
    public void onCountDownFinished() {
        counterHint.setImageResource(R.drawable.counter_finished_hint);
        counterView.setVisibility(View.GONE);
        live.setVisibility(View.VISIBLE);
    }
}
