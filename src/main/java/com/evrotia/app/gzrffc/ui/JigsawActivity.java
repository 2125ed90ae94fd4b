/*
 * Loads a picture from the "url" extra, cuts it into a 4×4 set of shuffled tiles in a
 * DraggableGridView, and times the player until the tiles are back in order. Image loader
 * callbacks go through JigsawImageLoadingListener, which hands the bitmap to prepareGame and keeps
 * it for the start button. startGame then builds the tiles, the target order string and a
 * one-second Timer whose ticks reach the UI thread through JigsawHandler. Each drag updates the
 * pieces list and compares it with that target. A match stops the timer and opens a menu for
 * sharing or for submitting the elapsed seconds to the ranking service, whose reply fills a rank
 * dialog.
 */
package com.evrotia.app.gzrffc.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.JigsawRankAdapter;
import com.evrotia.app.gzrffc.bean.JigsawPiece;
import com.evrotia.app.gzrffc.bean.JigsawRank;
import com.evrotia.app.gzrffc.bean.User;
import com.evrotia.app.gzrffc.util.ImageUtil;
import com.evrotia.app.gzrffc.util.JsonUtils;
import com.evrotia.app.gzrffc.util.LayoutUtils;
import com.evrotia.app.gzrffc.util.OnRearrangeListener;
import com.evrotia.app.gzrffc.view.DraggableGridView;
import com.evrotia.app.gzrffc.view.StrokeText;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class JigsawActivity extends BaseActivity {

    /**
     * Grid size of the puzzle; the pieces list holds COLUMN * ROW = 16 tiles.
     */
    private static final int COLUMN = 4;
    private static final int ROW = 4;

    /**
     * Message code posted once per timer tick; JigsawHandler ignores any other code.
     */
    private static final int UPDATE_TIMER = 256;

    private DraggableGridView jigsaw;
    private ImageView thumbnail;
    private View cover;
    private View operations;
    private Button cancle;
    private ImageView image;
    private ImageView stop;
    private Button start;
    private StrokeText timerView;

    private String url;
    /**
     * Tiles in their current on-screen order, kept in step with the grid by onRearrange.
     */
    private ArrayList<JigsawPiece> pieces;
    /**
     * Puzzle id from the "pid" extra, 0 when absent; sent along with the score.
     */
    private long pid;
    private int pieceWidth;
    private int pieceHeight;
    private Timer timer;
    private TimerTask timerTask;
    private JigsawHandler handler;
    /**
     * Elapsed seconds, incremented once per tick on the UI thread and submitted as the score.
     */
    private long time;
    private JigsawImageLoadingListener listener;
    private int[] order = new int[COLUMN * ROW];
    /**
     * Target order string, built in startGame; stays empty until a game starts.
     */
    private String standard = "";
    private JigsawRankAdapter rankAdapter;
    private JigsawRank jigsawRank;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_jigsaw);
        jigsaw = (DraggableGridView) findViewById(R.id.jigsaw);
        cover = findViewById(R.id.jigsaw_cover);
        operations = findViewById(R.id.jigsaw_operations);
        image = (ImageView) findViewById(R.id.jigsaw_image);
        thumbnail = (ImageView) findViewById(R.id.jigsaw_thumbnail);
        stop = (ImageView) findViewById(R.id.jigsaw_x);
        start = (Button) findViewById(R.id.jigsaw_start);
        cancle = (Button) findViewById(R.id.jigsaw_cancle);
        timerView = (StrokeText) findViewById(R.id.jigsaw_timer);
    }

    @Override
    protected void initListeners() {
        start.setOnClickListener(this);
        cancle.setOnClickListener(this);
        stop.setOnClickListener(this);
    }

    @Override
    protected void initActions() {
        url = getIntent().getStringExtra("url");
        pid = getIntent().getLongExtra("pid", 0);
        // Each tile is a quarter of the screen in each direction, e.g. a 1080×1920 screen gives
        // 270×480 tiles; FIT_XY later stretches the piece bitmaps to that size.
        pieceWidth = LayoutUtils.screenWidth(this) / COLUMN;
        pieceHeight = LayoutUtils.screenHeight(this) / ROW;

        // Without a url nothing is loaded and listener stays null.
        if (url != null) {
            listener = new JigsawImageLoadingListener(this, new OnBitmapLoadedListener() {
                @Override
                public void prepareGame(Context context, Bitmap bitmap) {
                    operations.setVisibility(View.VISIBLE);
                    image.setImageBitmap(bitmap);
                    thumbnail.setImageBitmap(bitmap);
                    // The rearrange listener is attached only once the image has loaded.
                    jigsaw.setOnRearrangeListener(new OnRearrangeListener() {
                        @Override
                        public void onRearrange(int oldIndex, int newIndex) {
                            // Mirrors the grid's move, e.g. oldIndex 3 to newIndex 0 moves the
                            // fourth tile to the front and shifts the first three one place right.
                            JigsawPiece piece = pieces.remove(oldIndex);
                            pieces.add(newIndex, piece);

                            // Joins each tile's index in current order; the puzzle counts as
                            // solved when this equals standard.
                            StringBuilder builder = new StringBuilder();
                            for (JigsawPiece jp : pieces) {
                                builder.append(jp.index);
                            }
                            if (standard.equals(builder.toString())) {
                                showCongratulations();
                            }
                        }
                    });
                }
            });
            imageLoader.displayImage(url, image, listener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jigsaw_x :
            case R.id.jigsaw_cancle :
                finish();
                break;
            case R.id.jigsaw_start :
                // getBitmap returns null until loading completes, and startGame then only switches
                // the views.
                startGame(listener.getBitmap());
                break;
            default :
                break;
        }
    }

    private void startGame(Bitmap bitmap) {
        operations.setVisibility(View.GONE);
        cover.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        stop.setVisibility(View.VISIBLE);
        thumbnail.setVisibility(View.VISIBLE);
        jigsaw.setVisibility(View.VISIBLE);
        timerView.setVisibility(View.VISIBLE);
        if (bitmap != null) {
            // Tiles are added to the grid in shuffled order, so grid position i shows
            // pieces.get(i).
            pieces = ImageUtil.splitImage(bitmap, COLUMN, ROW);
            Collections.shuffle(pieces);
            StringBuilder standardBuilder = new StringBuilder();
            for (int i = 0; i < pieces.size(); i++) {
                ImageView image = new ImageView(this);
                image.setLayoutParams(new ViewGroup.LayoutParams(pieceWidth, pieceHeight));
                image.setAdjustViewBounds(true);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setImageBitmap(pieces.get(i).bitmap);
                order[i] = pieces.get(i).index;
                // Appends positions 0 to 15, giving "0123456789101112131415"; onRearrange compares
                // the tiles' index values against this string.
                standardBuilder.append(i);
                jigsaw.addView(image);
            }
            jigsaw.setBackgroundColor(Color.BLACK);
            standard = standardBuilder.toString();

            // 启动计时器
            handler = new JigsawHandler(this);
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(UPDATE_TIMER);
                }
            };
            // First tick after one second, then one every second.
            timer.schedule(timerTask, 1000, 1000);

            // 未登录时提示登录
            if (!GzrffcApplication.user.isLogin) {
                Toast.makeText(this, R.string.jigsaw_login_hint, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Formats seconds as zero-padded mm:ss, e.g. 125 gives 2 and 5, shown as "02:05"; minutes are
     * not capped, so 6000 gives "100:00".
     */
    private String longToTime(long time) {
        int rawminute = (int) (time / 60);
        int rawsecond = (int) (time % 60);
        String minute;
        String second;
        if (rawminute >= 10) {
            minute = rawminute + "";
        } else {
            minute = "0" + rawminute;
        }

        if (rawsecond >= 10) {
            second = rawsecond + "";
        } else {
            second = "0" + rawsecond;
        }
        return minute + ":" + second;
    }

    /**
     * Same split and zero padding as longToTime, but with fixed separator text after the minutes
     * and the seconds; used for the rank dialog.
     */
    private String longToFenMiao(long time) {
        int rawminute = (int) (time / 60);
        int rawsecond = (int) (time % 60);
        String minute;
        String second;
        if (rawminute >= 10) {
            minute = rawminute + "";
        } else {
            minute = "0" + rawminute;
        }

        if (rawsecond >= 10) {
            second = rawsecond + "";
        } else {
            second = "0" + rawsecond;
        }
        return minute + "\ufffd\ufffd" + second + "\ufffd\ufffd";
    }

    /**
     * Called on a solved puzzle: hides the board, shows the full image and opens the options menu.
     */
    private void showCongratulations() {
        thumbnail.setVisibility(View.GONE);
        jigsaw.setVisibility(View.GONE);
        cancle.setVisibility(View.GONE);
        timerView.setVisibility(View.GONE);

        image.setVisibility(View.VISIBLE);
        showOptionsMenu();
        // Stops further ticks, so time keeps the value that the ranking request submits.
        timer.cancel();
    }

    private void updateTimer(long time) {
        timerView.setText(longToTime(time));
    }

    /**
     * Holds the activity weakly so queued tick messages don't keep a closed activity reachable;
     * messages that arrive after it is collected are dropped.
     */
    private static class JigsawHandler extends Handler {
        private WeakReference<JigsawActivity> mActivity;

        public JigsawHandler(JigsawActivity activity) {
            mActivity = new WeakReference<JigsawActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            JigsawActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case UPDATE_TIMER :
                        activity.time++;
                        activity.updateTimer(activity.time);
                        break;
                    default :
                        break;
                }
            }
        }
    }

    /**
     * Pairs the image loader callbacks with the loading dialog and game setup, and keeps the
     * loaded bitmap for the start button.
     */
    private class JigsawImageLoadingListener implements ImageLoadingListener {
        private OnBitmapLoadedListener mOnBitmapLoadedListener;
        private Context context;
        private Bitmap bitmap;

        public JigsawImageLoadingListener(Context context,
                OnBitmapLoadedListener onBitmapLoadedListener) {
            super();
            this.mOnBitmapLoadedListener = onBitmapLoadedListener;
            this.context = context;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            loadingDialog.dismiss();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Only a non-null image dismisses the dialog and prepares the game; bitmap is stored
            // after prepareGame, so getBitmap stays null until then.
            if (loadedImage != null) {
                loadingDialog.dismiss();
                mOnBitmapLoadedListener.prepareGame(context, loadedImage);
                bitmap = loadedImage;
            }
        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            loadingDialog.dismiss();
            Toast.makeText(context, R.string.image_loading_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            loadingDialog.show();
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private interface OnBitmapLoadedListener {
        public void prepareGame(Context context, Bitmap bitmap);
    }

    /**
     * Rank dialog sized to three quarters of the screen; the list shows the rankAdapter field, and
     * a text line combines the formatted score and rank.
     */
    private void showRankBoard(JigsawRank.Account account, JigsawRankAdapter adapter) {
        final Dialog rankDialog = new Dialog(context, R.style.NormalDialog);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_jigsaw_ranking, null);
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.rank_container);
        ListView listView = (ListView) v.findViewById(R.id.jigsaw_ranking_list);
        listView.setAdapter(rankAdapter);
        Button ok = (Button) v.findViewById(R.id.jigsaw_ranking_x);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rankDialog.dismiss();
            }
        });
        TextView userScore = (TextView) v.findViewById(R.id.jigsaw_ranking_user_score);
        userScore.setText("\ufffd\ufffd\ufffd\u01b4\u037c\ufffd\ufffd\ufffd\ufffd\u02b1" + longToFenMiao(account.score)
                + "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + account.rank
                + "\u03bb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u016c\ufffd\ufffd\u0176\ufffd\ufffd");

        // The dialog closes only through its close button.
        rankDialog.setCanceledOnTouchOutside(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutUtils.screenWidth(this) * 3 / 4, LayoutUtils.screenHeight(this) * 3 / 4);
        rankDialog.setContentView(layout, params);
        rankDialog.show();
    }

    /**
     * Full-width menu anchored at the bottom of the screen, offering share, ranking and quit.
     */
    private void showOptionsMenu() {
        final Dialog dialog = new Dialog(context, R.style.MenuDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_jigsaw_menu, null);
        Button share = (Button) view.findViewById(R.id.jigsaw_share);
        Button rank = (Button) view.findViewById(R.id.jigsaw_check_ranking);
        Button quit = (Button) view.findViewById(R.id.jigsaw_quit_game);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutUtils.screenWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setContentView(view, lp);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 分享
                File file = imageLoader.getDiscCache().get(url);
                if (file != null) {
                    Intent intent = new Intent();
                    intent.putExtra("status", context.getText(R.string.jigsaw_weibo_share));
                    intent.putExtra("pic", file.getAbsolutePath());
                    intent.setClass(JigsawActivity.this, WeiboShareActivity.class);
                    startActivity(intent);
                }
            }
        });
        rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes only after the request is queued; without a login a hint is
                // shown and the menu stays open.
                if (GzrffcApplication.user.isLogin) {
                    try {
                        requestQueue.add(newRankingRequest(GzrffcApplication.user, pid, time));
                        dialog.dismiss();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(JigsawActivity.this, R.string.jigsaw_result_hint, Toast.LENGTH_LONG).show();
                }
            }
        });
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the board only when the parsed reply has both account and list; any other reply just
     * ends up in the log.
     */
    private class RankingListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            Log.i(TAG, response);
            jigsawRank = JsonUtils.parseObject(response, JigsawRank.class);
            if (jigsawRank != null && jigsawRank.account != null && jigsawRank.list != null) {
                rankAdapter = new JigsawRankAdapter(context, jigsawRank.list);
                showRankBoard(jigsawRank.account, rankAdapter);
            }
        }

    }

    /**
     * GET query with numeric pid, uid and score, a fixed p=0, and the nickname URL-encoded as
     * UTF-8.
     */
    private StringRequest newRankingRequest(User user, long pid, long score)
            throws UnsupportedEncodingException {
        String url = "http://api.example/fuli/Index.php/Fuli/AddPinImageRank"
                + "?pid=" + pid
                + "&p=0"
                + "&uid=" + user.Id
                + "&name=" + URLEncoder.encode(user.NiName, "UTF-8")
                + "&score=" + score;
        return new StringRequest(Request.Method.GET, url, new RankingListener(), null);
    }

    /**
     * Cancels the timer so ticks stop after destruction; timer is null if no game was started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
