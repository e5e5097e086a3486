/*
 * The caller must pass both extras. getExtras returns null if there are none, so the screen cannot
 * open without them.
 */
package com.jalmeto.vcpitv.views;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.jalmeto.vcpitv.R;

/**
 * Plays the extra "linkVideo", titled with the extra "titulo".
 */
public class ExibirVideoActivity extends AppCompatActivity {

    VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exibir_video);

        Bundle b = getIntent().getExtras();
        setTitle(b.getString("titulo"));

        videoView = (VideoView) findViewById(R.id.videoView);
        // Gives the user play, pause and seek controls over the video.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(b.getString("linkVideo")));
        // Asks playback to start now; VideoView begins once the stream is prepared.
        videoView.start();
    }
}
