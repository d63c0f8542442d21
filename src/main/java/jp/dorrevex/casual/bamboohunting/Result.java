/*
 * Shows the end-of-game result screen. It fades in the reached level, this run's score and the
 * stored high score over a background image, and lists per-level cut counts and scores taken from
 * the launching Intent. onStartLoopFirst reads the extras and the saved high score, then enters
 * the single finish scene, whose entry in sceneChangeing saves any new high score and counts the
 * attempt. mainLoop counts frames in that scene: at frame 80 showAd reveals the ad area and sizes
 * the score list, and at frame 180 the big banner opens if the network is up. Ad icons are built
 * from the application's setting XML and added to the icon bar one by one as they are created.
 */
package jp.dorrevex.casual.bamboohunting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.dorrevex.UIHandler;
import jp.dorrevex.UITask;
import jp.dorrevex.Util;
import jp.dorrevex.XmlData;
import jp.dorrevex.ad.AdBanner;
import jp.dorrevex.ad.AdIconController;
import jp.dorrevex.ad.AdUtil;
import jp.dorrevex.game.GameActivity;
import jp.dorrevex.game.event.TouchEvent;
import jp.dorrevex.game.graphics.Graphics;
import jp.dorrevex.game.graphics.Image;

public class Result extends GameActivity {

    /** FPS */
    private static final int FPS = 20;

    /** 幅 */
    private static final int WIDTH = 480;

    private static final int HEIGHT = 800;

    /**
     * Length in frames of each fade-in step in paint; alpha is timeline * 255 / 20, so ten frames
     * into a step it is 127.
     */
    private static final int FINISH_ALPHA_ANIME_FRAMES = 20;

    /**
     * Frame of the finish scene on which mainLoop calls showAd once, revealing the ad area and the
     * score list.
     */
    private static final int FINISH_AD_FRAMES = 80;

    /**
     * The big banner opens 100 frames after the ad area, at frame 180.
     */
    private static final int FINISH_BIG_AD_FRAMES = FINISH_AD_FRAMES + 100;

    /**
     * The only scene this activity uses; onStartLoopFirst switches to it, and sceneChangeing,
     * mainLoop and paint act only on this value.
     */
    private static final int SCENE_SCORE_FINISH = 8;

    /**
     * Background drawn on every frame; loaded in readResource and released in destroyResource.
     */
    private Image resultImg;

    private int score;

    /**
     * Zero-based level index from the Intent; paint shows it as level + 1.
     */
    private int level;

    /**
     * Loaded from preferences in onStartLoopFirst and raised in sceneChangeing, so paint shows the
     * new best on the same screen.
     */
    private int hiscore;

    /**
     * Stays null until the network branch in onCreate creates it, so onResume, onPause and showAd
     * check for null first.
     */
    private AdIconController adIcon;

    /**
     * Link for the other-app button; if it is empty, or the network is down, the button shows an
     * error dialog instead.
     */
    private String otherAppli;

    private XmlData setting;

    private Util util;

    /**
     * One row of the score list: level label, cut count and score, with width weights 1:1:2, so
     * the score column takes half the row.
     */
    class LineView extends LinearLayout {

        private TextView night;

        private TextView cut;

        private TextView score;

        public LineView() {
            super(Result.this);
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            setOrientation(HORIZONTAL);

            int ptSize = 14;
            night = new TextView(Result.this);
            night.setTextSize(ptSize);
            night.setGravity(Gravity.LEFT);
            night.setPadding(Util.getDip(5, Result.this), 0, 0, 0);
            // Zero width with a weight makes the row split its width by weight instead of by text
            // length, keeping the columns aligned across rows.
            LayoutParams ny1 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            ny1.weight = 1;
            addView(night, ny1);

            cut = new TextView(Result.this);
            cut.setTextSize(ptSize);
            cut.setGravity(Gravity.RIGHT);
            LayoutParams ny2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            ny2.weight = 1;
            addView(cut, ny2);

            score = new TextView(Result.this);
            score.setTextSize(ptSize);
            score.setGravity(Gravity.RIGHT);
            score.setPadding(0, 0, Util.getDip(5, Result.this), 0);
            LayoutParams ny3 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            ny3.weight = 2;
            addView(score, ny3);
        }
    }

    /**
     * Feeds the score list from two parallel integer lists passed as Intent extras; the row count
     * follows the score list only.
     */
    class ListAdapter extends BaseAdapter {

        private ArrayList<Integer> cuts;

        private ArrayList<Integer> scores;

        /**
         * A missing extra leaves its list null; getCount then returns 0 for scores, and getView
         * treats a missing cut count as 0.
         */
        public ListAdapter() {
            Intent it = getIntent();
            cuts = it.getIntegerArrayListExtra(Const.EXT_LIST_CUT);
            scores = it.getIntegerArrayListExtra(Const.EXT_LIST_SCORE);
        }

        public int getCount() {
            return scores == null ? 0 : scores.size();
        }

        public Object getItem(int position) {
            return scores == null ? null : scores.get(position);
        }

        public long getItemId(int position) {
            return scores == null ? 0 : position;
        }

        /**
         * Rows are reused when convertView is given; only this adapter creates rows, so the cast
         * to LineView holds. Position 0 is labelled level 1, and a cut list shorter than the score
         * list shows 0 cuts.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = new LineView();
            }

            int ncut = 0;
            if(cuts != null && position < cuts.size()) {
                ncut = cuts.get(position);
            }
            int nscore = 0;
            if(scores != null && position < scores.size()) {
                nscore = scores.get(position);
            }

            // With a Japanese locale the kanji number replaces "X" in the level title and the cut
            // count gets the 本 counter; otherwise the label is Util.getEngNumber's result and the
            // count is plain digits.
            if(Util.isJapan()) {
                ((LineView)convertView).night.setText(getString(R.string.level_title).replaceAll("X", Util.getKanjiNumber(position + 1)));
                ((LineView)convertView).cut.setText(ncut + "本");
            }
            else {
                ((LineView)convertView).night.setText(Util.getEngNumber(position + 1));
                ((LineView)convertView).cut.setText(String.valueOf(ncut));
            }
            ((LineView)convertView).score.setText(nscore + getString(R.string.unit_score));

            return convertView;
        }

    }

    /**
     * Passes the frame rate, layout and drawing view to the game base class and sets the logical
     * 480x800 canvas.
     */
    public Result() {
        super(FPS, R.layout.result, R.id.mainView);
        setSize(WIDTH, HEIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared by every icon view: zero width with weight 1 gives each icon an equal share of
        // the icon bar.
        final LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
        iconLp.weight = 1;

        util = new Util(this);

        // onUpdate relies on the setting fetched in onBackground and does nothing when it is null,
        // so no icons or link are set up.
        UITask task = new UITask() {
            @Override
            public void onBackground() {
                setting = ((Globals)getApplication()).getSetting();
            }

            @Override
            public void onUpdate() {
                if(setting != null) {
                    // Reads the type attribute of the first other3 child under the first ad child
                    // of the setting.
                    otherAppli = setting.getChild(Const.SETTING_AD, 0).getChild(Const.SETTING_AD_OTHER3, 0).getAttribute("type");
                    
                    // The connectivity check runs in doInBackground; the icon views are built in a
                    // posted UIHandler, and each one is handed through publishProgress so
                    // onProgressUpdate adds it to the icon bar.
                    new AsyncTask<Void, Object, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            if(util.isNetworkConnected()) {
                                new UIHandler() {
                                    @Override
                                    public void run() {
                                        XmlData iconsData = setting.getChild(Const.SETTING_AD, 0).getChild(Const.SETTING_AD_ICONS, 0);
                                        adIcon = new AdIconController(Result.this, iconsData);
                                        
                                        ArrayList<XmlData> list = iconsData.getChildren(Const.SETTING_ITEM);
                                        for(int i = 0; i < list.size(); i++) {
                                            try {
                                                View view = adIcon.createIconView(list.get(i));
                                                publishProgress(view);
                                            }
                                            catch(RuntimeException e) {
                                                // サーバからのデータが変な場合、広告に対応したクラスを生成できない場合があるので、
                                                // その場合の例外処理
                                            }
                                        }
                                    }
                                }.post();
                            }
                            return null;
                        }
                        
                        @Override
                        protected void onProgressUpdate(Object... values) {
                            View view = (View)values[0];
                            
                            // Each view is added with the shared iconLp, so icons appear in
                            // creation order and split the bar evenly.
                            ViewGroup vg = (ViewGroup)findViewById(R.id.viewHomeIconBanners);
                            vg.addView(view, iconLp);
                        }
                        
                    }.execute();
                }
            }
        };
        task.start();

        // The score list is filled at once from the Intent, but its container stays hidden until
        // showAd makes it visible.
        ListView list = (ListView)findViewById(R.id.scoreList);
        list.setAdapter(new ListAdapter());

        // Hidden until frame 80; onResume checks this visibility so icons do not start before
        // showAd.
        findViewById(R.id.adView).setVisibility(View.GONE);

        findViewById(R.id.btTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSe(R.raw.button);
                vibration(100);
                finish();
            }
        });

        // Opens a fresh Game, then finishes so that Back does not return to this result.
        findViewById(R.id.btRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSe(R.raw.button);
                vibration(100);

                // もう一度チャレンジ
                Intent intent = new Intent(getApplication(), Game.class);
                startActivity(intent);

                finish();
            }
        });

        findViewById(R.id.btOther).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions must hold; otherwise a cancelable dialog appears whose OK button
                // only dismisses it.
                if(util.isNetworkConnected() && !Util.isEmpty(otherAppli)) {
                    playSe(R.raw.button);
                    vibration(100);

                    AdUtil.showAdUrl(otherAppli, Result.this);
                }
                else {
                    new AlertDialog.Builder(Result.this)
                    .setCancelable(true)
                    .setMessage(getString(R.string.msg_connect_faild))
                    .setPositiveButton(getString(R.string.bt_ok_label), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create()
                    .show();
                }
            }
        });

        // The close button and a tap on the surrounding layout below both close the big banner.
        findViewById(R.id.btAdClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdBanner banner = (AdBanner)findViewById(R.id.bigBanner);
                banner.close();
            }
        });

        findViewById(R.id.bigAdLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdBanner banner = (AdBanner)findViewById(R.id.bigBanner);
                banner.close();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts icons only once the ad area is visible, meaning showAd has already run.
        if(adIcon != null && findViewById(R.id.adView).getVisibility() == View.VISIBLE) {
            adIcon.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(adIcon != null && adIcon.isRun()) {
            adIcon.stop();
        }
    }

    /**
     * Posts the work through UIHandler, shows the ad area and score list, and places the list as a
     * centred box. Example, assuming a 1000x1600 screen and getDip doubling: height 1200 - 750 =
     * 450, top 750, width 900, left 50, padding 90 horizontal and 22 vertical.
     */
    public void showAd() {
        new UIHandler() {
            @Override
            public void run() {
                final View adView = findViewById(R.id.adView);
                adView.setVisibility(View.VISIBLE);

                if(adIcon != null) {
                    adIcon.start();
                }

                LinearLayout list = (LinearLayout)findViewById(R.id.listOwner);
                list.setVisibility(View.VISIBLE);
                
                int scoreHeight = getUtil().getScreenHeight() - Util.getDip(200, Result.this);
                int scoreTop = (getUtil().getScreenHeight() - Util.getDip(50, Result.this)) / 2;
                
                final int advHight = scoreHeight - scoreTop;
                final int scoreWidth = getUtil().getScreenWidth() - Util.getDip(50, Result.this);
                final int scoreLeft = (getUtil().getScreenWidth() - scoreWidth) / 2;
                final int scoreVmarge = advHight / 20;
                final int scoreHmarge = scoreWidth / 10;
                list.setPadding(scoreHmarge, scoreVmarge, scoreHmarge, scoreVmarge);

                // The list's existing RelativeLayout params are changed in place to the computed
                // size and margins.
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)list.getLayoutParams();
                param.width = scoreWidth;
                param.height = advHight;
                param.setMargins(scoreLeft, scoreTop, 0, 0);
            }
        }.post();
    }

    /**
     * Sound and vibration default to on when no preference is saved yet.
     */
    @Override
    public void readResource() {
        loadSe(R.raw.button);

        SharedPreferences sp = getSharedPreferences(Const.SP_NAME, MODE_PRIVATE);
        setSoundPlay(sp.getBoolean(Const.SP_SOUND, true));

        sp = getSharedPreferences(Const.SP_NAME, MODE_PRIVATE);
        setVibration(sp.getBoolean(Const.SP_VIB, true));

        resultImg = readImage(R.drawable.result, 1.0f);
    }

    @Override
    public void destroyResource() {
        recycle(resultImg);
        resultImg = null;
    }

    /**
     * Extras default to 0 when absent. The high score is read before changeScene because entering
     * the finish scene compares against it.
     */
    @Override
    public void onStartLoopFirst() {
        Intent it = getIntent();
        score = it.getIntExtra(Const.EXT_SCORE, 0);
        level = it.getIntExtra(Const.EXT_LEVEL, 0);
        
        // Ties the big banner to its parent layout, the same layout whose tap closes it.
        AdBanner banner = (AdBanner)findViewById(R.id.bigBanner);
        banner.setAdParentView(findViewById(R.id.bigAdLayout));

        // ハイスコアを読み込み
        SharedPreferences sp = getSharedPreferences(Const.SP_NAME, MODE_PRIVATE);
        hiscore = sp.getInt(Const.SP_HISCORE, 0);

        changeScene(SCENE_SCORE_FINISH, EFFECT_NONE);
        playBgm(R.raw.result, false);
    }

    /**
     * Resumes the music and both banners when the frame loop starts again; onStopLoop pauses them.
     */
    @Override
    public void onStartLoop() {
        resumeBgm();

        AdBanner banner = (AdBanner)findViewById(R.id.bigBanner);
        banner.onResume();

        banner = (AdBanner)findViewById(R.id.ad_banner);
        banner.onResume();
    }

    @Override
    public void onStopLoop() {
        stopBgm();

        AdBanner banner = (AdBanner)findViewById(R.id.bigBanner);
        banner.onPause();

        banner = (AdBanner)findViewById(R.id.ad_banner);
        banner.onPause();
    }

    /**
     * Saves only on entering the finish scene. The score is written only when strictly higher, so
     * a tie changes nothing. The challenge count grows by one on each entry and commit writes both
     * values synchronously.
     */
    @Override
    public void sceneChangeing(int oldScene, int newScene) {
        if(newScene == SCENE_SCORE_FINISH) {
            // ハイスコアを記録
            SharedPreferences sp = getSharedPreferences(Const.SP_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            if(hiscore < score) {
                editor.putInt(Const.SP_HISCORE, score);
                hiscore = score;
            }
            // 挑戦回数をインクリメント
            editor.putInt(Const.SP_CHALLENGE_COUNT, sp.getInt(Const.SP_CHALLENGE_COUNT, 0) + 1);
            editor.commit();
        }
    }

    @Override
    public void touch(int scene, int timeline, TouchEvent ev) {
    }

    /**
     * Checks use exact equality, so each ad step fires on a single frame; if the network is down
     * at frame 180, the big banner is not shown later.
     */
    @Override
    public void mainLoop(int scene, int timeline) {
        switch(scene) {
        case SCENE_SCORE_FINISH:
            if (timeline == FINISH_AD_FRAMES)
                showAd();
            if (timeline == FINISH_BIG_AD_FRAMES && getUtil().isNetworkConnected()) {
                AdBanner banner = (AdBanner)findViewById(R.id.bigBanner);
                banner.show();
            }
            break;
        }
    }

    @Override
    public void paint(int scene, int timeline, Graphics g) {
        // Stretches the background to the full width and keeps its aspect ratio; a 480x800 image
        // drawn 960 wide becomes 1600 tall.
        g.drawImage(resultImg, 0, 0, getWidth(), resultImg.getHeight() * getWidth() / resultImg.getWidth());

        switch(scene) {
        case SCENE_SCORE_FINISH:
            g.drawStringBorder(getString(R.string.result_title), getWidth() / 2, getHeightPer(5), Graphics.HORIZONTAL_CENTER | Graphics.TOP, 60f, 10f, Color.WHITE, Color.BLACK);

            // Three texts fade in one after another: the level from frame 0, the total score from
            // 20 and the high score from 40; each reaches full opacity 20 frames after it starts.
            if (timeline >= 0) {
                g.setColor(Color.argb(Math.min(timeline * 255 / FINISH_ALPHA_ANIME_FRAMES, 255), 120, 10, 0));
                g.setFont(24f, 1f);

                String s = Util.isJapan() ? Util.getKanjiNumber(level + 1) : Util.getEngNumber(level + 1);
                g.drawString(getString(R.string.level_title).replaceAll("X", s), getWidth() / 2, getHeightPer(20), Graphics.HORIZONTAL_CENTER | Graphics.BOTTOM);
            }

            if (timeline >= FINISH_ALPHA_ANIME_FRAMES) {
                // Alpha counts from this step's own start; at timeline 30 it is (30 - 20) * 255 /
                // 20 = 127.
                g.setColor(Color.argb(Math.min((timeline - FINISH_ALPHA_ANIME_FRAMES) * 255 /  FINISH_ALPHA_ANIME_FRAMES, 255), 50, 10, 0));
                g.setFont(26f, 0.5f);
                g.drawString(getString(R.string.totalscore_title), getWidth() / 2, getHeightPer(25), Graphics.HORIZONTAL_CENTER | Graphics.BOTTOM);

                g.setFont(48f, 2f);
                g.drawString(score + " " + getString(R.string.unit_score), getWidth() / 2, getHeightPer(26), Graphics.HORIZONTAL_CENTER | Graphics.TOP);
            }

            if (timeline >= FINISH_ALPHA_ANIME_FRAMES * 2) {
                g.setColor(Color.argb(Math.min((timeline - FINISH_ALPHA_ANIME_FRAMES * 2) * 255 /  FINISH_ALPHA_ANIME_FRAMES, 255), 50, 10, 0));
                g.setFont(26f, 0.5f);
                g.drawString(getString(R.string.hiscore_title), getWidth() / 2, getHeightPer(39), Graphics.HORIZONTAL_CENTER | Graphics.BOTTOM);

                g.setFont(48f, 2f);
                g.drawString(hiscore + " " + getString(R.string.unit_score), getWidth() / 2, getHeightPer(40), Graphics.HORIZONTAL_CENTER | Graphics.TOP);

            }

            break;
        }
    }

    /**
     * Converts a percentage into an integer y position on the drawing height; on an 800-tall
     * canvas, 25 gives 200.
     */
    private int getHeightPer(int per) {
        return getDrawHeight() * per / 100;
    }
}
