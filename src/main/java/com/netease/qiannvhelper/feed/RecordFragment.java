/*
 * Detail page for one audio work, showing title, author, description, a rotating disc with cover
 * art, a play/pause button and a seek bar. onCreate builds a RecordBean from the inherited item,
 * and that bean is the key into the shared player engine. onStart registers PlayerListener under
 * the record id and syncs the button and disc to the player's current state, while onStop detaches
 * it. Clicks on the button toggle play and pause through the engine, and SeekBarListener turns
 * drags into seeks.
 */
package com.netease.qiannvhelper.feed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.app.MyApplication;
import com.netease.qiannvhelper.bean.RecordBean;
import com.netease.qiannvhelper.bean.TongRenItemBean;
import com.netease.qiannvhelper.util.PlayerEngine;
import com.netease.qiannvhelper.util.TrackPlayer;
import com.netease.qiannvhelper.view.RecordView;

public class RecordFragment extends TongRenDetailFragment {

    /**
     * These package-private views and flags are read and written directly by PlayerListener and
     * SeekBarListener.
     */
    RecordView recordView;
    SeekBar seekBar;
    ImageView playButton;
    private TextView titleText;
    private TextView descriptionText;
    private TextView durationText;
    /**
     * True while the user drags the seek bar; playback progress is not written into the bar then.
     */
    boolean tracking;
    /**
     * Duration is in milliseconds and is overwritten when the engine reports one.
     */
    RecordBean playRecord = null;
    private PlayerListener playerListener;
    /**
     * Passed with every registration and never set to true in this class.
     */
    private boolean keepPlaying = false;
    private com.bumptech.glide.request.target.SimpleTarget coverTarget = new RecordCoverTarget(this);

    final void updateDuration() {
        // A missing record or a negative duration shows a placeholder time and resets the bar.
        if (playRecord == null || playRecord.duration < 0) {
            durationText.setText("--:--");
            seekBar.setProgress(0);
        } else {
            // Milliseconds to zero-padded mm:ss, e.g. 125300 ms gives 125 s, which is 2 min 5 s
            // and shows as 02:05; 100 minutes or more show three digits.
            int time = playRecord.duration / 1000;
            int minute = time / 60;
            int second = time % 60;
            StringBuilder sb = new StringBuilder();
            if (minute < 10) sb.append("0");
            sb.append(minute).append(":");
            if (second < 10) sb.append("0");
            sb.append(second);

            durationText.setText(sb.toString());
        }
    }

    final PlayerEngine getPlayerEngine() {
        // The engine is shared through the application object rather than owned by this fragment.
        return ((MyApplication) getActivity().getApplication()).getPlayerEngine();
    }

    public static RecordFragment newInstance(TongRenItemBean data) {
        RecordFragment fragment = new RecordFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tong_ren_record, container, false);
        titleText = (TextView) view.findViewById(R.id.records_title);
        descriptionText = (TextView) view.findViewById(R.id.records_description);
        recordView = (RecordView) view.findViewById(R.id.record_view);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        durationText = (TextView) view.findViewById(R.id.duration);
        playButton = (ImageView) view.findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerListener = new PlayerListener(this);
        tracking = false;
        playRecord = new RecordBean();
        playRecord.id = item.id;
        playRecord.name = item.title;
        playRecord.urlString = item.recordUrl;
        playRecord.duration = item.recordTime;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Title and author are set as one HTML line, with the title big and the author small.
        String titleStr = "<big>" + item.title + "</big>" + "  " + "<small>" + item.author + "</small>";
        titleText.setText(Html.fromHtml(titleStr));
        descriptionText.setText(item.description);
        updateDuration();
        // The cover is requested at 250 dp converted to pixels, e.g. 500 px on a density-2 screen,
        // and cropped square.
        int coverSize = (int) (250.0f * getResources().getDisplayMetrics().density);
        // With no image URL the bundled default cover is decoded directly, without Glide.
        if (TextUtils.isEmpty(item.imageUrl)) {
            Bitmap coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.status_image_tong_ren_default);
            recordView.setRecordCenterImage(coverBitmap);
        } else {
            Glide.with(this).load(item.imageUrl).asBitmap().error(R.drawable.status_image_load_error).placeholder(R.drawable.status_image_loading)
                .override(coverSize, coverSize).centerCrop().into(coverTarget);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        MyApplication app = (MyApplication) getActivity().getApplication();
        // Registration is keyed by the record id, and onStop() registers the same id with a null
        // listener.
        app.registerListener(playRecord.id, playerListener, this.keepPlaying);
        TrackPlayer trackPlayer = getPlayerEngine().getMediaPlayer(playRecord);
        if (trackPlayer != null) {
            // Player states 1 and 3 count as playing; any other state counts as not playing.
            if (trackPlayer.state != 3 && trackPlayer.state != 1) {
                recordView.stopRotate();
                playButton.setImageLevel(0);
            } else {
                recordView.startRotate();
                playButton.setImageLevel(1);
            }
        } else {
            // With no player for this record, the disc is fully reset instead of only stopped.
            recordView.resetRotate();
            playButton.setImageLevel(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        MyApplication app = (MyApplication) getActivity().getApplication();
        app.registerListener(playRecord.id, null, this.keepPlaying);
        // Only the rotation stops here; the button level stays until the next onStart syncs it.
        recordView.stopRotate();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_play) {
            PlayerEngine engine = getPlayerEngine();
            TrackPlayer trackPlayer = engine.getMediaPlayer(playRecord);
            // Same playing rule as onStart: play when there is no player or it is not in state 1
            // or 3, otherwise pause.
            if (trackPlayer == null || (trackPlayer.state != 3 && trackPlayer.state != 1)) {
                engine.play(playRecord);
            } else {
                engine.pause();
            }
        }
    }

}
