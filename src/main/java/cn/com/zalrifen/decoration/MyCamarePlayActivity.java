/*
 * Plays the video at the "url" intent extra in a VideoView, with a loading state until the player
 * is prepared. initView reads the extras, findID binds the views and sets the video path using
 * those extras, and setOnclick attaches the button, the media controls and the prepared and error
 * listeners. Playback starts only from the prepared callback, and the button or an error closes
 * the activity.
 */
package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;

public class MyCamarePlayActivity extends BaseActivity {

    private TextView tv_sendmycamer;

    private RelativeLayout rl_mycamareplay;

    private VideoView vv_mycamareplay;

    String url;

    private boolean isPreview;

    @Override
    public void childResume() {

    }

    @Override
    public void initView() {

        setContentView(R.layout.activity_mycameraplay);

        url = getIntent().getStringExtra("url");

        isPreview = getIntent().getBooleanExtra("isPreview", false);

        ELog.i("getStringExtra", url);

        // With no URL the activity reports the problem and closes at once; findID guards
        // setVideoPath with the same null check.
        if (url == null) {
            EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "无效的播放的链接");
            finish();
        }
    }

    @Override
    public void findID() {
        tv_sendmycamer = (TextView) this.findViewById(R.id.tv_sendmycamer);
        rl_mycamareplay = (RelativeLayout) this.findViewById(R.id.rl_mycamareplay);
        vv_mycamareplay = (VideoView) this.findViewById(R.id.vv_mycamareplay);
        if (url != null) vv_mycamareplay.setVideoPath(url);
        // The label only changes the wording: preview mode reads "发送", otherwise "完成". The click
        // handler applies the same flag to the result code.
        if (isPreview) {
            tv_sendmycamer.setText("发送");
        } else {
            tv_sendmycamer.setText("完成");
        }

        // SHOW_PROGRESSBAR starts the loading state. The prepared listener later sends
        // HIDE_PROGRESS, and the error listener sends SHOW_ALL_MESSAGE with text.
        EMessage.obtain(parentHandler, SHOW_PROGRESSBAR); // 加载中。。
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Landscape hides the overlay layout that holds the button, leaving the video alone;
        // portrait shows it again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            rl_mycamareplay.setVisibility(View.GONE);
        } else {

            rl_mycamareplay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setOnclick() {

        tv_sendmycamer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Result code 100 is set only in preview mode; otherwise the caller receives
                // whatever result was set before, if any.
                if (isPreview) {
                    MyCamarePlayActivity.this.setResult(100);
                }
                MyCamarePlayActivity.this.finish();
            }

        });

        vv_mycamareplay.setMediaController(new MediaController(this));
        vv_mycamareplay.requestFocus();
        vv_mycamareplay.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                // setVideoPath only begins loading, so start is deferred to this callback once the
                // media is ready.
                vv_mycamareplay.start();
                EMessage.obtain(parentHandler, HIDE_PROGRESS); // 加载完成。。
            }
        });
        vv_mycamareplay.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @SuppressLint("InlinedApi")
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The failure text is sent to the handler before finish stops playback and closes
                // the screen.
                EMessage
                        .obtain(parentHandler, SHOW_ALL_MESSAGE, "视频读取失败，稍后重试.");
                finish();
                return false;
            }
        });
    }

    @Override
    public void finish() {
        // Every exit path (button, playback error, missing URL) goes through here, so playback is
        // stopped before the activity closes. A missing URL closes it from initView, before
        // findID has found the video view.
        if (vv_mycamareplay != null) vv_mycamareplay.stopPlayback();
        super.finish();
    }

}
